/*
 * Table model for a purchase (Compras) entry form, laid out as a six-row, nine-column grid of
 * label cells and data cells, some spanning several columns. The constructor fills the label,
 * data-key and span maps, then setCellEditor loads documents, templates, providers, accounts,
 * months and payment types into per-cell editors, and only then does clearData reset the form to
 * defaults. getValueAt and setValueAt dispatch on each cell's data key: some values live on the
 * Compras object held by the superclass, while period, template, payment type, amount, quantity
 * and account names live in fields here. The edicion mode string decides which cells
 * isCellEditable opens.
 */
package telbelix.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import nescer.table.frm.DialogSpanForm;
import nescer.table.mod.DynamicComboModel;
import nescer.table.mod.ListTableModel;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.AsignacionPago;
import telbelix.ent.Compras;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.Documentos;
import telbelix.ent.Plantillas;
import telbelix.ent.Proveedores;
import telbelix.enu.TipoCompra;
import telbelix.enu.TipoCuenta;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPago;
import telbelix.enu.TipoPartida;
import telbelix.tbm.SearchCuentasTableModel;

public class CompraSpanModel extends SpanModel {

    /**
     * Grid height reported by getRowCount; it is set to 6 to match the rows 0 to 5 used by the
     * maps.
     */
    protected int rows;

    /**
     * Amount and quantity are kept here rather than on Compras; each stays null until a non-blank
     * value is parsed, and both clearData and clearDatos reset them.
     */
    protected Double monto;

    protected Double cantidad;

    /**
     * Month chosen in the Mes combo. validarFecha reads its date, so it has to be set before a
     * date or day cell is edited.
     */
    protected FechaPeriodo fechaperiodo;

    /**
     * Payment type defaults to the first AsignacionPago with preo true in setCellEditor; if it is
     * still null, clearData falls back to EFECTIVO.
     */
    protected TipoPago tipopago;

    /**
     * Template whose detail lines supply the names shown in the Debe and Haber cells.
     */
    protected Plantillas plantilla;

    /**
     * Names of the accounts last chosen for the debe and haber sides; clearData resets both to "".
     */
    protected String cuentad;

    protected String cuentah;

    /**
     * Mode read by isCellEditable: "new", "edit" or "add", and any other value makes every cell
     * read-only. clearData sets it to "new".
     */
    protected String edicion;

    /**
     * Query results from setCellEditor; clearData takes the first entry of each as the default.
     */
    List<Documentos> documentosList;

    List<Plantillas> plantillasList;

    public CompraSpanModel() {

        // Columns carry generic names because each cell's meaning comes from the maps below. Spans
        // of 3 starting at columns 2 and 6 cover columns 2-4 and 6-8, which leaves column 5 free
        // for the right-hand labels.
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6", "Col7", "Col8", "Col9"}, Compras.class);
        addToLabelMap(0, 0, " Mes:");
        addToDataMap(0, 1, "periodo");
        addToLabelMap(0, 2, "");
        addToSpanMap(0, 2, 3);

        addToLabelMap(0, 5, " Plantilla:");
        addToDataMap(0, 6, "plantilla");
        addToSpanMap(0, 6, 3);

        addToLabelMap(1, 0, " Documento:");
        addToDataMap(1, 1, "documento");
        addToSpanMap(1, 1, 2);
        addToLabelMap(1, 3, "");
        addToSpanMap(1, 3, 2);

        addToLabelMap(1, 5, " Debe:");
        addToDataMap(1, 6, "debe");
        addToSpanMap(1, 6, 3);

        addToLabelMap(2, 0, " Día:");
        addToDataMap(2, 1, "dia");
        addToDataMap(2, 2, "fecha");
        addToLabelMap(2, 3, "");
        addToSpanMap(2, 3, 2);

        addToLabelMap(2, 5, " Haber:");
        addToDataMap(2, 6, "haber");
        addToSpanMap(2, 6, 3);

        addToLabelMap(3, 0, " Número:");
        addToDataMap(3, 1, "numerodoc");
        addToLabelMap(3, 2, " Serie:");
        addToDataMap(3, 3, "serie");
        addToSpanMap(3, 3, 2);
        addToLabelMap(3, 5, " Pago:");
        addToDataMap(3, 6, "pago");
        addToLabelMap(3, 7, " Tipo:");
        addToDataMap(3, 8, "tipo");

        addToLabelMap(4, 0, " Nit:");
        addToDataMap(4, 1, "nit");
        addToLabelMap(4, 2, " Proveedor:");
        addToDataMap(4, 3, "proveedor");
        addToSpanMap(4, 3, 2);
        addToLabelMap(4, 5, " Monto:");
        addToDataMap(4, 6, "monto");
        addToLabelMap(4, 7, " Galonaje:");
        addToDataMap(4, 8, "cantidad");

        addToLabelMap(5, 0, " Descripción:");
        addToDataMap(5, 1, "descripcion");
        addToSpanMap(5, 1, 4);
        addToLabelMap(5, 5, " ");
        addToSpanMap(5, 5, 4);

        rows = 6;

        // setCellEditor has to run before clearData, because clearData reads documentosList and
        // plantillasList, and those lists are filled only by the queries in setCellEditor.
        setCellEditor();

        this.clearData();
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        switch (edicion) {
            case "new":
                return true;
            case "edit":
                return (row == 1 && (column == 1 || column == 2));
            case "add":
                return (row != 3 && (column == 6 || column == 8));
            default:
                return false;
        }
    }

    /**
     * Label cells return their text. Data cells return a value chosen by key, and null when the
     * cell has no key or the related reference is null.
     */
    @Override
    public Object getValueAt(int row, int column) {
        Compras compra = getCompra();

        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        } else {
            String dato = getDataMap(row, column);
            if (dato != null) {
                switch (dato) {
                    case "documento":
                        if (compra.getIddocumento() != null) {
                            return compra.getIddocumento().getDescripcion();
                        }
                        break;
                    case "numerodoc":
                        return compra.getNumero();
                    case "serie":
                        return compra.getSerie();
                    case "nit":
                        if (compra.getIdproveedor() != null) {
                            return compra.getIdproveedor().getNit();
                        }
                        break;
                    case "proveedor":
                        if (compra.getIdproveedor() != null) {
                            return compra.getIdproveedor().getNombre();
                        }
                        break;
                    case "pago":
                        return tipopago;
                    case "tipo":
                        return compra.getTipoCompra();
                    case "fecha":
                        return compra.getFechaDoc();
                    // Returns only the day of the month of the document date, so a date on the
                    // 15th shows 15. The full date is shown by the neighbouring "fecha" cell.
                    case "dia": {
                        if (compra.getFechaDoc() == null) {
                            return null;
                        }
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(getCompra().getFechaDoc());
                        return calendar.get(Calendar.DAY_OF_MONTH);
                    }
                    case "periodo":
                        return fechaperiodo;
                    case "plantilla":
                        if (plantilla != null) {
                            return plantilla.getDescripcion();
                        }
                        break;
                    // With a template set, the cell shows the name of the first DEBE detail line
                    // that has an account, in the sorted order that getcuenta applies.
                    case "debe":
                        if (plantilla != null) {
                            return getcuenta(plantilla, TipoCuenta.DEBE);
                        } else {
                            return "";
                        }
                    case "haber":
                        if (plantilla != null) {
                            return getcuenta(plantilla, TipoCuenta.HABER);
                        } else {
                            return "";
                        }
                    case "monto":
                        return monto;
                    case "cantidad":
                        return cantidad;
                    case "descripcion":
                        return compra.getDescripcion();
                    default:
                        break;
                }

            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = getDataMap(row, column);
        if (dato != null) {
            switch (dato) {
                case "documento":
                    Documentos documento = (Documentos) value;
                    if (documento != null) {
                        getCompra().setIddocumento(documento);
                    }
                    break;
                case "numerodoc":
                    // Trimming the literal still gives "", so a blank number leaves the previous
                    // value in place. Text that is not numeric makes Long.parseLong throw
                    // NumberFormatException.
                    if (!(value.toString() == null ? "".trim() == null : value.toString().equals("".trim()))) {
                        getCompra().setNumero(Long.parseLong(value.toString()));
                    }
                    break;
                case "serie":
                    getCompra().setSerie(value.toString());
                    break;
                case "nit": {
                    // A non-blank NIT is resolved to a provider by lookup, or through the
                    // new-provider dialog. If the dialog is cancelled, buscarNit returns null and
                    // the provider is cleared. Column 3 of the same row, the provider name, is
                    // then refreshed.
                    String nit = value.toString().trim();
                    if (!("".equals(nit))) {
                        getCompra().setIdproveedor(buscarNit(nit));
                        this.fireTableCellUpdated(row, 3);
                    }
                    break;
                }
                case "proveedor":
                    // Choosing a provider from the search editor refreshes column 1, so the NIT
                    // shown matches.
                    getCompra().setIdproveedor((Proveedores) value);
                    this.fireTableCellUpdated(row, 1);
                    break;
                case "fecha": {
                    // The date is stored only if it falls within the allowed range of the period;
                    // otherwise validarFecha shows an error and the old date stays.
                    Date fecha = (Date) value;
                    if (validarFecha(fecha)) {
                        getCompra().setFechaDoc(fecha);
                        this.fireTableCellUpdated(0, 6);
                    }
                    break;
                }
                case "dia": {
                    // Keeps the year and month of the current document date and replaces only the
                    // day. The document date must already be set. GregorianCalendar is lenient by
                    // default, so day 31 in a 30-day month rolls to the first of the next month,
                    // and validarFecha rejects that date when it lies after the period date.
                    int dia = Integer.parseInt(value.toString());
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(getCompra().getFechaDoc());
                    calendar.set(Calendar.DAY_OF_MONTH, dia);
                    if (validarFecha(calendar.getTime())) {
                        getCompra().setFechaDoc(calendar.getTime());
                        this.fireTableCellUpdated(0, 8);
                    }
                    break;
                }
                case "periodo":
                    // Choosing a month moves both the document date and the accounting date to the
                    // period's date, then refreshes the cells at (0,7) and (0,8).
                    fechaperiodo = (FechaPeriodo) value;
                    getCompra().setFechaDoc(fechaperiodo.getFecha());
                    getCompra().setFecha(fechaperiodo.getFecha());
                    this.fireTableCellUpdated(0, 7);
                    this.fireTableCellUpdated(0, 8);
                    break;
                case "pago":
                    tipopago = (TipoPago) value;
                    break;
                case "tipo":
                    getCompra().setTipoCompra((TipoCompra) value);
                    break;
                case "plantilla":
                    // The Debe and Haber cells at (1,6) and (2,6) are derived from the template,
                    // so both are refreshed.
                    plantilla = (Plantillas) value;
                    this.fireTableCellUpdated(1, 6);
                    this.fireTableCellUpdated(2, 6);
                    break;
                case "debe": {
                    // Sets the chosen account on the first DEBE line of the template in the list's
                    // current order, and keeps its name in cuentad. A template must be set.
                    // getcuenta sorts this list in place, so the order seen here is the sorted one
                    // once the cell has been displayed.
                    Cuentas cuenta = (Cuentas) value;
                    if (cuenta != null) {
                        for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
                            if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                                detallePlantilla.setIdcuenta(cuenta);
                                cuentad = cuenta.getNombre();
                                break;
                            }
                        }
                    }
                    break;
                }
                case "haber": {
                    // Same as the debe case, but for the first HABER line, with the name kept in
                    // cuentah.
                    Cuentas cuenta = (Cuentas) value;
                    if (cuenta != null) {
                        for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
                            if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                                detallePlantilla.setIdcuenta(cuenta);
                                cuentah = cuenta.getNombre();
                                break;
                            }
                        }
                    }
                    break;
                }
                case "monto":
                    // A blank entry keeps the previous amount; otherwise the text is parsed, so
                    // "12.50" gives 12.5.
                    if (!"".equals(value.toString().trim())) {
                        monto = Double.parseDouble(value.toString());
                    }
                    break;
                case "cantidad":
                    if (!"".equals(value.toString().trim())) {
                        cantidad = Double.parseDouble(value.toString());
                    }
                    break;
                case "descripcion":
                    getCompra().setDescripcion(value.toString());
                    break;
                default:
                    break;
            }
            this.fireTableCellUpdated(row, column);
        }

    }

    @Override
    public void clearData() {
        super.clearData();
        plantilla = null;
        monto = null;
        cantidad = null;
        cuentad = "";
        cuentah = "";
        edicion = "new";

        if (tipopago == null) {
            tipopago = TipoPago.EFECTIVO;
        }

        if (!documentosList.isEmpty()) {
            Documentos documento = documentosList.get(0);
            getCompra().setIddocumento(documento);
            getCompra().setNumero(0L);
        }
        if (!plantillasList.isEmpty()) {
            plantilla = plantillasList.get(0);
        }
        getCompra().setTipoCompra(TipoCompra.COMPRA);
    }

    /**
     * Clears only amount and quantity. The template, period, payment type and the Compras object
     * are left as they are.
     */
    public void clearDatos() {
        monto = null;
        cantidad = null;
    }

    /**
     * The superclass holds the edited object, which is cast back to Compras here.
     */
    public Compras getCompra() {
        return (Compras) super.getObject();
    }

    public void setCompra(Compras compra) {
        super.setObject(compra);
    }

    public FechaPeriodo getFechaPeriodo() {
        return fechaperiodo;
    }

    /**
     * Has the same effect on the dates as the "periodo" case of setValueAt, but fires no table
     * events, so the view does not refresh on its own.
     */
    public void setFechaPeriodo(FechaPeriodo fechaperiodo) {
        this.fechaperiodo = fechaperiodo;
        getCompra().setFechaDoc(fechaperiodo.getFecha());
        getCompra().setFecha(fechaperiodo.getFecha());

    }

    public Plantillas getPlantilla() {
        return plantilla;
    }

    /**
     * Unlike setValueAt, this fires no update for the Debe and Haber cells that depend on the
     * template.
     */
    public void setPlantilla(Plantillas plantilla) {
        this.plantilla = plantilla;
    }

    public TipoPago getTipoPago() {
        return tipopago;
    }

    public void setTipoPago(TipoPago tipo) {
        this.tipopago = tipo;
    }

    public Double getMonto() {
        return monto;
    }

    public Double getCantidad() {
        return cantidad;
    }

    public String getCuentaD() {
        return cuentad;
    }

    public String getCuentaH() {
        return cuentah;
    }

    public void setEdicion(String edicion) {
        this.edicion = edicion;
    }

    public String getEdicion() {
        return edicion;
    }

    /**
     * Returns "" instead of null for cells without a data key, so callers can compare the result
     * directly.
     */
    public String getIdDato(int row, int col) {
        String dato = getDataMap(row, col);
        if (dato == null) {
            dato = "";
        }
        return dato;
    }

    /**
     * Changes a label or data key at runtime. Because getValueAt and setValueAt dispatch on the
     * data key, renaming a key changes how that cell reads and writes.
     */
    public void cambiarEtiqueta(int row, int col, String label) {
        this.setLabelMap(row, col, label);
    }

    public void cambiarID(int row, int col, String iddato) {
        this.setDataMap(row, col, iddato);
    }

    /**
     * Builds the span editor and registers one editor per editable data cell. The lists and the
     * payment default set here are used later by clearData.
     */
    public void setCellEditor() {
        cellEditor = new SpanCellEditor(12);

        //Documento:
        Query qr = DBM.getEntityManager().createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo ORDER BY d.preo desc, d.descripcion", Documentos.class);
        qr.setParameter("tipo", TipoDocumento.COMPRAS.getValue());

        documentosList = qr.getResultList();
        // The same query object is handed to the combo model that feeds the Documento editor.
        cellEditor.setEditor(1, 1, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));

        // Fecha:
        cellEditor.setEditor(2, 2, new JDateChooserCellEditor());

       //Nit y proveedor:
        ListTableModel modeloProveedores = new ListTableModel(Proveedores.class, DBM.getDataBaseManager());
        modeloProveedores.cargarDatos();

        cellEditor.setEditor(4, 3, new SearchCellEditor(modeloProveedores, 1));

        //Plantilla:
        DBM.getEntityManager().clear();
        qr = DBM.getEntityManager().createQuery("SELECT p FROM Plantillas p Where p.idasignacion.tipo = :tipo and p.idcontribuyente = :idcontribuyente");
        qr.setParameter("tipo", TipoOperacion.COMPRAS.getValue());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());

        plantillasList = qr.getResultList();

        cellEditor.setEditor(0, 6, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));

        //Debe-Haber
        SearchCuentasTableModel modeloCuentas = new SearchCuentasTableModel();

        modeloCuentas.setQuery("SELECT c FROM Cuentas c WHERE c.idcontribuyente = :idcontribuyente AND c.idnivel = :idnivel Order by c.nombre");
        modeloCuentas.setParameterQuery("idcontribuyente", Sesion.getInstance().getContribuyente());
        modeloCuentas.setParameterQuery("idnivel", Sesion.getMaxNivel());
        modeloCuentas.cargarDatos();

        cellEditor.setEditor(1, 6, new SearchCellEditor(modeloCuentas));
        cellEditor.setEditor(2, 6, new SearchCellEditor(modeloCuentas));

        //Mes:
        JComboBox comboMes = new JComboBox<>();
        Date fecha = Sesion.getInstance().getPeriodo().getFechaIni();
        Date fechafin = Sesion.getInstance().getPeriodo().getFechaFin();
        comboMes.removeAllItems();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(fecha);
        comboMes.addItem(new FechaPeriodo(fecha, TipoPartida.APERTURA));

        while (fecha.before(fechafin)) {
            comboMes.addItem(new FechaPeriodo(fecha, TipoPartida.NORMAL));
            calendar.add(Calendar.MONTH, 1);
            fecha = calendar.getTime();
        }
        comboMes.addItem(new FechaPeriodo(fechafin, TipoPartida.CIERRE));

        cellEditor.setEditor(0, 1, new DefaultCellEditor(comboMes));

        // Fixed choices for the payment cell at (3,6) and the purchase type cell at (3,8), taken
        // straight from the enums.
        cellEditor.setEditor(3, 6, new DefaultCellEditor(new JComboBox(TipoPago.values())));
        cellEditor.setEditor(3, 8, new DefaultCellEditor(new JComboBox(TipoCompra.values())));

        //Forma Pago
        qr = DBM.getEntityManager().createQuery("SELECT a FROM AsignacionPago a Where a.preo = true order by a.tipo");
        if (!qr.getResultList().isEmpty()) {
            AsignacionPago asig = (AsignacionPago) qr.getResultList().get(0);
            tipopago = asig.getTipo();
        }

    }

    /**
     * Returns the first provider whose NIT matches. If there is none, it opens a form prefilled
     * with the NIT and returns the form's object when isDone reports success, or null otherwise.
     * The dialog is disposed in both cases.
     */
    private Proveedores buscarNit(String nit) {
        Proveedores proveedor;

        Query qr = DBM.getEntityManager().createNamedQuery("Proveedores.findByNit", Proveedores.class);
        qr.setParameter("nit", nit);

        if (!qr.getResultList().isEmpty()) {
            proveedor = (Proveedores) qr.getResultList().get(0);
        } else {
            proveedor = new Proveedores();
            proveedor.setNit(nit);
            ProvCliSpanModel modelo = new ProvCliSpanModel(Proveedores.class, proveedor);
            DialogSpanForm newproveedor = new DialogSpanForm("Nuevo Proveedor", modelo);
            newproveedor.setLocationRelativeTo(null);
            newproveedor.setSize(450, 200);
            newproveedor.setVisible(true);

            if (newproveedor.isDone()) {
                proveedor = (Proveedores) newproveedor.getObject();
            } else {
                proveedor = null;
            }

            newproveedor.dispose();
        }

        return proveedor;
    }

    /**
     * The allowed range runs from the first day of the month two months before the period date up
     * to the period date itself. For a period date in month M, any date from the 1st of M-2
     * through that date passes. A null date passes, and a rejected date shows an error dialog.
     */
    private boolean validarFecha(Date fechaDoc) {
        boolean validar = true;
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(fechaperiodo.getFecha());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -2);

        if (fechaDoc != null) {
            if (fechaDoc.after(fechaperiodo.getFecha()) || fechaDoc.before(calendar.getTime())) {
                JOptionPane.showMessageDialog(null, "Fecha invalida, Rango permitido: Mes actual y hasta 2 meses atrás", "Aviso", JOptionPane.ERROR_MESSAGE);
                validar = false;
            }
        }

        return validar;
    }

    /**
     * Sorts the template's detail list in place using its natural order, then returns the account
     * name of the first line of the requested type that has an account, or "" if none does. The
     * in-place sort also decides which line the debe and haber cases of setValueAt update.
     */
    private String getcuenta(Plantillas plantilla, TipoCuenta tipo) {
        Collections.sort(plantilla.getDetallePlantillaList());
        for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
            if (tipo == TipoCuenta.DEBE) {
                if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE) && detallePlantilla.getIdcuenta() != null) {
                    return detallePlantilla.getIdcuenta().getNombre();
                }
            } else {
                if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                    if (detallePlantilla.getIdcuenta() != null) {
                        return detallePlantilla.getIdcuenta().getNombre();
                    }
                }
            }
        }
        return "";
    }
}
