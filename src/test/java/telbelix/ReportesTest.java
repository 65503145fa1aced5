/*
 * Seeds one contribution-taxpayer with a month of January 2025 data: an opening entry, a purchase
 * paid by cheque and a deposited sale, each as a partida, a bank movement and a compra or venta.
 * The tests then fill every report design from its data source and check the figures the sources
 * and printed pages produce. `iniciar` runs once, so all tests share one database and its rows,
 * and later rows can change earlier results. Tests that add their own rows switch the session to a
 * new 2026 period and restore the old one in `finally`. That keeps the January 2025 queries
 * (`INI`..`FIN`) free of the new data.
 */
package telbelix;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JTable;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRDesignField;

import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;
import static telbelix.Prueba.crear;

import telbelix.ent.*;
import telbelix.enu.*;
import telbelix.frm.MainForm;
import telbelix.frm.ReporteForm;
import telbelix.frm.ReporteTablaForm;
import telbelix.rpt.*;

/**
 * Informes: sobre un mes de partidas, una compra, una venta y movimientos de banco, cada diseño se llena con su
 * fuente de datos, y las cifras de balance, mayor, libros y conciliación cuadran.
 */
public class ReportesTest
{
    /**
     * Shared by the `movimiento` helper and the bank report tests, so it is filled in `iniciar`
     * before any movement is created.
     */
    private static Bancos monetaria;
    /**
     * Bank account 1101, reused by the `venta` helper and the 2026 tests as the counter account
     * and as the source of type, level and taxpayer.
     */
    private static Cuentas bancos;

    @BeforeClass
    public static void iniciar () throws Exception
    {
        // Must come first: it recreates the database and stores the report path before `Sistema`
        // reads the system properties, so the designs can be found.
        Prueba.abrirBaseConInformes ();
        Contribuyentes fondo = Prueba.contribuyente ();
        Periodos periodo = Prueba.periodo (2025);
        Prueba.enSesion (fondo, periodo);
        GrupoUsuarios grupo = Prueba.grupoUsuarios ("CONTADORES", TipoUsuario.USUARIO);
        Sesion.getInstance ().setUsuario (Prueba.usuario ("Ana", "ana", "x", grupo));

        // A single level "0" holds all five accounts, so none of them has a parent until the
        // balance test adds level 2.
        NivelesTipoCuenta nivel = Prueba.nivel (1, "0");
        telbelix.ent.TipoCuenta activo = Prueba.tipoCuenta ("1", "Activo", TipoVariacion.AUMENTA, TipoClasificacion.BALANCE);
        telbelix.ent.TipoCuenta capital = Prueba.tipoCuenta ("2", "Pasivo y Capital", TipoVariacion.DISMINUYE, TipoClasificacion.BALANCE);
        telbelix.ent.TipoCuenta ingresos = Prueba.tipoCuenta ("4", "Ingresos", TipoVariacion.DISMINUYE, TipoClasificacion.RESULTADOS);
        telbelix.ent.TipoCuenta gastos = Prueba.tipoCuenta ("5", "Gastos", TipoVariacion.AUMENTA, TipoClasificacion.RESULTADOS);
        // Codes 1101, 1201, 2101, 4101 and 5101 are the ones the assertions match; the expected
        // mayor and comparativo rows follow this code order.
        bancos = Prueba.cuenta ("1101", "Bancos", activo, nivel, null, fondo);
        Cuentas iva = Prueba.cuenta ("1201", "IVA por Cobrar", activo, nivel, null, fondo);
        Cuentas patrimonio = Prueba.cuenta ("2101", "Capital", capital, nivel, null, fondo);
        Cuentas ventas = Prueba.cuenta ("4101", "Ventas", ingresos, nivel, null, fondo);
        Cuentas gasto = Prueba.cuenta ("5101", "Gastos Generales", gastos, nivel, null, fondo);

        Documentos factura = Prueba.documento ("Factura", TipoDocumento.COMPRAS);
        Entidades entidad = Prueba.entidad ("Banco Uno");
        // The stored balance of 1000 does not show in the bank report expectations, which run from
        // zero (see `bancosImprimeIngresoYSaldoEnSuLinea`).
        monetaria = Prueba.banco (entidad, fondo, "Monetaria", "001-1", 1000.0);
        Asignaciones asignacion = Prueba.asignacion ("Compras", TipoOperacion.COMPRAS);
        // Both lines of the purchase assignment use the formula "MONTO"; the compra details point
        // at these renglones to place 100 as taxed base and 12 as tax.
        DetalleAsignacion gravado = Prueba.renglon (asignacion, 1, "Bienes", TipoAsignacion.GRAVADO, "MONTO");
        DetalleAsignacion impuesto = Prueba.renglon (asignacion, 2, "IVA", TipoAsignacion.IMPUESTO, "MONTO");

        // apertura, una compra pagada con cheque y una venta depositada
        partida (fondo, periodo, factura, fecha (1, Calendar.JANUARY), 1, TipoPartida.APERTURA, null, bancos, 1000, patrimonio, 1000);
        // Pairs trace as gasto 100 debe, iva 12 debe, bancos 112 haber, so the entry balances at
        // 112 a side.
        Partidas pc = partida (fondo, periodo, factura, fecha (15, Calendar.JANUARY), 2, TipoPartida.NORMAL, 1, gasto, 100, iva, 12, bancos, -112);
        partida (fondo, periodo, factura, fecha (20, Calendar.JANUARY), 3, TipoPartida.NORMAL, 2, bancos, 500, ventas, -500);
        // The last argument is `idmov`: 1 ties this egress of 112 to partida 2 and to the compra,
        // and 2 ties the next ingress of 500 to partida 3 and the venta.
        movimiento (1, fecha (15, Calendar.JANUARY), 0, 112, TipoDocBanco.values ()[0], 1);
        movimiento (2, fecha (20, Calendar.JANUARY), 500, 0, TipoDocBanco.values ()[1], 2);

        Proveedores proveedor = new Proveedores ();
        proveedor.setNit ("555-1");
        proveedor.setNombre ("Ferretería");
        proveedor.setDireccion ("Ciudad");
        proveedor.setIdcontribuyente (fondo);
        crear (proveedor);
        Compras compra = new Compras ();
        compra.setFecha (fecha (15, Calendar.JANUARY));
        compra.setFechaDoc (fecha (15, Calendar.JANUARY));
        compra.setNumero (77);
        compra.setSerie ("A");
        compra.setDescripcion ("Materiales");
        compra.setTipoPago (TipoPago.values ()[0]);
        compra.setTipoCompra (TipoCompra.COMPRA);
        // Same `idmov` as partida 2 and bank movement 1, which is how ComprasBancos can show this
        // compra's base and IVA.
        compra.setIdmov (1);
        compra.setIdproveedor (proveedor);
        compra.setIddocumento (factura);
        compra.setIdperiodo (periodo);
        compra.setIdcontribuyente (fondo);
        crear (compra);
        detalleCompra (compra, gasto, gravado, 100, 1);
        detalleCompra (compra, iva, impuesto, 12, 2);

        Clientes cliente = new Clientes ();
        cliente.setNit ("CF");
        cliente.setNombre ("Consumidor Final");
        cliente.setDireccion ("Ciudad");
        cliente.setIdcontribuyente (fondo);
        crear (cliente);
        Ventas venta = new Ventas ();
        venta.setFecha (fecha (20, Calendar.JANUARY));
        venta.setFechaDoc (fecha (20, Calendar.JANUARY));
        // `del` 10 with `numero` 10 is the value `librosDeComprasYVentasSumanPorColumna` reads
        // back as 10L.
        venta.setDel (10);
        venta.setNumero (10);
        venta.setSerie ("B");
        venta.setDescripcion ("Venta");
        venta.setIdmov (2);
        venta.setCliente (cliente);
        venta.setDocumento (factura);
        venta.setPeriodo (periodo);
        venta.setContribuyente (fondo);
        crear (venta);
        // The root line carries the debe of 500 to bancos; the credit line below hangs from it
        // through `setIdraiz`.
        DetalleVenta raiz = new DetalleVenta ();
        raiz.setVenta (venta);
        raiz.setCuenta (bancos);
        raiz.setDebe (500);
        crear (raiz);
        DetalleVenta dv = new DetalleVenta ();
        dv.setVenta (venta);
        dv.setCuenta (ventas);
        dv.setDetalleasignacion (gravado);
        dv.setIdraiz (raiz);
        dv.setHaber (500);
        crear (dv);
    }

    /**
     * Year is fixed at 2025 and `mes` is a zero-based `Calendar` month constant.
     */
    private static Date fecha (int dia, int mes)
    {
        return new GregorianCalendar (2025, mes, dia).getTime ();
    }

    /** Partida con pares (cuenta, monto): positivo al debe, negativo al haber. */
    private static Partidas partida (Contribuyentes fondo, Periodos periodo, Documentos doc, Date fecha, long numero, TipoPartida tipo, Integer idmov, Object... lineas)
    {
        // `numero` is stored twice (`numero` and `numeroc`), and every partida is marked as a bank
        // operation whatever its type.
        Partidas p = new Partidas ();
        p.setFecha (fecha);
        p.setNumero (numero);
        p.setNumeroc (numero);
        p.setDescripcion ("Partida " + numero);
        p.setTipoPartida (tipo);
        p.setIddocumento (doc);
        p.setIdperiodo (periodo);
        p.setIdcontribuyente (fondo);
        p.setTipoOperacion (TipoOperacion.BANCOS);
        p.setIdmov (idmov);
        crear (p);
        // Reads `lineas` two at a time; an odd count throws ArrayIndexOutOfBoundsException at
        // `lineas[i + 1]`, and a non-`Cuentas` first item a ClassCastException.
        for (int i = 0; i < lineas.length; i += 2)
        {
            DetallePartida d = new DetallePartida ();
            d.setIdpartida (p);
            d.setIdcuenta ((Cuentas) lineas[i]);
            // The sign picks the side: 1000 gives debe 1000, haber 0; -112 gives debe 0, haber
            // 112; zero leaves both sides at 0.
            double monto = ((Number) lineas[i + 1]).doubleValue ();
            d.setDebe (monto > 0 ? monto : 0);
            d.setHaber (monto < 0 ? -monto : 0);
            // Order counts pairs from 1: the third pair (i = 4) gets orden 3.
            d.setOrden ((short) (i / 2 + 1));
            crear (d);
        }
        return p;
    }

    /**
     * The dates double as payment date, and every movement starts in circulation on the
     * `monetaria` account.
     */
    private static void movimiento (long numero, Date fecha, double ingreso, double egreso, TipoDocBanco tipo, Integer idmov)
    {
        MovBanco m = new MovBanco ();
        m.setBanco (monetaria);
        m.setFecha (fecha);
        m.setFechaPago (fecha);
        m.setNumero (numero);
        m.setIngreso (ingreso);
        m.setEgreso (egreso);
        m.setDescripcion ("Movimiento " + numero);
        m.setNombre ("Beneficiario " + numero);
        m.setTipoDocBanco (tipo);
        m.setEstado (TipoEstadoDoc.CIRCULACION);
        m.setIdmov (idmov);
        crear (m);
    }

    /**
     * Only the debe is set, so purchase lines built here are all debits; the 2026 diary test
     * builds its own with a haber line.
     */
    private static void detalleCompra (Compras compra, Cuentas cuenta, DetalleAsignacion asignacion, double monto, int orden)
    {
        DetalleCompra d = new DetalleCompra ();
        d.setCompra (compra);
        d.setCuenta (cuenta);
        d.setDetalleasignacion (asignacion);
        d.setDebe (monto);
        d.setCantidad (0.0);
        d.setOrden ((short) orden);
        crear (d);
    }

    /** Lee los campos pedidos de cada fila de la fuente (una sola vez por fila). */
    private static List<Map<String, Object>> filas (JRDataSource ds, String... campos) throws Exception
    {
        // A `JRDataSource` is consumed as it is read, so each call needs a fresh source; the map
        // keeps the requested field order so whole rows compare with `Map.of`.
        List<Map<String, Object>> lista = new ArrayList<> ();
        while (ds.next ())
        {
            Map<String, Object> fila = new LinkedHashMap<> ();
            for (String c : campos)
            {
                // A design field carrying only the name is enough for the lookup; each field is
                // asked once per row, after `next` has moved to it.
                JRDesignField f = new JRDesignField ();
                f.setName (c);
                fila.put (c, ds.getFieldValue (f));
            }
            lista.add (fila);
        }
        return lista;
    }

    /** Textos impresos del informe, en orden. */
    private static List<String> textos (JasperPrint print)
    {
        // Collects text elements page by page in element order, so `indexOfSubList` on the result
        // checks values printed next to each other.
        List<String> lista = new ArrayList<> ();
        for (JRPrintPage pagina : print.getPages ())
        {
            for (JRPrintElement e : pagina.getElements ())
            {
                if (e instanceof JRPrintText)
                {
                    lista.add (((JRPrintText) e).getFullText ());
                }
            }
        }
        return lista;
    }

    /**
     * January 1 to 31, 2025, the range of all the seeded data; static initialisation sets it
     * before `iniciar` runs.
     */
    private static final Date INI = fecha (1, Calendar.JANUARY), FIN = fecha (31, Calendar.JANUARY);

    @Test
    public void cadaDisenoSeLlenaConSuFuente () throws Exception
    {
        // Suppliers build a new source on each `get`, since a data source can be read only once;
        // the key is the design name passed to `ReporteForm.llenar`.
        Map<String, Supplier<JRDataSource>> informes = new LinkedHashMap<> ();
        informes.put ("BalanceGeneral", () -> new BalanceGeneralDS (INI, FIN, null));
        informes.put ("BalanceMensual", () -> new BalanceMensualDS (INI, FIN, null));
        informes.put ("Bancos", () -> new BancosDS (monetaria, INI, FIN));
        informes.put ("ComprasBancos", () -> new ComprasBancosDS (monetaria, INI, FIN));
        informes.put ("Combustible", () -> new CombustibleDS (INI, FIN));
        informes.put ("CombustibleC", () -> new CombustibleCDS (INI, FIN));
        informes.put ("Comparativo", () -> new ComparativoDS (INI, FIN));
        informes.put ("ComprasporNit", () -> new ComprasporNitDS (INI, FIN));
        informes.put ("Conciliacion", () -> new ConciliacionDS (monetaria, INI, FIN));
        informes.put ("CostoProduccion", () -> new CostoProduccionDS (INI, FIN, null));
        informes.put ("CostosGastos", () -> new CostosGastosDS ());
        informes.put ("CuentasporCompra", () -> new CuentasporCompraDS (INI, FIN));
        informes.put ("EstadoResultados", () -> new EstadoResultadosDS (INI, FIN, null));
        informes.put ("Gastos", () -> new GastosDS (INI, FIN, null));
        informes.put ("LibroCompras", () -> new LibroComprasDS (INI, FIN));
        informes.put ("LibroCompras_Resumen", () -> new LibroCompras_ResumenDS (INI, FIN));
        informes.put ("LibroDetalleVentas", () -> new LibroDetalleVentasDS (INI, FIN));
        informes.put ("LibroDiarioCompras", () -> new LibroDiarioComprasDS (INI, FIN));
        informes.put ("LibroDiario", () -> new LibroDiarioDS (INI, FIN, null, 0));
        informes.put ("LibroDiarioVentas", () -> new LibroDiarioVentasDS (INI, FIN, TipoOperacion.VENTAS));
        informes.put ("LibroMayor", () -> new LibroMayorDS (INI, FIN, null));
        informes.put ("LibroVentas", () -> new LibroVentasDS (INI, FIN));
        informes.put ("LibroVentasF", () -> new LibroVentasFDS (INI, FIN));
        informes.put ("LibroVentas_Resumen", () -> new LibroVentas_ResumenDS (INI, FIN));
        List<String> fallas = new ArrayList<> ();
        // Failures are collected rather than thrown so one run reports every broken design, in the
        // map's insertion order.
        for (Map.Entry<String, Supplier<JRDataSource>> e : informes.entrySet ())
        {
            try
            {
                JasperPrint print = ReporteForm.llenar (e.getKey (), e.getValue ().get ());
                assertFalse (e.getKey (), print.getPages ().isEmpty ());
            }
            catch (Throwable ex)
            {
                ex.printStackTrace ();
                fallas.add (e.getKey () + ": " + ex);
            }
        }
        // The message lists each failing design with its exception, one per line.
        assertEquals (String.join ("\n", fallas), 0, fallas.size ());
    }

    @Test
    public void balanceYResultadosCuadran () throws Exception
    {
        // Only the last row is checked: it carries the period result.
        List<Map<String, Object>> balance = filas (new BalanceGeneralDS (INI, FIN, null), "codigo", "saldo", "total", "resultado", "leyenda");
        
        Map<String, Object> ultima = balance.get (balance.size () - 1);
        // 400 is ventas 500 minus gastos 100; the opening entry has no result accounts.
        assertEquals (400.0, (Double) ultima.get ("resultado"), 0.001);
        assertEquals ("EXCEDENTE", ultima.get ("leyenda")); // contribuyente NO_AFECTO
        List<Map<String, Object>> resultados = filas (new EstadoResultadosDS (INI, FIN, null), "codigo", "saldo", "ingresos", "costos", "resultado");
        
        // The first income-statement row carries the 500 credited to 4101 on January 20.
        assertEquals (500.0, (Double) resultados.get (0).get ("ingresos"), 0.001);
    }

    @Test
    public void mayorLlevaSaldoCorrido () throws Exception
    {
        // Only the 1101 rows are kept, so other accounts' balances do not enter the list.
        List<Map<String, Object>> mayor = filas (new LibroMayorDS (INI, FIN, null), "codigo", "debe", "haber", "saldo");
        
        List<Double> saldos = new ArrayList<> ();
        for (Map<String, Object> f : mayor)
        {
            if ("1101".equals (f.get ("codigo")))
            {
                saldos.add ((Double) f.get ("saldo"));
            }
        }
        // The running balance traces the opening 1000, then 1000 - 112 = 888 after the cheque,
        // then 888 + 500 = 1388 after the deposit.
        assertEquals (List.of (1000.0, 888.0, 1388.0), saldos);
    }

    @Test
    public void librosDeComprasYVentasSumanPorColumna () throws Exception
    {
        List<Map<String, Object>> compras = filas (new LibroComprasDS (INI, FIN), "numero", "nit", "exento", "bienes", "servicios", "iva", "otros");
        
        assertEquals (1, compras.size ());
        assertEquals (12.0, (Double) compras.get (0).get ("iva"), 0.001);
        // Bienes and servicios are summed so the check holds whichever column the 100 base lands
        // in.
        assertEquals (100.0, (Double) compras.get (0).get ("bienes") + (Double) compras.get (0).get ("servicios"), 0.001);
        List<Map<String, Object>> ventas = filas (new LibroVentasDS (INI, FIN), "del", "al", "exento", "bienes", "servicios", "iva", "otros");
        
        assertEquals (1, ventas.size ());
        assertEquals (500.0, (Double) ventas.get (0).get ("bienes") + (Double) ventas.get (0).get ("servicios"), 0.001);
        // `del` comes back as a Long, hence 10L rather than 10.
        assertEquals (10L, ventas.get (0).get ("del"));
    }

    @Test
    public void conciliacionYBancos () throws Exception
    {
        // One row per bank movement: the egress of 112 and the ingress of 500.
        List<Map<String, Object>> bancosRep = filas (new BancosDS (monetaria, INI, FIN), "numero", "ingresos", "egresos", "saldo");
        
        assertEquals (2, bancosRep.size ());
        List<Map<String, Object>> conc = filas (new ConciliacionDS (monetaria, INI, FIN), "numero", "ingresos", "egresos", "saldo", "saldoTB", "estado");
        
        assertFalse (conc.isEmpty ());
    }

    @Test
    public void informesDeTablaCarganEImprimen () throws Exception
    {
        MayorTM mayor = new MayorTM ();
        ComprasTM compras = new ComprasTM ();
        VentasTM ventas = new VentasTM ();
        ComprasConsTM cons = new ComprasConsTM ();
        BitacoraTM bitacora = new BitacoraTM ();
        final ReporteTablaForm[] form = new ReporteTablaForm[1];
        // The form is built on the event thread; the row count checked next shows that building it
        // already ran `mayor::cargarDatos` over `INI`..`FIN`.
        Prueba.enEdt (() -> form[0] = new ReporteTablaForm ("Mayor", mayor, mayor::cargarDatos, INI, FIN));
        // At least the nine rows seen in `mayorTomaElSaldoInicialDeSuCuenta`; six is a floor, not
        // an exact count.
        assertTrue (mayor.getRowCount () >= 6);
        compras.cargarDatos (INI, FIN);
        ventas.cargarDatos (INI, FIN);
        cons.cargarDatos (INI, FIN);
        bitacora.cargarDatos (INI, FIN);
        assertEquals (1, compras.getRowCount ());
        assertEquals (1, ventas.getRowCount ());
        assertEquals (1, cons.getRowCount ());
        // Table-model reports have no design file; they print straight from the form's `JTable`.
        JasperPrint print = ReporteForm.llenarTabla (form[0].getTabla (), "Mayor", "Enero");
        assertFalse (print.getPages ().isEmpty ());
    }

    @Test
    public void menuTieneCadaInforme () throws Exception
    {
        final MainForm[] principal = new MainForm[1];
        Prueba.enEdt (() -> principal[0] = new MainForm ());
        // Names ending in "TM" are table models reached from the menu but printed without a design
        // file, so the file check below excuses them.
        for (String nombre : new String[] { "BalanceGeneral", "BalanceMensual", "Bancos", "ComprasBancos", "Combustible", "CombustibleC",
            "Comparativo", "ComprasporNit", "Conciliacion", "CostoProduccion", "CostosGastos", "CuentasporCompra", "EstadoResultados", "Gastos",
            "LibroCompras", "LibroCompras_Resumen", "LibroDetalleVentas", "LibroDiarioCompras", "LibroDiario", "LibroDiarioVentas", "LibroMayor",
            "LibroVentas", "LibroVentasF", "LibroVentas_Resumen", "BitacoraTM", "ComprasConsTM", "ComprasTM", "MayorTM", "VentasTM" })
        {
            assertNotNull (nombre, Prueba.opcion (principal[0].jMenuBar, nombre));
            // `jMenuBar` is read directly from the form; `opcion` looks three menu levels deep for
            // an item with this name.
            assertTrue (nombre, ReporteForm.getArchivo (nombre).exists () || nombre.endsWith ("TM"));
        }
    }

    @Test
    public void comparativoImprimeElMontoEnSuLinea () throws Exception
    {
        // The expected run has the code, the name indented by five spaces, then a 0.00 column
        // before the amount.
        List<String> t = textos (ReporteForm.llenar ("Comparativo", new ComparativoDS (INI, FIN)));
        assertTrue (t.toString (), Collections.indexOfSubList (t, List.of ("4101", "     Ventas", "0.00", "500.00")) >= 0);
        assertTrue (t.toString (), Collections.indexOfSubList (t, List.of ("5101", "     Gastos Generales", "0.00", "100.00")) >= 0);
    }

    @Test
    public void bancosImprimeIngresoYSaldoEnSuLinea () throws Exception
    {
        List<String> t = textos (ReporteForm.llenar ("Bancos", new BancosDS (monetaria, INI, FIN)));
        // From zero, the cheque gives 0 - 112 = -112 and the deposit then -112 + 500 = 388;
        // "saldo:" followed by 388.00 is the closing line.
        assertTrue (t.toString (), Collections.indexOfSubList (t, List.of ("0.00", "112.00", "-112.00")) >= 0);
        assertTrue (t.toString (), Collections.indexOfSubList (t, List.of ("500.00", "0.00", "388.00")) >= 0);
        assertTrue (t.toString (), Collections.indexOfSubList (t, List.of ("saldo:", "388.00")) >= 0);
        t = textos (ReporteForm.llenar ("Conciliacion", new ConciliacionDS (monetaria, INI, FIN)));
        assertTrue (t.toString (), Collections.indexOfSubList (t, List.of ("500.00", "0.00", "388.00")) >= 0);
    }

    @Test
    public void comprasBancosImprimeBaseEIva () throws Exception
    {
        // Base 100 and IVA 12 of the compra linked by `idmov` 1, printed side by side.
        List<String> t = textos (ReporteForm.llenar ("ComprasBancos", new ComprasBancosDS (monetaria, INI, FIN)));
        assertTrue (t.toString (), Collections.indexOfSubList (t, List.of ("100.00", "12.00")) >= 0);
    }

    @Test
    public void mayorImpresoNoSumaElSaldo () throws Exception
    {
        MayorTM mayor = new MayorTM ();
        final ReporteTablaForm[] form = new ReporteTablaForm[1];
        Prueba.enEdt (() -> form[0] = new ReporteTablaForm ("Mayor", mayor, mayor::cargarDatos, INI, FIN));
        // Debe totals are 1000 + 1000 + 100 + 12 + 500 = 2,612 and haber 112 + 500 = 612; the last
        // line's balance 100.00 is account 5101.
        List<String> t = textos (ReporteForm.llenarTabla (form[0].getTabla (), "Mayor", "Enero"));
        // ultima linea (saldo 100.00) y los totales de Deber y Haber: ni el saldo ni el numero de partida se suman
        assertEquals (List.of ("100.00", "2,612.00", "612.00", "TOTAL"), t.subList (t.size () - 4, t.size ()));
    }

    @Test
    public void bitacoraMuestraLaHoraDe24 () throws Exception
    {
        Bitacora b = new Bitacora ();
        b.setFecha (INI);
        // Only the time of day matters, so the date part is the 1970 epoch day; 16:40 tells a
        // 24-hour clock apart from 04:40.
        b.setHora (new GregorianCalendar (1970, Calendar.JANUARY, 1, 16, 40).getTime ());
        b.setDescripcion ("Ingreso");
        crear (b);
        BitacoraTM bitacora = new BitacoraTM ();
        bitacora.cargarDatos (INI, FIN);
        // Row 0 is this entry; column 1 holds the formatted time.
        assertEquals ("16:40:00", bitacora.getValueAt (0, 1));
    }

    @Test
    public void libroDiarioDeVentasImprimeLaDescripcionEntera () throws Exception
    {
        JasperPrint print = ReporteForm.llenar ("LibroDiarioVentas", new LibroDiarioVentasDS (INI, FIN, TipoOperacion.VENTAS));
        // Looks only on the first page; `get` fails the test if no text starts with "Por venta
        // de:".
        JRPrintText descripcion = print.getPages ().get (0).getElements ().stream ().filter (e -> e instanceof JRPrintText)
            .map (e -> (JRPrintText) e).filter (e -> e.getFullText ().startsWith ("Por venta de:")).findFirst ().get ();
        assertTrue (descripcion.getFullText (), descripcion.getFullText ().contains ("Consumidor Final"));
        // JasperReports leaves the truncate index null when the whole text fit in its field.
        assertNull (descripcion.getFullText (), descripcion.getTextTruncateIndex ());
    }

    // ------------------------------------------------------------------ datos propios en un periodo nuevo (2026)

    /** Deja en la sesion un periodo nuevo (2026), para que los datos de la prueba no cambien los de enero de 2025. */
    private static Periodos periodoNuevo ()
    {
        // The old period is returned for the caller's `finally`; each call creates another 2026
        // period row.
        Periodos antes = Sesion.getInstance ().getPeriodo ();
        Sesion.getInstance ().setPeriodo (Prueba.periodo (2026));
        return antes;
    }

    private static final Date MARZO = new GregorianCalendar (2026, Calendar.MARCH, 2).getTime ();

    private static <T> T primero (Class<T> clase, java.util.function.Predicate<T> condicion)
    {
        return Prueba.todos (clase).stream ().filter (condicion).findFirst ().get ();
    }

    /** Venta del 2 de marzo de 2026 de numero facturas desde del, con pares (renglon, monto) al haber. */
    private static void venta (long del, long numero, Object... lineas)
    {
        Ventas venta = new Ventas ();
        venta.setFecha (MARZO);
        venta.setFechaDoc (MARZO);
        // `del` is the first invoice and `numero` the count: `venta (1, 3, ...)` covers invoices 1
        // to 3.
        venta.setDel (del);
        venta.setNumero (numero);
        venta.setSerie ("C");
        venta.setCliente (primero (Clientes.class, c -> true));
        venta.setDocumento (primero (Documentos.class, d -> true));
        venta.setPeriodo (Sesion.getInstance ().getPeriodo ());
        venta.setContribuyente (Sesion.getInstance ().getContribuyente ());
        crear (venta);
        // Root line with no amount set; the credit lines below hang from it, all posted to bancos.
        DetalleVenta raiz = new DetalleVenta ();
        raiz.setVenta (venta);
        raiz.setCuenta (bancos);
        crear (raiz);
        // Pairs are (renglon, amount), each credited; an odd count fails at `lineas[i + 1]`.
        for (int i = 0; i < lineas.length; i += 2)
        {
            DetalleVenta d = new DetalleVenta ();
            d.setVenta (venta);
            d.setCuenta (bancos);
            d.setDetalleasignacion ((DetalleAsignacion) lineas[i]);
            d.setIdraiz (raiz);
            d.setHaber (((Number) lineas[i + 1]).doubleValue ());
            crear (d);
        }
    }

    @Test
    public void librosDeVentasClasificanCadaLineaIgualEnSuFila () throws Exception
    {
        Periodos antes = periodoNuevo ();
        try
        {
            Asignaciones asignacion = Prueba.asignacion ("Ventas 2026", TipoOperacion.VENTAS);
            DetalleAsignacion producto = Prueba.renglon (asignacion, 1, "Producto", TipoAsignacion.GRAVADO, "MONTO");
            DetalleAsignacion servicio = Prueba.renglon (asignacion, 2, "Servicio", TipoAsignacion.GRAVADO, "MONTO");
            // facturas 1 a 3 (un servicio y un producto) y la factura 4 (un producto), del mismo dia
            venta (1, 3, servicio, 50, producto, 100);
            venta (4, 1, producto, 10);
            // Both sales fall on one day, so the day row spans invoices 1 to 4, with bienes 100 +
            // 10 = 110 and servicios 50.
            Map<String, Object> dia = Map.of ("del", 1L, "al", 4L, "bienes", 110.0, "servicios", 50.0);
            assertEquals (List.of (dia), filas (new LibroVentasDS (MARZO, MARZO), "del", "al", "bienes", "servicios"));
            assertEquals (List.of (dia), filas (new LibroVentasFDS (MARZO, MARZO), "del", "al", "bienes", "servicios"));
            // The detail book keeps one row per sale: 1 to 3 with 100 and 50, then 4 to 4 with 10
            // and 0.
            assertEquals (List.of (Map.of ("del", 1L, "al", 3L, "bienes", 100.0, "servicios", 50.0), Map.of ("del", 4L, "al", 4L, "bienes", 10.0, "servicios", 0.0)),
                filas (new LibroDetalleVentasDS (MARZO, MARZO), "del", "al", "bienes", "servicios"));
            VentasTM tabla = new VentasTM ();
            tabla.cargarDatos (MARZO, MARZO);
            // Maps column 3 (first invoice) to column 4 (last invoice): first + count - 1 gives 1
            // to 3 and 4 to 4.
            Map<Object, Object> al = new java.util.HashMap<> ();
            for (int r = 0; r < tabla.getRowCount (); r++)
            {
                al.put (tabla.getValueAt (r, 3), tabla.getValueAt (r, 4));
            }
            assertEquals (Map.of (1L, 3L, 4L, 4L), al);
        }
        finally
        {
            Sesion.getInstance ().setPeriodo (antes);
        }
    }

    @Test
    public void libroDiarioDeComprasPoneElDebeAntesDelHaberEnCadaPartida () throws Exception
    {
        Periodos antes = periodoNuevo ();
        try
        {
            Cuentas gasto = primero (Cuentas.class, c -> "5101".equals (c.getCodigo ()));
            Cuentas iva = primero (Cuentas.class, c -> "1201".equals (c.getCodigo ()));
            List<String> esperado = new ArrayList<> ();
            // once compras con el pago (al haber) como primera linea: un mes con mas de 32 lineas
            for (int n = 1; n <= 11; n++)
            {
                Compras compra = new Compras ();
                compra.setFecha (MARZO);
                compra.setFechaDoc (MARZO);
                compra.setNumero (n);
                compra.setSerie ("A");
                compra.setTipoPago (TipoPago.values ()[0]);
                compra.setTipoCompra (TipoCompra.COMPRA);
                compra.setIdproveedor (primero (Proveedores.class, p -> true));
                compra.setIddocumento (primero (Documentos.class, d -> true));
                compra.setIdperiodo (Sesion.getInstance ().getPeriodo ());
                compra.setIdcontribuyente (Sesion.getInstance ().getContribuyente ());
                crear (compra);
                // The payment credit comes first in stored order, so the report cannot just follow
                // `orden` to put debits first.
                Object[] lineas = { bancos, -112, gasto, 100, iva, 12 };
                for (int i = 0; i < lineas.length; i += 2)
                {
                    DetalleCompra d = new DetalleCompra ();
                    d.setCompra (compra);
                    d.setCuenta ((Cuentas) lineas[i]);
                    // The literals autobox to Integer, hence the cast; -112 gives debe 0 and haber
                    // 112.
                    d.setDebe (Math.max ((Integer) lineas[i + 1], 0));
                    d.setHaber (Math.max (-(Integer) lineas[i + 1], 0));
                    d.setCantidad (0.0);
                    d.setOrden ((short) (i / 2 + 1));
                    crear (d);
                }
                // Per compra the IVA and expense debits come before the bank credit; the rows
                // carry the compra number as `partidas_numero`. Eleven compras make 33 lines.
                esperado.addAll (List.of (n + " 1201", n + " 5101", n + " 1101"));
            }
            List<String> orden = new ArrayList<> ();
            for (Map<String, Object> f : filas (new LibroDiarioComprasDS (MARZO, MARZO), "partidas_numero", "cuentas_codigo"))
            {
                orden.add (f.get ("partidas_numero") + " " + f.get ("cuentas_codigo"));
            }
            // One list comparison checks the debit-before-credit order in all eleven entries at
            // once.
            assertEquals (esperado, orden);
        }
        finally
        {
            Sesion.getInstance ().setPeriodo (antes);
        }
    }

    @Test
    public void balanceSumaElUltimoGrupoDeUnaSolaCuenta () throws Exception
    {
        Periodos antes = periodoNuevo ();
        // Created outside `try` so the `finally` can move it back to level 1 even when the test
        // fails.
        NivelesTipoCuenta detalle = Prueba.nivel (2, "00");
        try
        {
            Contribuyentes fondo = bancos.getIdcontribuyente ();
            Cuentas activos = Prueba.cuenta ("19", "Otros Activos", bancos.getIdtipo (), bancos.getIdnivel (), null, fondo);
            Cuentas capital = Prueba.cuenta ("29", "Otro Capital", primero (telbelix.ent.TipoCuenta.class, t -> "2".equals (t.getCodigo ())), bancos.getIdnivel (), null, fondo);
            // Caja and Aportes are level-2 children of the level-1 groups 19 and 29, each group
            // having only one account.
            Cuentas caja = Prueba.cuenta ("1901", "Caja", activos.getIdtipo (), detalle, activos, fondo);
            Cuentas aporte = Prueba.cuenta ("2901", "Aportes", capital.getIdtipo (), detalle, capital, fondo);
            // A March 2026 entry of 300, debit Caja and credit Aportes, outside January 2025.
            partida (fondo, Sesion.getInstance ().getPeriodo (), primero (Documentos.class, d -> true), MARZO, 1, TipoPartida.NORMAL, null, caja, 300, aporte, -300);
            List<Map<String, Object>> balance = filas (new BalanceGeneralDS (MARZO, MARZO, null), "nombre", "saldo");
            assertEquals (List.of ("Otros Activos", "Caja", "SUMA Otros Activos", "Otro Capital", "Aportes", "SUMA Otro Capital"),
                balance.stream ().map (f -> f.get ("nombre")).collect (java.util.stream.Collectors.toList ()));
            // Index 5 is "SUMA Otro Capital", whose total must carry the group's single child of
            // 300.
            assertEquals (300.0, (Double) balance.get (5).get ("saldo"), 0.001);
        }
        finally
        {
            Sesion.getInstance ().setPeriodo (antes);
            // Moving level 2 back to 1 keeps the Comparativo expectations of other tests valid
            // when they run after this one.
            detalle.setNivel ((short) 1); // el Comparativo toma el nivel mas alto de todos
            telbelix.com.DBM.getJpaController (NivelesTipoCuenta.class).edit (detalle);
        }
    }

    @Test
    public void gastosSoloDelRangoYTipoPedidos () throws Exception
    {
        // la venta del 20 de enero; la apertura no tiene cuentas de resultados
        assertEquals (List.of (Map.of ("codigo", "C01", "monto", 500.0)), filas (new GastosDS (fecha (16, Calendar.JANUARY), FIN, null), "codigo", "monto"));
        // Over the whole month with only opening entries, the taxpayer still gets a row, with 0.0.
        assertEquals (List.of (Map.of ("codigo", "C01", "monto", 0.0)), filas (new GastosDS (INI, FIN, TipoPartida.APERTURA), "codigo", "monto"));
    }

    @Test
    public void mayorTomaElSaldoInicialDeSuCuenta () throws Exception
    {
        MayorTM mayor = new MayorTM ();
        // Starting on January 2 leaves the January 1 opening before the range, so its 1000 must
        // come in as the starting balance.
        mayor.cargarDatos (fecha (2, Calendar.JANUARY), FIN);
        List<Object> saldos = new ArrayList<> ();
        for (int r = mayor.getRowCount () - 1; r >= 0; r--) // de abajo hacia arriba, como al subir por la tabla
        {
            // Inserting at index 0 while reading upward leaves `saldos` in row order, top to
            // bottom.
            saldos.add (0, mayor.getValueAt (r, 7));
        }
        // 1101 (inicial 1000), 1201, 4101 y 5101
        assertEquals (List.of (1000.0, 888.0, 1388.0, 0.0, 12.0, 0.0, 500.0, 0.0, 100.0), saldos);
    }
}
