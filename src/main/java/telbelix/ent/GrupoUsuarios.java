/*
 * JPA entity for a user group in table grupousuarios, with a database-generated key, a required
 * description of at most 30 characters and a required user type. The type is stored as an Integer
 * column but read and written as the TipoUsuario enum. Identity rests only on idgrupo, and
 * toString yields the description for display.
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import telbelix.enu.TipoUsuario;

@Entity
@Table(name = "grupousuarios")
@XmlRootElement
@NamedQueries({
    // findAll sorts by descripcion; findByPermiso filters on descripcion through the :descripcion
    // parameter, not on any permission field.
    @NamedQuery(name = "GrupoUsuarios.findAll", query = "SELECT p FROM GrupoUsuarios p ORDER BY p.descripcion"),
    @NamedQuery(name = "GrupoUsuarios.findByIdgrupo", query = "SELECT p FROM GrupoUsuarios p WHERE p.idgrupo = :idgrupo"),
    @NamedQuery(name = "GrupoUsuarios.findByPermiso", query = "SELECT p FROM GrupoUsuarios p WHERE p.descripcion = :descripcion")})
public class GrupoUsuarios implements Serializable {

    private static final long serialVersionUID = 1L;
    // The database assigns this on insert (IDENTITY), so it stays null on a new instance until the
    // entity is persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idgrupo", nullable = false)
    private Integer idgrupo;
    @NotNull(message = "Debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción del grupo", edit = true)
    @Column(name = "descripcion", nullable = false, length = 30)
    private String descripcion;
    // The default of 2 lives in columnDefinition, so it applies only to a schema generated from
    // this mapping.
    @NotNull(message = "Se debe especificar un tipo de usuario")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoUsuario.class)
    @DisplayName(displayName = "Tipo Usuario", edit = true)
    @Column(name = "tipo", nullable = false, columnDefinition = "int default 2")
    private Integer tipo;

    public GrupoUsuarios() {
    }

    // Sets only the key; descripcion and tipo stay null, which the @NotNull constraints flag if
    // this instance is validated.
    public GrupoUsuarios(Integer idgrupo) {
        this.idgrupo = idgrupo;
    }

    public GrupoUsuarios(Integer idgrupo, String descripcion) {
        this.idgrupo = idgrupo;
        this.descripcion = descripcion;
    }

    public Integer getIdgrupo() {
        return idgrupo;
    }

    public void setIdgrupo(Integer idgrupo) {
        this.idgrupo = idgrupo;
    }

    
    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    // Converts the stored integer through TipoUsuario.getEnum and returns null when no type has
    // been set.
    public TipoUsuario getTipo() {
        if (tipo != null) {
            return TipoUsuario.getEnum(tipo);
        }
        return null;
    }

    // Expects a non-null enum, since the result of its getValue() is what is stored in the column.
    public void setTipo(TipoUsuario tipo) {
        this.tipo = tipo.getValue();
    }   

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idgrupo != null ? idgrupo.hashCode() : 0);
        return hash;
    }

    // Only idgrupo is compared, so two instances whose idgrupo is null, such as two fresh new
    // GrupoUsuarios() objects, are equal, which agrees with hashCode giving 0 for both.
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof GrupoUsuarios)) {
            return false;
        }
        GrupoUsuarios other = (GrupoUsuarios) object;
        if ((this.idgrupo == null && other.idgrupo != null) || (this.idgrupo != null && !this.idgrupo.equals(other.idgrupo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
         return descripcion;
    }
}
