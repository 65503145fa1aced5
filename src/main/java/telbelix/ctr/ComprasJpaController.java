/*
 * Inherited create, edit and destroy operations bound to the Compras entity class.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Compras;

public class ComprasJpaController extends BaseJpaController
{
    public ComprasJpaController (EntityManagerFactory emf)
    {
        super (emf, Compras.class);
    }
}
