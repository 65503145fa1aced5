/*
 * Pairs CONTRIBUYENTE and EMPRESA with codes 1 and 2; getEnum, which also backs getData, converts
 * a stored code back to its constant.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoFondo implements EnumInterface {

    CONTRIBUYENTE    (1),
    EMPRESA          (2),
    ;

    private final int value;

    TipoFondo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoFondo getEnum(int value) {
        for (TipoFondo cl : TipoFondo.values()) {
            if (cl.getValue() == value) {
                return cl;
            }
        }
        // Code 0 or anything above 2 returns null.
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }

}
