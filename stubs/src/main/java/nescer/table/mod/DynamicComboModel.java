/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.mod;

import java.util.List;

import javax.persistence.Query;
import javax.swing.DefaultComboBoxModel;

/**
 * Modelo de lista desplegable con los objetos que devuelve una consulta (se muestran con toString).
 */
public class DynamicComboModel extends DefaultComboBoxModel<Object>
{
    public DynamicComboModel (Query query)
    {
        this(query.getResultList());
    }

    public DynamicComboModel (List list)
    {
        super((list != null) ? list.toArray() : new Object[0]);
    }
}
