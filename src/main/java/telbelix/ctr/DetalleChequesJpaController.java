/*
 * Applies the inherited create, edit and destroy operations to DetalleCheques, the class destroy
 * searches.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.DetalleCheques;

public class DetalleChequesJpaController extends BaseJpaController
{
    public DetalleChequesJpaController (EntityManagerFactory emf)
    {
        super (emf, DetalleCheques.class);
    }
}
