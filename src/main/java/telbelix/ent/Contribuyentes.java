/*
 * JPA entity that stores a contribuyente row and links rows into a tree, where each row can point
 * to a parent through idraiz and lists its children in fondosList. The two type codes are kept as
 * short columns but read and written through enum getters and setters. Named queries give the
 * common lookups, and equality rests on the database id alone, so it changes once persisting
 * assigns that id.
 */
package telbelix.ent;

import java.io.Serializable;
import java.util.List;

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
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import telbelix.enu.TipoC;
import telbelix.enu.TipoFondo;

@Entity
@Table(name = "contribuyentes")
@XmlRootElement
@NamedQueries({
    // findAll sorts by codigo first and uses nombre only to order rows that share a codigo.
    @NamedQuery(name = "Contribuyentes.findAll", query = "SELECT c FROM Contribuyentes c ORDER BY c.codigo,c.nombre"),
    @NamedQuery(name = "Contribuyentes.findByIdcontribuyente", query = "SELECT c FROM Contribuyentes c WHERE c.idcontribuyente = :idcontribuyente"),
    @NamedQuery(name = "Contribuyentes.findByCodigo", query = "SELECT c FROM Contribuyentes c WHERE c.codigo = :codigo"),
    @NamedQuery(name = "Contribuyentes.findByNombre", query = "SELECT c FROM Contribuyentes c WHERE c.nombre = :nombre"),
    @NamedQuery(name = "Contribuyentes.findByEmpresa", query = "SELECT c FROM Contribuyentes c WHERE c.tipo = 1 ORDER BY c.codigo"),
    @NamedQuery(name = "Contribuyentes.findByT2", query = "SELECT c FROM Contribuyentes c WHERE c.tipo = 2 ORDER BY c.codigo"),
    @NamedQuery(name = "Contribuyentes.findByNit", query = "SELECT c FROM Contribuyentes c WHERE c.nit = :nit")})
public class Contribuyentes implements Serializable {
    private static final long serialVersionUID = 1L;
    // With IDENTITY generation the database sets this id on insert, so it stays null on new
    // objects until they are persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idcontribuyente", nullable = false)
    private Integer idcontribuyente;
    // The NotNull messages are raised by bean validation before the NOT NULL column constraints
    // are reached.
    @NotNull(message = "Se debe especificar un código")
    @Basic(optional = false)
    @DisplayName(displayName = "Código", edit = true)
    @Column(name = "codigo", nullable = false, length = 15)
    private String codigo;
    @Basic(optional = false)
    @NotNull(message = "Se debe especificar un nombre")
    @DisplayName(displayName = "Nombre Comercial", edit = true)
    @Column(name = "nombre", nullable = false, length = 300)
    private String nombre;
    
    @Basic(optional = false)
    @NotNull(message = "Se debe especificar la Razón Social")
    @DisplayName(displayName = "Razón Social", edit = true)
    @Column(name = "razonsocial", nullable = false, length = 300)
    private String razonsocial;
    
    @Basic(optional = false)
    @NotNull(message = "Se debe especificar un NIT")
    @DisplayName(displayName = "NIT", edit = true)
    @Column(name = "nit", nullable = false, length = 15)
    private String nit;
    @Basic(optional = false)
    @NotNull(message = "Se debe especificar la dirección")
    @DisplayName(displayName = "Dirección", edit = true)
    @Column(name = "direccion", nullable = false, length = 300)
    private String direccion;
    // Kept as a primitive short, so a new object has code 0 here until setTipo is called.
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoFondo.class)
    @DisplayName(displayName = "Tipo de Contibuyente", edit = true)
    @Column(name = "tipo", nullable = false)
    private short tipo;
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoC.class)
    @DisplayName(displayName = "Tipo", edit = true)
    @Column(name = "tipoc", nullable = false)
    private short tipoc;
    // This is the inverse side of idraiz, so changing only this list does not update the idraiz
    // column; set idraiz on each child instead.
    @OneToMany(mappedBy = "idraiz")
    private List<Contribuyentes> fondosList;
    // The owning side of the self-reference; a null value makes the row a root with no parent.
    @DisplayName(displayName = "Contribuyente", edit = true)
    @JoinColumn(name = "idraiz", referencedColumnName = "idcontribuyente")
    @ManyToOne
    private Contribuyentes idraiz;

    public Contribuyentes() {
    }

    public Contribuyentes(Integer idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    // Leaves razonsocial and direccion null, so an object built this way fails validation on them
    // until they are set.
    public Contribuyentes(Integer idcontribuyente, String codigo, String nombre, String nit) {
        this.idcontribuyente = idcontribuyente;
        this.codigo = codigo;
        this.nombre = nombre;
        this.nit = nit;
    }

    public Integer getIdcontribuyente() {
        return idcontribuyente;
    }

    public void setIdcontribuyente(Integer idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getRazonSocial() {
        return razonsocial;
    }

    public void setRazonSocial(String razonsocial) {
        this.razonsocial = razonsocial;
    }
    
    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    // Turns the stored short into a TipoFondo through TipoFondo.getEnum.
    public TipoFondo getTipo() {
        return TipoFondo.getEnum(tipo);
    }

    // Stores the enum's numeric value narrowed to short; a null argument throws
    // NullPointerException when getValue is called.
    public void setTipo(TipoFondo tipo) {
        this.tipo = (short) tipo.getValue();
    }

    public TipoC getTipoC() {
        return TipoC.getEnum(tipoc);
    }

    // Same conversion as setTipo, applied to the tipoc column.
    public void setTipoC(TipoC regimen) {
        this.tipoc = (short) regimen.getValue();
    }

    public List<Contribuyentes> getFondosList() {
        return fondosList;
    }

    public void setFondosList(List<Contribuyentes> fondosList) {
        this.fondosList = fondosList;
    }

    public Contribuyentes getIdraiz() {
        return idraiz;
    }

    public void setIdraiz(Contribuyentes idraiz) {
        this.idraiz = idraiz;
    }

    // Depends only on the id, so it matches equals; every instance with a null id hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idcontribuyente != null ? idcontribuyente.hashCode() : 0);
        return hash;
    }

    // Compares ids only: two instances with the same id are equal regardless of other fields, and
    // two with null ids are also equal.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Contribuyentes)) {
            return false;
        }
        Contribuyentes other = (Contribuyentes) object;
        if ((this.idcontribuyente == null && other.idcontribuyente != null) || (this.idcontribuyente != null && !this.idcontribuyente.equals(other.idcontribuyente))) {
            return false;
        }
        return true;
    }

    // Joins codigo and nombre with a space; a null field appears as the text null.
    @Override
    public String toString() {
        return codigo + " " + nombre;
    }
}
