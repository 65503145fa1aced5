/*
 * Numbers six document types from NINGUNO at 0 to BANCOS at 5; getValue gives the code, and
 * getEnum, which getData also calls, maps it back.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoDocumento implements EnumInterface {

    NINGUNO(0),
    TODOS(1),
    POLIZA(2),
    COMPRAS(3),
    VENTAS(4),
    BANCOS(5),
    ;

    private final int value;

    TipoDocumento(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoDocumento getEnum(int value) {
        for (TipoDocumento td : TipoDocumento.values()) {
            if (td.getValue() == value) {
                return td;
            }
        }
        // Codes below 0 or above 5 give null.
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }

}
