/*
 * Exercises the bank-movement screens end to end through the main window's menu and checks the
 * results in the database through JPA. Setup creates one session, one user, four bank accounts of
 * the same entity and two templates: Pago debits Gastos and credits Bancos, and Deposito debits
 * Bancos and credits Ventas. Tests open a screen with abrir, find widgets by type with buscar, and
 * fill the header span table cell by cell before saving. They then read MovBanco, Partidas and
 * DetallePartida back with consulta. The static fields are shared by every test, and cargar
 * expects exactly one match, so tests that search by account use an account whose month holds only
 * their own movement.
 */
package telbelix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import nescer.table.enu.DataState;
import nescer.table.frm.SearchForm;
import nescer.table.spn.SpanModel;
import nescer.table.spn.SpanTable;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static telbelix.Prueba.crear;

import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Asignaciones;
import telbelix.ent.Bancos;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleCheques;
import telbelix.ent.DetallePartida;
import telbelix.ent.DocumentosPago;
import telbelix.ent.Entidades;
import telbelix.ent.GrupoUsuarios;
import telbelix.ent.MovBanco;
import telbelix.ent.NivelesTipoCuenta;
import telbelix.ent.Partidas;
import telbelix.ent.Periodos;
import telbelix.ent.Plantillas;
import telbelix.ent.Usuarios;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoCuenta;
import telbelix.enu.TipoDocBanco;
import telbelix.enu.TipoEstadoDoc;
import telbelix.enu.TipoEstado;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoUsuario;
import telbelix.enu.TipoVariacion;
import telbelix.frm.DetalleChequesForm;
import telbelix.frm.ListDocsForm;
import telbelix.frm.MainForm;
import telbelix.frm.MovBancosForm;
import telbelix.spm.ConciliacionSpanModel;
import telbelix.spm.MovBancoSpanModel;
import telbelix.tbm.BancoPartidaTableModel;
import telbelix.tbm.MovBancoTableModel;

/**
 * Movimientos bancarios (MovBancosForm), lista de documentos bancarios (ListDocsForm) y detalle del cheque
 * (DetalleChequesForm), abiertos desde el menú de la ventana principal.
 */
public class MovBancosTest
{
    /**
     * Main window, built once at the end of iniciar; abrir walks its menu bar and its desktop
     * pane.
     */
    private static MainForm principal;
    /**
     * The four accounts share one entity and one contribuyente, and are kept apart so that
     * searches and lists filtered by account see only the movements of the test that uses it.
     */
    private static Bancos monetaria;
    private static Bancos ahorro;
    private static Bancos corriente;
    private static Bancos cuarta;
    /**
     * Both templates are re-read from the database after their lines are written, so the tests
     * hand the forms an entity that carries its line detail.
     */
    private static Plantillas pago;
    private static Plantillas deposito;

    @BeforeClass
    public static void iniciar () throws Exception
    {
        // The session needs a contribuyente and a period before any form is built; the user is set
        // afterwards, and sinUsuarioElChequeGuardadoSeImprime clears it and restores it.
        Prueba.abrirBaseConInformes ();
        Contribuyentes fondo = Prueba.contribuyente ();
        Periodos periodo = Prueba.periodo (2025);
        Prueba.enSesion (fondo, periodo);
        GrupoUsuarios grupo = Prueba.grupoUsuarios ("CONTADORES", TipoUsuario.USUARIO);
        Sesion.getInstance ().setUsuario (Prueba.usuario ("Ana", "ana", "x", grupo));

        Entidades entidad = Prueba.entidad ("Banco Uno");
        monetaria = Prueba.banco (entidad, fondo, "Monetaria", "001-1", 0.0);
        ahorro = Prueba.banco (entidad, fondo, "Ahorro", "001-2", 0.0);
        corriente = Prueba.banco (entidad, fondo, "Corriente", "001-3", 0.0);
        cuarta = Prueba.banco (entidad, fondo, "Cuarta", "001-4", 0.0);

        // One account type and one level serve all three accounts; only their codes and names tell
        // them apart in the asserts and in the printed codes.
        telbelix.ent.TipoCuenta tipo = Prueba.tipoCuenta ("1", "Activo", TipoVariacion.AUMENTA, TipoClasificacion.BALANCE);
        NivelesTipoCuenta nivel = Prueba.nivel (1, "0");
        Cuentas bancos = Prueba.cuenta ("1101", "Bancos", tipo, nivel, null, fondo);
        Cuentas gastos = Prueba.cuenta ("5101", "Gastos", tipo, nivel, null, fondo);
        Cuentas ventas = Prueba.cuenta ("4101", "Ventas", tipo, nivel, null, fondo);
        Asignaciones asignacion = Prueba.asignacion ("Bancos", TipoOperacion.BANCOS);
        // Both lines of each template take the amount "MONTO", so a cheque of 100 gives Gastos a
        // debit of 100 and Bancos a credit of 100, as the first test checks.
        pago = plantilla ("Pago", asignacion, fondo, gastos, bancos);
        deposito = plantilla ("Deposito", asignacion, fondo, bancos, ventas);

        // MainForm is created only after all test data exists, so whatever it reads when it is
        // built already sees that data.
        Prueba.enEdt (() -> principal = new MainForm ());
    }

    /**
     * The month is a zero-based Calendar constant and the time is midnight, so fecha(31,
     * Calendar.JANUARY) is 31 Jan 2025 00:00. That lets it be compared with dates read from the
     * database after wrapping them in a plain Date.
     */
    private static Date fecha (int dia, int mes)
    {
        return new GregorianCalendar (2025, mes, dia).getTime ();
    }

    private static Plantillas plantilla (String nombre, Asignaciones asignacion, Contribuyentes fondo, Cuentas debe, Cuentas haber)
    {
        Plantillas p = Prueba.plantilla (nombre, asignacion, fondo);
        Prueba.linea (p, 1, TipoCuenta.DEBE, debe, null, "MONTO");
        Prueba.linea (p, 2, TipoCuenta.HABER, haber, null, "MONTO");
        // como la elige el usuario: leída de la base, con su detalle
        return consulta ("SELECT p FROM Plantillas p WHERE p.idplantilla = :p", Plantillas.class, "p", p.getIdplantilla ()).get (0);
    }

    /**
     * The parameters are name/value pairs: even positions are String names and odd positions are
     * values. An odd count throws ArrayIndexOutOfBoundsException at parametros[i + 1].
     */
    private static <T> List<T> consulta (String jpql, Class<T> clase, Object... parametros)
    {
        // Clearing the entity manager first detaches cached entities, so the query returns what
        // the forms committed rather than stale copies.
        DBM.getEntityManager ().clear ();
        javax.persistence.TypedQuery<T> q = DBM.getEntityManager ().createQuery (jpql, clase);
        for (int i = 0; i < parametros.length; i += 2)
        {
            q.setParameter ((String) parametros[i], parametros[i + 1]);
        }
        return q.getResultList ();
    }

    private static MovBanco movimiento (String nombre)
    {
        // Takes the first movement with that name and throws IndexOutOfBoundsException if there is
        // none, so names must be unique across the whole test class.
        return consulta ("SELECT m FROM MovBanco m WHERE m.nombre = :n", MovBanco.class, "n", nombre).get (0);
    }

    private static Partidas partida (MovBanco m)
    {
        // The accounting entry is linked to its movement through idmov; get(0) assumes exactly one
        // entry per movement.
        return consulta ("SELECT p FROM Partidas p WHERE p.idmov = :m", Partidas.class, "m", m.getIdmov ()).get (0);
    }

    /**
     * Pulsa la opción del menú y devuelve la ventana que abrió en el escritorio.
     */
    @SuppressWarnings("unchecked")
    private static <T extends JInternalFrame> T abrir (String opcion, Class<T> clase) throws Exception
    {
        // A one-element array carries the form out of the lambda, because a lambda cannot assign a
        // local variable.
        final Object[] form = new Object[1];
        Prueba.enEdt (() -> {
            // The menu is walked three levels deep, and every component at the first two levels is
            // cast to JMenu. A separator or a plain item at those levels would throw
            // ClassCastException.
            for (Component tarea : principal.jMenuBar.getComponents ())
            {
                for (Component banda : ((JMenu) tarea).getMenuComponents ())
                {
                    for (Component item : ((JMenu) banda).getMenuComponents ())
                    {
                        // Items are matched by component name, not by visible text, and every item
                        // with that name is clicked.
                        if (opcion.equals (item.getName ()))
                        {
                            ((JMenuItem) item).doClick ();
                        }
                    }
                }
            }
            JDesktopPane escritorio = buscar (principal.getContentPane (), JDesktopPane.class);
            // If several frames of the class are open, the last one in getAllFrames order is
            // returned.
            for (JInternalFrame f : escritorio.getAllFrames ())
            {
                if (clase.isInstance (f))
                {
                    form[0] = f;
                }
            }
        });
        assertNotNull (opcion, form[0]);
        return (T) form[0];
    }

    private static <T> T buscar (Container contenedor, Class<T> clase)
    {
        return buscar (contenedor, clase, c -> true);
    }

    /**
     * Searches depth first in component order and returns the first descendant that has the class
     * and passes the condition; the container itself is not tested. Returns null when nothing
     * matches.
     */
    private static <T> T buscar (Container contenedor, Class<T> clase, Predicate<T> condicion)
    {
        for (Component c : contenedor.getComponents ())
        {
            if (clase.isInstance (c) && condicion.test (clase.cast (c)))
            {
                return clase.cast (c);
            }
            if (c instanceof Container)
            {
                T t = buscar ((Container) c, clase, condicion);
                if (t != null)
                {
                    return t;
                }
            }
        }
        return null;
    }

    private static <T extends Window> T ventana (Class<T> clase) throws Exception
    {
        return ventana (clase, v -> true);
    }

    /**
     * Polls through Prueba.esperar until some showing window of the class passes the condition.
     * When several match, the last one in Window.getWindows order is kept.
     */
    private static <T extends Window> T ventana (Class<T> clase, Predicate<T> condicion) throws Exception
    {
        final Object[] w = new Object[1];
        Prueba.esperar (() -> {
            for (Window v : Window.getWindows ())
            {
                if (clase.isInstance (v) && v.isShowing () && condicion.test (clase.cast (v)))
                {
                    w[0] = v;
                }
            }
            return w[0] != null;
        });
        return clase.cast (w[0]);
    }

    /**
     * Cierra los visores del documento impreso y dice cuántos había.
     */
    private static int cerrarVisores () throws Exception
    {
        // Each showing JasperViewer is counted and disposed. The count lets a test check that
        // saving printed exactly one document, and the disposal keeps the next count from
        // including it.
        final int[] n = new int[1];
        Prueba.enEdt (() -> {
            for (Window v : Window.getWindows ())
            {
                if (v instanceof JasperViewer && v.isShowing ())
                {
                    n[0]++;
                    v.dispose ();
                }
            }
        });
        return n[0];
    }

    /**
     * Enter en la celda: lo reciben los KeyListener de la tabla (la ventana de prueba no tiene el foco).
     */
    private static void enter (SpanTable tabla, int fila, int columna)
    {
        // The cell is selected first so that listeners reading the selection act on row 3, column
        // 5. The event is handed straight to each listener's keyReleased instead of being
        // dispatched.
        tabla.changeSelection (fila, columna, false, false);
        KeyEvent tecla = new KeyEvent (tabla, KeyEvent.KEY_RELEASED, System.currentTimeMillis (), 0, KeyEvent.VK_ENTER, '\n');
        for (KeyListener l : tabla.getKeyListeners ())
        {
            l.keyReleased (tecla);
        }
    }

    /**
     * Escribe un documento como lo hace el usuario: tipo, número, cuenta, nombre, plantilla, monto y Enter
     * (agrega las cuentas de la plantilla), descripción; marca la cuenta del monto y guarda.
     */
    private static void registrar (MovBancosForm form, TipoDocBanco tipo, Long numero, Bancos cuenta, String nombre,
            Plantillas plantilla, double monto) throws Exception
    {
        // The detail grid is not the span table: its cells are reached through form.getModel(),
        // while the header values go into the span table's own model.
        SpanTable tabla = buscar (form.getContentPane (), SpanTable.class);
        TableModel datos = tabla.getModel ();
        Prueba.enEdt (() -> {
            datos.setValueAt (cuenta, 3, 1);
            datos.setValueAt (tipo, 1, 1);
            // With a null number the cell stays empty and the form picks the number, which the
            // first test expects to be one more than the previous cheque (41 gives 42).
            if (numero != null)
            {
                datos.setValueAt (numero.toString (), 1, 2);
            }
            datos.setValueAt (nombre, 4, 1);
            datos.setValueAt (plantilla, 0, 5);
            datos.setValueAt (String.valueOf (monto), 3, 5);
            // Enter on the amount cell adds the template's accounts to the detail grid, so the
            // plantilla and the amount must already be set.
            enter (tabla, 3, 5);
            buscar (form.getContentPane (), JTextArea.class).setText ("Documento de " + nombre);
            // Marks row 0 of the detail as the amount line; without a mark guardar refuses with
            // the message "debe seleccionar un Monto".
            form.getModel ().setValueAt (true, 0, 4);
            form.guardar ();
        });
    }

    @Test
    public void chequeYDepositoCreanSuMovimientoYSuPartida () throws Exception
    {
        // An earlier paid cheque numbered 41 on the same account sets the base for the automatic
        // number checked below.
        MovBanco anterior = new MovBanco ();
        anterior.setBanco (monetaria);
        anterior.setFecha (fecha (2, Calendar.JANUARY));
        anterior.setNumero (41);
        anterior.setNombre ("Anterior");
        anterior.setTipoDocBanco (TipoDocBanco.CHEQUE);
        anterior.setEstado (TipoEstadoDoc.PAGADO);
        crear (anterior);
        // MAX returns null when no entry exists yet; that case counts as 0, so the two new entries
        // must be numbered ultima + 1 and ultima + 2.
        List<Long> maximo = consulta ("SELECT MAX(p.numero) FROM Partidas p", Long.class);
        long ultima = maximo.get (0) == null ? 0 : maximo.get (0);
        MovBancosForm form = abrir ("MovBancosForm", MovBancosForm.class);

        SpanTable tabla = buscar (form.getContentPane (), SpanTable.class);
        Prueba.enEdt (() -> {
            tabla.getModel ().setValueAt (TipoDocBanco.CHEQUE, 1, 1);
            tabla.getModel ().setValueAt ("100", 3, 5);
            enter (tabla, 3, 5);
        });
        assertEquals (2, form.getModel ().getRowCount ());
        // guardar is queued rather than run inside Prueba.enEdt because it shows a message dialog;
        // Prueba.cerrarMensaje then closes that dialog and returns its text.
        SwingUtilities.invokeLater (form::guardar);
        assertTrue (Prueba.cerrarMensaje ().contains ("debe seleccionar un Monto"));
        assertTrue (consulta ("SELECT p FROM Partidas p", Partidas.class).isEmpty ());

        // cancelar clears the half-filled cheque so that registrar starts from an empty form.
        Prueba.enEdt (form::cancelar);
        registrar (form, TipoDocBanco.CHEQUE, null, monetaria, "Proveedor Uno", pago, 100);
        assertEquals (1, cerrarVisores ());
        registrar (form, TipoDocBanco.DEPOSITO, 5001L, monetaria, "Cliente Uno", deposito, 250);
        cerrarVisores ();

        MovBanco cheque = movimiento ("Proveedor Uno");
        assertEquals (42, cheque.getNumero ());
        assertEquals (100, cheque.getEgreso (), 0.001);
        assertEquals (0, cheque.getIngreso (), 0.001);
        assertEquals (TipoEstadoDoc.PAGADO, cheque.getEstado ());
        // The date is wrapped in a new Date because the entity may hold a java.sql type, whose
        // equals would not match a plain Date.
        assertEquals (fecha (31, Calendar.JANUARY), new Date (cheque.getFecha ().getTime ()));
        Partidas partidaCheque = partida (cheque);
        assertEquals (ultima + 1, partidaCheque.getNumero ());
        assertEquals (TipoOperacion.BANCOS, partidaCheque.getTipoOperacion ());
        assertEquals ("Documento de Proveedor Uno", partidaCheque.getDescripcion ());
        assertEquals (2, partidaCheque.getDetallePartidaList ().size ());
        // Each of the two lines carries 100 on one side only: Gastos is debited 100 and Bancos has
        // a debit of 0.
        for (DetallePartida d : partidaCheque.getDetallePartidaList ())
        {
            assertEquals (100, d.getDebe () + d.getHaber (), 0.001);
            assertEquals (d.getIdcuenta ().getNombre ().equals ("Gastos") ? 100 : 0, d.getDebe (), 0.001);
        }
        MovBanco dep = movimiento ("Cliente Uno");
        assertEquals (5001, dep.getNumero ());
        assertEquals (250, dep.getIngreso (), 0.001);
        assertEquals (0, dep.getEgreso (), 0.001);
        assertEquals (ultima + 2, partida (dep).getNumero ());
    }

    @Test
    public void movimientoSeBuscaCargaEditaYElimina () throws Exception
    {
        MovBancosForm form = abrir ("MovBancosForm", MovBancosForm.class);
        // A deposit is also saved on monetaria, so the search for ahorro in cargar must still
        // return only the cheque.
        registrar (form, TipoDocBanco.CHEQUE, null, ahorro, "Proveedor Dos", pago, 80);
        cerrarVisores ();
        MovBanco guardado = movimiento ("Proveedor Dos");
        long numero = partida (guardado).getNumero ();
        registrar (form, TipoDocBanco.DEPOSITO, 9L, monetaria, "Otro", deposito, 5);
        cerrarVisores ();

        cargar (form, ahorro);
        SpanTable tabla = buscar (form.getContentPane (), SpanTable.class);
        assertEquals ("Proveedor Dos", tabla.getModel ().getValueAt (4, 1));
        assertEquals (2, form.getModel ().getRowCount ());
        // A loaded movement opens read-only; the amount cell becomes editable only after the
        // EDITAR event.
        assertFalse (form.getModel ().isCellEditable (0, 2));
        Prueba.enEdt (() -> {
            form.evento ("EDITAR");
            tabla.getModel ().setValueAt ("Proveedor Tres", 4, 1);
            // The debit of row 0 and the credit of row 1 are both raised to 120 so that the entry
            // stays balanced.
            form.getModel ().setValueAt (120.0, 0, 2);
            form.getModel ().setValueAt (120.0, 1, 3);
            form.getModel ().setValueAt (true, 0, 4);
            form.guardar ();
        });
        cerrarVisores ();
        MovBanco editado = movimiento ("Proveedor Tres");
        assertEquals (guardado.getIdmovbanco (), editado.getIdmovbanco ());
        assertEquals (120, editado.getEgreso (), 0.001);
        Partidas partida = partida (editado);
        // Editing keeps the entry's number and its description: the description still names
        // Proveedor Dos even though the movement is renamed.
        assertEquals (numero, partida.getNumero ());
        assertEquals ("Documento de Proveedor Dos", partida.getDescripcion ());
        assertEquals (120, partida.getDetallePartidaList ().get (0).getDebe (), 0.001);

        cargar (form, ahorro);
        // eliminar is queued because it asks for confirmation. The question is found as a showing
        // JDialog that contains a JOptionPane, and setting its value to YES_OPTION answers it.
        SwingUtilities.invokeLater (form::eliminar);
        JOptionPane pregunta = buscar (ventana (JDialog.class, d -> buscar (d, JOptionPane.class) != null), JOptionPane.class);
        Prueba.enEdt (() -> pregunta.setValue (JOptionPane.YES_OPTION));
        // Deletion is polled for, because it runs after the answer on another turn of the event
        // queue. The entry and its lines must disappear with the movement.
        Prueba.esperar (() -> consulta ("SELECT m FROM MovBanco m WHERE m.idcuenta = :c", MovBanco.class, "c", ahorro).isEmpty ());
        assertTrue (consulta ("SELECT p FROM Partidas p WHERE p.idpartida = :p", Partidas.class, "p", partida.getIdpartida ()).isEmpty ());
        assertTrue (consulta ("SELECT d FROM DetallePartida d WHERE d.idpartida = :p", DetallePartida.class, "p", partida).isEmpty ());
    }

    @Test
    public void sinUsuarioElChequeGuardadoSeImprime () throws Exception
    {
        Usuarios usuario = Sesion.getInstance ().getUsuario ();
        // The session user is cleared to check that saving and printing do not depend on it; the
        // finally block restores the user for the other tests.
        Sesion.getInstance ().setUsuario (null);
        try
        {
            registrar (abrir ("MovBancosForm", MovBancosForm.class), TipoDocBanco.CHEQUE, null, cuarta, "Sin Usuario", pago, 30);
            assertEquals (1, cerrarVisores ());
        }
        finally
        {
            Sesion.getInstance ().setUsuario (usuario);
        }
    }

    /**
     * Codigos de cuenta que imprime el documento del visor abierto (JasperViewer no da su JasperPrint).
     */
    private static List<String> codigosImpresos () throws Exception
    {
        // JasperViewer does not expose its report, so the private field viewer of JasperViewer and
        // viewerContext of JRViewer are read by reflection to reach the JasperPrint.
        JasperViewer visor = ventana (JasperViewer.class);
        java.lang.reflect.Field viewer = JasperViewer.class.getDeclaredField ("viewer");
        java.lang.reflect.Field contexto = JRViewer.class.getDeclaredField ("viewerContext");
        viewer.setAccessible (true);
        contexto.setAccessible (true);
        List<String> codigos = new ArrayList<> ();
        for (JRPrintPage pagina : ((JRViewerController) contexto.get (viewer.get (visor))).getJasperPrint ().getPages ())
        {
            for (JRPrintElement e : pagina.getElements ())
            {
                // String.matches tests the whole text, so only elements reading exactly 1101 or
                // 5101 are kept, in page order and then in element order within a page.
                if (e instanceof JRPrintText && ((JRPrintText) e).getFullText ().matches ("[15]101"))
                {
                    codigos.add (((JRPrintText) e).getFullText ());
                }
            }
        }
        return codigos;
    }

    @Test
    public void chequeEditadoSeImprimeConCadaLineaUnaVez () throws Exception
    {
        // A fresh bank account guarantees that cargar finds only this cheque in the month.
        Bancos quinta = Prueba.banco (Prueba.entidad ("Banco Dos"), Sesion.getInstance ().getContribuyente (), "Quinta", "002-1", 0.0);
        MovBancosForm form = abrir ("MovBancosForm", MovBancosForm.class);
        registrar (form, TipoDocBanco.CHEQUE, null, quinta, "Proveedor Cinco", pago, 1400);
        cerrarVisores ();
        cargar (form, quinta);
        Prueba.enEdt (() -> {
            form.evento ("EDITAR");
            buscar (form.getContentPane (), SpanTable.class).getModel ().setValueAt ("Proveedor Seis", 4, 1);
            form.getModel ().setValueAt (true, 0, 4);
            form.guardar ();
        });
        List<String> codigos = codigosImpresos ();
        cerrarVisores ();
        // Debit line Gastos then credit line Bancos, each printed once; a detail duplicated by the
        // edit would print four codes.
        assertEquals (Arrays.asList ("5101", "1101"), codigos);
    }

    /**
     * Cargar (toolbar): busca los movimientos del mes en la cuenta y acepta el primero.
     */
    private static void cargar (MovBancosForm form, Bancos cuenta) throws Exception
    {
        // The account goes into row 3, column 1 of the header, which the search uses as its
        // filter. CARGAR is queued because the search window must open while the test waits for it
        // with ventana.
        SpanTable tabla = buscar (form.getContentPane (), SpanTable.class);
        Prueba.enEdt (() -> tabla.getModel ().setValueAt (cuenta, 3, 1));
        SwingUtilities.invokeLater (() -> form.evento ("CARGAR"));
        SearchForm busqueda = ventana (SearchForm.class);
        // Exactly one movement must match, so callers must use an account with a single movement
        // in the month.
        assertEquals (1, buscar (busqueda.getContentPane (), JTable.class).getRowCount ());
        Prueba.enEdt (() -> buscar (busqueda.getContentPane (), AbstractButton.class, b -> "Aceptar".equals (b.getText ())).doClick ());
        Prueba.esperar (() -> !busqueda.isShowing ());
    }

    private static MovBanco documento (Bancos cuenta, TipoDocBanco tipo, long numero, int dia, int mes, TipoEstadoDoc estado)
    {
        MovBanco m = new MovBanco ();
        m.setBanco (cuenta);
        m.setTipoDocBanco (tipo);
        m.setNumero (numero);
        m.setFecha (fecha (dia, mes));
        // Only paid documents get a payment date, equal to the document date.
        m.setFechaPago (estado == TipoEstadoDoc.PAGADO ? fecha (dia, mes) : null);
        m.setNombre ("Doc " + numero);
        // Cheques are outflows and every other type is an inflow, each of 10.
        m.setEgreso (tipo == TipoDocBanco.CHEQUE ? 10 : 0);
        m.setIngreso (tipo == TipoDocBanco.CHEQUE ? 0 : 10);
        m.setEstado (estado);
        crear (m);
        return m;
    }

    private static ListDocsForm listaDeMarzo (Bancos cuenta) throws Exception
    {
        ListDocsForm form = abrir ("ListDocsForm", ListDocsForm.class);
        SpanTable tabla = buscar (form.getContentPane (), SpanTable.class);
        Prueba.enEdt (() -> {
            // The account goes in row 0, column 1, and the range 1 to 31 March goes in row 1,
            // columns 1 and 3. The date in row 0, column 5 is the payment date that the list gives
            // to documents marked as paid.
            tabla.getModel ().setValueAt (cuenta, 0, 1);
            tabla.getModel ().setValueAt (fecha (1, Calendar.MARCH), 1, 1);
            tabla.getModel ().setValueAt (fecha (31, Calendar.MARCH), 1, 3);
            tabla.getModel ().setValueAt (fecha (20, Calendar.MARCH), 0, 5);
        });
        return form;
    }

    @Test
    public void listaDeDocumentosGuardaEstadoYFechaDePago () throws Exception
    {
        // Expected contents of the March list for corriente: 501 and 502 are still in circulation
        // from earlier months and appear, and 503 is paid in March and appears. 504 was paid in
        // February, 505 falls in April and 506 belongs to cuarta, so none of those appear, which
        // gives 3 rows ordered by number.
        MovBanco enero = documento (corriente, TipoDocBanco.CHEQUE, 501, 10, Calendar.JANUARY, TipoEstadoDoc.CIRCULACION);
        MovBanco febrero = documento (corriente, TipoDocBanco.CHEQUE, 502, 5, Calendar.FEBRUARY, TipoEstadoDoc.CIRCULACION);
        MovBanco marzo = documento (corriente, TipoDocBanco.DEPOSITO, 503, 3, Calendar.MARCH, TipoEstadoDoc.PAGADO);
        documento (corriente, TipoDocBanco.DEPOSITO, 504, 3, Calendar.FEBRUARY, TipoEstadoDoc.PAGADO);
        documento (corriente, TipoDocBanco.CHEQUE, 505, 3, Calendar.APRIL, TipoEstadoDoc.CIRCULACION);
        documento (cuarta, TipoDocBanco.CHEQUE, 506, 3, Calendar.MARCH, TipoEstadoDoc.CIRCULACION);

        ListDocsForm form = listaDeMarzo (corriente);
        assertEquals (3, form.getModel ().getRowCount ());
        assertEquals (501L, form.getModel ().getValueAt (0, 4));
        assertEquals (502L, form.getModel ().getValueAt (1, 4));
        assertEquals (503L, form.getModel ().getValueAt (2, 4));
        Prueba.enEdt (() -> {
            // Row 0 (501) is marked paid in column 9, and row 2 (503) gets a new payment date of 4
            // March in column 2.
            form.getModel ().setValueAt (TipoEstadoDoc.PAGADO, 0, 9);
            form.getModel ().setValueAt (fecha (4, Calendar.MARCH), 2, 2);
            form.guardar ();
        });
        assertEquals (TipoEstadoDoc.PAGADO, movimiento (enero.getNombre ()).getEstado ());
        // A document marked paid without its own payment date gets the list's date, 20 March; 502
        // is left unchanged.
        assertEquals (fecha (20, Calendar.MARCH), new Date (movimiento (enero.getNombre ()).getFechaPago ().getTime ()));
        assertEquals (fecha (4, Calendar.MARCH), new Date (movimiento (marzo.getNombre ()).getFechaPago ().getTime ()));
        assertEquals (TipoEstadoDoc.CIRCULACION, movimiento (febrero.getNombre ()).getEstado ());
    }

    /**
     * Doble clic en la columna Documento abre el detalle del documento de esa fila.
     */
    private static DetalleChequesForm abrirDetalle (ListDocsForm form, int fila) throws Exception
    {
        // The list holds more than one JTable, so the one whose model is the form's model is
        // chosen.
        JTable tabla = buscar (form.getContentPane (), JTable.class, t -> t.getModel () == form.getModel ());
        SwingUtilities.invokeLater (() -> {
            tabla.changeSelection (fila, 3, false, false);
            // A MOUSE_CLICKED event with a click count of 2, placed 2 pixels inside the cell at
            // column 3, is what the list treats as a double click. It is queued because the detail
            // window opens from it.
            tabla.dispatchEvent (new MouseEvent (tabla, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis (), 0,
                    tabla.getCellRect (fila, 3, true).x + 2, tabla.getCellRect (fila, 3, true).y + 2, 2, false));
        });
        return ventana (DetalleChequesForm.class);
    }

    @Test
    public void detalleDelChequeGuardaYRecargaSusLineas () throws Exception
    {
        MovBanco cheque = documento (cuarta, TipoDocBanco.CHEQUE, 601, 15, Calendar.MARCH, TipoEstadoDoc.CIRCULACION);
        ListDocsForm form = listaDeMarzo (cuarta);
        // The row of document 601 is located by number in column 4; fila stays -1 if the document
        // is missing from the list.
        int fila = -1;
        for (int i = 0; i < form.getModel ().getRowCount (); i++)
        {
            fila = Long.valueOf (601).equals (form.getModel ().getValueAt (i, 4)) ? i : fila;
        }
        DetalleChequesForm detalle = abrirDetalle (form, fila);
        TableModel lineas = ((JTable) Prueba.buscar (detalle.getContentPane (), "detalle")).getModel ();
        // A cheque without saved detail opens with a single empty line.
        assertEquals (1, lineas.getRowCount ());
        // A line with only its first column filled is refused with a message mentioning the
        // location, and nothing is stored.
        Prueba.enEdt (() -> lineas.setValueAt ("Caja 1", 0, 0));
        Prueba.pulsar (detalle.getContentPane (), "guardar");
        assertTrue (Prueba.cerrarMensaje ().contains ("Ubicación"));
        assertTrue (consulta ("SELECT d FROM DetalleCheques d", DetalleCheques.class).isEmpty ());
        Prueba.enEdt (() -> lineas.setValueAt ("Archivo A", 0, 1));
        Prueba.pulsar (detalle.getContentPane (), "guardar");
        Prueba.esperar (() -> !consulta ("SELECT d FROM DetalleCheques d WHERE d.idmovbanco = :m", DetalleCheques.class, "m", cheque).isEmpty ());
        Prueba.pulsar (detalle.getContentPane (), "cerrar");
        Prueba.esperar (() -> !detalle.isShowing ());

        DetalleChequesForm otra = abrirDetalle (form, fila);
        TableModel recargadas = ((JTable) Prueba.buscar (otra.getContentPane (), "detalle")).getModel ();
        // After reopening, the saved line comes back followed by one empty line for new input.
        assertEquals (2, recargadas.getRowCount ());
        assertEquals ("Caja 1", recargadas.getValueAt (0, 0));
        assertEquals ("Archivo A", recargadas.getValueAt (0, 1));
        Prueba.pulsar (otra.getContentPane (), "cerrar");
        Prueba.esperar (() -> !otra.isShowing ());
    }

    /**
     * Cabeceras del movimiento y de la conciliacion: la cuenta inhabilitada del contribuyente no se ofrece; el dia
     * cambia tambien la fecha de pago; sin plantilla, la cuenta del debe se elige sin error.
     */
    @Test
    public void cabeceraSinCuentaInhabilitadaYDiaConFechaDePago () throws Exception
    {
        Bancos cerrada = Prueba.banco (Prueba.entidad ("Banco Cerrado"), Sesion.getInstance ().getContribuyente (), "Cerrada", "009-1", 0.0);
        // The account is disabled through the JPA controller so that both header editors read the
        // change from the database.
        cerrada.setEstado (TipoEstado.DESHABILITADO);
        DBM.getJpaController (Bancos.class).edit (cerrada);
        Prueba.enEdt (() -> {
            MovBancoSpanModel mov = new MovBancoSpanModel ();
            ConciliacionSpanModel conciliacion = new ConciliacionSpanModel ();
            for (SpanModel m : Arrays.asList (mov, conciliacion))
            {
                // The account editor sits in row 3 of the movement header and in row 0 of the
                // reconciliation header, both in column 1. Each combo must list something, yet
                // never the disabled account.
                JComboBox<?> combo = (JComboBox<?>) m.getCellEditor ().getTableCellEditorComponent (new JTable (m), null, false, m == mov ? 3 : 0, 1);
                assertTrue (combo.getItemCount () > 0);
                for (int i = 0; i < combo.getItemCount (); i++)
                {
                    assertNotEquals (cerrada, combo.getItemAt (i));
                }
            }
            // With the February period set, typing day "10" in row 2, column 1 also moves the
            // payment date to 10 February.
            mov.setFechaPeriodo (new FechaPeriodo (fecha (1, Calendar.FEBRUARY), TipoPartida.NORMAL));
            mov.setValueAt ("10", 2, 1);
            assertEquals (fecha (10, Calendar.FEBRUARY), mov.getMovBanco ().getFechaPago ());
            mov.setPlantilla (null);
            // With no template chosen, setting the debit account in row 1, column 5 must complete
            // without an exception; the test passes as long as nothing is thrown.
            mov.setValueAt (consulta ("SELECT c FROM Cuentas c WHERE c.codigo = '5101'", Cuentas.class).get (0), 1, 5);
        });
    }

    /**
     * Partida del movimiento: una plantilla de monto fijo entero sobre cuentas ya cargadas suma en esas filas y las
     * deja para guardar; marcar el monto en otra fila quita la marca de la anterior en pantalla; una linea que no se
     * puede guardar detiene el guardado; eliminar un movimiento con un cheque nuevo en la lista guarda.
     */
    @Test
    public void partidaDelMovimientoSumaMarcaYAvisaLosErrores () throws Exception
    {
        Contribuyentes fondo = Sesion.getInstance ().getContribuyente ();
        Cuentas gastos = consulta ("SELECT c FROM Cuentas c WHERE c.codigo = '5101'", Cuentas.class).get (0);
        Cuentas bancos = consulta ("SELECT c FROM Cuentas c WHERE c.codigo = '1101'", Cuentas.class).get (0);
        Plantillas fija = Prueba.plantilla ("Comision", pago.getIdasignacion (), fondo);
        // The fixed template uses the literal amount "25" instead of "MONTO", so the amount of 100
        // passed below does not reach its lines.
        Prueba.linea (fija, 1, TipoCuenta.DEBE, gastos, null, "25");
        Prueba.linea (fija, 2, TipoCuenta.HABER, bancos, null, "25");
        Plantillas leida = consulta ("SELECT p FROM Plantillas p WHERE p.idplantilla = :p", Plantillas.class, "p", fija.getIdplantilla ()).get (0);
        BancoPartidaTableModel modelo = new BancoPartidaTableModel ();
        for (Cuentas c : Arrays.asList (gastos, bancos))
        {
            DetallePartida d = new DetallePartida ();
            d.setIdcuenta (c);
            d.setDebe (c == gastos ? 10.0 : 0.0);
            d.setHaber (c == gastos ? 0.0 : 10.0);
            modelo.addRow (d, DataState.NONE);
        }
        // evaluation returns an empty list when there are no errors. The 25 is added to the
        // existing Gastos debit (10 + 25 = 35) instead of adding a row, and the Bancos row moves
        // from NONE to UPDATE so that it will be saved.
        assertTrue (modelo.evaluation (100.0, leida).isEmpty ());
        assertEquals (35.0, modelo.getValueAt (0, 2));
        assertEquals (DataState.UPDATE, modelo.getState (1));

        modelo.setValueAt (true, 0, 4);
        List<Integer> filas = new ArrayList<> ();
        // The listener is added after the first mark, so it records only the events caused by
        // moving the mark.
        modelo.addTableModelListener (e -> filas.add (e.getFirstRow ()));
        modelo.setValueAt (true, 1, 4);
        assertEquals (false, modelo.getValueAt (0, 4));
        assertTrue (filas.contains (0));

        Cuentas borrada = Prueba.cuenta ("5199", "Borrada", gastos.getIdtipo (), gastos.getIdnivel (), null, fondo);
        // The account is deleted after being created, so the new line points to a row the database
        // no longer holds.
        DBM.getJpaController (Cuentas.class).destroy (borrada.getIdcuenta ());
        DetallePartida linea = new DetallePartida ();
        linea.setIdcuenta (borrada);
        linea.setDebe (5.0);
        BancoPartidaTableModel otra = new BancoPartidaTableModel ();
        otra.addRow (linea, DataState.NEW);
        Partidas partida = new Partidas ();
        partida.setFecha (fecha (5, Calendar.JANUARY));
        partida.setDescripcion ("Linea sin cuenta");
        partida.setIdperiodo (Sesion.getInstance ().getPeriodo ());
        partida.setIdcontribuyente (fondo);
        partida.setTipoPartida (TipoPartida.NORMAL);
        partida.setTipoOperacion (TipoOperacion.BANCOS);
        try
        {
            otra.Save (partida);
            fail ("la linea no se guardo");
        }
        catch (RuntimeException ex)
        {
            // The exception still leaves an id on the entry, which shows the header is stored
            // before the lines fail.
            assertNotNull (partida.getIdpartida ());
        }

        MovBanco eliminado = documento (cuarta, TipoDocBanco.CHEQUE, 777, 3, Calendar.MARCH, TipoEstadoDoc.PAGADO);
        DocumentosPago cheque = new DocumentosPago ();
        cheque.setEntidad (cuarta);
        cheque.setNumero (778);
        cheque.setFecha (fecha (3, Calendar.MARCH));
        cheque.setMonto (10);
        cheque.setEstado (TipoEstadoDoc.CIRCULACION);
        MovBancoTableModel lista = new MovBancoTableModel ();
        // A new cheque is given to the list model before the movement row is removed; Save must
        // delete the movement and store the cheque.
        lista.setCheques (new ArrayList<> (Arrays.asList (cheque)));
        lista.addRow (eliminado, null, DataState.NONE);
        lista.removeRow (0, eliminado.getIdmovbanco ());
        lista.Save (eliminado);
        assertTrue (consulta ("SELECT m FROM MovBanco m WHERE m.nombre = 'Doc 777'", MovBanco.class).isEmpty ());
        assertNotNull (cheque.getIddocpago ());
    }

    /**
     * Nuevo y cancelar recargan el formulario sin agregar de nuevo sus oyentes (Ctrl+G, F5 o Supr correrian repetidos).
     */
    @Test
    public void nuevoYCancelarNoRepitenLosOyentes () throws Exception
    {
        // The form comes from the menu, as in the other tests, before the shared listener check
        // runs on it.
        Prueba.nuevoYCancelarSinRepetirOyentes (abrir ("MovBancosForm", MovBancosForm.class));
    }
}
