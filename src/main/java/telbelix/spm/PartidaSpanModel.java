/*
 * Backs a four-row, five-column form for editing one ledger entry (a Partidas object): month, day,
 * document type and number, account, and a debit or credit amount. The layout comes from label,
 * data and span maps keyed by cell. getValueAt and setValueAt translate each data key either to a
 * field of the Partidas object or to the account and amount fields held here. setCellEditor loads
 * the document list and builds the month list from the session period, and clearData then uses
 * that list to preselect a document and compute its next number. The constructor therefore calls
 * setCellEditor before clearData.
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
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Cuentas;
import telbelix.ent.Documentos;
import telbelix.ent.Partidas;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoPartida;
import telbelix.tbm.SearchCuentasTableModel;
import telbelix.utl.ContaTools;

public class PartidaSpanModel extends SpanModel {

    /**
     * Visible row count, set once in the constructor and returned by getRowCount.
     */
    protected int rows;
    /**
     * The chosen account and the two amounts live here rather than on the Partidas object, so
     * callers read them through getCuenta, getDebe and getHaber.
     */
    protected Cuentas cuenta;
    protected Double debe;
    protected Double haber;
    protected FechaPeriodo fechaperiodo;
    /**
     * Documents of the POLIZA type, sorted by description. It is filled by setCellEditor and read
     * by clearData.
     */
    List<Documentos> documentosList;

    public PartidaSpanModel() {
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5"}, Partidas.class);

        addToLabelMap(0, 0, " Mes:");
        addToDataMap(0, 1, "periodo");

        addToLabelMap(0, 2, " Día:");
        addToDataMap(0, 3, "fecha");

        addToLabelMap(0, 4, "");

        addToLabelMap(1, 0, " Documento:");
        addToDataMap(1, 1, "documento");
        // The document combo spans columns 1 and 2, and the document number sits in column 3 of
        // the same row.
        addToSpanMap(1, 1, 2);

        addToDataMap(1, 3, "numerodoc");

        addToLabelMap(1, 4, "");

        addToLabelMap(2, 0, " Cuenta Contable:");
        addToDataMap(2, 1, "cuenta");
        // The account search editor spans columns 1 through 3.
        addToSpanMap(2, 1, 3);

        addToLabelMap(2, 4, "");

        addToLabelMap(3, 0, " Debe:");
        addToDataMap(3, 1, "debe");

        addToLabelMap(3, 2, " Haber:");
        addToDataMap(3, 3, "haber");

        addToLabelMap(3, 4, "");

        rows = 4;

        setCellEditor();
        clearData();
    }

    public int getRowCount() {
        return rows;
    }

    @Override
    public Object getValueAt(int row, int column) {

        Partidas partida = getPartida();
        if (partida.getFecha() == null && fechaperiodo != null) {
            partida.setFecha(fechaperiodo.getFecha());
        }

        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        } else {
            String dato = getDataMap(row, column);
            if (dato == null) {
                return null;
            }
            switch (dato) {
                // The document cell shows the document's description rather than the entity, and
                // stays empty while no document is set.
                case "documento":
                    if (partida.getIddocumento() != null) {
                        return partida.getIddocumento().getDescripcion();
                    }
                    return null;
                case "numerodoc":
                    return partida.getNumero();
                case "fecha":
                    return partida.getFecha();
                case "dia":
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(partida.getFecha());
                    return calendar.get(Calendar.DAY_OF_MONTH);
                case "cuenta":
                    return cuenta;
                case "debe":
                    return debe;
                case "haber":
                    return haber;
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
                case "documento":
                    Documentos documento = (Documentos) value;
                    // A null selection leaves the current document and number untouched. Choosing
                    // a document also replaces the entry number with that document's next free
                    // number.
                    if (documento != null) {
                        getPartida().setIddocumento(documento);
                        getPartida().setNumero(obtenerNumDoc(documento));
                        fireTableRowsUpdated(row, row);
                    }
                    break;
                case "numerodoc":
                    // An empty string keeps the existing number. Any other text must parse as a
                    // long.
                    if (!(value.toString()==null ? "".trim()==null : value.toString().equals("".trim()))) {
                        getPartida().setNumero(Long.parseLong(value.toString()));
                    }
                    fireTableCellUpdated(row, 2);
                    break;
                case "fecha":
                    Date fecha = (Date) value;
                    // The date is stored only when ContaTools.validarFecha accepts it for the
                    // current period. Otherwise the previous date stays and the cell redraws it.
                    if (ContaTools.validarFecha(fecha, fechaperiodo)) {
                        getPartida().setFecha(fecha);
                    }
                    break;
                case "cuenta":
                    cuenta = (Cuentas) value;
                    fireTableCellUpdated(row, 1);
                    break;
                case "debe":
                    // A line is either a debit or a credit. Typing 150.5 under Debe sets debe to
                    // 150.5 and haber to 0. Blank input keeps the old debe but still zeroes haber.
                    if (!value.toString().equals("".trim())) {
                        debe = Double.parseDouble(value.toString());
                    }
                    haber = 0D;
                    fireTableCellUpdated(row, 6);
                    break;
                case "haber":
                    if (!value.toString().equals("".trim())) {
                        haber = Double.parseDouble(value.toString());
                    }
                    debe = 0D;
                    fireTableCellUpdated(row, 5);
                    break;
                case "periodo":
                    fechaperiodo = (FechaPeriodo) value;
                    // Picking a month always overwrites the entry date with that period's date,
                    // even when a day was already chosen.
                    getPartida().setFecha(fechaperiodo.getFecha());
                    fireTableCellUpdated(0, 8);
                    break;
            }
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        cuenta = null;
        debe = 0D;
        haber = 0D;

        if (documentosList.isEmpty() == false) {
            Documentos documento = documentosList.get(0);
            getPartida().setIddocumento(documento);
            getPartida().setNumero(obtenerNumDoc(documento));
        }

    }

    /**
     * Clears only the account and amounts. The document, number and date stay as they are.
     */
    public void clearCuenta() {
        cuenta = null;
        debe = 0D;
        haber = 0D;
        fireTableCellUpdated(1, 1);
        fireTableCellUpdated(1, 4);
        fireTableCellUpdated(1, 6);
    }

    public Partidas getPartida() {
        return (Partidas) super.getObject();
    }

    public void setPartida(Partidas partida) {
        super.setObject(partida);
    }

    public FechaPeriodo getFechaPeriodo() {
        return fechaperiodo;
    }

    public void setFechaPeriodo(FechaPeriodo fechaperiodo) {
        this.fechaperiodo = fechaperiodo;
    }

    public Cuentas getCuenta() {
        return cuenta;
    }

    public Double getDebe() {
        return debe;
    }

    public Double getHaber() {
        return haber;
    }

    /**
     * Returns "" instead of null for cells without a data key, so callers can compare the result
     * with equals directly.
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
     * Remaps a cell to another data key at runtime. getValueAt and setValueAt then switch on the
     * new key.
     */
    public void cambiarID(int row, int col, String iddato) {
        setDataMap(row, col, iddato);
    }

    public void setCellEditor() {

        cellEditor = new SpanCellEditor(12);

        // The same query feeds both documentosList and the combo model, so the preselected
        // document is always one the combo offers.
        Query qr = DBM.getEntityManager().createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo ORDER BY d.descripcion", Documentos.class);
        qr.setParameter("tipo", TipoDocumento.POLIZA.getValue());
        documentosList = qr.getResultList();
        cellEditor.setEditor(1, 1, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));
        cellEditor.setEditor(0, 3, new JDateChooserCellEditor());

        SearchCuentasTableModel modeloCuentas = new SearchCuentasTableModel();
        // Account search is limited to the session's taxpayer and to accounts at the level
        // Sesion.getMaxNivel returns. Data is loaded once, when the editor is built.
        modeloCuentas.setQuery("SELECT c FROM Cuentas c WHERE c.idcontribuyente = :idcontribuyente AND c.idnivel = :idnivel Order by c.nombre");
        modeloCuentas.setParameterQuery("idcontribuyente", Sesion.getInstance().getContribuyente());
        modeloCuentas.setParameterQuery("idnivel", Sesion.getMaxNivel());

        modeloCuentas.cargarDatos();
        SearchCellEditor searchCell = new SearchCellEditor(modeloCuentas);

        cellEditor.setEditor(2, 1, searchCell);

        JComboBox comboMes = new JComboBox<>();
        Date fecha = Sesion.getInstance().getPeriodo().getFechaIni();
        Date fechafin = Sesion.getInstance().getPeriodo().getFechaFin();
        comboMes.removeAllItems();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(fecha);
        // The month list holds an opening item at the period start, then one normal item per month
        // starting on the start date while it is before the period end, then a closing item at the
        // end date. For a twelve-month period starting on a month's first day, that is 14 items.
        comboMes.addItem(new FechaPeriodo(fecha, TipoPartida.APERTURA));
        while (fecha.before(fechafin)) {
            comboMes.addItem(new FechaPeriodo(fecha, TipoPartida.NORMAL));
            calendar.add(Calendar.MONTH, 1);
            fecha = calendar.getTime();
        }
        comboMes.addItem(new FechaPeriodo(fechafin, TipoPartida.CIERRE));

        cellEditor.setEditor(0, 1, new DefaultCellEditor(comboMes));
    }

    // Next number for the document: highest used in the period plus one, or 1 if none
    private long obtenerNumDoc(Documentos documento) {
        long maxNum = 1L;
        // Detaches every entity held by the shared entity manager before the MAX query runs.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery("SELECT Max(p.numero) FROM Partidas p "
                + "Where p.idperiodo = :idperiodo AND p.idcontribuyente = :idcontribuyente AND p.iddocumento = :iddocumento");
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("iddocumento", documento);
        Object obj = qr.getSingleResult();
        if (obj != null) {
            // MAX returns null when the period, taxpayer and document have no entries, which keeps
            // the result at 1. A maximum of 7 gives 8. The cast expects numero to come back as a
            // Long.
            maxNum = (long) obj;
            maxNum++;
        }

        return maxNum;
    }
}
