/*
 * Inherited create, edit and destroy operations bound to the Bancos entity class.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Bancos;

public class BancosJpaController extends BaseJpaController
{
    public BancosJpaController (EntityManagerFactory emf)
    {
        super (emf, Bancos.class);
    }
}
