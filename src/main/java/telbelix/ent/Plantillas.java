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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import nescer.table.ant.DisplayName;

/*Clase principal Plantillas*/
@Entity
@Table(name = "plantillas")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Plantillas.findAll", query = "SELECT p FROM Plantillas p"),
    @NamedQuery(name = "Plantillas.findByContribuyente", query = "SELECT p FROM Plantillas p WHERE p.idcontribuyente = :idcontribuyente")})
public class Plantillas implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idplantilla", nullable = false)
    private Integer idplantilla;
    
    @NotNull(message = "Se debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 30)
    private String descripcion;
    
    @DisplayName(displayName = "Asignación", edit = true)
    @JoinColumn(name = "idasignacion", referencedColumnName = "idasignacion")
    @ManyToOne
    private Asignaciones idasignacion;
    
    @JoinColumn(name = "idcontribuyente", referencedColumnName = "idcontribuyente", nullable = false)
    @ManyToOne(optional = false)
    private Contribuyentes idcontribuyente;
    
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "idplantilla")
    private List<DetallePlantilla> detallePlantillaList;
    
/////////////////////////////CONSTRUCTORES DE LA CLASE //////////////////////////
    /**
     * Constructor para la clase Plantillas
     */
    public Plantillas() {
    }

    /**
     * Constructor para la clase Plantillas
     * @param idtipo no se utiliza
     */
    public Plantillas(Integer idtipo) {
    }

    /**
     * Constructor para la clase Plantillas
     * @param descripcion
     */
    public Plantillas(String descripcion) {
        this.descripcion = descripcion;
    }
/////////////////////////////CONSTRUCTORES DE LA CLASE //////////////////////////
    
//////////////////////////////GETTERS Y SETTERS /////////////////////////////////
    /**
     * Método para obtener el id de una plantilla
     * getIdplantilla
     * @return idplantilla
     */
    public Integer getIdplantilla() {
        return this.idplantilla;
    }

    /**
     * Método para atribuir el id a una Plantilla
     * setIdplantilla
     */
    public void setIdplantilla(Integer idplantilla) {
        this.idplantilla = idplantilla;
    }

    /**
     * Método para obtener la descripción de una Plantilla
     * getDescripcion
     * @return el string de descripcion
     */
    public String getDescripcion() {
        return this.descripcion;
    }

    /**
     * Método para atribuir una descripción a una plantilla
     * setDescripcion a una plantilla
     */
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Método para obtener una asignación
     * getIdasignacion
     * @return idasignacion
     */
    public Asignaciones getIdasignacion() {
        return this.idasignacion;
    }

    /**
     * Método para atribuir una asignación a una plantilla
     * setIdasignacion
     */
    public void setIdasignacion(Asignaciones idasignacion) {
        this.idasignacion = idasignacion;
    }

    /**
     * Devuelve al contribuyente 
     * de una plantilla
     * @return instancia de contribuyente 
     */
    public Contribuyentes getIdcontribuyente() {
        return idcontribuyente;
    }

    /**
     * Inserta a una plantilla el contribuyente
     * @param idcontribuyente el id del contribuyente 
     */
    public void setIdcontribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    /**
     * Método para obtener la lista de detalles de una plantilla
     * getDetallePlantillaList
     */
    @XmlTransient
    public List<DetallePlantilla> getDetallePlantillaList() {
        return this.detallePlantillaList;
    }

    /**
     * Método para atribuir a una plantilla la lista de detalles
     * setDetallePlantillaList
     */
    public void setDetallePlantillaList(List<DetallePlantilla> detallePlantillaList) {
        this.detallePlantillaList = detallePlantillaList;
    }
//////////////////////////////GETTERS Y SETTERS /////////////////////////////////    
    
///////////////////////MÉTODOS QUE SOBREESCRIBEN A LOS MÉTODOS HEREDADOS /////////////////////////
    /**
     * Método hashCode para una clase plantilla
     * hashCode
     * @return int
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idplantilla != null ? idplantilla.hashCode() : 0);
        return hash;
    }

    /**
     * Método equals para una plantilla de operación
     * @returns boolean
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Plantillas)) {
            return false;
        }
        Plantillas other = (Plantillas) object;
        if ((this.idplantilla == null && other.idplantilla != null) || (this.idplantilla != null && !this.idplantilla.equals(other.idplantilla))) {
            return false;
        }
        return true;
    }

    /**
     * Método toString para una plantilla de operación
     * @returns string
     */
    @Override
    public String toString() {
        return this.descripcion;
    }
///////////////////////MÉTODOS QUE SOBREESCRIBEN A LOS MÉTODOS HEREDADOS ////////////////////////    
    
} //FIN CLASE PRINCIPAL Plantillas
