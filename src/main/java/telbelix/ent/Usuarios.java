/*
 * Maps a system user with a display name, a login, a stored clave, a required group and a status.
 * The status is kept as an Integer column but exposed as a TipoEstado. getEstado converts the
 * stored number through TipoEstado.getEnum and setEstado stores the enum's getValue, so the two
 * must agree on the same numbers. Lookups run by id, by login or by raw status value, and identity
 * rests on idusuario alone.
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

import telbelix.enu.TipoEstado;

/**
 * Usuario del sistema: la clave se guarda codificada (GenCod.Code) y el grupo
 * determina sus permisos sobre el menú.
 */
@Entity
@Table(name = "usuarios")
@XmlRootElement
@NamedQueries({
    // findByEstado compares the Integer field, so its parameter is the numeric status, such as
    // estado.getValue(), not the TipoEstado constant.
    @NamedQuery(name = "Usuarios.findAll", query = "SELECT u FROM Usuarios u ORDER BY u.nombre"),
    @NamedQuery(name = "Usuarios.findByIdusuario", query = "SELECT u FROM Usuarios u WHERE u.idusuario = :idusuario"),
    @NamedQuery(name = "Usuarios.findByUsuario", query = "SELECT u FROM Usuarios u WHERE u.usuario = :usuario"),
    @NamedQuery(name = "Usuarios.findByEstado", query = "SELECT u FROM Usuarios u WHERE u.estado = :estado")})
public class Usuarios implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idusuario", nullable = false)
    private Integer idusuario;
    @Basic(optional = false)
    @Column(name = "nombre", nullable = false, length = 100)
    private String nombre;
    // usuario is the login that findByUsuario looks up. Nothing here makes it unique, so that
    // query may return more than one row.
    @Basic(optional = false)
    @Column(name = "usuario", nullable = false, length = 30)
    private String usuario;
    // clave is stored exactly as it is passed to setClave; this entity applies no transformation.
    @Basic(optional = false)
    @Column(name = "clave", nullable = false, length = 100)
    private String clave;
    @JoinColumn(name = "idgrupo", referencedColumnName = "idgrupo", nullable = false)
    @ManyToOne(optional = false)
    private GrupoUsuarios idgrupo;
    // Kept as an Integer so the column holds the enum's number. Field access means JPA reads this
    // field, not the TipoEstado getter.
    @Basic(optional = false)
    @Column(name = "estado", nullable = false)
    private Integer estado;

    public Usuarios() {
    }

    public Usuarios(Integer idusuario) {
        this.idusuario = idusuario;
    }

    public Integer getIdusuario() {
        return idusuario;
    }

    public void setIdusuario(Integer idusuario) {
        this.idusuario = idusuario;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public GrupoUsuarios getGrupo() {
        return idgrupo;
    }

    public void setGrupo(GrupoUsuarios idgrupo) {
        this.idgrupo = idgrupo;
    }

    // Returns null when no status is stored. Otherwise the result is whatever TipoEstado.getEnum
    // returns for the stored number.
    public TipoEstado getEstado() {
        if (estado != null) {
            return TipoEstado.getEnum(estado);
        } else {
            return null;
        }
    }

    // Passing null throws NullPointerException because getValue is called on it, so the status
    // cannot be cleared through this setter.
    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idusuario != null ? idusuario.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Usuarios)) {
            return false;
        }
        Usuarios other = (Usuarios) object;
        if ((this.idusuario == null && other.idusuario != null) || (this.idusuario != null && !this.idusuario.equals(other.idusuario))) {
            return false;
        }
        return true;
    }

    // Returns nombre, the display name, not the login.
    @Override
    public String toString() {
        return nombre;
    }
}
