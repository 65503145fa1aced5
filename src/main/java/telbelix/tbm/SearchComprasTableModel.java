/*
 * Read-only list of purchases recorded on one date for the session period and contribuyente.
 * cargarDatos loads the Compras into the row list, ordered by document date, series and number.
 * getValueAt shows each purchase's document date, supplier, document, number, series and a total
 * computed by getMonto. getMonto sums the debe field of the purchase's DetalleCompra rows with its
 * own query on the shared EntityManager.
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
import telbelix.ent.Compras;
import telbelix.ent.Documentos;
import telbelix.ent.Proveedores;

public class SearchComprasTableModel extends ListTableModel {
       
    public SearchComprasTableModel(){        
        setVarList(Compras.class,DBM.getDataBaseManager());
        this.columnNames = new String[6];
        this.columnNames[0] = "Fecha";
        this.columnNames[1] = "Proveedor";
        this.columnNames[2] = "Documento";
        this.columnNames[3] = "Número";
        this.columnNames[4] = "Serie";
        this.columnNames[5] = "Monto";
        this.columnTitles = columnNames;        
    }
           
    @Override
    public Class getColumnClass(int column) {
        switch (column) {               
            // Column 4, the series, uses the String default.
            case 0: return String.class;            
            case 1: return Proveedores.class;
            case 2: return Documentos.class;
            case 3: return Long.class;
            case 5: return Double.class;
            default: return String.class;
        }
                
    }    
        
    @Override
    public Object getValueAt(int row, int column) {
        Compras compra = (Compras)this.dataList.get(row);        
        switch (column) {
            case 0:                 
                // The same day, abbreviated month and year pattern as the bank search, built per
                // call.
                SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MMM-yyyy");
                if (compra.getFechaDoc() != null)
                    return formatoFecha.format(compra.getFechaDoc());
                break;                               
            case 1:                 
                return compra.getIdproveedor();                
            case 2:                 
                return compra.getIddocumento();
            case 3:                 
                return compra.getNumero();
            case 4:                 
                return compra.getSerie();
            case 5:                 
                // The amount is not stored on the purchase; it is queried each time this cell is
                // requested, so each drawn row costs one database round trip.
                return getMonto(compra);
            default: return null;
        }
        return compra.getIdproveedor();
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {                
    }
        
    @Override
    public String getModelName(){
        return "SearchCompras";
    }    
    
    public void cargarDatos(Date fecha1){
                
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        clearData();        
        try{
            // c.fecha must equal fecha1 exactly, so this filters on a single date rather than a
            // range.
            Query qr = em.createQuery("SELECT c FROM Compras c WHERE c.idperiodo = :idperiodo AND "
                    + " c.idcontribuyente = :idcontribuyente AND c.fecha = :fecha Order by c.fechaDoc, c.serie, c.numero",Compras.class);
            qr.setParameter("idcontribuyente",Sesion.getInstance().getContribuyente());            
            qr.setParameter("idperiodo",Sesion.getInstance().getPeriodo());  
            qr.setParameter("fecha", fecha1);
            // The result list replaces dataList and the whole table is redrawn; on failure the
            // error is only logged.
            this.dataList = qr.getResultList();  
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchBancosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();            
        }    
    }
    
    private double getMonto(Compras compra){
        double monto = 0.0;
        
        // Clearing the shared EntityManager detaches every entity it currently manages, which
        // affects any other code holding entities obtained through DBM.getEntityManager().
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().
                createQuery("SELECT SUM(d.debe) FROM DetalleCompra d WHERE d.compra = :compra");    
        
        qr.setParameter("compra", compra);
        // SUM devuelve null cuando la compra no tiene detalle
        Double suma = (Double)qr.getSingleResult();
        // For detail lines with debe 100.0 and 50.5 the sum is 150.5; a null sum leaves monto at
        // 0.0.
        if (suma != null)
            monto = suma;
        return monto;
    }
    
}
