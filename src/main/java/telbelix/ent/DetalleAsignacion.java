/*
 * JPA entity for the detalleasignacion table: one calculation detail belonging to a parent
 * Asignaciones, with a display order, a description, a type code and a formula. The type is stored
 * as a raw integer column, and getTipo/setTipo convert it to and from the TipoAsignacion enum. The
 * named queries list all details in order, or filter by description or by the stored type code.
 * The DisplayName and DisplayEnum annotations label fields and mark which ones are editable.
 * Identity, hashing and equality all rest on the database-generated id alone.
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

import telbelix.enu.TipoAsignacion;

@Entity
@Table(name = "detalleasignacion")
@XmlRootElement
@NamedQueries({
  // findAll sorts by orden, so callers get details in their configured order; findByType compares
  // the integer column, so :tipo must be bound as the integer code, not the enum.
  @NamedQuery(name = "DetalleAsignacion.findAll", query = "SELECT d FROM DetalleAsignacion d order by d.orden"),
  @NamedQuery(name = "DetalleAsignacion.findByDescripcion", query = "SELECT d FROM DetalleAsignacion d WHERE d.descripcion = :descripcion"),
  @NamedQuery(name = "DetalleAsignacion.findByTipo", query = "SELECT d FROM DetalleAsignacion d WHERE d.tipo = :tipo")})
public class DetalleAsignacion implements Serializable {
  private static final long serialVersionUID = 1L;
  // Filled in by the database identity column on insert, so it stays null until the entity is
  // persisted.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Basic(optional = false)
  @DisplayName(displayName = "id",edit = false)
  @Column(name = "iddetalleasignacion", nullable = false)
  private Integer iddetalleasignacion;
  @NotNull(message = "Se debe especificar un orden")
  @Basic(optional = false)  
  @DisplayName(displayName = "Orden",edit = true)
  @Column(name = "orden", nullable = false)
  private Short orden;
  @NotNull(message = "Se debe especificar una descripción")
  @Basic(optional = false)  
  @DisplayName(displayName = "Descripción",edit = true)
  @Column(name = "descripcion", nullable = false, length = 30)
  private String descripcion;
  // Holds the integer code of a TipoAsignacion; go through getTipo/setTipo to work with the enum.
  @Basic(optional = false)  
  @DisplayEnum(enumClass = TipoAsignacion.class)
  @DisplayName(displayName = "Tipo de Asignación",edit = true)
  @Column(name = "tipo", nullable = false)
  private Integer tipo;
  @Basic(optional = false)
  @NotNull(message = "Se debe ingresar una fórmula para cálculo")  
  @DisplayName(displayName = "Fórmula para Cálculo",edit = true)
  @Column(name = "formula", nullable = false,length = 100)
  private String formula;
  // Required parent link; toString uses its description as a prefix.
  @JoinColumn(name = "idasignacion", referencedColumnName = "idasignacion", nullable = false)
  @ManyToOne(optional = false)
  private Asignaciones idasignacion;

  public DetalleAsignacion() {
 
  }

  public DetalleAsignacion(Integer idtipo) {
 
  }

  // Sets only the id and description, so orden, tipo, formula and the parent must still be set
  // before persisting.
  public DetalleAsignacion(Integer iddetalleasignacion, String descripcion) {
 
    this.iddetalleasignacion = iddetalleasignacion;
    this.descripcion = descripcion;
  }

  public Integer getIddetalleasignacion() {
    return iddetalleasignacion;
  }

  public void setIddetalleasignacion(Integer iddetalleasignacion) {
    this.iddetalleasignacion = iddetalleasignacion;
  }


  
  public Short getOrden() {
    return orden;
  }

  public void setOrden(Short orden) {
    this.orden = orden;
  }

  
  public String getDescripcion() {
    return descripcion;
  }

  public void setDescripcion(String descripcion) {
    this.descripcion = descripcion;
  }
  
  public TipoAsignacion getTipo() {
    // Converts the stored integer code back to the enum through TipoAsignacion.getEnum.
    return TipoAsignacion.getEnum(tipo);
  }

  public void setTipo(TipoAsignacion tipo) {
    // Stores the enum's integer value; passing null throws NullPointerException.
    this.tipo = tipo.getValue();
  }

  
  public String getFormula() {
    return formula;
  }

  public void setFormula(String formula) {
    this.formula = formula;
  }

  
  public Asignaciones getIdasignacion() {
    return idasignacion;
  }

  public void setIdasignacion(Asignaciones idasignacion) {
    this.idasignacion = idasignacion;
  }

  @Override
  public int hashCode() {
    // Uses only the id, so every unsaved instance hashes to 0, which is consistent with equals.
    int hash = 0;
    hash += (iddetalleasignacion != null ? iddetalleasignacion.hashCode() : 0);
    return hash;
  }

  @Override
  public boolean equals(Object object) {
    // TODO: Warning - this method won't work in the case the id fields are not set
    if (!(object instanceof DetalleAsignacion)) {
      return false;
    }
    DetalleAsignacion other = (DetalleAsignacion) object;
    // Two instances with null ids count as equal, one null and one set id do not, and otherwise
    // the ids must match.
    if ((this.iddetalleasignacion == null && other.iddetalleasignacion != null) || (this.iddetalleasignacion != null && !this.iddetalleasignacion.equals(other.iddetalleasignacion))) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // With parent description "Sueldo" and description "Base" this gives "Sueldo.Base"; with no
    // parent it gives just "Base".
    return (idasignacion == null ? "" : idasignacion.getDescripcion()+".")+ getDescripcion();
  }

  
}
