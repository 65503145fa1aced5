/*
 * Tests the sales screen: entering a range of documents, the footer totals, the month's journal
 * entry built from a template, rejecting repeated documents, capturing a new customer, the
 * customer search, loading, editing and deleting, fixed charges and NIT validation. iniciar seeds
 * one taxpayer, period 2026, three accounts, invoice and policy documents, a sales assignment with
 * a taxed line and its VAT, a template, a customer, and a supervisor as session user. The helpers
 * find buttons, windows and message panes by walking component trees and answer dialogs from the
 * test thread. venta writes a sale and its detail directly. The tests share the seeded data and
 * use distinct document numbers.
 */
package telbelix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import nescer.table.enu.DataState;
import nescer.table.frm.DialogSpanForm;
import nescer.table.frm.ListDetailForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanTable;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static telbelix.Prueba.crear;
import static telbelix.Prueba.todos;

import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.AsignacionContribuyente;
import telbelix.ent.Asignaciones;
import telbelix.ent.Clientes;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetallePartida;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Documentos;
import telbelix.ent.GrupoUsuarios;
import telbelix.ent.NivelesTipoCuenta;
import telbelix.ent.Partidas;
import telbelix.ent.Periodos;
import telbelix.ent.Plantillas;
import telbelix.ent.Proveedores;
import telbelix.ent.TipoCuenta;
import telbelix.ent.Ventas;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoUsuario;
import telbelix.enu.TipoVariacion;
import telbelix.frm.MainForm;
import telbelix.frm.VentasForm;
import telbelix.spm.ProvCliSpanModel;
import telbelix.spm.VentaSpanModel;
import telbelix.tbm.FooterTableModel;
import telbelix.tbm.VentasTableModel;

public class VentasTest
{
    /**
     * Seeded once by iniciar and read by every test.
     */
    private static Contribuyentes fondo;
    private static Periodos periodo;
    private static Cuentas caja, ingresos, iva;
    private static Documentos factura;
    private static DetalleAsignacion gravado, impuesto;
    private static Plantillas plantilla;
    private static Clientes cliente;

    /**
     * Accounts made here all belong to the seeded taxpayer.
     */
    private static Cuentas cuenta (String codigo, String nombre, TipoCuenta tipo, NivelesTipoCuenta nivel)
    {
        return Prueba.cuenta (codigo, nombre, tipo, nivel, null, fondo);
    }

    /**
     * Contribuyente y periodo de la sesion, catalogo con Caja, Ventas e IVA, factura y poliza, asignacion de ventas
     * (Gravado y su IVA) y su plantilla, un cliente y un supervisor.
     */
    @BeforeClass
    public static void iniciar () throws Exception
    {
        Prueba.abrirBase ();
        fondo = Prueba.contribuyente ();
        periodo = Prueba.periodo (2026);
        // Puts the taxpayer and period in the session, where forms and models created later can
        // read them.
        Prueba.enSesion (fondo, periodo);

        NivelesTipoCuenta nivel = Prueba.nivel (1, "N1");
        TipoCuenta tipo = Prueba.tipoCuenta ("A", "Activo", TipoVariacion.AUMENTA, TipoClasificacion.BALANCE);
        caja = cuenta ("1101", "Caja", tipo, nivel);
        ingresos = cuenta ("4101", "Ventas", tipo, nivel);
        iva = cuenta ("2101", "IVA por Pagar", tipo, nivel);

        factura = Prueba.documentoPredeterminado ("Factura", TipoDocumento.VENTAS);
        Prueba.documento ("Poliza", TipoDocumento.POLIZA);

        // Gravado is MONTO/1.12 and its IVA is MONTO/1.12*0.12; for a gross 112 they give 100 and
        // 12.
        Asignaciones asignacion = Prueba.asignacion ("Ventas locales", TipoOperacion.VENTAS);
        gravado = Prueba.renglon (asignacion, 1, "Gravado", TipoAsignacion.GRAVADO, "MONTO/1.12");
        impuesto = Prueba.renglon (asignacion, 2, "IVA", TipoAsignacion.IMPUESTO, "MONTO/1.12*0.12");
        // Links the assignment to the taxpayer. ventaConCargoFijoSeGuardaYSeEditaGuardada shows
        // that a taxpayer without assignments gets no amount columns.
        AsignacionContribuyente ac = new AsignacionContribuyente ();
        ac.setIdasignacion (asignacion);
        ac.setIdcontribuyente (fondo);
        crear (ac);
        plantilla = Prueba.plantilla ("Ventas del mes", asignacion, fondo);
        // Template: Caja debited with no assignment, Ventas credited with Gravado, and IVA por
        // Pagar credited with the tax.
        Prueba.linea (plantilla, 1, telbelix.enu.TipoCuenta.DEBE, caja, null, null);
        Prueba.linea (plantilla, 2, telbelix.enu.TipoCuenta.HABER, ingresos, gravado, null);
        Prueba.linea (plantilla, 3, telbelix.enu.TipoCuenta.HABER, iva, impuesto, null);

        cliente = new Clientes ();
        cliente.setNit ("111-1");
        cliente.setNombre ("Cliente Uno");
        cliente.setIdcontribuyente (fondo);
        crear (cliente);
        // The supervisor user is the one that may edit a loaded sale in ventaSeCargaEditaYElimina.
        GrupoUsuarios grupo = Prueba.grupoUsuarios ("Supervisores", TipoUsuario.SUPERVISOR);
        Sesion.getInstance ().setUsuario (Prueba.usuario ("Supervisor", "super", "x", grupo));
    }

    /**
     * Calendar months count from zero, so Calendar.MARCH is 2. The tests use the period's end date
     * as the sale date, and partida matches journal entries on that same date.
     */
    private static FechaPeriodo mes (int mes)
    {
        return new FechaPeriodo (new GregorianCalendar (2026, mes, 1).getTime (), TipoPartida.NORMAL);
    }

    /** Tablas del formulario: 0 ventas, 1 pie del detalle, 2 detalle, 3 encabezado, 4 pie de las ventas. */
    private static List<JTable> tablas (VentasForm form)
    {
        return Prueba.tablas (form.getContentPane ());
    }

    /**
     * Depth-first search of the component tree; returns the first button with exactly this text,
     * or null when there is none.
     */
    private static AbstractButton boton (Container contenedor, String texto)
    {
        for (Component c : contenedor.getComponents ())
        {
            if (c instanceof AbstractButton && texto.equals (((AbstractButton) c).getText ()))
            {
                return (AbstractButton) c;
            }
            if (c instanceof Container)
            {
                AbstractButton b = boton ((Container) c, texto);
                if (b != null)
                {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Polls until a showing window of the class exists and returns the first match. The list
     * carries the match out of the lambda.
     */
    private static <T extends Window> T ventana (Class<T> clase) throws Exception
    {
        final List<T> encontrada = new ArrayList<> ();
        Prueba.esperar (() -> {
            for (Window w : Window.getWindows ())
            {
                if (clase.isInstance (w) && w.isShowing ())
                {
                    encontrada.add (clase.cast (w));
                    return true;
                }
            }
            return false;
        });
        return encontrada.get (0);
    }

    /**
     * Corre la accion en el EDT, responde al mensaje que muestra con la opcion dada y devuelve su texto.
     */
    private static String responder (Runnable accion, int opcion) throws Exception
    {
        // invokeLater, not a blocking call, because the action shows a modal message that only
        // this thread answers below.
        SwingUtilities.invokeLater (accion);
        final JOptionPane[] panel = new JOptionPane[1];
        Prueba.esperar (() -> {
            for (Window w : Window.getWindows ())
            {
                if (w.isShowing () && (panel[0] = buscarPanel (w)) != null)
                {
                    return true;
                }
            }
            return false;
        });
        // Message text is read before answering; setting the value closes the JOptionPane dialog.
        String texto = String.valueOf (panel[0].getMessage ());
        Prueba.enEdt (() -> panel[0].setValue (opcion));
        return texto;
    }

    /**
     * Depth-first search that returns the first JOptionPane under the container, or null.
     */
    private static JOptionPane buscarPanel (Container contenedor)
    {
        for (Component c : contenedor.getComponents ())
        {
            if (c instanceof JOptionPane)
            {
                return (JOptionPane) c;
            }
            // On a hit in a child container the same search runs again to return that pane.
            if (c instanceof Container && buscarPanel ((Container) c) != null)
            {
                return buscarPanel ((Container) c);
            }
        }
        return null;
    }

    /** Suelta Enter en una celda del encabezado, como al terminar de escribirla. */
    private static void enter (SpanTable tabla, int fila, int col)
    {
        // Selects the cell first, so the listeners see it as the current cell.
        tabla.changeSelection (fila, col, false, false);
        // Listeners are called directly, on the caller's thread, rather than through the event
        // queue; callers run this on the event thread.
        KeyEvent tecla = new KeyEvent (tabla, KeyEvent.KEY_RELEASED, System.currentTimeMillis (), 0, KeyEvent.VK_ENTER, '\n');
        for (KeyListener oyente : tabla.getKeyListeners ())
        {
            oyente.keyReleased (tecla);
        }
    }

    /**
     * Screen lives in a desktop pane of its own visible frame, apart from any main window.
     */
    private static VentasForm nuevoForm () throws Exception
    {
        final VentasForm[] form = new VentasForm[1];
        Prueba.enEdt (() -> {
            form[0] = new VentasForm ();
            JDesktopPane escritorio = new JDesktopPane ();
            escritorio.add (form[0]);
            JFrame marco = new JFrame ();
            marco.setContentPane (escritorio);
            marco.setSize (1000, 700);
            marco.setVisible (true);
            form[0].setVisible (true);
        });
        return form[0];
    }

    /** Venta de un documento con su detalle por asignacion, hecha con los controladores. */
    private static void venta (long del, int mes, double monto)
    {
        // Written straight to the database without the screen, in the template's shape: root Caja
        // debit and two credit children.
        Ventas venta = new Ventas ();
        venta.setCliente (cliente);
        venta.setDocumento (factura);
        venta.setPlantilla (plantilla);
        venta.setContribuyente (fondo);
        venta.setPeriodo (periodo);
        venta.setFecha (mes (mes).getFechaFin ());
        venta.setFechaDoc (mes (mes).getFechaFin ());
        venta.setDel (del);
        // Number 1 is what ventaDeUnRangoCreaSuPartida filters on, along with the template being
        // set.
        venta.setNumero (1);
        crear (venta);
        // Root line holds the full gross amount as a Caja debit.
        DetalleVenta raiz = new DetalleVenta ();
        raiz.setVenta (venta);
        raiz.setCuenta (caja);
        raiz.setDebe (monto);
        raiz.setDetalleasignacion (gravado);
        crear (raiz);
        // Children credit Ventas and IVA with the assignment formulas applied to the gross amount.
        Object[][] hijos = { { ingresos, gravado, monto / 1.12 }, { iva, impuesto, monto / 1.12 * 0.12 } };
        for (Object[] h : hijos)
        {
            DetalleVenta hijo = new DetalleVenta ();
            hijo.setVenta (venta);
            hijo.setIdraiz (raiz);
            hijo.setCuenta ((Cuentas) h[0]);
            hijo.setDetalleasignacion ((DetalleAsignacion) h[1]);
            // Rounded to cents: gross 112 gives 100.0 and 12.0, and 56 gives 50.0 and 6.0.
            hijo.setHaber (Math.rint ((Double) h[2] * 100) / 100);
            crear (hijo);
        }
    }

    /** Partida de ventas del mes: debe y haber por codigo de cuenta. */
    private static String partida (int mes)
    {
        // Collects "code debit/credit;" for every detail line of each sales journal entry dated at
        // the month's end.
        StringBuilder texto = new StringBuilder ();
        for (Partidas p : todos (Partidas.class))
        {
            // Entry date is rewrapped as a java.util.Date so equals compares only the instant with
            // the month end.
            if (p.getTipoOperacion () == TipoOperacion.VENTAS && mes (mes).getFechaFin ().equals (new java.util.Date (p.getFecha ().getTime ())))
            {
                for (DetallePartida d : todos (DetallePartida.class))
                {
                    if (d.getIdpartida ().getIdpartida ().equals (p.getIdpartida ()))
                    {
                        texto.append (d.getIdcuenta ().getCodigo ()).append (' ').append (d.getDebe ()).append ('/').append (d.getHaber ()).append (';');
                    }
                }
            }
        }
        return texto.toString ();
    }

    /**
     * Desde el menu: una asignacion agregada en Asignaciones por Contribuyente queda del contribuyente de la sesion.
     */
    @Test
    public void asignacionPorContribuyenteEsDelDeLaSesion () throws Exception
    {
        // New assignment that is not linked to any taxpayer yet.
        Asignaciones exentas = Prueba.asignacion ("Ventas exentas", TipoOperacion.VENTAS);
        Prueba.enEdt (() -> {
            MainForm principal = new MainForm ();
            Prueba.opcion (principal.jMenuBar, "AsignacionContribuyente").doClick ();
            ListDetailForm form = Prueba.componente (principal, c -> c instanceof ListDetailForm);
            DynamicTableModel lista = form.getModel ();
            // The list's last row is the empty row for a new record; only the assignment is set
            // there.
            lista.setValueAt (exentas, lista.getRowCount () - 1, lista.findColumn ("idasignacion"));
            form.guardar ();
        });
        // The taxpayer is never set by the test, yet the saved link must carry the session's
        // taxpayer.
        AsignacionContribuyente guardada = todos (AsignacionContribuyente.class).stream ().filter (a -> exentas.equals (a.getIdasignacion ())).findFirst ().get ();
        assertEquals (fondo, guardada.getIdcontribuyente ());
    }

    /**
     * Desde el menu: ventas de las facturas 1 a 3 de enero, una por documento, con su monto gravado; los pies suman
     * por asignacion y el detalle cuadra; al guardar se crea la partida de ventas del mes desde la plantilla.
     */
    @Test
    public void ventaDeUnRangoCreaSuPartida () throws Exception
    {
        final MainForm[] principal = new MainForm[1];
        Prueba.enEdt (() -> {
            principal[0] = new MainForm ();
            principal[0].setContribuyente (fondo);
            principal[0].setPeriodo (periodo);
            principal[0].setVisible (true);
            // Walks menu bar tasks, then bands, then items, and clicks each item named
            // "VentasForm"; the casts expect a JMenu at the first two levels.
            for (Component tarea : principal[0].jMenuBar.getComponents ())
            {
                for (Component banda : ((JMenu) tarea).getMenuComponents ())
                {
                    for (Component item : ((JMenu) banda).getMenuComponents ())
                    {
                        if ("VentasForm".equals (item.getName ()))
                        {
                            ((JMenuItem) item).doClick ();
                        }
                    }
                }
            }
        });
        VentasForm form = (VentasForm) principal[0].getFormActivo ();
        List<JTable> t = tablas (form);
        // Tables are found in order: 0 sales, 1 detail footer, 2 detail, 3 header, 4 sales footer.
        SpanTable tabVenta = (SpanTable) t.get (3);
        VentaSpanModel cabecera = (VentaSpanModel) tabVenta.getModel ();
        VentasTableModel lista = (VentasTableModel) t.get (0).getModel ();
        Prueba.enEdt (() -> {
            // Header cells: (0,1) period date, (3,1) first number, (3,3) last number, (4,1)
            // customer NIT; Enter on (3,6) confirms the range.
            cabecera.setValueAt (mes (Calendar.JANUARY), 0, 1);
            cabecera.setValueAt ("1", 3, 1);
            cabecera.setValueAt ("3", 3, 3);
            cabecera.setValueAt ("111-1", 4, 1);
            enter (tabVenta, 3, 6);
        });
        // Range 1 to 3 gives one row per document, with the assignment's name as the heading of
        // the amount column.
        assertEquals (3, lista.getRowCount ());
        assertEquals ("GRAVADO", lista.getColumnName (2));
        // Column 3 holds the computed tax and can't be typed into.
        assertFalse (lista.isCellEditable (0, 3));
        Prueba.enEdt (() -> {
            // Gross amounts 112, 224 and 56 become taxed 100, 200 and 50 with VAT 12, 24 and 6.
            t.get (0).setValueAt ("112", 0, 2);
            t.get (0).setValueAt ("224", 1, 2);
            t.get (0).setValueAt ("56", 2, 2);
            t.get (0).setRowSelectionInterval (1, 1);
        });
        FooterTableModel pieVentas = (FooterTableModel) t.get (4).getModel ();
        FooterTableModel pieDetalle = (FooterTableModel) t.get (1).getModel ();
        // Sales footer: taxed 100+200+50=350, VAT 42, total 392.
        assertEquals (350.0, (Double) pieVentas.getValueAt (0, 2), 0.001);
        assertEquals (42.0, (Double) pieVentas.getValueAt (0, 3), 0.001);
        assertEquals (392.0, (Double) pieVentas.getValueAt (0, 4), 0.001);
        // Row 1 is selected, so the detail shows its 224 debit against 200+24 credits, with the
        // VAT line as detail row 2.
        assertEquals (224.0, (Double) pieDetalle.getValueAt (0, 2), 0.001);
        assertEquals (224.0, (Double) pieDetalle.getValueAt (0, 3), 0.001);
        // Detail row 2, column 3, is the 24 VAT credit of the selected sale.
        assertEquals (24.0, (Double) t.get (2).getValueAt (2, 3), 0.001);

        Prueba.enEdt (() -> form.guardar ());
        // Saving clears the list for the next entry.
        assertEquals (0, lista.getRowCount ());
        // Sales written by venta use numbers 10 and up, so only this test's three sales match.
        long enero = todos (Ventas.class).stream ().filter (v -> v.getDel () <= 3 && v.getNumero () == 1 && v.getPlantilla () != null).count ();
        assertEquals (3, enero);
        // One January entry that sums the three sales by account: Caja 392 debit, IVA 42 credit,
        // Ventas 350 credit.
        assertEquals ("1101 392.0/0.0;2101 0.0/42.0;4101 0.0/350.0;", partida (Calendar.JANUARY));
    }

    /**
     * Un rango que repite una factura ya vendida no se agrega cuando no se quiere cargar la existente.
     */
    @Test
    public void rangoRepetidoSeRechaza () throws Exception
    {
        // Existing sale 10 falls inside the range 9 to 11 entered below.
        venta (10, Calendar.FEBRUARY, 112);
        VentasForm form = nuevoForm ();
        List<JTable> t = tablas (form);
        SpanTable tabVenta = (SpanTable) t.get (3);
        VentaSpanModel cabecera = (VentaSpanModel) tabVenta.getModel ();
        Prueba.enEdt (() -> {
            cabecera.setValueAt (mes (Calendar.FEBRUARY), 0, 1);
            cabecera.setValueAt ("9", 3, 1);
            cabecera.setValueAt ("11", 3, 3);
            cabecera.setValueAt ("111-1", 4, 1);
        });
        // NO declines loading the existing document, and the whole range is then dropped, leaving
        // zero rows.
        String mensaje = responder (() -> enter (tabVenta, 3, 6), JOptionPane.NO_OPTION);
        Prueba.enEdt (() -> { });
        // The message is passed to the assertion so a failure shows what was asked.
        assertTrue (mensaje, mensaje.startsWith ("Documento(s) existente(s)"));
        assertEquals (0, t.get (0).getRowCount ());
    }

    /**
     * Un NIT nuevo abre la captura del cliente; no acepta un NIT que ya tiene otro cliente, y con el suyo lo crea
     * y lo deja en la venta.
     */
    @Test
    public void clienteNuevoConNitEnUsoSeRechaza () throws Exception
    {
        // Customer capture starts from the header's NIT cell alone, with no range entered.
        VentasForm form = nuevoForm ();
        VentaSpanModel cabecera = (VentaSpanModel) tablas (form).get (3).getModel ();
        // Queued rather than run and waited on, since an unknown NIT opens a dialog that the test
        // then finds with ventana.
        SwingUtilities.invokeLater (() -> cabecera.setValueAt ("555-5", 4, 1));
        DialogSpanForm dialogo = ventana (DialogSpanForm.class);
        ProvCliSpanModel datos = (ProvCliSpanModel) Prueba.tablas (dialogo.getContentPane ()).get (0).getModel ();
        assertEquals ("555-5", datos.getValueAt (0, 1));
        Prueba.enEdt (() -> {
            // "111-1" already belongs to the seeded customer.
            datos.setValueAt ("111-1", 0, 1);
            datos.setValueAt ("Cliente Nuevo", 1, 1);
            datos.setValueAt ("Zona 2", 2, 1);
        });
        // The duplicate NIT is reported, the dialog stays open, and no second customer with that
        // NIT is stored.
        String mensaje = responder (() -> boton (dialogo, "Aceptar").doClick (), JOptionPane.OK_OPTION);
        assertTrue (mensaje, mensaje.contains ("ya existe"));
        assertTrue (dialogo.isShowing ());
        assertEquals (1, todos (Clientes.class).stream ().filter (c -> c.getNit ().equals ("111-1")).count ());

        // With its own NIT back, Aceptar closes the dialog and stores the customer under the
        // session's taxpayer.
        Prueba.enEdt (() -> datos.setValueAt ("555-5", 0, 1));
        SwingUtilities.invokeLater (() -> boton (dialogo, "Aceptar").doClick ());
        Prueba.esperar (() -> !dialogo.isShowing ());
        Prueba.enEdt (() -> { });
        Clientes nuevo = todos (Clientes.class).stream ().filter (c -> c.getNit ().equals ("555-5")).findFirst ().get ();
        assertEquals ("Cliente Nuevo", nuevo.getNombre ());
        assertEquals (fondo.getIdcontribuyente (), nuevo.getIdcontribuyente ().getIdcontribuyente ());
        // The new customer goes into the header's sale, and its name is shown in header cell
        // (4,3).
        assertEquals (nuevo.getIdcliente (), cabecera.getVenta ().getCliente ().getIdcliente ());
        assertEquals ("Cliente Nuevo", cabecera.getValueAt (4, 3));
    }

    /**
     * Enter en la columna Cliente de una factura del rango abre la busqueda de clientes y cambia solo esa factura.
     */
    @Test
    public void clienteDeUnaFacturaSeCambiaConLaBusqueda () throws Exception
    {
        // Stored without a taxpayer; the search must still list it.
        Clientes otro = new Clientes ();
        otro.setNit ("222-2");
        otro.setNombre ("Cliente Dos");
        crear (otro);
        VentasForm form = nuevoForm ();
        List<JTable> t = tablas (form);
        SpanTable tabVenta = (SpanTable) t.get (3);
        VentaSpanModel cabecera = (VentaSpanModel) tabVenta.getModel ();
        Prueba.enEdt (() -> {
            cabecera.setValueAt (mes (Calendar.APRIL), 0, 1);
            cabecera.setValueAt ("30", 3, 1);
            cabecera.setValueAt ("31", 3, 3);
            cabecera.setValueAt ("111-1", 4, 1);
            enter (tabVenta, 3, 6);
        });
        JTable lista = t.get (0);
        // Queued because Enter opens the customer search window, which the test then finds with
        // ventana.
        SwingUtilities.invokeLater (() -> {
            lista.changeSelection (1, 1, false, false);
            KeyEvent tecla = new KeyEvent (lista, KeyEvent.KEY_PRESSED, System.currentTimeMillis (), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener oyente : lista.getKeyListeners ())
            {
                oyente.keyPressed (tecla);
            }
        });
        // Search window opened from the Enter on sale row 1, Cliente column.
        SearchForm busqueda = ventana (SearchForm.class);
        Prueba.enEdt (() -> {
            JTable clientes = Prueba.tablas (busqueda.getContentPane ()).get (0);
            // Selects the row whose first column holds the NIT "222-2".
            for (int i = 0; i < clientes.getRowCount (); i++)
            {
                if ("222-2".equals (clientes.getValueAt (i, 0)))
                {
                    clientes.setRowSelectionInterval (i, i);
                }
            }
            boton (busqueda, "Aceptar").doClick ();
        });
        Prueba.enEdt (() -> { });
        // Row 0 keeps the header's customer; only row 1 gets the chosen one.
        assertEquals ("Cliente Uno", ((Clientes) lista.getModel ().getValueAt (0, 1)).getNombre ());
        assertEquals (otro.getIdcliente (), ((Clientes) lista.getModel ().getValueAt (1, 1)).getIdcliente ());
    }

    /** Abre la busqueda de ventas del mes y acepta la fila indicada. */
    private static void cargar (VentasForm form, int fila) throws Exception
    {
        // CARGAR opens a search of the month's sales; the row index follows the search's result
        // order.
        SwingUtilities.invokeLater (() -> form.evento ("CARGAR"));
        SearchForm busqueda = ventana (SearchForm.class);
        Prueba.enEdt (() -> {
            JTable resultados = Prueba.tablas (busqueda.getContentPane ()).get (0);
            // Accepting the selected result loads that sale into the list.
            resultados.setRowSelectionInterval (fila, fila);
            boton (busqueda, "Aceptar").doClick ();
        });
        Prueba.enEdt (() -> { });
    }

    /**
     * Una venta de marzo se busca, se carga solo para ver, se edita con permiso de supervisor y se guarda; otra se
     * elimina con su detalle. La partida del mes sigue a los cambios.
     */
    @Test
    public void ventaSeCargaEditaYElimina () throws Exception
    {
        // Gross 112 and 56 give March lines of 100/12 and 50/6.
        venta (20, Calendar.MARCH, 112);
        venta (21, Calendar.MARCH, 56);
        VentasForm form = nuevoForm ();
        List<JTable> t = tablas (form);
        VentaSpanModel cabecera = (VentaSpanModel) t.get (3).getModel ();
        VentasTableModel lista = (VentasTableModel) t.get (0).getModel ();
        // The header month must be set before loading, so the search lists March sales 20 and 21.
        Prueba.enEdt (() -> cabecera.setValueAt (mes (Calendar.MARCH), 0, 1));

        // Row 0 is sale 20, with its gross 112 shown in column 4.
        cargar (form, 0);
        assertEquals (1, lista.getRowCount ());
        assertEquals (20L, lista.getValueAt (0, 0));
        assertEquals (112.0, (Double) lista.getValueAt (0, 4), 0.001);
        // A loaded sale is read-only until EDITAR.
        assertFalse (lista.isCellEditable (0, 2));
        Prueba.enEdt (() -> {
            // EDITAR is allowed because the session user belongs to a supervisor group.
            form.evento ("EDITAR");
            t.get (0).setRowSelectionInterval (0, 0);
            t.get (0).setValueAt ("224", 0, 2);
            form.guardar ();
        });
        // Sale 20 now grosses 224 (200+24) and sale 21 still 56 (50+6): Caja 280, IVA 30, Ventas
        // 250.
        assertEquals ("1101 280.0/0.0;2101 0.0/30.0;4101 0.0/250.0;", partida (Calendar.MARCH));
        DBM.getEntityManager ().clear ();
        Ventas editada = DBM.getEntityManager ().createQuery ("SELECT v FROM Ventas v WHERE v.del = 20", Ventas.class).getSingleResult ();
        // The edit rewrites the same three detail lines (root and two children) and adds no
        // further lines.
        assertEquals (3, editada.getDetalleVentaList ().size ());

        // Row 1 of the search is sale 21.
        cargar (form, 1);
        assertEquals (21L, lista.getValueAt (0, 0));
        // Focus listeners are fired by hand on the event thread before the row is selected and
        // deleted; YES answers the confirmation.
        String mensaje = responder (() -> {
            for (FocusListener oyente : t.get (0).getFocusListeners ())
            {
                oyente.focusGained (new FocusEvent (t.get (0), FocusEvent.FOCUS_GAINED));
            }
            t.get (0).setRowSelectionInterval (0, 0);
            // eliminar shows a confirmation whose text must mention "eliminar".
            form.eliminar ();
        }, JOptionPane.YES_OPTION);
        Prueba.enEdt (() -> { });
        assertTrue (mensaje, mensaje.contains ("eliminar"));
        // The sale and all its detail lines are gone.
        assertEquals (0, todos (Ventas.class).stream ().filter (v -> v.getDel () == 21).count ());
        assertEquals (0, todos (DetalleVenta.class).stream ().filter (d -> d.getVenta ().getDel () == 21).count ());
        // Only sale 20 is left in March: Caja 224, IVA 24, Ventas 200.
        assertEquals ("1101 224.0/0.0;2101 0.0/24.0;4101 0.0/200.0;", partida (Calendar.MARCH));
    }

    /**
     * Plantilla con un cargo fijo entero en una linea sin asignacion: la venta se evalua y se guarda; ya guardada y
     * leida de la base se edita y se guarda con su cargo. Sin asignaciones en el contribuyente no hay columnas de monto.
     */
    @Test
    public void ventaConCargoFijoSeGuardaYSeEditaGuardada () throws Exception
    {
        // Same type and level as Caja.
        Cuentas cargos = cuenta ("4102", "Cargos", caja.getIdtipo (), caja.getIdnivel ());
        Plantillas conCargo = Prueba.plantilla ("Ventas con cargo", plantilla.getIdasignacion (), fondo);
        Prueba.linea (conCargo, 1, telbelix.enu.TipoCuenta.DEBE, caja, null, null);
        Prueba.linea (conCargo, 2, telbelix.enu.TipoCuenta.HABER, ingresos, gravado, null);
        Prueba.linea (conCargo, 3, telbelix.enu.TipoCuenta.HABER, iva, impuesto, null);
        // Fourth line has no assignment and carries the fixed value "5".
        Prueba.linea (conCargo, 4, telbelix.enu.TipoCuenta.HABER, cargos, null, "5");
        // Cleared so the template is read back from the database along with its lines.
        DBM.getEntityManager ().clear ();
        Ventas venta = new Ventas ();
        venta.setCliente (cliente);
        venta.setPlantilla (DBM.getEntityManager ().find (Plantillas.class, conCargo.getIdplantilla ()));
        venta.setFecha (mes (Calendar.MAY).getFechaFin ());
        venta.setFechaDoc (mes (Calendar.MAY).getFechaFin ());
        venta.setDel (41);
        // Model used directly, without the screen; the range 41 to 41 matches the sale's number.
        VentasTableModel nueva = new VentasTableModel ();
        nueva.setPlantilla (venta.getPlantilla ());
        nueva.setDel (41);
        nueva.setAl (41);
        // NEW marks the row as one to insert on Save.
        nueva.addRow (venta, DataState.NEW);
        nueva.setValueAt ("112", 0, 2);
        // Saved as an invoice, evaluating gross 112 together with the fixed charge.
        nueva.Save (factura);

        DBM.getEntityManager ().clear ();
        Ventas guardada = DBM.getEntityManager ().createQuery ("SELECT v FROM Ventas v WHERE v.del = 41", Ventas.class).getSingleResult ();
        VentasTableModel lista = new VentasTableModel ();
        lista.setPlantilla (guardada.getPlantilla ());
        // NONE marks the row as read from the database; changing the amount to 224 then makes Save
        // update it.
        lista.addRow (guardada, DataState.NONE);
        // Edits the sale as it was read from the database, after the context was cleared.
        lista.setValueAt ("224", 0, 2);
        lista.Save (factura);
        StringBuilder detalle = new StringBuilder ();
        todos (DetalleVenta.class).stream ().filter (d -> d.getVenta ().getDel () == 41).sorted ((a, b) -> a.getCuenta ().getCodigo ().compareTo (b.getCuenta ().getCodigo ()))
            .forEach (d -> detalle.append (d.getCuenta ().getCodigo ()).append (' ').append (d.getDebe ()).append ('/').append (d.getHaber ()).append (';'));
        // Detail sorted by account code: Caja 224 debit, IVA 24, Ventas 200 and Cargos 5 credits.
        assertEquals ("1101 224.0/0.0;2101 0.0/24.0;4101 0.0/200.0;4102 0.0/5.0;", detalle.toString ());

        Contribuyentes otro = new Contribuyentes ();
        otro.setCodigo ("C07");
        otro.setNombre ("Sin Asignaciones");
        otro.setRazonSocial ("Sin Asignaciones S.A.");
        otro.setNit ("7777-7");
        otro.setDireccion ("Ciudad");
        otro.setTipoC (telbelix.enu.TipoC.values ()[0]);
        otro.setTipo (telbelix.enu.TipoFondo.CONTRIBUYENTE);
        // The session moves to a new taxpayer with no linked assignments, so a fresh model has
        // nothing editable at (0,0).
        Sesion.getInstance ().setContribuyente (crear (otro));
        try
        {
            assertFalse (new VentasTableModel ().isCellEditable (0, 0));
        }
        finally
        {
            // Restored in finally so later tests still see the seeded taxpayer even if the assert
            // fails.
            Sesion.getInstance ().setContribuyente (fondo);
        }
    }

    /**
     * Un proveedor y un cliente ya guardados se validan con su propio NIT sin verse repetidos.
     */
    @Test
    public void proveedorYClienteGuardadosConSuNit () throws Exception
    {
        Proveedores proveedor = new Proveedores ();
        proveedor.setNit ("888-8");
        proveedor.setNombre ("Proveedor Ocho");
        proveedor.setIdcontribuyente (fondo);
        crear (proveedor);
        // Each model wraps a record that is already stored, so its own NIT must not count as a
        // repeat.
        for (ProvCliSpanModel modelo : new ProvCliSpanModel[] { new ProvCliSpanModel (Proveedores.class, proveedor), new ProvCliSpanModel (Clientes.class, cliente) })
        {
            final boolean[] valido = new boolean[1];
            // Validation runs on its own thread so a message it might show can't block the test
            // forever.
            Thread hilo = new Thread (() -> valido[0] = modelo.DataValidate ("Datos"));
            hilo.start ();
            hilo.join (20000);
            // Still running after 20 seconds fails the test with the text from
            // Prueba.cerrarMensaje.
            if (hilo.isAlive ())
            {
                fail (Prueba.cerrarMensaje ());
            }
            assertTrue (valido[0]);
        }
    }

    /**
     * Cargados los documentos existentes desde el numero, Enter en la confirmacion no pregunta ni los agrega otra vez.
     */
    @Test
    public void documentoCargadoNoSeAgregaDosVeces () throws Exception
    {
        // Existing sale 40; the range below is 40 to 40.
        venta (40, Calendar.MAY, 112);
        VentasForm form = nuevoForm ();
        List<JTable> t = tablas (form);
        SpanTable tabVenta = (SpanTable) t.get (3);
        VentaSpanModel cabecera = (VentaSpanModel) tabVenta.getModel ();
        Prueba.enEdt (() -> {
            cabecera.setValueAt (mes (Calendar.MAY), 0, 1);
            // No NIT is entered; the existing document brings its own data when loaded.
            cabecera.setValueAt ("40", 3, 1);
            cabecera.setValueAt ("40", 3, 3);
        });
        // Enter on the last-number cell finds document 40, and YES loads it as the single row.
        assertTrue (responder (() -> enter (tabVenta, 3, 3), JOptionPane.YES_OPTION).startsWith ("Documento(s) existente(s)"));
        Prueba.enEdt (() -> { });
        assertEquals (1, t.get (0).getRowCount ());
        // Enter on the confirm cell must neither ask again nor add the loaded document a second
        // time.
        SwingUtilities.invokeLater (() -> enter (tabVenta, 3, 6));
        Prueba.enEdt (() -> { });
        // Any pane still showing is answered YES so it closes, then the test fails with its
        // message.
        for (Window w : Window.getWindows ())
        {
            JOptionPane panel = w.isShowing () ? buscarPanel (w) : null;
            if (panel != null)
            {
                Prueba.enEdt (() -> panel.setValue (JOptionPane.YES_OPTION));
                fail ("Pregunta de nuevo: " + panel.getMessage ());
            }
        }
        assertEquals (1, t.get (0).getRowCount ());
        // Closes the screen, since this test leaves its loaded document unsaved.
        Prueba.enEdt (() -> form.doDefaultCloseAction ());
    }
}
