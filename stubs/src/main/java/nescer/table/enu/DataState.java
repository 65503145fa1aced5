/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.enu;

/**
 * Estado de un registro de un modelo de tabla.
 */
public enum DataState
{
    NEW, UPDATE, NONE, EMPTY
}
