/*
 * Static JPA metamodel for the Presupuestos entity. The persistence provider fills these fields
 * when the persistence unit starts, so Criteria queries can name attributes with checked types
 * instead of strings. Until then every field is null.
 */
package telbelix.ent;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Presupuestos.class)
public class Presupuestos_ { 

    public static volatile SingularAttribute<Presupuestos, String> descripcion;
    public static volatile SingularAttribute<Presupuestos, Date> fecha;
    public static volatile SingularAttribute<Presupuestos, Periodos> idperiodo;
    public static volatile ListAttribute<Presupuestos, DetallePresupuesto> detallePresupuestoList;
    public static volatile SingularAttribute<Presupuestos, Contribuyentes> idcontribuyente;
    public static volatile SingularAttribute<Presupuestos, Integer> idpresupuesto;

}
