/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.frm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import com.toedter.calendar.JDateChooserCellEditor;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicComboModel;
import nescer.table.mod.DynamicTableModel;
import nescer.table.utl.DataBaseManager;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.TabSettings;

/**
 * Ventana genérica de catálogo: una lista (DynamicTableModel) y, opcionalmente, el
 * detalle (otro DynamicTableModel) del registro seleccionado en la lista. Cada tabla
 * termina en un registro vacío para escribir uno nuevo; las columnas de entidades y de
 * enumeraciones se editan con listas desplegables y las fechas con un calendario.
 * Nuevo, cancelar y eliminar actúan sobre la tabla que tiene el foco; guardar guarda
 * el detalle y la lista.
 */
public class ListDetailForm extends InternalForm
{
    private DynamicTableModel modeloLista;
    private DynamicTableModel modeloDetalle;
    // campo de la entidad del detalle que apunta a la entidad de la lista
    private String campoDetalle;
    // objeto de la lista cuyo detalle se muestra (null: ninguno)
    private Object maestro;
    // tabla con el foco: 1 lista, 2 detalle
    private int tabSelect;
    private boolean saveConfig;

    /**
     * Ventana con una sola lista.
     *
     * @param title título de la ventana
     * @param list modelo de la lista
     */
    public ListDetailForm (String title, DynamicTableModel list)
    {
        this(title, list, null, null);
    }

    /**
     * Ventana con lista y detalle.
     *
     * @param title título de la ventana
     * @param list modelo de la lista
     * @param detail modelo del detalle (null: sin detalle)
     * @param detailField campo de la entidad del detalle que apunta a la entidad de la lista
     */
    public ListDetailForm (String title, DynamicTableModel list, DynamicTableModel detail, String detailField)
    {
        super();
        this.modeloLista = list;
        this.modeloDetalle = detail;
        this.campoDetalle = detailField;
        this.tabSelect = 1;
        initComponents(title);
        configurarTabla(tabLista, modeloLista);
        if (modeloDetalle != null) {
            configurarTabla(tabDetalle, modeloDetalle);
        }
        initListeners();
        enlazarModelo();
        cargarDatos();
        // configuración de las columnas
        saveConfig = false;
        TabSettings.loadColsSet(tabLista, modeloLista.getModelName());
        agregarColumnListener(tabLista);
        if (modeloDetalle != null) {
            TabSettings.loadColsSet(tabDetalle, modeloDetalle.getModelName());
            agregarColumnListener(tabDetalle);
        }
    }

    private void initComponents (String title)
    {
        tabLista = new JTable();
        JScrollPane scrLista = new JScrollPane(tabLista);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle(title);
        addInternalFrameListener(new InternalFrameAdapter()
        {
            @Override
            public void internalFrameClosed (InternalFrameEvent evt)
            {
                formInternalFrameClosed();
            }
        });

        if (modeloDetalle == null) {
            getContentPane().add(scrLista, BorderLayout.CENTER);
            setPreferredSize(new Dimension(800, 400));
        } else {
            tabDetalle = new JTable();
            JScrollPane scrDetalle = new JScrollPane(tabDetalle);
            JLabel lblDetalle = new JLabel("Detalle");
            lblDetalle.setFont(lblDetalle.getFont().deriveFont(Font.BOLD, 14f));
            lblDetalle.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            JPanel pnlDetalle = new JPanel(new BorderLayout());
            pnlDetalle.add(lblDetalle, BorderLayout.NORTH);
            pnlDetalle.add(scrDetalle, BorderLayout.CENTER);
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrLista, pnlDetalle);
            split.setResizeWeight(0.5);
            split.setContinuousLayout(true);
            getContentPane().add(split, BorderLayout.CENTER);
            setPreferredSize(new Dimension(800, 560));
        }
        pack();
    }

    // modelo, editores y presentación de una tabla
    private void configurarTabla (JTable tabla, DynamicTableModel modelo)
    {
        tabla.setModel(modelo);
        tabla.setRowHeight(25);
        tabla.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tabla.setFillsViewportHeight(true);
        tabla.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        tabla.setDefaultEditor(String.class, new FormatCellEditor());
        tabla.setDefaultEditor(Double.class, new FormatCellEditor());
        tabla.setDefaultRenderer(Double.class, new FormatCellRenderer());
        tabla.setDefaultRenderer(Date.class, new FormatCellRenderer());
        for (int i = 0; i < modelo.getColumnCount(); i++) {
            Class clase = modelo.getColumnClass(i);
            TableCellEditor editor = null;
            if (clase == null) {
                continue;
            } else if (clase.isEnum()) {
                editor = new DefaultCellEditor(new JComboBox(clase.getEnumConstants()));
            } else if (clase.isAnnotationPresent(Entity.class)) {
                editor = new EntidadCellEditor(clase, modelo);
            } else if (Date.class.isAssignableFrom(clase)) {
                editor = new JDateChooserCellEditor()
                {
                    // sin fecha elegida no se escribe nada
                    @Override
                    public boolean stopCellEditing ()
                    {
                        if (getCellEditorValue() == null) {
                            cancelCellEditing();
                            return true;
                        }
                        return super.stopCellEditing();
                    }
                };
            }
            if (editor != null) {
                tabla.getColumnModel().getColumn(tabla.convertColumnIndexToView(i)).setCellEditor(editor);
            }
        }
    }

    private void initListeners ()
    {
        tabLista.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged (ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting()) {
                    cambiarMaestro();
                }
            }
        });
        marcarTabla(tabLista, 1);
        if (tabDetalle != null) {
            marcarTabla(tabDetalle, 2);
            // los registros nuevos del detalle apuntan al registro de la lista
            modeloDetalle.addTableModelListener(new TableModelListener()
            {
                @Override
                public void tableChanged (TableModelEvent e)
                {
                    if (e.getType() == TableModelEvent.INSERT) {
                        relacionarDetalle(maestro);
                    }
                }
            });
        }
    }

    // guarda la tabla que tiene el foco
    private void marcarTabla (JTable tabla, final int numero)
    {
        tabla.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained (FocusEvent evt)
            {
                tabSelect = numero;
            }
        });
        tabla.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed (MouseEvent evt)
            {
                tabSelect = numero;
            }
        });
    }

    private void agregarColumnListener (JTable tabla)
    {
        ColumnListener listener = new ColumnListener();
        for (int i = 0; i < tabla.getColumnCount(); i++) {
            tabla.getColumnModel().getColumn(i).addPropertyChangeListener(listener);
        }
    }

    // al cerrar la ventana se guarda la configuración de las columnas
    private void formInternalFrameClosed ()
    {
        if (saveConfig) {
            TabSettings.saveColsSet(tabLista, modeloLista.getModelName());
            if (modeloDetalle != null) {
                TabSettings.saveColsSet(tabDetalle, modeloDetalle.getModelName());
            }
        }
    }

    // el modelo de la lista que necesita la ventana la recibe con setForm(ListDetailForm)
    private void enlazarModelo ()
    {
        Method metodo = buscarMetodo(modeloLista, "setForm", this);
        if (metodo != null) {
            invocar(metodo, modeloLista, this);
        }
    }

    // ***************************************************************************************

    /**
     * Vuelve a cargar la lista y el detalle del registro seleccionado.
     */
    public void cargarDatos ()
    {
        cancelarEdicion(tabLista);
        cancelarEdicion(tabDetalle);
        int fila = tabLista.getSelectedRow();
        maestro = null;
        if (modeloDetalle != null) {
            modeloDetalle.clearData();
        }
        try {
            modeloLista.cargarDatos();
        } catch (RuntimeException ex) {
            Logger.getLogger(ListDetailForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "No se pudieron cargar los datos:\n" + mensaje(ex), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        if (tabLista.getRowCount() > 0) {
            if (fila < 0 || fila >= tabLista.getRowCount()) {
                fila = 0;
            }
            tabLista.setRowSelectionInterval(fila, fila);
            tabLista.scrollRectToVisible(tabLista.getCellRect(fila, 0, true));
        }
        cambiarMaestro();
    }

    /**
     * Cambia el editor de una columna por una lista desplegable.
     *
     * @param table tabla: 1 lista, 2 detalle
     * @param model opciones de la lista desplegable
     * @param fieldName campo (columna) que se edita con la lista
     */
    public void setComboBox (int table, DynamicComboModel model, String fieldName)
    {
        setColumnEditor(table, fieldName, new DefaultCellEditor(new JComboBox(model))
        {
            // la lista abre en el valor de la fila, también si el modelo lo da como texto
            @Override
            public Component getTableCellEditorComponent (JTable tabla, Object value, boolean isSelected, int row, int column)
            {
                Object elegido = null;
                for (int i = 0; i < model.getSize() && elegido == null; i++) {
                    if (model.getElementAt(i).equals(value) || String.valueOf(model.getElementAt(i)).equals(value)) {
                        elegido = model.getElementAt(i);
                    }
                }
                return super.getTableCellEditorComponent(tabla, elegido, isSelected, row, column);
            }
        }, null);
    }

    /**
     * Cambia el editor y, si se indica, el presentador de una columna (por ejemplo los de
     * una clave).
     *
     * @param table tabla: 1 lista, 2 detalle
     * @param fieldName campo (columna) al que se aplican
     * @param editor editor de la columna
     * @param renderer presentador de la columna; null deja el que tiene
     */
    public void setColumnEditor (int table, String fieldName, TableCellEditor editor, TableCellRenderer renderer)
    {
        JTable tabla = (table == 2) ? tabDetalle : tabLista;
        DynamicTableModel modelo = (table == 2) ? modeloDetalle : modeloLista;
        if (tabla == null || modelo == null) {
            return;
        }
        int columna = modelo.findColumn(fieldName);
        if (columna < 0 || columna >= tabla.getColumnModel().getColumnCount()) {
            return;
        }
        int vista = tabla.convertColumnIndexToView(columna);
        if (vista < 0) {
            return;
        }
        if (tabla.isEditing() && tabla.getEditingColumn() == vista) {
            tabla.getCellEditor().cancelCellEditing();
        }
        tabla.getColumnModel().getColumn(vista).setCellEditor(editor);
        if (renderer != null) {
            tabla.getColumnModel().getColumn(vista).setCellRenderer(renderer);
        }
    }

    @Override
    public void nuevo ()
    {
        JTable tabla = getTabla();
        DynamicTableModel modelo = getModel();
        detenerEdicion(tabla);
        if (modelo.isReadOnly()) {
            return;
        }
        if (modelo == modeloDetalle && maestro == null) {
            JOptionPane.showMessageDialog(this, "Seleccione en la lista un registro guardado para agregarle detalle.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // se usa el registro vacío; si no hay, se agrega uno
        int fila = buscarFilaVacia(modelo);
        if (fila < 0) {
            Object nuevo = nuevoObjeto(modelo);
            if (nuevo == null) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            modelo.addRow(nuevo, DataState.EMPTY);
            fila = buscarFilaVacia(modelo);
        }
        if (fila < 0) {
            return;
        }
        int vista = tabla.convertRowIndexToView(fila);
        tabla.setRowSelectionInterval(vista, vista);
        tabla.scrollRectToVisible(tabla.getCellRect(vista, 0, true));
        tabla.requestFocusInWindow();
        for (int columna = 0; columna < tabla.getColumnCount(); columna++) {
            if (tabla.isCellEditable(vista, columna)) {
                tabla.setColumnSelectionInterval(columna, columna);
                if (tabla.editCellAt(vista, columna) && tabla.getEditorComponent() != null) {
                    tabla.getEditorComponent().requestFocusInWindow();
                }
                break;
            }
        }
    }

    @Override
    public void cancelar ()
    {
        cancelarEdicion(tabLista);
        cancelarEdicion(tabDetalle);
        if (tabSelect == 2 && modeloDetalle != null) {
            cargarDetalle(maestro);
        } else {
            cargarDatos();
        }
    }

    @Override
    public void guardar ()
    {
        detenerEdicion(tabLista);
        detenerEdicion(tabDetalle);
        boolean conDetalle = modeloDetalle != null && maestro != null;
        if (!modeloLista.DataValidate()) {
            return;
        }
        if (conDetalle && !modeloDetalle.DataValidate()) {
            return;
        }
        try {
            if (conDetalle) {
                guardarDetalle(maestro);
            }
            modeloLista.Save();
        } catch (RuntimeException ex) {
            Logger.getLogger(ListDetailForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "No se pudieron guardar los cambios:\n" + mensaje(ex), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        cargarDatos();
    }

    @Override
    public void eliminar ()
    {
        JTable tabla = getTabla();
        DynamicTableModel modelo = getModel();
        cancelarEdicion(tabla);
        if (modelo.isReadOnly()) {
            return;
        }
        int vista = tabla.getSelectedRow();
        if (vista < 0) {
            JOptionPane.showMessageDialog(this, "Seleccione el registro que desea eliminar.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int fila = tabla.convertRowIndexToModel(vista);
        // el registro vacío no se elimina
        if (modelo.getState(fila) == DataState.EMPTY) {
            return;
        }
        int opcion = JOptionPane.showConfirmDialog(this, "¿Desea eliminar el registro seleccionado?\nSe eliminará de la base de datos al guardar.",
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (opcion != JOptionPane.YES_OPTION) {
            return;
        }
        modelo.removeRow(fila);
        if (tabla.getRowCount() > 0) {
            vista = Math.min(vista, tabla.getRowCount() - 1);
            tabla.setRowSelectionInterval(vista, vista);
        }
    }

    /**
     * CARGAR vuelve a cargar los datos; las demás claves se envían al modelo de la lista
     * (Evento).
     */
    @Override
    public void evento (String key)
    {
        if (key == null) {
            return;
        }
        if (key.equalsIgnoreCase("CARGAR")) {
            cargarDatos();
            return;
        }
        detenerEdicion(tabLista);
        modeloLista.Evento(key);
    }

    /**
     * @return modelo de la tabla que tiene el foco
     */
    @Override
    public DynamicTableModel getModel ()
    {
        if (tabSelect == 2 && modeloDetalle != null) {
            return modeloDetalle;
        }
        return modeloLista;
    }

    // ***************************************************************************************

    /**
     * Carga el detalle del objeto de la lista: con el cargarDatos(objeto) propio del modelo
     * del detalle si lo tiene, si no con los registros cuyo campo de detalle es el objeto.
     *
     * @param objeto registro de la lista; null deja el detalle vacío
     */
    protected void cargarDetalle (Object objeto)
    {
        maestro = objeto;
        if (modeloDetalle == null) {
            return;
        }
        cancelarEdicion(tabDetalle);
        if (objeto == null) {
            modeloDetalle.clearData();
            return;
        }
        try {
            Method metodo = buscarMetodo(modeloDetalle, "cargarDatos", objeto);
            Class clase = claseDatos(modeloDetalle);
            EntityManager em = getEntityManager(modeloDetalle);
            if (metodo != null) {
                invocar(metodo, modeloDetalle, objeto);
            } else if (campoDetalle != null && clase != null && clase.isAnnotationPresent(Entity.class) && em != null) {
                StringBuilder jpql = new StringBuilder("SELECT d FROM ").append(nombreEntidad(clase))
                        .append(" d WHERE d.").append(campoDetalle).append(" = :maestro");
                Field id = buscarId(clase);
                if (id != null) {
                    jpql.append(" ORDER BY d.").append(id.getName());
                }
                Query query = em.createQuery(jpql.toString());
                query.setParameter("maestro", objeto);
                modeloDetalle.cargarDatos(query);
            } else {
                modeloDetalle.cargarDatos();
            }
        } catch (RuntimeException ex) {
            Logger.getLogger(ListDetailForm.class.getName()).log(Level.SEVERE, null, ex);
            modeloDetalle.clearData();
            JOptionPane.showMessageDialog(this, "No se pudo cargar el detalle:\n" + mensaje(ex), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        relacionarDetalle(objeto);
    }

    /**
     * Guarda el detalle del objeto de la lista: con el Save(objeto) propio del modelo del
     * detalle si lo tiene, si no con Save() después de relacionar los registros nuevos.
     *
     * @param objeto registro de la lista
     */
    protected void guardarDetalle (Object objeto)
    {
        Method metodo = buscarMetodo(modeloDetalle, "Save", objeto);
        if (metodo != null) {
            invocar(metodo, modeloDetalle, objeto);
        } else {
            relacionarDetalle(objeto);
            modeloDetalle.Save();
        }
    }

    // el registro de la lista cambió: se muestra su detalle
    private void cambiarMaestro ()
    {
        if (modeloDetalle == null) {
            return;
        }
        Object objeto = null;
        int vista = tabLista.getSelectedRow();
        if (vista >= 0 && vista < tabLista.getRowCount()) {
            int fila = tabLista.convertRowIndexToModel(vista);
            DataState estado = modeloLista.getState(fila);
            // solo los registros guardados tienen detalle
            if (estado == DataState.NONE || estado == DataState.UPDATE) {
                objeto = modeloLista.getRow(fila);
            }
        }
        if (objeto == maestro) {
            return;
        }
        if (maestro != null && hayCambios(modeloDetalle)) {
            cancelarEdicion(tabDetalle);
            int opcion = JOptionPane.showConfirmDialog(this, "El detalle tiene cambios sin guardar.\n¿Desea guardarlos?",
                    getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opcion == JOptionPane.YES_OPTION && modeloDetalle.DataValidate()) {
                try {
                    guardarDetalle(maestro);
                } catch (RuntimeException ex) {
                    Logger.getLogger(ListDetailForm.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(this, "No se pudo guardar el detalle:\n" + mensaje(ex), getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        cargarDetalle(objeto);
    }

    // los registros nuevos del detalle apuntan al objeto de la lista
    private void relacionarDetalle (Object objeto)
    {
        if (modeloDetalle == null || objeto == null || campoDetalle == null) {
            return;
        }
        for (int i = 0; i < modeloDetalle.getRowCount(); i++) {
            DataState estado = modeloDetalle.getState(i);
            if (estado != DataState.EMPTY && estado != DataState.NEW) {
                continue;
            }
            Object registro = modeloDetalle.getRow(i);
            if (registro == null) {
                continue;
            }
            Field campo = buscarCampo(registro.getClass(), campoDetalle);
            if (campo == null || !campo.getType().isInstance(objeto)) {
                continue;
            }
            try {
                if (campo.get(registro) == null) {
                    campo.set(registro, objeto);
                }
            } catch (IllegalAccessException ex) {
                Logger.getLogger(ListDetailForm.class.getName()).log(Level.WARNING, null, ex);
            }
        }
    }

    private boolean hayCambios (DynamicTableModel modelo)
    {
        if (!modelo.getDeleteList().isEmpty()) {
            return true;
        }
        for (int i = 0; i < modelo.getRowCount(); i++) {
            DataState estado = modelo.getState(i);
            if (estado == DataState.NEW || estado == DataState.UPDATE) {
                return true;
            }
        }
        return false;
    }

    private int buscarFilaVacia (DynamicTableModel modelo)
    {
        for (int i = modelo.getRowCount() - 1; i >= 0; i--) {
            if (modelo.getState(i) == DataState.EMPTY) {
                return i;
            }
        }
        return -1;
    }

    private JTable getTabla ()
    {
        if (tabSelect == 2 && tabDetalle != null) {
            return tabDetalle;
        }
        return tabLista;
    }

    private void detenerEdicion (JTable tabla)
    {
        if (tabla != null && tabla.isEditing() && !tabla.getCellEditor().stopCellEditing()) {
            tabla.getCellEditor().cancelCellEditing();
        }
    }

    private void cancelarEdicion (JTable tabla)
    {
        if (tabla != null && tabla.isEditing()) {
            tabla.getCellEditor().cancelCellEditing();
        }
    }

    public static String mensaje (Throwable ex)
    {
        Throwable causa = ex;
        while (causa.getCause() != null && causa.getCause() != causa) {
            causa = causa.getCause();
        }
        return causa.getMessage() != null ? causa.getMessage() : causa.toString();
    }

    // ---------------------------------------------------------------- reflexión

    // nuevo objeto vacío de la entidad del modelo; null si no es una entidad
    private Object nuevoObjeto (DynamicTableModel modelo)
    {
        Class clase = claseDatos(modelo);
        if (clase == null || !clase.isAnnotationPresent(Entity.class)) {
            return null;
        }
        try {
            return clase.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException ex) {
            Logger.getLogger(ListDetailForm.class.getName()).log(Level.WARNING, null, ex);
            return null;
        }
    }

    // clase de los registros del modelo (la que recibió en el constructor o setVarList)
    private static Class claseDatos (DynamicTableModel modelo)
    {
        if (modelo.getDataClass() != null) {
            return modelo.getDataClass();
        }
        for (int i = 0; i < modelo.getRowCount(); i++) {
            Object registro = modelo.getRow(i);
            if (registro != null) {
                return registro.getClass();
            }
        }
        return null;
    }

    // EntityManager del DataBaseManager del modelo
    private static EntityManager getEntityManager (DynamicTableModel modelo)
    {
        DataBaseManager dbm = modelo.getDataBaseManager();
        return dbm == null ? null : dbm.getEntityManager();
    }

    // método público de un parámetro que acepta el argumento (no Object)
    private static Method buscarMetodo (Object objeto, String nombre, Object argumento)
    {
        if (objeto == null || argumento == null) {
            return null;
        }
        for (Method metodo : objeto.getClass().getMethods()) {
            if (metodo.getName().equals(nombre) && metodo.getParameterCount() == 1
                    && metodo.getParameterTypes()[0] != Object.class
                    && metodo.getParameterTypes()[0].isInstance(argumento)) {
                return metodo;
            }
        }
        return null;
    }

    private static void invocar (Method metodo, Object objeto, Object argumento)
    {
        try {
            metodo.invoke(objeto, argumento);
        } catch (InvocationTargetException ex) {
            Throwable causa = ex.getCause();
            if (causa instanceof RuntimeException) {
                throw (RuntimeException) causa;
            }
            if (causa instanceof Error) {
                throw (Error) causa;
            }
            throw new IllegalStateException(causa);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Field buscarCampo (Class clase, String nombre)
    {
        for (Class actual = clase; actual != null && actual != Object.class; actual = actual.getSuperclass()) {
            try {
                Field campo = actual.getDeclaredField(nombre);
                campo.setAccessible(true);
                return campo;
            } catch (NoSuchFieldException | RuntimeException ex) {
                // se busca en la superclase
            }
        }
        return null;
    }

    private static Field buscarId (Class clase)
    {
        for (Class actual = clase; actual != null && actual != Object.class; actual = actual.getSuperclass()) {
            for (Field campo : actual.getDeclaredFields()) {
                if (campo.isAnnotationPresent(Id.class)) {
                    return campo;
                }
            }
        }
        return null;
    }

    private static String nombreEntidad (Class clase)
    {
        Entity entidad = (Entity) clase.getAnnotation(Entity.class);
        if (entidad != null && !entidad.name().isEmpty()) {
            return entidad.name();
        }
        return clase.getSimpleName();
    }

    // ---------------------------------------------------------------- clases internas

    /**
     * Editor de una columna de entidad: lista desplegable con todos los registros de la
     * entidad, leídos cada vez que empieza la edición.
     */
    private class EntidadCellEditor extends DefaultCellEditor
    {
        private Class clase;
        private DynamicTableModel modelo;

        EntidadCellEditor (Class clase, DynamicTableModel modelo)
        {
            super(new JComboBox());
            this.clase = clase;
            this.modelo = modelo;
        }

        @Override
        public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
        {
            ((JComboBox) getComponent()).setModel(new DynamicComboModel(buscarRegistros()));
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        private List buscarRegistros ()
        {
            EntityManager em = getEntityManager(modelo);
            if (em == null) {
                return new ArrayList();
            }
            try {
                String entidad = nombreEntidad(clase);
                Query query = em.createQuery("SELECT x FROM " + entidad + " x");
                List lista = new ArrayList(query.getResultList());
                final Collator collator = Collator.getInstance();
                Collections.sort(lista, new Comparator<Object>()
                {
                    @Override
                    public int compare (Object o1, Object o2)
                    {
                        return collator.compare(String.valueOf(o1), String.valueOf(o2));
                    }
                });
                return lista;
            } catch (RuntimeException ex) {
                Logger.getLogger(ListDetailForm.class.getName()).log(Level.SEVERE, null, ex);
                return new ArrayList();
            }
        }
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

    private JTable tabDetalle;
    private JTable tabLista;
}
