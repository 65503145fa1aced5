package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * clase utilizada para realizar consultas mediante el JPA criteria y el metamodel
 * de la clase "NivelesTipoCuenta"
 * 
 */
@StaticMetamodel(NivelesTipoCuenta.class)
public class NivelesTipoCuenta_ {
    public static volatile SingularAttribute<NivelesTipoCuenta, String> codigo;
    public static volatile SingularAttribute<NivelesTipoCuenta, Integer> idnivel;
    public static volatile SingularAttribute<NivelesTipoCuenta, Short> nivel;
}
