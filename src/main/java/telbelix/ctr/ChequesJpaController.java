/*
 * Inherited create, edit and destroy, with destroy looking ids up among DocumentosPago entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.DocumentosPago;

public class ChequesJpaController extends BaseJpaController
{
    public ChequesJpaController (EntityManagerFactory emf)
    {
        super (emf, DocumentosPago.class);
    }
}
