/*
 * Builds the rows of a detailed sales book as a JasperReports data source. The constructor reads
 * the session contributor's sales for the session period and date range. It walks each sale's
 * DetalleVenta lines and folds each line's debe+haber into a single ListaLibros row for that sale.
 * The amount goes into the exento, bienes, servicios, iva or otros column according to its
 * allocation. next() moves a cursor over the list and getFieldValue() reads the current row. When
 * nothing matches, a placeholder row with id 0 is added, and every field of that row reads as
 * null.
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
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Ventas;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoFondo;

public class LibroDetalleVentasDS implements JRDataSource {
    /**
     * Starts at -1 so that the first next() selects row 0.
     */
    private int indice;
    /**
     * Holds one row per sale, keyed by the ListaLibros id set to idventa.
     */
    private List<ListaLibros> ventasList = new ArrayList<>();

    public LibroDetalleVentasDS(Date fecha1, Date fecha2) {
        indice = -1;
        String query;
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            // Ordering by document description first groups rows by document type, then by date
            // and starting number. A CONTRIBUYENTE-type contributor also takes in sales of
            // contributors whose idraiz is this one; either way there is no sale-type filter.
            query = "SELECT v FROM Ventas v WHERE  (v.idcontribuyente.idraiz = :idcontribuyente OR v.idcontribuyente = :idcontribuyente) AND v.idperiodo = :idperiodo AND v.fecha BETWEEN :fecha1 AND :fecha2 order by v.iddocumento.descripcion, v.fechadoc,  v.del";
        } else {
            query = "SELECT v FROM Ventas v WHERE  v.idcontribuyente = :idcontribuyente AND v.idperiodo = :idperiodo AND v.fecha BETWEEN :fecha1 AND :fecha2 order by v.iddocumento.descripcion, v.fechadoc, v.del";
        }

        // Detaches entities loaded earlier so the sales and their detail lists are read fresh from
        // the database.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        List<Ventas> resultList = qr.getResultList();
        for (Ventas venta : resultList) {
            for (DetalleVenta detalle : venta.getDetalleVentaList()) {
                // Lines without idraiz or without an allocation are skipped. Each remaining line
                // contributes debe+haber on its own, unlike the purchase book, which pre-sums per
                // allocation in a query.
                if (detalle.getIdraiz() == null || detalle.getDetalleasignacion() == null) {
                    continue;
                }
                // Example: a line with debe 0 and haber 56 adds 56 to the sale's row in the column
                // chosen by its allocation.
                this.addToList(venta, detalle.getDebe() + detalle.getHaber(), detalle.getDetalleasignacion());
            }
        }
        // Empty row so the report still has one record to render
        if (ventasList.isEmpty()) {
            ventasList.add(new ListaLibros());
        }
    }

    @Override
    public boolean next() throws JRException {
        // Returns true once per row; the placeholder row means at least one row always exists.
        indice++;
        return (indice < ventasList.size());
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        // The id 0 placeholder row answers null for every field.
        if (ventasList.get(indice).getId() != 0) {
            switch (jrf.getName()) {
                case "Orden":
                    valor = ventasList.get(indice).getOrden();
                    break;
                case "fecha":
                    valor = ventasList.get(indice).getFecha();
                    break;
                case "documento":
                    valor = ventasList.get(indice).getDocumento();
                    break;
                case "serie":
                    valor = ventasList.get(indice).getSerie();
                    break;
                // "del" and "al" give the first and last document number of the sale's range.
                case "del":
                    valor = ventasList.get(indice).getDel();
                    break;
                case "al":
                    valor = ventasList.get(indice).getAl();
                    break;
                case "nit":
                    valor = ventasList.get(indice).getNit();
                    break;
                case "cliente":
                    valor = ventasList.get(indice).getNombre();
                    break;
                case "exento":
                    valor = ventasList.get(indice).getExento();
                    break;
                case "bienes":
                    valor = ventasList.get(indice).getBienes();
                    break;
                case "servicios":
                    valor = ventasList.get(indice).getServicios();
                    break;
                case "iva":
                    valor = ventasList.get(indice).getIva();
                    break;
                case "otros":
                    valor = ventasList.get(indice).getOtros();
                    break;
                default:
                    valor = null;
                    break;
            }
        }
        return valor;
    }

    private void addToList(Ventas venta, double monto, DetalleAsignacion detalle) {
        // findVenta accumulates into an existing row for this sale and returns it; a new row is
        // built from the sale header and client only when it returns null.
        ListaLibros ventaActual = findVenta(venta, monto, detalle);
        if (ventaActual == null) {
            ListaLibros newVenta = new ListaLibros();
            newVenta.setId(venta.getIdventa());
            newVenta.setFecha(venta.getFechaDoc());
            newVenta.setDocumento(venta.getDocumento().getDescripcion());
            newVenta.setDel(venta.getDel());
            // Al is the last number of the range, treating numero as the count of documents: del
            // 100 and numero 5 give al 104, and numero 1 gives al equal to del.
            newVenta.setAl(venta.getDel() + venta.getNumero() - 1L);
            newVenta.setNit(venta.getCliente().getNit());
            newVenta.setNombre(venta.getCliente().getNombre());
            // The tests are independent, so one amount may fill several columns or none. Exento is
            // chosen by tipo. A GRAVADO amount goes to servicios when its uppercased description
            // contains "SERVICIO" and to bienes otherwise, so it lands in exactly one of the two.
            // Iva takes any description containing "IVA", whatever the tipo. Otros takes IMPUESTO
            // allocations without "IVA". Example: GRAVADO "Venta de servicios" goes to servicios.
            if (detalle.getTipo() == TipoAsignacion.EXENTO) {
                newVenta.setExento(monto);
            }
            if (detalle.getTipo() == TipoAsignacion.GRAVADO 
                    && !detalle.getDescripcion().toUpperCase().contains('S'+"ervicio".toUpperCase())) {
                newVenta.setBienes(monto);
            }
            if (detalle.getTipo() == TipoAsignacion.GRAVADO
                    && detalle.getDescripcion().toUpperCase().contains('S'+"ervicio".toUpperCase())) {
                newVenta.setServicios(monto);
            }
            if (detalle.getDescripcion().toUpperCase().contains("I"+"va".toUpperCase())) {
                newVenta.setIva(monto);
            }
            if (detalle.getTipo() == TipoAsignacion.IMPUESTO
                    && !detalle.getDescripcion().toUpperCase().contains("I"+"va".toUpperCase())) {
                newVenta.setOtros(monto);
            }
            ventasList.add(newVenta);
        }
    }

    /**
     * Linear scan for the sale's row, applying the same column tests as addToList so that first
     * and later amounts of a sale land alike; returns null when no row matches.
     */
    private ListaLibros findVenta(Ventas ventaG, double monto, DetalleAsignacion detalle) {
        for (ListaLibros venta : ventasList) {
            // idventa is unboxed with intValue() to compare against the int id stored in the row.
            if (venta.getId() == ventaG.getIdventa().intValue()) {
                if (detalle.getTipo() == TipoAsignacion.EXENTO) {
                    venta.setExento(venta.getExento() + monto);
                }
                if (detalle.getTipo() == TipoAsignacion.GRAVADO
                        && !detalle.getDescripcion().toUpperCase().contains('S'+"ervicio".toUpperCase())) {
                    venta.setBienes(venta.getBienes() + monto);
                }
                if (detalle.getTipo() == TipoAsignacion.GRAVADO
                        && detalle.getDescripcion().toUpperCase().contains('S'+"ervicio".toUpperCase())) {
                    venta.setServicios(venta.getServicios() + monto);
                }
                if (detalle.getDescripcion().toUpperCase().contains("I"+"va".toUpperCase())) {
                    venta.setIva(venta.getIva() + monto);
                }
                if (detalle.getTipo() == TipoAsignacion.IMPUESTO
                        && !detalle.getDescripcion().toUpperCase().contains("I"+"va".toUpperCase())) {
                    venta.setOtros(venta.getOtros() + monto);
                }
                // Returns at the first match; ids stay unique because addToList appends only after
                // an unsuccessful search.
                return venta;
            }
        }
        return null;
    }
}
