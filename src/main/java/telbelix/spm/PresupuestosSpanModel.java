/*
 * Backs a one-row form for a budget (a Presupuestos object) that holds only a month selector built
 * from the session period. Choosing a month copies that period's date into the budget. The layout
 * follows the same label, data and span maps as the other span models: column 0 is a label, column
 * 1 is the month combo, and columns 2 to 4 are one empty spanned label.
 */
package telbelix.spm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.ent.Cuentas;
import telbelix.ent.Documentos;
import telbelix.ent.Presupuestos;
import telbelix.enu.TipoPartida;

public class PresupuestosSpanModel extends SpanModel {

    protected int rows;
    protected Cuentas cuenta;
    protected Double monto;
    protected FechaPeriodo fechaperiodo;
    List<Documentos> documentosList;

    public PresupuestosSpanModel() {
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5"}, Presupuestos.class);

        addToLabelMap(0, 0, " Mes:");
        addToDataMap(0, 1, "periodo");

        addToLabelMap(0, 2, "");
        // An empty label spans the remaining three columns so the row fills the table width.
        addToSpanMap(0, 2, 3);

        rows = 1;

        setCellEditor();
        clearData();
    }

    public int getRowCount() {
        return rows;
    }

    @Override
    public Object getValueAt(int row, int column) {

        Presupuestos presupuesto = getPresupuesto();
        if (presupuesto.getFecha() == null) {
            presupuesto.setFecha(fechaperiodo.getFecha());
        }

        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        } else {
            String dato = getDataMap(row, column);
            if (dato == null) {
                return null;
            }
            switch (dato) {
                // "periodo" is the only data key mapped in this model, so every other data cell
                // reads as null.
                case "periodo":
                    return fechaperiodo;
                default:
                    return null;
            }
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {

        String dato = getDataMap(row, column);
        if (dato != null) {
            switch (dato) {
                case "periodo":
                    fechaperiodo = (FechaPeriodo) value;
                    getPresupuesto().setFecha(fechaperiodo.getFecha());
                    fireTableCellUpdated(0, 8);
                    break;
            }
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void clearData() {
        super.clearData();
    }

    public Presupuestos getPresupuesto() {
        return (Presupuestos) super.getObject();
    }

    public void setPresupuesto(Presupuestos presupuesto) {
        super.setObject(presupuesto);
    }

    public FechaPeriodo getFechaPeriodo() {
        return fechaperiodo;
    }

    public void setFechaPeriodo(FechaPeriodo fechaperiodo) {
        this.fechaperiodo = fechaperiodo;
    }

    /**
     * Returns "" instead of null for unmapped cells, so callers can compare with equals.
     */
    public String getIdDato(int row, int col) {
        String dato = getDataMap(row, col);
        if (dato == null) {
            dato = "";
        }
        return dato;
    }

    public void cambiarEtiqueta(int row, int col, String label) {
        setLabelMap(row, col, label);
    }

    /**
     * Remaps a cell's data key. Only "periodo" has meaning in getValueAt and setValueAt.
     */
    public void cambiarID(int row, int col, String iddato) {
        setDataMap(row, col, iddato);
    }

    public void setCellEditor() {
        cellEditor = new SpanCellEditor(12);
        JComboBox comboMes = new JComboBox<>();
        Date fecha = Sesion.getInstance().getPeriodo().getFechaIni();
        Date fechafin = Sesion.getInstance().getPeriodo().getFechaFin();
        comboMes.removeAllItems();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(fecha);
        // Builds the month list: an opening item at the period start, one normal item per month
        // while the date is before the period end, and a closing item at the end date. For a
        // period starting on a month's first day and spanning twelve months, that gives 14 items.
        comboMes.addItem(new FechaPeriodo(fecha, TipoPartida.APERTURA));
        while (fecha.before(fechafin)) {
            comboMes.addItem(new FechaPeriodo(fecha, TipoPartida.NORMAL));
            calendar.add(Calendar.MONTH, 1);
            fecha = calendar.getTime();
        }
        comboMes.addItem(new FechaPeriodo(fechafin, TipoPartida.CIERRE));
        cellEditor.setEditor(0, 1, new DefaultCellEditor(comboMes));
    }
}
