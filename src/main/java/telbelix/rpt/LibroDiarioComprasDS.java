/*
 * Builds the rows of a purchases journal report for JasperReports. The constructor loads the
 * session period's purchases within a date range and turns each into an unsaved journal entry
 * numbered in query order. It then merges each purchase's detail lines by account and sorts the
 * rows. The report engine walks the result through next, which advances a shared cursor, and
 * getFieldValue, which reads the row under that cursor. All loading happens in the constructor, so
 * the rows reflect the database at construction time.
 */
package telbelix.rpt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Compras;
import telbelix.ent.DetalleCompra;
import telbelix.ent.DetallePartida;
import telbelix.ent.Partidas;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoPartida;

public class LibroDiarioComprasDS implements JRDataSource {

    /**
     * Report rows, one per account per entry after merging; filled and sorted only in the
     * constructor.
     */
    private List<DetallePartida> detalleList;
    /**
     * Cursor into detalleList; starting at -1 lets the first next call land on the first row.
     */
    private int indice = -1;

    public LibroDiarioComprasDS(Date fecha1, Date fecha2) {
        detalleList = new ArrayList<DetallePartida>();

        String query;

        // For a CONTRIBUYENTE-type session contributor, the query also takes purchases of
        // contributors whose idraiz points to it, so those appear in the same journal.
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = "SELECT c FROM Compras c WHERE(c.idcontribuyente.idraiz = :idcontribuyente OR c.idcontribuyente = :idcontribuyente)"
                    + " AND c.idperiodo = :idperiodo AND c.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY c.fechaDoc, c.numero";
        } else {
            query = "SELECT c FROM Compras c WHERE c.idcontribuyente = :idcontribuyente AND c.idperiodo = :idperiodo AND c.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY c.fechaDoc, c.numero";
        }

        // Clearing the persistence context drops cached entities, so the query and the detail
        // lists read current database state.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);

        List<Compras> compraList = qr.getResultList();
        // Entry numbers run 1, 2, 3 in the query's fechaDoc then numero order; the sort below uses
        // these numbers to keep that order.
        int i = 1;
        for (Compras compra : compraList) {
            partida(compra, i);
            i++;
        }
        Collections.sort(detalleList, new Comparator<DetallePartida>() {
            @Override
            public int compare(DetallePartida d1, DetallePartida d2) {
                // Rows of one purchase share the same Partidas instance. Within an entry, debit
                // rows (debe > 0) come first and each group is ordered by account code ignoring
                // case, so a debit to 2101 precedes a credit to 1101. Different entries are
                // ordered by numero.
                if (d1.getIdpartida().equals(d2.getIdpartida())) {
                    int resultado = d1.getIdcuenta().getCodigo().compareToIgnoreCase(d2.getIdcuenta().getCodigo());
                    if (d1.getDebe() > 0 == d2.getDebe() > 0) {
                        return resultado;
                    }
                    return d1.getDebe() > 0 ? -1 : 1;
                }
                return Long.compare(d1.getIdpartida().getNumero(), d2.getIdpartida().getNumero());
            }
        });
    }

    @Override
    public boolean next() throws JRException {
        // The cursor moves before the bounds check; this returns false once past the last row, and
        // on the first call when the list is empty.
        return ++indice < detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        // Maps report field names to the current row and is valid only after next returned true;
        // unknown names yield null.
        Object valor = null;
        switch (jrf.getName()) {
            case "cuentas_codigo":
                valor = detalleList.get(indice).getIdcuenta().getCodigo();
                break;
            case "cuentas_nombre":
                valor = detalleList.get(indice).getIdcuenta().getNombre();
                break;
            case "partidas_fecha":
                valor = detalleList.get(indice).getIdpartida().getFecha();
                break;
            case "partidas_descripcion":
                valor = detalleList.get(indice).getIdpartida().getDescripcion();
                break;
            case "partidas_numero":
                valor = detalleList.get(indice).getIdpartida().getNumero();
                break;
            case "detallepartida_debe":
                valor = detalleList.get(indice).getDebe();
                break;
            case "detallepartida_haber":
                valor = detalleList.get(indice).getHaber();
                break;
            default:
                valor = null;

        }
        return valor;
    }

    private void partida(Compras compra, int i) {
        Partidas partida = new Partidas();
        // The entry takes the purchase id as its own, which findCuenta compares so merging stays
        // within one purchase; the entry is not persisted here.
        partida.setIdpartida(compra.getIdcompra());
        partida.setFecha(compra.getFechaDoc());
        partida.setIdcontribuyente(compra.getIdcontribuyente());
        partida.setNumero(i);
        partida.setIdperiodo(compra.getIdperiodo());
        partida.setTipoPartida(TipoPartida.NORMAL);
        // When the purchase has its own description, it is appended after a comma to the generated
        // text.
        if (compra.getDescripcion() == null) {
            partida.setDescripcion("POR COMPRA DE " + compra.getIddocumento().getDescripcion() + " Serie:" + compra.getSerie()
                    + " No." + compra.getNumero() + " Del Proveedor:" + compra.getIdproveedor().getNombre()
                    + " Nit:" + compra.getIdproveedor().getNit());
        } else {
            partida.setDescripcion("POR COMPRA DE " + compra.getIddocumento().getDescripcion() + " Serie:" + compra.getSerie()
                    + " No." + compra.getNumero() + " Del Proveedor:" + compra.getIdproveedor().getNombre()
                    + " Nit:" + compra.getIdproveedor().getNit() + ", " + compra.getDescripcion());
        }
        for (DetalleCompra detalleCompra : compra.getDetalleCompraList()) {
            // Each detail line goes to addToList, which either merges it into an existing row or
            // adds a new one.
            addToList(detalleCompra, detalleCompra.getDebe() + detalleCompra.getHaber(), partida);
        }
    }

    private void addToList(DetalleCompra cuenta, double monto, Partidas partida) {
        // findCuenta both searches and merges, so a non-null result means the amounts are already
        // added and no new row is needed.
        DetallePartida cuentaActual = this.findCuenta(cuenta, monto, partida.getIdpartida());

        if (cuentaActual == null) {
            DetallePartida newCuenta = new DetallePartida();
            newCuenta.setIdpartida(partida);
            newCuenta.setIdcuenta(cuenta.getCuenta());
            newCuenta.setOrden(cuenta.getOrden());
            newCuenta.setDebe(cuenta.getDebe());
            newCuenta.setHaber(cuenta.getHaber());
            detalleList.add(newCuenta);
        }
    }

    /**
     * Returns the row for the same account in the same entry after adding the line's debe and
     * haber to it; two lines to one account with debe 100 and 50 become one row with debe 150.
     * Returns null when no such row exists yet.
     */
    private DetallePartida findCuenta(DetalleCompra cuenta, double saldo, int idpartida) {
        for (DetallePartida detallePartida : detalleList) {
            if (detallePartida.getIdcuenta().equals(cuenta.getCuenta())
                    && (detallePartida.getIdpartida().getIdpartida().intValue() == idpartida)) {
                detallePartida.setDebe(detallePartida.getDebe() + cuenta.getDebe());
                detallePartida.setHaber(detallePartida.getHaber() + cuenta.getHaber());
                return detallePartida;
            }
        }
        return null;
    }
}
