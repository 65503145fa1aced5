/*
 * Maps a row of saldobanco, linking one Bancos account and one Periodos row to a date and four
 * amounts: saldo, debitos, creditos and depositos. The mapping annotations sit on the fields, so
 * JPA uses field access. The bank association is therefore named idcuenta in queries even though
 * its accessors are getBanco and setBanco. Equality and hashing depend only on the generated
 * idsaldobanco.
 */
package telbelix.ent;

import java.io.Serializable;
import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

@Entity
@Table(name = "saldobanco")
@XmlRootElement
@NamedQueries({
    // findAll returns rows in id order; findByIdcuenta compares the association itself, so
    // :idcuenta must be a Bancos instance rather than a number.
    @NamedQuery(name = "SaldoBanco.findAll", query = "SELECT b FROM SaldoBanco b ORDER BY b.idsaldobanco"),
    @NamedQuery(name = "SaldoBanco.findByIdSaldoBanco", query = "SELECT b FROM SaldoBanco b WHERE b.idsaldobanco = :idsaldobanco"),
    @NamedQuery(name = "SaldoBanco.findByIdcuenta", query = "SELECT b FROM SaldoBanco b WHERE b.idcuenta = :idcuenta")})
public class SaldoBanco implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idsaldobanco", nullable = false)
    private Integer idsaldobanco;
    // Both associations are mandatory, so a bank and a period must be set on the entity before it
    // is inserted.
    @JoinColumn(name = "idcuenta", referencedColumnName = "idcuenta", nullable = false)
    @ManyToOne(optional = false)
    private Bancos idcuenta;
    @JoinColumn(name = "idperiodo", referencedColumnName = "idperiodo", nullable = false)
    @ManyToOne(optional = false)
    private Periodos idperiodo;
    // Bean Validation rejects a null date with this message; the DATE mapping keeps only the
    // calendar day and drops any time of day.
    @NotNull(message = "Debe especificar una fecha")
    @Basic(optional = false)
    @DisplayName(displayName = "Fecha del movimiento", edit = true)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;
    // Primitive doubles, so every amount on a fresh instance starts at 0.0 and none can be null.
    @Basic(optional = false)
    @Column(name = "saldo", nullable = false)
    private double saldo;
    @Basic(optional = false)
    @Column(name = "debitos", nullable = false)
    private double debitos;
    @Basic(optional = false)
    @Column(name = "creditos", nullable = false)
    private double creditos;
    @Basic(optional = false)
    @Column(name = "depositos", nullable = false)
    private double depositos;

    public SaldoBanco() {
    }

    public SaldoBanco(Integer idsaldobanco) {
        this.idsaldobanco = idsaldobanco;
    }

    public SaldoBanco(Integer idsaldobanco, String descripcion) {
        this.idsaldobanco = idsaldobanco;
    }

    public Integer getIdsaldobanco() {
        return idsaldobanco;
    }

    public void setIdsaldobanco(Integer idsaldobanco) {
        this.idsaldobanco = idsaldobanco;
    }

    // The accessor names differ from the mapped field idcuenta; under field access JPA does not
    // use them.
    public Bancos getBanco() {
        return idcuenta;
    }

    public void setBanco(Bancos idcuenta) {
        this.idcuenta = idcuenta;
    }

    public Periodos getIdperiodo() {
        return idperiodo;
    }

    public void setIdperiodo(Periodos idperiodo) {
        this.idperiodo = idperiodo;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public double getDebitos() {
        return debitos;
    }

    public void setDebitos(double debitos) {
        this.debitos = debitos;
    }

    public double getCreditos() {
        return creditos;
    }

    public void setCreditos(double creditos) {
        this.creditos = creditos;
    }

    public double getDepositos() {
        return depositos;
    }

    public void setDepositos(double depositos) {
        this.depositos = depositos;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A null id hashes to 0; otherwise the hash equals the id value, e.g. 7 for id 7.
        hash += (idsaldobanco != null ? idsaldobanco.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof SaldoBanco)) {
            return false;
        }
        SaldoBanco other = (SaldoBanco) object;
        // Unequal when only this id is null or the ids differ; two instances with null ids are
        // treated as equal.
        if ((this.idsaldobanco == null && other.idsaldobanco != null) || (this.idsaldobanco != null && !this.idsaldobanco.equals(other.idsaldobanco))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Because + binds tighter than ?:, the whole concatenation is the else branch. A missing
        // bank yields an empty string; otherwise the result is the bank's description, a space and
        // its number.
        return idcuenta == null ? "" : idcuenta.getDescripcion() + ' ' + idcuenta.getNumero();
    }
}
