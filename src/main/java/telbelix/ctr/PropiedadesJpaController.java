/*
 * Inherited create, edit and destroy, with destroy finding ids among Propiedades entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Propiedades;

public class PropiedadesJpaController extends BaseJpaController
{
    public PropiedadesJpaController (EntityManagerFactory emf)
    {
        super (emf, Propiedades.class);
    }
}
