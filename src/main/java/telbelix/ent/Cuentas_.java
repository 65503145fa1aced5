/*
 * Static JPA metamodel for the Cuentas entity. The persistence provider fills each static
 * attribute when the persistence unit starts, and Criteria queries use these attributes to name
 * Cuentas properties with checked types.
 */
package telbelix.ent;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Cuentas.class)
public class Cuentas_ { 

    public static volatile SingularAttribute<Cuentas, String> codigo;
    public static volatile SingularAttribute<Cuentas, NivelesTipoCuenta> idnivel;
    /**
     * idraiz and cuentasList both point back to Cuentas, so joins on them stay within the same
     * entity type.
     */
    public static volatile SingularAttribute<Cuentas, Cuentas> idraiz;
    public static volatile SingularAttribute<Cuentas, Integer> idcuenta;
    public static volatile SingularAttribute<Cuentas, Contribuyentes> idcontribuyente;
    public static volatile SingularAttribute<Cuentas, TipoCuenta> idtipo;
    public static volatile SingularAttribute<Cuentas, String> nombre;
    public static volatile ListAttribute<Cuentas, Cuentas> cuentasList;

}
