/*
 * Loads DetallePartida rows for the session's current period and contribuyente, and serves them to
 * JasperReports as a data source. The constructor picks and runs one JPQL query from the
 * tipoPartida and mes arguments and keeps the whole result in memory. The report engine then calls
 * next to move a cursor through that list and getFieldValue to read named fields from the current
 * row. Report row order comes from the query's ORDER BY: date, contribuyente, partida number, then
 * line order.
 */
package telbelix.rpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.DetallePartida;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoPartida;

public class LibroDiarioDS implements JRDataSource {
    private List<DetallePartida> detalleList;
    /**
     * Starts at -1 so the first next() call moves to index 0; getFieldValue is only valid after
     * next has returned true.
     */
    private int indice = -1;
    /**
     * True when the session's contribuyente has type CONTRIBUYENTE; the report reads it through
     * the "cont" field.
     */
    private boolean cont;
    
    public LibroDiarioDS(Date fecha1, Date fecha2, TipoPartida tipoPartida, int mes) {
        this.detalleList = new ArrayList<DetallePartida>();
        this.cont = false;
        
        String query;
        
        // For a CONTRIBUYENTE-type session, the filter also matches partidas whose contribuyente
        // has the session's one as idraiz, so rows of related contribuyentes are included;
        // otherwise only exact matches count.
        if(Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = " (d.idpartida.idcontribuyente.idraiz = :idcontribuyente or d.idpartida.idcontribuyente = :idcontribuyente) ";
            this.cont = true;
        }else{
            query = " d.idpartida.idcontribuyente = :idcontribuyente ";
        }
        
        // Clearing the persistence context drops cached entities, so the query returns current
        // database state rather than stale managed objects.
        DBM.getEntityManager().clear();
        if(tipoPartida == null && mes == 0) {
            // The fragment carries its own leading and trailing spaces, so "WHERE" + query + "AND"
            // concatenates into valid JPQL.
            query  = "SELECT d FROM DetallePartida d WHERE" + query + "AND d.idpartida.idperiodo = :idperiodo AND d.idpartida.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY d.idpartida.fecha,d.idpartida.idcontribuyente, d.idpartida.numero, d.orden";
        }else {
                if(tipoPartida!=null) {
                    // With a type given, mes 0 keeps only partidas of that type, while mes 1 or 2
                    // keeps every type except it.
                    switch (mes) {
                        case 0:
                            
                            query  = "SELECT d FROM DetallePartida d WHERE"+ query +"AND d.idpartida.idperiodo = :idperiodo AND d.idpartida.fecha BETWEEN :fecha1 AND :fecha2 AND d.idpartida.tipopartida = :tipo ORDER BY d.idpartida.fecha, d.idpartida.idcontribuyente, d.idpartida.numero, d.orden";
                            break;
                        case 1:case 2:
                            query  = "SELECT d FROM DetallePartida d WHERE"+ query +"AND d.idpartida.idperiodo = :idperiodo AND d.idpartida.fecha BETWEEN :fecha1 AND :fecha2 AND d.idpartida.tipopartida <> :tipo ORDER BY d.idpartida.fecha, d.idpartida.idcontribuyente, d.idpartida.numero,d.orden";
                            break;
                    }
                }
        }
        
        Query qr= DBM.getEntityManager().createQuery(query);
        // The tipo parameter is bound only when a type was given, since only the queries built for
        // that case reference :tipo.
        if(tipoPartida!=null)
            qr.setParameter("tipo", tipoPartida.getValue());
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1",fecha1);
        qr.setParameter("fecha2", fecha2);
        this.detalleList = qr.getResultList();
    }

    @Override
    public boolean next() throws JRException {
        // Example: with 3 rows, successive calls return true at indices 0, 1 and 2, then false at
        // 3.
        return ++indice < this.detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        // Each field name maps to a getter on the current row or on its partida, cuenta or
        // documento; any unrecognized name yields null.
        switch(jrf.getName()) {
            case "idpartida":
                valor = this.detalleList.get(indice).getIdpartida().getIdpartida();
                break;
            case "cuentas_codigo":
                valor = this.detalleList.get(indice).getIdcuenta().getCodigo();
                break;
            case "cuentas_nombre":
                valor = this.detalleList.get(indice).getIdcuenta().getNombre();
                break;
            case "partidas_fecha":
                valor = this.detalleList.get(indice).getIdpartida().getFecha();
                break;
            case "partidas_descripcion":
                valor = this.detalleList.get(indice).getIdpartida().getDescripcion();
                break;
            case "documentos_descripcion":
                valor = this.detalleList.get(indice).getIdpartida().getIddocumento().getDescripcion();
                break;
            case "partidas_numero":
                valor = this.detalleList.get(indice).getIdpartida().getNumero();
                break;
            case "partidas_numeroc":
                valor = this.detalleList.get(indice).getIdpartida().getNumeroc();
                break;
            case "detallepartida_debe":
                valor = this.detalleList.get(indice).getDebe();
                break;
            case "detallepartida_haber":
                valor = this.detalleList.get(indice).getHaber();
                break;
            case "cont":
                // The same flag is returned for every row.
                valor = this.cont;
                break;
            default:
                valor = null;

        }
        return valor;
    }
}
