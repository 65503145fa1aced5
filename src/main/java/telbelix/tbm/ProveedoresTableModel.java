/*
 * Table model for Proveedores that checks NIT uniqueness before saving. Save walks every row,
 * assigns the session contribuyente to NEW rows and asks the database for another supplier with
 * the same nit. The first match shows a warning dialog and stops the whole save; when no row
 * matches, the superclass saves all rows.
 */
package telbelix.tbm;

import java.util.List;

import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Proveedores;

public class ProveedoresTableModel extends DynamicTableModel{    
    
    public ProveedoresTableModel(){
        super(Proveedores.class,DBM.getDataBaseManager());
    }
        
    @Override
    public void Save() {
        boolean save = true;
        for (int i = 0; i < this.dataList.size(); i++) {
                int id = 0;
                Proveedores proveedor = (Proveedores) this.dataList.get(i).getObject();
                if (this.dataList.get(i).getState() == DataState.NEW) {
                    proveedor.setIdcontribuyente(Sesion.getInstance().getContribuyente());
                }

                // A new row has a null id, so 0 is used; the exclusion then skips only a stored
                // supplier whose id is 0. For an existing row with id 7, the query ignores that
                // row itself and finds only other suppliers with the same nit.
                if(proveedor.getIdproveedor() != null) {
                    id = proveedor.getIdproveedor();
                }

                Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Proveedores p WHERE p.nit = :nit AND p.idproveedor != :id");
                qr.setParameter("nit",  proveedor.getNit());
                qr.setParameter("id",id);


                List<Object> detalle = qr.getResultList();
                if(!detalle.isEmpty()){
                    save = false;
                    JOptionPane.showMessageDialog(null, "El nit " + proveedor.getNit() + " del proveedor " + proveedor.getNombre() + " ya existe. No puede repetirse", "Aviso", JOptionPane.WARNING_MESSAGE);
                    // Returning here leaves the rows before this one with their contribuyente set
                    // in memory, but nothing is saved.
                    return;
                }
            }
        if(save)
            super.Save();                
    }
  
}
