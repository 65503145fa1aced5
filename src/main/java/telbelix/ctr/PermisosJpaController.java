/*
 * Inherited create, edit and destroy operations bound to the Permisos entity class.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Permisos;

public class PermisosJpaController extends BaseJpaController
{
    public PermisosJpaController (EntityManagerFactory emf)
    {
        super (emf, Permisos.class);
    }
}
