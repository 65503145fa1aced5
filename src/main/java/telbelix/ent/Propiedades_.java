/*
 * Static JPA metamodel for Propiedades, filled by the persistence provider at startup. Criteria
 * queries use it as typed attribute references, including the Contribuyentes-typed idcontribuyente
 * used for joins.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Propiedades.class)
public class Propiedades_ { 

    public static volatile SingularAttribute<Propiedades, Integer> idpropiedad;
    public static volatile SingularAttribute<Propiedades, String> descripcion;
    public static volatile SingularAttribute<Propiedades, Integer> tipo;
    public static volatile SingularAttribute<Propiedades, String> valor;
    public static volatile SingularAttribute<Propiedades, Short> grupo;
    public static volatile SingularAttribute<Propiedades, Contribuyentes> idcontribuyente;

}
