/*
 * Keeps one shared session: the chosen contributor, period and user, plus the configuration loaded
 * from an XML file through XStream. setConfiguracion must run first, because it fills both the
 * configuration and the file that setSkin, setReportesPath and setVersion rewrite after each
 * change. Loading may show a menu of the XML files under SOURCE_PATH, or fall back to config.xml.
 * It also fetches the highest account-type level from the database.
 */
package telbelix;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;

import nescer.tools.frm.MenuForm;

import telbelix.com.Configuracion;
import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;
import telbelix.ent.NivelesTipoCuenta;
import telbelix.ent.Periodos;
import telbelix.ent.Terminales;
import telbelix.ent.Usuarios;

public class Sesion
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null; the constructor is
     * private, so this is the only instance.
     */
    private static Sesion instance = new Sesion();
    /**
     * These three are static, so their setters write state owned by the class, while terminal,
     * configuracion and oldversion live on the single instance.
     */
    private static Contribuyentes contribuyente;
    private static Periodos periodo;
    private static Usuarios usuario;
    private Terminales terminal;
    private Configuracion configuracion;
    /**
     * Set only by getDataSource; every later save writes to this file, so it is null until
     * setConfiguracion has run.
     */
    private static File file;
    private static String fileName;
    /**
     * Held only in memory; unlike skin, path and version, it is never written to the XML file.
     */
    private int oldversion;
    
    // variables globales read-only.
    public static final String ROOT_PATH = System.getProperty ("user.dir") + System.getProperty ("file.separator");
    /**
     * Each path is built once at class load from the working directory, so changing user.dir
     * afterwards has no effect on them.
     */
    public static final String BACKUP_PATH = System.getProperty ("user.dir") + System.getProperty ("file.separator") + "Backup" + System.getProperty ("file.separator");
    public static final String SETTINGS_PATH = System.getProperty ("user.dir") + System.getProperty ("file.separator") + "Settings" + System.getProperty ("file.separator");
    public static final String PRINTERDOCO_PATH = SETTINGS_PATH + "PrinterDoco" + System.getProperty ("file.separator"); 
    public static final String SOURCE_PATH = SETTINGS_PATH + "Source" + System.getProperty ("file.separator");
    /**
     * Unlike the other paths, this one has no trailing separator, so callers must add one before a
     * file name.
     */
    public static final String TEMPLATES_PATH = System.getProperty ("user.dir") + System.getProperty ("file.separator") + "templates" ;

    private Sesion ()
    {
    }
    
    public Contribuyentes getContribuyente ()
    {
        return contribuyente;
    }
    
    public void setContribuyente (Contribuyentes aContribuyente)
    {
        contribuyente = aContribuyente;
    }

    public Periodos getPeriodo ()
    {
        return periodo;
    }
    
    public void setPeriodo (Periodos aPeriodo)
    {
        periodo = aPeriodo;
    }

    public Usuarios getUsuario ()
    {
        return usuario;
    }
    
    public void setUsuario (Usuarios aUsuario)
    {
        usuario = aUsuario;
    }
    
    public Terminales getTerminal ()
    {
        return terminal;
    }
    
    public void setTerminal (Terminales terminal)
    {
        this.terminal = terminal;
    }

    public Configuracion getConfiguracion ()
    {
        return configuracion;
    }
    
    /**
     * Can open a modal menu and end the process if the user picks option 0, so call it before any
     * window that depends on the configuration.
     */
    public void setConfiguracion ()
    {
        configuracion = getDataSource ();
    }
    
    /**
     * Needs setConfiguracion first, or configuracion is null here; the whole configuration is
     * serialized again, not just the skin.
     */
    public void setSkin (String skin)
    {
        configuracion.setSkin (skin);
        XStream xs = new XStream ();
        try
        {
            xs.toXML (configuracion, new FileOutputStream (file));
        } 
        catch (FileNotFoundException ex)
        {
            // A failed write is only logged, so the in-memory skin and the file can then disagree.
            Logger.getLogger (Sesion.class.getName ()).log (Level.SEVERE, null, ex);
        }
    }
    
    public void setReportesPath (String path)
    {
        configuracion.setReportesPath (path);
        XStream xs = new XStream ();
        try
        {
            xs.toXML (configuracion, new FileOutputStream (file));
        } 
        catch (FileNotFoundException ex)
        {
            Logger.getLogger (Sesion.class.getName ()).log (Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Returns the entity with the highest nivel by sorting descending and taking the first row, or
     * null when the table is empty.
     */
    public static NivelesTipoCuenta getMaxNivel ()
    {
        // Clears the persistence context first so the rows come fresh from the database rather
        // than from earlier cached entities.
        DBM.getEntityManager ().clear ();
        Query qr = DBM.getEntityManager ().createQuery ("SELECT n FROM NivelesTipoCuenta n Order By n.nivel Desc");
        NivelesTipoCuenta maxNivel = null;
        List<NivelesTipoCuenta> niveles = qr.getResultList (); 
        if (niveles.size () > 0)
        {
            maxNivel = niveles.get (0);
        }
        return maxNivel;
    }
    
    /**
     * Same save pattern as setSkin: update the field, then overwrite the whole file.
     */
    public void setVersion (String version)
    {
        configuracion.setVersion (version);
        XStream xs = new XStream ();
        try
        {
            xs.toXML (configuracion, new FileOutputStream (file));
        } 
        catch (FileNotFoundException ex)
        {
            Logger.getLogger (Sesion.class.getName ()).log (Level.SEVERE, null, ex);
        }
    }
    
    public void setOldVersion (int value)
    {
        oldversion = value;
    }
    
    public int getOldVersion ()
    {
        return oldversion;
    }

    public String getFileName ()
    {
        return fileName;
    }
    
    public static Sesion getInstance()
    {
        return instance; 
    }

    /**
     * Chooses the configuration file, then reads it, or creates and saves defaults when it is
     * absent.
     */
    private static Configuracion getDataSource ()
    {
        MenuForm menuform = new MenuForm (null, true);
        menuform.setLocationRelativeTo (null);
        LinkedHashMap opcionesMap = new LinkedHashMap ();
        String ruta = SOURCE_PATH;
        File carpeta = new File (ruta);
        // Used as the title prefix when the Source folder does not exist.
        fileName = "StarConta";
        if (carpeta.exists ())
        {
            File[] filelist = carpeta.listFiles ();
            for (int index = 0; index < filelist.length; index++)
            {
                // The key is the file name with matches of the ".xml" regex removed, and the value
                // is its 1-based position; for example, the first file "Empresa.xml" maps
                // "Empresa" to 1.
                String name = filelist[index].getName ().replaceAll (".xml", "");
                opcionesMap.put (name, index + 1);
            }
            menuform.setOpciones (opcionesMap, 300);
            menuform.setVisible (true);
            // Option 0 means no valid choice was made, and the whole application exits here.
            if (menuform.getOpcion () == 0)
            {
                System.exit (0);
            }
            fileName = menuform.getTexto ();
            // The chosen text gets ".xml" added back, so it must match a file under SOURCE_PATH to
            // load rather than create defaults.
            file = new File (ruta + fileName + ".xml");
            menuform.dispose ();
        }
        else
        {
            // With no Source folder, a config.xml in the working directory is used without asking
            // the user.
            file = new File ("config.xml");
        }
        XStream xs = new XStream ();
        Configuracion config;
        try
        {
            if (file.exists ())
            {
                config = (Configuracion) xs.fromXML (new FileInputStream (file));
            }
            else
            {
                // The defaults are written to disk, so the next start reads them instead of
                // creating them again.
                config = new Configuracion ();
                config.setServer ("localhost");
                config.setDataBase ("nsr_conta");
                config.setUpdate (0);
                xs.toXML (config, new FileOutputStream (file));
            }
        } 
        catch (FileNotFoundException ex)
        {
            // If the file cannot be opened or created, the same defaults are used for this run
            // only and nothing is saved.
            config = new Configuracion ();
            config.setServer ("localhost");
            config.setDataBase ("nsr_conta");
            config.setUpdate (0);
        }
        return config;
    }
}
