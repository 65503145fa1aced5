/*
 * Maps NO_AFECTO and AFECTO to codes 0 and 1; getData delegates to getEnum and narrows its return
 * type to TipoC.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoC implements EnumInterface {

    NO_AFECTO (0),
    AFECTO (1),
    ;

    private final int value;

    TipoC(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public TipoC getData(int value) {
        return getEnum(value);
    }
    
    public static TipoC getEnum(int value) {
        for (TipoC te : TipoC.values()) {
            if (te.getValue() == value) {
                return te;
            }
        }
        // Any code other than 0 or 1 gives null.
        return null;
    }
}
