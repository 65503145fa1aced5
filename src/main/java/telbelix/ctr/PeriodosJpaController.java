/*
 * Inherited create, edit and destroy operations bound to the Periodos entity class.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Periodos;

public class PeriodosJpaController extends BaseJpaController
{
    public PeriodosJpaController (EntityManagerFactory emf)
    {
        super (emf, Periodos.class);
    }
}
