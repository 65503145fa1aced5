/*
 * Checks that choosing a taxpayer and a period on the main window stores both as properties, and
 * that a fresh application start restores them. A first window is built on the event thread. After
 * clearing the entity manager, the stored "Actual" properties are read back. The session is then
 * blanked and the application entry point is launched. The test waits for a second showing main
 * window whose title must match the first one.
 */
package telbelix;

import java.awt.Frame;

import org.junit.Test;

import static org.junit.Assert.*;

import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Periodos;
import telbelix.ent.Propiedades;
import telbelix.frm.MainForm;

public class SesionTest
{
    /**
     * Elegir contribuyente y periodo escribe FondoActual y PeriodoActual, y el arranque los restaura en el titulo.
     */
    @Test
    public void elArranqueRestauraContribuyenteYPeriodo () throws Exception
    {
        Prueba.abrirBase ();
        Contribuyentes fondo = Prueba.contribuyente ();
        Periodos periodo = Prueba.periodo (2026);

        // One-element array lets the lambda run on the event thread hand the window back, since
        // captured locals must be effectively final.
        final MainForm[] primera = new MainForm[1];
        Prueba.enEdt (() -> {
            primera[0] = new MainForm ();
            primera[0].setContribuyente (fondo);
            primera[0].setPeriodo (periodo);
        });
        // Expected title: program name, taxpayer code and name, then the period's own toString
        // text.
        String titulo = "StarConta  Contribuyente: C01  Comercial Uno     Periodo: " + periodo;
        assertEquals (titulo, primera[0].getTitle ());
        // Clearing the persistence context makes the query below read the rows the window wrote,
        // not cached entities.
        DBM.getEntityManager ().clear ();
        // Matches every property whose description ends in "Actual"; here that means FondoActual
        // and PeriodoActual.
        for (Propiedades p : DBM.getEntityManager ().createQuery ("SELECT p FROM Propiedades p WHERE p.descripcion LIKE '%Actual'", Propiedades.class).getResultList ())
        {
            boolean esFondo = p.getDescripcion ().equals ("FondoActual");
            // FondoActual holds the taxpayer id as text; the other property holds the period id as
            // text.
            assertEquals (esFondo ? fondo.getIdcontribuyente ().toString () : periodo.getIdperiodo ().toString (), p.getValor ());
            // FondoActual carries no taxpayer link, while the period property is linked to the
            // chosen taxpayer.
            assertEquals (esFondo ? null : fondo.getIdcontribuyente (), esFondo ? p.getIdcontribuyente () : p.getIdcontribuyente ().getIdcontribuyente ());
        }

        // With the session blanked, the restored title and period can only come from the stored
        // properties.
        Sesion.getInstance ().setContribuyente (null);
        Sesion.getInstance ().setPeriodo (null);
        // Starts the application as from the command line; its window is found by polling below.
        StarConta.main (new String[0]);
        final MainForm[] principal = new MainForm[1];
        // Stops once a showing MainForm other than the first window exists.
        Prueba.esperar (() -> {
            for (Frame f : Frame.getFrames ())
            {
                if (f instanceof MainForm && f != primera[0] && f.isShowing ())
                {
                    principal[0] = (MainForm) f;
                }
            }
            return principal[0] != null;
        });
        // The same title proves both taxpayer and period were restored; the next assert checks the
        // session period too.
        assertEquals (titulo, principal[0].getTitle ());
        assertEquals (periodo.getIdperiodo (), Sesion.getInstance ().getPeriodo ().getIdperiodo ());
    }
}
