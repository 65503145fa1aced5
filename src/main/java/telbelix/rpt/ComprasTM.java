/*
 * Backs a read-only Swing table with one row per purchase of the session's contributor whose
 * accounting date lies in a given range. cargarDatos must run before the table asks for rows,
 * since comprasList is only assigned there. getValueAt then reads each cell from the entity,
 * working out the period label and the amount on demand.
 */
package telbelix.rpt;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Compras;
import telbelix.ent.DetalleCompra;
import telbelix.enu.TipoPartida;

public class ComprasTM extends AbstractTableModel {

    protected String[] columnNames = new String[10];
    /**
     * Null until cargarDatos assigns the query result.
     */
    List<Compras> comprasList;

    public ComprasTM() {
        columnNames[0] = "Tipo";
        columnNames[1] = "Periodo";
        columnNames[2] = "Fecha";
        columnNames[3] = "Documento";
        columnNames[4] = "Serie";
        columnNames[5] = "Numero";
        columnNames[6] = "NIT";
        columnNames[7] = "Proveedor";
        columnNames[8] = "Monto";
        columnNames[9] = "Observaciones";
    }

    @Override
    public String getColumnName(int column) {
        // A negative index yields an empty header instead of reaching the array.
        if (column >= 0) {
            return columnNames[column];
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        // Date, Long and Double let the table render and sort the document date, number and amount
        // as typed values.
        switch (column) {
            case 2:
                return Date.class;
            case 5:
                return Long.class;
            case 8:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Compras compra = comprasList.get(row);
        switch (column) {
            case 0:
                return compra.getTipoCompra().toString();
            case 1:
                // The period label comes from the accounting date (fecha), while column 2 shows
                // the document date.
                return new FechaPeriodo(compra.getFecha(), TipoPartida.NORMAL).toString();
            case 2:
                return compra.getFechaDoc();
            case 3:
                // Purchases without a document type show an empty cell.
                if (compra.getIddocumento() != null) {
                    return compra.getIddocumento().getDescripcion();
                }
                return null;
            case 4:
                return compra.getSerie();
            case 5:
                return compra.getNumero();
            case 6:
                return compra.getIdproveedor().getNit();
            case 7:
                return compra.getIdproveedor().getNombre();
            case 8:
                // Only the debe side of each detail line is summed, e.g. lines with debe 100 and
                // 12 give 112; the sum is worked out again on every call.
                double monto = 0;
                for (DetalleCompra detalle : compra.getDetalleCompraList()) {
                    monto = monto + detalle.getDebe();
                }
                return monto;
            case 9:
                return compra.getDescripcion();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {

    }

    @Override
    public int getRowCount() {
        return comprasList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Date fecha1, Date fecha2) {
        // No filter on period or purchase type here; rows follow accounting date, then document
        // date, document description, serie and number.
        Query qr = DBM.getEntityManager().createQuery("SELECT c FROM Compras c WHERE c.idcontribuyente = :contribuyente AND c.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY c.fecha, c.fechaDoc,c.iddocumento.descripcion, c.serie, c.numero", Compras.class);
        qr.setParameter("contribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        // Replaces the previous list as a whole rather than adding to it.
        comprasList = qr.getResultList();
    }

}
