/*
 * Backs a Swing table of sales (Ventas) for the session's taxpayer. Its columns are the number,
 * the client, one column for each assignment detail loaded from the database, and a final total.
 * Assignment cells are read from and written to a tree of DetalleVenta rows: one root entry per
 * assignment holds the base amount and account, and its children come from running the template's
 * formulas in a JavaScript engine. Editing a cell rebuilds a root through evaluation and merges it
 * into the sale's list, and Save later persists deleted, new and updated rows. setPlantilla must
 * be called before any assignment cell is edited, and setDel/setAl set the allowed number range.
 */
package telbelix.tbm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JOptionPane;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Clientes;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Documentos;
import telbelix.ent.Plantillas;
import telbelix.ent.Ventas;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoCuenta;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPropiedad;
import telbelix.utl.ContaTools;

public class VentasTableModel extends DynamicTableModel {

    /**
     * Assignment details that define the dynamic columns, in the query's orden sequence; stays
     * null when the query returns nothing.
     */
    private List<DetalleAsignacion> columns;
    /**
     * Index of the first assignment column; columns before it are the number and the client.
     */
    public int contCol;
    /**
     * Inclusive bounds for sale numbers, used by validarNumero and by Save to derive a count.
     */
    private long del, al;
    /**
     * Template whose lines drive evaluation; a null value makes evaluation fail with a
     * NullPointerException.
     */
    private Plantillas plantilla;

    public VentasTableModel() {
        setVarList(Ventas.class, DBM.getDataBaseManager(), false);
        // Clearing the persistence context makes the query below read current rows instead of
        // cached entities.
        DBM.getEntityManager().clear();
        // Loads the assignment details linked to the session taxpayer, leaving out those whose
        // assignment type is the purchases value.
        Query qr = DBM.getEntityManager().createQuery("SELECT d FROM DetalleAsignacion d "
                + "WHERE d.idasignacion in (SELECT a.idasignacion FROM AsignacionContribuyente a"
                + " WHERE a.idcontribuyente = :idcontribuyente) AND d.idasignacion.tipo <> :tipo order by d.orden");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("tipo", TipoOperacion.COMPRAS.getValue());
        if (!qr.getResultList().isEmpty()) {
            columns = qr.getResultList();
            int i = 2;
            contCol = i;
            // Two fixed columns, the assignment columns and the total; for example, three
            // assignments give six names, with TOTAL at index 5.
            int num = i + columns.size() + 1;
            columnNames = new String[num];
            columnNames[0] = "Número";
            columnNames[1] = "Cliente";
            for (DetalleAsignacion col : columns) {
                columnNames[i] = col.getDescripcion().toUpperCase();
                i++;
            }
            columnNames[i] = "TOTAL";
            columnTitles = columnNames;
        } else {
            columnNames = new String[2];
            columnNames[0] = "Número";
            columnNames[1] = "Cliente";
            columnTitles = columnNames;
            // Without assignments the table has only the number and client columns and no TOTAL
            // column.
            contCol = 2; // sin columnas de asignación
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The last column holds a computed total and is never editable.
        if (column == getColumnCount() - 1 || isReadOnly()) {
            return false;
        } else if (column >= contCol) {
            // Tax columns are computed from the template formulas, so only other assignment types
            // accept input.
            return getColumnType(column).getTipo() != TipoAsignacion.IMPUESTO;
        } else {
            return column != 0;
        }
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return Long.class;
            case 1:
                return Clientes.class;
            default:
                return Double.class;
        }
    }

    /**
     * Finds the assignment for a column by comparing its description, ignoring case, with the
     * uppercased column name; it returns null for the fixed columns and for TOTAL unless some
     * description matches that word.
     */
    public DetalleAsignacion getColumnType(int column) {
        if (column >= contCol) {
            for (DetalleAsignacion col : columns) {
                if (col.getDescripcion().equalsIgnoreCase(getColumnName(column))) {
                    return col;
                }
            }
        }
        return null;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Ventas venta = (Ventas) dataList.get(row).getObject();

        if (column == 0) {
            return venta.getDel();
        } else if (column == 1) {
            return venta.getCliente();
        } else {
            // montoTot collects the row total for the last column, while monto collects only the
            // amounts tagged with this column's assignment.
            double montoTot = 0;
            double monto = 0;
            DetalleAsignacion valor = getColumnType(column);
            if (venta.getDetalleVentaList() != null) {
                for (DetalleVenta detalle : venta.getDetalleVentaList()) {
                    // Only root entries are summed; their children are visited through
                    // getDetalleList.
                    if (detalle.getIdraiz() == null) {
                        montoTot += detalle.getDebe() + detalle.getHaber();
                        for (DetalleVenta det : detalle.getDetalleList()) {
                            // Children without an assignment are plain account lines, so they
                            // count toward the total but toward no assignment column.
                            if (det.getDetalleasignacion() == null) {
                                montoTot += det.getDebe() + det.getHaber();
                            }
                            // For example, two children tagged with this column's assignment, each
                            // with haber 9, give monto 18.
                            if (valor != null && valor.equals(det.getDetalleasignacion())) {
                                monto += det.getDebe() + det.getHaber();
                            }
                        }
                    }
                }
                if (column != getColumnCount() - 1) {
                    // VALOR columns show a quantity, not an amount, so they sum the children's
                    // cantidad through valor().
                    if (valor.getTipo().equals(TipoAsignacion.VALOR)) {
                        return valor(column, venta.getDetalleVentaList());
                    } else {
                        return monto;
                    }
                } else {
                    return montoTot;
                }
            } else {
                // A sale without any detail list shows empty assignment and total cells.
                return null;
            }
        }
    }

    /**
     * Every assignment-column edit rebuilds that assignment's root entry from the template and
     * merges it into the sale's detail list.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        Ventas venta = (Ventas) dataList.get(row).getObject();
        Map valores = new HashMap();
        // Collects the current values of the assignment columns under their column names, to be
        // used as script variables. VALOR columns keep their quantities, other non-tax columns are
        // set to 0 and tax columns are left out.
        for (int i = contCol; i < getColumnCount() - 1; i++) {
            if (getColumnType(i).getTipo().equals(TipoAsignacion.VALOR)) {
                if (getValueAt(row, i) == null) {
                    valores.put(getColumnName(i), 0);
                } else {
                    valores.put(getColumnName(i), convertDouble(getValueAt(row, i).toString()));
                }
            } else {
                if (!getColumnType(i).getTipo().equals(TipoAsignacion.IMPUESTO)) {
                    valores.put(getColumnName(i), 0);
                }
            }
        }

        // Because of the && the range check runs only for column 0, and a non-numeric value there
        // throws NumberFormatException.
        if (column == 0 && validarNumero(Long.parseLong(value.toString()))) {
            venta.setDel(Long.parseLong(value.toString()));
            setUpdate(row);
            fireTableCellUpdated(row, column);
        }

        if (column == 1) {
            venta.setCliente((Clientes) value);
            setUpdate(row);
            fireTableCellUpdated(row, column);
        }

        if (column >= contCol && column != getColumnCount() - 1) {
            List<DetalleVenta> detalles = venta.getDetalleVentaList();
            DetalleAsignacion dAsignacion = getColumnType(column);
            double monto = 0;
            // The edited value replaces this column's entry, so the formulas see the new figure.
            valores.put(getColumnName(column), convertDouble(value.toString()));

            // Changing a quantity reuses the base amount and the assignment of the first detail
            // entry, so the root is recomputed with the new quantity. Any other column uses the
            // entered value as the base amount.
            if (dAsignacion.getTipo().equals(TipoAsignacion.VALOR)) {
                if (detalles != null) {
                    monto = detalles.get(0).getDebe();
                    dAsignacion = detalles.get(0).getDetalleasignacion();
                }
            } else {
                monto = convertDouble(value.toString());
            }
            boolean add = true;
            DetalleVenta detalleNew = evaluation(monto, valores, dAsignacion, venta);
            if (venta.getDetalleVentaList() != null) {
                int x = 0;
                // Iterates over a copy while removing from the live list; x tracks the index in
                // the live list.
                for (DetalleVenta detalleOld : new ArrayList<>(venta.getDetalleVentaList())) {
                    if (detalleOld.getDetalleasignacion() == null) {
                        // Entries without an assignment are dropped, and x-- offsets the x++
                        // below, so the index stays aligned after the removal.
                        detalles.remove(x--);
                    } else if (detalleOld.getDetalleasignacion().equals(detalleNew.getDetalleasignacion())) {
                        // A root that is not yet saved is simply replaced. The new one is added
                        // back only if it carries an amount or if the list is now empty.
                        if ((detalleOld.getIdraiz() == null) && (detalleOld.getIddetalleventa() == null)) {
                            detalles.remove(x);
                            if (detalleNew.getDebe() != 0 || detalleNew.getHaber() != 0 || detalles.size() == 0) {
                                detalles.add(detalleNew);
                            }
                            add = false;
                            break;
                        } else if (detalleOld.getIdraiz() == null) {
                            add = false;
                            DetalleVenta det = detalles.get(x);
                            det.setCantidad(detalleNew.getCantidad());
                            det.setCuenta(detalleNew.getCuenta());
                            det.setDebe(detalleNew.getDebe());
                            det.setHaber(detalleNew.getHaber());


                            for (DetalleVenta det1 : det.getDetalleList()) {
                                for (DetalleVenta detNew : detalleNew.getDetalleList()) {
                                    // Children match on assignment. When both have no assignment,
                                    // they must also share the account.
                                    if (Objects.equals(detNew.getDetalleasignacion(), det1.getDetalleasignacion()) && (detNew.getDetalleasignacion() != null || Objects.equals(detNew.getCuenta(), det1.getCuenta()))) {
                                        det1.setCantidad(detNew.getCantidad());
                                        det1.setCuenta(detNew.getCuenta());
                                        det1.setDebe(detNew.getDebe());
                                        det1.setHaber(detNew.getHaber());
                                    }
                                }
                            }
                        }
                    }
                    x++;
                }
            }
            // With no matching root the new entry is appended, and the list is created first if
            // the sale has none.
            if (add) {
                if (venta.getDetalleVentaList() == null) {
                    venta.setDetalleVentaList(new ArrayList<DetalleVenta>());
                }
                venta.getDetalleVentaList().add(detalleNew);
            } else {
                venta.setDetalleVentaList(detalles);
            }
            setUpdate(row);
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public Ventas getRow(int row) {
        return (Ventas) dataList.get(row).getObject();
    }

    /**
     * Persists the pending deletions, then every row according to its state. Call validarDetalle
     * first so that new rows carry details.
     */
    public void Save(Documentos documento) {

        if (listaEliminar.size() > 0) {
            int id = 0;
            for (int i = 0; i < listaEliminar.size(); i++) {
                id = listaEliminar.get(i);
                DBM.getJpaController(Ventas.class).destroy(id);
            }
        }
        for (int i = 0; i < dataList.size(); i++) {
            Ventas venta = (Ventas) dataList.get(i).getObject();
            if (dataList.get(i).getState() == DataState.NEW) {
                List<DetalleVenta> detalleVenta = venta.getDetalleVentaList();
                // With a single row, the number becomes the count of the range; for example, del
                // 101 and al 110 give 10.
                if (dataList.size() == 1) {
                    venta.setNumero(al - del + 1);
                }
                venta.setDocumento(documento);
                // The sale is saved without its details, and guardarDetalle then persists the list
                // kept above.
                venta.setDetalleVentaList(null);
                venta.setContribuyente(Sesion.getInstance().getContribuyente());
                venta.setPeriodo(Sesion.getInstance().getPeriodo());
                if (venta.getIdventa() == null) {
                    DBM.getJpaController(Ventas.class).create(venta);
                }
                guardarDetalle(detalleVenta);
            } else if (dataList.get(i).getState() == DataState.UPDATE) {
                guardarDetalle(venta.getDetalleVentaList());
                DBM.getJpaController(Ventas.class).edit(venta);
            }
        }

    }

    /**
     * Column totals for the footer. The last column adds up the root amounts only, while other
     * columns add up the debe plus haber of children whose assignment id matches the column's.
     */
    public Double Sum(int col) {
        double sum = 0;
        for (int i = 0; i < dataList.size(); i++) {
            Ventas venta = (Ventas) dataList.get(i).getObject();
            if (venta.getDetalleVentaList() != null) {
                for (DetalleVenta detalle : venta.getDetalleVentaList()) {
                    if (col == getColumnCount() - 1) {
                        if (detalle.getIdraiz() == null) {
                            sum += detalle.getDebe() + detalle.getHaber();
                        }
                    } else {
                        if (detalle.getIdraiz() == null) {
                            for (DetalleVenta det : detalle.getDetalleList()) {
                                if (det.getDetalleasignacion() != null && Objects.equals(det.getDetalleasignacion().getIddetalleasignacion(), getColumnType(col).getIddetalleasignacion())) {
                                    sum += det.getDebe() + det.getHaber();
                                }
                            }
                        }
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Builds a new root entry and its children for one assignment from the template. monto is the
     * base amount, and valores supplies the script variables named after the columns.
     */
    public DetalleVenta evaluation(Double monto, Map valores, DetalleAsignacion tipo, Ventas venta) {
        List<DetalleVenta> detalles = new ArrayList<>();
        DetalleVenta detalleTemp = new DetalleVenta();
        // A new engine is used for each call, so variables never carry over between edits.
        ScriptEngineManager manager = new ScriptEngineManager();
        ScriptEngine engine = manager.getEngineByName("JavaScript");
        Iterator it = valores.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            engine.put(key.toString(), valores.get(key));
        }
        // MONTO is the base amount that the formulas can refer to.
        engine.put("MONTO", monto);

        detalleTemp.setIdraiz(null);
        detalleTemp.setVenta(venta);
        // Sorting by the DetallePlantilla ordering puts the template lines in the order they are
        // evaluated.
        Collections.sort(plantilla.getDetallePlantillaList());
        for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
            // The line with orden 1 sets the root's account and its amount: the base amount
            // directly, or its formula's result.
            if (detallePlantilla.getOrden() == 1) {
                detalleTemp.setCuenta(detallePlantilla.getIdcuenta());
                if (detallePlantilla.getFormula() == null || "".equals(detallePlantilla.getFormula().trim())) {
                    if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                        detalleTemp.setDebe(monto);
                    } else if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                        detalleTemp.setHaber(monto);
                    }
                } else {
                    try {
                        String formula = detallePlantilla.getFormula();
                        formula = calcularFormula(formula);
                        Object resultado = engine.eval(formula);
                        if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                            detalleTemp.setDebe(ContaTools.aproxDouble(((Number) resultado).doubleValue()));
                        } else if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                            detalleTemp.setHaber(ContaTools.aproxDouble(((Number) resultado).doubleValue()));
                        }
                    } catch (ScriptException ex) {
                        Logger.getLogger(VentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            DetalleVenta detalleAux = new DetalleVenta();
            // A template line without an assignment becomes an unassigned child when it has a
            // formula and is not the orden 1 line; a null result adds no child.
            if (detallePlantilla.getIddetalleasignacion() == null) {
                if (detallePlantilla.getFormula() != null && !"".equals(detallePlantilla.getFormula().trim()) && detallePlantilla.getOrden() != 1) {
                    try {
                        String formula = detallePlantilla.getFormula();
                        Object resultado = engine.eval(calcularFormula(formula));
                        if (resultado != null) {
                            detalleAux.setVenta(venta);
                            detalleAux.setCuenta(detallePlantilla.getIdcuenta());
                            detalleAux.setIdraiz(detalleTemp);
                            if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                                detalleAux.setDebe(ContaTools.aproxDouble(((Number) resultado).doubleValue()));
                            } else if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                                detalleAux.setHaber(ContaTools.aproxDouble(((Number) resultado).doubleValue()));
                            }
                            detalles.add(detalleAux);
                        }
                    } catch (ScriptException ex) {
                        Logger.getLogger(VentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } else {
                // The root takes the assignment of the template line that matches the edited
                // column.
                if (detallePlantilla.getIddetalleasignacion().equals(tipo)) {
                    detalleTemp.setDetalleasignacion(detallePlantilla.getIddetalleasignacion());
                }
                // Lines for the edited assignment are evaluated, and so are tax lines when a
                // GRAVADO column is edited. For example, a GRAVADO value of 100 with a tax formula
                // MONTO*0.18 gives a tax child of 18.
                if (detallePlantilla.getIddetalleasignacion().equals(tipo)
                        || (detallePlantilla.getIddetalleasignacion().getTipo().equals(TipoAsignacion.IMPUESTO) && tipo.getTipo().equals(TipoAsignacion.GRAVADO))) {
                    try {
                        String formula;
                        // The template line's own formula takes precedence over the assignment's
                        // default formula.
                        if (detallePlantilla.getFormula() != null && !"".equals(detallePlantilla.getFormula().trim())) {
                            formula = detallePlantilla.getFormula();
                        } else {
                            formula = detallePlantilla.getIddetalleasignacion().getFormula();
                        }
                        Object resultado = engine.eval(calcularFormula(formula));
                        if (resultado != null) {
                            detalleAux.setDetalleasignacion(detallePlantilla.getIddetalleasignacion());
                            detalleAux.setVenta(venta);
                            detalleAux.setCuenta(detallePlantilla.getIdcuenta());
                            detalleAux.setIdraiz(detalleTemp);
                            // Amount children carry a zero quantity, since quantities belong to
                            // VALOR children.
                            detalleAux.setCantidad(0.0);
                            if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                                detalleAux.setDebe(ContaTools.aproxDouble(((Number) resultado).doubleValue()));
                            } else if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                                detalleAux.setHaber(ContaTools.aproxDouble(((Number) resultado).doubleValue()));
                            }
                            detalles.add(detalleAux);
                        }
                    } catch (ScriptException ex) {
                        Logger.getLogger(VentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                    }

                } else {
                    // Other VALOR lines become quantity-only children when their column holds a
                    // nonzero value.
                    if (detallePlantilla.getIddetalleasignacion().getTipo().equals(TipoAsignacion.VALOR)) {
                        Iterator ite = valores.keySet().iterator();
                        while (ite.hasNext()) {
                            Object key = ite.next();
                            double cantidad = convertDouble(valores.get(key).toString());
                            if (key.toString().equalsIgnoreCase(detallePlantilla.getIddetalleasignacion().getDescripcion()) && cantidad != 0) {
                                detalleAux.setDetalleasignacion(detallePlantilla.getIddetalleasignacion());
                                detalleAux.setVenta(venta);
                                detalleAux.setCuenta(detallePlantilla.getIdcuenta());
                                detalleAux.setIdraiz(detalleTemp);
                                detalleAux.setCantidad(cantidad);
                                detalles.add(detalleAux);
                                break;
                            }
                        }
                    }
                }
            }

        }
        // The children are attached only to the returned root; the sale's list is not changed
        // here.
        detalleTemp.setDetalleList(detalles);
        return detalleTemp;
    }

    /**
     * Input that cannot be parsed counts as 0; "12.5" gives 12.5 and "abc" gives 0.
     */
    private double convertDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Saves each entry before its children. New entries are created with their child list
     * detached, and the children are then saved recursively from the list kept beforehand.
     */
    private void guardarDetalle(List<DetalleVenta> detalleVentaList) {
        if (detalleVentaList != null) {
            for (DetalleVenta detalle : detalleVentaList) {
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

    public void setDel(long del) {
        this.del = del;
    }

    public void setAl(long al) {
        this.al = al;
    }
    
    /**
     * Both bounds are inclusive; with del 101 and al 110, both 101 and 110 pass.
     */
    private boolean validarNumero(long numero) {
        return numero >= del && numero <= al;
    }
    
    /**
     * Returns false and shows an error dialog at the first new sale that has no details.
     */
    public boolean validarDetalle() {
        for (int i = 0; i < dataList.size(); i++) {
            Ventas venta = (Ventas) dataList.get(i).getObject();
            if (dataList.get(i).getState() == DataState.NEW && venta.getDetalleVentaList() == null) {
                JOptionPane.showMessageDialog(null, "falta ingresar el detalle de la venta", "Aviso", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    public void setPlantilla(Plantillas plantilla) {
        this.plantilla = plantilla;
    }

    /**
     * Expands formula references and then constants through ContaTools, and finally maps CUR to
     * Math.round for the JavaScript engine. replaceAll changes every occurrence of CUR, even
     * inside a longer word.
     */
    private String calcularFormula(String formula) {
        String formulatemp = formula;
        formulatemp = ContaTools.obtenerFormula(formulatemp, TipoPropiedad.FORMULA);
        formulatemp = ContaTools.obtenerFormula(formulatemp, TipoPropiedad.CONSTANTE);
        formulatemp = formulatemp.replaceAll("CUR", "Math.round");
        return formulatemp;
    }

    /**
     * Sums the cantidad of the root entries' children that carry this column's assignment.
     */
    private double valor(int col, List<DetalleVenta> detalleList) {
        double cant = 0;
        DetalleAsignacion val = getColumnType(col);
        for (DetalleVenta detalle : detalleList) {
            if (detalle.getIdraiz() == null) {
                for (DetalleVenta det : detalle.getDetalleList()) {
                    if (val.equals(det.getDetalleasignacion())) {
                        cant += det.getCantidad();
                    }
                }
            }
        }
        return cant;
    }
}
