/*
 * Codes ANULADO as 0, PAGADO as 1 and CIRCULACION as 2; getData narrows its return type to
 * TipoEstadoDoc and relies on the linear scan in getEnum.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoEstadoDoc implements EnumInterface {

    ANULADO (0),
    PAGADO (1),
    CIRCULACION (2),
    ;

    private final int value;

    TipoEstadoDoc(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public TipoEstadoDoc getData(int value) {
        return getEnum(value);
    }

    public static TipoEstadoDoc getEnum(int value) {
        for (TipoEstadoDoc te : TipoEstadoDoc.values()) {
            if (te.getValue() == value) {
                return te;
            }
        }
        // Unknown codes, such as 3, fall through to null.
        return null;
    }
}
