/*
 * Backs a five-row, eight-column form for entering one bank movement: month, template, document
 * type and number, day and date, bank account, name, the template's debit and credit accounts, and
 * an amount. Document, number, account, name and dates are written straight into the MovBanco held
 * by SpanModel, while month, template, amount and quantity live in fields of this model.
 * setCellEditor loads the enabled banks, the BANCOS templates and the account search list and
 * builds the month list. clearData then applies defaults from those lists, so the constructor
 * calls them in that order. Dates are checked against the selected month, which has to be set
 * before a date or a day is edited.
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
import telbelix.ent.Bancos;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.MovBanco;
import telbelix.ent.Plantillas;
import telbelix.enu.TipoCuenta;
import telbelix.enu.TipoDocBanco;
import telbelix.enu.TipoEstado;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPago;
import telbelix.enu.TipoPartida;
import telbelix.tbm.SearchCuentasTableModel;

/**
 * Modelo para rellenar el formulario de los movimientos bancarios.
 *
 */
public class MovBancoSpanModel extends SpanModel {

    /**
     * Set to five by the constructor and returned by getRowCount.
     */
    protected int rows;
    protected FechaPeriodo fechaperiodo;
    /**
     * Read and written only through getTipoPago and setTipoPago; no cell key maps to it.
     */
    protected TipoPago tipopago;
    protected Double monto;
    /**
     * The constructor maps no cell to the cantidad key, so a cell reaches it only after cambiarID
     * assigns that key.
     */
    protected Double cantidad;
    /**
     * The selected template; the debe and haber cells edit its detail lines in place.
     */
    protected Plantillas plantilla;
    List<Plantillas> plantillasList;
    List<Bancos> bancosList;

    public MovBancoSpanModel() {
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6", "Col7", "Col8"}, MovBanco.class);

        addToLabelMap(0, 0, " Mes:");
        addToDataMap(0, 1, "periodo");
        // Label cells with empty text and a span fill the unused columns of a row with blank
        // cells.
        addToLabelMap(0, 2, "");
        addToSpanMap(0, 2, 2);
        addToLabelMap(0, 4, " Plantilla:");
        addToDataMap(0, 5, "plantilla");
        addToSpanMap(0, 5, 3);
        addToLabelMap(1, 0, " Documento:");
        addToDataMap(1, 1, "documento");
        addToDataMap(1, 2, "numerodoc");
        addToLabelMap(1, 3, "");
        addToSpanMap(1, 3, 1);
        addToLabelMap(1, 4, " Debe:");
        addToDataMap(1, 5, "debe");
        addToSpanMap(1, 5, 3);

        addToLabelMap(2, 0, " D\u00eda:");
        addToDataMap(2, 1, "dia");
        addToDataMap(2, 2, "fecha");
        addToLabelMap(2, 3, "");
        addToSpanMap(2, 3, 1);
        addToLabelMap(2, 4, " Haber:");
        addToDataMap(2, 5, "haber");
        addToSpanMap(2, 5, 3);

        addToLabelMap(3, 0, " Cuenta:");
        addToDataMap(3, 1, "cuenta");
        addToSpanMap(3, 1, 3);
        addToLabelMap(3, 4, " Monto:");
        addToDataMap(3, 5, "monto");
        addToLabelMap(3, 6, "");
        addToSpanMap(3, 6, 2);

        addToLabelMap(4, 0, " Nombre:");
        addToDataMap(4, 1, "nombre");
        addToSpanMap(4, 1, 3);
        addToLabelMap(4, 4, "");
        addToSpanMap(4, 4, 4);
        rows = 5;
        // setCellEditor fills bancosList and plantillasList, which clearData reads, so it has to
        // come first.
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

        MovBanco movbanco = getMovBanco();

        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if (dato == null) {
            return null;
        }

        switch (dato) {
            case "documento":
                if (movbanco.getTipoDocBanco() != null) {
                    return movbanco.getTipoDocBanco().toString();
                }
            case "numerodoc":
                return movbanco.getNumero();
            case "cuenta":
                if (movbanco.getBanco() != null) {
                    return movbanco.getBanco().toString();
                }
                break;

            case "nombre":
                return movbanco.getNombre();
            case "fecha":
                return movbanco.getFecha();
            // Shows only the day of the movement date, for example 15 for 15 March; the full date
            // sits in the cell beside it.
            case "dia":
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(getMovBanco().getFecha());
                return calendar.get(Calendar.DAY_OF_MONTH);
            case "periodo":
                return fechaperiodo;
            case "plantilla":
                if (plantilla != null) {
                    return plantilla.getDescripcion();
                }
            case "debe":
                if (plantilla != null) {
                    // getcuenta returns the name of the template's account for that side, or an
                    // empty string.
                    return getcuenta(plantilla, TipoCuenta.DEBE);
                }
            case "haber":
                if (plantilla != null) {
                    return getcuenta(plantilla, TipoCuenta.HABER);
                }
            case "monto":
                return monto;
            case "cantidad":
                return cantidad;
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
                case "documento":
                    TipoDocBanco tipo = (TipoDocBanco) value;
                    getMovBanco().setTipoDocBanco(tipo);
                    // A cheque with a bank gets the next free cheque number for that bank. Any
                    // other type, or a cheque with no bank, restarts at 1.
                    if (tipo == TipoDocBanco.CHEQUE && getMovBanco().getBanco() != null) {
                        getMovBanco().setNumero(obtenerNumDoc(getMovBanco().getBanco()));
                    } else {
                        getMovBanco().setNumero(1L);
                    }
                    fireTableCellUpdated(0, 3);
                    break;
                case "numerodoc":
                    // The input must parse as a long, otherwise NumberFormatException propagates.
                    getMovBanco().setNumero(Long.parseLong(value.toString()));
                    break;
                case "cuenta":
                    Bancos banco = (Bancos) value;
                    getMovBanco().setBanco(banco);
                    // Switching banks renumbers a cheque from the new bank's sequence, while other
                    // document types keep their number.
                    if (getMovBanco().getTipoDocBanco() == TipoDocBanco.CHEQUE && banco != null) {
                        getMovBanco().setNumero(obtenerNumDoc(getMovBanco().getBanco()));
                    }
                    fireTableCellUpdated(0, 3);
                    break;
                case "nombre":
                    getMovBanco().setNombre(value.toString());
                    break;
                case "fecha":
                    Date fecha = (Date) value;
                    // Accepted only inside the selected month's range. validarFecha reads
                    // fechaperiodo, so a month has to be chosen first.
                    if (validarFecha(fecha)) {
                        getMovBanco().setFecha(fecha);
                        getMovBanco().setFechaPago(fecha);//La fecha en la que se paga, también es la fecha del movimiento bancario.
                        fireTableCellUpdated(0, 5);
                    }
                    break;
                case "dia":
                    // Replaces the day of the current movement date. GregorianCalendar is lenient
                    // by default, so 31 in a 30-day month rolls over; for example, 31 April
                    // becomes 1 May, which validarFecha then rejects when it lies beyond the
                    // selected month.
                    int dia = Integer.parseInt(value.toString());
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(getMovBanco().getFecha());
                    calendar.set(Calendar.DAY_OF_MONTH, dia);
                    if (validarFecha(calendar.getTime())) {
                        getMovBanco().setFecha(calendar.getTime());
                        getMovBanco().setFechaPago(calendar.getTime());
                        fireTableCellUpdated(0, 5);
                    }
                    break;
                case "periodo":
                    // Moves the movement date to the month's date without validating it; fechaPago
                    // is not updated here.
                    fechaperiodo = (FechaPeriodo) value;
                    getMovBanco().setFecha(fechaperiodo.getFecha());
                    fireTableCellUpdated(0, 5);
                    fireTableCellUpdated(0, 6);
                    break;
                case "plantilla":
                    plantilla = (Plantillas) value;
                    fireTableCellUpdated(row, 4);
                    fireTableCellUpdated(row, 6);
                    break;
                case "debe":
                    // Writes the chosen account into the first DEBE detail of the in-memory
                    // template. With no template or a null account, nothing changes.
                    Cuentas cuentad = (Cuentas) value;
                    if (cuentad != null && plantilla != null) {
                        for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
                            if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                                detallePlantilla.setIdcuenta(cuentad);
                                break;
                            }
                        }
                    }
                    fireTableCellUpdated(row, 4);
                    break;
                case "haber":
                    // Same as the debe case, but for the first HABER detail.
                    Cuentas cuentah = (Cuentas) value;
                    if (cuentah != null && plantilla != null) {
                        for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
                            if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                                detallePlantilla.setIdcuenta(cuentah);
                                break;
                            }
                        }
                    }
                    fireTableCellUpdated(row, 6);
                    break;
                case "monto":
                    // Blank input keeps the previous amount; any other text must parse as a
                    // double, otherwise NumberFormatException propagates.
                    if (!"".equals(value.toString().trim())) {
                        monto = Double.parseDouble(value.toString());
                    }
                    break;
                case "cantidad":
                    if (!"".equals(value.toString().trim())) {
                        cantidad = Double.parseDouble(value.toString());
                    }
                    break;
            }
            // Fired for every keyed cell, including ones whose value was rejected.
            fireTableCellUpdated(row, column);
        }
    }

    /**
     * Asigna los valores iniciales del modelo: cuenta bancaria, tipo de
     * documento y plantilla por defecto.
     */
    @Override
    public void clearData() {
        super.clearData();
        // Amount and quantity are cleared, but the month and the movement date are left as they
        // were.
        monto = null;
        cantidad = null;
        if (!bancosList.isEmpty()) {
            Bancos cuenta = bancosList.get(0);
            getMovBanco().setBanco(cuenta);
            // Choosing the first enabled bank also resets the document number to 0.
            getMovBanco().setNumero(0L);
        }
        // The default document type is DEPOSITO, so no cheque number is looked up here.
        getMovBanco().setTipoDocBanco(TipoDocBanco.DEPOSITO);
        if (!plantillasList.isEmpty()) {
            // With no templates, plantilla keeps its previous value.
            plantilla = plantillasList.get(0);
        }
    }

    /**
     * Limpia el monto y la cantidad.
     */
    public void clearDatos() {
        // Unlike clearData, this leaves the movement, bank, document type and template untouched.
        monto = null;
        cantidad = null;
    }

    public MovBanco getMovBanco() {
        // The cast fails unless the object set on SpanModel is a MovBanco.
        return (MovBanco) super.getObject();
    }

    public void setMovBanco(MovBanco movbanco) {
        super.setObject(movbanco);
    }

    public FechaPeriodo getFechaPeriodo() {
        return fechaperiodo;
    }

    public void setFechaPeriodo(FechaPeriodo fechaperiodo) {
        this.fechaperiodo = fechaperiodo;
        // Sets only the movement date from the month; fechaPago is left as it was and no table
        // events are fired.
        getMovBanco().setFecha(fechaperiodo.getFecha());
    }

    public TipoPago getTipoPago() {
        return tipopago;
    }

    public void setTipoPago(TipoPago tipo) {
        tipopago = tipo;
    }

    public Plantillas getPlantilla() {
        return plantilla;
    }

    public void setPlantilla(Plantillas plantilla) {
        this.plantilla = plantilla;
    }

    public void setMonto(Double monto) {
        this.monto = monto;
    }

    public Double getMonto() {
        return monto;
    }

    public Double getCantidad() {
        return cantidad;
    }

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
        cellEditor = new SpanCellEditor(12);
        // The document type combo offers every TipoDocBanco constant.
        cellEditor.setEditor(1, 1, new DefaultCellEditor(new JComboBox((TipoDocBanco.values()))));
        cellEditor.setEditor(2, 2, new JDateChooserCellEditor());
        // Clearing the persistence context makes each following query read current rows rather
        // than cached entities.
        DBM.getEntityManager().clear();
        // Selects enabled banks of the session's contribuyente or with no contribuyente;
        // bancosList and the combo model both come from this query.
        Query qr = DBM.getEntityManager().createQuery("SELECT b FROM Bancos b WHERE b.estado = :estado AND (b.idcontribuyente is null or b.idcontribuyente = :idcontribuyente)");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
        bancosList = qr.getResultList();
        cellEditor.setEditor(3, 1, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));

        JComboBox comboMes = new JComboBox();
        Date fecha = Sesion.getInstance().getPeriodo().getFechaIni();
        Date fechafin = Sesion.getInstance().getPeriodo().getFechaFin();
        comboMes.removeAllItems();

        Calendar calendar = new GregorianCalendar();
        // The month list runs from APERTURA at the period start, through one NORMAL item per month
        // start before the end, to CIERRE at the end. A period from 1 January to 31 December
        // yields fourteen items.
        calendar.setTime(fecha);
        comboMes.addItem(new FechaPeriodo(fecha, TipoPartida.APERTURA));
        while (fecha.before(fechafin)) {
            comboMes.addItem(new FechaPeriodo(fecha, TipoPartida.NORMAL));
            calendar.add(Calendar.MONTH, 1);
            fecha = calendar.getTime();
        }
        comboMes.addItem(new FechaPeriodo(fechafin, TipoPartida.CIERRE));
        cellEditor.setEditor(0, 1, new DefaultCellEditor(comboMes));

        DBM.getEntityManager().clear();
        // Selects templates whose assignment type is BANCOS for the session's contribuyente;
        // plantillasList and the combo both come from this query.
        qr = DBM.getEntityManager().createQuery("SELECT p FROM Plantillas p Where p.idasignacion.tipo = :tipo and p.idcontribuyente = :idcontribuyente");
        qr.setParameter("tipo", TipoOperacion.BANCOS.getValue());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        plantillasList = qr.getResultList();
        cellEditor.setEditor(0, 5, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));

        // One account search model is loaded once and shared by the debe and haber editors. It
        // holds the session's accounts at the maximum level, sorted by name.
        SearchCuentasTableModel modeloCuentas = new SearchCuentasTableModel();
        modeloCuentas.setQuery("SELECT c FROM Cuentas c WHERE c.idcontribuyente = :idcontribuyente AND c.idnivel = :idnivel Order by c.nombre");
        modeloCuentas.setParameterQuery("idcontribuyente", Sesion.getInstance().getContribuyente());
        modeloCuentas.setParameterQuery("idnivel", Sesion.getMaxNivel());
        modeloCuentas.cargarDatos();

        cellEditor.setEditor(1, 5, new SearchCellEditor(modeloCuentas));
        cellEditor.setEditor(2, 5, new SearchCellEditor(modeloCuentas));
    }

    private boolean validarFecha(Date fechaDoc) {

        boolean validar = true;

        if (fechaDoc != null) {
            // Both ends of the month's range are allowed. fechaperiodo must not be null when this
            // runs.
            if (fechaDoc.after(fechaperiodo.getFechaFin()) || fechaDoc.before(fechaperiodo.getFechaIni())) {
                validar = false;
            }
        }

        return validar;
    }

    /**
     * Returns the next cheque number for a bank: the highest stored cheque number plus one, so 120
     * gives 121. When the bank has no cheques, MAX returns null and the result is 1.
     */
    private long obtenerNumDoc(Bancos cuenta) {
        long maxNum = 1;
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery("SELECT MAX(c.numero) FROM MovBanco c WHERE c.idcuenta = :idcuenta and c.tipo = :tipo");
        qr.setParameter("idcuenta", cuenta);
        qr.setParameter("tipo", TipoDocBanco.CHEQUE.getValue());
        Object obj = qr.getSingleResult();
        if (obj != null) {
            maxNum = (Long) obj;
            maxNum++;
        }
        return maxNum;
    }

    private String getcuenta(Plantillas plantilla, TipoCuenta tipo) {

        // Returns the account name of the first detail of the requested side that has an account.
        // It returns an empty string when no such detail exists or when tipo is neither DEBE nor
        // HABER.
        for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
            if (tipo == TipoCuenta.DEBE && TipoCuenta.DEBE.equals(detallePlantilla.getTipo()) && detallePlantilla.getIdcuenta() != null) {
                return detallePlantilla.getIdcuenta().getNombre();
            } else if (tipo == TipoCuenta.HABER && TipoCuenta.HABER.equals(detallePlantilla.getTipo()) && detallePlantilla.getIdcuenta() != null) {
                return detallePlantilla.getIdcuenta().getNombre();
            }
        }
        return "";
    }
}
