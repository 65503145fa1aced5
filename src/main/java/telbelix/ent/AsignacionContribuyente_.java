/*
 * Static JPA metamodel for AsignacionContribuyente that Criteria queries use to name its id and
 * its links to Contribuyentes and Asignaciones in a type-checked way.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AsignacionContribuyente.class)
public class AsignacionContribuyente_ {

    public static volatile SingularAttribute<AsignacionContribuyente, Integer> idasignacionc;
    public static volatile SingularAttribute<AsignacionContribuyente, Contribuyentes> idcontribuyente;
    public static volatile SingularAttribute<AsignacionContribuyente, Asignaciones> idasignacion;

}
