/*
 * Maps a supplier row with a required NIT and name, an optional address and an optional link to
 * one Contribuyentes. findAll sorts by nombre, and the other queries fetch by id, by exact NIT, by
 * exact name or by owning taxpayer. Equality and hashing rest only on idproveedor, while toString
 * shows the supplier name.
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
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

/**
 * Proveedor de las compras (identificado por su NIT).
 */
@Entity
@Table(name = "proveedores")
@XmlRootElement
@NamedQueries({
    // findByIdcontribuyente binds a Contribuyentes entity. Suppliers with no taxpayer have a null
    // column, which an equality test never matches, so this query does not return them.
    @NamedQuery(name = "Proveedores.findAll", query = "SELECT p FROM Proveedores p ORDER BY p.nombre"),
    @NamedQuery(name = "Proveedores.findByIdproveedor", query = "SELECT p FROM Proveedores p WHERE p.idproveedor = :idproveedor"),
    @NamedQuery(name = "Proveedores.findByNit", query = "SELECT p FROM Proveedores p WHERE p.nit = :nit"),
    @NamedQuery(name = "Proveedores.findByNombre", query = "SELECT p FROM Proveedores p WHERE p.nombre = :nombre"),
    @NamedQuery(name = "Proveedores.findByIdcontribuyente", query = "SELECT p FROM Proveedores p WHERE p.idcontribuyente = :idcontribuyente")})
public class Proveedores implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idproveedor", nullable = false)
    private Integer idproveedor;
    // Validation rejects a null NIT or a null name with these messages. The 15 and 300 character
    // limits live only in the column definitions and are not checked by validation.
    @NotNull(message = "Se debe especificar un NIT")
    @Basic(optional = false)
    @DisplayName(displayName = "NIT", edit = true)
    @Column(name = "nit", nullable = false, length = 15)
    private String nit;
    @NotNull(message = "Se debe especificar un nombre")
    @Basic(optional = false)
    @DisplayName(displayName = "Nombre", edit = true)
    @Column(name = "nombre", nullable = false, length = 300)
    private String nombre;
    // direccion has no validation and a nullable column, so it may be left null.
    @DisplayName(displayName = "Dirección", edit = true)
    @Column(name = "direccion", nullable = true, length = 300)
    private String direccion;
    // The nullable join column and the default optional ManyToOne let a supplier exist without any
    // taxpayer.
    @JoinColumn(name = "idcontribuyente", referencedColumnName = "idcontribuyente", nullable = true)
    @ManyToOne
    private Contribuyentes idcontribuyente;

    public Proveedores() {
    }

    public Proveedores(Integer idproveedor) {
        this.idproveedor = idproveedor;
    }

    // Sets the two required text fields alongside the id, so an instance built here with non-null
    // values passes the NotNull checks.
    public Proveedores(Integer idproveedor, String nit, String nombre) {
        this.idproveedor = idproveedor;
        this.nit = nit;
        this.nombre = nombre;
    }

    public Integer getIdproveedor() {
        return idproveedor;
    }

    public void setIdproveedor(Integer idproveedor) {
        this.idproveedor = idproveedor;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public Contribuyentes getIdcontribuyente() {
        return idcontribuyente;
    }

    public void setIdcontribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    @Override
    public int hashCode() {
        // The hash is the value of idproveedor, or 0 while no id is assigned.
        int hash = 0;
        hash += (idproveedor != null ? idproveedor.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Proveedores)) {
            return false;
        }
        Proveedores other = (Proveedores) object;
        if ((this.idproveedor == null && other.idproveedor != null) || (this.idproveedor != null && !this.idproveedor.equals(other.idproveedor))) {
            return false;
        }
        return true;
    }

    // Returns nombre, so this gives null until a name is set.
    @Override
    public String toString() {
        return nombre;
    }
}
