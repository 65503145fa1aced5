/*
 * Shows taxpayer records in a six-column table where every cell is editable unless the local
 * readOnly flag is set. Edits write straight to the entity, as text or as a TipoC for the type
 * column, and mark the row updated. Save first works through the delete list, refusing any
 * taxpayer that others point to through idraiz or that is the session's current one. It then
 * checks each row's NIT for duplicates before creating new rows or merging updated ones.
 */
package telbelix.tbm;

import java.util.List;

import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;
import telbelix.enu.TipoC;
import telbelix.enu.TipoFondo;

public class ContribuyentesTableModel extends DynamicTableModel {

    /**
     * Local flag read by isCellEditable and set through setReadOnly. It is separate from the base
     * class's read-only state.
     */
    private boolean readOnly;

    public ContribuyentesTableModel() {
        setVarList(Contribuyentes.class, DBM.getDataBaseManager(), false);

        columnNames = new String[6];
        columnNames[0] = "Código";
        columnNames[1] = "Nombre Comercial";
        columnNames[2] = "Razón Social";
        columnNames[3] = "NIT";
        columnNames[4] = "Dirección";
        columnNames[5] = "Tipo";
        readOnly = false;
        columnTitles = columnNames;
        setIdKey("idcontribuyente");
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return !readOnly;
    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Contribuyentes contribuyente = (Contribuyentes) dataList.get(row).getObject();

        switch (column) {
            case 0:
                return contribuyente.getCodigo();
            case 1:
                return contribuyente.getNombre();
            case 2:
                return contribuyente.getRazonSocial();
            case 3:
                return contribuyente.getNit();
            case 4:
                return contribuyente.getDireccion();
            case 5:
                // The type is shown in its string form, while setValueAt expects a TipoC value for
                // this column.
                return contribuyente.getTipoC().toString();
        }

        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Contribuyentes contribuyente = (Contribuyentes) dataList.get(row).getObject();

        switch (column) {
            case 0:
                contribuyente.setCodigo(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                contribuyente.setNombre(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                contribuyente.setRazonSocial(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 3:
                contribuyente.setNit(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 4:
                contribuyente.setDireccion(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 5:
                contribuyente.setTipoC((TipoC) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void addRow(Contribuyentes contribuyente, DataState state) {
        super.addRow(contribuyente, state, "0");
    }

    @Override
    public void removeRow(int row) {
        // Rows already stored (NONE or UPDATE) pass their id so Save can delete them; new or empty
        // rows pass 0.
        if (dataList.get(row).getState() == DataState.NONE || dataList.get(row).getState() == DataState.UPDATE) {
            Contribuyentes contribuyente = (Contribuyentes) dataList.get(row).getObject();
            int id = contribuyente.getIdcontribuyente();
            super.removeRow(row, id);
        } else {
            super.removeRow(row, 0);
        }

    }

    @Override
    public void Save() {
        boolean save = true;
        if (listaEliminar.size() > 0) {
            int id = 0;
            for (int i = 0; i < listaEliminar.size(); i++) {
                id = getDeleteList().get(i);
                
                // Clearing the entity manager detaches cached entities before each query.
                DBM.getEntityManager().clear();
                Query qc = DBM.getEntityManager().createQuery("SELECT c FROM Contribuyentes c WHERE c.idraiz.idcontribuyente = :idcontribuyente");
                qc.setParameter("idcontribuyente", id);
                List<Object> detalle = qc.getResultList();

                // A taxpayer is deleted only when no other taxpayer has it as idraiz and it is not
                // the session's current taxpayer. Otherwise a warning is shown and the record
                // stays.
                if (detalle.isEmpty() && (Sesion.getInstance().getContribuyente() == null || Sesion.getInstance().getContribuyente().getIdcontribuyente() != id)) {
                    // ELIMINAR CONTRIBUYENTE
                    DBM.getJpaController(Contribuyentes.class).destroy(id);
                } else {
                    JOptionPane.showMessageDialog(null, "El Contribuyente no puede ser eliminado", "Aviso", JOptionPane.WARNING_MESSAGE);
                }
            }
        }
        for (int i = 0; i < dataList.size(); i++) {
            Contribuyentes contribuyente = (Contribuyentes) dataList.get(i).getObject();
            // Every row is stamped with the CONTRIBUYENTE fund type before validation.
            contribuyente.setTipo(TipoFondo.CONTRIBUYENTE);
            DBM.getEntityManager().clear();
            // Looks for another taxpayer with the same NIT. It ignores this taxpayer itself (a
            // null id on new rows disables that filter) and ignores taxpayers whose idraiz is this
            // one.
            Query qc = DBM.getEntityManager().createQuery("SELECT c FROM Contribuyentes c WHERE c.nit = :nit And (:idcontribuyente Is Null Or c.idcontribuyente != :idcontribuyente) AND (c.idraiz Is Null Or c.idraiz != :idraiz)");
            qc.setParameter("nit", contribuyente.getNit());
            qc.setParameter("idcontribuyente", contribuyente.getIdcontribuyente());
            qc.setParameter("idraiz", contribuyente);
            List<Object> detalle = qc.getResultList();

            // A duplicate NIT skips only this row. The save flag is reset for each row, so later
            // rows still persist.
            if (!detalle.isEmpty()) {
                save = false;
                JOptionPane.showMessageDialog(null, "El nit " + contribuyente.getNit() + " del contribuyente " + contribuyente.getNombre() + " ya existe. No puede repetirse", "Aviso", JOptionPane.WARNING_MESSAGE);

            } else {
                save = true;

            }
            if (save) {
                if (dataList.get(i).getState() == DataState.NEW) {
                    // A new row that already has an id is not created again.
                    if (contribuyente.getIdcontribuyente() == null) {
                        DBM.getJpaController(Contribuyentes.class).create(contribuyente);
                    }
                } else if (dataList.get(i).getState() == DataState.UPDATE) {
                    try {
                        DBM.getJpaController(Contribuyentes.class).edit(contribuyente);
                    } catch (Exception ex) {
                        throw ex;
                    }

                }
            }
        }
    }

}
