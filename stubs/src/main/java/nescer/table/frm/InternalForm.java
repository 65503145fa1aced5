/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.frm;

import javax.swing.JInternalFrame;

import nescer.table.mod.DynamicTableModel;

/**
 * Ventana interna del escritorio principal. La ventana principal envía a la ventana
 * activa los comandos de la barra de herramientas: nuevo, cancelar, guardar, eliminar
 * y los demás eventos por su clave (IMPRIMIR, CARGAR, EDITAR, ...).
 */
public abstract class InternalForm extends JInternalFrame
{
    public InternalForm ()
    {
        super();
    }

    /**
     * Comando "Nuevo": agrega un registro o inicia un documento nuevo.
     */
    public abstract void nuevo ();

    /**
     * Comando "Cancelar": descarta los cambios no guardados.
     */
    public abstract void cancelar ();

    /**
     * Comando "Guardar": guarda los cambios.
     */
    public abstract void guardar ();

    /**
     * Comando "Eliminar": elimina el registro o documento seleccionado.
     */
    public abstract void eliminar ();

    /**
     * Otros comandos de la barra, identificados por su clave.
     *
     * @param key clave del comando
     */
    public abstract void evento (String key);

    /**
     * Modelo de la tabla principal de la ventana.
     *
     * @return modelo de tabla
     */
    public abstract DynamicTableModel getModel ();
}
