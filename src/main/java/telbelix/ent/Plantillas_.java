package telbelix.ent;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * clase utilizada para realizar consultas mediante el JPA criteria y el metamodel
 * de la clase "Plantillas"
 * 
 */
@StaticMetamodel(Plantillas.class)
public class Plantillas_ {
    public static volatile SingularAttribute<Plantillas, String> descripcion;
    public static volatile ListAttribute<Plantillas, DetallePlantilla> detallePlantillaList;
    public static volatile SingularAttribute<Plantillas, Integer> idplantilla; 
    public static volatile SingularAttribute<Plantillas, Contribuyentes> idcontribuyente;
    public static volatile SingularAttribute<Plantillas, Asignaciones> idasignacion;
}
