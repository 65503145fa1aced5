/*
 * Collects a report's date range and, when the caller asks for them, a bank account and a partida
 * type, and also holds static helpers that locate, fill and display compiled Jasper reports. The
 * constructor fills the two dates from the session period, shows or hides the account and type
 * rows, and loads the banks only when the account row is shown. The caller shows the modal dialog
 * and, once it returns, checks isAceptado() before reading getFecha1, getFecha2, getCuenta and
 * getTipo. The static methods do not depend on a dialog instance: llenar resolves the file through
 * getArchivo, loads it and fills it, mostrar passes that result to the viewer, and llenarTabla
 * builds a report from the contents of a JTable.
 */
package telbelix.frm;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;
import javax.swing.DefaultComboBoxModel;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.DynamicReport;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

import telbelix.Sesion;
import telbelix.Sistema;
import telbelix.com.DBM;
import telbelix.ent.Bancos;
import telbelix.ent.Propiedades;
import telbelix.enu.TipoGrupo;
import telbelix.enu.TipoPartida;
import telbelix.rpt.DynamicTableReport;
import telbelix.rpt.MayorTM;

/**
 * Pide lo que necesita un informe (fechas, y cuenta bancaria o tipo de partida cuando los usa) y, con los
 * métodos estáticos, llena y muestra el informe compilado: el de la propiedad REPORTE con su nombre o
 * &lt;reportespath&gt;/&lt;nombre&gt;.jasper.
 */
public class ReporteForm extends javax.swing.JDialog {

    /**
     * Only the Aceptar handler sets this to true, and only after its checks pass. Cancelar and
     * closing the window both leave it false, so the caller can tell a confirmed dialog from an
     * abandoned one.
     */
    private boolean aceptado = false;

    /**
     * Creates new form ReporteForm
     */
    public ReporteForm(java.awt.Frame parent, String titulo, boolean cuenta, boolean tipo) {
        // Making the dialog modal means setVisible(true) blocks the caller until one of the
        // buttons calls dispose(), so the getters are read after the user has finished.
        super(parent, true);
        initComponents();
        setTitle(titulo);
        // With no session period both choosers start empty, and Aceptar refuses to close until the
        // user picks both dates.
        if (Sesion.getInstance().getPeriodo() != null) {
            dchFecha1.setDate(Sesion.getInstance().getPeriodo().getFechaIni());
            dchFecha2.setDate(Sesion.getInstance().getPeriodo().getFechaFin());
        }
        // The label and combo are hidden together, and the Aceptar check only requires an account
        // when the combo is visible.
        lblCuenta.setVisible(cuenta);
        cboCuenta.setVisible(cuenta);
        if (cuenta) {
            // The bank list is queried only when the account row is shown. Otherwise cboCuenta
            // keeps its empty model and getCuenta() returns null.
            List<Bancos> lista = DBM.getEntityManager().createNamedQuery("Bancos.findAll", Bancos.class).getResultList();
            cboCuenta.setModel(new DefaultComboBoxModel(lista.toArray()));
        }
        lblTipo.setVisible(tipo);
        cboTipo.setVisible(tipo);
        // This model is set even when the type row is hidden. DefaultComboBoxModel selects the
        // first item, the String "TODAS", so a hidden or untouched combo makes getTipo() return
        // null.
        cboTipo.setModel(new DefaultComboBoxModel(new Object[]{"TODAS", TipoPartida.APERTURA, TipoPartida.NORMAL, TipoPartida.CIERRE}));
        // Packing after the visibility changes lets GroupLayout size the dialog only for the rows
        // that are still visible.
        pack();
        setLocationRelativeTo(parent);
    }

    public boolean isAceptado() {
        return aceptado;
    }

    public Date getFecha1() {
        return dchFecha1.getDate();
    }

    public Date getFecha2() {
        return dchFecha2.getDate();
    }

    /**
     * The combo only ever holds the Bancos objects loaded in the constructor, or nothing at all,
     * so the cast either succeeds or returns null.
     */
    public Bancos getCuenta() {
        return (Bancos) cboCuenta.getSelectedItem();
    }

    /** Tipo de partida elegido; null = todas. */
    public TipoPartida getTipo() {
        // "TODAS" is a String and the other entries are TipoPartida values, so the instanceof test
        // turns the "all" choice into null without comparing any text.
        return cboTipo.getSelectedItem() instanceof TipoPartida ? (TipoPartida) cboTipo.getSelectedItem() : null;
    }

    /**
     * Archivo compilado del informe: el valor de la propiedad REPORTE con ese nombre, o el de la carpeta de informes.
     */
    public static File getArchivo(String nombre) {
        // The lookup searches the REPORTE group for a property whose descripcion equals the report
        // name, so the report catalogue can point any report to a file of its own.
        Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Propiedades p WHERE p.grupo = :grupo AND p.descripcion = :nombre");
        qr.setParameter("grupo", TipoGrupo.REPORTE.getValue());
        qr.setParameter("nombre", nombre);
        List<Propiedades> lista = qr.getResultList();
        // Only the first row counts, and a null or empty valor falls through to the folder rule.
        // For example, "LibroDiario" with the value "/tmp/libro.jasper" gives that file.
        if (!lista.isEmpty() && lista.get(0).getValor() != null && !lista.get(0).getValor().isEmpty()) {
            return new File(lista.get(0).getValor());
        }
        // With no property, a reportespath of "/r" gives /r/LibroDiario.jasper. A null or empty
        // path gives the relative file LibroDiario.jasper, resolved against the process working
        // directory.
        String carpeta = Sistema.getInstance().getReportesPath();
        return carpeta == null || carpeta.isEmpty() ? new File(nombre + ".jasper") : new File(carpeta, nombre + ".jasper");
    }

    /**
     * Llena el informe con sus datos y el parámetro USUARIO.
     */
    public static JasperPrint llenar(String nombre, JRDataSource datos) throws JRException {
        File archivo = getArchivo(nombre);
        // Checking first raises a JRException that names the resolved path, instead of a loader
        // error for a file that does not exist.
        if (!archivo.exists()) {
            throw new JRException("No se encuentra el informe " + archivo.getPath());
        }
        // USUARIO is only put when a user is logged in. Without one the report receives no value
        // for that parameter.
        Map parametros = new HashMap();
        if (Sesion.getInstance().getUsuario() != null) {
            parametros.put("USUARIO", Sesion.getInstance().getUsuario().getNombre());
        }
        // The .jasper file is deserialized and cast to JasperReport. A file that holds any other
        // object fails here with a ClassCastException, not a JRException.
        JasperReport jasper = (JasperReport) JRLoader.loadObject(archivo);
        return JasperFillManager.fillReport(jasper, parametros, datos);
    }

    /**
     * Llena el informe y lo muestra en JasperViewer.
     */
    public static void mostrar(String nombre, JRDataSource datos) throws JRException {
        // The false flag keeps the viewer from exiting the application when its window is closed.
        JasperViewer.viewReport(llenar(nombre, datos), false);
    }

    /**
     * Informe de una tabla (rpt/*TM) por DynamicTableReport.
     */
    public static JasperPrint llenarTabla(javax.swing.JTable tabla, String titulo, String subtitulo) throws Exception {
        DynamicTableReport reporte = new DynamicTableReport();
        // The two column titles are passed only when the table's model is a MayorTM. Every other
        // table model passes null.
        DynamicReport dr = reporte.buildReport(tabla, titulo, subtitulo, tabla.getModel() instanceof MayorTM ? new String[]{"No. Partida", "Saldo"} : null);
        // The rows come from reporte.getTableModel(), read after buildReport has run, not from
        // tabla.getModel() directly. Any exception from building or filling goes to the caller,
        // because the method declares throws Exception.
        return DynamicJasperHelper.generateJasperPrint(dr, new ClassicLayoutManager(), new JRTableModelDataSource(reporte.getTableModel()));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblFecha1 = new javax.swing.JLabel();
        dchFecha1 = new com.toedter.calendar.JDateChooser();
        lblFecha2 = new javax.swing.JLabel();
        dchFecha2 = new com.toedter.calendar.JDateChooser();
        lblCuenta = new javax.swing.JLabel();
        cboCuenta = new javax.swing.JComboBox();
        lblTipo = new javax.swing.JLabel();
        cboTipo = new javax.swing.JComboBox();
        btnAceptar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();

        // Closing the window disposes it in the same way as Cancelar, so aceptado stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        lblFecha1.setText("Del:");

        // Both choosers display and parse dates as day/month/year, for example 31/12/2025.
        dchFecha1.setDateFormatString("dd/MM/yyyy");
        dchFecha1.setName("dchFecha1"); // NOI18N

        lblFecha2.setText("Al:");

        dchFecha2.setDateFormatString("dd/MM/yyyy");
        dchFecha2.setName("dchFecha2"); // NOI18N

        lblCuenta.setText("Cuenta:");

        cboCuenta.setName("cboCuenta"); // NOI18N

        lblTipo.setText("Partidas:");

        cboTipo.setName("cboTipo"); // NOI18N

        btnAceptar.setText("Aceptar");
        btnAceptar.setName("btnAceptar"); // NOI18N
        // Each button delegates to its own handler method further down in this class.
        btnAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAceptarActionPerformed(evt);
            }
        });

        btnCancelar.setText("Cancelar");
        btnCancelar.setName("btnCancelar"); // NOI18N
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        // There are two horizontal columns: labels on the left, and fields on the right that
        // stretch from 220 pixels wide. The buttons sit at the trailing edge of the field column.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblFecha1)
                    .addComponent(lblFecha2)
                    .addComponent(lblCuenta)
                    .addComponent(lblTipo))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(dchFecha1, javax.swing.GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                    .addComponent(dchFecha2, javax.swing.GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                    .addComponent(cboCuenta, 0, 220, Short.MAX_VALUE)
                    .addComponent(cboTipo, 0, 220, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(btnAceptar)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCancelar)))
                .addContainerGap())
        );
        // Each label is centred on its field, and there is an 18-pixel gap before the row of
        // buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(lblFecha1)
                    .addComponent(dchFecha1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(lblFecha2)
                    .addComponent(dchFecha2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(lblCuenta)
                    .addComponent(cboCuenta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(lblTipo)
                    .addComponent(cboTipo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnAceptar)
                    .addComponent(btnCancelar))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnAceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAceptarActionPerformed
        // The dates are always required. The account is required only when its row is shown, and
        // the type is never checked, because "TODAS" is always a valid choice.
        if (getFecha1() == null || getFecha2() == null || (cboCuenta.isVisible() && getCuenta() == null)) {
            javax.swing.JOptionPane.showMessageDialog(this, "Faltan datos del informe.", "Mensaje", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        aceptado = true;
        // Disposing releases the caller that is blocked in setVisible, which then reads the
        // getters.
        dispose();
    }//GEN-LAST:event_btnAceptarActionPerformed

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        // Cancelling leaves aceptado false, so the caller must not use the chosen values.
        dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JComboBox cboCuenta;
    private javax.swing.JComboBox cboTipo;
    /**
     * The chooser returns null while no date is chosen, which the Aceptar check relies on.
     */
    private com.toedter.calendar.JDateChooser dchFecha1;
    private com.toedter.calendar.JDateChooser dchFecha2;
    private javax.swing.JLabel lblCuenta;
    private javax.swing.JLabel lblFecha1;
    private javax.swing.JLabel lblFecha2;
    private javax.swing.JLabel lblTipo;
    // End of variables declaration//GEN-END:variables
}
