/*
 * Static helpers for the accounting code that keep no state of their own. Bank balances are summed
 * from MovBanco rows through DBM's entity manager, and formula text is rewritten using
 * USUARIO-group properties. Other helpers round to two decimals, ask for supervisor confirmation
 * through a modal login, sort entry lines and write Bitacora records. getPeriodoActual and
 * MesActual share the "MesActual" property of the session's contribuyente: MesActual writes the
 * chosen month's date there, and getPeriodoActual reads its month back, combining it with the
 * session period's start date.
 */
package telbelix.utl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;
import javax.swing.JOptionPane;

import telbelix.Sesion;
import telbelix.Sistema;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Bancos;
import telbelix.ent.Bitacora;
import telbelix.ent.DetallePartida;
import telbelix.ent.Propiedades;
import telbelix.enu.TipoGrupo;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoPropiedad;
import telbelix.enu.TipoUsuario;
import telbelix.frm.InicioForm;


public class ContaTools {
    
    /**
     * Balance up to but excluding the given date, since only movements strictly earlier than fecha
     * are summed.
     */
    public static Double getSaldoBancoAnt(Bancos cuenta, Date fecha){
        return getSaldoBanco(cuenta, fecha, false);
    }
    
    /**
     * Balance including every movement dated on fecha itself.
     */
    public static Double getSaldoBancoAct(Bancos cuenta, Date fecha){
        return getSaldoBanco(cuenta, fecha, true);
    }
    
    /**
     * ondate only switches the date comparison between <= and <. Example: ingresos 500 and egresos
     * 120 before the cutoff give 380.
     */
    private static Double getSaldoBanco(Bancos cuenta, Date fecha, boolean ondate){
        Query qr;
        if(ondate){
            qr= DBM.getEntityManager().createQuery("SELECT SUM(m.ingreso) - SUM(m.egreso) FROM MovBanco m WHERE m.idcuenta = :cuenta AND m.fecha <= :fecha");
        }else
            qr= DBM.getEntityManager().createQuery("SELECT SUM(m.ingreso) - SUM(m.egreso) FROM MovBanco m WHERE m.idcuenta = :cuenta AND m.fecha < :fecha");
        
        qr.setParameter("cuenta", cuenta);
        qr.setParameter("fecha", fecha);
        
        // With no matching movements SUM yields null in JPQL, so the difference is null and is
        // reported as 0.0.
        Double saldo= (Double) qr.getSingleResult();
        
        if(saldo == null)
            saldo= 0.0;
        
        return saldo;
    }
    
    /**
     * The formula is uppercased first and each property's description is uppercased too, so
     * matching ignores case. replaceAll treats the description as a regular expression and the
     * value as a replacement string. Replacements run in the order the query returns the
     * properties.
     */
    public static String obtenerFormula(String formula, TipoPropiedad tipo){
        String newformula= formula.toUpperCase();
        Query qr= DBM.getEntityManager().createQuery("SELECT p FROM Propiedades p Where p.grupo = :grupo and p.tipo = :tipo");
        qr.setParameter("grupo", TipoGrupo.USUARIO.getValue());
        qr.setParameter("tipo", tipo.getValue());
        List<Propiedades> propiedadesList = qr.getResultList();
        for (Propiedades propiedad : propiedadesList) {
            String valor= reemplazar(propiedad.getValor()); 
            newformula= newformula.replaceAll(propiedad.getDescripcion().toUpperCase(), valor);
        }
        return newformula;
    }
    
    /**
     * Only the first "CUR" (any case) is rewritten. Scanning from there, parentheses are counted,
     * and the end is the ')' whose close count equals the open count. If they never balance, the
     * rest of the string is taken. Example: "CUR(A+B)" finds '(' at 3 and ')' at 7, so posfin is
     * 8, giving "CUR((A+B)*100)/100".
     */
    private static String reemplazar(String valor){
        String newvalor= valor;
        if(valor.toUpperCase().contains("CUR")){
            int posini= valor.toUpperCase().indexOf("CUR");
            int posfin= valor.length();
            
            //Inicio tener en cuenta los parentesis por dentro y ruptura por cierre de parentesis
            int pa=0, pc= 0;
            for (int i = posini; i < valor.length(); i++) {
                if(valor.charAt(i) == '('){
                    pa++;
                }
                if(valor.charAt(i) == ')'){
                    if(pa == ++pc){
                        posfin= i+1;
                        break;
                    }
                }
            }
            //Fin
            
            newvalor= valor.substring(0, posini) + "CUR(" + valor.substring(posini+3, posfin) + "*100)/100" + valor.substring(posfin);
            
            return newvalor;
        }
        return newvalor;
    }
    
    /**
     * value must not be null because it is unboxed. Math.rint rounds halves to even: 12.3456 gives
     * 1235/100 = 12.35, but 0.125 gives rint(12.5) = 12, so 0.12.
     */
    public static double aproxDouble(Double value) {
        return Math.rint(value * 100) / 100.0;
    }
    
    /**
     * The dialog is modal, so setVisible blocks until it closes. The result is true only when a
     * login completed and the user's group is SUPERVISOR. A non-supervisor sees mensaje as a
     * warning, and cancelling returns false with no message.
     */
    public static boolean validarUsuario(String mensaje){
        boolean flag= false;
        
        InicioForm loguin= new InicioForm(null, true, InicioForm.MODO_VALIDAR);
        loguin.setLocationRelativeTo(null);
        loguin.setVisible(true);
        
        //Comprueba si autorizo ha alguien
        if(loguin.isDone()){            
            if(loguin.getUsuario().getGrupo().getTipo() == TipoUsuario.SUPERVISOR){
                flag= true;
            }else{
                JOptionPane.showMessageDialog(null, mensaje, "Validar Usuario", JOptionPane.WARNING_MESSAGE);
            }
        }
        
        loguin.dispose();
        
        return flag;
    }
    
    public static boolean validarFecha(Date fechaDoc, FechaPeriodo fechaperiodo){
        boolean validar = true;

        // A null document date counts as valid. Both period bounds are inclusive, since only dates
        // after the end or before the start are rejected.
        if ((fechaDoc != null) && (fechaDoc.after(fechaperiodo.getFechaFin()) || fechaDoc.before(fechaperiodo.getFechaIni()))) {
            validar = false;
        }
        return validar;
    } 
    
    public static FechaPeriodo getPeriodoActual(){
        FechaPeriodo fechaP= null;
        // Clearing detaches every managed entity, so the property is read again from the database
        // rather than from stale cached copies.
        DBM.getEntityManager().clear();
        Query qr=DBM.getEntityManager().createQuery("SELECT p FROM Propiedades p Where p.descripcion = :descripcion And p.idcontribuyente = :idcontribuyente");
        qr.setParameter("descripcion", "MesActual");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        
        Propiedades propiedad= null;
        
        // Without a session period the result is null. Without a stored property, the period
        // starts at the session period's start date.
        if(!qr.getResultList().isEmpty() && Sesion.getInstance().getPeriodo() != null){
        
            try {
                propiedad = (Propiedades) qr.getResultList().get(0);
                SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
                // Only the month of the stored dd-MM-yyyy value is used. The day and year come
                // from the session period's start date. A parse failure is logged and null is
                // returned.
                Date fecha= formatoFecha.parse(propiedad.getValor());
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(fecha);
                int mes= calendar.get(Calendar.MONTH);
                calendar.setTime(Sesion.getInstance().getPeriodo().getFechaIni());
                calendar.set(Calendar.MONTH, mes);
                fecha= calendar.getTime();
                fechaP= new FechaPeriodo(fecha, TipoPartida.NORMAL);
            } catch (ParseException ex) {
                Logger.getLogger(ContaTools.class.getName()).log(Level.SEVERE, null, ex);
            }
        }else if(Sesion.getInstance().getPeriodo() != null)
            fechaP= new FechaPeriodo(Sesion.getInstance().getPeriodo().getFechaIni(), TipoPartida.NORMAL);
        return fechaP;
    }
    
    /**
     * Creates or updates the contribuyente's "MesActual" property with periodoMes's date in
     * dd-MM-yyyy form, which getPeriodoActual later reads.
     */
    public static void MesActual(FechaPeriodo periodoMes){
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
        DBM.getEntityManager().clear();
        Query qr=DBM.getEntityManager().createQuery("SELECT p FROM Propiedades p Where p.descripcion = :descripcion And p.idcontribuyente = :idcontribuyente");
        qr.setParameter("descripcion", "MesActual");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        
        Propiedades propiedad= null;
        
        if(!qr.getResultList().isEmpty()){
        
            // getSingleResult throws if more than one matching property exists.
            propiedad = (Propiedades) qr.getSingleResult();
            
        }
        
        if(propiedad == null){
            propiedad= new Propiedades();
            propiedad.setDescripcion("MesActual");
            // The property is stored under the SISTEMA group, so obtenerFormula, which reads only
            // USUARIO properties, never picks it up.
            propiedad.setTipoGrupo(TipoGrupo.SISTEMA);
            propiedad.setValor(formatoFecha.format(periodoMes.getFecha()));
            propiedad.setIdcontribuyente(Sesion.getInstance().getContribuyente());
            DBM.getJpaController(Propiedades.class).create(propiedad);
        }else{
            propiedad.setValor(formatoFecha.format(periodoMes.getFecha()));
            DBM.getJpaController(Propiedades.class).edit(propiedad);
        }
    }
    
    /**
     * Sorts in place and returns the same list. Debit lines go before credit lines, and lines on
     * the same side are ordered by account code, ignoring case. Other pairs compare as equal, and
     * Collections.sort is stable, so those keep their input order.
     */
    public static List<DetallePartida> SortList(List<DetallePartida> detalle){
        Collections.sort(detalle, new Comparator<DetallePartida>(){

            @Override
            public int compare(DetallePartida d1, DetallePartida d2) {
                //Cuando es debe envio al primero
                if(d1.getDebe() > 0 && d2.getHaber() > 0)
                    return -1;
                //Cuando es Haber envio al ultimo 
                if(d1.getHaber() > 0 && d2.getDebe() > 0)
                    return 1;
                //Cuando son iguales deben ser alfabeticamente diferentes
                if(d1.getDebe() > 0 && d2.getDebe() > 0 || d1.getHaber()> 0 && d2.getHaber() > 0){
                    int resultado= d1.getIdcuenta().getCodigo().compareToIgnoreCase(d2.getIdcuenta().getCodigo());
                    if(resultado > 0)
                        return 1;
                    else if(resultado < 0)
                        return -1;
                }
                    
                return 0;
            }
        });
        
        return detalle;
    }

    /**
     * Nothing is written when no user is logged in. The date comes from Sistema, the time from the
     * current clock, and a null type leaves the type field unset.
     */
    public static void guardarBitacora(int identidad, Class type, String descripcion) {
        if (Sesion.getInstance().getUsuario() != null) {
            Bitacora bitacora = new Bitacora();
            bitacora.setFecha(Sistema.getInstance().getDate());
            bitacora.setHora(Calendar.getInstance().getTime());
            bitacora.setUsuario(Sesion.getInstance().getUsuario());
            bitacora.setTerminal(Sesion.getInstance().getTerminal());
            bitacora.setDescripcion(descripcion);
            bitacora.setIdEntidad(identidad);
            
            if(type != null) bitacora.setType(type.getSimpleName());

            DBM.getJpaController(Bitacora.class).create(bitacora);
        }
    }
}
