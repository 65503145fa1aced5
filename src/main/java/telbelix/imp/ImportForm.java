/*
 * Loads an Excel sheet into a table model picked from the file name, lets the user choose an
 * accounting period and a template whose debit and credit accounts are set through an account
 * search, and saves the loaded rows on a background thread while a progress bar advances.
 * inicializar builds the period list, the taxpayer's templates and the search form. The CARGAR
 * event loads a file and records its kind in tipo. guardar then starts Task, which reads tipo, the
 * matching model and the template. The volatile importando flag, shared by the event thread and
 * Task, blocks loading, resetting and a second save while an import runs.
 */
package telbelix.imp;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Compras;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.MovBanco;
import telbelix.ent.Plantillas;
import telbelix.ent.Proveedores;
import telbelix.enu.TipoCuenta;
import telbelix.enu.TipoPartida;
import telbelix.rpt.ListaLibros;
import telbelix.tbm.SearchCuentasTableModel;
import telbelix.utl.ContaTools;

public class ImportForm extends InternalForm {

    /**
     * Background import started by guardar; a new thread is created for each save.
     */
    private Task task;
    /**
     * One table model per import kind. Each stays null until a file of that kind is loaded and is
     * replaced by each later load of the same kind, while the models of other kinds stay in place.
     */
    private ImpComprasTableModel modeloCompras;
    private ImpVentasTableModel modeloVentas;
    private ImpCuentasTableModel modeloCuentas;
    private ImpBancosTableModel modeloBancos;
    private ImProveedoresTM modeloProveedores;
    /**
     * Account search popup shared by the debit and credit fields; inicializar rebuilds it so it
     * lists the current session's accounts.
     */
    private SearchForm busqueda;
    /**
     * Set by buscarArchivo from the file name and read by Task.run to pick which model to save; it
     * is back to NIGUNO after a reset.
     */
    private TipoImportacion tipo;
    /**
     * Read and written by both the Swing thread and Task, hence volatile. While it is true,
     * loading a file, resetting the form and starting another save are refused.
     */
    private volatile boolean importando;
    /**
     * Month chosen in cmbPeriodo, passed to the purchase, sales and bank models when they load and
     * again whenever the selection changes.
     */
    private FechaPeriodo periodoMes;
    /**
     * Template chosen in cmbPlantillas. The account fields edit its details in memory, and Task
     * captures this object when it is constructed.
     */
    private Plantillas plantilla;

    private JButton btnInfo;
    private JComboBox<Object> cmbPeriodo;
    private JComboBox<Object> cmbPlantillas;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JProgressBar jProgressBar1;
    private JScrollPane jScrollPane1;
    private JTable tabDatos;
    private JTextField txtDebe;
    private JTextField txtHaber;


    /**
     * initComponents must run first because inicializar fills the combos and text fields it
     * creates; inicializar only warns while importando is true, so the flag is cleared before it.
     */
    public ImportForm() {
        initComponents();
        importando = false;
        tipo = TipoImportacion.NIGUNO;
        inicializar();
    }

    /**
     * Builds a GridBag layout. Column 0 holds the heading label with the >> button beside it and
     * the progress bar below. Column 4 stacks the period combo, a label, the template combo and
     * the debit and credit fields. The table in row 5 spans the width and takes all extra space
     * through its weights.
     */
    private void initComponents() {

        jProgressBar1 = new JProgressBar();
        jScrollPane1 = new JScrollPane();
        tabDatos = new JTable();
        cmbPlantillas = new JComboBox<>();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        cmbPeriodo = new JComboBox<>();
        txtDebe = new JTextField();
        txtHaber = new JTextField();
        btnInfo = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Importar Datos");
        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipadx = 490;
        gridBagConstraints.ipady = 30;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 30, 0, 30);
        getContentPane().add(jProgressBar1, gridBagConstraints);

        // Placeholder single-column model shown until buscarArchivo swaps in the model of a loaded
        // file.
        tabDatos.setModel(new DefaultTableModel(
                new Object [][] { },
                new String [] { "Datos"
                }));
        jScrollPane1.setViewportView(tabDatos);
        if (tabDatos.getColumnModel().getColumnCount() > 0) {
            tabDatos.getColumnModel().getColumn(0).setHeaderValue("Datos");
        }

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1066;
        gridBagConstraints.ipady = 278;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 30, 30, 30);
        getContentPane().add(jScrollPane1, gridBagConstraints);

        cmbPlantillas.setMinimumSize(new Dimension(150, 20));
        cmbPlantillas.setPreferredSize(new Dimension(150, 20));
        cmbPlantillas.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmbPlantillasActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 400;
        gridBagConstraints.ipady = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 179, 0, 30);
        getContentPane().add(cmbPlantillas, gridBagConstraints);

        jLabel2.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel2.setText("Info datos a Importar...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(16, 30, 0, 0);
        getContentPane().add(jLabel2, gridBagConstraints);

        jLabel6.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setText("Seleccione la plantilla que desea utilizar");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 400;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 179, 0, 30);
        getContentPane().add(jLabel6, gridBagConstraints);

        cmbPeriodo.setMinimumSize(new Dimension(150, 20));
        cmbPeriodo.setPreferredSize(new Dimension(150, 20));
        cmbPeriodo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmbPeriodoActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 180, 0, 30);
        getContentPane().add(cmbPeriodo, gridBagConstraints);

        txtDebe.setMinimumSize(new Dimension(150, 20));
        txtDebe.setPreferredSize(new Dimension(150, 25));
        txtDebe.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                txtDebeKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 400;
        gridBagConstraints.ipady = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 179, 0, 30);
        getContentPane().add(txtDebe, gridBagConstraints);

        txtHaber.setMinimumSize(new Dimension(150, 20));
        txtHaber.setPreferredSize(new Dimension(150, 20));
        txtHaber.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                txtHaberKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 400;
        gridBagConstraints.ipady = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 179, 0, 30);
        getContentPane().add(txtHaber, gridBagConstraints);

        btnInfo.setText(">>");
        btnInfo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnInfoActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 15, 0, 0);
        getContentPane().add(btnInfo, gridBagConstraints);

        pack();
    }

    private void cmbPeriodoActionPerformed(ActionEvent evt) {
        // The 'comboBoxChanged' check ignores edit events. Each model already loaded gets the new
        // month so its rows follow the chosen period, and models not yet loaded are skipped.
        if (cmbPeriodo.getSelectedItem() != null && evt.getActionCommand().equals("comboBoxChanged")) {
            periodoMes = (FechaPeriodo) cmbPeriodo.getSelectedItem();
            if (modeloVentas != null) {
                modeloVentas.setFecha(periodoMes);
            }
            if (modeloCompras != null) {
                modeloCompras.setFecha(periodoMes);
            }
            if (modeloBancos != null) {
                modeloBancos.setFecha(periodoMes);
            }
        }
    }

    private void cmbPlantillasActionPerformed(ActionEvent evt) {
        // Fills the fields with the template's first debit and first credit account names, or
        // blanks when no detail of that kind has an account.
        if (cmbPlantillas.getSelectedItem() != null && evt.getActionCommand().equals("comboBoxChanged")) {
            plantilla = (Plantillas) cmbPlantillas.getSelectedItem();
            txtDebe.setText(getCuenta(plantilla, TipoCuenta.DEBE));
            txtHaber.setText(getCuenta(plantilla, TipoCuenta.HABER));
        }

    }

    private void txtDebeKeyPressed(KeyEvent evt) {
        char car = evt.getKeyChar();
        // Enter, an ASCII letter or a digit opens the account search with that key as its start,
        // placed at this field; keys are ignored until a template is chosen.
        if (plantilla != null && (evt.getKeyCode() == KeyEvent.VK_ENTER || (car >= 'a' && car <= 'z') || (car >= 'A' && car <= 'Z') || (car >= '0' && car <= '9'))) {
            busqueda.setStartChar(evt.getKeyCode());
            busqueda.setLocation(txtDebe.getLocationOnScreen());
            busqueda.setSize(800, 200);
            busqueda.setVisible(true);
            // The selection is read as soon as setVisible returns; a null result leaves the
            // template and the field unchanged.
            Cuentas cuenta = (Cuentas) busqueda.getSelectObject();
            if (cuenta != null) {
                // Only the first DEBE detail, in the list's current order, gets the picked
                // account. The change is made on the template object in memory, which is the
                // object a later import uses.
                for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
                    if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                        detallePlantilla.setIdcuenta(cuenta);
                        txtDebe.setText(cuenta.getNombre());
                        break;
                    }
                }
                // Moves on to the credit field so both accounts can be entered one after the
                // other.
                txtHaber.requestFocus();
            }
        }
    }

    /**
     * Same flow as txtDebeKeyPressed, but writes the picked account into the first HABER detail
     * and leaves the focus where it is.
     */
    private void txtHaberKeyPressed(KeyEvent evt) {
        char car = evt.getKeyChar();
        if (plantilla != null && (evt.getKeyCode() == KeyEvent.VK_ENTER || (car >= 'a' && car <= 'z') || (car >= 'A' && car <= 'Z') || (car >= '0' && car <= '9'))) {
            busqueda.setStartChar(evt.getKeyCode());
            busqueda.setLocation(txtDebe.getLocationOnScreen());
            busqueda.setSize(800, 200);
            busqueda.setVisible(true);
            Cuentas cuenta = (Cuentas) busqueda.getSelectObject();
            if (cuenta != null) {
                for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
                    if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                        detallePlantilla.setIdcuenta(cuenta);
                        txtHaber.setText(cuenta.getNombre());
                        break;
                    }
                }
            }
        }
    }
    private void btnInfoActionPerformed(ActionEvent evt) {
        datosImportacion();
    }

    /**
     * Stand-alone launcher that tries the Nimbus look and feel, logs any failure and keeps the
     * default, then builds and shows the form on the event thread.
     */
    public static void main(String args[]) {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ImportForm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(ImportForm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ImportForm.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(ImportForm.class.getName()).log(Level.SEVERE, null, ex);
        }
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                ImportForm importForm = new ImportForm();
                importForm.setVisible(true);
            }
        });
    }

    @Override
    public void nuevo() {
        // Resets the form only when no import runs, and also clears the progress bar, which
        // inicializar leaves alone.
        if (!importando) {
            inicializar();
            jProgressBar1.setValue(0);
        }
    }

    @Override
    public void cancelar() {
        // No check here, because inicializar itself warns instead of resetting while an import
        // runs.
        inicializar();
    }

    @Override
    public void guardar() {
        // Does nothing on an empty table. importando is set before the thread starts, so a second
        // click that arrives before the thread runs still gets the warning instead of starting a
        // second import.
        if (tabDatos.getRowCount() > 0) {
            if (!importando) {
                importando = true;
                task = new Task();
                task.start();
            } else {
                JOptionPane.showInternalMessageDialog(this, "Hay una importación en proceso.", "Importación", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    @Override
    public void eliminar() {
    }

    @Override
    public void evento(String key) {
        // Keys are compared in upper case, so 'cargar' also loads a file. Any other key is
        // ignored, and loading is refused during an import.
        switch (key.toUpperCase()) {
            case "CARGAR":
                if (!importando) {
                    buscarArchivo();
                }
                break;
        }
    }

    public DynamicTableModel getModel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The import kind comes from the file name. Accounts need exactly cuentas.xls, in any case.
     * Otherwise the first of 'compras', 'ventas', 'bancos' and 'proveedores' found in the
     * lower-cased name wins, tested in that order, so a name holding both 'compras' and 'ventas'
     * loads as purchases.
     */
    private void buscarArchivo() {
        JFileChooser fileChooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Archivos Excel", "xls");
        fileChooser.setFileFilter(filter);
        fileChooser.showDialog(null, "Importar Hoja");
        File file = fileChooser.getSelectedFile();
        if (file != null) {
            // The chooser filter only limits what is listed; this check rejects any other name the
            // dialog returns.
            if (!file.getName().endsWith("xls")) {
                JOptionPane.showMessageDialog(null, "Seleccione un archivo excel(xls)...", "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                if (file.getName().equalsIgnoreCase("cuentas.xls")) {
                    modeloCuentas = new ImpCuentasTableModel();
                    tabDatos.setModel(modeloCuentas);
                    modeloCuentas.CargarDatos(file);
                    tipo = TipoImportacion.CUENTAS;
                } else if (file.getName().toLowerCase().contains("compras")) {
                    modeloCompras = new ImpComprasTableModel();
                    tabDatos.setModel(modeloCompras);
                    // Purchase, sales and bank sheets are read with the current period; the
                    // account and provider sheets take only the file.
                    modeloCompras.cargarDatos(file, periodoMes);
                    tipo = TipoImportacion.COMPRAS;
                } else if (file.getName().toLowerCase().contains("ventas")) {
                    modeloVentas = new ImpVentasTableModel();
                    tabDatos.setModel(modeloVentas);
                    modeloVentas.cargarDatos(file, periodoMes);
                    tipo = TipoImportacion.VENTAS;
                } else if (file.getName().toLowerCase().contains("bancos")) {
                    modeloBancos = new ImpBancosTableModel();
                    tabDatos.setModel(modeloBancos);
                    modeloBancos.cargarDatos(file, periodoMes);
                    tipo = TipoImportacion.BANCOS;
                } else if (file.getName().toLowerCase().contains("proveedores")) {
                    modeloProveedores = new ImProveedoresTM();
                    tabDatos.setModel(modeloProveedores);
                    modeloProveedores.cargarDatos(file);
                    tipo = TipoImportacion.PROVEEDORES;
                } else {
                    JOptionPane.showMessageDialog(null, "Debe seleccionar un nombre de archivo válido.", "Error", JOptionPane.ERROR_MESSAGE);
                }
                // Reached for every .xls name, accepted or not, so the progress bar is cleared for
                // the next save.
                importando = false;
                jProgressBar1.setValue(0);
            }
        }
    }

    /**
     * Reloads everything that depends on the session: the period list, the current period, the
     * taxpayer's templates and the account search.
     */
    private void inicializar() {
        if (!importando) {
            cargarPeriodo();
            periodoMes = ContaTools.getPeriodoActual();
            this.cmbPeriodo.setSelectedItem(periodoMes);
            // Clearing the entity manager drops cached entities, so templates and their details
            // are queried again instead of reusing objects edited through the account fields.
            DBM.getEntityManager().clear();
            Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Plantillas p WHERE p.idcontribuyente = :contribuyente ORDER BY p.descripcion", Plantillas.class);
            qr.setParameter("contribuyente", Sesion.getInstance().getContribuyente());
            List<Plantillas> plantillaslist = qr.getResultList();
            // Adding the first item to the empty combo can select it and fire
            // cmbPlantillasActionPerformed, so the selection, plantilla and both fields are reset
            // after the loop.
            cmbPlantillas.removeAllItems();
            for (Plantillas p : plantillaslist) {
                cmbPlantillas.addItem(p);
            }
            this.cmbPlantillas.setSelectedItem(null);
            plantilla = null;
            // A fresh search form is built so its account list matches the current session.
            buscarCuenta();
            this.txtDebe.setText("");
            this.txtHaber.setText("");
            importando = false;
            tipo = TipoImportacion.NIGUNO;
        } else {
            // While an import runs, nothing is reset and the user only gets a warning.
            JOptionPane.showInternalMessageDialog(this, "Hay una importación en proceso.", "Importación", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Worker thread that saves the loaded rows of the kind in tipo. It updates the progress bar
     * through invokeLater and shows dialogs on the event thread.
     */
    private class Task extends Thread {

        // la plantilla elegida al iniciar: el hilo no lee la forma, que el usuario puede cambiar mientras importa
        private final Plantillas plantilla = ImportForm.this.plantilla;

        public Task() {
            // si la importacion falla, se avisa y se puede importar de nuevo
            setUncaughtExceptionHandler((hilo, ex) -> {
                // An exception ends run before its last line, so the flag is cleared here as well.
                // The dialog goes through invokeLater because this handler runs on the worker
                // thread.
                importando = false;
                Logger.getLogger(ImportForm.class.getName()).log(Level.SEVERE, null, ex);
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "Error en la importación: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE));
            });
        }

        @Override
        public void run() {
            // count drives the progress value, count divided by the row count times 100 truncated
            // to int, so with 3 rows the bar shows 33, 66 and then 100.
            int count = 0;
            importando = true;
            SwingUtilities.invokeLater(() -> {
                jProgressBar1.setValue(0);
                jProgressBar1.setStringPainted(true);
            });
            // With NIGUNO no case matches, so nothing is saved and the finish message still shows.
            switch (tipo) {
                case CUENTAS:
                    // Account types are created before the accounts that refer to them, and only
                    // those without an id. Rows that already have an id are skipped but still
                    // count toward progress.
                    List<Cuentas> cuentasList = modeloCuentas.getDataList();
                    List<telbelix.ent.TipoCuenta> tipoclist = modeloCuentas.getTipoCuentaList();
                    for (telbelix.ent.TipoCuenta t : tipoclist) {
                        if (t.getIdtipo() == null) {
                            DBM.getJpaController(telbelix.ent.TipoCuenta.class).create(t);
                        }
                    }
                    for (Cuentas c : cuentasList) {
                        if (c.getIdcuenta() == null) {
                            DBM.getJpaController(Cuentas.class).create(c);
                        }
                        count++;
                        int value = (int) ((double) count / cuentasList.size() * 100);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                jProgressBar1.setValue(value);
                            }
                        });
                    }
                    break;
                case COMPRAS:
                    List<Compras> comprasList = modeloCompras.getDataList();
                    // An empty list skips the loop, so a size of zero is never divided by.
                    double total = comprasList.size();
                    // Validation runs on the event thread while the worker waits. If it returns
                    // false, importando is cleared, so neither the save nor the finish message
                    // happens.
                    if (enSwing(modeloCompras::validarCompra)) {
                        for (Compras c : comprasList) {
                            // Only rows without an id are saved, and only when a template is set.
                            // With no template the loop still runs, savePartida is still called
                            // and the finish message still shows.
                            if (c.getIdcompra() == null && plantilla != null) {
                                modeloCompras.guardarCompra(c, plantilla);
                            }
                            count++;
                            int value = (int) ((double) count / total * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        // Called once, after every row has been handled.
                        modeloCompras.savePartida();
                    } else {
                        importando = false;
                    }
                    break;
                case VENTAS:
                    List<ListaLibros> ventasList = modeloVentas.getDataList();
                    total = ventasList.size();
                    if (enSwing(modeloVentas::validarVenta)) {
                        for (ListaLibros v : ventasList) {
                            // Sales rows count as new when their id is 0.
                            if (v.getId() == 0 && plantilla != null) {
                                modeloVentas.guardarVenta(v, plantilla);
                            }
                            count++;
                            int value = (int) ((double) count / total * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        modeloVentas.savePartida();
                    } else {
                        importando = false;
                    }
                    break;
                case BANCOS:
                    List<MovBanco> movBancosList = modeloBancos.getDataList();
                    total = movBancosList.size();
                    // Unlike purchases and sales, a missing template here skips the whole loop
                    // and, through the else branch, the finish message.
                    if (enSwing(modeloBancos::validarDatos) && plantilla != null) {
                        for (MovBanco b : movBancosList) {
                            // Bank rows count as new when their id is 0. A null id would throw a
                            // NullPointerException, which ends the thread through the uncaught
                            // handler.
                            if (b.getIdmovbanco().intValue() == 0) {
                                modeloBancos.addDatos(b, plantilla);
                            }
                            count++;
                            int value = (int) ((double) count / total * 100);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    jProgressBar1.setValue(value);
                                }
                            });
                        }
                        modeloBancos.savePartida();
                    } else {
                        importando = false;
                    }
                    break;
                case PROVEEDORES:
                    // Same create-if-no-id loop as for accounts, with no validation step.
                    List<Proveedores> proveedoresList = modeloProveedores.getDataList();
                    for (Proveedores c : proveedoresList) {
                        if (c.getIdproveedor() == null) {
                            DBM.getJpaController(Proveedores.class).create(c);
                        }
                        count++;
                        int value = (int) ((double) count / proveedoresList.size() * 100);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                jProgressBar1.setValue(value);
                            }
                        });
                    }
                    break;
            }
            // Still true only when no case cleared it, so a failed validation shows no finish
            // message. The worker waits until the message is closed before clearing the flag.
            if (importando) {
                enSwing(() -> {
                    JOptionPane.showMessageDialog(null, "Importación Finalizada.", "Aviso", JOptionPane.INFORMATION_MESSAGE);
                    return true;
                });
            }
            importando = false;
        }

        /**
         * Corre en el hilo de Swing lo que muestra mensajes (validaciones, aviso final) y espera su resultado.
         */
        private boolean enSwing(Callable<Boolean> accion) {
            // Must be called only from the worker thread. On the event thread, get would wait for
            // a task queued behind the current event, and it would never return.
            FutureTask<Boolean> tarea = new FutureTask<>(accion);
            SwingUtilities.invokeLater(tarea);
            try {
                return tarea.get();
            } catch (InterruptedException | ExecutionException ex) {
                // Keeps the message of the wrapped cause, so the uncaught handler's dialog shows
                // the real reason.
                throw new IllegalStateException(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage(), ex);
            }
        }
    }

    /**
     * Builds the period list from the session period: an APERTURA item at the start date, a NORMAL
     * item for each monthly step from the start while it is before the end date, and a CIERRE item
     * at the end date. A period from the first of a month to the last day of the month eleven
     * months later gives 1 + 12 + 1 = 14 items. With no session period, the combo is left as it
     * was.
     */
    private void cargarPeriodo() {
        if (Sesion.getInstance().getPeriodo() != null) {
            Date fecha = Sesion.getInstance().getPeriodo().getFechaIni();
            Date fechafin = Sesion.getInstance().getPeriodo().getFechaFin();
            cmbPeriodo.removeAllItems();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(fecha);
            cmbPeriodo.addItem(new FechaPeriodo(fecha, TipoPartida.APERTURA));
            while (fecha.before(fechafin)) {
                cmbPeriodo.addItem(new FechaPeriodo(fecha, TipoPartida.NORMAL));
                calendar.add(Calendar.MONTH, 1);
                fecha = calendar.getTime();
            }
            cmbPeriodo.addItem(new FechaPeriodo(fechafin, TipoPartida.CIERRE));
        }
    }

    /**
     * Sorts the template's detail list in place by its natural order, so the first matching detail
     * with an account wins, and the key handlers later walk the list in that same order. It
     * returns "" when no detail matches.
     */
    private String getCuenta(Plantillas plantilla, TipoCuenta tipo) {
        Collections.sort(plantilla.getDetallePlantillaList());
        for (DetallePlantilla det : plantilla.getDetallePlantillaList()) {
            if (tipo == TipoCuenta.DEBE && det.getTipo().equals(TipoCuenta.DEBE) && det.getIdcuenta() != null) {
                return det.getIdcuenta().getNombre();
            }
            if (tipo == TipoCuenta.HABER && det.getTipo().equals(TipoCuenta.HABER) && det.getIdcuenta() != null) {
                return det.getIdcuenta().getNombre();
            }
        }
        return "";
    }

    /**
     * Shows the columns each sheet must have. Any name containing 'compras' or 'ventas', such as
     * the FEL or range variants, goes to the same purchase or sales model in buscarArchivo.
     */
    private void datosImportacion() {
        String datos = "cuentas.xls: codigo, nombrecuenta\n"
                + "bancos.xls: fecha, documento, nombre, ingreso, egreso, observaciones \n"
                + "compras.xls: fecha, nit, proveedor, documento, numero, serie, monto, observaciones \n"
                + "compras FEL.xls: fecha(yyyy-mm-dd), documento, serie, numero, nit, proveedor, monto, observaciones\n"
                + "ventas.xls: fecha(dd/mm/yyyy), nit, cliente, documento, serie, numero, bienes, servicios, exento \n"
                + "ventas por rango.xls: fecha(dd/mm/yyyy), nit, cliente, documento, serie,del, al, bienes, servicios, exento \n"
                + "ventas FEL.xls: fecha(yyyy-mm-dd), documento, serie, numero, nit, cliente, bienes, servicios, exento";
        JOptionPane.showMessageDialog(this, datos, "Datos de Importación", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Limits the search to the session taxpayer's accounts at the level returned by
     * Sesion.getMaxNivel, ordered by name, and loads them once. txtDebe and txtHaber both use this
     * form.
     */
    private void buscarCuenta() {
        SearchCuentasTableModel modeloCuentas = new SearchCuentasTableModel();
        busqueda = new SearchForm(modeloCuentas);
        modeloCuentas.setQuery("SELECT c FROM Cuentas c WHERE c.idcontribuyente = :idcontribuyente AND c.idnivel = :idnivel Order by c.nombre");
        modeloCuentas.setParameterQuery("idcontribuyente", Sesion.getInstance().getContribuyente());
        modeloCuentas.setParameterQuery("idnivel", Sesion.getMaxNivel());
        modeloCuentas.cargarDatos();
    }
}
