package telbelix.ent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

/** 
 * Clase Principal Periodos 
 *
 */
@Entity
@Table(name = "periodos")
@XmlRootElement
@NamedQueries({
    // Periods are listed in order of start date, not by id.
    @NamedQuery(name = "Periodos.findAll", query = "SELECT p FROM Periodos p order by p.fechaini"),
    @NamedQuery(name = "Periodos.findByIdperiodo", query = "SELECT p FROM Periodos p WHERE p.idperiodo = :idperiodo"),
    @NamedQuery(name = "Periodos.findByFechaIni", query = "SELECT p FROM Periodos p WHERE p.fechaini = :fechaini"),
    @NamedQuery(name = "Periodos.findByFechaFin", query = "SELECT p FROM Periodos p WHERE p.fechafin = :fechafin")})
public class Periodos implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    // The database assigns this id on insert, so it is null until the entity is persisted and
    // flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)    
    @Column(name = "idperiodo", nullable = false)
    private Integer idperiodo;
    
    // The column holds a date only, so any time of day set on this value is not persisted.
    @Basic(optional = false)
    @DisplayName(displayName = "Inicia", edit = true)
    @Column(name = "fechaini", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fechaini;
    
    @Basic(optional = false)
    @DisplayName(displayName = "Finaliza", edit = true)
    @Column(name = "fechafin", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fechafin;

///////////////////////////////////CONSTRUCTORES DE LA CLASE///////////////////////////////////   
    /**
     * Constructor para la clase Periodos
     */
    public Periodos() {
    }

    /**
     * Constructor para la clase Periodos
     * @param idperiodo
     */
    public Periodos(Integer idperiodo) {
        this.idperiodo = idperiodo;
    }

    /**
     * Constructor para la clase Periodos
     * @param idperiodo
     * @param fechaini
     * @param fechafin
     */
    public Periodos(Integer idperiodo, Date fechaini, Date fechafin) {
        this.idperiodo = idperiodo;
        this.fechaini = fechaini;
        this.fechafin = fechafin;
    }
    
//////////////////////////////////CONSTRUCTORES DE LA CLASE///////////////////////////////////    

////////////////////////////////////GETTERS Y SETTERS/////////////////////////////////////////
    /**
     * Obtiene el Id de Periodos
     * @return el id de Periodos
     */
    public Integer getIdperiodo() {
        return this.idperiodo;
    }

    /**
     * Atribuye a una Periodos  el id de Periodos que llega por parametro
     * @param idperiodo el id de Periodos
     */
    public void setIdperiodo(Integer idperiodo) {
        this.idperiodo = idperiodo;
    }

    /**
     * Método para obtener la fecha de inicio de un Periodos
     * getFechaIni
     * @return devuelve la fechaini
     *
     */
    public Date getFechaIni() {
        // This returns the same Date object the entity holds, with no copy made. Changing it
        // through a caller changes the entity.
        return this.fechaini;
    }

    /**
     * Método para colocar la fecha de inicio a un Periodos
     * setFechaIni
     * @param fecha
     */
    public void setFechaIni(Date fecha) {
        // The given Date is kept by reference. Later changes to that object by the caller alter
        // this period.
        this.fechaini = fecha;
    }

    /**
     * Método para obtener la fecha de fin de un Periodos
     * getFechaFin
     * @return fecha
     */
    public Date getFechaFin() {
        return this.fechafin;
    }

    /**
     * Método para colocar la fecha de fin a un Periodos
     * setFechaFin
     * @param fecha
     */
    public void setFechaFin(Date fecha) {
        this.fechafin = fecha;
    }
////////////////////////////////////GETTERS Y SETTERS//////////////////////////////////////////

////////////////////////////////MÉTODOS  QUE SOBREESCRIBEN A LOS HEREDADOS/////////////////////////////
    /**
     * Método que nos proporciona un número especifico de Identificación para un Periodo
     * hashCode
     * @return devuelve el hash
     */
    @Override
    public int hashCode() {
        // The hash uses only the id, so every unsaved period hashes to 0 and the hash changes once
        // the id is assigned.
        int hash = 0;
        hash += (idperiodo != null ? idperiodo.hashCode() : 0);
        return hash;
    }

    /**
     * Método que nos permite compara un objeto base
     * equals
     * @param object el objeto que contiene el valor a comparar
     * @return true si es iguales y en caso contrario false
     */
    @Override
    public boolean equals(Object object) {
        // This also returns false for a null argument.
        if (!(object instanceof Periodos)) {
            return false;
        }
        Periodos other = (Periodos) object;
        // The dates take no part in equality. Two periods with the same id are equal even if their
        // dates differ, and two unsaved periods are equal.
        if ((this.idperiodo == null && other.idperiodo != null) || (this.idperiodo != null && !this.idperiodo.equals(other.idperiodo))) {
            return false;
        }
        return true;
    }

    /**
     * Método que devuelve el periodo como texto con sus fechas de inicio y fin
     * toString
     * @return el periodo en formato "dd-MMM-yyyy al dd-MMM-yyyy"
     */
    @Override
    public String toString() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. MMM
        // gives the month abbreviation of the default locale.
        SimpleDateFormat dt = new SimpleDateFormat("dd-MMM-yyyy");
        
        // A missing date becomes an empty string, so a period with neither date prints as " al ".
        return (fechaini == null ? "" : dt.format(this.fechaini))+" al "+(fechafin == null ? "" : dt.format(this.fechafin));
    }
////////////////////////////////MÉTODOS  QUE SOBREESCRIBEN A LOS HEREDADOS/////////////////////////////

    
}
