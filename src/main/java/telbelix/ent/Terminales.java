/*
 * Maps a terminal row with a required name and an optional serial and description, keyed by a
 * generated idterminal. findAll sorts by nombre, and the other queries fetch by id, by exact name
 * or by exact serial. Identity for equals and hashCode rests on idterminal only.
 */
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
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Terminal (equipo) desde el que se trabaja; se anota en la bitácora.
 */
@Entity
@Table(name = "terminales")
@XmlRootElement
@NamedQueries({
    // findBySerial can return several rows, because nothing in this mapping makes serial unique. A
    // null serial never matches the equality test.
    @NamedQuery(name = "Terminales.findAll", query = "SELECT t FROM Terminales t ORDER BY t.nombre"),
    @NamedQuery(name = "Terminales.findByIdterminal", query = "SELECT t FROM Terminales t WHERE t.idterminal = :idterminal"),
    @NamedQuery(name = "Terminales.findByNombre", query = "SELECT t FROM Terminales t WHERE t.nombre = :nombre"),
    @NamedQuery(name = "Terminales.findBySerial", query = "SELECT t FROM Terminales t WHERE t.serial = :serial")})
public class Terminales implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idterminal", nullable = false)
    private Integer idterminal;
    // nombre is required only through the Basic mapping and the non-null column. No Bean
    // Validation annotation checks it.
    @Basic(optional = false)
    @Column(name = "nombre", nullable = false, length = 50)
    private String nombre;
    @Column(name = "serial", nullable = true, length = 100)
    private String serial;
    @Column(name = "descripcion", nullable = true, length = 100)
    private String descripcion;

    public Terminales() {
    }

    // Sets only the id, which is enough for equals and hashCode to treat the instance as the row
    // with that id.
    public Terminales(Integer idterminal) {
        this.idterminal = idterminal;
    }

    public Integer getIdterminal() {
        return idterminal;
    }

    public void setIdterminal(Integer idterminal) {
        this.idterminal = idterminal;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idterminal != null ? idterminal.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Terminales)) {
            return false;
        }
        Terminales other = (Terminales) object;
        // Two instances are equal when their idterminal values match, and also when both are null.
        if ((this.idterminal == null && other.idterminal != null) || (this.idterminal != null && !this.idterminal.equals(other.idterminal))) {
            return false;
        }
        return true;
    }

    // Returns a debug text built from the id, so idterminal 5 gives telbelix.ent.Terminales[
    // idterminal=5 ].
    @Override
    public String toString() {
        return "telbelix.ent.Terminales[ idterminal=" + idterminal + " ]";
    }
}
