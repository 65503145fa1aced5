/*
 * Inherited create, edit and destroy, with destroy finding ids among Presupuestos entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Presupuestos;

public class PresupuestosJpaController extends BaseJpaController
{
    public PresupuestosJpaController (EntityManagerFactory emf)
    {
        super (emf, Presupuestos.class);
    }
}
