/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.spn;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.CellRendererPane;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Tabla que muestra un SpanModel como formulario: las celdas unidas se dibujan como
 * una sola, las celdas cubiertas por otra no se seleccionan ni se editan, y el
 * encabezado empieza oculto.
 * <p>
 * La acción "selectColumnCell" (los formularios la asignan a la tecla Enter) empieza
 * la edición de la celda seleccionada y pasa el foco al editor, o termina la edición
 * en curso; el cambio de celda lo hacen los formularios al soltar la tecla.
 */
public class SpanTable extends JTable
{
    private static final String ACCION_CELDA = "selectColumnCell";

    private boolean soloLectura;
    private boolean encabezadoVisible;
    // mientras la interfaz pinta las celdas no debe mover el editor de una celda unida
    private boolean pintando;
    // el próximo soltar de Enter en la tabla ya se atendió (o abrió el editor) y se descarta
    private boolean descartarEnter;
    private CellRendererPane panelUniones;

    public SpanTable (SpanModel model)
    {
        this(model, 20);
    }

    /**
     * @param model modelo del formulario
     * @param rowHeight alto de las filas en pixeles
     */
    public SpanTable (SpanModel model, int rowHeight)
    {
        super(model);
        setRowHeight(rowHeight);
        setCellSelectionEnabled(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        encabezadoVisible = false;
        JTableHeader encabezado = getTableHeader();
        encabezado.setReorderingAllowed(false);
        encabezado.setVisible(false);
        panelUniones = new CellRendererPane();
        add(panelUniones);
        getActionMap().put(ACCION_CELDA, new AbstractAction()
        {
            @Override
            public void actionPerformed (ActionEvent e)
            {
                editarCelda(e);
            }
        });
    }

    private SpanModel modelo ()
    {
        TableModel modelo = getModel();
        return modelo instanceof SpanModel ? (SpanModel) modelo : null;
    }

    private boolean celdaValida (int row, int column)
    {
        return row >= 0 && column >= 0 && row < getRowCount() && column < getColumnCount();
    }

    // columna donde empieza la celda unida que contiene a (row, column)
    private int origen (int row, int column)
    {
        SpanModel modelo = modelo();
        if (modelo == null || !celdaValida(row, column)) {
            return column;
        }
        return modelo.getSpanOrigin(row, column);
    }

    // rectángulo de la celda contando todas las columnas que ocupa
    private Rectangle getSpanRect (int row, int column, boolean includeSpacing)
    {
        Rectangle celda = getCellRect(row, column, includeSpacing);
        SpanModel modelo = modelo();
        if (modelo == null || !celdaValida(row, column)) {
            return celda;
        }
        int span = modelo.getSpan(row, column);
        if (span <= 1) {
            return celda;
        }
        int ultima = Math.min(column + span - 1, getColumnCount() - 1);
        return celda.union(getCellRect(row, ultima, includeSpacing));
    }

    /**
     * Si es false, escribir sobre una celda no empieza a editarla (se edita con la
     * acción "selectColumnCell", F2 o el ratón).
     */
    public void setIsKeyEdit (boolean keyEdit)
    {
        putClientProperty("JTable.autoStartsEdit", keyEdit);
    }

    /**
     * Muestra u oculta el encabezado de las columnas.
     */
    public void setHeaderVisible (boolean visible)
    {
        encabezadoVisible = visible;
        aplicarEncabezado();
    }

    private void aplicarEncabezado ()
    {
        JTableHeader encabezado = getTableHeader();
        if (encabezado != null) {
            encabezado.setVisible(encabezadoVisible);
        }
        Container padre = getParent();
        if (padre instanceof JViewport && padre.getParent() instanceof JScrollPane) {
            JScrollPane panel = (JScrollPane) padre.getParent();
            if (panel.getViewport() == padre && panel.getColumnHeader() != null) {
                panel.getColumnHeader().setVisible(encabezadoVisible);
            }
            panel.revalidate();
            panel.repaint();
        }
    }

    @Override
    protected void configureEnclosingScrollPane ()
    {
        super.configureEnclosingScrollPane();
        aplicarEncabezado();
    }

    /**
     * Bloquea la edición de todas las celdas mientras es true.
     */
    public void setReadOnly (boolean readOnly)
    {
        this.soloLectura = readOnly;
        if (readOnly && isEditing() && !getCellEditor().stopCellEditing()) {
            getCellEditor().cancelCellEditing();
        }
    }

    public boolean isReadOnly ()
    {
        return soloLectura;
    }

    @Override
    public boolean isCellEditable (int row, int column)
    {
        if (soloLectura) {
            return false;
        }
        SpanModel modelo = modelo();
        if (modelo != null && modelo.getDataMap(row, convertColumnIndexToModel(column)) == null) {
            return false;
        }
        return super.isCellEditable(row, column);
    }

    /**
     * Una celda cubierta por otra selecciona la celda que la cubre; avanzando a la
     * derecha desde esa celda se salta a la columna siguiente a la unión.
     */
    @Override
    public void changeSelection (int rowIndex, int columnIndex, boolean toggle, boolean extend)
    {
        SpanModel modelo = modelo();
        if (modelo != null && celdaValida(rowIndex, columnIndex)) {
            int inicio = modelo.getSpanOrigin(rowIndex, columnIndex);
            if (inicio != columnIndex) {
                int fin = inicio + modelo.getSpan(rowIndex, inicio);
                int filaActual = getSelectionModel().getLeadSelectionIndex();
                int columnaActual = getColumnModel().getSelectionModel().getLeadSelectionIndex();
                if (filaActual == rowIndex && columnaActual == inicio && fin < getColumnCount()) {
                    columnIndex = fin;
                } else {
                    columnIndex = inicio;
                }
            }
        }
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }

    @Override
    public boolean editCellAt (int row, int column, EventObject e)
    {
        int inicio = origen(row, column);
        boolean editando = super.editCellAt(row, inicio, e);
        if (editando && editorComp != null) {
            editorComp.setBounds(getSpanRect(row, inicio, false));
            editorComp.validate();
        }
        return editando;
    }

    /**
     * Cuando la edición termina con Enter en el editor (que tenía el foco), el
     * soltar de esa tecla puede no llegar a la tabla, porque el editor se quita en
     * ese momento. Los formularios cambian de celda al soltar Enter en la tabla:
     * se les avisa aquí y el soltar verdadero, si llega después, se descarta. Lo
     * mismo con el soltar del Enter que abrió el editor: no debe cambiar de celda.
     */
    @Override
    public void editingStopped (ChangeEvent e)
    {
        AWTEvent actual = EventQueue.getCurrentEvent();
        super.editingStopped(e);
        if (actual instanceof KeyEvent) {
            KeyEvent tecla = (KeyEvent) actual;
            if (tecla.getID() == KeyEvent.KEY_PRESSED && tecla.getKeyCode() == KeyEvent.VK_ENTER && tecla.getComponent() != this) {
                KeyEvent soltar = new KeyEvent(this, KeyEvent.KEY_RELEASED, tecla.getWhen(), tecla.getModifiersEx(),
                        KeyEvent.VK_ENTER, tecla.getKeyChar(), tecla.getKeyLocation());
                descartarEnter = true;
                for (KeyListener oyente : getKeyListeners()) {
                    oyente.keyReleased(soltar);
                }
            }
        }
    }

    /**
     * Si al escribir sobre una celda empieza la edición con un editor que no es un
     * campo de texto (lista, fecha), el foco pasa a ese editor.
     */
    @Override
    protected boolean processKeyBinding (KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        boolean editaba = isEditing();
        boolean atendida = super.processKeyBinding(ks, e, condition, pressed);
        // (la acción "selectColumnCell" ya pasa el foco y devuelve atendida)
        if (!editaba && !atendida && isEditing() && !(getEditorComponent() instanceof JTextComponent)) {
            enfocarEditor();
        }
        return atendida;
    }

    /**
     * Avisa a los oyentes que se soltó Enter sobre la tabla, cuando un editor terminó la edición
     * fuera de ella (p. ej. al aceptar en el diálogo de búsqueda); el soltar verdadero, si llega
     * después, se descarta.
     */
    public void avisarEnter ()
    {
        KeyEvent soltar = new KeyEvent(this, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                KeyEvent.VK_ENTER, '\n', KeyEvent.KEY_LOCATION_STANDARD);
        descartarEnter = true;
        for (KeyListener oyente : getKeyListeners()) {
            oyente.keyReleased(soltar);
        }
    }

    @Override
    protected void processKeyEvent (KeyEvent e)
    {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            descartarEnter = false;
        } else if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_ENTER && descartarEnter) {
            descartarEnter = false;
            e.consume();
            return;
        }
        super.processKeyEvent(e);
    }

    @Override
    public int getEditingColumn ()
    {
        return pintando ? -1 : super.getEditingColumn();
    }

    @Override
    public void tableChanged (TableModelEvent e)
    {
        super.tableChanged(e);
        SpanModel modelo = modelo();
        if (modelo == null || e == null || e.getType() != TableModelEvent.UPDATE) {
            return;
        }
        int columna = e.getColumn();
        if (columna < 0 || columna >= getColumnCount() || e.getFirstRow() < 0 || e.getLastRow() == Integer.MAX_VALUE) {
            return;
        }
        // la tabla solo repinta la primera columna de una celda unida
        int ultima = Math.min(e.getLastRow(), getRowCount() - 1);
        for (int row = e.getFirstRow(); row <= ultima; row++) {
            int inicio = modelo.getSpanOrigin(row, columna);
            if (modelo.getSpan(row, inicio) > 1) {
                repaint(getSpanRect(row, inicio, true));
            }
        }
    }

    @Override
    protected void paintComponent (Graphics g)
    {
        pintando = true;
        try {
            super.paintComponent(g);
        } finally {
            pintando = false;
        }
        pintarUniones(g);
    }

    // pinta encima de lo pintado por la interfaz cada celda unida a lo ancho de sus columnas
    private void pintarUniones (Graphics g)
    {
        SpanModel modelo = modelo();
        if (modelo == null || getRowCount() == 0 || getColumnCount() == 0 || panelUniones == null) {
            return;
        }
        Rectangle area = g.getClipBounds();
        if (area == null) {
            area = new Rectangle(0, 0, getWidth(), getHeight());
        }
        int primera = rowAtPoint(area.getLocation());
        if (primera < 0) {
            primera = 0;
        }
        int ultima = rowAtPoint(new Point(area.x, area.y + area.height - 1));
        if (ultima < 0) {
            ultima = getRowCount() - 1;
        }
        for (int row = primera; row <= ultima; row++) {
            for (int column = 0; column < getColumnCount(); column++) {
                int span = modelo.getSpan(row, column);
                if (span <= 1) {
                    continue;
                }
                Rectangle celda = getSpanRect(row, column, false);
                boolean enEdicion = isEditing() && getEditingRow() == row && getEditingColumn() == column;
                if (celda.intersects(area) && !enEdicion) {
                    TableCellRenderer presentador = getCellRenderer(row, column);
                    Component componente = prepareRenderer(presentador, row, column);
                    g.setColor(componente.getBackground() != null ? componente.getBackground() : getBackground());
                    g.fillRect(celda.x, celda.y, celda.width, celda.height);
                    panelUniones.paintComponent(g, componente, this, celda.x, celda.y, celda.width, celda.height, true);
                }
                column += span - 1;
            }
        }
        panelUniones.removeAll();
    }

    // acción "selectColumnCell"
    private void editarCelda (ActionEvent e)
    {
        if (isEditing()) {
            getCellEditor().stopCellEditing();
            return;
        }
        int row = getSelectionModel().getLeadSelectionIndex();
        int column = getColumnModel().getSelectionModel().getLeadSelectionIndex();
        if (!celdaValida(row, column) || !isCellEditable(row, origen(row, column))) {
            return;
        }
        if (editCellAt(row, column, e)) {
            descartarEnter = true;
            enfocarEditor();
        }
    }

    private void enfocarEditor ()
    {
        Component editor = getEditorComponent();
        if (editor == null) {
            return;
        }
        Component destino = buscarFoco(editor);
        destino.requestFocusInWindow();
        if (destino instanceof JComboBox) {
            final JComboBox<?> lista = (JComboBox<?>) destino;
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run ()
                {
                    if (isEditing() && lista.isShowing()) {
                        lista.showPopup();
                    }
                }
            });
        }
    }

    // el campo de texto o la lista dentro del editor, o el editor mismo
    private static Component buscarFoco (Component componente)
    {
        if (componente instanceof JTextComponent || componente instanceof JComboBox || !(componente instanceof Container)) {
            return componente;
        }
        for (Component hijo : ((Container) componente).getComponents()) {
            Component destino = buscarFoco(hijo);
            if (destino instanceof JTextComponent || destino instanceof JComboBox) {
                return destino;
            }
        }
        return componente;
    }
}
