/*
 * Applies the inherited create, edit and destroy operations to DetalleAsignacion, the class
 * destroy searches.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.DetalleAsignacion;

public class DetalleAsignacionJpaController extends BaseJpaController
{
    public DetalleAsignacionJpaController (EntityManagerFactory emf)
    {
        super (emf, DetalleAsignacion.class);
    }
}
