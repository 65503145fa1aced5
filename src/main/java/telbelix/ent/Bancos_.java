/*
 * Static JPA metamodel for Bancos that the persistence provider populates so Criteria queries can
 * address its columns without string names.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Bancos.class)
public class Bancos_ {

    public static volatile SingularAttribute<Bancos, String> descripcion;
    public static volatile SingularAttribute<Bancos, Integer> estado;
    public static volatile SingularAttribute<Bancos, String> numero;
    public static volatile SingularAttribute<Bancos, Integer> idcuenta;
    public static volatile SingularAttribute<Bancos, String> documento;
    /**
     * idcontribuyente and identidad are entity references, so queries join through them instead of
     * comparing raw ids.
     */
    public static volatile SingularAttribute<Bancos, Contribuyentes> idcontribuyente;
    /**
     * saldo is typed Double, so comparisons and sums on it use floating-point values.
     */
    public static volatile SingularAttribute<Bancos, Double> saldo;
    public static volatile SingularAttribute<Bancos, Entidades> identidad;
    
}
