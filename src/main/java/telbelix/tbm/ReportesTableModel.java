/*
 * Manages report entries stored as Propiedades in the REPORTE group. cargarDatos loads that group,
 * and Save tags NEW rows with REPORTE before the superclass saves them. removeRow passes the
 * entity id to the base removal only for rows in state NONE or UPDATE.
 */
package telbelix.tbm;

import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.com.DBM;
import telbelix.ent.Propiedades;
import telbelix.enu.TipoGrupo;

public class ReportesTableModel extends DynamicTableModel {

    public ReportesTableModel() {
        super(Propiedades.class, DBM.getDataBaseManager());
    }

    @Override
    public void removeRow(int row) {
        // Rows in state NONE or UPDATE pass their idpropiedad; a row in any other state passes 0,
        // so its id is never unboxed.
        if (this.dataList.get(row).getState() != DataState.NONE
                && this.dataList.get(row).getState() != DataState.UPDATE) 
        {
            super.removeRow(row, 0);
        } else {
            Propiedades propiedad = (Propiedades) this.dataList.get(row).getObject();                               
            int id = propiedad.getIdpropiedad();
            super.removeRow(row, id);
        }
    }    
    
    @Override
    public void cargarDatos() {
        Query qr = DBM.getEntityManager().
                createQuery("SELECT p FROM Propiedades p WHERE p.grupo = :grupo", Propiedades.class);
        qr.setParameter("grupo", TipoGrupo.REPORTE.getValue());        
        super.cargarDatos(qr);
    }

    @Override
    public void Save() {
        for (int i = 0; i < this.dataList.size(); i++) {
            Propiedades propiedad = (Propiedades) this.dataList.get(i).getObject();
            if (this.dataList.get(i).getState() == DataState.NEW) {
                propiedad.setTipoGrupo(TipoGrupo.REPORTE);
            }
        }
        super.Save();
    }

}
