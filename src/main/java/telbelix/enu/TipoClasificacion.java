/*
 * Gives NINGUNO, BALANCE and RESULTADOS the codes 0, 1 and 2; getEnum and getData do the reverse
 * lookup by scanning the constants in declaration order.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoClasificacion implements EnumInterface {

    NINGUNO     (     0 ),
    BALANCE     (     1 ),
    RESULTADOS  (     2 ),
    ;

    private final int value;

    TipoClasificacion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoClasificacion getEnum(int value) {
        for (TipoClasificacion cl : TipoClasificacion.values()) {
            if (cl.getValue() == value) {
                return cl;
            }
        }
        // Reached only when no constant matches, for example code 3.
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
}
