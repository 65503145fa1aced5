/*
 * Inherited create, edit and destroy, with destroy finding ids among DetalleVenta entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.DetalleVenta;

public class DetalleVentaJpaController extends BaseJpaController
{
    public DetalleVentaJpaController (EntityManagerFactory emf)
    {
        super (emf, DetalleVenta.class);
    }
}
