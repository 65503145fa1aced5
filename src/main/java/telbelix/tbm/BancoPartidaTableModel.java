/*
 * Keeps the lines of a journal entry as DetallePartida rows for a Swing table, with every debit
 * line above every credit line and indexDebe marking the split. addRow, setValueAt and removeRow
 * move rows and shift that split as amounts change. evaluation turns a template and an amount into
 * lines by running formulas in a JavaScript engine, merging amounts into rows that already use the
 * same account. Save writes the entry, then its lines in table order.
 */
package telbelix.tbm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ctr.exceptions.IllegalOrphanException;
import telbelix.ctr.exceptions.NonexistentEntityException;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePartida;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.Documentos;
import telbelix.ent.Partidas;
import telbelix.ent.Plantillas;
import telbelix.enu.TipoCuenta;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoPropiedad;
import telbelix.utl.ContaTools;

public class BancoPartidaTableModel extends DynamicTableModel {
    // rows before this index are "debe" entries, the rest are "haber"
    private int indexDebe;

    public BancoPartidaTableModel() {
        setVarList(DetallePartida.class, DBM.getDataBaseManager(), false);
        columnNames = new String[]{"Código", "Cuenta", "Debe", "Haber", "Monto Cheque"};
        columnTitles = columnNames;
        indexDebe = 0;
        setIdKey("iddetallepartida");
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Code and account name are locked in the grid, yet setValueAt still handles column 1, so
        // the account can be set from code.
        if (isReadOnly()) {
            return false;
        } else if (columnIndex == 0 || columnIndex == 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return Cuentas.class;
            case 4:
                return Boolean.class;
            default:
                return Double.class;
        }

    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        DetallePartida detallePartida = (DetallePartida) dataList.get(rowIndex).getObject();
        if (columnIndex == 0) {
            return detallePartida.getIdcuenta().getCodigo();
        } else if (columnIndex == 1) {

            // Credit lines are indented by four spaces in the account column.
            if (detallePartida.getHaber() > 0) {
                return "    " + detallePartida.getIdcuenta().getNombre();

            } else {
                return detallePartida.getIdcuenta().getNombre();

            }
        } else if (columnIndex == 2) {
            // Shown rounded to two decimals; the stored amount stays unrounded.
            return aproxDouble(detallePartida.getDebe());
        } else if (columnIndex == 3) {
            return aproxDouble(detallePartida.getHaber());
        } else if (columnIndex == 4) {
            return detallePartida.isAplicar();
        } else {
            return null;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        DetallePartida detallePartida = (DetallePartida) dataList.get(rowIndex).getObject();
        if (columnIndex == 1) {
            detallePartida.setIdcuenta((Cuentas) value);
            setUpdate(rowIndex);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
        // A debit zeroes the credit, so a line holds one side only. A row already above indexDebe
        // just repaints; any other row moves to indexDebe and the split grows. Example: D0, D1,
        // H2, H3 with indexDebe 2; a debit typed on row 3 gives D0, D1, H3, H2 and indexDebe 3.
        if (columnIndex == 2) {//value = debe
            detallePartida.setDebe(Double.parseDouble(value.toString()));
            detallePartida.setHaber(0.0);
            setUpdate(rowIndex);
            if (indexDebe > rowIndex) {
                fireTableCellUpdated(rowIndex, columnIndex);
                if (indexDebe == rowIndex) {
                    indexDebe++;
                }
            } else {
                StructTable sTable = dataList.get(rowIndex);
                dataList.remove(rowIndex);
                dataList.add(indexDebe, sTable);
                fireTableRowsInserted(indexDebe, indexDebe);
                indexDebe++;
            }

        }
        // Mirror case: a row still above indexDebe moves to the end and the split shrinks.
        // Example: with indexDebe 3, a credit on row 0 sends that row last and indexDebe becomes
        // 2.
        if (columnIndex == 3) {//Value = haber
            detallePartida.setHaber(Double.parseDouble(value.toString()));
            detallePartida.setDebe(0.0);
            setUpdate(rowIndex);
            if (indexDebe <= rowIndex) {
                fireTableCellUpdated(rowIndex, columnIndex);
                setUpdate(rowIndex);
            } else {
                StructTable sTable = dataList.get(rowIndex);
                dataList.remove(rowIndex);
                dataList.add(sTable);
                fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);
                indexDebe--;

            }
        }

        // clearSel runs first, so at most one row keeps aplicar set.
        if (columnIndex == 4) {//value = boolean
            clearSel();
            detallePartida.setAplicar((Boolean) value);
            setUpdate(rowIndex);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    @Override
    public void removeRow(int row) {
        // Only a line with a positive debit counts as above the split, so only it shrinks
        // indexDebe.
        DetallePartida detalle = (DetallePartida) dataList.get(row).getObject();
        if (detalle.getDebe() > 0) {
            indexDebe--;
        }
        super.removeRow(row);
    }

    @Override
    public DetallePartida getRow(int rowIndex) {
        return (DetallePartida) dataList.get(rowIndex).getObject();
    }

    public void addRow(Object object) {
        addRow((DetallePartida) object, DataState.EMPTY);
    }

    @Override
    public void addRow(Object object, DataState state) {
        addRow((DetallePartida) object, state);
    }

    /**
     * Positive debits go in at the split, after the existing debits; everything else, including
     * all-zero lines, is appended to the credit part.
     */
    public void addRow(DetallePartida detallePartida, DataState estado) {
        StructTable sTable = new StructTable(detallePartida, estado);
        if (detallePartida.getDebe() > 0) {
            dataList.add(indexDebe, sTable);
            fireTableRowsInserted(indexDebe, indexDebe);
            indexDebe++;
        } else {
            dataList.add(sTable);
            fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);
        }
    }

    @Override
    public void clearData() {
        // indexDebe must return to zero with the rows, or the next debit would be inserted beyond
        // the empty list.
        super.clearData();
        indexDebe = 0;
    }

    public List<DetallePartida> getDetallePartida() {
        List<DetallePartida> detalleList = new ArrayList();
        for (StructTable data : dataList) {
            detalleList.add((DetallePartida) data.getObject());
        }
        return detalleList;
    }

    public Partidas Save(Partidas partida) throws NonexistentEntityException, IllegalOrphanException {
        // Queued detail deletions run before the header and the remaining lines are written.
        if (listaEliminar.size() > 0) {
            int id = 0;
            for (int i = 0; i < listaEliminar.size(); i++) {
                id = getDeleteList().get(i);
                DBM.getJpaController(DetallePartida.class).destroy(id);
            }

        }
        // A new entry gets one past the highest number for the session's contribuyente and period:
        // a maximum of 41 gives 42, and MAX returning null gives 1.
        if (partida.getIdpartida() == null) {
            Query qr = DBM.getEntityManager().createQuery("SELECT MAX(p.numero) FROM Partidas p WHERE p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo");
            qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
            qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
            Long max = (Long) qr.getSingleResult();
            long num = max != null ? max : 0L;
            partida.setNumero(num + 1);
            // Uses the first POLIZA document, creating one described as Partida when none exists.
            Query qc = DBM.getEntityManager().createNamedQuery("Documentos.findByTipo", Documentos.class);
            qc.setParameter("tipo", TipoDocumento.POLIZA.getValue());
            Documentos documento;
            if (!qc.getResultList().isEmpty()) {
                documento = (Documentos) qc.getResultList().get(0);
            } else {
                documento = new Documentos();
                documento.setDescripcion("Partida");
                documento.setTipo(TipoDocumento.POLIZA);
                if (documento.getIddocumento() == null) {
                    DBM.getJpaController(Documentos.class).create(documento);
                }
            }
            partida.setIddocumento(documento);

            DBM.getJpaController(Partidas.class).create(partida);
        } else {

            DBM.getJpaController(Partidas.class).edit(partida);
        }

        partida.setDetallePartidaList(new ArrayList()); // la lista se llena con las filas (una partida cargada ya trae las suyas)
        // Each line gets orden = position + 1, so the debit-first layout becomes the stored order.
        // NEW rows without an id are created and UPDATE rows edited; rows in other states are not
        // written but still get the entry, the order and a place in its list.
        for (int i = 0; i < dataList.size(); i++) {
            DetallePartida detalle = (DetallePartida) dataList.get(i).getObject();
            detalle.setIdpartida(partida);
            detalle.setOrden((short) (i + 1));
            if (dataList.get(i).getState() == DataState.NEW) {
                try {
                    if (detalle.getIddetallepartida() == null) {
                        DBM.getJpaController(DetallePartida.class).create(detalle);
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            } else if (dataList.get(i).getState() == DataState.UPDATE) {
                try {
                    DBM.getJpaController(DetallePartida.class).edit(detalle);
                } catch (Exception ex) {
                    throw ex;
                }
            }
            if (partida.getDetallePartidaList() == null) {
                partida.setDetallePartidaList(new ArrayList());
            }
            partida.getDetallePartidaList().add(detalle);
        }

        return partida;
    }

    private double convertDouble(String value) {

        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            return 0.0;
        }
    }

    /**
     * Scales to cents and applies Math.rint, which sends exact halves to the even neighbour:
     * 10.456 becomes 1045.6, then 1046, then 10.46. A null value fails on unboxing.
     */
    private double aproxDouble(Double value) {
        return Math.rint(value * 100) / 100d;
    }

    private void clearSel() {
        for (int i = 0; i < dataList.size(); i++) {
            DetallePartida detalle = (DetallePartida) dataList.get(i).getObject();
            if (detalle.isAplicar()) {
                detalle.setAplicar(false);
                fireTableCellUpdated(i, 4);
            }
        }
    }

    /**
     * The column is picked by name: Sum(2) adds debits, Sum(3) adds credits, and any other column
     * gives 0.
     */
    public Double Sum(int col) {
        double sum = 0;
        for (int i = 0; i < dataList.size(); i++) {
            DetallePartida detalle = (DetallePartida) dataList.get(i).getObject();
            switch (getColumnName(col)) {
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

    /**
     * Lines whose account already has a row are added into that row and left out of the result, so
     * only lines for new accounts are returned; they are not put in the table here.
     */
    public List<DetallePartida> evaluation(Double monto, Plantillas plantilla) {
        List<DetallePartida> detalles = new ArrayList();
        // MONTO and CANTIDAD stay bound in this one engine for every formula evaluated below.
        ScriptEngineManager manager = new ScriptEngineManager();

        ScriptEngine engine = manager.getEngineByName("JavaScript");
        engine.put("MONTO", monto);
        engine.put("CANTIDAD", 0);
        try {
            String formula;
            Object resultado;
            DetallePartida cuentaActual;
            // orden counts every template line, including skipped ones, so returned lines may have
            // gaps.
            short i = 1;
            boolean aplicar = false;
            for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
                DetallePartida detallePartida = new DetallePartida();
                detallePartida.setIdcuenta(detallePlantilla.getIdcuenta());
                detallePartida.setOrden(i);
                i++;
                // A non-blank formula on the template line wins, then its assignment detail's
                // formula, and with neither the line takes the whole amount.
                if (detallePlantilla.getFormula() != null && !"".equals(detallePlantilla.getFormula().trim())) {
                    formula = detallePlantilla.getFormula();
                } else if (detallePlantilla.getIddetalleasignacion() != null) {
                    formula = detallePlantilla.getIddetalleasignacion().getFormula();
                } else {
                    formula = "MONTO";
                }
                formula = ContaTools.obtenerFormula(formula, TipoPropiedad.FORMULA);
                formula = ContaTools.obtenerFormula(formula, TipoPropiedad.CONSTANTE);
                // replaceAll takes CUR as a regex and replaces every occurrence, so
                // CUR(MONTO*0.13) runs as Math.round(MONTO*0.13).
                formula = formula.replaceAll("CUR", "Math.round");
                resultado = engine.eval(formula);
                // A null result skips the line; any other must be a Number, rounded to two
                // decimals and placed on the debit side for DEBE lines and on the credit side
                // otherwise.
                if (resultado != null) {
                    if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                        detallePartida.setDebe(aproxDouble(((Number) resultado).doubleValue()));
                        detallePartida.setHaber(0.0);
                    } else {
                        detallePartida.setHaber(aproxDouble(((Number) resultado).doubleValue()));
                        detallePartida.setDebe(0.0);
                    }

                    cuentaActual = addSumas(detallePartida);
                    if (cuentaActual == null) {
                        detalles.add(detallePartida);
                    }
                }

            }
        } catch (ScriptException ex) {
            // A script error ends the loop; lines built before it are still returned.
            Logger.getLogger(BancoPartidaTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }

        return detalles;
    }

    /**
     * Adds both amounts into the first row with the same account, marks it updated and returns it,
     * or null when no row uses that account; the row is not moved.
     */
    private DetallePartida addSumas(DetallePartida detalle) {
        for (int i = 0; i < dataList.size(); i++) {
            DetallePartida detallePartida = (DetallePartida) dataList.get(i).getObject();
            if (detallePartida.getIdcuenta().equals(detalle.getIdcuenta())) {
                detallePartida.setDebe(detallePartida.getDebe() + detalle.getDebe());
                detallePartida.setHaber(detallePartida.getHaber() + detalle.getHaber());
                setUpdate(i);
                fireTableRowsUpdated(i, i);
                return detallePartida;
            }
        }
        return null;
    }

    public Double SumDebe() {
        double sum = 0;
        for (int i = 0; i < dataList.size(); i++) {
            DetallePartida detalle = (DetallePartida) dataList.get(i).getObject();
            sum += detalle.getDebe();

        }
        return sum;
    }

    public Double SumHaber() {
        double sum = 0;
        for (int i = 0; i < dataList.size(); i++) {
            DetallePartida detalle = (DetallePartida) dataList.get(i).getObject();
            sum += detalle.getHaber();
        }
        return sum;
    }

    @Override
    public void cargarDatos() {
        clearData();
    }
}
