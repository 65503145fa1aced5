/*
 * Presents a sales entry as a five-row, nine-column form grid in which each cell is either a fixed
 * label or a data cell identified by a key string, backed by the Ventas object held by the
 * SpanModel base. getValueAt and setValueAt switch on that key and either read and write the sale
 * or the model's own fields: period, range type, template and current document. The constructor
 * must call setCellEditor before clearData, because setCellEditor loads the document and template
 * lists and picks the default document that clearData applies to the fresh sale. Some edits fire
 * updates for other cells whose displayed value depends on them.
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

import nescer.table.frm.DialogSpanForm;
import nescer.table.mod.DynamicComboModel;
import nescer.table.mod.ListTableModel;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Clientes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.Documentos;
import telbelix.ent.Plantillas;
import telbelix.ent.Ventas;
import telbelix.enu.TipoCuenta;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPago;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoRango;
import telbelix.tbm.SearchCuentasTableModel;
import telbelix.utl.ContaTools;

public class VentaSpanModel extends SpanModel {
    
    /**
     * Fixed row count returned by getRowCount, set only after the layout maps are filled.
     */
    protected int rows;
    
    /**
     * Month chosen from the period combo, also used by ContaTools.validarFecha to accept or reject
     * day and date edits.
     */
    protected FechaPeriodo fechaperiodo;
    /**
     * Range type shown in the Tipo cell; it lives on the model, not on the sale, and clearData
     * resets it to POR_DOCUMENTO.
     */
    protected TipoRango tipo;
    protected TipoPago tipopago;
    protected Plantillas plantilla;
    /**
     * Last document selected; clearData reapplies it to each new sale together with its next free
     * number.
     */
    protected Documentos documento;
    /**
     * Filled by setCellEditor; the first entry of each list becomes the default document and
     * template.
     */
    List<Documentos> documentosList;
    List<Plantillas> plantillasList;

    public VentaSpanModel() {
        // Nine generic column names; the real captions are the label cells placed below, so
        // headers carry no meaning.
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6", "Col7", "Col8", "Col9"}, Ventas.class);
        
        //Encabezado//
        addToLabelMap(0, 0, " Mes:");
        addToDataMap(0, 1, "periodo");
        addToLabelMap(0, 2, "");
        addToLabelMap(0, 3, " Tipo:");
        addToDataMap(0, 4, "tipo");
        addToLabelMap(0, 5, " Plantilla:");
        addToDataMap(0, 6, "plantilla");
        // Spanning three columns from column 6 makes the template cell reach the last column (6 to
        // 8).
        addToSpanMap(0, 6, 3);
        
        addToLabelMap(1, 0, " Documento:");
        addToDataMap(1, 1, "documento");
        addToSpanMap(1, 1, 2);
        addToLabelMap(1, 3, " Serie:");
        addToDataMap(1, 4, "serie");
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
        
        //Identificadores y Valores desde y hasta
        addToLabelMap(3, 0, " Del:");
        addToDataMap(3, 1, "del");
        addToLabelMap(3, 2, " Al:");
        addToDataMap(3, 3, "al");
        addToLabelMap(3, 4, "");
        addToLabelMap(3, 5, " Descripción:");
        addToDataMap(3, 6, "descripcion");
        addToSpanMap(3, 6, 3);
        
        //se usa para capturar datos del cliente
        addToLabelMap(4, 0, " Nit:");
        addToDataMap(4, 1, "nit");
        addToLabelMap(4, 2, " Cliente:");
        addToDataMap(4, 3, "cliente");
        addToSpanMap(4, 3, 2);
        addToLabelMap(4, 5, "");
        // An empty label spanning columns 5 to 8 fills the rest of the client row.
        addToSpanMap(4, 5, 4);
        
        rows = 5;
        
        // setCellEditor must run first: clearData reads plantillasList and documento, which only
        // setCellEditor assigns.
        setCellEditor();
        clearData();
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The sale is fetched before the label check, so it must already be set even when a label
        // cell is read.
        Ventas venta = getVenta();
        if(isLabelCell(row, column)){
            return getLabelMap(row, column);
        }
        // Cells with neither a label nor a data key render as empty.
        String dato = getDataMap(row, column);
        if(dato == null){
            return null;
        }
        switch(dato){
            case "tipo":
                return tipo;
            case "documento":
                if (venta.getDocumento() != null) {
                    return venta.getDocumento().getDescripcion();
                }else{
                    return null;
                }
            case "serie":
                return venta.getSerie();
            case "del":
                return venta.getDel();
            case "al":
                // The last number is derived from the first number and the count: del 101 with
                // numero 5 shows 105.
                return venta.getNumero() + venta.getDel() - 1;
            case "debe":
                // Debe and Haber show the account names configured in the current template, or an
                // empty string with no template.
                if (plantilla != null) {
                    return getcuenta(plantilla, TipoCuenta.DEBE);
                }
                return "";
            case "haber":
                if (plantilla != null) {
                    return getcuenta(plantilla, TipoCuenta.HABER);
                }
                return "";
            case "nit":
                if (venta.getCliente() != null) {
                    return venta.getCliente().getNit();
                }else{
                    return null;
                }
            case "cliente":
                if (venta.getCliente() != null) {    
                    return venta.getCliente().getNombre();
                }else{
                    return null;
                }
            case "descripcion":
                return venta.getDescripcion();
            case "periodo":
                return fechaperiodo;
            case "fecha":
                return venta.getFechaDoc();
            case "dia":
                // Shows only the day of month of the document date, or nothing while no date is
                // set.
                if (venta.getFechaDoc() == null) {
                    return null;
                }
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(getVenta().getFechaDoc());
                return calendar.get(GregorianCalendar.DATE);
            case "plantilla":
                return plantilla;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Only keyed cells are editable here; label cells fall through without any event.
        String dato = getDataMap(row, column);
        if(dato != null){
            switch(dato){
                case "tipo":
                    tipo = (TipoRango) value;
                    break;
                case "documento":
                    // Choosing a document starts a new single-document range at the next free
                    // number for that document, with numero reset to 1; a null choice clears the
                    // field but leaves the sale untouched.
                    documento = (Documentos) value;
                    if (documento != null) {
                        long numero = obtenerNumDoc(documento);
                        getVenta().setDocumento(documento);
                        getVenta().setDel(numero);
                        getVenta().setNumero(1L);
                        
                        fireTableRowsUpdated(row, row);
                    }
                    break; 
                case "serie":
                    getVenta().setSerie(value.toString());
                    break;
                case "del":
                    // Non-numeric text throws NumberFormatException from parseLong, leaving the
                    // sale unchanged.
                    getVenta().setDel(Long.parseLong(value.toString()));
                    break;
                case "al":
                    // Inverse of the display formula: entering 105 with del 101 stores numero 105
                    // − 101 + 1 = 5.
                    long numero = Long.parseLong(value.toString());
                    getVenta().setNumero(numero - getVenta().getDel() + 1);
                    break;
                case "descripcion":
                    getVenta().setDescripcion(value.toString());
                    break;
                case "periodo":
                    fechaperiodo = (FechaPeriodo) value;
                    // Both the document date and the accounting date of the sale start at the
                    // chosen month's date.
                    getVenta().setFechaDoc(fechaperiodo.getFecha());
                    getVenta().setFecha(fechaperiodo.getFecha());
                    
                    fireTableCellUpdated(0, 7);
                    fireTableCellUpdated(0, 8);
                    break;
                case "dia":
                    // Only the day of the month is replaced in the current document date;
                    // GregorianCalendar is lenient, so a day past the month's end rolls into the
                    // next month, and the result is kept only if validarFecha accepts it for the
                    // period.
                    int dia = Integer.parseInt(value.toString());
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(getVenta().getFechaDoc());
                    calendar.set(GregorianCalendar.DATE, dia);
                    if (ContaTools.validarFecha(calendar.getTime(), fechaperiodo)) {
                        getVenta().setFechaDoc(calendar.getTime());
                        fireTableCellUpdated(row, 8);
                        fireTableCellUpdated(1, 7);
                    }
                    
                    break;
                case "plantilla":
                    plantilla = (Plantillas) value;
                    getVenta().setPlantilla(plantilla);
                    break;
                case "debe":
                    // The chosen account is written into the first detail line of type DEBE in the
                    // current template; a null choice changes nothing.
                    Cuentas cuenta = (Cuentas) value;
                    if (cuenta != null) {
                        for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
                            if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                                detallePlantilla.setIdcuenta(cuenta);
                                break;
                            }
                        }
                    }
                    break;
                case "haber":
                    // Same as Debe, but for the first detail line of type HABER.
                    cuenta = (Cuentas) value;
                    if (cuenta != null) {
                        for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
                            if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                                detallePlantilla.setIdcuenta(cuenta);
                                break;
                            }
                        }
                    }
                    break;
                case "nit":
                    // A blank NIT is ignored; otherwise the client is looked up or captured, and
                    // the sale's client may become null if capture is abandoned.
                    String nit = value.toString().trim();
                    if (!"".equals(nit)) {
                        getVenta().setCliente(buscarNit(nit));
                        fireTableCellUpdated(row, 3);
                    }
                    break;
                case "cliente":
                    // Picking a client from the search editor also refreshes column 1 of the same
                    // row, where the NIT is shown.
                    getVenta().setCliente((Clientes) value);
                    fireTableCellUpdated(row, 1);
                    break;
                case "fecha":
                    Date fecha = (Date)value;
                    // A date outside the selected period is silently discarded.
                    if(ContaTools.validarFecha(fecha, fechaperiodo)){
                        getVenta().setFechaDoc(fecha);
                        fireTableCellUpdated(0, 8);
                        fireTableCellUpdated(1, 7);
                    }      
                    break;
                default:
                    break;
            }
            // Every keyed edit repaints its own cell, in addition to any dependent cells fired
            // above.
            fireTableCellUpdated(row, column);
        }
    }
    
    @Override
    public void clearData(){
        // The base reset replaces the sale; the document, numbering, first template and range type
        // are then reapplied so each new entry starts with these defaults.
        super.clearData();
        if (documento != null) {
            getVenta().setDocumento(documento);
            long numero = obtenerNumDoc(documento);
            getVenta().setDel(numero);
            getVenta().setNumero(1L);
        }
        
        if (!plantillasList.isEmpty()) {
            plantilla = plantillasList.get(0);
            getVenta().setPlantilla(plantilla);
        }
        tipo = TipoRango.POR_DOCUMENTO;
    }
    
    public Ventas getVenta(){
        return (Ventas) super.getObject();
    }
    
    public void setVenta(Ventas venta){
        super.setObject(venta);
    }

    public FechaPeriodo getFechaPeriodo() {
        return fechaperiodo;
    }

    public void setFechaPeriodo(FechaPeriodo fechaperiodo) {
        this.fechaperiodo = fechaperiodo;
        getVenta().setFechaDoc(fechaperiodo.getFecha());
        getVenta().setFecha(fechaperiodo.getFecha());
    }
    
    public Plantillas getPlantilla(){
        return plantilla;
    }
    
    public void setPlantilla(Plantillas plantilla){
        this.plantilla = plantilla;
    }
    
    public TipoRango getTipo(){
        return tipo;
    }
    
    public void setTipo(TipoRango tiporango){
        this.tipo = tiporango;
    }

    /**
     * Returns an empty string instead of null for cells without a data key, so callers can compare
     * keys without a null check.
     */
    public String getIdDato(int row, int col) {
        String dato = getDataMap(row, col);
        if (dato == null) {
            dato = "";
        }
        return dato;
    }
    
    /**
     * Lets callers relabel a cell at runtime; cambiarID likewise rebinds a cell to another data
     * key.
     */
    public void cambiarEtiqueta(int row, int col, String label){
        setLabelMap(row, col, label);
    }
    
    public void cambiarID(int row, int col, String iddato){
        setDataMap(row, col, iddato);
    }

    public void setCellEditor() {
        this.cellEditor = new SpanCellEditor(12);
        Query qr;
        
        // Only sales-type documents, ordered by preo descending and then by description; the same
        // query also feeds the document combo.
        qr = DBM.getEntityManager().createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo ORDER BY d.preo desc, d.descripcion", Documentos.class);
        qr.setParameter("tipo", TipoDocumento.VENTAS.getValue());
        documentosList = qr.getResultList();
        if (!documentosList.isEmpty()) {
            documento = documentosList.get(0);
        }
        cellEditor.setEditor(1, 1, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr)))); //Documento
        cellEditor.setEditor(2, 2, new JDateChooserCellEditor());// Fecha
        
        // The client list is loaded once here, so clients added later through buscarNit are not in
        // this search editor's list.
        ListTableModel modeloClientes = new ListTableModel(Clientes.class, DBM.getDataBaseManager());
        modeloClientes.cargarDatos();
        cellEditor.setEditor(4, 3, new SearchCellEditor(modeloClientes, 1)); //Cliente
        
        JComboBox comboMes = new JComboBox<>();
        Date fecha = Sesion.getInstance().getPeriodo().getFechaIni();
        Date fechafin = Sesion.getInstance().getPeriodo().getFechaFin();
        comboMes.removeAllItems();

        // apertura, un mes por cada mes del periodo y cierre
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(fecha);
        comboMes.addItem(new FechaPeriodo(fecha, TipoPartida.APERTURA));
        while (fecha.before(fechafin)) {
            comboMes.addItem(new FechaPeriodo(fecha, TipoPartida.NORMAL));
            
            calendar.add(Calendar.MONTH, 1);
            
            fecha = calendar.getTime();
        }
        comboMes.addItem(new FechaPeriodo(fechafin, TipoPartida.CIERRE));
        cellEditor.setEditor(0, 1, new DefaultCellEditor(comboMes));//Mes
        
        // Detaching all managed entities makes the template query below load fresh instances
        // rather than ones already held by the entity manager.
        DBM.getEntityManager().clear();
        
        // Templates are limited to sales operations of the session's taxpayer.
        qr = DBM.getEntityManager().createQuery("SELECT p FROM Plantillas p Where p.idasignacion.tipo = :tipo and p.idcontribuyente = :idcontribuyente");
        qr.setParameter("tipo", TipoOperacion.VENTAS.getValue());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        plantillasList = qr.getResultList();
        cellEditor.setEditor(0, 6, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr)))); //Plantilla
        
        // One account search model, restricted to the taxpayer's accounts at the session's maximum
        // level, is shared by both the Debe and Haber editors.
        SearchCuentasTableModel modeloCuentas = new SearchCuentasTableModel();
        modeloCuentas.setQuery("SELECT c FROM Cuentas c WHERE c.idcontribuyente = :idcontribuyente AND c.idnivel = :idnivel Order by c.nombre");
        modeloCuentas.setParameterQuery("idcontribuyente", Sesion.getInstance().getContribuyente());
        modeloCuentas.setParameterQuery("idnivel", Sesion.getMaxNivel());
        modeloCuentas.cargarDatos();
        cellEditor.setEditor(1, 6, new SearchCellEditor(modeloCuentas));//Debe
        cellEditor.setEditor(2, 6, new SearchCellEditor(modeloCuentas));//Haber
        cellEditor.setEditor(0, 4, new DefaultCellEditor(new JComboBox(TipoRango.values()))); //Tipo
    }

    /**
     * Returns the first client whose NIT matches; otherwise opens a new-client form prefilled with
     * the NIT and returns the captured client only if the form reports it is done, or null if it
     * does not.
     */
    private Clientes buscarNit(String nit) {
        Clientes cliente = null;
        Query qr = DBM.getEntityManager().createNamedQuery("Clientes.findByNit", Clientes.class).setParameter("nit", nit);
        if (!qr.getResultList().isEmpty()) {
            cliente = (Clientes) qr.getResultList().get(0);
        }else{
            // cliente no registrado: se pide capturarlo
            cliente = new Clientes();
            cliente.setNit(nit);
            
            ProvCliSpanModel modelo = new ProvCliSpanModel(Clientes.class, cliente);
            DialogSpanForm newcliente = new DialogSpanForm("Nuevo Cliente", modelo);
            newcliente.setLocationRelativeTo(null);
            newcliente.setSize(450, 200);
            newcliente.setVisible(true);
            if(newcliente.isDone()){
                cliente = (Clientes) newcliente.getObject();
            }else{
                cliente = null;
            }
            newcliente.dispose();
        }
        return cliente;
    }

    /**
     * A range covers numbers del through del + numero − 1, so the largest del + numero among this
     * document's sales for the taxpayer is the first unused number: a stored range with del 101
     * and numero 5 yields 106. With no sales, the query returns null and the result is 1.
     */
    private long obtenerNumDoc(Documentos documento) {
        long maxNum = 1;
        // Clearing the entity manager detaches cached sales before the maximum is computed.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery("Select Max(v.del + v.numero) from Ventas v where v.iddocumento = :documento and v.idcontribuyente = :contribuyente");
        qr.setParameter("documento", documento);
        qr.setParameter("contribuyente", Sesion.getInstance().getContribuyente());
        Object obj = qr.getSingleResult();
        if (obj != null) {
            maxNum = (long)obj;
        }
        return maxNum;
    }

    /**
     * Sorts the template's detail list in place by its natural order, so the Debe/Haber assignment
     * loop in setValueAt walks the same order afterwards. It returns the account name of the first
     * line of the requested type that has an account, or an empty string if no such line exists.
     */
    private String getcuenta(Plantillas plantilla, TipoCuenta tipo) {
        Collections.sort(plantilla.getDetallePlantillaList());
        for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
            if (tipo == TipoCuenta.DEBE && detallePlantilla.getTipo().equals(TipoCuenta.DEBE) && detallePlantilla.getIdcuenta() != null) {
                return detallePlantilla.getIdcuenta().getNombre();
            }
            if (tipo == TipoCuenta.HABER && detallePlantilla.getTipo().equals(TipoCuenta.HABER) && detallePlantilla.getIdcuenta() != null) {
                return detallePlantilla.getIdcuenta().getNombre();
            }
        }
        return "";
    }
}
