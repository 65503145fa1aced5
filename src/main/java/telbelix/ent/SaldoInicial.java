/*
 * Maps a row of saldoinicial, pairing one Bancos account and one Periodos row with a single saldo
 * amount. The bank association is stored in the field idcuenta and reached through getBanco and
 * setBanco. Because JPA uses the field names, queries must refer to idcuenta. Equality and hashing
 * follow the generated idsaldo alone.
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

import nescer.table.ant.DisplayName;

@Entity
@Table(name = "saldoinicial")
@XmlRootElement
@NamedQueries({
    // findAll sorts by id; in findByIdcuenta, :idcuenta is compared with the association, so it
    // takes a Bancos instance.
    @NamedQuery(name = "SaldoInicial.findAll", query = "SELECT s FROM SaldoInicial s ORDER BY s.idsaldo"),
    @NamedQuery(name = "SaldoInicial.findByIdSaldo", query = "SELECT s FROM SaldoInicial s WHERE s.idsaldo = :idsaldo"),
    @NamedQuery(name = "SaldoInicial.findByIdcuenta", query = "SELECT s FROM SaldoInicial s WHERE s.idcuenta = :idcuenta")})
public class SaldoInicial implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idsaldo", nullable = false)
    private Integer idsaldo;
    // Required link; together with idperiodo it must be set before the row is inserted.
    @JoinColumn(name = "idcuenta", referencedColumnName = "idcuenta", nullable = false)
    @ManyToOne(optional = false)
    private Bancos idcuenta;
    @JoinColumn(name = "idperiodo", referencedColumnName = "idperiodo", nullable = false)
    @ManyToOne(optional = false)
    private Periodos idperiodo;
    // Primitive double, so it defaults to 0.0 on a new instance and is never null.
    @Basic(optional = false)
    @Column(name = "saldo", nullable = false)
    private double saldo;

    public SaldoInicial() {
    }

    public SaldoInicial(Integer idsaldo) {
        this.idsaldo = idsaldo;
    }

    public SaldoInicial(Integer idsaldo, String descripcion) {
        this.idsaldo = idsaldo;
    }

    public Integer getIdsaldo() {
        return idsaldo;
    }

    public void setIdsaldo(Integer idsaldo) {
        this.idsaldo = idsaldo;
    }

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

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A null id hashes to 0; otherwise the hash is the id value itself.
        hash += (idsaldo != null ? idsaldo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof SaldoInicial)) {
            return false;
        }
        SaldoInicial other = (SaldoInicial) object;
        // Two instances whose ids are both null are treated as equal; otherwise the ids must
        // match.
        if ((this.idsaldo == null && other.idsaldo != null) || (this.idsaldo != null && !this.idsaldo.equals(other.idsaldo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // + binds tighter than ?:, so the concatenation is the else branch and a missing bank
        // yields an empty string.
        return idcuenta == null ? "" : idcuenta.getDescripcion() + ' ' + idcuenta.getNumero();
    }
}
