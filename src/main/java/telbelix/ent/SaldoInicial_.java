/*
 * Static JPA metamodel for SaldoInicial, whose fields the provider sets at startup so Criteria
 * queries can reference the period, account, identifier and balance by type.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SaldoInicial.class)
public class SaldoInicial_ { 

    public static volatile SingularAttribute<SaldoInicial, Periodos> idperiodo;
    public static volatile SingularAttribute<SaldoInicial, Bancos> idcuenta;
    public static volatile SingularAttribute<SaldoInicial, Integer> idsaldo;
    public static volatile SingularAttribute<SaldoInicial, Double> saldo;

}
