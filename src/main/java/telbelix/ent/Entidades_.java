/*
 * Static JPA metamodel of Entidades, whose three attribute fields the persistence provider sets
 * for use in typed Criteria queries.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Entidades.class)
public class Entidades_ { 

    public static volatile SingularAttribute<Entidades, String> descripcion;
    public static volatile SingularAttribute<Entidades, Integer> estado;
    public static volatile SingularAttribute<Entidades, Integer> identidad;
    
}
