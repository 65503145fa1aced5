/*
 * Gives JPA Criteria queries typed handles for the attributes of the Partidas entity, which the
 * JPA provider fills in at startup. Each field's name and type mirror a persistent attribute of
 * Partidas, so changing the entity means changing this class too.
 */
package telbelix.ent;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * clase utilizada para realizar consultas mediante el JPA criteria y el metamodel
 * de la clase "Partidas"
 * 
 */
@StaticMetamodel(Partidas.class)
public class Partidas_{
    public static volatile SingularAttribute<Partidas, String> descripcion;
    public static volatile SingularAttribute<Partidas, Periodos> idperiodo;
    public static volatile SingularAttribute<Partidas, Date> fecha;
    public static volatile SingularAttribute<Partidas, Integer> tipo;
    public static volatile SingularAttribute<Partidas, Long> numeroc;
    public static volatile SingularAttribute<Partidas, Documentos> iddocumento;
    public static volatile SingularAttribute<Partidas, Long> numero;
    public static volatile SingularAttribute<Partidas, Contribuyentes> idcontribuyente;
    public static volatile SingularAttribute<Partidas, Integer> idpartida;
    /**
     * Unlike the other fields, this is a ListAttribute, so a query uses it in a collection join to
     * reach each DetallePartida of a Partidas.
     */
    public static volatile ListAttribute<Partidas, DetallePartida> detallePartidaList;
    public static volatile SingularAttribute<Partidas, Integer> tipopartida;
    public static volatile SingularAttribute<Partidas, Integer> idmov;
}
