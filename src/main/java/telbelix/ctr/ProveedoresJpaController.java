/*
 * Inherited create, edit and destroy, with destroy finding ids among Proveedores entities.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Proveedores;

public class ProveedoresJpaController extends BaseJpaController
{
    public ProveedoresJpaController (EntityManagerFactory emf)
    {
        super (emf, Proveedores.class);
    }
}
