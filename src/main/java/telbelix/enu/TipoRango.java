/*
 * Two constants, POR_RANGO and POR_DOCUMENTO, with no integer codes and no lookup method.
 */
package telbelix.enu;

public enum TipoRango {
    POR_RANGO, POR_DOCUMENTO
}
