/*
 * Lists, for each taxpayer and accounting period with entries in a date range, that period's
 * income minus expenses, for a JasperReports report. The constructor builds one filter string,
 * condicion, from the range and optional entry type and uses it both for the query of
 * taxpayer-period pairs and for the per-pair totals in resultado. Each query therefore binds the
 * tipo parameter exactly when a type was given. Rows are computed once and then served through
 * next and getFieldValue.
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
import telbelix.ent.Contribuyentes;
import telbelix.ent.Periodos;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoVariacion;

public class GastosDS implements JRDataSource{
      private int indice;
      private final List<ResumenGastos> cuentasList;
      private final TipoPartida tipoPartida;
      /**
       * JPQL fragment shared by both queries; it starts with a space and is appended right after
       * WHERE or AND.
       */
      private final String condicion;

      public GastosDS(Date fecha1,Date fecha2, TipoPartida tipoP) {
           cuentasList=new ArrayList<ResumenGastos>();
           indice = -1;
           tipoPartida = tipoP;
           // Partidas del rango pedido; con tipo, solo las de ese tipo (CIERRE: todas menos las de cierre)
           condicion = " p.fecha BETWEEN :fecha1 AND :fecha2" + (tipoP == null ? "" : (tipoP == TipoPartida.CIERRE ? " AND p.tipopartida != :tipo" : " AND p.tipopartida = :tipo"));
           
           DBM.getEntityManager().clear();
           
           // Taxpayer and period pairs grouped by their ids, ordered by taxpayer code and then by
           // period start date.
           Query qr = DBM.getEntityManager().createQuery("SELECT p.idcontribuyente, p.idperiodo "
                 + "FROM Partidas p WHERE" + condicion + " GROUP BY p.idcontribuyente.idcontribuyente, p.idperiodo.idperiodo "
                 + "ORDER BY p.idcontribuyente.codigo, p.idperiodo.fechaini");
           qr.setParameter("fecha1", fecha1);
           qr.setParameter("fecha2", fecha2);
           if (tipoPartida != null) qr.setParameter("tipo", tipoPartida.getValue());
           
           List<Object[]> resultList = qr.getResultList();
           for(Object[] list:resultList){
                Contribuyentes contribuyente = (Contribuyentes)list[0];
                Periodos periodo = (Periodos)list[1];
                ResumenGastos gasto = new ResumenGastos();
                gasto.setContribuyente(contribuyente);
                gasto.setPeriodo(periodo);
                // Each pair costs one more query, run inside resultado with the same range and
                // type.
                gasto.setMonto( resultado(contribuyente,periodo.getIdperiodo(),fecha1,fecha2));
                cuentasList.add(gasto);
           }
          }
      
    @Override
    public boolean next() throws JRException {
         // indice starts at -1, so next must be called before the first getFieldValue.
         indice++;        
         return (indice < cuentasList.size());
    }    
    
    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        switch(jrf.getName()){
            case "codigo":
                valor=cuentasList.get(indice).getContribuyente().getCodigo();
                break;
            case "nombre":
                valor=cuentasList.get(indice).getContribuyente().getNombre();
                break;
            case "fechai":
                valor=cuentasList.get(indice).getPeriodo().getFechaIni();
                break;
            case "fechaf":
                valor=cuentasList.get(indice).getPeriodo().getFechaFin();
                break;
            case "monto":
                // Amount rounded to two decimals; the dates come from the period itself, not from
                // the requested range.
                valor=redondear(cuentasList.get(indice).getMonto());
                break;
            default:
                valor=null;
                break;
        }
        return valor;
    }

    /**
     * Income minus expenses of the taxpayer in the given period, from its entries in the range (and of the type, if given).
     */
    private double resultado(Contribuyentes c, int id, Date fecha1, Date fecha2) {
          double saldo=0.0,ingresos=0.0,gastos=0.0;
          String codigo="";
          DBM.getEntityManager().clear();
          // Debits and credits summed per account type code and debit behaviour, for
          // results-classified accounts of this taxpayer and period only.
          Query qr  = DBM.getEntityManager().createQuery( "SELECT t.codigo, t.debe, SUM(d.debe), SUM(d.haber)"
                                                        + " FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t"
                                                        + " WHERE p.idcontribuyente.idcontribuyente = :contribuyente"
                                                        + " AND p.idperiodo.idperiodo = :idperiodo"
                                                        + " AND t.clasificacion = :clasificacion AND" + condicion
                                                        + " GROUP BY t.debe,t.codigo");
           qr.setParameter("contribuyente", c.getIdcontribuyente());
           qr.setParameter("idperiodo", id);
           qr.setParameter("clasificacion", TipoClasificacion.RESULTADOS.getValue());
           qr.setParameter("fecha1", fecha1);
           qr.setParameter("fecha2", fecha2);
           if (tipoPartida != null) qr.setParameter("tipo", tipoPartida.getValue());
           List<Object[]> resultList = qr.getResultList();
           for(Object[] list:resultList){
             codigo = (String)list[0];
             // The stored debit behaviour decides the sign: AUMENTA gives debits minus credits,
             // DISMINUYE credits minus debits.
             TipoVariacion tipo = TipoVariacion.getEnum((Integer)list[1]);
             if(tipo==TipoVariacion.AUMENTA)
                saldo = Double.parseDouble(list[2].toString()) - Double.parseDouble(list[3].toString());
             if(tipo==TipoVariacion.DISMINUYE)
                 saldo = Double.parseDouble(list[3].toString()) - Double.parseDouble(list[2].toString());
             // Type code 4 counts as income and every other results type as expense. E.g. code 4
             // with credits 1000 under DISMINUYE gives income 1000, another code with debits 600
             // under AUMENTA gives expense 600, so the amount is 400.
             if("4".equals(codigo)){
               ingresos += saldo;
             }else{
                 gastos += saldo;
             }
           }        
           return (ingresos-gastos);
    }
    /**
    * Funcion que redondea numero a 2 decimales
    */
    private double redondear(double num){
        // Math.rint rounds halves to even, so 0.125 becomes 0.12 while 0.375 becomes 0.38.
        return Math.rint( num * 100 ) / 100;
    }
}
