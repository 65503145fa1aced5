/*
 * Codes APERTURA, NORMAL and CIERRE as 1, 2 and 3, with getEnum as the only reverse lookup.
 */
package telbelix.enu;

public enum TipoPartida {

    APERTURA(1),
    NORMAL(2),
    CIERRE(3),
    ;

    private final int valor;

    TipoPartida(int valor) {
        this.valor = valor;
    }

    public int getValue() {
        return valor;
    }

    public static TipoPartida getEnum(int value) {
        for (TipoPartida tp :TipoPartida.values()) {
            if (tp.getValue() == value) {
                return tp;
            }
        }
        // Any other code returns null.
        return null;
    }
}
