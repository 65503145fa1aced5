/*
 * Edits the user-group Propiedades through the generic dynamic table model. cargarDatos loads only
 * rows whose grupo equals the USUARIO value, and Save stamps that same group onto every NEW row
 * before delegating, so rows added here match the filter on the next load.
 */
package telbelix.tbm;

import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.com.DBM;
import telbelix.ent.Propiedades;
import telbelix.enu.TipoGrupo;

public class PropiedadesTableModel extends DynamicTableModel{    
    private boolean readOnly;
    public PropiedadesTableModel() {
        super(Propiedades.class,DBM.getDataBaseManager());
    }
        
    @Override
    public void cargarDatos() {        
        Query qr = DBM.getEntityManager().
                createQuery("SELECT p FROM Propiedades p WHERE p.grupo = :grupo",Propiedades.class);
        qr.setParameter("grupo", TipoGrupo.USUARIO.getValue());
        super.cargarDatos(qr);
    }
    
    @Override
    public void Save() {
        // Se debe establecer el grupo para las nuevas filas.
        for(int i=0; i<this.dataList.size(); i++){
            Propiedades propiedad = (Propiedades)this.dataList.get(i).getObject();            
            if (this.dataList.get(i).getState() == DataState.NEW){
                propiedad.setTipoGrupo(TipoGrupo.USUARIO);
            }
        }
        super.Save();
    }
    
}
