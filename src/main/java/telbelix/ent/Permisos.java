/*
 * Maps a row of permisos that links a permission string to one GrupoUsuarios through the required
 * idgrupo foreign key. Lookups run by id, by exact permission text or by group. Identity rests on
 * the generated idpermiso alone.
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Permiso de un grupo de usuarios sobre una opción del menú:
 * permiso es el nombre (getName) del elemento del menú habilitado.
 */
@Entity
@Table(name = "permisos")
@XmlRootElement
@NamedQueries({
    // findByIdgrupo compares the association field idgrupo, so its parameter must be a
    // GrupoUsuarios object, not the numeric group id.
    @NamedQuery(name = "Permisos.findAll", query = "SELECT p FROM Permisos p"),
    @NamedQuery(name = "Permisos.findByIdpermiso", query = "SELECT p FROM Permisos p WHERE p.idpermiso = :idpermiso"),
    @NamedQuery(name = "Permisos.findByPermiso", query = "SELECT p FROM Permisos p WHERE p.permiso = :permiso"),
    @NamedQuery(name = "Permisos.findByIdgrupo", query = "SELECT p FROM Permisos p WHERE p.idgrupo = :idgrupo")})
public class Permisos implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idpermiso", nullable = false)
    private Integer idpermiso;
    // permiso is mandatory and holds up to 100 characters. Nothing in this mapping prevents the
    // same text from being stored twice for one group.
    @Basic(optional = false)
    @Column(name = "permiso", nullable = false, length = 100)
    private String permiso;
    // optional = false together with the non-nullable join column makes the group required, so a
    // Permisos without a group cannot be inserted.
    @JoinColumn(name = "idgrupo", referencedColumnName = "idgrupo", nullable = false)
    @ManyToOne(optional = false)
    private GrupoUsuarios idgrupo;

    public Permisos() {
    }

    public Permisos(Integer idpermiso) {
        this.idpermiso = idpermiso;
    }

    public Permisos(Integer idpermiso, String permiso) {
        this.idpermiso = idpermiso;
        this.permiso = permiso;
    }

    public Integer getIdpermiso() {
        return idpermiso;
    }

    public void setIdpermiso(Integer idpermiso) {
        this.idpermiso = idpermiso;
    }

    public String getPermiso() {
        return permiso;
    }

    public void setPermiso(String permiso) {
        this.permiso = permiso;
    }

    // The accessors are named getGrupo and setGrupo while the field is idgrupo. Because @Id sits
    // on a field, JPA reads the fields directly, so queries must refer to idgrupo.
    public GrupoUsuarios getGrupo() {
        return idgrupo;
    }

    public void setGrupo(GrupoUsuarios idgrupo) {
        this.idgrupo = idgrupo;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idpermiso != null ? idpermiso.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Permisos)) {
            return false;
        }
        Permisos other = (Permisos) object;
        if ((this.idpermiso == null && other.idpermiso != null) || (this.idpermiso != null && !this.idpermiso.equals(other.idpermiso))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "telbelix.ent.Permisos[ idpermiso=" + idpermiso + " ]";
    }
}
