/*
 * Builds the rows of a balance-sheet report and serves them to JasperReports one at a time. The
 * constructor sums debits and credits per account for balance-classified types and signs each sum
 * into a balance. It inserts every account together with all its ancestors into cuentasList, so
 * ancestors accumulate their children's balances. When the code order moves up to a shallower
 * level, it inserts SUMA subtotal rows that close the finished groups, and a final call closes the
 * rest. Root groups 2 and 3 feed total, and a second query over results-classified types gives
 * resultado; next and getFieldValue then walk cuentasList by indice.
 */
package telbelix.rpt;

import java.text.DecimalFormat;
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
import telbelix.enu.TipoC;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoVariacion;

public class BalanceGeneralDS implements JRDataSource {

    /**
     * Cursor for next and getFieldValue. It starts at -1 so the first next selects row 0.
     */
    private int indice;
    /**
     * Level of the last posting account read. After construction it is the detail level, which
     * decides whether a row's saldo is printed and which level SUMA rows receive.
     */
    private int nivel;
    private List<SaldoCuenta> cuentasList;
    /**
     * Last row scanned by findCuenta. After a miss it is the final row of cuentasList, which
     * addToList checks before opening a new group.
     */
    private SaldoCuenta anterior;
    /**
     * Sum of the balances of root accounts whose type code is 2 or 3, added as addSum closes each
     * of them.
     */
    private double total;
    private double resultado;
    private TipoPartida tipoPartida;
    private String leyenda;

    public BalanceGeneralDS(Date fecha1, Date fecha2, TipoPartida tipoP) {
        double saldo = 0;
        cuentasList = new ArrayList<>();
        anterior = null;
        indice = -1;
        nivel = 0;
        total = 0;
        resultado = 0;
        tipoPartida = tipoP;
        leyenda="";
        String query;

        // A CONTRIBUYENTE contributor also takes in entries of contributors whose idraiz points to
        // it. The fragment starts and ends with a space, which the concatenation relies on to
        // separate WHERE and AND.
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = " (p.idcontribuyente.idraiz = :idcontribuyente OR p.idcontribuyente = :idcontribuyente) ";
        } else {
            query = " p.idcontribuyente = :idcontribuyente ";
        }

        // Clearing detaches every entity held by the entity manager, so accounts and sums are read
        // fresh from the database.
        DBM.getEntityManager().clear();
        Query qr;

        // Entry-type filter: null takes all entries, CIERRE takes every type except CIERRE, and
        // any other value takes only that type.
        if (tipoPartida == null) {
            qr = DBM.getEntityManager().createQuery("SELECT d.idcuenta, SUM(d.debe), SUM(d.haber) FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE"
                    + query + "AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND  t.clasificacion = :clasificacion GROUP BY d.idcuenta ORDER BY d.idcuenta.codigo");
        } else if (tipoPartida == TipoPartida.CIERRE) {
            qr = DBM.getEntityManager().createQuery("SELECT d.idcuenta, SUM(d.debe), SUM(d.haber) FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE"
                    + query + "AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND  t.clasificacion = :clasificacion AND p.tipopartida != :tipo GROUP BY d.idcuenta ORDER BY d.idcuenta.codigo");
            qr.setParameter("tipo", tipoPartida.getValue());
        } else {
            qr = DBM.getEntityManager().createQuery("SELECT d.idcuenta, SUM(d.debe), SUM(d.haber) FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE"
                    + query + "AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND  t.clasificacion = :clasificacion AND p.tipopartida = :tipo GROUP BY d.idcuenta ORDER BY d.idcuenta.codigo");
            qr.setParameter("tipo", tipoPartida.getValue());
        }

        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        qr.setParameter("clasificacion", TipoClasificacion.BALANCE.getValue());

        List<Object[]> resultList = qr.getResultList();

        // Rows arrive ordered by account code, which the group-closing logic in addToList depends
        // on.
        for (Object[] list : resultList) {
            Cuentas cuenta = (Cuentas) list[0];
            TipoVariacion tipo = cuenta.getIdtipo().getDebe();
            nivel = cuenta.getIdnivel().getNivel().shortValue();
            // The type's debit variation sets the sign. AUMENTA gives debe minus haber and
            // DISMINUYE gives haber minus debe, so debits 500 and credits 200 give 300 or -300.
            if (tipo == TipoVariacion.AUMENTA) {
                saldo = Double.parseDouble(list[1].toString()) - Double.parseDouble(list[2].toString());
            }
            if (tipo == TipoVariacion.DISMINUYE) {
                saldo = Double.parseDouble(list[2].toString()) - Double.parseDouble(list[1].toString());
            }
            addToList(cuenta, saldo);
        }
        // After the last account, this closes every open group up to level 1, adding the remaining
        // SUMA rows and the last contributions to total.
        if (!resultList.isEmpty()) {
            addSum(cuentasList.get(cuentasList.size() - 1), 1);
        }
        resultado = resultado(fecha1, fecha2);
        // La leyenda depende del tipo de contribuyente
        if(Sesion.getInstance().getContribuyente().getTipoC()==TipoC.NO_AFECTO){
                    leyenda = "excedente".toUpperCase();
        }else{
            if (resultado > 0) {
                leyenda = "utilidad neta".toUpperCase();
            } else {
                leyenda = "pérdida neta".toUpperCase();
            }
        }
    }

    @Override
    public boolean next() throws JRException {
        indice++;
        return (indice < cuentasList.size());
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        // The pattern groups thousands and prints at most two decimals; 1234567.5 prints as
        // 1,234,567.5 with English symbols.
        DecimalFormat df = new DecimalFormat("##,###,###.##");
        Object valor = null;

        switch (jrf.getName()) {
            case "nivel":
                // This is the same value on every row: the detail level, not the row's own level.
                valor = nivel;
                break;
            case "grupo":
                valor = cuentasList.get(indice).getGrupo();
                break;
            case "niveldetalle":
                valor = cuentasList.get(indice).getNivel();
                break;
            case "codigo":
                valor = cuentasList.get(indice).getCodigo();
                break;
            case "nombre":
                valor = cuentasList.get(indice).getNombre();
                break;
            case "saldo":
                // Balances print only on detail-level rows, which include SUMA rows because they
                // are given that level. Ancestor rows leave saldo empty, and their totals appear
                // on their SUMA rows.
                if (nivel == cuentasList.get(indice).getNivel()) {
                    valor = redondear(cuentasList.get(indice).getSaldo());
                }
                break;
            case "total":
                valor = total;
                break;
            case "resultado":
                valor = resultado;
                break;
            case "monto":
                // Each part is rounded before adding, while letras rounds the sum. The two amounts
                // can therefore differ by one cent.
                valor = df.format(redondear(total) + redondear(resultado));
                break;
            case "letras":
                valor = NsrTools.getLetterOfNumber(redondear(total + resultado), "quetzales");
                break;
            case "leyenda":
                valor = leyenda;
                break;

            default:
                valor = null;
                break;
        }
        return valor;
    }

    /**
     * Adds a balance to an account and to every ancestor, creating missing ones root-first so each
     * parent precedes its children. It returns the account's row so the recursive caller can link
     * its child to it. For example, posting 300 to 1101, whose base is 11 with root 1, adds 300 to
     * rows 1, 11 and 1101.
     */
    private SaldoCuenta addToList(Cuentas cuenta, double saldo) {
        SaldoCuenta raizCuenta = null;
        if (cuenta.getIdraiz() != null) {
            raizCuenta = addToList(cuenta.getIdraiz(), saldo);
        }

        // findCuenta both looks the row up and adds saldo on a hit. As a side effect it moves
        // anterior.
        SaldoCuenta cuentaActual = findCuenta(cuenta.getCodigo(), saldo);
        if (cuentaActual == null) {

            SaldoCuenta newCuenta = new SaldoCuenta();
            newCuenta.setRaiz(raizCuenta);
            newCuenta.setGrupo(cuenta.getIdtipo().getCodigo());
            newCuenta.setNivel(cuenta.getIdnivel().getNivel().shortValue());
            newCuenta.setCodigo(cuenta.getCodigo());
            newCuenta.setNombre(cuenta.getNombre());
            newCuenta.setSaldo(saldo);

            // A new non-detail account starts a new group at its level. If the list currently ends
            // with a detail row, the groups from that row up to the new level are closed first, so
            // their SUMA rows come before the new group.
            if (anterior != null && nivel != newCuenta.getNivel()) {
                if (nivel == anterior.getNivel()) {
                    addSum(anterior, newCuenta.getNivel());
                }
            }
            cuentasList.add(newCuenta);
            raizCuenta = newCuenta;
        } else {
            raizCuenta = cuentaActual;
        }
        return raizCuenta;
    }

    /**
     * Linear search by code. On a hit it adds saldo and returns the row; on a miss anterior ends
     * as the last row and null is returned.
     */
    private SaldoCuenta findCuenta(String codigo, double saldo) {
        for (SaldoCuenta saldoCuenta : cuentasList) {
            if (saldoCuenta.getCodigo().equals(codigo)) {
                saldoCuenta.setSaldo(saldoCuenta.getSaldo() + (saldo));
                return saldoCuenta;
            }
            anterior = saldoCuenta;
        }
        return null;
    }

    /**
     * Walks from a closed row up through its bases until it reaches nivelCuenta, appending one
     * SUMA row per base passed with that base's accumulated balance. A level-4 row closed to level
     * 2 yields SUMA rows for its level-3 and then its level-2 base. Every row above nivelCuenta
     * therefore needs a base.
     */
    private void addSum(SaldoCuenta cuenta, int nivelCuenta) {
        if (cuenta.getNivel() != nivelCuenta) {

            SaldoCuenta sumCuenta = new SaldoCuenta();
            sumCuenta.setRaiz(null);
            sumCuenta.setNivel(nivel);
            sumCuenta.setCodigo("");
            sumCuenta.setGrupo(cuenta.getRaiz().getGrupo());
            sumCuenta.setNombre("SUMA " + cuenta.getRaiz().getNombre());
            sumCuenta.setSaldo(cuenta.getRaiz().getSaldo());
            cuentasList.add(sumCuenta);
            addSum(cuenta.getRaiz(), nivelCuenta);
        }

        // Only the row where the walk stops is checked here. With nivelCuenta 1 that is the
        // level-1 account, so a closing group 2 or 3 adds its whole balance to total.
        if (cuenta.getRaiz() == null && ("2".equals(cuenta.getGrupo()) || "3".equals(cuenta.getGrupo()))) {
            total += cuenta.getSaldo();
        }
    }

    /**
     * Net result of results-classified types under the same period, dates, contributor and
     * entry-type filters. Each type is signed by its debit variation as in the constructor, and
     * the return is type code 4 minus all other types.
     */
    private double resultado(Date fecha1, Date fecha2) {
        double saldo = 0;
        double ingresos = 0;
        double gastos = 0;
        String codigo = "";

        DBM.getEntityManager().clear();
        Query qr;

        String query;
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = " (p.idcontribuyente.idraiz = :idcontribuyente or p.idcontribuyente = :idcontribuyente) ";
        } else {
            query = " p.idcontribuyente = :idcontribuyente ";
        }

        if (tipoPartida == null) {
            qr = DBM.getEntityManager().createQuery("SELECT  t.codigo, t.debe, SUM(d.debe), SUM(d.haber) FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE "
                    + query + " AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND  t.clasificacion = :clasificacion GROUP BY t.debe, t.codigo ORDER BY t.codigo");
        } else if (tipoPartida == TipoPartida.CIERRE) {
            qr = DBM.getEntityManager().createQuery("SELECT  t.codigo, t.debe, SUM(d.debe), SUM(d.haber) FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE "
                    + query + " AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND  t.clasificacion = :clasificacion AND p.tipopartida != :tipo GROUP BY t.debe, t.codigo ORDER BY t.codigo");
            qr.setParameter("tipo", tipoPartida.getValue());
        } else {
            qr = DBM.getEntityManager().createQuery("SELECT  t.codigo, t.debe, SUM(d.debe), SUM(d.haber) FROM DetallePartida d JOIN d.idpartida p JOIN d.idcuenta c JOIN c.idtipo t WHERE "
                    + query + " AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND  t.clasificacion = :clasificacion AND p.tipopartida = :tipo GROUP BY t.debe, t.codigo ORDER BY t.codigo");
            qr.setParameter("tipo", tipoPartida.getValue());
        }
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        qr.setParameter("clasificacion", TipoClasificacion.RESULTADOS.getValue());

        List<Object[]> resultList = qr.getResultList();
        for (Object[] list : resultList) {
            codigo = (String) list[0];
            // The grouped t.debe column is read as an Integer code and mapped back to its enum.
            TipoVariacion tipo = TipoVariacion.getEnum((Integer) list[1]);
            if (tipo == TipoVariacion.AUMENTA) {
                saldo = Double.parseDouble(list[2].toString()) - Double.parseDouble(list[3].toString());
            }
            if (tipo == TipoVariacion.DISMINUYE) {
                saldo = Double.parseDouble(list[3].toString()) - Double.parseDouble(list[2].toString());
            }
            if ("4".equals(codigo)) {
                ingresos += saldo;
            } else {
                gastos += saldo;
            }
        }
        return ingresos - gastos;
    }

    private double redondear(double num) {
        // Rounds to two decimals with ties going to the even cent: 12.3456 gives 12.35 and 0.125
        // gives 0.12.
        return Math.rint(num * 100) / 100;
    }

}
