/*
 * Loads sales rows from the first sheet of an Excel workbook into a read-only table model of
 * ListaLibros objects, then checks them and stores each one as a Ventas record with accounting
 * detail lines and a journal entry (Partidas) for the period. The constructor fetches the
 * contributor's GRAVADO and EXENTO sales assignment details into `columns`, which guardarVenta
 * walks for each row. Callers set the period in `fecha` through cargarDatos or setFecha, then call
 * validarVenta, guardarVenta for each row and savePartida. evaluation runs template formulas in a
 * JavaScript script engine to get debit and credit amounts, and the detail tree it builds is saved
 * parent-first by guardarDetalle.
 */
package telbelix.imp;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JOptionPane;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Clientes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetallePartida;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Documentos;
import telbelix.ent.Partidas;
import telbelix.ent.Plantillas;
import telbelix.ent.Ventas;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoCuenta;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoPropiedad;
import telbelix.rpt.ListaLibros;
import telbelix.tbm.VentasTableModel;
import telbelix.utl.ContaTools;

public class ImpVentasTableModel extends DynamicTableModel {

    /**
     * Period bounds used for date checks, the sale date and the journal queries; it is set only by
     * cargarDatos or setFecha and read without a null check, so one of them must run before
     * validarVenta, guardarVenta or savePartida.
     */
    private FechaPeriodo fecha;
    /**
     * Shared formatter that both cargarDatos (parse pattern chosen by file name) and getValueAt
     * (display pattern) reassign, so the pattern savePartida uses in its description depends on
     * which of them ran last.
     */
    private SimpleDateFormat formatoFecha;
    /**
     * Sales assignment details of the current contributor in their stored order; stays null when
     * the constructor's query finds none, and validarVenta uses that null to refuse the import.
     */
    private List<DetalleAsignacion> columns;

    public ImpVentasTableModel() {
        // Rows are ListaLibros objects; the column arrays below fix both the headers and the
        // column indexes that getValueAt switches on.
        setVarList(ListaLibros.class, null, false);
        columnNames = new String[]{"No.", "Fecha", "Nit", "Cliente", "Documento", "Serie", "Del", "Al", "Cantidad", "Bienes", "Servicios", "Exento", "Total"};
        columnTitles = columnNames;
        setReadOnly(true);
        
        // Clearing the persistence context makes the query below read current database rows
        // instead of entities cached from earlier screens.
        DBM.getEntityManager().clear();
        // Selects detail lines whose assignment belongs to the session contributor, is of the
        // VENTAS operation type, and whose own type is GRAVADO or EXENTO, ordered by `orden`.
        Query qr = DBM.getEntityManager().createQuery("SELECT d FROM DetalleAsignacion d WHERE "
                + "d.idasignacion in (SELECT a.idasignacion FROM AsignacionContribuyente a WHERE a.idcontribuyente = :idcontribuyente) "
                + "AND d.idasignacion.tipo = :tipo AND (d.tipo = :tipoasig OR d.tipo = :tipoasig2) order by d.orden");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("tipo", TipoOperacion.VENTAS.getValue());
        qr.setParameter("tipoasig", TipoAsignacion.GRAVADO.getValue());
        qr.setParameter("tipoasig2", TipoAsignacion.EXENTO.getValue());
        // When the result is empty, `columns` keeps its null value, which validarVenta checks for.
        if (!qr.getResultList().isEmpty()) {
            columns = qr.getResultList();
        }

    }

    @Override
    public Class getColumnClass(int i) {
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Each data entry wraps the ListaLibros row that cargarDatos added.
        ListaLibros venta = (ListaLibros) dataList.get(row).getObject();

        switch (col) {
            case 0:
                // Row numbers shown to the user start at 1.
                return row + 1;

            case 1:
                // Display pattern differs from the import patterns used in cargarDatos, and
                // assigning it here replaces whichever parse pattern was set there.
                formatoFecha = new SimpleDateFormat("dd-MMM-yyyy");
                if (venta.getFecha() != null) {
                    return formatoFecha.format(venta.getFecha());
                }
                break;
            case 2:
                return venta.getNit();
            case 3:
                return venta.getNombre();
            case 4:
                return venta.getDocumento();
            case 5:
                return venta.getSerie();
            case 6:
                return venta.getDel();
            case 7:
                return venta.getAl();
            case 8:
                // Documents in the inclusive range: Del 101 and Al 105 give 5, while a FEL row
                // with Del equal to Al gives 1.
                return (venta.getAl() - venta.getDel()) + 1;

            case 9:
                return venta.getBienes();
            case 10:
                return venta.getServicios();
            case 11:
                return venta.getExento();
            case 12:
                return venta.getTotal();

            default:
                return null;
        }
        return venta.getNit();
    }

    /**
     * Replaces the model's rows with one ListaLibros per sheet row after the header, choosing the
     * column layout from the file name and storing `periodo` for the later steps.
     */
    public void cargarDatos(File file, FechaPeriodo periodo) {

        try {
            clearData();
            WorkbookSettings ws = new WorkbookSettings();
            // Cp1252 tells the Excel reader which character set to use for text in older .xls
            // files.
            ws.setEncoding("Cp1252");
            Workbook libro = Workbook.getWorkbook(file, ws);
            Sheet hoja = libro.getSheet(0);

            int rows = hoja.getRows();
            fecha = periodo;

            // A file name containing "fel" in any letter case selects the ISO date pattern and the
            // FEL column layout; every other file is read as a template with day/month/year dates.
            if (file.getName().toLowerCase().contains("fel")) {
                formatoFecha = new SimpleDateFormat("yyyy-MM-dd");
            } else {
                formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
            }
            // Row 0 is the header, so reading starts at row 1 and ends at the last row the sheet
            // reports.
            for (int row = 1; row < rows; row++) {
                double valor;
                double total = 0.0;
                ListaLibros venta = new ListaLibros();

                Date fechaDoc = null;
                try {
                    // A date that fails to parse is logged and left null; the row is still added,
                    // and validarVenta then refuses the import because of it.
                    fechaDoc = formatoFecha.parse(hoja.getCell(0, row).getContents().trim());
                } catch (ParseException ex) {
                    Logger.getLogger(ImpVentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                }
                if (file.getName().toLowerCase().contains("fel")) {

                    //Para leer FEL
                    venta.setFecha(fechaDoc);
                    // FEL layout: column 0 date, 1 document, 2 series, 3 number, 4 NIT, 5 name, 6
                    // to 8 goods, services and exempt amounts.
                    venta.setDocumento(hoja.getCell(1, row).getContents().trim());
                    venta.setSerie(hoja.getCell(2, row).getContents().trim());
                    // The single document number in column 3 fills both Del and Al, so each FEL
                    // row counts as one document.
                    venta.setDel(Long.parseLong(hoja.getCell(3, row).getContents().trim()));
                    venta.setAl(Long.parseLong(hoja.getCell(3, row).getContents().trim()));
                    venta.setNit(hoja.getCell(4, row).getContents().trim());
                    venta.setNombre(hoja.getCell(5, row).getContents().trim());

                    // A blank amount cell counts as zero; a non-numeric one throws
                    // NumberFormatException, which the catch below does not handle, so it leaves
                    // cargarDatos with the earlier rows already in the model.
                    if (hoja.getCell(6, row).getContents().trim().equals("")) {
                        valor = 0;
                    } else {
                        valor = Double.parseDouble(hoja.getCell(6, row).getContents().trim());//Bienes
                    }

                    venta.setBienes(valor);
                    // Total is the sum of the three amounts, e.g. 100 in goods, 50 in services and
                    // 0 exempt give 150.
                    total += valor;

                    if (hoja.getCell(7, row).getContents().trim().equals("")) {
                        valor = 0;
                    } else {
                        valor = Double.parseDouble(hoja.getCell(7, row).getContents().trim());//Servicios
                    }
                    venta.setServicios(valor);
                    total += valor;
                
                    if (hoja.getCell(8, row).getContents().trim().equals("")) {
                        valor = 0;
                    } else {
                        valor = Double.parseDouble(hoja.getCell(8, row).getContents().trim());//Exento
                    }
                    venta.setExento(valor);
                    total += valor;

                } else {
                    // Para leer Plantilla

                    venta.setFecha(fechaDoc);
                    // Template layout: column 0 date, 1 NIT, 2 name, 3 document, 4 series, 5 first
                    // number.
                    venta.setNit(hoja.getCell(1, row).getContents().trim());
                    venta.setNombre(hoja.getCell(2, row).getContents().trim());
                    venta.setDocumento(hoja.getCell(3, row).getContents().trim());
                    venta.setSerie(hoja.getCell(4, row).getContents().trim());
                    venta.setDel(Long.parseLong(hoja.getCell(5, row).getContents().trim()));

                    // Template files named with "rango" hold an explicit last number in column 6,
                    // which moves the three amounts to columns 7 to 9.
                    if (file.getName().toLowerCase().contains("rango")) {

                        venta.setAl(Long.parseLong(hoja.getCell(6, row).getContents().trim()));

                        if (hoja.getCell(7, row).getContents().trim().equals("")) {
                            valor = 0;
                        } else {
                            valor = Double.parseDouble(hoja.getCell(7, row).getContents().trim());//Bienes
                        }
                        venta.setBienes(valor);
                        total += valor;

                        if (hoja.getCell(8, row).getContents().trim().equals("")) {
                            valor = 0;
                        } else {
                            valor = Double.parseDouble(hoja.getCell(8, row).getContents().trim());//Servicios
                        }
                        venta.setServicios(valor);
                        total += valor;

                        if (hoja.getCell(9, row).getContents().trim().equals("")) {
                            valor = 0;
                        } else {
                            valor = Double.parseDouble(hoja.getCell(9, row).getContents().trim());//Exento
                        }
                        venta.setExento(valor);
                        total += valor;
                    } else {
                        // Without a range the first number in column 5 is also the last, and the
                        // amounts sit in columns 6 to 8.
                        venta.setAl(Long.parseLong(hoja.getCell(5, row).getContents().trim()));

                        if (hoja.getCell(6, row).getContents().trim().equals("")) {
                            valor = 0;
                        } else {
                            valor = Double.parseDouble(hoja.getCell(6, row).getContents().trim());//Bienes
                        }
                        venta.setBienes(valor);
                        total += valor;

                        if (hoja.getCell(7, row).getContents().trim().equals("")) {
                            valor = 0;
                        } else {
                            valor = Double.parseDouble(hoja.getCell(7, row).getContents().trim());//Servicios
                        }
                        venta.setServicios(valor);
                        total += valor;

                        if (hoja.getCell(8, row).getContents().trim().equals("")) {
                            valor = 0;
                        } else {
                            valor = Double.parseDouble(hoja.getCell(8, row).getContents().trim());//Exento
                        }
                        venta.setExento(valor);
                        total += valor;

                    }
                }
                venta.setTotal(total);
                // Rows are added with DataState.NONE, so the model holds them as imported data
                // rather than pending edits.
                addRow(venta, DataState.NONE);
            }
        } catch (IOException | BiffException ex) {
            // Read and format errors of the workbook are only logged; any rows added before the
            // error stay in the model.
            Logger.getLogger(ImpVentasTableModel.class.getName()).log(Level.SEVERE, null, ex);

        }
    }

    /**
     * Saves one imported row as a Ventas record: finds or creates its client and document type,
     * builds one detail tree per assignment column that applies to the row through evaluation,
     * then persists the sale and its details.
     */
    public void guardarVenta(ListaLibros ventaTemp, Plantillas plantilla) {
        Ventas venta = new Ventas();
        List<DetalleVenta> detalleVentalist = new ArrayList<>();

        venta.setContribuyente(Sesion.getInstance().getContribuyente());
        venta.setPeriodo(Sesion.getInstance().getPeriodo());
        // The sale itself is dated at the end of the period, while the document's own date goes to
        // fechaDoc.
        venta.setFecha(fecha.getFechaFin());
        venta.setPlantilla(plantilla);
        venta.setFechaDoc(ventaTemp.getFecha());

        // Client and document lookups may insert new rows before any formula in evaluation is run.
        Clientes cliente = SearchCli(ventaTemp.getNit(), ventaTemp.getNombre());
        venta.setCliente(cliente);

        venta.setDel(ventaTemp.getDel());
        // Quantity of documents in the range, as in column 8 of the table.
        venta.setNumero((ventaTemp.getAl() - ventaTemp.getDel()) + 1);

        Documentos documento = SearchDoc(ventaTemp.getDocumento());
        venta.setDocumento(documento);

        venta.setSerie(ventaTemp.getSerie());

        // A row with a zero total gets a detail for every column (all amounts zero); otherwise a
        // GRAVADO column named Bienes or Servicios (any case) takes that nonzero amount and any
        // other column takes a nonzero exempt amount. For goods 100, services 0 and exempt 0, only
        // the Bienes column yields a detail.
        for (DetalleAsignacion det : columns) {

            DetalleVenta detalleVenta = new DetalleVenta();
            // The total is the sum of the three amounts, so zero here means all three parts are
            // zero.
            if (ventaTemp.getTotal() == 0) {
                detalleVenta = evaluation(ventaTemp.getBienes(), 0d, det, venta);
            } else if (det.getTipo() == TipoAsignacion.GRAVADO) {
                if (det.getDescripcion().equalsIgnoreCase("Bienes") && ventaTemp.getBienes() != 0) {
                    detalleVenta = evaluation(ventaTemp.getBienes(), 0d, det, venta);
                } else {
                    if (det.getDescripcion().equalsIgnoreCase("Servicios") && ventaTemp.getServicios() != 0) {
                        detalleVenta = evaluation(ventaTemp.getServicios(), 0d, det, venta);
                    }
                }
            } else if (ventaTemp.getExento() != 0) {
                detalleVenta = evaluation(ventaTemp.getExento(), 0d, det, venta);
            }
            // The placeholder created above has no sale, whereas evaluation always sets it, so
            // only columns that were evaluated are kept.
            if (detalleVenta.getVenta() != null) {
                detalleVentalist.add(detalleVenta);
            }
        }

        // A freshly built Ventas has no id, so this branch runs on each call; the id generated by
        // create is copied back to the table row.
        if (venta.getIdventa() == null) {
            DBM.getJpaController(Ventas.class).create(venta);
            
            ventaTemp.setId(venta.getIdventa());
            
            // Details are saved only after the sale exists, since each of them refers to it.
            guardarDetalle(detalleVentalist);
        
        }
        
        // Links the details to the in-memory sale object after they are persisted.
        venta.setDetalleVentaList(detalleVentalist);
        
    }

    /**
     * Persists a detail tree depth-first: a new detail is created and an existing one is edited,
     * then its children are handled by the recursive call.
     */
    private void guardarDetalle(List<DetalleVenta> detalleVentaList) {
        if (detalleVentaList != null) {
            for (DetalleVenta detalle : detalleVentaList) {
                // The children are held in a local list and removed from the entity before create,
                // so each parent is stored before the children that point to it through idraiz; a
                // null list ends the recursion.
                List<DetalleVenta> listDetalle = detalle.getDetalleList();
                if (detalle.getIddetalleventa() == null) {
                    detalle.setDetalleList(null);
                    DBM.getJpaController(DetalleVenta.class).create(detalle);
                } else {
                    DBM.getJpaController(DetalleVenta.class).edit(detalle);
                }
                guardarDetalle(listDetalle);
            }
        }
    }

    /**
     * Checks every row before saving and stops at the first problem, showing a dialog and
     * returning false; true means the whole batch may be saved.
     */
    public boolean validarVenta() {
        // No sales assignment was found in the constructor, so guardarVenta would have no columns
        // to iterate.
        if (columns == null) {
            JOptionPane.showMessageDialog(null, "Debe definir la asignación de ventas del contribuyente.", "Aviso", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        for (int i = 0; i < dataList.size(); i++) {
            ListaLibros venta = (ListaLibros) dataList.get(i).getObject();

            // The document date must lie within the period, both ends inclusive; a date that
            // failed to parse fails here as well.
            if (venta.getFecha() == null || venta.getFecha().after(fecha.getFechaFin()) || venta.getFecha().before(fecha.getFechaIni())) {
                JOptionPane.showMessageDialog(null, "Fecha invalida, Rango no permitido", "Aviso", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Only rows with a document, a nonzero first number and a name are checked for
            // duplicates.
            if (venta.getDocumento() != null && venta.getDel() != 0 && venta.getNombre() != null) {

                // Matches stored sales on document description and first number only, with no
                // contributor or period filter in the query.
                Query qc = DBM.getEntityManager().createQuery("SELECT v FROM Ventas v WHERE  v.iddocumento.descripcion =:documento AND v.del = :numero");
                qc.setParameter("documento", venta.getDocumento());
                qc.setParameter("numero", venta.getDel());

                if (!qc.getResultList().isEmpty()) {
                    JOptionPane.showMessageDialog(null, "Documento repetido, " + venta.getDocumento() + " No. " + venta.getDel() + " del Cliente: " + venta.getNombre() + " . No puede ser ingresado", "Aviso", JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // Compares the row with every other row of the batch; the equals check skips the
                // row itself, and a matching document and first number reject the import.
                for (int x = 0; x < dataList.size(); x++) {
                     ListaLibros ventaTemp = (ListaLibros) dataList.get(x).getObject();

                    if (!venta.equals(ventaTemp)) {
                        if (venta.getDocumento().equals(ventaTemp.getDocumento()) && venta.getDel() == ventaTemp.getDel()) {
                            JOptionPane.showMessageDialog(null, "Documento repetido no puede ser ingresado", "Aviso", JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Finds or creates the sales journal entry for the period's date range and rebuilds its lines
     * from the debit and credit sums of the stored sale details, grouped by account.
     */
    public void savePartida() {

        Partidas partida = new Partidas();
        Partidas oldPartida = new Partidas();
        Documentos documento = null;
        Query qr;
        int id = 0;

        DBM.getEntityManager().clear();
        List<Object[]> resultList = null;

        // Picks the entry with the highest number for the session contributor and period; its
        // number and document seed a new entry.
        qr = DBM.getEntityManager().createQuery("SELECT p FROM Partidas p WHERE p.numero="
                + "(SELECT MAX(p.numero) FROM Partidas p WHERE p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo) "
                + "AND p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());

        // With no entries yet in the period, the first POLIZA document is taken so the new entry
        // can start at number 1.
        if (qr.getResultList().isEmpty()) {
            DBM.getEntityManager().clear();
            qr = DBM.getEntityManager().createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo");
            qr.setParameter("tipo", TipoDocumento.POLIZA.getValue());
            if (!qr.getResultList().isEmpty()) {
                documento = (Documentos) qr.getResultList().get(0);
            }
        } else {
            oldPartida = (Partidas) qr.getResultList().get(0);
        }
        DBM.getEntityManager().clear();
        // An existing VENTAS entry dated inside the range is reused, and its old lines are deleted
        // in a transaction of their own before the lines are rebuilt.
        qr = DBM.getEntityManager().createQuery("Select p FROM Partidas p WHERE p.tipo =:tipo AND "
                + "p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 ");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("tipo", TipoOperacion.VENTAS.getValue());
        qr.setParameter("fecha1", fecha.getFechaIni());
        qr.setParameter("fecha2", fecha.getFechaFin());
        if (!qr.getResultList().isEmpty()) {
            partida = (Partidas) qr.getResultList().get(0);
            qr = DBM.getEntityManager().createQuery("DELETE FROM DetallePartida d WHERE d.idpartida.idpartida = :idpartida");
            qr.setParameter("idpartida", partida.getIdpartida());
            DBM.getEntityManager().getTransaction().begin();
            qr.executeUpdate();
            DBM.getEntityManager().getTransaction().commit();
        } else {

            // Otherwise a new entry is built: with a previous entry numbered 7 it becomes 8 and
            // keeps that document, and with none it becomes 1 with the POLIZA document.
            partida.setFecha(fecha.getFecha());
            partida.setTipoOperacion(TipoOperacion.VENTAS);
            partida.setIdcontribuyente(Sesion.getInstance().getContribuyente());
            if (documento == null) {
                partida.setIddocumento(oldPartida.getIddocumento());
                partida.setNumero(oldPartida.getNumero() + 1L);
            } else {
                partida.setIddocumento(documento);
                partida.setNumero(1L);
            }
            partida.setIdperiodo(Sesion.getInstance().getPeriodo());
            partida.setTipoPartida(TipoPartida.NORMAL);
            // The description's date format is whatever formatoFecha last held, from cargarDatos
            // or getValueAt.
            partida.setDescripcion("Para dejar registradas las ventas realizadas al " + formatoFecha.format(fecha.getFecha()));
            if (partida.getIdpartida() == null) {
                DBM.getJpaController(Partidas.class).create(partida);
            }
        }

        // Order of the journal lines, advanced only for lines that are actually created.
        Short x = 0;
        DBM.getEntityManager().clear();
        // Sums debits and credits per account over the details of every sale of the contributor
        // and period dated within the range, so sales saved by earlier imports are included.
        qr = DBM.getEntityManager().createQuery("SELECT d.cuenta, SUM(d.debe), SUM(d.haber)"
                + " FROM DetalleVenta d WHERE d.venta.idcontribuyente = :idcontribuyente "
                + "AND d.venta.idperiodo = :idperiodo AND d.venta.fecha BETWEEN :fecha1 AND :fecha2 AND d.venta.idventa <> :idventa GROUP BY d.cuenta");

        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha.getFechaIni());
        qr.setParameter("fecha2", fecha.getFechaFin());
        // With id left at 0, the filter excludes only a sale whose id is 0.
        qr.setParameter("idventa", id);
        resultList = qr.getResultList();
        for (Object[] object : resultList) {
            DetallePartida detalle = new DetallePartida();
            detalle.setIdcuenta((Cuentas) object[0]);
            detalle.setDebe((Double) object[1]);
            detalle.setHaber((Double) object[2]);
            // Accounts whose debit and credit sums are both zero produce no line and use no order
            // number, so orders stay 0, 1, 2 without gaps.
            if (detalle.getDebe() == 0.00 && detalle.getHaber() == 0.00) {
                continue;
            }
            detalle.setOrden(x);
            detalle.setIdpartida(partida);
            if (detalle.getIddetallepartida() == null) {
                DBM.getJpaController(DetallePartida.class).create(detalle);
            }
            x++;
        }

    }

    /**
     * Builds the root detail for one assignment column: the template line with order 1 gives the
     * root account and its amount, and the other matching template lines become child details
     * linked to the root by idraiz. Formulas can use MONTO (the column amount) and VALOR;
     * guardarVenta always passes 0 for VALOR.
     */
    public DetalleVenta evaluation(Double monto, Double valor, DetalleAsignacion tipo, Ventas venta) {

        List<DetalleVenta> detalles = new ArrayList<>();
        DetalleVenta detalleTemp = new DetalleVenta();

        ScriptEngineManager manager = new ScriptEngineManager();
        // Needs a JavaScript engine at runtime; getEngineByName returns null when none is
        // registered.
        ScriptEngine engine = manager.getEngineByName("JavaScript");
        engine.put("VALOR", valor);
        engine.put("MONTO", monto);

        detalleTemp.setIdraiz(null);
        detalleTemp.setVenta(venta);

        // Sorts the template's own line list in place, using the natural ordering of
        // DetallePlantilla.
        Collections.sort(venta.getPlantilla().getDetallePlantillaList());

        for (DetallePlantilla detallePlantilla : venta.getPlantilla().getDetallePlantillaList()) {

            // The order-1 line is the root: its formula result or, with no formula, the plain
            // amount goes to the debit or credit side; with amount 100, no formula and DEBE the
            // root gets a debit of 100.
            if (detallePlantilla.getOrden().shortValue() == 1) {

                detalleTemp.setCuenta(detallePlantilla.getIdcuenta());

                if (detallePlantilla.getFormula() != null && !"".equals(detallePlantilla.getFormula().trim())) {
                    try {
                        String formula = detallePlantilla.getFormula();

                        formula = calcularFormula(formula);

                        Object resultado = engine.eval(formula);
                        if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                            // The script result must be a Number; any other type fails the cast.
                            detalleTemp.setDebe(((Number) resultado).doubleValue());

                        } else if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                            detalleTemp.setHaber(((Number) resultado).doubleValue());

                        }
                    } catch (ScriptException ex) {
                        Logger.getLogger(VentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                        // A bad formula is rethrown as IllegalArgumentException, which ends
                        // guardarVenta before the Ventas row is created.
                        throw new IllegalArgumentException("Fórmula inválida en la plantilla: " + ex.getMessage(), ex);
                    }
                } else {
                    if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                        detalleTemp.setDebe(monto);
                    } else if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                        detalleTemp.setHaber(monto);
                    }
                }
            }

            // A new holder is made for each template line and added only when that line yields a
            // value.
            DetalleVenta detalleAux = new DetalleVenta();
            if (detallePlantilla.getIddetalleasignacion() != null) {
                if (detallePlantilla.getIddetalleasignacion().equals(tipo)) {
                    // The root is tagged with the assignment when a template line belongs to this
                    // column.
                    detalleTemp.setDetalleasignacion(detallePlantilla.getIddetalleasignacion());
                }

                // Since && binds tighter than ||, a line qualifies when it belongs to this column
                // or when it is an IMPUESTO line and the column is GRAVADO; a tax line is
                // therefore computed for goods and services but not for exempt amounts.
                if (detallePlantilla.getIddetalleasignacion().equals(tipo) || detallePlantilla.getIddetalleasignacion().getTipo().equals(TipoAsignacion.IMPUESTO) && tipo.getTipo().equals(TipoAsignacion.GRAVADO)) {
                    try {

                        String formula;
                        // The template line's own formula takes precedence over the assignment's
                        // formula.
                        if (detallePlantilla.getFormula() != null && !"".equals(detallePlantilla.getFormula().trim())) {
                            formula = detallePlantilla.getFormula();
                        } else {
                            formula = detallePlantilla.getIddetalleasignacion().getFormula();
                        }

                        Object resultado = engine.eval(calcularFormula(formula));
                        // A script that yields null adds no child detail.
                        if (resultado != null) {
                            detalleAux.setDetalleasignacion(detallePlantilla.getIddetalleasignacion());
                            detalleAux.setVenta(venta);
                            detalleAux.setCuenta(detallePlantilla.getIdcuenta());
                            detalleAux.setIdraiz(detalleTemp);
                            detalleAux.setCantidad(0d);

                            if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                                detalleAux.setDebe(((Number) resultado).doubleValue());
                            } else if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                                detalleAux.setHaber(((Number) resultado).doubleValue());
                            }
                            detalles.add(detalleAux);
                        }

                    } catch (ScriptException ex) {
                        Logger.getLogger(VentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                        throw new IllegalArgumentException("Fórmula inválida en la plantilla: " + ex.getMessage(), ex);
                    }
                }

            } else {
                // Lines with no assignment become children only when they have a formula and are
                // not the order-1 root line.
                if (detallePlantilla.getFormula() != null && !"".equals(detallePlantilla.getFormula().trim()) && detallePlantilla.getOrden().shortValue() != 1) {
                    try {
                        String formula = detallePlantilla.getFormula();

                        Object resultado = engine.eval(calcularFormula(formula));
                        if (resultado != null) {
                            detalleAux.setVenta(venta);
                            detalleAux.setCuenta(detallePlantilla.getIdcuenta());
                            detalleAux.setIdraiz(detalleTemp);
                            if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                                detalleAux.setDebe(((Number) resultado).doubleValue());
                            } else if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                                detalleAux.setHaber(((Number) resultado).doubleValue());
                            }
                            detalles.add(detalleAux);
                        }

                    } catch (ScriptException ex) {
                        Logger.getLogger(VentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                        throw new IllegalArgumentException("Fórmula inválida en la plantilla: " + ex.getMessage(), ex);
                    }
                }
            }
        }
        // The children hang under the root, and guardarDetalle later persists them after it.
        detalleTemp.setDetalleList(detalles);
        return detalleTemp;
    }

    /**
     * Expands FORMULA and then CONSTANTE references through ContaTools, and replaces each "CUR"
     * with Math.round so the script engine can run it; "CUR(MONTO*2)" becomes
     * "Math.round(MONTO*2)" if no references are left to expand.
     */
    private String calcularFormula(String formula) {
        String formulatemp = formula;

        formulatemp = ContaTools.obtenerFormula(formulatemp, TipoPropiedad.FORMULA);

        formulatemp = ContaTools.obtenerFormula(formulatemp, TipoPropiedad.CONSTANTE);

        // replaceAll also replaces "CUR" inside longer words of the formula.
        formulatemp = formulatemp.replaceAll("CUR", "Math.round");
        return formulatemp;
    }

    /**
     * Returns the first VENTAS document whose description matches exactly, or creates and persists
     * a new non-default one at once.
     */
    private Documentos SearchDoc(String doc) {
        Query qr;
        Documentos documento;

        qr = DBM.getEntityManager().createQuery("SELECT d FROM Documentos d WHERE d.descripcion = :descrip AND d.tipo = :tipo", Documentos.class);
        qr.setParameter("descrip", doc);
        qr.setParameter("tipo", TipoDocumento.VENTAS.getValue());
        if (!qr.getResultList().isEmpty()) {
            documento = (Documentos) qr.getResultList().get(0);
        } else {
            documento = new Documentos();
            documento.setDescripcion(doc);
            documento.setPredeterminado(false);
            documento.setTipo(TipoDocumento.VENTAS);
            DBM.getJpaController(Documentos.class).create(documento);
        }
        return documento;
    }

    /**
     * Both NIT and name must match exactly; a known NIT with a different name creates another
     * client with an empty address.
     */
    private Clientes SearchCli(String nit, String nombre) {
        Query qr;
        Clientes cliente;

        qr = DBM.getEntityManager().createQuery("SELECT c FROM Clientes c WHERE c.nit = :nit AND c.nombre= :nombre", Clientes.class);
        qr.setParameter("nit", nit);
        qr.setParameter("nombre", nombre);

        if (!qr.getResultList().isEmpty()) {
            cliente = (Clientes) qr.getResultList().get(0);
        } else {
            cliente = new Clientes();
            cliente.setDireccion("");
            cliente.setNit(nit);
            cliente.setNombre(nombre);
            DBM.getJpaController(Clientes.class).create(cliente);
        }
        return cliente;
    }

    /**
     * Sets the period without loading a file, for callers that validate or save rows through other
     * means.
     */
    public void setFecha(FechaPeriodo fecha) {
        this.fecha = fecha;
    }
}
