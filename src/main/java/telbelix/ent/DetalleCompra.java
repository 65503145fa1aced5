/*
 * Maps one line of a purchase in the detallecompra table, holding the debit (debe) and credit
 * (haber) amounts charged to an account (Cuentas). Each line points to its purchase (Compras)
 * through the compra field, which is the side that writes the idcompra column, while Compras only
 * reads the lines back through its mappedBy list. The named queries look lines up by id, purchase
 * or account, and findByCompra returns a purchase's lines sorted by orden. Identity, hashing and
 * equality rest only on the generated id.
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
@Table(name = "detallecompra")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "DetalleCompra.findAll", query = "SELECT d FROM DetalleCompra d"),
    @NamedQuery(name = "DetalleCompra.findByIddetallecompra", query = "SELECT d FROM DetalleCompra d WHERE d.iddetallecompra = :iddetallecompra"),
    @NamedQuery(name = "DetalleCompra.findByCompra", query = "SELECT d FROM DetalleCompra d WHERE d.compra = :compra ORDER BY d.orden"),
    @NamedQuery(name = "DetalleCompra.findByCuenta", query = "SELECT d FROM DetalleCompra d WHERE d.cuenta = :cuenta")})
public class DetalleCompra implements Serializable {

    private static final long serialVersionUID = 1L;

    // The database identity column fills this in, so it stays null until the line is persisted and
    // flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "iddetallecompra", nullable = false)
    private Integer iddetallecompra;

    // Being primitive, an amount that is never set is stored as 0.0, never as null.
    @Basic(optional = false)
    @Column(name = "debe", nullable = false)
    private double debe;

    @Basic(optional = false)
    @Column(name = "haber", nullable = false)
    private double haber;

    // A Double, so a line without a quantity is stored as null rather than 0.
    @Basic(optional = true)
    @Column(name = "cantidad", nullable = true)
    private Double cantidad;

    // findByCompra sorts a purchase's lines by this value.
    @Basic(optional = false)
    @Column(name = "orden", nullable = true)
    private Short orden;

    // This is the owning side of Compras.detalleCompraList, so the idcompra column is written from
    // this field. A line added only to the purchase's list is cascaded on persist but is inserted
    // with a null, required idcompra unless setCompra is called too.
    @JoinColumn(name = "idcompra", referencedColumnName = "idcompra", nullable = false)
    @ManyToOne(optional = false)
    private Compras compra;

    @JoinColumn(name = "idcuenta", referencedColumnName = "idcuenta", nullable = false)
    @ManyToOne(optional = false)
    private Cuentas cuenta;

    // Optional, so null is stored as an empty iddetalleasignacion column.
    @JoinColumn(name = "iddetalleasignacion", referencedColumnName = "iddetalleasignacion", nullable = true)
    @ManyToOne
    private DetalleAsignacion detalleasignacion;

    public DetalleCompra() {
    }

    public DetalleCompra(Integer iddetallecompra) {
        this.iddetallecompra = iddetallecompra;
    }

    public DetalleCompra(Integer iddetallecompra, double debe, double haber) {
        this.iddetallecompra = iddetallecompra;
        this.debe = debe;
        this.haber = haber;
    }

    public Integer getIddetallecompra() {
        return iddetallecompra;
    }

    public void setIddetallecompra(Integer iddetallecompra) {
        this.iddetallecompra = iddetallecompra;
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

    public Double getCantidad() {
        return cantidad;
    }

    public void setCantidad(Double cantidad) {
        this.cantidad = cantidad;
    }

    public Short getOrden() {
        return orden;
    }

    public void setOrden(Short orden) {
        this.orden = orden;
    }

    public Compras getCompra() {
        return compra;
    }

    public void setCompra(Compras compra) {
        this.compra = compra;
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

    // The hash uses only the id, so every unsaved line hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (iddetallecompra != null ? iddetallecompra.hashCode() : 0);
        return hash;
    }

    // Two instances compare equal when their ids match, including when both ids are null. For
    // example, two new lines not yet persisted are equal, and a HashSet holding both keeps just
    // one.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DetalleCompra)) {
            return false;
        }
        DetalleCompra other = (DetalleCompra) object;
        if ((this.iddetallecompra == null && other.iddetallecompra != null) || (this.iddetallecompra != null && !this.iddetallecompra.equals(other.iddetallecompra))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "telbelix.ent.DetalleCompra[ iddetallecompra=" + iddetallecompra + " ]";
    }

}
