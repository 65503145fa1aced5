/*
 * Builds the rows of a purchase book report as a JasperReports data source. The constructor reads
 * the session contributor's purchases of type COMPRA for the session period and the given date
 * range. For each purchase it sums the accounting lines per allocation and folds the totals into a
 * single ListaLibros row. Each total goes into the exento, bienes, servicios, iva or otros column.
 * The report engine then calls next() to move a cursor over the list and getFieldValue() to read
 * the current row's fields. When no purchase matches, a single placeholder row with id 0 is added,
 * and every field of that row reads as null.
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
import telbelix.ent.DetalleAsignacion;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoCompra;
import telbelix.enu.TipoFondo;

public class LibroComprasDS implements JRDataSource {
    /**
     * Cursor into comprasList, starting at -1 so that the first next() lands on row 0;
     * getFieldValue reads whatever row this points at.
     */
    private int indice;
    /**
     * Holds one row per purchase, keyed by the ListaLibros id set to idcompra; further allocation
     * amounts for the same purchase are added into that row, not appended.
     */
    private List<ListaLibros> comprasList = new ArrayList<>();

    public LibroComprasDS(Date fecha1, Date fecha2) {
        indice = -1;
        String query;
        // A CONTRIBUYENTE-type session contributor also takes in purchases of contributors whose
        // idraiz is this one, and the result is ordered by contributor first so each contributor's
        // purchases stay together. Otherwise only its own purchases are read. Both queries filter
        // by session period, an inclusive fecha range (BETWEEN) and tipocompra equal to COMPRA's
        // value.
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = "SELECT c FROM Compras c WHERE (c.idcontribuyente.idraiz = :idcontribuyente or c.idcontribuyente = :idcontribuyente) AND c.idperiodo = :idperiodo AND c.fecha BETWEEN :fecha1 AND :fecha2 AND c.tipocompra = :tipo order by c.idcontribuyente, c.fechaDoc, c.iddocumento, c.numero";
        } else {
            query = "SELECT c FROM Compras c WHERE  c.idcontribuyente = :idcontribuyente AND c.idperiodo = :idperiodo AND c.fecha BETWEEN :fecha1 AND :fecha2  AND c.tipocompra = :tipo order by c.fechaDoc, c.iddocumento, c.numero";
        }
        // Clearing the persistence context detaches entities loaded earlier, so the queries below
        // return instances freshly read from the database.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        qr.setParameter("tipo", TipoCompra.COMPRA.getValue());
        List<Compras> resultList = qr.getResultList();
        for (Compras compra : resultList) {
            // Sums debe+haber of the purchase's DetalleCompra lines grouped by allocation, so each
            // result is a [total, DetalleAsignacion] pair and a given allocation appears at most
            // once per purchase.
            Query qr2 = DBM.getEntityManager().createQuery("SELECT SUM(d.debe + d.haber), d.detalleasignacion FROM DetalleCompra d WHERE d.compra = :compra GROUP BY d.detalleasignacion.iddetalleasignacion");
            qr2.setParameter("compra", compra);
            List<Object[]> detalleResultList = qr2.getResultList();
            for (Object[] list : detalleResultList) {
                // Example: lines with haber 100 and haber 12 under the same allocation come back
                // as one pair with total 112.
                double monto = (double) list[0];
                DetalleAsignacion plantilla = (DetalleAsignacion) list[1];
                // Rows are appended in query order, because the first allocation of each purchase
                // creates its row and later ones only add to it.
                this.addToList(compra, monto, plantilla);
            }
        }
        // Empty row so the report still has one record to render
        if (comprasList.size() == 0) {
            comprasList.add(new ListaLibros());
        }
    }

    @Override
    public boolean next() throws JRException {
        // Advances before testing, so a list of n rows yields true n times; the placeholder row
        // guarantees at least one true.
        indice++;
        return (indice < comprasList.size());
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        // The placeholder row has id 0, so it returns null for every field.
        if (comprasList.get(indice).getId() != 0) {
            // Field names must match the report's field names exactly; any other name gives null.
            // "numero" is served from Del, which holds the purchase's numero.
            switch (jrf.getName()) {
                case "Orden":
                    valor = comprasList.get(indice).getOrden();
                    break;
                case "fecha":
                    valor = comprasList.get(indice).getFecha();
                    break;
                case "documento":
                    valor = comprasList.get(indice).getDocumento();
                    break;
                case "serie":
                    valor = comprasList.get(indice).getSerie();
                    break;
                case "numero":
                    valor = comprasList.get(indice).getDel();
                    break;
                case "nit":
                    valor = comprasList.get(indice).getNit();
                    break;
                case "proveedor":
                    valor = comprasList.get(indice).getNombre();
                    break;
                case "exento":
                    valor = comprasList.get(indice).getExento();
                    break;
                case "bienes":
                    valor = comprasList.get(indice).getBienes();
                    break;
                case "servicios":
                    valor = comprasList.get(indice).getServicios();
                    break;
                case "iva":
                    valor = comprasList.get(indice).getIva();
                    break;
                case "otros":
                    valor = comprasList.get(indice).getOtros();
                    break;
                default:
                    valor = null;
                    break;
            }
        }
        return valor;
    }

    /**
     * findCompra both searches and accumulates: if a row with this purchase id exists it adds the
     * amount and returns it. Only when it returns null is a new row built from the purchase header
     * and supplier, with the amount placed in its first column(s).
     */
    private void addToList(Compras compra, double monto, DetalleAsignacion detalle) {
        ListaLibros compraActual = findCompra(compra.getIdcompra(), monto, detalle);
        if (compraActual == null) {
            ListaLibros newCompra = new ListaLibros();
            newCompra.setId(compra.getIdcompra());
            newCompra.setFecha(compra.getFechaDoc());
            newCompra.setDocumento(compra.getIddocumento().getDescripcion());
            newCompra.setSerie(compra.getSerie());
            newCompra.setDel(compra.getNumero());
            newCompra.setNit(compra.getIdproveedor().getNit());
            newCompra.setNombre(compra.getIdproveedor().getNombre());
            // The column tests are independent rather than else-if, so an amount goes to every
            // column whose test matches and to none if nothing matches. Exento is chosen by tipo.
            // Bienes and servicios need the uppercased description to equal "BIENES" or
            // "SERVICIOS" exactly. Iva needs it to start with "IVA", whatever the tipo. Otros
            // takes IMPUESTO allocations not starting with "IVA". Example: an IMPUESTO "Iva
            // credito" becomes "IVA CREDITO" and goes to iva only.
            if (detalle.getTipo() == TipoAsignacion.EXENTO) {
                newCompra.setExento(monto);
            }
            if (detalle.getDescripcion().toUpperCase().equals('B'+"ienes".toUpperCase())) {
                newCompra.setBienes(monto);
            }
            if (detalle.getDescripcion().toUpperCase().equals('S'+"ervicios".toUpperCase())) {
                newCompra.setServicios(monto);
            }
            if (detalle.getDescripcion().toUpperCase().startsWith("I"+"va".toUpperCase())) {
                newCompra.setIva(monto);
            }
            if (detalle.getTipo() == TipoAsignacion.IMPUESTO
                    && !detalle.getDescripcion().toUpperCase().startsWith("I"+"va".toUpperCase())) {
                newCompra.setOtros(monto);
            }
            comprasList.add(newCompra);
        }
    }

    /**
     * Linear scan over all rows, using the same tests as addToList so that the first and later
     * amounts of a purchase land in the same columns; returns null when no row has this id.
     */
    private ListaLibros findCompra(int id, double monto, DetalleAsignacion detalle) {
        for (ListaLibros compra : comprasList) {
            if (compra.getId() == id) {
                if (detalle.getTipo() == TipoAsignacion.EXENTO) {
                    compra.setExento(compra.getExento() + monto);
                }
                if (detalle.getDescripcion().toUpperCase().equals('B'+"ienes".toUpperCase())) {
                    compra.setBienes(compra.getBienes() + monto);
                }
                if (detalle.getDescripcion().toUpperCase().equals('S'+"ervicios".toUpperCase())) {
                    compra.setServicios(compra.getServicios() + monto);
                }
                if (detalle.getDescripcion().toUpperCase().startsWith("I"+"va".toUpperCase())) {
                    compra.setIva(compra.getIva() + monto);
                }
                if (detalle.getTipo() == TipoAsignacion.IMPUESTO
                        && !detalle.getDescripcion().toUpperCase().startsWith("I"+"va".toUpperCase())) {
                    compra.setOtros(compra.getOtros() + monto);
                }
                // Stops at the first match; ids stay unique because addToList appends only when
                // nothing was found.
                return compra;
            }
        }
        return null;
    }
}
