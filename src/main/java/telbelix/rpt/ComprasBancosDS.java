/*
 * Feeds a JasperReports report with purchases that share an idmov with a bank movement and a
 * journal entry, for one bank account and date range. The constructor clears the persistence
 * context and runs one JPQL join ordered by movement date, type and number. It wraps each result
 * row in a ChequesCompras holder. JasperReports then calls next to move the cursor and
 * getFieldValue to read named fields of the current holder, with getTotal summing detail lines by
 * assignment type for the amount fields.
 */
package telbelix.rpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import telbelix.com.DBM;
import telbelix.ent.Bancos;
import telbelix.ent.Compras;
import telbelix.ent.DetalleCompra;
import telbelix.ent.MovBanco;
import telbelix.ent.Partidas;
import telbelix.enu.TipoAsignacion;

public class ComprasBancosDS implements JRDataSource {

    private List<ChequesCompras> detalleList;
    /**
     * Cursor into detalleList; it starts at -1, so next must be called once before getFieldValue
     * can read row 0.
     */
    private int indice = -1;

    public ComprasBancosDS(Bancos cuenta, Date fecha1, Date fecha2) {
        detalleList = new ArrayList<>();

        // Clearing the persistence context makes the query load entities from the database rather
        // than reuse ones already held in memory.
        DBM.getEntityManager().clear();
        // The joins on idmov keep a purchase only when a bank movement and a journal entry carry
        // the same idmov; BETWEEN includes both boundary dates.
        Query qr = DBM.getEntityManager().createQuery("SELECT c, m, p FROM Compras c, MovBanco m, Partidas p "
                + " WHERE c.idmov = m.idmov AND c.idmov = p.idmov AND m.idmov = p.idmov "
                + "AND m.fecha BETWEEN :fecha1 AND :fecha2 AND m.idcuenta = :idcuenta ORDER BY m.fecha, m.tipo, m.numero");
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        qr.setParameter("idcuenta", cuenta);
        // Each row is an Object[] in SELECT order (purchase, movement, entry), which the casts
        // below depend on.
        List<Object[]> list = qr.getResultList();

        for (Object[] object : list) {
            ChequesCompras cheque = new ChequesCompras();
            cheque.setCompra((Compras) object[0]);
            cheque.setMovBanco((MovBanco) object[1]);
            cheque.setPartida((Partidas) object[2]);
            detalleList.add(cheque);
        }
    }

    @Override
    public boolean next() throws JRException {
        // Pre-incrementing yields rows 0 to size-1 and then false; an empty result returns false
        // on the first call.
        return ++indice < detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        // Field names must match the report's field names exactly; any other name returns null.
        switch (jrf.getName()) {
            case "fecha":
                valor = detalleList.get(indice).getCompra().getFechaDoc();
                break;
            case "documento":
                valor = detalleList.get(indice).getCompra().getIddocumento().getDescripcion();
                break;
            case "numcompra":
                valor = detalleList.get(indice).getCompra().getNumero();
                break;
            case "serie":
                valor = detalleList.get(indice).getCompra().getSerie();
                break;
            case "nit":
                valor = detalleList.get(indice).getCompra().getIdproveedor().getNit();
                break;
            case "proveedor":
                valor = detalleList.get(indice).getCompra().getIdproveedor().getNombre();
                break;
            case "debe":
                // "debe" checks the detail list only for null, so an empty list gives 0.0, while
                // "haber" and "total" below return null for an empty list.
                Compras compra = detalleList.get(indice).getCompra();
                if (compra.getDetalleCompraList() != null) {
                    valor = getTotal(compra.getDetalleCompraList(), 1);
                }
                break;
            case "haber":
                if (!detalleList.get(indice).getCompra().getDetalleCompraList().isEmpty()) {
                    valor = getTotal(detalleList.get(indice).getCompra().getDetalleCompraList(), 2);
                }
                break;
            case "total":
                if (!detalleList.get(indice).getCompra().getDetalleCompraList().isEmpty()) {
                    valor = getTotal(detalleList.get(indice).getCompra().getDetalleCompraList(), 3);
                }
                break;
            case "codigo":
                // Entry-based fields stay null when the holder has no journal entry.
                if (detalleList.get(indice).getPartida() != null) {
                    valor = detalleList.get(indice).getPartida().getIdcontribuyente().toString();
                }
                break;
            case "partida":
                if (detalleList.get(indice).getPartida() != null) {
                    valor = detalleList.get(indice).getPartida().getNumero();
                }
                break;
            case "nombre":
                valor = detalleList.get(indice).getMovBanco().getNombre();
                break;
            case "cuenta":
                valor = detalleList.get(indice).getMovBanco().getBanco().toString();
                break;
            case "tipo":
                valor = detalleList.get(indice).getMovBanco().getTipoDocBanco().toString();
                break;
            case "numero":
                valor = detalleList.get(indice).getMovBanco().getNumero();
                break;
            case "idcheque":
                valor = detalleList.get(indice).getMovBanco().getIdmovbanco();
                break;
            default:
                valor = null;
                break;
        }
        return valor;
    }

    /**
     * Adds debe plus haber of each line picked by num: 1 keeps EXENTO or GRAVADO lines, 2 keeps
     * IMPUESTO lines, 3 keeps only lines with no assignment, and any other value gives 0. Example:
     * lines (100, GRAVADO), (12, IMPUESTO), (5, none) give 100, 12 and 5 for num 1, 2 and 3.
     */
    private double getTotal(List<DetalleCompra> detalle, int num) {
        double monto = 0;
        for (DetalleCompra detalleCompra : detalle) {
            // The null test comes first so getTipo is never reached on a missing assignment;
            // unassigned lines count toward num 3 alone.
            if (detalleCompra.getDetalleasignacion() == null) {
                if (num == 3) {
                    monto = monto + (detalleCompra.getDebe() + detalleCompra.getHaber());
                }
            } else if (num == 1 && (detalleCompra.getDetalleasignacion().getTipo() == TipoAsignacion.EXENTO || detalleCompra.getDetalleasignacion().getTipo() == TipoAsignacion.GRAVADO)
                    || num == 2 && detalleCompra.getDetalleasignacion().getTipo() == TipoAsignacion.IMPUESTO) {
                monto = monto + (detalleCompra.getDebe() + detalleCompra.getHaber());
            }
        }
        return monto;
    }

}
