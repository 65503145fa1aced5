/*
 * Maps the documentospago table to a JPA entity for a payment document issued against a Bancos
 * entity, with a number, date, amount, notes, a type code and a state code. JOINED inheritance
 * keeps a subclass's own columns in a separate table joined on iddocpago, and that key is
 * protected, so subclasses can read it directly. The type and state are stored as integers and
 * converted to TipoDocPago and TipoEstadoDoc by the getters and setters. DisplayName and
 * DisplayEnum attach a label, an edit flag and, for coded columns, the enum class used to show the
 * value.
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
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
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

import telbelix.enu.TipoDocPago;
import telbelix.enu.TipoEstadoDoc;

@Entity
@Table(name = "documentospago")
@Inheritance(strategy = InheritanceType.JOINED)
@XmlRootElement
@NamedQueries({
    // Query names start with lower-case documentospago, unlike the class name, so callers must use
    // that exact spelling; findByIdnumero matches on numero.
    @NamedQuery(name = "documentospago.findAll", query = "SELECT d FROM DocumentosPago d"),
    @NamedQuery(name = "documentospago.findByIdnumero", query = "SELECT d FROM DocumentosPago d WHERE d.numero = :numero")})
public class DocumentosPago implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "iddocpago", nullable = false)
    protected Integer iddocpago;
    // The join column identidad points at the idcuenta key of the Bancos table, and the field is
    // exposed as getEntidad/setEntidad.
    @JoinColumn(name = "identidad", referencedColumnName = "idcuenta", nullable = false)
    @ManyToOne(optional = false)
    private Bancos identidad;
    @NotNull(message = "Se debe especificar un número")
    @Basic(optional = false)
    @DisplayName(displayName = "Número", edit = true)
    @Column(name = "numero", nullable = false)
    private long numero;
    @NotNull(message = "Se debe especificar una fecha")
    @Basic(optional = false)
    @DisplayName(displayName = "Fecha", edit = true)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;
    @NotNull(message = "Se debe especificar un monto") 
    @Basic(optional = false)
    @DisplayName(displayName = "Monto", edit = true)
    @Column(name = "monto", nullable = false)
    private double monto;
     @Basic(optional = false)
    @DisplayName(displayName = "Observaciones", edit = true)
    @Column(name = "observaciones", nullable = true, length = 200)
    private String observaciones;
    // A nullable column, so getTipoDocPago returns null while it is unset.
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoDocPago.class)
    @DisplayName(displayName = "Tipo de Pago", edit = true)
    @Column(name = "tipo", nullable = true)
    private Integer tipo;      
     @NotNull(message = "Debe especificar una Estado")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoEstadoDoc.class)
    @DisplayName(displayName = "Estado", edit = true)
    @Column(name = "estado", nullable = false)
    private Integer estado;  
    

    public DocumentosPago() {
    }

    public DocumentosPago(Integer iddocpago) {
        this.iddocpago = iddocpago;
    }

    public DocumentosPago(Integer iddocpago, int idnivel, String nombre) {
       
        this.iddocpago = iddocpago;
        
      
    }

    public Integer getIddocpago() {
        return iddocpago;
    }

    public void setIddocpago(Integer iddocpago) {
        this.iddocpago = iddocpago;
    }

    public Bancos getEntidad() {
        return identidad;
    }

    public void setEntidad(Bancos identidad) {
        this.identidad = identidad;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
    
     // Converts the stored code through TipoDocPago.getEnum; a null column yields null without a
     // lookup.
     public TipoDocPago getTipoDocPago() {
        if (tipo != null) {
            return TipoDocPago.getEnum(tipo);
        }
        return null;
    }

    public void setTipoDocPago(TipoDocPago tipo) {
        // Stores the enum's numeric code; a null argument throws NullPointerException, so this
        // setter cannot clear the column.
        this.tipo = tipo.getValue();
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    public long getNumero() {
        return numero;
    }

    public void setNumero(long numero) {
        this.numero = numero;
    }

   public TipoEstadoDoc getEstado() {
        if (estado != null) {
            // Same conversion as the type: a null code gives null, and any other code goes through
            // TipoEstadoDoc.getEnum.
            return TipoEstadoDoc.getEnum(estado);
        }
        return null;
    }   

    public void setEstado(TipoEstadoDoc estado) {
        // Passing null throws NullPointerException, since the code is read from the argument.
        this.estado= estado.getValue();
    }
       

   

    @Override
    public int hashCode() {
        int hash = 0;
        // Unsaved documents (null id) all hash to 0.
        hash += (iddocpago != null ? iddocpago.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DocumentosPago)) {
            return false;
        }
        DocumentosPago other = (DocumentosPago) object;
        // Two documents match only by id; two unsaved ones both have null ids and compare equal.
        if ((this.iddocpago == null && other.iddocpago != null) || (this.iddocpago != null && !this.iddocpago.equals(other.iddocpago))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
       
        // Shows only the number after a leading space, so numero 1234 gives " No. 1234"; the id,
        // date and amount are left out.
        return " No. "+ numero;
    }
}
