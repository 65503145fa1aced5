/*
 * Edits, in place, the `MovBanco` given to `setCheque`. The caller must call `setCheque` before
 * `cargarDatos`, which reads the document without a null check. `cargarDatos` lists the enabled
 * accounts that belong to the session's taxpayer or to no taxpayer, copies the document into the
 * fields and, for an unsaved document, proposes a number. Changing the account proposes again for
 * unsaved documents; the `cargando` flag keeps that from happening during loading. `aceptar`
 * validates the fields and writes them back to the same object only if every check passes, then
 * sets `valido`. Cancel, Escape and closing the window leave `valido` false.
 */
package telbelix.frm;

import java.util.List;

import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.table.mod.DynamicComboModel;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Bancos;
import telbelix.ent.MovBanco;
import telbelix.enu.TipoDocBanco;
import telbelix.enu.TipoEstado;
import telbelix.enu.TipoEstadoDoc;

/**
 * Datos del pago de una compra (cheque, transferencia u otro documento de banco): cuenta bancaria, número,
 * fecha, beneficiario y descripción. Para un cheque nuevo se propone el número siguiente de la cuenta.
 * getValido() es verdadero solo cuando se aceptaron datos completos; entonces getCheque() los lleva.
 */
public class ChequesForm extends javax.swing.JDialog {

    /**
     * This is the same instance the caller passed in. It is changed only by `aceptar`, and only
     * after all checks pass, so a cancelled dialog leaves it untouched.
     */
    private MovBanco cheque;
    /**
     * Set by `cargarDatos`. Numbers are proposed only for `CHEQUE`, and the value is copied to the
     * document only when the document has no type yet.
     */
    private TipoDocBanco tipoDocBanco;
    private boolean valido = false;
    /**
     * True while `cargarDatos` replaces the combo model and selection. Those changes fire the
     * combo's action listener, and without this flag a number would be proposed before the
     * document's own fields were loaded.
     */
    private boolean cargando = false;

    /**
     * Creates new form ChequesForm
     */
    public ChequesForm(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Escape behaves like Cancel from anywhere in the dialog.
        getRootPane().registerKeyboardAction(evt -> btnCancelarActionPerformed(evt),
                javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0),
                javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblBanco = new javax.swing.JLabel();
        cboBanco = new javax.swing.JComboBox();
        lblNumero = new javax.swing.JLabel();
        txtNumero = new javax.swing.JTextField();
        lblFecha = new javax.swing.JLabel();
        dchFecha = new com.toedter.calendar.JDateChooser();
        lblNombre = new javax.swing.JLabel();
        txtNombre = new javax.swing.JTextField();
        lblDescripcion = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txaDescripcion = new javax.swing.JTextArea();
        btnAceptar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog without calling `aceptar`, so
        // `valido` keeps the false value set by `cargarDatos`.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cheque");
        setResizable(false);

        lblBanco.setText("Cuenta:");

        cboBanco.setName("banco"); // NOI18N
        cboBanco.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cboBancoActionPerformed(evt);
            }
        });

        lblNumero.setText("Número:");

        txtNumero.setName("numero"); // NOI18N

        lblFecha.setText("Fecha:");

        // The date chooser shows and accepts dates as day-month-year.
        dchFecha.setDateFormatString("dd-MM-yyyy");
        dchFecha.setName("fecha"); // NOI18N

        lblNombre.setText("Páguese a:");

        txtNombre.setName("nombre"); // NOI18N

        lblDescripcion.setText("Descripción:");

        txaDescripcion.setColumns(20);
        txaDescripcion.setLineWrap(true);
        txaDescripcion.setRows(3);
        txaDescripcion.setWrapStyleWord(true);
        txaDescripcion.setName("descripcion"); // NOI18N
        jScrollPane1.setViewportView(txaDescripcion);

        btnAceptar.setText("Aceptar");
        btnAceptar.setName("aceptar"); // NOI18N
        btnAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAceptarActionPerformed(evt);
            }
        });

        btnCancelar.setText("Cancelar");
        btnCancelar.setName("cancelar"); // NOI18N
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblBanco)
                            .addComponent(lblNumero)
                            .addComponent(lblFecha)
                            .addComponent(lblNombre)
                            .addComponent(lblDescripcion))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(cboBanco, 0, 320, Short.MAX_VALUE)
                            .addComponent(txtNumero, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(dchFecha, javax.swing.GroupLayout.PREFERRED_SIZE, 140, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtNombre)
                            .addComponent(jScrollPane1)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnAceptar)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCancelar)))
                .addContainerGap())
        );

        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {btnAceptar, btnCancelar});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblBanco)
                    .addComponent(cboBanco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblNumero)
                    .addComponent(txtNumero, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblFecha)
                    .addComponent(dchFecha, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblNombre)
                    .addComponent(txtNombre, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblDescripcion)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnAceptar)
                    .addComponent(btnCancelar))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * This runs on every selection change, including programmatic ones. It replaces any number the
     * user typed, but only for a document that has not been saved (its id is null).
     */
    private void cboBancoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cboBancoActionPerformed
        // un cheque nuevo toma el número siguiente de la cuenta elegida
        if (!cargando && cheque != null && cheque.getIdmovbanco() == null) {
            proponerNumero();
        }
    }//GEN-LAST:event_cboBancoActionPerformed

    private void btnAceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAceptarActionPerformed
        aceptar();
    }//GEN-LAST:event_btnAceptarActionPerformed

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        // `valido` is cleared explicitly, so a dialog that is reused after an earlier acceptance
        // reports the cancellation.
        valido = false;
        dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Documento de banco a editar (nuevo con los datos de la compra, o el ya guardado).
     */
    public void setCheque(MovBanco cheque) {
        // The combo listener checks for null, but `cargarDatos` does not, so this must be called
        // first.
        this.cheque = cheque;
    }

    /**
     * Prepara el diálogo para el tipo de documento: cuentas habilitadas del contribuyente y datos del documento.
     */
    public void cargarDatos(TipoDocBanco tipo) {
        tipoDocBanco = tipo;
        // This is reset on every load, so a reused dialog does not carry over an earlier
        // acceptance.
        valido = false;
        cargando = true;
        // `clear()` detaches every entity managed by this `EntityManager`, so the query rereads
        // accounts from the database instead of returning cached ones.
        DBM.getEntityManager().clear();
        // Accounts that belong to no taxpayer are offered to every taxpayer, together with the
        // current taxpayer's own accounts, sorted by description.
        Query qr = DBM.getEntityManager().createQuery("SELECT b FROM Bancos b WHERE b.estado = :estado AND (b.idcontribuyente IS NULL OR b.idcontribuyente = :idcontribuyente) ORDER BY b.descripcion");
        qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        List<Bancos> bancos = qr.getResultList();
        cboBanco.setModel(new DynamicComboModel(bancos));
        // The stored account is selected only when the document has one; otherwise the selection
        // is whatever the new model provides.
        if (cheque.getBanco() != null) {
            cboBanco.setSelectedItem(cheque.getBanco());
        }
        // A number of 0 means none has been set and is shown as an empty field.
        txtNumero.setText(cheque.getNumero() != 0 ? String.valueOf(cheque.getNumero()) : "");
        dchFecha.setDate(cheque.getFecha());
        txtNombre.setText(cheque.getNombre());
        txaDescripcion.setText(cheque.getDescripcion());
        cargando = false;
        // The proposal runs after `cargando` is cleared. For an unsaved cheque it replaces the
        // number shown just above: a new document carrying 55 on an account whose highest cheque
        // is 1203 ends up showing 1204.
        if (cheque.getIdmovbanco() == null) {
            proponerNumero();
        }
    }

    /**
     * Número siguiente de cheque de la cuenta elegida (el mayor registrado + 1).
     */
    private void proponerNumero() {
        Bancos banco = getBanco();
        // With no account selected, or a document type other than cheque, the number field is left
        // as loaded.
        if (banco == null || tipoDocBanco != TipoDocBanco.CHEQUE) {
            return;
        }
        // `MAX` returns null when the account has no cheques, so numbering starts at 1.
        long numero = 1;
        DBM.getEntityManager().clear();
        // The maximum covers every cheque of the account, whatever its state, so numbers are not
        // reused.
        Query qr = DBM.getEntityManager().createQuery("SELECT MAX(m.numero) FROM MovBanco m WHERE m.idcuenta = :idcuenta AND m.tipo = :tipo");
        qr.setParameter("idcuenta", banco);
        qr.setParameter("tipo", TipoDocBanco.CHEQUE.getValue());
        Object maximo = qr.getSingleResult();
        if (maximo != null) {
            // Going through `Number` accepts whatever numeric type the provider returns for `MAX`;
            // for example, 1203 gives 1204.
            numero = ((Number) maximo).longValue() + 1;
        }
        txtNumero.setText(String.valueOf(numero));
    }

    /**
     * Valida que los datos estén completos, los pasa al documento y cierra; si falta algo avisa y sigue abierto.
     */
    private void aceptar() {
        String mensaje = null;
        long numero = 0;
        try {
            // Blank or non-numeric text becomes 0, which the `numero <= 0` check then rejects
            // along with negative numbers.
            numero = Long.parseLong(txtNumero.getText().trim());
        } catch (NumberFormatException ex) {
            numero = 0;
        }
        // Checks run in order and only the first problem is shown; for example, with no account
        // and no date, only the account message appears.
        if (getBanco() == null) {
            mensaje = "Seleccione la cuenta bancaria.";
        } else if (numero <= 0) {
            mensaje = "Ingrese un número de documento válido.";
        } else if (dchFecha.getDate() == null) {
            mensaje = "Ingrese la fecha.";
        } else if (txtNombre.getText().trim().isEmpty()) {
            mensaje = "Ingrese el nombre del beneficiario.";
        }
        if (mensaje != null) {
            JOptionPane.showMessageDialog(this, mensaje, getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Nothing is written to the document until all four checks have passed.
        cheque.setBanco(getBanco());
        cheque.setNumero(numero);
        cheque.setFecha(dchFecha.getDate());
        // The payment date defaults to the document date only when it is unset, so an edited
        // document keeps its existing payment date.
        if (cheque.getFechaPago() == null) {
            cheque.setFechaPago(cheque.getFecha());
        }
        cheque.setNombre(txtNombre.getText().trim());
        // The description is stored as typed, without trimming, and may be empty.
        cheque.setDescripcion(txaDescripcion.getText());
        // Type and state are filled only when missing: a new document becomes `PAGADO`, while an
        // existing one keeps its own values.
        if (cheque.getTipoDocBanco() == null) {
            cheque.setTipoDocBanco(tipoDocBanco);
        }
        if (cheque.getEstado() == null) {
            cheque.setEstado(TipoEstadoDoc.PAGADO);
        }
        // The flag is set before `dispose()`, so the caller sees it as soon as the dialog closes.
        valido = true;
        dispose();
    }

    /**
     * Verdadero si se aceptaron datos completos.
     */
    public boolean getValido() {
        return valido;
    }

    /**
     * Documento de banco con los datos aceptados.
     */
    public MovBanco getCheque() {
        return cheque;
    }

    /**
     * Cuenta bancaria elegida.
     */
    public Bancos getBanco() {
        // The combo model holds `Bancos` objects. The result is null when nothing is selected,
        // which `aceptar` and `proponerNumero` both check for.
        return (Bancos) cboBanco.getSelectedItem();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JComboBox cboBanco;
    private com.toedter.calendar.JDateChooser dchFecha;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblBanco;
    private javax.swing.JLabel lblDescripcion;
    private javax.swing.JLabel lblFecha;
    private javax.swing.JLabel lblNombre;
    private javax.swing.JLabel lblNumero;
    private javax.swing.JTextArea txaDescripcion;
    private javax.swing.JTextField txtNumero;
    private javax.swing.JTextField txtNombre;
    // End of variables declaration//GEN-END:variables
}
