/*
 * Ties DEBE, HABER and CANTIDAD to codes 1, 2 and 3; getEnum, also reached through getData,
 * recovers a constant from its code.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoCuenta implements EnumInterface {

    DEBE     (1),
    HABER    (2),
    CANTIDAD (3),
    ;

    private final int valor;

    TipoCuenta(int valor) {
        this.valor = valor;
    }

    public int getValue() {
        return valor;
    }

    public static TipoCuenta getEnum(int value) {
        for (TipoCuenta cl : TipoCuenta.values()) {
            if (cl.getValue() == value) {
                return cl;
            }
        }
        // No constant has code 0, so getEnum(0) returns null.
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
}
