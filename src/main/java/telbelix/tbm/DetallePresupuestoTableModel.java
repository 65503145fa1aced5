/*
 * Shows a budget as one row per results-type account of the session's contributor, in code order,
 * with an amount column editable only on accounts at the deepest level. cargarDatos must run
 * first: it builds the rows, reads the highest level into maxnivel, then replays the budget's
 * stored details through addCuenta, which adds each amount to the account's row and to every
 * ancestor row reached through idraiz. Edits in setValueAt push the difference up the same chain.
 * Save persists rows according to each row's DataState.
 */
package telbelix.tbm;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ctr.exceptions.IllegalOrphanException;
import telbelix.ctr.exceptions.NonexistentEntityException;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePresupuesto;
import telbelix.ent.NivelesTipoCuenta;
import telbelix.ent.Presupuestos;
import telbelix.enu.TipoClasificacion;

@SuppressWarnings("rawtypes")
public class DetallePresupuestoTableModel extends DynamicTableModel 
{
    /**
     * Highest level found in NivelesTipoCuenta, set by cargarDatos and left at 0 when no level
     * exists; rows whose account is at this level are the editable ones.
     */
    short maxnivel;
    
    public DetallePresupuestoTableModel() 
    {
        super.setVarList(DetallePresupuesto.class, DBM.getDataBaseManager(), false);
	columnNames = new String[3];
	columnNames[0] = "Código";
	columnNames[1] = "Cuenta";
	columnNames[2] = "Monto";
	columnTitles = columnNames;
	super.setIdKey("iddetalleprespuesto");
    }

    @Override
    public boolean isCellEditable(int row, int column) 
    {
        // Outside read-only mode, only the amount column can be edited, and only on deepest-level
        // rows, so parent accounts, whose amounts are sums, stay locked.
        if (isReadOnly())
	{
            return false;
	}
	else
	{
            switch(column)
            {
                case 2:
                {
                    return getNivel(row);
                }
                default:
                {
                    return false;
                }
            }
	}
    }

    //obtiene el tipo de datos de cada columna
    @Override
    public Class getColumnClass(int column) 
    {
        switch(column)
        {
            case 0:
            {
                return String.class;
            }
            case 1:
            {
                return String.class;
            }
            case 2:
            {
                return Double.class;
            }
            case 3:
            {
                return Double.class;
            }
	    default:
            {
                return null;
            }
        }
    }

    //Asigna a las celdas el valor de los datos
    @Override
    public Object getValueAt(int row, int column) 
    {
	DetallePresupuesto detalle = (DetallePresupuesto) dataList.get(row).getObject();
        
        if (detalle.getIdcuenta() != null)
        {
            switch(column)
            {
                case 0:
                {
                    return detalle.getIdcuenta().getCodigo();
                }
                case 1:
                {
                    // Deepest-level names are indented by five spaces so they read as children of
                    // the parent accounts above them.
                    if (getNivel(row))
                    {
                        return "     " + detalle.getIdcuenta().getNombre();
                    }
                    else
                    {
                        return detalle.getIdcuenta().getNombre();
                    }
                }
                case 2:
                {
                    return detalle.getMonto();
                }
                default:
                {
                        return null;
                }
            }
        }
        else
        {
            return null;
        }
	
    }

    //asigna los valores de las columnas
    @Override
    public void setValueAt(Object value, int row, int column) 
    {
	DetallePresupuesto detalle = (DetallePresupuesto) dataList.get(row).getObject();
        
        if (detalle.getIdcuenta() != null)
        {
            switch (column) 
            {
                case 2:
                {
                    // Text that Double.parseDouble rejects is ignored and the cell keeps its old
                    // amount.
                    if (isValid(value.toString()))
                    {
                        // A row built by cargarDatos with no stored detail becomes NEW on its
                        // first edit, so Save creates it instead of skipping it.
                        if (detalle.getIddetallepresupuesto() == null && dataList.get(row).getState() == DataState.NONE) {
                                dataList.get(row).setState(DataState.NEW);
                        }

                        double monto = Double.parseDouble(value.toString());

                        // The parent account is passed, not the row's own account, so only
                        // ancestors are adjusted here: the old amount is taken out of the chain,
                        // then the new one added. Changing 30 to 50 gives each ancestor -30 then
                        // +50, a net +20. The row itself is set directly below.
                        if (detalle.getMonto() != 0)
                        {
                            addCuenta(detalle.getIdcuenta().getIdraiz(), (-1*detalle.getMonto()), 0);
                        }
                        addCuenta(detalle.getIdcuenta().getIdraiz(), monto, 0);
                        
                        detalle.setMonto(monto);
                        setUpdate(row);
                        // Every row is repainted because ancestors anywhere in the table may have
                        // changed.
                        fireTableRowsUpdated(0, getRowCount() - 1);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void removeRow(int row) 
    {
        super.removeRow(row);
    }
    
    public List<DetallePresupuesto> getDetallePresupuesto()
    {
        List<DetallePresupuesto> detalleList = new ArrayList<>();
        for (StructTable data : dataList)
        {
            detalleList.add((DetallePresupuesto)data.getObject());
        }
        return detalleList;
    }
    
    /**
     * The budget and a 1-based order taken from the row position are set on every row before its
     * state decides what is persisted.
     */
    public void Save(Presupuestos presupuesto) throws NonexistentEntityException, IllegalOrphanException 
    {
        for (int i = 0; i < dataList.size(); i++)
        {
            DetallePresupuesto detalle = (DetallePresupuesto) dataList.get(i).getObject();
            detalle.setIdpresupuesto(presupuesto);
            detalle.setOrden((short)(i+1));
            // A NEW row is created only while it has no id; a NEW row that already holds an id is
            // neither created nor edited.
            if (dataList.get(i).getState() == DataState.NEW)
            {
                try{
                    if (detalle.getIddetallepresupuesto() == null)
                    {
                        DBM.getJpaController(DetallePresupuesto.class).create(detalle);
                    }
                }catch(Exception ex){throw ex;}
            }
            else if (dataList.get(i).getState() != DataState.NONE)
            {
                // States other than NEW and NONE are written back: an amount of exactly 0 deletes
                // the stored detail by its id, any other amount updates it. Rows in NONE are not
                // touched.
                try {
                    
                    if (detalle.getMonto() == 0)
                    {
                        DBM.getJpaController(DetallePresupuesto.class).destroy(detalle.getIddetallepresupuesto());
                    }
                    else
                    {
                        DBM.getJpaController(DetallePresupuesto.class).edit(detalle);
                    }
                    
                }catch(Exception ex){throw ex;}	    
            }
        }
    }
    
    /**
     * Adds the amount of every row, at every level.
     */
    public Double SumMonto()
    {
        double sum = 0;
        for (int i = 0; i < dataList.size(); i++)
        {
            DetallePresupuesto detalle = (DetallePresupuesto) dataList.get(i).getObject();
            sum += detalle.getMonto();
        }
        return sum;
    }
    
    private boolean isValid(String value)
    {
        try {
            Double.parseDouble(value);return true;
        }catch (NumberFormatException ex){}
        return false;
    }
    
    /**
     * Applies monto to cuenta and its ancestors, ancestors first. For C under B under A,
     * addCuenta(C, 50, 0) recurses to A, adds 50 to A, then B, then C, and returns A. The result
     * is the topmost ancestor, and a non-zero id is copied onto every row in the chain.
     */
    public Cuentas addCuenta(Cuentas cuenta, double monto, int id)
    {
        if (cuenta.getIdraiz() != null)
        {
            Cuentas cuentaRaiz = cuenta;
            cuenta = addCuenta(cuenta.getIdraiz(), monto, id);
            findCuenta(cuentaRaiz, monto, id);
        }
        else
        {
            findCuenta(cuenta, monto, id);
        }
        
        return cuenta;
    }
    
    /**
     * Scans all rows; every row whose account equals the given one gets saldo added, and also
     * receives id when id is not 0.
     */
    private void findCuenta(Cuentas cuenta, double saldo, int id)
    {
        for (int i = 0; i < dataList.size(); i++)
        {
            DetallePresupuesto detalle = (DetallePresupuesto) dataList.get(i).getObject();
            if (detalle.getIdcuenta().equals(cuenta))
            {
                if (id != 0)
                {
                    detalle.setIddetallepresupuesto(id);
                }
                detalle.setMonto(detalle.getMonto() + saldo);
            }
        }
    }
    
    public void cargarDatos(Presupuestos presupuesto)
    {
        super.clearData();
        
        maxnivel = 0;
        // MAX yields null when there are no levels, which keeps maxnivel at 0.
        Query qr = DBM.getEntityManager().createQuery("Select Max(n.nivel) From NivelesTipoCuenta n", NivelesTipoCuenta.class);
        Object niveles = qr.getSingleResult();
        if (niveles != null)
        {
            maxnivel = (short)niveles;
        }
        
        
        qr = DBM.getEntityManager()
        .createQuery("SELECT c FROM Cuentas c WHERE c.idcontribuyente = :idcontribuyente and c.idtipo.clasificacion = :clasificacion ORDER BY c.codigo");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("clasificacion", TipoClasificacion.RESULTADOS.getValue());
        
        List<Cuentas> cuentasList = qr.getResultList();
        
        for (Cuentas cuenta : cuentasList)
        {
            DetallePresupuesto detalle = new DetallePresupuesto();
            detalle.setIdcuenta(cuenta);
            // Each account gets a fresh, unsaved detail in state NONE; stored amounts are added
            // afterwards by cargarMontos.
            addRow(detalle, DataState.NONE);
        }
        cargarMontos(presupuesto);
    }
    
    /**
     * True when the row's account is at maxnivel; this decides both editability and indentation.
     */
    private boolean getNivel(int row)
    {
        DetallePresupuesto detalle = (DetallePresupuesto) dataList.get(row).getObject();
        return detalle.getIdcuenta().getIdnivel().getNivel().equals(maxnivel);
    }
    
    /**
     * Each stored detail is replayed through addCuenta with its own id, so the rows depend on
     * cargarDatos having just rebuilt them, since amounts are added to whatever is already there.
     */
    private void cargarMontos(Presupuestos presupuesto)
    {
        Query qr = DBM.getEntityManager().createQuery("SELECT d FROM DetallePresupuesto d WHERE d.idpresupuesto = :presupuesto");
        qr.setParameter("presupuesto", presupuesto);
        List<DetallePresupuesto> detalleList = qr.getResultList();
        
        for (DetallePresupuesto detalle : detalleList)
        {
            addCuenta(detalle.getIdcuenta(), detalle.getMonto(), detalle.getIddetallepresupuesto());
        }
    }
}
