package telbelix.ent;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import telbelix.enu.TipoOperacion;

/*Clase principal Asignaciones: agrupa los detalles de asignación por tipo de operación*/
@Entity
@Table(name = "asignaciones")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Asignaciones.findAll", query = "SELECT a FROM Asignaciones a ORDER BY a.descripcion"),
    @NamedQuery(name = "Asignaciones.findByIdasignacion", query = "SELECT a FROM Asignaciones a WHERE a.idasignacion = :idasignacion"),
    @NamedQuery(name = "Asignaciones.findByDescripcion", query = "SELECT a FROM Asignaciones a WHERE a.descripcion = :descripcion"),
    @NamedQuery(name = "Asignaciones.findByTipo", query = "SELECT a FROM Asignaciones a WHERE a.tipo = :tipo")})
public class Asignaciones implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idasignacion", nullable = false)
    private Integer idasignacion;

    @NotNull(message = "Se debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 30)
    private String descripcion;

    @NotNull(message = "Se debe especificar un tipo de operación")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoOperacion.class)
    @DisplayName(displayName = "Tipo de Operación", edit = true)
    @Column(name = "tipo", nullable = false)
    private Integer tipo;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "idasignacion")
    private List<DetalleAsignacion> detalleAsignacionList;

/////////////////////////////CONSTRUCTORES DE LA CLASE //////////////////////////
    /**
     * Constructor para la clase Asignaciones
     */
    public Asignaciones() {
    }

    /**
     * Constructor para la clase Asignaciones
     * @param idasignacion
     */
    public Asignaciones(Integer idasignacion) {
        this.idasignacion = idasignacion;
    }

    /**
     * Constructor para la clase Asignaciones
     * @param idasignacion, descripcion
     */
    public Asignaciones(Integer idasignacion, String descripcion) {
        this.idasignacion = idasignacion;
        this.descripcion = descripcion;
    }
/////////////////////////////CONSTRUCTORES DE LA CLASE //////////////////////////

//////////////////////////////GETTERS Y SETTERS /////////////////////////////////
    /**
     * Método para obtener el id de una asignación
     * @return idasignacion
     */
    public Integer getIdasignacion() {
        return idasignacion;
    }

    /**
     * Método para atribuir el id a una asignación
     * @param idasignacion
     */
    public void setIdasignacion(Integer idasignacion) {
        this.idasignacion = idasignacion;
    }

    /**
     * Método para obtener la descripción de una asignación
     * @return descripcion
     */
    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Método para atribuir la descripción a una asignación
     * @param descripcion
     */
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Método para obtener el tipo de operación (compras, ventas, bancos)
     * @return enum, o null si no tiene tipo
     */
    public TipoOperacion getTipo() {
        if (tipo != null) {
            return TipoOperacion.getEnum(tipo);
        } else {
            return null;
        }
    }

    /**
     * Método para atribuir el tipo de operación
     * @param tipo
     */
    public void setTipo(TipoOperacion tipo) {
        this.tipo = tipo.getValue();
    }

    /**
     * Método para obtener la lista de detalles de la asignación
     * @return lista de DetalleAsignacion
     */
    @XmlTransient
    public List<DetalleAsignacion> getDetalleAsignacionList() {
        return detalleAsignacionList;
    }

    /**
     * Método para atribuir la lista de detalles de la asignación
     * @param detalleAsignacionList
     */
    public void setDetalleAsignacionList(List<DetalleAsignacion> detalleAsignacionList) {
        this.detalleAsignacionList = detalleAsignacionList;
    }
//////////////////////////////GETTERS Y SETTERS /////////////////////////////////

///////////////////////MÉTODOS QUE SOBREESCRIBEN A LOS MÉTODOS HEREDADOS /////////////////////////
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idasignacion != null ? idasignacion.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Asignaciones)) {
            return false;
        }
        Asignaciones other = (Asignaciones) object;
        if ((this.idasignacion == null && other.idasignacion != null) || (this.idasignacion != null && !this.idasignacion.equals(other.idasignacion))) {
            return false;
        }
        return true;
    }

    /**
     * Texto de la asignación en tablas y listas
     * @return descripcion
     */
    @Override
    public String toString() {
        return descripcion;
    }
///////////////////////MÉTODOS QUE SOBREESCRIBEN A LOS MÉTODOS HEREDADOS /////////////////////////

} //FIN CLASE PRINCIPAL Asignaciones
