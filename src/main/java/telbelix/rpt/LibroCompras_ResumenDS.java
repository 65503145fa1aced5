/*
 * Summarises purchase accounting by account as a JasperReports data source. The constructor reads
 * every purchase of the session contributor in the session period and date range, with no
 * purchase-type filter. It folds each nonzero DetalleCompra line into one DetallePartida per
 * account and nets each account's debits and credits onto a single side according to the account
 * type. The result is then sorted with ContaTools.SortList. next() and getFieldValue() walk that
 * list. There is no placeholder row, so an empty result makes the first next() return false.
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
import telbelix.ent.Compras;
import telbelix.ent.DetalleCompra;
import telbelix.ent.DetallePartida;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoVariacion;
import telbelix.utl.ContaTools;

public class LibroCompras_ResumenDS implements JRDataSource {
    private int indice;
    /**
     * Holds one entry per account; the entries are new DetallePartida objects built here, not the
     * DetalleCompra entities.
     */
    private List<DetallePartida> detallePartidas = new ArrayList<>();

    public LibroCompras_ResumenDS(Date fecha1, Date fecha2) {
        indice = -1;
        String query;
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            // Same contributor scoping as the detailed purchase book, but without the tipocompra
            // condition, so all purchase types are summarised.
            query = "SELECT c FROM Compras c WHERE (c.idcontribuyente.idraiz = :idcontribuyente or c.idcontribuyente = :idcontribuyente) AND c.idperiodo = :idperiodo AND c.fecha BETWEEN :fecha1 AND :fecha2 order by c.idcontribuyente, c.fechaDoc, c.iddocumento, c.numero";
        } else {
            query = "SELECT c FROM Compras c WHERE  c.idcontribuyente = :idcontribuyente AND c.idperiodo = :idperiodo AND c.fecha BETWEEN :fecha1 AND :fecha2 order by c.fechaDoc, c.iddocumento, c.numero";
        }
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        List<Compras> resultList = qr.getResultList();
        for (Compras compra : resultList) {
            for (DetalleCompra detalleCompra : compra.getDetalleCompraList()) {
                // Lines with zero on both sides are skipped, so an account with no movement never
                // gets an entry.
                if (detalleCompra.getDebe() == 0 && detalleCompra.getHaber() == 0) {
                    continue;
                }
                DetallePartida detalle = new DetallePartida();
                detalle.setIdcuenta(detalleCompra.getCuenta());
                // Only magnitudes are added: a line with debe -50 adds 50 to the account's debe,
                // the same as +50.
                detalle.setDebe(Math.abs(detalleCompra.getDebe()));
                detalle.setHaber(Math.abs(detalleCompra.getHaber()));
                this.addDetallePartida(detalle);
            }
        }
        if (!detallePartidas.isEmpty()) {
            // Net each account's totals onto its natural side
            for (DetallePartida detalle : detallePartidas) {
                double debe = detalle.getDebe();
                double haber = detalle.getHaber();
                // Accounts whose type has AUMENTA as its debe variation net as debe minus haber;
                // all others net as haber minus debe. A positive result stays on that natural
                // side, and otherwise the magnitude goes to the other side. Example: AUMENTA with
                // debe 150 and haber 40 gives debe 110, haber 0; debe 30 and haber 80 gives debe
                // 0, haber 50. A zero net leaves both at 0.
                if (detalle.getIdcuenta().getIdtipo().getDebe().getValue() == TipoVariacion.AUMENTA.getValue()) {
                    double monto = debe - haber;
                    if (monto > 0) {
                        debe = Math.abs(monto);
                        haber = 0;
                    } else {
                        debe = 0;
                        haber = Math.abs(monto);
                    }
                } else {
                    double monto = haber - debe;
                    if (monto > 0) {
                        debe = 0;
                        haber = Math.abs(monto);
                    } else {
                        debe = Math.abs(monto);
                        haber = 0;
                    }
                }
                detalle.setDebe(debe);
                detalle.setHaber(haber);
            }
            // The returned list replaces the field, so the report sees rows in whatever order
            // SortList produces.
            detallePartidas = ContaTools.SortList(detallePartidas);
        }
    }

    @Override
    public boolean next() throws JRException {
        indice++;
        return (indice < detallePartidas.size());
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        // indice must already point at a row, which next() guarantees when it returned true.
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
                break;
        }
        return valor;
    }

    private void addDetallePartida(DetallePartida cuenta) {
        // addSumas adds into a matching entry and returns it; otherwise a copy of the input is
        // appended, so the object passed in is never stored in the list.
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

    private DetallePartida addSumas(DetallePartida detalle) {
        for (DetallePartida detallePartida : detallePartidas) {
            // Entries match by account equality or by equal codigo. Two distinct accounts with the
            // same code therefore merge into the first entry, which keeps that entry's account
            // name.
            if (detallePartida.getIdcuenta().equals(detalle.getIdcuenta())
                    || detallePartida.getIdcuenta().getCodigo().equals(detalle.getIdcuenta().getCodigo())) {
                detallePartida.setDebe(detallePartida.getDebe() + detalle.getDebe());
                detallePartida.setHaber(detallePartida.getHaber() + detalle.getHaber());
                return detallePartida;
            }
        }
        return null;
    }
}
