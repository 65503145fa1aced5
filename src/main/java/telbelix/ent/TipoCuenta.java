/*
 * JPA entity for the tipocuenta table, holding a unique code, a description and three integer
 * columns that its accessors expose as enum values. Getters turn the stored integers into enums
 * through getEnum, and setters store getValue. The database therefore keeps plain numbers while
 * callers work with TipoVariacion and TipoClasificacion. equals and hashCode depend only on the
 * database-generated idtipo.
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
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoVariacion;

@Entity
@Table(name = "tipocuenta", uniqueConstraints = {
    @UniqueConstraint(columnNames = {"codigo"})})
@XmlRootElement
@NamedQueries({
    // findAll returns rows sorted by codigo. Each other query binds one parameter named after its
    // field. findByDebe and findByHaber must be given the stored integer, not the enum.
    @NamedQuery(name = "TipoCuenta.findAll", query = "SELECT t FROM TipoCuenta t ORDER BY t.codigo"),
    @NamedQuery(name = "TipoCuenta.findByIdtipo", query = "SELECT t FROM TipoCuenta t WHERE t.idtipo = :idtipo"),
    @NamedQuery(name = "TipoCuenta.findByCodigo", query = "SELECT t FROM TipoCuenta t WHERE t.codigo = :codigo"),
    @NamedQuery(name = "TipoCuenta.findByDescripcion", query = "SELECT t FROM TipoCuenta t WHERE t.descripcion = :descripcion"),
    @NamedQuery(name = "TipoCuenta.findByDebe", query = "SELECT t FROM TipoCuenta t WHERE t.debe = :debe"),
    @NamedQuery(name = "TipoCuenta.findByHaber", query = "SELECT t FROM TipoCuenta t WHERE t.haber = :haber")})
public class TipoCuenta implements Serializable {

    private static final long serialVersionUID = 1L;
    // Stays null until the database assigns it on insert under the IDENTITY strategy, so a new
    // instance has no identity before it is persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idtipo", nullable = false)
    private Integer idtipo;
    // Limited to three characters and unique across the table by the constraint declared on the
    // class.
    @Basic(optional = false)
    @DisplayName(displayName = "Código", edit = true)
    @Column(name = "codigo", nullable = false, length = 3)
    private String codigo;
    @NotNull(message = "Se debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 50)
    private String descripcion;
    // debe, haber and clasificacion are not-null columns that no constructor fills, so their
    // setters must be called before the entity is persisted.
    @Basic(optional = false)
    @DisplayEnum(enumClass=TipoVariacion.class)
    @DisplayName(displayName = "Debe", edit = true)
    @Column(name = "debe", nullable = false)
    private Integer debe;
    @Basic(optional = false)
    @DisplayEnum(enumClass=TipoVariacion.class)
    @DisplayName(displayName = "Haber", edit = false)
    @Column(name = "haber", nullable = false)
    private Integer haber;
    @Basic(optional = false)
    @DisplayEnum(enumClass=TipoClasificacion.class)
    @DisplayName(displayName = "Clasificación", edit = true)
    @Column(name = "clasificacion", nullable = false)
    private Integer clasificacion;

    public TipoCuenta() {
    }

    public TipoCuenta(Integer idtipo) {
        this.idtipo = idtipo;
    }

    public TipoCuenta(Integer idtipo, String codigo, String descripcion) {
        this.idtipo = idtipo;
        this.codigo = codigo;
        this.descripcion = descripcion;
    }

    public Integer getIdtipo() {
        return idtipo;
    }

    public void setIdtipo(Integer idtipo) {
        this.idtipo = idtipo;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    // A null column yields null without calling getEnum, so a freshly constructed instance reads
    // back null here.
    public TipoVariacion getDebe() {
        if (debe != null) {
            return TipoVariacion.getEnum(debe);
        } else {
            return null;
        }
    }

    // Passing null throws a NullPointerException on getValue, so this setter cannot clear the
    // column.
    public void setDebe(TipoVariacion variacion) {
        this.debe = variacion.getValue();
    }

    public TipoVariacion getHaber() {
        if (haber != null) {
            return TipoVariacion.getEnum(haber);
        } else {
            return null;
        }
    }

    public void setHaber(TipoVariacion variacion) {
        this.haber = variacion.getValue();
    }

    public TipoClasificacion getClasificacion() {
        if (clasificacion != null) {
            return TipoClasificacion.getEnum(clasificacion);
        } else {
            return null;
        }
    }

    public void setClasificacion(TipoClasificacion clasificacion) {
        this.clasificacion = clasificacion.getValue();
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Only idtipo contributes, so every instance without an id hashes to 0. This agrees with
        // equals, which also compares nothing but idtipo.
        hash += (idtipo != null ? idtipo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof TipoCuenta)) {
            return false;
        }
        TipoCuenta other = (TipoCuenta) object;
        // Returns false when exactly one side has a null id or the two ids differ. Two instances
        // whose ids are both null fall through and count as equal.
        if ((this.idtipo == null && other.idtipo != null) || (this.idtipo != null && !this.idtipo.equals(other.idtipo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The description serves as the display text and is null for an instance built with only
        // an id.
        return descripcion;
    }
}
