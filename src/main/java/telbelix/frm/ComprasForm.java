/*
 * Swing internal frame for entering purchases (compras) and posting them to the books. tabCompra
 * is a span table that captures one purchase at a time, and the Enter key moves through its cells
 * in a fixed route. Each amount entered there is turned into account lines through the chosen
 * template, and the purchases pile up in tabComprasList, all under one payment. guardar then saves
 * the purchases, a Movimientos record, a journal entry (Partidas with DetallePartida lines), a
 * bank movement edited in ChequesForm for bank payments, prints the voucher with JasperReports,
 * and writes a log entry. The fields compra, cheque, cuenta and detallePartidas are shared between
 * these steps, and the save flag decides whether guardar does anything at all.
 */
package telbelix.frm;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nescer.table.enu.DataState;
import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.FormatCellRenderer;
import nescer.table.utl.SpanCellRenderer;
import nescer.table.utl.TabSettings;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

import telbelix.Sesion;
import telbelix.Sistema;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Bancos;
import telbelix.ent.Compras;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleCompra;
import telbelix.ent.DetallePartida;
import telbelix.ent.Documentos;
import telbelix.ent.MovBanco;
import telbelix.ent.Movimientos;
import telbelix.ent.Partidas;
import telbelix.ent.Plantillas;
import telbelix.enu.TipoCompra;
import telbelix.enu.TipoDocBanco;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoEstadoDoc;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPago;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoUsuario;
import telbelix.enu.TipoVariacion;
import telbelix.rpt.ChequeDS;
import telbelix.spm.CompraSpanModel;
import telbelix.tbm.ComprasTableModel;
import telbelix.tbm.DetalleComprasTableModel;
import telbelix.tbm.FooterTableModel;
import telbelix.tbm.SearchComprasTableModel;
import telbelix.utl.ContaTools;

public class ComprasForm extends InternalForm {

    /**
     * Span table for the header of the purchase being entered; rows 0 to 5 are walked by the
     * keyReleased listener in initListeners.
     */
    private final SpanTable tabCompra;
    /**
     * Holds the purchase being typed together with its payment type, template, debit and credit
     * accounts, amount and edit mode ("new", "add", "edit" or "").
     */
    private final CompraSpanModel modeloCompra;
    /**
     * Purchases that share one payment; column 6 is summed both as the payment amount in guardar
     * and as the footer total.
     */
    private final ComprasTableModel modeloComprasList;
    /**
     * Account lines (DetalleCompra) of the purchase selected in the list.
     */
    private final DetalleComprasTableModel modelDetalleCompras;
    /**
     * One-row totals table under tabComprasList; column 6 holds the sum of the list's column 6.
     */
    private final FooterTableModel modelFooter;
    /**
     * One-row totals table under tabDetalleCompras; columns from index 2 on hold column sums, and
     * validarDetalle compares columns 2 and 3.
     */
    private final FooterTableModel modelFooter2;
    /**
     * Current month; its start and end dates bound the monthly queries, and its end date is
     * stamped as the purchase date on save.
     */
    private FechaPeriodo  periodoMes;
    /**
     * Purchase currently being worked on; the key listener, the list selection listener,
     * changeRow, validarCompra and SearchCompra all reassign it.
     */
    private Compras compra;
    /**
     * dd-MM-yyyy format, created in cargarDatos and used in journal entry descriptions.
     */
    private SimpleDateFormat formatoFecha;
    /**
     * Set once any list or detail column changes preferred width; tells the close handler to store
     * the column layout.
     */
    private boolean saveConfig;
    /**
     * Gate for guardar: true after a reset or an authorised EDITAR, false once an existing
     * purchase is loaded, so a loaded purchase cannot be saved until it is unlocked.
     */
    private boolean save;
    /**
     * Bank movement of the current payment; filled by guardar or IMPRIMIR, and built by
     * imprimirDocumento for a liquidation that has none.
     */
    private MovBanco cheque;
    /**
     * Bank account returned by ChequesForm; saveMovBanco attaches it to a new bank movement.
     */
    private Bancos cuenta;
    /**
     * Working list of journal lines, one per account, rebuilt by each savePartida call.
     */
    private List<DetallePartida> detallePartidas;
    /**
     * Action word for the log text: "Creación" after a reset and "Edición" after EDITAR; guardar
     * appends the purchase details to it before logging.
     */
    private String descrip;
    
    /** Creates new form ComprasForm */
    public ComprasForm() {
        // initComponents must run first because the tables configured below are created there.
        initComponents();
        modeloCompra = new CompraSpanModel();
        // Key-started editing is turned off and Enter is mapped to selectColumnCell, so moving
        // through the header cells is handled by the keyReleased listener added in initListeners.
        tabCompra = new SpanTable(modeloCompra,23);
        tabCompra.setIsKeyEdit(false);
        tabCompra.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectColumnCell");
        jspCompra.setViewportView(tabCompra); 
        
        tabCompra.setDefaultRenderer(Object.class, new SpanCellRenderer(12));
        tabCompra.setDefaultEditor(Object.class, modeloCompra.getCellEditor());
        
        // Row and column selection are both allowed so that a single cell can be selected; the
        // Delete handlers act only when column 0 is the selected column.
        tabComprasList.setDefaultEditor(String.class, new FormatCellEditor());
        tabComprasList.setDefaultEditor(Double.class, new FormatCellEditor());
        tabComprasList.setDefaultRenderer(String.class, new FormatCellRenderer());
        tabComprasList.setDefaultRenderer(Double.class, new FormatCellRenderer());
        tabComprasList.setRowSelectionAllowed(true);
        tabComprasList.setColumnSelectionAllowed(true);
        tabComprasList.setDefaultEditor(Object.class, new FormatCellEditor());       
        
        modeloComprasList = new ComprasTableModel();
        tabComprasList.setModel(modeloComprasList);
        // Column 0 of the purchase list is edited with a combo box holding every TipoCompra value.
        JComboBox combo = new JComboBox(TipoCompra.values());
        TableColumn column = tabComprasList.getColumnModel().getColumn(0);
        column.setCellEditor(new DefaultCellEditor(combo));
        
        tabDetalleCompras.setDefaultEditor(String.class, new FormatCellEditor());
        tabDetalleCompras.setDefaultEditor(Double.class, new FormatCellEditor());
        tabDetalleCompras.setDefaultRenderer(String.class, new FormatCellRenderer());
        tabDetalleCompras.setDefaultRenderer(Double.class, new FormatCellRenderer());
        tabDetalleCompras.setRowSelectionAllowed(true);
        tabDetalleCompras.setColumnSelectionAllowed(true);
        tabDetalleCompras.setDefaultEditor(Object.class, new FormatCellEditor());
        // In the detail table, Enter moves to the next cell instead of the next row.
        tabDetalleCompras.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
       
       modelDetalleCompras = new DetalleComprasTableModel();
       tabDetalleCompras.setModel(modelDetalleCompras);
       
       // The footer is given exactly as many columns as the list, so the column-margin listener
       // can copy widths index by index.
       modelFooter = new FooterTableModel(tabComprasList.getColumnCount());
       tabFooter.setModel(modelFooter);
       // The footer has no header, so it looks like a totals row attached to the table above it.
       tabFooter.setTableHeader(null);
       tabFooter.setRowSelectionAllowed(false);
       tabFooter.setColumnSelectionAllowed(false);
       FormatCellRenderer render = new FormatCellRenderer(BorderFactory.createEtchedBorder()); 
       tabFooter.setDefaultRenderer(Double.class, render);
       tabFooter.setDefaultRenderer(String.class, render); 
       
       // Same arrangement as modelFooter, but sized to the detail table.
       modelFooter2 = new FooterTableModel(tabDetalleCompras.getColumnCount());
       tabFooter2.setModel(modelFooter2);
       tabFooter2.setTableHeader(null);
       tabFooter2.setRowSelectionAllowed(false);
       tabFooter2.setColumnSelectionAllowed(false);
       FormatCellRenderer renderDetalle = new FormatCellRenderer(BorderFactory.createEtchedBorder()); 
       tabFooter2.setDefaultRenderer(Double.class, renderDetalle);
       tabFooter2.setDefaultRenderer(String.class, renderDetalle);
 
       
       saveConfig=false;
       // Column widths are kept under the database path and loaded per table, with the model name
       // as the key; tabCompra uses the fixed key "DatosCompra".
       TabSettings.setPath(DBM.getDataBaseManager().getPath());
       TabSettings.loadColsSet(tabComprasList, modeloComprasList.getModelName());
       
       // Each list column reports width changes to saveConfig; tabCompra gets no such listener, so
       // its layout is saved on close only when another table changed, or when ALTSHIFTF2 hides
       // its header.
       for(int i=0;i<tabComprasList.getColumnCount();i++){
            TableColumn colDet=tabComprasList.getColumnModel().getColumn(i);
            colDet.addPropertyChangeListener(new ColumnListener());
       }
       
       TabSettings.loadColsSet(tabDetalleCompras, modelDetalleCompras.getModelName());
       for(int i=0;i<tabDetalleCompras.getColumnCount();i++){
            TableColumn colDet=tabDetalleCompras.getColumnModel().getColumn(i);
            colDet.addPropertyChangeListener(new ColumnListener());
       }
       
       TabSettings.loadColsSet(tabCompra, "DatosCompra");
       // Called last because it resets every model and table set up above and then attaches the
       // listeners.
       cargarDatos();
    }
    
    /**
     * Raises saveConfig on a "preferredWidth" change only; other column properties are ignored.
     */
    class ColumnListener implements PropertyChangeListener{
        public void propertyChange(PropertyChangeEvent e){
            if (e.getPropertyName().equals("preferredWidth"))
                    saveConfig=true;
        }
    } 
            
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout: the header span table across the top row, the "Conservar Datos"
        // checkbox below it, and the list panel and detail panel side by side in the third row.
        jpCompras = new JPanel();
        chkDatos = new JCheckBox();
        jspCompra = new JScrollPane();
        jScrollPane5 = new JScrollPane();
        tabComprasList = new JTable();
        jScrollPane7 = new JScrollPane();
        tabFooter = new JTable();
        jpDetalle = new JPanel();
        jScrollPane4 = new JScrollPane();
        tabDetalleCompras = new JTable();
        jScrollPane3 = new JScrollPane();
        tabFooter2 = new JTable();
        jScrollPane2 = new JScrollPane();
        txaDescripcion = new JTextArea();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setFrameIcon(null);
        setPreferredSize(new Dimension(850, 15));
        // Of all the frame events, only closing is handled, and it goes to
        // formInternalFrameClosed.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        // When this box is ticked, inicializarDetalle carries the document type, payment type,
        // template and supplier over into the next purchase.
        chkDatos.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        chkDatos.setText("Conservar Datos");
        chkDatos.setHorizontalAlignment(SwingConstants.LEFT);
        chkDatos.setMaximumSize(new Dimension(50, 23));
        chkDatos.setMinimumSize(new Dimension(50, 23));
        chkDatos.setPreferredSize(new Dimension(25, 23));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 150;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 30, 10, 30);
        getContentPane().add(chkDatos, gridBagConstraints);

        // Viewport for tabCompra, which the constructor inserts.
        jspCompra.setMaximumSize(new Dimension(32767, 100));
        jspCompra.setMinimumSize(new Dimension(23, 100));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 916;
        gridBagConstraints.ipady = 40;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 30, 10, 30);
        getContentPane().add(jspCompra, gridBagConstraints);

        jpCompras.setBorder(BorderFactory.createEtchedBorder());
        jpCompras.setMinimumSize(new Dimension(100, 325));
        jpCompras.setLayout(new GridBagLayout());

        jScrollPane5.setBorder(null);
        jScrollPane5.setPreferredSize(new Dimension(350, 300));

        tabComprasList.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        // Placeholder model; the constructor replaces it with ComprasTableModel.
        tabComprasList.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Titulo"
            }
        ));
        tabComprasList.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        tabComprasList.setDragEnabled(true);
        tabComprasList.setMaximumSize(new Dimension(2147483647, 2147483647));
        tabComprasList.setRowHeight(27);
        // Key presses are sent to tabComprasListKeyPressed, which handles Delete in column 0.
        tabComprasList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabComprasListKeyPressed(evt);
            }
        });
        jScrollPane5.setViewportView(tabComprasList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.ipady = 50;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        jpCompras.add(jScrollPane5, gridBagConstraints);

        // Placeholder; the constructor sets a FooterTableModel and removes the header.
        tabFooter.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Cuenta"
            }
        ));
        tabFooter.setRowHeight(27);
        jScrollPane7.setViewportView(tabFooter);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.ipady = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jpCompras.add(jScrollPane7, gridBagConstraints);

        // The purchase-list panel takes the left cell of the third row and shares the extra space
        // through its weights.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 300;
        gridBagConstraints.ipady = 25;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 30, 20, 10);
        getContentPane().add(jpCompras, gridBagConstraints);

        jpDetalle.setBorder(BorderFactory.createEtchedBorder());
        jpDetalle.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        jpDetalle.setMaximumSize(new Dimension(300, 2147483647));
        jpDetalle.setMinimumSize(new Dimension(100, 325));
        jpDetalle.setPreferredSize(new Dimension(800, 365));
        jpDetalle.setLayout(new GridBagLayout());

        jScrollPane4.setPreferredSize(new Dimension(350, 300));

        tabDetalleCompras.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        // Placeholder; the constructor replaces it with DetalleComprasTableModel.
        tabDetalleCompras.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Titulo"
            }
        ));
        tabDetalleCompras.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        tabDetalleCompras.setDragEnabled(true);
        tabDetalleCompras.setMaximumSize(new Dimension(2147483647, 2147483647));
        tabDetalleCompras.setRowHeight(27);
        // Key presses are sent to tabDetalleComprasKeyPressed for deleting lines.
        tabDetalleCompras.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabDetalleComprasKeyPressed(evt);
            }
        });
        jScrollPane4.setViewportView(tabDetalleCompras);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.ipady = 200;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        jpDetalle.add(jScrollPane4, gridBagConstraints);
        jScrollPane4.getAccessibleContext().setAccessibleParent(this);

        jScrollPane3.setMaximumSize(new Dimension(32767, 30));
        jScrollPane3.setMinimumSize(new Dimension(23, 30));
        jScrollPane3.setPreferredSize(new Dimension(350, 30));

        // Placeholder for the detail totals row.
        tabFooter2.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Cuenta"
            }
        ));
        tabFooter2.setMaximumSize(new Dimension(2147483647, 30));
        tabFooter2.setMinimumSize(new Dimension(15, 30));
        tabFooter2.setPreferredSize(new Dimension(75, 20));
        tabFooter2.setRowHeight(27);
        jScrollPane3.setViewportView(tabFooter2);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        jpDetalle.add(jScrollPane3, gridBagConstraints);

        // Both scroll bars of the description area are disabled.
        jScrollPane2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane2.setPreferredSize(new Dimension(350, 60));

        // Free text for the payment; guardar uses it as the Movimientos description and, when it
        // is not blank, as the bank journal entry description.
        txaDescripcion.setColumns(20);
        txaDescripcion.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        txaDescripcion.setRows(5);
        txaDescripcion.setMaximumSize(new Dimension(2147483647, 50));
        txaDescripcion.setMinimumSize(new Dimension(15, 0));
        txaDescripcion.setPreferredSize(new Dimension(75, 0));
        jScrollPane2.setViewportView(txaDescripcion);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jpDetalle.add(jScrollPane2, gridBagConstraints);

        // The detail panel sits to the right of the list panel in the same row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 150;
        gridBagConstraints.ipady = 25;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 20, 30);
        getContentPane().add(jpDetalle, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * ContaTools.MesActual runs with the form's month before the column layouts of all three
     * tables are stored, and they are stored only when saveConfig was set.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        ContaTools.MesActual(periodoMes);
        
        if (saveConfig){
            TabSettings.saveColsSet(tabCompra, "DatosCompra");
            TabSettings.saveColsSet(tabComprasList, modeloComprasList.getModelName());
            TabSettings.saveColsSet(tabDetalleCompras, modelDetalleCompras.getModelName());
        }
    }//GEN-LAST:event_formInternalFrameClosed

    private void tabDetalleComprasKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tabDetalleComprasKeyPressed
        // The selected view row is converted to a model index before the model is queried or
        // changed.
        int row=tabDetalleCompras.convertRowIndexToModel(tabDetalleCompras.getSelectedRow());
        int col=tabDetalleCompras.getSelectedColumn();
            
        // A line can be deleted only when column 0 is selected, the row is not an EMPTY row, and
        // the model is not read-only.
        if ((row>=0) && (col==0)){
            if (modelDetalleCompras.getState(row)!= DataState.EMPTY){
                if ((evt.getKeyCode()==KeyEvent.VK_DELETE) && (!modelDetalleCompras.isReadOnly())){
                    modelDetalleCompras.removeRow(row);
                    // The purchase's own detail list is replaced with the model's list so that the
                    // lines it holds match what is shown after the removal.
                    compra.setDetalleCompraList(modelDetalleCompras.getDataList());
                    // Selection moves to the previous row; after removing row 0 it stays on the
                    // new row 0 when any rows are left.
                    if (row>0)
                        tabDetalleCompras.setRowSelectionInterval(row-1, row-1);
                    else if ((row==0) && (tabDetalleCompras.getRowCount()>0))
                        tabDetalleCompras.setRowSelectionInterval(row, row);
                    
                }
            }
        }
    }//GEN-LAST:event_tabDetalleComprasKeyPressed

    private void tabComprasListKeyPressed(KeyEvent evt) {//GEN-FIRST:event_tabComprasListKeyPressed
        int row=tabComprasList.convertRowIndexToModel(tabComprasList.getSelectedRow());
        int col=tabComprasList.getSelectedColumn();
            
        // Unlike the detail handler, this one has no check that a row is selected before it looks
        // up the state.
        if (col==0){
            if (modeloComprasList.getState(row)!= DataState.EMPTY){
                if ((evt.getKeyCode()==KeyEvent.VK_DELETE) && (!modeloComprasList.isReadOnly())){
                    // After a removal the last remaining purchase is shown; when none is left, the
                    // whole form is reset.
                    modeloComprasList.removeRow(row);
                    if (modeloComprasList.getRowCount()>0)
                        changeRow(modeloComprasList.getRowCount()-1);
                    else inicializarDatos();
                }
            }
        }
    }//GEN-LAST:event_tabComprasListKeyPressed

    /**
     * Full reset: unlocks editing, empties every table, gives both footers a fresh "TOTALES" row,
     * forgets the bank movement and account, re-enables saving, and puts the cursor on cell (2,1)
     * of the header.
     */
    private void inicializarDatos(){
        setReadOnly(false);
        descrip = "Creación";
        modeloComprasList.clearData();
        modeloCompra.setEdicion("new");
        modelDetalleCompras.clearData();
        modelFooter.clearData();
        // Label rows with 14 and 4 cells; the table listeners later write numeric sums over the
        // empty cells.
        modelFooter.addRow(new String[]{"","TOTALES","","","","","","","","","","","",""});
        modelFooter2.clearData();
        modelFooter2.addRow(new String[]{"","TOTALES","",""});
        cuenta = null;
        cheque = null;
        save = true;
        detallePartidas = new ArrayList();
        inicializarDetalle();
        setTabFocus(2, 1);
    }
    
    /**
     * Resets only the header entry and description. Payment type, template and the previous
     * purchase are read before clearData wipes them, so that they can be restored when chkDatos is
     * ticked.
     */
    private void inicializarDetalle(){
        // true makes the header editable and disables the list while a new purchase is typed.
        habilitarControles(true);
        Compras compratemp = modeloCompra.getCompra();
        Plantillas plantilla = modeloCompra.getPlantilla();
        TipoPago tipo = modeloCompra.getTipoPago();
        modeloCompra.clearData();
        modeloCompra.setFechaPeriodo(periodoMes);
        // compra is cleared here; the key listener sets it again from modeloCompra on the next key
        // release.
        compra=null;
        txaDescripcion.setText("");
        
        if (chkDatos.isSelected()){
            // Only the document type and supplier are copied into the fresh purchase, along with
            // the payment type and template on the model.
            modeloCompra.getCompra().setIddocumento(compratemp.getIddocumento());
            modeloCompra.setTipoPago(tipo);
            modeloCompra.setPlantilla(plantilla);
            modeloCompra.getCompra().setIdproveedor(compratemp.getIdproveedor());
        }
    }

    /**
     * Run once by the constructor; every call also attaches another full set of listeners through
     * initListeners.
     */
    public void cargarDatos() {
        formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
        periodoMes  = ContaTools.getPeriodoActual();
        inicializarDatos();
        initListeners();
    }
    
    @Override
    public void nuevo() {
        // Starts another purchase for the same payment and keeps the list built so far.
        inicializarDetalle();
    }
    
    @Override
    public void cancelar(){
        // The checkbox is cleared first, so the reset carries no data over.
        chkDatos.setSelected(false);
        inicializarDatos();
    }
    
    @Override
    public void guardar(){
        
        // Does nothing while save is false, that is, after a purchase was loaded and before
        // EDITAR.
        if (save){
            boolean agregar = true;
            Partidas partida = null;
            TipoPago tipoPago = modeloCompra.getTipoPago();
            TipoDocBanco tipoDocBanco = TipoDocBanco.CHEQUE;
            
            if (validarDetalle()){
                double monto = 0;
                cheque = null;
                String descrip="";
                // The bank document type follows the payment type; any other payment type keeps
                // the CHEQUE default.
                switch (tipoPago){
                    case CHEQUE:tipoDocBanco = TipoDocBanco.CHEQUE;
                        break;
                    case TRANSFERENCIA:tipoDocBanco = TipoDocBanco.TRANSFERENCIA;
                        break;
                    case OTROS: tipoDocBanco = TipoDocBanco.OTROS;
                        break;
                    default:
                }
                // The bank amount is the sum of column 6 over every purchase in the list; for
                // example, 300 and 200 give an outflow of 500.
                monto=modeloComprasList.Sum(6);
                
                // Cash (EFECTIVO) and liquidation (LIQUIDACION) payments skip the bank movement
                // dialog entirely.
                if ((tipoPago!=TipoPago.EFECTIVO) && (tipoPago!=TipoPago.LIQUIDACION)){
                    cheque = new MovBanco();      
                    Frame f = JOptionPane.getFrameForComponent(this);
                    ChequesForm chequeF = new ChequesForm(f, true);

                    // A purchase not yet saved gets a new bank movement filled from its document
                    // date, the supplier name and the debit account text, marked PAID.
                    if (compra.getIdcompra() == null){
                        cheque.setFecha(compra.getFechaDoc());
                        cheque.setFechaPago(compra.getFechaDoc());
                        cheque.setEgreso(monto);
                        cheque.setNombre(compra.getIdproveedor().getNombre());
                        cheque.setDescripcion(modeloCompra.getCuentaD());
                        cheque.setEstado(TipoEstadoDoc.PAGADO);
                        cheque.setTipoDocBanco(tipoDocBanco);
                        chequeF.setTitle(tipoPago.toString());
                        descrip = tipoPago.toString() + " # ";
                    } else   {
                        
                        // For a saved purchase the entity manager is cleared first, so the
                        // existing bank movement and journal entry are read from the database
                        // rather than from the cache. Only the amount is refreshed, and the prefix
                        // stays empty.
                        DBM.getEntityManager().clear();
                        Query qr = DBM.getEntityManager().createQuery("SELECT m FROM MovBanco m Where m.idmov = :idmov");
                        qr.setParameter("idmov", compra.getIdmov());
                        if (!qr.getResultList().isEmpty())
                            cheque = (MovBanco)qr.getSingleResult();
                        cheque.setEgreso(monto);
                        
                        DBM.getEntityManager().clear();
                        qr = DBM.getEntityManager().createQuery("SELECT p FROM Partidas p Where p.idmov = :idoperacion");
                        qr.setParameter("idoperacion", compra.getIdmov());
                        if (!qr.getResultList().isEmpty())
                            partida = (Partidas)qr.getResultList().get(0);                   
                    }
                    // The modal ChequesForm lets the user set the number and the bank; if it
                    // returns invalid, nothing is saved.
                    chequeF.setCheque(cheque);
                    chequeF.cargarDatos(tipoDocBanco);
                    chequeF.setModal(true);
                    chequeF.setLocation(250, 250);
                    chequeF.setVisible(true);

                    if (chequeF.getValido()){
                        cheque = chequeF.getCheque();
                        cuenta = chequeF.getBanco();
                        // The payment type, number and ". " are put in front of the user's
                        // description, for example "CHEQUE # 1234. " followed by the text.
                        txaDescripcion.setText(descrip + cheque.getNumero() +". " +txaDescripcion.getText());                 
                    } else agregar = false;
                }
            } else agregar = false;
            
            if (agregar){
                Movimientos mov = new Movimientos();
                // A new payment gets a new Movimientos, dated from the bank movement when there is
                // one; an edited payment reloads its existing Movimientos by idmov.
                if (compra.getIdmov() == null){
                    if (cheque!=null)
                        mov.setFecha(cheque.getFecha());
                    else mov.setFecha(compra.getFechaDoc());
                    mov.setDescripcion(txaDescripcion.getText());
                    if (mov.getIdmov() == null) 
                        DBM.getJpaController(Movimientos.class).create(mov);
                } else   {
                        DBM.getEntityManager().clear();
                        Query qr = DBM.getEntityManager().createQuery("SELECT m FROM Movimientos m Where m.idmov = :idmov");
                        qr.setParameter("idmov", compra.getIdmov());
                        if (!qr.getResultList().isEmpty())
                            mov = (Movimientos)qr.getResultList().get(0);
                }
                
                // The whole purchase list is saved against the end date of the month and linked to
                // the movement.
                modeloComprasList.Save(periodoMes.getFechaFin(),tipoPago,mov);
                
                // The journal entry is built after the purchases are saved because, for cash
                // payments, it sums detail rows read back from the database.
                partida = savePartida(mov, partida);
                // Bank movements are saved for payments other than EFECTIVO and LIQUIDACION; the
                // voucher is printed for every payment type except EFECTIVO.
                if (tipoPago != TipoPago.EFECTIVO){
                    if (tipoPago != TipoPago.LIQUIDACION)
                        saveMovBanco(tipoDocBanco, mov);
                    if (tipoPago != TipoPago.EFECTIVO)
                        imprimirDocumento(partida);
                }
                
                ContaTools.MesActual(periodoMes);
                // The log names the first purchase in the list; this local variable hides the
                // compra field.
                Compras compra = (Compras) modeloComprasList.getDataList().get(0);
                // Writes to the descrip field, for example "Creación de Compra, a: ...", and
                // inicializarDatos then sets it back to "Creación".
                descrip = this.descrip + " de Compra, a: " + compra.getIdproveedor().toString() + ", " + compra.getIddocumento().toString() + " Serie " + compra.getSerie() + " No." + compra.getNumero();
                ContaTools.guardarBitacora(compra.getIdcompra(), Compras.class, descrip);
                inicializarDatos();
            }
        }
    }
    
    @Override
    public void eliminar(){
        // A saved purchase with no detail row selected is deleted from the database after
        // confirmation; in every other case only the selected list row is removed from the model.
        if (compra != null){
            if ((compra.getIdcompra() != null ) && (tabDetalleCompras.getSelectedRow()<0)){
                if (JOptionPane.showConfirmDialog(this, 
                                        "¿Esta seguro que desea eliminar el documento?", 
                                        "Eliminar Compra",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION){   
                            // For bank payments, the bank movement, the journal lines and then the
                            // journal entry tied to the same idmov are bulk-deleted, each in its
                            // own transaction. The lines go before their entry because they point
                            // to it.
                            if (compra.getTipoPago() != TipoPago.EFECTIVO){
                                DBM.getEntityManager().clear();
                                Query qr = DBM.getEntityManager().createQuery("Delete From MovBanco m where m.idmov = :idmov");
                                qr.setParameter("idmov",compra.getIdmov());
                                DBM.getEntityManager().getTransaction().begin();
                                qr.executeUpdate();
                                DBM.getEntityManager().getTransaction().commit();

                                DBM.getEntityManager().clear();
                                
                                DBM.getEntityManager().clear();
                                qr = DBM.getEntityManager().createQuery("Delete From DetallePartida d where d.idpartida.idpartida in (Select p.idpartida from Partidas p where p.idmov = :idmov)");
                                qr.setParameter("idmov",compra.getIdmov());
                                DBM.getEntityManager().getTransaction().begin();
                                qr.executeUpdate();
                                DBM.getEntityManager().getTransaction().commit();
                                
                                DBM.getEntityManager().clear();
                                qr = DBM.getEntityManager().createQuery("Delete From Partidas p where p.idmov = :idmov");
                                qr.setParameter("idmov",compra.getIdmov());
                                DBM.getEntityManager().getTransaction().begin();
                                qr.executeUpdate();
                                DBM.getEntityManager().getTransaction().commit();
                            }
                            
                            // Each listed purchase is destroyed after its detail rows, children
                            // first.
                            List<Compras> comprasList = modeloComprasList.getDataList();
                            for (Compras compraTemp : comprasList){
                                for (DetalleCompra detalleCompra : compraTemp.getDetalleCompraList())
                                    DBM.getJpaController(DetalleCompra.class).destroy(detalleCompra.getIddetallecompra());
                                DBM.getJpaController(Compras.class).destroy(compraTemp.getIdcompra());
                            }
                            
                            // A cash purchase has no journal entry of its own, so the shared
                            // monthly COMPRAS entry is rebuilt from the cash purchases left in the
                            // database; a blank Movimientos is passed because that branch of
                            // savePartida never reads it.
                            if (compra.getTipoPago() == TipoPago.EFECTIVO){
                                Movimientos mov = new Movimientos();
                                savePartida(mov, null);
                            }
                            
                            descrip = "Eliminación de Compra, a: " + compra.getIdproveedor().toString() + ", " + compra.getIddocumento().toString() + " Serie " + compra.getSerie() + " No." + compra.getNumero();
                            ContaTools.guardarBitacora(compra.getIdcompra(), Compras.class, descrip);
                            inicializarDatos();
                        };
            } else {
                int row= tabComprasList.getSelectedRow();
                if (row >=0)
                    modeloComprasList.removeRow(row);
            }
        }
    }
    
    @Override
    public void evento(String key){
        // The key is compared in upper case, so the menu may send it in any case.
        switch (key.toUpperCase()){
            case "IMPRESORA":
                break;
            // Toggles the header of tabCompra; the column layout is stored when the header is
            // being hidden.
            case "ALTSHIFTF2":
                boolean isVisible = tabCompra.getTableHeader().isVisible();
                tabCompra.setHeaderVisible(!isVisible);
                
                if (isVisible)
                    TabSettings.saveColsSet(tabCompra, "DatosCompra");
                break;
            case "IMPRIMIR":
                // Reloads the stored bank movement and the first journal entry of the saved
                // purchase before printing, so the reprint matches the database.
                if (compra != null && compra.getIdcompra() != null){
                    DBM.getEntityManager().clear();
                    Query qr = DBM.getEntityManager().createQuery("Select m From MovBanco m where m.idmov = :idmov");
                    qr.setParameter("idmov", compra.getIdmov());
                    if (!qr.getResultList().isEmpty())
                        cheque = (MovBanco) qr.getSingleResult();
                 
                    DBM.getEntityManager().clear();
                    qr = DBM.getEntityManager().createQuery("Select p From Partidas p where p.idmov = :idmov");
                    qr.setParameter("idmov", compra.getIdmov());
                   Partidas partida = null;
                    if (!qr.getResultList().isEmpty())
                         partida = (Partidas)qr.getResultList().get(0);
                     
                    imprimirDocumento(partida);
                }
                break;
            case "CARGAR" : SearchCompra();
                break;
            // Unlocking is allowed with no user in session or for a SUPERVISOR; otherwise
            // ContaTools.validarUsuario is called and must return true.
            case "EDITAR" : if (Sesion.getInstance().getUsuario() == null || Sesion.getInstance().getUsuario().getGrupo().getTipo()== TipoUsuario.SUPERVISOR || ContaTools.validarUsuario("Usuario no válido")){
                                save = true;
                                descrip = "Edición";
                                setReadOnly(false);
                            }
                break;
            default:
        }
    }
    
    /**
     * Shows the details of a list row. Lines with an id are marked NONE (stored) and lines without
     * one NEW, so the model can tell which ones to insert.
     */
    private void changeRow(int row){
        modelDetalleCompras.clearData();

        // A negative row only empties the detail table.
        if (row >=0 ){
            this.compra = modeloComprasList.getRow(row);
            if (!this.compra.getDetalleCompraList().isEmpty()){
                for(DetalleCompra detalleCompra:this.compra.getDetalleCompraList()){
                    if (detalleCompra.getIddetallecompra() != null )
                        modelDetalleCompras.addRow(detalleCompra,DataState.NONE);
                    else
                        modelDetalleCompras.addRow(detalleCompra,DataState.NEW);
                }
            }
            tabComprasList.requestFocus();
            tabComprasList.setRowSelectionInterval(row, row);
        }
    }
    
    private void initListeners(){
        tabCompra.getModel().addTableModelListener(new TableModelListener() {        
            @Override
            public void tableChanged(TableModelEvent e) {
                // Only cell updates are handled; getIdDato maps the changed cell to a field name.
                if (e.getType()==TableModelEvent.UPDATE){
                    String dato = modeloCompra.getIdDato(e.getFirstRow(), e.getColumn());
                    switch (dato.toLowerCase()){
                        // Changing the day of a loaded cash purchase ("edit" mode) copies the new
                        // date to every listed purchase and redraws the list.
                        case "dia":  
                            if ("edit".equals(modeloCompra.getEdicion())){
                                actualizarDatos(modeloCompra.getCompra().getFechaDoc());
                                modeloComprasList.fireTableDataChanged();
                            }
                            break;
                        case "periodo": periodoMes = modeloCompra.getFechaPeriodo();
                            break;    
                        // Once the NIT resolves to a supplier, focus jumps to cell (4,3).
                        case "nit":  tabCompra.requestFocus(); 
                                     if (modeloCompra.getCompra().getIdproveedor()!=null)
                                         setTabFocus(4, 3);
                            break;
                        default:
                    }
                }
            }
        });
        
        tabCompra.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent ke) {
                
            }

            @Override
            public void keyPressed(KeyEvent ke) {
                
            }

            @Override
            public void keyReleased(KeyEvent ke) {
                // Every key release re-syncs the compra field with the header model, so the
                // validation methods see the current entry.
                compra = modeloCompra.getCompra();
               
                int row=tabCompra.getSelectedRow();
                int col= tabCompra.getSelectedColumn();
                
                // Enter is consumed and its code cleared so that the table's own Enter binding
                // does not move the selection as well; the switch below sets the next cell
                // instead.
                if (ke.getKeyCode()==KeyEvent.VK_ENTER ){  
                    ke.setKeyCode(KeyEvent.VK_UNDEFINED);
                    ke.consume();
                    switch (row){
                        case 0:if (col==1)
                                    setTabFocus(1, 1);
                               else if (col==6)
                                    setTabFocus(1, 6);
                            break;
                        // On the account cell of row 1, focus advances only once a debit account
                        // is set; otherwise it stays in place.
                        case 1: if (col==1)
                                    setTabFocus(2, 1);  
                                else if (col==6 ) 
                                        if (modeloCompra.getCuentaD()!=null)
                                            setTabFocus(2, 6);
                                        else setTabFocus(1, 6);
                            break;
                        case 2:if ((col==1) || (col==2) ) 
                                    setTabFocus(3, 1);
                                else if (col==6 ) 
                                        if (modeloCompra.getCuentaH()!=null)
                                            setTabFocus(3, 6);
                            break;
                        // Any Enter in row 3 runs the duplicate check, which may offer to load an
                        // existing purchase.
                        case 3: validarCompra();
                                switch (col){ 
                                    case 1:setTabFocus(3, 3);
                                            break;
                                    case 3: setTabFocus(4, 1); 
                                            break;
                                    case 6:setTabFocus(4, 6);
                                            break;
                                    case 8:setTabFocus(4, 6);
                                            break;    
                                    default:
                                            
                                }         
                            break;
                        case 4: switch (col){    
                                    case 1: validarCompra();
                                            setTabFocus(4, 3);
                                            break;
                                    case 3: validarCompra();
                                            setTabFocus(5,1);
                                            break;
                                    case 6: setTabFocus(4, 8);
                                            break;
                                    // Enter on the amount cell adds the detail lines when the
                                    // amount is set, the data validates and the amount is not
                                    // zero; a zero amount leaves focus where it is, and a missing
                                    // amount sends focus back to cell (0,1).
                                    case 8: 
                                            if (modeloCompra.getMonto()!=null){
                                                if (validarDatos()){
                                                    if (modeloCompra.getMonto() != 0){
                                                        // After adding, the entry switches to "add" mode,
                                                        // the line fields are cleared and focus returns to
                                                        // the account cell for the next line.
                                                        addDetail(modeloCompra.getMonto(),modeloCompra.getCantidad(),modeloCompra.getPlantilla());
                                                        modeloCompra.setEdicion("add");
                                                        modeloCompra.clearDatos();
                                                        tabComprasList.setEnabled(true);
                                                        setTabFocus(4,6);
                                                    }
                                                }
                                            } else if (modeloCompra.getMonto()==null)
                                                        setTabFocus(0, 1);
                                            break;
                                }
                            break;
                        case 5: 
                            // Row 5 adds the purchase description, followed by a space, to the
                            // text area before focus wraps to cell (0,6).
                            if (col==1)
                                if (modeloCompra.getCompra().getDescripcion()!=null)
                                    txaDescripcion.setText(txaDescripcion.getText() + modeloCompra.getCompra().getDescripcion() + " ");

                            setTabFocus(0, 6);
                            break;
                    
                    }
                }
            }
        });
        
        tabComprasList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Selecting a list row makes it the current purchase; its details are shown only
                // when it has a detail list.
                int row= tabComprasList.getSelectedRow();
                if (row >=0 ){
                    compra = modeloComprasList.getRow(row);
                    if (compra.getDetalleCompraList()!=null)
                        changeRow(row);
                }
            }
        });
        
        tabComprasList.getModel().addTableModelListener(new TableModelListener() {
            
            @Override
            public void tableChanged(TableModelEvent tme) {
                // Any change to the list rewrites the footer total in column 6.
                modelFooter.setValueAt(modeloComprasList.Sum(6), 0, 6);
            }
        });
        
        tabComprasList.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            @Override
            public void columnAdded(TableColumnModelEvent tcme) {
                
            }

            @Override
            public void columnRemoved(TableColumnModelEvent tcme) {
                
            }

            @Override
            public void columnMoved(TableColumnModelEvent tcme) {
                
            }

            // Each footer column is pinned to the width of the matching list column by setting its
            // minimum and maximum to that width, so the totals stay lined up after a resize.
            @Override
            public void columnMarginChanged(ChangeEvent ce) {
                TableColumnModel tableColumnModel = tabComprasList.getColumnModel();
                TableColumnModel footerColumnModel = tabFooter.getColumnModel();
                for ( int i = 0; i <tableColumnModel.getColumnCount(); i++) {
                    int w = tableColumnModel.getColumn(i).getWidth();
                    footerColumnModel.getColumn(i).setMinWidth(w);
                    footerColumnModel.getColumn(i).setMaxWidth(w);
                }
                tabFooter.doLayout();
                tabFooter.repaint();
                repaint();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent lse) {
                
            }
        });
        
        tabDetalleCompras.getModel().addTableModelListener(new TableModelListener() {
            
            @Override
            public void tableChanged(TableModelEvent e) {
                // An update or delete in the details flags the selected purchase as changed, so
                // that the list save writes it again.
                int row = tabComprasList.getSelectedRow();
                
                if ((row>=0)&&((e.getType()==TableModelEvent.UPDATE) || (e.getType()==TableModelEvent.DELETE)))
                    modeloComprasList.setUpdate(row);
                
                // Columns 0 and 1 hold labels, so sums start at index 2; validarDetalle later
                // compares columns 2 and 3.
                for(int i=2 ; i< modelFooter2.getColumnCount() ; i++){
                    modelFooter2.setValueAt(modelDetalleCompras.Sum(i), 0, i);
                }
            }
        });
        
        tabDetalleCompras.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            @Override
            public void columnAdded(TableColumnModelEvent tcme) {
                
            }

            @Override
            public void columnRemoved(TableColumnModelEvent tcme) {
                
            }

            @Override
            public void columnMoved(TableColumnModelEvent tcme) {
                
            }

            // Keeps the detail footer columns as wide as the detail columns, as for the list
            // footer.
            @Override
            public void columnMarginChanged(ChangeEvent ce) {
                TableColumnModel tableColumnModel = tabDetalleCompras.getColumnModel();
                TableColumnModel footerColumnModel = tabFooter2.getColumnModel();
                for ( int i = 0; i <tableColumnModel.getColumnCount(); i++) {
                    int w = tableColumnModel.getColumn(i).getWidth();
                    footerColumnModel.getColumn(i).setMinWidth(w);
                    footerColumnModel.getColumn(i).setMaxWidth(w);
                }
                tabFooter2.doLayout();
                tabFooter2.repaint();
                repaint();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent lse) {
                
            }
        });
    }
    
    /**
     * The first amount for a purchase (no detail list yet) is validated again before the purchase
     * is added to the list as NEW; later amounts instead lock the header and enable the list.
     */
    private void addDetail(Double monto, Double cantidad, Plantillas plantilla){
        if (compra.getDetalleCompraList() == null){
            if (!validarDatos())
                return;
        } else {
            habilitarControles(false);
        }
        
        // The detail model builds the lines from the amount, quantity and template; what it
        // produces is not checked here.
        List<DetalleCompra> detalles = modelDetalleCompras.evaluation(monto,cantidad,plantilla);
        if (compra.getDetalleCompraList() == null){
            modelDetalleCompras.clearData();
            compra.setDetalleCompraList(new ArrayList());

            modeloComprasList.addRow(compra, DataState.NEW);
        }
        
        // Each line is linked both ways, shown as NEW, scrolled into view, and the list is
        // refreshed so its column 6 total and the footer follow.
        for(DetalleCompra detalleCompra:detalles){
            detalleCompra.setCompra(compra);
            compra.getDetalleCompraList().add(detalleCompra);
            modelDetalleCompras.addRow(detalleCompra,DataState.NEW);
            int row= tabDetalleCompras.getRowCount()-1;
            Rectangle rect = tabDetalleCompras.getCellRect(row, 0, true);
            tabDetalleCompras.scrollRectToVisible(rect);
            modeloComprasList.fireTableDataChanged();
        }
    }
    
    /**
     * Builds and saves the journal entry for the payment. For cash purchases one entry per month
     * of type COMPRAS gathers every cash purchase of the month; other payments get a BANCOS entry
     * tied to the movement. When an existing entry is passed in, its lines are deleted first and
     * rebuilt from scratch.
     */
    private Partidas savePartida(Movimientos mov, Partidas partida){
        detallePartidas = new ArrayList();
        if (partida == null)
            partida = new Partidas();
        else for (DetallePartida detalle : partida.getDetallePartidaList())
            DBM.getJpaController(DetallePartida.class).destroy(detalle.getIddetallepartida());
        Partidas oldPartida = new Partidas();
        Documentos documento = null;
        TipoPago tipo =  modeloCompra.getTipoPago();
        int id = 0;
        
        DBM.getEntityManager().clear();  
        List<Object[]> resultList = null;
        // Finds the entry with the highest number for the current taxpayer and period, so that a
        // new entry takes that number plus 1.
        Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Partidas p WHERE p.numero=(SELECT MAX(p.numero) FROM Partidas p WHERE p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo) AND p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        
        // When the period has no entry yet, the first POLIZA document is used and numbering starts
        // at 1.
        if (qr.getResultList().isEmpty()){
            DBM.getEntityManager().clear(); 
            qr = DBM.getEntityManager().createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo");
            qr.setParameter("tipo", TipoDocumento.POLIZA.getValue());
            if (!qr.getResultList().isEmpty())
                documento = (Documentos)qr.getResultList().get(0);
        } else {
            oldPartida = (Partidas)qr.getResultList().get(0);
        }

        DBM.getEntityManager().clear();
        if (tipo == TipoPago.EFECTIVO){
            // Sums debit and credit per account over the cash purchases of this taxpayer and
            // period dated inside the month. id stays 0, so the exclusion filter compares against
            // 0.
            qr = DBM.getEntityManager().createQuery("SELECT d.cuenta, SUM(d.debe), SUM(d.haber) FROM DetalleCompra d WHERE d.compra.idcontribuyente = :idcontribuyente AND d.compra.tipo = :tipo AND d.compra.idperiodo = :idperiodo AND d.compra.fecha BETWEEN :fecha1 AND :fecha2 AND d.compra.idcompra <> :idcompra GROUP BY d.cuenta");
            qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
            qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
            qr.setParameter("tipo", tipo.getValue());
            qr.setParameter("fecha1", periodoMes.getFechaIni());
            qr.setParameter("fecha2", periodoMes.getFechaFin());
            qr.setParameter("idcompra", id);
            resultList = qr.getResultList();
            double debe = 0;
            double haber = 0;
            for (Object[] object : resultList){
                DetallePartida detalle = new DetallePartida();
                detalle.setIdcuenta((Cuentas)object[0]);
                // The SUM results come back as Double and are unboxed.
                debe = (double)object[1];
                haber = (double)object[2];
                detalle.setDebe(debe);
                detalle.setHaber(haber);
                addDetallePartida(detalle);
            }
            
        } else {
            // For bank payments the lines come straight from the purchases in the list, merged per
            // account by addDetallePartida.
            List<Compras> comprasList = modeloComprasList.getDataList();
             for (Compras compra : comprasList){
                for (DetalleCompra detalleCompra : compra.getDetalleCompraList()) {
                      DetallePartida detalle = new DetallePartida();
                      detalle.setIdcuenta(detalleCompra.getCuenta());
                      detalle.setDebe(detalleCompra.getDebe());
                      detalle.setHaber(detalleCompra.getHaber());
                      addDetallePartida(detalle);
                }
            }     
        }
        
        DBM.getEntityManager().clear();
        
        if (tipo == TipoPago.EFECTIVO){          
            qr = DBM.getEntityManager().createQuery("Select p FROM Partidas p WHERE p.tipo =:tipo AND p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 ");
            qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
            qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
            qr.setParameter("tipo", TipoOperacion.COMPRAS.getValue());
            qr.setParameter("fecha1", periodoMes.getFechaIni());
            qr.setParameter("fecha2", periodoMes.getFechaFin());
            
            // An existing monthly cash entry keeps its header and loses its lines; the entry
            // itself is destroyed when no cash lines remain for the month.
            if (!qr.getResultList().isEmpty()){
                partida =(Partidas)qr.getResultList().get(0);
                
                for(DetallePartida detalle :partida.getDetallePartidaList()){
                    DBM.getJpaController(DetallePartida.class).destroy(detalle.getIddetallepartida());
                }
                if (resultList.isEmpty())
                    DBM.getJpaController(Partidas.class).destroy(partida.getIdpartida());
            } else   {
                        // A new monthly entry is dated from the header's period date and described
                        // with that date, for example "... compras realizadas al 31-03-2024".
                        partida.setFecha(modeloCompra.getFechaPeriodo().getFecha());
                        partida.setTipoOperacion(TipoOperacion.COMPRAS);
                        partida.setIdcontribuyente(Sesion.getInstance().getContribuyente());
                
                        if (documento == null){
                            partida.setIddocumento(oldPartida.getIddocumento());
                            partida.setNumero(oldPartida.getNumero()+1);
                        } else {   
                            partida.setIddocumento(documento);
                            partida.setNumero(1L);                    
                        }

                        partida.setIdperiodo(Sesion.getInstance().getPeriodo());
                        partida.setTipoPartida(TipoPartida.NORMAL);
                        partida.setDescripcion("Para dejar registradas las compras realizadas al " + formatoFecha.format(modeloCompra.getFechaPeriodo().getFecha())); 
            
                        if (partida.getIdpartida() == null)  
                           DBM.getJpaController(Partidas.class).create(partida);
            }
        } else if (partida.getIdpartida() == null) {
                partida.setFecha(cheque!=null ? cheque.getFecha() : modeloCompra.getFechaPeriodo().getFecha());
                partida.setTipoOperacion(TipoOperacion.BANCOS);
                partida.setIdcontribuyente(Sesion.getInstance().getContribuyente());

                if (documento == null){
                        partida.setIddocumento(oldPartida.getIddocumento());
                        partida.setNumero(oldPartida.getNumero()+1);
                } else {   
                        partida.setIddocumento(documento);
                        partida.setNumero(1L);                    
                }

                partida.setIdperiodo(Sesion.getInstance().getPeriodo());
                partida.setTipoPartida(TipoPartida.NORMAL);
                // A non-blank description from the text area is used as is; otherwise the text is
                // built from the cheque number (when there is one), the document, its number, the
                // supplier and the document date.
                if (!"".equals(txaDescripcion.getText().trim()))
                    partida.setDescripcion(txaDescripcion.getText());
                else {
                    if (cheque != null)
                        partida.setDescripcion( "Cheque " + cheque.getNumero() + ". " + modeloCompra.getCompra().getIddocumento().getDescripcion() + " # " + modeloCompra.getCompra().getNumero() + " del Proveedor " + this.compra.getIdproveedor().getNombre() + " de fecha " + formatoFecha.format(this.compra.getFechaDoc()));
                    else partida.setDescripcion(modeloCompra.getCompra().getIddocumento().getDescripcion()  + " # " + modeloCompra.getCompra().getNumero() + " del Proveedor " + this.compra.getIdproveedor().getNombre() + " de fecha " + formatoFecha.format(this.compra.getFechaDoc()));
                }
                
                partida.setIdmov(mov.getIdmov());
                if (partida.getIdpartida() == null)
                    DBM.getJpaController(Partidas.class).create(partida);
        }
        
        Short x = 0; 
        // Lines are sorted and then numbered from 0 in that order, skipping lines where debit and
        // credit are both zero.
        detallePartidas = ContaTools.SortList(detallePartidas);
        for (DetallePartida detalle : detallePartidas){
             if (detalle.getDebe() != 0 || detalle.getHaber() != 0){
                detalle.setOrden(x);
                double monto;
                double debe = detalle.getDebe();
                double haber = detalle.getHaber();
                // Each line keeps only the net on one side, chosen by the account type. For an
                // account that increases on the debit side, debit 150 and credit 50 become debit
                // 100; a negative net goes to credit. Debit 50 and credit 50 net to zero and are
                // saved with both sides at 0.
                if (detalle.getIdcuenta().getIdtipo().getDebe().getValue() == TipoVariacion.AUMENTA.getValue()){
                    monto = debe - haber;
                    if (monto > 0){debe = Math.abs(monto); haber = 0;}
                    else {debe = 0; haber = Math.abs(monto);}
                    
                } else {
                    // For other account types the net is credit minus debit; for example, debit 30
                    // and credit 100 become credit 70.
                    monto = haber - debe;
                    if (monto > 0){debe = 0; haber = Math.abs(monto);}
                    else {debe = Math.abs(monto); haber = 0;}
                }  
                detalle.setDebe(debe);
                detalle.setHaber(haber);
                detalle.setIdpartida(partida);
                if (detalle.getIddetallepartida()== null)
                    DBM.getJpaController(DetallePartida.class).create(detalle);
                // Short x++ unboxes, increments and reboxes the value.
                x++;
             }
        }
        partida.setDetallePartidaList(detallePartidas);
        return partida; 
    }
    
    /**
     * The first line for an account is stored as a new object holding absolute values; later lines
     * for the same account are added by addSumas with their signs kept. For example, debit -20
     * first is stored as 20, but a later -20 is added as -20.
     */
    private void addDetallePartida(DetallePartida cuenta){
        DetallePartida cuentaActual = addSumas(cuenta);
        if (cuentaActual == null){
            DetallePartida newCuenta = new DetallePartida();
            newCuenta.setIdcuenta(cuenta.getIdcuenta());
            newCuenta.setOrden(cuenta.getOrden());
            newCuenta.setDebe(Math.abs(cuenta.getDebe()));
            newCuenta.setHaber(Math.abs(cuenta.getHaber()));
            detallePartidas.add(newCuenta);
        }
    }
    
    /**
     * Linear search by account equality; the match is updated in place and returned, and null
     * means the account is not in the list yet.
     */
    private DetallePartida addSumas(DetallePartida detalle){
        for(DetallePartida detallePartida : detallePartidas){
            if(detallePartida.getIdcuenta().equals(detalle.getIdcuenta())){
                detallePartida.setDebe(detallePartida.getDebe()+detalle.getDebe());
                detallePartida.setHaber(detallePartida.getHaber()+detalle.getHaber());
                return detallePartida;
            }
        }
        return null;
    }
    
    /**
     * A new bank movement is linked to the Movimientos and to the bank chosen in ChequesForm and
     * then created; an existing one, as changed in ChequesForm, is edited. Only in the new case is
     * the returned object the cheque itself.
     */
    private MovBanco saveMovBanco(TipoDocBanco tipo ,Movimientos mov){
        MovBanco movBanco = new MovBanco();
        
        if (cheque.getIdmovbanco() == null){
            movBanco=cheque;
            movBanco.setIdmov(mov.getIdmov());
            movBanco.setBanco(cuenta);
        }
        if (cheque.getIdmovbanco() == null)
            DBM.getJpaController(MovBanco.class).create(cheque);
        else 
            DBM.getJpaController(MovBanco.class).edit(cheque);
        
        return movBanco;
    }
    
    /**
     * Exposes the detail model to the frame that hosts this form.
     */
    public DynamicTableModel getModel(){
        return modelDetalleCompras;
    }

    /**
     * Moves the selection one column to the right in the same row, wrapping to column 0 after the
     * last column (with 4 columns, column 3 goes to 0), then stops any edit so the typed value is
     * committed.
     */
    class EnterAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            JTable tbl = (JTable) e.getSource();
            tbl.requestFocus();
            tbl.changeSelection(tbl.getSelectedRow(), ((tbl.getSelectedColumn()<tbl.getColumnCount()-1)? tbl.getSelectedColumn()+1 : 0), false, false);
            if (tbl.getCellEditor()!=null)
                tbl.getCellEditor().stopCellEditing();
        }
    }
    
    /**
     * Accepts dates from the first day of the month two months before the period date up to the
     * period date. A period date of 31 March gives a range from 1 January to 31 March. A null date
     * passes.
     */
    private boolean validarFecha(Date fechaDoc){
        boolean validar = true;
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(periodoMes.getFecha());
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, -2);
        
        if (fechaDoc != null) {
            if (fechaDoc.after(periodoMes.getFecha()) || fechaDoc .before (calendar.getTime()))  {
                JOptionPane.showMessageDialog(null, "Fecha invalida, Rango permitido: Mes actual y hasta 2 meses atrás", "Aviso",JOptionPane.ERROR_MESSAGE);
                validar=false;
            }  
        }
        return validar;
    }
    
    /**
     * Checks run in this order: date range, a non-zero document number, a supplier, at least one
     * detail line once the list has purchases, and then the duplicate check. Each failure shows a
     * message and puts focus on the cell to correct.
     */
    private boolean validarDatos(){
        boolean validar=false;
        if (compra != null){
            
            if (!validarFecha(compra.getFechaDoc()))
                return validar;    
            
            if (compra.getNumero()==0){
                JOptionPane.showMessageDialog(this, "Ingrese un número de documento válido para la compra", "Aviso",JOptionPane.ERROR_MESSAGE);
                setTabFocus(3, 1);
                return validar;
            }
        
            if (compra.getIdproveedor()==null){
                JOptionPane.showMessageDialog(this, "Ingrese Proveedor para la compra", "Aviso",JOptionPane.ERROR_MESSAGE);
                setTabFocus(4, 3);
                return validar;
            }
        
            if (!modeloComprasList.getDataList().isEmpty()){
                if (modelDetalleCompras.getDataList().isEmpty()) {
                    JOptionPane.showMessageDialog(this, "Ingrese el detalle de la compra", "Aviso",JOptionPane.ERROR_MESSAGE);
                    setTabFocus(4, 6);
                    return validar;
                }
            }
            
            if (validarCompra())
                validar = true;
        }
        return validar;
    }
    
    private boolean validarCompra(){
        boolean validar=false;
        
        // A null series becomes "" so the duplicate query compares series with plain equality.
        if (compra.getSerie()== null)
            compra.setSerie("");
        
        // Without a number and a supplier the result is false, and nothing is queried.
        if ((compra.getNumero()!= 0) && (compra.getIdproveedor() != null)){
            Query qc;
            
            // A saved purchase leaves itself out of the duplicate search by id.
            if (this.compra.getIdcompra() != null){
                qc=DBM.getEntityManager().createQuery("SELECT c FROM Compras c WHERE c.idcompra != :compra AND c.numero = :numero AND c.serie = :serie AND c.idproveedor = :proveedor");
                qc.setParameter("compra", compra.getIdcompra());
            } else 
                qc=DBM.getEntityManager().createQuery("SELECT c FROM Compras c WHERE c.numero = :numero AND c.serie = :serie AND c.idproveedor = :proveedor");

            qc.setParameter("numero", compra.getNumero());
            qc.setParameter("serie", compra.getSerie());
            qc.setParameter("proveedor", compra.getIdproveedor());
            // A match under another taxpayer, another period or another month is reported and
            // rejected. A match in the same month can be loaded instead. Any match makes the
            // result false, even after it is loaded.
            if (!qc.getResultList().isEmpty()){
                Compras cmptemp = (Compras)qc.getResultList().get(0);
                if (!cmptemp.getIdcontribuyente().getIdcontribuyente().equals(Sesion.getInstance().getContribuyente().getIdcontribuyente())){
                     JOptionPane.showMessageDialog(this, "La compra ya se encuentra registrada en el Contribuyente: " + cmptemp.getIdcontribuyente().toString(), "Aviso", JOptionPane.ERROR_MESSAGE);
                     setTabFocus(3, 1);
                     return validar;
                }
                if (!cmptemp.getIdperiodo().getIdperiodo().equals(Sesion.getInstance().getPeriodo().getIdperiodo())){
                    JOptionPane.showMessageDialog(this, "La compra ya se encuentra registrada en el Periodo: " + cmptemp.getIdperiodo().toString(), "Aviso", JOptionPane.ERROR_MESSAGE);
                    setTabFocus(3, 1);
                    return validar;
                }
                if (!cmptemp.getFecha().equals(periodoMes.getFecha())){
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTime(cmptemp.getFecha());
                    JOptionPane.showMessageDialog(this, "La compra ya se encuentra registrada en el mes de: " + cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()), "Aviso", JOptionPane.ERROR_MESSAGE);
                    setTabFocus(3, 1);
                    return validar;
                } 
                if (JOptionPane.showConfirmDialog(this, 
                                    "Documento existente, ¿Desea cargarlo?",
                                    "Cargar Compra",JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION){
                    
                    compra = cmptemp;
                    cargarCompra();
                }
                                
            } else {
                validar =true;
            }
        }  
        return validar;
    }
    
    /**
     * The save is refused when there are no detail lines. Otherwise the debit total (footer column
     * 2) minus the credit total (column 3) is rounded to cents, and a difference other than zero
     * needs confirmation. The casts need numbers in those cells, which the detail-table listener
     * writes.
     */
    private boolean validarDetalle(){
        
        if (modelDetalleCompras.getRowCount()==0)
            return false;
        
        double diferencia = (double)modelFooter2.getValueAt(0,2)-(double)modelFooter2.getValueAt(0,3);
        // Rounding to cents means 100.004 against 100 becomes 0 and passes silently, while 100.50
        // against 100 gives 0.5 and asks first.
        diferencia =Math.rint(diferencia * 100)/100;
        if (diferencia < 0)
            diferencia *= -1;
        if ((diferencia > 0)){           
            // Only an explicit No stops the save; closing the dialog returns a different value and
            // the save goes ahead.
            if (JOptionPane.showConfirmDialog(this, "Hay una diferencia de " + diferencia + " ¿Desea continuar?", "Aviso", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
                return false;
        }
        return true;
    }
    
    public void SearchCompra(){
        // A pending cell edit is committed first so that the search starts from the current header
        // values.
        if (tabCompra.isEditing())
            tabCompra.getCellEditor().stopCellEditing();
        
        SearchComprasTableModel modelo = new SearchComprasTableModel();
        SearchForm busquedaMov = new SearchForm(modelo);
        // The search lists purchases up to the end of the current month; the selection is read as
        // soon as setVisible returns.
        modelo.cargarDatos(periodoMes.getFechaFin());
        busquedaMov.setLocationRelativeTo(this);
        busquedaMov.setSize(700, 300);
        busquedaMov.setVisible(true);
        
        if (busquedaMov.getSelectObject()!= null){
            inicializarDatos();
            compra = (Compras)busquedaMov.getSelectObject();
            cargarCompra();
        }
        
        busquedaMov.dispose();
    }
    
    /**
     * Loads a purchase for viewing: controls are locked, editing is read-only and saving is off
     * until EDITAR.
     */
    private void cargarCompra(){
        modeloCompra.setTipoPago(compra.getTipoPago());
        habilitarControles(false);
        setReadOnly(true);
        save = false;
        
        // A cash purchase is shown alone and in "edit" mode, so a change of day is copied to the
        // listed purchases.
        if (compra.getTipoPago()== TipoPago.EFECTIVO){
            modeloCompra.setEdicion("edit");
            modeloCompra.setCompra(compra);
            txaDescripcion.setText(compra.getDescripcion());
            modeloComprasList.addRow(compra, DataState.NONE);
            for( DetalleCompra detallecompra : compra.getDetalleCompraList())
               modelDetalleCompras.addRow(detallecompra,DataState.NONE);
            tabComprasList.setRowSelectionInterval(0, 0);
            
       } else {
                modeloCompra.setEdicion("");
                // For bank and liquidation payments, every purchase sharing the same movement and
                // payment type is loaded, each shown in turn, and their descriptions are joined
                // with spaces.
                Query qr = DBM.getEntityManager().createQuery("Select c From Compras c where c.idmov = :idmov and c.tipo = :tipo");
                qr.setParameter("idmov", compra.getIdmov());
                qr.setParameter("tipo", compra.getTipoPago().getValue());
                List<Compras> comprasList = qr.getResultList();
                for( Compras compraTemp : comprasList){
                   modeloComprasList.addRow(compraTemp,DataState.NONE);
                   changeRow(modeloComprasList.getRowCount()-1);
                   txaDescripcion.setText(txaDescripcion.getText() + compraTemp.getDescripcion()+ ' ');
                
                }  
        }
    }
    
    /**
     * Fills the voucher report with the bank movement and the journal entry and opens a viewer
     * that does not close the application when the viewer is closed; JRException is logged and not
     * rethrown.
     */
    private void imprimirDocumento( Partidas partida){
        try {
            Map parametros = new HashMap();
            parametros.put("USUARIO",Sesion.getInstance().getUsuario() != null ? Sesion.getInstance().getUsuario().getNombre() : null);
            File file = null;
            
            // The report file comes from the bank's own document path when the bank movement has
            // one; otherwise it is "cheque.jasper" in the reports folder, and only when that
            // folder exists.
            if (cheque != null && cheque.getBanco().getDocumento() != null ){
               file = new File(cheque.getBanco().getDocumento());
            } else {
               
                File carpeta = new File(Sistema.getInstance().getReportesPath() != null ? Sistema.getInstance().getReportesPath() : "");
                if(carpeta.exists())
                    file= new File(carpeta+System.getProperty("file.separator")+ "cheque.jasper");
            }
            
            // A liquidation has no bank movement, so one is built for the report from the entry's
            // description and date, the footer total and the name "Liquidación"; it stays in the
            // cheque field until the next reset.
            if (cheque == null && modeloCompra.getTipoPago().equals(TipoPago.LIQUIDACION)) {
                cheque = new MovBanco();
                cheque.setDescripcion(partida.getDescripcion());
                cheque.setEgreso((double)modelFooter.getValueAt(0, 6));
                cheque.setFecha(partida.getFecha());
                cheque.setFechaPago(cheque.getFecha());
                cheque.setTipoDocBanco(TipoDocBanco.OTROS);
                cheque.setNombre("Liquidación");
            }
                        
            // Nothing is printed when no report file was found or no journal entry exists.
            if (file != null && partida != null){
                ChequeDS chequeDS = new ChequeDS(cheque,partida);
                JasperReport jasper = (JasperReport)JRLoader.loadObject(file);
                JasperPrint print=JasperFillManager.fillReport(jasper, parametros,chequeDS);
                JasperViewer.viewReport(print,false);  
            }
        } catch (JRException ex) {
            Logger.getLogger(ComprasForm.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * The flag works in reverse: true makes the header editable and disables the list, false locks
     * the header and enables the list.
     */
    private void habilitarControles(Boolean estado){
        modeloCompra.setReadOnly(!estado);
        tabComprasList.setEnabled(!estado);
    }
    
    /**
     * Selects the header cell and gives the table focus; used throughout as the "go to field"
     * step.
     */
    public void setTabFocus(int row ,int col){
        tabCompra.changeSelection(row,col, false, false);
        tabCompra.requestFocus();
    }
    
    /**
     * Every listed purchase gets the end of the month as its date and the new document date, and
     * is flagged for update; the view row count is used as the model index.
     */
    private void actualizarDatos(Date fecha){   
        for( int i=0; i<tabComprasList.getRowCount(); i++){
            Compras compra = modeloComprasList.getRow(i);
            compra.setFecha(periodoMes.getFechaFin());
            compra.setFechaDoc(fecha);
            modeloComprasList.setUpdate(i);
        }
    }
    
    /**
     * Locks or unlocks the header, the list, the details and the description together.
     */
    private void setReadOnly(boolean value){
        modeloCompra.setReadOnly(value);
        modeloComprasList.setReadOnly(value);
        modelDetalleCompras.setReadOnly(value);
        txaDescripcion.setEditable(!value);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox chkDatos;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane7;
    private JPanel jpCompras;
    private JPanel jpDetalle;
    /**
     * Hosts tabCompra, which the constructor creates.
     */
    private JScrollPane jspCompra;
    /**
     * Purchase list backed by ComprasTableModel.
     */
    private JTable tabComprasList;
    private JTable tabDetalleCompras;
    /**
     * Totals row for tabComprasList, kept aligned by the column-margin listener.
     */
    private JTable tabFooter;
    private JTable tabFooter2;
    /**
     * Payment description shared by the Movimientos, the journal entry and the printed voucher.
     */
    private JTextArea txaDescripcion;
    // End of variables declaration//GEN-END:variables
}
