/*
 * Maps a row of nivelestipocuenta that holds a level number and its code string, with a generated
 * idnivel as identity. findAll returns the levels sorted by nivel in ascending order, and the
 * other queries fetch one level by id, by number or by exact code. Equality and hashing look only
 * at idnivel, so two objects with the same nivel but different ids are unequal.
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

import nescer.table.ant.DisplayName;

/**
 * Nivel de la nomenclatura contable: el número de nivel y el patrón de su código
 * (la longitud del patrón es el ancho del código de las cuentas de ese nivel).
 */
@Entity
@Table(name = "nivelestipocuenta")
@XmlRootElement
@NamedQueries({
    // Sorting by nivel in the query returns levels stored as 3, 1, 2 in the order 1, 2, 3,
    // whatever their insertion order or ids.
    @NamedQuery(name = "NivelesTipoCuenta.findAll", query = "SELECT n FROM NivelesTipoCuenta n ORDER BY n.nivel"),
    @NamedQuery(name = "NivelesTipoCuenta.findByIdnivel", query = "SELECT n FROM NivelesTipoCuenta n WHERE n.idnivel = :idnivel"),
    @NamedQuery(name = "NivelesTipoCuenta.findByNivel", query = "SELECT n FROM NivelesTipoCuenta n WHERE n.nivel = :nivel"),
    @NamedQuery(name = "NivelesTipoCuenta.findByCodigo", query = "SELECT n FROM NivelesTipoCuenta n WHERE n.codigo = :codigo")})
public class NivelesTipoCuenta implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idnivel", nullable = false)
    private Integer idnivel;
    // nivel has no NotNull annotation, so Bean Validation does not reject a null value. Only the
    // Basic mapping and the non-null column stand in the way of a null nivel.
    @Basic(optional = false)
    @DisplayName(displayName = "Nivel", edit = false)
    @Column(name = "nivel", nullable = false)
    private Short nivel;
    // Validation rejects a null codigo with the given message but does not check its length. A
    // code longer than 10 characters is limited only by the column definition.
    @NotNull(message = "Se debe especificar un código")
    @Basic(optional = false)
    @DisplayName(displayName = "Código", edit = true)
    @Column(name = "codigo", nullable = false, length = 10)
    private String codigo;

    public NivelesTipoCuenta() {
    }

    public NivelesTipoCuenta(Integer idnivel) {
        this.idnivel = idnivel;
    }

    // Fills all three columns at once. With IDENTITY generation, a new row passes null as idnivel
    // and gets its id when it is inserted.
    public NivelesTipoCuenta(Integer idnivel, Short nivel, String codigo) {
        this.idnivel = idnivel;
        this.nivel = nivel;
        this.codigo = codigo;
    }

    public Integer getIdnivel() {
        return idnivel;
    }

    public void setIdnivel(Integer idnivel) {
        this.idnivel = idnivel;
    }

    public Short getNivel() {
        return nivel;
    }

    public void setNivel(Short nivel) {
        this.nivel = nivel;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idnivel != null ? idnivel.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NivelesTipoCuenta)) {
            return false;
        }
        NivelesTipoCuenta other = (NivelesTipoCuenta) object;
        if ((this.idnivel == null && other.idnivel != null) || (this.idnivel != null && !this.idnivel.equals(other.idnivel))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "telbelix.ent.NivelesTipoCuenta[ idnivel=" + idnivel + " ]";
    }
}
