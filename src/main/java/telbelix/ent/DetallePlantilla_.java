/*
 * Static JPA metamodel for DetallePlantilla. The persistence provider assigns its typed attributes
 * when the persistence unit starts, letting Criteria queries reference its formula, its order and
 * its links to Cuentas, Plantillas and DetalleAsignacion.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetallePlantilla.class)
public class DetallePlantilla_ { 

    public static volatile SingularAttribute<DetallePlantilla, Integer> tipo;
    public static volatile SingularAttribute<DetallePlantilla, DetalleAsignacion> iddetalleasignacion;
    public static volatile SingularAttribute<DetallePlantilla, Cuentas> idcuenta;
    public static volatile SingularAttribute<DetallePlantilla, String> formula;
    public static volatile SingularAttribute<DetallePlantilla, Plantillas> idplantilla;
    public static volatile SingularAttribute<DetallePlantilla, Integer> iddetalleplantilla;
    public static volatile SingularAttribute<DetallePlantilla, Short> orden;

}
