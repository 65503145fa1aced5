/*
 * Maps table asignacioncontribuyente as a JPA entity that links one Asignaciones row to one
 * Contribuyentes row through two many-to-one join columns, under a database-generated integer key.
 * Equality, hashing and the string form all rest on that key alone, never on the linked rows.
 */
package telbelix.ent;

import java.io.Serializable;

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
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

@Entity
@Table(name = "asignacioncontribuyente")
@XmlRootElement
@NamedQueries({
    // The two filter queries compare a relation, so :idasignacion and :idcontribuyente must be
    // bound to entity instances, not raw integers.
    @NamedQuery(name = "AsignacionContribuyente.findAll", query = "SELECT a FROM AsignacionContribuyente a"),
    @NamedQuery(name = "AsignacionContribuyente.findByIdasignacion", query = "SELECT a FROM AsignacionContribuyente a WHERE a.idasignacion = :idasignacion"),
    @NamedQuery(name = "AsignacionContribuyente.findByIdcontribuyente", query = "SELECT a FROM AsignacionContribuyente a WHERE a.idcontribuyente = :idcontribuyente")})
public class AsignacionContribuyente implements Serializable {
    private static final long serialVersionUID = 1L;
    // IDENTITY generation leaves this null until the row is inserted and the database returns the
    // key.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idasignacionc", nullable = false)
    private Integer idasignacionc;
    @DisplayName(displayName = "Asignación", edit = true)
    @JoinColumn(name = "idasignacion", referencedColumnName = "idasignacion")
    @ManyToOne
    private Asignaciones idasignacion;
    @JoinColumn(name = "idcontribuyente", referencedColumnName = "idcontribuyente")
    @ManyToOne
    private Contribuyentes idcontribuyente;

    public AsignacionContribuyente() {
    }

    // Sets only the key, for example to refer to an existing row; both links stay null.
    public AsignacionContribuyente(Integer idasignacionc) {
        this.idasignacionc = idasignacionc;
    }

    public Integer getIdasignacionc() {
        return idasignacionc;
    }

    public void setIdasignacionc(Integer idasignacionc) {
        this.idasignacionc = idasignacionc;
    }

    public Asignaciones getIdasignacion() {
        return idasignacion;
    }

    public void setIdasignacion(Asignaciones idasignacion) {
        this.idasignacion = idasignacion;
    }

    public Contribuyentes getIdcontribuyente() {
        return idcontribuyente;
    }

    public void setIdcontribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0; once the database assigns, say, 7, the hash becomes 7.
        int hash = 0;
        hash += (idasignacionc != null ? idasignacionc.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AsignacionContribuyente)) {
            return false;
        }
        AsignacionContribuyente other = (AsignacionContribuyente) object;
        // Traced cases: both keys null gives true, so two unsaved instances are equal; 5 against 5
        // gives true; 5 against null gives false.
        if ((this.idasignacionc == null && other.idasignacionc != null) || (this.idasignacionc != null && !this.idasignacionc.equals(other.idasignacionc))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // An unassigned key prints as the text "null".
        return String.valueOf(idasignacionc);
    }

}
