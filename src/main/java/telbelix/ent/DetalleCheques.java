/*
 * JPA entity for the detallecheques table: a description/value pair attached to one bank movement
 * (MovBanco). Named queries fetch every row, a row by id, or all rows of one movement. The value
 * is kept as text of up to 200 characters. Hashing and equality depend only on the generated id.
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
@Table(name = "detallecheques")
@XmlRootElement
@NamedQueries({
  // findByIdDetalle binds its parameter under the name iddetallecompra, so callers must use that
  // name rather than iddetalle.
  @NamedQuery(name = "DetalleCheques.findAll", query = "SELECT d FROM DetalleCheques d"),
  @NamedQuery(name = "DetalleCheques.findByIdDetalle", query = "SELECT d FROM DetalleCheques d WHERE d.iddetalle = :iddetallecompra"),
  @NamedQuery(name = "DetalleCheques.findByCheque", query = "SELECT d FROM DetalleCheques d WHERE d.idmovbanco = :idmovbanco")})
public class DetalleCheques implements Serializable {



  private static final long serialVersionUID = 1L;

  // Generated by the database identity column and null before insert.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Basic(optional = false)
  @Column(name = "iddetalle", nullable = false)
  private Integer iddetalle;

  // The column allows null and holds up to 25 characters.
  @Basic(optional = false)
  @DisplayName(displayName = "Descripción", edit = true)
  @Column(name = "descripcion", nullable = true, length = 25)
  private String descripcion;
  @Basic(optional = false)
  @DisplayName(displayName = "Valor", edit = true)
  @Column(name = "valor", nullable = false, length = 200)
  private String valor;

  // Required parent movement, exposed through getMovbanco/setMovbanco rather than a getter named
  // after the field.
  @JoinColumn(name = "idmovbanco", referencedColumnName = "idmovbanco", nullable = false)
  @ManyToOne(optional = false)
  private MovBanco idmovbanco;

  public DetalleCheques() {
  }

  public DetalleCheques(Integer iddetalle) {
    this.iddetalle = iddetalle;
  }

  public DetalleCheques(Integer iddetalle, double monto) {
    this.iddetalle = iddetalle;

  }

  public Integer getIddetalle() {
    return iddetalle;
  }

  public void setIddetalle(Integer iddetalle) {
    this.iddetalle = iddetalle;
  }

  public String getDescripcion() {
    return descripcion;
  }

  public void setDescripcion(String descripcion) {
    this.descripcion = descripcion;
  }

  public String getValor() {
    return valor;
  }

  public void setValor(String valor) {
    this.valor = valor;
  }

  public MovBanco getMovbanco() {
    return idmovbanco;
  }

  public void setMovbanco(MovBanco idmovbanco) {
    this.idmovbanco = idmovbanco;
  }

 

  @Override
  public int hashCode() {
    // Uses only the id, so unsaved rows all hash to 0, matching equals.
    int hash = 0;
    hash += (iddetalle != null ? iddetalle.hashCode() : 0);
    return hash;
  }

  @Override
  public boolean equals(Object object) {
    // TODO: Warning - this method won't work in the case the id fields are not set
    if (!(object instanceof DetalleCheques)) {
      return false;
    }
    DetalleCheques other = (DetalleCheques) object;
    // Equal when both ids are null or both ids match; one null and one set id make the rows
    // unequal.
    if ((this.iddetalle == null && other.iddetalle != null) || (this.iddetalle != null && !this.iddetalle.equals(other.iddetalle))) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Produces a fixed label around the id, e.g. id 7 gives "telbelix.ent.DetalleCompra[
    // iddetallecompra=7 ]".
    return "telbelix.ent.DetalleCompra[ iddetallecompra=" + iddetalle + " ]";
  }

}
