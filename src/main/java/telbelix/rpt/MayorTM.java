/*
 * Swing table model for a general ledger over a date range within the session's period.
 * cargarDatos loads the partida lines ordered by account code, date, contributor and number, and
 * puts an opening-balance row before the first line of each account. getValueAt reads those rows,
 * while the Saldo column is computed on demand by getSaldo from a balance query plus the rows
 * above. cargarDatos must run before the table asks for rows, because it sets the list, the start
 * date and the contributor filter that getSaldo reuses.
 */
package telbelix.rpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.DetallePartida;
import telbelix.ent.Partidas;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoVariacion;

public class MayorTM extends AbstractTableModel {

    protected String[] columnNames = new String[8];
    private List<DetallePartida> detalleList;
    private double saldoant;
    private String query;
    private Date inicio;

    public MayorTM() {
        columnNames[0] = "Fecha";
        columnNames[1] = "No. Partida";
        columnNames[2] = "Codigo";
        columnNames[3] = "Cuenta";
        columnNames[4] = "Descripcion";
        columnNames[5] = "Deber";
        columnNames[6] = "Haber";
        columnNames[7] = "Saldo";

    }

    @Override
    public String getColumnName(int column) {
        if (column >= 0) {
            return columnNames[column];
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Date.class;
            case 1:
                return Long.class;
            case 5:
                return Double.class;
            case 6:
                return Double.class;
            case 7:
                return Double.class;

            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetallePartida detalle = detalleList.get(row);
        switch (column) {
            case 0:
                return detalle.getIdpartida().getFecha();
            case 1:
                return detalle.getIdpartida().getNumero();
            case 2:
                return detalle.getIdcuenta().getCodigo();
            case 3:
                return detalle.getIdcuenta().getNombre();
            case 4:
                return detalle.getIdpartida().getDescripcion();
            case 5:
                return detalle.getDebe();
            case 6:
                return detalle.getHaber();
            case 7:
                // Computed on every request rather than stored, so each Saldo cell runs a database
                // query for the account's opening balance.
                return getSaldo(row, detalle);
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public int getRowCount() {
        return detalleList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Date fecha1, Date fecha2) {
        detalleList = new ArrayList<>();
        // Kept for getSaldo, whose opening-balance query sums everything dated before this start
        // date.
        inicio = fecha1;
        List<DetallePartida> detalleTempList;
        String codigo = "";

        // The fragment is kept in a field so getSaldo applies the same contributor scope; for a
        // CONTRIBUYENTE it also covers contributors whose idraiz is the session contributor. Its
        // leading and trailing spaces keep it apart from WHERE and AND when concatenated.
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            this.query = " (p.idcontribuyente.idraiz = :idcontribuyente or p.idcontribuyente = :idcontribuyente) ";
        } else {
            this.query = " p.idcontribuyente = :idcontribuyente ";
        }

        DBM.getEntityManager().clear();

        Query qr = DBM.getEntityManager().createQuery("SELECT d FROM DetallePartida d JOIN d.idpartida p WHERE" + this.query
                + "AND p.idperiodo = :idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY d.idcuenta.codigo, p.fecha, p.idcontribuyente.codigo,  p.numero");
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        detalleTempList = qr.getResultList();


        // The query orders by account code, so each account's lines are contiguous and comparing
        // with the previous code is enough to detect a new account.
        for (DetallePartida detalleTempPartida : detalleTempList) {

            // Al empezar una cuenta nueva se inserta una fila de saldo inicial
            if (!codigo.equals(detalleTempPartida.getIdcuenta().getCodigo())) {
                codigo = detalleTempPartida.getIdcuenta().getCodigo();

                DetallePartida det = new DetallePartida();

                det.setIdcuenta(detalleTempPartida.getIdcuenta());
                // The opening row gets a blank Partidas carrying only the description; getSaldo
                // and its backward search recognize these rows by that exact text.
                det.setIdpartida(new Partidas());

                det.getIdpartida().setDescripcion("Saldo Inicial");
                detalleList.add(det);

            }
            detalleList.add(detalleTempPartida);
        }

    }

    /**
     * For an opening row it sums the account's lines dated before the range start in the same
     * period and contributor scope, storing the result in saldoant. For any other row it takes the
     * balance of the nearest opening row above, then adds the net amount of each row of the same
     * account from the top of the list down to this one.
     */
    private double getSaldo(int indice, DetallePartida detalle) {
        double saldo = 0.00;
        if ("Saldo Inicial".equals(detalle.getIdpartida().getDescripcion())) {
            saldoant = 0.00;
            TipoVariacion tipos = detalle.getIdcuenta().getIdtipo().getDebe();
            String tiposuma;
            // The sign follows the account type: when debit increases the account the balance is
            // debit minus credit, otherwise credit minus debit. For example, a debit-increasing
            // account holding 100 before the range shows 150 on a line with debit 50 and credit 0.
            if (tipos == TipoVariacion.AUMENTA) {
                tiposuma = "Sum(d.debe)-Sum(d.haber)";
            } else {
                tiposuma = "Sum(d.haber)-Sum(d.debe)";
            }
            Query qr = DBM.getEntityManager().createQuery("SELECT " + tiposuma + " FROM DetallePartida d JOIN d.idpartida p "
                    + "WHERE d.idcuenta.codigo = :codigo AND p.idperiodo = :idperiodo AND p.fecha < :fecha1 AND " + this.query + "");
            qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
            qr.setParameter("fecha1", inicio);
            qr.setParameter("codigo", detalle.getIdcuenta().getCodigo());
            qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
            List<Object> resultList = qr.getResultList();
            // A SUM over no matching lines returns null, so the opening balance stays at zero.
            if (resultList.get(0) != null) {
                saldoant = (Double) resultList.get(0);
            }

            saldo = saldoant;
        } else {
            TipoVariacion tipo;
            // El saldo corre desde el saldo inicial de esta cuenta (la fila de saldo inicial que la precede)
            int inicial = indice;
            // Each account has an opening row before its first line, so this backward walk stops
            // at that account's opening row.
            while (!"Saldo Inicial".equals(detalleList.get(inicial).getIdpartida().getDescripcion())) {
                inicial--;
            }
            saldo = getSaldo(inicial, detalleList.get(inicial));
            // Starting at index 0 still counts only this account, since the code check skips every
            // row of other accounts.
            for (int i = 0; i <= indice; i++) {
                tipo = detalle.getIdcuenta().getIdtipo().getDebe();
                if (detalleList.get(i).getIdcuenta().getCodigo().equals(detalle.getIdcuenta().getCodigo())) {
                    if (tipo == TipoVariacion.AUMENTA) {
                        saldo = saldo + (detalleList.get(i).getDebe()-detalleList.get(i).getHaber());
                    } else {
                        saldo = saldo + (detalleList.get(i).getHaber()-detalleList.get(i).getDebe());
                    }

                }

            }
        }

        return saldo;
    }

}
