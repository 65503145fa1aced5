/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.utl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import nescer.table.frm.SearchForm;
import nescer.table.mod.ListTableModel;
import nescer.table.spn.SpanTable;

/**
 * Editor de celdas que elige un objeto de un ListTableModel: al empezar la edición
 * abre un SearchForm (iniciado con la tecla pulsada) y el valor de la celda es el
 * objeto aceptado.
 */
public class SearchCellEditor extends AbstractCellEditor implements TableCellEditor
{
    private ListTableModel modelo;
    private int columna;
    private SearchForm busqueda;
    private JTextField texto;
    private Object valor;
    private int teclaInicio;

    /**
     * @param model lista ya cargada donde se busca
     */
    public SearchCellEditor (ListTableModel model)
    {
        this(model, -1);
    }

    /**
     * @param model lista ya cargada donde se busca
     * @param column columna de la lista donde se busca el texto escrito
     */
    public SearchCellEditor (ListTableModel model, int column)
    {
        this.modelo = model;
        this.columna = column;
        texto = new JTextField();
        texto.setEditable(false);
        texto.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    }

    @Override
    public boolean isCellEditable (EventObject evento)
    {
        teclaInicio = KeyEvent.VK_ENTER;
        if (evento instanceof MouseEvent) {
            return ((MouseEvent) evento).getClickCount() >= 2;
        }
        if (evento instanceof KeyEvent) {
            teclaInicio = ((KeyEvent) evento).getKeyCode();
        }
        return true;
    }

    @Override
    public Component getTableCellEditorComponent (final JTable table, Object value, boolean isSelected, final int row, final int column)
    {
        valor = value;
        texto.setText(value == null ? "" : value.toString());
        final int tecla = teclaInicio;
        teclaInicio = KeyEvent.VK_ENTER;
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run ()
            {
                buscar(table, row, column, tecla);
            }
        });
        return texto;
    }

    @Override
    public Object getCellEditorValue ()
    {
        return valor;
    }

    // abre la búsqueda debajo de la celda y termina la edición con el objeto elegido
    private void buscar (JTable table, int row, int column, int tecla)
    {
        if (!table.isEditing() || table.getEditingRow() != row || table.getEditingColumn() != column) {
            return;
        }
        if (busqueda == null) {
            busqueda = new SearchForm(modelo);
            busqueda.setColumnaBusqueda(columna);
        }
        Rectangle celda = table.getCellRect(row, column, true);
        Point punto = new Point(celda.x, celda.y + celda.height);
        SwingUtilities.convertPointToScreen(punto, table);
        busqueda.setStartChar(tecla);
        busqueda.setSize(Math.max(600, celda.width), 250);
        busqueda.setLocation(punto);
        busqueda.setVisible(true);
        Object seleccion = busqueda.getSelectObject();
        if (seleccion != null) {
            valor = seleccion;
            stopCellEditing();
            // en un formulario la elección cuenta como el Enter que termina la celda
            if (table instanceof SpanTable) {
                ((SpanTable) table).avisarEnter();
            }
        } else {
            cancelCellEditing();
        }
        table.requestFocusInWindow();
    }
}
