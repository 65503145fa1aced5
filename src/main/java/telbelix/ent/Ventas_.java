/*
 * Static JPA metamodel for Ventas, filled by the persistence provider at startup. It lets Criteria
 * queries reference sale attributes with checked types, including dates, Long numbers and several
 * related entities. Before the persistence unit initializes, these fields are null.
 */
package telbelix.ent;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Ventas.class)
public class Ventas_ { 

    public static volatile SingularAttribute<Ventas, String> descripcion;
    public static volatile SingularAttribute<Ventas, Periodos> idperiodo;
    public static volatile SingularAttribute<Ventas, Documentos> iddocumento;
    /**
     * numero and del are Long, so literals compared against them in predicates should be Long
     * values.
     */
    public static volatile SingularAttribute<Ventas, Long> numero;
    public static volatile SingularAttribute<Ventas, Long> del;
    public static volatile SingularAttribute<Ventas, Contribuyentes> idcontribuyente;
    public static volatile SingularAttribute<Ventas, Clientes> idcliente;
    public static volatile SingularAttribute<Ventas, Integer> idmov;
    public static volatile SingularAttribute<Ventas, Integer> idventa;
    public static volatile SingularAttribute<Ventas, Date> fecha;
    /**
     * As a ListAttribute, detalleVentaList can be joined to filter or aggregate sales by their
     * DetalleVenta lines.
     */
    public static volatile ListAttribute<Ventas, DetalleVenta> detalleVentaList;
    public static volatile SingularAttribute<Ventas, String> serie;
    public static volatile SingularAttribute<Ventas, Plantillas> idplantilla;
    public static volatile SingularAttribute<Ventas, Date> fechadoc;

}
