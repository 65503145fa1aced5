/*
 * Gives SISTEMA, USUARIO and REPORTE the codes 1, 2 and 3; getValue returns a constant's code, and
 * getEnum or getData returns the constant for a code.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoGrupo implements EnumInterface {

    SISTEMA         (1),
    USUARIO         (2),
    REPORTE         (3),
    ;

    private final int value;

    TipoGrupo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoGrupo getEnum(int value) {
        for (TipoGrupo cl : TipoGrupo.values()) {
            if (cl.getValue() == value) {
                return cl;
            }
        }
        // Returns null when nothing matches, for example 0.
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }

}
