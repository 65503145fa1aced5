/*
 * Static JPA metamodel of DetalleVenta, filled in by the persistence provider, letting Criteria
 * queries name its columns and joins with compile-time types.
 */
package telbelix.ent;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetalleVenta.class)
public class DetalleVenta_ {

    public static volatile SingularAttribute<DetalleVenta, Double> haber;
    public static volatile SingularAttribute<DetalleVenta, Integer> iddetalleventa;
    public static volatile SingularAttribute<DetalleVenta, Ventas> venta;
    public static volatile SingularAttribute<DetalleVenta, DetalleAsignacion> detalleasignacion;
    /**
     * detalleList and idraiz both target DetalleVenta itself, so Criteria joins over them stay
     * within the same entity, one as a list and one as a single row.
     */
    public static volatile ListAttribute<DetalleVenta, DetalleVenta> detalleList;
    public static volatile SingularAttribute<DetalleVenta, Cuentas> cuenta;
    public static volatile SingularAttribute<DetalleVenta, DetalleVenta> idraiz;
    public static volatile SingularAttribute<DetalleVenta, Double> debe;
    public static volatile SingularAttribute<DetalleVenta, Double> cantidad;
}
