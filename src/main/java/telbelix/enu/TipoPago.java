/*
 * Assigns five payment constants the codes 1 (EFECTIVO) through 5 (OTROS); getValue reads a
 * constant's code, while getEnum and getData map a code back.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoPago implements EnumInterface {

    EFECTIVO (1),
    CHEQUE    (2),
    TRANSFERENCIA  (3),
    LIQUIDACION  (4),
    OTROS   (5),
    ;

    private final int value;

    TipoPago(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoPago getEnum(int value) {
        for (TipoPago cl : TipoPago.values()) {
            if (cl.getValue() == value) {
                return cl;
            }
        }
        // Codes outside 1 to 5 give null.
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
}
