/*
 * Starts the application: it loads the session configuration, shows a splash screen, then on the
 * Swing event thread applies the look and feel and checks the version. It also removes some old
 * jars, optionally asks for a login and enables menu items from the user group's permissions.
 * Last, it restores the current contributor and period stored as Propiedades rows. The order
 * matters: the configuration must exist before the skin is read, and MainForm must be built before
 * its menus are adjusted and shown.
 */
package telbelix;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Image;
import java.io.File;
import java.util.List;

import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.UIManager;

import nescer.tools.frm.SplashForm;

import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Periodos;
import telbelix.ent.Permisos;
import telbelix.ent.Propiedades;
import telbelix.ent.Usuarios;
import telbelix.enu.TipoEstado;
import telbelix.frm.InicioForm;
import telbelix.frm.MainForm;
import telbelix.utl.ContaTools;

import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceDustLookAndFeel;

public class StarConta
{
    public static void main (String[] args)
    {
        // Must run first: the skin read later comes from this configuration, and this call may
        // prompt for a file or exit.
        Sesion.getInstance ().setConfiguracion ();
        Image image = new ImageIcon (StarConta.class.getResource ("/img/Splash.jpg")).getImage ();
        SplashForm splashFrame;
        // The splash screen is given a DataThread to run once start is called, while the main
        // window is set up on the event thread.
        splashFrame = new SplashForm (new DataThread ());
        splashFrame.setImage (image);
        splashFrame.setVersion ("Versión " + Sistema.VERSION);
        splashFrame.setVisible (true);
        splashFrame.start ();
                  
        /**
         * Establecer el estilo por defecto de la ventana.
         */
        JFrame.setDefaultLookAndFeelDecorated (true);
        /**
         * Iniciar la aplicación.
         */
        EventQueue.invokeLater (new Runnable ()
        {
            MainForm principal;

            @Override
            public void run ()
            {
                try 
                {
                    // A skin saved in the configuration wins; otherwise the Dust look and feel is
                    // applied.
                    if (Sesion.getInstance ().getConfiguracion ().getSkin () != null)
                    {
                        SubstanceLookAndFeel.setSkin (Sesion.getInstance ().getConfiguracion ().getSkin ());
                    }
                    else
                    {
                        UIManager.setLookAndFeel (new SubstanceDustLookAndFeel ());
                    }
                    UIManager.put ("substancelaf.buttonnominsize", true);
                } 
                catch (Exception e)
                {
                }
                // If Sistema reports the version check failed, the user is told to update and the
                // process ends before any window appears.
                if (!Sistema.getInstance ().isVersion ())
                {
                    JOptionPane.showMessageDialog (null, "Debe actualizar a una versión mas reciente.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                    System.exit (0);
                }
                // Either stored old version triggers the cleanup: 2207141 or lower deletes the
                // jars, and 2207142 in both does not.
                if (Sistema.getInstance ().getOldVersion () <= 2207141 || Sesion.getInstance ().getOldVersion () <= 2207141)
                {
                    deleteLibs ();
                }
                // Built before login so its menu bar can be enabled or disabled by permissions
                // before it becomes visible.
                principal = new MainForm ();
                Query qr = DBM.getEntityManager ().createQuery ("SELECT u FROM Usuarios u WHERE u.estado = :estado", Usuarios.class);
                qr.setParameter ("estado", TipoEstado.HABILITADO.getValue ());    
                // Login and permission filtering happen only when at least one enabled user
                // exists; otherwise the menus keep their initial state.
                if (!qr.getResultList ().isEmpty ())
                {
                    InicioForm loguin = new InicioForm (null, true);
                    loguin.setLocationRelativeTo (null);
                    loguin.setVisible (true);
                    // Closing or failing the login ends the application.
                    if (!loguin.isDone ())
                    {
                        System.exit (0);
                    }
                    loguin.dispose ();
                    DBM.getEntityManager ().clear ();
                    //Lista de permisos para cada usuario por su grupo
                    qr = DBM.getEntityManager ().createQuery ("SELECT p FROM Permisos p WHERE p.idgrupo = :grupo", Permisos.class);
                    // Assumes Sesion holds a user once login reports done; the permission rows are
                    // filtered by that user's group.
                    qr.setParameter ("grupo", Sesion.getInstance ().getUsuario ().getGrupo ());
                    List<Permisos> permisosList = qr.getResultList ();
                    //Habilitando opciones del menu
                    MenuElement[] mtasks = principal.jMenuBar.getSubElements ();
                    for (MenuElement mtask : mtasks)
                    {
                        JMenu task = (JMenu) mtask;
                        Component[] mbands = task.getMenuComponents ();
                        for (Component mband : mbands)
                        {
                            JMenu band = (JMenu) mband;
                            boolean stateBand = false;
                            Component[] mbuttons = band.getMenuComponents ();
                            for (Component mbutton : mbuttons)
                            {
                                JMenuItem button = (JMenuItem) mbutton;
                                // Each item starts enabled only if it is selected, so selection
                                // serves as an always-allowed marker.
                                button.setEnabled (button.isSelected ());
                                stateBand = stateBand || button.isEnabled ();
                                for (Permisos permiso : permisosList)
                                {
                                    // An item is enabled when some permission text equals its
                                    // component name; for example, an item named "asientos" needs
                                    // a Permisos row whose permiso is "asientos".
                                    if (permiso.getPermiso ().equals (button.getName ()))
                                    {
                                        button.setEnabled (true);
                                        stateBand = true;
                                        break;
                                    }
                                }
                            }
                            // A submenu stays enabled if at least one of its items ended up
                            // enabled, and is disabled when none did or it is empty.
                            band.setEnabled (stateBand);
                        }
                    }
                }
                
                
                // Runs whether or not the login and permission step took place.
                principal.configurarRibbon ();

                ContaTools.guardarBitacora (0, null, "Inicio de Sesión");
                iniciarSesion ();
            }
            
            // Loads the current contributor and period from stored properties and sets the window
            // title, then shows the maximized main window.
            private void iniciarSesion ()
            {
                Sistema.getInstance ();
                String titNombre = "";
                String titPeriodo = "";
                Contribuyentes fondo = null;
                DBM.getEntityManager ().clear ();
                // The contributor property is global, so it is found by a null idcontribuyente.
                Query qr = DBM.getEntityManager ().createQuery ("SELECT p FROM Propiedades p Where p.descripcion = :descripcion And p.idcontribuyente is null");
                qr.setParameter ("descripcion", "FondoActual");
                if (!qr.getResultList ().isEmpty ())
                {
                    // getSingleResult throws if more than one matching row exists, so only one
                    // global FondoActual row is expected.
                    Propiedades propiedad = (Propiedades) qr.getSingleResult ();
                    if (propiedad.getValor () != null)
                    {
                        DBM.getEntityManager ().clear ();
                        qr = DBM.getEntityManager ().createQuery ("SELECT c FROM Contribuyentes c Where c.idcontribuyente = :idcontribuyente");
                        // The property value must be a numeric id, or parseInt throws before the
                        // session is updated.
                        qr.setParameter ("idcontribuyente", Integer.parseInt (propiedad.getValor ()));
                        fondo = (Contribuyentes) qr.getSingleResult ();
                        Sesion.getInstance ().setContribuyente (fondo);
                        titNombre = "  Contribuyente: " + Sesion.getInstance ().getContribuyente ().getCodigo () + "  " + Sesion.getInstance ().getContribuyente ().getNombre ();
                    }
                }
                // The period is looked up only after a contributor was found, because its property
                // row belongs to that contributor.
                if (fondo != null)
                {
                    DBM.getEntityManager ().clear ();
                    qr = DBM.getEntityManager ().createQuery ("SELECT p FROM Propiedades p Where p.descripcion = :descripcion And p.idcontribuyente = :idcontribuyente");
                    qr.setParameter ("descripcion", "PeriodoActual");
                    qr.setParameter ("idcontribuyente", fondo);
                    if (!qr.getResultList ().isEmpty ())
                    {
                        Propiedades propiedad = (Propiedades) qr.getSingleResult ();
                        if (propiedad.getValor () != null)
                        {
                            DBM.getEntityManager ().clear ();
                            qr = DBM.getEntityManager ().createQuery ("SELECT p FROM Periodos p Where p.idperiodo = :idperiodo");
                            qr.setParameter ("idperiodo", Integer.parseInt (propiedad.getValor ()));
                            Periodos periodo = (Periodos) qr.getSingleResult ();                                                 
                            Sesion.getInstance ().setPeriodo (periodo);
                            // The period text comes from the Periodos object's own toString.
                            titPeriodo = "     Periodo: " + periodo;
                        }
                    }
                }
                principal.setExtendedState (JFrame.MAXIMIZED_BOTH);
                // For example, "StarConta" plus "  Contribuyente: 01  Acme" plus "     Periodo:
                // 2020"; the parts that were not found are empty strings.
                principal.setTitle (Sesion.getInstance ().getFileName () + titNombre + titPeriodo);
                principal.setVisible (true);
            }
        });
    }
    
    /**
     * Deletes four specific jar files from the lib folder under the working directory, each only
     * if it exists, and ignores whether each delete succeeds.
     */
    private static void deleteLibs ()
    {
        File file = new File (Sesion.ROOT_PATH + "lib" + System.getProperty ("file.separator") + "oshi-core-3.4.3.jar");
        if (file.exists ())
        {
            file.delete ();
        }
        file = new File (Sesion.ROOT_PATH + "lib" + System.getProperty ("file.separator") + "jna-4.4.0.jar");
        if (file.exists ())
        {
            file.delete ();
        }
        file = new File (Sesion.ROOT_PATH + "lib" + System.getProperty ("file.separator") + "jna-platform-4.4.0.jar");
        if (file.exists ())
        {
            file.delete ();
        }
        file = new File (Sesion.ROOT_PATH + "lib" + System.getProperty ("file.separator") + "threetenbp-1.3.6.jar");
        if (file.exists ())
        {
            file.delete ();
        }
    }
}
