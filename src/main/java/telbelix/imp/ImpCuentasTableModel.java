/*
 * Backs a read-only Swing table of chart-of-accounts entries (Cuentas) and fills it from the first
 * sheet of an Excel workbook. CargarDatos walks the sheet rows in order and carries state from row
 * to row: the current account type, the level and base account found for the current code length,
 * the row index where the current type's accounts begin, and the previous code. Each row becomes
 * either a stored account marked NONE or a new, unsaved account marked NEW. getValueAt renders
 * those rows, and getTipoCuentaList exposes the types met along the way.
 */
package telbelix.imp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;
import javax.swing.JOptionPane;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Cuentas;
import telbelix.ent.NivelesTipoCuenta;
import telbelix.ent.TipoCuenta;
import telbelix.enu.TipoClasificacion;
import telbelix.enu.TipoVariacion;

public class ImpCuentasTableModel extends DynamicTableModel{
    /**
     * Account types met in the sheet, in sheet order, including new ones not yet persisted. It is
     * null until CargarDatos opens a workbook, and it is not replaced when no levels exist or the
     * file cannot be opened.
     */
    private List<TipoCuenta> tipocuentaList;

    public ImpCuentasTableModel() {
        setVarList(Cuentas.class,DBM.getDataBaseManager(),false);
        // The column order here must match the cases in getValueAt. columnTitles shares this same
        // array, so editing one edits the other.
        this.columnNames = new String[5];
        columnNames[0] = "Codigo";
        columnNames[1] = "Nombre Cuenta";
        columnNames[2] = "Tipo";
        columnNames[3] = "Nivel";
        columnNames[4] = "Cuenta Base";
        this.columnTitles = this.columnNames;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Together with the empty setValueAt and Save, this keeps the table from changing imported
        // rows; rows change only through CargarDatos.
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        // Level is the only non-text column. It is reported as Short so JTable picks its number
        // renderer for it.
        if (column == 3) {
            return Short.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Cuentas cuenta = (Cuentas) dataList.get(row).getObject();
        switch (column) {
            case 0:
                return cuenta.getCodigo();
            case 1:
                return cuenta.getNombre();
            case 2:
                // Type and level are read without null checks, so each row's account needs both.
                // Only the base account may be absent, and it is then shown as null.
                return cuenta.getIdtipo().getDescripcion();
            case 3:
                return cuenta.getIdnivel().getNivel();
            case 4:
                return (cuenta.getIdraiz() != null) ? cuenta.getIdraiz().getCodigo() : null;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        
    }

    @Override
    public void Save() {
        
    }

    public List<TipoCuenta> getTipoCuentaList() {
        return tipocuentaList;
    }

    /**
     * Appends one model row per sheet row. At the first row whose base account is missing, or
     * whose code repeats the previous row's code, it shows an error dialog and returns, keeping
     * the rows already added.
     */
    public void CargarDatos(File file) {
        // Levels sorted by number define how a code is split. Each level adds the length of its
        // own codigo, so the running sums of those lengths are the valid code lengths.
        Query qr = DBM.getEntityManager().createQuery("SELECT n FROM NivelesTipoCuenta n ORDER BY n.nivel", NivelesTipoCuenta.class);
        List<NivelesTipoCuenta> niveleslist = qr.getResultList();
        if (niveleslist.size() > 0) {
            try {
                WorkbookSettings ws = new WorkbookSettings();
                // Text cells in the workbook are decoded as Cp1252.
                ws.setEncoding("Cp1252");
                Workbook libro = Workbook.getWorkbook(file, ws);
                Sheet hoja = libro.getSheet(0);
                tipocuentaList = new ArrayList<>();
                String codigo;
                String nombre;
                String codigoAnt = "";
                int lenTemp;
                int lenNivel;
                int rows = hoja.getRows();
                int f;
                Cuentas raiz = null;
                TipoCuenta tipo = null;
                NivelesTipoCuenta nivel = null;
                int i;
                int index;
                lenNivel = 0;
                index = 0;
                // La primera fila es el encabezado
                for (f = 1; f < rows; f++) {
                    codigo = hoja.getCell(0, f).getContents();
                    nombre = hoja.getCell(1, f).getContents();

                    // Un codigo de un caracter define el tipo de cuenta
                    if (codigo.length() == 1) {
                        // An existing type with this code is reused. Otherwise a new type is built
                        // with neutral classification and variations and the row's name as its
                        // description; it is not saved here.
                        qr = DBM.getEntityManager().createQuery("SELECT t FROM TipoCuenta t WHERE t.codigo = :codigo", TipoCuenta.class);
                        qr.setParameter("codigo", codigo);
                        if (!qr.getResultList().isEmpty()) {
                            tipo = (TipoCuenta) qr.getSingleResult();
                        } else {
                            tipo = new TipoCuenta();
                            tipo.setCodigo(codigo);
                            tipo.setClasificacion(TipoClasificacion.NINGUNO);
                            tipo.setDescripcion(nombre);
                            tipo.setDebe(TipoVariacion.NINGUNO);
                            tipo.setHaber(TipoVariacion.NINGUNO);
                        }
                        tipocuentaList.add(tipo);
                        // This is the index the type's own account row will take, since its addRow
                        // comes later in this iteration. Base-account searches start here, so they
                        // only see accounts of the current type.
                        index = getRowCount();
                        raiz = null;
                    }
                    
                    // Al cambiar la longitud del codigo se busca el nivel y la cuenta base
                    if (lenNivel != codigo.length()) {
                        lenTemp = 0;
                        lenNivel = codigo.length();
                        raiz = null;
                        for (NivelesTipoCuenta niveltemp : niveleslist) {
                            // This is checked before substring so the prefix never runs past the
                            // end of the code.
                            if (lenTemp > lenNivel) {
                                break; // el largo del codigo no es el de ningun nivel
                            }
                            // Example with level codigo lengths 1, 1 and 2 and code 1101: prefixes
                            // "", "1" and "11" are taken while the sum grows 1, 2, 4. At 4 the
                            // third level matches and the account coded 11 is sought. A length
                            // that no sum reaches leaves raiz null and nivel unchanged.
                            String codigoRaiz = codigo.substring(0, lenTemp);
                            lenTemp += niveltemp.getCodigo().length();
                            if (lenTemp == lenNivel) {
                                nivel = niveltemp;
                                for (i = index; i < getRowCount(); i++) {
                                    Cuentas cuentaRaiz = (Cuentas) getRow(i);
                                    if (cuentaRaiz.getCodigo().equals(codigoRaiz)) {
                                        raiz = cuentaRaiz;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        // A length-1 code is a type row and needs no base. Any other row without a
                        // base ends the import here.
                        if(raiz==null & lenNivel!=1){
                            JOptionPane.showMessageDialog(null, "No existe La Cuenta Base de: "+codigo+", "+nombre, "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                    
                    // An account already stored for this code and the session's contributor is
                    // reused as NONE, keeping its stored name, level, type and base. Zero or
                    // several matches build a new account marked NEW from the sheet values.
                    DataState state = DataState.NEW;
                    qr = DBM.getEntityManager().createQuery("SELECT c FROM Cuentas c WHERE c.codigo = :codigo AND c.idcontribuyente = :idcontribuyente", Cuentas.class);
                    qr.setParameter("codigo", codigo);
                    qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
                    Cuentas cuenta;
                    if (qr.getResultList().size() == 1) {
                        cuenta = (Cuentas) qr.getSingleResult();
                        state = DataState.NONE;
                    } else {
                        cuenta = new Cuentas();
                        cuenta.setCodigo(codigo);
                        cuenta.setNombre(nombre);
                        cuenta.setIdnivel(nivel);
                        cuenta.setIdtipo(tipo);
                        cuenta.setIdraiz(raiz);
                        cuenta.setIdcontribuyente(Sesion.getInstance().getContribuyente());
                    }
                    // Only the previous row's code is compared. The check runs before addRow, so
                    // the repeated row itself is never added.
                    if(codigo.equals(codigoAnt)){
                        JOptionPane.showMessageDialog(null, "Codigo duplicado: "+codigo+", "+nombre, "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    codigoAnt = codigo;
                    addRow(cuenta, state);
                }
            } catch (IOException | BiffException ex) {
                // Unreadable files and non-Excel formats are only logged; rows read before the
                // failure stay in the model.
                Logger.getLogger(ImpCuentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // Without levels no code can be split, so the file is not opened.
            JOptionPane.showMessageDialog(null, "Debe definir los Niveles.", "Aviso", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
}
