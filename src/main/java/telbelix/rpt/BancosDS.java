/*
 * Builds the row source for a bank account statement report. The constructor does all database
 * work up front. It first takes the account's opening balance for the session period and adds the
 * net of movements from the period start up to fecha1. It then loads every movement between fecha1
 * and fecha2 joined with its Partidas. JasperReports then walks the rows with next and reads
 * columns with getFieldValue, while the balance stays fixed.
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
import telbelix.ent.Partidas;

public class BancosDS implements JRDataSource{
    
    /**
     * One entry per matching MovBanco/Partidas pair. A movement with no Partidas row is left out,
     * and one with several appears once for each.
     */
    private List<ChequesCompras> detalleList;
    /**
     * Starts before the first row, so the first next() moves to index 0.
     */
    private int indice =-1;
    /**
     * The balance just before fecha1. It is not advanced per row, so every row's "saldo" field
     * reports this same figure.
     */
    private double saldo;

    public BancosDS(Bancos cuenta, Date fecha1, Date fecha2) {
        detalleList = new ArrayList<>();
        saldo = 0.0D;
        double saldoTemp = 0.0D;
        
        // Calculo el saldo inicial de la cuenta
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(
                                "SELECT s.saldo "
                                + "FROM SaldoInicial s "
                                + "where s.idcuenta = :idcuenta AND s.idperiodo = :periodo");
        qr.setParameter("idcuenta", cuenta);
        qr.setParameter("periodo", Sesion.getInstance().getPeriodo());
        // The emptiness check comes first because getSingleResult throws when the query returns no
        // row. With no opening balance the sum starts at 0.
        if (!qr.getResultList().isEmpty()) 
            if(qr.getSingleResult() != null){
                qr.getSingleResult();
                saldo += (double)qr.getResultList().get(0);
            }

        // Obtengo el saldo de los movimientos de cuentas de bancos
        qr = DBM.getEntityManager().createQuery(
                "SELECT sum(m.ingreso) - sum(m.egreso) "
                + "FROM MovBanco m "
                + "Where m.idcuenta.idcuenta = :idcuenta AND m.fecha >= :fecha1 AND m.fecha < :fecha2 "
                + "group by m.idcuenta");
        qr.setParameter("idcuenta", cuenta.getIdcuenta());
        qr.setParameter("fecha1", Sesion.getInstance().getPeriodo().getFechaIni());
        // The upper bound is fecha1, exclusive, so movements dated fecha1 fall in the detail list
        // and not in the carried balance. Example: an opening balance of 1000 plus ingresos of 500
        // and egresos of 200 before fecha1 gives saldo 1300.
        qr.setParameter("fecha2", fecha1);
        // Grouping by account yields at most one row. No movements in the range leaves saldoTemp
        // at 0.
        if (!qr.getResultList().isEmpty())  
            saldoTemp = (double)qr.getResultList().get(0);
        saldo += saldoTemp;
        
        
        // Obtener los movimientos para el Reporte
        DBM.getEntityManager().clear();
        qr = DBM.getEntityManager().createQuery(
                "SELECT m, p "
                + "FROM MovBanco m, Partidas p "
                + " WHERE m.idcuenta.idcuenta = :idcuenta AND m.idmov = p.idmov AND m.fecha BETWEEN :fecha1 AND :fecha2 "
                + "ORDER BY m.fecha, m.tipo, m.numero");
        qr.setParameter("idcuenta", cuenta.getIdcuenta());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        List<Object[]> list = qr.getResultList();
        for (Object[] object : list) {
            ChequesCompras cheque = new ChequesCompras();
            cheque.setMovBanco((MovBanco)object[0]);
            cheque.setPartida((Partidas)object[1]);
            
            detalleList.add(cheque);
        }
    }


    @Override
    public boolean next() throws JRException {
        // Returns false once the index passes the last entry. On an empty list the report gets no
        // detail rows.
        return (++indice < detalleList.size());
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        // Field names that match no case return null.
        switch (jrf.getName()) {
            // Detalle
            case "cuenta":
                valor = detalleList.get(indice).getMovBanco().getBanco().toString();
                break;
            case "codigo":
                valor = detalleList.get(indice).getPartida().getIdcontribuyente().getCodigo();
                break;
            case "partida":
                valor = detalleList.get(indice).getPartida().getNumero();
                break;
            case "fecha":
                valor = detalleList.get(indice).getMovBanco().getFecha();
                break;
            case "documento":
                valor = detalleList.get(indice).getMovBanco().getTipoDocBanco().toString();
                break;
            case "numero":
                valor = detalleList.get(indice).getMovBanco().getNumero();
                break;
            case "nombre":
                valor = detalleList.get(indice).getMovBanco().getNombre();
                break;
            case "descripcion":
                valor = detalleList.get(indice).getMovBanco().getDescripcion();
                break;
            case "ingresos":
                valor = detalleList.get(indice).getMovBanco().getIngreso();
                break;
            case "egresos":
                valor = detalleList.get(indice).getMovBanco().getEgreso();
                break;
            case "saldo":
                valor = saldo;
                break;
            case "estado":
                valor = detalleList.get(indice).getMovBanco().getEstado().toString();
                break;
        }
        return valor;
    }
    
}
