/*
 * Declares typed attribute handles for the MovBanco entity, so JPA Criteria queries can name its
 * fields and associations without strings. The JPA provider fills each static field when the
 * persistence unit starts, so they are null before then.
 */
package telbelix.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * clase utilizada para realizar consultas mediante el JPA criteria y el metamodel
 * de la clase "MovBanco"
 * 
 */
@StaticMetamodel(MovBanco.class)
public class MovBanco_ {
	public static volatile SingularAttribute<MovBanco, String> descripcion;
    public static volatile SingularAttribute<MovBanco, Integer> tipo;
    public static volatile SingularAttribute<MovBanco, Integer> estado;
    public static volatile SingularAttribute<MovBanco, Long> numero;
    public static volatile SingularAttribute<MovBanco, Double> egreso;
    public static volatile SingularAttribute<MovBanco, String> nombre;
    public static volatile SingularAttribute<MovBanco, Integer> idmov;
    public static volatile SingularAttribute<MovBanco, Date> fecha;
    public static volatile SingularAttribute<MovBanco, Date> fechapago;
    /**
     * iddocpago and idcuenta point to other entities, so a query can join through them from a
     * MovBanco root instead of comparing them as plain values.
     */
    public static volatile SingularAttribute<MovBanco, DocumentosPago> iddocpago;
    public static volatile SingularAttribute<MovBanco, Double> ingreso;
    public static volatile SingularAttribute<MovBanco, Bancos> idcuenta;
    public static volatile SingularAttribute<MovBanco, Integer> idmovbanco;
}
