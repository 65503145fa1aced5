/*
 * Eagerly built singleton that reads the SISTEMA-group Propiedades rows when the class is first
 * initialised and caches the company name, reports path and stored schema version. Missing rows
 * are created, and on a server the stored version is raised to the build version, before the
 * database's current date is read.
 */
package telbelix;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.Query;

import telbelix.com.DBM;
import telbelix.ent.Propiedades;
import telbelix.enu.TipoGrupo;
import telbelix.enu.TipoPropiedad;

public class Sistema
{
    public static final String VERSION = "22.07.141";

    /**
     * Any static call such as getVersion initialises the class and so runs the database queries;
     * reading the constant VERSION directly does not.
     */
    private static final Sistema instance = new Sistema ();
    private String empresa = "";
    private String reportespath = "";
    private Integer dbversion;
    private Date date;
    private int oldversion;
    
    private Sistema ()
    {
        setPropiedades ();
    }
    
    public String getNombreEmpresa ()
    {
        return empresa;
    }

    public String getReportesPath ()
    {
        return reportespath;
    }

    public static Sistema getInstance ()
    {
        return instance;
    } 
        
    public static String getVersion ()
    {
        return VERSION;
    } 
    
    /**
     * True only when the stored version equals the build number; after construction dbversion is
     * never null.
     */
    public boolean isVersion ()
    { 
        return Objects.equals (dbversion, getIntVersion ());
    }
    
    public Date getDate ()
    {
        return date;
    }
    
    /**
     * Strips the dots, so "22.07.141" becomes 2207141.
     */
    private int getIntVersion ()
    {
        return Integer.parseInt (VERSION.replace (".", ""));
    }
    
    public int getOldVersion ()
    {
        return oldversion;
    }

    private void setPropiedades ()
    {
        List<Propiedades> propiedadeslist = new ArrayList<> ();
        Query qr = DBM.getEntityManager ().createQuery ("SELECT p FROM Propiedades p WHERE p.grupo = :grupo", Propiedades.class);
        qr.setParameter ("grupo", TipoGrupo.SISTEMA.getValue ());
        List<Propiedades> resultlist = qr.getResultList ();
        // Nulls mark rows not found, which the checks after the loop turn into new rows.
        dbversion = null;
        empresa = null;
        reportespath = null;
        oldversion = 0;
        for (Propiedades propiedad : resultlist)
        {
            switch (propiedad.getDescripcion ())
            {
                case "version":
                {
                    // A non-numeric stored value throws NumberFormatException out of the
                    // constructor.
                    dbversion = Integer.parseInt (propiedad.getValor ());
                    // Keeps the value as read, before any upgrade; stays 0 when no version row
                    // exists.
                    oldversion = dbversion;
                    // Only raises the version and never lowers it; clients keep the stored number.
                    if (DBM.isServer() && getIntVersion () > dbversion)
                    {
                        dbversion = getIntVersion ();
                        propiedad.setValor (dbversion.toString ()) ;
                        propiedadeslist.add (propiedad);
                    }
                    break;
                }
                case "empresa":
                {
                    // An existing but empty value yields "" rather than null, so no duplicate row
                    // is created; with repeated rows a later empty value keeps the earlier one.
                    empresa = propiedad.getValor () == null || propiedad.getValor ().isEmpty () ? Objects.toString (empresa, "") : propiedad.getValor ();
                    break;
                }
                case "reportespath":
                {
                    reportespath = propiedad.getValor () == null || propiedad.getValor ().isEmpty () ? Objects.toString (reportespath, "") : propiedad.getValor ();
                    break;
                }
            }
        }
        if (empresa == null)
        {
            propiedadeslist.add (new Propiedades (null, "empresa", null, TipoPropiedad.DATO, TipoGrupo.SISTEMA));
        }
        if (reportespath == null)
        {
            propiedadeslist.add (new Propiedades (null, "reportespath", null, TipoPropiedad.DATO, TipoGrupo.SISTEMA));
        }
        if (dbversion == null)
        {
            // A missing row defaults to 19; on a server the build version (2207141) is stored
            // instead.
            dbversion = 19;
            if (DBM.isServer() && (getIntVersion () > 19))
            {
                dbversion = getIntVersion ();
            }
            propiedadeslist.add (new Propiedades (null, "version", dbversion.toString (), TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA));
        }
        for (Propiedades propiedad : propiedadeslist)
        {
            // Rows built above have no id and are inserted; rows loaded by the query are updated.
            if (propiedad.getIdpropiedad () == null)
            {
                DBM.getJpaController (Propiedades.class).create (propiedad);
            } 
            else
            {
                DBM.getJpaController (Propiedades.class).edit (propiedad);
            }
        }
        // Local clock is the fallback if the database returns no date.
        date = Calendar.getInstance ().getTime ();
        qr = DBM.getEntityManager ().createQuery ("SELECT CURRENT_DATE FROM Propiedades p WHERE p.descripcion = :descripcion", Object.class);
        qr.setParameter ("descripcion", "version");
        // getSingleResult needs exactly one version row; on a fresh database the create above
        // supplies it.
        Object result = qr.getSingleResult ();
        if (result  != null)
        {
            date = (Date) result ;
        }
    }
}
