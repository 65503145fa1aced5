/*
 * Holds one row of a purchases or sales ledger as a mutable bean: a public no-argument constructor
 * plus one getter and one setter per field, with no validation and no derived values.
 */
package telbelix.rpt;

import java.util.Date;

/**
 * Línea de los libros de compras y ventas: un documento (o un rango del..al)
 * con sus montos. id = 0 indica una línea que aún no corresponde a un registro guardado.
 */
public class ListaLibros {

    /**
     * Starts at 0 on construction and stays there until setId is called.
     */
    private int id;
    /**
     * Stored as given; nothing here keeps the order unique or sequential across rows.
     */
    private int orden;
    /**
     * The Date object is stored and returned by reference, so changing the object returned by
     * getFecha also changes this row.
     */
    private Date fecha;
    private String documento;
    private String serie;
    /**
     * The start and end of a document number range are independent fields, and no check ties del
     * to al.
     */
    private long del;
    private long al;
    private String nit;
    private String nombre;
    private double exento;
    private double bienes;
    private double servicios;
    private double iva;
    private double otros;
    /**
     * Not calculated from exento, bienes, servicios, iva and otros; setTotal keeps whatever value
     * the caller passes, so callers must keep it consistent.
     */
    private double total;

    public ListaLibros() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public long getDel() {
        return del;
    }

    public void setDel(long del) {
        this.del = del;
    }

    public long getAl() {
        return al;
    }

    public void setAl(long al) {
        this.al = al;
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

    public double getExento() {
        return exento;
    }

    public void setExento(double exento) {
        this.exento = exento;
    }

    public double getBienes() {
        return bienes;
    }

    public void setBienes(double bienes) {
        this.bienes = bienes;
    }

    public double getServicios() {
        return servicios;
    }

    public void setServicios(double servicios) {
        this.servicios = servicios;
    }

    public double getIva() {
        return iva;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public double getOtros() {
        return otros;
    }

    public void setOtros(double otros) {
        this.otros = otros;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
