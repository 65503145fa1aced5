/*
 * Applies the inherited create, edit and destroy operations to DetallePlantilla, the class destroy
 * searches.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.DetallePlantilla;

public class DetallePlantillaJpaController extends BaseJpaController
{
    public DetallePlantillaJpaController (EntityManagerFactory emf)
    {
        super (emf, DetallePlantilla.class);
    }
}
