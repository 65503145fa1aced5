/*
 * Inherited create, edit and destroy operations bound to the Bitacora entity class.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.Bitacora;

public class BitacoraJpaController extends BaseJpaController
{
    public BitacoraJpaController (EntityManagerFactory emf)
    {
        super (emf, Bitacora.class);
    }
}
