/*
 * Dialog that checks a typed user name and password against the Usuarios table through DBM's
 * entity manager, and reports the outcome through isDone() and getUsuario(). Enter in the user
 * field moves focus to the password field; Enter in the password field and Aceptar both run
 * validarUsuario; Cancelar and Escape clear the result and close. Only a successful check sets
 * done and usuario and disposes the dialog; each failure shows a message and leaves the dialog
 * open for another try. The caller should read the result once the dialog has closed.
 */
package telbelix.frm;

import java.util.List;

import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;
import javax.swing.JOptionPane;

import nescer.tools.utl.GenCod;

import org.eclipse.persistence.config.HintValues;
import org.eclipse.persistence.config.QueryHints;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Usuarios;
import telbelix.enu.TipoEstado;

/**
 * Inicio de sesión. Acepta solo usuarios HABILITADOS cuya clave guardada es GenCod.Code(clave, false).
 * Modo 1 (por defecto): el usuario aceptado queda en la sesión.
 * Modo 2: solo valida (autorización de un supervisor); el usuario se entrega en getUsuario() y la sesión no cambia.
 */
public class InicioForm extends javax.swing.JDialog {

    private static final int MODO_INICIO = 1;
    public static final int MODO_VALIDAR = 2;

    private final int modo;
    /**
     * done and usuario form the result pair: validarUsuario sets both on success, and the cancel
     * handler resets both.
     */
    private boolean done = false;
    private Usuarios usuario = null;

    /**
     * Creates new form InicioForm (inicio de sesión)
     */
    public InicioForm(java.awt.Frame parent, boolean modal) {
        // Delegates with MODO_INICIO, so a dialog built this way writes the accepted user into the
        // session.
        this(parent, modal, MODO_INICIO);
    }

    /**
     * Creates new form InicioForm
     *
     * @param modo 2 = solo validar el usuario sin cambiar el de la sesión
     */
    public InicioForm(java.awt.Frame parent, boolean modal, int modo) {
        super(parent, modal);
        this.modo = modo;
        initComponents();
        // The mode changes only the title here; the different behaviour is applied at the end of
        // validarUsuario.
        if (modo == MODO_VALIDAR) {
            setTitle("Validar Usuario");
        }
        // Escape runs the same handler as Cancelar, and WHEN_IN_FOCUSED_WINDOW makes it work
        // whichever field has focus.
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

        lblTitulo = new javax.swing.JLabel();
        lblUsuario = new javax.swing.JLabel();
        txtUsuario = new javax.swing.JTextField();
        lblClave = new javax.swing.JLabel();
        txtClave = new javax.swing.JPasswordField();
        btnAceptar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();

        // Closing the window disposes it without calling the cancel handler; done and usuario
        // still hold false and null, because a success disposes the dialog at once.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Inicio de Sesión");
        setResizable(false);

        lblTitulo.setFont(new java.awt.Font("Segoe UI", 1, 16)); // NOI18N
        lblTitulo.setText("StarConta");

        lblUsuario.setText("Usuario:");

        txtUsuario.setName("usuario"); // NOI18N
        txtUsuario.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtUsuarioActionPerformed(evt);
            }
        });

        lblClave.setText("Clave:");

        txtClave.setName("clave"); // NOI18N
        txtClave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtClaveActionPerformed(evt);
            }
        });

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
                    .addComponent(lblTitulo)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblUsuario)
                            .addComponent(lblClave))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(txtUsuario, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                            .addComponent(txtClave)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnAceptar)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCancelar)))
                .addContainerGap())
        );

        // Gives Aceptar and Cancelar the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {btnAceptar, btnCancelar});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblTitulo)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblUsuario)
                    .addComponent(txtUsuario, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblClave)
                    .addComponent(txtClave, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnAceptar)
                    .addComponent(btnCancelar))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void txtUsuarioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtUsuarioActionPerformed
        // Enter in the user field only moves on to the password; it does not validate.
        txtClave.requestFocusInWindow();
    }//GEN-LAST:event_txtUsuarioActionPerformed

    private void txtClaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtClaveActionPerformed
        validarUsuario();
    }//GEN-LAST:event_txtClaveActionPerformed

    private void btnAceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAceptarActionPerformed
        validarUsuario();
    }//GEN-LAST:event_btnAceptarActionPerformed

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        // Reset explicitly so the dialog reports no user after a cancel.
        done = false;
        usuario = null;
        dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    /**
     * Busca el usuario y compara la clave; si es válido cierra el diálogo, si no avisa y el diálogo sigue abierto.
     */
    private void validarUsuario() {
        // The user name is trimmed but the password is not, so spaces in the password count.
        String nombreUsuario = txtUsuario.getText().trim();
        String clave = new String(txtClave.getPassword());
        // Only the user name must be non-empty; an empty password still goes through the lookup
        // and the comparison below.
        if (nombreUsuario.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Ingrese el usuario.", getTitle(), JOptionPane.WARNING_MESSAGE);
            txtUsuario.requestFocusInWindow();
            return;
        }
        Usuarios encontrado = null;
        try {
            // Exact match on the usuario column using the trimmed name; for example "  ana " is
            // searched as "ana".
            TypedQuery<Usuarios> qr = DBM.getEntityManager().createQuery("SELECT u FROM Usuarios u WHERE u.usuario = :usuario", Usuarios.class);
            qr.setParameter("usuario", nombreUsuario);
            // leer el usuario de la base de datos y no del contexto de persistencia (la clave o el estado pudieron cambiar)
            qr.setHint(QueryHints.REFRESH, HintValues.TRUE);
            List<Usuarios> usuarios = qr.getResultList();
            if (!usuarios.isEmpty()) {
                // If several rows match, the first is taken; the query has no ORDER BY, so which
                // row comes first is not fixed.
                encontrado = usuarios.get(0);
            }
        } catch (PersistenceException ex) {
            // Only PersistenceException is caught: the message includes its text, the fields keep
            // their contents and the dialog stays open.
            JOptionPane.showMessageDialog(this, "No se pudo consultar el usuario: " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Unknown user, missing stored password and wrong password all give the same message, so
        // the user cannot tell them apart. The stored value must equal GenCod.Code of the typed
        // password, so passwords must be stored after passing through that same call. A null
        // stored password never matches.
        if (encontrado == null || encontrado.getClave() == null || !encontrado.getClave().equals(GenCod.Code(clave, false))) {
            JOptionPane.showMessageDialog(this, "Usuario o clave incorrectos.", getTitle(), JOptionPane.ERROR_MESSAGE);
            // Only the password is cleared on a failed match; the user name stays for the next
            // try.
            txtClave.setText("");
            txtClave.requestFocusInWindow();
            return;
        }
        // This runs after the password check, so the disabled message is shown only to someone who
        // entered the right password. Any estado other than HABILITADO, including null, is
        // rejected.
        if (encontrado.getEstado() != TipoEstado.HABILITADO) {
            JOptionPane.showMessageDialog(this, "El usuario " + nombreUsuario + " está deshabilitado.", getTitle(), JOptionPane.ERROR_MESSAGE);
            txtClave.setText("");
            // Focus returns to the user field so a different user can be entered.
            txtUsuario.requestFocusInWindow();
            return;
        }
        // usuario is set in both modes, so in validation mode the caller gets the authorising user
        // from getUsuario().
        usuario = encontrado;
        if (modo != MODO_VALIDAR) {
            // Only this branch changes the shared Sesion singleton; in MODO_VALIDAR the logged-in
            // user stays as it was.
            Sesion.getInstance().setUsuario(usuario);
        }
        // done is set only after every check has passed, just before the dialog closes.
        done = true;
        dispose();
    }

    /**
     * Indica si se aceptó un usuario válido (false si se canceló o cerró).
     */
    public boolean isDone() {
        // True only after a successful validarUsuario; false after cancel, Escape or closing the
        // window.
        return done;
    }

    /**
     * Usuario aceptado, o null.
     */
    public Usuarios getUsuario() {
        // Holds a user only when isDone() is true; null otherwise.
        return usuario;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAceptar;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JLabel lblClave;
    private javax.swing.JLabel lblTitulo;
    private javax.swing.JLabel lblUsuario;
    private javax.swing.JPasswordField txtClave;
    private javax.swing.JTextField txtUsuario;
    // End of variables declaration//GEN-END:variables
}
