/*
 * Builds the rows of a JasperReports sales book from the session contributor's sales for a period
 * and date range. Sales are ordered by document description, document date and first number. The
 * constructor turns each qualifying detail line into an amount and passes it to addToList.
 * addToList first asks findVenta to merge the amount into an existing row, and creates a row only
 * when none matches. Because of that order, all sales sharing a document description and date end
 * up in one row with a widened number range. next() and getFieldValue() then walk the finished
 * list.
 */
package telbelix.rpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Ventas;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoFondo;

public class LibroVentasDS implements JRDataSource {

    private int indice;
    /**
     * Summary rows, filled completely in the constructor before the report reads any of them.
     */
    private List<ListaLibros> ventasList;

    public LibroVentasDS(Date fecha1, Date fecha2) {
        ventasList=new ArrayList<>();
        indice = -1;
        String query;        
        // A CONTRIBUYENTE also reports the sales of contributors whose idraiz is this one; any
        // other type reports only its own sales.
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = "SELECT v FROM Ventas v WHERE  (v.idcontribuyente.idraiz = :idcontribuyente OR v.idcontribuyente = :idcontribuyente) AND v.idperiodo = :idperiodo AND v.fecha BETWEEN :fecha1 AND :fecha2 order by v.iddocumento.descripcion, v.fechadoc,  v.del";
        } else {
            query = "SELECT v FROM Ventas v WHERE  v.idcontribuyente = :idcontribuyente AND v.idperiodo = :idperiodo AND v.fecha BETWEEN :fecha1 AND :fecha2 order by v.iddocumento.descripcion, v.fechadoc, v.del";
        }              
        
        // Clears the persistence context so that sales and their detail lists are read fresh from
        // the database.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        List<Ventas> resultList = qr.getResultList();
        for (Ventas venta : resultList) {
            for (DetalleVenta detalle : venta.getDetalleVentaList()) {
                // Only lines that have both an idraiz and an assignment are counted; the
                // assignment chooses the column. The amount is debe plus haber, so debe 0 and
                // haber 112 give 112.
                if (detalle.getIdraiz() != null && detalle.getDetalleasignacion() != null) {
                    addToList(venta, detalle.getDebe() + detalle.getHaber(), detalle.getDetalleasignacion());                    
                }
            }
        }
        // With no qualifying lines, one default ListaLibros is added so that next() returns true
        // exactly once.
        if(ventasList.size()==0){
            ventasList.add(new ListaLibros());
        }
        
    }

    @Override
    public boolean next() throws JRException {
        indice++;
        if (indice < ventasList.size()) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        
        // A row whose id is 0 returns null for every field, so that row prints blank.
        if(ventasList.get(indice).getId()!=0){
            switch (jrf.getName()) {
                case "Orden":
                    valor = ventasList.get(indice).getOrden();
                    break;
                case "fecha":
                    valor = ventasList.get(indice).getFecha();
                    break;
                case "documento":
                    valor = ventasList.get(indice).getDocumento();
                    break;
                case "serie":
                    valor = ventasList.get(indice).getSerie();
                    break;
                case "del":
                    valor = ventasList.get(indice).getDel();
                    break;
                case "al":
                    valor = ventasList.get(indice).getAl();
                    break;
                case "nit":
                    valor = ventasList.get(indice).getNit();
                    break;
                case "cliente":
                    valor = ventasList.get(indice).getNombre();
                    break;
                case "exento":
                    valor = ventasList.get(indice).getExento();
                    break;
                case "bienes":
                    valor = ventasList.get(indice).getBienes();
                    break;
                case "servicios":
                    valor = ventasList.get(indice).getServicios();
                    break;
                case "iva":
                    valor = ventasList.get(indice).getIva();
                    break;
                case "otros":
                    valor = ventasList.get(indice).getOtros();
                    break;
            }
        }        
        return valor;
    }

    /**
     * findVenta has already added the amount when it finds a row. A new row is built only when it
     * returns null, and the new row's columns are set rather than added to.
     */
    private void addToList(Ventas venta, double monto, DetalleAsignacion detalle) {
        ListaLibros ventaActual = findVenta(venta, monto, detalle);
        if (ventaActual==null) {
            ListaLibros newVenta = new ListaLibros();
            newVenta.setId(venta.getIdventa());
            newVenta.setFecha(venta.getFechaDoc());
            newVenta.setDocumento(venta.getDocumento().getDescripcion());
            newVenta.setDel(venta.getDel());
            // The range covers numero documents starting at del. For example, del 101 with numero
            // 5 gives al 105.
            newVenta.setAl(venta.getDel()+venta.getNumero()-1);
            newVenta.setNit(venta.getCliente().getNit());
            newVenta.setNombre(venta.getCliente().getNombre());
            // The column checks are independent and match SERVICIO and IVA case-insensitively. As
            // a result, one line can fill two columns: a GRAVADO line whose description contains
            // IVA sets both bienes and iva.
            if (detalle.getTipo() == TipoAsignacion.EXENTO) {
                newVenta.setExento(monto);
            }
            if (detalle.getTipo() == TipoAsignacion.GRAVADO && !detalle.getDescripcion().toUpperCase().contains("Servicio".toUpperCase())) {
                newVenta.setBienes(monto);
            }
            if (detalle.getTipo() == TipoAsignacion.GRAVADO && detalle.getDescripcion().toUpperCase().contains("Servicio".toUpperCase())) {
                newVenta.setServicios(monto);
            }
            if(detalle.getDescripcion().toUpperCase().contains("Iva".toUpperCase())){
                newVenta.setIva(monto);
            }
            if (detalle.getTipo() == TipoAsignacion.IMPUESTO && !detalle.getDescripcion().toUpperCase().contains("Iva".toUpperCase())) {
                newVenta.setOtros(monto);
            }
            ventasList.add(newVenta);
        }

    }
        
    /**
     * Returns the first row with the same document date and description whose del is not above the
     * sale's del, after adding the amount to it; otherwise returns null. Sales arrive sorted by
     * del, so every later sale of that date and document matches the group's first row.
     */
    private ListaLibros findVenta(Ventas ventaG, double monto, DetalleAsignacion detalle) {
        for (ListaLibros venta : ventasList) {
            if (venta.getFecha().equals(ventaG.getFechaDoc()) && venta.getDel() <= ventaG.getDel() && venta.getDocumento().equals(ventaG.getDocumento().getDescripcion())) {
                // A different sale joining the row extends al by its count, for example 105 plus
                // numero 3 gives 108, and the customer becomes generic. Storing the joining sale's
                // id sends its later detail lines past this block, so they only add amounts.
                if (venta.getId()!=(ventaG.getIdventa())) {
                    venta.setId(ventaG.getIdventa());
                    venta.setAl(venta.getAl()+ventaG.getNumero());
                    venta.setNit("Varios");
                    venta.setNombre("Clientes varios");
                }
                // Same column rules as in addToList, but here each amount is added to the total
                // already in the row.
                if (detalle.getTipo() == TipoAsignacion.EXENTO) {
                    venta.setExento(venta.getExento() + monto);
                }
                if (detalle.getTipo() == TipoAsignacion.GRAVADO && !detalle.getDescripcion().toUpperCase().contains("Servicio".toUpperCase())) {
                    venta.setBienes(venta.getBienes() + monto);
                }
                if (detalle.getTipo() == TipoAsignacion.GRAVADO && detalle.getDescripcion().toUpperCase().contains("Servicio".toUpperCase())) {
                    venta.setServicios(venta.getServicios() + monto);
                }
                if(detalle.getDescripcion().toUpperCase().contains("Iva".toUpperCase())){
                    venta.setIva(venta.getIva() + monto);
                }
                if (detalle.getTipo() == TipoAsignacion.IMPUESTO && !detalle.getDescripcion().toUpperCase().contains("Iva".toUpperCase())) {
                    venta.setOtros(venta.getOtros() + monto);
                }
                return venta;
            }
        }
        return null;
    }
}
