/*
 * Groups a purchase, its journal entry and its bank movement into one report row. BancosDS sets
 * only the movement and the entry, so compra keeps the empty instance made by the no-argument
 * constructor.
 */
package telbelix.rpt;

import telbelix.ent.Compras;
import telbelix.ent.MovBanco;
import telbelix.ent.Partidas;

public class ChequesCompras {
    
    private Compras compra;
    private MovBanco movBanco;
    private Partidas partida;

    /**
     * Starts with empty entities so the getters return non-null objects until a setter replaces
     * them.
     */
    public ChequesCompras() {
        this.compra = new Compras();
        this.partida = new Partidas();
        this.movBanco = new MovBanco();
    }

    /**
     * Takes the three objects as given; nulls are accepted.
     */
    public ChequesCompras(Compras compra, Partidas partida, MovBanco movBanco) {
        this.compra = compra;
        this.partida = partida;
        this.movBanco = movBanco;
    }

    public Compras getCompra() {
        return compra;
    }

    public void setCompra(Compras compra) {
        this.compra = compra;
    }
    
    public Partidas getPartida() {
        return partida;
    }

    public void setPartida(Partidas partida) {
        this.partida = partida;
    }

    public MovBanco getMovBanco() {
        return movBanco;
    }

    public void setMovBanco(MovBanco movBanco) {
        this.movBanco = movBanco;
    }
    
}
