/*
 * Loads the Ventas of the current session's contribuyente and periodo recorded on one exact fecha,
 * and shows them as a read-only six-column table with a computed amount. cargarDatos runs the JPA
 * query, replaces the inherited dataList and notifies listeners. getValueAt reads each cell from
 * that list, pulling the Nit through the related client and recomputing Monto from the detail
 * lines on every call. Edits from the table are ignored.
 */
package telbelix.tbm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Clientes;
import telbelix.ent.Compras;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Documentos;
import telbelix.ent.Ventas;

public class SearchVentasTableModel extends ListTableModel {

    public SearchVentasTableModel() {
        setVarList(Compras.class, DBM.getDataBaseManager());
        // The indexes of this array are the ones getColumnClass and getValueAt switch on.
        columnNames = new String[]{"Fecha", "Nit", "Cliente", "Documento", "Número", "Monto"};
        columnTitles = columnNames;
    }

    @Override
    public Class getColumnClass(int column) {
        // Columns 0 and 1 fall to String: the date is formatted text and the Nit is returned as
        // the client stores it.
        switch (column) {
            case 2:
                return Clientes.class;
            case 3:
                return Documentos.class;
            case 4:
                return Long.class;
            case 5:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Ventas ent = (Ventas) dataList.get(row);
        switch (column) {
            case 0:
                SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MMM-yyyy");
                if (ent.getFechaDoc() != null) {
                    return formatoFecha.format(ent.getFechaDoc());
                }
                // without a date, falls through to the client's Nit
            case 1:
                return ent.getCliente().getNit();
            case 2:
                // The client object itself is returned, so how it is rendered is left to the
                // table's renderer for Clientes.
                return ent.getCliente();
            case 3:
                return ent.getDocumento();
            case 4:
                return ent.getDel();
            case 5:
                // Debe and haber are added, not netted, so both sides count. Lines with both
                // idraiz and detalleasignacion set are skipped. Example: lines (100, 0) and (0,
                // 50) give 150.0, and an empty list gives 0.0.
                double monto = 0;
                for (DetalleVenta dv : ent.getDetalleVentaList()) {
                    if (dv.getIdraiz() != null && dv.getDetalleasignacion() != null) {
                        continue;
                    }
                    monto += dv.getDebe() + dv.getHaber();
                }
                return monto;
        }
        // Only reached for a column index above 5.
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    public String getModelName() {
        return "SearchVentas";
    }

    public void cargarDatos(Date fecha1) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();

        clearData();
        try {
            // Rows are selected by equality on fecha, not a range, while they are sorted by
            // fechadoc, which column 0 displays.
            Query qr = em.createQuery(
                    "SELECT v FROM Ventas v "
                    + "WHERE v.idperiodo = :idperiodo "
                    + " AND  v.idcontribuyente = :idcontribuyente "
                    + "AND v.fecha = :fecha "
                    + "Order by v.fechadoc, v.iddocumento, v.del", Ventas.class);
            qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
            qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
            qr.setParameter("fecha", fecha1);

            // The whole list is replaced, and fireTableDataChanged makes views reread every row.
            dataList = qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchBancosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closing in finally releases the entity manager whether or not the query succeeded.
            em.close();
        }
    }
}
