/*
 * Supplies rows to a JasperReports general-ledger report. The constructor loads the journal detail
 * lines for the session's contributor, period and date range, sorted so that each account's lines
 * sit together. The report engine then alternates next() and getFieldValue() over that list. When
 * next() reaches the first row of an account, it resets the running balance and queries that
 * account's balance before the start date. getFieldValue("saldo") then adds each row's movement to
 * that balance. The row index, the current account code and both balances are carried between
 * calls, so rows must be read in order.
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
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoVariacion;

public class LibroMayorDS implements JRDataSource {
    private List<DetallePartida> detalleList;
    private int indice;
    /**
     * Movement of the current account since its first listed row. It is reset on each account
     * change and grows on each read of the "saldo" field.
     */
    private double saldo = 0.0;
    /**
     * Balance of the current account before the start date, loaded by the aggregate query in
     * next().
     */
    private double saldoant = 0.0;
    private Integer idcuenta=0;
    /**
     * Account code of the previous row, compared in next() to find the first row of each account.
     */
    private String codigo="";
    private Date inicio;
    private TipoPartida tipoPartida;
    private String query;
    /**
     * True when the session contributor has type CONTRIBUYENTE. In that case entries of
     * contributors whose idraiz points to it are included as well. Returned as the "cont" field.
     */
    private boolean cont;
    
    public LibroMayorDS(Date fecha1, Date fecha2, TipoPartida tipoP) {
        // Starts before the first row because next() increments before it checks the bound.
        indice=-1;
        cont=false;
        detalleList = new ArrayList();
        tipoPartida=tipoP;
        inicio=fecha1;
        // The filter fragment is kept in a field because next() reuses it for the opening-balance
        // query, which binds the same :idcontribuyente parameter.
        if(Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)){
            query=" (p.idcontribuyente.idraiz = :idcontribuyente or p.idcontribuyente = :idcontribuyente) ";
            cont=true;
        }else{
            query=" p.idcontribuyente = :idcontribuyente ";
        }
        // Clearing the persistence context makes the query load entities fresh from the database
        // instead of reusing instances loaded earlier.
        DBM.getEntityManager().clear();
        Query qr;
        // Type filter: null takes every type, CIERRE takes every type except CIERRE, and any other
        // value takes only that type. Sorting by account code first keeps each account's rows
        // contiguous, which the account-change check in next() depends on.
        if(tipoPartida==null){
            qr=DBM.getEntityManager().createQuery("SELECT d FROM DetallePartida d JOIN d.idpartida p WHERE"+
                query+"AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY d.idcuenta.codigo, p.fecha, p.idcontribuyente.codigo,  p.numero");
        }else{
            if(tipoPartida==TipoPartida.CIERRE){
                qr=DBM.getEntityManager().createQuery("SELECT d FROM DetallePartida d JOIN d.idpartida p WHERE"+
                query+"AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND p.tipopartida != :tipo ORDER BY d.idcuenta.codigo, p.fecha, p.idcontribuyente.codigo, p.numero");
                qr.setParameter("tipo",tipoPartida.getValue());
            }else{
                qr=DBM.getEntityManager().createQuery("SELECT d FROM DetallePartida d JOIN d.idpartida p WHERE"+
                query+"AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND p.tipopartida = :tipo ORDER BY d.idcuenta.codigo, p.fecha, p.idcontribuyente.codigo, p.numero");
                qr.setParameter("tipo",tipoPartida.getValue());
            }           
        }
        
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        detalleList = qr.getResultList();
    }

    @Override
    public boolean next() throws JRException {
        indice++;
        if (indice < detalleList.size()) {
            if (!detalleList.get(indice).getIdcuenta().getCodigo().equals(codigo)) {
                codigo=detalleList.get(indice).getIdcuenta().getCodigo();
               saldo = 0.0;
               saldoant=0.0;
               idcuenta=detalleList.get(indice).getIdcuenta().getIdcuenta();
               TipoVariacion tipos=detalleList.get(indice).getIdcuenta().getIdtipo().getDebe();
               String tiposuma;
               // The sign follows the account type. When the debit side increases, the result is
               // debe minus haber; otherwise it is haber minus debe. For example, debe 300 and
               // haber 100 give 200 or -200.
               if(tipos==TipoVariacion.AUMENTA){
                    tiposuma="Sum(d.debe)-Sum(d.haber)";
                }else{
                    tiposuma="Sum(d.haber)-Sum(d.debe)";
                }
               Query qr;
                // For a single non-CIERRE type, entries of other types dated on the start date
                // itself also count as opening balance. For example, with start 1 March and
                // another type on 1 March, that entry falls before the listed rows.
                if(tipoPartida!=null && tipoPartida!=TipoPartida.CIERRE){
                    qr=DBM.getEntityManager().createQuery("SELECT "+tiposuma+" FROM DetallePartida d JOIN d.idpartida p WHERE d.idcuenta.codigo = :codigo AND p.idperiodo = :idperiodo AND (p.fecha < :fecha1 OR (p.tipopartida <> "+tipoPartida.getValue()+" AND p.fecha <= :fecha1)) and ( "+query+")");
                }else{                
                    qr=DBM.getEntityManager().createQuery("SELECT "+tiposuma+" FROM DetallePartida d JOIN d.idpartida p WHERE d.idcuenta.codigo = :codigo AND p.idperiodo = :idperiodo AND p.fecha < :fecha1 AND "+query+"");                    
                }                
                qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
                qr.setParameter("fecha1", inicio);
                qr.setParameter("codigo", codigo);
                qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
                List<Object> resultList=qr.getResultList();
                // A JPQL SUM over no matching rows yields null, which is taken as an opening
                // balance of 0.
                if(resultList.get(0)!=null){
                    saldoant+=(double)resultList.get(0);
                }else{
                    saldoant=0;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor=null;
        switch (jrf.getName()) {
            case "codigo":
                valor=detalleList.get(indice).getIdcuenta().getCodigo();
                break;
            case "codigoC":
                valor=detalleList.get(indice).getIdpartida().getIdcontribuyente().getCodigo();
                break;
            case "nombre":
                valor=detalleList.get(indice).getIdcuenta().getNombre();
                break;
            case "fecha":
                valor=detalleList.get(indice).getIdpartida().getFecha();
                break;
            case "descripcion":
                valor=detalleList.get(indice).getIdpartida().getDescripcion();
                break;
            case "documento":
                valor=detalleList.get(indice).getIdpartida().getIddocumento().getDescripcion();
                break;
            case "numero":
                valor=detalleList.get(indice).getIdpartida().getNumero();
                break;    
            case "numeroc":
                valor=detalleList.get(indice).getIdpartida().getNumeroc();
                break;
            case "debe":
                valor=detalleList.get(indice).getDebe();
                break;
            case "haber":
                valor=detalleList.get(indice).getHaber();
                break;
            case "saldo":
                // The balance grows on every read of this field, so it must be read once per row,
                // in row order. Example: opening 100 on an AUMENTA account, then rows with debe 50
                // and haber 20, print 150 and then 130.
                TipoVariacion tipo = detalleList.get(indice).getIdcuenta().getIdtipo().getDebe();
                if (tipo == TipoVariacion.AUMENTA) {
                    saldo += detalleList.get(indice).getDebe() - detalleList.get(indice).getHaber();
                } else {
                    saldo += detalleList.get(indice).getHaber() - detalleList.get(indice).getDebe();
                }      
                valor=saldo+saldoant;
                break;
            case "saldoant":
                valor=saldoant;
                break;
            case "tipo":
                // 1 when the account's debit side increases, 2 otherwise.
                TipoVariacion variacion = detalleList.get(indice).getIdcuenta().getIdtipo().getDebe();
                if (variacion== TipoVariacion.AUMENTA) {
                    valor=1;
                } else {
                    valor=2;
                }              
                break;
            case "cont":
                valor=cont;
                break;
        }
        // Field names not handled above return null.
        return valor;
    }
}
