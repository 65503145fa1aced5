/*
 * Generic JPA persistence for one entity class: each create, edit or destroy opens its own
 * EntityManager, wraps the work in a single transaction and commits it. The finally block hands
 * the manager to cerrar, which rolls back any transaction an exception left open and then closes
 * the manager, so neither outlives the call. Subclasses only choose the entity class.
 */
package telbelix.ctr;

import java.io.Serializable;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import nescer.table.mod.JpaController;

/**
 * Controlador JPA comun: crear, editar y eliminar una entidad.
 */
public class BaseJpaController implements JpaController, Serializable
{
    /**
     * Source of a new EntityManager for every operation; no manager is kept between calls.
     */
    private final EntityManagerFactory emf;
    /**
     * Only destroy uses it, as the class passed to find; create and edit act on whatever object
     * they receive.
     */
    private final Class entityClass;

    public BaseJpaController (EntityManagerFactory emf, Class entityClass)
    {
        this.emf = emf;
        this.entityClass = entityClass;
    }

    /**
     * Returns a fresh EntityManager on each call, which the caller must close; the methods here
     * close theirs through cerrar.
     */
    public EntityManager getEntityManager ()
    {
        return emf.createEntityManager ();
    }

    @Override
    public void create (Object object)
    {
        EntityManager em = getEntityManager ();
        try
        {
            em.getTransaction ().begin ();
            em.persist (object);
            em.getTransaction ().commit ();
        }
        finally
        {
            cerrar (em);
        }
    }

    @Override
    public void edit (Object object)
    {
        EntityManager em = getEntityManager ();
        try
        {
            em.getTransaction ().begin ();
            // merge copies the state onto a managed instance; the argument stays detached and the
            // returned managed copy is discarded.
            em.merge (object);
            em.getTransaction ().commit ();
        }
        finally
        {
            cerrar (em);
        }
    }

    /**
     * Deletes by primary key; an id with no matching row just commits an empty transaction and
     * throws nothing.
     */
    @Override
    public void destroy (Object id)
    {
        EntityManager em = getEntityManager ();
        try
        {
            em.getTransaction ().begin ();
            Object object = em.find (entityClass, id);
            if (object != null)
            {
                em.remove (object);
            }
            em.getTransaction ().commit ();
        }
        finally
        {
            cerrar (em);
        }
    }

    /**
     * A transaction that is still active here means commit was never reached, so it is rolled back
     * before the manager closes.
     */
    private void cerrar (EntityManager em)
    {
        if (em.getTransaction ().isActive ())
        {
            em.getTransaction ().rollback ();
        }
        em.close ();
    }
}
