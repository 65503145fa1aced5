/*
 * Maps one row of the detallepresupuesto table to a JPA entity. Each row holds an amount (monto)
 * and a position (orden), and is tied to one Cuentas row and one Presupuestos row through required
 * many-to-one joins. The named queries fetch rows by id, by account or by amount. Equality and
 * hashing rest only on the database-generated id, so an instance's hash changes once the database
 * assigns that id.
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

@Entity
@Table(name = "detallepresupuesto")
@XmlRootElement
@NamedQueries({
    // Callers run these queries by name. findByIdcuenta binds a Cuentas entity rather than a
    // number, because idcuenta is the relation field. findByDebe filters on monto through the
    // :monto parameter.
    @NamedQuery(name = "DetallePresupuesto.findAll", query = "SELECT d FROM DetallePresupuesto d"),
    @NamedQuery(name = "DetallePresupuesto.findByIddetallepresupuesto", query = "SELECT d FROM DetallePresupuesto d WHERE d.iddetallepresupuesto = :iddetallepresupuesto"),
    @NamedQuery(name = "DetallePresupuesto.findByIdcuenta", query = "SELECT d FROM DetallePresupuesto d WHERE d.idcuenta = :idcuenta"),
    @NamedQuery(name = "DetallePresupuesto.findByDebe", query = "SELECT d FROM DetallePresupuesto d WHERE d.monto = :monto")})
public class DetallePresupuesto implements Serializable {
    private static final long serialVersionUID = 1L;
    // Stays null until the database assigns it on insert; equals and hashCode both depend on it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "iddetallepresupuesto", nullable = false)
    private Integer iddetallepresupuesto;
    // A primitive, so it reads 0.0 until set and can never be null.
    @Basic(optional = false)   
    @Column(name = "monto", nullable = false)
    private double monto;
    // A wrapper type while the column is not nullable, so it must be set before persisting.
    @Basic(optional = false)   
    @Column(name = "orden", nullable = false)
    private Short orden;
    // Both joins are required (optional = false), so a detail cannot be saved without its account
    // and its budget.
    @JoinColumn(name = "idcuenta", referencedColumnName = "idcuenta", nullable = false)
    @ManyToOne(optional = false)
    private Cuentas idcuenta;
    @JoinColumn(name = "idpresupuesto", referencedColumnName = "idpresupuesto", nullable = false)
    @ManyToOne(optional = false)
    private Presupuestos idpresupuesto;
    
    

    public DetallePresupuesto() {
    }

    public DetallePresupuesto(Integer iddetallepresupuesto) {
        this.iddetallepresupuesto = iddetallepresupuesto;
    }

    // Only the id and the amount are stored here; orden and the two relations still need their
    // setters before persisting.
    public DetallePresupuesto(Integer iddetallepresupuesto, double monto, double haber) {
        this.iddetallepresupuesto = iddetallepresupuesto;
        this.monto = monto;
    }

    public Integer getIddetallepresupuesto() {
        return iddetallepresupuesto;
    }

    public void setIddetallepresupuesto(Integer iddetallepresupuesto) {
        this.iddetallepresupuesto = iddetallepresupuesto;
    }

    

    public Cuentas getIdcuenta() {
        return idcuenta;
    }

    public void setIdcuenta(Cuentas idcuenta) {
        this.idcuenta = idcuenta;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }       

    public Presupuestos getIdpresupuesto() {
        return idpresupuesto;
    }

    public void setIdpresupuesto(Presupuestos idpresupuesto) {
        this.idpresupuesto = idpresupuesto;
    }

    public Short getOrden() {
        return orden;
    }

    public void setOrden(Short orden) {
        this.orden = orden;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A null id contributes 0, so every unsaved instance hashes to 0.
        hash += (iddetallepresupuesto != null ? iddetallepresupuesto.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DetallePresupuesto)) {
            return false;
        }
        DetallePresupuesto other = (DetallePresupuesto) object;
        // Returns false only when the ids differ; two instances with null ids pass both tests and
        // count as equal.
        if ((this.iddetallepresupuesto == null && other.iddetallepresupuesto != null) || (this.iddetallepresupuesto != null && !this.iddetallepresupuesto.equals(other.iddetallepresupuesto))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "telbelix.ent.DetallePresupuesto[ iddetallepresupuesto=" + iddetallepresupuesto + " ]";
    }
    
}
