/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.utl;

import javax.persistence.EntityManager;

import nescer.table.mod.JpaController;

/**
 * Acceso a la base de datos para los modelos de tabla.
 */
public interface DataBaseManager
{
    EntityManager getEntityManager ();

    JpaController getJpaController (Class dClass);

    String getPath ();

    String getTemplatePath ();
}
