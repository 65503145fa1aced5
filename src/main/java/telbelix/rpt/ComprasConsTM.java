/*
 * Builds a read-only Swing table that totals purchases per supplier over a date range. cargarDatos
 * reads the session's purchases of type COMPRA. For each purchase it sums the detail lines per
 * assignment template and passes each sum to addToList. addToList either adds the amount to the
 * supplier's existing row through findCompra or starts a new row, then re-sorts all rows by
 * descending total. The table methods read the shared comprasList, so the row number in column 0
 * follows that ranking.
 */
package telbelix.rpt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Compras;
import telbelix.ent.DetalleAsignacion;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoCompra;
import telbelix.enu.TipoFondo;

public class ComprasConsTM extends AbstractTableModel {

    protected String[] columnNames = new String[9];
    /**
     * One aggregated row per supplier id, kept sorted by total descending; created empty in the
     * constructor so the table can render before any load.
     */
    List<ListaLibros> comprasList;

    public ComprasConsTM() {
        columnNames[0] = "No";
        columnNames[1] = "Nit";
        columnNames[2] = "Proveedor";
        columnNames[3] = "Doc. Operados";
        columnNames[4] = "No Afectos";
        columnNames[5] = "Neto";
        columnNames[6] = "Iva Credito";
        columnNames[7] = "Otros";
        columnNames[8] = "Total";
        comprasList = new ArrayList<>();
    }

    @Override
    public String getColumnName(int column) {
        // A negative index yields an empty header instead of reaching the array.
        if (column >= 0) {
            return columnNames[column];
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        // Columns 0 (row position) and 3 (document count) are integers and columns 4 to 8 are
        // amounts, so the table renders and sorts them as numbers; the rest are text.
        switch (column) {
            case 0:
                return Integer.class;
            case 3:
                return Integer.class;
            case 4:
                return Double.class;
            case 5:
                return Double.class;
            case 6:
                return Double.class;
            case 7:
                return Double.class;
            case 8:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        ListaLibros compra = comprasList.get(row);
        switch (column) {
            case 0:
                // Position in the sorted list, not a stored id, so the first row is the supplier
                // with the largest total.
                return row + 1;
            case 1:
                return compra.getNit();
            case 2:
                return compra.getNombre();
            case 3:
                // Orden holds how many document-number changes were seen for the supplier,
                // starting at 1, not a sequence number.
                return compra.getOrden();
            case 4:
                return compra.getExento();
            case 5:
                return compra.getBienes();
            case 6:
                return compra.getIva();
            case 7:
                return compra.getOtros();
            case 8:
                return compra.getTotal();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {

    }

    @Override
    public int getRowCount() {
        return comprasList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    //<editor-fold defaultstate="collapsed" desc="CargarDatos()">
    public void cargarDatos(Date fecha1, Date fecha2) {
        String query;
        // Contributors of type CONTRIBUYENTE also get purchases of contributors whose idraiz
        // points to them, ordered by contributor first; any other type sees only its own
        // purchases.
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = "SELECT c FROM Compras c WHERE (c.idcontribuyente.idraiz = :idcontribuyente or c.idcontribuyente = :idcontribuyente) AND c.idperiodo = :idperiodo AND c.fecha BETWEEN :fecha1 AND :fecha2 AND c.tipocompra = :tipo order by c.idcontribuyente, c.fechaDoc, c.iddocumento, c.numero";
        } else {
            query = "SELECT c FROM Compras c WHERE  c.idcontribuyente = :idcontribuyente AND c.idperiodo = :idperiodo AND c.fecha BETWEEN :fecha1 AND :fecha2  AND c.tipocompra = :tipo order by c.fechaDoc, c.iddocumento, c.numero";
        }
        // Detaching cached entities makes the query read current database state rather than
        // instances loaded earlier into the shared entity manager.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        // BETWEEN includes both bounds.
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        qr.setParameter("tipo", TipoCompra.COMPRA.getValue());
        List<Compras> resultList = qr.getResultList();
        resultList.stream()
                .forEach((compra) -> {
                    // Sumamos el total de cada compra
                    Query qr2 = DBM.getEntityManager().createQuery("SELECT SUM(d.debe + d.haber), d.detalleasignacion FROM DetalleCompra d WHERE d.compra = :compra GROUP BY d.detalleasignacion.iddetalleasignacion");
                    // Each result row is [sum of debe plus haber, DetalleAsignacion], one per
                    // template used by this purchase, so a purchase with exempt and taxed lines
                    // leads to two addToList calls.
                    qr2.setParameter("compra", compra);
                    List<Object[]> detalleResultList = qr2.getResultList();
                    detalleResultList.stream()
                            .forEach((list) -> {
                                // The aggregate arrives boxed and is unboxed to a primitive here.
                                double monto = (double) list[0];
                                DetalleAsignacion plantilla = (DetalleAsignacion) list[1];
                                addToList(compra, monto, plantilla);
                            });
                });

    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="addToList(Compras compra, double monto, DetalleAsignacion detalle)">
    private void addToList(Compras compra, double monto, DetalleAsignacion detalle) {
        // findCompra already adds the amount when the supplier has a row, so only a null result
        // means a new row must be built here.
        ListaLibros compraActual = findCompra(compra.getIdproveedor().getIdproveedor(), compra.getNumero(), monto, detalle);
        if (compraActual == null) {
            // Agregar datos a la lista
            ListaLibros newCompra = new ListaLibros();
            newCompra.setId(compra.getIdproveedor().getIdproveedor());
            // First document for this supplier; findCompra raises the count when a different
            // number arrives.
            newCompra.setOrden(1);
            newCompra.setFecha(compra.getFechaDoc());
            newCompra.setDocumento(compra.getIddocumento().getDescripcion());
            newCompra.setSerie(compra.getSerie());
            newCompra.setDel(compra.getNumero());
            newCompra.setNit(compra.getIdproveedor().getNit());
            newCompra.setNombre(compra.getIdproveedor().getNombre());
            // EXENTO amounts go to the exempt column and GRAVADO to net. Any template whose
            // description starts with IVA, in any case, goes to VAT credit, and IMPUESTO templates
            // not starting with IVA go to other taxes.
            if (detalle.getTipo() == TipoAsignacion.EXENTO) {
                newCompra.setExento(monto);
            }
            if (detalle.getTipo() == TipoAsignacion.GRAVADO) {
                newCompra.setBienes(monto);
            }
            if (detalle.getDescripcion().toUpperCase().startsWith("Iva".toUpperCase())) {
                newCompra.setIva(monto);
            }
            if (detalle.getTipo() == TipoAsignacion.IMPUESTO) {
                if (!detalle.getDescripcion().toUpperCase().startsWith("Iva".toUpperCase())) {
                    newCompra.setOtros(monto);
                }
            }
            // The total takes every amount, whichever column got it, so an amount whose template
            // matches none of the checks above still counts here.
            newCompra.setTotal(newCompra.getTotal() + monto);
            // Agregamos el nuevo objeto a la lista
            comprasList.add(newCompra);
        }
        // Ordenamos la lista de mayor a menor total
        if (!comprasList.isEmpty()) {
            // Re-sorting after each amount keeps totals in descending order, e.g. 50, 300, 120
            // become 300, 120, 50; this runs once per detail group, not once per load.
            Collections.sort(comprasList, new Comparator<ListaLibros>() {

                @Override
                public int compare(ListaLibros d1, ListaLibros d2) {
                    return Double.compare(d2.getTotal(), d1.getTotal());
                }
            });
        }
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="findCompra(int idProv, long numero, double monto, DetalleAsignacion detalle)">
    private ListaLibros findCompra(int idProv, long numero, double monto, DetalleAsignacion detalle) {
        // Rows are matched by supplier id alone; the first match is updated in place and returned.
        for (ListaLibros compra : comprasList) {
            if (compra.getId() == idProv) {
                // Documents are counted by changes of number. With groups for numbers 100, 100,
                // 205 the count goes 1, 1, 2, because cargarDatos processes all groups of one
                // purchase one after another.
                if (compra.getDel() != numero) {
                    compra.setDel(numero);
                    compra.setOrden(compra.getOrden() + 1);
                }
                // Same classification as for a new row, applied as increments to the running
                // amounts.
                if (detalle.getTipo() == TipoAsignacion.EXENTO) {
                    compra.setExento(compra.getExento() + monto);
                }
                if (detalle.getTipo() == TipoAsignacion.GRAVADO) {
                    compra.setBienes(compra.getBienes() + monto);
                }
                if (detalle.getDescripcion().toUpperCase().startsWith("Iva".toUpperCase())) {
                    compra.setIva(compra.getIva() + monto);
                }
                if (detalle.getTipo() == TipoAsignacion.IMPUESTO) {
                    if (!detalle.getDescripcion().toUpperCase().startsWith("Iva".toUpperCase())) {
                        compra.setOtros(compra.getOtros() + monto);
                    }
                }
                compra.setTotal(compra.getTotal() + monto);
                return compra;
            }
        }
        // Null tells addToList that this supplier has no row yet.
        return null;
    }
//</editor-fold>
}
