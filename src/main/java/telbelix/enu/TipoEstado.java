/*
 * Maps DESHABILITADO to 0 and HABILITADO to 1; getData forwards to getEnum and declares TipoEstado
 * rather than Enum as its return type.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoEstado implements EnumInterface {

    DESHABILITADO    (0),
    HABILITADO       (1),
    ;

    private final int value;

    TipoEstado(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public TipoEstado getData(int value) {
        return getEnum(value);
    }
    
    public static TipoEstado getEnum(int value) {
        for (TipoEstado te : TipoEstado.values()) {
            if (te.getValue() == value) {
                return te;
            }
        }
        // Any other code, such as 2, yields null.
        return null;
    }
}
