/*
 * Produces the rows of a sales journal report for JasperReports. The constructor queries the
 * session period's sales within a date range and builds one unsaved journal entry per sale,
 * numbered in query order. It then collapses detail lines that hit the same account within a sale
 * and sorts the result. next and getFieldValue then serve those rows through a shared cursor, and
 * the data stays fixed from construction on.
 */
package telbelix.rpt;

import java.text.SimpleDateFormat;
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
import telbelix.ent.DetallePartida;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Partidas;
import telbelix.ent.Ventas;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPartida;

public class LibroDiarioVentasDS implements JRDataSource {

    /**
     * Report rows, one per account per sale after collapsing; built and sorted only in the
     * constructor.
     */
    private List<DetallePartida> detalleList;
    /**
     * Cursor into detalleList; -1 means no row is selected until next is called.
     */
    private int indice = -1;

    public LibroDiarioVentasDS(Date fecha1, Date fecha2, TipoOperacion tipoOp) {
        detalleList = new ArrayList<>();

        String query;
        // A CONTRIBUYENTE-type session contributor also gets sales of contributors whose idraiz
        // refers to it; any other type sees only its own sales.
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = "SELECT v FROM Ventas v WHERE (v.idcontribuyente.idraiz = :idcontribuyente OR v.idcontribuyente = :idcontribuyente)"
                    + " AND v.idperiodo = :idperiodo AND v.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY v.fechadoc, v.del";
        } else {
            query = "SELECT v FROM Ventas v WHERE v.idcontribuyente = :idcontribuyente"
                    + " AND v.idperiodo = :idperiodo AND v.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY v.fechadoc, v.del";
        }

        // Clearing the entity manager forces the sales and their detail lists to be reloaded
        // rather than served from cache.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);

        List<Object> objectList = qr.getResultList();
        // Sequential numbers follow the fechadoc then del ordering of the query and become the
        // entry numbers shown and sorted on.
        int i = 1;
        for (Object object : objectList) {
            partida(object, i);
            i++;
        }

        Collections.sort(detalleList, new Comparator<DetallePartida>() {
            @Override
            public int compare(DetallePartida d1, DetallePartida d2) {
                // Rows of one sale share the same Partidas instance. Inside a sale, rows with debe
                // > 0 sort before the rest and ties go by account code ignoring case; across sales
                // the entry number decides, so sale 2 always follows sale 1.
                if (d1.getIdpartida().equals(d2.getIdpartida())) {
                    int resultado = d1.getIdcuenta().getCodigo().compareToIgnoreCase(d2.getIdcuenta().getCodigo());
                    if (d1.getDebe() > 0 == d2.getDebe() > 0) {
                        return resultado;
                    }
                    return d1.getDebe() > 0 ? -1 : 1;
                }
                return Long.compare(d1.getIdpartida().getNumero(), d2.getIdpartida().getNumero());
            }
        });
    }

    @Override
    public boolean next() throws JRException {
        // Pre-increments the cursor, then reports whether it still points inside the list; an
        // empty list gives false on the first call.
        return ++indice < detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        // Reads from the row selected by the last successful next; a field name not listed returns
        // null.
        Object valor;
        switch (jrf.getName()) {
            case "cuentas_codigo":
                valor = detalleList.get(indice).getIdcuenta().getCodigo();
                break;
            case "cuentas_nombre":
                valor = detalleList.get(indice).getIdcuenta().getNombre();
                break;
            case "partidas_fecha":
                valor = detalleList.get(indice).getIdpartida().getFecha();
                break;
            case "partidas_descripcion":
                valor = detalleList.get(indice).getIdpartida().getDescripcion();
                break;
            case "partidas_numero":
                valor = detalleList.get(indice).getIdpartida().getNumero();
                break;
            case "detallepartida_debe":
                valor = detalleList.get(indice).getDebe();
                break;
            case "detallepartida_haber":
                valor = detalleList.get(indice).getHaber();
                break;
            default:
                valor = null;
        }
        return valor;
    }

    private void partida(Object object, int i) {
        Partidas partida = new Partidas();
        // Each query result is a Ventas entity, since the query selects v.
        Ventas venta = (Ventas) object;
        // The sale id doubles as the entry id, letting findCuenta tell the sales apart while
        // merging; the entry is never saved.
        partida.setIdpartida(venta.getIdventa());
        partida.setFecha(venta.getFechaDoc());
        partida.setIdcontribuyente(venta.getContribuyente());
        partida.setNumero(i);
        partida.setIdperiodo(venta.getPeriodo());
        partida.setTipoPartida(TipoPartida.NORMAL);
        // The document date appears in the description as day-month-year, such as 05-03-2024 for 5
        // March 2024.
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
        // A sale's own description, if set, is added after a comma at the end of the generated
        // text.
        if (venta.getDescripcion() == null) {
            partida.setDescripcion("Por venta de:" + venta.getDocumento().getDescripcion() + " Número " + venta.getDel()
                    + ", del Cliente:" + venta.getCliente().getNombre() + " Nit:" + venta.getCliente().getNit() + " de fecha: " + formatoFecha.format(venta.getFechaDoc()));
        } else {
            partida.setDescripcion("Por venta de:" + venta.getDocumento().getDescripcion() + " Número " + venta.getDel()
                    + ", del Cliente:" + venta.getCliente().getNombre() + " Nit:" + venta.getCliente().getNit() + " de fecha: " + formatoFecha.format(venta.getFechaDoc()) + ", " + venta.getDescripcion());
        }
        for (DetalleVenta detalleVenta : venta.getDetalleVentaList()) {
            // Each detail line is either summed into the row already holding its account for this
            // sale or added as a new row.
            addToList(detalleVenta, partida);
        }
    }

    private void addToList(DetalleVenta cuenta, Partidas partida) {
        // A non-null result means findCuenta has already added this line's amounts to an existing
        // row.
        DetallePartida cuentaActual = this.findCuenta(cuenta, partida.getIdpartida());
        if (cuentaActual == null) {
            DetallePartida newCuenta = new DetallePartida();
            newCuenta.setIdpartida(partida);
            newCuenta.setIdcuenta(cuenta.getCuenta());
            // Every new sales row gets order 1, unlike the purchases journal, which copies the
            // order from the detail line.
            newCuenta.setOrden((short) 1);
            newCuenta.setDebe(cuenta.getDebe());
            newCuenta.setHaber(cuenta.getHaber());
            detalleList.add(newCuenta);
        }
    }

    /**
     * Looks for a row with the same account and entry id and adds the line's debe and haber into
     * it before returning it; a credit of 80 followed by a credit of 20 to one account yields a
     * single row with haber 100. Returns null if the account has no row in that sale yet.
     */
    private DetallePartida findCuenta(DetalleVenta cuenta, int idpartida) {
        for (DetallePartida detallePartida : detalleList) {
            if (detallePartida.getIdcuenta().equals(cuenta.getCuenta())
                    && (detallePartida.getIdpartida().getIdpartida().intValue() == idpartida)) {
                detallePartida.setDebe(detallePartida.getDebe() + cuenta.getDebe());
                detallePartida.setHaber(detallePartida.getHaber() + cuenta.getHaber());
                return detallePartida;
            }
        }
        return null;
    }
}
