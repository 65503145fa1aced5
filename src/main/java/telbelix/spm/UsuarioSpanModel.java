/*
 * Backs a four-row form for changing the password of the user passed in. Column 0 holds labels.
 * Column 1 holds the user name and three password fields: current, new and confirm. The password
 * entries are kept as plain strings in this model and reach the Usuarios entity only when Save
 * passes all its checks. Save then encodes the new password, persists the user through the JPA
 * controller and clears the fields.
 */
package telbelix.spm;

import javax.swing.JOptionPane;

import nescer.table.spn.SpanModel;
import nescer.table.utl.PassworCelldRenderer;
import nescer.table.utl.PasswordCellEditor;
import nescer.table.utl.SpanCellEditor;
import nescer.table.utl.SpanCellRenderer;
import nescer.tools.utl.GenCod;

import telbelix.com.DBM;
import telbelix.ent.Usuarios;

public class UsuarioSpanModel extends SpanModel {

    /**
     * The user being edited. The name is written straight into this entity, but it is persisted
     * only when Save succeeds.
     */
    private final Usuarios usuario;
    private String claveactual;
    private String confirclave;
    private String nuevaclave;

    public UsuarioSpanModel(Usuarios usuario) {
        super(new String[]{"Col1", "Col2"}, Usuarios.class);

        addToLabelMap(0, 0, " Usuario:");
        addToDataMap(0, 1, "usuario");

        addToLabelMap(1, 0, " Clave Actual:");
        addToDataMap(1, 1, "claveactual");

        addToLabelMap(2, 0, " Nueva Clave:");
        addToDataMap(2, 1, "nuevaclave");

        addToLabelMap(3, 0, " Confirmar Clave:");
        addToDataMap(3, 1, "confirclave");

        // Assigned before setCellEditor and clearData, so the model is complete when the first
        // read happens.
        this.usuario = usuario;
        setCellEditor();
        setCellRenderer();
        clearData();
    }

    public int getRowCount() {
        return 4;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Label cells show their label text. The four data keys map to the user name and the three
        // stored password strings. Any other cell falls back to the superclass.
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        } else {
            String dato = getDataMap(row, column);
            if (dato == null) {
                return null;
            }
            switch (dato) {
                case "usuario":
                    return usuario.getUsuario();
                case "claveactual":
                    return claveactual;
                case "nuevaclave":
                    return nuevaclave;
                case "confirclave":
                    return confirclave;
                default:
                    return super.getValueAt(row, column);
            }
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = getDataMap(row, column);

        if (dato != null) {
            switch (dato) {
                case "usuario":
                    usuario.setUsuario(value.toString());
                    fireTableRowsUpdated(row, row);
                    break;
                case "claveactual":
                    claveactual = value.toString();
                    fireTableRowsUpdated(row, row);
                    break;
                case "nuevaclave":
                    nuevaclave = value.toString();
                    fireTableRowsUpdated(row, row);
                    break;
                case "confirclave":
                    confirclave = value.toString();
                    fireTableRowsUpdated(row, row);
                    break;
                default:
                    super.setValueAt(value, row, column);
                    break;
            }
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void clearData() {
        // Sets the three password fields to empty strings, which the trim checks in Save rely on.
        // The constructor calls this so they start empty.
        super.clearData();
        claveactual = "";
        confirclave = "";
        nuevaclave = "";
    }

    public void setCellEditor() {
        cellEditor = new SpanCellEditor();
        // Rows 1 to 3 in column 1 get password editors and matching renderers. Row 0, the user
        // name, keeps the default editor and renderer.
        cellEditor.setEditor(1, 1, new PasswordCellEditor());
        cellEditor.setEditor(2, 1, new PasswordCellEditor());
        cellEditor.setEditor(3, 1, new PasswordCellEditor());
    }

    public void setCellRenderer() {
        cellRenderer = new SpanCellRenderer();
        cellRenderer.setRenderer(1, 1, new PassworCelldRenderer());
        cellRenderer.setRenderer(2, 1, new PassworCelldRenderer());
        cellRenderer.setRenderer(3, 1, new PassworCelldRenderer());
    }

    /**
     * Checks run in order. First, each of the three fields must be non-blank after trimming. Then
     * the current entry must equal the stored password as decoded by GenCod.Deco. Then the new and
     * confirm entries must match exactly. Each failure shows an error dialog and leaves the entity
     * unchanged.
     */
    public void Save() {
        if (claveactual.trim().isEmpty() || nuevaclave.trim().isEmpty() || confirclave.trim().isEmpty()) {
            JOptionPane.showMessageDialog(null, "Debe llenar los campos requeridos.", "Editar Usuario", JOptionPane.ERROR_MESSAGE);
        } else {
            if (claveactual.equals(GenCod.Deco(usuario.getClave(), false))) {
                if (nuevaclave.equals(confirclave)) {
                    // Only a fully validated change reaches this point. The encoded password is
                    // saved with edit, and clearData empties the fields for the next attempt.
                    usuario.setClave(GenCod.Code(nuevaclave, false));
                    DBM.getJpaController(Usuarios.class).edit(usuario);
                    clearData();
                } else {
                    JOptionPane.showMessageDialog(null, "Nueva clave y confirmar clave son diferentes.", "Editar Usuario", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(null, "Clave de usuario actual no válida", "Editar Usuario", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
