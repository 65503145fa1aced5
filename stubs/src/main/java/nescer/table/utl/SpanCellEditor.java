/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.utl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import nescer.table.spn.SpanModel;

/**
 * Editor de las celdas de un SpanModel: cada celda puede tener su propio editor
 * (lista, fecha, búsqueda, clave...) y las demás se editan como texto (el valor
 * editado es un String). La tabla solo conoce a este editor, que pasa todas las
 * llamadas al editor de la celda que se está editando y repite a sus oyentes los
 * eventos de fin y cancelación de la edición.
 */
public class SpanCellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener
{
    // marca de los campos de texto a los que ya se agregó la tecla Enter
    private static final String ENTER_INSTALADO = "SpanCellEditor.enter";

    private Map<Long, TableCellEditor> editores;
    private TableCellEditor editorTexto;
    private TableCellEditor activo;
    private Font fuente;
    private boolean editando;
    private boolean notificado;

    public SpanCellEditor ()
    {
        editores = new HashMap<>();
        editorTexto = new FormatCellEditor();
    }

    /**
     * @param fontSize tamaño de la letra de los editores
     */
    public SpanCellEditor (int fontSize)
    {
        this();
        Font base = javax.swing.UIManager.getFont("Table.font");
        if (base == null) {
            base = new Font("Tahoma", Font.PLAIN, fontSize);
        }
        fuente = base.deriveFont(Font.PLAIN, (float) fontSize);
    }

    private static long clave (int row, int col)
    {
        return ((long) row << 32) | (col & 0xffffffffL);
    }

    /**
     * Editor propio de la celda (row, col).
     */
    public void setEditor (int row, int col, TableCellEditor editor)
    {
        if (editor == null) {
            editores.remove(clave(row, col));
        } else {
            editores.put(clave(row, col), editor);
        }
    }

    // el editor de la celda: el propio o el de texto
    private TableCellEditor getEditor (int row, int col)
    {
        TableCellEditor editor = editores.get(clave(row, col));
        return editor != null ? editor : editorTexto;
    }

    // cambia el editor al que se pasan las llamadas
    private void activar (TableCellEditor editor)
    {
        if (activo == editor) {
            return;
        }
        if (activo != null) {
            activo.removeCellEditorListener(this);
        }
        activo = editor;
        activo.addCellEditorListener(this);
    }

    @Override
    public boolean isCellEditable (EventObject evento)
    {
        if (evento != null && evento.getSource() instanceof JTable) {
            JTable tabla = (JTable) evento.getSource();
            int row;
            int col;
            if (evento instanceof MouseEvent) {
                row = tabla.rowAtPoint(((MouseEvent) evento).getPoint());
                col = tabla.columnAtPoint(((MouseEvent) evento).getPoint());
            } else {
                row = tabla.getSelectionModel().getLeadSelectionIndex();
                col = tabla.getColumnModel().getSelectionModel().getLeadSelectionIndex();
            }
            if (row >= 0 && col >= 0) {
                col = tabla.convertColumnIndexToModel(col);
                if (tabla.getModel() instanceof SpanModel) {
                    col = ((SpanModel) tabla.getModel()).getSpanOrigin(row, col);
                }
                activar(getEditor(row, col));
            }
        }
        if (activo == null) {
            activar(editorTexto);
        }
        return activo.isCellEditable(evento);
    }

    @Override
    public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
    {
        activar(getEditor(row, table.convertColumnIndexToModel(column)));
        editando = true;
        Component componente = activo.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (componente != null) {
            if (fuente != null) {
                componente.setFont(fuente);
            }
            instalarEnter(componente);
        }
        return componente;
    }

    @Override
    public Object getCellEditorValue ()
    {
        return activo != null ? activo.getCellEditorValue() : null;
    }

    @Override
    public boolean shouldSelectCell (EventObject evento)
    {
        return activo == null || activo.shouldSelectCell(evento);
    }

    @Override
    public boolean stopCellEditing ()
    {
        if (activo == null) {
            editando = false;
            fireEditingStopped();
            return true;
        }
        notificado = false;
        boolean detenido = activo.stopCellEditing();
        if (detenido) {
            editando = false;
            // algunos editores no avisan al terminar: se avisa a la tabla aquí
            if (!notificado) {
                fireEditingStopped();
            }
        }
        return detenido;
    }

    @Override
    public void cancelCellEditing ()
    {
        editando = false;
        if (activo == null) {
            fireEditingCanceled();
            return;
        }
        notificado = false;
        activo.cancelCellEditing();
        if (!notificado) {
            fireEditingCanceled();
        }
    }

    // ---------------------------------------------------------------- eventos del editor de la celda

    @Override
    public void editingStopped (ChangeEvent e)
    {
        notificado = true;
        editando = false;
        fireEditingStopped();
    }

    @Override
    public void editingCanceled (ChangeEvent e)
    {
        notificado = true;
        editando = false;
        fireEditingCanceled();
    }

    // Los editores compuestos (p. ej. el de fecha) no terminan la edición con Enter:
    // a sus campos de texto se les agrega esa tecla. Los campos de texto y listas
    // sueltos ya la atienden ellos mismos o la tabla.
    private void instalarEnter (Component componente)
    {
        if (componente instanceof JTextComponent || componente instanceof JComboBox || !(componente instanceof Container)) {
            return;
        }
        for (Component hijo : ((Container) componente).getComponents()) {
            if (hijo instanceof JTextComponent) {
                JComponent campo = (JComponent) hijo;
                if (campo.getClientProperty(ENTER_INSTALADO) == null) {
                    campo.putClientProperty(ENTER_INSTALADO, Boolean.TRUE);
                    campo.addKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyPressed (KeyEvent e)
                        {
                            if (e.getKeyCode() == KeyEvent.VK_ENTER && editando) {
                                // primero el campo toma el texto escrito, luego termina la edición
                                if (e.getComponent() instanceof JTextField) {
                                    ((JTextField) e.getComponent()).postActionEvent();
                                }
                                stopCellEditing();
                                e.consume();
                            }
                        }
                    });
                }
            } else if (hijo instanceof Container) {
                instalarEnter(hijo);
            }
        }
    }
}
