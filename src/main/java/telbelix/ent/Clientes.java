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

/*Clase principal Clientes*/
@Entity
@Table(name = "clientes")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Clientes.findAll", query = "SELECT c FROM Clientes c ORDER BY c.nombre"),
    @NamedQuery(name = "Clientes.findByIdcliente", query = "SELECT c FROM Clientes c WHERE c.idcliente = :idcliente"),
    @NamedQuery(name = "Clientes.findByNit", query = "SELECT c FROM Clientes c WHERE c.nit = :nit"),
    @NamedQuery(name = "Clientes.findByNombre", query = "SELECT c FROM Clientes c WHERE c.nombre = :nombre"),
    @NamedQuery(name = "Clientes.findByIdcontribuyente", query = "SELECT c FROM Clientes c WHERE c.idcontribuyente = :idcontribuyente ORDER BY c.nombre")})
public class Clientes implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idcliente", nullable = false)
    private Integer idcliente;

    @NotNull(message = "Se debe especificar un NIT")
    @Basic(optional = false)
    @DisplayName(displayName = "Nit", edit = true)
    @Column(name = "nit", nullable = false, length = 15)
    private String nit;

    @NotNull(message = "Se debe especificar un nombre")
    @Basic(optional = false)
    @DisplayName(displayName = "Nombre", edit = true)
    @Column(name = "nombre", nullable = false, length = 300)
    private String nombre;

    @Basic(optional = false)
    @DisplayName(displayName = "Dirección", edit = true)
    @Column(name = "direccion", nullable = true, length = 300)
    private String direccion;

    @JoinColumn(name = "idcontribuyente", referencedColumnName = "idcontribuyente", nullable = true)
    @ManyToOne
    private Contribuyentes idcontribuyente;

/////////////////////////////CONSTRUCTORES DE LA CLASE //////////////////////////
    /**
     * Constructor para la clase Clientes
     */
    public Clientes() {
    }

    /**
     * Constructor para la clase Clientes
     * @param idcliente
     */
    public Clientes(Integer idcliente) {
        this.idcliente = idcliente;
    }

    /**
     * Constructor para la clase Clientes
     * @param idcliente, nit, nombre
     */
    public Clientes(Integer idcliente, String nit, String nombre) {
        this.idcliente = idcliente;
        this.nit = nit;
        this.nombre = nombre;
    }
/////////////////////////////CONSTRUCTORES DE LA CLASE //////////////////////////

//////////////////////////////GETTERS Y SETTERS /////////////////////////////////
    /**
     * Obtiene el id del cliente
     * @return idcliente
     */
    public Integer getIdcliente() {
        return idcliente;
    }

    /**
     * Atribuye el id del cliente
     * @param idcliente
     */
    public void setIdcliente(Integer idcliente) {
        this.idcliente = idcliente;
    }

    /**
     * Obtiene el NIT del cliente
     * @return nit
     */
    public String getNit() {
        return nit;
    }

    /**
     * Atribuye el NIT del cliente
     * @param nit
     */
    public void setNit(String nit) {
        this.nit = nit;
    }

    /**
     * Obtiene el nombre del cliente
     * @return nombre
     */
    public String getNombre() {
        return nombre;
    }

    /**
     * Atribuye el nombre del cliente
     * @param nombre
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Obtiene la dirección del cliente
     * @return direccion
     */
    public String getDireccion() {
        return direccion;
    }

    /**
     * Atribuye la dirección del cliente
     * @param direccion
     */
    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    /**
     * Obtiene el contribuyente al que pertenece el cliente
     * @return instancia de Contribuyentes
     */
    public Contribuyentes getIdcontribuyente() {
        return idcontribuyente;
    }

    /**
     * Atribuye el contribuyente al que pertenece el cliente
     * @param idcontribuyente
     */
    public void setIdcontribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }
//////////////////////////////GETTERS Y SETTERS /////////////////////////////////

///////////////////////MÉTODOS QUE SOBREESCRIBEN A LOS MÉTODOS HEREDADOS /////////////////////////
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idcliente != null ? idcliente.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Clientes)) {
            return false;
        }
        Clientes other = (Clientes) object;
        if ((this.idcliente == null && other.idcliente != null) || (this.idcliente != null && !this.idcliente.equals(other.idcliente))) {
            return false;
        }
        return true;
    }

    /**
     * Texto del cliente en tablas y listas
     * @return nombre
     */
    @Override
    public String toString() {
        return nombre;
    }
///////////////////////MÉTODOS QUE SOBREESCRIBEN A LOS MÉTODOS HEREDADOS /////////////////////////

} //FIN CLASE PRINCIPAL Clientes
