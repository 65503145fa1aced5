/*
 * Inherited create, edit and destroy operations bound to the MovBanco entity class.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.MovBanco;

public class MovBancoJpaController extends BaseJpaController
{
    public MovBancoJpaController (EntityManagerFactory emf)
    {
        super (emf, MovBanco.class);
    }
}
