/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.mod;

import nescer.table.enu.DataState;

/**
 * Registro de un DynamicTableModel: el objeto de la fila, su estado y la llave de filtro.
 */
public class StructTable
{
    private Object object;
    private DataState state;
    private String idfiltro;

    public StructTable (Object object, DataState state)
    {
        this(object, state, "0");
    }

    public StructTable (Object object, DataState state, String idfiltro)
    {
        this.object = object;
        this.state = state;
        this.idfiltro = (idfiltro != null) ? idfiltro : "0";
    }

    public Object getObject ()
    {
        return object;
    }

    public DataState getState ()
    {
        return state;
    }

    public void setState (DataState state)
    {
        this.state = state;
    }

    /**
     * Llave de filtro del registro ("0" para los registros raíz).
     */
    public String getIdfiltro ()
    {
        return idfiltro;
    }
}
