/*
 * Applies the inherited create, edit and destroy operations to DetallePresupuesto, the class
 * destroy searches.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.DetallePresupuesto;

public class DetallePresupuestoJpaController extends BaseJpaController
{
    public DetallePresupuestoJpaController (EntityManagerFactory emf)
    {
        super (emf, DetallePresupuesto.class);
    }
}
