/*
 * Drives the import form end to end through its Swing interface against the test database. iniciar
 * opens the database and replaces the global RepaintManager so that it records the first component
 * repainted off the event thread. It then sets up a contribuyente, a period and account levels,
 * and opens ImportForm from the MainForm menu. Each test writes a sheet with jxl, picks it in the
 * form's file chooser through cargar, and runs guardar, which waits for the closing message and
 * for the import threads to end. The form, fondo and database rows are shared statics, so later
 * tests rely on accounts, providers and purchases that earlier tests left.
 */
package telbelix;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import nescer.table.frm.SearchForm;

import static org.junit.Assert.*;
import static telbelix.Prueba.componente;
import static telbelix.Prueba.crear;
import static telbelix.Prueba.todos;

import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.AsignacionContribuyente;
import telbelix.ent.Asignaciones;
import telbelix.ent.Compras;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetalleCompra;
import telbelix.ent.DetallePartida;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Partidas;
import telbelix.ent.Periodos;
import telbelix.ent.Plantillas;
import telbelix.ent.Proveedores;
import telbelix.ent.Ventas;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoCuenta;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPartida;
import telbelix.frm.MainForm;
import telbelix.imp.ImportForm;
import telbelix.tbm.ProveedoresTableModel;

/**
 * Importación desde .xls (ImportForm, abierto desde el menú): las pruebas corren en orden de nombre, porque las
 * compras, ventas y bancos usan las cuentas importadas en la primera.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImportarTest
{
    /**
     * Temporary folder for the generated workbooks; tests that reuse a file name overwrite the
     * earlier file.
     */
    private static File carpeta;
    /**
     * Contribuyente that receives every import; its templates and assignments are created by the
     * tests themselves.
     */
    private static Contribuyentes fondo;
    /**
     * Single import form shared by all tests; plantilla resets it with cancelar between scenarios.
     */
    private static ImportForm form;
    /**
     * Suffix of the current month in /MM/yyyy form; a day such as "05" placed before it gives a
     * dd/MM/yyyy date inside the current month, which the purchase range accepts.
     */
    private static String mes;
    /** Componente que se pintó fuera del hilo de Swing, y el hilo que lo hizo. */
    private static volatile String fueraDeSwing;

    /**
     * Runs once before all tests, so every test sees the same open form and the rows created here.
     */
    @BeforeClass
    public static void iniciar () throws Exception
    {
        Prueba.abrirBase ();
        // Replacing the process-wide manager lets guardar detect painting done by the import
        // thread, because every repaint request passes through addDirtyRegion.
        RepaintManager.setCurrentManager (new RepaintManager ()
        {
            @Override
            public void addDirtyRegion (JComponent c, int x, int y, int w, int h)
            {
                // Only the first offender is kept, so the failure message names where the problem
                // started and not the last repaint.
                if (!SwingUtilities.isEventDispatchThread () && fueraDeSwing == null)
                {
                    fueraDeSwing = c.getClass ().getName () + " en " + Thread.currentThread ().getName ();
                }
                // Delegating keeps normal repainting working; the override only observes.
                super.addDirtyRegion (c, x, y, w, h);
            }
        });
        // Each run writes into a new directory, so no file is left over from an earlier run.
        carpeta = Files.createTempDirectory ("importar").toFile ();
        fondo = Prueba.contribuyente ();
        Calendar hoy = new GregorianCalendar ();
        Periodos periodo = Prueba.periodo (hoy.get (Calendar.YEAR));
        // Level 1 takes a one-character format and level 2 a two-character one; a1 then expects
        // the three-character code 501 at level 2 and 101 under root 1.
        Prueba.nivel (1, "0");
        Prueba.nivel (2, "00");
        // Uses POLIZA as the default document for journal entries ("Partida"), which the generated
        // partidas presumably need.
        Prueba.documentoPredeterminado ("Partida", TipoDocumento.POLIZA);
        mes = new SimpleDateFormat ("/MM/yyyy").format (hoy.getTime ());

        // One-element array so that the lambda run on the event thread can hand the frame back.
        final MainForm[] principal = new MainForm[1];
        Prueba.enEdt (() -> {
            principal[0] = new MainForm ();
            principal[0].setContribuyente (fondo);
            principal[0].setPeriodo (periodo);
            principal[0].setVisible (true);
            // Opens the import form the way a user does, through the menu option; getFormActivo
            // then returns that form.
            Prueba.opcion (principal[0].jMenuBar, "ImportForm").doClick ();
            form = (ImportForm) principal[0].getFormActivo ();
            elegirMes ();
        });
        // Checked after enEdt returns, which shows that the form opened as the active internal
        // frame.
        assertTrue (form.isClosable ());
    }

    /**
     * Elige en el formulario el mes actual, del que se importa.
     */
    private static void elegirMes ()
    {
        Calendar hoy = new GregorianCalendar ();
        // The month combo is told apart from the template combo by the type of its first item.
        JComboBox<?> meses = componente (form, c -> c instanceof JComboBox && ((JComboBox<?>) c).getItemAt (0) instanceof FechaPeriodo);
        // JComboBox only changes the selection of a non-editable combo when an item equals the
        // given object, so FechaPeriodo equality on the first day and the NORMAL type must match
        // an entry.
        meses.setSelectedItem (new FechaPeriodo (new GregorianCalendar (hoy.get (Calendar.YEAR), hoy.get (Calendar.MONTH), 1).getTime (), TipoPartida.NORMAL));
    }

    private static Cuentas cuenta (String codigo)
    {
        // Searches accounts of every contribuyente and takes the first with that code; get throws
        // if none exists, which fails the test early.
        return todos (Cuentas.class).stream ().filter (c -> c.getCodigo ().equals (codigo)).findFirst ().get ();
    }

    /**
     * Escribe con jxl una hoja de texto: la primera fila es el encabezado.
     */
    private static File xls (String nombre, String[]... filas) throws Exception
    {
        // The name decides the file's place in carpeta, so writing "ventas.xls" twice replaces the
        // first workbook.
        File archivo = new File (carpeta, nombre);
        WritableWorkbook libro = Workbook.createWorkbook (archivo);
        WritableSheet hoja = libro.createSheet ("Hoja1", 0);
        for (int f = 0; f < filas.length; f++)
        {
            for (int c = 0; c < filas[f].length; c++)
            {
                // Label takes column then row and stores text, so amounts and dates reach the
                // importer as strings exactly as written.
                hoja.addCell (new Label (c, f, filas[f][c]));
            }
        }
        // write must come before close; without write the file holds no sheet data.
        libro.write ();
        libro.close ();
        return archivo;
    }

    /**
     * Cargar: elige el archivo en el diálogo del formulario; devuelve el mensaje que muestre, o null.
     */
    private static String cargar (File archivo, boolean conMensaje) throws Exception
    {
        // Set only when form.evento returns, which marks the end of the whole load once the
        // chooser has closed.
        final boolean[] hecho = new boolean[1];
        // invokeLater, not enEdt, because evento opens the modal file chooser and would block the
        // test thread until the chooser closed.
        SwingUtilities.invokeLater (() -> {
            form.evento ("CARGAR");
            hecho[0] = true;
        });
        final JFileChooser[] selector = new JFileChooser[1];
        // Polls the showing windows until one contains a JFileChooser; the found chooser is kept
        // in the array for the next step.
        Prueba.esperar (() -> {
            for (Window w : Window.getWindows ())
            {
                if (w.isShowing () && (selector[0] = componente (w, c -> c instanceof JFileChooser)) != null)
                {
                    return true;
                }
            }
            return false;
        });
        // approveSelection closes the dialog as if the user had accepted that file.
        Prueba.enEdt (() -> {
            selector[0].setSelectedFile (archivo);
            selector[0].approveSelection ();
        });
        // Only loads expected to end in a message read it; closing it also lets evento return.
        String mensaje = conMensaje ? Prueba.cerrarMensaje () : null;
        // Waiting here keeps the next step from acting on a half-loaded table.
        Prueba.esperar (() -> hecho[0]);
        return mensaje;
    }

    /**
     * Guardar: corre la importación y devuelve el mensaje con que termina; el hilo de la importación no pinta
     * la forma ni sus mensajes, que se muestran en el hilo de Swing.
     */
    private static String guardar () throws Exception
    {
        // guardar starts the import task; its end message is then read and closed from the test
        // thread.
        Prueba.enEdt (() -> form.guardar ());
        String mensaje = Prueba.cerrarMensaje ();
        // The task threads can outlive the message, so the test waits until none is alive before
        // it checks painting or the database.
        Prueba.esperar (() -> tareas ().count () == 0);
        // fueraDeSwing serves both as the failure text and as the value that must stay null.
        assertNull (fueraDeSwing, fueraDeSwing);
        return mensaje;
    }

    /** Pilas de los hilos de importación que siguen vivos. */
    private static Stream<StackTraceElement[]> tareas ()
    {
        // Import threads are recognized by the class name of the Thread object, so only threads
        // that are instances of the nested Task class count.
        return Thread.getAllStackTraces ().entrySet ().stream ().filter (e -> e.getKey ().getClass ().getName ().endsWith ("ImportForm$Task")).map (Map.Entry::getValue);
    }

    private static int filas ()
    {
        // The first table in the form holds the loaded sheet; its row count excludes the header
        // row of the workbook.
        return ((JTable) componente (form, c -> c instanceof JTable)).getRowCount ();
    }

    /**
     * Plantilla del contribuyente con una cuenta al debe y otra al haber; el formulario la lista al reiniciarse.
     */
    private static void plantilla (String nombre, String debe, String haber, DetalleAsignacion asignacionHaber) throws Exception
    {
        // The template belongs to fondo; the form lists it only after it reloads its templates in
        // cancelar below.
        Plantillas plantilla = new Plantillas ();
        plantilla.setDescripcion (nombre);
        plantilla.setIdcontribuyente (fondo);
        crear (plantilla);
        // Order 1 is always the debit line on account debe, and order 2 the credit line on account
        // haber.
        for (short orden = 1; orden <= 2; orden++)
        {
            DetallePlantilla detalle = new DetallePlantilla ();
            detalle.setIdplantilla (plantilla);
            detalle.setOrden (orden);
            detalle.setIdcuenta (cuenta (orden == 1 ? debe : haber));
            detalle.setTipo (orden == 1 ? TipoCuenta.DEBE : TipoCuenta.HABER);
            // The debit line always uses the amount formula. The credit line uses it only without
            // an assignment; with one it gets a null formula and a link to the assignment detail,
            // as b1 does for sales.
            detalle.setFormula (orden == 1 || asignacionHaber == null ? "MONTO" : null);
            detalle.setIddetalleasignacion (orden == 1 ? null : asignacionHaber);
            crear (detalle);
        }
        // cancelar reloads the combos and also resets the month, so elegirMes runs again before
        // the template is chosen.
        Prueba.enEdt (() -> {
            form.cancelar ();
            elegirMes ();
            // The template combo is the one whose first item is not a FechaPeriodo.
            JComboBox<?> plantillas = componente (form, c -> c instanceof JComboBox && !(((JComboBox<?>) c).getItemAt (0) instanceof FechaPeriodo));
            for (int i = 0; i < plantillas.getItemCount (); i++)
            {
                // If several templates share the description, the last one matching stays
                // selected.
                if (((Plantillas) plantillas.getItemAt (i)).getDescripcion ().equals (nombre))
                {
                    plantillas.setSelectedIndex (i);
                }
            }
        });
    }

    /**
     * Líneas de las partidas del tipo de operación (null: sin tipo): código de la cuenta, debe y haber.
     */
    private static List<String> partida (TipoOperacion tipo)
    {
        // Clearing the persistence context makes the query return fresh rows instead of entities
        // cached before the import thread wrote.
        DBM.getEntityManager ().clear ();
        List<String> lineas = new ArrayList<> ();
        // The type value is concatenated into JPQL; a null type selects partidas without a type,
        // which is what c1 expects for banks.
        for (DetallePartida d : DBM.getEntityManager ().createQuery ("SELECT d FROM DetallePartida d WHERE d.idpartida.tipo "
            + (tipo == null ? "IS NULL" : "= " + tipo.getValue ()), DetallePartida.class).getResultList ())
        {
            // Amounts print through string concatenation, so a debit of 162.5 with no credit gives
            // "501 162.5 0.0".
            lineas.add (d.getIdcuenta ().getCodigo () + " " + d.getDebe () + " " + d.getHaber ());
        }
        return lineas;
    }

    /**
     * Un catálogo de cuentas, los proveedores y un mes de compras entran al contribuyente vacío.
     */
    @Test
    public void a1CuentasProveedoresYCompras () throws Exception
    {
        // Seven data rows follow the header, so the table and the catalog both hold 7 accounts.
        cargar (xls ("cuentas.xls", new String[] { "codigo", "nombre" }, new String[] { "1", "Activo" }, new String[] { "101", "Caja" },
            new String[] { "102", "Bancos" }, new String[] { "4", "Ingresos" }, new String[] { "401", "Ventas" },
            new String[] { "5", "Gastos" }, new String[] { "501", "Compras" }), false);
        assertEquals (7, filas ());
        assertEquals ("Importación Finalizada.", guardar ());
        List<Cuentas> cuentas = DBM.getEntityManager ().createNamedQuery ("Cuentas.findByIdcontribuyente", Cuentas.class)
            .setParameter ("idcontribuyente", fondo).getResultList ();
        assertEquals (7, cuentas.size ());
        // 101 hangs from root 1, and 501 is stored at level 2.
        assertEquals ("1", cuenta ("101").getIdraiz ().getCodigo ());
        assertEquals (Short.valueOf ((short) 2), cuenta ("501").getIdnivel ().getNivel ());

        // The second provider has an empty address column.
        cargar (xls ("proveedores.xls", new String[] { "nit", "nombre", "direccion" }, new String[] { "111-1", "Proveedor Uno", "Zona 1" },
            new String[] { "222-2", "Proveedor Dos", "" }), false);
        assertEquals ("Importación Finalizada.", guardar ());
        ProveedoresTableModel proveedores = new ProveedoresTableModel ();
        proveedores.cargarDatos ();
        List<Proveedores> lista = proveedores.getDataList ();
        assertEquals (2, lista.size ());
        // The empty address is stored as CIUDAD.
        assertEquals ("CIUDAD", lista.stream ().filter (p -> p.getNit ().equals ("222-2")).findFirst ().get ().getDireccion ());

        // Purchases post to 501 on the debit side and 101 on the credit side.
        plantilla ("Compras", "501", "101", null);
        cargar (xls ("compras.xls", new String[] { "fecha", "nit", "proveedor", "documento", "numero", "serie", "monto", "observaciones" },
            new String[] { "05" + mes, "111-1", "Proveedor Uno", "FACTURA", "101", "A", "112.50", "Papel" },
            new String[] { "06" + mes, "222-2", "Proveedor Dos", "FACTURA", "55", "B", "50", "Tinta" }), false);
        assertEquals (2, filas ());
        assertEquals ("Importación Finalizada.", guardar ());
        List<Compras> compras = todos (Compras.class);
        assertEquals (2, compras.size ());
        assertEquals (fondo, compras.get (0).getIdcontribuyente ());
        assertEquals (2, todos (Proveedores.class).size ());
        // Two purchases times the two template lines give 4 detail rows.
        assertEquals (4, todos (DetalleCompra.class).size ());
        List<String> lineas = partida (TipoOperacion.COMPRAS);
        // Both purchases share one partida with one line per account: 112.50 + 50 = 162.5 on each
        // side.
        assertTrue (lineas.toString (), lineas.contains ("501 162.5 0.0") && lineas.contains ("101 0.0 162.5") && lineas.size () == 2);
    }

    /**
     * Las ventas se registran con la asignación del contribuyente y su partida.
     */
    @Test
    public void b1Ventas () throws Exception
    {
        // Sales need an assignment of type VENTAS linked to the contribuyente; a2 runs before this
        // test by name order and shows the refusal without it.
        Asignaciones asignacion = new Asignaciones ();
        asignacion.setDescripcion ("Ventas");
        asignacion.setTipo (TipoOperacion.VENTAS);
        crear (asignacion);
        DetalleAsignacion bienes = new DetalleAsignacion ();
        bienes.setIdasignacion (asignacion);
        bienes.setOrden ((short) 1);
        bienes.setDescripcion ("Bienes");
        // Bienes is a taxed (GRAVADO) detail computed from the amount; the credit line of the
        // sales template takes its value through this link.
        bienes.setTipo (TipoAsignacion.GRAVADO);
        bienes.setFormula ("MONTO");
        crear (bienes);
        AsignacionContribuyente porFondo = new AsignacionContribuyente ();
        porFondo.setIdasignacion (asignacion);
        porFondo.setIdcontribuyente (fondo);
        crear (porFondo);
        plantilla ("Ventas", "101", "401", bienes);

        // One invoice with 200 in the bienes column and the other amount columns empty.
        cargar (xls ("ventas.xls", new String[] { "fecha", "nit", "cliente", "documento", "serie", "numero", "bienes", "servicios", "exento" },
            new String[] { "07" + mes, "CF", "Cliente Uno", "FACTURA", "A", "1001", "200", "", "" }), false);
        assertEquals (1, filas ());
        assertEquals ("Importación Finalizada.", guardar ());
        assertEquals (1, todos (Ventas.class).size ());
        // One sale times two template lines gives 2 detail rows.
        assertEquals (2, todos (DetalleVenta.class).size ());
        List<String> lineas = partida (TipoOperacion.VENTAS);
        // The sale posts 200 to 101 on the debit side and 200 to 401 on the credit side.
        assertTrue (lineas.toString (), lineas.contains ("101 200.0 0.0") && lineas.contains ("401 0.0 200.0") && lineas.size () == 2);
    }

    /**
     * Los movimientos de bancos dejan su partida con la plantilla elegida.
     */
    @Test
    public void c1Bancos () throws Exception
    {
        // Counted first because earlier tests already created partidas.
        int partidas = todos (Partidas.class).size ();
        plantilla ("Depositos", "102", "101", null);
        cargar (xls ("bancos.xls", new String[] { "fecha", "documento", "nombre", "numero", "ingreso", "egreso" },
            new String[] { "08" + mes, "DEPOSITO", "Deposito de ventas", "77", "200", "0" },
            new String[] { "09" + mes, "DEPOSITO", "Deposito de cobros", "78", "100", "0" }), false);
        // Two deposits of 200 and 100.
        assertEquals (2, filas ());
        assertEquals ("Importación Finalizada.", guardar ());
        // Both deposits go into a single new partida.
        assertEquals (partidas + 1, todos (Partidas.class).size ());
        List<String> lineas = partida (null);
        // The bank partida has no operation type, and its lines add the deposits: 200 + 100 = 300.
        assertTrue (lineas.toString (), lineas.contains ("102 300.0 0.0") && lineas.contains ("101 0.0 300.0") && lineas.size () == 2);
    }

    /**
     * Un archivo de tipo desconocido, o con una compra fuera del rango de fechas, se rechaza con un mensaje.
     */
    @Test
    public void d1Rechazos () throws Exception
    {
        // clientes.xls is refused at load time with this message, while the names the other tests
        // use (cuentas, proveedores, compras, ventas and bancos) are accepted.
        assertEquals ("Debe seleccionar un nombre de archivo válido.", cargar (xls ("clientes.xls", new String[] { "nit", "nombre" }), true));
        Calendar antes = new GregorianCalendar ();
        // Five months back lies outside the allowed range of the current month and the two before
        // it.
        antes.add (Calendar.MONTH, -5);
        cargar (xls ("compras anteriores.xls", new String[] { "fecha", "nit", "proveedor", "documento", "numero", "serie", "monto", "observaciones" },
            new String[] { new SimpleDateFormat ("dd/MM/yyyy").format (antes.getTime ()), "111-1", "Proveedor Uno", "FACTURA", "300", "A", "10", "Viejo" }), false);
        // The refusal comes from guardar and not from cargar: the date is checked when the import
        // runs.
        assertEquals ("Fecha invalida, Rango permitido: Mes actual y hasta 2 meses atrás", guardar ());
        // The count is still the two purchases from a1, so nothing from the refused file was kept.
        assertEquals (2, todos (Compras.class).size ());
    }

    /** Encabezados de las hojas de compras, ventas y bancos. */
    private static final String[] COMPRAS = { "fecha", "nit", "proveedor", "documento", "numero", "serie", "monto", "observaciones" };
    /**
     * Column order differs from purchases: serie comes before numero, and the amount is split into
     * bienes, servicios and exento.
     */
    private static final String[] VENTAS = { "fecha", "nit", "cliente", "documento", "serie", "numero", "bienes", "servicios", "exento" };
    private static final String[] BANCOS = { "fecha", "documento", "nombre", "numero", "ingreso", "egreso" };

    /** Compras guardadas con ese número de documento. */
    private static List<Compras> compras (long numero)
    {
        // Cleared so that rows the import thread wrote are read from the database.
        DBM.getEntityManager ().clear ();
        // Selects purchases by document number, and each test uses its own number.
        return DBM.getEntityManager ().createQuery ("SELECT c FROM Compras c WHERE c.numero = :numero", Compras.class).setParameter ("numero", numero).getResultList ();
    }

    /**
     * Sin asignación de ventas del contribuyente, las ventas no se importan y se avisa.
     */
    @Test
    public void a2VentasSinAsignacionSeAvisan () throws Exception
    {
        // The template has no assignment, and by this point in name order b1 has not created the
        // sales assignment yet.
        plantilla ("Ventas sin asignacion", "101", "401", null);
        // Document number 999 is not used by any other test.
        cargar (xls ("ventas.xls", VENTAS, new String[] { "07" + mes, "CF", "Cliente Uno", "FACTURA", "A", "999", "200", "", "" }), false);
        assertEquals ("Debe definir la asignación de ventas del contribuyente.", guardar ());
        // The refusal leaves no sale behind; b1 then expects exactly one.
        assertEquals (0, todos (Ventas.class).size ());
    }

    /**
     * Una importación que falla avisa y deja importar de nuevo; guardar o cancelar mientras otra corre avisan en la forma.
     */
    @Test
    public void e1ImportacionFallidaOEnCurso () throws Exception
    {
        // Providers sheet: nit, name and address.
        String[] encabezado = { "nit", "nombre", "direccion" };
        // A nineteen-digit nit makes the import fail inside the task thread, and guardar still
        // returns its error message.
        cargar (xls ("proveedores.xls", encabezado, new String[] { "1234567890123456789", "Proveedor Largo", "" }), false);
        assertTrue (guardar ().startsWith ("Error en la importación"));
        // The same form loads and imports again after the failure.
        cargar (xls ("proveedores.xls", encabezado, new String[] { "333-3", "Proveedor Tres", "" }), false);
        assertEquals (1, filas ());
        // Started without reading its message, so the task is still counted as running while that
        // message shows.
        Prueba.enEdt (() -> form.guardar ());
        Prueba.esperar (() -> Prueba.mensajeVisible () != null);
        // Each action is queued in turn while the import message stays open; both must warn
        // instead of acting.
        for (Runnable accion : new Runnable[] { form::guardar, form::cancelar })
        {
            SwingUtilities.invokeLater (accion);
            final JOptionPane[] aviso = new JOptionPane[1];
            // The warning is found as an option pane inside the form's desktop pane rather than as
            // a separate window.
            Prueba.esperar (() -> (aviso[0] = componente (form.getDesktopPane (), c -> c instanceof JOptionPane)) != null);
            assertEquals ("Hay una importación en proceso.", aviso[0].getMessage ());
            // Setting the value closes the option pane as a press of OK would.
            Prueba.enEdt (() -> aviso[0].setValue (JOptionPane.OK_OPTION));
            Prueba.esperar (() -> componente (form.getDesktopPane (), c -> c instanceof JOptionPane) == null);
        }
        // Closing the pending message of the single import that ran.
        assertEquals ("Importación Finalizada.", Prueba.cerrarMensaje ());
        Prueba.esperar (() -> tareas ().count () == 0);
        // One row with 333-3 shows that the warnings did not start a second import of the same
        // sheet.
        assertEquals (1, todos (Proveedores.class).stream ().filter (p -> p.getNit ().equals ("333-3")).count ());
    }

    /**
     * Bancos: un ingreso o egreso vacío vale 0 y el documento se lee sin importar mayúsculas; un número inválido, o en
     * cuentas un código cuyo largo no es el de un nivel, se avisan sin cargar la hoja a medias.
     */
    @Test
    public void f1CeldasInvalidas () throws Exception
    {
        // The egreso cell is empty, and DEPOSITO is written in lower case.
        cargar (xls ("bancos.xls", BANCOS, new String[] { "10" + mes, "deposito", "Deposito", "79", "50", "" }), false);
        assertEquals (1, filas ());
        // The value in column 6 of the loaded row is the 0.0 that stands for the empty egreso.
        assertEquals (0.0, ((JTable) componente (form, c -> c instanceof JTable)).getValueAt (0, 6));
        // The second row has a word in the numero column; the message appears at load time.
        assertTrue (cargar (xls ("bancos.xls", BANCOS, new String[] { "10" + mes, "DEPOSITO", "Deposito", "79", "50", "0" },
            new String[] { "10" + mes, "DEPOSITO", "Deposito", "ochenta", "50", "0" }), true).startsWith ("Dato invalido en la hoja"));
        // The valid first row is dropped too, so the table stays empty instead of holding half the
        // sheet.
        assertEquals (0, filas ());
        // Adds a third level with a two-character format before loading the accounts sheet.
        Prueba.nivel (3, "00");
        // The code 10 has a length that matches no level, and the account is reported with its
        // code and name.
        assertEquals ("No existe La Cuenta Base de: 10, Caja",
            cargar (xls ("cuentas.xls", new String[] { "codigo", "nombre" }, new String[] { "1", "Activo" }, new String[] { "10", "Caja" }), true));
    }

    /**
     * Una fórmula de la plantilla que da un entero se importa; una que no se puede evaluar avisa y no guarda la compra.
     */
    @Test
    public void g1FormulasDeLaPlantilla () throws Exception
    {
        // Resets the form and selects the new template.
        plantilla ("Comision", "501", "101", null);
        JComboBox<?> plantillas = componente (form, c -> c instanceof JComboBox && ((JComboBox<?>) c).getSelectedItem () instanceof Plantillas);
        // The detail list comes from the selected entity held by the combo, so formulas changed on
        // it are what the import reads, without touching the database.
        List<DetallePlantilla> lineas = ((Plantillas) plantillas.getSelectedItem ()).getDetallePlantillaList ();
        // A constant formula on the credit line gives an integer result; the purchase is still
        // saved.
        lineas.get (1).setFormula ("50");
        cargar (xls ("compras.xls", COMPRAS, new String[] { "11" + mes, "111-1", "Proveedor Uno", "FACTURA", "102", "A", "50", "Comision" }), false);
        assertEquals ("Importación Finalizada.", guardar ());
        assertEquals (1, compras (102).size ());
        // The credit side of purchase 102 adds up to the constant 50.
        assertEquals (50.0, todos (DetalleCompra.class).stream ().filter (d -> d.getCompra ().getNumero () == 102).mapToDouble (DetalleCompra::getHaber).sum (), 0.001);

        // A formula that ends in an operator cannot be evaluated.
        lineas.get (1).setFormula ("MONTO *");
        cargar (xls ("compras.xls", COMPRAS, new String[] { "11" + mes, "111-1", "Proveedor Uno", "FACTURA", "103", "A", "50", "Comision" }), false);
        assertTrue (guardar ().startsWith ("Error en la importación"));
        // The failed evaluation leaves no purchase 103.
        assertEquals (0, compras (103).size ());
    }

    /**
     * Después de cargar ventas (b1), el mes elegido con las compras cargadas es el de las compras que se importan.
     */
    @Test
    public void h1MesElegidoDespuesDeCargar () throws Exception
    {
        plantilla ("Compras otro mes", "501", "101", null);
        Calendar hoy = new GregorianCalendar ();
        // First day of the current month.
        Calendar otro = new GregorianCalendar (hoy.get (Calendar.YEAR), hoy.get (Calendar.MONTH), 1);
        // Moves one month back, or forward when the current month is January, so the date stays in
        // the year of the period set up in iniciar.
        otro.add (Calendar.MONTH, otro.get (Calendar.MONTH) == 0 ? 1 : -1);
        // The purchase is dated on the first day of that other month.
        cargar (xls ("compras.xls", COMPRAS, new String[] { new SimpleDateFormat ("dd/MM/yyyy").format (otro.getTime ()), "111-1", "Proveedor Uno", "FACTURA", "104", "A", "20", "Otro mes" }), false);
        // The month is chosen after loading, and that choice decides the month of the saved
        // purchase.
        Prueba.enEdt (() -> ((JComboBox<?>) componente (form, c -> c instanceof JComboBox && ((JComboBox<?>) c).getItemAt (0) instanceof FechaPeriodo))
            .setSelectedItem (new FechaPeriodo (otro.getTime (), TipoPartida.NORMAL)));
        assertEquals ("Importación Finalizada.", guardar ());
        Calendar fecha = new GregorianCalendar ();
        fecha.setTime (compras (104).get (0).getFecha ());
        // Only the month is compared, because the day and year are already fixed above.
        assertEquals (otro.get (Calendar.MONTH), fecha.get (Calendar.MONTH));
    }

    /**
     * Una venta o una compra con la fecha en otro formato no se importa sin fecha: se avisa.
     */
    @Test
    public void i1FechaInvalidaSeAvisa () throws Exception
    {
        int ventas = todos (Ventas.class).size ();
        // Year-month-day text instead of dd/MM/yyyy.
        cargar (xls ("ventas.xls", VENTAS, new String[] { "2024-05-07", "CF", "Cliente Uno", "FACTURA", "A", "1002", "10", "", "" }), false);
        // Sales report the bad date with a message different from the purchases message below.
        assertEquals ("Fecha invalida, Rango no permitido", guardar ());
        // The sales count is unchanged, so the sale was not stored without a date.
        assertEquals (ventas, todos (Ventas.class).size ());
        cargar (xls ("compras.xls", COMPRAS, new String[] { "2024-05-07", "111-1", "Proveedor Uno", "FACTURA", "105", "A", "10", "Sin fecha" }), false);
        assertEquals ("Fecha invalida, Rango permitido: Mes actual y hasta 2 meses atrás", guardar ());
        // Purchase 105 was not stored.
        assertEquals (0, compras (105).size ());
    }

    /**
     * Sin plantilla elegida, escribir en la cuenta al debe o al haber no abre la búsqueda de cuentas.
     */
    @Test
    public void j1CuentaSinPlantilla () throws Exception
    {
        // cancelar leaves no template selected.
        Prueba.enEdt (() -> form.cancelar ());
        // The first text field in the form is the debit account field, and the next different one
        // is the credit field.
        JTextField debe = componente (form, c -> c instanceof JTextField);
        JTextField haber = componente (form, c -> c instanceof JTextField && c != debe);
        for (JTextField campo : new JTextField[] { debe, haber })
        {
            // A key press is sent through the event queue, the way typing reaches the field.
            SwingUtilities.invokeLater (() -> campo.dispatchEvent (new KeyEvent (campo, KeyEvent.KEY_PRESSED, System.currentTimeMillis (), 0, KeyEvent.VK_A, 'a')));
            // An empty task on the event thread returns only after the queued key event has been
            // handled, so the check below sees its effect.
            Prueba.enEdt (() -> { });
            // No account search window opened for either field.
            assertFalse (Arrays.stream (Window.getWindows ()).anyMatch (w -> w instanceof SearchForm && w.isShowing ()));
        }
    }
}
