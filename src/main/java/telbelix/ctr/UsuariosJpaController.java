/*
 * Inherited create, edit and destroy operations bound to the Usuarios entity class.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Usuarios;

public class UsuariosJpaController extends BaseJpaController
{
    public UsuariosJpaController (EntityManagerFactory emf)
    {
        super (emf, Usuarios.class);
    }
}
