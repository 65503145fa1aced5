/*
 * Maps the movbanco table to a JPA entity for a single bank movement. A movement belongs to one
 * Bancos entity, may point to a DocumentosPago, and records a required movement date, an optional
 * payment date, a number, separate income (ingreso) and expense (egreso) amounts, a name, a
 * description, and integer-coded type and state. The getters and setters convert tipo and estado
 * to TipoDocBanco and TipoEstadoDoc. The bank and payment-document links are exposed as getBanco
 * and getDocpago, names that differ from their fields. Equality and hashing rest only on the
 * generated idmovbanco, and toString builds a label from the bank and the movement number.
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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import telbelix.enu.TipoDocBanco;
import telbelix.enu.TipoEstadoDoc;

@Entity
@Table(name = "movbanco")
@XmlRootElement
@NamedQueries({
    // findAll returns movements ordered by their generated id. findByIdcuenta compares against a
    // Bancos entity, and because JPQL uses field names it refers to idcuenta, not the banco
    // property, so renaming that field breaks the query.
    @NamedQuery(name = "MovBanco.findAll", query = "SELECT m FROM MovBanco m ORDER BY m.idmovbanco"),
    @NamedQuery(name = "MovBanco.findByIdmovBanco", query = "SELECT m FROM MovBanco m WHERE m.idmovbanco = :idmovbanco"),
    @NamedQuery(name = "MovBanco.findByIdcuenta", query = "SELECT m FROM MovBanco m WHERE m.idcuenta = :idcuenta")})
public class MovBanco implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idmovbanco", nullable = false)
    private Integer idmovbanco;
    // A required link, so a movement cannot be saved without its bank; toString reads this bank's
    // description and number.
    @JoinColumn(name = "idcuenta", referencedColumnName = "idcuenta", nullable = false)
    @ManyToOne(optional = false)
    private Bancos idcuenta;
    @NotNull(message = "Debe especificar una fecha")
    @Basic(optional = false)
    @DisplayName(displayName = "Fecha del movimiento", edit = true)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;
    // Unlike fecha, this column is nullable, so the payment date may stay null.
    @Basic(optional = false)
    @DisplayName(displayName = "Fecha de pago", edit = true)
    @Column(name = "fechapago", nullable = true)
    @Temporal(TemporalType.DATE)
    private Date fechapago;
    @Basic(optional = false)
    @Column(name = "numero", nullable = false)
    private long numero;
    // Income and expense are separate primitive columns, each reading 0.0 until set; neither can
    // be null.
    @Basic(optional = false)
    @Column(name = "ingreso", nullable = false)
    private double ingreso;
    @Basic(optional = false)
    @Column(name = "egreso", nullable = false)
    private double egreso;
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = true, length = 400)
    private String descripcion;
    @NotNull(message = "Se debe especificar un nombre")
    @Basic(optional = false)
    @DisplayName(displayName = "Nombre", edit = true)
    @Column(name = "nombre", nullable = false, length = 200)
    private String nombre;
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoDocBanco.class)
    @DisplayName(displayName = "Tipo de Pago", edit = true)
    @Column(name = "tipo", nullable = true)
    private Integer tipo;
    @NotNull(message = "Debe especificar una Estado")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoEstadoDoc.class)
    @DisplayName(displayName = "Estado", edit = true)
    @Column(name = "estado", nullable = false)
    private Integer estado;
    // An optional link: when it is null the iddocpago column is stored as null, since the join is
    // nullable.
    @JoinColumn(name = "iddocpago", referencedColumnName = "iddocpago", nullable = true)
    @ManyToOne(optional = true)
    private DocumentosPago iddocpago;
    // A plain integer column, not a mapped relation, so JPA does not check it against any table.
    @Basic(optional = false) 
    @Column(name = "idmov", nullable = true)
    private Integer idmov;
   
    
    public MovBanco() {
    }

    public MovBanco(Integer idmovbanco) {
        this.idmovbanco = idmovbanco;
    }

    // Sets only the id and the description; fecha, nombre, estado and the bank must still be set
    // before persisting, since their columns are required.
    public MovBanco(Integer idmovbanco, String descripcion) {
        this.idmovbanco = idmovbanco;
        this.descripcion = descripcion;
    }

    public Integer getIdmovbanco() {
        return idmovbanco;
    }

    public void setIdmovbanco(Integer idmovbanco) {
        this.idmovbanco = idmovbanco;
    }

    public Bancos getBanco() {
        return  idcuenta;
    }

    public void setBanco(Bancos idcuenta) {
        this.idcuenta = idcuenta;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

   public Date getFechaPago() {
        return fechapago;
    }

    public void setFechaPago(Date fechapago) {
        this.fechapago = fechapago;
    }

    public long getNumero() {
        return numero;
    }

    public void setNumero(long numero) {
        this.numero = numero;
    }

    public double getIngreso() {
        return ingreso;
    }

    public void setIngreso(double ingreso) {
        this.ingreso = ingreso;
    }

    public double getEgreso() {
        return egreso;
    }

    public void setEgreso(double egreso) {
        this.egreso = egreso;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public TipoDocBanco getTipoDocBanco() {
        // A null code gives null; otherwise TipoDocBanco.getEnum maps the stored integer.
        if (tipo != null) {
            return TipoDocBanco.getEnum(tipo);
        }
        return null;
    }

    public void setTipoDocBanco(TipoDocBanco tipo) {
        // Throws NullPointerException on a null argument, so the type cannot be cleared through
        // this setter.
        this.tipo = tipo.getValue();
    }   
    
    public TipoEstadoDoc getEstado() {
        if (estado != null) {
            return TipoEstadoDoc.getEnum(estado);
        }
        return null;
    }   

    public void setEstado(TipoEstadoDoc estado) {
        // Also dereferences its argument, so null cannot be passed.
        this.estado= estado.getValue();
    }    

    public DocumentosPago getDocpago() {
        return iddocpago;
    }

    public void setDocpago(DocumentosPago iddocpago) {
        this.iddocpago = iddocpago;
    }

    public Integer getIdmov() {
        return idmov;
    }

    public void setIdmov(Integer idmov) {
        this.idmov = idmov;
    }
    
    @Override
    public int hashCode() {
        int hash = 0;
        // A null id contributes 0, so all unsaved movements share one hash value.
        hash += (idmovbanco != null ? idmovbanco.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof MovBanco)) {
            return false;
        }
        MovBanco other = (MovBanco) object;
        // Ids alone decide equality; two movements that both lack an id compare equal.
        if ((this.idmovbanco == null && other.idmovbanco != null) || (this.idmovbanco != null && !this.idmovbanco.equals(other.idmovbanco))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
         // With no bank the label is just the number, so numero 57 gives "57". With a bank, the
         // label is prefixed by the bank's description and number, each followed by a space.
         return (idcuenta == null ? "" : idcuenta.getDescripcion()+' '+idcuenta.getNumero()+' ')+numero;
    }
}
