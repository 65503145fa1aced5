/*
 * Inherited create, edit and destroy operations bound to the Partidas entity class.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Partidas;

public class PartidasJpaController extends BaseJpaController
{
    public PartidasJpaController (EntityManagerFactory emf)
    {
        super (emf, Partidas.class);
    }
}
