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
import javax.xml.bind.annotation.XmlRootElement;

/*Clase principal Bitacora: registro de las operaciones de los usuarios*/
@Entity
@Table(name = "bitacora")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Bitacora.findAll", query = "SELECT b FROM Bitacora b ORDER BY b.fecha, b.hora, b.idbitacora"),
    @NamedQuery(name = "Bitacora.findByIdbitacora", query = "SELECT b FROM Bitacora b WHERE b.idbitacora = :idbitacora"),
    @NamedQuery(name = "Bitacora.findByFecha", query = "SELECT b FROM Bitacora b WHERE b.fecha = :fecha")})
public class Bitacora implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idbitacora", nullable = false)
    private Integer idbitacora;

    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;

    @Basic(optional = false)
    @Column(name = "hora", nullable = false)
    @Temporal(TemporalType.TIME)
    private Date hora;

    @JoinColumn(name = "idusuario", referencedColumnName = "idusuario", nullable = true)
    @ManyToOne
    private Usuarios idusuario;

    @JoinColumn(name = "idterminal", referencedColumnName = "idterminal", nullable = true)
    @ManyToOne
    private Terminales idterminal;

    @Basic(optional = false)
    @Column(name = "descripcion", nullable = false, length = 500)
    private String descripcion;

    @Basic(optional = false)
    @Column(name = "identidad", nullable = true)
    private Integer identidad;

    @Basic(optional = false)
    @Column(name = "type", nullable = true, length = 50)
    private String type;

/////////////////////////////CONSTRUCTORES DE LA CLASE //////////////////////////
    /**
     * Constructor para la clase Bitacora
     */
    public Bitacora() {
    }

    /**
     * Constructor para la clase Bitacora
     * @param idbitacora
     */
    public Bitacora(Integer idbitacora) {
        this.idbitacora = idbitacora;
    }
/////////////////////////////CONSTRUCTORES DE LA CLASE //////////////////////////

//////////////////////////////GETTERS Y SETTERS /////////////////////////////////
    /**
     * Obtiene el id del registro de bitácora
     * @return idbitacora
     */
    public Integer getIdbitacora() {
        return idbitacora;
    }

    /**
     * Atribuye el id del registro de bitácora
     * @param idbitacora
     */
    public void setIdbitacora(Integer idbitacora) {
        this.idbitacora = idbitacora;
    }

    /**
     * Obtiene la fecha de la operación
     * @return fecha
     */
    public Date getFecha() {
        return fecha;
    }

    /**
     * Atribuye la fecha de la operación
     * @param fecha
     */
    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    /**
     * Obtiene la hora de la operación
     * @return hora
     */
    public Date getHora() {
        return hora;
    }

    /**
     * Atribuye la hora de la operación
     * @param hora
     */
    public void setHora(Date hora) {
        this.hora = hora;
    }

    /**
     * Obtiene el usuario que realizó la operación
     * @return usuario
     */
    public Usuarios getUsuario() {
        return idusuario;
    }

    /**
     * Atribuye el usuario que realizó la operación
     * @param usuario
     */
    public void setUsuario(Usuarios usuario) {
        this.idusuario = usuario;
    }

    /**
     * Obtiene la terminal desde la que se realizó la operación
     * @return terminal, puede ser null
     */
    public Terminales getTerminal() {
        return idterminal;
    }

    /**
     * Atribuye la terminal desde la que se realizó la operación
     * @param terminal
     */
    public void setTerminal(Terminales terminal) {
        this.idterminal = terminal;
    }

    /**
     * Obtiene la descripción de la operación
     * @return descripcion
     */
    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Atribuye la descripción de la operación
     * @param descripcion
     */
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Obtiene el id del registro afectado (0 para el inicio de sesión)
     * @return identidad
     */
    public Integer getIdEntidad() {
        return identidad;
    }

    /**
     * Atribuye el id del registro afectado
     * @param identidad
     */
    public void setIdEntidad(Integer identidad) {
        this.identidad = identidad;
    }

    /**
     * Obtiene el nombre de la clase del registro afectado
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * Atribuye el nombre de la clase del registro afectado
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }
//////////////////////////////GETTERS Y SETTERS /////////////////////////////////

///////////////////////MÉTODOS QUE SOBREESCRIBEN A LOS MÉTODOS HEREDADOS /////////////////////////
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idbitacora != null ? idbitacora.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Bitacora)) {
            return false;
        }
        Bitacora other = (Bitacora) object;
        if ((this.idbitacora == null && other.idbitacora != null) || (this.idbitacora != null && !this.idbitacora.equals(other.idbitacora))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "telbelix.ent.Bitacora[ idbitacora=" + idbitacora + " ]";
    }
///////////////////////MÉTODOS QUE SOBREESCRIBEN A LOS MÉTODOS HEREDADOS /////////////////////////

} //FIN CLASE PRINCIPAL Bitacora
