/*
 * Applies the inherited create, edit and destroy operations to Contribuyentes, the class destroy
 * searches.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Contribuyentes;

public class ContribuyentesJpaController extends BaseJpaController
{
    public ContribuyentesJpaController (EntityManagerFactory emf)
    {
        super (emf, Contribuyentes.class);
    }
}
