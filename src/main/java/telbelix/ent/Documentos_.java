/*
 * Static JPA metamodel of Documentos, set by the persistence provider so Criteria queries can
 * refer to its four attributes by typed field.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Documentos.class)
public class Documentos_ { 

    public static volatile SingularAttribute<Documentos, String> descripcion;
    public static volatile SingularAttribute<Documentos, Integer> tipo;
    public static volatile SingularAttribute<Documentos, Integer> iddocumento;
    public static volatile SingularAttribute<Documentos, Boolean> preo;
    
}
