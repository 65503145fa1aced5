/*
 * Supplies a JasperReports data source that lists purchase detail lines by account for the
 * session's contributor and period within a date range. The lines come sorted by account code,
 * date and number, and each row shows purchase header data together with that line's debit and
 * credit.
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
import telbelix.enu.TipoFondo;

public class CuentasporCompraDS implements JRDataSource {

    private List<DetalleCompra> detalleList;
    /**
     * Cursor starts at -1; next() advances it before each row is read.
     */
    private int indice = -1;

    public CuentasporCompraDS(Date fecha1, Date fecha2) {
        detalleList = new ArrayList<>();

        String query;
        // A CONTRIBUYENTE also sees purchases of contributors whose idraiz is itself.
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = "SELECT d FROM DetalleCompra d  WHERE (d.compra.idcontribuyente.idraiz = :idcontribuyente OR d.compra.idcontribuyente = :idcontribuyente) AND d.compra.idperiodo = :idperiodo AND d.compra.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY d.cuenta.codigo, d.compra.fecha, d.compra.numero";
        } else {
            query = "SELECT d FROM DetalleCompra d  WHERE d.compra.idcontribuyente = :idcontribuyente AND d.compra.idperiodo = :idperiodo AND d.compra.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY d.cuenta.codigo, d.compra.fecha, d.compra.numero";
        }

        DBM.getEntityManager().clear();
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
        indice++;
        return indice < detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;

        switch (jrf.getName()) {
            case "fecha":
                valor = detalleList.get(indice).getCompra().getFechaDoc();
                break;
            case "documento":
                valor = detalleList.get(indice).getCompra().getIddocumento().getDescripcion();
                break;
            case "numero":
                valor = detalleList.get(indice).getCompra().getNumero();
                break;
            case "serie":
                valor = detalleList.get(indice).getCompra().getSerie();
                break;
            case "nit":
                valor = detalleList.get(indice).getCompra().getIdproveedor().getNit();
                break;
            case "proveedor":
                valor = detalleList.get(indice).getCompra().getIdproveedor().getNombre();
                break;
            case "codigo":
                valor = detalleList.get(indice).getCuenta().getCodigo();
                break;
            case "cuenta":
                valor = detalleList.get(indice).getCuenta().getNombre();
                break;
            case "debe":
                valor = detalleList.get(indice).getDebe();
                break;
            case "haber":
                valor = detalleList.get(indice).getHaber();
                break;
            case "total":
                // Recomputed per row by scanning every loaded line of the same purchase, so the
                // cost grows with the list size.
                valor = getTotal(detalleList.get(indice).getCompra());
                break;
            default:
                valor = null;
                break;
        }
        return valor;
    }

    /**
     * The result is assigned, not summed: it is debe plus haber of the last matching line, in list
     * order, that has no detalleasignacion. For lines (100, 0) and (0, 80), both without an
     * assignment, it returns 80; it returns 0 if no such line exists.
     */
    private double getTotal(Compras compra) {
        double monto = 0d;
        for (DetalleCompra detalleCompra : detalleList) {
            if (detalleCompra.getCompra().equals(compra)) {
                if (detalleCompra.getDetalleasignacion() == null) { 
                    monto = detalleCompra.getDebe() + detalleCompra.getHaber(); 
                } 
            }
        }
        return monto;
    }
}
