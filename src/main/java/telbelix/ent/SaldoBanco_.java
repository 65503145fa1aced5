/*
 * Static JPA metamodel for SaldoBanco, populated by the persistence provider so Criteria queries
 * can build typed paths over its Double amounts, date and related entities.
 */
package telbelix.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SaldoBanco.class)
public class SaldoBanco_ { 

    /**
     * idperiodo and idcuenta are entity-typed, so paths through them reach Periodos and Bancos
     * objects rather than integer keys.
     */
    public static volatile SingularAttribute<SaldoBanco, Periodos> idperiodo;
    public static volatile SingularAttribute<SaldoBanco, Date> fecha;
    public static volatile SingularAttribute<SaldoBanco, Integer> idsaldobanco;
    public static volatile SingularAttribute<SaldoBanco, Bancos> idcuenta;
    public static volatile SingularAttribute<SaldoBanco, Double> depositos;
    public static volatile SingularAttribute<SaldoBanco, Double> saldo;
    public static volatile SingularAttribute<SaldoBanco, Double> creditos;
    public static volatile SingularAttribute<SaldoBanco, Double> debitos;

}
