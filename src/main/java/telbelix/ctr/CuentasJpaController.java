/*
 * Inherited create, edit and destroy operations bound to the Cuentas entity class.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Cuentas;

public class CuentasJpaController extends BaseJpaController
{
    public CuentasJpaController (EntityManagerFactory emf)
    {
        super (emf, Cuentas.class);
    }
}
