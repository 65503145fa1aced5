/*
 * Codes NINGUNO as 0, AUMENTA as 1 and DISMINUYE as 2; getData forwards to getEnum and declares
 * TipoVariacion as its return type.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoVariacion implements EnumInterface {

    NINGUNO    (0),
    AUMENTA    (1),
    DISMINUYE  (2),
    ;

    private final int value;

    TipoVariacion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public TipoVariacion getData(int value) {
        return getEnum(value);
    }
    
    public static TipoVariacion getEnum(int value) {
        for (TipoVariacion vc : TipoVariacion.values()) {
            if (vc.getValue() == value) {
                return vc;
            }
        }
        // Any other code, such as 3, returns null.
        return null;
    }
}
