/*
 * Inherited create, edit and destroy operations bound to the Clientes entity class.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Clientes;

public class ClientesJpaController extends BaseJpaController
{
    public ClientesJpaController (EntityManagerFactory emf)
    {
        super (emf, Clientes.class);
    }
}
