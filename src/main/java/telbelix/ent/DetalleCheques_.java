/*
 * Static JPA metamodel for DetalleCheques. The provider populates these typed attributes at
 * startup for Criteria queries, including idmovbanco, which is typed as MovBanco.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DetalleCheques.class)
public class DetalleCheques_ { 

    public static volatile SingularAttribute<DetalleCheques, String> descripcion;
    public static volatile SingularAttribute<DetalleCheques, String> valor;
    public static volatile SingularAttribute<DetalleCheques, Integer> iddetalle;
    public static volatile SingularAttribute<DetalleCheques, MovBanco> idmovbanco;

}
