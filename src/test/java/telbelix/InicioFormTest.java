/*
 * Tests the InicioForm login dialog and ContaTools.validarUsuario against the test database.
 * iniciar creates a supervisors group with one enabled and one disabled user. Each test first
 * clears or sets the user of the shared Sesion singleton, so the result does not depend on test
 * order.
 */
package telbelix;

import javax.swing.JTextField;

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
import telbelix.utl.ContaTools;

public class InicioFormTest
{
    /**
     * Enabled user with password clave1, expected to log in.
     */
    private static Usuarios ana;
    /**
     * Disabled user with password clave2; serves as the session user in the validation test.
     */
    private static Usuarios luis;

    @BeforeClass
    public static void iniciar () throws Exception
    {
        Prueba.abrirBase ();
        GrupoUsuarios grupo = Prueba.grupoUsuarios ("SUPERVISORES", TipoUsuario.SUPERVISOR);
        ana = usuario ("Ana", "ana", "clave1", grupo, TipoEstado.HABILITADO);
        luis = usuario ("Luis", "luis", "clave2", grupo, TipoEstado.DESHABILITADO);
    }

    private static Usuarios usuario (String nombre, String login, String clave, GrupoUsuarios grupo, TipoEstado estado)
    {
        Usuarios u = new Usuarios ();
        u.setNombre (nombre);
        u.setUsuario (login);
        // Stores the password encoded with GenCod.Code, while the tests type plain text into the
        // form.
        u.setClave (GenCod.Code (clave, false));
        u.setGrupo (grupo);
        u.setEstado (estado);
        // Persisted so that the tests can compare users by getIdusuario.
        DBM.getJpaController (Usuarios.class).create (u);
        return u;
    }

    private static void escribir (InicioForm form, String login, String clave) throws Exception
    {
        // The fields are found by component name and filled on the event thread before the accept
        // button is pressed.
        Prueba.enEdt (() -> {
            ((JTextField) Prueba.buscar (form.getContentPane (), "usuario")).setText (login);
            ((JTextField) Prueba.buscar (form.getContentPane (), "clave")).setText (clave);
        });
        Prueba.pulsar (form.getContentPane (), "aceptar");
    }

    @Test
    public void loginCorrectoFijaElUsuarioDeLaSesion () throws Exception
    {
        // Cleared so that the assertion shows the login set this user.
        Sesion.getInstance ().setUsuario (null);
        InicioForm form = new InicioForm (null, true);
        Prueba.mostrar (form);
        escribir (form, "ana", "clave1");
        // A successful login hides the dialog.
        Prueba.esperar (() -> !form.isShowing ());
        assertTrue (form.isDone ());
        assertEquals (ana.getIdusuario (), Sesion.getInstance ().getUsuario ().getIdusuario ());
    }

    @Test
    public void loginRechazaClaveIncorrectaYUsuarioDeshabilitado () throws Exception
    {
        Sesion.getInstance ().setUsuario (null);
        InicioForm form = new InicioForm (null, true);
        Prueba.mostrar (form);
        escribir (form, "ana", "otra");
        // A wrong password and a disabled account each show a message, and the dialog stays open
        // after both.
        assertEquals ("Usuario o clave incorrectos.", Prueba.cerrarMensaje ());
        escribir (form, "luis", "clave2");
        assertTrue (Prueba.cerrarMensaje ().contains ("deshabilitado"));
        assertTrue (form.isShowing ());
        Prueba.pulsar (form.getContentPane (), "cancelar");
        Prueba.esperar (() -> !form.isShowing ());
        // Cancelling leaves isDone false and no session user.
        assertFalse (form.isDone ());
        assertNull (Sesion.getInstance ().getUsuario ());
    }

    /**
     * La validacion de supervisor (ContaTools.validarUsuario, modo 2) devuelve el usuario y deja el de la sesion.
     */
    @Test
    public void validarSupervisorNoCambiaLaSesion () throws Exception
    {
        // luis is the session user, so the check below shows that validation leaves the session
        // unchanged.
        Sesion.getInstance ().setUsuario (luis);
        final boolean[] valido = new boolean[1];
        // validarUsuario runs on its own thread because it opens a modal InicioForm and returns
        // only after it closes.
        Thread t = new Thread (() -> valido[0] = ContaTools.validarUsuario ("No autorizado"));
        t.start ();
        final InicioForm[] form = new InicioForm[1];
        Prueba.esperar (() -> {
            for (java.awt.Window w : java.awt.Window.getWindows ())
            {
                if (w instanceof InicioForm && w.isShowing ())
                {
                    form[0] = (InicioForm) w;
                }
            }
            return form[0] != null;
        });
        // The dialog starts without a user.
        assertSame (form[0].getUsuario (), null);
        escribir (form[0], "ana", "clave1");
        // Waits at most 20 seconds for the validation thread.
        t.join (20000);
        assertTrue (valido[0]);
        assertEquals (ana.getIdusuario (), form[0].getUsuario ().getIdusuario ());
        // assertSame: the session still holds the same luis object.
        assertSame (luis, Sesion.getInstance ().getUsuario ());
    }
}
