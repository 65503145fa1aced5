/*
 * Drives the journal form PartidasForm through the main window and checks what it stores. It opens
 * the form by the menu item's name and fills the header SpanTable: period and date in row 0,
 * account in row 2, and amount in row 3, column 1 for a debit or column 3 for a credit. It then
 * presses toolbar buttons by component name and reads Partidas and DetallePartida back after
 * clearing the entity manager. Setup creates period 2026, a POLIZA document and four accounts,
 * plus a supervisor ana and an ordinary user pedro; pedro is the session user. Tests that change
 * the session user or period restore them in finally, because the static state and the database
 * are shared by every test.
 */
package telbelix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import nescer.table.enu.DataState;
import nescer.table.frm.SearchForm;
import nescer.table.spn.SpanTable;
import nescer.tools.utl.GenCod;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePartida;
import telbelix.ent.Documentos;
import telbelix.ent.GrupoUsuarios;
import telbelix.ent.NivelesTipoCuenta;
import telbelix.ent.Partidas;
import telbelix.ent.Periodos;
import telbelix.ent.TipoCuenta;
import telbelix.ent.Usuarios;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoUsuario;
import telbelix.enu.TipoVariacion;
import telbelix.frm.MainForm;
import telbelix.frm.PartidasForm;
import telbelix.tbm.PartidasTableModel;
import telbelix.utl.ContaTools;

/**
 * Libro Diario de Partidas (PartidasForm) abierto desde el menu y manejado con la barra de herramientas.
 */
public class PartidasFormTest
{
    /**
     * The main window is built and shown once in iniciar; abrir and barra act on it.
     */
    private static MainForm principal;
    private static Documentos poliza;
    /**
     * Caja and Bancos are detail accounts under Activo Circulante, and Proveedores is a liability
     * account with no parent.
     */
    private static Cuentas caja, bancos, proveedores;

    @BeforeClass
    public static void iniciar () throws Exception
    {
        Prueba.abrirBase ();
        Contribuyentes fondo = Prueba.contribuyente ();
        Periodos periodo = Prueba.periodo (2026);
        poliza = Prueba.documento ("Partida de Diario", TipoDocumento.POLIZA);

        TipoCuenta activo = Prueba.tipoCuenta ("1", "Activo", TipoVariacion.AUMENTA, TipoClasificacion.BALANCE);
        TipoCuenta pasivo = Prueba.tipoCuenta ("2", "Pasivo", TipoVariacion.DISMINUYE, TipoClasificacion.BALANCE);
        NivelesTipoCuenta grupo = Prueba.nivel (1, "0");
        NivelesTipoCuenta detalle = Prueba.nivel (2, "00");
        Cuentas circulante = Prueba.cuenta ("1.01", "Activo Circulante", activo, grupo, null, fondo);
        caja = Prueba.cuenta ("1.01.01", "Caja General", activo, detalle, circulante, fondo);
        bancos = Prueba.cuenta ("1.01.02", "Bancos", activo, detalle, circulante, fondo);
        proveedores = Prueba.cuenta ("2.01.01", "Proveedores Locales", pasivo, detalle, null, fondo);

        GrupoUsuarios supervisores = Prueba.grupoUsuarios ("SUPERVISORES", TipoUsuario.SUPERVISOR);
        GrupoUsuarios operadores = Prueba.grupoUsuarios ("OPERADORES", TipoUsuario.USUARIO);
        // Ana is only stored for the supervisor authorization; pedro is the logged-in user, and
        // his group is of type USUARIO.
        usuario ("ana", "clave1", supervisores);
        Sesion.getInstance ().setUsuario (usuario ("pedro", "clave2", operadores));
        Prueba.enSesion (fondo, periodo);
        Prueba.enEdt (() -> {
            principal = new MainForm ();
            principal.configurarRibbon ();
            // The window is sized and shown because the tests look for showing dialogs and work
            // with cell rectangles and key actions.
            principal.setSize (1100, 750);
            principal.setVisible (true);
        });
    }

    private static Date fecha (int dia, int mes)
    {
        return new GregorianCalendar (2026, mes, dia).getTime ();
    }

    private static Usuarios usuario (String login, String clave, GrupoUsuarios grupo)
    {
        // The stored password is encoded with GenCod.Code, while autorizar types the plain key, so
        // the form must encode it the same way to compare.
        return Prueba.usuario (login, login, GenCod.Code (clave, false), grupo);
    }

    // ------------------------------------------------------------------ manejo de la ventana

    /**
     * Abre el Libro Diario con su opcion del menu.
     */
    private static PartidasForm abrir () throws Exception
    {
        // Reading getFormActivo in the same block as the click assumes the form becomes active
        // while the click runs.
        final PartidasForm[] form = new PartidasForm[1];
        Prueba.enEdt (() -> {
            opcion (principal.jMenuBar, "PartidasForm").doClick ();
            form[0] = (PartidasForm) principal.getFormActivo ();
        });
        return form[0];
    }

    /**
     * Walks the menu tree depth first and returns the first JMenuItem with that component name, or
     * null; a null result fails with a NullPointerException at doClick.
     */
    private static JMenuItem opcion (MenuElement menu, String nombre)
    {
        for (MenuElement e : menu.getSubElements ())
        {
            if (e instanceof JMenuItem && nombre.equals (((JMenuItem) e).getName ()))
            {
                return (JMenuItem) e;
            }
            JMenuItem item = opcion (e, nombre);
            if (item != null)
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Collects every descendant of the class in depth-first order, nested ones included. The cast
     * is unchecked for the compiler, but it only runs after isInstance has passed.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Component> List<T> de (Container contenedor, Class<T> clase, List<T> lista)
    {
        for (Component c : contenedor.getComponents ())
        {
            if (clase.isInstance (c))
            {
                lista.add ((T) c);
            }
            if (c instanceof Container)
            {
                de ((Container) c, clase, lista);
            }
        }
        return lista;
    }

    private static SpanTable encabezado (PartidasForm form)
    {
        // The header is the first SpanTable in component order.
        return de (form.getContentPane (), SpanTable.class, new ArrayList<> ()).get (0);
    }

    private static JTable detalle (PartidasForm form)
    {
        // The detail is found by its PartidasTableModel, because the form holds other JTables; it
        // returns null if the grid is absent.
        for (JTable t : de (form.getContentPane (), JTable.class, new ArrayList<> ()))
        {
            if (t.getModel () instanceof PartidasTableModel)
            {
                return t;
            }
        }
        return null;
    }

    private static void tecla (JTable tabla, int id, int codigo)
    {
        // KEY_PRESSED goes to keyPressed and any other id goes to keyReleased; keyTyped is never
        // called.
        KeyEvent e = new KeyEvent (tabla, id, System.currentTimeMillis (), 0, codigo, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener l : tabla.getKeyListeners ())
        {
            if (id == KeyEvent.KEY_PRESSED)
            {
                l.keyPressed (e);
            }
            else
            {
                l.keyReleased (e);
            }
        }
    }

    /**
     * Escribe un valor en una celda del encabezado y suelta Enter sobre ella, como al editarla.
     */
    private static void escribir (SpanTable tabla, int fila, int col, Object valor)
    {
        tabla.changeSelection (fila, col, false, false);
        // A null value only selects the cell and sends Enter, leaving the cell unchanged.
        if (valor != null)
        {
            tabla.setValueAt (valor, fila, col);
        }
        tecla (tabla, KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER);
    }

    /**
     * Agrega una linea: la cuenta en la fila 2 y el monto en el Debe o el Haber de la fila 3.
     */
    private static void linea (PartidasForm form, Cuentas cuenta, double debe, double haber) throws Exception
    {
        Prueba.enEdt (() -> {
            SpanTable t = encabezado (form);
            escribir (t, 2, 1, cuenta);
            // A positive debit writes it in column 1, and otherwise the credit goes in column 3.
            // For example, linea(caja, 300, 0) writes 300 in (3, 1), and linea(proveedores, 0,
            // 300) writes 300 in (3, 3).
            escribir (t, 3, debe > 0 ? 1 : 3, debe > 0 ? debe : haber);
        });
    }

    private static void fechaYDescripcion (PartidasForm form, int dia, int mes, String descripcion) throws Exception
    {
        Prueba.enEdt (() -> {
            SpanTable t = encabezado (form);
            // The period cell takes a FechaPeriodo for the first day of the month, and the date
            // cell in column 3 takes the full date; the description goes in the form's first
            // JTextArea.
            t.setValueAt (new FechaPeriodo (fecha (1, mes), TipoPartida.NORMAL), 0, 1);
            t.setValueAt (fecha (dia, mes), 0, 3);
            de (form.getContentPane (), JTextArea.class, new ArrayList<> ()).get (0).setText (descripcion);
        });
    }

    private static void barra (String boton) throws Exception
    {
        Prueba.pulsar (principal.getContentPane (), boton);
        // The empty block passed to Prueba.enEdt after the press serves as a synchronization point
        // before the test reads results.
        Prueba.enEdt (() -> { });
    }

    /**
     * Cargar: elige en la busqueda la partida con esa descripcion.
     */
    private static void cargar (String descripcion) throws Exception
    {
        barra ("cargar");
        final SearchForm[] busqueda = new SearchForm[1];
        // The assignment inside the condition keeps the window found by the last poll, so the loop
        // ends holding it.
        Prueba.esperar (() -> (busqueda[0] = (SearchForm) visible (SearchForm.class)) != null);
        Prueba.enEdt (() -> {
            JTextField filtro = de (busqueda[0].getContentPane (), JTextField.class, new ArrayList<> ()).get (0);
            filtro.setText (descripcion);
            // Posting the filter's action stands in for Enter in the search field; the test then
            // waits for the search to close on the match.
            filtro.postActionEvent ();
        });
        Prueba.esperar (() -> !busqueda[0].isShowing ());
    }

    /**
     * Returns the first showing window of the class in Window.getWindows order, or null.
     */
    private static Window visible (Class<? extends Window> clase)
    {
        for (Window w : Window.getWindows ())
        {
            if (clase.isInstance (w) && w.isShowing ())
            {
                return w;
            }
        }
        return null;
    }

    private static List<Partidas> partidas (String descripcion)
    {
        DBM.getEntityManager ().clear ();
        return DBM.getEntityManager ().createQuery ("SELECT p FROM Partidas p WHERE p.descripcion = :d", Partidas.class)
            .setParameter ("d", descripcion).getResultList ();
    }

    private static List<DetallePartida> lineas (Partidas partida)
    {
        DBM.getEntityManager ().clear ();
        // Lines are ordered by their orden field, so tests can check the position of each account.
        return DBM.getEntityManager ().createQuery ("SELECT d FROM DetallePartida d WHERE d.idpartida.idpartida = :id ORDER BY d.orden", DetallePartida.class)
            .setParameter ("id", partida.getIdpartida ()).getResultList ();
    }

    /**
     * Saves a balanced 300 / 300 entry, with Caja debited and Proveedores credited. It asserts
     * exactly one entry with that description, so every test must use its own description.
     */
    private static PartidasForm guardada (int dia, int mes, String descripcion) throws Exception
    {
        PartidasForm form = abrir ();
        fechaYDescripcion (form, dia, mes, descripcion);
        linea (form, caja, 300, 0);
        linea (form, proveedores, 0, 300);
        barra ("guardar");
        assertEquals (1, partidas (descripcion).size ());
        return form;
    }

    // ------------------------------------------------------------------ pruebas

    @Test
    public void partidaCuadradaSeGuardaConNumeroFechaYDocumento () throws Exception
    {
        PartidasForm form = abrir ();
        assertNotNull (form);
        fechaYDescripcion (form, 10, Calendar.MARCH, "Compra de contado");
        // la primera cuenta se elige con su editor de busqueda
        Prueba.enEdt (() -> {
            SpanTable t = encabezado (form);
            t.changeSelection (2, 1, false, false);
            t.getActionMap ().get ("selectColumnCell").actionPerformed (new ActionEvent (t, ActionEvent.ACTION_PERFORMED, ""));
        });
        final SearchForm[] busqueda = new SearchForm[1];
        Prueba.esperar (() -> (busqueda[0] = (SearchForm) visible (SearchForm.class)) != null);
        Prueba.enEdt (() -> {
            JTextField filtro = de (busqueda[0].getContentPane (), JTextField.class, new ArrayList<> ()).get (0);
            filtro.setText ("Caja");
            filtro.postActionEvent ();
        });
        // The header leaves editing mode once the search returns the chosen account.
        Prueba.esperar (() -> !encabezado (form).isEditing ());
        Prueba.enEdt (() -> {
            SpanTable t = encabezado (form);
            assertEquals (caja.getIdcuenta (), ((Cuentas) t.getValueAt (2, 1)).getIdcuenta ());
            // elegida la cuenta, el cursor pasa al monto
            assertEquals (3, t.getSelectedRow ());
            escribir (t, 3, 1, "100");
        });
        // The debits are 100 + 50 = 150 and the credit is 150, so the entry balances.
        linea (form, bancos, 50, 0);
        linea (form, proveedores, 0, 150);
        assertEquals (3, detalle (form).getRowCount ());
        DBM.getEntityManager ().clear ();
        // The highest number before saving; the new entry must take one more, or 1 when the table
        // is empty.
        Object ultimo = DBM.getEntityManager ().createQuery ("SELECT MAX(p.numero) FROM Partidas p").getSingleResult ();
        barra ("guardar");

        List<Partidas> guardadas = partidas ("Compra de contado");
        assertEquals (1, guardadas.size ());
        Partidas p = guardadas.get (0);
        assertEquals (ultimo == null ? 1 : (Long) ultimo + 1, p.getNumero ());
        assertEquals (fecha (10, Calendar.MARCH), new Date (p.getFecha ().getTime ()));
        assertEquals (poliza.getIddocumento (), p.getIddocumento ().getIddocumento ());
        assertEquals (TipoPartida.NORMAL, p.getTipoPartida ());
        List<DetallePartida> lineas = lineas (p);
        assertEquals (3, lineas.size ());
        assertEquals (caja.getIdcuenta (), lineas.get (0).getIdcuenta ().getIdcuenta ());
        assertEquals (proveedores.getIdcuenta (), lineas.get (2).getIdcuenta ().getIdcuenta ());
        assertEquals (150.0, lineas.get (0).getDebe () + lineas.get (1).getDebe (), 0.001);
        assertEquals (150.0, lineas.get (2).getHaber (), 0.001);
        // la ventana queda lista para la siguiente partida
        assertEquals (0, detalle (form).getRowCount ());
    }

    @Test
    public void primeraPartidaDelPeriodoTieneCorrelativoUno () throws Exception
    {
        // un periodo sin partidas (las de las otras pruebas quedan en el de la sesion)
        Periodos sesion = Sesion.getInstance ().getPeriodo ();
        // A new 2026 period object is put in the session so that its first entry must get
        // correlative 1.
        Sesion.getInstance ().setPeriodo (Prueba.periodo (2026));
        try
        {
            guardada (2, Calendar.FEBRUARY, "Primera del periodo");
            assertEquals (1, partidas ("Primera del periodo").get (0).getNumeroc ());
        }
        finally
        {
            // Ordenar numera todas las partidas de la base
            DBM.getJpaController (Partidas.class).destroy (partidas ("Primera del periodo").get (0).getIdpartida ());
            Sesion.getInstance ().setPeriodo (sesion);
        }
    }

    @Test
    public void partidaDescuadradaOFueraDelMesNoSeAcepta () throws Exception
    {
        PartidasForm form = abrir ();
        fechaYDescripcion (form, 3, Calendar.APRIL, "Descuadrada");
        // A date in May is rejected in an April entry, and the cell keeps 3 April.
        Prueba.enEdt (() -> encabezado (form).setValueAt (fecha (5, Calendar.MAY), 0, 3));
        assertEquals (fecha (3, Calendar.APRIL), encabezado (form).getValueAt (0, 3));
        linea (form, caja, 100, 0);
        linea (form, proveedores, 0, 90);
        barra ("guardar");
        // 100 debit against 90 credit gives the message "diferencia de 10.0". Answering NO keeps
        // both lines in the grid and stores nothing.
        assertTrue (Prueba.responder (JOptionPane.NO_OPTION).contains ("diferencia de 10.0"));
        assertTrue (partidas ("Descuadrada").isEmpty ());
        assertEquals (2, detalle (form).getRowCount ());
    }

    @Test
    public void partidaSeCargaSeEditaConSupervisorYSeGuardaDeNuevo () throws Exception
    {
        PartidasForm form = guardada (12, Calendar.MAY, "Pago a proveedor");
        Partidas original = partidas ("Pago a proveedor").get (0);
        cargar ("Pago a proveedor");
        PartidasTableModel modelo = (PartidasTableModel) detalle (form).getModel ();
        assertEquals (2, modelo.getRowCount ());
        // A loaded entry opens read-only until editar is authorized.
        assertTrue (modelo.isReadOnly ());

        // un usuario que no es supervisor no desbloquea la partida
        barra ("editar");
        // Pedro's group is USUARIO, so his valid login is still refused and the grid stays locked.
        autorizar ("pedro", "clave2");
        assertEquals ("Usuario no v\u00e1lido", Prueba.cerrarMensaje ());
        assertTrue (modelo.isReadOnly ());
        barra ("editar");
        autorizar ("ana", "clave1");
        Prueba.esperar (() -> !modelo.isReadOnly ());

        // se quita la linea de Caja y se agregan dos
        Prueba.enEdt (() -> {
            JTable t = detalle (form);
            t.changeSelection (0, 2, false, false);
            // VK_DELETE on row 0 removes the Caja line of 300; the two new lines keep the entry
            // balanced (200 + 100 = 300).
            tecla (t, KeyEvent.KEY_PRESSED, KeyEvent.VK_DELETE);
        });
        linea (form, bancos, 200, 0);
        linea (form, caja, 100, 0);
        barra ("guardar");

        List<Partidas> guardadas = partidas ("Pago a proveedor");
        assertEquals (1, guardadas.size ());
        // The same id means the entry is updated in place. The stored order is Bancos, Caja, then
        // Proveedores.
        assertEquals (original.getIdpartida (), guardadas.get (0).getIdpartida ());
        List<DetallePartida> lineas = lineas (guardadas.get (0));
        assertEquals (3, lineas.size ());
        assertEquals (bancos.getIdcuenta (), lineas.get (0).getIdcuenta ().getIdcuenta ());
        assertEquals (caja.getIdcuenta (), lineas.get (1).getIdcuenta ().getIdcuenta ());
        assertEquals (proveedores.getIdcuenta (), lineas.get (2).getIdcuenta ().getIdcuenta ());
    }

    @Test
    public void sinUsuarioEditarDesbloqueaLaPartidaCargada () throws Exception
    {
        Usuarios usuario = Sesion.getInstance ().getUsuario ();
        // Without a session user, editar unlocks the grid without opening the authorization
        // dialog; the test never calls autorizar.
        Sesion.getInstance ().setUsuario (null);
        try
        {
            PartidasForm form = guardada (14, Calendar.JUNE, "Sin usuario");
            cargar ("Sin usuario");
            PartidasTableModel modelo = (PartidasTableModel) detalle (form).getModel ();
            assertTrue (modelo.isReadOnly ());
            barra ("editar");
            Prueba.esperar (() -> !modelo.isReadOnly ());
        }
        finally
        {
            Sesion.getInstance ().setUsuario (usuario);
        }
    }

    private static void autorizar (String login, String clave) throws Exception
    {
        final telbelix.frm.InicioForm[] dialogo = new telbelix.frm.InicioForm[1];
        // The dialog's fields and button are found by component name. The test then waits for the
        // dialog to close, whether the login was accepted or refused.
        Prueba.esperar (() -> (dialogo[0] = (telbelix.frm.InicioForm) visible (telbelix.frm.InicioForm.class)) != null);
        Prueba.enEdt (() -> {
            ((JTextField) Prueba.buscar (dialogo[0].getContentPane (), "usuario")).setText (login);
            ((JTextField) Prueba.buscar (dialogo[0].getContentPane (), "clave")).setText (clave);
        });
        Prueba.pulsar (dialogo[0].getContentPane (), "aceptar");
        Prueba.esperar (() -> !dialogo[0].isShowing ());
    }

    @Test
    public void eliminarQuitaLaPartidaConSusLineas () throws Exception
    {
        guardada (8, Calendar.JULY, "Partida a eliminar");
        Partidas p = partidas ("Partida a eliminar").get (0);
        cargar ("Partida a eliminar");
        barra ("eliminar");
        // The delete question must have exactly this text, and YES answers it.
        assertEquals ("\u00bfDesea eliminar la Poliza actual?", Prueba.responder (JOptionPane.YES_OPTION));
        assertTrue (partidas ("Partida a eliminar").isEmpty ());
        assertTrue (lineas (p).isEmpty ());
    }

    @Test
    public void ordenarNumeraLasPartidasPorFecha () throws Exception
    {
        PartidasForm form = abrir ();
        // Entries are stored with numbers 1, 2 and 3 against date order, as follows: tarde is 20
        // June with number 1, temprana is 5 June with number 2, and the opening entry of 1 January
        // has number 3.
        Partidas tarde = directa (20, Calendar.JUNE, 1, TipoPartida.NORMAL);
        Partidas temprana = directa (5, Calendar.JUNE, 2, TipoPartida.NORMAL);
        Partidas apertura = directa (1, Calendar.JANUARY, 3, TipoPartida.APERTURA);
        Prueba.enEdt (() -> {
            for (JButton b : de (form.getContentPane (), JButton.class, new ArrayList<> ()))
            {
                if ("Ordenar".equals (b.getText ()))
                {
                    // The button is found by its text and clicked through invokeLater because its
                    // confirmation dialog is answered by Prueba.responder.
                    javax.swing.SwingUtilities.invokeLater (b::doClick);
                }
            }
        });
        Prueba.responder (JOptionPane.YES_OPTION);
        assertEquals ("Operaci\u00f3n realizada con \u00e9xito", Prueba.cerrarMensaje ());

        DBM.getEntityManager ().clear ();
        List<Partidas> todas = DBM.getEntityManager ().createQuery ("SELECT p FROM Partidas p ORDER BY p.numero", Partidas.class).getResultList ();
        // Every entry in the database must be numbered 1 to n in both numero and numeroc.
        // Consecutive entries of the same type must not go back in date.
        for (int i = 0; i < todas.size (); i++)
        {
            assertEquals (i + 1, todas.get (i).getNumero ());
            assertEquals (i + 1, todas.get (i).getNumeroc ());
            if (i > 0 && todas.get (i).getTipoPartida () == todas.get (i - 1).getTipoPartida ())
            {
                assertFalse (todas.get (i).getFecha ().before (todas.get (i - 1).getFecha ()));
            }
        }
        // The opening entry ends first, and the 5 June entry comes before the 20 June one.
        assertEquals (1, numero (apertura));
        assertTrue (numero (temprana) < numero (tarde));
    }

    private static Partidas directa (int dia, int mes, long numero, TipoPartida tipo)
    {
        Partidas p = new Partidas ();
        p.setFecha (fecha (dia, mes));
        p.setNumero (numero);
        p.setDescripcion ("Directa " + numero);
        p.setTipoPartida (tipo);
        p.setIddocumento (poliza);
        p.setIdperiodo (Sesion.getInstance ().getPeriodo ());
        p.setIdcontribuyente (Sesion.getInstance ().getContribuyente ());
        // Stored through the JPA controller without the form, so its number is exactly the one
        // given.
        DBM.getJpaController (Partidas.class).create (p);
        return p;
    }

    private static long numero (Partidas p)
    {
        DBM.getEntityManager ().clear ();
        // Clearing before find makes it read the number that Ordenar wrote instead of a cached
        // value.
        return DBM.getEntityManager ().find (Partidas.class, p.getIdpartida ()).getNumero ();
    }

    /**
     * Una linea de la partida que la base no acepta (su cuenta ya se elimino) detiene el guardado del detalle.
     */
    @Test
    public void lineaQueNoSeGuardaDetieneElDetalle () throws Exception
    {
        Cuentas borrada = Prueba.cuenta ("9.99", "Borrada", caja.getIdtipo (), caja.getIdnivel (), null, Sesion.getInstance ().getContribuyente ());
        // Deleting the freshly created account leaves the line pointing at a row the database no
        // longer holds.
        DBM.getJpaController (Cuentas.class).destroy (borrada.getIdcuenta ());
        Partidas partida = new Partidas ();
        partida.setFecha (fecha (5, Calendar.JANUARY));
        partida.setNumero (900);
        partida.setDescripcion ("Linea sin cuenta");
        partida.setTipoPartida (TipoPartida.NORMAL);
        partida.setIddocumento (poliza);
        partida.setIdperiodo (Sesion.getInstance ().getPeriodo ());
        partida.setIdcontribuyente (Sesion.getInstance ().getContribuyente ());
        Prueba.crear (partida);
        DetallePartida linea = new DetallePartida ();
        linea.setIdcuenta (borrada);
        linea.setDebe (5.0);
        PartidasTableModel modelo = new PartidasTableModel ();
        modelo.addRow (linea, DataState.NEW);
        try
        {
            // Save must throw a RuntimeException; the header is removed in finally so that other
            // tests do not see it.
            modelo.Save (partida);
            fail ("la linea no se guardo");
        }
        catch (RuntimeException ex)
        {
        }
        finally
        {
            DBM.getJpaController (Partidas.class).destroy (partida.getIdpartida ());
        }
    }

    // ------------------------------------------------------------------ mes del periodo

    /**
     * Dos fechas del mismo mes a distintas horas dan el mismo mes, de la medianoche del primer dia a la del ultimo,
     * y una sola clave en un conjunto.
     */
    @Test
    public void mesSinLaHoraDelDia ()
    {
        FechaPeriodo manana = new FechaPeriodo (new GregorianCalendar (2026, Calendar.MARCH, 10, 9, 30).getTime (), TipoPartida.NORMAL);
        FechaPeriodo tarde = new FechaPeriodo (new GregorianCalendar (2026, Calendar.MARCH, 20, 17, 45).getTime (), TipoPartida.NORMAL);
        // Dates of 10 March 9:30 and 20 March 17:45 must be equal with a matching hash, so the set
        // keeps one. Both bounds fall at midnight, on 1 March and 31 March.
        assertEquals (manana, tarde);
        assertEquals (1, new HashSet<> (Arrays.asList (manana, tarde)).size ());
        assertEquals (fecha (1, Calendar.MARCH), tarde.getFechaIni ());
        assertEquals (fecha (31, Calendar.MARCH), tarde.getFechaFin ());
    }

    /**
     * Con el mes actual guardado y la sesion sin periodo, no hay mes actual (como cuando no esta guardado).
     */
    @Test
    public void mesActualSinPeriodoEnLaSesion ()
    {
        Periodos periodo = Sesion.getInstance ().getPeriodo ();
        // The current period is stored first, so a null result can only come from the empty
        // session period.
        ContaTools.MesActual (ContaTools.getPeriodoActual ());
        Sesion.getInstance ().setPeriodo (null);
        try
        {
            assertNull (ContaTools.getPeriodoActual ());
        }
        finally
        {
            Sesion.getInstance ().setPeriodo (periodo);
        }
    }

    /**
     * Nuevo y cancelar recargan el formulario sin agregar de nuevo sus oyentes (Ctrl+G, F5 o Supr correrian repetidos).
     */
    @Test
    public void nuevoYCancelarNoRepitenLosOyentes () throws Exception
    {
        // Uses the form opened from the menu, the same way as the other tests.
        Prueba.nuevoYCancelarSinRepetirOyentes (abrir ());
    }
}
