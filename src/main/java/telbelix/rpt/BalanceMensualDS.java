/*
 * Feeds JasperReports one row per account code and name. The constructor sums debits and credits
 * of entries in the session period and date range, optionally filtered by entry type, and stores
 * each sum as a Cuenta. getFieldValue then shows each row's net amount in the debe or haber
 * column, chosen by the type's debit variation.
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
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoVariacion;

public class BalanceMensualDS implements JRDataSource {

    /**
     * Rows in account-code order, filled once by the constructor.
     */
    private List<Cuenta> detalleList;
    private int indice;

    public BalanceMensualDS(Date fecha1, Date fecha2, TipoPartida tipoPartida) {
        indice = -1;
        detalleList = new ArrayList<>();

        String query;

        // A CONTRIBUYENTE contributor also includes contributors whose idraiz points to it. The
        // surrounding spaces keep the concatenated JPQL keywords apart.
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = " (p.idcontribuyente.idraiz = :idcontribuyente or p.idcontribuyente = :idcontribuyente) ";
        } else {
            query = " p.idcontribuyente = :idcontribuyente ";
        }

        // Detaches all managed entities so the sums reflect the database.
        DBM.getEntityManager().clear();
        Query qr;

        if (tipoPartida == null) {
            // Unlike the balance sheet, there is no classification filter, so every account type
            // is included. Grouping on code and name merges contributors' accounts that share
            // both.
            qr = DBM.getEntityManager().createQuery("SELECT c.codigo, c.nombre, SUM(d.debe), SUM(d.haber), t.debe FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE"
                    + query + "AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 GROUP BY c.codigo, c.nombre, t.debe ORDER BY d.idcuenta.codigo");
        } else if (tipoPartida == TipoPartida.CIERRE) {
            qr = DBM.getEntityManager().createQuery("SELECT c.codigo, c.nombre, SUM(d.debe), SUM(d.haber), t.debe FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE"
                    + query + "AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND p.tipopartida != :tipo GROUP BY c.codigo, c.nombre, t.debe ORDER BY d.idcuenta.codigo");
            qr.setParameter("tipo", tipoPartida.getValue());
        } else {
            qr = DBM.getEntityManager().createQuery("SELECT c.codigo, c.nombre, SUM(d.debe), SUM(d.haber), t.debe FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE"
                    + query + "AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND p.tipopartida = :tipo GROUP BY c.codigo, c.nombre, t.debe ORDER BY d.idcuenta.codigo");
            qr.setParameter("tipo", tipoPartida.getValue());
        }

        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);

        List<Object[]> resultList = qr.getResultList();

        String codigo;
        String nombre;
        double debe;
        double haber;
        TipoVariacion tipo;

        for (Object[] object : resultList) {
            codigo = object[0].toString();
            nombre = object[1].toString();
            // Sums go through their text so whatever numeric type the provider returns for SUM
            // parses to double.
            debe = Double.parseDouble(object[2].toString());
            haber = Double.parseDouble(object[3].toString());
            tipo = TipoVariacion.getEnum((Integer) object[4]);

            detalleList.add(new Cuenta(codigo, nombre, debe, haber, tipo));
        }
    }

    @Override
    public boolean next() throws JRException {
        // The pre-increment from -1 selects row 0 on the first call and returns false once past
        // the last row.
        return (++indice < detalleList.size());
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        switch (jrf.getName()) {
            case "codigo":
                valor = detalleList.get(indice).getCodigo();
                break;
            case "nombre":
                valor = detalleList.get(indice).getNombre();
                break;
            case "debe":
                // AUMENTA accounts fill debe with debits minus credits, and DISMINUYE accounts
                // fill haber with credits minus debits. Debits 800 and credits 300 give debe 500
                // or haber -500. Any other variation leaves both columns null.
                if (detalleList.get(indice).getVarDebe() == TipoVariacion.AUMENTA) {
                    valor = redondear(detalleList.get(indice).getDebe() - detalleList.get(indice).getHaber());
                } else {
                    valor = null;
                }
                break;
            case "haber":
                if (detalleList.get(indice).getVarDebe() == TipoVariacion.DISMINUYE) {
                    valor = redondear(detalleList.get(indice).getHaber() - detalleList.get(indice).getDebe());
                } else {
                    valor = null;
                }
                break;
            default:
                valor = null;
                break;
        }
        return valor;
    }

    /**
     * Two-decimal rounding with ties going to the even cent, as Math.rint does, so 0.125 becomes
     * 0.12.
     */
    private double redondear(double num) {
        return Math.rint(num * 100) / 100;
    }

}
