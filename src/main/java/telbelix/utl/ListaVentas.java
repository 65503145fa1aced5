/*
 * Mutable holder that groups a document date, a Plantillas, a del/al pair of Long bounds and a
 * list of Ventas. The no-arg constructor sets both bounds to 0 and an empty list. The other
 * constructor takes the bounds as given and leaves id null.
 */
package telbelix.utl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import telbelix.ent.Plantillas;
import telbelix.ent.Ventas;

public class ListaVentas {
    
    private Integer id;
    private Date fechadoc;
    private Plantillas plantilla;
    /**
     * Nothing here checks that del stays at or below al, or that either is non-null.
     */
    private Long del;
    private Long al;
    private List<Ventas> ventasList;

    public ListaVentas(){
        del= 0L;
        al= del;
        ventasList= new ArrayList<>();
    }

    public ListaVentas(Date fechadoc, Plantillas plantilla, Long del, Long al) {
        this.fechadoc = fechadoc;
        this.plantilla = plantilla;
        this.del = del;
        this.al = al;
        ventasList= new ArrayList<>();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    
    public Date getFechadoc() {
        return fechadoc;
    }

    public void setFechadoc(Date fechadoc) {
        this.fechadoc = fechadoc;
    }

    public Plantillas getPlantilla() {
        return plantilla;
    }

    public void setPlantilla(Plantillas plantilla) {
        this.plantilla = plantilla;
    }

    public Long getDel() {
        return del;
    }

    public void setDel(Long del) {
        this.del = del;
    }

    public Long getAl() {
        return al;
    }

    public void setAl(Long al) {
        this.al = al;
    }

    /**
     * Returns the held list itself, so callers can add Ventas to it directly.
     */
    public List<Ventas> getVentasList() {
        return ventasList;
    }

    public void setVentasList(List<Ventas> ventasList) {
        this.ventasList = ventasList;
    }
    
    
    
    
}
