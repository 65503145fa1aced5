/*
 * Read-only list of the accounts at the session's maximum level for the session contribuyente,
 * showing name, code and type description. The constructor sets read-only mode, isCellEditable
 * always returns false, and setValueAt does nothing. cargarDatos runs the named query
 * Cuentas.findByIdnivel and replaces the row list with its result.
 */
package telbelix.tbm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Cuentas;

public class SearchCuentasTableModel extends ListTableModel {
           
    public SearchCuentasTableModel(){
        
        setVarList(Cuentas.class, DBM.getDataBaseManager());
        this.columnNames = new String[3];
        this.columnNames[0] = "Cuenta";
        this.columnNames[1] = "Código";
        this.columnNames[2] = "Tipo";
        this.columnTitles = columnNames;
        setReadOnly(true);
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
    
    @Override
    public Class getColumnClass(int column) {
        switch (column) {               
            case 0: return String.class;            
            case 1: return String.class;
            case 2: return String.class;        
            // Any column beyond the three returns null as its class.
            default: return null;
        }
        
    }
        
    @Override
    public Object getValueAt(int row, int column) {
        Cuentas cuenta = (Cuentas)this.dataList.get(row);            
        
        switch (column) {
            case 0:                 
                    return cuenta.getNombre();                
            case 1:                 
                    return cuenta.getCodigo();                
            case 2:                 
                    // Reads the description through the account's type, so every loaded account
                    // must have a non-null idtipo or this throws NullPointerException.
                    return cuenta.getIdtipo().getDescripcion();                
            default: return null;
        }        
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
    }
    
    @Override
    public void cargarDatos() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        clearData();        
        try{
        
            // The named query runs on the shared EntityManager from DBM, with idnivel bound to
            // Sesion.getMaxNivel() and idcontribuyente bound to the session contribuyente.
            Query qr = DBM.getEntityManager().
                createNamedQuery("Cuentas.findByIdnivel",Cuentas.class);
            qr.setParameter ("idnivel",Sesion.getMaxNivel());
            qr.setParameter("idcontribuyente",Sesion.getInstance().getContribuyente());
            // The result replaces dataList and the table is redrawn; on failure the error is only
            // logged.
            this.dataList = qr.getResultList();  

            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchBancosTableModel.class.getName()).log(Level.SEVERE, null, ex);
            
        } finally {
            em.close();            
        }    
    }
}
