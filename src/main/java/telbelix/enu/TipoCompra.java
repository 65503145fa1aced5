/*
 * Holds COMPRA and GASTO with codes 1 and 2; getValue reads the stored code and getData hands off
 * to getEnum.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoCompra implements EnumInterface {

    COMPRA (1),
    GASTO  (2),
    ;

    private final int valor;

    TipoCompra(int valor) {
        this.valor = valor;
    }

    public int getValue() {
        return valor;
    }

    public static TipoCompra getEnum(int value) {
        for (TipoCompra cl : TipoCompra.values()) {
            if (cl.getValue() == value) {
                return cl;
            }
        }
        // Codes other than 1 or 2 give null, so callers must check the result.
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
}
