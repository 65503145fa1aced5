/*
 * Describes one accounting month as a start and an end date, plus a TipoPartida that decides which
 * of the two getFecha returns and how the period is labelled. The constructor derives both bounds
 * from any date in the month, so two instances built from different days of the same month with
 * the same type are equal and hash alike.
 */
package telbelix.bns;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

import telbelix.enu.TipoPartida;
import telbelix.utl.TextFormat;

public class FechaPeriodo {

    private TipoPartida tipo;
    private Date fechaIni;
    private Date fechaFin;

    /**
     * Any date in the month gives the same bounds: a mid-February date in a leap year gives
     * fechaIni on the 1st at 00:00:00.000 and fechaFin on the 29th.
     */
    public FechaPeriodo(Date fecha, TipoPartida tipo) {

        Calendar cal = new GregorianCalendar();
        cal.setTime(fecha);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.getActualMinimum(Calendar.DATE), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        fechaIni = cal.getTime();
        // Only year, month and day are reset here, so fechaFin keeps the zeroed time and falls at
        // midnight starting the last day.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.getActualMaximum(Calendar.DATE));
        fechaFin = cal.getTime();

        this.tipo = tipo;
    }

    public Date getFecha() {

        // Opening entries take the first day of the month; every other type takes the last day.
        if (tipo == TipoPartida.APERTURA) {
            return fechaIni;
        }
        return fechaFin;
    }

    public Date getFechaIni() {
        return fechaIni;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public TipoPartida getTipo() {
        return tipo;
    }

    @Override
    public String toString() {

        TextFormat tf = new TextFormat();
        String mes;
        // NORMAL periods show the month name from the default locale's symbols; other types show
        // their enum text. Either way the result is capitalized.
        if (tipo.equals(TipoPartida.NORMAL)) {
            Calendar c1 = new GregorianCalendar();
            c1.setTime(fechaFin);
            DateFormatSymbols dfs = new DateFormatSymbols();
            mes = dfs.getMonths()[c1.get(Calendar.MONTH)];
        } else {
            mes = tipo.toString();
        }
        return tf.capitalizarTexto(mes);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FechaPeriodo)) {
            return false;
        }
        FechaPeriodo fechaP = (FechaPeriodo) obj;
        // Only tipo and fechaFin are compared; fechaIni comes from the same month, so it adds
        // nothing. hashCode uses the same two fields.
        if (this.tipo != fechaP.tipo) {
            return false;
        }
        if (!this.fechaFin.equals(fechaP.fechaFin)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(tipo, fechaFin);
    }
}
