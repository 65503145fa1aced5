/*
 * Supplies a check or voucher report. Header fields come from one MovBanco, and detail rows walk
 * the DetallePartida lines of the given Partidas. The header fields guard against a null movement.
 * The detail fields read the line at the current cursor, so they are valid only after next() has
 * returned true.
 */
package telbelix.rpt;

import java.util.List;

import nescer.tools.utl.NsrTools;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import telbelix.ent.DetallePartida;
import telbelix.ent.MovBanco;
import telbelix.ent.Partidas;

public class ChequeDS implements JRDataSource{
    
    private int indice=-1;
    private MovBanco cheque;
    private List<DetallePartida> detalleList;

    public ChequeDS(MovBanco cheque, Partidas partida) {
        this.cheque = cheque;
        // Uses the entry's own line list without a query. partida must not be null or construction
        // throws.
        detalleList = partida.getDetallePartidaList();
    }

    @Override
    public boolean next() throws JRException {
        return (++indice < detalleList.size());
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        switch (jrf.getName()) {
            case "cuentab":
                 // Unlike the other header fields, which stay null, a missing movement or bank
                 // prints as an empty string here.
                 if (cheque != null && cheque.getBanco()!= null)
                valor = cheque.getBanco().toString();
                 else 
                    valor = "";
                 break;
            case "nombre":
                 if (cheque != null)
                    valor = cheque.getNombre();
                 break;
            case "fecha":
                 if (cheque != null)
                    valor = cheque.getFecha();
                 break;
            case "num":
                 if (cheque != null)
                    valor = cheque.getNumero();
                 break;
            case "obs":
                 if (cheque != null)
                    valor = cheque.getDescripcion();
                 break;
            case "monto":
                // Adds egreso and ingreso. For example, egreso 250.00 with ingreso 0 gives 250.00.
                if (cheque != null)
                    valor = cheque.getEgreso() + cheque.getIngreso();
                break;
            case "contribuyente":
                valor = detalleList.get(indice).getIdpartida().getIdcontribuyente().toString();
                break;
            case "codigo":
                valor = detalleList.get(indice).getIdcuenta().getCodigo();
                break;
            case "tipo":
                valor = detalleList.get(indice).getIdcuenta().getIdtipo().getDescripcion();
                break;
            case "cuenta":
                // Credit lines are indented by four spaces so haber accounts print offset beneath
                // the debit accounts.
                if (detalleList.get(indice).getHaber()>0)
                    valor = "    " + detalleList.get(indice).getIdcuenta().getNombre();
                else
                    valor = detalleList.get(indice).getIdcuenta().getNombre();
                break;
            case "debe":
                valor = detalleList.get(indice).getDebe();
                break;
            case "haber":
                valor = detalleList.get(indice).getHaber();
                break;
            case "descripcion":
                valor = detalleList.get(indice).getIdpartida().getDescripcion();
                break;
            case "letras":
                if (cheque != null)
                    valor = NsrTools.getLetterOfNumber(cheque.getEgreso() + cheque.getIngreso(), "quetzales");
                break;
            case "documento":
                if (cheque != null)
                    valor = cheque.getTipoDocBanco().toString();
        }
        return valor;
    }
    
}
