/*
 * Static JPA metamodel of GrupoUsuarios. Here tipo is an Integer attribute, matching the stored
 * column rather than the TipoUsuario enum that the accessors expose.
 */
package telbelix.ent;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(GrupoUsuarios.class)
public class GrupoUsuarios_ { 

    public static volatile SingularAttribute<GrupoUsuarios, String> descripcion;
    public static volatile SingularAttribute<GrupoUsuarios, Integer> tipo;
    public static volatile SingularAttribute<GrupoUsuarios, Integer> idgrupo;
    
}
