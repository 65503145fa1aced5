/*
 * Maps INGRESO to 1 and EGRESO to 2; getData delegates to getEnum and returns TipoMov instead of
 * Enum.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoMov implements EnumInterface {

    INGRESO (1),
    EGRESO  (2),
    ;

    private final int value;

    TipoMov(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public TipoMov getData(int value) {
        return getEnum(value);
    }
    
    public static TipoMov getEnum(int value) {
        for (TipoMov te : TipoMov.values()) {
            if (te.getValue() == value) {
                return te;
            }
        }
        // Codes other than 1 and 2, such as 0, return null.
        return null;
    }
}
