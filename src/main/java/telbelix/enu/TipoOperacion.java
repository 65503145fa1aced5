/*
 * Numbers COMPRAS, VENTAS and BANCOS 1 to 3; getEnum scans the constants for a matching code and
 * getData simply calls it.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoOperacion implements EnumInterface {

    COMPRAS (1),
    VENTAS (2),
    BANCOS (3),
    ;

    private final int value;

    TipoOperacion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoOperacion getEnum(int value) {
        for (TipoOperacion cl : TipoOperacion.values()) {
            if (cl.getValue() == value) {
                return cl;
            }
        }
        // Reached for codes outside 1 to 3, for example 0, and returns null.
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
}
