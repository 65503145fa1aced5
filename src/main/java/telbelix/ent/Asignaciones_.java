/*
 * Static JPA metamodel for Asignaciones, read by Criteria queries that filter or sort on its
 * attributes.
 */
package telbelix.ent;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Asignaciones.class)
public class Asignaciones_ {
    public static volatile SingularAttribute<Asignaciones, String> descripcion;
    public static volatile SingularAttribute<Asignaciones, Integer> tipo;
    /**
     * Being a ListAttribute, this is what a Criteria join uses to reach each DetalleAsignacion of
     * an Asignaciones row.
     */
    public static volatile ListAttribute<Asignaciones, DetalleAsignacion> detalleAsignacionList;
    public static volatile SingularAttribute<Asignaciones, Integer> idasignacion;
}
