/*
 * Shows, in an internal frame, a table whose contents come from a loader callback for a start and
 * end date. `setFechas` stores the dates, writes them into the heading label and reloads; each
 * reload calls the callback with the current dates and then tells the table model its data
 * changed. The New action asks for another date range, and Load or Cancel reloads the same range.
 * Print builds a report from the visible table, the title and the heading text and opens it in a
 * viewer. Save and Delete only show a message.
 */
package telbelix.frm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import nescer.table.frm.InternalForm;
import nescer.table.mod.DynamicTableModel;

import net.sf.jasperreports.view.JasperViewer;

/**
 * Informe de tabla (rpt/*TM) de un rango de fechas; Imprimir lo imprime por DynamicTableReport.
 * Nuevo pide otras fechas; Cargar y Cancelar vuelven a leer los datos. No se guarda ni se elimina nada.
 */
public class ReporteTablaForm extends InternalForm {

    /**
     * The form never fills this model itself; after each callback it only calls
     * `fireTableDataChanged` so the table redraws.
     */
    private final AbstractTableModel modelo;
    /**
     * This is called with (start, end) on every load: from the constructor, from a new range, from
     * Load and from Cancel.
     */
    private final BiConsumer<Date, Date> carga;
    private Date fecha1;
    private Date fecha2;

    /**
     * Creates new form ReporteTablaForm
     */
    public ReporteTablaForm(String titulo, AbstractTableModel modelo, BiConsumer<Date, Date> carga, Date fecha1, Date fecha2) {
        // The model and callback are stored before `setFechas` runs, because `cargar` uses both.
        // `setFechas` must also follow `initComponents`, because it writes to `lblFechas`.
        this.modelo = modelo;
        this.carga = carga;
        initComponents();
        setTitle(titulo);
        setFechas(fecha1, fecha2);
        // The model is attached after the first load has already run, and attaching it makes the
        // table read the current data.
        tblDatos.setModel(modelo);
        // Clicking a column header sorts the rows in the view only; the model's row order is
        // unchanged.
        tblDatos.setAutoCreateRowSorter(true);
    }

    private void setFechas(Date fecha1, Date fecha2) {
        this.fecha1 = fecha1;
        this.fecha2 = fecha2;
        // Both dates must be non-null, since they are formatted here without a check.
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        lblFechas.setText("Del " + formato.format(fecha1) + " al " + formato.format(fecha2));
        cargar();
    }

    private void cargar() {
        carga.accept(fecha1, fecha2);
        modelo.fireTableDataChanged();
    }

    @Override
    public void nuevo() {
        // The dates are replaced and the data reloaded only when the dialog reports acceptance;
        // otherwise the current range and rows stay.
        ReporteForm form = new ReporteForm(null, getTitle(), false, false);
        form.setVisible(true);
        if (form.isAceptado()) {
            setFechas(form.getFecha1(), form.getFecha2());
        }
    }

    @Override
    public void cancelar() {
        // Nothing here is editable, so cancelling just rereads the current range.
        cargar();
    }

    @Override
    public void guardar() {
        JOptionPane.showMessageDialog(this, "El informe no guarda datos.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void eliminar() {
        JOptionPane.showMessageDialog(this, "El informe no elimina datos.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void evento(String key) {
        // Keys other than `CARGAR` and `IMPRIMIR` are ignored.
        switch (key) {
            case "CARGAR":
                cargar();
                break;
            case "IMPRIMIR":
                try {
                    // The report is built from the table component, not the model, and uses the
                    // label text as its date line. `false` keeps the application running when the
                    // viewer window closes.
                    JasperViewer.viewReport(ReporteForm.llenarTabla(tblDatos, getTitle(), lblFechas.getText()), false);
                } catch (Exception ex) {
                    // Any failure while building or showing the report is logged and shown to the
                    // user, and the form stays open.
                    Logger.getLogger(ReporteTablaForm.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
                break;
        }
    }

    /** Los informes de tabla no tienen modelo editable. */
    @Override
    public DynamicTableModel getModel() {
        return null;
    }

    public javax.swing.JTable getTabla() {
        return tblDatos;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblFechas = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tblDatos = new javax.swing.JTable();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);

        tblDatos.setName("tblDatos"); // NOI18N
        jScrollPane1.setViewportView(tblDatos);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblFechas)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblFechas)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblFechas;
    private javax.swing.JTable tblDatos;
    // End of variables declaration//GEN-END:variables
}
