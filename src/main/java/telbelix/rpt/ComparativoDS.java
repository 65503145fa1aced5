/*
 * A JasperReports data source for a budget-versus-actual comparison by account. The constructor
 * reads the deepest account level, then adds each budget line and each results-type journal line
 * from the session's taxpayer and period between the two dates. Every amount is added to its
 * account and to all of that account's parents. The merged rows are sorted by code, "SUMA"
 * subtotal rows are inserted after each group by addSum, and getSumatorias copies the parent
 * totals onto those rows. The report engine then walks detalleList through next and getFieldValue.
 */
package telbelix.rpt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePartida;
import telbelix.ent.DetallePresupuesto;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoVariacion;
import telbelix.utl.ListaPresupuesto;

public class ComparativoDS implements JRDataSource{
    
    /**
     * Final report rows, including the inserted "SUMA" subtotal rows.
     */
    private List<ListaPresupuesto> detalleList;             // Presupuesto;
    /**
     * Accumulated rows, one per account code, built before the subtotals are inserted.
     */
    private List<ListaPresupuesto> detalleListTemp;         // Presupuesto;
    private int indice =-1;
    /**
     * Deepest account level. It stays 0 if the max query returns null, and it drives both subtotal
     * placement and name indentation.
     */
    private short maxnivel;

    public ComparativoDS(Date fecha1, Date fecha2) {
        
        detalleListTemp = new ArrayList<>();
        detalleList = new ArrayList<>();

        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery("Select Max(n.nivel) From NivelesTipoCuenta n", Short.class);
        Object niveles;
        niveles = qr.getSingleResult();
        
        if (niveles != null) maxnivel = (short)niveles;
        
        //----------------------------- Presupuesto
        DBM.getEntityManager().clear();
        qr = DBM.getEntityManager().createQuery(
                "SELECT d "
                + "FROM DetallePresupuesto d "
                + "WHERE d.idpresupuesto.idcontribuyente = :contribuyente "
                + "AND d.idpresupuesto.idperiodo = :periodo "
                + "AND d.idpresupuesto.fecha BETWEEN :fecha1 AND :fecha2 "
                + "order by d.idcuenta.codigo");
        qr.setParameter("contribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("periodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        List<DetallePresupuesto> list = qr.getResultList();
        list.stream().forEach((detallePresupuesto) -> {
            // Budget lines carry only a budget amount; the actual amount is added as 0.
            addToList(detallePresupuesto.getIdcuenta(), detallePresupuesto.getMonto(), 0.00);
        });
            //---- Obtener los montos de las cuentas control
        DBM.getEntityManager().clear();
            qr = DBM.getEntityManager().createQuery(
                    "SELECT d "
                    + "FROM DetallePartida d "
                    + "WHERE d.idpartida.idcontribuyente = :contribuyente "
                    + "AND d.idpartida.idperiodo = :periodo "
                    + "AND d.idpartida.fecha BETWEEN :fecha1 AND :fecha2 "
                    + "AND d.idcuenta.idtipo.clasificacion = :clasificacion "
                    + "AND d.idpartida.tipopartida <> :tipo "
                    + "Order by d.idcuenta.codigo");
            qr.setParameter("contribuyente", Sesion.getInstance().getContribuyente());
            qr.setParameter("periodo", Sesion.getInstance().getPeriodo());
            // Only results-type accounts are compared, and closing entries are left out.
            qr.setParameter("clasificacion", TipoClasificacion.RESULTADOS.getValue());
            qr.setParameter("tipo", TipoPartida.CIERRE.getValue());
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            List<DetallePartida> montoslist = qr.getResultList();
            for (DetallePartida detallePartida : montoslist) {
                Cuentas cuenta = detallePartida.getIdcuenta();
                double monto;
                // The sign follows the account type. For example, with debe 300 and haber 100, a
                // type whose debit increases it gives 200, and any other type gives -200.
                if (cuenta.getIdtipo().getDebe()== TipoVariacion.AUMENTA)
                     monto = detallePartida.getDebe() - detallePartida.getHaber();
                else
                    monto = detallePartida.getHaber() - detallePartida.getDebe();
                addToList(cuenta, 0.00, monto);
            }
            
            // Sorts ascending by code, ignoring case. Actual-only accounts were appended after the
            // budget accounts, and addSum needs each group to be contiguous to find where it ends.
            Collections.sort(detalleListTemp, new Comparator<ListaPresupuesto>() {
                public int compare(ListaPresupuesto d1, ListaPresupuesto d2) {
                    int x = d2.getCuenta().getCodigo().compareToIgnoreCase(d1.getCuenta().getCodigo());
                    if (x > 0) return -1;
                    if (x < 0) return 1;
                    return 0;
                }
              });
 
            addSum();
        getSumatorias();
    }

    @Override
    public boolean next() throws JRException {
        return (++indice < detalleList.size());
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor;
        switch (jrf.getName()) {
            case "codigo":
                valor = detalleList.get(indice).getCuenta().getCodigo();
                break;
            case "nombre":
                // Accounts at the deepest level are indented five spaces in the report.
                if (detalleList.get(indice).getCuenta().getIdnivel().getNivel() == maxnivel)
                    valor = "     " + detalleList.get(indice).getCuenta().getNombre();
                else 
                    valor = detalleList.get(indice).getCuenta().getNombre();
                break;
            case "tipo":
                valor = detalleList.get(indice).getCuenta().getIdtipo().getCodigo();
                break;
            case "nivel":
                valor = detalleList.get(indice).getCuenta().getIdnivel().getNivel();
                break;
            case "presupuesto":
                valor = detalleList.get(indice).getPresupuesto();
                break;
            case "monto":
                valor = detalleList.get(indice).getMonto();
                break;
            case "maxnivel":
                valor = maxnivel;
                break;
            default:
                valor = null;
                break;
        }
        return valor;
    }
    
    // Rutina para acumular en el ListaPresupuesto cuando hay mas de un movimiento de la cuenta
    private void addToList(Cuentas cuenta, double presupuesto, double monto){
        if (cuenta.getIdraiz() != null) 
            addToList(cuenta.getIdraiz(),presupuesto, monto);
        
        ListaPresupuesto cuentaActual = findCuenta(cuenta, presupuesto, monto);
        if (cuentaActual == null){
            ListaPresupuesto newCuenta = new ListaPresupuesto();
            newCuenta.setCuenta(cuenta);
            newCuenta.setPresupuesto(presupuesto);
            newCuenta.setMonto(monto);
            detalleListTemp.add(newCuenta);
        }
    }
    
    /**
     * Matches by code and, on a hit, adds the amounts in place. A null result tells the caller to
     * append a new row.
     */
    private ListaPresupuesto findCuenta(Cuentas cuenta, double presupuesto, double monto){
        for (ListaPresupuesto saldoCuenta : detalleListTemp) {
            if (saldoCuenta.getCuenta().getCodigo().equals(cuenta.getCodigo())){
                saldoCuenta.setPresupuesto(saldoCuenta.getPresupuesto() + presupuesto);
                saldoCuenta.setMonto(saldoCuenta.getMonto() + monto);
                return saldoCuenta;
            }
        }
        return null;
    }
    
    private void addSum(){
        short nivelAnt = 0;
        Cuentas anterior = null;
        for (ListaPresupuesto listaPresupuesto : detalleListTemp) {
            Cuentas cuenta = listaPresupuesto.getCuenta();
            short nivel = cuenta.getIdnivel().getNivel();
            // A subtotal is emitted only when leaving a deepest-level account for one at another
            // level, which closes the groups down to that level.
            if (nivel != nivelAnt){
                if (nivelAnt == maxnivel){
                    addTot(anterior, nivel);
                }
            }
            detalleList.add(listaPresupuesto);
            anterior = listaPresupuesto.getCuenta();
            nivelAnt = nivel;
        }
        // After the last row, it closes every open group down to level 1.
        if (anterior != null) addTot(anterior, 1);
    }
    
    private void addTot(Cuentas cuenta, int nivel){
        // Adds a "SUMA" row for the parent and recurses upward until the level reached equals
        // nivel. For example, leaving a level-3 account for a level-1 account adds SUMA rows for
        // its level-2 and level-1 ancestors.
        if (nivel != cuenta.getIdnivel().getNivel()){
            ListaPresupuesto list = new ListaPresupuesto();
            // The parent is cloned so that renaming it to "SUMA …" leaves the real account's name
            // unchanged. The clone keeps the parent's code, which getSumatorias matches on.
            Cuentas newCuenta = (Cuentas)cuenta.getIdraiz().clone();
            newCuenta.setNombre("SUMA " + newCuenta.getNombre());
            list.setCuenta(newCuenta);
            detalleList.add(list);

            if (newCuenta.getIdraiz() != null) addTot(newCuenta, nivel);
        }
    }
    
    // Obtener los totales dentro de la lista principal;
    private void getSumatorias(){
        // For each real row, the first "SUMA" row with the same code receives that row's
        // accumulated amount and budget. This is a quadratic scan over all rows.
        for (ListaPresupuesto temp : detalleList) {
            for (ListaPresupuesto detalle : detalleList) {
                if (detalle.getCuenta().getCodigo().equals(temp.getCuenta().getCodigo())) {
                    if (!temp.getCuenta().getNombre().startsWith("SUMA") && detalle.getCuenta().getNombre().startsWith("SUMA")){
                        detalle.setMonto(temp.getMonto());
                        detalle.setPresupuesto(temp.getPresupuesto());
                        break;
                    }
                }
            }
        }
    }

}
