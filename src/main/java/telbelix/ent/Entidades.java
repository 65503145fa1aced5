package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import telbelix.enu.TipoEstado;

/*Clase principal Entidades: entidades bancarias*/
@Entity
@Table(name = "entidades")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Entidades.findAll", query = "SELECT e FROM Entidades e ORDER BY e.descripcion"),
    @NamedQuery(name = "Entidades.findByIdentidad", query = "SELECT e FROM Entidades e WHERE e.identidad = :identidad"),
    @NamedQuery(name = "Entidades.findByDescripcion", query = "SELECT e FROM Entidades e WHERE e.descripcion = :descripcion"),
    @NamedQuery(name = "Entidades.findByEstado", query = "SELECT e FROM Entidades e WHERE e.estado = :estado ORDER BY e.descripcion")})
public class Entidades implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "identidad", nullable = false)
    private Integer identidad;

    @NotNull(message = "Debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Entidad Bancaria", edit = true)
    @Column(name = "descripcion", nullable = false, length = 50)
    private String descripcion;

    @NotNull(message = "Debe especificar un Estado")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoEstado.class)
    @DisplayName(displayName = "Estado", edit = true)
    @Column(name = "estado", nullable = false)
    private Integer estado;

/////////////////////////////CONSTRUCTORES DE LA CLASE //////////////////////////
    /**
     * Constructor para la clase Entidades
     */
    public Entidades() {
    }

    /**
     * Constructor para la clase Entidades
     * @param identidad
     */
    public Entidades(Integer identidad) {
        this.identidad = identidad;
    }

    /**
     * Constructor para la clase Entidades
     * @param identidad, descripcion
     */
    public Entidades(Integer identidad, String descripcion) {
        this.identidad = identidad;
        this.descripcion = descripcion;
    }
/////////////////////////////CONSTRUCTORES DE LA CLASE //////////////////////////

//////////////////////////////GETTERS Y SETTERS /////////////////////////////////
    /**
     * Obtiene el id de la entidad bancaria
     * @return identidad
     */
    public Integer getIdentidad() {
        return identidad;
    }

    /**
     * Atribuye el id de la entidad bancaria
     * @param identidad
     */
    public void setIdentidad(Integer identidad) {
        this.identidad = identidad;
    }

    /**
     * Obtiene el nombre de la entidad bancaria
     * @return descripcion
     */
    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Atribuye el nombre de la entidad bancaria
     * @param descripcion
     */
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Obtiene el estado de la entidad bancaria
     * @return enum, o null si no tiene estado
     */
    public TipoEstado getEstado() {
        if (estado != null) {
            return TipoEstado.getEnum(estado);
        } else {
            return null;
        }
    }

    /**
     * Atribuye el estado de la entidad bancaria
     * @param estado
     */
    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }
//////////////////////////////GETTERS Y SETTERS /////////////////////////////////

///////////////////////MÉTODOS QUE SOBREESCRIBEN A LOS MÉTODOS HEREDADOS /////////////////////////
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (identidad != null ? identidad.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Entidades)) {
            return false;
        }
        Entidades other = (Entidades) object;
        if ((this.identidad == null && other.identidad != null) || (this.identidad != null && !this.identidad.equals(other.identidad))) {
            return false;
        }
        return true;
    }

    /**
     * Texto de la entidad bancaria en tablas, listas y combos
     * @return descripcion
     */
    @Override
    public String toString() {
        return descripcion;
    }
///////////////////////MÉTODOS QUE SOBREESCRIBEN A LOS MÉTODOS HEREDADOS /////////////////////////

} //FIN CLASE PRINCIPAL Entidades
