/*
 * Feeds a JasperReports bank reconciliation report for one account, loading everything in the
 * constructor and then serving it row by row through next and getFieldValue. The constructor
 * computes a running book balance, loads the bank movements still outstanding at the cut-off date,
 * takes bank-side totals from the first bank balance record, and appends one synthetic movement
 * per nonzero bank credit, debit or deposit. Report-wide values such as saldo and saldoTB are
 * returned unchanged on every row, while the other fields come from the movement at the current
 * cursor.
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
import telbelix.ent.Bancos;
import telbelix.ent.MovBanco;
import telbelix.ent.SaldoBanco;
import telbelix.enu.TipoDocBanco;
import telbelix.enu.TipoEstadoDoc;

public class ConciliacionDS implements JRDataSource {

    /**
     * Rows served to the report: outstanding movements from the database, then synthetic rows
     * built from bank balance records.
     */
    private List<MovBanco> detalleList;
    private List<SaldoBanco> saldosList;
    /**
     * Cursor into detalleList; it starts before the first row, so next must be called before any
     * row field is read.
     */
    private int indice = -1;
    /**
     * Book balance: the initial balance of the session period plus net movements from the period
     * start through fecha2.
     */
    private double saldo;
    /**
     * Bank-side figures copied from the first SaldoBanco in the date range; they stay zero when no
     * record falls in it.
     */
    private double saldoTB;
    private double creditoB;
    private double debitoB;
    private double depositoB;
    private Bancos cuenta;

    public ConciliacionDS(Bancos cuentaT, Date fecha1, Date fecha2) {
        detalleList = new ArrayList<>();
        saldosList = new ArrayList<>();
        this.saldo = 0d;
        this.saldoTB = 0d;
        this.creditoB = 0d;
        this.debitoB = 0d;
        this.depositoB = 0d;
        cuenta = cuentaT;

        double saldoTemp = 0d;

        // Clearing the persistence context makes the queries below reload entities instead of
        // returning copies cached earlier.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery("SELECT s.saldo FROM SaldoInicial s where s.idcuenta = :idcuenta AND s.idperiodo = :periodo");
        qr.setParameter("idcuenta", cuenta);
        qr.setParameter("periodo", Sesion.getInstance().getPeriodo());
        if (!qr.getResultList().isEmpty()) {
            // When no initial balance exists for this account and period, saldo keeps its starting
            // zero.
            saldo += (double) qr.getResultList().get(0);
        }

        // The lower bound is the session period's start date, not fecha1, so the balance covers
        // the whole period up to fecha2. For example, an initial 1000 with 500 in and 200 out
        // gives saldo 1300.
        qr = DBM.getEntityManager().createQuery("SELECT sum(m.ingreso) - sum(m.egreso) FROM MovBanco m Where m.idcuenta.idcuenta = :idcuenta AND m.fecha >= :fecha1 AND m.fecha <= :fecha2 group by m.idcuenta");
        qr.setParameter("idcuenta", cuenta.getIdcuenta());
        qr.setParameter("fecha1", Sesion.getInstance().getPeriodo().getFechaIni());
        qr.setParameter("fecha2", fecha2);
        if (!qr.getResultList().isEmpty()) {
            saldoTemp = (double) qr.getResultList().get(0);
        }
        saldo += saldoTemp;

        // A movement counts as outstanding when it is dated on or before fecha2 and is either
        // still in circulation or was paid after fecha2. Rows are sorted by type, date and number.
        qr = DBM.getEntityManager().createQuery("SELECT m FROM MovBanco m  WHERE m.fecha <= :fecha2 AND m.idcuenta.idcuenta = :idcuenta AND (m.estado = :estado OR m.fechapago > :fecha2) Order BY m.tipo, m.fecha, m.numero");
        qr.setParameter("fecha2", fecha2);
        qr.setParameter("idcuenta", cuenta.getIdcuenta());
        qr.setParameter("estado", TipoEstadoDoc.CIRCULACION.getValue());
        detalleList = qr.getResultList();

        qr = DBM.getEntityManager().createQuery("SELECT s FROM SaldoBanco s WHERE s.idcuenta = :idcuenta AND s.fecha BETWEEN :fecha1 AND :fecha2 ");
        qr.setParameter("idcuenta", cuenta);
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        saldosList = qr.getResultList();

        if (!saldosList.isEmpty()) {
            // Only the first record is used for the totals, even when several fall between fecha1
            // and fecha2.
            saldoTB = saldosList.get(0).getSaldo();
            creditoB = saldosList.get(0).getCreditos();
            debitoB = saldosList.get(0).getDebitos();
            depositoB = saldosList.get(0).getDepositos();
        }

        // A zero-amount cheque placeholder keeps the report from ending up with no rows when
        // nothing is outstanding.
        if (detalleList.isEmpty()) {
            MovBanco movTemp = new MovBanco();
            movTemp.setEgreso(0d);
            movTemp.setTipoDocBanco(TipoDocBanco.CHEQUE);
            movTemp.setEstado(TipoEstadoDoc.CIRCULACION);
            movTemp.setNumero(0l);
            detalleList.add(movTemp);
        }

        // Bank credits and deposits are reported as egresos and bank debits as ingresos. Each
        // synthetic row is added after the sorted query results, so it is left out of that
        // ordering.
        for (SaldoBanco saldoBanco : saldosList) {
            if (saldoBanco.getCreditos() != 0d) {
                MovBanco movTemp = new MovBanco();
                movTemp.setBanco(saldoBanco.getBanco());
                movTemp.setEstado(TipoEstadoDoc.CIRCULACION);
                movTemp.setFecha(saldoBanco.getFecha());
                movTemp.setNumero(0l);
                movTemp.setTipoDocBanco(TipoDocBanco.NOTA_CREDITO);
                movTemp.setEgreso(saldoBanco.getCreditos());
                detalleList.add(movTemp);
            }

            if (saldoBanco.getDebitos() != 0d) {
                MovBanco movTemp = new MovBanco();
                movTemp.setBanco(saldoBanco.getBanco());
                movTemp.setEstado(TipoEstadoDoc.CIRCULACION);
                movTemp.setFecha(saldoBanco.getFecha());
                movTemp.setNumero(0l);
                movTemp.setTipoDocBanco(TipoDocBanco.NOTA_DEBITO);
                movTemp.setIngreso(saldoBanco.getDebitos());
                detalleList.add(movTemp);
            }

            if (saldoBanco.getDepositos() != 0d) {
                MovBanco movTemp = new MovBanco();
                movTemp.setBanco(saldoBanco.getBanco());
                movTemp.setEstado(TipoEstadoDoc.CIRCULACION);
                movTemp.setFecha(saldoBanco.getFecha());
                movTemp.setNumero(0l);
                movTemp.setTipoDocBanco(TipoDocBanco.DEPOSITO);
                movTemp.setEgreso(saldoBanco.getDepositos());
                detalleList.add(movTemp);
            }
        }
    }

    @Override
    public boolean next() throws JRException {
        indice++;
        // Returns false once the cursor passes the last row, which ends the report.
        return indice < detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;

        // Names the report does not use fall to the default case and get null.
        switch (jrf.getName()) {
            case "cuenta":
                if (cuenta != null) {
                    valor = cuenta.toString();
                }
                break;
            case "fecha":
                valor = detalleList.get(indice).getFecha();
                break;
            case "documento":
                if (detalleList.get(indice).getTipoDocBanco() != null) {
                    valor = detalleList.get(indice).getTipoDocBanco().toString();
                }
                break;
            case "numero":
                valor = detalleList.get(indice).getNumero();
                break;
            case "nombre":
                valor = detalleList.get(indice).getNombre();
                break;
            case "descripcion":
                valor = detalleList.get(indice).getDescripcion();
                break;
            case "ingresos":
                valor = detalleList.get(indice).getIngreso();
                break;
            case "egresos":
                valor = detalleList.get(indice).getEgreso();
                break;
            // This value is the same on every row and is not recalculated per movement.
            case "saldo":
                valor = saldo;
                break;
            case "saldoTB":
                valor = saldoTB;
                break;
            case "debitoB":
                valor = debitoB;
                break;
            case "creditoB":
                valor = creditoB;
                break;
            case "depositoB":
                valor = depositoB;
                break;
            case "estado":
                if (detalleList.get(indice).getEstado() != null) {
                    valor = detalleList.get(indice).getEstado().toString();
                }
                break;
            default:
                valor = null;
                break;
        }
        return valor;
    }
}
