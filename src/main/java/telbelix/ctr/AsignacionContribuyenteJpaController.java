/*
 * Gives AsignacionContribuyente entities the shared create, edit and destroy operations, with
 * destroy looking ids up in that class.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.AsignacionContribuyente;

public class AsignacionContribuyenteJpaController extends BaseJpaController
{
    public AsignacionContribuyenteJpaController (EntityManagerFactory emf)
    {
        super (emf, AsignacionContribuyente.class);
    }
}
