/*
 * Holds the parameters for a bank reconciliation as a two-row, six-column form whose label and
 * data cells are laid out through SpanModel's maps: one bank account, an operation date, a start
 * date, an end date and an accounting month. getValueAt and setValueAt map each data cell key to
 * one of these fields. Dates typed into the form are kept only when they fall inside the session
 * period. setCellEditor loads the enabled bank accounts and builds the month list, and clearData
 * then fills defaults from the current period and the first bank, so the constructor has to call
 * them in that order.
 */
package telbelix.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import nescer.table.mod.DynamicComboModel;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Bancos;
import telbelix.ent.MovBanco;
import telbelix.enu.TipoEstado;
import telbelix.enu.TipoPartida;
import telbelix.utl.ContaTools;

/**
 * Modelo para rellenar el formulario de parámetros para la conciliación
 * bancaria.
 *
 */
public class ConciliacionSpanModel extends SpanModel {

    /**
     * Set to two by the constructor and returned by getRowCount.
     */
    protected int rows;
    protected Date fecha;
    protected Date fechaini;
    protected Date fechafin;
    protected Bancos cuenta;
    protected FechaPeriodo fechaperiodo;
    /**
     * Enabled bank accounts loaded by setCellEditor; clearData reads this list, so it has to be
     * filled before clearData runs.
     */
    List<Bancos> bancosList;

    public ConciliacionSpanModel() {
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6"}, MovBanco.class);
        addToLabelMap(0, 0, " Cuenta:");
        addToDataMap(0, 1, "cuenta");
        addToSpanMap(0, 1, 3);
        addToLabelMap(0, 4, " Fecha de Operaci\u00f3n:");
        addToDataMap(0, 5, "fecha");
        addToLabelMap(1, 0, " Fecha Inicial:");
        addToDataMap(1, 1, "fechaini");
        addToLabelMap(1, 2, " Fecha Final:");
        addToDataMap(1, 3, "fechafin");
        addToLabelMap(1, 4, " Mes:");
        addToDataMap(1, 5, "periodo");
        rows = 2;
        // setCellEditor must run before clearData, because clearData reads bancosList and would
        // fail while it is still null.
        setCellEditor();
        clearData();
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    /**
     * Regresa el valor para la celda especificada.
     *
     * @param row Posición de la fila de la tabla.
     * @param column Posición de la columna de la tabla.
     * @return Objeto en la posición especificada.
     */
    @Override
    public Object getValueAt(int row, int column) {

        // Label cells return their caption text, and every other cell goes through its data key
        // below; a cell with no key shows nothing.
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if (dato == null) {
            return null;
        }

        switch (dato) {
            case "cuenta":
                return cuenta;
            case "fecha":
                return fecha;
            case "fechaini":
                return fechaini;
            case "fechafin":
                return fechafin;
            case "periodo":
                return fechaperiodo;
        }
        return null;
    }

    /**
     * Asigna un valor al modelo en la celda especificada.
     *
     * @param value Valor a asignar.
     * @param row Posición de la fila de la tabla.
     * @param column Posición de la columna de la tabla.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {

        String dato = getDataMap(row, column);
        if (dato != null) {
            switch (dato) {
                case "cuenta":
                    cuenta = (Bancos) value;
                    break;
                case "fecha":
                    Date fechat = (Date) value;
                    // validarFecha accepts null, so clearing a date cell stores null. A date
                    // outside the session period is dropped and the old value is kept.
                    if (validarFecha(fechat)) {
                        fecha = fechat;
                    }
                    break;
                case "fechaini":
                    Date fechai = (Date) value;
                    if (validarFecha(fechai)) {
                        fechaini = fechai;
                    }
                    break;
                case "fechafin":
                    Date fechaf = (Date) value;
                    if (validarFecha(fechaf)) {
                        fechafin = fechaf;
                    }
                    break;
                // Choosing a month overwrites all three dates with that month's values without
                // checking them against the session period, and refreshes the three date cells so
                // the table shows the new values. It expects a non-null FechaPeriodo.
                case "periodo":
                    fechaperiodo = (FechaPeriodo) value;
                    fechaini = fechaperiodo.getFechaIni();
                    fechafin = fechaperiodo.getFechaFin();
                    fecha = fechaperiodo.getFecha();
                    fireTableCellUpdated(0, 5);
                    fireTableCellUpdated(1, 1);
                    fireTableCellUpdated(1, 3);
                default:
                    break;
            }
            // Fired even when a date was rejected, so the editor redraws the unchanged value.
            fireTableCellUpdated(row, column);
        }
    }

   /**
     * Asigna todos los valores del modelo a sus valores iniciales, fechas del
     * periodo actual, y así mismo asigna una cuenta bancaria por defecto.
     */
    @Override
    public void clearData() {
        super.clearData();
        // Every date is reset to the values of the current period given by ContaTools.
        fechaperiodo = ContaTools.getPeriodoActual();
        fecha = fechaperiodo.getFecha();
        fechaini = fechaperiodo.getFechaIni();
        fechafin = fechaperiodo.getFechaFin();

        // With no enabled banks, cuenta keeps whatever it held before.
        if (!bancosList.isEmpty()) {
            cuenta = bancosList.get(0);
        }
    }

    public Bancos getCuenta() {
        return cuenta;
    }

    public Date getFecha() {
        return fecha;
    }

    public Date getFechaIni() {
        return fechaini;
    }

    public Date getFechaFin() {
        return fechafin;
    }

    public FechaPeriodo getFechaPeriodo() {
        return fechaperiodo;
    }

    /**
     * Unlike choosing the month in the table, this leaves fecha unchanged and fires no table
     * events, so the view is not refreshed by this call.
     */
    public void setFechaPeriodo(FechaPeriodo fechaperiodo) {
        this.fechaperiodo = fechaperiodo;
        fechaini = fechaperiodo.getFechaIni();
        fechafin = fechaperiodo.getFechaFin();
    }

    /**
     * Cells without a data key yield an empty string instead of null.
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

    public void cambiarID(int row, int col, String iddato) {
        setDataMap(row, col, iddato);
    }

    public void setCellEditor() {
        cellEditor = new SpanCellEditor();
        cellEditor.setEditor(0, 5, new JDateChooserCellEditor());
        cellEditor.setEditor(1, 1, new JDateChooserCellEditor());
        cellEditor.setEditor(1, 3, new JDateChooserCellEditor());

        // Clearing the persistence context makes the query read current rows rather than cached
        // entities.
        DBM.getEntityManager().clear();
        // Selects enabled banks that belong to the session's contribuyente or have no
        // contribuyente at all.
        Query qr = DBM.getEntityManager().createQuery("SELECT b FROM Bancos b WHERE b.estado = :estado AND (b.idcontribuyente is null or b.idcontribuyente = :idcontribuyente)");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
        bancosList = qr.getResultList();
        // The combo's DynamicComboModel is built from the same query that filled bancosList.
        cellEditor.setEditor(0, 1, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));

        JComboBox comboMes = new JComboBox();
        // These locals shadow the fecha and fechafin fields, which this method leaves untouched.
        Date fecha = Sesion.getInstance().getPeriodo().getFechaIni();
        Date fechafin = Sesion.getInstance().getPeriodo().getFechaFin();
        comboMes.removeAllItems();

        // Builds an APERTURA item at the period start, one NORMAL item per monthly step while the
        // date is before the end, and a CIERRE item at the end. For a period from 1 January to 31
        // December this gives APERTURA, twelve NORMAL items from 1 January to 1 December, and
        // CIERRE, fourteen items in total.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(fecha);
        comboMes.addItem(new FechaPeriodo(fecha, TipoPartida.APERTURA));
        while (fecha.before(fechafin)) {
            comboMes.addItem(new FechaPeriodo(fecha, TipoPartida.NORMAL));
            calendar.add(Calendar.MONTH, 1);
            fecha = calendar.getTime();
        }
        comboMes.addItem(new FechaPeriodo(fechafin, TipoPartida.CIERRE));
        cellEditor.setEditor(1, 5, new DefaultCellEditor(comboMes));

    }

    /**
     * Returns true for null and for any date from the session period's start to its end, both ends
     * included, because only dates strictly after the end or strictly before the start are
     * rejected.
     */
    private boolean validarFecha(Date fecha) {
        boolean validar = true;
        if (fecha != null) {
            if (fecha.after(Sesion.getInstance().getPeriodo().getFechaFin()) || fecha.before(Sesion.getInstance().getPeriodo().getFechaIni())) {
                validar = false;
            }
        }
        return validar;
    }

}
