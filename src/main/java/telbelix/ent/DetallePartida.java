/*
 * JPA entity mapped to the detallepartida table, where each row holds a debe amount, a haber
 * amount, an orden, and required links to one Cuentas and one Partidas. Five named queries select
 * all rows or filter by id, account, debe or haber. Identity rests only on the database-generated
 * id, which equals and hashCode compare. The transient aplicar flag holds in-memory state that is
 * never stored.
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
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "detallepartida")
@XmlRootElement
@NamedQueries({
  @NamedQuery(name = "DetallePartida.findAll", query = "SELECT d FROM DetallePartida d"),
  @NamedQuery(name = "DetallePartida.findByIddetallepartida", query = "SELECT d FROM DetallePartida d WHERE d.iddetallepartida = :iddetallepartida"),
  @NamedQuery(name = "DetallePartida.findByIdcuenta", query = "SELECT d FROM DetallePartida d WHERE d.idcuenta = :idcuenta"),
  @NamedQuery(name = "DetallePartida.findByDebe", query = "SELECT d FROM DetallePartida d WHERE d.debe = :debe"),
  @NamedQuery(name = "DetallePartida.findByHaber", query = "SELECT d FROM DetallePartida d WHERE d.haber = :haber")})
public class DetallePartida implements Serializable {



  private static final long serialVersionUID = 1L;

  // IDENTITY generation leaves this null until the row is inserted, so hashCode moves from 0 to
  // the id's hash once the entity is persisted.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Basic(optional = false)
  @Column(name = "iddetallepartida", nullable = false)
  private Integer iddetallepartida;

  // Primitive doubles default to 0.0, so an entity built without setting them persists zero
  // amounts instead of failing the not-null check.
  @Basic(optional = false)
  @Column(name = "debe", nullable = false)
  private double debe;
  @Basic(optional = false)

  @Column(name = "haber", nullable = false)
  private double haber;

  // orden is a wrapper Short, so unlike debe and haber it starts as null and must be set before
  // persisting to satisfy the not-null column.
  @Basic(optional = false)

  @Column(name = "orden", nullable = false)
  private Short orden;
  // optional = false on both links means a Cuentas and a Partidas must be set before persisting.
  @JoinColumn(name = "idcuenta", referencedColumnName = "idcuenta", nullable = false)
  @ManyToOne(optional = false)
  private Cuentas idcuenta;
  @JoinColumn(name = "idpartida", referencedColumnName = "idpartida", nullable = false)
  @ManyToOne(optional = false)
  private Partidas idpartida;
  
  // JPA ignores this field, so its value is lost on reload and reads false on a freshly loaded
  // instance.
  @Transient
  private boolean aplicar;

  public DetallePartida() {
    aplicar = false;
  }

  public DetallePartida(Integer iddetallepartida) {
    this.iddetallepartida = iddetallepartida;
  }

  public DetallePartida(Integer iddetallepartida, double debe, double haber) {
    this.iddetallepartida = iddetallepartida;
    this.debe = debe;
    this.haber = haber;
  }

  public Integer getIddetallepartida() {
    return iddetallepartida;
  }

  public void setIddetallepartida(Integer iddetallepartida) {
    this.iddetallepartida = iddetallepartida;
  }

  public Cuentas getIdcuenta() {
    return idcuenta;
  }

  public void setIdcuenta(Cuentas idcuenta) {
    this.idcuenta = idcuenta;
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

  public Partidas getIdpartida() {
    return idpartida;
  }

  public void setIdpartida(Partidas idpartida) {
    this.idpartida = idpartida;
  }

  public Short getOrden() {
    return orden;
  }

  public void setOrden(Short orden) {
    this.orden = orden;
  }  
  
  public boolean isAplicar() {
    return aplicar;
  }

  public void setAplicar(boolean aplicar) {
    this.aplicar = aplicar;
  }  

  @Override
  public int hashCode() {
    int hash = 0;
    // Only the id feeds the hash, so an unsaved entity hashes to 0.
    hash += (iddetallepartida != null ? iddetallepartida.hashCode() : 0);
    return hash;
  }

  @Override
  public boolean equals(Object object) {
    // TODO: Warning - this method won't work in the case the id fields are not set
    if (!(object instanceof DetallePartida)) {
      return false;
    }
    DetallePartida other = (DetallePartida) object;
    // Two instances are equal when both ids are null or both ids are equal. A non-null id against
    // a null id is unequal, and a null argument already fails the instanceof check above.
    if ((this.iddetallepartida == null && other.iddetallepartida != null) || (this.iddetallepartida != null && !this.iddetallepartida.equals(other.iddetallepartida))) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "telbelix.ent.DetallePartida[ iddetallepartida=" + iddetallepartida + " ]";
  }

}
