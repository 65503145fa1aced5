/*
 * Swing table model listing the session contributor's sales whose date falls in a given range, one
 * row per sale. cargarDatos runs the query and must be called before the table reads rows, since
 * the list starts unset. getValueAt derives each cell from the sale: a period label, the document
 * type, the first and last document numbers, client data, the amount and the remarks. The query
 * filters neither by period nor by child contributors.
 */
package telbelix.rpt;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Ventas;
import telbelix.enu.TipoPartida;

public class VentasTM extends AbstractTableModel {

    protected String[] columnNames = new String[9];
    List<Ventas> ventasList;

    public VentasTM() {
        columnNames[0] = "Periodo";
        columnNames[1] = "Fecha";
        columnNames[2] = "Documento";
        columnNames[3] = "Del";
        columnNames[4] = "Al";
        columnNames[5] = "NIT";
        columnNames[6] = "Cliente";
        columnNames[7] = "Monto";
        columnNames[8] = "Observaciones";
    }

    @Override
    public String getColumnName(int column) {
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
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {

            case 1:
                return Date.class;

            case 3:
                return Long.class;

            case 4:
                return Long.class;

            case 7:
                return Double.class;

            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Ventas venta = ventasList.get(row);

        switch (column) {
            case 0:
                 // The period label is built from the sale's date, not from the document date
                 // shown in the next column.
                 return new FechaPeriodo(venta.getFecha(), TipoPartida.NORMAL).toString();

            case 1:
                return venta.getFechaDoc();

             case 2:
                 if(venta.getDocumento() != null){
                    return venta.getDocumento().getDescripcion();
                 }else{

                         return null;

                    }

            case 3:
                return venta.getDel();

            case 4:
                // The last number is derived as del plus numero minus one; for example, del 100
                // and numero 5 give 104. When numero is 1 the result equals del either way.
                if(venta.getNumero()!= 1L){
                    return venta.getDel() + venta.getNumero() - 1;
                }else{
                    return venta.getDel();
                }

            case 5:
                return venta.getCliente().getNit();
            case 6:
                return venta.getCliente().getNombre();

            case 7:
                double monto = 0.00;

                // Only lines with no idraiz are counted, and each adds both its debit and its
                // credit.
                for (DetalleVenta detalle : venta.getDetalleVentaList()) {
                    if(detalle.getIdraiz() == null)
                    monto = monto + detalle.getDebe()+detalle.getHaber();
                }

                return monto;

            case 8:
                return venta.getDescripcion();

            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getRowCount() {
        return ventasList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Date fecha1, Date fecha2) {

        // Clearing the persistence context drops entities already held there, so the sales reflect
        // the database state.
        DBM.getEntityManager().clear();

        Query qr = DBM.getEntityManager().createQuery("SELECT v FROM Ventas v WHERE v.idcontribuyente = :contribuyente "
                + "AND v.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY v.fecha, v.fechadoc, v.iddocumento.descripcion, v.numero", Ventas.class);
        qr.setParameter("contribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);

        ventasList = qr.getResultList();

    }
}
