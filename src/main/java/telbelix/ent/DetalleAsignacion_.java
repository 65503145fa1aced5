/*
 * Static JPA metamodel for DetalleAsignacion. The provider sets these attributes at startup, so
 * Criteria queries can refer to its columns and its link to Asignaciones by typed reference
 * instead of by string names.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetalleAsignacion.class)
public class DetalleAsignacion_ { 

    public static volatile SingularAttribute<DetalleAsignacion, String> descripcion;
    public static volatile SingularAttribute<DetalleAsignacion, Integer> tipo;
    public static volatile SingularAttribute<DetalleAsignacion, Integer> iddetalleasignacion;
    public static volatile SingularAttribute<DetalleAsignacion, String> formula;
    public static volatile SingularAttribute<DetalleAsignacion, Short> orden;
    public static volatile SingularAttribute<DetalleAsignacion, Asignaciones> idasignacion;

}
