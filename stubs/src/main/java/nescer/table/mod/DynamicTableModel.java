/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.mod;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.validation.constraints.NotNull;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;
import nescer.table.enu.DataState;
import nescer.table.enu.EnumInterface;
import nescer.table.utl.DataBaseManager;

/**
 * Modelo de tabla cuyos registros son entidades JPA envueltas en StructTable con su estado.
 * Las columnas se obtienen de los campos anotados con DisplayName/DisplayEnum de la entidad;
 * las subclases pueden reemplazarlas asignando columnNames/columnTitles y sus propios
 * getValueAt/setValueAt.
 */
public class DynamicTableModel extends AbstractTableModel
{
    /** Nombre de la columna de filtro (columna 0 en modo filtro). */
    private static final String COLUMNA_FILTRO = "filtro";

    protected String[] columnNames;
    protected String[] columnTitles;
    protected List<StructTable> dataList;
    protected List<Integer> listaEliminar;

    private Class dataClass;
    private DataBaseManager dbm;
    private boolean filtro;
    private boolean readOnly;
    private boolean deleteData;
    private String idKey;
    private String idFilter;
    private String idRoot;
    private Map<String, Object> parameterFields;
    private List<Columna> columnasEntidad;
    private Map<String, Columna> columnas;

    public DynamicTableModel ()
    {
        columnNames = new String[0];
        columnTitles = new String[0];
        dataList = new ArrayList<>();
        listaEliminar = new ArrayList<>();
        deleteData = true;
        parameterFields = new LinkedHashMap<>();
        columnasEntidad = new ArrayList<>();
        columnas = new HashMap<>();
    }

    public DynamicTableModel (Class dataClass, DataBaseManager dbm)
    {
        this();
        iniciarVariables(dataClass, dbm, false);
    }

    public DynamicTableModel (Class dataClass, boolean filtro, DataBaseManager dbm)
    {
        this();
        iniciarVariables(dataClass, dbm, filtro);
    }

    // ---------------------------------------------------------------- configuración

    /**
     * Establece la clase de los registros, el acceso a la base de datos y el modo filtro
     * (columna 0 con la llave de filtro de cada registro). Las columnas se derivan de las
     * anotaciones de la clase.
     */
    public void setVarList (Class dataClass, DataBaseManager dbm, boolean filtro)
    {
        iniciarVariables(dataClass, dbm, filtro);
        fireTableStructureChanged();
    }

    private void iniciarVariables (Class dataClass, DataBaseManager dbm, boolean filtro)
    {
        this.dataClass = dataClass;
        this.dbm = dbm;
        this.filtro = filtro;
        this.idKey = null;
        this.idFilter = null;
        this.idRoot = null;
        parameterFields.clear();
        dataList.clear();
        listaEliminar.clear();

        columnasEntidad = Columna.leerColumnas(dataClass);
        columnas.clear();
        int inicio = filtro ? 1 : 0;
        String[] nombres = new String[columnasEntidad.size() + inicio];
        String[] titulos = new String[columnasEntidad.size() + inicio];
        if (filtro) {
            nombres[0] = COLUMNA_FILTRO;
            titulos[0] = "";
        }
        for (int i = 0; i < columnasEntidad.size(); i++) {
            Columna columna = columnasEntidad.get(i);
            nombres[i + inicio] = columna.nombre;
            titulos[i + inicio] = columna.titulo;
            columnas.put(columna.nombre, columna);
        }
        columnNames = nombres;
        columnTitles = titulos;
    }

    /**
     * Campo que contiene el id de la entidad (para la lista de registros a eliminar).
     */
    public void setIdKey (String fieldName)
    {
        this.idKey = fieldName;
    }

    /**
     * Campo cuyo valor se usa como llave de filtro de los registros cargados.
     */
    public void setIdFilter (String fieldName)
    {
        this.idFilter = fieldName;
    }

    /**
     * Campo id de la jerarquía en el modo filtro.
     */
    public void setIdRoot (String fieldName)
    {
        this.idRoot = fieldName;
    }

    /**
     * Valor fijo de un campo: se asigna a los registros nuevos y filtra la carga de cargarDatos().
     */
    public void setParameterField (String fieldName, Object value)
    {
        parameterFields.put(fieldName, value);
    }

    /**
     * Indica si removeRow(int) guarda el id de los registros persistidos para eliminarlos al guardar.
     */
    public void setDeleteData (boolean value)
    {
        this.deleteData = value;
    }

    public void setReadOnly (boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly ()
    {
        return readOnly;
    }

    // ---------------------------------------------------------------- TableModel

    @Override
    public int getRowCount ()
    {
        return dataList.size();
    }

    @Override
    public int getColumnCount ()
    {
        if (columnTitles != null) {
            return columnTitles.length;
        }
        return (columnNames != null) ? columnNames.length : 0;
    }

    /**
     * An index out of range or a null title gives an empty string in this stub, whereas
     * AbstractTableModel's own getColumnName names every column with spreadsheet letters such as
     * "A", "B" and "C".
     */
    @Override
    public String getColumnName (int column)
    {
        String nombre = null;
        if (columnTitles != null && column >= 0 && column < columnTitles.length) {
            nombre = columnTitles[column];
        } else if (columnNames != null && column >= 0 && column < columnNames.length) {
            nombre = columnNames[column];
        }
        return (nombre != null) ? nombre : "";
    }

    /**
     * Busca la columna por nombre de campo (columnNames) y luego por título.
     */
    @Override
    public int findColumn (String columnName)
    {
        return buscarColumna(columnNames, columnTitles, columnName);
    }

    /**
     * AbstractTableModel reports Object.class for every column, while this stub reports
     * String.class for the filter column and the field's class, boxed, or the DisplayEnum class
     * for entity columns.
     */
    @Override
    public Class<?> getColumnClass (int column)
    {
        if (esColumnaFiltro(column)) {
            return String.class;
        }
        Columna columna = getColumna(column);
        if (columna != null) {
            return columna.getClase();
        }
        return Object.class;
    }

    @Override
    public Object getValueAt (int row, int column)
    {
        if (row < 0 || row >= dataList.size()) {
            return null;
        }
        if (esColumnaFiltro(column)) {
            return dataList.get(row).getIdfiltro();
        }
        Columna columna = getColumna(column);
        if (columna != null) {
            return columna.getValor(dataList.get(row).getObject());
        }
        return null;
    }

    @Override
    public void setValueAt (Object value, int row, int column)
    {
        if (row < 0 || row >= dataList.size()) {
            return;
        }
        Columna columna = getColumna(column);
        if (columna == null || esColumnaFiltro(column)) {
            return;
        }
        if (columna.setValor(dataList.get(row).getObject(), value)) {
            setUpdate(row);
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public boolean isCellEditable (int row, int column)
    {
        if (readOnly || esColumnaFiltro(column)) {
            return false;
        }
        Columna columna = getColumna(column);
        if (columna != null) {
            return columna.editable;
        }
        return true;
    }

    private Columna getColumna (int column)
    {
        if (columnNames == null || column < 0 || column >= columnNames.length || columnNames[column] == null) {
            return null;
        }
        return columnas.get(columnNames[column]);
    }

    private boolean esColumnaFiltro (int column)
    {
        return filtro && columnNames != null && column >= 0 && column < columnNames.length
                && COLUMNA_FILTRO.equals(columnNames[column]);
    }

    // ---------------------------------------------------------------- registros

    public Object getRow (int row)
    {
        if (row < 0 || row >= dataList.size()) {
            return null;
        }
        return dataList.get(row).getObject();
    }

    public DataState getState (int row)
    {
        if (row < 0 || row >= dataList.size()) {
            return null;
        }
        return dataList.get(row).getState();
    }

    /**
     * Marca el registro como modificado: NONE pasa a UPDATE, EMPTY pasa a NEW (y se agrega un
     * nuevo registro vacío si el modelo no es de solo lectura). No dispara eventos de la celda.
     */
    public void setUpdate (int row)
    {
        if (row < 0 || row >= dataList.size()) {
            return;
        }
        StructTable registro = dataList.get(row);
        if (registro.getState() == DataState.NONE) {
            registro.setState(DataState.UPDATE);
        } else if (registro.getState() == DataState.EMPTY) {
            registro.setState(DataState.NEW);
            if (!readOnly && !existeRegistroVacio()) {
                agregarRegistroVacio(registro.getIdfiltro());
            }
        }
    }

    /**
     * Agrega un registro vacío (EMPTY) al final.
     */
    public void addRow (Object object)
    {
        addRow(object, DataState.EMPTY);
    }

    public void addRow (Object object, DataState state)
    {
        addRow(object, state, "0");
    }

    public void addRow (Object object, DataState state, String idfiltro)
    {
        if (state == DataState.EMPTY || state == DataState.NEW) {
            aplicarParametros(object);
        }
        dataList.add(new StructTable(object, state, idfiltro));
        int fila = dataList.size() - 1;
        fireTableRowsInserted(fila, fila);
    }

    /**
     * Elimina el registro; si ya estaba guardado su id se agrega a la lista de eliminados.
     */
    public void removeRow (int row)
    {
        if (row < 0 || row >= dataList.size()) {
            return;
        }
        StructTable registro = dataList.get(row);
        if (deleteData && (registro.getState() == DataState.NONE || registro.getState() == DataState.UPDATE)) {
            Integer id = leerId(registro.getObject());
            if (id != null && id != 0 && !listaEliminar.contains(id)) {
                listaEliminar.add(id);
            }
        }
        dataList.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /**
     * Elimina el registro y agrega el id indicado (si no es 0) a la lista de eliminados.
     */
    public void removeRow (int row, int id)
    {
        if (row < 0 || row >= dataList.size()) {
            return;
        }
        if (id != 0 && !listaEliminar.contains(id)) {
            listaEliminar.add(id);
        }
        dataList.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public List<Integer> getDeleteList ()
    {
        return listaEliminar;
    }

    /**
     * Elimina todos los registros y la lista de eliminados.
     */
    public void clearData ()
    {
        dataList.clear();
        listaEliminar.clear();
        fireTableDataChanged();
    }

    /**
     * Nueva lista con los objetos de los registros (sin el registro vacío).
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getDataList ()
    {
        List<T> lista = new ArrayList<>();
        for (StructTable registro : dataList) {
            if (registro.getState() != DataState.EMPTY) {
                lista.add((T) registro.getObject());
            }
        }
        return lista;
    }

    /**
     * Clase de los registros del modelo (la que recibió en el constructor o setVarList).
     */
    public Class getDataClass ()
    {
        return dataClass;
    }

    /**
     * Acceso a la base de datos del modelo.
     */
    public DataBaseManager getDataBaseManager ()
    {
        return dbm;
    }

    /**
     * Llave con la que se guarda la configuración de columnas de la tabla.
     */
    public String getModelName ()
    {
        return nombreModelo(getClass(), DynamicTableModel.class, dataClass);
    }

    // ---------------------------------------------------------------- carga y guardado

    /**
     * Carga todos los registros de la clase (filtrados por los setParameterField) y agrega un
     * registro vacío si el modelo no es de solo lectura.
     */
    public void cargarDatos ()
    {
        clearData();
        if (dbm == null || dataClass == null) {
            return;
        }
        Query query;
        try {
            query = crearConsulta(dbm.getEntityManager());
        } catch (RuntimeException ex) {
            Logger.getLogger(DynamicTableModel.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        cargarResultados(query);
    }

    /**
     * Carga los registros que devuelve la consulta y agrega un registro vacío si el modelo no es
     * de solo lectura.
     */
    public void cargarDatos (Query query)
    {
        clearData();
        if (query != null) {
            cargarResultados(query);
        }
    }

    private Query crearConsulta (EntityManager em)
    {
        String entidad = Columna.nombreEntidad(dataClass);
        StringBuilder condicion = new StringBuilder();
        List<Object> valores = new ArrayList<>();
        for (Map.Entry<String, Object> parametro : parameterFields.entrySet()) {
            if (Columna.buscarCampo(dataClass, parametro.getKey()) == null) {
                continue;
            }
            condicion.append(condicion.length() == 0 ? " WHERE " : " AND ");
            if (parametro.getValue() == null) {
                condicion.append("e.").append(parametro.getKey()).append(" IS NULL");
            } else {
                condicion.append("e.").append(parametro.getKey()).append(" = :p").append(valores.size());
                valores.add(parametro.getValue());
            }
        }
        Query query;
        if (condicion.length() == 0) {
            try {
                query = em.createNamedQuery(entidad + ".findAll");
            } catch (IllegalArgumentException ex) {
                query = em.createQuery("SELECT e FROM " + entidad + " e");
            }
        } else {
            query = em.createQuery("SELECT e FROM " + entidad + " e" + condicion);
            for (int i = 0; i < valores.size(); i++) {
                query.setParameter("p" + i, valores.get(i));
            }
        }
        return query;
    }

    private void cargarResultados (Query query)
    {
        try {
            // Los controladores guardan con otro EntityManager: se leen los datos actuales.
            query.setHint("eclipselink.refresh", "true");
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(DynamicTableModel.class.getName()).log(Level.FINE, null, ex);
        }
        List<?> resultados = query.getResultList();
        for (Object objeto : resultados) {
            dataList.add(new StructTable(objeto, DataState.NONE, llaveFiltro(objeto)));
        }
        fireTableDataChanged();
        if (!readOnly) {
            agregarRegistroVacio("0");
        }
    }

    /**
     * Guarda los cambios con el controlador de la clase de los registros.
     */
    public void Save ()
    {
        JpaController controller = null;
        if (dbm != null && dataClass != null) {
            controller = dbm.getJpaController(dataClass);
        }
        Save(controller);
    }

    /**
     * Guarda los cambios: elimina los ids de la lista de eliminados, crea los registros NEW y
     * actualiza los UPDATE; los registros guardados quedan en estado NONE.
     */
    public void Save (JpaController controller)
    {
        if (controller == null) {
            Logger.getLogger(DynamicTableModel.class.getName()).log(Level.WARNING,
                    "No hay controlador para guardar {0}", dataClass);
            return;
        }
        for (Integer id : new ArrayList<>(listaEliminar)) {
            controller.destroy(id);
            listaEliminar.remove(id);
        }
        for (StructTable registro : dataList) {
            Object objeto = registro.getObject();
            if (registro.getState() == DataState.NEW) {
                aplicarParametros(objeto);
                Integer id = leerId(objeto);
                if (id == null || id == 0) {
                    controller.create(objeto);
                }
                registro.setState(DataState.NONE);
            } else if (registro.getState() == DataState.UPDATE) {
                controller.edit(objeto);
                registro.setState(DataState.NONE);
            }
        }
    }

    /**
     * Valida los registros nuevos y modificados: los campos de las columnas marcados con NotNull
     * deben tener valor. Muestra el mensaje del primer error.
     */
    public boolean DataValidate ()
    {
        for (StructTable registro : dataList) {
            if (registro.getState() != DataState.NEW && registro.getState() != DataState.UPDATE) {
                continue;
            }
            for (Columna columna : columnasEntidad) {
                NotNull requerido = columna.campo.getAnnotation(NotNull.class);
                if (requerido != null && dataClass.isInstance(registro.getObject()) && columna.leer(registro.getObject()) == null) {
                    String mensaje = requerido.message();
                    if (mensaje == null || mensaje.isEmpty() || mensaje.startsWith("{")) {
                        mensaje = "Debe especificar " + columna.titulo;
                    }
                    JOptionPane.showMessageDialog(null, mensaje, "Aviso", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Comando de la ventana que contiene el modelo: "CARGAR" vuelve a cargar los datos.
     */
    public void Evento (String key)
    {
        if (key != null && key.equalsIgnoreCase("CARGAR")) {
            cargarDatos();
        }
    }

    // ---------------------------------------------------------------- auxiliares

    private boolean existeRegistroVacio ()
    {
        for (StructTable registro : dataList) {
            if (registro.getState() == DataState.EMPTY) {
                return true;
            }
        }
        return false;
    }

    private void agregarRegistroVacio (String idfiltro)
    {
        Object nuevo = Columna.nuevoObjeto(dataClass);
        if (nuevo == null) {
            return;
        }
        if (idfiltro == null || "0".equals(idfiltro)) {
            addRow(nuevo);
        } else {
            addRow(nuevo, DataState.EMPTY, idfiltro);
        }
    }

    private void aplicarParametros (Object objeto)
    {
        if (objeto == null) {
            return;
        }
        for (Map.Entry<String, Object> parametro : parameterFields.entrySet()) {
            Field campo = Columna.buscarCampo(objeto.getClass(), parametro.getKey());
            if (campo != null) {
                try {
                    campo.set(objeto, Columna.convertirValor(parametro.getValue(), campo.getType()));
                } catch (IllegalAccessException | IllegalArgumentException ex) {
                    Logger.getLogger(DynamicTableModel.class.getName()).log(Level.WARNING, null, ex);
                }
            }
        }
    }

    private String llaveFiltro (Object objeto)
    {
        if (idFilter != null && objeto != null) {
            Object valor = Columna.leerCampo(objeto, Columna.buscarCampo(objeto.getClass(), idFilter));
            if (valor != null) {
                return valor.toString();
            }
        }
        return "0";
    }

    /**
     * Id del objeto: el campo de setIdKey o, si no se indicó, el campo anotado con Id.
     * Devuelve null si no se conoce.
     */
    private Integer leerId (Object objeto)
    {
        if (objeto == null) {
            return null;
        }
        Field campo = (idKey != null) ? Columna.buscarCampo(objeto.getClass(), idKey) : Columna.buscarId(objeto.getClass());
        Object valor = Columna.leerCampo(objeto, campo);
        if (valor instanceof Number) {
            return ((Number) valor).intValue();
        }
        return null;
    }

    static int buscarColumna (String[] nombres, String[] titulos, String columnName)
    {
        if (columnName == null) {
            return -1;
        }
        int indice = buscarTexto(nombres, columnName, false);
        if (indice < 0) {
            indice = buscarTexto(nombres, columnName, true);
        }
        if (indice < 0) {
            indice = buscarTexto(titulos, columnName, false);
        }
        if (indice < 0) {
            indice = buscarTexto(titulos, columnName, true);
        }
        return indice;
    }

    private static int buscarTexto (String[] textos, String texto, boolean ignorarMayusculas)
    {
        if (textos == null) {
            return -1;
        }
        for (int i = 0; i < textos.length; i++) {
            if (textos[i] != null && (ignorarMayusculas ? textos[i].equalsIgnoreCase(texto) : textos[i].equals(texto))) {
                return i;
            }
        }
        return -1;
    }

    static String nombreModelo (Class clase, Class base, Class dataClass)
    {
        String nombre = clase.getSimpleName();
        if ((clase == base || nombre.isEmpty()) && dataClass != null) {
            return dataClass.getSimpleName();
        }
        if (nombre.endsWith("TableModel") && nombre.length() > "TableModel".length()) {
            nombre = nombre.substring(0, nombre.length() - "TableModel".length());
        }
        return nombre.isEmpty() ? base.getSimpleName() : nombre;
    }

    /**
     * Columna derivada de un campo anotado con DisplayName (y DisplayEnum) de la entidad.
     * Los campos se leen y escriben directamente por reflexión.
     */
    static class Columna
    {
        Field campo;
        String nombre;
        String titulo;
        boolean editable;
        Class<?> claseEnum;

        Columna (Field campo, String titulo, boolean editable, Class<?> claseEnum)
        {
            this.campo = campo;
            this.nombre = campo.getName();
            this.titulo = titulo;
            this.editable = editable;
            this.claseEnum = claseEnum;
        }

        static List<Columna> leerColumnas (Class<?> dataClass)
        {
            List<Columna> lista = new ArrayList<>();
            if (dataClass == null) {
                return lista;
            }
            for (Field campo : dataClass.getDeclaredFields()) {
                DisplayName nombre = campo.getAnnotation(DisplayName.class);
                if (nombre == null || Modifier.isStatic(campo.getModifiers()) || !hacerAccesible(campo)) {
                    continue;
                }
                DisplayEnum enumeracion = campo.getAnnotation(DisplayEnum.class);
                lista.add(new Columna(campo, nombre.displayName(), nombre.edit(),
                        (enumeracion != null) ? enumeracion.enumClass() : null));
            }
            return lista;
        }

        /** Clase de la columna: la enumeración o el tipo del campo. */
        Class<?> getClase ()
        {
            if (claseEnum != null) {
                return claseEnum;
            }
            return claseObjeto(campo.getType());
        }

        /** Valor guardado en el campo. */
        Object leer (Object objeto)
        {
            return leerCampo(objeto, campo);
        }

        /** Valor a mostrar: los números de las columnas DisplayEnum se convierten en la constante. */
        Object getValor (Object objeto)
        {
            Object valor = leer(objeto);
            if (claseEnum != null && valor instanceof Number) {
                return aEnum(((Number) valor).intValue());
            }
            return valor;
        }

        /** Escribe el valor convertido al tipo del campo; false si no se pudo convertir. */
        boolean setValor (Object objeto, Object value)
        {
            if (objeto == null) {
                return false;
            }
            Object valor;
            try {
                if (claseEnum != null && value != null && !campo.getType().isInstance(value)) {
                    Integer numero = aNumero(value);
                    valor = (numero != null) ? convertirValor(numero, campo.getType()) : null;
                } else {
                    valor = convertirValor(value, campo.getType());
                }
            } catch (IllegalArgumentException ex) {
                return false;
            }
            if (valor == null && campo.getType().isPrimitive()) {
                return false;
            }
            try {
                campo.set(objeto, valor);
                return true;
            } catch (IllegalAccessException | IllegalArgumentException ex) {
                return false;
            }
        }

        private Object aEnum (int numero)
        {
            Object[] constantes = claseEnum.getEnumConstants();
            if (constantes == null || constantes.length == 0) {
                return numero;
            }
            if (constantes[0] instanceof EnumInterface) {
                return ((EnumInterface) constantes[0]).getData(numero);
            }
            return (numero >= 0 && numero < constantes.length) ? constantes[numero] : null;
        }

        private Integer aNumero (Object value)
        {
            if (value instanceof EnumInterface) {
                return ((EnumInterface) value).getValue();
            }
            if (value instanceof Enum) {
                return ((Enum) value).ordinal();
            }
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            String texto = value.toString().trim();
            if (texto.isEmpty()) {
                return null;
            }
            Object[] constantes = claseEnum.getEnumConstants();
            if (constantes != null) {
                for (Object constante : constantes) {
                    if (constante.toString().equalsIgnoreCase(texto) || ((Enum) constante).name().equalsIgnoreCase(texto)) {
                        return aNumero(constante);
                    }
                }
            }
            return Integer.valueOf(texto);
        }

        static Class<?> claseObjeto (Class<?> tipo)
        {
            if (!tipo.isPrimitive()) {
                return tipo;
            }
            if (tipo == int.class) {
                return Integer.class;
            } else if (tipo == long.class) {
                return Long.class;
            } else if (tipo == short.class) {
                return Short.class;
            } else if (tipo == byte.class) {
                return Byte.class;
            } else if (tipo == double.class) {
                return Double.class;
            } else if (tipo == float.class) {
                return Float.class;
            } else if (tipo == boolean.class) {
                return Boolean.class;
            } else if (tipo == char.class) {
                return Character.class;
            }
            return tipo;
        }

        /**
         * Convierte el valor al tipo indicado (texto a número o fecha, número a otro tipo numérico).
         * Lanza IllegalArgumentException si no es posible.
         */
        static Object convertirValor (Object value, Class<?> tipo)
        {
            if (value == null || "".equals(value)) {
                return null;
            }
            Class<?> clase = claseObjeto(tipo);
            if (clase.isInstance(value)) {
                return value;
            }
            if (clase == String.class) {
                return value.toString();
            }
            if (value instanceof EnumInterface && Number.class.isAssignableFrom(clase)) {
                return convertirNumero(((EnumInterface) value).getValue(), clase);
            }
            if (value instanceof Number && Number.class.isAssignableFrom(clase)) {
                return convertirNumero((Number) value, clase);
            }
            if (value instanceof Date && Date.class.isAssignableFrom(clase)) {
                return convertirFecha((Date) value, clase);
            }
            if (value instanceof String) {
                String texto = ((String) value).trim();
                if (texto.isEmpty()) {
                    return null;
                }
                if (Number.class.isAssignableFrom(clase)) {
                    return convertirNumero(new BigDecimal(texto.replace(",", "")), clase);
                }
                if (clase == Boolean.class) {
                    return texto.equalsIgnoreCase("true") || texto.equalsIgnoreCase("si") || texto.equals("1");
                }
                if (clase == Character.class) {
                    return texto.charAt(0);
                }
                if (Date.class.isAssignableFrom(clase)) {
                    return convertirFecha(leerFecha(texto), clase);
                }
            }
            throw new IllegalArgumentException("No se puede convertir " + value + " a " + clase.getName());
        }

        private static Object convertirNumero (Number numero, Class<?> clase)
        {
            if (clase == Integer.class) {
                return numero.intValue();
            } else if (clase == Long.class) {
                return numero.longValue();
            } else if (clase == Short.class) {
                return numero.shortValue();
            } else if (clase == Byte.class) {
                return numero.byteValue();
            } else if (clase == Double.class) {
                return numero.doubleValue();
            } else if (clase == Float.class) {
                return numero.floatValue();
            } else if (clase == BigDecimal.class) {
                return new BigDecimal(numero.toString());
            } else if (clase == BigInteger.class) {
                return new BigDecimal(numero.toString()).toBigInteger();
            }
            throw new IllegalArgumentException("Tipo numérico no soportado: " + clase.getName());
        }

        private static Date leerFecha (String texto)
        {
            String[] formatos = {"dd/MM/yyyy", "dd-MM-yyyy", "yyyy-MM-dd", "dd-MMM-yyyy"};
            for (String formato : formatos) {
                SimpleDateFormat formatoFecha = new SimpleDateFormat(formato);
                formatoFecha.setLenient(false);
                try {
                    return formatoFecha.parse(texto);
                } catch (ParseException ex) {
                    Logger.getLogger(DynamicTableModel.class.getName()).log(Level.FINEST, null, ex);
                }
            }
            throw new IllegalArgumentException("Fecha no válida: " + texto);
        }

        private static Object convertirFecha (Date fecha, Class<?> clase)
        {
            if (clase == java.sql.Date.class) {
                return new java.sql.Date(fecha.getTime());
            } else if (clase == java.sql.Timestamp.class) {
                return new java.sql.Timestamp(fecha.getTime());
            } else if (clase == java.sql.Time.class) {
                return new java.sql.Time(fecha.getTime());
            }
            return fecha;
        }

        static boolean hacerAccesible (Field campo)
        {
            try {
                campo.setAccessible(true);
                return true;
            } catch (RuntimeException ex) {
                return false;
            }
        }

        /** Campo con ese nombre en la clase o sus superclases; null si no existe. */
        static Field buscarCampo (Class<?> clase, String nombre)
        {
            if (nombre == null) {
                return null;
            }
            for (Class<?> actual = clase; actual != null && actual != Object.class; actual = actual.getSuperclass()) {
                try {
                    Field campo = actual.getDeclaredField(nombre);
                    return hacerAccesible(campo) ? campo : null;
                } catch (NoSuchFieldException ex) {
                    Logger.getLogger(DynamicTableModel.class.getName()).log(Level.FINEST, null, ex);
                }
            }
            return null;
        }

        /** Campo anotado con Id en la clase o sus superclases; null si no existe. */
        static Field buscarId (Class<?> clase)
        {
            for (Class<?> actual = clase; actual != null && actual != Object.class; actual = actual.getSuperclass()) {
                for (Field campo : actual.getDeclaredFields()) {
                    if (campo.isAnnotationPresent(Id.class)) {
                        return hacerAccesible(campo) ? campo : null;
                    }
                }
            }
            return null;
        }

        static Object leerCampo (Object objeto, Field campo)
        {
            if (objeto == null || campo == null || !campo.getDeclaringClass().isInstance(objeto)) {
                return null;
            }
            try {
                return campo.get(objeto);
            } catch (IllegalAccessException ex) {
                return null;
            }
        }

        /** Nueva instancia con el constructor sin argumentos; null si no es posible. */
        static Object nuevoObjeto (Class<?> clase)
        {
            if (clase == null) {
                return null;
            }
            try {
                return clase.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException ex) {
                Logger.getLogger(DynamicTableModel.class.getName()).log(Level.WARNING, null, ex);
                return null;
            }
        }

        /** Nombre de la entidad para JPQL. */
        static String nombreEntidad (Class<?> clase)
        {
            Entity entidad = clase.getAnnotation(Entity.class);
            if (entidad != null && !entidad.name().isEmpty()) {
                return entidad.name();
            }
            return clase.getSimpleName();
        }
    }
}
