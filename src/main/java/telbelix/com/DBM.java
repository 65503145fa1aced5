/*
 * Builds the application's single JPA connection when the class is first loaded, and holds one JPA
 * controller for each entity type on top of it. The private constructor runs from the static field
 * instancia. It may first show an activation dialog. It then reads encoded credentials from the
 * session configuration, and the driver and URL template from a local file. With these it creates
 * the EntityManagerFactory and a shared EntityManager. The static controller fields are
 * initialized after it, in textual order, so each receives the factory already built. The
 * anonymous DataBaseManager maps an entity class's simple name to its controller and exposes the
 * shared EntityManager and the session paths.
 */
package telbelix.com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JOptionPane;

import nescer.table.mod.JpaController;
import nescer.table.utl.DataBaseManager;
import nescer.tools.utl.GenCod;

import telbelix.Sesion;
import telbelix.Sistema;
import telbelix.ctr.AsignacionContribuyenteJpaController;
import telbelix.ctr.AsignacionPagoJpaController;
import telbelix.ctr.AsignacionesJpaController;
import telbelix.ctr.BancosJpaController;
import telbelix.ctr.BitacoraJpaController;
import telbelix.ctr.ChequesJpaController;
import telbelix.ctr.ClientesJpaController;
import telbelix.ctr.ComprasJpaController;
import telbelix.ctr.ContribuyentesJpaController;
import telbelix.ctr.CuentasJpaController;
import telbelix.ctr.DetalleAsignacionJpaController;
import telbelix.ctr.DetalleChequesJpaController;
import telbelix.ctr.DetalleCompraJpaController;
import telbelix.ctr.DetallePartidaJpaController;
import telbelix.ctr.DetallePlantillaJpaController;
import telbelix.ctr.DetallePresupuestoJpaController;
import telbelix.ctr.DetalleVentaJpaController;
import telbelix.ctr.DocumentosJpaController;
import telbelix.ctr.EntidadesJpaController;
import telbelix.ctr.GrupoUsuariosJpaController;
import telbelix.ctr.MovBancoJpaController;
import telbelix.ctr.MovTransaccionJpaController;
import telbelix.ctr.MovimientosJpaController;
import telbelix.ctr.NivelesTipoCuentaJpaController;
import telbelix.ctr.PartidasJpaController;
import telbelix.ctr.PeriodosJpaController;
import telbelix.ctr.PermisosJpaController;
import telbelix.ctr.PlantillasJpaController;
import telbelix.ctr.PresupuestosJpaController;
import telbelix.ctr.PropiedadesJpaController;
import telbelix.ctr.ProveedoresJpaController;
import telbelix.ctr.SaldoBancoJpaController;
import telbelix.ctr.SaldoInicialJpaController;
import telbelix.ctr.TerminalesJpaController;
import telbelix.ctr.TipoCuentaJpaController;
import telbelix.ctr.UsuariosJpaController;
import telbelix.ctr.VentasJpaController;
import telbelix.frm.ActivacionForm;

public class DBM {

    /**
     * Shared by every controller; assigned once, inside setEntityManager, while the class is being
     * initialized.
     */
    private static EntityManagerFactory emf;
    /**
     * The one EntityManager handed out both by getEntityManager and by dataBaseManager; callers
     * share it rather than getting a fresh one.
     */
    private static EntityManager entityManager;
    // Se crea antes que los controladores para que estos reciban el emf ya inicializado
    private static DBM instancia = new DBM();
    /**
     * True only when the configured server name contains "localhost"; only then are tables created
     * or extended and the session version updated.
     */
    private static boolean isServer;
    /**
     * Plain-text credentials used for the JDBC connection: the built-in defaults unless the
     * configuration holds encoded values, which are decoded in setEntityManager.
     */
    private static String user, pass;

    /**
     * Crea el manejador de entidades acorde con la conexion.
     */
    private DBM() {
        // Because this runs during static initialization, touching any static member of DBM for
        // the first time can open dialogs, connect to the database or end the process.
        setEntityManager();
    }

    /**
     * Formar el manejador de entidades acorde con la conexion.
     */
    private void setEntityManager() {

        // With no lic.nsr present, a modal activation form blocks here; the process exits unless
        // the form reports it finished, and only then does reading the file go ahead.
        File file = new File("lic.nsr");
        if (!file.exists()) {
            ActivacionForm fl = new ActivacionForm(null, true);
            fl.setLocationRelativeTo(null);
            fl.setVisible(true);
            if (!fl.isDone()) {
                System.exit(0);
            }
            fl.dispose();
        }

        // driver and url stay empty if reading the file fails; the IOException is only shown in a
        // dialog, and the empty values still go into the connection properties.
        String driver = "", url = "";
        user = "root";
        pass = "";
        Configuracion config = Sesion.getInstance().getConfiguracion();

        // Each credential is replaced only when the configuration holds it, so a missing entry
        // keeps the default set just above.
        if (config.getUser() != null) {
            user = GenCod.Deco(config.getUser(), false);
        }
        if (config.getPass() != null) {
            pass = GenCod.Deco(config.getPass(), false);
        }

        try {
            file = new File("lic.nsr");
            FileReader fileReader = new FileReader(file);
            BufferedReader buffReader = new BufferedReader(fileReader);
            // The first three lines are skipped. The next two become the JDBC driver and the URL
            // template, read through GenCod after the key is set.
            buffReader.readLine();
            buffReader.readLine();
            buffReader.readLine();
            GenCod.setKeyGen("SC");
            driver = GenCod.getValor(buffReader.readLine());
            url = GenCod.getValor(buffReader.readLine());

            // The template holds SERVERNAME:3306 and DATABASE placeholders. A configured server
            // with a port, such as "dbhost:3307", replaces host and port together. A bare "dbhost"
            // replaces only the name and keeps port 3306. replaceAll treats these as regular
            // expressions.
            if (config.getServer().contains(":")) {
                url = url.replaceAll("SERVERNAME:3306", config.getServer());
            } else {
                url = url.replaceAll("SERVERNAME", config.getServer());
            }
            url = url.replaceAll("DATABASE", config.getDataBase());

            buffReader.close();
            fileReader.close();

        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage());

        }
        // These standard javax.persistence.jdbc properties override the connection settings of the
        // TelbeLixPU persistence unit.
        Map props = new HashMap();
        props.put("javax.persistence.jdbc.driver", driver);
        props.put("javax.persistence.jdbc.url", url);
        props.put("javax.persistence.jdbc.user", user);
        props.put("javax.persistence.jdbc.password", pass);

        isServer = false;
        // The stored version string loses its dots before parsing: "1.2.3" becomes 123. With no
        // stored version, 0 is recorded as the old version.
        int cfversion = 0;
        if (Sesion.getInstance().getConfiguracion().getVersion() != null) {
            cfversion = Integer.parseInt(Sesion.getInstance().getConfiguracion().getVersion().replace(".", ""));
        }
        Sesion.getInstance().setOldVersion(cfversion);
        // A local server, including "localhost:port", gets schema generation set to create or
        // extend tables; it is flagged as server, and the session version becomes Sistema.VERSION.
        if (config.getServer().contains("localhost")) {
            props.put("javax.persistence.schema-generation.database.action", "create-or-extend-tables");
            isServer = true;
            Sesion.getInstance().setVersion(Sistema.VERSION);
        }

        try {
            // On any failure to build the factory or its EntityManager, the user sees a generic
            // connection error and the process exits, so execution never continues without a
            // connection.
            emf = Persistence.createEntityManagerFactory("TelbeLixPU", props);
            entityManager = emf.createEntityManager();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Error en conexion.", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

    }

    /**
     * Controlador de tipo de cuenta
     */
    private static TipoCuentaJpaController tipoCuentaJpaController = new TipoCuentaJpaController(emf);

    /**
     * Controlador de niveles de tipo de cuenta
     */
    private static NivelesTipoCuentaJpaController nivelTCJpaController = new NivelesTipoCuentaJpaController(emf);

    /**
     * Controlador de cuentas
     */
    private static CuentasJpaController cuentasJpaController = new CuentasJpaController(emf);

    /**
     * Controlador de Contribuyentes
     */
    private static ContribuyentesJpaController contribuyentesJpaController = new ContribuyentesJpaController(emf);

    /**
     * Controlador de documentos
     */
    private static DocumentosJpaController documentosJpaController = new DocumentosJpaController(emf);

    /**
     * Controlador de partidas
     */
    private static PartidasJpaController partidasJpaController = new PartidasJpaController(emf);
    /**
     * Controlador de detalles de partidas
     */
    private static DetallePartidaJpaController detallePartidaJpaController = new DetallePartidaJpaController(emf);

    /**
     * Controlador de periodos
     */
    private static PeriodosJpaController periodosJpaController = new PeriodosJpaController(emf);

    /**
     * Controlador de propiedades
     */
    private static PropiedadesJpaController propiedadesJpaController = new PropiedadesJpaController(emf);

    /**
     * Controlador de clientes
     */
    private static ClientesJpaController clientesJpaController = new ClientesJpaController(emf);

    /**
     * Controlador de proveedores
     */
    private static ProveedoresJpaController proveedoresJpaController = new ProveedoresJpaController(emf);

    /**
     * Controlador de compras
     */
    private static ComprasJpaController comprasJpaController = new ComprasJpaController(emf);

    /**
     * Controlador de detalles de compras
     */
    private static DetalleCompraJpaController detalleCompraJpaController = new DetalleCompraJpaController(emf);

    /**
     * Controlador de asignaciones
     */
    private static AsignacionesJpaController asignacionesJpaController = new AsignacionesJpaController(emf);

    /**
     * Controlador de detalles de asignaciones
     */
    private static DetalleAsignacionJpaController detalleAsignacionJpaController = new DetalleAsignacionJpaController(emf);

    /**
     * Controlador de asignaciones de contribuyentes
     */
    private static AsignacionContribuyenteJpaController asignacionContribuyenteJpaController = new AsignacionContribuyenteJpaController(emf);

    /**
     * Controlador de plantillas
     */
    private static PlantillasJpaController plantillasJpaController = new PlantillasJpaController(emf);

    /**
     * Controlador de detalles de plantillas
     */
    private static DetallePlantillaJpaController detallePlantillaJpaController = new DetallePlantillaJpaController(emf);

    /**
     * Controlador de ventas
     */
    private static VentasJpaController ventasJpaController = new VentasJpaController(emf);

    /**
     * Controlador de detalle de ventas
     */
    private static DetalleVentaJpaController detalleVentaJpaController = new DetalleVentaJpaController(emf);

    /**
     * Controlador de usuarios
     */
    private static UsuariosJpaController usuariosJpaController = new UsuariosJpaController(emf);

    /**
     * Controlador de permisos
     */
    private static PermisosJpaController permisosJpaController = new PermisosJpaController(emf);

    /**
     * Controlador de grupo de usuario
     */
    private static GrupoUsuariosJpaController grupoUsuariosJpaController = new GrupoUsuariosJpaController(emf);

    /**
     * Controlador de entidades
     */
    private static EntidadesJpaController entidadesJpaController = new EntidadesJpaController(emf);

    /**
     * Controlador de bancos
     */
    private static BancosJpaController bancosJpaController = new BancosJpaController(emf);

    /**
     * Controlador de movimientos bancarios
     */
    private static MovBancoJpaController movBancoJpaController = new MovBancoJpaController(emf);

    /**
     * Controlador de cheques
     */
    private static ChequesJpaController chequesJpaController = new ChequesJpaController(emf);

    /**
     * Controlador de transacciones
     */
    private static MovTransaccionJpaController movTransaccionJpaController = new MovTransaccionJpaController(emf);

    /**
     * Controlador de movimientos
     */
    private static MovimientosJpaController movimientosJpaController = new MovimientosJpaController(emf);

    /**
     * Controlador de saldo de banco
     */
    private static SaldoBancoJpaController saldoBancoJpaController = new SaldoBancoJpaController(emf);

    /**
     * Controlador de detalle cheques
     */
    private static DetalleChequesJpaController detalleChequesJpaController = new DetalleChequesJpaController(emf);

    /**
     * Controlador de asignacion-pago
     */
    private static AsignacionPagoJpaController asignacionPagoJpaController = new AsignacionPagoJpaController(emf);

    /**
     * Controlador de PresupuestosJpaController
     */
    private static PresupuestosJpaController presupuestosJpaController = new PresupuestosJpaController(emf);
    
    /**
     * Controlador de DetallePresupuestoJpaController
     */
    private static DetallePresupuestoJpaController detallePresupuestoJpaController = new DetallePresupuestoJpaController(emf);

    /**
     * Controlador de SaldoInicialJpaController
     */
    private static SaldoInicialJpaController saldoInicialJpaController = new SaldoInicialJpaController(emf);

    /**
     * Controlador de BitacoraJpaController
     */
    private static BitacoraJpaController bitacoraJpaController = new BitacoraJpaController(emf);

    /**
     * Controlador de terminales
     */
    private static TerminalesJpaController terminalesJpaController = new TerminalesJpaController(emf);

    /**
     * manejador de bd para ser utilizado en los JpaManager de tabla
     */
    private static DataBaseManager dataBaseManager = new DataBaseManager() {

        // Returns the shared field rather than creating a manager, so table managers use the same
        // persistence context as DBM.getEntityManager.
        public EntityManager getEntityManager() {
            return entityManager;
        }

        // Looks up a controller by the class's simple name, so the package is ignored. For
        // example, Cuentas.class yields "Cuentas" and then cuentasJpaController. A null class
        // throws NullPointerException from getSimpleName.
        @Override
        public JpaController getJpaController(Class dClass) {

            switch (dClass.getSimpleName()) {
                case "Asignaciones":
                    return asignacionesJpaController;
                case "AsignacionContribuyente":
                    return asignacionContribuyenteJpaController;
                case "AsignacionPago":
                    return asignacionPagoJpaController;
                case "Bancos":
                    return bancosJpaController;
                case "Bitacora":
                    return bitacoraJpaController;
                case "Cheques":
                // DocumentosPago falls through to the Cheques case, so both entity types are
                // served by the same cheques controller.
                case "DocumentosPago":
                    return chequesJpaController;
                case "Cuentas":
                    return cuentasJpaController;
                case "Contribuyentes":
                    return contribuyentesJpaController;
                case "Clientes":
                    return clientesJpaController;
                case "Compras":
                    return comprasJpaController;
                case "Documentos":
                    return documentosJpaController;
                case "DetalleAsignacion":
                    return detalleAsignacionJpaController;
                case "DetalleCompra":
                    return detalleCompraJpaController;
                case "DetalleCheques":
                    return detalleChequesJpaController;
                case "DetallePartida":
                    return detallePartidaJpaController;
                case "DetallePlantilla":
                    return detallePlantillaJpaController;
                case "DetallePresupuesto":
                    return detallePresupuestoJpaController;
                case "DetalleVenta":
                    return detalleVentaJpaController;
                case "Entidades":
                    return entidadesJpaController;
                case "GrupoUsuarios":
                    return grupoUsuariosJpaController;
                case "MovBanco":
                    return movBancoJpaController;
                case "Movimientos":
                    return movimientosJpaController;
                case "MovTransaccion":
                    return movTransaccionJpaController;
                case "Partidas":
                    return partidasJpaController;
                case "Periodos":
                    return periodosJpaController;
                case "Permisos":
                    return permisosJpaController;
                case "Plantillas":
                    return plantillasJpaController;
                case "Presupuestos":
                    return presupuestosJpaController;
                case "Propiedades":
                    return propiedadesJpaController;
                case "Proveedores":
                    return proveedoresJpaController;
                case "SaldoBanco":
                    return saldoBancoJpaController;
                case "SaldoInicial":
                    return saldoInicialJpaController;
                case "Terminales":
                    return terminalesJpaController;
                case "TipoCuenta":
                    return tipoCuentaJpaController;
                case "NivelesTipoCuenta":
                    return nivelTCJpaController;
                case "Usuarios":
                    return usuariosJpaController;
                case "Ventas":
                    return ventasJpaController;
                // Any name not listed gives null, so callers must check the result before use; a
                // new entity needs its own case here.
                default:
                    return null;
            }
        }

        // Both paths come from Sesion constants, so table managers resolve files against the same
        // roots as the rest of the application.
        @Override
        public String getPath() {
            return Sesion.ROOT_PATH;
        }

        public String getTemplatePath() {
            return Sesion.TEMPLATES_PATH;
        }
    };

    /**
     * Obtener el dataBaseManager
     *
     * @return el manejador de bd
     */
    public static DataBaseManager getDataBaseManager() {
        // The same anonymous instance is returned for the life of the process.
        return dataBaseManager;
    }

    /**
     * Obtener el manejador de entidades
     *
     * @return el manejador de entidades
     */
    public static EntityManager getEntityManager() {
        // Null only if called before setEntityManager completes; after class initialization it
        // always holds the connection, because a failed connection exits.
        return entityManager;
    }

    /**
     * Obtener la fabrica de manejadores de entidades
     *
     * @return la fabrica de manejadores de entidades
     */
    public static EntityManagerFactory getEntityManagerFactory() {
        // The same factory passed to every controller when the static fields were initialized.
        return emf;
    }

    /**
     * Obtener el controlador JPA acorde al tipo de clase que maneja.
     *
     * @param dClass clase de la entidad
     * @return el controlador JPA acorde al tipo de clase que maneja, o null si
     * no hay uno.
     */
    public static JpaController getJpaController(Class dClass) {
        // Delegates to the manager so that static lookups and table-manager lookups always give
        // the same controller.
        return dataBaseManager.getJpaController(dClass);
    }

    /**
     * Set once during initialization from the configured server name; it does not change later.
     */
    public static boolean isServer() {
        return isServer;
    }

    /**
     * Returns the decoded user name actually used for the connection.
     */
    public static String getUser() {
        return user;
    }

    /**
     * Returns the decoded password in plain text, as used for the connection.
     */
    public static String getPass() {
        return pass;
    }

    /**
     * The instance is created eagerly during static initialization, so by the time this returns,
     * the connection setup has already run.
     */
    public static DBM getInstance() {
        return instancia;
    }
}
