/*
 * Applies the inherited create, edit and destroy operations to DetallePartida, the class destroy
 * searches.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.DetallePartida;

public class DetallePartidaJpaController extends BaseJpaController
{
    public DetallePartidaJpaController (EntityManagerFactory emf)
    {
        super (emf, DetallePartida.class);
    }
}
