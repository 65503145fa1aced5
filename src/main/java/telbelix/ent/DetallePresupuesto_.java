/*
 * Static JPA metamodel of DetallePresupuesto; the persistence provider assigns these fields at
 * startup for type-safe Criteria queries.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetallePresupuesto.class)
public class DetallePresupuesto_ { 

    public static volatile SingularAttribute<DetallePresupuesto, Double> monto;
    /**
     * Typed by entity, not key: idcuenta and idpresupuesto join to Cuentas and Presupuestos.
     */
    public static volatile SingularAttribute<DetallePresupuesto, Cuentas> idcuenta;
    public static volatile SingularAttribute<DetallePresupuesto, Short> orden;
    public static volatile SingularAttribute<DetallePresupuesto, Integer> iddetallepresupuesto;
    public static volatile SingularAttribute<DetallePresupuesto, Presupuestos> idpresupuesto;
    
    
    
}
