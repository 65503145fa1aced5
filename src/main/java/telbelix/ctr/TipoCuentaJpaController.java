/*
 * Inherited create, edit and destroy, with destroy finding ids among TipoCuenta entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.TipoCuenta;

public class TipoCuentaJpaController extends BaseJpaController
{
    public TipoCuentaJpaController (EntityManagerFactory emf)
    {
        super (emf, TipoCuenta.class);
    }
}
