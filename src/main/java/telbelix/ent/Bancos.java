/*
 * Maps table bancos as a JPA entity for an account: description, number, opening balance, status
 * code, optional document text, a required owning Entidades and an optional Contribuyentes. Bean
 * Validation NotNull constraints carry Spanish messages for each missing required value. The
 * status is stored as an Integer and converted through TipoEstado on get and set. Equality and
 * hashing rest on the generated key alone, while toString builds a label from the linked entity
 * and the account fields.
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
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import telbelix.enu.TipoEstado;

@Entity
@Table(name = "bancos")
@XmlRootElement
@NamedQueries({
    // findAll sorts by descripcion; findByIdcuenta matches the key and returns at most one row;
    // findByDescripcion needs an exact text match.
    @NamedQuery(name = "Bancos.findAll", query = "SELECT b FROM Bancos b ORDER BY b.descripcion"),
    @NamedQuery(name = "Bancos.findByIdcuenta", query = "SELECT b FROM Bancos b WHERE b.idcuenta = :idcuenta"),
    @NamedQuery(name = "Bancos.findByDescripcion", query = "SELECT b FROM Bancos b WHERE b.descripcion = :descripcion")})
public class Bancos implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idcuenta", nullable = false)
    private Integer idcuenta;
    // NotNull rejects only null, so an empty description passes this constraint.
    @NotNull(message = "Debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción de la cuenta", edit = true)
    @Column(name = "descripcion", nullable = false, length = 30)
    private String descripcion;
    @NotNull(message = "Debe especificar un número de cuenta")
    @Basic(optional = false)
    @DisplayName(displayName = "Número de cuenta", edit = true)
    @Column(name = "numero", nullable = false, length = 20)
    private String numero;
    // A Double, so amounts carry binary floating-point rounding; for example 0.1 + 0.2 gives
    // 0.30000000000000004.
    @NotNull(message = "Debe especificar un saldo inicial")
    @Basic(optional = false)
    @DisplayName(displayName = "Saldo Inicial", edit = true)
    @Column(name = "saldo", nullable = false)
    private Double saldo;
    // Required three ways: the validation constraint, optional=false on the relation and a
    // non-nullable join column.
    @NotNull(message = "Debe asignar una Entidad")
    @JoinColumn(name = "identidad", referencedColumnName = "identidad", nullable = false)
    @ManyToOne(optional = false)
    private Entidades identidad;
    // Holds the number from TipoEstado.getValue(); read it through getEstado to get the enum.
    @NotNull(message = "Debe especificar una Estado")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoEstado.class)
    @DisplayName(displayName = "Estado", edit = true)
    @Column(name = "estado", nullable = false)
    private Integer estado;
    @Basic(optional = false)
    @DisplayName(displayName = "Documento", edit = true)
    @Column(name = "documento", nullable = true, length = 150)
    private String documento;
    // Optional link: both the relation and the column accept null, and its accessors are
    // getContribuyente and setContribuyente rather than names based on the field.
    @JoinColumn(name = "idcontribuyente", referencedColumnName = "idcontribuyente", nullable = true)
    @ManyToOne(optional = true)
    @DisplayName(displayName = "Contribuyente", edit = true)
    private Contribuyentes idcontribuyente;

    public Bancos() {
    }

    public Bancos(Integer idcuenta) {
        this.idcuenta = idcuenta;
    }

    // Builds a partial instance with key and description only; the other NotNull fields stay null
    // and fail validation if persisted unchanged.
    public Bancos(Integer idcuenta, String descripcion) {
        this.idcuenta = idcuenta;
        this.descripcion = descripcion;
    }

    public Integer getIdcuenta() {
        return idcuenta;
    }

    public void setIdcuenta(Integer idcuenta) {
        this.idcuenta = idcuenta;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }

    public Entidades getIdentidad() {
        return identidad;
    }

    public void setIdentidad(Entidades identidad) {
        this.identidad = identidad;
    }

    public TipoEstado getEstado() {
        // A missing code yields null instead of passing null to getEnum.
        if (estado != null) {
            return TipoEstado.getEnum(estado);
        } else {
            return null;
        }
    }

    public void setEstado(TipoEstado estado) {
        // A null argument throws NullPointerException, since getValue is called on it directly.
        this.estado = estado.getValue();
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public Contribuyentes getContribuyente() {
        return idcontribuyente;
    }

    public void setContribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A null key hashes to 0; after insert the hash follows the assigned key.
        hash += (idcuenta != null ? idcuenta.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Bancos)) {
            return false;
        }
        Bancos other = (Bancos) object;
        // Two unsaved accounts with null keys compare equal; otherwise the keys must match, as
        // with 3 and 3.
        if ((this.idcuenta == null && other.idcuenta != null) || (this.idcuenta != null && !this.idcuenta.equals(other.idcuenta))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Example: entity described "Norte", description "Corriente", number "001" gives "Norte -
        // Corriente - 001"; with no entity the label starts with " - ", and a null description or
        // number prints as "null".
        return (identidad == null ? "" : identidad.getDescripcion()) + " - " + descripcion + " - " + numero;
    }
}
