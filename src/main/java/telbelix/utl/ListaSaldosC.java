/*
 * Pairs a period with a bank balance as one row; values are only stored and returned.
 */
package telbelix.utl;

import telbelix.bns.FechaPeriodo;
import telbelix.ent.SaldoBanco;

public class ListaSaldosC {
    private FechaPeriodo mes;
    private SaldoBanco saldo;

    /**
     * Leaves both fields null until the setters or the other constructor fill them.
     */
    public ListaSaldosC() {}

    public ListaSaldosC(FechaPeriodo mes, SaldoBanco saldo) {
        this.mes = mes;
        this.saldo = saldo;
    }

    public FechaPeriodo getMes() {
        return mes;
    }

    public void setMes(FechaPeriodo mes) {
        this.mes = mes;
    }

    public SaldoBanco getSaldo() {
        return saldo;
    }

    public void setSaldo(SaldoBanco saldo) {
        this.saldo = saldo;
    }
}
