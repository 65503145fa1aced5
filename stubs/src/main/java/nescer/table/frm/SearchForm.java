/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.frm;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Normalizer;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableRowSorter;

import nescer.table.mod.ListTableModel;
import nescer.table.utl.TabSettings;

/**
 * Diálogo modal de búsqueda sobre un ListTableModel: muestra la lista, la filtra con
 * el texto escrito y devuelve el objeto de la fila aceptada ({@code null} si se
 * canceló). El diálogo no carga los datos: el modelo se carga aparte o con
 * {@link #Busqueda()}.
 */
public class SearchForm extends JDialog
{
    private ListTableModel modelo;
    private TableRowSorter<ListTableModel> sorter;
    // objeto aceptado por el usuario
    private Object seleccion;
    // texto inicial del filtro (tecla que abrió la búsqueda)
    private String textoInicial;
    // carácter inicial que aún puede llegar repetido desde la ventana que abrió la búsqueda
    private char caracterInicial;
    private long tiempoApertura;
    // columna donde se busca; -1 = todas
    private int columnaBusqueda = -1;
    private boolean saveConfig;
    private boolean enfocarFiltro;

    /**
     * @param model lista donde se busca
     */
    public SearchForm (ListTableModel model)
    {
        super((Frame) null, "Búsqueda", true);
        this.modelo = model;
        initComponents();
        sorter = new TableRowSorter<ListTableModel>(modelo);
        tabLista.setRowSorter(sorter);
        TabSettings.loadColsSet(tabLista, modelo.getModelName());
        ColumnListener listener = new ColumnListener();
        for (int i = 0; i < tabLista.getColumnCount(); i++) {
            tabLista.getColumnModel().getColumn(i).addPropertyChangeListener(listener);
        }
        saveConfig = false;
        setSize(600, 300);
        setLocationRelativeTo(null);
    }

    private void initComponents ()
    {
        lblBuscar = new JLabel("Buscar:");
        txtBuscar = new JTextField();
        tabLista = new JTable(modelo);
        btnAceptar = new JButton("Aceptar");
        btnCancelar = new JButton("Cancelar");

        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing (WindowEvent evt)
            {
                cancelar();
            }
        });
        addWindowFocusListener(new WindowAdapter()
        {
            @Override
            public void windowGainedFocus (WindowEvent evt)
            {
                // al abrir, el foco va al texto de búsqueda
                if (enfocarFiltro) {
                    enfocarFiltro = false;
                    txtBuscar.requestFocusInWindow();
                }
            }
        });

        JPanel pnlBuscar = new JPanel(new BorderLayout(5, 0));
        pnlBuscar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        pnlBuscar.add(lblBuscar, BorderLayout.WEST);
        pnlBuscar.add(txtBuscar, BorderLayout.CENTER);

        tabLista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tabLista.setRowHeight(22);
        tabLista.setFillsViewportHeight(true);
        JScrollPane scrLista = new JScrollPane(tabLista);

        JPanel pnlBotones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlBotones.add(btnAceptar);
        pnlBotones.add(btnCancelar);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pnlBuscar, BorderLayout.NORTH);
        getContentPane().add(scrLista, BorderLayout.CENTER);
        getContentPane().add(pnlBotones, BorderLayout.SOUTH);

        btnAceptar.addActionListener(evt -> aceptar());
        btnCancelar.addActionListener(evt -> cancelar());
        txtBuscar.addActionListener(evt -> aceptar());
        txtBuscar.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate (DocumentEvent e)
            {
                filtrar();
            }

            @Override
            public void removeUpdate (DocumentEvent e)
            {
                filtrar();
            }

            @Override
            public void changedUpdate (DocumentEvent e)
            {
                filtrar();
            }
        });
        txtBuscar.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed (KeyEvent evt)
            {
                switch (evt.getKeyCode()) {
                    case KeyEvent.VK_DOWN:
                        moverSeleccion(1);
                        evt.consume();
                        break;
                    case KeyEvent.VK_UP:
                        moverSeleccion(-1);
                        evt.consume();
                        break;
                    case KeyEvent.VK_PAGE_DOWN:
                        moverSeleccion(10);
                        evt.consume();
                        break;
                    case KeyEvent.VK_PAGE_UP:
                        moverSeleccion(-10);
                        evt.consume();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void keyTyped (KeyEvent evt)
            {
                // el carácter de la tecla que abrió la búsqueda ya está en el filtro
                if (caracterInicial != 0 && evt.getWhen() < tiempoApertura
                        && Character.toUpperCase(evt.getKeyChar()) == Character.toUpperCase(caracterInicial)) {
                    evt.consume();
                }
                caracterInicial = 0;
            }
        });
        tabLista.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked (MouseEvent evt)
            {
                if (evt.getClickCount() == 2 && tabLista.rowAtPoint(evt.getPoint()) >= 0) {
                    aceptar();
                }
            }
        });
        tabLista.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "aceptarBusqueda");
        tabLista.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelarBusqueda");
        tabLista.getActionMap().put("aceptarBusqueda", new AbstractAction()
        {
            @Override
            public void actionPerformed (ActionEvent e)
            {
                aceptar();
            }
        });
        AbstractAction accionCancelar = new AbstractAction()
        {
            @Override
            public void actionPerformed (ActionEvent e)
            {
                cancelar();
            }
        };
        tabLista.getActionMap().put("cancelarBusqueda", accionCancelar);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelarBusqueda");
        getRootPane().getActionMap().put("cancelarBusqueda", accionCancelar);
    }

    /**
     * Ejecuta la búsqueda por defecto: carga todos los datos del modelo.
     */
    public void Busqueda ()
    {
        modelo.cargarDatos();
        seleccionarPrimera();
    }

    /**
     * @return objeto de la fila aceptada, o {@code null} si se canceló la búsqueda
     */
    public Object getSelectObject ()
    {
        return seleccion;
    }

    /**
     * Tecla con la que se abrió la búsqueda; una letra o un dígito inicia el filtro
     * (ENTER no).
     *
     * @param keyCode código de la tecla (KeyEvent.getKeyCode())
     */
    public void setStartChar (int keyCode)
    {
        char car = 0;
        if ((keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) || (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z)) {
            car = (char) keyCode;
        } else if (keyCode >= KeyEvent.VK_NUMPAD0 && keyCode <= KeyEvent.VK_NUMPAD9) {
            car = (char) ('0' + keyCode - KeyEvent.VK_NUMPAD0);
        }
        textoInicial = car == 0 ? "" : String.valueOf(car);
        caracterInicial = car;
    }

    /**
     * Columna de la lista donde se busca el texto del filtro.
     *
     * @param column índice de la columna del modelo; -1 busca en todas
     */
    public void setColumnaBusqueda (int column)
    {
        this.columnaBusqueda = column;
    }

    @Override
    public void setVisible (boolean visible)
    {
        if (visible) {
            seleccion = null;
            txtBuscar.setText(textoInicial == null ? "" : textoInicial);
            txtBuscar.setCaretPosition(txtBuscar.getText().length());
            if (textoInicial == null || textoInicial.isEmpty()) {
                caracterInicial = 0;
            }
            textoInicial = null;
            filtrar();
            enfocarFiltro = true;
            tiempoApertura = System.currentTimeMillis();
        } else if (isVisible() && saveConfig) {
            TabSettings.saveColsSet(tabLista, modelo.getModelName());
            saveConfig = false;
        }
        super.setVisible(visible);
    }

    // acepta la fila seleccionada y cierra el diálogo
    private void aceptar ()
    {
        if (tabLista.isEditing()) {
            tabLista.getCellEditor().stopCellEditing();
        }
        int fila = tabLista.getSelectedRow();
        if (fila < 0 && tabLista.getRowCount() > 0) {
            fila = 0;
        }
        if (fila < 0) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        seleccion = modelo.getRow(tabLista.convertRowIndexToModel(fila));
        setVisible(false);
    }

    // cierra el diálogo sin selección
    private void cancelar ()
    {
        seleccion = null;
        setVisible(false);
    }

    // aplica el texto del filtro a la lista
    private void filtrar ()
    {
        final String texto = normalizar(txtBuscar.getText().trim());
        if (texto.isEmpty()) {
            sorter.setRowFilter(null);
        } else {
            sorter.setRowFilter(new RowFilter<ListTableModel, Integer>()
            {
                @Override
                public boolean include (Entry<? extends ListTableModel, ? extends Integer> entry)
                {
                    for (int i = 0; i < entry.getValueCount(); i++) {
                        if (columnaBusqueda >= 0 && i != columnaBusqueda) {
                            continue;
                        }
                        try {
                            Object valor = entry.getValue(i);
                            if (valor != null && normalizar(valor.toString()).contains(texto)) {
                                return true;
                            }
                        } catch (RuntimeException ex) {
                            // un valor que no se puede obtener no coincide
                        }
                    }
                    return false;
                }
            });
        }
        seleccionarPrimera();
    }

    // texto en minúsculas y sin tildes para comparar
    private static String normalizar (String texto)
    {
        String sinTildes = Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return sinTildes.toLowerCase(Locale.ROOT);
    }

    private void seleccionarPrimera ()
    {
        if (tabLista.getRowCount() > 0) {
            tabLista.setRowSelectionInterval(0, 0);
            tabLista.scrollRectToVisible(tabLista.getCellRect(0, 0, true));
        }
    }

    private void moverSeleccion (int delta)
    {
        int filas = tabLista.getRowCount();
        if (filas == 0) {
            return;
        }
        int fila = Math.max(0, Math.min(filas - 1, tabLista.getSelectedRow() + delta));
        tabLista.setRowSelectionInterval(fila, fila);
        tabLista.scrollRectToVisible(tabLista.getCellRect(fila, 0, true));
    }

    class ColumnListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange (PropertyChangeEvent e)
        {
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }

    private JButton btnAceptar;
    private JButton btnCancelar;
    private JLabel lblBuscar;
    private JTable tabLista;
    private JTextField txtBuscar;
}
