/*
 * Shows one row per month of the session period for a bank account, with that month's final
 * balance, credit notes, debit notes and deposits in transit. Each row wraps a ListaSaldosC, which
 * pairs a FechaPeriodo month with an optional SaldoBanco. CargarMeses builds the month rows as
 * EMPTY, and cargarDatos fills in saved balances by matching each balance date to a month end.
 * Editing a month that has no balance creates one and marks the row NEW. Save(Bancos) then creates
 * the NEW balances and edits the UPDATE ones through the JPA controller, leaving rows in other
 * states untouched.
 */
package telbelix.tbm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Bancos;
import telbelix.ent.SaldoBanco;
import telbelix.enu.TipoDocBanco;
import telbelix.enu.TipoPartida;
import telbelix.utl.ListaSaldosC;

public class SaldosTableModel extends DynamicTableModel{
    
    public SaldosTableModel(){
        setVarList(SaldoBanco.class, DBM.getDataBaseManager(),false);
        
        this.columnNames = new String[5];
        this.columnNames[0] = "Mes";
        this.columnNames[1] = "Saldo Final";
        this.columnNames[2] = "Notas de Crédito";
        this.columnNames[3] = "Notas de Débito";
        this.columnNames[4] = "Depósitos en Transito";
        this.columnTitles = columnNames;
        setIdKey("idsaldobanco");
        // Month rows exist from construction, so the grid lists the period's months before any
        // account is loaded.
        CargarMeses();
        
    }
    
    @Override
    public Class getColumnClass(int column) {
        switch (column) {               
            case 0: return TipoDocBanco.class;            
            default: return Double.class;
        }
    }
        
    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the month column is fixed; the four amounts stay editable even on rows that have no
        // balance yet.
        return (column != 0);
        
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        ListaSaldosC saldo = (ListaSaldosC) this.dataList.get(row).getObject();
        // When the month has no SaldoBanco, each amount case falls through to the next and then to
        // the final return null, so the cell stays empty.
        switch (column) {
            case 0:                 
                return saldo.getMes();                    
                
            case 1:                 
                if (saldo.getSaldo() != null)
                    return saldo.getSaldo().getSaldo();                     
            case 2:                 
                if (saldo.getSaldo() != null)
                    return saldo.getSaldo().getCreditos();                    
            case 3:                 
                if (saldo.getSaldo() != null)
                    return saldo.getSaldo().getDebitos();                 
            case 4:                 
                if (saldo.getSaldo() != null)
                    return saldo.getSaldo().getDepositos();
        }
        return null;
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
        ListaSaldosC saldo = (ListaSaldosC) this.dataList.get(row).getObject();
        
        // The first edit to an empty month attaches a fresh SaldoBanco and marks the row NEW,
        // which is the state Save looks for when creating balances.
        if (saldo.getSaldo() == null){
            saldo.setSaldo(new SaldoBanco());
            this.dataList.get(row).setState(DataState.NEW);            
        }
        
        switch (column) {            
            case 1: 
                // Double.parseDouble throws NumberFormatException for non-numeric text, before
                // this field or the row's update flag is touched.
                saldo.getSaldo().setSaldo(Double.parseDouble(value.toString()));                
                setUpdate(row);
                this.fireTableCellUpdated(row,column);
                break;
            case 2: 
                saldo.getSaldo().setCreditos(Double.parseDouble(value.toString()));                
                setUpdate(row);
                this.fireTableCellUpdated(row,column);
                break;
            case 3: 
                saldo.getSaldo().setDebitos(Double.parseDouble(value.toString()));                
                setUpdate(row);
                this.fireTableCellUpdated(row,column);
                break;
            case 4:
                saldo.getSaldo().setDepositos(Double.parseDouble(value.toString()));                
                setUpdate(row);
                this.fireTableCellUpdated(row,column);
                break;
        }
    }    
    
    public void Save(Bancos banco) {
        for (int i = 0; i < this.dataList.size(); i++) {
            ListaSaldosC listSaldos = (ListaSaldosC) this.dataList.get(i).getObject();
            SaldoBanco saldo = listSaldos.getSaldo();
            // NEW balances get the session period, the month's end date and the account, so
            // cargarDatos can match them to their month again. The id check keeps a balance that
            // already has an id from being created a second time.
            if (this.dataList.get(i).getState() == DataState.NEW) 
            {
                saldo.setIdperiodo(Sesion.getInstance().getPeriodo());
                saldo.setFecha(listSaldos.getMes().getFechaFin());
                saldo.setBanco(banco);
                if (saldo.getIdsaldobanco() == null)
                {                                        
                    DBM.getJpaController(SaldoBanco.class).create(saldo);
                }
            }
            else if (this.dataList.get(i).getState() == DataState.UPDATE) 
            {
                // Rows still EMPTY or NONE fall through both branches, so months nobody touched
                // write nothing.
                DBM.getJpaController(SaldoBanco.class).edit(saldo);
            }

        }
    }
    
    public void cargarDatos(Bancos cuenta){        
        // Rows are cleared and rebuilt by CargarMeses, so each reload starts from fresh EMPTY
        // months for the current session period.
        clearData();
        Date fecha1 = Sesion.getInstance().getPeriodo().getFechaIni();
        Date fecha2 = Sesion.getInstance().getPeriodo().getFechaFin();
        
        CargarMeses();
        
        Query qr = DBM.getEntityManager().
                createQuery("SELECT s FROM SaldoBanco s where s.idcuenta = :cuenta AND s.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY s.fecha");
        qr.setParameter("cuenta", cuenta);        
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        
        ListaSaldosC saldoTemp = new ListaSaldosC();        
        Iterator it = qr.getResultList().iterator();
        
        // Each balance is compared with every month row. Matched rows get the balance and state
        // NONE, so Save skips them unless their state changes again; a balance that matches no
        // month end is not shown.
        while (it.hasNext()){
            SaldoBanco saldo = (SaldoBanco) it.next();
            for (int i = 0; i < this.dataList.size(); i++) {
                saldoTemp = (ListaSaldosC)this.dataList.get(i).getObject();                

                // Date.equals compares exact milliseconds, so the time of day must also match the
                // month's end date.
                if (saldoTemp.getMes().getFechaFin().equals(saldo.getFecha()))
                {
                    saldoTemp.setSaldo(saldo);
                    this.dataList.get(i).setState(DataState.NONE);
                }
            }
        }
    }   
    
    /**
     * Adds one EMPTY row per month, stepping a calendar forward one month from the period start
     * while the date is still before the period end. For a period from the first of January to the
     * thirty-first of December this gives twelve rows; the last one starts on the first of
     * December.
     */
    private void CargarMeses(){
        Date fecha = Sesion.getInstance().getPeriodo().getFechaIni();
        Date fechafin = Sesion.getInstance().getPeriodo().getFechaFin();

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(fecha);             

        while (fecha.before(fechafin)){
            ListaSaldosC listS = new ListaSaldosC();
            listS.setMes(new FechaPeriodo(fecha,TipoPartida.NORMAL));
            this.addRow(listS, DataState.EMPTY);                
            calendar.add(Calendar.MONTH, 1);
            fecha = calendar.getTime();
        }
    }
}
