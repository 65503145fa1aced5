/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.utl;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Editor de celdas para claves: el texto no se ve mientras se escribe y el valor
 * editado es la clave como String.
 */
public class PasswordCellEditor extends DefaultCellEditor
{
    private JPasswordField clave;

    public PasswordCellEditor ()
    {
        super(new JPasswordField());
        clave = (JPasswordField) getComponent();
        clave.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    }

    @Override
    public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
    {
        Component componente = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        clave.setText(value == null ? "" : value.toString());
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run ()
            {
                clave.selectAll();
            }
        });
        return componente;
    }

    @Override
    public Object getCellEditorValue ()
    {
        return new String(clave.getPassword());
    }
}
