/*
 * Table model whose rows are loaded through the shared DBM database manager and whose cells are
 * editable only for level-1 Cuentas rows or in column 2.
 */
package telbelix.tbm;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.com.DBM;
import telbelix.ent.Cuentas;

public class CuentasTableModel extends DynamicTableModel{

    public CuentasTableModel(Class dClass) {
        super(dClass, DBM.getDataBaseManager());
    }

    public CuentasTableModel(Class dClass, boolean filtro) {
        super(dClass, filtro, DBM.getDataBaseManager());
    }

    public boolean isCellEditable(int row, int column) {
        // Each row's wrapped object must be a Cuentas, or this cast throws.
        Cuentas cuenta = (Cuentas) dataList.get(row).getObject();

        // A missing level counts as 0, so such a row is editable only in column 2.
        int nivel = 0;
        if (cuenta.getIdnivel() != null) {
            nivel = cuenta.getIdnivel().getNivel();
        }

        if (nivel == 1 || column == 2) {
            return true;
        } else {
            return false;
        }
    }

}
