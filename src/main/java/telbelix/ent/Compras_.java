/*
 * Static JPA metamodel for Compras whose fields the persistence provider assigns so Criteria
 * queries can filter, sort and join on its attributes. It mixes plain values with references to
 * Proveedores, Periodos, Documentos and Contribuyentes.
 */
package telbelix.ent;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Compras.class)
public class Compras_ {

    public static volatile SingularAttribute<Compras, String> descripcion;
    public static volatile SingularAttribute<Compras, Proveedores> idproveedor;
    public static volatile SingularAttribute<Compras, Periodos> idperiodo;
    /**
     * As a ListAttribute, this is the path a Criteria join takes to reach each DetalleCompra of a
     * Compras row.
     */
    public static volatile ListAttribute<Compras, DetalleCompra> detalleCompraList;
    public static volatile SingularAttribute<Compras, Integer> tipo;
    public static volatile SingularAttribute<Compras, Documentos> iddocumento;
    /**
     * numero is a Long while the ids are Integer, so literals compared against it must be of
     * matching type.
     */
    public static volatile SingularAttribute<Compras, Long> numero;
    public static volatile SingularAttribute<Compras, Contribuyentes> idcontribuyente;
    public static volatile SingularAttribute<Compras, Integer> idmov;
    public static volatile SingularAttribute<Compras, Integer> idcompra;
    /**
     * fecha and fechaDoc are separate Date attributes, so a date-range query has to pick which of
     * the two it filters.
     */
    public static volatile SingularAttribute<Compras, Date> fecha;
    public static volatile SingularAttribute<Compras, Date> fechaDoc;
    public static volatile SingularAttribute<Compras, String> serie;
    public static volatile SingularAttribute<Compras, Integer> tipocompra;

}
