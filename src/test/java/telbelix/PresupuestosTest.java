package telbelix;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import nescer.table.enu.DataState;
import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.spn.SpanTable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;
import static telbelix.Prueba.componente;
import static telbelix.Prueba.todos;

import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePresupuesto;
import telbelix.ent.NivelesTipoCuenta;
import telbelix.ent.Periodos;
import telbelix.ent.Presupuestos;
import telbelix.ent.TipoCuenta;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoVariacion;
import telbelix.frm.MainForm;
import telbelix.frm.PresupuestosForm;
import telbelix.tbm.DetallePresupuestoTableModel;

/**
 * Las pruebas siguen a presupuestoMensualPorCuenta, que abre la base y deja el contribuyente, el periodo y las cuentas.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PresupuestosTest
{
    private static NivelesTipoCuenta nivel (int n)
    {
        return Prueba.nivel (n, "N" + n);
    }

    /**
     * Every type created here uses AUMENTA and is described as "Tipo " plus its code.
     */
    private static TipoCuenta tipo (String codigo, TipoClasificacion clasificacion)
    {
        return Prueba.tipoCuenta (codigo, "Tipo " + codigo, TipoVariacion.AUMENTA, clasificacion);
    }

    /**
     * A null raiz makes a top-level account. The description is "Cuenta " plus the code.
     */
    private static Cuentas cuenta (String codigo, TipoCuenta tipo, NivelesTipoCuenta nivel, Cuentas raiz, Contribuyentes fondo)
    {
        return Prueba.cuenta (codigo, "Cuenta " + codigo, tipo, nivel, raiz, fondo);
    }

    /**
     * The menu item is looked up by name in the main window's menu bar, e.g. "PresupuestosForm".
     */
    private static JMenuItem opcion (MainForm principal, String nombre)
    {
        return Prueba.opcion (principal.jMenuBar, nombre);
    }

    /**
     * Responde Si a la confirmacion que muestra la accion.
     */
    private static void confirmar (Runnable accion) throws Exception
    {
        // The action runs off the calling thread because the modal confirmation would block it
        // until answered.
        Thread hilo = new Thread (accion);
        hilo.start ();
        final JOptionPane[] panel = new JOptionPane[1];
        // Polls all showing windows until one holds a JOptionPane. The one-element array lets the
        // lambda hand that pane out.
        Prueba.esperar (() -> {
            for (Window w : Window.getWindows ())
            {
                if (w.isShowing () && (panel[0] = componente (w, c -> c instanceof JOptionPane)) != null)
                {
                    return true;
                }
            }
            return false;
        });
        // Setting the pane's value to YES_OPTION answers it as if Yes were pressed, which lets the
        // blocked action go on.
        Prueba.enEdt (() -> panel[0].setValue (JOptionPane.YES_OPTION));
        // Waits at most 20 seconds for the action; after that the test goes on even if the action
        // has not finished.
        hilo.join (20000);
    }

    /**
     * Presupuesto del mes actual en tres cuentas: se guarda, se busca con Cargar, se edita y se elimina con su detalle.
     */
    @Test
    public void presupuestoMensualPorCuenta () throws Exception
    {
        // Must come first, since the tests that follow reuse this database.
        Prueba.abrirBase ();
        Contribuyentes fondo = Prueba.contribuyente ();
        Calendar hoy = new GregorianCalendar ();
        Periodos periodo = Prueba.periodo (hoy.get (Calendar.YEAR));
        NivelesTipoCuenta n1 = nivel (1), n2 = nivel (2);
        TipoCuenta gastos = tipo ("G", TipoClasificacion.RESULTADOS);
        Cuentas raiz = cuenta ("5", gastos, n1, null, fondo);
        Cuentas[] hojas = { cuenta ("5.1", gastos, n2, raiz, fondo), cuenta ("5.2", gastos, n2, raiz, fondo), cuenta ("5.3", gastos, n2, raiz, fondo) };
        // A BALANCE account is added so the four detail rows asserted below show that only the
        // RESULTADOS accounts, root 5 and its three leaves, are listed.
        cuenta ("1", tipo ("A", TipoClasificacion.BALANCE), n1, null, fondo);

        final MainForm[] principal = new MainForm[1];
        Prueba.enEdt (() -> {
            principal[0] = new MainForm ();
            principal[0].setContribuyente (fondo);
            principal[0].setVisible (true);
        });
        // Without a period the menu option only shows this message and opens no form.
        assertEquals ("Debe seleccionar un periodo.", Prueba.mensajeDe (() -> opcion (principal[0], "PresupuestosForm").doClick ()));
        Prueba.enEdt (() -> {
            principal[0].setPeriodo (periodo);
            opcion (principal[0], "PresupuestosForm").doClick ();
        });
        // The form opened by the menu click above.
        PresupuestosForm form = (PresupuestosForm) principal[0].getFormActivo ();
        SpanTable tabPresupuesto = componente (form, c -> c instanceof SpanTable);
        DetallePresupuestoTableModel detalle = (DetallePresupuestoTableModel) ((JTable) componente (form,
            c -> c instanceof JTable && ((JTable) c).getModel () instanceof DetallePresupuestoTableModel)).getModel ();
        // First day of the current month.
        FechaPeriodo mesActual = new FechaPeriodo (new GregorianCalendar (hoy.get (Calendar.YEAR), hoy.get (Calendar.MONTH), 1).getTime (), TipoPartida.NORMAL);
        // First day of January, or of February when the current month is January, so it always
        // differs from mesActual in the same year.
        FechaPeriodo otroMes = new FechaPeriodo (new GregorianCalendar (hoy.get (Calendar.YEAR), hoy.get (Calendar.MONTH) == 0 ? 1 : 0, 1).getTime (), TipoPartida.NORMAL);

        // presupuesto del mes actual: solo las cuentas de resultados, montos en el ultimo nivel
        Prueba.enEdt (() -> {
            // Cell (0,1) of the header table holds the budget month.
            tabPresupuesto.getModel ().setValueAt (mesActual, 0, 1);
            ((JTextArea) componente (form, c -> c instanceof JTextArea)).setText ("Gastos del mes");
            // Rows 1 to 3 are the leaves 5.1 to 5.3; row 0 is the root.
            detalle.setValueAt (100.0, 1, 2);
            detalle.setValueAt (200.0, 2, 2);
            detalle.setValueAt (50.0, 3, 2);
        });
        assertEquals (4, detalle.getRowCount ());
        assertFalse (detalle.isCellEditable (0, 2));
        // The root row is a read-only sum: 100 + 200 + 50 = 350.
        assertEquals (350.0, (Double) detalle.getValueAt (0, 2), 0.001);
        Prueba.enEdt (() -> form.guardar ());
        List<Presupuestos> presupuestos = todos (Presupuestos.class);
        assertEquals (1, presupuestos.size ());
        // Wrapping in a plain Date compares only the milliseconds, whatever Date subclass the
        // entity returns.
        assertEquals (mesActual.getFecha (), new Date (presupuestos.get (0).getFecha ().getTime ()));
        assertEquals ("Gastos del mes", presupuestos.get (0).getDescripcion ());
        // One stored row per leaf; the root total is not stored.
        assertEquals (3, todos (DetallePresupuesto.class).size ());

        // otro mes esta vacio; Cargar busca el presupuesto y lo muestra sin permitir cambios
        Prueba.enEdt (() -> tabPresupuesto.getModel ().setValueAt (otroMes, 0, 1));
        // A month with no budget shows zero amounts.
        assertEquals (0.0, (Double) detalle.getValueAt (1, 2), 0.001);
        // Cargar opens a modal search window, so it is started on a new thread and enEdt can
        // return.
        Prueba.enEdt (() -> new Thread (() -> form.evento ("CARGAR")).start ());
        final SearchForm[] busqueda = new SearchForm[1];
        Prueba.esperar (() -> {
            for (Window w : Window.getWindows ())
            {
                if (w instanceof SearchForm && w.isShowing ())
                {
                    busqueda[0] = (SearchForm) w;
                }
            }
            return busqueda[0] != null;
        });
        JTable lista = componente (busqueda[0], c -> c instanceof JTable);
        assertEquals (1, lista.getRowCount ());
        // The search list shows the month through FechaPeriodo.toString.
        assertEquals (mesActual.toString (), lista.getValueAt (0, 0));
        JButton aceptar = componente (busqueda[0], c -> c instanceof JButton && "Aceptar".equals (((JButton) c).getText ()));
        Prueba.enEdt (() -> aceptar.doClick ());
        // The chosen budget reaches the table after the search window closes, so the test waits
        // for the total instead of checking at once.
        Prueba.esperar (() -> !busqueda[0].isShowing () && detalle.getRowCount () == 4 && (Double) detalle.getValueAt (0, 2) == 350.0);
        assertEquals (mesActual, tabPresupuesto.getModel ().getValueAt (0, 1));
        assertEquals (200.0, (Double) detalle.getValueAt (2, 2), 0.001);
        // A loaded budget stays read-only until EDITAR.
        assertFalse (detalle.isCellEditable (2, 2));

        // Editar: se cambia un monto y otro se deja en cero, que borra su detalle
        Prueba.enEdt (() -> {
            form.evento ("EDITAR");
            // New amounts give 100 + 250 + 0 = 350, so the root total is unchanged.
            detalle.setValueAt (250.0, 2, 2);
            detalle.setValueAt (0.0, 3, 2);
            form.guardar ();
        });
        assertEquals (350.0, (Double) detalle.getValueAt (0, 2), 0.001);
        assertEquals (1, todos (Presupuestos.class).size ());
        List<DetallePresupuesto> detalles = todos (DetallePresupuesto.class);
        // The row set to zero is deleted, so only 5.1 (100) and 5.2 (250) remain.
        assertEquals (2, detalles.size ());
        for (DetallePresupuesto d : detalles)
        {
            assertEquals (d.getIdcuenta ().equals (hojas[0]) ? 100.0 : 250.0, d.getMonto (), 0.001);
        }

        // eliminar asks for confirmation, which confirmar answers with Yes.
        confirmar (() -> form.eliminar ());
        assertTrue (todos (Presupuestos.class).isEmpty ());
        assertTrue (todos (DetallePresupuesto.class).isEmpty ());
        // After the delete the form shows an empty budget with a zero total.
        assertEquals (0.0, (Double) detalle.getValueAt (0, 2), 0.001);
    }

    /**
     * Presupuestos abierto desde el menu de una ventana nueva, con el contribuyente y el periodo guardados.
     */
    private static PresupuestosForm abrirPresupuestos () throws Exception
    {
        // Uses the first taxpayer and period stored by the first test.
        final PresupuestosForm[] form = new PresupuestosForm[1];
        Prueba.enEdt (() -> {
            MainForm principal = new MainForm ();
            principal.setContribuyente (todos (Contribuyentes.class).get (0));
            principal.setPeriodo (todos (Periodos.class).get (0));
            principal.setVisible (true);
            opcion (principal, "PresupuestosForm").doClick ();
            form[0] = (PresupuestosForm) principal.getFormActivo ();
        });
        return form[0];
    }

    /**
     * Calendar months start at zero, so mes(Calendar.JANUARY + 1) is the first day of February in
     * the current year.
     */
    private static FechaPeriodo mes (int mes)
    {
        return new FechaPeriodo (new GregorianCalendar (new GregorianCalendar ().get (Calendar.YEAR), mes, 1).getTime (), TipoPartida.NORMAL);
    }

    private static DetallePresupuestoTableModel detalle (PresupuestosForm form)
    {
        // The detail table is picked out by its model type, since the form holds more than one
        // table.
        return (DetallePresupuestoTableModel) ((JTable) componente (form,
            c -> c instanceof JTable && ((JTable) c).getModel () instanceof DetallePresupuestoTableModel)).getModel ();
    }

    private static SearchForm busqueda () throws Exception
    {
        final SearchForm[] busqueda = new SearchForm[1];
        Prueba.esperar (() -> {
            for (Window w : Window.getWindows ())
            {
                // Keeps the last showing SearchForm found and leaves the result unchanged when
                // none is showing.
                busqueda[0] = w instanceof SearchForm && w.isShowing () ? (SearchForm) w : busqueda[0];
            }
            return busqueda[0] != null;
        });
        return busqueda[0];
    }

    @Test
    public void presupuestoSeQuedaConSuMesYDescripcion () throws Exception
    {
        PresupuestosForm form = abrirPresupuestos ();
        SpanTable tabPresupuesto = componente (form, c -> c instanceof SpanTable);
        JTextArea descripcion = componente (form, c -> c instanceof JTextArea);
        String[] descripciones = { "Gastos de enero", "Gastos de febrero" };
        for (int i = 0; i < 2; i++)
        {
            final int n = i;
            // First January and then February, each saved as its own budget.
            Prueba.enEdt (() -> tabPresupuesto.getModel ().setValueAt (mes (Calendar.JANUARY + n), 0, 1));
            // el mes en pantalla (al mostrarlo, el presupuesto nuevo toma su fecha)
            assertEquals (mes (Calendar.JANUARY + i), tabPresupuesto.getValueAt (0, 1));
            Prueba.enEdt (() -> {
                descripcion.setText (descripciones[n]);
                detalle (form).setValueAt (100.0, 1, 2);
                // Each save stores a budget with 100 on the first leaf.
                form.guardar ();
            });
        }
        // de vuelta en enero se ve su descripcion; Cargar lista los dos meses, y febrero se edita y se guarda
        Prueba.enEdt (() -> tabPresupuesto.getModel ().setValueAt (mes (Calendar.JANUARY), 0, 1));
        // Going back to January must show its own description, not the one typed last.
        assertEquals (descripciones[0], descripcion.getText ());
        Prueba.enEdt (() -> new Thread (() -> form.evento ("CARGAR")).start ());
        SearchForm busqueda = busqueda ();
        JTable lista = componente (busqueda, c -> c instanceof JTable);
        // Row 1 of the search list is February, after January.
        assertEquals (mes (Calendar.FEBRUARY).toString (), lista.getValueAt (1, 0));
        JButton aceptar = componente (busqueda, c -> c instanceof JButton && "Aceptar".equals (((JButton) c).getText ()));
        Prueba.enEdt (() -> {
            // Row 1 is selected so that Aceptar loads February instead of the first row.
            lista.setRowSelectionInterval (1, 1);
            aceptar.doClick ();
        });
        Prueba.esperar (() -> !busqueda.isShowing () && descripciones[1].equals (descripcion.getText ()));
        Prueba.enEdt (() -> {
            // Editing and saving with no changes must keep February's month and description.
            form.evento ("EDITAR");
            form.guardar ();
        });
        // Clearing the persistence context makes the query read what was stored, not cached
        // entities.
        DBM.getEntityManager ().clear ();
        // Ordered by date so index 0 is January and index 1 is February.
        List<Presupuestos> guardados = DBM.getEntityManager ().createQuery ("SELECT p FROM Presupuestos p ORDER BY p.fecha", Presupuestos.class).getResultList ();
        assertEquals (2, guardados.size ());
        for (int i = 0; i < 2; i++)
        {
            assertEquals (mes (Calendar.JANUARY + i).getFecha (), new Date (guardados.get (i).getFecha ().getTime ()));
            assertEquals (descripciones[i], guardados.get (i).getDescripcion ());
        }
    }

    @Test
    public void presupuestoSumaUnaVezEnLaCuentaPadre () throws Exception
    {
        PresupuestosForm form = abrirPresupuestos ();
        SpanTable tabPresupuesto = componente (form, c -> c instanceof SpanTable);
        DetallePresupuestoTableModel detalle = detalle (form);
        // Collects every change event from the detail model to check the parent row below.
        List<TableModelEvent> avisos = new ArrayList<> ();
        Prueba.enEdt (() -> {
            tabPresupuesto.getModel ().setValueAt (mes (Calendar.DECEMBER), 0, 1);
            detalle.addTableModelListener (avisos::add);
            // The same amount is set twice; a root total of 2000 would mean the old amount was
            // added again instead of replaced.
            detalle.setValueAt (1000.0, 1, 2);
            detalle.setValueAt (1000.0, 1, 2);
        });
        assertEquals (1000.0, (Double) detalle.getValueAt (0, 2), 0.001);
        // la tabla sabe que cambio el total de la cuenta padre (fila 0)
        assertTrue (avisos.stream ().anyMatch (e -> e.getFirstRow () <= 0 && e.getLastRow () >= 0));
    }

    /**
     * Un renglon que la base no acepta (su cuenta ya se elimino) detiene el guardado del presupuesto, y Guardar de la
     * barra lo avisa.
     */
    @Test
    public void renglonQueNoSeGuardaDetieneElPresupuesto () throws Exception
    {
        // The first stored account lends its type and level to the account that gets deleted.
        Cuentas hoja = todos (Cuentas.class).get (0);
        // Created and then destroyed, so the entity keeps an id that the database no longer holds.
        Cuentas borrada = Prueba.cuenta ("9.9", "Borrada", hoja.getIdtipo (), hoja.getIdnivel (), null, todos (Contribuyentes.class).get (0));
        DBM.getJpaController (Cuentas.class).destroy (borrada.getIdcuenta ());
        PresupuestosForm form = abrirPresupuestos ();
        SpanTable tabPresupuesto = componente (form, c -> c instanceof SpanTable);
        DetallePresupuesto renglon = new DetallePresupuesto ();
        renglon.setIdcuenta (borrada);
        renglon.setMonto (5.0);
        Prueba.enEdt (() -> {
            tabPresupuesto.getModel ().setValueAt (mes (Calendar.MARCH), 0, 1);
            // The row is added straight to the model as NEW, with no amount typed in the table.
            detalle (form).addRow (renglon, DataState.NEW);
            ((MainForm) SwingUtilities.getWindowAncestor (form)).configurarRibbon ();
        });
        // Presses "guardar" in the main window and captures the message it shows.
        String aviso = Prueba.mensajeDe (() -> Prueba.pulsar (SwingUtilities.getWindowAncestor (form), "guardar"));
        // The message is passed as the assertion text so a failure shows what was shown.
        assertTrue (aviso, aviso.startsWith ("No se pudieron guardar los cambios:"));
    }
}
