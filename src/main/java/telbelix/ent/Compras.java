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

import telbelix.enu.TipoCompra;
import telbelix.enu.TipoPago;

/**
 * Clase Principal Compras
 *
 */
@Entity
@Table(name = "compras")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Compras.findAll", query = "SELECT c FROM Compras c"),
    @NamedQuery(name = "Compras.findByIdcompra", query = "SELECT c FROM Compras c WHERE c.idcompra = :idcompra"),
    @NamedQuery(name = "Compras.findByFecha", query = "SELECT c FROM Compras c WHERE c.fecha = :fecha"),
    @NamedQuery(name = "Compras.findByIdmov", query = "SELECT c FROM Compras c WHERE c.idmov = :idmov"),
    @NamedQuery(name = "Compras.findByPeriodo", query = "SELECT c FROM Compras c WHERE c.idperiodo = :idperiodo AND c.idcontribuyente = :idcontribuyente ORDER BY c.fechaDoc"),
    @NamedQuery(name = "Compras.findByDocumento", query = "SELECT c FROM Compras c WHERE c.idproveedor = :idproveedor AND c.iddocumento = :iddocumento AND c.serie = :serie AND c.numero = :numero")})
public class Compras implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idcompra", nullable = false)
    private Integer idcompra;

    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;

    @Basic(optional = false)
    @Column(name = "fechadoc", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fechaDoc;

    @Basic(optional = false)
    @Column(name = "numero", nullable = false)
    private long numero;

    @Basic(optional = false)
    @Column(name = "serie", nullable = true, length = 20)
    private String serie;

    @Basic(optional = false)
    @Column(name = "descripcion", nullable = true, length = 250)
    private String descripcion;

    @Basic(optional = false)
    @Column(name = "tipo", nullable = true)
    private Integer tipo;

    @Basic(optional = false)
    @Column(name = "tipocompra", nullable = true)
    private Integer tipocompra;

    @Basic(optional = false)
    @Column(name = "idmov", nullable = true)
    private Integer idmov;

    @JoinColumn(name = "idproveedor", referencedColumnName = "idproveedor", nullable = false)
    @ManyToOne(optional = false)
    private Proveedores idproveedor;

    @JoinColumn(name = "iddocumento", referencedColumnName = "iddocumento", nullable = false)
    @ManyToOne(optional = false)
    private Documentos iddocumento;

    @JoinColumn(name = "idperiodo", referencedColumnName = "idperiodo", nullable = false)
    @ManyToOne(optional = false)
    private Periodos idperiodo;

    @JoinColumn(name = "idcontribuyente", referencedColumnName = "idcontribuyente", nullable = false)
    @ManyToOne(optional = false)
    private Contribuyentes idcontribuyente;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "compra")
    private List<DetalleCompra> detalleCompraList;

///////////////////////////////////CONSTRUCTORES DE LA CLASE///////////////////////////////////
    /**
     * Constructor para la clase Compras
     */
    public Compras() {
    }

    /**
     * Constructor para la clase Compras
     * @param idcompra
     */
    public Compras(Integer idcompra) {
        this.idcompra = idcompra;
    }
///////////////////////////////////CONSTRUCTORES DE LA CLASE///////////////////////////////////

//////////////////////////////////GETTERS Y SETTERS///////////////////////////////////
    /**
     * Obtiene el id de la compra
     * @return idcompra
     */
    public Integer getIdcompra() {
        return idcompra;
    }

    /**
     * Atribuye el id de la compra
     * @param idcompra
     */
    public void setIdcompra(Integer idcompra) {
        this.idcompra = idcompra;
    }

    /**
     * Obtiene la fecha (mes del periodo) de la compra
     * @return fecha
     */
    public Date getFecha() {
        return fecha;
    }

    /**
     * Atribuye la fecha (mes del periodo) de la compra
     * @param fecha
     */
    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    /**
     * Obtiene la fecha del documento
     * @return fechaDoc
     */
    public Date getFechaDoc() {
        return fechaDoc;
    }

    /**
     * Atribuye la fecha del documento
     * @param fechaDoc
     */
    public void setFechaDoc(Date fechaDoc) {
        this.fechaDoc = fechaDoc;
    }

    /**
     * Obtiene el número del documento
     * @return numero
     */
    public long getNumero() {
        return numero;
    }

    /**
     * Atribuye el número del documento
     * @param numero
     */
    public void setNumero(long numero) {
        this.numero = numero;
    }

    /**
     * Obtiene la serie del documento
     * @return serie
     */
    public String getSerie() {
        return serie;
    }

    /**
     * Atribuye la serie del documento
     * @param serie
     */
    public void setSerie(String serie) {
        this.serie = serie;
    }

    /**
     * Obtiene la descripción de la compra
     * @return descripcion
     */
    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Atribuye la descripción de la compra
     * @param descripcion
     */
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Obtiene el tipo de pago de la compra
     * @return enum, o null si no tiene
     */
    public TipoPago getTipoPago() {
        if (tipo != null) {
            return TipoPago.getEnum(tipo);
        } else {
            return null;
        }
    }

    /**
     * Atribuye el tipo de pago de la compra
     * @param tipo
     */
    public void setTipoPago(TipoPago tipo) {
        this.tipo = tipo.getValue();
    }

    /**
     * Obtiene el tipo de compra (compra o gasto)
     * @return enum, o null si no tiene
     */
    public TipoCompra getTipoCompra() {
        if (tipocompra != null) {
            return TipoCompra.getEnum(tipocompra);
        } else {
            return null;
        }
    }

    /**
     * Atribuye el tipo de compra
     * @param tipoCompra
     */
    public void setTipoCompra(TipoCompra tipoCompra) {
        this.tipocompra = tipoCompra.getValue();
    }

    /**
     * Obtiene el id del movimiento de pago
     * @return idmov
     */
    public Integer getIdmov() {
        return idmov;
    }

    /**
     * Atribuye el id del movimiento de pago
     * @param idmov
     */
    public void setIdmov(Integer idmov) {
        this.idmov = idmov;
    }

    /**
     * Obtiene el proveedor de la compra
     * @return instancia de Proveedores
     */
    public Proveedores getIdproveedor() {
        return idproveedor;
    }

    /**
     * Atribuye el proveedor de la compra
     * @param idproveedor
     */
    public void setIdproveedor(Proveedores idproveedor) {
        this.idproveedor = idproveedor;
    }

    /**
     * Obtiene el documento de la compra
     * @return instancia de Documentos
     */
    public Documentos getIddocumento() {
        return iddocumento;
    }

    /**
     * Atribuye el documento de la compra
     * @param iddocumento
     */
    public void setIddocumento(Documentos iddocumento) {
        this.iddocumento = iddocumento;
    }

    /**
     * Obtiene el periodo de la compra
     * @return instancia de Periodos
     */
    public Periodos getIdperiodo() {
        return idperiodo;
    }

    /**
     * Atribuye el periodo de la compra
     * @param idperiodo
     */
    public void setIdperiodo(Periodos idperiodo) {
        this.idperiodo = idperiodo;
    }

    /**
     * Obtiene el contribuyente de la compra
     * @return instancia de Contribuyentes
     */
    public Contribuyentes getIdcontribuyente() {
        return idcontribuyente;
    }

    /**
     * Atribuye el contribuyente de la compra
     * @param idcontribuyente
     */
    public void setIdcontribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    /**
     * Obtiene la lista de detalles de la compra
     * @return lista de DetalleCompra
     */
    @XmlTransient
    public List<DetalleCompra> getDetalleCompraList() {
        return detalleCompraList;
    }

    /**
     * Atribuye la lista de detalles de la compra
     * @param detalleCompraList
     */
    public void setDetalleCompraList(List<DetalleCompra> detalleCompraList) {
        this.detalleCompraList = detalleCompraList;
    }
////////////////////////////////////GETTERS Y SETTERS/////////////////////////////////////////

////////////////////////////////MÉTODOS  QUE SOBREESCRIBEN A LOS HEREDADOS/////////////////////////////
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idcompra != null ? idcompra.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Compras)) {
            return false;
        }
        Compras other = (Compras) object;
        if ((this.idcompra == null && other.idcompra != null) || (this.idcompra != null && !this.idcompra.equals(other.idcompra))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "telbelix.ent.Compras[ idcompra=" + idcompra + " ]";
    }
////////////////////////////////MÉTODOS  QUE SOBREESCRIBEN A LOS HEREDADOS/////////////////////////////

} //FIN CLASE PRINCIPAL Compras
