/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.utl;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Editor de celdas de texto. El valor editado se devuelve siempre como texto
 * (String); los números se muestran sin separadores de miles para que el modelo
 * pueda convertirlos de nuevo.
 */
public class FormatCellEditor extends DefaultCellEditor
{
    private JTextField texto;
    // la edición empezó al escribir un carácter: el carácter reemplaza el contenido
    private boolean reemplazar;

    public FormatCellEditor ()
    {
        super(new JTextField());
        texto = (JTextField) getComponent();
        texto.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        setClickCountToStart(2);
    }

    @Override
    public boolean isCellEditable (EventObject evento)
    {
        reemplazar = false;
        if (evento instanceof MouseEvent) {
            return ((MouseEvent) evento).getClickCount() >= getClickCountToStart();
        }
        if (evento instanceof KeyEvent) {
            char car = ((KeyEvent) evento).getKeyChar();
            reemplazar = car != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(car);
        }
        return true;
    }

    @Override
    public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
    {
        Component componente = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (value instanceof Number) {
            texto.setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            texto.setHorizontalAlignment(SwingConstants.LEFT);
        }
        if (reemplazar) {
            texto.setText("");
        } else {
            texto.setText(formatear(value));
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run ()
                {
                    texto.selectAll();
                }
            });
        }
        reemplazar = false;
        return componente;
    }

    @Override
    public Object getCellEditorValue ()
    {
        return texto.getText();
    }

    // texto del valor para editarlo: números sin formato
    private String formatear (Object value)
    {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double numero = ((Number) value).doubleValue();
            if (Double.isNaN(numero) || Double.isInfinite(numero)) {
                return "";
            }
            return BigDecimal.valueOf(numero).stripTrailingZeros().toPlainString();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }
}
