/*
 * Shows bank accounts (Bancos) in an editable table and keeps each account's opening balance for
 * the session's period in separate SaldoInicial records. Loading overlays the period's balances
 * onto the loaded accounts, so the Saldo Inicial column shows the period value. Save writes the
 * accounts, copies the balance of each non-empty row into its SaldoInicial and then persists every
 * balance.
 */
package telbelix.tbm;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Bancos;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Entidades;
import telbelix.ent.SaldoInicial;
import telbelix.enu.TipoEstado;

public class BancosTableModel extends DynamicTableModel {

    /**
     * Balances of the current period, filled by cargarSaldos and extended by setSaldo; Save writes
     * every entry in it, new and existing.
     */
    private List<SaldoInicial> saldoInicialList = new ArrayList();

    public BancosTableModel() {
        setVarList(Bancos.class, DBM.getDataBaseManager(), false);
        columnNames = new String[]{"Entidad Bancaria", "Nombre de la Cuenta", "Número de Cuenta", "Saldo Inicial", "Doco", "Contribuyente", "Estado"};
        columnTitles = columnNames;
        setIdKey("idcuenta");
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 3:
                return Double.class;
            case 5:
                return Contribuyentes.class;
            case 6:
                return TipoEstado.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Bancos banco = (Bancos) dataList.get(rowIndex).getObject();
        switch (columnIndex) {
            case 0:
                if (banco.getIdentidad() != null) {
                    return banco.getIdentidad().getDescripcion();
                } else {
                    return null;
                }
            case 1:
                return banco.getDescripcion();
            case 2:
                return banco.getNumero();
            case 3:
                return banco.getSaldo();
            case 4:
                return banco.getDocumento();
            case 5:
                if (banco.getContribuyente() != null) {
                    return banco.getContribuyente().toString();
                } else {
                    return null;
                }
            case 6:
                return banco.getEstado();
            default:
                return null;
        }
    }

    /**
     * Each edit writes straight into the entity and marks the row updated; column 3 text must
     * parse as a number or NumberFormatException is thrown.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Bancos banco = (Bancos) dataList.get(rowIndex).getObject();
        switch (columnIndex) {
            case 0:
                banco.setIdentidad((Entidades) value);
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case 1:
                banco.setDescripcion(value.toString());
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case 2:
                banco.setNumero(value.toString());
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case 3:
                banco.setSaldo(Double.parseDouble(value.toString()));
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case 4:
                banco.setDocumento(value.toString());
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case 5:
                banco.setContribuyente((Contribuyentes) value);
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case 6:
                banco.setEstado((TipoEstado) value);
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
        }
    }

    @Override
    public void cargarDatos() {
        // The balances must be applied after super.cargarDatos, since they are copied onto the
        // rows it loads.
        clearData();
        super.cargarDatos();
        cargarSaldos();
    }

    private void cargarSaldos() {
        // Each balance of the period goes to the first row whose bank equals its own; rows without
        // one keep the saldo they were loaded with.
        Query qr = DBM.getEntityManager().createQuery("SELECT s FROM SaldoInicial s WHERE  s.idperiodo = :periodo");
        qr.setParameter("periodo", Sesion.getInstance().getPeriodo());
        saldoInicialList = qr.getResultList();
        for (SaldoInicial saldoIni : saldoInicialList) {
            for (int i = 0; i < dataList.size(); i++) {
                Bancos banco = (Bancos) dataList.get(i).getObject();
                if (banco.equals(saldoIni.getBanco())) {
                    banco.setSaldo(saldoIni.getSaldo());
                    break;
                }
            }
        }
    }

    /**
     * Matches by idcuenta and updates the existing balance; when none matches, a new SaldoInicial
     * without id is added, which Save then creates for the current period.
     */
    private void setSaldo(Bancos banco) {
        for (SaldoInicial saldoIni : saldoInicialList) {
            if (saldoIni.getBanco().getIdcuenta().equals(banco.getIdcuenta())) {
                saldoIni.setSaldo(banco.getSaldo());
                return;
            }
        }
        SaldoInicial saldo = new SaldoInicial();
        saldo.setBanco(banco);
        saldo.setSaldo(banco.getSaldo());

        saldoInicialList.add(saldo);

    }

    @Override
    public void Save() {
        // Rows are saved before any balance is synced or written.
        super.Save();
        for (int i = 0; i < dataList.size(); i++) {
            // Only rows not in EMPTY state have their balance synced; balances already loaded are
            // still written below.
            if (dataList.get(i).getState() != DataState.EMPTY) {
                Bancos banco = (Bancos) dataList.get(i).getObject();
                setSaldo(banco);
            }
        }
        for (SaldoInicial saldo : saldoInicialList) {
            // An entry without id is new: it gets the session period and is created; the rest are
            // edited.
            if (saldo.getIdsaldo() == null) {
                saldo.setIdperiodo(Sesion.getInstance().getPeriodo());
                DBM.getJpaController(SaldoInicial.class).create(saldo);
            } else {
                DBM.getJpaController(SaldoInicial.class).edit(saldo);
            }
        }
    }
}
