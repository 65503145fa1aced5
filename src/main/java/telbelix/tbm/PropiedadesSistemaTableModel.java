/*
 * Backs a three-column table of Propiedades rows showing description, value and type. cargarDatos
 * loads system properties whose type is DATO together with every user property, sorted by group
 * and then description. Cell edits go through setValueAt, which writes one entity field, flags the
 * row with setUpdate and fires a cell event. isCellEditable decides per row which columns may
 * change: system rows only their value, user and EMPTY rows every column. System descriptions are
 * stored as keys and shown through getDescripcion as readable labels.
 */
package telbelix.tbm;

import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.com.DBM;
import telbelix.ent.Propiedades;
import telbelix.enu.TipoGrupo;
import telbelix.enu.TipoPropiedad;

public class PropiedadesSistemaTableModel extends DynamicTableModel{
    
    public PropiedadesSistemaTableModel() {        
        // Registers Propiedades as the row entity with the shared database manager before the
        // columns and id key are set by hand below.
        setVarList(Propiedades.class, DBM.getDataBaseManager(),false);
        
        this.columnNames = new String[3];
        this.columnNames[0] = "Descripción";
        this.columnNames[1] = "Valor";
        this.columnNames[2] = "Tipo";        
        this.columnTitles = columnNames;
        setIdKey("idpropiedad");
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        Propiedades propiedad = (Propiedades)dataList.get(row).getObject();        
        // An EMPTY row is editable in any column, a SISTEMA row only in column 1 (the value), and
        // a USUARIO row in all three; a row of any other group is read-only. For example, a
        // SISTEMA row at column 0 gives false.
        return (dataList.get(row).getState() == DataState.EMPTY || (propiedad.getTipoGrupo() == TipoGrupo.SISTEMA && column == 1) || propiedad.getTipoGrupo() == TipoGrupo.USUARIO);
    }
    
    @Override
    public Class getColumnClass(int column) {
        // Every column reports String.class, so Swing uses its default string renderer and editor
        // for all three.
        switch (column) {               
            case 0: return String.class;            
            case 1: return String.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Propiedades propiedad = (Propiedades)dataList.get(row).getObject();        
        switch (column) {
            case 0:                 
                // System descriptions hold a key such as "empresa" that is translated for display;
                // user descriptions are shown as typed.
                if (propiedad.getTipoGrupo() == TipoGrupo.SISTEMA)
                    return getDescripcion(propiedad.getDescripcion());                 
                else
                    return propiedad.getDescripcion();
            case 1:                 
                return propiedad.getValor();
            case 2:                 
                return propiedad.getTipo();
            default:
                return null;
        }
    }    
    
    @Override
    public void setValueAt(Object value, int row, int column) {        
        // Each branch writes one field, flags the row as changed with setUpdate and notifies
        // listeners about that single cell; columns outside 0 to 2 are ignored. value.toString()
        // throws NullPointerException on a null value.
        Propiedades propiedad = (Propiedades)this.dataList.get(row).getObject();            
        switch (column){
            case 0: 
                propiedad.setDescripcion(value.toString());
                setUpdate(row);
                this.fireTableCellUpdated(row,column);
                break;            
            case 1: 
                propiedad.setValor(value.toString());
                setUpdate(row);
                this.fireTableCellUpdated(row,column);
                break;
            case 2: 
                // The type column expects a TipoPropiedad; any other value fails this cast with
                // ClassCastException.
                propiedad.setTipo((TipoPropiedad)value);
                setUpdate(row);
                this.fireTableCellUpdated(row,column);
                break;
        }
        
    }
    
    @Override
    public void cargarDatos() {
        clearData();
        Query qr = DBM.getEntityManager().
                createQuery("SELECT p FROM Propiedades p WHERE "
                + "(p.grupo = :grupo1 AND p.tipo = :tipo1) OR (p.grupo = :grupo2)"
                + " ORDER BY p.grupo, p.descripcion" ,Propiedades.class);                
        // With the enum values bound, the filter keeps system rows of type DATO plus every user
        // row.
        qr.setParameter("grupo1", TipoGrupo.SISTEMA.getValue());    
        qr.setParameter("tipo1", TipoPropiedad.DATO.getValue());        
        qr.setParameter("grupo2", TipoGrupo.USUARIO.getValue());        
        // The user group value is cast to short before being handed to setParameterField under the
        // grupo field name.
        setParameterField("grupo", (short)TipoGrupo.USUARIO.getValue());        
        super.cargarDatos(qr);        
    }
        
    private String getDescripcion(String descripcion){
        // Maps the two known system keys to labels; any other key yields null, which a default
        // JTable renderer shows as an empty cell. A null descripcion would throw
        // NullPointerException, since a switch on a String dereferences it.
        switch (descripcion){
            case "empresa": return "Nombre de la Empresa";
            case "reportespath": return "Ubicación de Libros e Informes";
            default: return null;
        }
    }
}
