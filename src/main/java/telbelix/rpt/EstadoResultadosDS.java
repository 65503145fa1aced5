/*
 * Builds the income statement as a flat list of report rows for JasperReports, computed once in
 * the constructor and then served row by row through next and getFieldValue. The constructor sums
 * debits and credits per results account for the session's taxpayer, period, date range and entry
 * type, signs each balance by the account type, and passes it to addToList, which places the
 * account after its ancestors and adds the amount to each of them. When the level moves back up,
 * addSum appends SUMA rows for the closed groups and, at top level, the cost, result and net rows,
 * keeping running totals that getFieldValue also reports.
 */
package telbelix.rpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import nescer.tools.utl.NsrTools;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Cuentas;
import telbelix.ent.TipoCuenta;
import telbelix.enu.TipoC;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoVariacion;

public class EstadoResultadosDS implements JRDataSource{
    /**
     * Row cursor; starting at -1 makes the first next() land on row 0.
     */
    private int indice;
    /**
     * Level of the most recently processed posting account; used as the detail level for printing
     * balances and for the level given to sum rows.
     */
    private int nivel;
    private int cont;
    private List<TipoCuenta> clasificacionList;
    private List<SaldoCuenta> cuentasList;
    /**
     * Entry last passed by findCuenta, i.e. the row before the account being placed, used to know
     * which group a new account closes.
     */
    private SaldoCuenta anterior;
    /**
     * Running totals filled by addSum as top-level groups close; resultado and neto feed the
     * closing rows and the report fields.
     */
    private double ingresos;
    private double costoVentas;
    private double costosGastos;
    private double resultado;
    private double impuesto;
    private double neto;
    private String codigoSuma;
    /**
     * Empty until the first deductible expense group closes; from then on it marks that the
     * costs-and-expenses row exists and holds the result caption.
     */
    private String leyenda;
    private TipoC tipoC;

      public EstadoResultadosDS(Date fecha1,Date fecha2, TipoPartida tipoPartida) {
           double saldo =0.0;
           double saldoTot =0.0;
           cuentasList=new ArrayList<SaldoCuenta>();
           clasificacionList = new ArrayList<TipoCuenta>();
           anterior = null;
           indice = -1;
           nivel = 0;
           cont =0;
           ingresos = 0.0;
           costoVentas = 0.0;
           costosGastos = 0.0;
           resultado = 0.0;
           impuesto = 0.0;
           neto = 0.0;
           codigoSuma = "6";
           leyenda = "";
           DBM.getEntityManager().clear();
           // Account types classified as results, ordered by code; addSum matches a group code
           // against their descriptions to decide income, cost or expense.
           Query qr = DBM.getEntityManager().createQuery("SELECT t FROM TipoCuenta t  WHERE t.clasificacion = :clasificacion ORDER BY t.codigo");
           qr.setParameter("clasificacion", TipoClasificacion.RESULTADOS.getValue());
           clasificacionList = qr.getResultList();
           
           String query1="";     
           // A taxpayer of type CONTRIBUYENTE also pulls entries of taxpayers whose idraiz points
           // to it; any other type reads only its own entries.
           if(Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE))
                query1 = " (p.idcontribuyente.idraiz = :idcontribuyente or p.idcontribuyente = :idcontribuyente) ";
           else
                query1 = " p.idcontribuyente = :idcontribuyente ";
           
           tipoC = Sesion.getInstance().getContribuyente().getTipoC();
           
           DBM.getEntityManager().clear();
           // With no entry type all entries count, CIERRE excludes closing entries, and any other
           // type keeps only entries of that type.
           if(tipoPartida==null){
        	   qr =DBM.getEntityManager().createQuery("SELECT d.idcuenta, SUM(d.debe), SUM(d.haber)"
						 + " FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE"
						 + query1 + "AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND "
						 + " t.clasificacion = :clasificacion GROUP BY d.idcuenta ORDER BY d.idcuenta.codigo");
        	   }else if(tipoPartida==TipoPartida.CIERRE){
        		   qr =DBM.getEntityManager().createQuery("SELECT d.idcuenta, SUM(d.debe), SUM(d.haber)"
							 + " FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE"
							 + query1 + "AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND "
							 + " t.clasificacion = :clasificacion AND p.tipopartida != :tipo GROUP BY d.idcuenta ORDER BY d.idcuenta.codigo");
        		   qr.setParameter("tipo", tipoPartida.getValue());
        	   }else{
        		   qr =DBM.getEntityManager().createQuery("SELECT d.idcuenta, SUM(d.debe), SUM(d.haber)"
							 + " FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE"
							 + query1 + "AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND "
							 + " t.clasificacion = :clasificacion AND p.tipopartida = :tipo GROUP BY d.idcuenta ORDER BY d.idcuenta.codigo");
        		   qr.setParameter("tipo", tipoPartida.getValue());
        	   }
           qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
           qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
           qr.setParameter("fecha1", fecha1);
           qr.setParameter("fecha2", fecha2);
           qr.setParameter("clasificacion", TipoClasificacion.RESULTADOS.getValue());
           // One row per account: the account entity, its debit sum and its credit sum, ordered by
           // account code.
           List<Object[]> resultList = qr.getResultList();
           for(Object[] list:resultList){
             Cuentas cuenta =(Cuentas)list[0];
             // AUMENTA gives debits minus credits, DISMINUYE credits minus debits; e.g. debits 500
             // and credits 200 give 300 or -300.
             TipoVariacion tipo = cuenta.getIdtipo().getDebe();
             nivel = cuenta.getIdnivel().getNivel().shortValue();
             if(tipo==TipoVariacion.AUMENTA)
                saldo = Double.parseDouble(list[1].toString()) - Double.parseDouble(list[2].toString());
             if(tipo==TipoVariacion.DISMINUYE)
                 saldo = Double.parseDouble(list[2].toString()) - Double.parseDouble(list[1].toString());
             addToList(cuenta,saldo);
             saldoTot+=saldo;
           }
        // Closes every group still open, up to level 1, starting from the last row passed; skipped
        // when there were no accounts or when both the last balance and the total are zero.
        if(!resultList.isEmpty()){
           if(saldo!=0.0 || saldoTot!=0.0){
              addSum(anterior,1);
           }
        }
    }
    
    @Override
    public boolean next() throws JRException {
         // next must be called before each getFieldValue, which reads the row at indice.
         indice++;        
         return (indice < cuentasList.size());
    }    
    
    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        switch(jrf.getName()){
            case "nivel":
                valor=nivel;
                break;
            case "grupo":
                valor=cuentasList.get(indice).getGrupo();
                break;
            case "niveldetalle":
                valor=cuentasList.get(indice).getNivel();
                break;
            case "codigo":
                valor=cuentasList.get(indice).getCodigo();
                break;
            case "nombre":
                valor=cuentasList.get(indice).getNombre();
                break;
            case "saldo":
                // Only rows at the detail level carry a printed balance; parent accounts return
                // null. Sum rows take that same level, so their totals print.
                if (nivel == cuentasList.get(indice).getNivel())
                    valor=redondear(cuentasList.get(indice).getSaldo());
                break;
            case "ingresos":
                valor=ingresos;
                break;
            case "costos":
                valor=costosGastos;
                break;
            case "resultado":
                valor=redondear(resultado);
                break;
            case "neto":
                valor=neto;
                break;
            case "letras":
                // The rounded result is passed to NsrTools with the currency word quetzales for
                // the amount-in-words field.
                valor=NsrTools.getLetterOfNumber(redondear(resultado), "quetzales");
                break;
            case "leyenda":
                valor=leyenda;
                break;
            default:
                valor=null;
                break;
        }
        return valor;
    }

    /**
     * Adds the account and its parents to the list, accumulating the balance.
     */
    private SaldoCuenta addToList(Cuentas cuenta,double saldo) {
        SaldoCuenta raizCuenta=null;
        // Ancestors are handled first, so a parent is inserted before its first child, receives
        // this balance too, and is returned to become the child's raiz.
        if(cuenta.getIdraiz()!=null){
             raizCuenta = addToList(cuenta.getIdraiz(),saldo);
        }        
        // findCuenta both looks up and accumulates: an existing entry already has saldo added when
        // it is returned.
        SaldoCuenta cuentaActual = findCuenta(cuenta.getCodigo(),saldo);
        if(cuentaActual == null){             
           SaldoCuenta newCuenta = new SaldoCuenta();
           newCuenta.setRaiz(raizCuenta);
           newCuenta.setGrupo(cuenta.getIdtipo().getCodigo());
           newCuenta.setNivel(cuenta.getIdnivel().getNivel().shortValue());
           newCuenta.setCodigo(cuenta.getCodigo());
           newCuenta.setNombre(cuenta.getNombre());
           newCuenta.setSaldo(saldo);
           // A new parent account, placed right after a detail row, closes the previous group: sum
           // rows are appended up to the new account's level before it is added.
           if(anterior!=null){
                if (nivel != newCuenta.getNivel()){
                     if(nivel == anterior.getNivel())
                           addSum(anterior,newCuenta.getNivel());
                } 
            }
          
            cuentasList.add(newCuenta);
            raizCuenta=newCuenta;
        }else{
            raizCuenta=cuentaActual;
        }
        return raizCuenta; 
    }

    /**
     * Finds the account by code and adds the balance to it; remembers the last account passed.
     */
    private SaldoCuenta findCuenta(String codigo,double saldo) {
         // As a side effect anterior ends as the entry just before a match, or the last entry when
         // none matches, which is what addToList reads next.
         for(SaldoCuenta saldoCuenta:cuentasList){
              if(saldoCuenta.getCodigo().equals(codigo)){
                   saldoCuenta.setSaldo(saldoCuenta.getSaldo() + saldo);
                   return saldoCuenta;
              }
              anterior = saldoCuenta;
         }
         return null;
    }

    /**
     * Adds the sum rows for the parents of the account up to the given level.
     */
    private void addSum(SaldoCuenta cuenta,int nivelCuenta) {
         // Sum rows have no code or raiz and take the detail level, so getFieldValue prints their
         // balance.
         SaldoCuenta sumCuenta = new SaldoCuenta();
         sumCuenta.setRaiz(null);
         sumCuenta.setNivel(nivel);
         sumCuenta.setCodigo("");
         // While the row sits below the target level, a SUMA row with the parent's accumulated
         // balance is added and the parent is processed next; from level 3 to 1 this adds SUMA of
         // the level 2 parent, then SUMA of the level 1 parent.
         if(cuenta.getNivel() != nivelCuenta){
              sumCuenta.setGrupo(cuenta.getRaiz().getGrupo());
              sumCuenta.setNombre("SUMA "+ cuenta.getRaiz().getNombre());
              sumCuenta.setSaldo(cuenta.getRaiz().getSaldo());
              cuentasList.add(sumCuenta);  
              addSum(cuenta.getRaiz(),nivelCuenta);
         }else{
                sumCuenta.setGrupo(cuenta.getGrupo());
                // Only top-level groups are classified, by words in the description of the account
                // type whose code equals the group.
                if(cuenta.getRaiz() == null){
                     for(TipoCuenta tipoCuenta:clasificacionList){
                          if(cuenta.getGrupo().equals(tipoCuenta.getCodigo())){
                               // Income only accumulates; it adds no row.
                               if(tipoCuenta.getDescripcion().toLowerCase().contains("ingreso")){
                                 ingresos += cuenta.getSaldo();                                 
                               }else if(tipoCuenta.getDescripcion().toLowerCase().contains("costo")){
                                 // Cost groups accumulate into costoVentas; a COSTO DE VENTAS row
                                 // with the running total is added unless the description mentions
                                 // producci.
                                 costoVentas += cuenta.getSaldo(); 
                                 if(!tipoCuenta.getDescripcion().toLowerCase().contains("producci")){
                                      sumCuenta.setNombre("costo de ventas".toUpperCase());
                                      sumCuenta.setSaldo(costoVentas);
                                      cuentasList.add(sumCuenta);
                                 }                                 
                               }else if(        tipoCuenta.getDescripcion().toLowerCase().contains("gasto") 
                                       && !tipoCuenta.getDescripcion().toLowerCase().contains("no deducible")
                                       ){
                                         // The first deductible expense group adds the COSTOS Y
                                         // GASTOS row and fixes resultado, then calls addSum again
                                         // on the same group; with leyenda now set, that call
                                         // lands in the else branch and adds the result row. E.g.
                                         // income 1000, cost of sales 400, expenses 300 give
                                         // costosGastos 700 and resultado 300.
                                         if(resultado==0.0 && leyenda.equals("")){
                                              costosGastos +=  costoVentas + cuenta.getSaldo();
                                              resultado = ingresos-costosGastos;
                                              sumCuenta.setNombre("costos y gastos".toUpperCase());
                                              leyenda = "costos y gastos";
                                              sumCuenta.setSaldo(costosGastos);
                                              cuentasList.add(sumCuenta);
                                              addSum(cuenta,nivelCuenta);                                              
                                         }else{
                                                 // NO_AFECTO taxpayers always get the excedente
                                                 // caption; others get utilidad when the result is
                                                 // positive and pérdida otherwise, including zero.
                                                 if(tipoC==TipoC.NO_AFECTO){
                                                    leyenda="excedente del ejercicio"; 
                                                 }else{
                                                         if(resultado>0.0)
                                                            leyenda="utilidad del ejercicio";
                                                         else 
                                                            leyenda="pérdida del ejercicio";
                                                 }
                                                 sumCuenta.setNombre(leyenda.toUpperCase());
                                                 sumCuenta.setSaldo(resultado);
                                                 cuentasList.add(sumCuenta);
                                          }
                               }else if(        tipoCuenta.getDescripcion().toLowerCase().contains("gasto") 
                                       && tipoCuenta.getDescripcion().toLowerCase().contains("no deducible")
                                       ){
                                         // Non-deductible expenses come off the result: with
                                         // resultado 300 and 50 non-deductible, neto is 250 and
                                         // the row reads UTILIDAD NETA.
                                         neto += resultado-cuenta.getSaldo();
                                         if(tipoC==TipoC.NO_AFECTO){
                                            sumCuenta.setNombre("excedente neto".toUpperCase());                                                 
                                         }else{
                                             if(neto>0.0){
                                                sumCuenta.setNombre("utilidad neta".toUpperCase());                                                 
                                             }else{
                                                 sumCuenta.setNombre("pérdida neta".toUpperCase());
                                             }
                                         }
                                         sumCuenta.setSaldo(neto);
                                         cuentasList.add(sumCuenta);                                   
                               }
                          }
                     }
                }
         }        
    }
    /**
    * Funcion que redondea numero a 2 decimales
    */
    private double redondear(double num){
        // Math.rint rounds halves to even: 0.125 becomes 12.5, then 12, giving 0.12, while 0.375
        // gives 0.38.
        return Math.rint( num * 100 ) / 100;
    }
}
