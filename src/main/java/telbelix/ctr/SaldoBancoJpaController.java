/*
 * Inherited create, edit and destroy, with destroy finding ids among SaldoBanco entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.SaldoBanco;

public class SaldoBancoJpaController extends BaseJpaController
{
    public SaldoBancoJpaController (EntityManagerFactory emf)
    {
        super (emf, SaldoBanco.class);
    }
}
