/*
 * Serves Swing tables a read-only log view of Bitacora entries. cargarDatos replaces the whole
 * list with the entries between two dates. getValueAt then maps each entry to five columns: date,
 * formatted time, user name, terminal name and description. cargarDatos fires no table event, so a
 * view showing this model must be refreshed by its caller after loading.
 */
package telbelix.rpt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import telbelix.com.DBM;
import telbelix.ent.Bitacora;

public class BitacoraTM extends AbstractTableModel {
    
    protected String[] columnNames;
    List<Bitacora> dataList;
    /**
     * Renders the hora value as 24-hour time, for example 14:05:09.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public BitacoraTM() {
        super();
        columnNames = new String[5];
        columnNames[0] = "Fecha";
        columnNames[1] = "Hora";
        columnNames[2] = "Usuario";
        columnNames[3] = "Terminal";
        columnNames[4] = "Descripcion";
        
        dataList = new ArrayList<>();
    }

    @Override
    public String getColumnName(int column) {
        // A negative index yields an empty header. An index above 4 throws from the array access.
        if (column >= 0)
            return columnNames[column];
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch(column){
            case 0: 
                // Declaring Date lets JTable pick its date renderer and sorting for the first
                // column. Every other column is text.
                return Date.class;
            case 1: 
                return String.class;
            case 2: 
                return String.class;
            case 3: 
                return String.class;
            case 4: 
                return String.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Bitacora bitacora = dataList.get(row);
        switch(column){
            case 0: 
                return bitacora.getFecha();
            case 1: 
                return timeFormat.format(bitacora.getHora());
            case 2: 
                // A null user or terminal leaves the cell empty rather than failing.
                if (bitacora.getUsuario() != null)
                    return bitacora.getUsuario().getNombre();
                return null;
            case 3: 
                if (bitacora.getTerminal() != null)
                    return bitacora.getTerminal().getNombre();
                return null;
            case 4: 
                return bitacora.getDescripcion();
            default:
                return null;
        }
    }

    /**
     * Left empty to match isCellEditable, which always returns false.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getRowCount() {
        return dataList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Date fecha1, Date fecha2) {
        // Clears cached entities so a reload reflects current database rows.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().
                createQuery(
                        "SELECT b FROM Bitacora b " +
                                "WHERE b.fecha BETWEEN :fechaini AND :fechafin " +
                                "ORDER BY b.fecha, b.hora, b.idbitacora",
                        Bitacora.class
                );
        qr.setParameter("fechaini", fecha1);
        qr.setParameter("fechafin", fecha2);
        dataList = qr.getResultList();
    }
    
}
