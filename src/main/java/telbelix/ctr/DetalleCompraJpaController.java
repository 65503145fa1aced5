/*
 * Inherited create, edit and destroy, with destroy finding ids among DetalleCompra entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.DetalleCompra;

public class DetalleCompraJpaController extends BaseJpaController
{
    public DetalleCompraJpaController (EntityManagerFactory emf)
    {
        super (emf, DetalleCompra.class);
    }
}
