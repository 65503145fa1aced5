/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import nescer.table.utl.DataBaseManager;

/**
 * Modelo de solo lectura de una lista de objetos, para las búsquedas (SearchForm, SearchCellEditor).
 * Los registros de dataList son los objetos mismos.
 */
public class ListTableModel extends AbstractTableModel
{
    protected String[] columnNames;
    protected String[] columnTitles;
    protected List<Object> dataList;

    private Class dataClass;
    private DataBaseManager dbm;
    private boolean readOnly;
    private String query;
    private Map<String, Object> parametros;
    private Map<String, DynamicTableModel.Columna> columnas;

    public ListTableModel ()
    {
        columnNames = new String[0];
        columnTitles = new String[0];
        dataList = new ArrayList<>();
        parametros = new LinkedHashMap<>();
        columnas = new HashMap<>();
    }

    public ListTableModel (Class dataClass, DataBaseManager dbm)
    {
        this();
        iniciarVariables(dataClass, dbm);
    }

    /**
     * Establece la clase de los objetos y el acceso a la base de datos; las columnas se derivan de
     * las anotaciones DisplayName de la clase.
     */
    public void setVarList (Class dataClass, DataBaseManager dbm)
    {
        iniciarVariables(dataClass, dbm);
        fireTableStructureChanged();
    }

    private void iniciarVariables (Class dataClass, DataBaseManager dbm)
    {
        this.dataClass = dataClass;
        this.dbm = dbm;
        dataList = new ArrayList<>();
        columnas.clear();
        List<DynamicTableModel.Columna> lista = DynamicTableModel.Columna.leerColumnas(dataClass);
        String[] nombres = new String[lista.size()];
        String[] titulos = new String[lista.size()];
        for (int i = 0; i < lista.size(); i++) {
            nombres[i] = lista.get(i).nombre;
            titulos[i] = lista.get(i).titulo;
            columnas.put(nombres[i], lista.get(i));
        }
        columnNames = nombres;
        columnTitles = titulos;
    }

    /**
     * Consulta JPQL que usa cargarDatos() en lugar de todos los objetos de la clase.
     */
    public void setQuery (String jpql)
    {
        this.query = jpql;
    }

    /**
     * Parámetro con nombre de la consulta de setQuery.
     */
    public void setParameterQuery (String name, Object value)
    {
        parametros.put(name, value);
    }

    /**
     * Carga la lista con la consulta de setQuery o, si no hay, con todos los objetos de la clase.
     */
    public void cargarDatos ()
    {
        clearData();
        if (dbm == null || (query == null && dataClass == null)) {
            return;
        }
        try {
            EntityManager em = dbm.getEntityManager();
            Query consulta;
            if (query != null) {
                consulta = em.createQuery(query);
                for (Map.Entry<String, Object> parametro : parametros.entrySet()) {
                    consulta.setParameter(parametro.getKey(), parametro.getValue());
                }
            } else {
                String entidad = DynamicTableModel.Columna.nombreEntidad(dataClass);
                try {
                    consulta = em.createNamedQuery(entidad + ".findAll");
                } catch (IllegalArgumentException ex) {
                    consulta = em.createQuery("SELECT e FROM " + entidad + " e");
                }
            }
            List<?> resultados = consulta.getResultList();
            dataList = new ArrayList<Object>(resultados);
        } catch (RuntimeException ex) {
            Logger.getLogger(ListTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        fireTableDataChanged();
    }

    /**
     * Vacía la lista (una lista nueva: la anterior puede ser el resultado inmutable de una consulta).
     */
    public void clearData ()
    {
        dataList = new ArrayList<>();
        fireTableDataChanged();
    }

    public void setReadOnly (boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly ()
    {
        return readOnly;
    }

    /**
     * Objeto del registro; null si el índice no existe.
     */
    public Object getRow (int row)
    {
        if (dataList == null || row < 0 || row >= dataList.size()) {
            return null;
        }
        return dataList.get(row);
    }

    /**
     * Nueva lista con los objetos del modelo.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getDataList ()
    {
        List<T> lista = new ArrayList<>();
        if (dataList != null) {
            for (Object objeto : dataList) {
                lista.add((T) objeto);
            }
        }
        return lista;
    }

    /**
     * Llave con la que se guarda la configuración de columnas de la tabla.
     */
    public String getModelName ()
    {
        return DynamicTableModel.nombreModelo(getClass(), ListTableModel.class, dataClass);
    }

    @Override
    public int getRowCount ()
    {
        return (dataList != null) ? dataList.size() : 0;
    }

    @Override
    public int getColumnCount ()
    {
        if (columnTitles != null) {
            return columnTitles.length;
        }
        return (columnNames != null) ? columnNames.length : 0;
    }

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

    @Override
    public int findColumn (String columnName)
    {
        return DynamicTableModel.buscarColumna(columnNames, columnTitles, columnName);
    }

    @Override
    public Class<?> getColumnClass (int column)
    {
        DynamicTableModel.Columna columna = getColumna(column);
        if (columna != null) {
            return columna.getClase();
        }
        return Object.class;
    }

    @Override
    public Object getValueAt (int row, int column)
    {
        Object objeto = getRow(row);
        DynamicTableModel.Columna columna = getColumna(column);
        if (objeto == null || columna == null) {
            return null;
        }
        return columna.getValor(objeto);
    }

    /**
     * La lista no se edita: el valor se ignora.
     */
    @Override
    public void setValueAt (Object value, int row, int column)
    {
        Logger.getLogger(ListTableModel.class.getName()).log(Level.FINE,
                "Modelo de solo lectura, no se asigna la columna {0}", column);
    }

    @Override
    public boolean isCellEditable (int row, int column)
    {
        return false;
    }

    private DynamicTableModel.Columna getColumna (int column)
    {
        if (columnNames == null || column < 0 || column >= columnNames.length || columnNames[column] == null) {
            return null;
        }
        return columnas.get(columnNames[column]);
    }
}
