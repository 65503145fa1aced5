/*
 * Holds the accounting lines of a purchase in a four-column table of order, account, debe and
 * haber. Users edit only the amounts, and entering one side zeroes the other, so each line sits on
 * a single side. evaluation builds lines from a template by evaluating each line's formula in a
 * JavaScript engine with MONTO and CANTIDAD bound. Sum totals debe or haber for balancing.
 */
package telbelix.tbm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.com.DBM;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleCompra;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.Plantillas;
import telbelix.enu.TipoCuenta;
import telbelix.enu.TipoPropiedad;
import telbelix.utl.ContaTools;

public class DetalleComprasTableModel extends DynamicTableModel {

    public DetalleComprasTableModel() {
        setVarList(DetalleCompra.class, DBM.getDataBaseManager(), false);

        columnNames = new String[4];
        columnNames[0] = "No.";
        columnNames[1] = "Cuenta";
        columnNames[2] = "Debe";
        columnNames[3] = "Haber";

        this.columnTitles = columnNames;
        setIdKey("iddetallecompra");

    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Order and account are fixed; only debe and haber accept input, and neither does when the
        // model is read-only.
        return (!isReadOnly() && column != 0 && column != 1);
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return int.class;
            case 1:
                return String.class;
            default:
                return Double.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetalleCompra detalleCompra = (DetalleCompra) dataList.get(row).getObject();

        switch (column) {
            case 0:
                return detalleCompra.getOrden();
            case 1:
                // Credit lines are indented four spaces so they show offset beneath the debits.
                if (detalleCompra.getHaber() > 0) {
                    return "    " + detalleCompra.getCuenta();
                } else {
                    return detalleCompra.getCuenta();
                }
            case 2:
                return aproxDouble(detalleCompra.getDebe());
            case 3:
                return aproxDouble(detalleCompra.getHaber());
        }

        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DetalleCompra detalleCompra = (DetalleCompra) dataList.get(row).getObject();

        switch (column) {
            case 1:
                detalleCompra.setCuenta((Cuentas) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                // Entering a debe clears the haber, and unparseable input becomes 0.
                detalleCompra.setDebe(convertDouble(value.toString()));
                detalleCompra.setHaber(0.0);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 3:
                detalleCompra.setDebe(0.0);
                detalleCompra.setHaber(convertDouble(value.toString()));
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }

    }

    public DetalleCompra getRow(int row) {
        return (DetalleCompra) dataList.get(row).getObject();
    }

    public void addRow(Object object) {
        // Rows added without a state start as EMPTY.
        addRow((DetalleCompra) object, DataState.EMPTY);
    }

    @Override
    public void addRow(Object object, DataState state) {
        addRow((DetalleCompra) object, state);
    }

    public void addRow(DetalleCompra detalleCompra, DataState estado) {
        // Appends at the end and notifies listeners of that last index only.
        dataList.add(new StructTable(detalleCompra, estado));
        this.fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);
    }

    private double convertDouble(String value) {
        try {
            // For example, "12.5" gives 12.5, while "abc" gives 0.
            return Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private double aproxDouble(Double value) {
        // Rounds to two decimals. For example, 12.3456 becomes 1234.56, then 1235, then 12.35;
        // Math.rint rounds exact halves to the even neighbour.
        return Math.rint(value * 100f) / 100f;
    }

    public Double Sum(int col) {
        double sum = 0;

        for (int i = 0; i < dataList.size(); i++) {
            DetalleCompra detalle = (DetalleCompra) dataList.get(i).getObject();

            // Only the Debe and Haber titles add anything; any other column returns 0.
            switch (this.getColumnName(col)) {
                case "Debe":
                    sum += detalle.getDebe();
                    break;
                case "Haber":
                    sum += detalle.getHaber();
                    break;
            }
        }
        return sum;
    }

    public List<DetalleCompra> evaluation(Double valor, Double cantidad, Plantillas plantilla) {
        List<DetalleCompra> detalles = new ArrayList<>();

        ScriptEngineManager manager = new ScriptEngineManager();
        ScriptEngine engine = manager.getEngineByName("JavaScript");
        engine.put("MONTO", valor);
        engine.put("CANTIDAD", cantidad);
        try {
            short i = 1;
            // Template lines are sorted in place by their natural order before numbering.
            Collections.sort(plantilla.getDetallePlantillaList());
            for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
                DetalleCompra detalleCompra = new DetalleCompra();
                detalleCompra.setCuenta(detallePlantilla.getIdcuenta());
                detalleCompra.setDetalleasignacion(detallePlantilla.getIddetalleasignacion());
                detalleCompra.setOrden(i);
                detalleCompra.setCantidad(cantidad);

                // The counter advances for every template line, so lines dropped for a zero result
                // leave gaps in the order numbers.
                i++;
                String formula;
                // Formula choice: the template line's own non-blank formula first, else its
                // assignment detail's formula, else plain MONTO, which is the whole amount.
                if (detallePlantilla.getFormula() != null && !"".equals(detallePlantilla.getFormula().trim())) {
                    formula = detallePlantilla.getFormula();
                } else {
                    if (detallePlantilla.getIddetalleasignacion() != null) {
                        formula = detallePlantilla.getIddetalleasignacion().getFormula();
                    } else {
                        formula = "MONTO";
                    }
                }

                // The formula passes through ContaTools for FORMULA and then CONSTANTE properties,
                // and CUR is rewritten to Math.round before evaluation.
                formula = ContaTools.obtenerFormula(formula, TipoPropiedad.FORMULA);
                formula = ContaTools.obtenerFormula(formula, TipoPropiedad.CONSTANTE);
                formula = formula.replaceAll("CUR", "Math.round");

                Object resultado;

                resultado = engine.eval(formula);
                // Null or zero results add no line. For example, MONTO 100 with formula MONTO*0.12
                // gives 12, which after rounding goes to debe or haber according to the template's
                // tipo.
                if (resultado != null && ((Number) resultado).doubleValue() != 0) {
                    if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                        detalleCompra.setDebe(aproxDouble(((Number) resultado).doubleValue()));
                        detalleCompra.setHaber(0.0);
                    } else {
                        detalleCompra.setHaber(aproxDouble(((Number) resultado).doubleValue()));
                        detalleCompra.setDebe(0.0);
                    }
                    detalles.add(detalleCompra);
                }
            }
        } catch (ScriptException ex) {
            // A script error is logged, and the lines built so far are returned.
            Logger.getLogger(DetalleComprasTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }

        return detalles;

    }

}
