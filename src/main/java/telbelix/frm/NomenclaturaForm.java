/*
 * Shows a chart of accounts as a level tree beside an editable table, and lets the user add,
 * delete, import and save accounts. cargarDatos is the central step: it queries accounts and
 * levels, rebuilds the tree and a fresh table model, and attaches the listeners. Selecting a tree
 * node filters the table to that account's direct children and appends a blank row. Typing a name
 * into that row makes the table listener derive a code, level and parent, and hang a new node in
 * the tree. The overridden framework actions (nuevo, cancelar, guardar, eliminar, evento) all
 * finish by reloading through cargarDatos or by editing the tree and model together.
 */
package telbelix.frm;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import nescer.table.enu.DataState;
import nescer.table.frm.InternalForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.utl.FormatCellEditor;
import nescer.table.utl.TabSettings;

import net.coderazzi.filters.gui.TableFilterHeader;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePartida;
import telbelix.ent.NivelesTipoCuenta;
import telbelix.ent.TipoCuenta;
import telbelix.enu.TipoListado;
import telbelix.tbm.CuentasTableModel;
import telbelix.tbm.SearchFondosTableModel;
import telbelix.utl.TextFormat;
import telbelix.utl.TreeUtils;

/**
 * Tree and table share the same Cuentas objects, so deletion and filtering match entries by object
 * identity or by code.
 */
public class NomenclaturaForm extends InternalForm {

    private CuentasTableModel modeloCuentas;
    /**
     * Accounts returned by the last load; an empty list is what unlocks nuevo and the "Importar"
     * command.
     */
    private List<Cuentas> cuentas;
    private TableRowSorter sorter;
    /**
     * Highest level number among all account levels; accounts at this level are treated as detail
     * accounts for deletion checks and name casing.
     */
    private short maxnivel;
    private TableFilterHeader filterHeader;
    /**
     * Invisible-level root "Todas las cuentas"; its single child "Grupos" (code "0", level 0)
     * holds every top-level account.
     */
    private DefaultMutableTreeNode tNiveles;
    private DefaultTreeModel modeloTree;
    /**
     * Tree row of the last selection, restored by guardar after the reload collapses the tree.
     */
    private int selRow;
    /**
     * Set only by ColumnListener when a column width changes, so column settings are written on
     * close only after a resize.
     */
    private boolean saveConfig;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTable tabNomenclatura;
    private javax.swing.JTree treNiveles;

    /**
     * Builds the components, loads the session contributor's accounts, then restores saved column
     * layout.
     */
    public NomenclaturaForm() {
        super();

        initComponents();
        // Makes Enter move to the next cell instead of committing and leaving the table.
        tabNomenclatura.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextRowCell");
        tabNomenclatura.setDefaultEditor(String.class, new FormatCellEditor());
        filterHeader = new TableFilterHeader();
        cargarDatos(TipoListado.ID, Sesion.getInstance().getContribuyente());
        saveConfig = false;
        TabSettings.setPath(DBM.getDataBaseManager().getPath());
        // Width listeners are attached after the saved layout is applied, so loading it does not
        // count as a user change.
        TabSettings.loadColsSet(tabNomenclatura, "Nomenclatura");
        for (int i = 0; i < tabNomenclatura.getColumnCount(); i++) {
            TableColumn col = tabNomenclatura.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
    }

    /**
     * Lays out the tree on the left and the table on the right in a GridBagLayout; both
     * placeholder models are replaced in cargarDatos.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        treNiveles = new javax.swing.JTree();
        jScrollPane2 = new javax.swing.JScrollPane();
        tabNomenclatura = new javax.swing.JTable();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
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

        javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("JTree");
        treNiveles.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
        jScrollPane1.setViewportView(treNiveles);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.ipady = 474;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(11, 10, 11, 0);
        getContentPane().add(jScrollPane1, gridBagConstraints);

        tabNomenclatura.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                },
                new String[]{
                    "Cuenta"
                }
        ));
        tabNomenclatura.setRowHeight(25);
        tabNomenclatura.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tabNomenclaturaKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabNomenclatura);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 250;
        gridBagConstraints.ipady = 470;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(11, 6, 11, 10);
        getContentPane().add(jScrollPane2, gridBagConstraints);

        pack();
    }

    private void tabNomenclaturaKeyPressed(java.awt.event.KeyEvent evt) {

    }

    /**
     * Persists column widths only if the user resized a column during this session.
     */
    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
        if (saveConfig) {
            TabSettings.saveColsSet(tabNomenclatura, "Nomenclatura");
        }
    }

    /**
     * Rebuilds tree, table model, sorter and listeners from the database; tipo ID shows stored
     * accounts, IMPORT clones them as new rows.
     */
    private void cargarDatos(TipoListado tipo, Contribuyentes fondo) {

        Cuentas cuentaRoot = new Cuentas();
        Cuentas cuentaGroup = new Cuentas();
        NivelesTipoCuenta nivelGroup = new NivelesTipoCuenta();

        cuentaRoot.setNombre("Todas las cuentas");
        cuentaRoot.setCodigo("");
        // The root account has no level, which the tree selection listener uses to show all rows
        // unfiltered.
        tNiveles = new DefaultMutableTreeNode(cuentaRoot);
        modeloTree = new DefaultTreeModel(tNiveles);
        treNiveles.setModel(modeloTree);
        nivelGroup.setCodigo("0");
        nivelGroup.setNivel((short) 0);
        cuentaGroup.setNombre("Grupos");
        cuentaGroup.setCodigo("0");
        cuentaGroup.setIdnivel(nivelGroup);
        DefaultMutableTreeNode dt = new DefaultMutableTreeNode(cuentaGroup);
        modeloTree.insertNodeInto(dt, tNiveles, 0);

        // A new model per load, so previously edited or NEW rows are discarded.
        modeloCuentas = new CuentasTableModel(Cuentas.class, true);
        modeloCuentas.setIdRoot("idcuenta");
        tabNomenclatura.setModel(modeloCuentas);

        // Clears the persistence context so the queries return database state rather than cached
        // entities.
        DBM.getEntityManager().clear();
        Query qc;
        // Because && binds tighter than ||, template accounts (no contributor) are loaded when
        // importing without a source fund, or whenever the session has no contributor.
        if (tipo == TipoListado.IMPORT && fondo == null
                || Sesion.getInstance().getContribuyente() == null) {
            qc = DBM.getEntityManager().createQuery("SELECT c FROM Cuentas c WHERE c.idcontribuyente IS NULL ORDER BY c.codigo");
        } else {
            qc = DBM.getEntityManager().createNamedQuery("Cuentas.findByIdcontribuyente", Cuentas.class);
            if (fondo != null) {
                qc.setParameter("idcontribuyente", fondo);
            }else{
                qc.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
            }
        }
        cuentas = qc.getResultList();
        qc = DBM.getEntityManager().createNamedQuery("NivelesTipoCuenta.findAll", NivelesTipoCuenta.class);
        List<NivelesTipoCuenta> niveles = qc.getResultList();
        // Scans every level for the largest number; if there are no levels maxnivel stays 0.
        maxnivel = 0;
        for (NivelesTipoCuenta nivel : niveles) {
            if (nivel.getNivel() > maxnivel) {
                maxnivel = nivel.getNivel();
            }
        }
        niveles.clear();
        if (!cuentas.isEmpty()) {
            tabNomenclatura.setRowSorter(null);
            modeloCuentas.clearData();
            // getNextNode of the root is the "Grupos" node, so each top-level account becomes a
            // child of it; addNode and cloneCuenta descend into subaccounts themselves.
            for (Cuentas cuenta : cuentas) {
                Cuentas newCuenta = cuenta;
                String codigo;
                if (cuenta.getIdraiz() == null) {
                    if (tipo == TipoListado.IMPORT) {
                        // Importing clones the whole subtree and adds the clones as NEW rows, so
                        // subaccounts are only reached through their top-level ancestor here.
                        newCuenta = cloneCuenta(cuenta, tNiveles.getNextNode());
                    } else {
                        addNode(newCuenta, tNiveles.getNextNode());
                    }
                    codigo = "0";
                } else {
                    codigo = cuenta.getIdraiz().getCodigo();
                }
                // Rows are added with the parent's code ("0" for top level); the selection filter
                // later matches a node's code against hidden column 0.
                if (tipo == TipoListado.ID) {
                    modeloCuentas.addRow(cuenta, DataState.NONE, codigo);
                }
            }
            tabNomenclatura.setRowSelectionInterval(0, 0);
        }
        // Ocultar la primera columna
        tabNomenclatura.getColumnModel().getColumn(0).setMaxWidth(0);
        tabNomenclatura.getColumnModel().getColumn(0).setMinWidth(0);
        tabNomenclatura.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
        tabNomenclatura.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
        // Columns 1 and 2 are excluded from sorting.
        sorter = new TableRowSorter<DynamicTableModel>(modeloCuentas);
        sorter.setSortable(1, false);
        sorter.setSortable(2, false);
        tabNomenclatura.setRowSorter(sorter);
        qc = DBM.getEntityManager().createNamedQuery("TipoCuenta.findAll", TipoCuenta.class);
        List<TipoCuenta> tipos = qc.getResultList();
        // Column 3 edits the account type by choosing from all TipoCuenta rows.
        JComboBox combo = new JComboBox(tipos.toArray());
        TableColumn column = tabNomenclatura.getColumnModel().getColumn(3);
        column.setCellEditor(new DefaultCellEditor(combo));
        initListeners();
    }

    @Override
    public void nuevo() {
        if (cuentas.isEmpty()) {
            cargarDatos(TipoListado.IMPORT, null);
        }
    }

    @Override
    public void cancelar() {
        cargarDatos(TipoListado.ID, Sesion.getInstance().getContribuyente());
    }

    @Override
    public void guardar() {
        sorter.setRowFilter(null);
        modeloCuentas.Save(DBM.getJpaController(Cuentas.class));
        cargarDatos(TipoListado.ID, Sesion.getInstance().getContribuyente());
        TreeUtils.expandAll(treNiveles, true);
        treNiveles.setSelectionRow(selRow);
    }

    @Override
    public void eliminar() {
        if (tabNomenclatura.getRowCount() > 1) {
            // The selection is a view index; it is converted because the model is filtered and
            // sorted.
            int row = tabNomenclatura.convertRowIndexToModel(tabNomenclatura.getSelectedRow());
            Cuentas cuenta = (Cuentas) modeloCuentas.getRow(row);
            boolean eliminar = false;
            if (cuenta.getIdnivel().getNivel() == maxnivel) {
                // An id of null or 0 means the account was never saved, so it can go without
                // checking movements.
                if (cuenta.getIdcuenta() != null && cuenta.getIdcuenta() != 0) {
                    DBM.getEntityManager().clear();
                    Query qc = DBM.getEntityManager().createNamedQuery("DetallePartida.findByIdcuenta", DetallePartida.class);
                    qc.setParameter("idcuenta", cuenta);
                    List<Object> detalle = qc.getResultList();
                    if (detalle.isEmpty()) {
                        eliminar = true;
                    } else {
                        // A saved detail account with journal lines is kept and the user is
                        // warned.
                        JOptionPane.showMessageDialog(this, "La cuenta " + cuenta.getNombre() + " tiene movimientos. No puede eliminarse", "Aviso", JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    eliminar = true;
                }
            } else {
                // Non-detail accounts may be deleted only when no loaded row names them as parent.
                eliminar = findNode(cuenta);
            }
            if (eliminar) {
                // The id is passed as 0 for unsaved accounts.
                modeloCuentas.removeRow(row, cuenta.getIdcuenta() == null ? 0 : cuenta.getIdcuenta());

                // The search starts from the selected node when there is one, otherwise from the
                // root.
                if (treNiveles.isSelectionEmpty()) {
                    delNode(cuenta, tNiveles);
                } else {
                    DefaultMutableTreeNode nodo = (DefaultMutableTreeNode) treNiveles.getSelectionPath().getLastPathComponent();
                    delNode(cuenta, nodo);
                }
                tabNomenclatura.requestFocus();
                tabNomenclatura.setRowSelectionInterval(0, 0);
            }
        }
    }

    @Override
    public void evento(String comando) {
        if (comando.equalsIgnoreCase("Importar") && cuentas.isEmpty()) {
            SearchFondosTableModel modelo = new SearchFondosTableModel();
            SearchForm busqueda = new SearchForm(modelo);
            busqueda.Busqueda();
            busqueda.setLocation(14, 254);
            busqueda.setSize(410, 200);
            busqueda.setVisible(true);
            Contribuyentes fondo = (Contribuyentes) busqueda.getSelectObject();
            if(fondo != null){
                cargarDatos(TipoListado.IMPORT, fondo);
            }
        }
    }

    /**
     * Appends the account at the end of the parent's children, then recursively adds its
     * subaccounts in list order.
     */
    private void addNode(Cuentas cuenta, DefaultMutableTreeNode root) {
        DefaultMutableTreeNode dt = new DefaultMutableTreeNode(cuenta);
        modeloTree.insertNodeInto(dt, root, root.getChildCount());
        if (cuenta.getCuentasList() != null
                && !cuenta.getCuentasList().isEmpty()) {
            for (int cont = 0; cont < cuenta.getCuentasList().size(); cont++) {
                addNode(cuenta.getCuentasList().get(cont), dt);
            }
        }
    }

    /**
     * Walks the tree in preorder from the given node until it reaches the node holding this exact
     * object, then removes it with its subtree.
     */
    private void delNode(Cuentas cuenta, DefaultMutableTreeNode root) {
        DefaultMutableTreeNode nodo = root;
        if (nodo.getUserObject() == cuenta) {
            modeloTree.removeNodeFromParent(nodo);
            modeloTree.reload(nodo.getParent());
            treNiveles.expandPath(treNiveles.getSelectionPath());
        } else {
            delNode(cuenta, nodo.getNextNode());
        }
    }

    /**
     * Compares parent references by identity against every model row, including ones hidden by the
     * filter.
     */
    private boolean findNode(Cuentas cuenta) {
        for (int i = 0; i < modeloCuentas.getRowCount(); i++) {
            Cuentas otra = (Cuentas) modeloCuentas.getRow(i);
            if (otra.getIdraiz() == cuenta) {
                return false;
            }
        }
        return true;
    }

    /**
     * Treats the level code as both starting number and width: result is code + valor - 1,
     * left-padded with the code's own leading characters. Example: "001", 12 gives "12", padded to
     * "012". A result longer than the code, such as "9" with 2 giving "10", returns "".
     */
    private String GenerarCodigo(String codigo, int valor) {
        int numero = Integer.parseInt(codigo);
        int index = 0;
        String codgen = String.valueOf(numero + valor - 1);
        if (codgen.length() > codigo.length()) {
            return "";
        } else {
            while (codgen.length() < codigo.length()) {
                index = codigo.length() - codgen.length();
                codgen = codigo.substring(index - 1, index) + codgen;
            }
        }
        return codgen;
    }

    private void initListeners() {
        // Reacts to edits; a row with no code is the blank placeholder and is turned into a new
        // child of the selected node.
        tabNomenclatura.getModel().addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                // The event row is a model index, read directly from modeloCuentas.
                int row = e.getFirstRow();
                if (e.getType() == TableModelEvent.UPDATE) {
                    if (treNiveles.getSelectionPath() != null) {
                        Cuentas cuenta = (Cuentas) modeloCuentas.getRow(row);
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) treNiveles.getSelectionPath().getLastPathComponent();
                        if (cuenta.getCodigo() == null) {
                            Object nodeInfo = node.getUserObject();
                            Cuentas cuentaRoot = (Cuentas) nodeInfo;
                            int count = getCount(node);
                            Query qr = DBM.getEntityManager().createNamedQuery("NivelesTipoCuenta.findByNivel", NivelesTipoCuenta.class);
                            // The new account takes the level one below its parent;
                            // getSingleResult expects exactly one level with that number.
                            qr.setParameter("nivel", cuentaRoot.getIdnivel().getNivel() + 1);
                            NivelesTipoCuenta nivelTC = (NivelesTipoCuenta) qr.getSingleResult();
                            String codigo;
                            // Example: parent "11", next level code "01", children "1101" and
                            // "1102": getCount gives 3, GenerarCodigo gives "03", code "1103".
                            // Under "Grupos" the parent code "0" is not prefixed.
                            if (cuentaRoot.getCodigo().equals("0")) {
                                codigo = GenerarCodigo(nivelTC.getCodigo(), count);
                            } else {
                                codigo = cuentaRoot.getCodigo() + GenerarCodigo(nivelTC.getCodigo(), count);
                            }
                            cuenta.setIdnivel(nivelTC);
                            cuenta.setCodigo(codigo);
                            // Children of "Grupos" get no parent, matching how top-level accounts
                            // are stored.
                            if (!cuentaRoot.getNombre().equals("Grupos")) {
                                cuenta.setIdraiz(cuentaRoot);
                            }
                            cuenta.setIdtipo(cuentaRoot.getIdtipo());
                            // Id 0 marks the account as unsaved, which eliminar relies on.
                            cuenta.setIdcuenta(0);
                            cuenta.setIdcontribuyente(Sesion.getInstance().getContribuyente());
                            addNode(cuenta, node);
                        }
                        // Group accounts are upper-cased, detail accounts capitalized; this runs
                        // on every update of the row.
                        if (cuenta.getIdnivel().getNivel() < maxnivel) {
                            cuenta.setNombre(cuenta.getNombre().toUpperCase());
                        } else {
                            TextFormat ft = new TextFormat();
                            cuenta.setNombre(ft.capitalizarTexto(cuenta.getNombre()));
                        }
                        modeloTree.reload(node);
                        treNiveles.expandPath(treNiveles.getSelectionPath());
                    }
                }
            }
        });
        // Each selection filters the table to the node's children and keeps at most one trailing
        // placeholder row.
        treNiveles.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent e) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
                selRow = treNiveles.getRowForPath(e.getPath());
                Object nodeInfo = node.getUserObject();
                Cuentas cuenta = (Cuentas) nodeInfo;
                if (modeloCuentas.getRowCount() > 0) {
                    // Removes the placeholder left by the previous selection before adding a new
                    // one.
                    if (modeloCuentas.getState(modeloCuentas.getRowCount() - 1) == DataState.EMPTY) {
                        modeloCuentas.removeRow(modeloCuentas.getRowCount() - 1, 0);
                    }
                }
                // Only the root has no level: it shows all rows and enables the column filter
                // header.
                if (cuenta.getIdnivel() == null) {
                    sorter.setRowFilter(null);
                    filterHeader.setTable(tabNomenclatura);
                } else {
                    filterHeader.setTable(null);
                    // Keeps rows whose hidden parent code equals the selected code exactly; the
                    // anchors stop "1" from matching "11".
                    sorter.setRowFilter(RowFilter.regexFilter("^" + cuenta.getCodigo() + "$", 0));
                    // Detail accounts cannot have children, so they get no placeholder row.
                    if (cuenta.getIdnivel().getNivel() < maxnivel) {
                        modeloCuentas.addRow(new Cuentas(), DataState.EMPTY, cuenta.getCodigo());
                    }
                }
                if (tabNomenclatura.getRowCount() > 0) {
                    tabNomenclatura.setRowSelectionInterval(0, 0);
                }
            }
        });
    }

    /**
     * Copies an account and its subtree as NEW rows and tree nodes, reassigning the session
     * contributor and clearing ids.
     */
    private Cuentas cloneCuenta(Cuentas cuenta, DefaultMutableTreeNode root) {
        String codigo = "0";
        Cuentas newCuenta;
        if (cuenta.getIdraiz() != null) {
            codigo = cuenta.getIdraiz().getCodigo();
        }
        // Parents are added to the model before their children, and each child's parent is
        // repointed to the copy.
        if (cuenta.getCuentasList().size() > 0) {
            Cuentas cuentaRaiz = (Cuentas) cuenta.clone();
            cuentaRaiz.setIdcuenta(null);
            // The copied child list is cleared; children are linked back through setIdraiz as they
            // are cloned.
            cuentaRaiz.setCuentasList(null);
            this.modeloCuentas.addRow(cuentaRaiz, DataState.NEW, codigo);
            addNode(cuentaRaiz, root);
            if (Sesion.getInstance().getContribuyente() != null) {
                cuentaRaiz.setIdcontribuyente(Sesion.getInstance().getContribuyente());
            }
            for (Cuentas subcuenta : cuenta.getCuentasList()) {
                // The node just appended to root is the copy's own node, so its children nest
                // under it.
                Cuentas nuevaSubcuenta = cloneCuenta(subcuenta, (DefaultMutableTreeNode) root.getChildAt(root.getChildCount() - 1));
                nuevaSubcuenta.setIdraiz(cuentaRaiz);
            }
            newCuenta = cuentaRaiz;
        } else {
            newCuenta = (Cuentas) cuenta.clone();
            newCuenta.setIdcuenta(null);
            addNode(newCuenta, root);
            if (Sesion.getInstance().getContribuyente() != null) {
                newCuenta.setIdcontribuyente(Sesion.getInstance().getContribuyente());
            }
            if (newCuenta.getIdraiz() != null) {
                this.modeloCuentas.addRow(newCuenta, DataState.NEW, newCuenta.getIdraiz().getCodigo());
            } else {
                this.modeloCuentas.addRow(newCuenta, DataState.NEW, "0");
            }
        }
        return newCuenta;
    }

    /**
     * Returns one more than the largest child suffix after stripping the parent's code. Example:
     * parent "1" with "11" and "12" gives 3; no children gives 1.
     */
    private int getCount(DefaultMutableTreeNode node) {
        int max = 0;
        Cuentas root = (Cuentas) node.getUserObject();
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode nodeInfo = (DefaultMutableTreeNode) node.getChildAt(i);
            Cuentas cuenta = (Cuentas) nodeInfo.getUserObject();
            String codigo = cuenta.getCodigo().replaceFirst(root.getCodigo(), "");
            int numero = Integer.parseInt(codigo);
            if (numero > max) {
                max = numero;
            }
        }
        return max + 1;
    }

    /**
     * Returns the model from the latest load; each reload replaces it.
     */
    public DynamicTableModel getModel() {
        return modeloCuentas;
    }

    /**
     * Attached to each column in the constructor; any change of preferredWidth marks the layout
     * for saving.
     */
    class ColumnListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }

        }
    }
}
