/*
 * Static JPA metamodel for Clientes that Criteria queries use to refer to its attributes in a
 * type-checked way.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Clientes.class)
public class Clientes_ {
    public static volatile SingularAttribute<Clientes, String> nit;
    public static volatile SingularAttribute<Clientes, String> direccion;
    /**
     * This is a Contribuyentes reference, so filtering by it means a join or an equality on that
     * entity.
     */
    public static volatile SingularAttribute<Clientes, Contribuyentes> idcontribuyente;
    public static volatile SingularAttribute<Clientes, Integer> idcliente;
    public static volatile SingularAttribute<Clientes, String> nombre;
}
