package telbelix.ent;

import java.io.Serializable;
import java.util.ArrayList;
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
import javax.xml.bind.annotation.XmlTransient;

import nescer.table.ant.DisplayName;

/**
 * Clase Principal Cuentas: nomenclatura contable (árbol de cuentas por niveles)
 *
 */
@Entity
@Table(name = "cuentas")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Cuentas.findAll", query = "SELECT c FROM Cuentas c ORDER BY c.codigo"),
    @NamedQuery(name = "Cuentas.findByIdcuenta", query = "SELECT c FROM Cuentas c WHERE c.idcuenta = :idcuenta"),
    @NamedQuery(name = "Cuentas.findByCodigo", query = "SELECT c FROM Cuentas c WHERE c.codigo = :codigo"),
    @NamedQuery(name = "Cuentas.findByNombre", query = "SELECT c FROM Cuentas c WHERE c.nombre = :nombre"),
    @NamedQuery(name = "Cuentas.findByIdcontribuyente", query = "SELECT c FROM Cuentas c WHERE c.idcontribuyente = :idcontribuyente ORDER BY c.codigo"),
    @NamedQuery(name = "Cuentas.findByIdnivel", query = "SELECT c FROM Cuentas c WHERE c.idcontribuyente = :idcontribuyente AND c.idnivel = :idnivel ORDER BY c.nombre")})
public class Cuentas implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idcuenta", nullable = false)
    private Integer idcuenta;

    @NotNull(message = "Se debe especificar un código")
    @Basic(optional = false)
    @DisplayName(displayName = "Código", edit = true)
    @Column(name = "codigo", nullable = false, length = 20)
    private String codigo;

    @NotNull(message = "Se debe especificar un nombre")
    @Basic(optional = false)
    @DisplayName(displayName = "Nombre", edit = true)
    @Column(name = "nombre", nullable = false, length = 150)
    private String nombre;

    @NotNull(message = "Se debe especificar un tipo de cuenta")
    @DisplayName(displayName = "Tipo de Cuenta", edit = true)
    @JoinColumn(name = "idtipo", referencedColumnName = "idtipo", nullable = false)
    @ManyToOne(optional = false)
    private TipoCuenta idtipo;

    @JoinColumn(name = "idnivel", referencedColumnName = "idnivel", nullable = false)
    @ManyToOne(optional = false)
    private NivelesTipoCuenta idnivel;

    @JoinColumn(name = "idraiz", referencedColumnName = "idcuenta", nullable = true)
    @ManyToOne
    private Cuentas idraiz;

    @JoinColumn(name = "idcontribuyente", referencedColumnName = "idcontribuyente", nullable = true)
    @ManyToOne
    private Contribuyentes idcontribuyente;

    @OneToMany(mappedBy = "idraiz")
    private List<Cuentas> cuentasList;

///////////////////////////////////CONSTRUCTORES DE LA CLASE///////////////////////////////////
    /**
     * Constructor para la clase Cuentas
     */
    public Cuentas() {
    }

    /**
     * Constructor para la clase Cuentas
     * @param idcuenta
     */
    public Cuentas(Integer idcuenta) {
        this.idcuenta = idcuenta;
    }

    /**
     * Constructor para la clase Cuentas
     * @param idcuenta, codigo, nombre
     */
    public Cuentas(Integer idcuenta, String codigo, String nombre) {
        this.idcuenta = idcuenta;
        this.codigo = codigo;
        this.nombre = nombre;
    }
///////////////////////////////////CONSTRUCTORES DE LA CLASE///////////////////////////////////

//////////////////////////////////GETTERS Y SETTERS///////////////////////////////////
    /**
     * Obtiene el id de la cuenta
     * @return idcuenta
     */
    public Integer getIdcuenta() {
        return idcuenta;
    }

    /**
     * Atribuye el id de la cuenta
     * @param idcuenta
     */
    public void setIdcuenta(Integer idcuenta) {
        this.idcuenta = idcuenta;
    }

    /**
     * Obtiene el código contable de la cuenta
     * @return codigo
     */
    public String getCodigo() {
        return codigo;
    }

    /**
     * Atribuye el código contable de la cuenta
     * @param codigo
     */
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    /**
     * Obtiene el nombre de la cuenta
     * @return nombre
     */
    public String getNombre() {
        return nombre;
    }

    /**
     * Atribuye el nombre de la cuenta
     * @param nombre
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Obtiene el tipo de la cuenta
     * @return instancia de TipoCuenta
     */
    public TipoCuenta getIdtipo() {
        return idtipo;
    }

    /**
     * Atribuye el tipo de la cuenta
     * @param idtipo
     */
    public void setIdtipo(TipoCuenta idtipo) {
        this.idtipo = idtipo;
    }

    /**
     * Obtiene el nivel de la cuenta
     * @return instancia de NivelesTipoCuenta
     */
    public NivelesTipoCuenta getIdnivel() {
        return idnivel;
    }

    /**
     * Atribuye el nivel de la cuenta
     * @param idnivel
     */
    public void setIdnivel(NivelesTipoCuenta idnivel) {
        this.idnivel = idnivel;
    }

    /**
     * Obtiene la cuenta base (raíz) de la cuenta
     * @return la cuenta base, o null si es una cuenta de primer nivel
     */
    public Cuentas getIdraiz() {
        return idraiz;
    }

    /**
     * Atribuye la cuenta base (raíz) de la cuenta
     * @param idraiz
     */
    public void setIdraiz(Cuentas idraiz) {
        this.idraiz = idraiz;
    }

    /**
     * Obtiene el contribuyente de la cuenta
     * @return instancia de Contribuyentes, o null en la nomenclatura general
     */
    public Contribuyentes getIdcontribuyente() {
        return idcontribuyente;
    }

    /**
     * Atribuye el contribuyente de la cuenta
     * @param idcontribuyente
     */
    public void setIdcontribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    /**
     * Obtiene la lista de subcuentas
     * @return lista de Cuentas
     */
    @XmlTransient
    public List<Cuentas> getCuentasList() {
        return cuentasList;
    }

    /**
     * Atribuye la lista de subcuentas
     * @param cuentasList
     */
    public void setCuentasList(List<Cuentas> cuentasList) {
        this.cuentasList = cuentasList;
    }
////////////////////////////////////GETTERS Y SETTERS/////////////////////////////////////////

////////////////////////////////MÉTODOS  QUE SOBREESCRIBEN A LOS HEREDADOS/////////////////////////////
    /**
     * Copia de la cuenta: los mismos datos en un objeto distinto; la lista de
     * subcuentas es una lista nueva con los mismos elementos
     * @return la copia
     */
    @Override
    public Object clone() {
        Cuentas copia;
        try {
            copia = (Cuentas) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError(ex);
        }
        if (cuentasList != null) {
            copia.cuentasList = new ArrayList<>(cuentasList);
        }
        return copia;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idcuenta != null ? idcuenta.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Cuentas)) {
            return false;
        }
        Cuentas other = (Cuentas) object;
        if ((this.idcuenta == null && other.idcuenta != null) || (this.idcuenta != null && !this.idcuenta.equals(other.idcuenta))) {
            return false;
        }
        return true;
    }

    /**
     * Texto de la cuenta en tablas, listas y en el árbol de la nomenclatura
     * @return nombre
     */
    @Override
    public String toString() {
        return nombre;
    }
////////////////////////////////MÉTODOS  QUE SOBREESCRIBEN A LOS HEREDADOS/////////////////////////////

} //FIN CLASE PRINCIPAL Cuentas
