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

import telbelix.enu.TipoOperacion;

/** 
 * Clase Principal MovTransaccion 
 *
 */
@Entity
@Table(name = "movtransaccion")
@XmlRootElement
@NamedQueries({
    // Results come ordered by id. The findByIdmovBanco and findByIdPartida parameters bind to the
    // association fields, so they take a MovBanco or Partidas instance, not a numeric key.
    // findByIdTipo takes the stored Integer code, not a TipoOperacion.
    @NamedQuery(name = "movtransaccion.findAll", query = "SELECT m FROM MovTransaccion m ORDER BY m.idmovtransaccion"),
    @NamedQuery(name = "movtransaccion.findByIdmovTransacccion", query = "SELECT m FROM MovTransaccion m WHERE m.idmovtransaccion = :idmovtransaccion"),
    @NamedQuery(name = "movtransaccion.findByIdTipo", query = "SELECT m FROM MovTransaccion m WHERE m.tipo = :tipo"),
    @NamedQuery(name = "movtransaccion.findByIdmovBanco", query = "SELECT m FROM MovTransaccion m WHERE m.idmovbanco = :idmovbanco"),
    @NamedQuery(name = "movtransaccion.findByIdPartida", query = "SELECT m FROM MovTransaccion m WHERE m.idpartida = :idpartida")})
public class MovTransaccion implements Serializable {
    private static final long serialVersionUID = 1L;
    
    // The database assigns this id on insert, so it stays null on a new instance until it is
    // persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idmovtransaccion", nullable = false)
    private Integer idmovtransaccion;
    
    // Only the integer code of the operation type is stored; the enum is rebuilt from it on read.
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoOperacion.class)
    @Column(name = "tipo", nullable = true)
    private Integer tipo;
    
    // Both associations are optional, so getMovBanco and getPartida may return null.
    @JoinColumn(name = "idmovbanco", referencedColumnName="idmovbanco", nullable = true)
    @ManyToOne(optional = true)
    private MovBanco idmovbanco;
    
    @JoinColumn(name = "idpartida", referencedColumnName="idpartida", nullable = true)
    @ManyToOne(optional = true)
    private Partidas idpartida;
    
    @Basic(optional = false)
    @Column(name = "idmov", nullable = true)
    private Integer idmov;

    
///////////////////////////////CONSTRUCTORES DE LA CLASE///////////////////////////////////
    /**
     * Constructor para la clase MovTransaccion
     */
    public MovTransaccion() {
    }
    /**
     * Constructor para la clase MovTransaccion
     * @param idmovtransaccion
     */
    public MovTransaccion(Integer idmovtransaccion) {
        this.idmovtransaccion = idmovtransaccion;
    }

    /**
     * Constructor para la clase MovTransaccion
     * @param idmovtransaccion
     * @param descripcion no se utiliza
     */
    public MovTransaccion(Integer idmovtransaccion, String descripcion) {
        this.idmovtransaccion = idmovtransaccion;
    }    
///////////////////////////////CONSTRUCTORES DE LA CLASE///////////////////////////////////

////////////////////////////////GETTERS Y SETTERS//////////////////////////////////////////
    /**
     * Método para obtener el id de un Movimiento de Transaccion
     * getIdmovtransaccion
     */
    public Integer getIdmovtransaccion() {
        return this.idmovtransaccion;
    }

    /**
     * Método para atribuir el id de un movimiento de transaccion
     * setIdmovtransaccion
     * 
     */
    public void setIdmovtransaccion(Integer idmovtransaccion) {
        this.idmovtransaccion = idmovtransaccion;
    }
    
    /**
     * Método para obtener un idmov del movimiento de una transaccion
     * getIdMov
     * return idmov
     */
    public Integer getIdmov() {
        return this.idmov;
    }
    /**
     * 
     * @param idmov
     */
    public void setIdmov(Integer idmov) {
        this.idmov = idmov;
    }
    
    /**
     * Método para obtener un tipo de transaccion
     * getTipoOperacion
     * @return enum
     */
    public TipoOperacion getTipoOperacion() {
        // The enum is derived from the stored code on every call; tipo is null on an instance that
        // was never given an operation type.
        return TipoOperacion.getEnum(this.tipo);
    }

    /**
     * Método para atribuir un tipo a una transaccion
     * setTipoOperacion
     * @param tipo
     */
    public void setTipoOperacion(TipoOperacion tipo) {
        // tipo must not be null, otherwise getValue throws a NullPointerException before anything
        // is assigned.
        this.tipo = tipo.getValue();
    }
    
    /**
     * Método para obtener una instancia de MovBanco
     * getMovBanco
     * @return instancia de MovBanco
     */
    public MovBanco getMovBanco() {
        return this.idmovbanco;
    }

    /**
     * Método para cambiar a través de una instancia de MovBanco un MovTransaccion
     * setMovBanco
     * 
     */
    public void setMovBanco(MovBanco idmovbanco) {
        this.idmovbanco = idmovbanco;
    }
    
    /**
     * Método para obtener una instancia de Partida
     * getPartida
     * @return instancia de Partidas
     */
    public Partidas getPartida() {
        return this.idpartida;
    }
    
    /**
     * Método para cambiar a través de una instancia de Partida un MovTransaccion
     * setPartida
     */
    public void setPartida(Partidas idpartida){
        this.idpartida = idpartida;
    }
////////////////////////////////GETTERS Y SETTERS//////////////////////////////////////////

///////////////////////////////MÉTODOS  QUE SOBREESCRIBEN A LOS HEREDADOS///////////////////    
    /**
     * Método que nos proporciona un número especifico de un Movimiento de Transaccion
     * hashCode
     * @return devuelve el hash
     */
    @Override
    public int hashCode() {
        // The hash uses only the id. Every unsaved instance hashes to 0, and the hash changes once
        // the database assigns the id, so an instance added to a hash set before persisting may
        // not be found there afterwards.
        int hash = 0;
        hash += (idmovtransaccion != null ? idmovtransaccion.hashCode() : 0);
        return hash;
    }

    /**
     * Método que nos permite compara un objeto base
     * equals
     * @param object el objeto que contiene el valor a comparar
     * @return true si es iguales y en caso contrario false
     * 
     */
    @Override
    public boolean equals(Object object) {
        // This also returns false for a null argument.
        if (!(object instanceof MovTransaccion)) {
            return false;
        }
        MovTransaccion other = (MovTransaccion) object;
        
        // Equality depends only on the id. Two instances whose id is still null compare equal, and
        // a saved instance never equals an unsaved one.
        if ((this.idmovtransaccion == null && other.idmovtransaccion != null) || (this.idmovtransaccion != null && !this.idmovtransaccion.equals(other.idmovtransaccion))) {
            return false;
        }
        return true;
    }
    
    /**
     * Método que devuelve el id del movimiento de transaccion como texto
     * toString
     * @return el id del movimiento de transaccion
     * 
     */

    @Override
    public String toString() {
        // An unsaved instance prints as "null", because String.valueOf gets a null Integer.
        return String.valueOf(this.idmovtransaccion);
    }

} //Fin de la clase principal MovTransaccion
