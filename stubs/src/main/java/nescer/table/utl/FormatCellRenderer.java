/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.utl;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Presentación de celdas: montos con dos decimales y separador de miles alineados a
 * la derecha, otros números a la derecha, fechas dd/MM/yyyy y el resto como texto.
 */
public class FormatCellRenderer extends DefaultTableCellRenderer
{
    private Border borde;
    private DecimalFormat formatoMonto = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
    private SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");

    public FormatCellRenderer ()
    {
        super();
    }

    /**
     * @param border borde que se pone a todas las celdas (tablas de totales)
     */
    public FormatCellRenderer (Border border)
    {
        super();
        this.borde = border;
    }

    @Override
    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component componente = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (borde != null) {
            setBorder(borde);
        }
        return componente;
    }

    @Override
    protected void setValue (Object value)
    {
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            setHorizontalAlignment(SwingConstants.RIGHT);
            setText(formatoMonto.format(value));
        } else if (value instanceof Number) {
            setHorizontalAlignment(SwingConstants.RIGHT);
            setText(value.toString());
        } else if (value instanceof Date) {
            setHorizontalAlignment(SwingConstants.LEFT);
            setText(formatoFecha.format((Date) value));
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
            setText(value == null ? "" : value.toString());
        }
    }
}
