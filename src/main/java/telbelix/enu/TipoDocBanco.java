/*
 * Numbers six bank-document constants from 1 (DEPOSITO) to 6 (OTROS); getEnum, which getData also
 * uses, turns a code back into its constant with a linear scan.
 */
package telbelix.enu;

import nescer.table.enu.EnumInterface;

public enum TipoDocBanco implements EnumInterface {

    DEPOSITO       (1),
    CHEQUE         (2),
    TRANSFERENCIA  (3),
    NOTA_DEBITO    (4),
    NOTA_CREDITO   (5),
    OTROS          (6),
    ;

    private final int value;

    TipoDocBanco(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TipoDocBanco getEnum(int value) {
        for (TipoDocBanco cl : TipoDocBanco.values()) {
            if (cl.getValue() == value) {
                return cl;
            }
        }
        // Returns null for codes outside 1 to 6.
        return null;
    }

    @Override
    public Enum getData(int value) {
        return getEnum(value);
    }
}
