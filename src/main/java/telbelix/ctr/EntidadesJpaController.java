/*
 * Inherited create, edit and destroy, with destroy finding ids among Entidades entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Entidades;

public class EntidadesJpaController extends BaseJpaController
{
    public EntidadesJpaController (EntityManagerFactory emf)
    {
        super (emf, Entidades.class);
    }
}
