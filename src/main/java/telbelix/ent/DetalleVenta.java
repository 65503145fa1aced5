/*
 * Maps one line of a sale in the detalleventa table, with debit, credit and quantity amounts
 * charged to an account. Lines can form a tree: idraiz points to a parent line in the same table,
 * and detalleList holds the lines that point back to it. Cascading on that list carries persist,
 * merge and remove down from a parent to its child lines. Each line is tied to its sale through
 * the venta field. Equality and hashing use only the generated id.
 */
package telbelix.ent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "detalleventa")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "DetalleVenta.findAll", query = "SELECT d FROM DetalleVenta d"),
    @NamedQuery(name = "DetalleVenta.findByIddetalleventa", query = "SELECT d FROM DetalleVenta d WHERE d.iddetalleventa = :iddetalleventa"),
    @NamedQuery(name = "DetalleVenta.findByVenta", query = "SELECT d FROM DetalleVenta d WHERE d.venta = :venta"),
    @NamedQuery(name = "DetalleVenta.findByCuenta", query = "SELECT d FROM DetalleVenta d WHERE d.cuenta = :cuenta")})
public class DetalleVenta implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "iddetalleventa", nullable = false)
    private Integer iddetalleventa;

    @Basic(optional = false)
    @Column(name = "debe", nullable = false)
    private double debe;

    @Basic(optional = false)
    @Column(name = "haber", nullable = false)
    private double haber;

    // Unlike the purchase line's nullable quantity, this one is primitive and required, so it is
    // stored as 0.0 when never set.
    @Basic(optional = false)
    @Column(name = "cantidad", nullable = false)
    private double cantidad;

    // As the owning side, this field writes the idventa column, so it must be set before the line
    // is inserted.
    @JoinColumn(name = "idventa", referencedColumnName = "idventa", nullable = false)
    @ManyToOne(optional = false)
    private Ventas venta;

    @JoinColumn(name = "idcuenta", referencedColumnName = "idcuenta", nullable = false)
    @ManyToOne(optional = false)
    private Cuentas cuenta;

    @JoinColumn(name = "iddetalleasignacion", referencedColumnName = "iddetalleasignacion", nullable = true)
    @ManyToOne
    private DetalleAsignacion detalleasignacion;

    // Null for a top-level line. Otherwise it holds the line this one depends on, and its id is
    // written to the idraiz column.
    @JoinColumn(name = "idraiz", referencedColumnName = "iddetalleventa", nullable = true)
    @ManyToOne
    private DetalleVenta idraiz;

    // Because the mapping is by idraiz, the parent row is written from each child's setIdraiz.
    // With cascade ALL, removing a parent line also removes every line listed here.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "idraiz")
    private List<DetalleVenta> detalleList;

    public DetalleVenta() {
    }

    public DetalleVenta(Integer iddetalleventa) {
        this.iddetalleventa = iddetalleventa;
    }

    public DetalleVenta(Integer iddetalleventa, double debe, double haber) {
        this.iddetalleventa = iddetalleventa;
        this.debe = debe;
        this.haber = haber;
    }

    public Integer getIddetalleventa() {
        return iddetalleventa;
    }

    public void setIddetalleventa(Integer iddetalleventa) {
        this.iddetalleventa = iddetalleventa;
    }

    public double getDebe() {
        return debe;
    }

    public void setDebe(double debe) {
        this.debe = debe;
    }

    public double getHaber() {
        return haber;
    }

    public void setHaber(double haber) {
        this.haber = haber;
    }

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public Ventas getVenta() {
        return venta;
    }

    public void setVenta(Ventas venta) {
        this.venta = venta;
    }

    public Cuentas getCuenta() {
        return cuenta;
    }

    public void setCuenta(Cuentas cuenta) {
        this.cuenta = cuenta;
    }

    public DetalleAsignacion getDetalleasignacion() {
        return detalleasignacion;
    }

    public void setDetalleasignacion(DetalleAsignacion detalleasignacion) {
        this.detalleasignacion = detalleasignacion;
    }

    public DetalleVenta getIdraiz() {
        return idraiz;
    }

    public void setIdraiz(DetalleVenta idraiz) {
        this.idraiz = idraiz;
    }

    /**
     * Detalles que dependen de este detalle (vacía si no hay, nunca null:
     * al guardar se quita la lista antes de crear el detalle)
     * @return lista de DetalleVenta
     */
    @XmlTransient
    public List<DetalleVenta> getDetalleList() {
        // The fresh list is not stored in the field. Anything added to it while the field is null
        // is lost, so attach children with setDetalleList instead.
        if (detalleList == null) {
            return new ArrayList<>();
        }
        return detalleList;
    }

    public void setDetalleList(List<DetalleVenta> detalleList) {
        this.detalleList = detalleList;
    }

    // The hash uses only the id, so every unsaved line hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (iddetalleventa != null ? iddetalleventa.hashCode() : 0);
        return hash;
    }

    // Equal ids make two instances equal, and so do two null ids. Two new child lines therefore
    // collapse into one inside a hash-based set until they are saved.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DetalleVenta)) {
            return false;
        }
        DetalleVenta other = (DetalleVenta) object;
        if ((this.iddetalleventa == null && other.iddetalleventa != null) || (this.iddetalleventa != null && !this.iddetalleventa.equals(other.iddetalleventa))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "telbelix.ent.DetalleVenta[ iddetalleventa=" + iddetalleventa + " ]";
    }

}
