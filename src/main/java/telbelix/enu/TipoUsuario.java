/*
 * Maps SUPERVISOR to 1 and USUARIO to 2; getData hands any code to getEnum, which scans the
 * constants and returns the match.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoUsuario implements EnumInterface {

    SUPERVISOR   (1),
    USUARIO      (2),
    ;

    private final int value;

    TipoUsuario(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoUsuario getEnum(int value) {
        for (TipoUsuario tp : TipoUsuario.values()) {
            if (tp.getValue() == value) {
                return tp;
            }
        }
        // Codes other than 1 or 2 yield null.
        return null;
    }
    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }

}
