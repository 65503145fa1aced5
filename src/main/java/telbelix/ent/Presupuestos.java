/*
 * Maps a budget row that is tied to one Periodos and one Contribuyentes, both required, and
 * carries a date and an optional description. Its DetallePresupuesto rows hang off
 * detallePresupuestoList; the details own that link through their idpresupuesto field, and every
 * cascade operation on the budget reaches them. Queries select budgets by id, by date, by period
 * entity or by taxpayer entity. Identity rests on idpresupuesto alone.
 */
package telbelix.ent;

import java.io.Serializable;
import java.util.Date;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Presupuesto mensual de un contribuyente en un periodo, con su detalle por cuenta.
 */
@Entity
@Table(name = "presupuestos")
@XmlRootElement
@NamedQueries({
    // findByPeriodo and findByContribuyente compare association fields, so their parameters are
    // Periodos and Contribuyentes entities rather than numeric ids.
    @NamedQuery(name = "Presupuestos.findAll", query = "SELECT p FROM Presupuestos p"),
    @NamedQuery(name = "Presupuestos.findByIdpresupuesto", query = "SELECT p FROM Presupuestos p WHERE p.idpresupuesto = :idpresupuesto"),
    @NamedQuery(name = "Presupuestos.findByFecha", query = "SELECT p FROM Presupuestos p WHERE p.fecha = :fecha"),
    @NamedQuery(name = "Presupuestos.findByPeriodo", query = "SELECT p FROM Presupuestos p WHERE p.idperiodo = :idperiodo"),
    @NamedQuery(name = "Presupuestos.findByContribuyente", query = "SELECT p FROM Presupuestos p WHERE p.idcontribuyente = :idcontribuyente")})
public class Presupuestos implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idpresupuesto", nullable = false)
    private Integer idpresupuesto;
    // fecha is required and is stored as a day only, so any time of day on the Date is not
    // persisted.
    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;
    @Column(name = "descripcion", nullable = true, length = 250)
    private String descripcion;
    @JoinColumn(name = "idperiodo", referencedColumnName = "idperiodo", nullable = false)
    @ManyToOne(optional = false)
    private Periodos idperiodo;
    @JoinColumn(name = "idcontribuyente", referencedColumnName = "idcontribuyente", nullable = false)
    @ManyToOne(optional = false)
    private Contribuyentes idcontribuyente;
    // CascadeType.ALL carries persist, merge, remove, refresh and detach to every detail in the
    // list, so removing a budget also removes its details. Because of mappedBy, the foreign key
    // comes only from each detail's idpresupuesto field. Adding a detail to this list alone does
    // not set that field.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "idpresupuesto")
    private List<DetallePresupuesto> detallePresupuestoList;

    // A new instance has a null detail list until one is set or the entity is loaded.
    public Presupuestos() {
    }

    public Presupuestos(Integer idpresupuesto) {
        this.idpresupuesto = idpresupuesto;
    }

    public Integer getIdpresupuesto() {
        return idpresupuesto;
    }

    public void setIdpresupuesto(Integer idpresupuesto) {
        this.idpresupuesto = idpresupuesto;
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

    public Periodos getIdperiodo() {
        return idperiodo;
    }

    public void setIdperiodo(Periodos idperiodo) {
        this.idperiodo = idperiodo;
    }

    public Contribuyentes getIdcontribuyente() {
        return idcontribuyente;
    }

    public void setIdcontribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    // XmlTransient keeps the detail list out of any XML produced from this entity.
    @XmlTransient
    public List<DetallePresupuesto> getDetallePresupuestoList() {
        return detallePresupuestoList;
    }

    public void setDetallePresupuestoList(List<DetallePresupuesto> detallePresupuestoList) {
        this.detallePresupuestoList = detallePresupuestoList;
    }

    @Override
    public int hashCode() {
        // The hash equals the idpresupuesto value, so 7 gives 7, and it is 0 before the insert
        // assigns an id.
        int hash = 0;
        hash += (idpresupuesto != null ? idpresupuesto.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Presupuestos)) {
            return false;
        }
        Presupuestos other = (Presupuestos) object;
        if ((this.idpresupuesto == null && other.idpresupuesto != null) || (this.idpresupuesto != null && !this.idpresupuesto.equals(other.idpresupuesto))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "telbelix.ent.Presupuestos[ idpresupuesto=" + idpresupuesto + " ]";
    }
}
