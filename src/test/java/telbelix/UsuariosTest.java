/*
 * Drives the users and user-groups screens through the main window's menu and checks what reaches
 * the database. A single main window is built once for the class. abrir clicks a menu option by
 * name and takes the window's active form as a list-detail form. One test fills a user row, saves
 * twice and then logs in through the start dialog. The other test ticks and unticks permission
 * rows of a group and reads the stored permission names back after clearing the entity manager.
 */
package telbelix;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import nescer.table.frm.ListDetailForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.utl.PassworCelldRenderer;
import nescer.tools.utl.GenCod;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

import telbelix.com.DBM;
import telbelix.ent.GrupoUsuarios;
import telbelix.ent.Usuarios;
import telbelix.enu.TipoEstado;
import telbelix.enu.TipoUsuario;
import telbelix.frm.InicioForm;
import telbelix.frm.MainForm;

/**
 * Usuarios y grupos con sus permisos, abiertos desde el menu de la ventana principal.
 */
public class UsuariosTest
{
    /**
     * Shared by both tests; created and shown once in iniciar on the event thread.
     */
    private static MainForm principal;

    @BeforeClass
    public static void iniciar () throws Exception
    {
        Prueba.abrirBase ();
        Prueba.enEdt (() -> {
            principal = new MainForm ();
            principal.configurarRibbon ();
            principal.setSize (900, 700);
            principal.setVisible (true);
        });
    }

    /**
     * The option must open a ListDetailForm, since the active form is cast to one right after the
     * click.
     */
    private static ListDetailForm abrir (String opcion) throws Exception
    {
        Prueba.enEdt (() -> Prueba.opcion (principal.jMenuBar, opcion).doClick ());
        return (ListDetailForm) principal.getFormActivo ();
    }

    private static GrupoUsuarios grupo (String descripcion)
    {
        return Prueba.grupoUsuarios (descripcion, TipoUsuario.USUARIO);
    }

    /**
     * Sorted by permission name, which is why the expected lists in the tests are in alphabetical
     * order.
     */
    private static List<String> permisos (GrupoUsuarios grupo)
    {
        // Cleared first so the query sees what the form saved, not entities cached in this
        // context.
        DBM.getEntityManager ().clear ();
        return DBM.getEntityManager ().createQuery ("SELECT p.permiso FROM Permisos p WHERE p.idgrupo = :g ORDER BY p.permiso", String.class)
            .setParameter ("g", grupo).getResultList ();
    }

    /**
     * Un usuario escrito en la pantalla de usuarios (grupo de la lista, clave codificada) inicia sesion;
     * volver a aceptar la clave mostrada (ya codificada) no la cambia.
     */
    @Test
    public void usuarioGuardadoIniciaSesion () throws Exception
    {
        GrupoUsuarios contadores = grupo ("CONTADORES");
        ListDetailForm form = abrir ("UsuariosTableModel");
        JTable tabla = Prueba.tablas (form.getContentPane ()).get (0);
        Prueba.enEdt (() -> {
            // Column 3 edits through a combo; its first item must be the group created just before
            // opening the screen.
            JComboBox combo = (JComboBox) tabla.getCellEditor (0, 3).getTableCellEditorComponent (tabla, null, true, 0, 3);
            assertEquals (contadores, combo.getItemAt (0));
            // Column 2, the password, is drawn by the password renderer.
            assertTrue (tabla.getCellRenderer (0, 2) instanceof PassworCelldRenderer);
            tabla.setValueAt ("Ana Lopez", 0, 0);
            tabla.setValueAt ("ana", 0, 1);
            tabla.setValueAt ("secreta", 0, 2);
            tabla.setValueAt (combo.getItemAt (0), 0, 3);
            tabla.setValueAt (TipoEstado.HABILITADO, 0, 4);
            form.guardar ();
            // Opening the password cell and stopping without typing re-accepts the shown, already
            // encoded value. The second save must leave it decoding to "secreta", not encoded
            // twice.
            tabla.editCellAt (0, 2);
            tabla.getCellEditor ().stopCellEditing ();
            form.guardar ();
        });
        DBM.getEntityManager ().clear ();
        Usuarios ana = DBM.getEntityManager ().createNamedQuery ("Usuarios.findByUsuario", Usuarios.class)
            .setParameter ("usuario", "ana").getSingleResult ();
        // GenCod.Deco with false turns the stored key back into the typed password.
        assertEquals ("secreta", GenCod.Deco (ana.getClave (), false));
        assertEquals (contadores, ana.getGrupo ());

        // Start dialog is shown, and its fields are found by component name and filled on the
        // event thread. Then "aceptar" is pressed and the test waits until the dialog hides.
        InicioForm inicio = new InicioForm (null, true);
        Prueba.mostrar (inicio);
        Prueba.enEdt (() -> {
            ((JTextField) Prueba.buscar (inicio.getContentPane (), "usuario")).setText ("ana");
            ((JTextField) Prueba.buscar (inicio.getContentPane (), "clave")).setText ("secreta");
        });
        Prueba.pulsar (inicio.getContentPane (), "aceptar");
        Prueba.esperar (() -> !inicio.isShowing ());
        // A completed login marks the dialog done and puts the stored user in the session.
        assertTrue (inicio.isDone ());
        assertEquals (ana.getIdusuario (), Sesion.getInstance ().getUsuario ().getIdusuario ());
    }

    /**
     * El detalle de un grupo tiene una fila por opcion del menu que no es de todos; las marcadas se
     * guardan como permisos y las desmarcadas se eliminan.
     */
    @Test
    public void permisosMarcadosSeGuardanYDesmarcadosSeEliminan () throws Exception
    {
        GrupoUsuarios supervisor = grupo ("SUPERVISOR");
        ListDetailForm form = abrir ("GrupoUsuarios");
        List<JTable> tablas = Prueba.tablas (form.getContentPane ());
        JTable grupos = tablas.get (0);
        JTable detalle = tablas.get (1);
        // filas[0] and filas[1] receive the detail rows of "Sistema.Usuarios" and
        // "Catálogos.Periodos"; an array lets the lambda write them.
        final int[] filas = new int[2];
        Prueba.enEdt (() -> {
            int fila = 0;
            // Scans the group list model from row 0 and stops at the first row equal to the new
            // group.
            while (!supervisor.equals (((DynamicTableModel) grupos.getModel ()).getRow (fila)))
            {
                fila++;
            }
            // Selecting the group row fills the detail table with its option rows.
            grupos.setRowSelectionInterval (fila, fila);
            for (int i = 0; i < detalle.getRowCount (); i++)
            {
                // "Sistema.Cambiar Clave" is an option for everyone, so it must have no row.
                assertNotEquals ("Sistema.Cambiar Clave", detalle.getValueAt (i, 1));
                if ("Sistema.Usuarios".equals (detalle.getValueAt (i, 1)))
                {
                    filas[0] = i;
                }
                if ("Catálogos.Periodos".equals (detalle.getValueAt (i, 1)))
                {
                    filas[1] = i;
                }
            }
            // Column 2 is the tick box of each option row.
            detalle.setValueAt (true, filas[0], 2);
            detalle.setValueAt (true, filas[1], 2);
            form.guardar ();
        });
        // Menu labels are stored as screen names: "Catálogos.Periodos" becomes PeriodosTableModel
        // and "Sistema.Usuarios" becomes UsuariosTableModel.
        assertEquals (List.of ("PeriodosTableModel", "UsuariosTableModel"), permisos (supervisor));
        Prueba.enEdt (() -> {
            // After saving, the ticked row still shows ticked, so the detail reflects the stored
            // permission.
            assertEquals (Boolean.TRUE, detalle.getValueAt (filas[0], 2));
            detalle.setValueAt (false, filas[1], 2);
            form.guardar ();
        });
        // Unticking one option and saving again deletes only that permission row.
        assertEquals (List.of ("UsuariosTableModel"), permisos (supervisor));
    }
}
