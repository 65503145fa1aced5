/*
 * Lists bank movements (MovBanco) of one account for a date range and lets the user change number,
 * payee, description, status and payment date. Marking a movement PAGADO stamps it with the date
 * given earlier through setFechaPago, so that must be called before the status changes; any other
 * status clears the date. Save is left to the base class.
 */
package telbelix.tbm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;

import telbelix.com.DBM;
import telbelix.ent.Bancos;
import telbelix.ent.MovBanco;
import telbelix.enu.TipoEstadoDoc;

public class ChequesTableModel extends DynamicTableModel {

    /**
     * Payment date applied when a row is set to PAGADO; null until setFechaPago is called.
     */
    private Date fechapago;

    public ChequesTableModel() {
        setVarList(MovBanco.class, DBM.getDataBaseManager(), false);
        columnNames = new String[]{"Nombre de la Cuenta", "Fecha", "Fecha de Pago", "Documento", "Número", "Beneficiario", "Tipo Gasto", "Ingresos", "Egresos", "Estado"};
        columnTitles = columnNames;
        setIdKey("idmovbanco");
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 4:
                return Long.class;
            case 7:
                return Double.class;
            case 8:
                return Double.class;
            case 9:
                return TipoEstadoDoc.class;
            default:
                return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Fecha de Pago becomes editable only once it holds a date; account, date, document type
        // and Ingresos are always locked, and the other columns are open.
        if (columnIndex == 2) {
            if (getValueAt(rowIndex, columnIndex) != null) {
                return true;
            }
        }
        return !(columnIndex == 0 || columnIndex == 1 || columnIndex == 2 || columnIndex == 3 || columnIndex == 7);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MovBanco cheque = (MovBanco) dataList.get(rowIndex).getObject();
        switch (columnIndex) {
            case 0:
                return cheque.getBanco().toString();
            case 1:
                // Dates are shown as day, abbreviated month and year in the default locale.
                SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MMM-yyyy");
                if (cheque.getFecha() != null) {
                    return formatoFecha.format(cheque.getFecha());
                }
            case 2:
                formatoFecha = new SimpleDateFormat("dd-MMM-yyyy");
                if (cheque.getFechaPago() != null) {
                    return formatoFecha.format(cheque.getFechaPago());
                } else {
                    return null;
                }
            case 3:
                return cheque.getTipoDocBanco().toString();
            case 4:
                return cheque.getNumero();
            case 5:
                return cheque.getNombre();
            case 6:
                return cheque.getDescripcion();
            case 7:
                return cheque.getIngreso();
            case 8:
                return cheque.getEgreso();
            case 9:
                return cheque.getEstado();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        MovBanco cheque = (MovBanco) dataList.get(rowIndex).getObject();
        switch (columnIndex) {
            case 2:
                if (value != null) {
                    cheque.setFechaPago((Date) value);
                } else {
                    cheque.setFechaPago(null);
                }
                setUpdate(rowIndex);
                break;
            case 4:
                cheque.setNumero((Long) value);
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case 5:
                cheque.setNombre(value.toString());
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case 6:
                cheque.setDescripcion(value.toString());
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            case 9:
                // Choosing PAGADO copies fechapago into the row; any other state clears the
                // payment date, so a later switch back to PAGADO takes whatever date is set then.
                TipoEstadoDoc tipo = (TipoEstadoDoc) value;
                cheque.setEstado(tipo);
                if (tipo == TipoEstadoDoc.PAGADO) {

                    cheque.setFechaPago(fechapago);

                } else {
                    cheque.setFechaPago(null);
                }
                setUpdate(rowIndex);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
        }
    }

    @Override
    public void Save() {
        super.Save();
    }

    public void cargarDatos(Date fecha1, Date fecha2, Bancos cuenta) {
        clearData();

        // Picks the account's movements dated within fecha1 to fecha2, plus any still in
        // CIRCULACION dated on or before fecha2, so outstanding cheques from earlier dates stay
        // visible; sorted by date, type and number.
        Query qr = DBM.getEntityManager().createQuery("SELECT m FROM MovBanco m where m.idcuenta = :cuenta AND (m.fecha BETWEEN :fecha1 AND :fecha2 OR (m.estado = :estado AND m.fecha <= :fecha2 )) ORDER BY m.fecha, m.tipo, m.numero");
        qr.setParameter("cuenta", cuenta);
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        qr.setParameter("estado", TipoEstadoDoc.CIRCULACION.getValue());
        Iterator it = qr.getResultList().iterator();
        while (it.hasNext()) {
            MovBanco movbanco = (MovBanco) it.next();
            // Loaded rows enter in NONE state, as already stored.
            addRow(movbanco, DataState.NONE);
        }

    }

    /**
     * Must be set before a row is marked PAGADO; rows marked earlier keep the date they got then.
     */
    public void setFechaPago(Date fecha) {
        fechapago = fecha;
    }
}
