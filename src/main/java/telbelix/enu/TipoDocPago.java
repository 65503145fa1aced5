/*
 * Assigns CHEQUE, PAGARE and OTRO the codes 1 to 3; getEnum walks values() and returns the first
 * constant whose code equals the argument.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoDocPago implements EnumInterface {

    CHEQUE    (1),
    PAGARE    (2),
    OTRO      (3),
    ;

    private final int value;

    TipoDocPago(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoDocPago getEnum(int value) {
        for (TipoDocPago cl : TipoDocPago.values()) {
            if (cl.getValue() == value) {
                return cl;
            }
        }
        // The result is null when the code matches none, for example 4.
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
}
