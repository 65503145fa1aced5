/*
 * Integration tests of the purchases form and the pieces it drives: supplier creation,
 * template-based detail lines, accounting entries, cheque payment, the cheque report, and formula
 * and ordering helpers. The @BeforeClass fixture stores one contributor, a period for the current
 * year, three accounts, two document types, the constant TASA = 1.12, an assignment whose rows
 * carry formulas, a three-line template, a known supplier with NIT 555-1, and two banks whose last
 * cheques are 10 and 500. Most tests write into fixed cells of the form's SpanTable model, send a
 * synthetic Enter key release, and call form methods or events. Steps that open a blocking window
 * are queued with invokeLater, and the window is then located with ventana. Results are read back
 * through DBM's entity manager, and each test uses its own purchase number so that queries by
 * number match a single row.
 */
package telbelix;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import nescer.table.enu.DataState;
import nescer.table.frm.DialogSpanForm;
import nescer.table.frm.SearchForm;
import nescer.table.spn.SpanTable;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.junit.BeforeClass;
import org.junit.Test;

import org.pushingpixels.substance.api.skin.SubstanceDustLookAndFeel;

import static org.junit.Assert.*;
import static telbelix.Prueba.componente;
import static telbelix.Prueba.crear;
import static telbelix.Prueba.todos;

import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Asignaciones;
import telbelix.ent.Bancos;
import telbelix.ent.Compras;
import telbelix.ent.DetalleCompra;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetallePartida;
import telbelix.ent.Documentos;
import telbelix.ent.Entidades;
import telbelix.ent.GrupoUsuarios;
import telbelix.ent.MovBanco;
import telbelix.ent.Movimientos;
import telbelix.ent.NivelesTipoCuenta;
import telbelix.ent.Partidas;
import telbelix.ent.Periodos;
import telbelix.ent.Plantillas;
import telbelix.ent.Propiedades;
import telbelix.ent.Proveedores;
import telbelix.ent.TipoCuenta;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoDocBanco;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoEstadoDoc;
import telbelix.enu.TipoGrupo;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPago;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoPropiedad;
import telbelix.enu.TipoUsuario;
import telbelix.enu.TipoVariacion;
import telbelix.frm.ChequesForm;
import telbelix.frm.ComprasForm;
import telbelix.frm.MainForm;
import telbelix.frm.VentasForm;
import telbelix.rpt.ChequeDS;
import telbelix.tbm.ComprasTableModel;
import telbelix.tbm.DetalleComprasTableModel;
import telbelix.utl.ContaTools;

/**
 * Compras: detalle por la plantilla, partida, pago con cheque, proveedor nuevo, informe del cheque.
 */
public class ComprasTest
{
    /**
     * Shared fixtures created once in iniciar and read by every test; tests create further
     * purchases and entries but never replace these references.
     */
    private static Contribuyentes fondo;
    private static Periodos periodo;
    private static Cuentas gasto, iva, caja;
    private static Bancos industrial, rural;
    private static Proveedores conocido;
    // el mes actual como lo ofrece la lista de meses de la forma (fechas sin hora)
    private static final FechaPeriodo MES = new FechaPeriodo (new GregorianCalendar (new GregorianCalendar ().get (Calendar.YEAR),
        new GregorianCalendar ().get (Calendar.MONTH), 1).getTime (), TipoPartida.NORMAL);

    /**
     * Shorthand that fixes the contributor to fondo and passes null for the argument after the
     * level.
     */
    private static Cuentas cuenta (String codigo, String nombre, TipoCuenta tipo, NivelesTipoCuenta nivel)
    {
        return Prueba.cuenta (codigo, nombre, tipo, nivel, null, fondo);
    }

    private static Bancos banco (String descripcion, Entidades entidad, long ultimoCheque)
    {
        // Stores the bank with a 0.0 balance, then a paid cheque numbered ultimoCheque in the
        // current month. The cheque form proposes the next number, so Industrial (10) offers 11
        // and Rural (500) offers 501.
        Bancos b = Prueba.banco (entidad, fondo, descripcion, "N-" + descripcion, 0.0);
        MovBanco m = new MovBanco ();
        m.setBanco (b);
        m.setFecha (MES.getFechaIni ());
        m.setNumero (ultimoCheque);
        m.setNombre ("Anterior");
        m.setTipoDocBanco (TipoDocBanco.CHEQUE);
        m.setEstado (TipoEstadoDoc.PAGADO);
        crear (m);
        return b;
    }

    @BeforeClass
    public static void iniciar () throws Exception
    {
        // The database is opened before any entity is stored, and fondo is stored before the
        // accounts and banks that refer to it.
        Prueba.abrirBase ();
        fondo = Prueba.contribuyente ();
        periodo = Prueba.periodo (new GregorianCalendar ().get (Calendar.YEAR));

        NivelesTipoCuenta nivel = Prueba.nivel (1, "N1");
        TipoCuenta activo = Prueba.tipoCuenta ("A", "Activo", TipoVariacion.AUMENTA, TipoClasificacion.BALANCE);
        gasto = cuenta ("5.1", "Compras", activo, nivel);
        iva = cuenta ("1.2", "IVA por Cobrar", activo, nivel);
        caja = cuenta ("1.1", "Caja", activo, nivel);

        Prueba.documento ("Factura", TipoDocumento.COMPRAS);
        Prueba.documento ("Póliza", TipoDocumento.POLIZA);
        crear (new Propiedades (null, "TASA", "1.12", TipoPropiedad.CONSTANTE, TipoGrupo.USUARIO));

        // asignación con sus renglones; la plantilla toma de ellos la fórmula cuando no tiene la suya
        Asignaciones asignacion = Prueba.asignacion ("Compras gravadas", TipoOperacion.COMPRAS);
        // The Base and IVA rows carry the formulas the first two template lines fall back on; the
        // third line has its own formula MONTO. With MONTO 112 and TASA 1.12 this gives 100, 112 -
        // 100 = 12, and 112.
        DetalleAsignacion base = Prueba.renglon (asignacion, 1, "Base", TipoAsignacion.GRAVADO, "MONTO/TASA");
        DetalleAsignacion impuesto = Prueba.renglon (asignacion, 2, "IVA", TipoAsignacion.IMPUESTO, "MONTO-MONTO/TASA");
        Plantillas plantilla = Prueba.plantilla ("Compra con IVA", asignacion, fondo);
        Prueba.linea (plantilla, 1, telbelix.enu.TipoCuenta.DEBE, gasto, base, null);
        Prueba.linea (plantilla, 2, telbelix.enu.TipoCuenta.DEBE, iva, impuesto, null);
        Prueba.linea (plantilla, 3, telbelix.enu.TipoCuenta.HABER, caja, null, "MONTO");

        conocido = new Proveedores ();
        conocido.setNit ("555-1");
        conocido.setNombre ("Distribuidora Conocida");
        conocido.setIdcontribuyente (fondo);
        crear (conocido);

        Entidades entidad = Prueba.entidad ("Banco");
        // Last cheque numbers 10 and 500; pagoConChequeEnLaCuentaElegida expects 11 and 501 as the
        // proposed numbers.
        industrial = banco ("Industrial", entidad, 10);
        rural = banco ("Rural", entidad, 500);

        GrupoUsuarios grupo = Prueba.grupoUsuarios ("Supervisores", TipoUsuario.SUPERVISOR);
        // The logged-in user is set before enSesion, which receives the contributor and period the
        // forms work with.
        Sesion.getInstance ().setUsuario (Prueba.usuario ("Ana Contadora", "ana", "x", grupo));
        Prueba.enSesion (fondo, periodo);
    }

    // espera la ventana visible de esa clase
    @SuppressWarnings("unchecked")
    private static <T extends Window> T ventana (Class<T> clase) throws Exception
    {
        // The lambda returns as soon as one visible instance is found, so the first window listed
        // wins. The cast to T holds because only instances of clase are stored.
        final Window[] hallada = new Window[1];
        Prueba.esperar (() -> {
            for (Window w : Window.getWindows ())
            {
                if (clase.isInstance (w) && w.isShowing ())
                {
                    hallada[0] = w;
                    return true;
                }
            }
            return false;
        });
        return (T) hallada[0];
    }

    private static JButton boton (Container contenedor, String texto)
    {
        // Matches on the exact button text; componente returns the component that passes the
        // predicate.
        return componente (contenedor, c -> c instanceof JButton && texto.equals (((JButton) c).getText ()));
    }

    // soltar Enter en una celda de los datos de la compra, como lo hace el usuario
    private static void enter (SpanTable tabla, int fila, int columna)
    {
        // The cell is selected first so the listeners handle the Enter for that cell. The key
        // release event is built by hand and handed directly to each KeyListener, bypassing the
        // event queue, so it runs on the caller's thread; callers therefore invoke enter inside
        // Prueba.enEdt or invokeLater.
        tabla.changeSelection (fila, columna, false, false);
        KeyEvent soltar = new KeyEvent (tabla, KeyEvent.KEY_RELEASED, System.currentTimeMillis (), 0, KeyEvent.VK_ENTER, '\n');
        for (KeyListener oyente : tabla.getKeyListeners ())
        {
            oyente.keyReleased (soltar);
        }
    }

    private static DetalleComprasTableModel detalle (ComprasForm form)
    {
        // Picks the table whose model is the purchase detail model and returns that model, not the
        // table.
        return (DetalleComprasTableModel) ((JTable) componente (form,
            c -> c instanceof JTable && ((JTable) c).getModel () instanceof DetalleComprasTableModel)).getModel ();
    }

    // mes actual, número y forma de pago de una compra
    private static void datos (SpanTable tabla, long numero, TipoPago pago)
    {
        // Values go through the model's setValueAt at fixed positions: (0,1) month, (3,1) document
        // number as text, (3,6) payment type.
        tabla.getModel ().setValueAt (MES, 0, 1);
        tabla.getModel ().setValueAt (String.valueOf (numero), 3, 1);
        tabla.getModel ().setValueAt (pago, 3, 6);
    }

    private static double saldo (List<DetallePartida> lineas, Cuentas c, boolean debe)
    {
        // Sums only the debe or only the haber of the lines whose account equals c, and returns 0
        // when no line has it.
        double suma = 0;
        for (DetallePartida d : lineas)
        {
            if (d.getIdcuenta ().equals (c))
            {
                suma += debe ? d.getDebe () : d.getHaber ();
            }
        }
        return suma;
    }

    // compra al contado del proveedor conocido en el mes, con el detalle de la plantilla, guardada
    private static void compraAlContado (ComprasForm form, FechaPeriodo mes, long numero, String monto) throws Exception
    {
        // Everything runs in one event-thread task. The payment is EFECTIVO, so guardar opens no
        // cheque dialog.
        SpanTable tabla = componente (form, c -> c instanceof SpanTable);
        Prueba.enEdt (() -> {
            datos (tabla, numero, TipoPago.EFECTIVO);
            // Overwrites the MES that datos just wrote, so the month passed in is the one that is
            // saved.
            tabla.getModel ().setValueAt (mes, 0, 1);
            // NIT 555-1 is the known supplier, so no new-supplier dialog opens; the Enter at (4,8)
            // after the amount at (4,6) builds the detail from the template.
            tabla.getModel ().setValueAt ("555-1", 4, 1);
            tabla.getModel ().setValueAt (monto, 4, 6);
            enter (tabla, 4, 8);
            form.guardar ();
        });
    }

    // Cargar: busca la compra del mes de la forma por su número y la acepta
    private static void cargar (ComprasForm form, long numero) throws Exception
    {
        // CARGAR opens the search window and would block a direct call, so it is queued and the
        // window is then awaited.
        SwingUtilities.invokeLater (() -> form.evento ("CARGAR"));
        SearchForm busqueda = ventana (SearchForm.class);
        JTable lista = componente (busqueda, c -> c instanceof JTable);
        Prueba.enEdt (() -> {
            for (int i = 0; i < lista.getRowCount (); i++)
            {
                // Column 3 of the search list holds the number as a Long. If several rows match,
                // the last one stays selected.
                if (Long.valueOf (numero).equals (lista.getValueAt (i, 3)))
                {
                    lista.setRowSelectionInterval (i, i);
                }
            }
            boton (busqueda, "Aceptar").doClick ();
        });
        Prueba.esperar (() -> !busqueda.isShowing ());
    }

    // Guardar de una compra con cheque: acepta el cheque propuesto
    private static void guardarConCheque (ComprasForm form) throws Exception
    {
        // Saving a cheque purchase opens the cheque window, so guardar is queued; the proposed
        // values are accepted unchanged.
        SwingUtilities.invokeLater (() -> form.guardar ());
        ChequesForm pago = ventana (ChequesForm.class);
        Prueba.enEdt (() -> ((JButton) Prueba.buscar (pago, "aceptar")).doClick ());
        Prueba.esperar (() -> !pago.isShowing ());
    }

    /**
     * Desde el menú: compra al contado con un proveedor nuevo; el detalle sale de las fórmulas de la plantilla
     * (por la asignación y con la constante TASA) y la partida de compras del mes lo recoge.
     */
    @Test
    public void compraAlContadoConProveedorNuevo () throws Exception
    {
        final MainForm[] principal = new MainForm[1];
        Prueba.enEdt (() -> {
            // The main window is built, given the contributor and period, and shown before its
            // ComprasForm menu option is clicked.
            principal[0] = new MainForm ();
            principal[0].setContribuyente (fondo);
            principal[0].setPeriodo (periodo);
            principal[0].setVisible (true);
            Prueba.opcion (principal[0].jMenuBar, "ComprasForm").doClick ();
        });
        ComprasForm form = componente (principal[0], c -> c instanceof ComprasForm);
        SpanTable tabla = componente (form, c -> c instanceof SpanTable);
        // abierta desde el menú, la compra se ve entera y no como una tira de 15 pixeles
        Prueba.esperar (() -> tabla.getVisibleRect ().height > 0);
        Prueba.enEdt (() -> datos (tabla, 101, TipoPago.EFECTIVO));
        // An unknown NIT opens the Nuevo Proveedor dialog while the model is being set, so this
        // runs through invokeLater.
        SwingUtilities.invokeLater (() -> tabla.getModel ().setValueAt ("777-7", 4, 1));
        DialogSpanForm nuevo = ventana (DialogSpanForm.class);
        assertEquals ("Nuevo Proveedor", nuevo.getTitle ());
        JTable datosProveedor = componente (nuevo, c -> c instanceof JTable);
        // The dialog arrives with the typed NIT in row 0; the name goes in row 1.
        assertEquals ("777-7", datosProveedor.getValueAt (0, 1));
        Prueba.enEdt (() -> {
            datosProveedor.setValueAt ("Ferretería Nueva", 1, 1);
            boton (nuevo, "Aceptar").doClick ();
        });
        // Once the dialog closes, the new supplier's name appears in cell (4,3) of the purchase.
        Prueba.esperar (() -> "Ferretería Nueva".equals (tabla.getModel ().getValueAt (4, 3)));
        Prueba.enEdt (() -> {
            tabla.getModel ().setValueAt ("112", 4, 6);
            enter (tabla, 4, 8);
        });
        // Worked: amount 112 gives gasto debe 112/1.12 = 100 in column 2, IVA debe 112 - 100 = 12,
        // and caja haber 112 in column 3.
        DetalleComprasTableModel detalle = detalle (form);
        assertEquals (3, detalle.getRowCount ());
        assertEquals (100.0, (Double) detalle.getValueAt (0, 2), 0.001);
        assertEquals (12.0, (Double) detalle.getValueAt (1, 2), 0.001);
        assertEquals (112.0, (Double) detalle.getValueAt (2, 3), 0.001);

        Prueba.enEdt (() -> form.guardar ());
        Proveedores proveedor = DBM.getEntityManager ().createNamedQuery ("Proveedores.findByNit", Proveedores.class).setParameter ("nit", "777-7").getSingleResult ();
        assertEquals (fondo, proveedor.getIdcontribuyente ());
        Compras compra = DBM.getEntityManager ().createQuery ("SELECT c FROM Compras c WHERE c.numero = 101", Compras.class).getSingleResult ();
        assertEquals (proveedor, compra.getIdproveedor ());
        assertEquals (TipoPago.EFECTIVO, compra.getTipoPago ());
        // The purchase is dated at the end of the chosen month, not at its start. Wrapping the
        // stored value in a new java.util.Date makes equals compare as plain Dates.
        assertEquals (MES.getFechaFin (), new Date (compra.getFecha ().getTime ()));
        assertNotNull (DBM.getEntityManager ().find (Movimientos.class, compra.getIdmov ()));
        assertEquals (3, compra.getDetalleCompraList ().size ());

        // getSingleResult requires exactly one partida of the COMPRAS type; it is number 1 and
        // holds the same 100, 12 and 112 as the detail.
        Partidas partida = DBM.getEntityManager ().createQuery ("SELECT p FROM Partidas p WHERE p.tipo = :tipo", Partidas.class)
            .setParameter ("tipo", TipoOperacion.COMPRAS.getValue ()).getSingleResult ();
        List<DetallePartida> lineas = partida.getDetallePartidaList ();
        assertEquals (100.0, saldo (lineas, gasto, true), 0.001);
        assertEquals (12.0, saldo (lineas, iva, true), 0.001);
        assertEquals (112.0, saldo (lineas, caja, false), 0.001);
        assertEquals (1L, partida.getNumero ());
        // la forma queda lista para la siguiente compra
        assertEquals (0, detalle.getRowCount ());
    }

    /**
     * Compra de contado del proveedor conocido con el primer documento, guardada en el mes.
     */
    private static Compras compraGuardada (long numero)
    {
        // Persisted directly, without the form. Serie is empty, the document is the first listed,
        // the fecha is the month end and fechaDoc is the month start, matching what the form
        // saves.
        Compras compra = new Compras ();
        compra.setNumero (numero);
        compra.setSerie ("");
        compra.setIdproveedor (conocido);
        compra.setIddocumento (todos (Documentos.class).get (0));
        compra.setIdperiodo (periodo);
        compra.setIdcontribuyente (fondo);
        compra.setTipoPago (TipoPago.EFECTIVO);
        compra.setTipoCompra (telbelix.enu.TipoCompra.COMPRA);
        compra.setFecha (MES.getFechaFin ());
        compra.setFechaDoc (MES.getFechaIni ());
        return crear (compra);
    }

    /**
     * El mismo documento del mismo proveedor no se vuelve a ingresar: en otro mes se rechaza, en el mismo mes
     * solo se ofrece cargarlo.
     */
    @Test
    public void documentoRepetidoDelProveedor () throws Exception
    {
        Compras anterior = compraGuardada (300);

        final ComprasForm[] form = new ComprasForm[1];
        Prueba.enEdt (() -> form[0] = new ComprasForm ());
        SpanTable tabla = componente (form[0], c -> c instanceof SpanTable);
        Prueba.enEdt (() -> {
            // Same supplier, number and month as the stored purchase 300, so the Enter below finds
            // it.
            datos (tabla, 300, TipoPago.EFECTIVO);
            tabla.getModel ().setValueAt ("555-1", 4, 1);
            tabla.getModel ().setValueAt ("50", 4, 6);
        });
        // The Enter shows a message, so it is queued; mensajeDe returns the message text.
        assertEquals ("Documento existente, ¿Desea cargarlo?", Prueba.mensajeDe (() -> SwingUtilities.invokeLater (() -> enter (tabla, 4, 8))));
        // An empty event-thread task lets the queued Enter handling finish before the detail is
        // checked.
        Prueba.enEdt (() -> { });
        assertEquals (0, detalle (form[0]).getRowCount ());

        // Moving the stored purchase to March 2000 puts it in a different month. Clearing the
        // entity manager makes the form's next lookup see the new date.
        anterior.setFecha (new GregorianCalendar (2000, Calendar.MARCH, 31).getTime ());
        DBM.getJpaController (Compras.class).edit (anterior);
        DBM.getEntityManager ().clear ();
        String aviso = Prueba.mensajeDe (() -> SwingUtilities.invokeLater (() -> enter (tabla, 4, 8)));
        assertTrue (aviso, aviso.startsWith ("La compra ya se encuentra registrada en el mes de: "));
        Prueba.enEdt (() -> { });
        assertEquals (0, detalle (form[0]).getRowCount ());
        // Neither case creates a second purchase numbered 300.
        assertEquals (1, todos (Compras.class).stream ().filter (c -> c.getNumero () == 300).count ());
    }

    /**
     * Pago con cheque: se propone el número siguiente de la cuenta elegida, los datos incompletos no se aceptan,
     * y se guarda el movimiento de banco con su partida de bancos.
     */
    @Test
    public void pagoConChequeEnLaCuentaElegida () throws Exception
    {
        final ComprasForm[] form = new ComprasForm[1];
        Prueba.enEdt (() -> form[0] = new ComprasForm ());
        SpanTable tabla = componente (form[0], c -> c instanceof SpanTable);
        Prueba.enEdt (() -> {
            // Payment by CHEQUE, so guardar below opens the cheque window.
            datos (tabla, 401, TipoPago.CHEQUE);
            tabla.getModel ().setValueAt ("555-1", 4, 1);
            tabla.getModel ().setValueAt ("112", 4, 6);
            enter (tabla, 4, 8);
        });
        assertEquals (3, detalle (form[0]).getRowCount ());

        SwingUtilities.invokeLater (() -> form[0].guardar ());
        ChequesForm pago = ventana (ChequesForm.class);
        assertEquals ("CHEQUE", pago.getTitle ());
        JComboBox cuentas = Prueba.buscar (pago, "banco");
        JTextField numero = Prueba.buscar (pago, "numero");
        JTextField nombre = Prueba.buscar (pago, "nombre");
        // The first bank is proposed, with 11 = last cheque 10 + 1, and the supplier's name as
        // beneficiary.
        assertEquals (industrial, cuentas.getSelectedItem ());
        assertEquals ("11", numero.getText ());
        assertEquals ("Distribuidora Conocida", nombre.getText ());
        Prueba.enEdt (() -> {
            // Choosing Rural changes the proposed number to 501 = 500 + 1; a blank name is set to
            // test the rejection.
            cuentas.setSelectedItem (rural);
            nombre.setText (" ");
        });
        assertEquals ("501", numero.getText ());
        assertEquals ("Ingrese el nombre del beneficiario.", Prueba.mensajeDe (() -> Prueba.pulsar (pago, "aceptar")));
        // The rejected cheque keeps its window open.
        assertTrue (pago.isShowing ());
        Prueba.enEdt (() -> {
            nombre.setText ("Distribuidora Conocida S.A.");
            ((JButton) Prueba.buscar (pago, "aceptar")).doClick ();
        });
        // The form is done when the cheque window has closed and the detail is cleared for the
        // next purchase.
        Prueba.esperar (() -> !pago.isShowing () && detalle (form[0]).getRowCount () == 0);

        Compras compra = DBM.getEntityManager ().createQuery ("SELECT c FROM Compras c WHERE c.numero = 401", Compras.class).getSingleResult ();
        assertEquals (TipoPago.CHEQUE, compra.getTipoPago ());
        // The cheque movement is linked to the purchase through the same idmov.
        MovBanco cheque = DBM.getEntityManager ().createQuery ("SELECT m FROM MovBanco m WHERE m.idmov = :idmov", MovBanco.class)
            .setParameter ("idmov", compra.getIdmov ()).getSingleResult ();
        assertEquals (rural, cheque.getBanco ());
        assertEquals (501L, cheque.getNumero ());
        assertEquals (112.0, cheque.getEgreso (), 0.001);
        assertEquals (TipoDocBanco.CHEQUE, cheque.getTipoDocBanco ());
        assertEquals ("Distribuidora Conocida S.A.", cheque.getNombre ());
        Partidas partida = DBM.getEntityManager ().createQuery ("SELECT p FROM Partidas p WHERE p.idmov = :idmov", Partidas.class)
            .setParameter ("idmov", compra.getIdmov ()).getSingleResult ();
        // The cheque gets its own BANCOS partida whose description starts with the cheque number
        // and whose caja haber is the 112 amount.
        assertEquals (TipoOperacion.BANCOS, partida.getTipoOperacion ());
        assertTrue (partida.getDescripcion (), partida.getDescripcion ().startsWith ("CHEQUE # 501. "));
        assertEquals (112.0, saldo (partida.getDetallePartidaList (), caja, false), 0.001);

        // se carga de nuevo, se edita y el cheque guardado se corrige sin crear otro
        SwingUtilities.invokeLater (() -> form[0].evento ("CARGAR"));
        SearchForm busqueda = ventana (SearchForm.class);
        JTable lista = componente (busqueda, c -> c instanceof JTable);
        Prueba.enEdt (() -> {
            for (int i = 0; i < lista.getRowCount (); i++)
            {
                if (Long.valueOf (401).equals (lista.getValueAt (i, 3)))
                {
                    lista.setRowSelectionInterval (i, i);
                }
            }
            boton (busqueda, "Aceptar").doClick ();
        });
        Prueba.esperar (() -> !busqueda.isShowing () && detalle (form[0]).getRowCount () == 3);
        // A loaded purchase is read-only until the EDITAR event.
        assertTrue (detalle (form[0]).isReadOnly ());
        Prueba.enEdt (() -> form[0].evento ("EDITAR"));
        assertFalse (detalle (form[0]).isReadOnly ());
        SwingUtilities.invokeLater (() -> form[0].guardar ());
        ChequesForm edicion = ventana (ChequesForm.class);
        JTextField numero2 = Prueba.buscar (edicion, "numero");
        // On save after editing, the cheque window shows the stored number and bank again instead
        // of proposing a new cheque.
        assertEquals ("501", numero2.getText ());
        assertEquals (rural, ((JComboBox) Prueba.buscar (edicion, "banco")).getSelectedItem ());
        Prueba.enEdt (() -> {
            numero2.setText ("502");
            ((JButton) Prueba.buscar (edicion, "aceptar")).doClick ();
        });
        Prueba.esperar (() -> !edicion.isShowing ());
        Prueba.enEdt (() -> { });
        List<MovBanco> cheques = DBM.getEntityManager ().createQuery ("SELECT m FROM MovBanco m WHERE m.idmov = :idmov", MovBanco.class)
            .setParameter ("idmov", compra.getIdmov ()).getResultList ();
        // Changing the number to 502 updates the existing movement: there is still exactly one for
        // this idmov.
        assertEquals (1, cheques.size ());
        assertEquals (502L, cheques.get (0).getNumero ());
    }

    /**
     * Un proveedor nuevo no puede llevar el Nit de otro: se avisa, el diálogo sigue abierto y no se crea.
     */
    @Test
    public void proveedorNuevoConNitRepetido () throws Exception
    {
        final ComprasForm[] form = new ComprasForm[1];
        Prueba.enEdt (() -> form[0] = new ComprasForm ());
        SpanTable tabla = componente (form[0], c -> c instanceof SpanTable);
        // Supplier count taken before the attempt, to prove that nothing was stored.
        int proveedores = todos (Proveedores.class).size ();
        SwingUtilities.invokeLater (() -> tabla.getModel ().setValueAt ("888-8", 4, 1));
        DialogSpanForm nuevo = ventana (DialogSpanForm.class);
        JTable datosProveedor = componente (nuevo, c -> c instanceof JTable);
        Prueba.enEdt (() -> {
            // The dialog's NIT is replaced with the known supplier's 555-1, which must be
            // rejected.
            datosProveedor.setValueAt ("555-1", 0, 1);
            datosProveedor.setValueAt ("Otro Nombre", 1, 1);
        });
        String aviso = Prueba.mensajeDe (() -> SwingUtilities.invokeLater (() -> boton (nuevo, "Aceptar").doClick ()));
        assertEquals ("El nit 555-1 del proveedor Otro Nombre ya existe. No puede repetirse", aviso);
        assertTrue (nuevo.isShowing ());
        // Cancelling leaves no supplier name in cell (4,3) and no new supplier row.
        Prueba.enEdt (() -> boton (nuevo, "Cancelar").doClick ());
        Prueba.esperar (() -> !nuevo.isShowing ());
        assertNull (tabla.getModel ().getValueAt (4, 3));
        assertEquals (proveedores, todos (Proveedores.class).size ());
    }

    /**
     * Un proveedor nuevo sin nombre se rechaza con un mensaje y el diálogo sigue abierto para escribirlo.
     */
    @Test
    public void proveedorNuevoSinNombre () throws Exception
    {
        final ComprasForm[] form = new ComprasForm[1];
        Prueba.enEdt (() -> form[0] = new ComprasForm ());
        SpanTable tabla = componente (form[0], c -> c instanceof SpanTable);
        SwingUtilities.invokeLater (() -> tabla.getModel ().setValueAt ("999-9", 4, 1));
        DialogSpanForm nuevo = ventana (DialogSpanForm.class);
        // Aceptar with an empty name is queued because it shows a message. The text starts with
        // the save-failure prefix and mentions nombre.
        String aviso = Prueba.mensajeDe (() -> SwingUtilities.invokeLater (() -> boton (nuevo, "Aceptar").doClick ()));
        assertTrue (aviso, aviso.startsWith ("No se pudieron guardar los cambios:") && aviso.contains ("nombre"));
        assertTrue (nuevo.isShowing ());
        Prueba.enEdt (() -> {
            ((JTable) componente (nuevo, c -> c instanceof JTable)).setValueAt ("Librería Sur", 1, 1);
            boton (nuevo, "Aceptar").doClick ();
        });
        // After the name is filled in, the same dialog accepts it and the name reaches cell (4,3).
        Prueba.esperar (() -> "Librería Sur".equals (tabla.getModel ().getValueAt (4, 3)));
    }

    /**
     * El informe cheque.jasper que compila la construcción se llena con las líneas de la partida y el monto en letras.
     */
    @Test
    public void informeDelCheque () throws Exception
    {
        // The partida and cheque are built in memory only; the report reads them through ChequeDS.
        Partidas partida = new Partidas ();
        partida.setIdcontribuyente (fondo);
        partida.setDescripcion ("Pago de factura 12");
        List<DetallePartida> lineas = new ArrayList<> ();
        for (Object[] l : new Object[][] { { gasto, 1250.5, 0.0 }, { caja, 0.0, 1250.5 } })
        {
            DetallePartida d = new DetallePartida ();
            d.setIdpartida (partida);
            d.setIdcuenta ((Cuentas) l[0]);
            d.setDebe ((Double) l[1]);
            d.setHaber ((Double) l[2]);
            lineas.add (d);
        }
        partida.setDetallePartidaList (lineas);
        MovBanco cheque = new MovBanco ();
        cheque.setBanco (rural);
        cheque.setNumero (77);
        cheque.setFecha (new Date ());
        cheque.setNombre ("Ferretería Nueva");
        cheque.setEgreso (1250.5);
        cheque.setTipoDocBanco (TipoDocBanco.CHEQUE);

        // The compiled report's folder comes from the system property prueba.reportes.
        JasperReport informe = (JasperReport) JRLoader.loadObject (new File (System.getProperty ("prueba.reportes"), "cheque.jasper"));
        Map<String, Object> parametros = new HashMap<> ();
        parametros.put ("USUARIO", "Ana Contadora");
        JasperPrint impreso = JasperFillManager.fillReport (informe, parametros, new ChequeDS (cheque, partida));
        List<String> textos = new ArrayList<> ();
        // Collects the text of every text element on every page; the check below needs only that
        // each expected string occurs somewhere.
        for (JRPrintPage pagina : impreso.getPages ())
        {
            for (JRPrintElement e : pagina.getElements ())
            {
                if (e instanceof JRPrintText)
                {
                    textos.add (((JRPrintText) e).getFullText ());
                }
            }
        }
        // Expected: the debe account Compras with no indent and the haber account Caja with four
        // leading spaces; 1250.5 written in words with the cents as 50/100; and the USUARIO
        // parameter after Hecho por.
        assertTrue (textos.toString (), textos.containsAll (Arrays.asList ("Compras", "    Caja", "Ferretería Nueva", "CHEQUE No. 77",
            "UN MIL DOSCIENTOS CINCUENTA QUETZALES CON 50/100", "Hecho por: Ana Contadora", "C01 Comercial Uno")));
    }

    /**
     * Con el aspecto del programa (Substance): la compra recién guardada se carga en seguida, y la forma de ventas
     * recién abierta se limpia con Cancelar, aunque el documento nuevo aún no tenga fecha.
     */
    @Test
    public void compraGuardadaSeCargaEnSeguida () throws Exception
    {
        // The look and feel is swapped for this test only; the finally block restores the previous
        // one.
        LookAndFeel antes = UIManager.getLookAndFeel ();
        UIManager.setLookAndFeel (new SubstanceDustLookAndFeel ());
        try
        {
            final MainForm[] principal = new MainForm[1];
            Prueba.enEdt (() -> {
                principal[0] = new MainForm ();
                principal[0].setContribuyente (fondo);
                principal[0].setPeriodo (periodo);
                // The main window is not made visible here; the menu option still places a
                // ComprasForm in it.
                Prueba.opcion (principal[0].jMenuBar, "ComprasForm").doClick ();
            });
            ComprasForm form = componente (principal[0], c -> c instanceof ComprasForm);
            // Saved as cash and loaded right away; the 3 detail lines show it came back whole.
            compraAlContado (form, MES, 601, "224");
            cargar (form, 601);
            assertEquals (3, detalle (form).getRowCount ());
            Prueba.enEdt (() -> Prueba.opcion (principal[0].jMenuBar, "VentasForm").doClick ());
            VentasForm ventas = componente (principal[0], c -> c instanceof VentasForm);
            // Passes if cancelling the freshly opened sales form throws nothing.
            Prueba.enEdt (() -> ventas.cancelar ());
        }
        finally
        {
            UIManager.setLookAndFeel (antes);
        }
    }

    /**
     * Una compra al contado cargada se edita (Editar) en su detalle y al guardar la base tiene las líneas nuevas.
     */
    @Test
    public void compraCargadaSeEditaYSeGuarda () throws Exception
    {
        final ComprasForm[] form = new ComprasForm[1];
        Prueba.enEdt (() -> form[0] = new ComprasForm ());
        compraAlContado (form[0], MES, 602, "112");
        cargar (form[0], 602);
        Prueba.enEdt (() -> {
            form[0].evento ("EDITAR");
            // Row 0 debe changes to 90 and row 2 haber to 102; the IVA row keeps 12, so the stored
            // debe sum is 90 + 12 = 102.
            detalle (form[0]).setValueAt ("90", 0, 2);
            detalle (form[0]).setValueAt ("102", 2, 3);
            form[0].guardar ();
        });
        DBM.getEntityManager ().clear ();
        assertEquals (102.0, (Double) DBM.getEntityManager ().createQuery ("SELECT SUM(d.debe) FROM DetalleCompra d WHERE d.compra.numero = 602").getSingleResult (), 0.001);
    }

    /**
     * Una compra pagada con cheque se carga y se edita de 560 a 510: el cheque y su partida de bancos siguen al monto nuevo.
     */
    @Test
    public void chequeYPartidaSiguenAlMontoEditado () throws Exception
    {
        final ComprasForm[] form = new ComprasForm[1];
        Prueba.enEdt (() -> form[0] = new ComprasForm ());
        SpanTable tabla = componente (form[0], c -> c instanceof SpanTable);
        Prueba.enEdt (() -> {
            datos (tabla, 603, TipoPago.CHEQUE);
            tabla.getModel ().setValueAt ("555-1", 4, 1);
            tabla.getModel ().setValueAt ("560", 4, 6);
            enter (tabla, 4, 8);
        });
        guardarConCheque (form[0]);
        cargar (form[0], 603);
        Prueba.enEdt (() -> {
            form[0].evento ("EDITAR");
            detalle (form[0]).setValueAt ("450", 0, 2);
            detalle (form[0]).setValueAt ("510", 2, 3);
        });
        guardarConCheque (form[0]);

        DBM.getEntityManager ().clear ();
        Compras compra = DBM.getEntityManager ().createQuery ("SELECT c FROM Compras c WHERE c.numero = 603", Compras.class).getSingleResult ();
        MovBanco cheque = DBM.getEntityManager ().createQuery ("SELECT m FROM MovBanco m WHERE m.idmov = :idmov", MovBanco.class)
            .setParameter ("idmov", compra.getIdmov ()).getSingleResult ();
        // The existing cheque and its BANCOS partida both carry the edited amounts, not the
        // original 560.
        assertEquals (510.0, cheque.getEgreso (), 0.001);
        Partidas partida = DBM.getEntityManager ().createQuery ("SELECT p FROM Partidas p WHERE p.idmov = :idmov", Partidas.class)
            .setParameter ("idmov", compra.getIdmov ()).getSingleResult ();
        assertEquals (450.0, saldo (partida.getDetallePartidaList (), gasto, true), 0.001);
        assertEquals (510.0, saldo (partida.getDetallePartidaList (), caja, false), 0.001);
    }

    /**
     * Al eliminar la única compra al contado de un mes no queda en ese mes la partida de compras sin líneas.
     */
    @Test
    public void eliminarUltimaCompraDelMesQuitaSuPartida () throws Exception
    {
        Calendar otro = new GregorianCalendar ();
        otro.setTime (MES.getFechaIni ());
        // Moves six months ahead, wrapping within the same year, so that no other purchase shares
        // the month; for example month 9 becomes (9 + 6) % 12 = 3.
        otro.set (Calendar.MONTH, (otro.get (Calendar.MONTH) + 6) % 12);
        FechaPeriodo mes = new FechaPeriodo (otro.getTime (), TipoPartida.NORMAL);
        final ComprasForm[] form = new ComprasForm[1];
        Prueba.enEdt (() -> form[0] = new ComprasForm ());
        compraAlContado (form[0], mes, 604, "112");
        cargar (form[0], 604);
        // eliminar asks for confirmation, so it is queued and the question is answered with YES.
        SwingUtilities.invokeLater (() -> form[0].eliminar ());
        Prueba.responder (JOptionPane.YES_OPTION);
        Prueba.enEdt (() -> { });

        DBM.getEntityManager ().clear ();
        assertEquals (0, todos (Compras.class).stream ().filter (c -> c.getNumero () == 604).count ());
        // No partida may remain dated within that month once its only purchase is gone.
        assertEquals (0, DBM.getEntityManager ().createQuery ("SELECT p FROM Partidas p WHERE p.fecha BETWEEN :ini AND :fin")
            .setParameter ("ini", mes.getFechaIni ()).setParameter ("fin", mes.getFechaFin ()).getResultList ().size ());
    }

    /**
     * En la lista de compras, el numero de un documento ya guardado del proveedor o de otra compra nueva de la lista se
     * rechaza; una plantilla con un monto fijo entero se evalua.
     */
    @Test
    public void numeroRepetidoEnLaListaYMontoFijoEntero () throws Exception
    {
        Documentos factura = todos (Documentos.class).get (0);
        compraGuardada (310);
        ComprasTableModel lista = new ComprasTableModel ();
        // Two new, unsaved rows with the same supplier and document, to test duplicates within the
        // list itself.
        for (int i = 0; i < 2; i++)
        {
            Compras nueva = new Compras ();
            nueva.setSerie ("");
            nueva.setIdproveedor (conocido);
            nueva.setIddocumento (factura);
            lista.addRow (nueva, DataState.NEW);
        }
        // Column 4 is the number. 310 collides with the stored purchase; 311 is accepted in row 0
        // and then refused in row 1.
        assertEquals ("Documento repetido no puede ser ingresado", Prueba.mensajeDe (() -> lista.setValueAt ("310", 0, 4)));
        lista.setValueAt ("311", 0, 4);
        assertEquals ("Documento repetido no puede ser ingresado", Prueba.mensajeDe (() -> lista.setValueAt ("311", 1, 4)));
        assertEquals (311L, lista.getValueAt (0, 4));
        // A refused value is not kept: row 1 still holds the default 0.
        assertEquals (0L, lista.getValueAt (1, 4));

        Plantillas fija = Prueba.plantilla ("Flete fijo", todos (Asignaciones.class).get (0), fondo);
        Prueba.linea (fija, 1, telbelix.enu.TipoCuenta.DEBE, gasto, null, "25");
        Prueba.linea (fija, 2, telbelix.enu.TipoCuenta.HABER, caja, null, "25");
        // Clearing the entity manager makes find load the template with the lines just added.
        DBM.getEntityManager ().clear ();
        // The template's lines have only the fixed formula 25, so evaluation with amount 100 and
        // factor 1.0 still yields 2 lines, the first totalling 25.
        List<DetalleCompra> lineas = new DetalleComprasTableModel ().evaluation (100.0, 1.0, DBM.getEntityManager ().find (Plantillas.class, fija.getIdplantilla ()));
        assertEquals (2, lineas.size ());
        assertEquals (25.0, lineas.get (0).getDebe () + lineas.get (0).getHaber (), 0.001);
    }

    /**
     * Una formula del usuario con CUR entre otros terminos redondea solo lo que CUR encierra y conserva los terminos
     * de antes y de despues; sin el parentesis de cierre no falla.
     */
    @Test
    public void formulaConRedondeoEntreOtrosTerminos ()
    {
        // Three user formulas stored only for this test; the finally block deletes them so later
        // lookups do not find them.
        Propiedades[] formulas = {
            crear (new Propiedades (null, "IMPUESTO", "MONTO-CUR(MONTO/TASA)", TipoPropiedad.FORMULA, TipoGrupo.USUARIO)),
            crear (new Propiedades (null, "IVABASE", "CUR(MONTO/TASA)*(TASA-1)", TipoPropiedad.FORMULA, TipoGrupo.USUARIO)),
            crear (new Propiedades (null, "ABIERTA", "CUR(MONTO/TASA", TipoPropiedad.FORMULA, TipoGrupo.USUARIO))};
        try
        {
            // Each name is replaced by its formula, and each CUR(x) becomes CUR((x)*100)/100,
            // while the terms before and after it are kept as they are.
            assertEquals ("MONTO-CUR((MONTO/TASA)*100)/100+CUR((MONTO/TASA)*100)/100*(TASA-1)",
                ContaTools.obtenerFormula ("IMPUESTO+IVABASE", TipoPropiedad.FORMULA));
            // With no closing parenthesis, the result is returned without an exception, in the
            // form shown.
            assertEquals ("CUR((MONTO/TASA*100)/100", ContaTools.obtenerFormula ("ABIERTA", TipoPropiedad.FORMULA));
        }
        finally
        {
            for (Propiedades p : formulas)
            {
                DBM.getJpaController (Propiedades.class).destroy (p.getIdpropiedad ());
            }
        }
    }

    /**
     * Las lineas de la partida: al debe antes que al haber; dos al debe de la misma cuenta quedan en su orden.
     */
    @Test
    public void lineasDeLaMismaCuentaConservanSuOrden ()
    {
        List<DetallePartida> lineas = new ArrayList<> ();
        for (double[] montos : new double[][] {{0, 30}, {10, 0}, {20, 0}})
        {
            DetallePartida d = new DetallePartida (null, montos[0], montos[1]);
            d.setIdcuenta (montos[0] > 0 ? gasto : caja);
            lineas.add (d);
        }
        List<DetallePartida> copia = new ArrayList<> (lineas);
        // Expected order after sorting: debe 10, debe 20, haber 30. assertSame checks that these
        // are the same objects, not equal copies.
        ContaTools.SortList (lineas);
        assertSame (copia.get (1), lineas.get (0));
        assertSame (copia.get (2), lineas.get (1));
        assertSame (copia.get (0), lineas.get (2));
    }
}
