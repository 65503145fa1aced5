/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.spn;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import nescer.table.utl.SpanCellEditor;
import nescer.table.utl.SpanCellRenderer;

/**
 * Modelo de una tabla con forma de formulario: una cuadrícula fija con celdas de
 * etiqueta y celdas de dato (identificadas por un nombre de dato), donde una celda
 * puede ocupar varias columnas. Los datos salen de un objeto (el documento que se
 * edita), de la clase indicada en el constructor.
 * <p>
 * El constructor no llama a ningún método que las subclases puedan sobrescribir:
 * cada subclase llama a su setCellEditor() y a clearData() al final del suyo.
 */
public class SpanModel extends AbstractTableModel
{
    /**
     * Editor de las celdas, lo asignan las subclases.
     */
    protected SpanCellEditor cellEditor;

    /**
     * Presentador de las celdas, lo asignan las subclases que lo necesitan.
     */
    protected SpanCellRenderer cellRenderer;

    private String[] nombresColumna;
    private Class<?> claseDatos;
    private Object objeto;
    private boolean soloLectura;
    private Map<Long, String> mapaEtiquetas;
    private Map<Long, String> mapaDatos;
    private Map<Long, Integer> mapaUniones;

    /**
     * @param columnNames nombres de las columnas (fijan el número de columnas)
     * @param dataClass clase del objeto que contiene los datos; debe tener un
     * constructor público sin argumentos
     */
    public SpanModel (String[] columnNames, Class<?> dataClass)
    {
        this.nombresColumna = columnNames != null ? columnNames : new String[0];
        this.claseDatos = dataClass;
        this.mapaEtiquetas = new HashMap<>();
        this.mapaDatos = new HashMap<>();
        this.mapaUniones = new HashMap<>();
    }

    // clave de una celda en los mapas
    private static long clave (int row, int col)
    {
        return ((long) row << 32) | (col & 0xffffffffL);
    }

    private boolean enRango (int row, int col)
    {
        return row >= 0 && col >= 0 && col < nombresColumna.length;
    }

    // ---------------------------------------------------------------- distribución

    /**
     * La celda (row, col) es una etiqueta con el texto indicado.
     */
    public void addToLabelMap (int row, int col, String label)
    {
        mapaEtiquetas.put(clave(row, col), label);
    }

    /**
     * La celda (row, col) es una celda de dato con el identificador indicado.
     */
    public void addToDataMap (int row, int col, String dataId)
    {
        mapaDatos.put(clave(row, col), dataId);
    }

    /**
     * La celda (row, col) ocupa span columnas, contándose ella misma.
     */
    public void addToSpanMap (int row, int col, int span)
    {
        mapaUniones.put(clave(row, col), span);
    }

    /**
     * Cambia el texto de una etiqueta.
     */
    public void setLabelMap (int row, int col, String label)
    {
        mapaEtiquetas.put(clave(row, col), label);
        if (enRango(row, col)) {
            fireTableCellUpdated(row, col);
        }
    }

    /**
     * Cambia el identificador de dato de una celda.
     */
    public void setDataMap (int row, int col, String dataId)
    {
        mapaDatos.put(clave(row, col), dataId);
        if (enRango(row, col)) {
            fireTableCellUpdated(row, col);
        }
    }

    public boolean isLabelCell (int row, int col)
    {
        return mapaEtiquetas.containsKey(clave(row, col));
    }

    /**
     * @return texto de la etiqueta de la celda, o null si no es etiqueta
     */
    public String getLabelMap (int row, int col)
    {
        return mapaEtiquetas.get(clave(row, col));
    }

    /**
     * @return identificador del dato de la celda, o null (también para índices
     * fuera de la tabla, p. ej. la columna -1 de los eventos de toda la fila)
     */
    public String getDataMap (int row, int col)
    {
        return mapaDatos.get(clave(row, col));
    }

    /**
     * @return número de columnas que ocupa la celda (1 si no se unió a otras)
     */
    public int getSpan (int row, int col)
    {
        Integer span = mapaUniones.get(clave(row, col));
        return span != null && span > 1 ? span : 1;
    }

    /**
     * @return columna de la celda que cubre a (row, col): la columna donde empieza
     * la unión que la contiene, o col si no está cubierta por otra celda
     */
    public int getSpanOrigin (int row, int col)
    {
        for (int c = col - 1; c >= 0; c--) {
            if (c + getSpan(row, c) > col) {
                return c;
            }
        }
        return col;
    }

    // ---------------------------------------------------------------- objeto

    /**
     * @return el objeto que contiene los datos del formulario
     */
    public Object getObject ()
    {
        return objeto;
    }

    /**
     * Muestra los datos de otro objeto.
     */
    public void setObject (Object object)
    {
        this.objeto = object;
        fireTableDataChanged();
    }

    /**
     * Empieza un objeto nuevo (vacío) de la clase de datos.
     */
    public void clearData ()
    {
        objeto = nuevoObjeto();
        fireTableDataChanged();
    }

    private Object nuevoObjeto ()
    {
        if (claseDatos == null) {
            return null;
        }
        try {
            return claseDatos.getDeclaredConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ex) {
            throw new IllegalStateException("No se puede crear un objeto de la clase " + claseDatos.getName(), ex);
        }
    }

    /**
     * Validación de los datos antes de aceptarlos (DialogSpanForm la llama al
     * pulsar Aceptar). Las subclases la sobrescriben; por omisión todo es válido.
     *
     * @param mensaje título de la ventana que valida
     * @return true si los datos son válidos
     */
    public boolean DataValidate (String mensaje)
    {
        return true;
    }

    // ---------------------------------------------------------------- edición

    public SpanCellEditor getCellEditor ()
    {
        return cellEditor;
    }

    public SpanCellRenderer getCellRenderer ()
    {
        return cellRenderer;
    }

    public void setReadOnly (boolean readOnly)
    {
        this.soloLectura = readOnly;
    }

    public boolean isReadOnly ()
    {
        return soloLectura;
    }

    // ---------------------------------------------------------------- TableModel

    /**
     * @return la última fila usada en la distribución más uno
     */
    @Override
    public int getRowCount ()
    {
        int filas = ultimaFila(mapaEtiquetas);
        filas = Math.max(filas, ultimaFila(mapaDatos));
        return Math.max(filas, ultimaFila(mapaUniones));
    }

    private static int ultimaFila (Map<Long, ?> mapa)
    {
        int filas = 0;
        for (Long llave : mapa.keySet()) {
            filas = Math.max(filas, (int) (llave >> 32) + 1);
        }
        return filas;
    }

    @Override
    public int getColumnCount ()
    {
        return nombresColumna.length;
    }

    @Override
    public String getColumnName (int col)
    {
        if (col >= 0 && col < nombresColumna.length) {
            return nombresColumna[col];
        }
        return super.getColumnName(col);
    }

    @Override
    public boolean isCellEditable (int row, int col)
    {
        return !soloLectura && getDataMap(row, col) != null;
    }

    /**
     * Etiquetas: su texto; celdas de dato: el campo del objeto con el nombre del
     * dato (null si el objeto no lo tiene).
     */
    @Override
    public Object getValueAt (int row, int col)
    {
        if (isLabelCell(row, col)) {
            return getLabelMap(row, col);
        }
        String dato = getDataMap(row, col);
        if (dato == null || objeto == null) {
            return null;
        }
        Field campo = buscarCampo(objeto.getClass(), dato);
        if (campo == null) {
            return null;
        }
        try {
            campo.setAccessible(true);
            return campo.get(objeto);
        } catch (IllegalAccessException | RuntimeException ex) {
            return null;
        }
    }

    /**
     * Asigna el valor al campo del objeto con el nombre del dato; se ignoran los
     * datos que el objeto no tiene y los valores que no se pueden convertir.
     */
    @Override
    public void setValueAt (Object value, int row, int col)
    {
        String dato = getDataMap(row, col);
        if (dato == null || objeto == null) {
            return;
        }
        Field campo = buscarCampo(objeto.getClass(), dato);
        if (campo == null) {
            return;
        }
        try {
            Object valor = convertir(value, campo.getType());
            if (valor == null && campo.getType().isPrimitive()) {
                return;
            }
            campo.setAccessible(true);
            campo.set(objeto, valor);
        } catch (IllegalAccessException | RuntimeException ex) {
            return;
        }
        fireTableCellUpdated(row, col);
    }

    private static Field buscarCampo (Class<?> clase, String nombre)
    {
        for (Class<?> c = clase; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field campo : c.getDeclaredFields()) {
                if (campo.getName().equalsIgnoreCase(nombre)) {
                    return campo;
                }
            }
        }
        return null;
    }

    // convierte el valor del editor (a menudo texto) al tipo del campo
    private static Object convertir (Object value, Class<?> tipo)
    {
        if (value == null) {
            return null;
        }
        Class<?> envoltura = envoltura(tipo);
        if (envoltura.isInstance(value)) {
            return value;
        }
        String texto = value.toString().trim();
        if (envoltura == String.class) {
            return value.toString();
        }
        if (texto.isEmpty()) {
            return null;
        }
        if (envoltura == Integer.class) {
            return new BigDecimal(texto).intValue();
        }
        if (envoltura == Long.class) {
            return new BigDecimal(texto).longValue();
        }
        if (envoltura == Short.class) {
            return new BigDecimal(texto).shortValue();
        }
        if (envoltura == Double.class) {
            return Double.valueOf(texto);
        }
        if (envoltura == Float.class) {
            return Float.valueOf(texto);
        }
        if (envoltura == BigDecimal.class) {
            return new BigDecimal(texto);
        }
        if (envoltura == Boolean.class) {
            return Boolean.valueOf(texto);
        }
        throw new IllegalArgumentException("Valor no convertible a " + tipo.getName());
    }

    private static Class<?> envoltura (Class<?> tipo)
    {
        if (!tipo.isPrimitive()) {
            return tipo;
        }
        if (tipo == int.class) {
            return Integer.class;
        }
        if (tipo == long.class) {
            return Long.class;
        }
        if (tipo == short.class) {
            return Short.class;
        }
        if (tipo == double.class) {
            return Double.class;
        }
        if (tipo == float.class) {
            return Float.class;
        }
        if (tipo == boolean.class) {
            return Boolean.class;
        }
        if (tipo == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
