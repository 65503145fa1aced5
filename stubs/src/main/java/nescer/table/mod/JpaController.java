/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.mod;

/**
 * Controlador de persistencia de una entidad.
 */
public interface JpaController
{
    void create (Object object);

    void edit (Object object);

    void destroy (Object id);
}
