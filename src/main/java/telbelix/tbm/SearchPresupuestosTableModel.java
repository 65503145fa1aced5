/*
 * Loads the budget records for the taxpayer and period of the session, sorted by date, and shows
 * each record as a month label and a description.
 */
package telbelix.tbm;

import nescer.table.mod.ListTableModel;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Presupuestos;
import telbelix.enu.TipoPartida;

/**
 * Búsqueda de los presupuestos del contribuyente y periodo de la sesión (Cargar de PresupuestosForm).
 */
public class SearchPresupuestosTableModel extends ListTableModel {

    public SearchPresupuestosTableModel() {
        setVarList(Presupuestos.class, DBM.getDataBaseManager());
        columnNames = new String[]{"Mes", "Descripción"};
        columnTitles = columnNames;
        setQuery("SELECT p FROM Presupuestos p WHERE p.idcontribuyente = :idcontribuyente AND p.idperiodo = :idperiodo ORDER BY p.fecha");
        // Both named parameters get their values from the session singleton once, when the model
        // is built.
        setParameterQuery("idcontribuyente", Sesion.getInstance().getContribuyente());
        setParameterQuery("idperiodo", Sesion.getInstance().getPeriodo());
    }

    @Override
    public Class getColumnClass(int column) {
        // Both columns return text, because getValueAt converts every cell to a string.
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Presupuestos presupuesto = (Presupuestos) dataList.get(row);
        switch (column) {
            case 0:
                // Turns the budget date into a period label with FechaPeriodo using
                // TipoPartida.NORMAL, and shows its toString text.
                return new FechaPeriodo(presupuesto.getFecha(), TipoPartida.NORMAL).toString();
            case 1:
                return presupuesto.getDescripcion();
            default:
                // Any column index past the two declared columns returns an empty cell (null).
                return null;
        }
    }

    @Override
    public String getModelName() {
        return "SearchPresupuestos";
    }
}
