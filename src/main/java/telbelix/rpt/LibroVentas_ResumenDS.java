/*
 * Builds a JasperReports data source that totals the sales journal by account for the session's
 * period and a date range. The constructor loads the sales and turns each detail line with a
 * nonzero debit or credit into a partida line. Lines sharing an account are merged into one total,
 * and the merged list is sorted before the report walks it through next and getFieldValue. For a
 * CONTRIBUYENTE session, sales of contributors whose idraiz is the session contributor are
 * included.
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
import telbelix.ent.DetallePartida;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Ventas;
import telbelix.enu.TipoFondo;
import telbelix.utl.ContaTools;

public class LibroVentas_ResumenDS implements JRDataSource {

    private int indice;
    private List<DetallePartida> detallePartidas = new ArrayList<>();

    public LibroVentas_ResumenDS(Date fecha1, Date fecha2) {
        // Starts before the first row so the first call to next moves to index 0.
        indice = -1;
        String query;
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = "SELECT v FROM Ventas v WHERE (v.idcontribuyente.idraiz = :idcontribuyente or v.idcontribuyente = :idcontribuyente) "
                    + "AND v.idperiodo = :idperiodo AND v.fecha BETWEEN :fecha1 AND :fecha2 order by v.idcontribuyente, v.fechadoc, v.iddocumento, v.del";
        } else {
            query = "SELECT v FROM Ventas v WHERE  v.idcontribuyente = :idcontribuyente "
                    + "AND v.idperiodo = :idperiodo AND v.fecha BETWEEN :fecha1 AND :fecha2 order by v.fechadoc, v.iddocumento, v.del";
        }

        // Clearing the persistence context drops entities already held there, so the sales and
        // their detail lists reflect the database state.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);

        List<Ventas> resultList = qr.getResultList();

        for (Ventas venta : resultList) {
            for (DetalleVenta detalleVenta : venta.getDetalleVentaList()) {
                // Lines with both sides at zero add nothing to the totals, so they are skipped.
                if (detalleVenta.getDebe() != 0.00 || detalleVenta.getHaber() != 0.00) {
                    DetallePartida detalle = new DetallePartida();

                    detalle.setIdcuenta(detalleVenta.getCuenta());
                    detalle.setDebe(detalleVenta.getDebe());
                    detalle.setHaber(detalleVenta.getHaber());
                    addDetallePartida(detalle);
                }

            }
        }

        if (!detallePartidas.isEmpty()) {
            detallePartidas = ContaTools.SortList(detallePartidas);

        }

    }

    @Override
    public boolean next() throws JRException {
        // Returns false once the cursor passes the last merged row, which ends iteration.
        indice += 1;
        return (indice < detallePartidas.size());
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;

        // Reads the row at the current cursor, so it relies on next having returned true; any
        // field name not listed here yields null.
        switch (jrf.getName()) {
            case "codigo":
                valor = detallePartidas.get(indice).getIdcuenta().getCodigo();
                break;
            case "cuenta":
                valor = detallePartidas.get(indice).getIdcuenta().getNombre();
                break;
            case "debe":
                valor = detallePartidas.get(indice).getDebe();
                break;
            case "haber":
                valor = detallePartidas.get(indice).getHaber();
                break;
            default:
                valor = null;
        }

        return valor;
    }

    /**
     * If the account is already present its amounts are added there; otherwise a copy of the line
     * is appended. For example, two lines on one account with debit 100 and debit 50 end as one
     * row with debit 150.
     */
    private void addDetallePartida(DetallePartida cuenta) {
        DetallePartida cuentaActual = addSumas(cuenta);
        if (cuentaActual == null) {
            DetallePartida newCuenta = new DetallePartida();
            newCuenta.setIdcuenta(cuenta.getIdcuenta());
            newCuenta.setOrden(cuenta.getOrden());
            newCuenta.setDebe(cuenta.getDebe());
            newCuenta.setHaber(cuenta.getHaber());
            detallePartidas.add(newCuenta);
        }
    }

    // Acumula en la cuenta ya existente; devuelve null si la cuenta aun no esta en la lista
    private DetallePartida addSumas(DetallePartida detalle) {
        for (DetallePartida detallePartida : detallePartidas) {
            // Matching on the entity or on the code means two distinct account objects with the
            // same code still merge into one row.
            if (detallePartida.getIdcuenta().equals(detalle.getIdcuenta()) || detallePartida.getIdcuenta().getCodigo().equals(detalle.getIdcuenta().getCodigo())) {
                detallePartida.setDebe(detallePartida.getDebe()+detalle.getDebe());
                detallePartida.setHaber(detallePartida.getHaber()+detalle.getHaber());
                return detallePartida;
            }
        }
        return null;
    }

}
