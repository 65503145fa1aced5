/*
 * Pairs four constants with integer codes 1 to 4 and converts both ways: getValue gives a
 * constant's code, and getEnum and getData return the constant for a code.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoAsignacion implements EnumInterface {

    EXENTO  (    1  ),
    GRAVADO (    2  ),
    IMPUESTO(    3  ),
    VALOR   (    4  ),    
    ;

    private final int value;

    TipoAsignacion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoAsignacion getEnum(int value) {
        for (TipoAsignacion cl : TipoAsignacion.values()) {
            if (cl.getValue() == value) {
                return cl;
            }
        }
        // Unmatched codes, such as 0 or 5, yield null.
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
}
