/*
 * Inherited create, edit and destroy, with destroy finding ids among Terminales entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Terminales;

public class TerminalesJpaController extends BaseJpaController
{
    public TerminalesJpaController (EntityManagerFactory emf)
    {
        super (emf, Terminales.class);
    }
}
