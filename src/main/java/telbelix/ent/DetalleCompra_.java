/*
 * Static JPA metamodel for DetalleCompra. The persistence provider fills it when the persistence
 * unit starts, so Criteria queries can name its amounts, its order and its related entities with
 * compile-time types.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetalleCompra.class)
public class DetalleCompra_ { 

    public static volatile SingularAttribute<DetalleCompra, Double> haber;
    /**
     * compra, cuenta and detalleasignacion are typed as entities, so Criteria joins can follow
     * them.
     */
    public static volatile SingularAttribute<DetalleCompra, Compras> compra;
    public static volatile SingularAttribute<DetalleCompra, DetalleAsignacion> detalleasignacion;
    public static volatile SingularAttribute<DetalleCompra, Integer> iddetallecompra;
    public static volatile SingularAttribute<DetalleCompra, Cuentas> cuenta;
    public static volatile SingularAttribute<DetalleCompra, Double> debe;
    public static volatile SingularAttribute<DetalleCompra, Short> orden;
    public static volatile SingularAttribute<DetalleCompra, Double> cantidad;

}
