/*
 * Applies the inherited create, edit and destroy operations to MovTransaccion, the class destroy
 * searches.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.MovTransaccion;

public class MovTransaccionJpaController extends BaseJpaController
{
    public MovTransaccionJpaController (EntityManagerFactory emf)
    {
        super (emf, MovTransaccion.class);
    }
}
