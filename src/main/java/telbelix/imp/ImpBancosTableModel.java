/*
 * Imports bank movements from an Excel sheet into a read-only table, checks their dates against an
 * accounting period, and builds and saves a journal entry. cargarDatos stores the period in fecha
 * and fills this model with MovBanco rows. validarDatos and savePartida both read fecha, so
 * cargarDatos or setFecha must run before either of them. addDatos feeds a movement's amount and a
 * template into a separate BancoPartidaTableModel. savePartida saves the detail lines gathered
 * there under one reused Partidas instance.
 */
package telbelix.imp;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.ctr.exceptions.IllegalOrphanException;
import telbelix.ctr.exceptions.NonexistentEntityException;
import telbelix.ent.DetallePartida;
import telbelix.ent.MovBanco;
import telbelix.ent.Partidas;
import telbelix.ent.Plantillas;
import telbelix.enu.TipoDocBanco;
import telbelix.tbm.BancoPartidaTableModel;
import telbelix.utl.ContaTools;

public class ImpBancosTableModel extends DynamicTableModel {

    /**
     * The period used for range checks and for the entry's date and type; it is null until
     * cargarDatos or setFecha sets it.
     */
    private FechaPeriodo fecha;
    private SimpleDateFormat formatoFecha;
    /**
     * Holds the journal detail lines; these are kept apart from this model's own rows, which are
     * the bank movements.
     */
    private final BancoPartidaTableModel modelPartidas;
    /**
     * Created once, so every savePartida call fills in and saves this same Partidas object.
     */
    private final Partidas partida;
    private String descrip;

    public ImpBancosTableModel() {
        super.setVarList(MovBanco.class, null, false);
        columnNames = new String[]{"No.", "Fecha", "Documento", "Nombre",
            "Numero", "Ingresos", "Egresos"
        };
        columnTitles = columnNames;
        setReadOnly(true);
        modelPartidas = new BancoPartidaTableModel();
        partida = new Partidas();
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return Object.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MovBanco movbanco = (MovBanco) dataList.get(rowIndex).getObject();

        switch (columnIndex) {
            case 0:
                return rowIndex + 1;
            case 1:
                // The display format is day, abbreviated month name in the default locale, then
                // year; it differs from the slash format used for import.
                formatoFecha = new SimpleDateFormat("dd-MMM-yyyy");
                if (movbanco.getFecha() != null) {
                    return formatoFecha.format(movbanco.getFecha());
                }
                // without a date, falls through to the document type
            case 2:
                return movbanco.getTipoDocBanco();
            case 3:
                return movbanco.getNombre();
            case 4:
                return movbanco.getNumero();
            case 5:
                return movbanco.getIngreso();
            case 6:
                return movbanco.getEgreso();
            default:
                return null;
        }
    }

    public void cargarDatos(File f, FechaPeriodo periodo) {
        try {
            clearData();
            WorkbookSettings ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            Workbook workbook = Workbook.getWorkbook(f, ws);
            Sheet sheet = workbook.getSheet(0);
            int rows = sheet.getRows();

            MovBanco movbanco;
            fecha = periodo;
            // Import dates must be day/month/year separated by slashes.
            formatoFecha = new SimpleDateFormat("dd/MM/yyyy");

            // the first row holds the column headers
            for (int i = 1; i < rows; i++) {
                movbanco = new MovBanco();
                Date fechaDoc = null;

                try {
                    // An unparsable date is logged and left null. The row is still imported, and
                    // validarDatos skips rows whose date is null.
                    fechaDoc = formatoFecha.parse(sheet.getCell(0, i).getContents().trim());
                } catch (ParseException ex) {
                    Logger.getLogger(ImpBancosTableModel.class.getName()).log(Level.SEVERE, null, ex);
                }

                movbanco.setIdmovbanco(0);
                movbanco.setFecha(fechaDoc);
                // The upper-cased text must match a TipoDocBanco constant exactly; otherwise
                // valueOf throws IllegalArgumentException, which is caught below.
                movbanco.setTipoDocBanco(TipoDocBanco.valueOf(sheet.getCell(1, i).getContents().trim().toUpperCase()));
                movbanco.setNombre(sheet.getCell(2, i).getContents().trim());
                // The number must be a whole number. NumberFormatException is a subclass of
                // IllegalArgumentException, so a bad value is also caught below.
                movbanco.setNumero(Long.parseLong(sheet.getCell(3, i).getContents().trim()));
                // una celda de ingreso o egreso vacia vale 0
                movbanco.setIngreso(sheet.getCell(4, i).getContents().trim().isEmpty() ? 0.0 : Double.parseDouble(sheet.getCell(4, i).getContents().trim()));
                movbanco.setEgreso(sheet.getCell(5, i).getContents().trim().isEmpty() ? 0.0 : Double.parseDouble(sheet.getCell(5, i).getContents().trim()));
                super.addRow(movbanco, DataState.NONE);
            }
        } catch (IOException | BiffException ex) {
            Logger.getLogger(ImpBancosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            // un documento o un numero invalido: no se importa parte de la hoja
            clearData();
            // The clearData above discards rows already added, so one bad cell leaves the table
            // empty rather than partly loaded.
            JOptionPane.showMessageDialog(null, "Dato invalido en la hoja: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void addDatos(MovBanco m, Plantillas pl) {
        // A missing name becomes an empty string before the movement is used.
        if (m.getNombre() == null) {
            m.setNombre("");
        }
        
        // The template is evaluated on ingreso plus egreso: a movement with ingreso 150.0 and
        // egreso 0.0 gives 150.0. Each returned detail is added to modelPartidas as NEW, so
        // repeated calls add up lines for one entry.
        List<DetallePartida> detalles = modelPartidas.evaluation(m.getIngreso() + m.getEgreso(), pl);
        for (DetallePartida d : detalles) {
            modelPartidas.addRow(d, DataState.NEW);
        }
    }

    /**
     * Stops at the first movement dated after the period end or before its start, shows a message
     * and returns false. Because after and before are strict, dates equal to either bound pass.
     */
    public boolean validarDatos() {
        for (int i = 0; i < dataList.size(); i++) {
            MovBanco movbanco = (MovBanco) dataList.get(i).getObject();

            if (movbanco.getFecha() != null) {
                if (movbanco.getFecha().after(fecha.getFechaFin())
                        || movbanco.getFecha().before(fecha.getFechaIni())) {
                    JOptionPane.showMessageDialog(null, "Fecha invalida, Rango no permitido", "Aviso", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    public void savePartida() {
        try {
            // The description is always empty. The date and entry type come from fecha, and the
            // period and taxpayer come from the session.
            descrip = "";
            partida.setFecha(fecha.getFecha());
            partida.setDescripcion(descrip);
            partida.setIdperiodo(Sesion.getInstance().getPeriodo());
            partida.setIdcontribuyente(Sesion.getInstance().getContribuyente());
            partida.setTipoPartida(fecha.getTipo());

            // The entry is saved first, then MesActual runs, and the log call reads the partida's
            // id only after Save has run.
            modelPartidas.Save(partida);
            ContaTools.MesActual(fecha);
            ContaTools.guardarBitacora(partida.getIdpartida(), Partidas.class, descrip);

        } catch (NonexistentEntityException ex) {
            Logger.getLogger(ImpBancosTableModel.class.getName()).log(Level.SEVERE, null, ex);
            // Checked persistence exceptions are logged and rethrown unchecked, so callers receive
            // an IllegalStateException carrying the original cause.
            throw new IllegalStateException(ex);
        } catch (IllegalOrphanException ex) {
            Logger.getLogger(ImpBancosTableModel.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        }
    }

    public void setFecha(FechaPeriodo fecha) {
        this.fecha = fecha;
    }
}
