/*
 * Static JPA metamodel for Terminales, filled by the persistence provider, giving Criteria queries
 * typed references to its four simple String and Integer attributes.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Terminales.class)
public class Terminales_ { 

    public static volatile SingularAttribute<Terminales, String> descripcion;
    public static volatile SingularAttribute<Terminales, Integer> idterminal;
    public static volatile SingularAttribute<Terminales, String> serial;
    public static volatile SingularAttribute<Terminales, String> nombre;

}
