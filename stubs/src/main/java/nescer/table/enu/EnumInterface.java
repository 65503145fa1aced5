/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.enu;

/**
 * Enumeración guardada en la base de datos por su valor numérico.
 */
public interface EnumInterface
{
    Enum getData (int value);

    int getValue ();
}
