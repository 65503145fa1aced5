/*
 * Builds a checklist of permissions for a group from the items of an application menu bar. The
 * constructor walks the menu once into a template list; addRow with EMPTY state then turns that
 * list into one row per menu item, marking items the group already has stored as checked. Ticking
 * and unticking the Seleccion column moves a row between states, and Save inserts newly ticked
 * permissions and deletes the stored ones that were unticked.
 */
package telbelix.tbm;

import static nescer.table.enu.DataState.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.bns.DetallePermisos;
import telbelix.com.DBM;
import telbelix.ent.Permisos;

public class PermisosTableModel extends DynamicTableModel {
    
    /**
     * Template rows taken from the menu, holding only description and permission key; addRow
     * copies them for each group and never stores them directly.
     */
    List<DetallePermisos> detalleList;
    
    public PermisosTableModel(JMenuBar jMenuBar) {
        setVarList(DetallePermisos.class, DBM.getDataBaseManager(),true);
        this.columnNames = new String[3];
        columnNames[0] = "filtro";
        columnNames[1] = "Descripcion";
        columnNames[2] = "Seleccion";
        this.columnTitles = columnNames;
        this.setIdKey("idpermiso");
        // Must run here, before any addRow, because addRow loops over the template list.
        obtenerPermisos(jMenuBar); //Obtiene la lista de permisos desde el menú.
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == 2) {
            return true;
        }
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        if (column == 2) {
            return Boolean.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetallePermisos detalle = (DetallePermisos) dataList.get(row).getObject();

        switch (column) {
            case 0:
                // Column 0 shows the filter string the row was added with, not a field of the
                // entity.
                return dataList.get(row).getIdfiltro();
            case 1:
                return detalle.getDescripcion();
            case 2:
                return detalle.isSelected();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {  
        if (column == 2) {
            DetallePermisos detalle = (DetallePermisos) dataList.get(row).getObject();
            // The value must be a non-null Boolean, since it is unboxed.
            boolean selected = ((Boolean) value);
            detalle.setSelected(selected);            
            
            if (!selected && dataList.get(row).getState() == NONE) {
                dataList.get(row).setState(UPDATE);
            }else if (selected && dataList.get(row).getState() == UPDATE) {
                dataList.get(row).setState(NONE);
            }else if (selected && dataList.get(row).getState() == EMPTY) {
                dataList.get(row).setState(NEW);
            }else if (!selected && dataList.get(row).getState() == NEW) {
                dataList.get(row).setState(EMPTY);
            }
            fireTableCellUpdated(row, column);
        }

    }

    @Override
    public void cargarDatos() {
        // Only clears the table; rows appear when addRow is called with a group.
        clearData();
    }

    @Override
    public void Save() {
        for (int i = 0; i < dataList.size(); i++) {
            Permisos permiso = ((DetallePermisos)dataList.get(i).getObject()).getPermiso();
            // A NEW row is inserted only while its permission has no id.
            if(dataList.get(i).getState() == NEW){
                if(permiso.getIdpermiso() == null){
                    DBM.getJpaController(Permisos.class).create(permiso);
                }
            }else if(dataList.get(i).getState() == UPDATE) {
                int idpermiso = permiso.getIdpermiso();
                DBM.getJpaController(Permisos.class).destroy(idpermiso);
            }
        }
    }
    
    @Override
    public void addRow(Object object,DataState state, String filtro){
        DetallePermisos newdetalle = (DetallePermisos)object;
        if(state == EMPTY){
            List<Permisos> permisosList = new ArrayList<>();
            // The group's stored permissions are loaded only when the group has an id; otherwise
            // every row starts unchecked.
            if(newdetalle.getPermiso().getGrupo().getIdgrupo() != null){
                Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Permisos p WHERE p.idgrupo = :grupo",Permisos.class);
                qr.setParameter("grupo", newdetalle.getPermiso().getGrupo());
                permisosList = qr.getResultList();
            }

            for (DetallePermisos detallepermiso : detalleList) {
                    DetallePermisos detalle = new DetallePermisos();
                    detalle.setDescripcion(detallepermiso.getDescripcion());
                    detalle.setPermiso(new Permisos());
                    detalle.getPermiso().setPermiso(detallepermiso.getPermiso().getPermiso());
                    detalle.getPermiso().setGrupo(newdetalle.getPermiso().getGrupo());
                    // By default each row gets a new unsaved Permisos for the group and state
                    // EMPTY; a stored permission with the same key replaces it, ticked and in NONE
                    // state.
                    DataState datastate = EMPTY;
                    for (int index = 0; index < permisosList.size(); index++) {
                        Permisos permiso = permisosList.get(index);
                        if(permiso.getPermiso().equals(detallepermiso.getPermiso().getPermiso()) ){
                            detalle.setPermiso(permiso);
                            detalle.setSelected(true);
                            datastate = NONE;
                            // Setting the index to the list size ends the search at the first
                            // match.
                            index = permisosList.size();
                        }
                    }
                super.addRow(detalle, datastate, filtro);
            }
        }
    }

    /**
     * Walks three menu levels: each element of the bar and each component below it are cast to
     * JMenu, and each component of those to JMenuItem, so the menu must have exactly that shape.
     */
    private void obtenerPermisos(JMenuBar jMenuBar) {
        detalleList = new ArrayList<>();
        MenuElement mtasks[] = jMenuBar.getSubElements();
        for (MenuElement mtask : mtasks) {
            JMenu task = (JMenu) mtask;
            Component mbands[] = task.getMenuComponents();
            for (Component mband : mbands) {
                JMenu band = (JMenu) mband;
                Component mbuttons[] = band.getMenuComponents();
                for (Component mbutton : mbuttons) {
                    JMenuItem button = (JMenuItem) mbutton;
                    // Items that are selected at this moment are left out; each other item adds a
                    // template whose description is "Menu.Item" and whose permission key is the
                    // item's component name.
                    if (!button.isSelected()) {
                        DetallePermisos detalle = new DetallePermisos();
                        detalle.setDescripcion(task.getText() + "." + button.getText());
                        detalle.setPermiso(new Permisos());
                        detalle.getPermiso().setPermiso(button.getName());
                        detalleList.add(detalle);
                    }
                }
            }
        }
    }
    
    public List<DetallePermisos> getPermisosList(){
        // Returns the internal list itself, so changes made by the caller affect the rows that
        // later addRow calls create.
        return detalleList;
    }
}
