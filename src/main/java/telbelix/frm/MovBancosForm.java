/*
 * Edits one bank movement together with the accounting entry (partida) it produces and saves both.
 * The top span table holds the movement's date, period, document type, account, template and
 * amount. Pressing Enter on the amount cell expands the template into detail rows in the partida
 * table. A footer shows the debe and haber totals and their difference, and it keeps its column
 * widths in step with the partida table. guardar creates the linked Movimientos row if needed,
 * numbers and saves the partida, writes the MovBanco, prints the cheque, logs the action and
 * resets the form. buscarMovBanco loads an existing movement read-only, and evento dispatches the
 * named actions (load, print, edit, header toggle).
 */
package telbelix.frm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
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
import telbelix.ctr.exceptions.IllegalOrphanException;
import telbelix.ctr.exceptions.NonexistentEntityException;
import telbelix.ent.DetallePartida;
import telbelix.ent.DocumentosPago;
import telbelix.ent.MovBanco;
import telbelix.ent.Movimientos;
import telbelix.ent.Partidas;
import telbelix.enu.TipoDocBanco;
import telbelix.enu.TipoEstadoDoc;
import telbelix.enu.TipoOperacion;
import telbelix.rpt.ChequeDS;
import telbelix.spm.MovBancoSpanModel;
import telbelix.tbm.BancoPartidaTableModel;
import telbelix.tbm.FooterTableModel;
import telbelix.tbm.SearchBancosTableModel;
import telbelix.utl.ContaTools;
import telbelix.utl.TextFieldLimit;

/**
 * Formulario de movimientos bancarios. Muestra los datos del movimiento en una
 * tabla superior (MovBancoSpanModel), el detalle de la partida contable
 * asociada (BancoPartidaTableModel) y un pie con los totales de debe y haber.
 */
public class MovBancosForm extends InternalForm {

    /**
     * Top table for the movement's header data; it is built in the constructor on top of the
     * scroll pane that initComponents creates.
     */
    private final SpanTable tabMovBanco;
    private final MovBancoSpanModel modeloMovBanco;
    private final BancoPartidaTableModel modelPartidas;
    private final FooterTableModel modelFooter;
    /**
     * Accounting entry being edited; a fresh unsaved Partidas after inicializarDatos, or the
     * stored one after buscarMovBanco; a null id means guardar will insert it.
     */
    private Partidas partida;
    /**
     * Cached by the partida table's model listener on every change and read by validarDatos, so
     * the footer and the save check use the same figures.
     */
    private double totalDebe;
    private double totalHaber;
    /**
     * Set by ColumnListener when a partida column's preferred width changes; column settings are
     * written on close only when this is true.
     */
    private boolean saveConfig; //Config de Columnas
    List<DetallePartida> detallePartidaList = new ArrayList<>();
    List<DocumentosPago> chequesList = new ArrayList<>();
    /**
     * Working period; taken from ContaTools at each reset, replaced when the user edits the period
     * cell, and used for new partidas' type.
     */
    private FechaPeriodo periodoMes;
    /**
     * Gate for guardar: true after a reset or EDITAR, false right after a search loads a stored
     * movement, so that record is not saved again until evento("EDITAR") runs.
     */
    private boolean save;
    /**
     * Action text for the log entry; "Creación" after a reset, "Edición" after EDITAR, and guardar
     * appends the document type, number and account to it.
     */
    private String descrip;

     // Variables declaration - do not modify                     
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3; //el de footer
    private JScrollPane jspMovBanco;
    private JTable tabFooter;
    private JTable tabPartida;
    private JTextArea txaDescripcion;
    // End of variables declaration
   
    
    /**
     * Constructor
     */
    public MovBancosForm() {
        // Crear componentes visuales.
        initComponents();
        
        //instanciar la tabla superior de TABSPAN
        modeloMovBanco = new MovBancoSpanModel();
        // initComponents must have run first, because jspMovBanco and the other panes are created
        // there.
        tabMovBanco = new SpanTable(modeloMovBanco, 23);
        tabMovBanco.setIsKeyEdit(false);
        // Enter on the top table is bound to the table's own action here; the key listener in
        // initListeners then moves the selection cell by cell.
        tabMovBanco.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectColumnCell");
        jspMovBanco.setViewportView(tabMovBanco);
        tabMovBanco.setDefaultRenderer(Object.class, new SpanCellRenderer(12));
        tabMovBanco.setDefaultEditor(Object.class, modeloMovBanco.getCellEditor());
        
        // Enter in the partida table moves to the next column instead of the next row, which suits
        // entering a row left to right.
        tabPartida.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        
        // Inicializa el modelo de Cuentas, detalle del mov de banco.
        modelPartidas = new BancoPartidaTableModel();

        // Inicalizar el modelo del footer que mostrara todos los totales del mov de banco
        modelFooter = new FooterTableModel(5);
        tabFooter.setModel(modelFooter);
        // The footer has no header and no selection, so it reads as a totals strip under the
        // partida table rather than as a second grid.
        tabFooter.setTableHeader(null);
        tabFooter.setRowSelectionAllowed(false);
        tabFooter.setColumnSelectionAllowed(false);

        // Inicializar el render del footer
        FormatCellRenderer render = new FormatCellRenderer(BorderFactory.createEtchedBorder());
        tabFooter.setDefaultRenderer(Double.class, render);
        tabFooter.setDefaultRenderer(String.class, render);

        //Agregar el modelo de las cuentas a la Tabla
        tabPartida.setModel(modelPartidas);

        //Fijar Renders, editores
        tabPartida.setDefaultEditor(String.class, new FormatCellEditor());
        tabPartida.setDefaultEditor(Double.class, new FormatCellEditor());
        tabPartida.setDefaultRenderer(String.class, new FormatCellRenderer());
        tabPartida.setDefaultRenderer(Double.class, new FormatCellRenderer());

        tabPartida.setRowSelectionAllowed(true);
        tabPartida.setColumnSelectionAllowed(true);
        
        // Caps the description at 250 characters through the document, so both typing and pasting
        // are limited.
        txaDescripcion.setDocument(new TextFieldLimit(250));
        saveConfig = false;

        //Cargar la configuracion de columnas de las tablas
        TabSettings.setPath(DBM.getDataBaseManager().getPath());
        // Column settings are loaded only after the real models are installed, so the saved widths
        // apply to the final columns and not to the placeholder "Cuenta" model.
        TabSettings.loadColsSet(tabMovBanco, "DatosMovBanco");
        TabSettings.loadColsSet(tabPartida, modelPartidas.getModelName());

        // Agregar listener a todas las columnas para ver si se guarda la configuracion
        for (int i = 0; i < tabPartida.getColumnCount(); i++) {
            TableColumn col = tabPartida.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new MovBancosForm.ColumnListener());
        }

        // The first load runs before initListeners, so the model events it causes reach none of
        // the listeners, and the footer keeps its blank TOTALES/DIFERENCIA rows until the partida
        // model changes.
        cargarDatos();
        initListeners();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // Layout is a single GridBag column: row 0 the movement table, row 1 the partida table,
        // row 2 the footer, row 3 the description. Only rows 1 and 3 take extra height.
        jScrollPane1 = new JScrollPane();
        txaDescripcion = new JTextArea();
        jScrollPane3 = new JScrollPane();
        tabFooter = new JTable();
        jScrollPane2 = new JScrollPane();
        tabPartida = new JTable();
        jspMovBanco = new JScrollPane();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Only the closed event is handled; it restores the month and saves column settings.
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

        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        txaDescripcion.setColumns(20);
        txaDescripcion.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        txaDescripcion.setRows(5);
        jScrollPane1.setViewportView(txaDescripcion);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 1098;
        gridBagConstraints.ipady = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 30, 30, 30);
        getContentPane().add(jScrollPane1, gridBagConstraints);

        // The footer pane is held to 40 pixels high so it shows just its two total rows.
        jScrollPane3.setMaximumSize(new Dimension(32767, 40));
        jScrollPane3.setMinimumSize(new Dimension(100, 40));
        jScrollPane3.setPreferredSize(new Dimension(500, 40));

        tabFooter.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Cuenta"
            }
        ));
        tabFooter.setRowHeight(27);
        jScrollPane3.setViewportView(tabFooter);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1004;
        gridBagConstraints.ipady = 25;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 30, 10, 30);
        getContentPane().add(jScrollPane3, gridBagConstraints);

        jScrollPane2.setMinimumSize(new Dimension(100, 23));
        jScrollPane2.setPreferredSize(new Dimension(500, 200));

        tabPartida.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Cuenta"
            }
        ));
        tabPartida.setRowHeight(27);
        tabPartida.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tabPartidaKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabPartida);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 788;
        gridBagConstraints.ipady = 178;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 30, 0, 30);
        getContentPane().add(jScrollPane2, gridBagConstraints);

        jspMovBanco.setMaximumSize(new Dimension(32767, 100));
        jspMovBanco.setMinimumSize(new Dimension(23, 100));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 788;
        gridBagConstraints.ipady = 40;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 30, 10, 30);
        getContentPane().add(jspMovBanco, gridBagConstraints);

        pack();
    }// </editor-fold>                        

    private void tabPartidaKeyPressed(KeyEvent evt) {                                      
       // The row index is converted to model order because the model's state and removal work on
       // model rows; the column is left as a view index.
       int row = tabPartida.convertRowIndexToModel(tabPartida.getSelectedRow());
       int col = tabPartida.getSelectedColumn();
       
        // Delete removes a row only from view column 1, only for a row that holds data (not
        // EMPTY), and only while the model is editable, so stored entries shown read-only stay
        // intact.
        if (col == 1 && 
                modelPartidas.getState(row) != DataState.EMPTY &&
                evt.getKeyCode() == KeyEvent.VK_DELETE &&
                !modelPartidas.isReadOnly()) {
            modelPartidas.removeRow(row);
        }

    }                                     
                            
                                          
   
    private void formInternalFrameClosed(InternalFrameEvent evt) {                                         
        // Hands the working period back to ContaTools on close; guardar makes the same call after
        // saving.
        ContaTools.MesActual(periodoMes );        
        //guardar configuracion de columnas
        if (saveConfig) {
            TabSettings.saveColsSet(tabMovBanco, "DatosMovBanco");
            TabSettings.saveColsSet(tabPartida, "Partidas");
        } 
    }                                        

             
    /**
     * Resets the form to a new, editable movement. EDITAR clears read-only mode first. The period
     * is fetched before inicializarDatos because that method passes periodoMes to the movement
     * model.
     */
    private void cargarDatos() {
        //Configurar Variables para guardar datos de poliza
        evento("EDITAR"); //habilitar la edicion de las partidas y las plantillas
        periodoMes = ContaTools.getPeriodoActual();
        inicializarDatos();
    }

    /**
     * Returns false for an empty partida. Otherwise it asks for confirmation only if debe and
     * haber differ after rounding to cents; for example, 150.257 against 150 gives 25.7, rounded
     * to 26, so 0.26 and a prompt, while a gap of 0.004 gives 0.4, rounded to 0, and no prompt.
     */
    private boolean validarDatos() {
        boolean validar = false;
        double diferencia = 0;
        
        if (modelPartidas.getRowCount() == 0) {
            return false;
        }
        diferencia = totalDebe - totalHaber;
        // Rounding to cents first keeps floating-point leftovers from the sums from raising the
        // difference prompt.
        diferencia = Math.rint(diferencia * 100) / 100;
        if (diferencia < 0) {
            diferencia *= -1;
        }

        if (diferencia > 0) {
            if (JOptionPane.showConfirmDialog(this, 
                    "Hay una diferencia de " + diferencia + " \u00bfDesea continuar?", "Aviso", 
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                return false;
            }
        }
        validar = true;
        return validar;
    }

    /**
     * Lists the movements of the current period and bank account in a search dialog and reads the
     * selection after setVisible returns; when one was chosen, it clears the form and shows that
     * movement with its BANCOS partida.
     */
    public void buscarMovBanco() {
        SearchBancosTableModel modelo = new SearchBancosTableModel();
        SearchForm busquedaMov = new SearchForm(modelo);
        // The search is limited to the start and end dates of the period in the movement model and
        // to the bank account currently chosen there.
        modelo.cargarDatos(modeloMovBanco.getFechaPeriodo().getFechaIni(), modeloMovBanco.getFechaPeriodo().getFechaFin(),
                modeloMovBanco.getMovBanco().getBanco());
        busquedaMov.setLocationRelativeTo(this);
        busquedaMov.setSize(800, 300);
        busquedaMov.setVisible(true);

        // Encontro un movimiento en el form de busqueda
        if (busquedaMov.getSelectObject() != null) {
            inicializarDatos();
            // Cleared after the reset so guardar ignores this stored record until evento("EDITAR")
            // sets it again.
            save = false;

            // Cargar Datos en el modelo y listar los detalles.
            modeloMovBanco.setMovBanco((MovBanco) busquedaMov.getSelectObject());
            MovBanco movbanco = (MovBanco) busquedaMov.getSelectObject();
            // guardar always zeroes one of ingreso and egreso, so the sum gives back the single
            // amount, e.g. ingreso 0 and egreso 500 give 500.
            modeloMovBanco.setMonto(movbanco.getIngreso()+movbanco.getEgreso());
            // Clearing the persistence context makes the query read current rows rather than
            // entities cached from earlier loads or saves.
            DBM.getEntityManager().clear();
            Query qr = DBM.getEntityManager().createQuery(
                    "SELECT p FROM Partidas p Where p.idmov = :idmov AND p.tipo = :idtipo");
            qr.setParameter("idmov", movbanco.getIdmov());
            qr.setParameter("idtipo", TipoOperacion.BANCOS.getValue());
            // getResultList is checked before getSingleResult because the latter throws when
            // nothing matches; it also expects no more than one BANCOS partida per movement.
            if (!qr.getResultList().isEmpty()) {
                partida = (Partidas) qr.getSingleResult();
                txaDescripcion.setText(partida.getDescripcion());
                for (DetallePartida detalleP : partida.getDetallePartidaList()) {
                    // Stored details enter with state NONE, so they count as unchanged until
                    // edited.
                    modelPartidas.addRow(detalleP, DataState.NONE);
                }
                // A loaded partida is shown read-only; editing it requires evento("EDITAR").
                setReadOnly(true);
            } 
        }
        busquedaMov.dispose();
    }

    /**
     * Clears every model and the description and starts a new unsaved Partidas, then puts back the
     * two fixed footer rows that the partida listener writes totals into: row 0 for totals, row 1
     * for the difference.
     */
    private void inicializarDatos() {
        modeloMovBanco.clearData();
        modelPartidas.clearData();
        // The partida model is reloaded after it is cleared; setDeleteData(true) is set on every
        // reset.
        modelPartidas.cargarDatos();
        modelPartidas.setDeleteData(true);
        modelFooter.clearData();
        modelFooter.addRow(new String[]{"", "TOTALES", "", "", "", ""});
        modelFooter.addRow(new String[]{"", "DIFERENCIA", "", "", "", ""});
        partida = new Partidas();
        detallePartidaList = new ArrayList<>();
        chequesList = new ArrayList<>();
        txaDescripcion.setText("");
        modeloMovBanco.setFechaPeriodo(periodoMes);
        save = true;
        descrip = "Creación";
    }

    @Override
    public void nuevo() { 
        cargarDatos();
    }

    @Override
    public void cancelar() {
        cargarDatos();
    }

    /**
     * Saves only when the form is in save mode and some detail row is marked as the amount row;
     * isMontoValido also copies that row's amount into the movement model before anything else
     * reads it.
     */
    @Override
    public void guardar() {  
        if (save && isMontoValido()) {    
            MovBanco movbanco = modeloMovBanco.getMovBanco();
            // A null account holder name is stored as an empty string.
            if (movbanco.getNombre() == null) {
                movbanco.setNombre("");
            }
            partida.setFecha(movbanco.getFecha());
            partida.setDescripcion(txaDescripcion.getText());
            partida.setIdperiodo(Sesion.getInstance().getPeriodo());
            partida.setIdcontribuyente(Sesion.getInstance().getContribuyente());
            partida.setTipoPartida(periodoMes.getTipo());
            partida.setTipoOperacion(TipoOperacion.BANCOS);

            // The difference check runs after the partida fields are filled; answering No leaves
            // everything unsaved.
            if (validarDatos()) {
                Movimientos mov = new Movimientos();
                
                // SI LA PARTIDA ES NUEVA CREA EL MOVIMIENTO Y LO ASOCIA A LA PARTIDA
                if (partida.getIdpartida()==null) {
                    mov.setFecha(movbanco.getFecha());
                    mov.setDescripcion(txaDescripcion.getText());
                    if (mov.getIdmov() == null) {
                        DBM.getJpaController(Movimientos.class).create(mov);
                    }
                    partida.setIdmov(mov.getIdmov());
                }
                
                // RECUPERA EL ULTIMO NUMERO DE LA PARTIDA
                try {
                    // Numbers are unique per taxpayer and period: the next partida takes the
                    // current maximum plus one, and when the period has no partidas yet MAX gives
                    // null, so the number is 1.
                    DBM.getEntityManager().clear();
                    long numero = 0;
                    Query qr = DBM.getEntityManager().createQuery("SELECT Max(p.numero) FROM Partidas p "
                            + "WHERE p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo");
                    qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
                    qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());

                    if (!qr.getResultList().isEmpty()) {
                        // Max devuelve null si aun no hay partidas en el periodo
                        Long maximo = (Long) qr.getSingleResult();
                        if (maximo != null) {
                            numero = maximo;
                        }
                    }
                    // A stored partida keeps its number; only inserts get a new one.
                    if (partida.getIdpartida() == null) partida.setNumero(numero + 1);
                    // The model writes the partida together with its detail rows; on either
                    // failure the method returns before the bank movement is touched.
                    modelPartidas.Save(partida);
                } catch (NonexistentEntityException ex) {
                    Logger.getLogger(MovBancosForm.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(this, "No se pudo guardar la partida: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                } catch (IllegalOrphanException ex) {
                    Logger.getLogger(MovBancosForm.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(this, "No se pudo guardar la partida: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                
                 // GUARDA EL MOVIMIENTO BANCARIO
                TipoDocBanco tipoDoc = movbanco.getTipoDocBanco();
                // Deposits and credit notes record the amount as income and every other document
                // type as expense; for example, a 500 deposit stores ingreso 500 and egreso 0, and
                // a 500 cheque stores egreso 500 and ingreso 0.
                if (tipoDoc == TipoDocBanco.DEPOSITO || tipoDoc == TipoDocBanco.NOTA_CREDITO) {
                    movbanco.setEgreso(0.0);
                    movbanco.setIngreso(modeloMovBanco.getMonto());
                } else {
                    movbanco.setEgreso(modeloMovBanco.getMonto());
                    movbanco.setIngreso(0.0);
                }
                
                movbanco.setEstado(TipoEstadoDoc.PAGADO);
                movbanco.setTipoDocBanco(tipoDoc);
                movbanco.setDescripcion(txaDescripcion.getText());
                // The MovBanco shares the partida's idmov, which is the key buscarMovBanco later
                // uses to find the partida again.
                movbanco.setIdmov(partida.getIdmov());
                if (movbanco.getIdmovbanco() == null) {
                    DBM.getJpaController(MovBanco.class).create(movbanco);
                } else {
                    DBM.getJpaController(MovBanco.class).edit(movbanco);
                }
                
               
                // The document is printed before the form is reset, while the movement model and
                // partida still hold the saved data.
                imprimirDocumento();
                
                ContaTools.MesActual(periodoMes );    
                
                // E.g. a new entry produces "Creación de <type> No. <number> de la cuenta:
                // <account>" in the log.
                descrip = descrip +" de " + movbanco.getTipoDocBanco().toString() 
                                      + " No. " + movbanco.getNumero() + " de la cuenta: " 
                                      + movbanco.getBanco().toString();
                ContaTools.guardarBitacora(movbanco.getIdmov(), MovBanco.class, descrip); 
                
                // Resets to a blank new movement after a successful save.
                cargarDatos();
            }
        }
    }

    @Override
    public void eliminar() {
        // Only a stored partida (positive id) can be deleted; on a new, unsaved form the Delete
        // shortcut does nothing.
        if (partida.getIdpartida() != null && partida.getIdpartida()>0) {
            if (JOptionPane.showConfirmDialog(this, "¿Desea eliminar el documento actual?", "Eliminar Movimiento Bancario",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {

                // Elimina el detalle
                for (DetallePartida detalle : partida.getDetallePartidaList()) {
                    DBM.getJpaController(DetallePartida.class).destroy(detalle.getIddetallepartida());
                }
            
                //Elimina la partida asociada 
                MovBanco movbanco = modeloMovBanco.getMovBanco();
                DBM.getJpaController(Partidas.class).destroy(partida.getIdpartida());
                DBM.getJpaController(MovBanco.class).destroy(modeloMovBanco.getMovBanco().getIdmovbanco());

               
                descrip = "Eliminación de " + movbanco.getTipoDocBanco().toString() 
                                      + " No. " + movbanco.getNumero() + " de la cuenta: " 
                                      + movbanco.getBanco().toString();
                
                ContaTools.guardarBitacora(movbanco.getIdmov(), MovBanco.class, descrip); 
                cargarDatos();
            }
        }
    }

    private void initListeners() {
        //------------Carga de Datos en Partida--------------------------------------
        // Si cambia algun dato en la tabla de cuentas
        tabMovBanco.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {              
               if (e.getType() == TableModelEvent.UPDATE) {           
                    String dato = modeloMovBanco.getIdDato(e.getFirstRow(), e.getColumn());
                    switch (dato.toLowerCase()) {
                        case "periodo":             
                            // A period change replaces the working period, so later resets, saves
                            // and the close handler use the new one.
                            periodoMes = modeloMovBanco.getFechaPeriodo();
                            break;
                        
                        case "fecha":                         
                            // After a date is entered, the selection jumps to row 3, column 1.
                            tabMovBanco.changeSelection(3,1,false,false);
                            break;
                    }    
                }
            }
        });

        
        // Navegacion con Enter entre las celdas de la tabla superior
        tabMovBanco.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent ke) {
            }

            @Override
            public void keyPressed(KeyEvent ke) {
            }

            @Override
            public void keyReleased(KeyEvent ke) {
                // Enter walks the top table down column 1 (rows 0 to 4), then jumps to the top of
                // column 5 and goes down it. The code is set to undefined and the event consumed
                // so no other handler acts on the same Enter.
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {             
                    int row = tabMovBanco.getSelectedRow();
                    int col = tabMovBanco.getSelectedColumn();
                    ke.setKeyCode(KeyEvent.VK_UNDEFINED);
                    ke.consume();
                    
                    // Row and column pairs not listed leave the selection where it is.
                    switch(row){
                        case 0:
                            switch(col){
                                case 1:
                                    tabMovBanco.changeSelection(1,1,false, false);
                                    break;
                                case 5:
                                    tabMovBanco.changeSelection(1,5,false, false);
                                    break;
                            }
                            break;
                        case 1:
                            switch(col) {
                                case 1:
                                    tabMovBanco.changeSelection(1,2,false, false);
                                    break;
                                case 2:
                                    tabMovBanco.changeSelection(2,1,false, false);
                                    break;
                                case 5:
                                    tabMovBanco.changeSelection(2,5,false, false);
                                    break;
                            }
                            break;
                        case 2:
                            if (col == 1) {                            
                                tabMovBanco.changeSelection(3,1,false, false);
                                break;
                            } else if (col == 5) {                            
                                tabMovBanco.changeSelection(3,5,false, false);
                                break;
                            }
                            break;
                            
                        case 3:
                            switch(col){
                                case 1:
                                    tabMovBanco.changeSelection(4,1,false, false);
                                    break;
                                // Enter on the amount cell expands the chosen template with that
                                // amount. The amount is cleared afterwards, so a second Enter
                                // cannot add the same rows twice.
                                case 5:
                                    // Agrega las cuentas de la plantilla con el monto ingresado
                                    if (modeloMovBanco.getPlantilla() != null 
                                            && modeloMovBanco.getMonto() != null) {
                                        addDetail(modeloMovBanco.getMonto());
                                        modeloMovBanco.setMonto(null);
                                    }
                                    // Runs after addDetail, so this selection replaces the row 4
                                    // selection that addDetail makes.
                                    tabMovBanco.changeSelection(0,1,false, false);
                                    break;
                            }
                            break;
                            
                        case 4:
                            if (col == 1) {
                                tabMovBanco.changeSelection(0,5,false, false);
                            } 
                            break;
                    }
                }
                    
            }
        });
        

        // Listener para la tabla Partida que actualiza los totales del pie
        tabPartida.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // Every change to the partida model recomputes both totals, so the cached fields
                // and the footer never lag the rows.
                totalDebe = modelPartidas.SumDebe();
                totalHaber = modelPartidas.SumHaber();
                modelFooter.setValueAt(totalDebe, 0, 2);
                modelFooter.setValueAt(totalHaber, 0, 3);
                // The difference cells are blanked first, so equal totals show an empty row.
                modelFooter.setValueAt("", 1, 2);
                modelFooter.setValueAt("", 1, 3);
                // The difference goes in the lower side's column; debe 300 and haber 250 put 50
                // under haber (column 3), the amount that side is missing.
                if (totalDebe > totalHaber) {
                    modelFooter.setValueAt(totalDebe-totalHaber, 1, 3);
                } else if (totalHaber > totalDebe){
                    modelFooter.setValueAt(totalHaber-totalDebe, 1, 2);
                }
            }
        });

        // Ajustar el ancho de las columnas del footer al de las columnas de la tabla Partida
        tabPartida.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {
            }

            public void columnRemoved(TableColumnModelEvent e) {
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            // Each footer column is pinned to the current width of the matching partida column by
            // setting both min and max. The footer therefore needs at least as many columns as
            // tabPartida, or getColumn fails.
            public void columnMarginChanged(ChangeEvent e) {
                TableColumnModel tableColumnModel = tabPartida.getColumnModel();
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

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });

        // Listener que verifica los atajos de teclado para el Formulario
        addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_G:
                        // Exact equality means Ctrl must be the only modifier; Ctrl+Shift+G does
                        // not save.
                        if (e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK) {
                            guardar();
                        }
                        break;
                    case KeyEvent.VK_F5:
                        cancelar();
                        break;
                    case KeyEvent.VK_DELETE:
                        eliminar();
                        break;
                }
            }
        });

        // Dar el foco al componente sobre el que se hace clic
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The listener sits on the frame itself, so a click gives the frame focus and its
                // keyboard shortcuts start working.
                Component component = e.getComponent();
                component.requestFocus();
            }
        });

    }

    @Override
    public void evento(String key) {
        // Keys are matched case-insensitively; unknown keys do nothing.
        switch (key.toUpperCase()) {
            case "ALTSHIFTF2":
                boolean isVisible = tabMovBanco.getTableHeader().isVisible();
                this.tabMovBanco.setHeaderVisible(!isVisible);

                //Guardar Ocultacion de Columnas
                if (isVisible) {
                    TabSettings.saveColsSet(tabMovBanco, "DatosMovBanco");
                }
                break;

            case "IMPRIMIR":
                // Printing needs both a stored movement and a stored partida, because the cheque
                // is built from saved data.
                if (this.modeloMovBanco.getMovBanco().getIdmovbanco() != null 
                        && this.partida.getIdpartida() != null)
                    imprimirDocumento();
                break;
                
            case "CARGAR":
                buscarMovBanco();
                break;
            
            case "EDITAR":
                // Puts the form back into save mode and unlocks both tables and the description,
                // so a loaded movement can be edited and saved again.
                save = true;
                descrip = "Edición";
                setReadOnly(false);
                break;

            case "IMPRESORA":
                break;
        }
    }

    public DynamicTableModel getModel() {
        // Exposes the partida model (not the movement model) as this form's model.
        return modelPartidas;
    }

    //Listener que marca la configuracion de columnas para guardarla cuando sean redimensionadas
    class ColumnListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent e) {
            // Only width changes count; other column property changes do not mark the
            // configuration as changed.
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }

    
    //Agrega las cuentas pertenecientes a la plantilla seleccionada al tab Poliza
    private void addDetail(Double monto) {

        // AGREGANDO CUENTAS DE LA PLANTILLA SELECCIONADA Y EVALUANDOLAS 
        List<DetallePartida> detalles = modelPartidas.evaluation(monto, modeloMovBanco.getPlantilla());

        //Agregar cada cuenta al Modelo de Poliza
        for (DetallePartida detalle : detalles) {
            // Each template line enters as NEW and the view scrolls to the last row, so the added
            // lines stay visible.
            modelPartidas.addRow(detalle, DataState.NEW);
            int row = tabPartida.getRowCount() - 1;
            Rectangle rect = tabPartida.getCellRect(row, 0, true);
            tabPartida.scrollRectToVisible(rect);
        }
        // The final data-changed event makes the footer listener recompute totals for all added
        // rows at once.
        modelPartidas.fireTableDataChanged();
        
       tabMovBanco.changeSelection(4, 1, false, false);
       tabMovBanco.requestFocusInWindow();
    }

    private void imprimirDocumento() {
        Map parametros = new HashMap();
        // The report gets the logged user's name, or null when no user is set.
        parametros.put("USUARIO", Sesion.getInstance().getUsuario() != null ? Sesion.getInstance().getUsuario().getNombre() : null);
        File file = null;
        String documento = modeloMovBanco.getMovBanco().getBanco().getDocumento();

        // Si la cuenta del banco tiene documento seleccionado, cargarlo
        // en el visor
        if (documento != null) {
            file = new File(documento);
        } else { //Cargar el documento por default para cheque
            File carpeta = new File(Sistema.getInstance().getReportesPath());
            if (carpeta.exists()) {
                file = new File(carpeta + System.getProperty("file.separator") + "cheque.jasper");
            }
        }

        if (file != null) {
            try {
                ChequeDS chequeDS = new ChequeDS(modeloMovBanco.getMovBanco(), partida);
                JasperReport jasper = (JasperReport) JRLoader.loadObject(file);
                JasperPrint print = JasperFillManager.fillReport(jasper, parametros, chequeDS);
                // Passing false keeps the application running when the viewer window is closed.
                JasperViewer.viewReport(print, false);
            } catch (JRException ex) {
                // Report errors are logged only; the save that called this method has already
                // finished.
                Logger.getLogger(MovBancosForm.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private boolean isMontoValido() {
        // The first detail row marked to apply supplies the amount as debe plus haber, e.g. debe 0
        // and haber 500 give 500. With no such row the user is told and the save is refused.
        for (DetallePartida detallePartida : modelPartidas.getDetallePartida()) {
            if (detallePartida.isAplicar()) {
                modeloMovBanco.setMonto(detallePartida.getDebe()+detallePartida.getHaber());
                return true;
            }
        }
        JOptionPane.showMessageDialog(this, 
                "No se puede guardar el movimiento, debe seleccionar un Monto para la operación",
                "Mov Bancario", JOptionPane.INFORMATION_MESSAGE, null);
        return false;
    }
    
    /**
     * Sets the lock on the movement table, the partida table and the description together, so a
     * form is never partly editable.
     */
    private void setReadOnly(boolean value) {
        modeloMovBanco.setReadOnly(value);
        modelPartidas.setReadOnly(value);
        txaDescripcion.setEditable(!value);
    }
}
