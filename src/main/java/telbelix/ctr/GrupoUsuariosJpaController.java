/*
 * Inherited create, edit and destroy, with destroy finding ids among GrupoUsuarios entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.GrupoUsuarios;

public class GrupoUsuariosJpaController extends BaseJpaController
{
    public GrupoUsuariosJpaController (EntityManagerFactory emf)
    {
        super (emf, GrupoUsuarios.class);
    }
}
