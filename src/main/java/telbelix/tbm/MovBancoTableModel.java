/*
 * Lets the user edit the bank movements of one entry as rows of type, income and expense, each row
 * holding a MovBanco entity and a DataState. Payment documents (cheques) are kept in a separate
 * list that is filled by the three-argument addRow or replaced by setCheques. Editing a cell
 * changes the entity and marks the row updated. Save first removes deleted rows and their matching
 * cheques, then creates or edits rows by state, and finally creates or edits every remaining
 * cheque.
 */
package telbelix.tbm;

import static nescer.table.enu.DataState.*;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.com.DBM;
import telbelix.ctr.exceptions.IllegalOrphanException;
import telbelix.ctr.exceptions.NonexistentEntityException;
import telbelix.ent.DocumentosPago;
import telbelix.ent.MovBanco;
import telbelix.enu.TipoDocBanco;

public class MovBancoTableModel extends DynamicTableModel {
    private DecimalFormat df;
    /**
     * Cheques saved after the movement rows in Save; rows and cheques are matched only when a
     * deleted row's id equals a cheque's iddocpago.
     */
    private List<DocumentosPago> chequesList;

    public MovBancoTableModel( ) {
        setVarList(MovBanco.class, DBM.getDataBaseManager(),false);
        // Column order here must match the switch indexes in getValueAt, setValueAt and
        // getColumnClass.
        this.columnNames = new String[3];
        columnNames[0] = "Tipo";
        columnNames[1] = "Ingreso";
        columnNames[2] = "Egreso";
        this.columnTitles = columnNames;
        setIdKey("iddetalle");
        df = new DecimalFormat("0.00");
        chequesList = new ArrayList<>();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return String.class;
            case 1:
                return Double.class;
            case 2:
                return Double.class;
            default:
                return null;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        MovBanco detalle = (MovBanco) dataList.get(row).getObject();

        switch (column) {
            case 0:
                return detalle.getTipoDocBanco();
            case 1:
                return detalle.getIngreso();
            case 2:
                return detalle.getEgreso();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        MovBanco detalle = (MovBanco) dataList.get(row).getObject();

        switch (column) {
            case 0:
                // The value must be a TipoDocBanco or the cast throws ClassCastException.
                detalle.setTipoDocBanco((TipoDocBanco) value);
                setUpdate(row);
                break;
            case 1:

                if (isValid(value.toString())) {
                    detalle.setIngreso(Double.parseDouble(value.toString()));
                    detalle.setEgreso(0.0);
                    setUpdate(row);
                }
                break;
            case 2:
                if (isValid(value.toString())) {
                    detalle.setIngreso(0.0);
                    detalle.setEgreso(Double.parseDouble(value.toString()));
                    setUpdate(row);
                }
                break;
        }

    }

    public void addRow(Object object) {
        // Adds the row with no cheque and in EMPTY state, which Save neither creates nor edits.
        addRow((MovBanco) object, null, EMPTY);
    }

    @Override
    public void addRow(Object object, DataState state) {
        addRow((MovBanco) object, null, state);
    }

    /**
     * Appends the row at the end and notifies listeners for that last index only; a null cheque
     * adds nothing to the cheque list.
     */
    public void addRow(MovBanco detalle, DocumentosPago cheque, DataState estado) {
        dataList.add(new StructTable(detalle, estado));
        if (cheque != null) {
            chequesList.add(cheque);
        }
        fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);
    }

    @Override
    public void clearData() {
        super.clearData();
    }

    public void Save(MovBanco movBanco) throws NonexistentEntityException, IllegalOrphanException {
        if (listaEliminar.size() > 0) {
            int id = 0;
            // For each deleted id, a cheque whose iddocpago equals that id is destroyed before the
            // movement with the same id.
            for (int i = 0; i < listaEliminar.size(); i++) {
                id = getDeleteList().get(i);
                for (DocumentosPago cheque : chequesList) {
                    if (cheque.getIddocpago() != null && cheque.getIddocpago() == id) {
                        DBM.getJpaController(DocumentosPago.class).destroy(cheque.getIddocpago());
                        // Removing the cheque keeps the final loop from editing a destroyed
                        // entity; the break must follow, because continuing the for-each after a
                        // removal would make the iterator throw ConcurrentModificationException.
                        chequesList.remove(cheque); // ya no se edita al final
                        break;
                    }
                }

                DBM.getJpaController(MovBanco.class).destroy(id);
            }
        }

        for (int i = 0; i < dataList.size(); i++) {
            MovBanco detalle = (MovBanco) dataList.get(i).getObject();
            
            // NEW rows are created only while they have no id, so a row already stored is not
            // inserted twice; rows in EMPTY or NONE state are skipped.
            if (dataList.get(i).getState() == NEW) {
                

                try {
                    if (detalle.getIdmovbanco() == null) {
                        DBM.getJpaController(MovBanco.class).create(detalle);
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            } else {
                if (dataList.get(i).getState() == UPDATE) {
                    try {
                        DBM.getJpaController(MovBanco.class).edit(detalle);
                    } catch (Exception ex) {
                        throw ex;
                    }
                }
                
            }
        }
        // A cheque with no id is created and one with an id is edited; null entries are skipped.
        for (DocumentosPago cheque : chequesList) {
            if (cheque != null) {
                if (cheque.getIddocpago() == null) {
                    DBM.getJpaController(DocumentosPago.class).create(cheque);
                } else {
                    DBM.getJpaController(DocumentosPago.class).edit(cheque);

                }
            }
        }
    }

    @Override
    public void cargarDatos() {
        // Leaves a single blank movement in EMPTY state, ready to be filled in.
        clearData();
        addRow(new MovBanco(), EMPTY);
    }

    public void setCheques(List<DocumentosPago> cheques) {
        // Keeps the caller's list itself, so later addRow calls and deletions in Save change that
        // list.
        this.chequesList = cheques;
    }

    /**
     * True when Double.parseDouble accepts the text, for example "12.5" or "1e3"; false for "abc"
     * or "".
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
