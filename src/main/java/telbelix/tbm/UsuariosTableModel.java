/*
 * Shows Usuarios entities as five table columns (name, user, key, group, state) and writes cell
 * edits back into the same entity. Both getValueAt and setValueAt take the entity from dataList by
 * row and use the same column indexes. After each edit, the row is flagged with setUpdate and
 * listeners are notified of that cell.
 */
package telbelix.tbm;

import nescer.table.mod.DynamicTableModel;
import nescer.tools.utl.GenCod;

import telbelix.com.DBM;
import telbelix.ent.GrupoUsuarios;
import telbelix.ent.Usuarios;
import telbelix.enu.TipoEstado;

public class UsuariosTableModel extends DynamicTableModel {

    public UsuariosTableModel() {
        setVarList(Usuarios.class, DBM.getDataBaseManager(), false);
        columnNames = new String[]{"Nombre", "Usuario", "Clave", "Grupo", "Estado"};
        columnTitles = columnNames;
        setIdKey("idusuario");
    }

    @Override
    public Class getColumnClass(int column) {
        // Only the Estado column reports TipoEstado. Grupo reports String because getValueAt
        // returns its description.
        if (column == 4) {
            return TipoEstado.class;
        } else {
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Usuarios ent = (Usuarios) dataList.get(row).getObject();
        switch (column) {
            case 0:
                return ent.getNombre();
            case 1:
                return ent.getUsuario();
            case 2:
                return ent.getClave();
            case 3:
                // A user with no group shows an empty cell rather than failing on getDescripcion.
                if (ent.getGrupo() != null) {
                    return ent.getGrupo().getDescripcion();
                } else {
                    return null;
                }
            case 4:
                return ent.getEstado();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Usuarios ent = (Usuarios) dataList.get(row).getObject();
        switch (column) {
            case 0:
                ent.setNombre(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                ent.setUsuario(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            // Column 2 shows the stored, already coded key, so an edit that returns that same text
            // keeps it unchanged. Any other text is coded once with GenCod.Code.
            case 2:
                ent.setClave(value.toString().equals(ent.getClave()) ? ent.getClave() : GenCod.Code(value.toString(), false)); // sin cambio: ya está codificada
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 3:
                // The editor must supply a GrupoUsuarios object here, not the description string
                // that getValueAt shows, or the cast fails.
                ent.setGrupo((GrupoUsuarios)value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 4:
                ent.setEstado((TipoEstado) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }
    }
}
