/*
 * Feeds a JasperReports report of journal entry lines on results-type accounts, grouped by
 * contribuyente. The constructor loads every matching line. Each time next moves to a line whose
 * contribuyente differs from the previous one, it looks up the first and last entry dates for that
 * contribuyente. getFieldValue then reads account, contribuyente and amount data from the current
 * line, together with the cached date range.
 */
package telbelix.rpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import telbelix.com.DBM;
import telbelix.ent.DetallePartida;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoVariacion;

public class CostosGastosDS implements JRDataSource {

    private List<DetallePartida> detalleList;
    private int indice = -1;
    /**
     * Contribuyente id of the previous row; the date range is looked up again only when it
     * changes.
     */
    private int id;
    private Date fechai;
    private Date fechaf;

    public CostosGastosDS() {
        detalleList = new ArrayList<>();
        DBM.getEntityManager().clear();
        // Sorting by contribuyente code keeps lines with the same code together, so the date
        // lookup in next runs once per group rather than once per line.
        Query qr = DBM.getEntityManager().createQuery("SELECT d FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE t.clasificacion = :clasificacion ORDER BY p.idcontribuyente.codigo,d.idcuenta.codigo");
        qr.setParameter("clasificacion", TipoClasificacion.RESULTADOS.getValue());
        detalleList = qr.getResultList();
    }

    @Override
    public boolean next() throws JRException {
        indice++;
        if (indice < detalleList.size()) {
            if (detalleList.get(indice).getIdpartida().getIdcontribuyente().getIdcontribuyente() != id) {
                // Both dates are reset to the current time first, so they keep that value when the
                // query returns no row.
                fechai = fechaf = new Date();
                id = detalleList.get(indice).getIdpartida().getIdcontribuyente().getIdcontribuyente();
                Query qr = DBM.getEntityManager().createQuery("SELECT min(p.fecha), max(p.fecha) FROM Partidas p WHERE p.idcontribuyente.idcontribuyente = :idcontribuyente");
                qr.setParameter("idcontribuyente", id);

                List<Object[]> resultList = qr.getResultList();
                // The aggregate query yields one row holding the minimum and maximum dates; the
                // loop copies them.
                for (Object[] list : resultList) {
                    fechai = (Date) list[0];
                    fechaf = (Date) list[1];
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;

        switch (jrf.getName()) {
            case "codigo":
                valor = detalleList.get(indice).getIdcuenta().getCodigo();
                break;
            case "codigoC":
                valor = detalleList.get(indice).getIdpartida().getIdcontribuyente().getCodigo();
                break;
            case "contribuyente":
                valor = detalleList.get(indice).getIdpartida().getIdcontribuyente().getNombre();
                break;
            case "nombre":
                valor = detalleList.get(indice).getIdcuenta().getNombre();
                break;
            case "fechai":
                valor = fechai;
                break;
            case "fechaf":
                valor = fechaf;
                break;
            case "debe":
                valor = detalleList.get(indice).getDebe();
                break;
            case "haber":
                valor = detalleList.get(indice).getHaber();
                break;
            case "tipo":
                // Returns 1 when the account type's debit side is AUMENTA and 2 for any other
                // value, including null.
                TipoVariacion variacion = detalleList.get(indice).getIdcuenta().getIdtipo().getDebe();

                if (variacion == TipoVariacion.AUMENTA) {
                    valor = 1;
                } else {
                    valor = 2;
                }
                break;
            default:
                valor = null;
                break;
        }
        return valor;
    }
}
