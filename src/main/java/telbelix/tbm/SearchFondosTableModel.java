/*
 * Read-only table of Contribuyentes listing code, name and NIT in that order; edits through
 * setValueAt are ignored.
 */
package telbelix.tbm;

import java.util.ArrayList;

import nescer.table.mod.ListTableModel;

import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;

public class SearchFondosTableModel extends ListTableModel {
        
    public SearchFondosTableModel(){
        
        setVarList(Contribuyentes.class, DBM.getDataBaseManager());
        // Starts from an empty list, so the table begins with no rows instead of a null list.
        this.dataList = new ArrayList<>();
        this.columnNames = new String[3];
        this.columnNames[0] = "Código";
        this.columnNames[1] = "Nombre";
        this.columnNames[2] = "NIT";
        this.columnTitles = columnNames;
        
    }
           
    @Override
    public Class getColumnClass(int column) {
        switch (column) {               
            case 0: return String.class;            
            case 1: return String.class;
            case 2: return String.class;        
            // An index outside the three columns yields null.
            default: return null;
        }
    }
        
    @Override
    public Object getValueAt(int row, int column) {
        Contribuyentes fondo = (Contribuyentes)this.dataList.get(row);            
        
        switch (column) {
            case 0:                 
                    return fondo.getCodigo();                
            case 1:                 
                    return fondo.getNombre();                
            case 2:                 
                    return fondo.getNit();                
            default: return null;
        }        
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
    }            
}
