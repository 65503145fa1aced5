/*
 * Edits the lines of an accounting entry (partida), one DetallePartida per row, showing the
 * account's code, type and name with debit and credit amounts. The rows are kept in two blocks:
 * lines with a debit occupy indexes 0 to indexDebe-1, and all other lines follow. addRow,
 * setValueAt, removeRow and clearData each move rows or adjust indexDebe to keep this layout. Save
 * stores the deletions, then links every line to the entry and numbers it by row position, so the
 * debit-first order is persisted. SumDebe and SumHaber total the two columns.
 */
package telbelix.tbm;

import static nescer.table.enu.DataState.*;

import java.util.ArrayList;
import java.util.List;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.com.DBM;
import telbelix.ctr.exceptions.IllegalOrphanException;
import telbelix.ctr.exceptions.NonexistentEntityException;
import telbelix.ent.DetallePartida;
import telbelix.ent.Partidas;

public class PartidasTableModel extends DynamicTableModel {
    /**
     * Number of debit rows at the top, which is also the index where the next debit row is
     * inserted; starts at 0 and is reset by clearData.
     */
    private int indexDebe;

    public PartidasTableModel() {
        setVarList(DetallePartida.class, DBM.getDataBaseManager(),false);
        this.columnNames = new String[5];
        columnNames[0] = "Código";
        columnNames[1] = "Tipo";
        columnNames[2] = "Cuenta";
        columnNames[3] = "Debe";
        columnNames[4] = "Haber";
        this.columnTitles = columnNames;
        this.indexDebe = 0;
        setIdKey("iddetallepartida");
    }
    

    @Override
    public boolean isCellEditable(int row, int column) {
        // The first three columns come from the account and are never editable; read-only mode
        // blocks every column.
        if(isReadOnly() || column <= 2){
            return false;
        }
        return true;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return Double.class;
            case 4:
                return Double.class;
            default:
                return null;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetallePartida detalle = (DetallePartida) dataList.get(row).getObject();
        // A line with no account shows an empty row and ignores edits.
        if (detalle.getIdcuenta() != null) {
            switch (column) {
                case 0:
                    return detalle.getIdcuenta().getCodigo();
                case 1:
                    return detalle.getIdcuenta().getIdtipo().getDescripcion();
                case 2:
                    // Credit lines are indented by four spaces in the account column, so credit
                    // accounts appear under the debits.
                    if(detalle.getHaber() > 0){
                        return "    " + detalle.getIdcuenta().getNombre();
                    }
                    return detalle.getIdcuenta().getNombre();
                case 3:
                    return detalle.getDebe();
                case 4:
                    return detalle.getHaber();
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DetallePartida detalle = (DetallePartida) dataList.get(row).getObject();

        if (detalle.getIdcuenta() != null) {
            switch (column) {
                case 3:
                    if (isValid(value.toString())) {
                        detalle.setDebe(Double.parseDouble(value.toString()));
                        detalle.setHaber(0.0);
                        setUpdate(row);
                        // A row already inside the debit block only needs repainting; any other
                        // row is moved to the end of the block. Example: with indexDebe 2,
                        // entering a debit on row 4 removes it there, inserts it at index 2 and
                        // raises indexDebe to 3.
                        if(indexDebe > row){
                            fireTableCellUpdated(row, column);
                            if(indexDebe == row){
                                indexDebe++;
                            }
                        }else{
                            StructTable sTable = dataList.get(row);
                            dataList.remove(row);
                            dataList.add(indexDebe, sTable);
                            fireTableRowsInserted(indexDebe, indexDebe);
                            indexDebe ++;
                        }
                    }
                    break;
                case 4:
                    if (isValid(value.toString())) {
                        detalle.setHaber(Double.parseDouble(value.toString()));
                        detalle.setDebe(0.0);
                        setUpdate(row);
                        // A credit on a row inside the debit block moves it to the end of the
                        // table and shrinks the block. Example: with indexDebe 3, a credit on row
                        // 1 appends that row at the end and leaves indexDebe at 2.
                        if(indexDebe > row){
                            StructTable sTable = dataList.get(row);
                            dataList.remove(row);
                            dataList.add(sTable);
                            fireTableRowsInserted(dataList.size()-1, dataList.size()-1);
                            indexDebe --;
                        }else{
                            fireTableCellUpdated(row, column);
                            setUpdate(row);
                        }
                    }
                    break;
            }
        }

    }

    @Override
    public void removeRow(int row) {
        DetallePartida detalle = (DetallePartida) dataList.get(row).getObject();
        if(detalle.getDebe() > 0){
            indexDebe --;
        }
        super.removeRow(row);
    }

    /**
     * A line with a positive debit is inserted at the end of the debit block; a line with neither
     * amount positive, or only a credit, is appended at the end.
     */
    public void addRow(DetallePartida detalle, DataState estado) {
        StructTable sTable = new StructTable(detalle, estado, "0");
        if(detalle.getDebe() > 0){
            dataList.add(indexDebe, sTable);
            fireTableRowsInserted(indexDebe, indexDebe);
            indexDebe++;
        }else{
            dataList.add(sTable);
            fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);    
        } 
    }

    @Override
    public void clearData() {
        super.clearData();
        // Without this reset, the next debit row would be inserted at a stale index past the end
        // of the new data.
        indexDebe = 0;
    }
    
    public List <DetallePartida> getDetallePartida(){
        // Builds a new list in display order, so debit lines come before credit lines.
        List <DetallePartida> detalleList = new ArrayList<>();
        for (StructTable data : dataList) {
            detalleList.add((DetallePartida) data.getObject());
        }
        return detalleList;
    }

    public void Save(Partidas partida) throws NonexistentEntityException, IllegalOrphanException {
        if (listaEliminar.size() > 0) {
            int id = 0;
            // Every id in the delete list is destroyed before the remaining lines are stored.
            for (int i = 0; i < listaEliminar.size(); i++) {
                id = getDeleteList().get(i);
                DBM.getJpaController(DetallePartida.class).destroy(id);
            }
        }

        for (int i = 0; i < dataList.size(); i++) {
            DetallePartida detalle = (DetallePartida) dataList.get(i).getObject();
            detalle.setIdpartida(partida);
            // Orden runs from 1 to the row count in display order; it is set even on EMPTY rows,
            // which are then not saved.
            detalle.setOrden((short)(i+1));
            // NEW lines are created only while they have no id; lines in any state other than NEW
            // and EMPTY, including unchanged NONE lines, are edited.
            if (dataList.get(i).getState() == NEW) {
                try {
                    if (detalle.getIddetallepartida() == null) {
                        DBM.getJpaController(DetallePartida.class).create(detalle);
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            }else if(dataList.get(i).getState() != EMPTY){
                try {
                    DBM.getJpaController(DetallePartida.class).edit(detalle);
                } catch (Exception ex) {
                    throw ex;
                }
            }
        }

    }
    
    /**
     * Adds the debit of every row regardless of its state; debits of 100 and 50 give 150.0.
     */
    public Double SumDebe(){
        double sum = 0;
        
        for (int i = 0; i < dataList.size(); i++) {
            DetallePartida detalle = (DetallePartida) dataList.get(i).getObject();
            sum += detalle.getDebe();
        }
        return sum;
    }
    
    /**
     * Adds the credit of every row regardless of its state, in the same way as SumDebe.
     */
    public Double SumHaber(){
        double sum = 0;
        
        for (int i = 0; i < dataList.size(); i++) {
            DetallePartida detalle = (DetallePartida) dataList.get(i).getObject();
            sum += detalle.getHaber();
        }
        return sum;
    }

    /**
     * True when Double.parseDouble accepts the text; used to ignore entries that are not numbers.
     */
    private boolean isValid(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
