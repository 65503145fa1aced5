/*
 * Loads supplier rows from the first sheet of an Excel workbook into a read-only table model and
 * shows them in four columns. cargarDatos clears the model and reads the NIT, name and address
 * from every row after the header. It fills blank values with defaults and appends each supplier
 * as a row in state NONE. getValueAt then reads those stored Proveedores back by row and column.
 */
package telbelix.imp;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;

import telbelix.ent.Proveedores;

public class ImProveedoresTM extends DynamicTableModel {

    public ImProveedoresTM() {
        super.setVarList(Proveedores.class, null, false);
        columnNames = new String[]{"No.", "NIT",
            "Proveedor", "Dirección"
        };
        columnTitles = columnNames;
        setReadOnly(true);
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return Object.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Column 0 is a 1-based counter taken from the row position, not a stored field: row index
        // 4 shows 5.
        Proveedores proveedor = (Proveedores) dataList.get(rowIndex).getObject();
        switch (columnIndex) {
            case 0:
                return rowIndex + 1;
            case 1:
                return proveedor.getNit();
            case 2:
                return proveedor.getNombre();
            case 3:
                return proveedor.getDireccion();
            default:
                return null;
        }

    }

    public void cargarDatos(File f) {
        try {
            clearData();
            WorkbookSettings ws = new WorkbookSettings();
            ws.setEncoding("Cp1252");
            Workbook workbook = Workbook.getWorkbook(f, ws);
            Sheet sheet = workbook.getSheet(0);
            int rows = sheet.getRows();

            Proveedores p;

            // the first row holds the column headers
            for (int i = 1; i < rows; i++) {
                p = new Proveedores();

                // Cells are read by position: column A is the NIT, B the name and C the address.
                p.setNit(sheet.getCell(0, i).getContents().trim());
                p.setNombre(sheet.getCell(1, i).getContents().trim());
                p.setDireccion(sheet.getCell(2, i).getContents().trim());

                // A blank NIT becomes "CF" and a blank address becomes "CIUDAD", so no imported
                // supplier has either field empty.
                if (p.getNit().isEmpty()) {
                    p.setNit("CF");
                }

                if (p.getDireccion().isEmpty()) {
                    p.setDireccion("CIUDAD");
                }
                // The taxpayer link is set to null, and the row is added in state NONE rather than
                // NEW.
                p.setIdcontribuyente(null);
                super.addRow(p, DataState.NONE);
            }
        } catch (IOException | BiffException ex) {
            // Only getWorkbook raises these exceptions, and clearData has already run, so an
            // unreadable file is just logged and the table is left empty.
            Logger.getLogger(ImProveedoresTM.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
