/*
 * Inherited create, edit and destroy operations bound to the Ventas entity class.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Ventas;

public class VentasJpaController extends BaseJpaController
{
    public VentasJpaController (EntityManagerFactory emf)
    {
        super (emf, Ventas.class);
    }
}
