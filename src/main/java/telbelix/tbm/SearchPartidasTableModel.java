/*
 * Loads the Partidas of the current session's contribuyente and periodo whose fecha falls within a
 * given FechaPeriodo, and shows them as a read-only four-column table. cargarDatos must run first:
 * it runs a JPA query, swaps the result into the inherited dataList and notifies listeners.
 * getValueAt and getColumnClass then answer each cell from that list by column index. Edits from
 * the table are ignored.
 */
package telbelix.tbm;

import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Documentos;
import telbelix.ent.Partidas;

public class SearchPartidasTableModel extends ListTableModel {

    public SearchPartidasTableModel() {
        setVarList(Partidas.class, DBM.getDataBaseManager());
        // This order fixes the indexes that getColumnClass and getValueAt switch on, and the
        // titles share the same array.
        columnNames = new String[]{"Fecha", "Documento", "Número", "Descripción"};
        columnTitles = columnNames;
    }

    @Override
    public Class getColumnClass(int column) {
        // Column 0 reports String because getValueAt returns the date as formatted text rather
        // than a Date.
        switch (column) {
            case 1:
                return Documentos.class;
            case 2:
                return Long.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Partidas ent = (Partidas) dataList.get(row);
        switch (column) {
            case 0:
                // A new formatter is built on each call, and the month abbreviation follows the
                // default locale.
                SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MMM-yyyy");
                if (ent.getFecha() != null) {
                    return formatoFecha.format(ent.getFecha());
                }
                // without a date, falls through to the document
            case 1:
                return ent.getIddocumento();
            case 2:
                return ent.getNumero();
            case 3:
                return ent.getDescripcion();
        }
        // Only reached for a column index above 3.
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    public String getModelName() {
        return "SearchPartidas";
    }

    public void cargarDatos(FechaPeriodo fecha) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();

        clearData();
        try {
            // BETWEEN includes both ends of the range, and the ordering by fecha then numero is
            // the row order the table shows.
            Query qr = em.createQuery(
                    "SELECT p FROM Partidas p "
                    + "WHERE p.idperiodo = :idperiodo "
                    + " AND  p.idcontribuyente = :idcontribuyente "
                    + "AND p.fecha BETWEEN :fecha1 AND :fecha2 "
                    + "Order by p.fecha, p.numero", Partidas.class);
            // Both filters come from the Sesion singleton at call time, so the same FechaPeriodo
            // can give different rows after the session changes.
            qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
            qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
            qr.setParameter("fecha1", fecha.getFechaIni());
            qr.setParameter("fecha2", fecha.getFechaFin());

            dataList = qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchBancosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closing in finally releases the entity manager on success and on failure alike.
            em.close();
        }
    }
}
