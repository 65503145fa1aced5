/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.utl;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Presentador de celdas para claves: muestra un asterisco por cada carácter.
 * (El nombre de la clase conserva la errata de la biblioteca original.)
 */
public class PassworCelldRenderer extends DefaultTableCellRenderer
{
    public PassworCelldRenderer ()
    {
        super();
    }

    @Override
    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected) {
            setBackground(Color.WHITE);
            setForeground(Color.BLACK);
        }
        return this;
    }

    @Override
    protected void setValue (Object value)
    {
        int largo = value == null ? 0 : value.toString().length();
        StringBuilder oculto = new StringBuilder(largo);
        for (int i = 0; i < largo; i++) {
            oculto.append('*');
        }
        setText(oculto.toString());
    }
}
