/*
 * Lists and edits contributors, with a column linking each one to a root contributor from which
 * its NIT, business name and type are copied. Deleting goes through removeRow, which removes
 * stored contributors only when no account, client or supplier refers to them and they are not the
 * session's current contributor. Save stamps new rows with the company fund type, checks that
 * every row without a root has a NIT no other contributor uses, and calls the base class save only
 * when no duplicate turns up.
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
import telbelix.ent.Contribuyentes;
import telbelix.enu.TipoC;
import telbelix.enu.TipoFondo;

public class EmpresasTableModel extends DynamicTableModel
{
    /**
     * Read-only flag held in this class; setReadOnly writes it without calling the base class, and
     * isCellEditable reads it.
     */
    private boolean readOnly;
    
    public EmpresasTableModel() 
    {
	super();
	setVarList(Contribuyentes.class, DBM.getDataBaseManager(), false);
        
        columnNames = new String[] {"Contribuyente", "Código", "Nombre Comercial", "Razón Social", "NIT", "Dirección", "Tipo"};
	readOnly = false;
        columnTitles = columnNames;
	setIdKey("idcontribuyente");
    }

    @Override
    public boolean isCellEditable(int row, int col) 
    {
	// Every column is editable unless the read-only flag is set.
	return !readOnly;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getColumnClass(int column) 
    {
	switch (column) {
	    case 0: {
		return Contribuyentes.class;
	    }
	    default: {
		return String.class;
	    }
	}
    }

    @Override
    public Object getValueAt(int row, int col) 
    {
	Contribuyentes contribuyente = (Contribuyentes) dataList.get(row).getObject();
	switch (col) 
        {
            case 0: {
                return contribuyente.getIdraiz();
            }
            case 1: {
                return contribuyente.getCodigo();
            }
            case 2: {
                return contribuyente.getNombre();
            }
            case 3: {
                return contribuyente.getRazonSocial();
            }
            case 4: {
                return contribuyente.getNit();
            }
            case 5: {
                return contribuyente.getDireccion();
            }
            case 6: {
                return contribuyente.getTipoC().toString();
            }
	    default: {
		return null;
	    }
	}
    }

    @Override
    public void setValueAt(Object value, int row, int col) 
    {
	Contribuyentes contribuyente = (Contribuyentes) dataList.get(row).getObject();
	switch (col) {
            case 0: {
                // Choosing a root copies its NIT, business name and type onto this contributor;
                // clearing the root leaves those values as they were.
                if (value != null)
                {
                    contribuyente.setIdraiz((Contribuyentes)value);
                    contribuyente.setNit(contribuyente.getIdraiz().getNit());
                    contribuyente.setRazonSocial(contribuyente.getIdraiz().getRazonSocial());
                    contribuyente.setTipoC(contribuyente.getIdraiz().getTipoC());
                }
                else
                {
                    contribuyente.setIdraiz(null);
                }
                setUpdate(row);
                fireTableCellUpdated(row, col);
                // The copied cells are found by their titles, so renaming those titles would stop
                // them being refreshed.
                fireTableCellUpdated(row, findColumn("NIT"));
                fireTableCellUpdated(row, findColumn("Razón Social"));
                fireTableCellUpdated(row, findColumn("Tipo"));
                break;
            }
            case 1: {
                contribuyente.setCodigo(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, col);
                break;
            }
            case 2: {
                contribuyente.setNombre(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, col);
                break;
            }
            case 3: {
                contribuyente.setRazonSocial(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, col);
                break;
            }
            case 4: {
                contribuyente.setNit(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, col);
                break;
            }
            case 5: {
                contribuyente.setDireccion(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, col);
                break;
            }
            case 6: {
                // The editor for this column must supply a TipoC value; anything else fails the
                // cast.
                contribuyente.setTipoC((TipoC)value);
                setUpdate(row);
                fireTableCellUpdated(row, col);
                break;
            }
	}
    }

    @Override
    public void setReadOnly(boolean readOnly) {
	this.readOnly = readOnly;
    }

    @Override
    public void removeRow(int row) {

        // Rows in NONE or UPDATE state carry a stored id and are checked for references before
        // removal; rows in any other state are dropped with id 0.
        if (dataList.get(row).getState() == DataState.NONE || dataList.get(row).getState() == DataState.UPDATE )
	{
		Contribuyentes contribuyente = (Contribuyentes) dataList.get(row).getObject();
		int id = contribuyente.getIdcontribuyente();

		// Detaches every managed entity so the query results are built fresh instead of being
		// resolved to instances already held in the persistence context.
		DBM.getEntityManager().clear();

		// Returns the id when any account, client or supplier points at this contributor, so an
		// empty result means it is unreferenced.
		Query qc = DBM.getEntityManager().createQuery("SELECT c.idcontribuyente FROM Contribuyentes c WHERE c.idcontribuyente in (Select Max(cu.idcontribuyente.idcontribuyente) FROM Cuentas cu WHERE cu.idcontribuyente.idcontribuyente = :idcontribuyente) "
		+ " OR c.idcontribuyente in (Select cl.idcontribuyente.idcontribuyente FROM Clientes cl WHERE cl.idcontribuyente.idcontribuyente = :idcontribuyente) "
		+ " OR c.idcontribuyente in (Select p.idcontribuyente.idcontribuyente FROM Proveedores p WHERE p.idcontribuyente.idcontribuyente = :idcontribuyente) ");
		qc.setParameter("idcontribuyente", id);
		List<Object> detalle = qc.getResultList();

                // The contributor selected in the session is kept even when nothing refers to it.
                if (detalle.isEmpty() && (Sesion.getInstance().getContribuyente() == null || Sesion.getInstance().getContribuyente().getIdcontribuyente() != id))
		{
			super.removeRow(row, id);
		}
		else 
		{
			JOptionPane.showMessageDialog(null, "El Contribuyente no puede ser eliminado", "Aviso",JOptionPane.WARNING_MESSAGE); 
		}
	}
	else
	{
		super.removeRow(row, 0);
	}
    }

    @Override
    public void Save() 
    {
	Boolean save = true;
	for (int i = 0; i < dataList.size(); i++)
	{
            Contribuyentes contribuyente = (Contribuyentes) dataList.get(i).getObject();
            // New rows get the company fund type before the NIT check runs.
            if (dataList.get(i).getState() == DataState.NEW)
            {
                contribuyente.setTipo(TipoFondo.EMPRESA);
            }
            // Rows with a root are not checked, since column 0 copies the root's NIT onto them and
            // the query would find the root itself.
            if (contribuyente.getIdraiz() == null )
            {
		DBM.getEntityManager().clear();

		Query qc = DBM.getEntityManager().createQuery("SELECT c FROM Contribuyentes c WHERE c.nit = :nit And c.idcontribuyente != :idcontribuyente");
		qc.setParameter("nit", contribuyente.getNit());
		// An unsaved contributor has no id, so 0 is bound for the exclusion instead.
		int id = 0;
		if (contribuyente.getIdcontribuyente() != null)
		{
			id = contribuyente.getIdcontribuyente();
		}

		qc.setParameter("idcontribuyente", id);
		List<Object> detalle = qc.getResultList();

		// The first duplicate shows a warning and ends the loop with save false, so nothing is
		// written and later rows are neither checked nor stamped.
		if (detalle.isEmpty() == false)
		{
                    save = false;
                    JOptionPane.showMessageDialog(null, "El nit " + contribuyente.getNit()+" del contribuyente " + contribuyente.getNombre() + " ya existe. No puede repetirse", "Aviso",JOptionPane.WARNING_MESSAGE); 
                    break;
		}
		else
		{
                    save = true;
		}
            }
		
	}

	if (save)
	{
		super.Save();
	}

	
    }
}
