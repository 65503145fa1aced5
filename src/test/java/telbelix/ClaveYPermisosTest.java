/*
 * Runs the whole program from its entry point. The fixture stores a supervisor group with two
 * permission names and a user whose clave is encoded with GenCod.Code. It then runs
 * StarConta.main, fills in the login window and keeps the main window that appears. One test walks
 * the three menu levels and checks which items and bands are enabled. The other opens the
 * change-password dialog, checks that it rejects bad input, reads the stored clave back, and logs
 * in again with the new one.
 */
package telbelix;

import java.awt.Component;
import java.awt.Window;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.text.JTextComponent;

import nescer.table.frm.DialogSpanForm;
import nescer.tools.utl.GenCod;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

import telbelix.com.DBM;
import telbelix.ent.GrupoUsuarios;
import telbelix.ent.Permisos;
import telbelix.ent.Usuarios;
import telbelix.enu.TipoUsuario;
import telbelix.frm.InicioForm;
import telbelix.frm.MainForm;

/**
 * El arranque con un usuario habilitado pide el inicio de sesion y habilita el menu segun el grupo;
 * el usuario cambia su clave.
 */
public class ClaveYPermisosTest
{
    /**
     * Permission names stored for the group; each is expected to be the name of a menu item that
     * ends up enabled.
     */
    private static final List<String> PERMITIDAS = List.of ("UsuariosTableModel", "PeriodosTableModel");
    /**
     * Set once in iniciar and shared by both tests, which read the menus of this same window and
     * open the password dialog from it.
     */
    private static MainForm principal;
    private static Usuarios ana;

    @BeforeClass
    public static void iniciar () throws Exception
    {
        Prueba.abrirBase ();
        GrupoUsuarios grupo = Prueba.grupoUsuarios ("SUPERVISOR", TipoUsuario.SUPERVISOR);
        for (String nombre : PERMITIDAS)
        {
            Permisos permiso = new Permisos ();
            permiso.setPermiso (nombre);
            permiso.setGrupo (grupo);
            DBM.getJpaController (Permisos.class).create (permiso);
        }
        // The user must exist before main runs, since login checks the stored clave; cambiarClave
        // reads that clave back with GenCod.Deco and the same false flag.
        ana = Prueba.usuario ("Ana", "ana", GenCod.Code ("clave1", false), grupo);

        // Starts the program. The login window and then the main window are found among the open
        // windows, not through any returned reference.
        StarConta.main (new String[0]);
        InicioForm inicio = (InicioForm) ventana (InicioForm.class);
        iniciarSesion (inicio, "ana", "clave1");
        principal = (MainForm) ventana (MainForm.class);
    }

    private static Window ventana (Class<?> clase) throws Exception
    {
        // One-element array so the lambda can store the match. The loop never stops early, so when
        // several visible windows match, the last one listed is returned.
        final Window[] encontrada = new Window[1];
        Prueba.esperar (() -> {
            for (Window w : Window.getWindows ())
            {
                if (clase.isInstance (w) && w.isShowing ())
                {
                    encontrada[0] = w;
                }
            }
            return encontrada[0] != null;
        });
        return encontrada[0];
    }

    private static void iniciarSesion (InicioForm inicio, String usuario, String clave) throws Exception
    {
        // Both texts are set on the event thread before aceptar is pressed. The wait on isShowing
        // lets the caller continue only after the login window has closed.
        Prueba.enEdt (() -> {
            ((JTextField) Prueba.buscar (inicio.getContentPane (), "usuario")).setText (usuario);
            ((JTextField) Prueba.buscar (inicio.getContentPane (), "clave")).setText (clave);
        });
        Prueba.pulsar (inicio.getContentPane (), "aceptar");
        Prueba.esperar (() -> !inicio.isShowing ());
    }

    /**
     * Solo quedan habilitadas las opciones de los permisos del grupo y las abiertas a todos, y las bandas
     * que tienen alguna habilitada.
     */
    @Test
    public void elArranqueHabilitaLasOpcionesDelGrupo () throws Exception
    {
        assertEquals ("ana", Sesion.getInstance ().getUsuario ().getUsuario ());
        int habilitadas = 0;
        // Every menu level is cast without a check: the bar holds task menus, each task holds band
        // menus and each band holds items. Any other component fails the test with a
        // ClassCastException.
        for (MenuElement tarea : principal.jMenuBar.getSubElements ())
        {
            for (Component banda : ((JMenu) tarea).getMenuComponents ())
            {
                boolean alguna = false;
                for (Component c : ((JMenu) banda).getMenuComponents ())
                {
                    JMenuItem item = (JMenuItem) c;
                    // An item must be enabled exactly when it is selected (which marks options
                    // open to all) or when its name is one of PERMITIDAS. The item name serves as
                    // the failure message.
                    assertEquals (item.getName (), item.isSelected () || PERMITIDAS.contains (item.getName ()), item.isEnabled ());
                    alguna |= item.isEnabled ();
                    // Only enabled items that are not selected are counted, so the expected 2 is
                    // the two PERMITIDAS entries.
                    habilitadas += item.isEnabled () && !item.isSelected () ? 1 : 0;
                }
                // A band is enabled exactly when at least one of its items is.
                assertEquals (alguna, banda.isEnabled ());
            }
        }
        assertEquals (2, habilitadas);
        // UsuarioSpanModel is not in PERMITIDAS, so by the check above it can only pass as a
        // selected, open-to-all option.
        assertTrue (Prueba.opcion (principal.jMenuBar, "UsuarioSpanModel").isEnabled ());
    }

    private static void escribirClaves (JTable tabla, String actual, String nueva, String confirmar) throws Exception
    {
        String[] claves = {actual, nueva, confirmar};
        Prueba.enEdt (() -> {
            // Rows 1 to 3 of column 1 take the current, new and confirmation claves; row 0 holds
            // the user name. stopCellEditing commits each text to the model before the next cell
            // is edited.
            for (int fila = 1; fila <= 3; fila++)
            {
                tabla.editCellAt (fila, 1);
                ((JTextComponent) tabla.getEditorComponent ()).setText (claves[fila - 1]);
                tabla.getCellEditor ().stopCellEditing ();
            }
        });
    }

    /**
     * Cambiar Clave rechaza una clave actual equivocada y una confirmacion distinta; con las correctas
     * guarda la nueva, que sirve para el siguiente inicio de sesion.
     */
    @Test
    public void cambiarClave () throws Exception
    {
        // Queued with invokeLater instead of Prueba.enEdt, so the test thread is free to look for
        // the dialog while the click is being handled.
        javax.swing.SwingUtilities.invokeLater (() -> Prueba.opcion (principal.jMenuBar, "UsuarioSpanModel").doClick ());
        DialogSpanForm dialogo = (DialogSpanForm) ventana (DialogSpanForm.class);
        JTable tabla = Prueba.tablas (dialogo.getContentPane ()).get (0);
        assertEquals ("ana", tabla.getValueAt (0, 1));

        escribirClaves (tabla, "otra", "nueva9", "nueva9");
        // The clave column is shown masked: nueva9 has six characters and the rendered label shows
        // six asterisks.
        Prueba.enEdt (() -> assertEquals ("******", ((JLabel) tabla.prepareRenderer (tabla.getCellRenderer (2, 1), 2, 1)).getText ()));
        Prueba.pulsar (dialogo.getContentPane (), "aceptar");
        assertEquals ("Clave de usuario actual no válida", Prueba.cerrarMensaje ());
        escribirClaves (tabla, "clave1", "nueva9", "nueva8");
        Prueba.pulsar (dialogo.getContentPane (), "aceptar");
        assertEquals ("Nueva clave y confirmar clave son diferentes.", Prueba.cerrarMensaje ());
        // Both rejections leave the dialog open, so the same table is filled in again below.
        assertTrue (dialogo.isShowing ());
        // Clearing the entity manager makes find read the row again instead of returning the
        // cached entity, so the check sees what was stored after the two rejected attempts.
        DBM.getEntityManager ().clear ();
        assertEquals ("clave1", GenCod.Deco (DBM.getEntityManager ().find (Usuarios.class, ana.getIdusuario ()).getClave (), false));

        escribirClaves (tabla, "clave1", "nueva9", "nueva9");
        Prueba.pulsar (dialogo.getContentPane (), "aceptar");
        Prueba.esperar (() -> !dialogo.isShowing ());
        DBM.getEntityManager ().clear ();
        assertEquals ("nueva9", GenCod.Deco (DBM.getEntityManager ().find (Usuarios.class, ana.getIdusuario ()).getClave (), false));

        final InicioForm[] inicio = new InicioForm[1];
        // A new login window is built on the event thread, shown, and filled in with the new
        // clave; isDone reports that the login succeeded.
        Prueba.enEdt (() -> inicio[0] = new InicioForm (null, true));
        Prueba.mostrar (inicio[0]);
        iniciarSesion (inicio[0], "ana", "nueva9");
        assertTrue (inicio[0].isDone ());
    }
}
