/*
 * Builds the main window's menu of tasks, bands and options and runs each option's action: it
 * opens a catalog, form or report frame in the desktop pane. Each option's component name is its
 * permission key. The session contributor and period live in the Sesion singleton and are saved as
 * Propiedades rows. Changing either asks every open frame to close and retitles the window.
 * Toolbar buttons send commands to the selected InternalForm through ejecutar. The constructor
 * only fills jMenuBar and jToolBar, and neither appears on the window until configurarRibbon is
 * called.
 */
package telbelix.frm;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.persistence.Query;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import nescer.table.enu.DataState;
import nescer.table.frm.InternalForm;
import nescer.table.frm.DialogSpanForm;
import nescer.table.frm.ListDetailForm;
import nescer.table.mod.DynamicComboModel;
import nescer.table.mod.DynamicTableModel;
import nescer.table.utl.PassworCelldRenderer;
import nescer.table.utl.PasswordCellEditor;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;

import telbelix.Sesion;
import telbelix.bns.DetallePermisos;
import telbelix.com.DBM;
import telbelix.ent.AsignacionContribuyente;
import telbelix.ent.AsignacionPago;
import telbelix.ent.Asignaciones;
import telbelix.ent.Contribuyentes;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.Documentos;
import telbelix.ent.Entidades;
import telbelix.ent.GrupoUsuarios;
import telbelix.ent.Periodos;
import telbelix.ent.Permisos;
import telbelix.ent.Propiedades;
import telbelix.ent.Usuarios;
import telbelix.enu.TipoC;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoGrupo;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPropiedad;
import telbelix.imp.ImportForm;
import telbelix.rpt.BalanceGeneralDS;
import telbelix.rpt.BalanceMensualDS;
import telbelix.rpt.BancosDS;
import telbelix.rpt.BitacoraTM;
import telbelix.rpt.CombustibleCDS;
import telbelix.rpt.CombustibleDS;
import telbelix.rpt.ComparativoDS;
import telbelix.rpt.ComprasBancosDS;
import telbelix.rpt.ComprasConsTM;
import telbelix.rpt.ComprasTM;
import telbelix.rpt.ComprasporNitDS;
import telbelix.rpt.ConciliacionDS;
import telbelix.rpt.CostoProduccionDS;
import telbelix.rpt.CostosGastosDS;
import telbelix.rpt.CuentasporCompraDS;
import telbelix.rpt.EstadoResultadosDS;
import telbelix.rpt.GastosDS;
import telbelix.rpt.LibroComprasDS;
import telbelix.rpt.LibroCompras_ResumenDS;
import telbelix.rpt.LibroDetalleVentasDS;
import telbelix.rpt.LibroDiarioComprasDS;
import telbelix.rpt.LibroDiarioDS;
import telbelix.rpt.LibroDiarioVentasDS;
import telbelix.rpt.LibroMayorDS;
import telbelix.rpt.LibroVentasDS;
import telbelix.rpt.LibroVentasFDS;
import telbelix.rpt.LibroVentas_ResumenDS;
import telbelix.rpt.MayorTM;
import telbelix.rpt.VentasTM;
import telbelix.spm.UsuarioSpanModel;
import telbelix.tbm.BancosTableModel;
import telbelix.tbm.ContribuyentesTableModel;
import telbelix.tbm.EmpresasTableModel;
import telbelix.tbm.PeriodosTableModel;
import telbelix.tbm.PlantillasTableModel;
import telbelix.tbm.PermisosTableModel;
import telbelix.tbm.PropiedadesSistemaTableModel;
import telbelix.tbm.PropiedadesTableModel;
import telbelix.tbm.ProveedoresTableModel;
import telbelix.tbm.ReportesTableModel;
import telbelix.tbm.SaldosTableModel;
import telbelix.tbm.UsuariosTableModel;

/**
 * Ventana principal: menú de tareas por permisos, escritorio de formularios y barra de herramientas.
 */
public class MainForm extends javax.swing.JFrame
{
    /**
     * Crea la ventana principal con su menú completo; configurarRibbon lo coloca ya filtrado por permisos.
     */
    public MainForm ()
    {
        // Must run before crearMenu, because it creates jMenuBar and jDesktopPane, which every
        // agregarTarea call and every option action use.
        initComponents ();
        // This only fills jMenuBar. Attaching it to the frame is left to configurarRibbon, so the
        // menu can be filtered first.
        crearMenu ();
    }

    /**
     * Arma las tareas, bandas y opciones del menú. El nombre de cada opción es su llave de permiso.
     */
    private void crearMenu ()
    {
        // Tasks show in the bar in the order agregarTarea is called. Bands can still be added to a
        // task later, so the Usuarios band added further down appears after Sesión and
        // Propiedades.
        JMenu sistema = agregarTarea ("Sistema");
        JMenu banda = agregarBanda (sistema, "Sesión");
        agregarOpcion (banda, "Contribuyente Actual", "FondoActual", true, e -> seleccionarContribuyente ());
        agregarOpcion (banda, "Periodo Actual", "PeriodoActual", true, e -> seleccionarPeriodo ());
        banda = agregarBanda (sistema, "Propiedades");
        // A null detail and a null link field make abrirLista build a list-only ListDetailForm.
        agregarOpcion (banda, "Fórmulas y Constantes", "PropiedadesTableModel", false, e -> abrirLista ("Fórmulas y Constantes", new PropiedadesTableModel (), null, null));
        // setComboBox is chained on the form that abrirLista has already opened, giving column 1 a
        // combo of every TipoPropiedad value.
        agregarOpcion (banda, "Datos del Sistema", "PropiedadesSistemaTableModel", false, e -> abrirLista ("Datos del Sistema", new PropiedadesSistemaTableModel (), null, null)
            .setComboBox (1, new DynamicComboModel (Arrays.asList (TipoPropiedad.values ())), "Tipo"));
        agregarOpcion (banda, "Libros e Informes", "ReportesTableModel", false, e -> abrirLista ("Libros e Informes", new ReportesTableModel (), null, null));

        JMenu catalogos = agregarTarea ("Catálogos");
        JMenu contabilidad = agregarTarea ("Contabilidad");
        JMenu operaciones = agregarTarea ("Compras y Ventas");
        JMenu bancos = agregarTarea ("Bancos");
        JMenu reportes = agregarTarea ("Reportes");

        banda = agregarBanda (catalogos, "Contribuyentes");
        // conTipo limits the model to TipoFondo.CONTRIBUYENTE rows before the form opens. Empresas
        // below does the same with EMPRESA, and both get a TipoC combo on column 1.
        agregarOpcion (banda, "Contribuyentes", "ContribuyentesTableModel", false, e -> abrirLista ("Contribuyentes", conTipo (new ContribuyentesTableModel (), TipoFondo.CONTRIBUYENTE), null, null)
            .setComboBox (1, new DynamicComboModel (Arrays.asList (TipoC.values ())), "Tipo"));
        agregarOpcion (banda, "Empresas", "EmpresasTableModel", false, e -> abrirLista ("Empresas", conTipo (new EmpresasTableModel (), TipoFondo.EMPRESA), null, null)
            .setComboBox (1, new DynamicComboModel (Arrays.asList (TipoC.values ())), "Tipo"));
        agregarOpcion (banda, "Periodos", "PeriodosTableModel", false, e -> abrirLista ("Periodos", new PeriodosTableModel (), null, null));
        banda = agregarBanda (catalogos, "Bancos");
        // Catalogs without their own model use a DynamicTableModel built from the entity class.
        // Here the permission key is the entity's simple name.
        agregarOpcion (banda, "Entidades Bancarias", "Entidades", false, e -> abrirLista ("Entidades Bancarias", new DynamicTableModel (Entidades.class, DBM.getDataBaseManager ()), null, null));
        agregarOpcion (banda, "Cuentas Bancarias", "BancosTableModel", false, e -> {
            // validarSesion(true) needs both a contributor and a period. validarSesion(false)
            // needs only a contributor.
            if (validarSesion (true))
            {
                // Bank accounts get SaldosTableModel as detail with no link field. The Entidad
                // Bancaria combo is filled from a query sorted by descripcion, run each time the
                // option is clicked.
                abrirLista ("Cuentas Bancarias", new BancosTableModel (), new SaldosTableModel (), null)
                    .setComboBox (1, new DynamicComboModel (DBM.getEntityManager ().createQuery ("SELECT e FROM Entidades e ORDER BY e.descripcion")), "Entidad Bancaria");
            }
        });
        banda = agregarBanda (catalogos, "Compras y Ventas");
        agregarOpcion (banda, "Proveedores", "ProveedoresTableModel", false, e -> {
            if (validarSesion (false))
            {
                abrirLista ("Proveedores", new ProveedoresTableModel (), null, null);
            }
        });
        agregarOpcion (banda, "Documentos", "Documentos", false, e -> abrirLista ("Documentos", new DynamicTableModel (Documentos.class, DBM.getDataBaseManager ()), null, null));
        // DetalleAsignacion rows show as the detail of the selected Asignaciones row, linked
        // through the idasignacion field.
        agregarOpcion (banda, "Asignaciones", "Asignaciones", false, e -> abrirLista ("Asignaciones", new DynamicTableModel (Asignaciones.class, DBM.getDataBaseManager ()),
            new DynamicTableModel (DetalleAsignacion.class, DBM.getDataBaseManager ()), "idasignacion"));
        agregarOpcion (banda, "Asignaciones por Contribuyente", "AsignacionContribuyente", false, e -> {
            if (validarSesion (false))
            {
                DynamicTableModel asignaciones = new DynamicTableModel (AsignacionContribuyente.class, DBM.getDataBaseManager ());
                // The model is bound to the contributor held in the session when the option is
                // clicked. Choosing another contributor later runs actualizarSesion, which asks
                // this frame to close.
                asignaciones.setParameterField ("idcontribuyente", Sesion.getInstance ().getContribuyente ());
                abrirLista ("Asignaciones por Contribuyente", asignaciones, null, null);
            }
        });
        agregarOpcion (banda, "Asignaciones por Tipo de Pago", "AsignacionPago", false, e -> abrirLista ("Asignaciones por Tipo de Pago", new DynamicTableModel (AsignacionPago.class, DBM.getDataBaseManager ()), null, null));
        banda = agregarBanda (contabilidad, "Partidas");
        // This option's key, PartidasForm, differs from the LibroDiario key of the report with the
        // same text, so each has its own permission.
        agregarOpcion (banda, "Libro Diario", "PartidasForm", false, e -> {
            if (validarSesion (true))
            {
                abrirForm (new PartidasForm ());
            }
        });
        banda = agregarBanda (contabilidad, "Presupuestos");
        agregarOpcion (banda, "Presupuestos", "PresupuestosForm", false, e -> {
            if (validarSesion (true))
            {
                abrirForm (new PresupuestosForm ());
            }
        });
        banda = agregarBanda (contabilidad, "Importar");
        agregarOpcion (banda, "Importar", "ImportForm", false, e -> {
            if (validarSesion (false))
            {
                // setClosable is set before abrirForm, so the frame already has its close control
                // when it is added to the desktop.
                ImportForm form = new ImportForm ();
                form.setClosable (true);
                abrirForm (form);
            }
        });
        banda = agregarBanda (operaciones, "Compras");
        agregarOpcion (banda, "Compras", "ComprasForm", false, e -> {
            if (validarSesion (true))
            {
                abrirForm (new ComprasForm ());
            }
        });
        banda = agregarBanda (operaciones, "Ventas");
        agregarOpcion (banda, "Ventas", "VentasForm", false, e -> {
            if (validarSesion (true))
            {
                abrirForm (new VentasForm ());
            }
        });
        banda = agregarBanda (sistema, "Usuarios");
        agregarOpcion (banda, "Usuarios", "UsuariosTableModel", false, e -> {
            ListDetailForm form = abrirLista ("Usuarios", new UsuariosTableModel (), null, null);
            // The Grupo combo lists every row from the GrupoUsuarios.findAll named query. The
            // Clave column gets its own editor and renderer pair.
            form.setComboBox (1, new DynamicComboModel (DBM.getEntityManager ().createNamedQuery ("GrupoUsuarios.findAll")), "Grupo");
            form.setColumnEditor (1, "Clave", new PasswordCellEditor (), new PassworCelldRenderer ());
        });
        // abrirGrupos builds its permission rows from jMenuBar, so the options created in this
        // method are what the permissions screen lists.
        agregarOpcion (banda, "Grupos y Permisos", "GrupoUsuarios", false, e -> abrirGrupos ());
        agregarOpcion (banda, "Cambiar Clave", "UsuarioSpanModel", true, e -> cambiarClave ());
        banda = agregarBanda (bancos, "Movimientos");
        agregarOpcion (banda, "Movimientos Bancarios", "MovBancosForm", false, e -> {
            if (validarSesion (true))
            {
                abrirForm (new MovBancosForm ());
            }
        });
        agregarOpcion (banda, "Documentos Bancarios", "ListDocsForm", false, e -> {
            if (validarSesion (true))
            {
                abrirForm (new ListDocsForm ());
            }
        });
        banda = agregarBanda (catalogos, "Cuentas");
        // No validarSesion call here, so Tipos de Cuenta opens even when the session has no
        // contributor, as do Nomenclatura and the catalogs above that skip the check.
        agregarOpcion (banda, "Tipos de Cuenta", "TipoCuentasForm", false, e -> abrirForm (new TipoCuentasForm ()));
        agregarOpcion (banda, "Plantillas", "PlantillasTableModel", false, e -> {
            if (validarSesion (false))
            {
                // abrirPlantillas reads the session contributor directly, which is why a
                // contributor is required first.
                abrirPlantillas ();
            }
        });
        banda = agregarBanda (contabilidad, "Nomenclatura");
        agregarOpcion (banda, "Nomenclatura", "NomenclaturaForm", false, e -> {
            // The title is set before abrirForm, so the frame shows it from the moment it is
            // added.
            NomenclaturaForm form = new NomenclaturaForm ();
            form.setTitle ("Nomenclatura");
            abrirForm (form);
        });
        banda = agregarBanda (reportes, "Estados Financieros");
        // The two flags of agregarReporte tell ReporteForm whether to ask for a bank account and
        // for a type. Balance General asks for dates and type only.
        agregarReporte (banda, "Balance General", "BalanceGeneral", false, true, f -> new BalanceGeneralDS (f.getFecha1 (), f.getFecha2 (), f.getTipo ()));
        agregarReporte (banda, "Balance de Saldos", "BalanceMensual", false, true, f -> new BalanceMensualDS (f.getFecha1 (), f.getFecha2 (), f.getTipo ()));
        agregarReporte (banda, "Estado de Resultados", "EstadoResultados", false, true, f -> new EstadoResultadosDS (f.getFecha1 (), f.getFecha2 (), f.getTipo ()));
        agregarReporte (banda, "Costo de Producción", "CostoProduccion", false, true, f -> new CostoProduccionDS (f.getFecha1 (), f.getFecha2 (), f.getTipo ()));
        agregarReporte (banda, "Comparativo con Presupuesto", "Comparativo", false, false, f -> new ComparativoDS (f.getFecha1 (), f.getFecha2 ()));
        agregarReporte (banda, "Resumen de Gastos", "Gastos", false, true, f -> new GastosDS (f.getFecha1 (), f.getFecha2 (), f.getTipo ()));
        // Costos y Gastos uses agregarOpcion directly: there is no session check and no parameter
        // form, and CostosGastosDS is filled with no arguments when clicked.
        agregarOpcion (banda, "Costos y Gastos", "CostosGastos", false, e -> mostrarReporte ("CostosGastos", new CostosGastosDS ()));
        banda = agregarBanda (reportes, "Libros Contables");
        // LibroDiarioDS gets a fixed fourth argument of 0 besides the dates and type.
        agregarReporte (banda, "Libro Diario", "LibroDiario", false, true, f -> new LibroDiarioDS (f.getFecha1 (), f.getFecha2 (), f.getTipo (), 0));
        agregarReporte (banda, "Libro Mayor", "LibroMayor", false, true, f -> new LibroMayorDS (f.getFecha1 (), f.getFecha2 (), f.getTipo ()));
        // The constructor reference acts as the Supplier and the unbound cargarDatos reference as
        // the TriConsumer, called as modelo.cargarDatos(fecha1, fecha2).
        agregarTabla (banda, "Mayor", "MayorTM", MayorTM::new, MayorTM::cargarDatos);
        agregarTabla (banda, "Bitácora", "BitacoraTM", BitacoraTM::new, BitacoraTM::cargarDatos);
        banda = agregarBanda (reportes, "Compras");
        agregarReporte (banda, "Libro de Compras", "LibroCompras", false, false, f -> new LibroComprasDS (f.getFecha1 (), f.getFecha2 ()));
        agregarReporte (banda, "Resumen Libro de Compras", "LibroCompras_Resumen", false, false, f -> new LibroCompras_ResumenDS (f.getFecha1 (), f.getFecha2 ()));
        agregarReporte (banda, "Libro Diario de Compras", "LibroDiarioCompras", false, false, f -> new LibroDiarioComprasDS (f.getFecha1 (), f.getFecha2 ()));
        agregarReporte (banda, "Compras por NIT", "ComprasporNit", false, false, f -> new ComprasporNitDS (f.getFecha1 (), f.getFecha2 ()));
        agregarReporte (banda, "Cuentas por Compra", "CuentasporCompra", false, false, f -> new CuentasporCompraDS (f.getFecha1 (), f.getFecha2 ()));
        agregarReporte (banda, "Combustible en Compras", "CombustibleC", false, false, f -> new CombustibleCDS (f.getFecha1 (), f.getFecha2 ()));
        agregarTabla (banda, "Compras", "ComprasTM", ComprasTM::new, ComprasTM::cargarDatos);
        agregarTabla (banda, "Compras por Proveedor", "ComprasConsTM", ComprasConsTM::new, ComprasConsTM::cargarDatos);
        banda = agregarBanda (reportes, "Ventas");
        agregarReporte (banda, "Libro de Ventas", "LibroVentas", false, false, f -> new LibroVentasDS (f.getFecha1 (), f.getFecha2 ()));
        agregarReporte (banda, "Libro de Ventas por Factura", "LibroVentasF", false, false, f -> new LibroVentasFDS (f.getFecha1 (), f.getFecha2 ()));
        agregarReporte (banda, "Resumen Libro de Ventas", "LibroVentas_Resumen", false, false, f -> new LibroVentas_ResumenDS (f.getFecha1 (), f.getFecha2 ()));
        // This is the only ventas data source given a TipoOperacion, here VENTAS, along with the
        // dates.
        agregarReporte (banda, "Libro Diario de Ventas", "LibroDiarioVentas", false, false, f -> new LibroDiarioVentasDS (f.getFecha1 (), f.getFecha2 (), TipoOperacion.VENTAS));
        agregarReporte (banda, "Libro de Detalle de Ventas", "LibroDetalleVentas", false, false, f -> new LibroDetalleVentasDS (f.getFecha1 (), f.getFecha2 ()));
        agregarReporte (banda, "Combustible en Ventas", "Combustible", false, false, f -> new CombustibleDS (f.getFecha1 (), f.getFecha2 ()));
        agregarTabla (banda, "Ventas", "VentasTM", VentasTM::new, VentasTM::cargarDatos);
        banda = agregarBanda (reportes, "Bancos");
        // cuenta is true for the three bank reports, so ReporteForm also asks for an account, and
        // getCuenta is passed ahead of the dates.
        agregarReporte (banda, "Movimientos de Bancos", "Bancos", true, false, f -> new BancosDS (f.getCuenta (), f.getFecha1 (), f.getFecha2 ()));
        agregarReporte (banda, "Compras por Banco", "ComprasBancos", true, false, f -> new ComprasBancosDS (f.getCuenta (), f.getFecha1 (), f.getFecha2 ()));
        agregarReporte (banda, "Conciliación Bancaria", "Conciliacion", true, false, f -> new ConciliacionDS (f.getCuenta (), f.getFecha1 (), f.getFecha2 ()));
    }

    /**
     * Opción de un informe Jasper: pide lo que su fuente de datos necesita, la llena y la muestra.
     */
    private void agregarReporte (JMenu banda, String texto, String nombre, boolean cuenta, boolean tipo, Function<ReporteForm, JRDataSource> datos)
    {
        agregarOpcion (banda, texto, nombre, false, e -> {
            if (validarSesion (true))
            {
                // The data source is built only if isAceptado is true once setVisible has
                // returned. A cancelled form builds and shows nothing.
                ReporteForm form = new ReporteForm (this, texto, cuenta, tipo);
                form.setVisible (true);
                if (form.isAceptado ())
                {
                    // nombre serves twice: as the permission key and as the report name passed to
                    // ReporteForm.mostrar.
                    mostrarReporte (nombre, datos.apply (form));
                }
            }
        });
    }

    /**
     * Llena y muestra un informe; dice por qué si no puede.
     */
    private void mostrarReporte (String nombre, JRDataSource datos)
    {
        try
        {
            // Only JRException is caught here. Any other exception from filling or showing the
            // report goes back to the menu's action listener.
            ReporteForm.mostrar (nombre, datos);
        }
        catch (JRException ex)
        {
            // The exception text is shown unchanged, with this window as the dialog's parent.
            JOptionPane.showMessageDialog (this, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opción de un informe de tabla (rpt/*TM): pide las fechas y lo abre en el escritorio.
     */
    private <T extends AbstractTableModel> void agregarTabla (JMenu banda, String texto, String nombre, Supplier<T> nuevo, TriConsumer<T> carga)
    {
        agregarOpcion (banda, texto, nombre, false, e -> {
            if (validarSesion (true))
            {
                // Table reports ask only for the two dates: both cuenta and tipo are false.
                ReporteForm form = new ReporteForm (this, texto, false, false);
                form.setVisible (true);
                if (form.isAceptado ())
                {
                    // A new model is created on every click, so two open table reports never share
                    // rows.
                    T modelo = nuevo.get ();
                    // The lambda captures modelo, so ReporteTablaForm can reload the same model
                    // with new dates. The dates chosen in ReporteForm are used for the first load.
                    abrirForm (new ReporteTablaForm (texto, modelo, (f1, f2) -> carga.accept (modelo, f1, f2), form.getFecha1 (), form.getFecha2 ()));
                }
            }
        });
    }

    /** Carga de un informe de tabla: modelo.cargarDatos(fecha1, fecha2). */
    private interface TriConsumer<T>
    {
        /**
         * Lets an instance method taking (Date, Date), such as MayorTM::cargarDatos, act as a
         * three-argument callback.
         */
        void accept (T modelo, Date fecha1, Date fecha2);
    }

    /**
     * Abre un catálogo (lista y, si hay, su detalle) en el escritorio.
     */
    private ListDetailForm abrirLista (String titulo, DynamicTableModel lista, DynamicTableModel detalle, String campo)
    {
        // The link field is used only when a detail model is given. abrirGrupos passes a detail
        // with a null field, so the four-argument constructor can also get null.
        ListDetailForm form = detalle == null ? new ListDetailForm (titulo, lista) : new ListDetailForm (titulo, lista, detalle, campo);
        // The form is shown before it is returned, so callers that chain setComboBox or
        // setColumnEditor change a frame that is already visible.
        abrirForm (form);
        return form;
    }

    /**
     * El catálogo de contribuyentes abierto en las filas de su tipo; las nuevas quedan de ese tipo.
     */
    private DynamicTableModel conTipo (DynamicTableModel modelo, TipoFondo tipo)
    {
        // TipoFondo's value is cast to short before being set as the tipo parameter. The same
        // value filters the rows and fills the tipo of new rows.
        modelo.setParameterField ("tipo", (short) tipo.getValue ());
        return modelo;
    }

    /**
     * Abre las plantillas del contribuyente actual con su detalle; las cuentas del detalle son
     * las del contribuyente.
     */
    private void abrirPlantillas ()
    {
        PlantillasTableModel plantillas = new PlantillasTableModel ();
        // The list model and the account query below use the same session contributor, so
        // templates and their selectable accounts belong to that contributor.
        plantillas.setParameterField ("idcontribuyente", Sesion.getInstance ().getContribuyente ());
        Query cuentas = DBM.getEntityManager ().createNamedQuery ("Cuentas.findByIdcontribuyente");
        cuentas.setParameter ("idcontribuyente", Sesion.getInstance ().getContribuyente ());
        // Detail column 2 gets a combo, named idcuenta, filled from that account query.
        abrirLista ("Plantillas", plantillas, new DynamicTableModel (DetallePlantilla.class, DBM.getDataBaseManager ()), "idplantilla")
            .setComboBox (2, new DynamicComboModel (cuentas), "idcuenta");
    }

    /**
     * Abre los grupos de usuarios con sus permisos como detalle: una fila por opción del menú,
     * marcadas las que el grupo tiene.
     */
    private void abrirGrupos ()
    {
        // The permissions model is built from the full menu bar, and it is final so the anonymous
        // subclass below can add rows to it.
        final PermisosTableModel permisos = new PermisosTableModel (jMenuBar);
        abrirForm (new ListDetailForm ("Grupos y Permisos", new DynamicTableModel (GrupoUsuarios.class, DBM.getDataBaseManager ()), permisos, null)
        {
            @Override
            protected void cargarDetalle (Object objeto)
            {
                // The detail rows for the selected group are loaded by super first, and then one
                // blank row is appended after them.
                super.cargarDetalle (objeto);
                // objeto is null when no group is selected, and then no blank row is added.
                if (objeto != null)
                {
                    // The blank row wraps a new Permisos already pointing at this group. It is
                    // added with DataState.EMPTY, keyed by the group id as text, so a new
                    // permission can be entered for the selected group.
                    DetallePermisos detalle = new DetallePermisos ();
                    detalle.setPermiso (new Permisos ());
                    detalle.getPermiso ().setGrupo ((GrupoUsuarios) objeto);
                    permisos.addRow (detalle, DataState.EMPTY, ((GrupoUsuarios) objeto).getIdgrupo ().toString ());
                }
            }
        });
    }

    /**
     * Cambia la clave del usuario de la sesión. Aceptar guarda con Save del modelo, que al guardar
     * limpia las claves escritas: la ventana se cierra solo entonces.
     */
    private void cambiarClave ()
    {
        Usuarios usuario = Sesion.getInstance ().getUsuario ();
        // With no session user there is nothing to edit, so the method stops before building the
        // dialog.
        if (usuario == null)
        {
            JOptionPane.showMessageDialog (this, "No hay un usuario en la sesión.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The anonymous UsuarioSpanModel overrides DataValidate so that accepting the dialog
        // saves. The mensaje argument is not used.
        DialogSpanForm form = new DialogSpanForm ("Cambiar Clave", new UsuarioSpanModel (usuario)
        {
            @Override
            public boolean DataValidate (String mensaje)
            {
                // escrita is true when the cell at row 3, column 1 holds non-blank text. It is
                // trimmed, so typing only spaces counts as not written.
                boolean escrita = !getValueAt (3, 1).toString ().trim ().isEmpty ();
                // Save runs inside validation, so accepting writes the change before the dialog
                // decides whether to close.
                Save ();
                // Example: typing "abc" gives escrita true, Save clears the cell to "", and
                // validation returns true. With nothing typed it returns false even though Save
                // still ran.
                return escrita && getValueAt (3, 1).toString ().isEmpty ();
            }
        });
        form.setVisible (true);
        // dispose runs once setVisible returns, freeing the dialog however it was closed.
        form.dispose ();
    }

    /**
     * Elige el contribuyente de la sesión; se recupera su último periodo.
     */
    private void seleccionarContribuyente ()
    {
        // Every contributor is loaded, sorted by codigo, into a raw List whose array feeds the
        // dialog's choices.
        List lista = DBM.getEntityManager ().createQuery ("SELECT c FROM Contribuyentes c ORDER BY c.codigo").getResultList ();
        // The current session contributor is the preselected choice. showInputDialog returns null
        // on cancel, and the session is then left as it was.
        Object contribuyente = JOptionPane.showInputDialog (this, "Contribuyente:", "Contribuyente Actual", JOptionPane.QUESTION_MESSAGE, null, lista.toArray (), Sesion.getInstance ().getContribuyente ());
        if (contribuyente != null)
        {
            setContribuyente ((Contribuyentes) contribuyente);
        }
    }

    /**
     * Elige el periodo de la sesión para el contribuyente actual.
     */
    private void seleccionarPeriodo ()
    {
        if (validarSesion (false))
        {
            // Choices come from the Periodos.findAll named query, with no filter in this code. The
            // current contributor only decides which PeriodoActual row setPeriodo writes.
            List lista = DBM.getEntityManager ().createNamedQuery ("Periodos.findAll").getResultList ();
            Object periodo = JOptionPane.showInputDialog (this, "Periodo:", "Periodo Actual", JOptionPane.QUESTION_MESSAGE, null, lista.toArray (), Sesion.getInstance ().getPeriodo ());
            if (periodo != null)
            {
                setPeriodo ((Periodos) periodo);
            }
        }
    }

    /**
     * Fija el contribuyente de la sesión, lo guarda en FondoActual y recupera su PeriodoActual.
     */
    public void setContribuyente (Contribuyentes contribuyente)
    {
        // FondoActual is saved with a null contributor, that is, as a row whose idcontribuyente is
        // null, holding the chosen contributor's id.
        guardarPropiedad ("FondoActual", null, contribuyente.getIdcontribuyente ());
        Sesion.getInstance ().setContribuyente (contribuyente);
        // The new contributor's saved PeriodoActual is read back. If the row is missing or its
        // value is null, the session period becomes null.
        Propiedades propiedad = getPropiedad ("PeriodoActual", contribuyente);
        // Example: a stored value of "12" is parsed to 12 and Periodos with id 12 is looked up. If
        // no such period exists, find yields null.
        Sesion.getInstance ().setPeriodo (propiedad == null || propiedad.getValor () == null ? null
            : DBM.getEntityManager ().find (Periodos.class, Integer.parseInt (propiedad.getValor ())));
        // The title and frame closing run only after both the contributor and the period are in
        // place, so the title shows the pair.
        actualizarSesion ();
    }

    /**
     * Fija el periodo de la sesión y lo guarda en PeriodoActual del contribuyente actual.
     */
    public void setPeriodo (Periodos periodo)
    {
        // The period is stored under the session contributor. If that contributor is null, it is
        // stored as the global PeriodoActual row.
        guardarPropiedad ("PeriodoActual", Sesion.getInstance ().getContribuyente (), periodo.getIdperiodo ());
        Sesion.getInstance ().setPeriodo (periodo);
        actualizarSesion ();
    }

    /**
     * Looks up a Propiedades row by description and contributor, or the row with a null
     * contributor when none is given. It returns the first match, or null when there is none.
     */
    private Propiedades getPropiedad (String descripcion, Contribuyentes contribuyente)
    {
        // Clearing the EntityManager detaches every entity it manages, so the query below returns
        // freshly loaded instances instead of cached ones.
        DBM.getEntityManager ().clear ();
        // The JPQL changes with the argument because comparing with a null parameter does not
        // match null columns in JPQL. A null contributor needs "is null" and no idcontribuyente
        // parameter.
        Query qr = DBM.getEntityManager ().createQuery ("SELECT p FROM Propiedades p Where p.descripcion = :descripcion And "
            + (contribuyente == null ? "p.idcontribuyente is null" : "p.idcontribuyente = :idcontribuyente"));
        qr.setParameter ("descripcion", descripcion);
        if (contribuyente != null)
        {
            qr.setParameter ("idcontribuyente", contribuyente);
        }
        List<Propiedades> lista = qr.getResultList ();
        return lista.isEmpty () ? null : lista.get (0);
    }

    /**
     * Creates the row if getPropiedad finds none, or overwrites its value, always storing valor as
     * text.
     */
    private void guardarPropiedad (String descripcion, Contribuyentes contribuyente, Integer valor)
    {
        Propiedades propiedad = getPropiedad (descripcion, contribuyente);
        if (propiedad == null)
        {
            propiedad = new Propiedades ();
            propiedad.setDescripcion (descripcion);
            // New rows made here are always TipoGrupo.SISTEMA and carry the contributor given,
            // which may be null.
            propiedad.setTipoGrupo (TipoGrupo.SISTEMA);
            propiedad.setIdcontribuyente (contribuyente);
            propiedad.setValor (valor.toString ());
            DBM.getJpaController (Propiedades.class).create (propiedad);
        }
        else
        {
            propiedad.setValor (valor.toString ());
            DBM.getJpaController (Propiedades.class).edit (propiedad);
        }
    }

    /**
     * Cierra los formularios abiertos con la sesión anterior y titula la ventana como al iniciar.
     */
    private void actualizarSesion ()
    {
        // doDefaultCloseAction follows each frame's own default close operation, so a frame may
        // hide, dispose or do nothing.
        for (JInternalFrame frame : jDesktopPane.getAllFrames ())
        {
            frame.doDefaultCloseAction ();
        }
        Contribuyentes fondo = Sesion.getInstance ().getContribuyente ();
        Periodos periodo = Sesion.getInstance ().getPeriodo ();
        // The title is the session file name, then the contributor's code and name, then the
        // period's text. Each part is left out when it is null, so an empty session shows only the
        // file name.
        setTitle (Sesion.getInstance ().getFileName ()
            + (fondo == null ? "" : "  Contribuyente: " + fondo.getCodigo () + "  " + fondo.getNombre ())
            + (periodo == null ? "" : "     Periodo: " + periodo));
    }

    /**
     * Agrega una tarea (menú principal) al menú.
     */
    private JMenu agregarTarea (String texto)
    {
        JMenu tarea = new JMenu (texto);
        // Tasks are added to the bar in call order.
        jMenuBar.add (tarea);
        return tarea;
    }

    /**
     * Agrega una banda (grupo de opciones) a una tarea.
     */
    private JMenu agregarBanda (JMenu tarea, String texto)
    {
        JMenu banda = new JMenu (texto);
        tarea.add (banda);
        return banda;
    }

    /**
     * Agrega una opción a una banda.
     * @param nombre llave del permiso (nombre de la clase o reporte que abre)
     * @param todos opción abierta a todos los usuarios
     */
    private JMenuItem agregarOpcion (JMenu banda, String texto, String nombre, boolean todos, ActionListener accion)
    {
        JMenuItem opcion = new JMenuItem (texto);
        // The component name carries the permission key, so permission code can find the item by
        // name.
        opcion.setName (nombre);
        opcion.setSelected (todos);
        opcion.addActionListener (accion);
        banda.add (opcion);
        return opcion;
    }

    /**
     * Coloca en la ventana el menú ya filtrado por permisos y la barra de herramientas.
     */
    public void configurarRibbon ()
    {
        // The menu bar is attached only here, after it has been filtered. The toolbar goes to
        // NORTH around the desktop pane already in CENTER.
        setJMenuBar (jMenuBar);
        getContentPane ().add (jToolBar, BorderLayout.NORTH);
        // validate re-lays out the frame because components are added after it was built.
        validate ();
    }

    /**
     * Verifica que la sesión tenga contribuyente y, si se pide, periodo.
     */
    private boolean validarSesion (boolean periodo)
    {
        if (Sesion.getInstance ().getContribuyente () == null)
        {
            JOptionPane.showMessageDialog (this, "Debe seleccionar un contribuyente.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        // The period check runs only when asked for, and only after a contributor is known to be
        // set.
        if (periodo && Sesion.getInstance ().getPeriodo () == null)
        {
            JOptionPane.showMessageDialog (this, "Debe seleccionar un periodo.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Muestra un formulario en el escritorio, maximizado si se puede, y lo selecciona.
     */
    public void abrirForm (JInternalFrame form)
    {
        // The frame is added to the desktop before it is made visible and selected, because
        // setSelected works on a frame that is already in the desktop.
        jDesktopPane.add (form);
        form.setVisible (true);
        try
        {
            // Frames that cannot maximize get setMaximum(false). A veto from either call is
            // swallowed, and a veto on setMaximum also skips setSelected, since both are in the
            // same try.
            form.setMaximum (form.isMaximizable ());
            form.setSelected (true);
        }
        catch (PropertyVetoException ex)
        {
        }
    }

    /**
     * Formulario seleccionado en el escritorio, o null.
     */
    public InternalForm getFormActivo ()
    {
        JInternalFrame frame = jDesktopPane.getSelectedFrame ();
        // A selected frame that is not an InternalForm counts as no active form.
        return frame instanceof InternalForm ? (InternalForm) frame : null;
    }

    /**
     * Envía un comando de la barra de herramientas al formulario seleccionado.
     */
    private void ejecutar (String comando)
    {
        InternalForm form = getFormActivo ();
        if (form == null)
        {
            // With no active InternalForm, toolbar buttons do nothing.
            return;
        }
        try
        {
            // NUEVO, GUARDAR, CANCELAR and ELIMINAR map to their own methods. Any other command,
            // such as CARGAR, EDITAR, IMPRIMIR or IMPORTAR, is passed as text to evento.
            switch (comando)
            {
                case "NUEVO":
                    form.nuevo ();
                    break;
                case "GUARDAR":
                    form.guardar ();
                    break;
                case "CANCELAR":
                    form.cancelar ();
                    break;
                case "ELIMINAR":
                    form.eliminar ();
                    break;
                default:
                    form.evento (comando);
            }
        }
        catch (RuntimeException ex)
        {
            // lo que la base no acepta no se da por hecho: se avisa, como en los catalogos
            ex.printStackTrace ();
            // The same heading about unsaved changes is shown whatever command failed. The detail
            // comes from ListDetailForm.mensaje, and the form's title is the dialog title.
            JOptionPane.showMessageDialog (this, "No se pudieron guardar los cambios:\n" + ListDetailForm.mensaje (ex), form.getTitle (), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The desktop pane gets a CENTER spot now, while the toolbar and menu bar are only created
        // here and placed later by configurarRibbon.
        jToolBar = new javax.swing.JToolBar();
        btnNuevo = new javax.swing.JButton();
        btnGuardar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnEliminar = new javax.swing.JButton();
        btnCargar = new javax.swing.JButton();
        btnEditar = new javax.swing.JButton();
        btnImprimir = new javax.swing.JButton();
        btnImportar = new javax.swing.JButton();
        jDesktopPane = new javax.swing.JDesktopPane();
        jMenuBar = new javax.swing.JMenuBar();

        // Closing the main window ends the application.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // Placeholder title. actualizarSesion replaces it whenever the contributor or period
        // changes.
        setTitle("StarConta");

        jToolBar.setFloatable(false);

        btnNuevo.setText("Nuevo");
        // Button names are lowercase and differ from the uppercase command strings each button
        // sends to ejecutar.
        btnNuevo.setName("nuevo"); // NOI18N
        btnNuevo.setFocusable(false);
        btnNuevo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Each button hands its fixed command to ejecutar, which forwards it to the
                // selected form.
                ejecutar("NUEVO");
            }
        });
        jToolBar.add(btnNuevo);

        btnGuardar.setText("Guardar");
        btnGuardar.setName("guardar"); // NOI18N
        btnGuardar.setFocusable(false);
        btnGuardar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ejecutar("GUARDAR");
            }
        });
        jToolBar.add(btnGuardar);

        btnCancelar.setText("Cancelar");
        btnCancelar.setName("cancelar"); // NOI18N
        btnCancelar.setFocusable(false);
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ejecutar("CANCELAR");
            }
        });
        jToolBar.add(btnCancelar);

        btnEliminar.setText("Eliminar");
        btnEliminar.setName("eliminar"); // NOI18N
        btnEliminar.setFocusable(false);
        btnEliminar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ejecutar("ELIMINAR");
            }
        });
        jToolBar.add(btnEliminar);
        // The separator splits the four record commands from the buttons whose commands go to
        // evento.
        jToolBar.addSeparator();

        btnCargar.setText("Cargar");
        btnCargar.setName("cargar"); // NOI18N
        btnCargar.setFocusable(false);
        btnCargar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ejecutar("CARGAR");
            }
        });
        jToolBar.add(btnCargar);

        btnEditar.setText("Editar");
        btnEditar.setName("editar"); // NOI18N
        btnEditar.setFocusable(false);
        btnEditar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ejecutar("EDITAR");
            }
        });
        jToolBar.add(btnEditar);

        btnImprimir.setText("Imprimir");
        btnImprimir.setName("imprimir"); // NOI18N
        btnImprimir.setFocusable(false);
        btnImprimir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ejecutar("IMPRIMIR");
            }
        });
        jToolBar.add(btnImprimir);

        btnImportar.setText("Importar");
        btnImportar.setName("importar"); // NOI18N
        btnImportar.setFocusable(false);
        btnImportar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ejecutar("IMPORTAR");
            }
        });
        jToolBar.add(btnImportar);

        // Only the desktop is added to the content pane here. The toolbar is added later by
        // configurarRibbon.
        getContentPane().add(jDesktopPane, java.awt.BorderLayout.CENTER);

        // The window starts at 1024 by 700, and setLocationRelativeTo(null) centres it on screen.
        setSize(new java.awt.Dimension(1024, 700));
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnCargar;
    private javax.swing.JButton btnEditar;
    private javax.swing.JButton btnEliminar;
    private javax.swing.JButton btnGuardar;
    private javax.swing.JButton btnImportar;
    private javax.swing.JButton btnImprimir;
    private javax.swing.JButton btnNuevo;
    private javax.swing.JDesktopPane jDesktopPane;
    /**
     * Public so the menu can be read from outside this class. abrirGrupos passes it to
     * PermisosTableModel.
     */
    public javax.swing.JMenuBar jMenuBar;
    private javax.swing.JToolBar jToolBar;
    // End of variables declaration//GEN-END:variables
}
