/*
 * Static JPA metamodel for DetallePartida, set by the provider at startup. It lists only
 * persistent attributes, so the transient aplicar flag has no entry here and cannot appear in
 * Criteria queries.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetallePartida.class)
public class DetallePartida_ { 

    public static volatile SingularAttribute<DetallePartida, Double> haber;
    public static volatile SingularAttribute<DetallePartida, Integer> iddetallepartida;
    public static volatile SingularAttribute<DetallePartida, Cuentas> idcuenta;
    public static volatile SingularAttribute<DetallePartida, Double> debe;
    public static volatile SingularAttribute<DetallePartida, Short> orden;
    public static volatile SingularAttribute<DetallePartida, Partidas> idpartida;

}
