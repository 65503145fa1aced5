/*
 * Applies the inherited create, edit and destroy operations to AsignacionPago, the class destroy
 * searches by id.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import telbelix.ent.AsignacionPago;

public class AsignacionPagoJpaController extends BaseJpaController
{
    public AsignacionPagoJpaController (EntityManagerFactory emf)
    {
        super (emf, AsignacionPago.class);
    }
}
