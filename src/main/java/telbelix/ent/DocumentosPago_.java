/*
 * Static JPA metamodel of DocumentosPago, assigned by the persistence provider and used to build
 * Criteria queries over its fields with checked types.
 */
package telbelix.ent;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DocumentosPago.class)
public class DocumentosPago_
{
    public static volatile SingularAttribute<DocumentosPago, Integer> iddocpago;
    public static volatile SingularAttribute<DocumentosPago, Date> fecha;
    public static volatile SingularAttribute<DocumentosPago, Integer> tipo;
    public static volatile SingularAttribute<DocumentosPago, Integer> estado;
    public static volatile SingularAttribute<DocumentosPago, Double> monto;
    public static volatile SingularAttribute<DocumentosPago, Long> numero;
    public static volatile SingularAttribute<DocumentosPago, String> observaciones;
    /**
     * identidad is typed as the Bancos entity, so a Criteria path through it joins to Bancos
     * rather than comparing an integer key.
     */
    public static volatile SingularAttribute<DocumentosPago, Bancos> identidad;
  
}
