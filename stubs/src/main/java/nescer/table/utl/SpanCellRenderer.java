/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.utl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import nescer.table.spn.SpanModel;

/**
 * Presentador de las celdas de un SpanModel: las etiquetas en negrita sobre el
 * fondo del panel y los datos sobre fondo blanco, con las fechas como dd/MM/yyyy
 * y los montos como #,##0.00. Una celda puede tener su propio presentador.
 */
public class SpanCellRenderer extends DefaultTableCellRenderer
{
    private Map<Long, TableCellRenderer> presentadores;
    private int tamano;
    private SimpleDateFormat formatoFecha;
    private DecimalFormat formatoMonto;

    public SpanCellRenderer ()
    {
        this(0);
    }

    /**
     * @param fontSize tamaño de la letra (0: el de la tabla)
     */
    public SpanCellRenderer (int fontSize)
    {
        super();
        this.tamano = fontSize;
        presentadores = new HashMap<>();
        formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
        formatoMonto = new DecimalFormat("#,##0.00");
    }

    private static long clave (int row, int col)
    {
        return ((long) row << 32) | (col & 0xffffffffL);
    }

    /**
     * Presentador propio de la celda (row, col).
     */
    public void setRenderer (int row, int col, TableCellRenderer renderer)
    {
        if (renderer == null) {
            presentadores.remove(clave(row, col));
        } else {
            presentadores.put(clave(row, col), renderer);
        }
    }

    @Override
    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        int col = table.convertColumnIndexToModel(column);
        Font base = table.getFont();
        if (tamano > 0 && base != null) {
            base = base.deriveFont((float) tamano);
        }

        TableCellRenderer propio = presentadores.get(clave(row, col));
        if (propio != null) {
            Component componente = propio.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            componente.setFont(base);
            return componente;
        }

        boolean dato = true;
        if (table.getModel() instanceof SpanModel) {
            dato = ((SpanModel) table.getModel()).getDataMap(row, col) != null;
        }

        if (!dato) {
            // etiqueta (o celda vacía): no se marca como seleccionada
            super.getTableCellRendererComponent(table, value, false, false, row, column);
            setFont(base != null ? base.deriveFont(Font.BOLD) : null);
            Color fondo = UIManager.getColor("Panel.background");
            setBackground(fondo != null ? fondo : new Color(238, 238, 238));
            setForeground(Color.BLACK);
            setHorizontalAlignment(SwingConstants.LEFT);
            return this;
        }

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setFont(base);
        if (!isSelected) {
            setBackground(Color.WHITE);
            setForeground(Color.BLACK);
        }
        if (value instanceof Number) {
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
        }
        return this;
    }

    @Override
    protected void setValue (Object value)
    {
        setText(formatear(value));
    }

    private String formatear (Object value)
    {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            return formatoFecha.format((Date) value);
        }
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            return formatoMonto.format(value);
        }
        return value.toString();
    }
}
