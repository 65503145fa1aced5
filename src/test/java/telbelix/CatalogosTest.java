/*
 * Exercises the catalogue table models and the ListDetailForm screens against a database opened
 * once for the whole class. Tests either drive a model directly (cargarDatos, filling the last
 * row, then Save) or open a screen from the main menu and call guardar. The database and the
 * static MainForm are shared between tests, so data one test leaves behind changes what the others
 * count. Some tests therefore delete what they create, and the comment on
 * comboConservaElValorDeLaFila describes the order the tests rely on.
 */
package telbelix;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import nescer.table.enu.DataState;
import nescer.table.frm.ListDetailForm;
import nescer.table.mod.DynamicTableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static telbelix.Prueba.todos;

import telbelix.com.DBM;
import telbelix.ent.Asignaciones;
import telbelix.ent.Bancos;
import telbelix.ent.Contribuyentes;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.Entidades;
import telbelix.ent.MovTransaccion;
import telbelix.ent.Periodos;
import telbelix.ent.Propiedades;
import telbelix.ent.SaldoBanco;
import telbelix.ent.SaldoInicial;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoC;
import telbelix.enu.TipoEstado;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoGrupo;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPropiedad;
import telbelix.frm.MainForm;
import telbelix.tbm.BancosTableModel;
import telbelix.tbm.ContribuyentesTableModel;
import telbelix.tbm.EmpresasTableModel;
import telbelix.tbm.PeriodosTableModel;
import telbelix.tbm.PropiedadesSistemaTableModel;
import telbelix.tbm.PropiedadesTableModel;
import telbelix.tbm.ReportesTableModel;

public class CatalogosTest
{
    /**
     * This is created the first time abrir is called and then reused, so every screen opened
     * through abrir hangs from the same window.
     */
    private static MainForm principal;

    @BeforeClass
    public static void iniciar () throws Exception
    {
        Prueba.abrirBase ();
    }

    /**
     * Each argument goes to the column with the same position. Null arguments are skipped, so
     * those cells keep whatever the model already has; for example fila(m, 3, "A", null, 5) sets
     * only columns 0 and 2 of row 3.
     */
    private static void fila (DynamicTableModel modelo, int fila, Object... valores)
    {
        for (int c = 0; c < valores.length; c++)
        {
            if (valores[c] != null)
            {
                modelo.setValueAt (valores[c], fila, c);
            }
        }
    }

    /**
     * Abre el catalogo desde el menu, como lo hace una persona.
     */
    private static ListDetailForm abrir (String opcion) throws Exception
    {
        // The array carries the form found on the event thread back to the test thread.
        final ListDetailForm[] form = new ListDetailForm[1];
        Prueba.enEdt (() -> {
            if (principal == null)
            {
                principal = new MainForm ();
                principal.configurarRibbon ();
                principal.setSize (1100, 750);
                principal.setVisible (true);
            }
            Prueba.opcion (principal.jMenuBar, opcion).doClick ();
            // After the menu click, the form to return is whatever the main window reports as its
            // active form.
            form[0] = (ListDetailForm) principal.getFormActivo ();
        });
        return form[0];
    }

    private static Contribuyentes contribuyente (String codigo, String nit)
    {
        ContribuyentesTableModel modelo = new ContribuyentesTableModel ();
        modelo.cargarDatos ();
        // The last row is used as the place to type a new contribuyente, so filling it and saving
        // inserts one record.
        int ultima = modelo.getRowCount () - 1;
        // The columns are code, name, business name, NIT, city and the first TipoC value.
        fila (modelo, ultima, codigo, "Nombre " + codigo, "Razon " + codigo, nit, "Ciudad", TipoC.values ()[0]);
        modelo.Save ();
        return (Contribuyentes) modelo.getRow (ultima);
    }

    @Test
    public void contribuyentesYEmpresas () throws Exception
    {
        // This test expects the Contribuyentes table to be empty when it starts, because it reads
        // element 0 and later expects a count of 1.
        Contribuyentes c = contribuyente ("C01", "1234-5");
        assertNotNull (c.getIdcontribuyente ());
        assertEquals (TipoFondo.CONTRIBUYENTE, todos (Contribuyentes.class).get (0).getTipo ());
        // A second contribuyente with the same NIT must be refused with a message containing "ya
        // existe", and the count must stay at one.
        String mensaje = Prueba.mensajeDe (() -> contribuyente ("C02", "1234-5"));
        assertTrue (mensaje, mensaje.contains ("ya existe"));
        assertEquals (1, todos (Contribuyentes.class).size ());

        EmpresasTableModel empresas = new EmpresasTableModel ();
        empresas.cargarDatos ();
        int ultima = empresas.getRowCount () - 1;
        // The first column is the parent contribuyente. Name and address are set, and the two null
        // columns keep their defaults.
        fila (empresas, ultima, c, "E01", "Sucursal", null, null, "Zona 1");
        empresas.Save ();
        Contribuyentes empresa = todos (Contribuyentes.class).stream ().filter (x -> "E01".equals (x.getCodigo ())).findFirst ().get ();
        // The branch is stored as a Contribuyentes row that carries the parent's NIT and points to
        // it through idraiz.
        assertEquals ("1234-5", empresa.getNit ());
        assertEquals (c.getIdcontribuyente (), empresa.getIdraiz ().getIdcontribuyente ());

        ContribuyentesTableModel modelo = new ContribuyentesTableModel ();
        modelo.cargarDatos ();
        modelo.removeRow (0);
        // After the branch exists, removing row 0 and saving is expected to be refused with
        // exactly this message.
        assertEquals ("El Contribuyente no puede ser eliminado", Prueba.mensajeDe (() -> modelo.Save ()));
    }

    /**
     * Desde el menu, con contribuyentes guardados: Empresas guarda el nombre cambiado de una empresa y su eliminacion.
     */
    @Test
    public void empresasGuardaCambioYEliminacion () throws Exception
    {
        Contribuyentes fondo = Prueba.contribuyente ();
        final ListDetailForm[] form = new ListDetailForm[1];
        Prueba.enEdt (() -> {
            MainForm principal = new MainForm ();
            Prueba.opcion (principal.jMenuBar, "EmpresasTableModel").doClick ();
            // Here the screen is found by searching the new window's components for a
            // ListDetailForm, not through getFormActivo.
            form[0] = Prueba.componente (principal, c -> c instanceof ListDetailForm);
        });
        DynamicTableModel empresas = form[0].getModel ();
        int nueva = empresas.getRowCount () - 1;
        Prueba.enEdt (() -> {
            // The first guardar inserts E05. The name in column 2 is then changed on the same row,
            // so the second save has to update the record it has just inserted.
            fila (empresas, nueva, fondo, "E05", "Sucursal", null, null, "Zona 5");
            form[0].guardar ();
            empresas.setValueAt ("Sucursal Norte", nueva, 2);
        });
        // This save is queued with invokeLater rather than called directly.
        SwingUtilities.invokeLater (form[0]::guardar);
        Prueba.enEdt (() -> { });
        assertEquals ("Sucursal Norte", todos (Contribuyentes.class).stream ().filter (x -> "E05".equals (x.getCodigo ())).findFirst ().get ().getNombre ());
        // eliminar is queued rather than run and waited on. The YES_OPTION is then supplied
        // through Prueba.responder for the confirmation it shows.
        SwingUtilities.invokeLater (() -> {
            Prueba.tablas (form[0]).get (0).setRowSelectionInterval (nueva, nueva);
            form[0].eliminar ();
        });
        Prueba.responder (JOptionPane.YES_OPTION);
        Prueba.enEdt (form[0]::guardar);
        assertTrue (todos (Contribuyentes.class).stream ().noneMatch (x -> "E05".equals (x.getCodigo ())));
        // las demas pruebas cuentan los contribuyentes
        DBM.getJpaController (Contribuyentes.class).destroy (fondo.getIdcontribuyente ());
    }

    @Test
    public void periodoTerminaUnAnoMenosUnDiaDespues () throws Exception
    {
        PeriodosTableModel modelo = new PeriodosTableModel ();
        modelo.cargarDatos ();
        int ultima = modelo.getRowCount () - 1;
        // Only the start date is given, in column 0 of the new-entry row. The assertion below
        // expects 1 Jan 2026 to give an end date of 31 Dec 2026.
        modelo.setValueAt (new GregorianCalendar (2026, Calendar.JANUARY, 1).getTime (), ultima, 0);
        modelo.Save ();
        Periodos periodo = todos (Periodos.class).get (0);
        // Wrapping the stored end date in a plain java.util.Date makes equals compare only the
        // millisecond values of the two dates.
        assertEquals (new GregorianCalendar (2026, Calendar.DECEMBER, 31).getTime (), new Date (periodo.getFechaFin ().getTime ()));
        modelo.cargarDatos ();
        // The expected count of 2 is the saved period plus the empty new-entry row.
        assertEquals (2, modelo.getRowCount ());
    }

    @Test
    public void bancoGuardaSuSaldoInicialPorPeriodo () throws Exception
    {
        Periodos periodo = Prueba.periodo (2025);
        // The bank's opening balance is stored against the session period, so that period is set
        // before the bank is saved.
        Sesion.getInstance ().setPeriodo (periodo);
        Entidades entidad = Prueba.entidad ("Banco Uno");

        BancosTableModel modelo = new BancosTableModel ();
        modelo.cargarDatos ();
        int ultima = modelo.getRowCount () - 1;
        // Column 3 holds the opening balance of 150.0. Saving the bank is expected to create
        // exactly one SaldoInicial row, linked to the 2025 period.
        fila (modelo, ultima, entidad, "Cuenta Monetaria", "001-2", 150.0, null, null, TipoEstado.HABILITADO);
        modelo.Save ();
        List<SaldoInicial> saldos = todos (SaldoInicial.class);
        assertEquals (1, saldos.size ());
        assertEquals (150.0, saldos.get (0).getSaldo (), 0.001);
        assertEquals (periodo.getIdperiodo (), saldos.get (0).getIdperiodo ().getIdperiodo ());

        modelo = new BancosTableModel ();
        modelo.cargarDatos ();
        // Changing the balance to 200.0 must update that same SaldoInicial row, with the count
        // staying at one. A reload must also show 200.0 on the bank itself.
        modelo.setValueAt (200.0, 0, 3);
        modelo.Save ();
        assertEquals (1, todos (SaldoInicial.class).size ());
        assertEquals (200.0, todos (SaldoInicial.class).get (0).getSaldo (), 0.001);
        modelo.cargarDatos ();
        assertEquals (200.0, ((Bancos) modelo.getRow (0)).getSaldo (), 0.001);
    }

    @Test
    public void propiedadesEnSuGrupo () throws Exception
    {
        PropiedadesTableModel usuario = new PropiedadesTableModel ();
        usuario.cargarDatos ();
        // Each of the three models writes to the same Propiedades table. The checks below expect
        // each row to be stored under the grupo of the screen that saved it.
        fila (usuario, usuario.getRowCount () - 1, "IVA", "0.12", TipoPropiedad.CONSTANTE);
        usuario.Save ();
        ReportesTableModel reportes = new ReportesTableModel ();
        reportes.cargarDatos ();
        fila (reportes, reportes.getRowCount () - 1, "LibroDiario", "/tmp/libro.jasper");
        reportes.Save ();
        PropiedadesSistemaTableModel sistema = new PropiedadesSistemaTableModel ();
        sistema.cargarDatos ();
        int empresa = -1;
        // The system screen shows a label in column 0 and the value in column 1, so the row is
        // found by the label "Nombre de la Empresa". The value is then stored under the
        // descripcion "empresa".
        for (int i = 0; i < sistema.getRowCount (); i++)
        {
            if ("Nombre de la Empresa".equals (sistema.getValueAt (i, 0)))
            {
                empresa = i;
            }
        }
        sistema.setValueAt ("Mi Empresa", empresa, 1);
        sistema.Save ();
        for (Propiedades p : todos (Propiedades.class))
        {
            // Any descripcion not listed in this switch is ignored, so properties left by other
            // tests do not affect the result.
            switch (p.getDescripcion ())
            {
                case "IVA": assertEquals (TipoGrupo.USUARIO, p.getTipoGrupo ()); break;
                case "LibroDiario": assertEquals (TipoGrupo.REPORTE, p.getTipoGrupo ()); break;
                case "empresa": assertEquals ("Mi Empresa", p.getValor ()); break;
            }
        }
    }

    /**
     * Dos arranques dejan una fila de cada dato del sistema, y el valor que se le da es el que lee el arranque siguiente.
     */
    @Test
    public void datosDelSistemaSinRepetirse () throws Exception
    {
        // The private constructor is called through reflection so the start-up work runs again
        // without restarting the application. After that, "empresa" and "reportespath" must each
        // still exist as a single row.
        Constructor<Sistema> arranque = Sistema.class.getDeclaredConstructor ();
        arranque.setAccessible (true);
        arranque.newInstance ();
        assertEquals (1, todos (Propiedades.class).stream ().filter (p -> "empresa".equals (p.getDescripcion ())).count ());
        List<Propiedades> rutas = todos (Propiedades.class).stream ().filter (p -> "reportespath".equals (p.getDescripcion ())).toList ();
        assertEquals (1, rutas.size ());
        rutas.get (0).setValor ("/tmp/informes");
        DBM.getJpaController (Propiedades.class).edit (rutas.get (0));
        // A value edited in the database must be the one a later construction reads back through
        // getReportesPath.
        assertEquals ("/tmp/informes", arranque.newInstance ().getReportesPath ());
    }

    @Test
    public void asignacionConSuDetalle () throws Exception
    {
        DynamicTableModel lista = new DynamicTableModel (Asignaciones.class, DBM.getDataBaseManager ());
        DynamicTableModel detalle = new DynamicTableModel (DetalleAsignacion.class, DBM.getDataBaseManager ());
        final ListDetailForm[] form = new ListDetailForm[1];
        Prueba.enEdt (() -> {
            // Rows of the detail model are linked to the header through the idasignacion key named
            // here.
            form[0] = new ListDetailForm ("Asignaciones", lista, detalle, "idasignacion");
            lista.setValueAt ("Compras locales", 0, lista.findColumn ("descripcion"));
            lista.setValueAt (TipoOperacion.COMPRAS, 0, lista.findColumn ("tipo"));
            form[0].guardar ();
        });
        Asignaciones asignacion = todos (Asignaciones.class).get (0);
        assertEquals ("Compras locales", asignacion.getDescripcion ());
        Prueba.enEdt (() -> {
            int ultima = detalle.getRowCount () - 1;
            // Detail columns are found by name, and the new detail row is the last one, filled
            // after the header has been saved.
            detalle.setValueAt ((short) 1, ultima, detalle.findColumn ("orden"));
            detalle.setValueAt ("Bienes", ultima, detalle.findColumn ("descripcion"));
            detalle.setValueAt (TipoAsignacion.values ()[0], ultima, detalle.findColumn ("tipo"));
            detalle.setValueAt ("TOTAL", ultima, detalle.findColumn ("formula"));
            form[0].guardar ();
        });
        List<DetalleAsignacion> detalles = todos (DetalleAsignacion.class);
        assertEquals (1, detalles.size ());
        // The saved detail must point to the header that was saved first.
        assertEquals (asignacion.getIdasignacion (), detalles.get (0).getIdasignacion ().getIdasignacion ());
    }

    /**
     * Las pruebas que crean contribuyentes, periodos o bancos corren despues de las anteriores (orden de JUnit por
     * el hash del nombre).
     */
    @Test
    public void comboConservaElValorDeLaFila () throws Exception
    {
        Contribuyentes afecto = Prueba.contribuyente ();
        afecto.setCodigo ("A01");
        afecto.setTipoC (TipoC.AFECTO);
        DBM.getJpaController (Contribuyentes.class).edit (afecto);
        Contribuyentes otro = Prueba.contribuyente ();
        otro.setCodigo ("A02");
        DBM.getJpaController (Contribuyentes.class).edit (otro);
        // Both contribuyentes are edited before the screen loads them, and their positions are
        // taken from the model's data list, not assumed.
        JTable tabla = Prueba.tablas (abrir ("ContribuyentesTableModel")).get (0);
        List<?> filas = ((DynamicTableModel) tabla.getModel ()).getDataList ();
        int a = filas.indexOf (afecto), b = filas.indexOf (otro);
        Prueba.enEdt (() -> {
            // Column 5 of row a is edited, then row b, and only then is editing stopped. The
            // assertions expect each row to keep its own value (AFECTO and NO_AFECTO), so opening
            // row b's editor must not carry over row a's value.
            tabla.editCellAt (a, 5);
            tabla.editCellAt (b, 5);
            tabla.getCellEditor ().stopCellEditing ();
        });
        assertEquals ("AFECTO", tabla.getValueAt (a, 5));
        assertEquals ("NO_AFECTO", tabla.getValueAt (b, 5));
    }

    @Test
    public void entidadSinNombreSeRechaza () throws Exception
    {
        ListDetailForm form = abrir ("Entidades");
        JTable tabla = Prueba.tablas (form).get (0);
        // The count is taken before the attempt, so the check does not depend on rows left by
        // other tests.
        int entidades = todos (Entidades.class).size ();
        Prueba.enEdt (() -> {
            form.nuevo ();
            // A new row gets only its state in column 2, chosen through the cell's combo editor,
            // and is given no description.
            tabla.editCellAt (tabla.getEditingRow (), 2);
            ((JComboBox) tabla.getEditorComponent ()).setSelectedItem (TipoEstado.HABILITADO);
        });
        // The save is queued through invokeLater while Prueba.mensajeDe collects the message it
        // produces. This test expects exactly this text, and the count must not change.
        assertEquals ("Debe especificar una descripción", Prueba.mensajeDe (() -> SwingUtilities.invokeLater (form::guardar)));
        assertEquals (entidades, todos (Entidades.class).size ());
    }

    @Test
    public void saldosDelMesDeLaCuentaSeGuardan () throws Exception
    {
        Prueba.enSesion (Prueba.contribuyente (), Prueba.periodo (2024));
        Bancos banco = Prueba.banco (Prueba.entidad ("Banco Dos"), null, "Monetaria", "002-3", 0);
        ListDetailForm form = abrir ("BancosTableModel");
        List<JTable> tablas = Prueba.tablas (form);
        Prueba.enEdt (() -> {
            // The bank is found in the master table by its position in the data list, and
            // selecting it loads its monthly balances into the second table.
            int fila = ((DynamicTableModel) tablas.get (0).getModel ()).getDataList ().indexOf (banco);
            tablas.get (0).setRowSelectionInterval (fila, fila);
            // The amounts are entered as text in column 1 of the first two detail rows. The
            // assertions expect them to be stored as SaldoBanco rows and shown again as the double
            // value 15000.0.
            tablas.get (1).setValueAt ("14000", 0, 1);
            tablas.get (1).setValueAt ("15000", 1, 1);
        });
        // sin esperar: si guardar muestra un aviso, la prueba falla sin quedar bloqueada
        SwingUtilities.invokeLater (form::guardar);
        Prueba.esperar (() -> true);
        assertEquals (2, todos (SaldoBanco.class).size ());
        DynamicTableModel saldos = (DynamicTableModel) tablas.get (1).getModel ();
        // After saving, detail row 1 must be back in the NONE state, meaning it no longer counts
        // as a pending change.
        assertEquals (DataState.NONE, saldos.getState (1));
        assertEquals (15000.0, saldos.getValueAt (1, 1));
    }

    @Test
    public void periodoSinFechaNoSeGuarda () throws Exception
    {
        ListDetailForm form = abrir ("PeriodosTableModel");
        int periodos = todos (Periodos.class).size ();
        Prueba.enEdt (() -> {
            // A new row is created and saved straight away, without a date. The count taken
            // beforehand must not change.
            form.nuevo ();
            form.guardar ();
        });
        assertEquals (periodos, todos (Periodos.class).size ());
    }

    /**
     * Un contribuyente cambiado que la base no acepta (codigo mas largo que su columna) no se da por guardado.
     */
    @Test
    public void contribuyenteQueLaBaseRechazaNoSeDaPorGuardado () throws Exception
    {
        Contribuyentes c = contribuyente ("C09", "9999-9");
        try
        {
            ContribuyentesTableModel modelo = new ContribuyentesTableModel ();
            modelo.cargarDatos ();
            // The last row is skipped because it is the new-entry row, and only the row whose id
            // matches the contribuyente just created is changed.
            for (int i = 0; i < modelo.getRowCount () - 1; i++)
            {
                if (c.getIdcontribuyente ().equals (((Contribuyentes) modelo.getRow (i)).getIdcontribuyente ()))
                {
                    modelo.setValueAt ("CODIGO-MUY-LARGO-C09", i, 0);
                }
            }
            modelo.Save ();
            // fail throws an AssertionError, which is not a RuntimeException and so is not caught
            // below. A save that reports no error makes the test fail, while a RuntimeException
            // from the rejected save lets it pass.
            fail ("el cambio no se guardo");
        }
        catch (RuntimeException ex)
        {
        }
        finally
        {
            // The contribuyente is deleted in every outcome, so the tests that count
            // contribuyentes are not affected.
            DBM.getJpaController (Contribuyentes.class).destroy (c.getIdcontribuyente ());
        }
    }

    /**
     * Un renglon de asignacion y un movimiento de transaccion nuevos, sin asignacion ni id, se muestran.
     */
    @Test
    public void renglonYTransaccionNuevosSeMuestran ()
    {
        // Neither entity has an id or a parent. The checks expect toString to return the
        // description for the detail row, and a non-null value for the transaction movement.
        DetalleAsignacion renglon = new DetalleAsignacion ();
        renglon.setDescripcion ("Bienes");
        assertEquals ("Bienes", renglon.toString ());
        assertNotNull (new MovTransaccion ().toString ());
    }
}
