/*
 * Starts the whole application on a freshly prepared folder and checks what the first start leaves
 * behind. It waits until a MainForm frame is showing, then checks the version flag, the three
 * SISTEMA properties in alphabetical order, an empty Usuarios table, and the main window's menu
 * bar and title.
 */
package telbelix;

import java.awt.Frame;
import java.util.List;


import org.junit.Test;

import static org.junit.Assert.*;

import telbelix.com.DBM;
import telbelix.enu.TipoGrupo;
import telbelix.frm.MainForm;

public class ArranqueTest
{
    /**
     * El arranque sobre una base vacia crea el esquema y las propiedades del sistema y abre la ventana principal.
     */
    @Test
    public void arranqueSobreBaseNueva () throws Exception
    {
        Prueba.prepararCarpeta ();
        StarConta.main (new String[0]);
        // A one-element array lets the lambda store the frame it finds, since a lambda cannot
        // assign to a local variable.
        final MainForm[] principal = new MainForm[1];
        Prueba.esperar (() -> {
            // Every frame is scanned on each call, and only a MainForm that is already showing is
            // kept.
            for (Frame f : Frame.getFrames ())
            {
                if (f instanceof MainForm && f.isShowing ())
                {
                    principal[0] = (MainForm) f;
                }
            }
            return principal[0] != null;
        });
        assertTrue (Sistema.getInstance ().isVersion ());
        List<String> propiedades = DBM.getEntityManager ()
            .createQuery ("SELECT p.descripcion FROM Propiedades p WHERE p.grupo = :grupo ORDER BY p.descripcion", String.class)
            .setParameter ("grupo", TipoGrupo.SISTEMA.getValue ()).getResultList ();
        // The list is in alphabetical order because the query sorts by descripcion, so this also
        // shows that no other SISTEMA property was created.
        assertEquals (List.of ("empresa", "reportespath", "version"), propiedades);
        assertEquals (0L, DBM.getEntityManager ().createQuery ("SELECT COUNT(u) FROM Usuarios u").getSingleResult ());
        // This checks that the jMenuBar field is the menu bar actually installed on the frame.
        assertSame (principal[0].jMenuBar, principal[0].getJMenuBar ());
        assertEquals ("StarConta", principal[0].getTitle ());
    }
}
