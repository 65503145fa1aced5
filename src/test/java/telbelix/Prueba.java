package telbelix;

import com.thoughtworks.xstream.XStream;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import telbelix.com.Configuracion;
import telbelix.com.DBM;
import telbelix.ent.Asignaciones;
import telbelix.ent.Bancos;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.Documentos;
import telbelix.ent.Entidades;
import telbelix.ent.GrupoUsuarios;
import telbelix.ent.NivelesTipoCuenta;
import telbelix.ent.Periodos;
import telbelix.ent.Plantillas;
import telbelix.ent.Propiedades;
import telbelix.ent.TipoCuenta;
import telbelix.ent.Usuarios;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoC;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoEstado;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoGrupo;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPropiedad;
import telbelix.enu.TipoUsuario;
import telbelix.enu.TipoVariacion;

/**
 * Ayudas de las pruebas: carpeta de trabajo con config.xml y lic.nsr, base de prueba nueva, y manejo de dialogos.
 * Cada clase de prueba corre en su propia JVM (surefire reuseForks=false), con su base nueva.
 */
public class Prueba
{
    /**
     * Database name from the system property prueba.base, defaulting to nsr_conta_test.
     * prepararCarpeta drops and recreates it on every call, so it must never name a database whose
     * data has to survive.
     */
    public static final String BASE = System.getProperty ("prueba.base", "nsr_conta_test");

    /**
     * Deja en la carpeta de trabajo el config.xml y el lic.nsr que deja una activacion, y una base vacia.
     */
    public static void prepararCarpeta () throws Exception
    {
        Configuracion config = new Configuracion ();
        config.setServer ("localhost");
        config.setDataBase (BASE);
        config.setUpdate (0);
        // config.xml goes to the working directory with XStream. abrirBase reads it through
        // Sesion.setConfiguracion right after this runs.
        new XStream ().toXML (config, new FileOutputStream ("config.xml"));
        // lic.nsr is written as UTF-8 lines. Only the driver class and the URL template go through
        // codificar; the URL keeps the SERVERNAME and DATABASE words literally.
        try (PrintWriter lic = new PrintWriter ("lic.nsr", "UTF-8"))
        {
            lic.println ("StarConta");
            lic.println ("Licencia de prueba");
            lic.println ("-");
            lic.println (codificar ("org.mariadb.jdbc.Driver"));
            lic.println (codificar ("jdbc:mariadb://SERVERNAME:3306/DATABASE"));
        }
        // The URL names no database, so the connection works whether or not the test database
        // exists yet.
        try (Connection cn = DriverManager.getConnection ("jdbc:mariadb://localhost:3306/", "root", "");
             Statement st = cn.createStatement ())
        {
            // Dropping and then creating means every call starts from an empty database. The
            // CREATE has no IF NOT EXISTS, so it depends on the drop running first.
            st.execute ("DROP DATABASE IF EXISTS " + BASE);
            st.execute ("CREATE DATABASE " + BASE);
        }
    }

    /**
     * Abre la base como lo hace el arranque (configuracion, DBM, propiedades del sistema), sin ventana.
     */
    public static void abrirBase () throws Exception
    {
        // The order matters: the configuration is read before DBM connects, and Sistema is created
        // last, over the open database.
        prepararCarpeta ();
        Sesion.getInstance ().setConfiguracion ();
        DBM.getDataBaseManager ();
        Sistema.getInstance ();
    }

    /**
     * Como abrirBase, con la ubicacion de los informes compilados (prueba.reportes) guardada antes de leer las
     * propiedades del sistema.
     */
    public static void abrirBaseConInformes () throws Exception
    {
        prepararCarpeta ();
        Sesion.getInstance ().setConfiguracion ();
        DBM.getDataBaseManager ();
        // reportespath is stored before Sistema.getInstance, so it is already in the database when
        // the system properties are read. If prueba.reportes is unset, a null value is stored.
        crear (new Propiedades (null, "reportespath", System.getProperty ("prueba.reportes"), TipoPropiedad.DATO, TipoGrupo.SISTEMA));
        Sistema.getInstance ();
    }

    // ------------------------------------------------------------------ datos de prueba

    /**
     * Guarda la entidad nueva y la devuelve.
     */
    public static <T> T crear (T entidad)
    {
        // Persists through the controller for the entity's runtime class and returns the same
        // instance that was passed in.
        DBM.getJpaController (entidad.getClass ()).create (entidad);
        return entidad;
    }

    /**
     * Todas las filas de la entidad, leidas de la base (no del cache).
     */
    public static <T> List<T> todos (Class<T> clase)
    {
        // Clearing the shared entity manager detaches every instance it holds, so the query reads
        // rows from the database. Entities obtained earlier become detached. The JPQL uses the
        // simple class name, which only matches when the entity name equals it.
        DBM.getEntityManager ().clear ();
        return DBM.getEntityManager ().createQuery ("SELECT x FROM " + clase.getSimpleName () + " x", clase).getResultList ();
    }

    /**
     * Contribuyente C01 Comercial Uno, guardado.
     */
    public static Contribuyentes contribuyente ()
    {
        Contribuyentes fondo = new Contribuyentes ();
        fondo.setCodigo ("C01");
        fondo.setNombre ("Comercial Uno");
        fondo.setRazonSocial ("Comercial Uno S.A.");
        fondo.setNit ("1234-5");
        fondo.setDireccion ("Ciudad");
        // Uses the first declared TipoC constant, whichever it is.
        fondo.setTipoC (TipoC.values ()[0]);
        fondo.setTipo (TipoFondo.CONTRIBUYENTE);
        return crear (fondo);
    }

    /**
     * Periodo del 1 de enero al 31 de diciembre del anio, guardado.
     */
    public static Periodos periodo (int anio)
    {
        Periodos periodo = new Periodos ();
        // GregorianCalendar months are zero based, hence the Calendar constants. Both dates are
        // midnight in the default time zone, so the period ends at 00:00 on 31 December.
        periodo.setFechaIni (new GregorianCalendar (anio, Calendar.JANUARY, 1).getTime ());
        periodo.setFechaFin (new GregorianCalendar (anio, Calendar.DECEMBER, 31).getTime ());
        return crear (periodo);
    }

    /**
     * Deja el contribuyente y el periodo en la sesion.
     */
    public static void enSesion (Contribuyentes fondo, Periodos periodo)
    {
        Sesion.getInstance ().setContribuyente (fondo);
        Sesion.getInstance ().setPeriodo (periodo);
    }

    public static GrupoUsuarios grupoUsuarios (String descripcion, TipoUsuario tipo)
    {
        GrupoUsuarios grupo = new GrupoUsuarios ();
        grupo.setDescripcion (descripcion);
        grupo.setTipo (tipo);
        return crear (grupo);
    }

    /**
     * Usuario habilitado del grupo, con la clave tal como se guarda.
     */
    public static Usuarios usuario (String nombre, String login, String clave, GrupoUsuarios grupo)
    {
        Usuarios usuario = new Usuarios ();
        usuario.setNombre (nombre);
        usuario.setUsuario (login);
        usuario.setClave (clave);
        usuario.setGrupo (grupo);
        usuario.setEstado (TipoEstado.HABILITADO);
        return crear (usuario);
    }

    public static NivelesTipoCuenta nivel (int n, String codigo)
    {
        NivelesTipoCuenta nivel = new NivelesTipoCuenta ();
        // The cast to short wraps values outside the short range.
        nivel.setNivel ((short) n);
        nivel.setCodigo (codigo);
        return crear (nivel);
    }

    /**
     * Tipo de cuenta: el haber varia al contrario del debe.
     */
    public static TipoCuenta tipoCuenta (String codigo, String descripcion, TipoVariacion debe, TipoClasificacion clasificacion)
    {
        TipoCuenta tipo = new TipoCuenta ();
        tipo.setCodigo (codigo);
        tipo.setDescripcion (descripcion);
        tipo.setDebe (debe);
        // Haber is always the opposite of debe: AUMENTA gives DISMINUYE, and any other value gives
        // AUMENTA.
        tipo.setHaber (debe == TipoVariacion.AUMENTA ? TipoVariacion.DISMINUYE : TipoVariacion.AUMENTA);
        tipo.setClasificacion (clasificacion);
        return crear (tipo);
    }

    public static Cuentas cuenta (String codigo, String nombre, TipoCuenta tipo, NivelesTipoCuenta nivel, Cuentas raiz, Contribuyentes fondo)
    {
        Cuentas cuenta = new Cuentas ();
        cuenta.setCodigo (codigo);
        cuenta.setNombre (nombre);
        cuenta.setIdtipo (tipo);
        cuenta.setIdnivel (nivel);
        cuenta.setIdraiz (raiz);
        cuenta.setIdcontribuyente (fondo);
        return crear (cuenta);
    }

    public static Documentos documento (String descripcion, TipoDocumento tipo)
    {
        Documentos documento = new Documentos ();
        documento.setDescripcion (descripcion);
        documento.setTipo (tipo);
        return crear (documento);
    }

    /**
     * Documento marcado como el predeterminado de su tipo.
     */
    public static Documentos documentoPredeterminado (String descripcion, TipoDocumento tipo)
    {
        Documentos documento = new Documentos ();
        documento.setDescripcion (descripcion);
        documento.setTipo (tipo);
        documento.setPredeterminado (true);
        return crear (documento);
    }

    /**
     * Entidad bancaria habilitada.
     */
    public static Entidades entidad (String descripcion)
    {
        Entidades entidad = new Entidades ();
        entidad.setDescripcion (descripcion);
        entidad.setEstado (TipoEstado.HABILITADO);
        return crear (entidad);
    }

    /**
     * Cuenta bancaria habilitada del contribuyente.
     */
    public static Bancos banco (Entidades entidad, Contribuyentes fondo, String descripcion, String numero, double saldo)
    {
        Bancos banco = new Bancos ();
        banco.setIdentidad (entidad);
        banco.setDescripcion (descripcion);
        banco.setNumero (numero);
        banco.setSaldo (saldo);
        banco.setEstado (TipoEstado.HABILITADO);
        banco.setContribuyente (fondo);
        return crear (banco);
    }

    public static Asignaciones asignacion (String descripcion, TipoOperacion tipo)
    {
        Asignaciones asignacion = new Asignaciones ();
        asignacion.setDescripcion (descripcion);
        asignacion.setTipo (tipo);
        return crear (asignacion);
    }

    /**
     * Renglon (columna) de una asignacion.
     */
    public static DetalleAsignacion renglon (Asignaciones asignacion, int orden, String descripcion, TipoAsignacion tipo, String formula)
    {
        DetalleAsignacion detalle = new DetalleAsignacion ();
        detalle.setIdasignacion (asignacion);
        detalle.setOrden ((short) orden);
        detalle.setDescripcion (descripcion);
        detalle.setTipo (tipo);
        detalle.setFormula (formula);
        return crear (detalle);
    }

    public static Plantillas plantilla (String descripcion, Asignaciones asignacion, Contribuyentes fondo)
    {
        Plantillas plantilla = new Plantillas ();
        plantilla.setDescripcion (descripcion);
        plantilla.setIdasignacion (asignacion);
        plantilla.setIdcontribuyente (fondo);
        return crear (plantilla);
    }

    /**
     * Linea de una plantilla: la cuenta al debe o al haber, con el renglon de asignacion o la formula.
     */
    public static DetallePlantilla linea (Plantillas plantilla, int orden, telbelix.enu.TipoCuenta tipo, Cuentas cuenta, DetalleAsignacion asignacion, String formula)
    {
        DetallePlantilla detalle = new DetallePlantilla ();
        detalle.setIdplantilla (plantilla);
        detalle.setOrden ((short) orden);
        detalle.setTipo (tipo);
        detalle.setIdcuenta (cuenta);
        detalle.setIddetalleasignacion (asignacion);
        detalle.setFormula (formula);
        return crear (detalle);
    }

    /**
     * Codifica una linea de lic.nsr como la lee GenCod.getValor con la clave "SC" (esquema descrito en GenCod).
     */
    private static String codificar (String texto)
    {
        // Each UTF-8 byte is XORed with the key bytes in turn: byte i uses key byte i % 2, so a
        // 3-byte text uses key bytes 0, 1, 0. The result is Base64 text. Applying the same XOR
        // again restores the bytes.
        byte[] bytes = texto.getBytes (StandardCharsets.UTF_8);
        byte[] clave = "SC".getBytes (StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) (bytes[i] ^ clave[i % clave.length]);
        }
        return Base64.getEncoder ().encodeToString (bytes);
    }

    public static void enEdt (Runnable accion) throws Exception
    {
        SwingUtilities.invokeAndWait (accion);
    }

    /**
     * Pulsa un boton sin esperar: el boton puede abrir un dialogo modal.
     */
    public static void pulsar (Container contenedor, String nombre)
    {
        // invokeLater keeps the test thread free while doClick opens a modal dialog on the EDT. A
        // missing name or a component that is not a button fails on the EDT, not in the test.
        SwingUtilities.invokeLater (() -> ((javax.swing.AbstractButton) buscar (contenedor, nombre)).doClick ());
    }

    /**
     * Muestra un dialogo modal sin bloquear la prueba y espera a que aparezca.
     */
    public static void mostrar (final Window dialogo) throws Exception
    {
        // setVisible(true) on a modal dialog blocks until it closes, so it is queued on the EDT,
        // and the test only waits until the dialog is showing.
        SwingUtilities.invokeLater (() -> dialogo.setVisible (true));
        esperar (() -> dialogo.isShowing ());
    }

    /**
     * Espera hasta 20 s a que se cumpla la condicion.
     */
    public static void esperar (java.util.function.BooleanSupplier condicion) throws Exception
    {
        // 20 000 ms deadline, polled every 50 ms on the calling thread. After the condition holds,
        // the empty invokeAndWait lets events already queued on the EDT finish.
        long fin = System.currentTimeMillis () + 20000;
        while (!condicion.getAsBoolean ())
        {
            if (System.currentTimeMillis () > fin)
            {
                throw new AssertionError ("Tiempo agotado");
            }
            Thread.sleep (50);
        }
        SwingUtilities.invokeAndWait (() -> { });
    }

    /**
     * Busca un componente por nombre dentro de un contenedor.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T buscar (Container contenedor, String nombre)
    {
        // Depth first in component order, checking each component before its children; the first
        // match wins. A component with no name never matches, and a null nombre throws.
        for (Component c : contenedor.getComponents ())
        {
            if (nombre.equals (c.getName ()))
            {
                return (T) c;
            }
            if (c instanceof Container)
            {
                T t = buscar ((Container) c, nombre);
                if (t != null)
                {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Primer componente dentro del contenedor que cumple la condicion.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T componente (Container contenedor, Predicate<Component> condicion)
    {
        // Same traversal as buscar. Containers are tested themselves before their children are
        // searched.
        for (Component c : contenedor.getComponents ())
        {
            if (condicion.test (c))
            {
                return (T) c;
            }
            if (c instanceof Container)
            {
                T t = componente ((Container) c, condicion);
                if (t != null)
                {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Opcion del menu (tarea, banda, opcion) con ese nombre (llave de permiso), o null. Se recorre como
     * StarConta: getSubElements (Substance agrega al menu un panel de busqueda que no es tarea).
     */
    public static javax.swing.JMenuItem opcion (javax.swing.JMenuBar menu, String nombre)
    {
        // Only the third level (options) is compared by name. Every top-level element and every
        // band must be a JMenu, otherwise the cast throws.
        for (javax.swing.MenuElement tarea : menu.getSubElements ())
        {
            for (Component banda : ((javax.swing.JMenu) tarea).getMenuComponents ())
            {
                for (Component item : ((javax.swing.JMenu) banda).getMenuComponents ())
                {
                    if (nombre.equals (item.getName ()))
                    {
                        return (javax.swing.JMenuItem) item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tablas de un contenedor, en el orden de sus componentes.
     */
    public static java.util.List<javax.swing.JTable> tablas (Container contenedor)
    {
        java.util.List<javax.swing.JTable> lista = new java.util.ArrayList<> ();
        for (Component c : contenedor.getComponents ())
        {
            // A JTable is not searched further, so tables nested inside a table are not listed.
            if (c instanceof javax.swing.JTable)
            {
                lista.add ((javax.swing.JTable) c);
            }
            else if (c instanceof Container)
            {
                lista.addAll (tablas ((Container) c));
            }
        }
        return lista;
    }

    /**
     * Nuevo y cancelar recargan el formulario sin agregar de nuevo sus oyentes (Ctrl+G, F5 o Supr correrian repetidos); luego lo cierra.
     */
    public static void nuevoYCancelarSinRepetirOyentes (nescer.table.frm.InternalForm form) throws Exception
    {
        // Arrays let the lambda store both counts. Everything runs in one EDT task so nothing else
        // changes the listeners in between.
        final int[] oyentes = new int[2];
        enEdt (() -> {
            oyentes[0] = form.getKeyListeners ().length;
            form.nuevo ();
            form.cancelar ();
            oyentes[1] = form.getKeyListeners ().length;
        });
        org.junit.Assert.assertEquals (oyentes[0], oyentes[1]);
        enEdt (() -> form.doDefaultCloseAction ());
    }

    /**
     * Corre una accion que muestra un mensaje modal, cierra el mensaje y devuelve su texto.
     */
    public static String mensajeDe (Runnable accion) throws Exception
    {
        // The action runs on its own thread because it blocks while its modal message is open. The
        // join waits at most 20 s and does not fail if the thread is still alive.
        Thread hilo = new Thread (accion);
        hilo.start ();
        String texto = cerrarMensaje ();
        hilo.join (20000);
        return texto;
    }

    /**
     * Espera un mensaje (JOptionPane), lo cierra y devuelve su texto.
     */
    public static String cerrarMensaje () throws Exception
    {
        final JOptionPane[] panel = new JOptionPane[1];
        // The assignment inside the condition keeps the pane that was found for use after the
        // wait.
        esperar (() -> (panel[0] = mensajeVisible ()) != null);
        String texto = String.valueOf (panel[0].getMessage ());
        // Disposes the window without choosing a value. The returned text is String.valueOf of the
        // message, so a message that is not a string gives its toString.
        enEdt (() -> SwingUtilities.getWindowAncestor (panel[0]).dispose ());
        return texto;
    }

    /**
     * Espera una pregunta (JOptionPane), la responde con la opcion dada (p. ej. JOptionPane.YES_OPTION) y devuelve su texto.
     */
    public static String responder (int opcion) throws Exception
    {
        final JOptionPane[] panel = new JOptionPane[1];
        esperar (() -> (panel[0] = mensajeVisible ()) != null);
        String texto = String.valueOf (panel[0].getMessage ());
        // Setting the value closes a dialog built by JOptionPane; the wait then confirms that it
        // has gone.
        enEdt (() -> panel[0].setValue (opcion));
        esperar (() -> !panel[0].isShowing ());
        return texto;
    }

    static JOptionPane mensajeVisible ()
    {
        // Only showing JDialogs count; the first one holding a JOptionPane, in Window.getWindows
        // order, wins.
        for (Window w : Window.getWindows ())
        {
            if (w instanceof JDialog && w.isShowing ())
            {
                JOptionPane panel = buscarPanel ((JDialog) w);
                if (panel != null)
                {
                    return panel;
                }
            }
        }
        return null;
    }

    private static JOptionPane buscarPanel (Container contenedor)
    {
        for (Component c : contenedor.getComponents ())
        {
            if (c instanceof JOptionPane)
            {
                return (JOptionPane) c;
            }
            if (c instanceof Container)
            {
                JOptionPane p = buscarPanel ((Container) c);
                if (p != null)
                {
                    return p;
                }
            }
        }
        return null;
    }
}
