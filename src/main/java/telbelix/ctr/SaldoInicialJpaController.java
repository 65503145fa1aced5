/*
 * Inherited create, edit and destroy, with destroy finding ids among SaldoInicial entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.SaldoInicial;

public class SaldoInicialJpaController extends BaseJpaController
{
    public SaldoInicialJpaController (EntityManagerFactory emf)
    {
        super (emf, SaldoInicial.class);
    }
}
