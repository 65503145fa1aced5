/*
 * Lists sale detail lines for a fuel report. Only lines with a non-zero quantity are kept,
 * belonging to the session's contribuyente and period, with sale dates between the two bounds.
 * Rows come in document-date order, and each exposes the document date, quantity and assignment
 * description.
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
import telbelix.ent.DetalleVenta;

public class CombustibleDS implements JRDataSource {
    
    /**
     * The empty list is replaced by the query result in the constructor.
     */
    private List<DetalleVenta> detalleList;
    private int indice =-1;

    public CombustibleDS(Date fecha1, Date fecha2) {
        detalleList = new ArrayList<>();
        
        // Empties the persistence context so the lines are reloaded from the database.
        DBM.getEntityManager().clear();
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().
                createQuery(
                        "SELECT d " +
                        "FROM DetalleVenta d " +
                        "WHERE d.cantidad != 0 " +
                        "AND d.venta.idperiodo = :periodo " +
                        "AND d.venta.idcontribuyente = :contribuyente " +
                        "AND d.venta.fecha BETWEEN :fecha1 AND :fecha2 " +
                        "order by d.venta.fechadoc");
        qr.setParameter("contribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("periodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        
        detalleList = qr.getResultList();
    }

    @Override
    public boolean next() throws JRException {
        return (++indice < detalleList.size());
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor;
        switch (jrf.getName()) {
            case "fecha":
                valor = detalleList.get(indice).getVenta().getFechaDoc();
                break;
            case "cantidad":
                valor = detalleList.get(indice).getCantidad();
                break;
            case "descripcion":
                // Lines without an assignment print no description.
                if (detalleList.get(indice).getDetalleasignacion() != null)
                    valor = detalleList.get(indice).getDetalleasignacion().getDescripcion();
                else
                    valor = null;
                break;
            // Unknown field names return null.
            default:
                valor = null;
                break;
        }
        return valor;
    }

}
