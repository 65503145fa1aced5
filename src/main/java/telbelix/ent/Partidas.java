package telbelix.ent;

import java.io.Serializable;
import java.util.Date;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPartida;

/** 
 * Clase Principal Partidas 
 *
 */
@Entity
@Table(name = "partidas")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Partidas.findAll", query = "SELECT p FROM Partidas p"),
    @NamedQuery(name = "Partidas.findByIdpartida", query = "SELECT p FROM Partidas p WHERE p.idpartida = :idpartida"),
    @NamedQuery(name = "Partidas.findByFecha", query = "SELECT p FROM Partidas p WHERE p.fecha = :fecha"),
    @NamedQuery(name = "Partidas.findByDocumento", query = "SELECT p FROM Partidas p WHERE p.iddocumento = :iddocumento And p.numero = :numero And p.idperiodo = :idperiodo"),
    @NamedQuery(name = "Partidas.findByPeriodo", query = "SELECT p FROM Partidas p WHERE p.idperiodo = :idperiodo"),
    @NamedQuery(name = "Partidas.findByNumero", query = "SELECT p FROM Partidas p WHERE p.numero = :numero")})
public class Partidas implements Serializable {
    private static final long serialVersionUID = 1L;
    
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)    
    @Basic(optional = false)    
    @Column(name = "idpartida", nullable = false)
    private Integer idpartida;
    
    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fecha;
    
    @Basic(optional = false)
    @Column(name = "numero", nullable = false)
    private long numero;
    
    @Basic(optional = false)
    @Column(name = "numeroc", nullable = true)
    private long numeroc;
    
    @Basic(optional = false)
    @Column(name = "descripcion", nullable = false, length = 250)
    private String descripcion;
    
    @Basic(optional = false)
    @Column(name = "tipopartida", nullable = false)
    private Integer tipopartida;
    
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "idpartida")
    private List<DetallePartida> detallePartidaList;
    
    @JoinColumn(name = "iddocumento", referencedColumnName = "iddocumento", nullable = false)
    @ManyToOne(optional = false)
    private Documentos iddocumento;
    
    @JoinColumn(name = "idperiodo", referencedColumnName = "idperiodo", nullable = false)
    @ManyToOne(optional = false)
    private Periodos idperiodo;
    
    @JoinColumn(name = "idcontribuyente", referencedColumnName = "idcontribuyente", nullable = false)
    @ManyToOne(optional = false)
    private Contribuyentes idcontribuyente;
    
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoOperacion.class)
    @DisplayName(displayName = "Tipo de Operacion", edit = true)
    @Column(name = "tipo", nullable = true)
    private Integer tipo;
    
    @Basic(optional = false)
    @Column(name = "idmov", nullable = true)
    private Integer idmov;

///////////////////////////////////CONSTRUCTORES DE LA CLASE///////////////////////////////////
    
    /**
     * Constructor para la clase Partidas
     */
    public Partidas() {
    }

    /**
     *Constructor para la clase Partidas
     * @param idpartida
     */
    public Partidas(Integer idpartida) {
        this.idpartida = idpartida;
    }

    /**
     *Constructor para la clase Partidas
     * @param idpartida, fecha, numero
     */
    public Partidas(Integer idpartida, Date fecha, int numero) {
        this.idpartida = idpartida;
        this.fecha = fecha;
        this.numero = numero;
    }
//////////////////////////////////CONSTRUCTORES DE LA CLASE///////////////////////////////////

//////////////////////////////////GETTERS Y SETTERS///////////////////////////////////
    /**
     * Obtiene el Id de una Partida
     * @return el id de una Partida
     */
    public Integer getIdpartida() {
        return idpartida;
    }

    /**
     * Atribuye a una Partida el id que llega por parametro
     * @param idpartida el id de la Partida
     */
    public void setIdpartida(Integer idpartida) {
        this.idpartida = idpartida;
    }

    /**
     * Método para obtener la fecha si esta existe
     * getFecha
     * @return devuelve la fecha
     *
     */
    public Date getFecha() {
        return this.fecha;
    }

    /**
     * Método para colocar la fecha a una Partidas
     * setFecha
     * @param fecha
     */
    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    /**
     * Método para obtener el numero de una Partida
     * getNumero
     * @return numero
     */
    public long getNumero() {
        return this.numero;
    }

    /**
     * Método para colocar el numero de una Partida
     * setNumero
     * @param numero
     */
    public void setNumero(long numero) {
        this.numero = numero;
    }

    /**
     * Obtiene el valor de numeroc de una Partida
     * @return numeroc
     */
    public long getNumeroc() {
        return numeroc;
    }

    /**
     * Atribuye a una Partida el valor de numeroc que llega por parametro
     * @param numeroc
     */
    public void setNumeroc(long numeroc) {
        this.numeroc = numeroc;
    }

    /**
     * Método para obtener la descripcion si existe
     * getDescripcion
     * @return descripcion
     */
    public String getDescripcion() {
        return this.descripcion;
    }

    /**
     * Método para colocar la descripcion a una Partidas
     * setDescripcion
     *
     */
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Método para obtener el tipo de la partida 
     * getTipoPartida
     * @return enum, o null si no hay un tipo valido
     */
    public TipoPartida getTipoPartida() {
        if (this.tipopartida == null || this.tipopartida <= 0) {
            return null;
        } else {
            return TipoPartida.getEnum(this.tipopartida);
        }
    }

    /**
     * Método para atribuir el tipo de la partida
     * setTipoPartida
     * @param tipo
     */
    public void setTipoPartida(TipoPartida tipo) {
        this.tipopartida = tipo.getValue();
    }

    /**
     * Método para obtener lista de detalles de una partida
     * getDetallePartidaList
     * @return lista
     */
    @XmlTransient
    public List<DetallePartida> getDetallePartidaList() {
        return this.detallePartidaList;
    }

    /**
     * Método para atribuir una lista de detalles a una partida
     * setDetallePartidaList
     */
    public void setDetallePartidaList(List<DetallePartida> detallePartidaList) {
        this.detallePartidaList = detallePartidaList;
    }

    /**
     * Método para obtener el documento de una partida
     * getIddocumento
     * @return instancia Documentos
     */
    public Documentos getIddocumento() {
        return this.iddocumento;
    }

    /**
     * Método para atribuir un documento a una partida
     * setIddocumento
     * instancia de clase Documentos
     */
    public void setIddocumento(Documentos iddocumento) {
        this.iddocumento = iddocumento;
    }

    /**
     * Método para obtener el periodo al cual pertenece una partida
     * getIdperiodo
     * @return instancia de Periodos
     */
    public Periodos getIdperiodo() {
        return this.idperiodo;
    }

    /**
     * Método para atribuir un periodo a la partida
     * setIdperiodo
     * instancia de Periodos
     */
    public void setIdperiodo(Periodos idperiodo) {
        this.idperiodo = idperiodo;
    }

    /**
     * Devuelve a Contribuyente 
     * de una partida
     * @return instancia de contribuyente 
     */
    public Contribuyentes getIdcontribuyente() {
        return idcontribuyente;
    }

    /**
     * Inserta a una partida  el contribuyente
     * @param idcontribuyente el id del contribuyente 
     */
    public void setIdcontribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }
    
    /**
     * Método para obtener el tipo de operacion de la partida
     * getTipoOperacion
     * @return enum
     */
    public TipoOperacion getTipoOperacion() {
        return TipoOperacion.getEnum(this.tipo);
    }

    /**
     * Método para atribuir el tipo de operacion de la partida
     * setTipoOperacion
     * @param tipo
     */
    public void setTipoOperacion(TipoOperacion tipo) {
        this.tipo = tipo.getValue();
    }
    
    /**
     * Obtiene el idmov de la partida
     * getIdmov
     * @return el idmov
     */
    public Integer getIdmov() {
        return idmov;
    }

    /**
     * Atribuye el idmov a una partida
     * @param idmov
     */
    public void setIdmov(Integer idmov) {
        this.idmov = idmov;
    }
////////////////////////////////////GETTERS Y SETTERS/////////////////////////////////////////
      
////////////////////////////////MÉTODOS  QUE SOBREESCRIBEN A LOS HEREDADOS/////////////////////////////
    /**
     * Método que nos proporciona un número especifico de Identificación para una Partida
     * hashCode
     * @return devuelve el hash
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idpartida != null ? idpartida.hashCode() : 0);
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
        if (!(object instanceof Partidas)) {
            return false;
        }
        Partidas other = (Partidas) object;
        if ((this.idpartida == null && other.idpartida != null) || (this.idpartida != null && !this.idpartida.equals(other.idpartida))) {
            return false;
        }
        return true;
    }

    /**
     * Método que devuelve una representacion de la partida con su id
     * toString
     * @return el texto con el id de la partida
     */
    @Override
    public String toString() {
        return "telbelix.ent.Partidas[ idpartida=" + idpartida + " ]";
    }
////////////////////////////////MÉTODOS  QUE SOBREESCRIBEN A LOS HEREDADOS/////////////////////////////
    
}
