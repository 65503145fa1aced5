/*
 * Shows accounting periods as start and end date columns backed by Periodos entities. Editing the
 * start date also sets the end date to one day before the same date a year later; editing the end
 * date changes only that date. Each edit marks the row updated and repaints the edited cell.
 */
package telbelix.tbm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.com.DBM;
import telbelix.ent.Periodos;

public class PeriodosTableModel extends DynamicTableModel {

    public PeriodosTableModel() {
        setVarList(Periodos.class, DBM.getDataBaseManager(),false);
        this.columnNames = new String[2];
        columnNames[0] = "Inicia";
        columnNames[1] = "Finaliza";
        this.columnTitles = columnNames;
        this.setIdFilter("idperiodo");
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return Date.class;
            case 1:
                return Date.class;
            default:
                return null;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Periodos periodo = (Periodos) dataList.get(row).getObject();

        switch (column) {
            case 0:
                return periodo.getFechaIni();
            case 1:
                return periodo.getFechaFin();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // The value must be a Date, or the cast fails.
        Periodos periodo = (Periodos) dataList.get(row).getObject();

        switch (column) {
            case 0:
                // El periodo termina un día antes de cumplir un año desde el inicio
                Calendar calendar = new GregorianCalendar();
                periodo.setFechaIni((Date)value);
                calendar.setTime(periodo.getFechaIni());
                // Adding one year and then subtracting one day makes a period that starts on the
                // 1st of a month end on the last day of the previous month a year later. A start
                // on February 29 becomes February 28 after the year is added, then February 27.
                calendar.add(Calendar.YEAR, 1);
                calendar.add(Calendar.DATE, -1);
                periodo.setFechaFin(calendar.getTime());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                // The end date is taken as entered, with no check against the start date.
                periodo.setFechaFin((Date)value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }

    }
}
