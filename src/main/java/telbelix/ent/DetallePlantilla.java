/*
 * JPA entity for the detalleplantilla table: one line of a Plantillas template, with a display
 * order, an optional account (Cuentas), a movement type stored as an integer and exposed as
 * TipoCuenta, a formula, and an optional link to a DetalleAsignacion. findAll and compareTo both
 * order lines by orden, so an in-memory sort matches the query order. findByidPlantilla selects
 * the lines of one contribuyente's templates while excluding particular assignment and detail
 * types. Identity rests on the generated id.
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

@Entity
@Table(name = "detalleplantilla")
@XmlRootElement
@NamedQueries({
  @NamedQuery(name = "DetallePlantilla.findAll", query = "SELECT d FROM DetallePlantilla d ORDER BY d.orden"),
  @NamedQuery(name = "DetallePlantilla.findByTipo", query = "SELECT d FROM DetallePlantilla d WHERE d.tipo = :tipo"),
  @NamedQuery(name = "DetallePlantilla.findByIdCuenta", query = "SELECT d FROM DetallePlantilla d WHERE d.idcuenta = :cuenta"), 
  @NamedQuery(name = "DetallePlantilla.findByIdDetalleAsignacion", query = "SELECT d FROM DetallePlantilla d WHERE d.iddetalleasignacion = :iddetalleasignacion"),
  @NamedQuery(name = "DetallePlantilla.findByidPlantilla", query = "SELECT d FROM DetallePlantilla d JOIN d.idplantilla p WHERE d.iddetalleasignacion.idasignacion.tipo <> :ptipo  AND d.tipo = :dtipo AND d.iddetalleasignacion.tipo <> :ddtipo AND p.idcontribuyente = :idcontribuyente")
})
public class DetallePlantilla implements Comparable<DetallePlantilla>, Serializable {




  private static final long serialVersionUID = 1L;
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Basic(optional = false)
  @DisplayName(displayName = "id",edit = false)
  @Column(name = "iddetalleplantilla", nullable = false)
  private Integer iddetalleplantilla;
  @NotNull(message = "Se debe especificar un orden")
  @Basic(optional = false)
  @DisplayName(displayName = "Orden",edit = true)
  @Column(name = "orden", nullable = false)
  private Short orden;
  // Optional account; toString prints it.
  @DisplayName(displayName = "Cuenta",edit = true)
  @JoinColumn(name = "idcuenta", referencedColumnName = "idcuenta", nullable = true)
  @ManyToOne(optional = true)
  private Cuentas idcuenta;
  // Bean validation rejects a null value before persisting, but instances built without it can
  // still hold null, which is why getTipo checks for null.
  @NotNull(message = "Se debe especificar un tipo de movimiento")
  @Basic(optional = false)
  @DisplayEnum(enumClass = telbelix.enu.TipoCuenta.class)
  @DisplayName(displayName = "Tipo",edit = true)
  @Column(name = "tipo", nullable = true)
  private Integer tipo;
  @Basic(optional = false)
  @DisplayName(displayName = "Fórmula",edit = true)
  @Column(name = "formula", nullable = true)
  private String formula;
  // Optional assignment detail; findByidPlantilla filters on its type and on its parent
  // assignment's type.
  @JoinColumn(name = "iddetalleasignacion", referencedColumnName = "iddetalleasignacion", nullable = true)
  @ManyToOne(optional = true)
  @DisplayName(displayName = "Asignación",edit = true)
  private DetalleAsignacion iddetalleasignacion;
  @JoinColumn(name = "idplantilla", referencedColumnName = "idplantilla", nullable = false)
  @ManyToOne(optional = false)
  private Plantillas idplantilla;

  public DetallePlantilla() {
 
  }

  public DetallePlantilla(Integer idtipo) {
 
  }

  // Takes tipo as a raw integer code with no enum conversion, so the caller must pass a valid
  // TipoCuenta value.
  public DetallePlantilla(Short orden, Integer tipo, String formula) {

    this.orden = orden;
    this.tipo = tipo;
    this.formula = formula;
  }

  public Integer getIddetalleplantilla() {
    return iddetalleplantilla;
  }

  public void setIddetalleplantilla(Integer iddetalleplantilla) {
    this.iddetalleplantilla = iddetalleplantilla;
  }

   
  public Short getOrden() {
    return orden;
  }

  public void setOrden(Short orden) {
    this.orden = orden;
  }

  public telbelix.enu.TipoCuenta getTipo() {
    // Returns null instead of calling getEnum when no type has been set, for example after the
    // no-argument constructor.
    if (tipo != null) {
      return telbelix.enu.TipoCuenta.getEnum(tipo);
    } else {
      return null;
    }
  }

  public void setTipo(telbelix.enu.TipoCuenta tipo) {
    // Stores the enum's integer code; passing null throws NullPointerException.
    this.tipo = tipo.getValue();
  }

  
  public Cuentas getIdcuenta() {
    return idcuenta;
  }

  public void setIdcuenta(Cuentas idcuenta) {
    this.idcuenta = idcuenta;
  }
  
  public String getFormula() {
    return formula;
  }

  public void setFormula(String formula) {
    this.formula = formula;
  }
 
  

  public DetalleAsignacion getIddetalleasignacion() {
    return iddetalleasignacion;
  }

  public void setIddetalleasignacion(DetalleAsignacion iddetalleasignacion) {
    this.iddetalleasignacion = iddetalleasignacion;
  }

  public Plantillas getIdplantilla() {
    return idplantilla;
  }

  public void setIdplantilla(Plantillas idplantilla) {
    this.idplantilla = idplantilla;
  }

  @Override
  public int hashCode() {
    // Uses only the id, so unsaved lines all hash to 0, matching equals.
    int hash = 0;
    hash += (iddetalleplantilla != null ? iddetalleplantilla.hashCode() : 0);
    return hash;
  }

  @Override
  public boolean equals(Object object) {
    // TODO: Warning - this method won't work in the case the id fields are not set
    if (!(object instanceof DetallePlantilla)) {
      return false;
    }
    DetallePlantilla other = (DetallePlantilla) object;
    // Equal when both ids are null or both ids match.
    if ((this.iddetalleplantilla == null && other.iddetalleplantilla != null) || (this.iddetalleplantilla != null && !this.iddetalleplantilla.equals(other.iddetalleplantilla))) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // String.valueOf gives "null" when there is no account; otherwise it returns the account's own
    // toString.
    return String.valueOf(idcuenta);
  }

  @Override
  public int compareTo(DetallePlantilla t) {
    // Orders by orden alone: 3 against 5 gives -1, and 5 against 5 gives 0 even for different
    // lines; a null orden on either side throws NullPointerException on unboxing.
    if (this.orden.shortValue() < t.orden.shortValue()) {
      return -1;
    }
    if (this.orden > t.orden) {
      return 1;
    } else {
      return 0;
    }

  }

}
