package telbelix.enu;

public enum TipoListado {
    NONE,           // Sin Listar
    ALL,            // Todos los Registros
    NULL,           // Todos los Registros donde el valor de la llave del elementro sea nul
    ID,             // Identificadir
    IMPORT,         // La operacion de Impotacion
}
