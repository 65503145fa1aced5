/*
 * Read-only search results of bank movements for one account. cargarDatos queries MovBanco rows in
 * an inclusive date range for the given account, keeping accounts that belong to the session
 * contribuyente or to none. It orders them by date and then number and replaces the row list with
 * the result. getValueAt renders each movement as date text, account, document type text, number
 * and amount, and setValueAt ignores edits.
 */
package telbelix.tbm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Bancos;
import telbelix.ent.Documentos;
import telbelix.ent.MovBanco;

public class SearchBancosTableModel extends ListTableModel {
       
    public SearchBancosTableModel(){        
        setVarList(MovBanco.class,DBM.getDataBaseManager());
        this.columnNames = new String[5];
        this.columnNames[0] = "Fecha";
        this.columnNames[1] = "Cuenta";
        this.columnNames[2] = "Documento";
        this.columnNames[3] = "Número";
        this.columnNames[4] = "Monto";
        this.columnTitles = columnNames;        
    }
           
    @Override
    public Class getColumnClass(int column) {
        switch (column) {               
            case 0: return String.class;            
            case 1: return Bancos.class;
            case 2: return Documentos.class;
            case 3: return Long.class;
            case 4: return Double.class;
            default: return String.class;
        }
                
    }    
        
    @Override
    public Object getValueAt(int row, int column) {
        // Rows here are the entities themselves, not wrappers as in the dynamic models.
        MovBanco movBanco = (MovBanco)this.dataList.get(row);        
        switch (column) {
            case 0:                 
                // The pattern gives a two-digit day, the abbreviated month name in the default
                // locale and a four-digit year. A new formatter per call means no SimpleDateFormat
                // instance is shared, since that class is not thread-safe.
                SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MMM-yyyy");
                if (movBanco.getFecha() != null)
                    return formatoFecha.format(movBanco.getFecha());
                break;                
            case 1:                 
                return movBanco.getBanco();                
            case 2:                 
                return movBanco.getTipoDocBanco().toString();
            case 3:                 
                return movBanco.getNumero();
            case 4:                 
                // The amount adds egreso and ingreso, so a movement with egreso 0 and ingreso 150
                // shows 150.
                return movBanco.getEgreso()+movBanco.getIngreso();
            default: return null;
        }
        return movBanco.getBanco();
    }
    
    /**
     * Edits are discarded, so the results can only be browsed.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {                
    }
        
    @Override
    public String getModelName(){
        return "SearchBancos";
    }    
    
    public void cargarDatos(Date fecha1, Date fecha2, Bancos cuenta){
                
        // A private EntityManager runs the query and is closed in finally, which leaves the loaded
        // movements detached afterwards.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        clearData();
        
        try{
        
            Query qr = em.createQuery("SELECT m FROM MovBanco m WHERE m.fecha Between :fecha1 AND :fecha2 AND m.idcuenta = :cuenta AND "
                    + "(m.idcuenta.idcontribuyente = :contribuyente or m.idcuenta.idcontribuyente is null)  Order by m.fecha, m.numero",MovBanco.class);

            qr.setParameter("fecha1", fecha1);    
            qr.setParameter("fecha2", fecha2);       
            qr.setParameter("cuenta",cuenta);
            qr.setParameter("contribuyente",Sesion.getInstance().getContribuyente());

            // The result list replaces dataList outright, and fireTableDataChanged redraws the
            // whole table; if the query fails, the error is only logged.
            this.dataList = qr.getResultList();  

            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchBancosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();            
        }    
    }
}
