/*
 * Provides a Swing internal frame for entering and reviewing sales documents. A span-table header
 * (tabVenta) collects the date, client, document and number range, and the Enter key walks its
 * cells along a fixed route; on the last field the range is validated and turned into rows of the
 * sales list. Selecting a sale in the list fills the detail table with account lines, while two
 * footer tables hold per-column sums and copy the column widths of the tables above them. guardar
 * stores the list through its model, rebuilds the month's sales journal entry from database totals
 * in savePartida and writes a log line. The constructor calls cargarDatos last because it needs
 * every model, the "Cuenta" column and the table listeners' targets already in place.
 */
package telbelix.frm;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nescer.table.enu.DataState;
import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.ListTableModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellRenderer;
import nescer.table.utl.TabSettings;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Clientes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePartida;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Documentos;
import telbelix.ent.Partidas;
import telbelix.ent.Ventas;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoRango;
import telbelix.enu.TipoUsuario;
import telbelix.spm.VentaSpanModel;
import telbelix.tbm.DetalleVentasTableModel;
import telbelix.tbm.FooterTableModel;
import telbelix.tbm.SearchCuentasTableModel;
import telbelix.tbm.SearchVentasTableModel;
import telbelix.tbm.VentasTableModel;
import telbelix.utl.ContaTools;

public class VentasForm extends InternalForm {

    /**
     * Builds the three data tables and two footer tables, restores saved column layouts, then
     * loads data. The footer models are created after the real models are installed, so each
     * footer gets exactly as many columns as the table it sums; the width-syncing listeners in
     * initListeners index footer columns by the main table's column index and depend on that
     * match.
     */
    public VentasForm() {
        initComponents();

        modeloVenta = new VentaSpanModel();
        // tabVenta is created here rather than in initComponents and then placed into the jspVenta
        // viewport, which initComponents leaves empty.
        tabVenta = new SpanTable(modeloVenta, 23);
        tabVenta.setIsKeyEdit(false);

        // Binds a plain Enter press to the "selectColumnCell" action name in the table's input
        // map; the real cell-to-cell movement for Enter is done by the keyReleased listener
        // registered in initListeners.
        tabVenta.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectColumnCell");

        jspVenta.setViewportView(tabVenta);

        tabVenta.setDefaultRenderer(Object.class, new SpanCellRenderer(12));
        // The editor comes from the span model itself, so each header cell can be edited with
        // whatever editor that model supplies for it.
        tabVenta.setDefaultEditor(Object.class, modeloVenta.getCellEditor());
        tabVentasList.setDefaultEditor(Long.class, new FormatCellEditor());
        tabVentasList.setDefaultEditor(Double.class, new FormatCellEditor());
        tabVentasList.setDefaultRenderer(Double.class, new FormatCellRenderer());
        // In the sales list Enter moves down to the next row, while in the detail table (below) it
        // moves across to the next column.
        tabVentasList.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                "selectNextRowCell");
        tabVentasList.setRowSelectionAllowed(true);
        tabVentasList.setColumnSelectionAllowed(true);

        modeloVentasList = new VentasTableModel();
        tabVentasList.setModel(modeloVentasList);

        tabDetalleVentas.setDefaultEditor(Long.class, new FormatCellEditor());
        tabDetalleVentas.setDefaultEditor(Double.class, new FormatCellEditor());
        tabDetalleVentas.setDefaultRenderer(Long.class, new FormatCellRenderer());
        tabDetalleVentas.setDefaultRenderer(String.class, new FormatCellRenderer());
        tabDetalleVentas.setDefaultRenderer(Double.class, new FormatCellRenderer());

        tabDetalleVentas.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                "selectNextColumnCell");
        tabDetalleVentas.setRowSelectionAllowed(true);
        tabDetalleVentas.setColumnSelectionAllowed(true);

        modeloDetalleVentas = new DetalleVentasTableModel();
        tabDetalleVentas.setModel(modeloDetalleVentas);

        // One etched-border renderer instance is shared by the Double and String columns of both
        // footer tables.
        FormatCellRenderer render = new FormatCellRenderer(BorderFactory.createEtchedBorder());

        modelFooterV = new FooterTableModel(tabVentasList.getColumnCount());
        tabFooterV.setModel(modelFooterV);
        // Removing the header leaves the footer as a single bare totals row under the list.
        tabFooterV.setTableHeader(null);
        tabFooterV.setRowSelectionAllowed(false);
        tabFooterV.setColumnSelectionAllowed(false);
        tabFooterV.setDefaultRenderer(Double.class, render);
        tabFooterV.setDefaultRenderer(String.class, render);

        modelFooter = new FooterTableModel(tabDetalleVentas.getColumnCount());
        tabFooter.setModel(modelFooter);
        tabFooter.setTableHeader(null);
        tabFooter.setRowSelectionAllowed(false);
        tabFooter.setColumnSelectionAllowed(false);
        tabFooter.setDefaultRenderer(Double.class, render);
        tabFooter.setDefaultRenderer(String.class, render);

        // Starts false so that column settings are written on close only if a column width
        // actually changes afterwards (see ColumnListener) or the header is toggled.
        saveConfig = false;

        // TabSettings reads and writes column layouts under the database manager's path; the path
        // must be set before the loadColsSet calls below.
        TabSettings.setPath(DBM.getDataBaseManager().getPath());

        // Each table's layout is stored under a key: "DatosVenta" for the header and the model
        // name for the other two, and the same keys are used when saving in
        // formInternalFrameClosed and evento.
        TabSettings.loadColsSet(tabVenta, "DatosVenta");
        TabSettings.loadColsSet(tabVentasList, modeloVentasList.getModelName());

        // Listeners are attached after loadColsSet, so width changes made while restoring the
        // saved layout do not mark the configuration as dirty.
        for (int i = 0; i < tabVentasList.getColumnCount(); i++) {
            TableColumn col = tabVentasList.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }

        TabSettings.loadColsSet(tabDetalleVentas, modeloDetalleVentas.getModelName());

        for (int i = 0; i < tabDetalleVentas.getColumnCount(); i++) {
            TableColumn colDet = tabDetalleVentas.getColumnModel().getColumn(i);
            colDet.addPropertyChangeListener(new ColumnListener());
        }

        // Runs last because cargarCuentas looks up the "Cuenta" column in the detail model
        // installed above, and inicializarDatos clears models that must already exist.
        cargarDatos();
    }

    /**
     * Lays out the five scroll panes in one GridBagLayout column: gridy 0 is the header span
     * table, 1 the sales list, 2 its footer, 3 the detail table and 4 the detail footer. Only the
     * three table panes have weighty 1.0, so they share extra height while the footers keep their
     * fixed 40-pixel limits.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane4 = new javax.swing.JScrollPane();
        tabVentasList = new javax.swing.JTable();
        jScrollPane3 = new javax.swing.JScrollPane();
        tabFooter = new javax.swing.JTable();
        jScrollPane6 = new javax.swing.JScrollPane();
        tabDetalleVentas = new javax.swing.JTable();
        jspVenta = new javax.swing.JScrollPane();
        jScrollPane5 = new javax.swing.JScrollPane();
        tabFooterV = new javax.swing.JTable();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setPreferredSize(new java.awt.Dimension(842, 454));
        // Only the closed event does any work; the other frame events are empty.
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        tabVentasList.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // These placeholder single-column models are replaced in the constructor by the real table
        // models.
        tabVentasList.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Titulo"
            }
        ));
        tabVentasList.setDragEnabled(true);
        tabVentasList.setRowHeight(25);
        tabVentasList.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                tabVentasListFocusGained(evt);
            }
        });
        tabVentasList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tabVentasListKeyPressed(evt);
            }
        });
        jScrollPane4.setViewportView(tabVentasList);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 788;
        gridBagConstraints.ipady = 178;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 30, 0, 30);
        getContentPane().add(jScrollPane4, gridBagConstraints);

        // Fixed 40-pixel minimum and maximum heights keep the detail footer to about one row,
        // matching its 27-pixel row height.
        jScrollPane3.setMaximumSize(new java.awt.Dimension(32767, 40));
        jScrollPane3.setMinimumSize(new java.awt.Dimension(23, 40));
        jScrollPane3.setPreferredSize(new java.awt.Dimension(452, 40));

        tabFooter.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Cuenta"
            }
        ));
        tabFooter.setMaximumSize(new java.awt.Dimension(2147483647, 35));
        tabFooter.setMinimumSize(new java.awt.Dimension(15, 35));
        tabFooter.setPreferredSize(new java.awt.Dimension(75, 35));
        tabFooter.setRowHeight(27);
        jScrollPane3.setViewportView(tabFooter);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 788;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 30, 20, 30);
        getContentPane().add(jScrollPane3, gridBagConstraints);

        tabDetalleVentas.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        tabDetalleVentas.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Titulo"
            }
        ));
        tabDetalleVentas.setDragEnabled(true);
        tabDetalleVentas.setRowHeight(25);
        tabDetalleVentas.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                tabDetalleVentasFocusGained(evt);
            }
        });
        jScrollPane6.setViewportView(tabDetalleVentas);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 788;
        gridBagConstraints.ipady = 85;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 30, 0, 30);
        getContentPane().add(jScrollPane6, gridBagConstraints);

        jspVenta.setMaximumSize(new java.awt.Dimension(32767, 100));
        jspVenta.setMinimumSize(new java.awt.Dimension(23, 100));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 788;
        gridBagConstraints.ipady = 40;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 30, 10, 30);
        getContentPane().add(jspVenta, gridBagConstraints);

        jScrollPane5.setMaximumSize(new java.awt.Dimension(32767, 40));
        jScrollPane5.setMinimumSize(new java.awt.Dimension(23, 40));
        jScrollPane5.setPreferredSize(new java.awt.Dimension(452, 10));

        tabFooterV.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Cuenta"
            }
        ));
        tabFooterV.setMaximumSize(new java.awt.Dimension(2147483647, 30));
        tabFooterV.setMinimumSize(new java.awt.Dimension(15, 30));
        tabFooterV.setPreferredSize(new java.awt.Dimension(75, 30));
        tabFooterV.setRowHeight(27);
        jScrollPane5.setViewportView(tabFooterV);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 788;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 30, 10, 30);
        getContentPane().add(jScrollPane5, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Cleanup when the frame closes: disposes both search dialogs, passes the current period to
     * ContaTools.MesActual and saves the three column layouts only when saveConfig was set.
     * busqueda is assigned in cargarCuentas during construction, which is why it is disposed
     * without a null check, unlike busquedaC.
     */
    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
        busqueda.dispose();
        if (busquedaC != null) {
            busquedaC.dispose();
        }

        ContaTools.MesActual(periodoMes);

        if (saveConfig) {
            TabSettings.saveColsSet(tabVenta, "DatosVenta");
            TabSettings.saveColsSet(tabVentasList, modeloVentasList.getModelName());
            TabSettings.saveColsSet(tabDetalleVentas, modeloDetalleVentas.getModelName());
        }
    }

    /**
     * Keyboard actions on the sales list. The selected row is converted to a model index before it
     * is passed to the model; the column is used as the view index.
     */
    private void tabVentasListKeyPressed(java.awt.event.KeyEvent evt) {
        int row = tabVentasList.convertRowIndexToModel(tabVentasList.getSelectedRow());
        int col = tabVentasList.getSelectedColumn();

        // Delete in column 0 removes the row, except for the EMPTY entry row that the model keeps
        // for input.
        if (col == 0 && modeloVentasList.getState(row) != DataState.EMPTY && evt.getKeyCode() == KeyEvent.VK_DELETE) {
            modeloVentasList.removeRow(row);
        }

        // Enter in column 1 opens the client search dialog at the table's screen position and
        // writes the object read from getSelectObject, whatever it is, into both the cliente field
        // and the client cell.
        if (col == 1 && evt.getKeyCode() == KeyEvent.VK_ENTER) {
            busquedaC.setStartChar(evt.getKeyCode());
            busquedaC.setLocation(tabVentasList.getLocationOnScreen());
            busquedaC.setSize(800, 200);
            busquedaC.setVisible(true);
            if (cliente == null) {
                cliente = new Clientes();
            }
            cliente = (Clientes) busquedaC.getSelectObject();
            modeloVentasList.setValueAt(cliente, row, col);
        }

        if (col == 4 && evt.getKeyCode() == KeyEvent.VK_ENTER) {
        }

    }

    /**
     * tabSelect records the last focused table (1 = sales list, 2 = detail) so that eliminar knows
     * what to delete.
     */
    private void tabVentasListFocusGained(java.awt.event.FocusEvent evt) {
        tabSelect = 1;
    }

    private void tabDetalleVentasFocusGained(java.awt.event.FocusEvent evt) {
        tabSelect = 2;
    }

    /**
     * Resets the form for a new entry: the form becomes editable in creation mode ("Creación",
     * save = true), every model is emptied and the footers are rebuilt as one row with "TOTALES"
     * in column 1. Columns 2 onward of that row are overwritten with sums by the table listeners.
     * The date and the header's period are taken from periodoMes, so periodoMes must be set first.
     */
    private void inicializarDatos() {
        setReadOnly(false);
        descrip = "Creación";
        save = true;

        tabSelect = 0;
        cliente = null;
        modeloVenta.clearData();
        tabVenta.setReadOnly(false);
        modeloDetalleVentas.clearData();
        modeloVentasList.clearData();

        modelFooter.clearData();
        modelFooter.addRow(new String[]{"", "TOTALES", "", "", "", "", "", "", "", "", "", "", "", ""});

        modelFooterV.clearData();
        modelFooterV.addRow(new String[]{"", "TOTALES", "", "", "", "", "", "", "", "", "", "", "", ""});

        detallePartidas = new ArrayList<>();
        fecha = periodoMes.getFechaIni();

        modeloVenta.setFechaPeriodo(periodoMes);

        tabVenta.requestFocusInWindow();
        // Places the cursor at row 2, column 1 of the header, which is where the Enter route in
        // initListeners starts after a reset.
        tabVenta.changeSelection(2, 1, false, false);
    }

    /**
     * Loads the account and client search data, takes the current period, resets the form and only
     * then registers the listeners. Because of this order, the clearData calls in the first
     * inicializarDatos run happen before any listener exists.
     */
    public void cargarDatos() {
        formatoFecha = new SimpleDateFormat("dd-MM-yyyy");

        cargarCuentas();
        cargarClientes();

        periodoMes = ContaTools.getPeriodoActual();

        inicializarDatos();

        initListeners();

        tabVenta.requestFocusInWindow();
        tabVenta.changeSelection(2, 1, false, false);
    }

    @Override
    public void nuevo() {
        inicializarDatos();
    }

    @Override
    public void cancelar() {
        inicializarDatos();
    }

    /**
     * Saves only when editing is allowed and all three checks pass, in order: the list model's
     * DataValidate, this form's validarDetalle (at least one detail row, and confirmation of any
     * debit/credit difference) and the list model's validarDetalle. Because && short-circuits, the
     * difference dialog is never shown when DataValidate fails.
     */
    @Override
    public void guardar() {

        if (save && modeloVentasList.DataValidate() && validarDetalle() && modeloVentasList.validarDetalle()) {
            // The list is saved with the document taken from the header; the journal entry is
            // rebuilt afterwards so that its totals query sees the stored detail lines.
            modeloVentasList.Save(modeloVenta.getVenta().getDocumento());

            savePartida();

            ContaTools.MesActual(periodoMes);

            Ventas venta = (Ventas) modeloVentasList.getDataList().get(0);
            descrip += " de Venta, a: " + venta.getCliente().toString() + ", " + venta.getDocumento().toString()
                    + " No." + venta.getDel();
            ContaTools.guardarBitacora(venta.getIdventa(), Ventas.class, descrip);

            inicializarDatos();
        }
    }

    /**
     * Deletes according to the last focused table. For the sales list, after a yes answer, each
     * sale in the list has its detail lines destroyed before the sale itself, the month's journal
     * entry is rebuilt and a log line records the range. For del = 101 and numero = 5 the text
     * ends "No.101 al 105". For the detail table only the selected row is removed from the model;
     * nothing is written to the database at that point.
     */
    @Override
    public void eliminar() {
        if (tabSelect == 1) {
            if (tabVentasList.getSelectedRow() >= 0) {
                if (JOptionPane.showConfirmDialog(this, "¿Esta seguro que desea eliminar los documentos?", "Eliminar Ventas", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    List<Ventas> ventas = modeloVentasList.getDataList();

                    for (Ventas venta : ventas) {
                        for (DetalleVenta detalleVenta : venta.getDetalleVentaList()) {
                            DBM.getJpaController(DetalleVenta.class).destroy(detalleVenta.getIddetalleventa());
                        }

                        DBM.getJpaController(Ventas.class).destroy(venta.getIdventa());

                        savePartida();

                        long num = venta.getDel() + venta.getNumero() - 1;
                        descrip = "Eliminación de Venta, a: " + venta.getCliente().toString() + ", " + venta.getDocumento().toString()
                                + " No." + venta.getDel() + " al " + num;
                        ContaTools.guardarBitacora(venta.getIdventa(), Ventas.class, descrip);

                        inicializarDatos();
                    }
                }
            }
        } else if (tabSelect == 2) {
            modeloDetalleVentas.removeRow(tabDetalleVentas.getSelectedRow());
        }
    }

    /**
     * Handles named form events. ALTSHIFTF2 toggles the header table's column header and saves its
     * layout when the header was visible before the toggle. CARGAR opens the search of stored
     * sales. EDITAR turns the form editable in "Edición" mode.
     */
    @Override
    public void evento(String key) {
        switch (key.toUpperCase()) {
            case "ALTSHIFTF2":
                boolean isVisible = tabVenta.getTableHeader().isVisible();
                tabVenta.setHeaderVisible(!isVisible);
                if (isVisible) {
                    TabSettings.saveColsSet(tabVenta, "DatosVenta");
                }
                break;
            case "CARGAR":
                cargarVentas();
                break;
            case "EDITAR":
                // Editing is allowed with no user in the session or for a SUPERVISOR group;
                // otherwise ContaTools.validarUsuario is asked. Short-circuiting means that check
                // only runs when the first two conditions fail.
                if (Sesion.getInstance().getUsuario() == null || Sesion.getInstance().getUsuario().getGrupo().getTipo() == TipoUsuario.SUPERVISOR
                        || ContaTools.validarUsuario("Usuario no válido")) {
                    save = true;
                    descrip = "Edición";
                    setReadOnly(false);
                }
                break;
        }
    }

    /**
     * Rebuilds the detail table for one sale: each top-level line (idraiz null) is added and
     * followed directly by its child lines, then one EMPTY row is appended for input. For roots A
     * (children a1, a2) and B the rows are A, a1, a2, B, empty. A sale with no detail lines leaves
     * the table empty with no input row.
     */
    private void changeRow(int row) {
        modeloDetalleVentas.clearData();
        if (row >= 0) {
            Ventas venta = modeloVentasList.getRow(row);
            if (!venta.getDetalleVentaList().isEmpty()) {
                for (DetalleVenta detalleventa : venta.getDetalleVentaList()) {
                    if (detalleventa.getIdraiz() == null) {
                        modeloDetalleVentas.addRow(detalleventa, DataState.NONE);
                        for (DetalleVenta detalle : detalleventa.getDetalleList()) {
                            modeloDetalleVentas.addRow(detalle, DataState.NONE);
                        }
                    }
                }
                modeloDetalleVentas.addRow(new DetalleVenta(), DataState.EMPTY);
            }
        }
    }

    /**
     * Wires the form together: header cell edits update the form's cached client, date and period;
     * Enter moves through the header; list selection and edits refresh the detail table; detail
     * edits mark the selected sale as updated; and both footers keep their sums and column widths
     * in step with their tables.
     */
    private void initListeners() {
        tabVenta.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {

                // getIdDato maps the edited cell to a field key, and the key picks which cached
                // value is refreshed. A change of date or day also rewrites the dates of every row
                // already in the list through actualizarDatos.
                if (e.getType() == TableModelEvent.UPDATE) {
                    String dato = modeloVenta.getIdDato(e.getFirstRow(), e.getColumn());
                    Ventas venta = modeloVenta.getVenta();

                    switch (dato.toLowerCase()) {
                        case "fecha":
                            fecha = venta.getFechaDoc();
                            actualizarDatos();
                            break;
                        case "nit":
                            cliente = venta.getCliente();
                            tabVenta.requestFocusInWindow();
                            break;
                        case "cliente":
                            cliente = venta.getCliente();
                            break;
                        case "periodo":
                            // A new period also resets fecha to the first day of that period.
                            periodoMes = modeloVenta.getFechaPeriodo();
                            fecha = periodoMes.getFechaIni();
                            break;
                        case "dia":
                            fecha = venta.getFechaDoc();
                            actualizarDatos();
                            break;
                        default:
                            break;
                    }
                }

            }
        });

        tabVenta.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent ke) {
            }

            @Override
            public void keyPressed(KeyEvent ke) {
            }

            // Enter route through the header, by (row, column): (0,1)→(1,1); (1,1) or (1,2)→(2,1);
            // (1,6)→(2,6); (2,1)→(3,1); (2,6)→(3,6); (3,1)→(3,3); (3,3) validates the range→(4,1);
            // (4,1)→(4,3); (4,3)→(3,6); (3,6) validates and adds the rows. Cells not listed keep
            // their selection.
            @Override
            public void keyReleased(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    int row = tabVenta.getSelectedRow();
                    int col = tabVenta.getSelectedColumn();
                    // Clearing the key code and consuming the event stops any later listener that
                    // reads this event from treating it as Enter again.
                    ke.setKeyCode(KeyEvent.VK_UNDEFINED);
                    ke.consume();
                    switch (row) {
                        case 0:
                            switch (col) {
                                case 1:
                                    tabVenta.changeSelection(1, 1, false, false);
                                    break;
                            }
                            break;
                        case 1:
                            switch (col) {
                                case 1:
                                case 2:
                                    tabVenta.changeSelection(2, 1, false, false);
                                    break;
                                case 6:
                                    tabVenta.changeSelection(2, 6, false, false);
                                    break;
                            }
                            break;
                        case 2:
                            if (col == 1) {
                                tabVenta.changeSelection(3, 1, false, false);
                            } else if (col == 6) {
                                tabVenta.changeSelection(3, 6, false, false);
                            }
                            break;
                        case 3:
                            switch (col) {
                                case 1:
                                    tabVenta.changeSelection(3, 3, false, false);
                                    break;
                                case 3:
                                    validarDoc();
                                    tabVenta.changeSelection(4, 1, false, false);
                                    break;
                                case 6:
                                    // Ya cargados los documentos existentes no se validan ni agregan de nuevo
                                    if (!modeloVenta.isReadOnly() && validarDoc() && validarCliente()) {
                                        if (!modeloVenta.isReadOnly()) {
                                            Ventas ventatemp = modeloVenta.getVenta();
                                            modeloVentasList.setPlantilla(modeloVenta.getPlantilla());

                                            // Example: del = 101 and numero = 5 give al = 105 and
                                            // rango = 5, so five rows are added, numbered 101 to
                                            // 105, each with numero 1. With numero = 400, rango is
                                            // 400, which is more than 300, so one range row is
                                            // added instead.
                                            long del = ventatemp.getDel();
                                            long al = ventatemp.getDel() + ventatemp.getNumero() - 1;
                                            long rango = (al - del) + 1;

                                            modeloVentasList.setDel(del);
                                            modeloVentasList.setAl(al);

                                            // Up to 300 documents are split into one row each; otherwise a single range row
                                            if (modeloVenta.getTipo() == TipoRango.POR_RANGO || rango > 300) {
                                                modeloVentasList.addRow(ventatemp, DataState.NEW);
                                            } else {
                                                for (long i = 0; i < rango; i++) {
                                                    Ventas venta = new Ventas();
                                                    venta.setCliente(ventatemp.getCliente());
                                                    venta.setDocumento(ventatemp.getDocumento());
                                                    venta.setSerie(ventatemp.getSerie());
                                                    venta.setFecha(ventatemp.getFecha());
                                                    venta.setFechaDoc(ventatemp.getFechaDoc());
                                                    venta.setPlantilla(ventatemp.getPlantilla());
                                                    venta.setDel(del);
                                                    venta.setNumero(1L);
                                                    venta.setDescripcion(ventatemp.getDescripcion());
                                                    modeloVentasList.addRow(venta, DataState.NEW);
                                                    del = del + 1;
                                                }
                                            }

                                            // After the rows are added the header is locked, and
                                            // focus goes to the list at row 0, column 2 so that
                                            // amounts can be entered.
                                            tabVenta.setReadOnly(true);
                                            tabVentasList.requestFocusInWindow();
                                            tabVentasList.setRowSelectionInterval(0, 0);
                                            tabVentasList.setColumnSelectionInterval(2, 2);
                                            tabVenta.changeSelection(2, 1, false, false);
                                        }
                                    }
                                    break;
                            }
                            break;
                        case 4:
                            if (col == 1) {
                                tabVenta.changeSelection(4, 3, false, false);
                            } else if (col == 3) {
                                tabVenta.changeSelection(3, 6, false, false);
                            }
                            break;
                    }
                }
            }
        });

        // Each change of list selection refills the detail table from the selected sale, provided
        // that sale has a detail list at all (an empty one still clears the table).
        tabVentasList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                int row = tabVentasList.getSelectedRow();
                if (row >= 0) {
                    Ventas venta = modeloVentasList.getRow(row);
                    if (venta.getDetalleVentaList() != null) {
                        changeRow(row);
                    }
                }
            }
        });

        // On an update, the details of the selected sale are reloaded only when it has lines. The
        // footer sums are recomputed on every kind of list change, starting at column 2 because
        // columns 0 and 1 hold the label cells.
        tabVentasList.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.UPDATE) {
                    int row = tabVentasList.getSelectedRow();
                    if (row >= 0) {
                        if (tabVentasList.getRowCount() != 0) {
                            Ventas venta = modeloVentasList.getRow(row);
                            if (venta.getDetalleVentaList() != null && !venta.getDetalleVentaList().isEmpty()) {
                                changeRow(row);
                            }
                        }
                    }
                }
                if (tabVentasList.getRowCount() > 0) {
                    for (int i = 2; i < modelFooterV.getColumnCount(); i++) {
                        modelFooterV.setValueAt(modeloVentasList.Sum(i), 0, i);
                    }
                }
            }
        });

        tabVentasList.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            @Override
            public void columnAdded(TableColumnModelEvent tcme) {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent tcme) {
            }

            @Override
            public void columnMoved(TableColumnModelEvent tcme) {
            }

            // Copies each list column's width into the same footer column as both minimum and
            // maximum, so the totals stay aligned under their columns when the user resizes them.
            @Override
            public void columnMarginChanged(ChangeEvent ce) {
                TableColumnModel tableColumnModel = tabVentasList.getColumnModel();
                TableColumnModel footerColumnModel = tabFooterV.getColumnModel();

                for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
                    int w = tableColumnModel.getColumn(i).getWidth();
                    footerColumnModel.getColumn(i).setMinWidth(w);
                    footerColumnModel.getColumn(i).setMaxWidth(w);
                }
                tabFooterV.doLayout();
                tabFooterV.repaint();
                repaint();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent lse) {
            }
        });

        // Any update or deletion in the detail table marks the selected sale row as updated
        // through setUpdate, then the detail footer sums are recomputed from column 2 onward.
        tabDetalleVentas.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {

                int row = tabVentasList.getSelectedRow();
                if (row >= 0) {
                    if (e.getType() == TableModelEvent.UPDATE || e.getType() == TableModelEvent.DELETE) {
                        modeloVentasList.setUpdate(row);
                    }
                }

                if (tabDetalleVentas.getRowCount() > 0) {
                    for (int i = 2; i < modelFooter.getColumnCount(); i++) {
                        modelFooter.setValueAt(modeloDetalleVentas.Sum(i), 0, i);
                    }
                }
            }
        });

        tabDetalleVentas.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            @Override
            public void columnAdded(TableColumnModelEvent tcme) {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent tcme) {
            }

            @Override
            public void columnMoved(TableColumnModelEvent tcme) {
            }

            @Override
            public void columnMarginChanged(ChangeEvent ce) {
                TableColumnModel tableColumnModel = tabDetalleVentas.getColumnModel();
                TableColumnModel footerColumnModel = tabFooter.getColumnModel();

                for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
                    int w = tableColumnModel.getColumn(i).getWidth();
                    footerColumnModel.getColumn(i).setMinWidth(w);
                    footerColumnModel.getColumn(i).setMaxWidth(w);
                }
                tabFooter.doLayout();
                tabFooter.repaint();
                repaint();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });

    }

    /**
     * Loads every client into a list model and wraps it in the search dialog that
     * tabVentasListKeyPressed opens.
     */
    private void cargarClientes() {
        ListTableModel modeloClientes = new ListTableModel(Clientes.class, DBM.getDataBaseManager());
        modeloClientes.cargarDatos();
        busquedaC = new SearchForm(modeloClientes);
    }

    /**
     * Loads the accounts of the session's taxpayer at the session's maximum level, ordered by
     * name, and installs them as a search editor on the detail table's "Cuenta" column. The column
     * must exist in the detail model, or findColumn gives no valid index.
     */
    private void cargarCuentas() {
        SearchCuentasTableModel modeloCuentas = new SearchCuentasTableModel();
        busqueda = new SearchForm(modeloCuentas);
        modeloCuentas.setQuery("SELECT c FROM Cuentas c WHERE c.idcontribuyente = :idcontribuyente AND c.idnivel = :idnivel "
                + "Order by c.nombre");
        modeloCuentas.setParameterQuery("idcontribuyente", Sesion.getInstance().getContribuyente());
        modeloCuentas.setParameterQuery("idnivel", Sesion.getMaxNivel());
        modeloCuentas.cargarDatos();
        TableColumn column = tabDetalleVentas.getColumnModel().getColumn(modeloDetalleVentas.findColumn("Cuenta"));
        column.setCellEditor(new SearchCellEditor(modeloCuentas));

        busqueda = new SearchForm(modeloCuentas);
    }

    /**
     * Rebuilds the single VENTAS journal entry of the current month from the database. It first
     * finds the highest-numbered entry of the taxpayer's period to derive the next number, then
     * sums debit and credit of every sale detail in the month grouped by account, replaces the
     * lines of the existing monthly entry (or creates a new entry), and stores the sorted lines
     * numbered from 0. Nothing is written when no earlier entry and no POLIZA document exist.
     */
    private void savePartida() {
        detallePartidas = new ArrayList<>();

        Partidas oldPartida = null;
        Integer id = 0;

        // Clearing the persistence context detaches cached entities, so the queries below read the
        // current database rows rather than stale managed copies.
        DBM.getEntityManager().clear();

        Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Partidas p WHERE p.numero="
                + "(SELECT MAX(p.numero) FROM Partidas p WHERE p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo) "
                + "AND p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());

        // With no entry yet in the period, a placeholder with number 0 and the first POLIZA
        // document is built, so that a newly created entry gets number 1.
        if (qr.getResultList().isEmpty()) {
            DBM.getEntityManager().clear();
            qr = DBM.getEntityManager().createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo");
            qr.setParameter("tipo", TipoDocumento.POLIZA.getValue());
            if (!qr.getResultList().isEmpty()) {
                Documentos documento = (Documentos) qr.getResultList().get(0);
                oldPartida = new Partidas();
                oldPartida.setIddocumento(documento);
                oldPartida.setNumero(0L);
            }
        } else {
            oldPartida = (Partidas) qr.getResultList().get(0);
        }

        if (oldPartida != null) {
            qr = DBM.getEntityManager().createQuery("SELECT d.cuenta, SUM(d.debe), SUM(d.haber) FROM DetalleVenta d"
                    + " WHERE d.venta.idcontribuyente = :idcontribuyente AND d.venta.idperiodo = :idperiodo"
                    + " AND d.venta.fecha BETWEEN :fecha1 AND :fecha2"
                    + " AND d.venta.idventa <> :idventa"
                    + " GROUP BY d.cuenta");
            qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
            qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
            qr.setParameter("fecha1", periodoMes.getFechaIni());
            qr.setParameter("fecha2", periodoMes.getFechaFin());
            // id stays 0, so this filter leaves out only a sale whose id is 0.
            qr.setParameter("idventa", id);
            List<Object[]> resultList = qr.getResultList();
            for (Object[] object : resultList) {
                DetallePartida detalle = new DetallePartida();
                detalle.setIdcuenta((Cuentas) object[0]);
                detalle.setDebe((Double) object[1]);
                detalle.setHaber((Double) object[2]);
                addDetallePartida(detalle);
            }

            DBM.getEntityManager().clear();
            Partidas partida = new Partidas();
            qr = DBM.getEntityManager().createQuery("Select p FROM Partidas p WHERE p.tipo =:tipo"
                    + " AND p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo"
                    + " AND p.fecha BETWEEN :fecha1 AND :fecha2 ");
            qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
            qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
            qr.setParameter("tipo", TipoOperacion.VENTAS.getValue());
            qr.setParameter("fecha1", periodoMes.getFechaIni());
            qr.setParameter("fecha2", periodoMes.getFechaFin());
            // An existing monthly entry keeps its number and header; only its lines are destroyed.
            // If the month has no sale detail left, for example after the last sale was deleted,
            // the entry itself is destroyed, and the loop below adds nothing because
            // detallePartidas is empty.
            if (!qr.getResultList().isEmpty()) {
                partida = (Partidas) qr.getResultList().get(qr.getFirstResult());
                for (DetallePartida detalle : partida.getDetallePartidaList()) {
                    DBM.getJpaController(DetallePartida.class).destroy(detalle.getIddetallepartida());
                }

                if (resultList.isEmpty()) {
                    DBM.getJpaController(Partidas.class).destroy(partida.getIdpartida());
                }
            } else {
                partida.setFecha(periodoMes.getFecha());
                partida.setTipoOperacion(TipoOperacion.VENTAS);
                partida.setIdcontribuyente(Sesion.getInstance().getContribuyente());
                partida.setIddocumento(oldPartida.getIddocumento());
                // Example: if the highest entry in the period is number 7, the new sales entry
                // gets number 8.
                partida.setNumero(oldPartida.getNumero() + 1);
                partida.setIdperiodo(Sesion.getInstance().getPeriodo());
                partida.setTipoPartida(TipoPartida.NORMAL);
                partida.setDescripcion("Para dejar registradas las ventas realizadas al "
                        + formatoFecha.format(periodoMes.getFecha()));

                if (partida.getIdpartida() == null) {
                    DBM.getJpaController(Partidas.class).create(partida);
                }

            }

            // Lines are sorted by ContaTools.SortList and then numbered 0, 1, 2… in that order;
            // only lines without an id are created, and every line built here is new.
            Short x = 0;
            detallePartidas = ContaTools.SortList(detallePartidas);
            for (DetallePartida detalle : detallePartidas) {
                detalle.setOrden(x);
                detalle.setIdpartida(partida);
                if (detalle.getIddetallepartida() == null) {
                    DBM.getJpaController(DetallePartida.class).create(detalle);
                }
                x++;
            }
        }
    }

    /**
     * Copies an aggregated account line into a fresh DetallePartida with debit and credit passed
     * through ContaTools.aproxDouble. The order value 1 is temporary; savePartida renumbers it.
     */
    private void addDetallePartida(DetallePartida cuenta) {
        DetallePartida newCuenta = new DetallePartida();
        newCuenta.setIdcuenta(cuenta.getIdcuenta());
        newCuenta.setOrden((short) 1);
        newCuenta.setDebe(ContaTools.aproxDouble(cuenta.getDebe()));
        newCuenta.setHaber(ContaTools.aproxDouble(cuenta.getHaber()));
        detallePartidas.add(newCuenta);
    }

    /**
     * Marks the column layout as changed whenever a column's preferred width changes, which makes
     * formInternalFrameClosed save the layouts.
     */
    class ColumnListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }

    /**
     * Exposes the sales list model to callers outside the form.
     */
    public DynamicTableModel getModel() {
        return modeloVentasList;
    }

    /**
     * Opens a search of stored sales loaded up to the end of the current period. When one is
     * chosen, the form is reset, the sale and its detail lines are shown and the form becomes
     * read-only until EDITAR is used. The dialog is disposed whether or not a sale was picked.
     */
    private void cargarVentas() {
        SearchVentasTableModel modelo = new SearchVentasTableModel();
        SearchForm busquedaMov = new SearchForm(modelo);

        modelo.cargarDatos(periodoMes.getFechaFin());

        busquedaMov.setLocationRelativeTo(this);
        busquedaMov.setSize(700, 300);
        busquedaMov.setVisible(true);
        if (busquedaMov.getSelectObject() != null) {
            inicializarDatos();
            Ventas venta = (Ventas) busquedaMov.getSelectObject();
            modeloVenta.setVenta(venta);
            modeloVentasList.setPlantilla(venta.getPlantilla());
            modeloVentasList.addRow(venta, DataState.NONE);
            for (DetalleVenta detalleventa : venta.getDetalleVentaList()) {
                if (detalleventa.getDetalleasignacion() != null && detalleventa.getDetalleasignacion().getTipo() != TipoAsignacion.VALOR) {
                    modeloDetalleVentas.addRow(detalleventa, DataState.NONE);
                } else {
                    modeloDetalleVentas.addRow(detalleventa, DataState.NONE);
                }
            }
            // The detail rows are added one at a time, and a single data-changed event is then
            // fired so the detail footer is recomputed over the full set.
            modeloDetalleVentas.fireTableDataChanged();
            setReadOnly(true);
        }
        busquedaMov.dispose();
    }

    /**
     * Checks the header's number range before rows are added. The range is del to del + numero -
     * 1; del = 0 with numero = 1 gives al = 0 and the "Rango incorrecto" message. In by-document
     * mode, a span al - del greater than 300 is rejected: del = 1 with numero = 302 gives 301.
     * Existing sales of the same document whose starting number falls in the range can be loaded,
     * which makes the form read-only; declining returns false.
     */
    private boolean validarDoc() {
        boolean validar = false;
        Ventas ventaTemp = modeloVenta.getVenta();

        long del = ventaTemp.getDel();
        long al = ventaTemp.getDel() + ventaTemp.getNumero() - 1;

        if (del != 0L && del > al) {
            JOptionPane.showMessageDialog(this, "Rango incorrecto, número inicial no puede ser mayor que final", "Aviso", JOptionPane.ERROR_MESSAGE);
            tabVenta.changeSelection(2, 1, false, false);
            tabVenta.requestFocusInWindow();
            return validar;
        }

        if (del == 0L && al == 0L) {
            JOptionPane.showMessageDialog(this, "Rango incorrecto", "Aviso", JOptionPane.ERROR_MESSAGE);
            tabVenta.changeSelection(2, 1, false, false);
            tabVenta.requestFocusInWindow();
            return validar;
        }

        if ((al - del) > 300 && modeloVenta.getTipo() == TipoRango.POR_DOCUMENTO) {
            JOptionPane.showMessageDialog(this, "Rango mayor al permitido", "Aviso", JOptionPane.ERROR_MESSAGE);
            tabVenta.changeSelection(3, 3, false, false);
            tabVenta.requestFocusInWindow();
            return validar;
        }

        Query qcv = DBM.getEntityManager().createQuery("SELECT v FROM Ventas v WHERE v.idcontribuyente = :idcontribuyente "
                + "AND v.iddocumento = :documento "
                + "AND v.del BETWEEN :del AND :al");

        qcv.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qcv.setParameter("documento", modeloVenta.getVenta().getDocumento());

        qcv.setParameter("del", del);
        qcv.setParameter("al", al);

        if (!qcv.getResultList().isEmpty()) {
            if (JOptionPane.showConfirmDialog(this, "Documento(s) existente(s), ¿Desea cargarlo(s)?", "Cargar Venta", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                List<Ventas> listVentas = qcv.getResultList();
                // The header shows the first match, while every match goes into the list as an
                // unchanged (NONE) row.
                modeloVenta.setVenta(listVentas.get(0));
                for (Ventas venta : listVentas) {
                    modeloVentasList.setPlantilla(venta.getPlantilla());
                    modeloVentasList.addRow(venta, DataState.NONE);
                }
                setReadOnly(true);
            } else {
                tabVenta.changeSelection(3, 3, false, false);
                tabVenta.requestFocusInWindow();
                return validar;
            }
        }

        return true;
    }

    /**
     * cliente is set only by the header's nit or cliente cells or by the client search, so a
     * header filled in any other way fails this check.
     */
    private boolean validarCliente() {
        if (cliente == null) {
            JOptionPane.showMessageDialog(this, "Ingrese cliente", "Aviso", JOptionPane.ERROR_MESSAGE);
            tabVenta.requestFocusInWindow();
            tabVenta.changeSelection(4, 1, false, false);
            return false;
        }

        return true;
    }

    /**
     * Compares the detail footer's debit and credit totals (columns 2 and 3), which the detail
     * table listener must already have written as Double values. The difference is rounded to
     * cents, so 150.004 against 150.0 gives 0 and passes silently, while 100.5 against 100.0 gives
     * 0.5 and asks for confirmation. Answering no blocks the save.
     */
    private boolean validarDetalle() {
        if (modeloDetalleVentas.getRowCount() == 0) {
            return false;
        }

        double diferencia = (double) modelFooter.getValueAt(0, 2) - (double) modelFooter.getValueAt(0, 3);
        diferencia = Math.rint(diferencia * 100) / 100;

        if (diferencia < 0) {
            diferencia = diferencia * -1;
        }

        if (diferencia > 0) {
            if (JOptionPane.showConfirmDialog(this, "Hay una diferencia de " + diferencia + " ¿Desea continuar?", "Aviso", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                return false;
            }
        }

        return true;
    }

    /**
     * Applies the current period's end date and the cached document date to every sale in the list
     * and marks each row as updated so the change is saved.
     */
    private void actualizarDatos() {
        for (int i = 0; i < tabVentasList.getRowCount(); i++) {
            Ventas venta = modeloVentasList.getRow(i);
            venta.setFecha(periodoMes.getFechaFin());
            venta.setFechaDoc(fecha);
            modeloVentasList.setUpdate(i);
        }
    }

    /**
     * Sets the read-only state on the three data models together; the header table's own lock is
     * handled separately through tabVenta.setReadOnly.
     */
    private void setReadOnly(boolean value) {
        modeloVenta.setReadOnly(value);
        modeloVentasList.setReadOnly(value);
        modeloDetalleVentas.setReadOnly(value);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JScrollPane jspVenta;
    private javax.swing.JTable tabDetalleVentas;
    private javax.swing.JTable tabFooter;
    private javax.swing.JTable tabFooterV;
    private javax.swing.JTable tabVentasList;
    // End of variables declaration//GEN-END:variables

    private final SpanTable tabVenta;
    /**
     * Model of the header span table; getVenta returns the sale being entered, which validarDoc
     * and the Enter route read.
     */
    private final VentaSpanModel modeloVenta;

    /**
     * Model of the sales list; each row is one Ventas, and the list is what guardar saves.
     */
    private final VentasTableModel modeloVentasList;
    /**
     * Model of the detail table for the selected sale, whose sums feed validarDetalle through
     * modelFooter.
     */
    private final DetalleVentasTableModel modeloDetalleVentas;
    private final FooterTableModel modelFooterV;
    private final FooterTableModel modelFooter;
    /**
     * Account search dialog from cargarCuentas; busquedaC is the client search dialog from
     * cargarClientes.
     */
    private SearchForm busqueda;
    private SearchForm busquedaC;

    /**
     * Current accounting month; it bounds the savePartida queries and supplies the dates written
     * into the sales.
     */
    private FechaPeriodo periodoMes;

    /**
     * Client chosen in the header or through the search, and checked by validarCliente.
     */
    private Clientes cliente;
    /**
     * Document date applied to the listed sales by actualizarDatos.
     */
    private Date fecha;
    /**
     * Journal entry lines collected by savePartida; replaced with a new list on every rebuild and
     * on every reset.
     */
    private List<DetallePartida> detallePartidas;
    /**
     * Last focused table: 0 after a reset, 1 for the sales list, 2 for the detail table.
     */
    private int tabSelect;
    private SimpleDateFormat formatoFecha;
    /**
     * Set by ColumnListener when a column width changes; decides whether layouts are saved on
     * close.
     */
    private boolean saveConfig;
    /**
     * Permits guardar to save; set to true on reset and by EDITAR.
     */
    private boolean save;
    /**
     * Action word that starts the log text ("Creación" or "Edición"); guardar appends the sale
     * description to it.
     */
    private String descrip;
}
