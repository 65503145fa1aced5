package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * clase utilizada para realizar consultas mediante el JPA criteria y el metamodel
 * de la clase "MovTransaccion"
 * 
 */
@StaticMetamodel(MovTransaccion.class)
public class MovTransaccion_{
    public static volatile SingularAttribute<MovTransaccion, Integer> tipo; 
    public static volatile SingularAttribute<MovTransaccion, Integer> idmovtransaccion; 
    public static volatile SingularAttribute<MovTransaccion, Partidas> idpartida; 
    public static volatile SingularAttribute<MovTransaccion, MovBanco> idmovbanco;
    public static volatile SingularAttribute<MovTransaccion, Integer> idmov;
}
