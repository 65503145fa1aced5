/*
 * Inherited create, edit and destroy, with destroy finding ids among Documentos entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Documentos;

public class DocumentosJpaController extends BaseJpaController
{
    public DocumentosJpaController (EntityManagerFactory emf)
    {
        super (emf, Documentos.class);
    }
}
