/*
 * A table model that shows and edits the nit, name and address of one supplier or one customer in
 * a fixed grid of three rows and two columns. Column 0 holds the labels and column 1 holds the
 * field keys. The class passed to the constructor decides which entity type every read, write and
 * check works on. DataValidate rejects a nit that another record of the same type already uses,
 * and persists the entity when it has no id yet.
 */
package telbelix.spm;

import java.util.List;

import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;
import nescer.table.utl.SpanCellRenderer;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Clientes;
import telbelix.ent.Proveedores;

public class ProvCliSpanModel extends SpanModel {

    /**
     * Holds 1 when the model was built for Proveedores and 2 for any other class. Every getter,
     * setter and DataValidate branch casts the shared object according to this value.
     */
    int tipo;

    public ProvCliSpanModel(Class clase, Object dato) {
        // Column 0 holds the label text and column 1 holds the field keys "nit", "nombre" and
        // "direccion" used by getValueAt and setValueAt.
        super(new String[]{"Col1", "Col2"}, clase);

        addToLabelMap(0, 0, " Nit:");
        addToDataMap(0, 1, "nit");

        addToLabelMap(1, 0, " Nombre:");
        addToDataMap(1, 1, "nombre");

        addToLabelMap(2, 0, " Dirección:");
        addToDataMap(2, 1, "direccion");

        setCellEditor();
        setCellRenderer();
        clearData();

        if (clase == Proveedores.class) {
            tipo = 1;
        } else {
            tipo = 2;
        }

        // This must run after tipo is set, because setData casts the data to the type that tipo
        // selects. Passing an object of the other entity type throws ClassCastException.
        setData(dato);
    }

    /**
     * The count is fixed at three to match the three label and data rows mapped in the
     * constructor.
     */
    public int getRowCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        } else {
            // The key is null for cells with no data mapping, and those cells show null.
            String dato = getDataMap(row, column);
            if (dato == null) {
                return null;
            }
            // For example, row 1, column 1 maps to "nombre", so with tipo 2 this returns the
            // customer's name.
            switch (dato) {
                case "nit":
                    if (tipo == 1) {
                        return getProveedor().getNit();
                    } else {
                        return getCliente().getNit();
                    }
                case "nombre":
                    if (tipo == 1) {
                        return getProveedor().getNombre();
                    } else {
                        return getCliente().getNombre();
                    }
                case "direccion":
                    if (tipo == 1) {
                        return getProveedor().getDireccion();
                    } else {
                        return getCliente().getDireccion();
                    }
                default:
                    return super.getValueAt(row, column);
            }
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Cells without a data mapping are ignored. Mapped cells call toString on the value, so
        // value must be non-null there.
        String dato = getDataMap(row, column);

        if (dato != null) {
            switch (dato) {
                case "nit":
                    if (tipo == 1) {
                        getProveedor().setNit(value.toString());
                    } else {
                        getCliente().setNit(value.toString());
                    }
                    fireTableRowsUpdated(row, row);
                    break;
                case "nombre":
                    if (tipo == 1) {
                        getProveedor().setNombre(value.toString());
                    } else {
                        getCliente().setNombre(value.toString());
                    }
                    fireTableRowsUpdated(row, row);
                    break;
                case "direccion":
                    if (tipo == 1) {
                        getProveedor().setDireccion(value.toString());
                    } else {
                        getCliente().setDireccion(value.toString());
                    }
                    fireTableRowsUpdated(row, row);
                    break;
                default:
                    super.setValueAt(value, row, column);
                    break;
            }
            // This event fires for every mapped cell, including cells handled by the superclass
            // branch.
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void clearData() {
        super.clearData();
    }

    public void setCellEditor() {
        cellEditor = new SpanCellEditor();
    }

    public void setCellRenderer() {
        cellRenderer = new SpanCellRenderer();
    }

    /**
     * Returns false and shows a warning when another record of the same type has the same nit.
     * Otherwise it creates the entity only if its id is still null, so an existing entity is not
     * written here.
     */
    public boolean DataValidate(String mensaje) {
        boolean save = true;
        if (tipo == 1) {
            Proveedores proveedor = (Proveedores) getObject();
            // A null id becomes 0, so the query for a new record matches every row with this nit
            // whose id is not 0.
            int id = proveedor.getIdproveedor() == null ? 0 : proveedor.getIdproveedor();
            // The session's taxpayer is set before the check, so a newly created supplier is
            // stored with it.
            proveedor.setIdcontribuyente(Sesion.getInstance().getContribuyente());
            //Verificamos que el nit no exista
            Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Proveedores p WHERE p.nit = :nit AND p.idproveedor != :id");
            qr.setParameter("nit", proveedor.getNit());
            qr.setParameter("id", id);
            List<Object> detalle = qr.getResultList();
            // For example, if the new nit is already held by the supplier with id 5, the list is
            // non-empty and nothing is saved.
            if (detalle.isEmpty() == false) {
                save = false;
                JOptionPane.showMessageDialog(null, "El nit " + proveedor.getNit() + " del proveedor " + proveedor.getNombre() + " ya existe. No puede repetirse", "Aviso", JOptionPane.WARNING_MESSAGE);
            } else {
                if (proveedor.getIdproveedor() == null) {
                    DBM.getJpaController(Proveedores.class).create(proveedor);
                }
            }
        } else {
            Clientes cliente = (Clientes) getObject();
            // The customer branch follows the same steps: a null id becomes 0, the taxpayer is
            // set, and the nit is checked before creating.
            int id = cliente.getIdcliente() == null ? 0 : cliente.getIdcliente();
            cliente.setIdcontribuyente(Sesion.getInstance().getContribuyente());
            //Verificamos que el nit no exista
            Query qr = DBM.getEntityManager().createQuery("SELECT c FROM Clientes c WHERE c.nit = :nit AND c.idcliente != :id");
            qr.setParameter("nit", cliente.getNit());
            qr.setParameter("id", id);
            List<Object> detalle = qr.getResultList();
            if (detalle.isEmpty() == false) {
                save = false;
                JOptionPane.showMessageDialog(null, "El nit " + cliente.getNit() + " del cliente " + cliente.getNombre() + " ya existe. No puede repetirse", "Aviso", JOptionPane.WARNING_MESSAGE);
            } else {
                if (cliente.getIdcliente() == null) {
                    DBM.getJpaController(Clientes.class).create(cliente);
                }
            }
        }
        return save;
    }

    /**
     * The cast is valid only while tipo is 1. getCliente below likewise needs tipo 2.
     */
    private Proveedores getProveedor() {
        return (Proveedores) getObject();
    }

    private Clientes getCliente() {
        return (Clientes) getObject();
    }

    private void setData(Object data) {
        if (tipo == 1) {
            setObject((Proveedores) data);
        } else {
            setObject((Clientes) data);
        }
    }
}
