/*
 * Maps one row of the movimientos table to an entity whose identity is the database-generated
 * idmov, with an optional date and description. Equality and hashing use only idmov. The named
 * queries fetch every row, or look rows up by id or by exact date.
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Movimiento: registro que agrupa la partida, el movimiento de banco y la compra
 * de una misma operación (su idmov se copia en Partidas, MovBanco y Compras).
 */
@Entity
@Table(name = "movimientos")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Movimientos.findAll", query = "SELECT m FROM Movimientos m"),
    @NamedQuery(name = "Movimientos.findByIdmov", query = "SELECT m FROM Movimientos m WHERE m.idmov = :idmov"),
    @NamedQuery(name = "Movimientos.findByFecha", query = "SELECT m FROM Movimientos m WHERE m.fecha = :fecha")})
public class Movimientos implements Serializable {
    private static final long serialVersionUID = 1L;

    // IDENTITY generation leaves idmov null on a new instance until the insert runs, so the id can
    // only be read after persisting.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idmov", nullable = false)
    private Integer idmov;

    // TemporalType.DATE keeps only the calendar day, so any time of day set on fecha is not
    // persisted and findByFecha compares whole days.
    @Column(name = "fecha", nullable = true)
    @Temporal(TemporalType.DATE)
    private Date fecha;

    @Column(name = "descripcion", nullable = true, length = 400)
    private String descripcion;

    public Movimientos() {
    }

    public Movimientos(Integer idmov) {
        this.idmov = idmov;
    }

    public Integer getIdmov() {
        return idmov;
    }

    public void setIdmov(Integer idmov) {
        this.idmov = idmov;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    @Override
    public int hashCode() {
        // The hash is the Integer value of idmov, so idmov 42 gives 42, and it is 0 while no id is
        // set.
        int hash = 0;
        hash += (idmov != null ? idmov.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Movimientos)) {
            return false;
        }
        Movimientos other = (Movimientos) object;
        // Two instances are equal when their idmov values match. Two instances that both lack an
        // id also compare equal, because neither branch returns false.
        if ((this.idmov == null && other.idmov != null) || (this.idmov != null && !this.idmov.equals(other.idmov))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "telbelix.ent.Movimientos[ idmov=" + idmov + " ]";
    }
}
