/*
 * Maps table asignacionpago as a JPA entity holding a payment-type code and a default flag under a
 * database-generated key. The type is stored as an Integer column but exposed as TipoPago,
 * converted on each get and set, and the flag reads a null column as false.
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
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import telbelix.enu.TipoPago;

@Entity
@Table(name = "asignacionpago")
@XmlRootElement
@NamedQueries({
    // Here idasignacion is this entity's own key, so findByIdasignacion takes an Integer and
    // returns at most one row.
    @NamedQuery(name = "AsignacionPago.findAll", query = "SELECT a FROM AsignacionPago a"),
    @NamedQuery(name = "AsignacionPago.findByIdasignacion", query = "SELECT a FROM AsignacionPago a WHERE a.idasignacion = :idasignacion")})
public class AsignacionPago implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idasignacion", nullable = false)
    private Integer idasignacion;
    // Holds the number from TipoPago.getValue(), not the enum itself.
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoPago.class)
    @DisplayName(displayName = "Tipo Pago", edit = true)
    @Column(name = "tipo", nullable = false)
    private Integer tipo;
    @Basic(optional = false)
    @DisplayName(displayName = "Predeterminado", edit = true)
    @Column(name = "preo", nullable = true)
    private Boolean preo;

    public Integer getIdasignacion() {
        return idasignacion;
    }

    public void setIdasignacion(Integer idasignacion) {
        this.idasignacion = idasignacion;
    }

    public void setTipo(TipoPago tipo) {
        // The argument must not be null, since getValue is called on it directly.
        this.tipo = tipo.getValue();
    }

    public TipoPago getTipo() {
        // A missing code yields null instead of passing null to getEnum.
        if (tipo != null) {
            return TipoPago.getEnum(tipo);
        } else {
            return null;
        }
    }

    public Boolean isPredeterminado() {
        // An unset flag reads as false, so this never returns null.
        if (preo == null) {
            return false;
        } else {
            return preo;
        }
    }

    public void setPredeterminado(Boolean value) {
        preo = value;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Only the key counts: a null key hashes to 0, and two instances with null keys compare
        // equal.
        hash += (idasignacion != null ? idasignacion.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AsignacionPago)) {
            return false;
        }
        AsignacionPago other = (AsignacionPago) object;
        if ((this.idasignacion == null && other.idasignacion != null) || (this.idasignacion != null && !this.idasignacion.equals(other.idasignacion))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the stored numeric code, for example "2", not the enum name, and "null" when
        // unset.
        return String.valueOf(tipo);
    }
}
