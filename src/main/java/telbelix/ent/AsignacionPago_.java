/*
 * Static JPA metamodel for AsignacionPago, whose fields the persistence provider fills so Criteria
 * queries can refer to its attributes.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AsignacionPago.class)
public class AsignacionPago_ {
    public static volatile SingularAttribute<AsignacionPago, Integer> tipo;
    public static volatile SingularAttribute<AsignacionPago, Boolean> preo;
    /**
     * Here idasignacion is a plain Integer rather than an Asignaciones reference, so queries
     * compare it as a number.
     */
    public static volatile SingularAttribute<AsignacionPago, Integer> idasignacion;
}
