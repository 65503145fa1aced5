/*
 * Drives the accounting desktop program through its Swing windows the way a user would, then
 * checks what was stored using JPQL queries. One main window and two taxpayers, created once in
 * iniciar, are shared by every test. The tests run in name order (a_ to f_), and each depends on
 * data saved by the earlier ones: account types and levels, then the chart of accounts, then
 * templates. Work on Swing components is handed to the event dispatch thread through Prueba.enEdt.
 * Database checks go through lista, and the helpers open forms from the menu, press toolbar
 * buttons, wait for the search dialog and walk component and tree hierarchies.
 */
package telbelix;

import java.awt.Window;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nescer.table.enu.DataState;
import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

import telbelix.com.DBM;
import telbelix.ent.Asignaciones;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.NivelesTipoCuenta;
import telbelix.ent.Plantillas;
import telbelix.ent.TipoCuenta;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoC;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoVariacion;
import telbelix.frm.MainForm;

/**
 * Tipos de cuenta y niveles, nomenclatura (con su importacion) y plantillas, como los usa una persona:
 * desde el menu y la barra de herramientas, en orden (cada prueba sigue a la anterior).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CuentasPlantillasTest
{
    /**
     * Main window shared by every test; the taxpayer set on it decides whose data each form opens
     * and saves.
     */
    private static MainForm principal;
    /**
     * uno owns the chart of accounts and the template built in b_ and d_; dos starts empty and
     * receives the copies made in c_ and d_.
     */
    private static Contribuyentes uno, dos;

    /**
     * Runs once before any test: opens the database and persists both taxpayers, then builds,
     * sizes and shows the main window on the EDT with uno active.
     */
    @BeforeClass
    public static void iniciar () throws Exception
    {
        Prueba.abrirBase ();
        uno = contribuyente ("C01", "Comercial Uno");
        dos = contribuyente ("C02", "Comercial Dos");
        Prueba.enEdt (() -> {
            principal = new MainForm ();
            principal.configurarRibbon ();
            principal.setSize (1100, 750);
            principal.setVisible (true);
            principal.setContribuyente (uno);
        });
    }

    /**
     * Persists a taxpayer whose fields are all derived from the code and name: ("C01", "Comercial
     * Uno") gives razon social "Comercial Uno S.A." and NIT "C01-1". TipoC is always the first
     * constant. The entity handed to create is the one returned.
     */
    private static Contribuyentes contribuyente (String codigo, String nombre)
    {
        Contribuyentes c = new Contribuyentes ();
        c.setCodigo (codigo);
        c.setNombre (nombre);
        c.setRazonSocial (nombre + " S.A.");
        c.setNit (codigo + "-1");
        c.setDireccion ("Ciudad");
        c.setTipoC (TipoC.values ()[0]);
        c.setTipo (TipoFondo.CONTRIBUYENTE);
        DBM.getJpaController (Contribuyentes.class).create (c);
        return c;
    }

    /**
     * Binds the varargs in order to named parameters p0, p1, …, so a query must name its
     * parameters :p0, :p1 and so on. Clearing the entity manager first detaches all cached
     * entities, so the results come from the database and reflect what the forms actually saved.
     */
    private static <T> List<T> lista (String jpql, Class<T> clase, Object... parametros)
    {
        DBM.getEntityManager ().clear ();
        javax.persistence.TypedQuery<T> q = DBM.getEntityManager ().createQuery (jpql, clase);
        for (int i = 0; i < parametros.length; i++)
        {
            q.setParameter ("p" + i, parametros[i]);
        }
        return q.getResultList ();
    }

    private static InternalForm abrir (String opcion) throws Exception
    {
        // A one-element array lets the lambda hand the form back, because a lambda can only
        // capture effectively final locals.
        final InternalForm[] form = new InternalForm[1];
        Prueba.enEdt (() -> {
            // The menu item is found by name and clicked. The form returned is whatever
            // getFormActivo reports right after the click, inside the same EDT task.
            Prueba.opcion (principal.jMenuBar, opcion).doClick ();
            form[0] = principal.getFormActivo ();
        });
        return form[0];
    }

    private static void barra (String boton) throws Exception
    {
        // Finds the component with this name anywhere under the content pane and clicks it on the
        // EDT. The cast fails if what is found is not a button.
        Prueba.enEdt (() -> ((AbstractButton) Prueba.buscar (principal.getContentPane (), boton)).doClick ());
    }

    private static SearchForm busqueda () throws Exception
    {
        final SearchForm[] dialogo = new SearchForm[1];
        // Polls through Prueba.esperar until some window is a showing SearchForm. If several are
        // showing, the last one enumerated is kept.
        Prueba.esperar (() -> {
            for (Window w : Window.getWindows ())
            {
                if (w instanceof SearchForm && w.isShowing ())
                {
                    dialogo[0] = (SearchForm) w;
                }
            }
            return dialogo[0] != null;
        });
        return dialogo[0];
    }

    /**
     * Importar desde la barra: elige en la busqueda el contribuyente con ese nombre.
     */
    private static void importarDe (String nombre) throws Exception
    {
        // Only presses the button; the search dialog it opens is waited for separately by
        // busqueda.
        Prueba.pulsar (principal.getContentPane (), "importar");
        SearchForm dialogo = busqueda ();
        Prueba.enEdt (() -> {
            // The first text field found depth-first in the dialog is used as the filter.
            // postActionEvent fires its action listeners as if Enter had been pressed.
            JTextField filtro = (JTextField) buscarClase (dialogo.getContentPane (), JTextField.class);
            filtro.setText (nombre);
            filtro.postActionEvent ();
        });
        // Returns only once the dialog has closed, so callers that save or query afterwards see
        // the finished import.
        Prueba.esperar (() -> !dialogo.isShowing ());
    }

    /**
     * Enters five types into the table's first rows and the first level code, saves, then adds two
     * more level codes and saves again. Descriptions come back upper-cased, and haber is stored as
     * the opposite of the debe entered. Activo has debe AUMENTA, so haber is DISMINUYE; Pasivo is
     * the reverse.
     */
    @Test
    public void a_tiposYNivelesSeGuardanYRecargan () throws Exception
    {
        InternalForm form = abrir ("TipoCuentasForm");
        List<JTable> tablas = Prueba.tablas (form);
        DynamicTableModel tipos = (DynamicTableModel) tablas.get (0).getModel ();
        Prueba.enEdt (() -> {
            // Each pair is a description and its debe variation. Every row gets the first
            // classification constant.
            String[][] datos = { { "Activo", "AUMENTA" }, { "Pasivo", "DISMINUYE" }, { "Capital", "DISMINUYE" },
                { "Ingresos", "DISMINUYE" }, { "Gastos", "AUMENTA" } };
            for (int i = 0; i < datos.length; i++)
            {
                tipos.setValueAt (datos[i][0], i, tipos.findColumn ("descripcion"));
                tipos.setValueAt (TipoVariacion.valueOf (datos[i][1]), i, tipos.findColumn ("debe"));
                tipos.setValueAt (TipoClasificacion.values ()[0], i, tipos.findColumn ("clasificacion"));
            }
            DynamicTableModel niveles = (DynamicTableModel) tablas.get (1).getModel ();
            // Column 1 of the levels table holds the level code; "1" goes in row 0, which is level
            // 1.
            niveles.setValueAt ("1", 0, 1);
        });
        barra ("guardar");
        // despues de guardar (modelos nuevos) el numero de nivel sigue a su fila
        Prueba.enEdt (() -> {
            // The model is read from the table again instead of reusing the earlier reference,
            // since after saving the table holds a new model.
            DynamicTableModel niveles = (DynamicTableModel) tablas.get (1).getModel ();
            niveles.setValueAt ("01", 1, 1);
            niveles.setValueAt ("001", 2, 1);
        });
        barra ("guardar");

        // Sorted by code, so index 0 is the type whose code is "1" (ACTIVO) and index 1 is PASIVO.
        List<TipoCuenta> guardados = lista ("SELECT t FROM TipoCuenta t ORDER BY t.codigo", TipoCuenta.class);
        assertEquals (5, guardados.size ());
        assertEquals ("ACTIVO", guardados.get (0).getDescripcion ());
        assertEquals ("1", guardados.get (0).getCodigo ());
        assertEquals (TipoVariacion.DISMINUYE, guardados.get (0).getHaber ());
        assertEquals ("PASIVO", guardados.get (1).getDescripcion ());
        assertEquals (TipoVariacion.AUMENTA, guardados.get (1).getHaber ());
        List<NivelesTipoCuenta> niveles = lista ("SELECT n FROM NivelesTipoCuenta n ORDER BY n.nivel", NivelesTipoCuenta.class);
        assertEquals (3, niveles.size ());
        // Levels must be numbered consecutively from 1 in row order; only the third code, "001",
        // is checked by value.
        for (int i = 0; i < 3; i++)
        {
            assertEquals (i + 1, niveles.get (i).getNivel ().intValue ());
        }
        assertEquals ("001", niveles.get (2).getCodigo ());
        // Six rows means the five saved types plus the trailing empty row used for new entries.
        assertEquals (6, ((DynamicTableModel) tablas.get (0).getModel ()).getRowCount ());

        // el ancho de una columna se conserva al volver a abrir la ventana
        InternalForm otra = abrir ("TipoCuentasForm");
        // The width is changed in a second window, and both windows are closed before a third one
        // is opened. The third window must show 321, so the width has to outlive closing the form.
        Prueba.enEdt (() -> {
            TableColumn arrastrada = Prueba.tablas (otra).get (0).getColumnModel ().getColumn (1);
            arrastrada.setPreferredWidth (321);
            arrastrada.setWidth (321);
            otra.doDefaultCloseAction ();
            form.doDefaultCloseAction ();
        });
        InternalForm tercera = abrir ("TipoCuentasForm");
        TableColumn columna = Prueba.tablas (tercera).get (0).getColumnModel ().getColumn (1);
        assertEquals (321, columna.getPreferredWidth ());
        Prueba.enEdt (() -> tercera.doDefaultCloseAction ());
    }

    private static JTree arbol (InternalForm form)
    {
        // Returns the first JTree found depth-first in the form, or null if there is none.
        return (JTree) buscarClase (form.getContentPane (), JTree.class);
    }

    /**
     * Depth-first search that returns the first component that is an instance of the class, or
     * null if none is found. When a child container's subtree holds a match, that subtree is
     * searched a second time to return it.
     */
    private static java.awt.Component buscarClase (java.awt.Container c, Class clase)
    {
        for (java.awt.Component h : c.getComponents ())
        {
            if (clase.isInstance (h))
            {
                return h;
            }
            if (h instanceof java.awt.Container && buscarClase ((java.awt.Container) h, clase) != null)
            {
                return buscarClase ((java.awt.Container) h, clase);
            }
        }
        return null;
    }

    private static DefaultMutableTreeNode nodo (JTree arbol, String nombre)
    {
        // Walks the tree breadth-first and returns the first node whose Cuentas name equals the
        // argument, so shallower nodes win ties; returns null if none matches. The match is
        // case-sensitive, and every node's user object is cast to Cuentas.
        Enumeration e = ((DefaultMutableTreeNode) arbol.getModel ().getRoot ()).breadthFirstEnumeration ();
        while (e.hasMoreElements ())
        {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement ();
            if (nombre.equals (((Cuentas) n.getUserObject ()).getNombre ()))
            {
                return n;
            }
        }
        return null;
    }

    /**
     * Agrega en la tabla, bajo la cuenta del arbol con ese nombre, las cuentas dadas (y su tipo si es de grupo).
     */
    private static void agregar (InternalForm form, String padre, TipoCuenta tipo, String... nombres) throws Exception
    {
        // The parent is selected in the tree first, so the rows typed afterwards become its
        // children.
        Prueba.enEdt (() -> {
            JTree arbol = arbol (form);
            arbol.setSelectionPath (new TreePath (nodo (arbol, padre).getPath ()));
            DynamicTableModel modelo = form.getModel ();
            for (String nombre : nombres)
            {
                // Each name goes into the last row, which must be EMPTY. The loop therefore relies
                // on a new empty row appearing after each write; otherwise the assertion fails on
                // the second name.
                int fila = modelo.getRowCount () - 1;
                assertEquals (DataState.EMPTY, modelo.getState (fila));
                // Column 2 holds the name and column 3 the type; only group rows get a type, and
                // their children take it over.
                modelo.setValueAt (nombre, fila, 2);
                if (tipo != null)
                {
                    modelo.setValueAt (tipo, fila, 3);
                }
            }
        });
    }

    /**
     * Builds, for each of the five groups, the group itself, one subgroup and one or two leaves: 5
     * + 5 + 6 = 16 accounts. Each code extends its parent's code by the next level's code width:
     * group "1", subgroup "1"+"01" = "101", second leaf "101"+"002" = "101002".
     */
    @Test
    public void b_cuentasBajoSusPadresConCodigoPorNivel () throws Exception
    {
        List<TipoCuenta> tipos = lista ("SELECT t FROM TipoCuenta t ORDER BY t.codigo", TipoCuenta.class);
        InternalForm form = abrir ("NomenclaturaForm");
        String[][] grupos = { { "Activo", "Activo Corriente", "caja general", "bancos" }, { "Pasivo", "Pasivo Corriente", "proveedores" },
            { "Capital", "Capital Social", "capital pagado" }, { "Ingresos", "Ventas", "ventas locales" }, { "Gastos", "Gastos de Operacion", "compras" } };
        for (int g = 0; g < grupos.length; g++)
        {
            agregar (form, "Grupos", tipos.get (g), grupos[g][0]);
            // Stored names are upper-cased, so the group is looked up in the tree as "ACTIVO", not
            // "Activo".
            agregar (form, grupos[g][0].toUpperCase (), null, grupos[g][1]);
            String[] hojas = java.util.Arrays.copyOfRange (grupos[g], 2, grupos[g].length);
            agregar (form, grupos[g][1].toUpperCase (), null, hojas);
        }
        barra ("guardar");

        List<Cuentas> cuentas = lista ("SELECT c FROM Cuentas c WHERE c.idcontribuyente = :p0 ORDER BY c.codigo", Cuentas.class, uno);
        assertEquals (16, cuentas.size ());
        // In code order the rows are "1", "101", "101001", "101002", …, so index 3 is bancos and
        // index 15 is the only Gastos leaf, "501001".
        Cuentas activo = cuentas.get (0), corriente = cuentas.get (1), bancos = cuentas.get (3);
        assertEquals ("1", activo.getCodigo ());
        assertNull (activo.getIdraiz ());
        assertEquals ("101", corriente.getCodigo ());
        assertEquals ("ACTIVO CORRIENTE", corriente.getNombre ());
        assertEquals (activo.getIdcuenta (), corriente.getIdraiz ().getIdcuenta ());
        assertEquals ("101002", bancos.getCodigo ());
        // Leaf names typed in lower case come back as "Bancos", while group and subgroup names are
        // upper-cased.
        assertEquals ("Bancos", bancos.getNombre ());
        assertEquals (3, bancos.getIdnivel ().getNivel ().intValue ());
        assertEquals ("ACTIVO", bancos.getIdtipo ().getDescripcion ());
        assertEquals ("501001", cuentas.get (15).getCodigo ());
        assertEquals ("GASTOS", cuentas.get (15).getIdtipo ().getDescripcion ());

        // el arbol recargado muestra la nomenclatura guardada
        DefaultMutableTreeNode grupo = nodo (arbol (form), "Grupos");
        // Five groups under Grupos, and two leaves (caja general and bancos) under ACTIVO
        // CORRIENTE.
        assertEquals (5, grupo.getChildCount ());
        assertEquals (2, nodo (arbol (form), "ACTIVO CORRIENTE").getChildCount ());
        assertNotNull (nodo (arbol (form), "Capital Pagado"));
        Prueba.enEdt (() -> form.doDefaultCloseAction ());
    }

    @Test
    public void c_importarCopiaLaNomenclaturaSoloSiEstaVacia () throws Exception
    {
        Prueba.enEdt (() -> principal.setContribuyente (dos));
        InternalForm form = abrir ("NomenclaturaForm");
        assertNull (nodo (arbol (form), "ACTIVO"));
        importarDe ("Comercial Uno");
        barra ("guardar");

        List<Cuentas> copia = lista ("SELECT c FROM Cuentas c WHERE c.idcontribuyente = :p0 ORDER BY c.codigo", Cuentas.class, dos);
        assertEquals (16, copia.size ());
        assertEquals ("101002", copia.get (3).getCodigo ());
        assertEquals ("ACTIVO CORRIENTE", copia.get (3).getIdraiz ().getNombre ());
        // The copied parent must belong to dos, so parent links are rebuilt between the copies and
        // do not point back to uno's accounts.
        assertEquals (dos.getIdcontribuyente (), copia.get (3).getIdraiz ().getIdcontribuyente ().getIdcontribuyente ());
        assertEquals (16, lista ("SELECT c FROM Cuentas c WHERE c.idcontribuyente = :p0", Cuentas.class, uno).size ());
        assertEquals (5, nodo (arbol (form), "Grupos").getChildCount ());

        // con cuentas, Importar no pregunta ni copia nada
        Prueba.pulsar (principal.getContentPane (), "importar");
        // Empty EDT tasks flush pending events; the sleep gives a dialog time to appear, and the
        // second flush handles anything queued meanwhile.
        Prueba.enEdt (() -> { });
        Thread.sleep (500);
        Prueba.enEdt (() -> { });
        for (Window w : Window.getWindows ())
        {
            if (w instanceof SearchForm && w.isShowing ())
            {
                // The stray dialog is disposed before failing, so it cannot linger into later
                // tests.
                w.dispose ();
                fail ("Importar con nomenclatura no debe abrir la busqueda");
            }
        }
        assertEquals (16, lista ("SELECT c FROM Cuentas c WHERE c.idcontribuyente = :p0", Cuentas.class, dos).size ());
        Prueba.enEdt (() -> form.doDefaultCloseAction ());
    }

    @Test
    public void d_plantillaConDetalleSeImportaPorCodigoDeCuenta () throws Exception
    {
        Asignaciones asignacion = new Asignaciones ();
        asignacion.setDescripcion ("Compras locales");
        asignacion.setTipo (TipoOperacion.COMPRAS);
        DBM.getJpaController (Asignaciones.class).create (asignacion);
        DetalleAsignacion total = new DetalleAsignacion ();
        total.setIdasignacion (asignacion);
        total.setOrden ((short) 1);
        total.setDescripcion ("Total");
        total.setTipo (TipoAsignacion.values ()[0]);
        total.setFormula ("TOTAL");
        DBM.getJpaController (DetalleAsignacion.class).create (total);
        Prueba.enEdt (() -> principal.setContribuyente (uno));
        // Indexes in code order from b_: 15 is "501001" (compras) and 6 is "201001" (proveedores).
        List<Cuentas> cuentasUno = lista ("SELECT c FROM Cuentas c WHERE c.idcontribuyente = :p0 ORDER BY c.codigo", Cuentas.class, uno);

        InternalForm form = abrir ("PlantillasTableModel");
        List<JTable> tablas = Prueba.tablas (form);
        Prueba.enEdt (() -> {
            DynamicTableModel lista = (DynamicTableModel) tablas.get (0).getModel ();
            lista.setValueAt ("Compra local", 0, lista.findColumn ("descripcion"));
            lista.setValueAt (asignacion, 0, lista.findColumn ("idasignacion"));
        });
        // The template header is saved before any detail lines are written; the detail lines then
        // get their own save.
        barra ("guardar");
        Prueba.enEdt (() -> {
            DynamicTableModel detalle = (DynamicTableModel) tablas.get (1).getModel ();
            // Each line is order, account and side: the Gastos leaf on the DEBE side and the
            // Pasivo leaf on the HABER side.
            Object[][] lineas = { { (short) 1, cuentasUno.get (15), telbelix.enu.TipoCuenta.DEBE }, { (short) 2, cuentasUno.get (6), telbelix.enu.TipoCuenta.HABER } };
            for (int i = 0; i < lineas.length; i++)
            {
                detalle.setValueAt (lineas[i][0], i, detalle.findColumn ("orden"));
                detalle.setValueAt (lineas[i][1], i, detalle.findColumn ("idcuenta"));
                detalle.setValueAt (lineas[i][2], i, detalle.findColumn ("tipo"));
                detalle.setValueAt ("TOTAL", i, detalle.findColumn ("formula"));
                detalle.setValueAt (total, i, detalle.findColumn ("iddetalleasignacion"));
            }
        });
        barra ("guardar");
        List<DetallePlantilla> lineasUno = lista ("SELECT d FROM DetallePlantilla d WHERE d.idplantilla.idcontribuyente = :p0 ORDER BY d.orden", DetallePlantilla.class, uno);
        assertEquals (2, lineasUno.size ());
        assertEquals ("Compra local", lineasUno.get (0).getIdplantilla ().getDescripcion ());
        assertEquals ("501001", lineasUno.get (0).getIdcuenta ().getCodigo ());

        Prueba.enEdt (() -> principal.setContribuyente (dos));
        InternalForm otra = abrir ("PlantillasTableModel");
        // One row is only the empty entry row, so dos has no template before the import.
        assertEquals (1, Prueba.tablas (otra).get (0).getRowCount ());
        importarDe ("Comercial Uno");
        // No save follows the import; the template and its lines must already be stored for dos at
        // this point.
        List<Plantillas> plantillas = lista ("SELECT p FROM Plantillas p WHERE p.idcontribuyente = :p0", Plantillas.class, dos);
        assertEquals (1, plantillas.size ());
        assertEquals (asignacion.getIdasignacion (), plantillas.get (0).getIdasignacion ().getIdasignacion ());
        List<DetallePlantilla> lineasDos = lista ("SELECT d FROM DetallePlantilla d WHERE d.idplantilla = :p0 ORDER BY d.orden", DetallePlantilla.class, plantillas.get (0));
        assertEquals (2, lineasDos.size ());
        for (int i = 0; i < 2; i++)
        {
            // Lines are matched by account code, but the copied accounts must be dos's own.
            assertEquals (lineasUno.get (i).getIdcuenta ().getCodigo (), lineasDos.get (i).getIdcuenta ().getCodigo ());
            assertEquals (dos.getIdcontribuyente (), lineasDos.get (i).getIdcuenta ().getIdcontribuyente ().getIdcontribuyente ());
            assertEquals (lineasUno.get (i).getTipo (), lineasDos.get (i).getTipo ());
        }
        assertEquals (2, Prueba.tablas (otra).get (0).getRowCount ());
    }

    /**
     * Escribe un tipo de cuenta nuevo en la fila vacia.
     */
    private static void tipoNuevo (JTable tabla, String descripcion)
    {
        // Writes into the last row, which is the empty entry row, with debe AUMENTA and the first
        // classification. Callers run it on the EDT.
        DynamicTableModel tipos = (DynamicTableModel) tabla.getModel ();
        int fila = tipos.getRowCount () - 1;
        tipos.setValueAt (descripcion, fila, tipos.findColumn ("descripcion"));
        tipos.setValueAt (TipoVariacion.AUMENTA, fila, tipos.findColumn ("debe"));
        tipos.setValueAt (TipoClasificacion.values ()[0], fila, tipos.findColumn ("clasificacion"));
    }

    @Test
    public void e_tipoNuevoDespuesDeEliminarUnoTieneCodigoLibre () throws Exception
    {
        InternalForm form = abrir ("TipoCuentasForm");
        JTable tabla = Prueba.tablas (form).get (0);
        Prueba.enEdt (() -> {
            tipoNuevo (tabla, "Orden");
            tipoNuevo (tabla, "Memoria");
        });
        barra ("guardar");
        // se elimina ORDEN (codigo 6, con MEMORIA 7 detras) y se escribe otro tipo en la fila vacia
        Prueba.enEdt (() -> {
            // Focus listeners are called by hand with a synthetic FOCUS_GAINED event, because the
            // table is never given real keyboard focus; the toolbar delete that follows depends on
            // the table having seen focus.
            for (java.awt.event.FocusListener l : tabla.getFocusListeners ())
            {
                l.focusGained (new java.awt.event.FocusEvent (tabla, java.awt.event.FocusEvent.FOCUS_GAINED));
            }
            // Rows 0 to 4 hold the first five types, so row 5 is ORDEN.
            tabla.setRowSelectionInterval (5, 5);
        });
        barra ("eliminar");
        Prueba.enEdt (() -> tipoNuevo (tabla, "Otros"));
        barra ("guardar");

        List<TipoCuenta> guardados = lista ("SELECT t FROM TipoCuenta t ORDER BY t.idtipo", TipoCuenta.class);
        assertEquals (7, guardados.size ());
        assertEquals ("MEMORIA", guardados.get (5).getDescripcion ());
        assertEquals ("OTROS", guardados.get (6).getDescripcion ());
        // The count of distinct codes equals the row count only if no two types share a code.
        assertEquals (7, guardados.stream ().map (TipoCuenta::getCodigo).distinct ().count ());
        Prueba.enEdt (() -> form.doDefaultCloseAction ());
    }

    /**
     * Una cuenta de detalle recien importada (aun sin id) se elimina antes de guardar.
     */
    @Test
    public void f_cuentaImportadaSeEliminaAntesDeGuardar () throws Exception
    {
        // A new taxpayer guarantees an empty chart, which the import requires.
        Contribuyentes tres = contribuyente ("C03", "Comercial Tres");
        Prueba.enEdt (() -> principal.setContribuyente (tres));
        InternalForm form = abrir ("NomenclaturaForm");
        importarDe ("Comercial Uno");
        JTable tabla = (JTable) buscarClase (form.getContentPane (), JTable.class);
        DynamicTableModel modelo = (DynamicTableModel) tabla.getModel ();
        int filas = modelo.getRowCount ();
        final Cuentas[] hoja = new Cuentas[1];
        Prueba.enEdt (() -> {
            // Picks the first row, in view order, whose code has six characters, that is, a
            // level-3 leaf such as "101001". The view index is converted to a model index for
            // getRow, while the selection keeps the view index.
            for (int i = 0; i < filas && hoja[0] == null; i++)
            {
                Cuentas c = (Cuentas) modelo.getRow (tabla.convertRowIndexToModel (i));
                if (c.getCodigo ().length () == 6)
                {
                    hoja[0] = c;
                    tabla.setRowSelectionInterval (i, i);
                }
            }
            // eliminar is called directly on the form, inside the same EDT task as the selection.
            form.eliminar ();
        });
        // A null id shows the account was never persisted. The model must also lose one row and
        // the tree must lose the node.
        assertNull (hoja[0].getIdcuenta ());
        assertEquals (filas - 1, modelo.getRowCount ());
        assertNull (nodo (arbol (form), hoja[0].getNombre ()));
        Prueba.enEdt (() -> form.doDefaultCloseAction ());
    }
}
