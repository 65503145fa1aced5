/*
 * Inherited create, edit and destroy, with destroy finding ids among Movimientos entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Movimientos;

public class MovimientosJpaController extends BaseJpaController
{
    public MovimientosJpaController (EntityManagerFactory emf)
    {
        super (emf, Movimientos.class);
    }
}
