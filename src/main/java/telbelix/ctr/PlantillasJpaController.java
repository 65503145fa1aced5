/*
 * Inherited create, edit and destroy, with destroy finding ids among Plantillas entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Plantillas;

public class PlantillasJpaController extends BaseJpaController
{
    public PlantillasJpaController (EntityManagerFactory emf)
    {
        super (emf, Plantillas.class);
    }
}
