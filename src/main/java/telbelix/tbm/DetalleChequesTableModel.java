/*
 * Edits a bank movement's cheque detail entries in a two-column text table, where column 0 maps to
 * descripcion and column 1 to valor. cargarDatos replaces the rows with those of one MovBanco.
 * Save links new rows to the given movement before the base class persists them.
 */
package telbelix.tbm;

import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.com.DBM;
import telbelix.ent.DetalleCheques;
import telbelix.ent.MovBanco;

public class DetalleChequesTableModel extends DynamicTableModel {

    public DetalleChequesTableModel() {
        setVarList(DetalleCheques.class, DBM.getDataBaseManager(), false);

        columnNames = new String[2];
        columnNames[0] = "Descripción";
        columnNames[1] = "Ubicación";        
        columnTitles = columnNames;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;

    }

    @Override
    public Class getColumnClass(int column) {
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetalleCheques detalle = (DetalleCheques) dataList.get(row).getObject();

        switch (column) {
            case 0:
                return detalle.getDescripcion();
            case 1:
                return detalle.getValor();
        }

        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DetalleCheques detalle = (DetalleCheques) dataList.get(row).getObject();

        switch (column) {
            case 0:
                detalle.setDescripcion(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                detalle.setValor(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            
        }

    }

    public void cargarDatos(MovBanco idmovbanco) {
        // Existing rows are cleared before the query, so only this movement's entries remain.
        clearData();
        Query qr = DBM.getEntityManager().createQuery("SELECT p FROM DetalleCheques p WHERE p.idmovbanco = :idmovbanco", DetalleCheques.class);
        qr.setParameter("idmovbanco", idmovbanco);
        super.cargarDatos(qr);
    }

    public void Save(MovBanco mov) {
        for (int i = 0; i < dataList.size(); i++) {
            DetalleCheques detalle = (DetalleCheques) dataList.get(i).getObject();
            // Only NEW rows are given the movement; loaded rows keep the one they have.
            if (dataList.get(i).getState() == DataState.NEW) {
              detalle.setMovbanco(mov);
            }         
        }
        super.Save(); 
    }
    
    @Override
    public void removeRow(int row) {
        
    }

}
