/*
 * Gives CONSTANTE, VARIABLE, FORMULA and DATO the codes 1 to 4; getEnum, which getData calls,
 * finds a constant by comparing each code in declaration order.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoPropiedad implements EnumInterface {

    CONSTANTE (1),
    VARIABLE  (2),
    FORMULA   (3),
    DATO      (4),
    ;

    private final int value;

    TipoPropiedad(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoPropiedad getEnum(int value) {
        for (TipoPropiedad tp : TipoPropiedad.values()) {
            if (tp.getValue() == value) {
                return tp;
            }
        }
        // Returns null for unmatched codes, for example 5.
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }

}
