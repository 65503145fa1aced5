/*
 * Feeds a JasperReports purchase listing for the session's taxpayer and period within a date
 * range, ordered by supplier name, document date and number. The constructor chooses the query
 * from the session taxpayer's type and keeps the result list. JasperReports then advances with
 * next and reads each named field of the current purchase through getFieldValue. getTotal sums the
 * purchase's detail lines for the amount fields.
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
import telbelix.ent.Compras;
import telbelix.ent.DetalleCompra;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoFondo;

public class ComprasporNitDS implements JRDataSource {

    private List<Compras> detalleList;
    /**
     * Cursor into detalleList; starting at -1, next must run before the first getFieldValue.
     */
    private int indice = -1;

    public ComprasporNitDS(Date fecha1, Date fecha2) {
        detalleList = new ArrayList<>();
        // Clears cached entities so the query reflects the current database state.
        DBM.getEntityManager().clear();
        String query;
        // For a CONTRIBUYENTE the query also takes purchases of taxpayers whose idraiz is the
        // session taxpayer; for other types it takes only the session taxpayer's own purchases.
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = "SELECT c FROM Compras c WHERE (c.idcontribuyente.idraiz = :idcontribuyente or c.idcontribuyente = :idcontribuyente) AND c.idperiodo = :idperiodo AND c.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY c.idproveedor.nombre, c.fechaDoc, c.numero";
        } else {
            query = "SELECT c FROM Compras c  WHERE c.idcontribuyente = :idcontribuyente AND c.idperiodo = :idperiodo AND c.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY c.idproveedor.nombre, c.fechaDoc, c.numero";
        }
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        // The query result replaces the empty list created above.
        detalleList = qr.getResultList();
    }

    @Override
    public boolean next() throws JRException {
        // Returns false once the cursor passes the last purchase, and on the first call when
        // nothing matched.
        return ++indice < detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        // Amount fields always yield a Double, 0.0 when no line is selected; unknown field names
        // give null.
        switch (jrf.getName()) {
            case "fecha":
                valor = detalleList.get(indice).getFechaDoc();
                break;
            case "documento":
                valor = detalleList.get(indice).getIddocumento().getDescripcion();
                break;
            case "numero":
                valor = detalleList.get(indice).getNumero();
                break;
            case "serie":
                valor = detalleList.get(indice).getSerie();
                break;
            case "nit":
                valor = detalleList.get(indice).getIdproveedor().getNit();
                break;
            case "proveedor":
                valor = detalleList.get(indice).getIdproveedor().getNombre();
                break;
            case "debe":
                valor = getTotal(detalleList.get(indice).getDetalleCompraList(),1);
                break;
            case "haber":
                valor = getTotal(detalleList.get(indice).getDetalleCompraList(),2);
                break;
            case "total":
                valor = getTotal(detalleList.get(indice).getDetalleCompraList(),3);
                break;
            default:
                valor = null;
                break;
        }
        return valor;
    }
    
    /**
     * Sums debe plus haber per line by num: 1 for EXENTO or GRAVADO, 2 for IMPUESTO, 3 for lines
     * without an assignment. Example: (50, EXENTO), (6, IMPUESTO), (4, none) give 50, 6 and 4.
     */
    private double getTotal(List<DetalleCompra> detalle, int num){
        double monto=0;
        for (DetalleCompra detalleCompra : detalle) {
            if(detalleCompra.getDetalleasignacion() == null){
                if(num == 3)
                    monto = monto + (detalleCompra.getDebe()+detalleCompra.getHaber());
            }else{
                // num 3 has no case here, so assigned lines never enter the total; each case
                // breaks to avoid falling into the next.
                switch(num){
                    case 1:
                        if(detalleCompra.getDetalleasignacion().getTipo().equals(TipoAsignacion.EXENTO)
                        || detalleCompra.getDetalleasignacion().getTipo().equals(TipoAsignacion.GRAVADO))
                            monto = monto + (detalleCompra.getDebe()+detalleCompra.getHaber());
                        break;
                    case 2:
                        if(detalleCompra.getDetalleasignacion().getTipo() == TipoAsignacion.IMPUESTO)
                            monto = monto + (detalleCompra.getDebe()+detalleCompra.getHaber());
                        break;
                }
            }
        }
        return monto;
    }

}
