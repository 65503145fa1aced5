package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * clase utilizada para realizar consultas mediante el JPA criteria y el metamodel
 * de la clase "Permisos"
 * 
 */
@StaticMetamodel(Permisos.class)
public class Permisos_ {
    public static volatile SingularAttribute<Permisos, String> permiso;
    public static volatile SingularAttribute<Permisos, GrupoUsuarios> idgrupo;
    public static volatile SingularAttribute<Permisos, Integer> idpermiso;  
}
