/*
 * Inherited create, edit and destroy operations, with destroy finding ids among Asignaciones
 * entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Asignaciones;

public class AsignacionesJpaController extends BaseJpaController
{
    public AsignacionesJpaController (EntityManagerFactory emf)
    {
        super (emf, Asignaciones.class);
    }
}
