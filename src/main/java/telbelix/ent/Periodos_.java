package telbelix.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * clase utilizada para realizar consultas mediante el JPA criteria y el metamodel
 * de la clase "Periodos"
 * 
 */
@StaticMetamodel(Periodos.class)
public class Periodos_{
    public static volatile SingularAttribute<Periodos, Integer> idperiodo;
    public static volatile SingularAttribute<Periodos, Date> fechaini;
    public static volatile SingularAttribute<Periodos, Date> fechafin;
}
