/*
 * Static JPA metamodel for TipoCuenta, populated by the persistence provider for typed Criteria
 * queries.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TipoCuenta.class)
public class TipoCuenta_ { 

    public static volatile SingularAttribute<TipoCuenta, String> descripcion;
    /**
     * debe, haber and clasificacion are typed Integer, as the entity's fields are, so predicates
     * must compare numeric codes rather than enum values.
     */
    public static volatile SingularAttribute<TipoCuenta, Integer> haber;
    public static volatile SingularAttribute<TipoCuenta, String> codigo;
    public static volatile SingularAttribute<TipoCuenta, Integer> debe;
    public static volatile SingularAttribute<TipoCuenta, Integer> idtipo;
    public static volatile SingularAttribute<TipoCuenta, Integer> clasificacion;

}
