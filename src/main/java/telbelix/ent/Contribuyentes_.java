/*
 * Static JPA metamodel for Contribuyentes whose fields the persistence provider populates for
 * Criteria queries. Attribute names follow the entity's fields, so razonsocial is lowercase here
 * even though the accessors use RazonSocial.
 */
package telbelix.ent;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Contribuyentes.class)
public class Contribuyentes_ {

    public static volatile SingularAttribute<Contribuyentes, String> codigo;
    /**
     * tipo and tipoc are typed Short, matching the stored columns, so Criteria predicates compare
     * them with short codes rather than enum values.
     */
    public static volatile SingularAttribute<Contribuyentes, Short> tipo;
    /**
     * fondosList and idraiz are the two ends of the parent link between Contribuyentes rows,
     * usable for joins either way.
     */
    public static volatile ListAttribute<Contribuyentes, Contribuyentes> fondosList;
    public static volatile SingularAttribute<Contribuyentes, String> razonsocial;
    public static volatile SingularAttribute<Contribuyentes, String> nit;
    public static volatile SingularAttribute<Contribuyentes, String> direccion;
    public static volatile SingularAttribute<Contribuyentes, Contribuyentes> idraiz;
    public static volatile SingularAttribute<Contribuyentes, Integer> idcontribuyente;
    public static volatile SingularAttribute<Contribuyentes, Short> tipoc;
    public static volatile SingularAttribute<Contribuyentes, String> nombre;

}
