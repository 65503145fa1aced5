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

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import telbelix.com.Configuracion;
import telbelix.com.DBM;

/**
 * Ayudas de las pruebas: carpeta de trabajo con config.xml y lic.nsr, base de prueba nueva, y manejo de dialogos.
 * Cada clase de prueba corre en su propia JVM (surefire reuseForks=false), con su base nueva.
 */
public class Prueba
{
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
        new XStream ().toXML (config, new FileOutputStream ("config.xml"));
        try (PrintWriter lic = new PrintWriter ("lic.nsr", "UTF-8"))
        {
            lic.println ("StarConta");
            lic.println ("Licencia de prueba");
            lic.println ("-");
            lic.println (codificar ("org.mariadb.jdbc.Driver"));
            lic.println (codificar ("jdbc:mariadb://SERVERNAME:3306/DATABASE"));
        }
        try (Connection cn = DriverManager.getConnection ("jdbc:mariadb://localhost:3306/", "root", "");
             Statement st = cn.createStatement ())
        {
            st.execute ("DROP DATABASE IF EXISTS " + BASE);
            st.execute ("CREATE DATABASE " + BASE);
        }
    }

    /**
     * Abre la base como lo hace el arranque (configuracion, DBM, propiedades del sistema), sin ventana.
     */
    public static void abrirBase () throws Exception
    {
        prepararCarpeta ();
        Sesion.getInstance ().setConfiguracion ();
        DBM.getDataBaseManager ();
        Sistema.getInstance ();
    }

    /**
     * Codifica una linea de lic.nsr como la lee GenCod.getValor con la clave "SC" (esquema descrito en GenCod).
     */
    private static String codificar (String texto)
    {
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
        SwingUtilities.invokeLater (() -> ((javax.swing.AbstractButton) buscar (contenedor, nombre)).doClick ());
    }

    /**
     * Muestra un dialogo modal sin bloquear la prueba y espera a que aparezca.
     */
    public static void mostrar (final Window dialogo) throws Exception
    {
        SwingUtilities.invokeLater (() -> dialogo.setVisible (true));
        esperar (() -> dialogo.isShowing ());
    }

    /**
     * Espera hasta 20 s a que se cumpla la condicion.
     */
    public static void esperar (java.util.function.BooleanSupplier condicion) throws Exception
    {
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
     * Opcion del menu (tarea, banda, opcion) con ese nombre (llave de permiso), o null. Se recorre como
     * StarConta: getSubElements (Substance agrega al menu un panel de busqueda que no es tarea).
     */
    public static javax.swing.JMenuItem opcion (javax.swing.JMenuBar menu, String nombre)
    {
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
     * Corre una accion que muestra un mensaje modal, cierra el mensaje y devuelve su texto.
     */
    public static String mensajeDe (Runnable accion) throws Exception
    {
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
        esperar (() -> (panel[0] = mensajeVisible ()) != null);
        String texto = String.valueOf (panel[0].getMessage ());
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
        enEdt (() -> panel[0].setValue (opcion));
        esperar (() -> !panel[0].isShowing ());
        return texto;
    }

    private static JOptionPane mensajeVisible ()
    {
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
