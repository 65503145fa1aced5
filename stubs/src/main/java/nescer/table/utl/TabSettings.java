/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.utl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Guarda y recupera el ancho de las columnas de una tabla. Cada tabla se guarda con
 * una clave en el archivo {@code <clave>.tab} (formato Properties) de la carpeta
 * indicada con {@link #setPath(String)}.
 */
public class TabSettings
{
    private static final String EXTENSION = ".tab";
    private static final String COLUMNAS = "columnas";
    private static final String ANCHO = "ancho.";

    // carpeta de los archivos de configuración; vacía = carpeta de trabajo
    private static String path = "";

    private TabSettings ()
    {
    }

    /**
     * @param path carpeta donde se guardan las configuraciones de las tablas
     */
    public static void setPath (String path)
    {
        TabSettings.path = path == null ? "" : path;
    }

    /**
     * Aplica a la tabla los anchos de columna guardados con la clave. Si no hay archivo,
     * no se puede leer o el número de columnas es otro, la tabla queda como está.
     *
     * @param table tabla
     * @param key clave de la configuración
     */
    public static void loadColsSet (JTable table, String key)
    {
        if (table == null || key == null) {
            return;
        }
        File archivo = getArchivo(key);
        if (!archivo.isFile()) {
            return;
        }
        Properties propiedades = new Properties();
        try (InputStream entrada = new FileInputStream(archivo)) {
            propiedades.load(entrada);
        } catch (IOException | IllegalArgumentException ex) {
            Logger.getLogger(TabSettings.class.getName()).log(Level.WARNING, "No se pudo leer " + archivo, ex);
            return;
        }
        TableColumnModel columnas = table.getColumnModel();
        try {
            if (Integer.parseInt(propiedades.getProperty(COLUMNAS, "-1").trim()) != columnas.getColumnCount()) {
                return;
            }
            for (int i = 0; i < columnas.getColumnCount(); i++) {
                TableColumn columna = columnas.getColumn(i);
                String valor = propiedades.getProperty(ANCHO + columna.getModelIndex());
                if (valor != null) {
                    int ancho = Integer.parseInt(valor.trim());
                    if (ancho >= 0) {
                        columna.setPreferredWidth(ancho);
                        columna.setWidth(columna.getPreferredWidth());
                    }
                }
            }
        } catch (NumberFormatException ex) {
            Logger.getLogger(TabSettings.class.getName()).log(Level.WARNING, "Configuración de columnas inválida en " + archivo, ex);
        }
    }

    /**
     * Guarda los anchos actuales de las columnas de la tabla con la clave.
     *
     * @param table tabla
     * @param key clave de la configuración
     */
    public static void saveColsSet (JTable table, String key)
    {
        if (table == null || key == null) {
            return;
        }
        TableColumnModel columnas = table.getColumnModel();
        Properties propiedades = new Properties();
        propiedades.setProperty(COLUMNAS, String.valueOf(columnas.getColumnCount()));
        for (int i = 0; i < columnas.getColumnCount(); i++) {
            TableColumn columna = columnas.getColumn(i);
            propiedades.setProperty(ANCHO + columna.getModelIndex(), String.valueOf(columna.getWidth()));
        }
        File archivo = getArchivo(key);
        File carpeta = archivo.getAbsoluteFile().getParentFile();
        if (carpeta != null && !carpeta.isDirectory()) {
            carpeta.mkdirs();
        }
        try (OutputStream salida = new FileOutputStream(archivo)) {
            propiedades.store(salida, "Columnas de " + key);
        } catch (IOException ex) {
            Logger.getLogger(TabSettings.class.getName()).log(Level.WARNING, "No se pudo guardar " + archivo, ex);
        }
    }

    // archivo de configuración de la clave
    private static File getArchivo (String key)
    {
        String nombre = key.replaceAll("[\\\\/:*?\"<>|]", "_") + EXTENSION;
        if (path.isEmpty()) {
            return new File(nombre);
        }
        return new File(path, nombre);
    }
}
