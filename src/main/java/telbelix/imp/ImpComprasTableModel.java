/*
 * Imports purchase records from the first sheet of an Excel workbook into a read-only table,
 * checks them, saves each one with ledger lines computed from template formulas, and posts a
 * journal entry that totals purchases by account. cargarDatos turns each sheet row into a Compras
 * holding one placeholder DetalleCompra with the amount. validarCompra checks dates and
 * duplicates. guardarCompra replaces the placeholder with evaluated template lines and persists
 * the purchase. savePartida then rebuilds the period's purchase journal entry from the stored
 * lines. The fecha field, set by cargarDatos or setFecha, must be set before validarCompra,
 * guardarCompra or savePartida runs, because all three read it.
 */
package telbelix.imp;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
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
import telbelix.ent.Compras;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleCompra;
import telbelix.ent.DetallePartida;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.Documentos;
import telbelix.ent.Partidas;
import telbelix.ent.Plantillas;
import telbelix.ent.Proveedores;
import telbelix.enu.TipoCompra;
import telbelix.enu.TipoCuenta;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPago;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoPropiedad;
import telbelix.enu.TipoVariacion;
import telbelix.tbm.DetalleComprasTableModel;
import telbelix.utl.ContaTools;

public class ImpComprasTableModel extends DynamicTableModel {

    /**
     * Running total of the amounts imported by cargarDatos; it is added to on every load and never
     * reset in this class.
     */
    private double monto;
    private FechaPeriodo fecha;
    /**
     * Shared by getValueAt, cargarDatos and savePartida, so savePartida formats its description
     * with whichever pattern was assigned last.
     */
    private SimpleDateFormat formatoFecha;

    /**
     * Nine fixed display columns over Compras rows; the model is read-only, so cells change only
     * through reloading or saving.
     */
    public ImpComprasTableModel() {
        setVarList(Compras.class, null, false);
        columnNames = new String[9];
        columnNames[0] = "No.";
        columnNames[1] = "Fecha";
        columnNames[2] = "Nit";
        columnNames[3] = "Proveedor";
        columnNames[4] = "Documento";
        columnNames[5] = "Número";
        columnNames[6] = "Serie";
        columnNames[7] = "Monto";
        columnNames[8] = "Observaciones";

        columnTitles = columnNames;
        setReadOnly(true);
        monto = 0.0;
    }

    @Override
    public Class getColumnClass(int column) {
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {

        Compras compra = (Compras) dataList.get(row).getObject();
        DetalleCompra detalle = compra.getDetalleCompraList().get(0);

        switch (column) {
            case 0:
                return row + 1;
            case 1:
                formatoFecha = new SimpleDateFormat("dd-MMM-yyyy");
                if (compra.getFechaDoc() != null) {
                    return formatoFecha.format(compra.getFechaDoc());
                }
                // A purchase without a document date falls through to the null return below.
                break;
            case 2:
                return compra.getIdproveedor().getNit();
            case 3:
                return compra.getIdproveedor().getNombre();
            case 4:
                return compra.getIddocumento();
            case 5:
                return compra.getNumero();
            case 6:
                return compra.getSerie();
            case 7:
                return detalle.getDebe();
            case 8:
                return compra.getDescripcion();
        }
        return null;
    }

    /**
     * Row 0 is treated as a header and skipped. A file name containing "fel" in any case (for
     * example "Compras_FEL.xls") selects the layout: date yyyy-MM-dd, document, serie, number,
     * NIT, name. Any other name expects date dd/MM/yyyy, NIT, name, document, number, serie. Both
     * layouts read the amount from column 6 and the description from column 7. Number and amount
     * cells that fail to parse throw out of the method uncaught, leaving the rows loaded so far.
     */
    public void cargarDatos(File file, FechaPeriodo fecha) {
        try {
            clearData();

            WorkbookSettings ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            Workbook libro = Workbook.getWorkbook(file, ws);
            Sheet hoja = libro.getSheet(0);
            int rows = hoja.getRows();
            this.fecha = fecha;
            formatoFecha = new SimpleDateFormat("dd/MM/yyyy");

            for (int row = 1; row < rows; row++) {
                Compras compra = new Compras();
                Date fechadoc = null;
                Documentos doc;
                Proveedores proveedores;
                if (file.getName().toLowerCase().contains("fel")) {
                    formatoFecha = new SimpleDateFormat("yyyy-MM-dd");
                } else {
                    formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
                }
                try {
                    fechadoc = formatoFecha.parse(hoja.getCell(0, row).getContents().trim());
                } catch (ParseException ex) {
                    Logger.getLogger(ImpComprasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                }
                compra.setFechaDoc(fechadoc);
                if (file.getName().toLowerCase().contains("fel")) {
                    // Lookups here create missing documents and suppliers in the database during
                    // loading, before any validation has run.
                    doc = SearchDoc(hoja.getCell(1, row).getContents().trim());
                    proveedores = SearchProv(hoja.getCell(4, row).getContents().trim(), hoja.getCell(5, row).getContents().trim());

                    compra.setNumero(Long.parseLong(hoja.getCell(3, row).getContents().trim()));
                    compra.setSerie(hoja.getCell(2, row).getContents().trim());
                } else {
                    proveedores = SearchProv(hoja.getCell(1, row).getContents().trim(), hoja.getCell(2, row).getContents().trim());
                    doc = SearchDoc(hoja.getCell(3, row).getContents().trim());
                    compra.setNumero(Long.parseLong(hoja.getCell(4, row).getContents().trim()));
                    compra.setSerie(hoja.getCell(5, row).getContents().trim());
                }

                compra.setIdproveedor(proveedores);
                compra.setIddocumento(doc);

                DetalleCompra detalle = new DetalleCompra();
                Double valor = Double.parseDouble(hoja.getCell(6, row).getContents().trim());
                detalle.setDebe(valor);
                monto = monto + valor;

                compra.setDescripcion(hoja.getCell(7, row).getContents().trim());
                // The single placeholder detail carries the amount until guardarCompra replaces
                // it.
                compra.setDetalleCompraList(new ArrayList<>());
                compra.getDetalleCompraList().add(detalle);
                addRow(compra, DataState.NONE);
            }
        } catch (IOException | BiffException ex) {
            Logger.getLogger(ImpComprasTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Evaluation runs first, and it reads the placeholder's amount and quantity before the list is
     * cleared. If a formula fails, its exception leaves the purchase unsaved.
     */
    public void guardarCompra(Compras compra, Plantillas plantilla) {

        List<DetalleCompra> detalleCompralist = evaluation(compra.getDetalleCompraList().get(0).getDebe(), compra.getDetalleCompraList().get(0).getCantidad(), plantilla);

        // The placeholder is detached here; the evaluated lines are stored separately by
        // guardarDetalle once the purchase has an id.
        compra.setDetalleCompraList(null);
        compra.setIdcontribuyente(Sesion.getInstance().getContribuyente());
        compra.setIdperiodo(Sesion.getInstance().getPeriodo());
        compra.setTipoCompra(TipoCompra.COMPRA);
        compra.setTipoPago(TipoPago.EFECTIVO);
        // The booking date is the end of the selected period, while the document date stays as
        // imported.
        compra.setFecha(fecha.getFechaFin());
        // Only new purchases are created; for an already saved purchase the lines are not
        // persisted, but the in-memory list is still replaced.
        if (compra.getIdcompra() == null) {
            DBM.getJpaController(Compras.class).create(compra);
            guardarDetalle(detalleCompralist, compra);
        }
        compra.setDetalleCompraList(detalleCompralist);
    }

    /**
     * New lines get the back-reference to their purchase and are created; lines that already have
     * an id are merged with edit.
     */
    private void guardarDetalle(List<DetalleCompra> detalleCompraList, Compras compra) {
        if (detalleCompraList != null) {
            for (DetalleCompra detalle : detalleCompraList) {
                if (detalle.getIddetallecompra() == null) {
                    detalle.setCompra(compra);
                    DBM.getJpaController(DetalleCompra.class).create(detalle);
                } else {
                    DBM.getJpaController(DetalleCompra.class).edit(detalle);
                }
            }
        }
    }

    /**
     * Stops at the first bad row with an error dialog. The allowed window runs from the first day
     * of the month two months before fecha.getFecha() up to that date. For example, 15 March gives
     * 1 January to 15 March.
     */
    public boolean validarCompra() {
        Calendar calendario = new GregorianCalendar();
        calendario.setTime(fecha.getFecha());
        calendario.set(Calendar.DAY_OF_MONTH, 1);
        calendario.add(Calendar.MONTH, -2);

        for (int i = 0; i < dataList.size(); i++) {
            Compras compra = (Compras) dataList.get(i).getObject();
            /* COMPROBACION FECHAS INVALIDAS */
            if (compra.getFechaDoc() == null || (compra.getFechaDoc().after(fecha.getFecha())
                    || compra.getFechaDoc().before(calendario.getTime()))) {
                JOptionPane.showMessageDialog(null, "Fecha invalida, Rango permitido: Mes actual y hasta 2 meses atrás", "Aviso", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // A purchase with number 0 or no document or supplier skips both duplicate checks.
            if (compra.getIddocumento() != null && compra.getNumero() != 0 && compra.getIdproveedor() != null) {
                //Query que evalua compras ya registradas
                Query qc = DBM.getEntityManager().createQuery("SELECT c FROM Compras c WHERE c.idcompra <> :compra AND c.iddocumento =:documento AND c.numero = :numero AND  c.serie = :serie AND c.idproveedor = :proveedor");
                // With the id set to 0, any stored purchase matching document, number, serie and
                // supplier counts as a duplicate.
                qc.setParameter("compra", 0);
                qc.setParameter("documento", compra.getIddocumento());
                qc.setParameter("numero", compra.getNumero());
                qc.setParameter("serie", compra.getSerie());
                qc.setParameter("proveedor", compra.getIdproveedor());

                if (!qc.getResultList().isEmpty()) {
                    JOptionPane.showMessageDialog(null, "Documento repetido, " + compra.getIddocumento() + " No. " + compra.getNumero()
                            + " del Proveedor: " + compra.getIdproveedor() + " . No puede ser ingresado", "Aviso", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                //For que evalua documento repetido
                for (int x = 0; x < dataList.size(); x++) {
                    Compras compraTemp = (Compras) dataList.get(x).getObject();
                    if (!compra.equals(compraTemp)
                            && compra.getIddocumento().equals(compraTemp.getIddocumento())
                            && compra.getNumero() == compraTemp.getNumero()
                            && compra.getSerie().equalsIgnoreCase(compraTemp.getSerie())
                            && compra.getIdproveedor().equals(compraTemp.getIdproveedor())) {
                        JOptionPane.showMessageDialog(null, "Documento repetido no puede ser ingresado", "Aviso", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * Rebuilds one COMPRAS journal entry per date range. It reuses an existing entry after
     * deleting its lines, or else creates a new one numbered after the latest entry of the
     * taxpayer and period. The entity manager is cleared before each query so the results come
     * from the database and not from cached entities.
     */
    public void savePartida() {
        Partidas partida = new Partidas();
        Partidas oldPartida = new Partidas();
        Documentos documento = null;
        TipoPago tipo = TipoPago.EFECTIVO;
        Query qr;
        int id = 0;

        DBM.getEntityManager().clear();
        List<Object[]> resultList = null;

        qr = DBM.getEntityManager().createQuery("SELECT p FROM Partidas p WHERE p.numero=(SELECT MAX(p.numero) FROM Partidas p"
                + " WHERE p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo) AND p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        // With no earlier entry in the period, numbering starts at 1 on the first POLIZA document;
        // otherwise the new entry continues the latest entry's document and number.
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
        qr = DBM.getEntityManager().createQuery("Select p FROM Partidas p WHERE p.tipo =:tipo AND p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 ");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("tipo", TipoOperacion.COMPRAS.getValue());
        qr.setParameter("fecha1", fecha.getFechaIni());
        qr.setParameter("fecha2", fecha.getFechaFin());

        // Only the first matching entry is reused; its old lines are deleted in their own
        // committed transaction before new ones are written.
        if (!qr.getResultList().isEmpty()) {
            partida = (Partidas) qr.getResultList().get(0);
            qr = DBM.getEntityManager().createQuery("DELETE FROM DetallePartida d WHERE d.idpartida.idpartida = :idpartida");
            qr.setParameter("idpartida", partida.getIdpartida());
            DBM.getEntityManager().getTransaction().begin();
            qr.executeUpdate();
            DBM.getEntityManager().getTransaction().commit();
        } else {
            partida.setFecha(fecha.getFecha());
            partida.setTipoOperacion(TipoOperacion.COMPRAS);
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
            partida.setDescripcion("Para dejar registradas las compras realizadas al " + formatoFecha.format(fecha.getFecha()));
            if (partida.getIdpartida() == null) {
                DBM.getJpaController(Partidas.class).create(partida);
            }
        }

        Short x = 0;
        DBM.getEntityManager().clear();
        // Sums debits and credits per account over purchases whose type equals the EFECTIVO
        // payment value, in the period and date range; id 0 excludes no real purchase.
        qr = DBM.getEntityManager().createQuery("SELECT d.cuenta, SUM(d.debe), SUM(d.haber) FROM DetalleCompra d WHERE d.compra.idcontribuyente = :idcontribuyente AND d.compra.tipo = :tipo"
                + " AND d.compra.idperiodo = :idperiodo AND d.compra.fecha BETWEEN :fecha1 AND :fecha2 AND d.compra.idcompra <> :idcompra GROUP BY d.cuenta");
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("tipo", tipo.getValue());
        qr.setParameter("fecha1", fecha.getFechaIni());
        qr.setParameter("fecha2", fecha.getFechaFin());
        qr.setParameter("idcompra", id);
        resultList = qr.getResultList();

        for (Object[] object : resultList) {
            DetallePartida detalle = new DetallePartida();
            detalle.setIdcuenta((Cuentas) object[0]);
            detalle.setOrden(x);
            // SUM over doubles arrives as Double, so this cast depends on debe and haber being
            // mapped as doubles.
            double debe = Math.abs((double) object[1]);
            double haber = Math.abs((double) object[2]);
            double monto;

            // Accounts that total zero on both sides get no line and do not use up an order
            // number.
            if (debe == 0.0 && haber == 0.0) {
                continue;
            }

            // Nets each account onto its natural side. For a debit-increasing account, debe 500
            // and haber 200 give 300 on the debit. For a credit-increasing account, the same sums
            // give haber minus debe = -300, which becomes 300 on the debit.
            if (detalle.getIdcuenta().getIdtipo().getDebe().getValue() == TipoVariacion.AUMENTA.getValue()) {
                monto = debe - haber;
                if (monto > 0) {
                    debe = Math.abs(monto);
                    haber = 0;
                } else {
                    debe = 0;
                    haber = Math.abs(monto);
                }
            } else {
                monto = haber - debe;
                if (monto > 0) {
                    debe = 0;
                    haber = Math.abs(monto);
                } else {
                    debe = Math.abs(monto);
                    haber = 0;
                }
            }

            detalle.setDebe(debe);
            detalle.setHaber(haber);
            detalle.setIdpartida(partida);
            if (detalle.getIddetallepartida() == null) {
                DBM.getJpaController(DetallePartida.class).create(detalle);
            }
            x++;
        }
    }

    /**
     * Evaluá la formula en las cuentas de la plantilla especificada
     *
     * @param valor Monto que será asignado a la variable MONTO
     * @param cantidad Cantidad contable que será asignado a la variable CANTIDAD
     * @param plantilla Plantillas donde esta definida las fórmulas
     * @return {@link List<DetalleCompra>} con cada una de sus cantidades evaluadas
     */
    private List<DetalleCompra> evaluation(Double valor, Double cantidad, Plantillas plantilla) {
        // Each call builds a fresh JavaScript engine, so the MONTO and CANTIDAD bindings never
        // carry over between purchases.
        List<DetalleCompra> detalles = new ArrayList<>();
        ScriptEngineManager manager = new ScriptEngineManager();
        ScriptEngine engine = manager.getEngineByName("JavaScript");

        engine.put("MONTO", valor);
        engine.put("CANTIDAD", cantidad);
        try {
            DetalleCompra detalleCompra;
            short i = 1;
            // Template lines are sorted by their natural order and numbered from 1. Lines dropped
            // for a zero result still use up their order number.
            Collections.sort(plantilla.getDetallePlantillaList());
            for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {

                detalleCompra = new DetalleCompra();
                detalleCompra.setCuenta(detallePlantilla.getIdcuenta());
                detalleCompra.setDetalleasignacion(detallePlantilla.getIddetalleasignacion());
                detalleCompra.setOrden(i);
                detalleCompra.setCantidad(cantidad);
                i++;

                //Definición de las formulas de detalleplantilla y de su asignación
                String formula;
                // A line's own non-blank formula wins, then its assignment's formula; with
                // neither, the line simply takes MONTO.
                if (detallePlantilla.getFormula() != null && !"".equals(detallePlantilla.getFormula().trim())) {
                    formula = detallePlantilla.getFormula();
                } else if (detallePlantilla.getIddetalleasignacion() != null) {
                    formula = detallePlantilla.getIddetalleasignacion().getFormula();
                } else {
                    formula = "MONTO";
                }

                // The formula goes through two passes, FORMULA then CONSTANTE, in that order,
                // before it is evaluated.
                formula = ContaTools.obtenerFormula(formula, TipoPropiedad.FORMULA);
                formula = ContaTools.obtenerFormula(formula, TipoPropiedad.CONSTANTE);

                // Every occurrence of the text CUR is rewritten, including inside longer words.
                // For example, "CUR(MONTO*0.5)" with MONTO 80 becomes Math.round(40.0), which
                // gives 40.
                formula = formula.replaceAll("CUR", "Math.round");
                Object resultado = engine.eval(formula);

                // The script result must be numeric or the cast fails. A null or zero result drops
                // the line, so a purchase can end up with fewer lines than its template.
                if (resultado != null && ((Number) resultado).doubleValue() != 0.0) {
                    // A result of 40 on a DEBE line is stored as debe 40, haber 0; any other type
                    // puts it on haber.
                    if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                        detalleCompra.setDebe(((Number) resultado).doubleValue());
                        detalleCompra.setHaber(0.0);
                    } else {
                        detalleCompra.setHaber(((Number) resultado).doubleValue());
                        detalleCompra.setDebe(0.0);
                    }
                    detalles.add(detalleCompra);
                }
            }

        } catch (ScriptException ex) {
            Logger.getLogger(DetalleComprasTableModel.class.getName()).log(Level.SEVERE, null, ex);
            // sin todas sus lineas la compra no se guarda
            throw new IllegalArgumentException("Fórmula inválida en la plantilla: " + ex.getMessage(), ex);
        }
        return detalles;
    }

    /**
     * Matches the exact description among purchase-type documents. An unknown description creates
     * a new non-default document, so loading never stops on an unrecognised type.
     */
    private Documentos SearchDoc(String doc) {
        Query qr = DBM.getEntityManager().createQuery("SELECT d FROM Documentos d WHERE d.descripcion = :descrip AND d.tipo = :tipo", Documentos.class);
        qr.setParameter("descrip", doc);
        qr.setParameter("tipo", TipoDocumento.COMPRAS.getValue());
        Documentos documento;
        if (!qr.getResultList().isEmpty()) {
            documento = (Documentos) qr.getResultList().get(0);
        } else {
            documento = new Documentos();
            documento.setDescripcion(doc);
            documento.setPredeterminado(false);
            documento.setTipo(TipoDocumento.COMPRAS);
            DBM.getJpaController(Documentos.class).create(documento);
        }
        return documento;
    }

    /**
     * Both NIT and name must match exactly, so the same NIT with a differently written name
     * creates a second supplier with an empty address.
     */
    private Proveedores SearchProv(String nit, String nombre) {
        Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Proveedores p WHERE p.nit = :nit AND p.nombre = :nombre", Proveedores.class);
        qr.setParameter("nit", nit);
        qr.setParameter("nombre", nombre);
        Proveedores proveedor;
        if (!qr.getResultList().isEmpty()) {
            proveedor = (Proveedores) qr.getResultList().get(0);
        } else {
            proveedor = new Proveedores();
            proveedor.setDireccion("");
            proveedor.setNit(nit);
            proveedor.setNombre(nombre);
            DBM.getJpaController(Proveedores.class).create(proveedor);
        }
        return proveedor;
    }

    /**
     * Lets validation, saving and posting run for a period without loading a workbook first.
     */
    public void setFecha(FechaPeriodo fecha) {
        this.fecha = fecha;
    }

}
