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
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;

import telbelix.enu.TipoDocumento;

/*Clase principal Documentos: tipos de documento de compras, ventas, partidas y bancos*/
@Entity
@Table(name = "documentos")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Documentos.findAll", query = "SELECT d FROM Documentos d ORDER BY d.tipo, d.descripcion"),
    @NamedQuery(name = "Documentos.findByIddocumento", query = "SELECT d FROM Documentos d WHERE d.iddocumento = :iddocumento"),
    @NamedQuery(name = "Documentos.findByDescripcion", query = "SELECT d FROM Documentos d WHERE d.descripcion = :descripcion"),
    @NamedQuery(name = "Documentos.findByTipo", query = "SELECT d FROM Documentos d WHERE d.tipo = :tipo ORDER BY d.preo DESC, d.descripcion")})
public class Documentos implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "iddocumento", nullable = false)
    private Integer iddocumento;

    @NotNull(message = "Se debe especificar una descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true)
    @Column(name = "descripcion", nullable = false, length = 50)
    private String descripcion;

    @NotNull(message = "Se debe especificar un tipo de documento")
    @Basic(optional = false)
    @DisplayEnum(enumClass = TipoDocumento.class)
    @DisplayName(displayName = "Tipo de Documento", edit = true)
    @Column(name = "tipo", nullable = false)
    private Integer tipo;

    @Basic(optional = false)
    @DisplayName(displayName = "Predeterminado", edit = true)
    @Column(name = "preo", nullable = true)
    private Boolean preo;

/////////////////////////////CONSTRUCTORES DE LA CLASE //////////////////////////
    /**
     * Constructor para la clase Documentos
     */
    public Documentos() {
    }

    /**
     * Constructor para la clase Documentos
     * @param iddocumento
     */
    public Documentos(Integer iddocumento) {
        this.iddocumento = iddocumento;
    }

    /**
     * Constructor para la clase Documentos
     * @param iddocumento, descripcion
     */
    public Documentos(Integer iddocumento, String descripcion) {
        this.iddocumento = iddocumento;
        this.descripcion = descripcion;
    }
/////////////////////////////CONSTRUCTORES DE LA CLASE //////////////////////////

//////////////////////////////GETTERS Y SETTERS /////////////////////////////////
    /**
     * Obtiene el id del documento
     * @return iddocumento
     */
    public Integer getIddocumento() {
        return iddocumento;
    }

    /**
     * Atribuye el id del documento
     * @param iddocumento
     */
    public void setIddocumento(Integer iddocumento) {
        this.iddocumento = iddocumento;
    }

    /**
     * Obtiene la descripción del documento
     * @return descripcion
     */
    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Atribuye la descripción del documento
     * @param descripcion
     */
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Obtiene el tipo de documento
     * @return enum, o null si no tiene tipo
     */
    public TipoDocumento getTipo() {
        if (tipo != null) {
            return TipoDocumento.getEnum(tipo);
        } else {
            return null;
        }
    }

    /**
     * Atribuye el tipo de documento
     * @param tipo
     */
    public void setTipo(TipoDocumento tipo) {
        this.tipo = tipo.getValue();
    }

    /**
     * Indica si es el documento predeterminado de su tipo
     * @return true si es predeterminado, false si no o si no está definido
     */
    public Boolean isPredeterminado() {
        if (preo == null) {
            return false;
        } else {
            return preo;
        }
    }

    /**
     * Atribuye si es el documento predeterminado de su tipo
     * @param value
     */
    public void setPredeterminado(Boolean value) {
        preo = value;
    }
//////////////////////////////GETTERS Y SETTERS /////////////////////////////////

///////////////////////MÉTODOS QUE SOBREESCRIBEN A LOS MÉTODOS HEREDADOS /////////////////////////
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (iddocumento != null ? iddocumento.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Documentos)) {
            return false;
        }
        Documentos other = (Documentos) object;
        if ((this.iddocumento == null && other.iddocumento != null) || (this.iddocumento != null && !this.iddocumento.equals(other.iddocumento))) {
            return false;
        }
        return true;
    }

    /**
     * Texto del documento en tablas, listas y combos
     * @return descripcion
     */
    @Override
    public String toString() {
        return descripcion;
    }
///////////////////////MÉTODOS QUE SOBREESCRIBEN A LOS MÉTODOS HEREDADOS /////////////////////////

} //FIN CLASE PRINCIPAL Documentos
