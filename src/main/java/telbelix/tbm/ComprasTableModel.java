/*
 * Presents purchase records as an eight-column Swing table backed by the DynamicTableModel row
 * list, and writes edits back to the entities. Edits to number or series are checked for
 * duplicates first against the database and then against the other loaded rows, through fields
 * that setValueAt fills before calling validarDoc. Changed rows are marked for update. Save later
 * deletes queued ids, creates new purchases with session, payment and movement data, and persists
 * their detail lines. Each purchase's amount is computed from the debe side of its detail lines
 * rather than stored.
 */
package telbelix.tbm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Compras;
import telbelix.ent.DetalleCompra;
import telbelix.ent.Documentos;
import telbelix.ent.Movimientos;
import telbelix.ent.Proveedores;
import telbelix.enu.TipoCompra;
import telbelix.enu.TipoPago;

public class ComprasTableModel extends DynamicTableModel {

    private Date defaultDate;
    /**
     * Candidate number, series, document and supplier used by validarDoc. setValueAt loads them
     * from the edited purchase and then replaces the number or series with the typed value, so the
     * duplicate check sees the full key with only one part changed.
     */
    private Long num;
    private String serie;
    private Documentos documento;
    private Proveedores proveedor;

    public ComprasTableModel() {
        setVarList(Compras.class, DBM.getDataBaseManager(), false);
        setIdKey("idcompra");
        this.columnNames = new String[8];
        columnNames[0] = "Tipo";
        columnNames[1] = "Fecha";
        columnNames[2] = "Proveedor";
        columnNames[3] = "Documento";
        columnNames[4] = "Número";
        columnNames[5] = "Serie";
        columnNames[6] = "Monto";
        columnNames[7] = "Descripción";
        this.columnTitles = columnNames;
    }

    /**
     * Only type, number, series and description can be edited, and none at all when the model is
     * read-only. Date, supplier, document and amount are display-only in this table.
     */
    public boolean isCellEditable(int row, int column) {
        return (!isReadOnly() && (column == 0 || column == 4 || column == 5|| column == 7));
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return TipoCompra.class;
            case 2:
                return Proveedores.class;
            case 3:
                return Documentos.class;
            case 4:
                return Long.class;
            case 6:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Compras compra = (Compras) dataList.get(row).getObject();

        switch (column) {
            case 0:
                return compra.getTipoCompra();
            case 1:
                // The date is shown as day, abbreviated month name and four-digit year, separated
                // by dashes.
                SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MMM-yyyy");
                if (compra.getFechaDoc() != null) {
                    return formatoFecha.format(compra.getFechaDoc());
                }
            case 2:
                return compra.getIdproveedor();
            case 3:
                return compra.getIddocumento();
            case 4:
                return compra.getNumero();
            case 5:
                return compra.getSerie();
            case 6:
                // The amount is the sum of debe over the detail lines. For example, lines with
                // debe 100 and 12 plus a haber line of 112 give 112.
                double monto = 0;
                for (DetalleCompra detalle : compra.getDetalleCompraList()) {
                    monto += detalle.getDebe();
                }
                return monto;
            case 7:
                return compra.getDescripcion();
        }

        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Compras compra = (Compras) dataList.get(row).getObject();

        // Snapshot the stored key values first, so validarDoc compares the whole key with only the
        // edited part replaced.
        num = compra.getNumero();
        serie = compra.getSerie();
        documento = compra.getIddocumento();
        proveedor = compra.getIdproveedor();

        switch (column) {
            // A type change falls through into the shared step that marks the row updated and
            // repaints the cell.
            case 0:
                compra.setTipoCompra((TipoCompra) value);
            case 1:
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 4:
                // The typed value is parsed as a long. It only reaches the entity if no duplicate
                // document is found; otherwise the old number stays and an error dialog has
                // already been shown.
                num = Long.parseLong(value.toString());
                if (validarDoc(compra)) {
                    compra.setNumero(num);
                    setUpdate(row);
                    fireTableCellUpdated(row, column);

                }

                break;
            case 5:
                // Same rule as the number: the new series is stored only when validarDoc finds no
                // duplicate.
                serie = (String) value;
                if (validarDoc(compra)) {
                    compra.setSerie(serie);
                    setUpdate(row);
                    fireTableCellUpdated(row, column);
                }

                break;
            case 7:
                compra.setDescripcion((String) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }

    }

    public Compras getRow(int row) {
        return (Compras) dataList.get(row).getObject();
    }

    public void Save(Date fecha, TipoPago tipo, Movimientos mov) {
        // Queued deletions run first, each by id through the purchase JPA controller.
        if (listaEliminar.size() > 0) {
            int id = 0;
            for (int i = 0; i < listaEliminar.size(); i++) {
                id = listaEliminar.get(i);
                DBM.getJpaController(Compras.class).destroy(id);
            }
        }
        for (int i = 0; i < dataList.size(); i++) {
            Compras compra = (Compras) dataList.get(i).getObject();
            if (dataList.get(i).getState() == DataState.NEW) {

                // The detail list is held aside and cleared so the purchase is created on its own.
                // Its lines are saved afterwards and then reattached to the entity.
                List<DetalleCompra> detalleCompra = compra.getDetalleCompraList();

                compra.setDetalleCompraList(null);

                // New purchases take the session's taxpayer and period, plus the payment type,
                // date and movement id passed to Save.
                compra.setIdcontribuyente(Sesion.getInstance().getContribuyente());
                compra.setIdperiodo(Sesion.getInstance().getPeriodo());
                compra.setTipoPago(tipo);

                compra.setFecha(fecha);
                compra.setIdmov(mov.getIdmov());

                // Create is skipped when the purchase already has an id, but its lines are still
                // saved.
                if (compra.getIdcompra() == null) {
                    DBM.getJpaController(Compras.class).create(compra);
                }
                guardarDetalle(detalleCompra);

                compra.setDetalleCompraList(detalleCompra);

            } else if (dataList.get(i).getState() == DataState.UPDATE) {
                // For edited purchases the lines are saved before the purchase itself is merged.
                // Rows in any other state are left untouched.
                guardarDetalle(compra.getDetalleCompraList());

                DBM.getJpaController(Compras.class).edit(compra);
            }
        }
    }

    public void setDefaultDate(Date defaultDate) {
        this.defaultDate = defaultDate;
    }

    /**
     * Lines without an id are created and the others edited; a null list does nothing.
     */
    private void guardarDetalle(List<DetalleCompra> detalleCompraList) {
        if (detalleCompraList != null) {
            for (DetalleCompra detalle : detalleCompraList) {

                if (detalle.getIddetallecompra() == null) {
                    DBM.getJpaController(DetalleCompra.class).create(detalle);
                } else {
                    DBM.getJpaController(DetalleCompra.class).edit(detalle);
                }

            }
        }
    }

    private boolean validarDoc(Compras compra) {
        boolean validar = true;
        // A null series is compared as an empty string in both checks.
        if (serie == null) {
            serie = "";
        }
        // The check only runs when document and supplier are set and the number is nonzero, so
        // incomplete rows always pass.
        if (documento!=null && !num.equals(0L) && proveedor!=null) {
            Query qc = DBM.getEntityManager().createQuery("SELECT c FROM Compras c WHERE c.idcompra <> :compra AND c.iddocumento =:documento AND c.numero = :numero AND  c.serie = :serie AND c.idproveedor = :proveedor");
            // Unsaved purchases use id 0, so the exclusion matches no stored row.
            qc.setParameter("compra", compra.getIdcompra() == null ? 0 : compra.getIdcompra());
            qc.setParameter("documento", documento);
            qc.setParameter("numero", num);
            qc.setParameter("serie", serie);
            qc.setParameter("proveedor", proveedor);
            if (!qc.getResultList().isEmpty()) {
                validar = false;
                JOptionPane.showMessageDialog(null, "Documento repetido no puede ser ingresado", "Aviso", JOptionPane.ERROR_MESSAGE);
            } else {
                // Loaded rows are checked too, including those not yet saved. The edited purchase
                // is skipped by reference, and here the series match ignores case.
                for (int i = 0; i < dataList.size(); i++) {
                    Compras compraTemp = (Compras) dataList.get(i).getObject();
                    if (compra != compraTemp && documento.equals(compraTemp.getIddocumento()) && num.equals(compraTemp.getNumero()) && serie.equalsIgnoreCase(compraTemp.getSerie()) && proveedor.equals(compraTemp.getIdproveedor())) {
                        validar = false;
                        JOptionPane.showMessageDialog(null, "Documento repetido no puede ser ingresado", "Aviso", JOptionPane.ERROR_MESSAGE);
                        break;
                    }
                }
            }
        }
        return validar;
    }
    
    /**
     * Totals by column title. Only Monto adds anything, summing debe over every detail line of
     * every row, so any other column gives 0.
     */
    public Double Sum(int col) {
        double sum = 0;
        
        for (int i = 0; i < dataList.size(); i++) {
            Compras compra = (Compras) dataList.get(i).getObject();

            switch (this.getColumnName(col)) {
                case "Monto":
                    for (DetalleCompra detalle : compra.getDetalleCompraList()) {
                        sum += detalle.getDebe();
                    }
                    break;
            }
        }
        return sum;
    }

}
