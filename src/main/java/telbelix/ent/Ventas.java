/*
 * Holds one sale in the "ventas" table: its accounting date and optional document date, a run of
 * document numbers given by the first number `del` and the count `numero`, plus an optional series
 * and description. It also holds links to the client, document type, period, taxpayer and an
 * optional template, and owns its detail lines. The named queries fetch sales by id, either date,
 * period, idmov, or by document type plus series plus first number. Equality and hash code use
 * only `idventa`, so an entity's identity comes from the database key once it is saved.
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
 * Venta: documento (o rango de documentos del número 'del', 'numero' documentos)
 * emitido a un cliente, con su detalle contable.
 */
@Entity
@Table(name = "ventas")
@XmlRootElement
@NamedQueries({
    // `findByDocumento` matches on the first number only, so it finds a run by where it starts,
    // not by any number inside it. `findByPeriodo` and `findByDocumento` take the related entities
    // (`Periodos`, `Documentos`) as parameters, not their ids.
    @NamedQuery(name = "Ventas.findAll", query = "SELECT v FROM Ventas v"),
    @NamedQuery(name = "Ventas.findByIdventa", query = "SELECT v FROM Ventas v WHERE v.idventa = :idventa"),
    @NamedQuery(name = "Ventas.findByFecha", query = "SELECT v FROM Ventas v WHERE v.fecha = :fecha"),
    @NamedQuery(name = "Ventas.findByFechadoc", query = "SELECT v FROM Ventas v WHERE v.fechadoc = :fechadoc"),
    @NamedQuery(name = "Ventas.findByPeriodo", query = "SELECT v FROM Ventas v WHERE v.idperiodo = :idperiodo"),
    @NamedQuery(name = "Ventas.findByDocumento", query = "SELECT v FROM Ventas v WHERE v.iddocumento = :iddocumento AND v.serie = :serie AND v.del = :del"),
    @NamedQuery(name = "Ventas.findByIdmov", query = "SELECT v FROM Ventas v WHERE v.idmov = :idmov")})
public class Ventas implements Serializable {
    private static final long serialVersionUID = 1L;

    // The database fills this through an identity column, so it stays null on a new instance until
    // it is persisted and flushed. `equals` and `hashCode` depend on this value.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idventa", nullable = false)
    private Integer idventa;

    // Only the calendar date is stored (`TemporalType.DATE`), so any time of day set here is
    // dropped when saved.
    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;

    @Column(name = "fechadoc", nullable = true)
    @Temporal(TemporalType.DATE)
    private Date fechadoc;

    // This is a primitive field, so a new instance starts at 0 rather than null, and the NOT NULL
    // column is always satisfied.
    @Basic(optional = false)
    @Column(name = "del", nullable = false)
    private long del;

    // For example, `del` = 1001 and `numero` = 5 cover documents 1001 to 1005.
    @Basic(optional = false)
    @Column(name = "numero", nullable = false)
    private long numero;

    // The series is part of the `findByDocumento` key. A null series never matches `v.serie =
    // :serie` under SQL null comparison, so such sales are not found by that query.
    @Column(name = "serie", nullable = true, length = 20)
    private String serie;

    @Column(name = "descripcion", nullable = true, length = 250)
    private String descripcion;

    @Column(name = "idmov", nullable = true)
    private Integer idmov;

    // The fields named `id...` hold whole entities, not keys, and their accessors drop the prefix
    // (for example, `getCliente` returns `idcliente`).
    @JoinColumn(name = "idcliente", referencedColumnName = "idcliente", nullable = false)
    @ManyToOne(optional = false)
    private Clientes idcliente;

    @JoinColumn(name = "iddocumento", referencedColumnName = "iddocumento", nullable = false)
    @ManyToOne(optional = false)
    private Documentos iddocumento;

    @JoinColumn(name = "idperiodo", referencedColumnName = "idperiodo", nullable = false)
    @ManyToOne(optional = false)
    private Periodos idperiodo;

    @JoinColumn(name = "idcontribuyente", referencedColumnName = "idcontribuyente", nullable = false)
    @ManyToOne(optional = false)
    private Contribuyentes idcontribuyente;

    // This is the only optional link, so a sale may have no template.
    @JoinColumn(name = "idplantilla", referencedColumnName = "idplantilla")
    @ManyToOne
    private Plantillas idplantilla;

    // `mappedBy = "venta"` puts the foreign key on the `DetalleVenta` side, so each detail must
    // reference this sale to be saved linked to it. `CascadeType.ALL` persists, merges and removes
    // the details along with the sale. The list is null on a new instance until it is set.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "venta")
    private List<DetalleVenta> detalleVentaList;

    public Ventas() {
    }

    public Ventas(Integer idventa) {
        this.idventa = idventa;
    }

    public Integer getIdventa() {
        return idventa;
    }

    public void setIdventa(Integer idventa) {
        this.idventa = idventa;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    /**
     * Fecha del documento (la fecha de la venta es la del mes contable).
     * @return fecha del documento
     */
    public Date getFechaDoc() {
        return fechadoc;
    }

    public void setFechaDoc(Date fechadoc) {
        this.fechadoc = fechadoc;
    }

    /**
     * Primer número del documento o del rango de documentos.
     * @return número inicial
     */
    public long getDel() {
        return del;
    }

    public void setDel(long del) {
        this.del = del;
    }

    /**
     * Cantidad de documentos del rango (el último es del + numero - 1).
     * @return cantidad de documentos
     */
    public long getNumero() {
        return numero;
    }

    public void setNumero(long numero) {
        this.numero = numero;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Integer getIdmov() {
        return idmov;
    }

    public void setIdmov(Integer idmov) {
        this.idmov = idmov;
    }

    public Clientes getCliente() {
        return idcliente;
    }

    public void setCliente(Clientes idcliente) {
        this.idcliente = idcliente;
    }

    public Documentos getDocumento() {
        return iddocumento;
    }

    public void setDocumento(Documentos iddocumento) {
        this.iddocumento = iddocumento;
    }

    public Periodos getPeriodo() {
        return idperiodo;
    }

    public void setPeriodo(Periodos idperiodo) {
        this.idperiodo = idperiodo;
    }

    public Contribuyentes getContribuyente() {
        return idcontribuyente;
    }

    public void setContribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    public Plantillas getPlantilla() {
        return idplantilla;
    }

    public void setPlantilla(Plantillas idplantilla) {
        this.idplantilla = idplantilla;
    }

    // `@XmlTransient` leaves the detail lines out of the XML form of a sale.
    @XmlTransient
    public List<DetalleVenta> getDetalleVentaList() {
        return detalleVentaList;
    }

    public void setDetalleVentaList(List<DetalleVenta> detalleVentaList) {
        this.detalleVentaList = detalleVentaList;
    }

    @Override
    public int hashCode() {
        // The hash is 0 until the id is assigned and changes once it is. An unsaved instance
        // placed in a hash set and then persisted will be sought in the wrong bucket.
        int hash = 0;
        hash += (idventa != null ? idventa.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // This also returns false for null.
        if (!(object instanceof Ventas)) {
            return false;
        }
        Ventas other = (Ventas) object;
        // Two instances are equal when both ids are null or both are equal. The other fields are
        // never compared.
        if ((this.idventa == null && other.idventa != null) || (this.idventa != null && !this.idventa.equals(other.idventa))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "telbelix.ent.Ventas[ idventa=" + idventa + " ]";
    }
}
