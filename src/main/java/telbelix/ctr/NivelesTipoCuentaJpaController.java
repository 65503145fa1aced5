/*
 * Applies the inherited create, edit and destroy operations to NivelesTipoCuenta, the class
 * destroy searches.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.NivelesTipoCuenta;

public class NivelesTipoCuentaJpaController extends BaseJpaController
{
    public NivelesTipoCuentaJpaController (EntityManagerFactory emf)
    {
        super (emf, NivelesTipoCuenta.class);
    }
}
