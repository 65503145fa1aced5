/*
 * Maps a row of the propiedades table: a short description, a free-text value, a type code and a
 * group code, optionally linked to one Contribuyentes row. The two codes are held as raw numbers
 * in the fields. The accessors expose them only as enums, converting with getValue() on the way in
 * and getEnum() on the way out. Identity rests solely on the database-generated idpropiedad, which
 * equals and hashCode compare and hash alone.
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

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import telbelix.enu.TipoGrupo;
import telbelix.enu.TipoPropiedad;

@Entity
@Table(name = "propiedades")
@XmlRootElement
@NamedQueries({
    // The JPQL parameters must match the stored field types: :grupo takes a Short and :tipo an
    // Integer code rather than the enums, and :idcontribuyente takes a Contribuyentes entity
    // because that path is the association itself.
    @NamedQuery(name = "Propiedades.findAll", query = "SELECT p FROM Propiedades p"),
    @NamedQuery(name = "Propiedades.findByIdpropiedad", query = "SELECT p FROM Propiedades p WHERE p.idpropiedad = :idpropiedad"),
    @NamedQuery(name = "Propiedades.findByIdcontribuyente", query = "SELECT p FROM Propiedades p WHERE p.idcontribuyente = :idcontribuyente"),
    @NamedQuery(name = "Propiedades.findByDescripcion", query = "SELECT p FROM Propiedades p WHERE p.descripcion = :descripcion"),
    @NamedQuery(name = "Propiedades.findByGrupo", query = "SELECT p FROM Propiedades p WHERE p.grupo = :grupo"),
    @NamedQuery(name = "Propiedades.findByTipo", query = "SELECT p FROM Propiedades p WHERE p.tipo = :tipo")})
public class Propiedades implements Serializable {

    private static final long serialVersionUID = 1L;
    // Filled by the database identity column when the row is inserted, so it stays null on a new
    // instance until then.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idpropiedad", nullable = false)
    private Integer idpropiedad;
    @Basic(optional = false)
    @DisplayName(displayName="Descripción", edit=true)
    @Column(name = "descripcion", nullable = false, length = 20)
    private String descripcion;
    @Basic(optional = false)
    @DisplayName(displayName="Valor", edit=true)
    @Column(name = "valor", nullable = true, length = 100)
    private String valor;
    // Stored as the numeric code of a TipoPropiedad; a null column reads back as a null enum from
    // getTipo().
    @Basic(optional = false)    
    @DisplayEnum(enumClass=TipoPropiedad.class)
    @DisplayName(displayName="Tipo", edit=true)
    @Column(name = "tipo", nullable = true)
    private Integer tipo;
    // Group code narrowed to a short when set: a TipoGrupo whose getValue() is 3 is stored as 3
    // and read back through intValue() into TipoGrupo.getEnum(3).
    @Basic(optional = false)
    @Column(name = "grupo", nullable = false)
    private Short grupo;
    // Optional owner; a null foreign key leaves this field null.
    @JoinColumn(name = "idcontribuyente", referencedColumnName = "idcontribuyente", nullable = true)
    @ManyToOne(optional = true)
    private Contribuyentes idcontribuyente;

    public Propiedades() {
    }

    public Propiedades(Integer idpropiedad) {
        this.idpropiedad = idpropiedad;
    }

    // Both tipo and grupo must be non-null, since each is dereferenced to obtain its code.
    public Propiedades(Integer idpropiedad, String descripcion, String valor, TipoPropiedad tipo, TipoGrupo grupo) {
        this.idpropiedad = idpropiedad;
        this.descripcion = descripcion;
        this.valor = valor;
        this.tipo = tipo.getValue();
        this.grupo = (short) grupo.getValue();
    }

    public Integer getIdpropiedad() {
        return idpropiedad;
    }

    public void setIdpropiedad(Integer idpropiedad) {
        this.idpropiedad = idpropiedad;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    // A null argument throws NullPointerException because getValue() is called on it.
    public void setTipo(TipoPropiedad tipo) {
        this.tipo = tipo.getValue();
    }

    // Returns null without consulting getEnum when no code is stored; otherwise translates the
    // stored code back to the enum.
    public TipoPropiedad getTipo() {
        if (tipo != null) {
            return TipoPropiedad.getEnum(tipo);
        } else {
            return null;
        }
    }

    // The (short) cast keeps only the low 16 bits of the code, so only codes within the short
    // range round-trip through getTipoGrupo().
    public void setTipoGrupo(TipoGrupo grupo) {
        this.grupo = (short) grupo.getValue();
    }

    public TipoGrupo getTipoGrupo() {
        if (grupo != null) {
            return TipoGrupo.getEnum(grupo.intValue());
        } else {
            return null;
        }
    }

    public Contribuyentes getIdcontribuyente() {
        return idcontribuyente;
    }

    public void setIdcontribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode is the value itself, so id 42 hashes to 42 and an instance without an
        // id hashes to 0.
        int hash = 0;
        hash += (idpropiedad != null ? idpropiedad.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Propiedades)) {
            return false;
        }
        Propiedades other = (Propiedades) object;
        // Unequal when only this id is null or when the ids differ; when both ids are null the two
        // instances count as equal.
        if ((this.idpropiedad == null && other.idpropiedad != null) || (this.idpropiedad != null && !this.idpropiedad.equals(other.idpropiedad))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Plain concatenation: descripcion "iva" with valor "21" gives "iva = 21", and a null
        // valor prints as the text null.
        return descripcion + " = " + valor;
    }
    
}
