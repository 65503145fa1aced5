/*
 * Swing internal frame for keying, loading, editing, renumbering and deleting journal entries
 * (Partidas) for the session's period and taxpayer. The top span table, backed by modeloPartida,
 * holds the entry header and a one-line entry area (account, debit, credit); Enter in it walks a
 * fixed path of cells and, on the amounts row, turns the typed values into a DetallePartida row of
 * modelDetalle. Every change to the detail table recomputes totals into a two-row footer whose
 * column widths track the detail table. guardar validates the number and balance, shifts other
 * entries' numbers when needed, persists the entry, its lines and its document, writes a log
 * record and reloads a blank form. Entries opened by number or by search are shown read-only until
 * the "EDITAR" event unlocks them.
 */
package telbelix.frm;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.JButton;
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

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ctr.exceptions.NonexistentEntityException;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePartida;
import telbelix.ent.Documentos;
import telbelix.ent.Partidas;
import telbelix.enu.TipoUsuario;
import telbelix.enu.TipoVariacion;
import telbelix.spm.PartidaSpanModel;
import telbelix.tbm.FooterTableModel;
import telbelix.tbm.PartidasTableModel;
import telbelix.tbm.SearchPartidasTableModel;
import telbelix.utl.ContaTools;
import telbelix.utl.TextFieldLimit;

/*
 * Libro Diario de Partidas
 */
public class PartidasForm extends InternalForm {

	/**
	 * Header table; its model is modeloPartida, so the listener added in initListeners through
	 * getModel() is the one on modeloPartida.
	 */
	private final SpanTable tabPartida;
	private final PartidaSpanModel modeloPartida;
	/**
	 * Detail lines of the current entry; its sums feed the footer, and its Save call writes the
	 * lines when an entry is stored.
	 */
	private final PartidasTableModel modelDetalle;
	/**
	 * Footer rows built in inicializarDatos: row 0 is "TOTALES" and row 1 is "DIFERENCIA", with
	 * the debit value in column 3 and the credit value in column 4.
	 */
	private final FooterTableModel modelFooter;
	/**
	 * Current entry: a blank one after inicializarDatos, the loaded one after cargarPartida or
	 * buscarPartida, and the model's own instance during guardar.
	 */
	private Partidas partida;
	/**
	 * Detail line being built. It is set when an account is confirmed on header row 2, and it is
	 * consumed and set back to null by agregarDetalle once an amount is entered on row 3.
	 */
	private DetallePartida detalleTemp;
	/**
	 * Kept current by the detail-table listener; validarDatos reads them to find the imbalance.
	 */
	private double totalDebe, totalHaber;
	/**
	 * Number the entry had when it was loaded or proposed. validarDatos sets it to 0 when no
	 * renumbering is needed, and guardar shifts other entries only while it is still above 0.
	 */
	private long numPartida;
	/**
	 * Set only by ColumnListener when a detail column's preferred width changes; closing the frame
	 * saves the column layout only when it is true.
	 */
	private boolean saveConfig;
	/**
	 * guardar does nothing while this is false. buscarPartida clears it, and inicializarDatos and
	 * the "EDITAR" event set it again.
	 */
	private boolean save;
	/**
	 * Log text prefix: "Creación" after every reset, changed to "Modificación" when guardar edits
	 * an existing entry.
	 */
	private String descrip;
	private JButton btnOrdenar;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JScrollPane jspPartida;
	private JTable tabFooter;
	private JTable tabNomenclatura;
	private JTextArea txaDescripcion;

	/**
	 * Constructor del formulario de Partidas
	 */
	public PartidasForm() {
		// Must run first, since it creates the scroll panes and tables configured below.
		initComponents();
		modeloPartida = new PartidaSpanModel();
		tabPartida = new SpanTable(modeloPartida, 23);
		tabPartida.setIsKeyEdit(false);
		// Rebinds Enter, which otherwise moves a JTable to the next row. The cell-by-cell movement
		// itself is done by the keyReleased listener in initListeners.
		tabPartida.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "selectColumnCell");
		jspPartida.setViewportView(tabPartida);
		tabPartida.setDefaultRenderer(Object.class, new SpanCellRenderer(12));
		tabPartida.setDefaultEditor(Object.class, modeloPartida.getCellEditor());

		// In the detail table Enter moves across columns instead of down rows.
		tabNomenclatura.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
		modelDetalle = new PartidasTableModel();
		modelFooter = new FooterTableModel(5);

		// The footer gets no header and no selection, so it reads as a strip of totals under the
		// detail table.
		tabFooter.setModel(modelFooter);
		tabFooter.setTableHeader(null);
		tabFooter.setRowSelectionAllowed(false);
		tabFooter.setColumnSelectionAllowed(false);
		FormatCellRenderer render = new FormatCellRenderer(BorderFactory.createEtchedBorder());
		tabFooter.setDefaultRenderer(Double.class, render);
		tabFooter.setDefaultRenderer(String.class, render);

		// Replaces the placeholder model from initComponents. This must happen before
		// initListeners, which registers on tabNomenclatura.getModel() and would otherwise listen
		// to the discarded model.
		tabNomenclatura.setModel(modelDetalle);
		tabNomenclatura.setDefaultEditor(String.class, new FormatCellEditor());
		tabNomenclatura.setDefaultEditor(Double.class, new FormatCellEditor());
		tabNomenclatura.setDefaultRenderer(String.class, new FormatCellRenderer());
		tabNomenclatura.setDefaultRenderer(Double.class, new FormatCellRenderer());
		tabNomenclatura.setRowSelectionAllowed(true);
		tabNomenclatura.setColumnSelectionAllowed(true);
		txaDescripcion.setDocument(new TextFieldLimit(250));
		// The width listeners are attached only after the saved layouts are loaded, so restoring
		// widths never marks the configuration as changed.
		saveConfig = false;

		// Configuración de la tabla.
		TabSettings.setPath(DBM.getDataBaseManager().getPath());
		// Header layout is stored under "DatosPartida" and detail layout under the detail model's
		// name. formInternalFrameClosed saves the detail layout under "Partidas".
		TabSettings.loadColsSet(tabPartida, "DatosPartida");
		TabSettings.loadColsSet(tabNomenclatura, modelDetalle.getModelName());
		for (int i = 0; i < tabNomenclatura.getColumnCount(); i++) {
			TableColumn col = tabNomenclatura.getColumnModel().getColumn(i);
			col.addPropertyChangeListener(new ColumnListener());
		}
		// Runs before initListeners, so the first reset does not trigger the footer listener, and
		// the footer total cells stay blank until the first detail change.
		cargarDatos();
		// Agregar los listener.
		initListeners();
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {
		// GridBag layout with the header table at row 0 beside the Ordenar button, the detail
		// table at row 2, the footer at row 3 and the description at row 4. The lower three span
		// both columns and share the extra height; the table models set here are placeholders the
		// constructor replaces.
		java.awt.GridBagConstraints gridBagConstraints;

		jScrollPane3 = new JScrollPane();
		tabFooter = new JTable();
		jScrollPane1 = new JScrollPane();
		txaDescripcion = new JTextArea();
		jScrollPane2 = new JScrollPane();
		tabNomenclatura = new JTable();
		btnOrdenar = new JButton();
		jspPartida = new JScrollPane();

		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		// Of all the frame events, only "closed" does any work.
		addInternalFrameListener(new InternalFrameListener() {
			@Override
			public void internalFrameActivated(InternalFrameEvent evt) {
			}

			@Override
			public void internalFrameClosed(InternalFrameEvent evt) {
				formInternalFrameClosed(evt);
			}

			@Override
			public void internalFrameClosing(InternalFrameEvent evt) {
			}

			@Override
			public void internalFrameDeactivated(InternalFrameEvent evt) {
			}

			@Override
			public void internalFrameDeiconified(InternalFrameEvent evt) {
			}

			@Override
			public void internalFrameIconified(InternalFrameEvent evt) {
			}

			@Override
			public void internalFrameOpened(InternalFrameEvent evt) {
			}

		});
		getContentPane().setLayout(new java.awt.GridBagLayout());

		tabFooter.setModel(new DefaultTableModel(
				new Object[][] {

				},
				new String[] {
						"Cuenta"
				}
				));
		// The footer and detail tables both use 27-pixel rows, so the footer rows match the lines
		// above them.
		tabFooter.setRowHeight(27);
		jScrollPane3.setViewportView(tabFooter);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 802;
		gridBagConstraints.ipady = 35;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 30, 10, 30);
		getContentPane().add(jScrollPane3, gridBagConstraints);

		// The description area never shows scroll bars, so its visible size is set only by the
		// layout.
		jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		txaDescripcion.setColumns(20);
		txaDescripcion.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		txaDescripcion.setRows(5);
		jScrollPane1.setViewportView(txaDescripcion);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 819;
		gridBagConstraints.ipady = 33;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 30, 10, 30);
		getContentPane().add(jScrollPane1, gridBagConstraints);

		tabNomenclatura.setModel(new DefaultTableModel(
				new Object[][] {

				},
				new String[] {
						"Cuenta"
				}
				));
		tabNomenclatura.setRowHeight(27);
		tabNomenclatura.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				tabNomenclaturaKeyPressed(evt);
			}

		});
		jScrollPane2.setViewportView(tabNomenclatura);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 802;
		gridBagConstraints.ipady = 272;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 30, 10, 30);
		getContentPane().add(jScrollPane2, gridBagConstraints);

		btnOrdenar.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
		btnOrdenar.setText("Ordenar");
		btnOrdenar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				btnOrdenarActionPerformed(evt);
			}

		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 30, 10, 30);
		getContentPane().add(btnOrdenar, gridBagConstraints);

		// Minimum and maximum height are both 75, so the header table does not grow taller when
		// the frame is resized.
		jspPartida.setMaximumSize(new java.awt.Dimension(32767, 75));
		jspPartida.setMinimumSize(new java.awt.Dimension(23, 75));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 500;
		gridBagConstraints.ipady = 40;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(20, 30, 10, 30);
		getContentPane().add(jspPartida, gridBagConstraints);

		pack();
	}
	// </editor-fold>

	private void tabNomenclaturaKeyPressed(KeyEvent evt) {
		// The view row is turned into a model row so that a sorted view still removes the intended
		// line.
		int row = tabNomenclatura.convertRowIndexToModel(tabNomenclatura.getSelectedRow());
		int col = tabNomenclatura.getSelectedColumn();
		// Delete removes a line only when the cursor is in column 2, the row is not an EMPTY
		// placeholder and the form is editable.
		if (col == 2 && modelDetalle.getState(row) != DataState.EMPTY && evt.getKeyCode() == KeyEvent.VK_DELETE
				&& !modelDetalle.isReadOnly()) {
			modelDetalle.removeRow(row);

		}
	}

	/**
	 * Records the header's period through ContaTools.MesActual on every close. The table layouts
	 * are saved only when a detail column width has changed.
	 */
	private void formInternalFrameClosed(InternalFrameEvent evt) {
		//Registrar el mes actual
		ContaTools.MesActual(modeloPartida.getFechaPeriodo());
		// Guardar la configuracion de la tabla.
		if (this.saveConfig) {
			TabSettings.saveColsSet(tabPartida, "DatosPartida");
			TabSettings.saveColsSet(tabNomenclatura, "Partidas");
		}
	}

	/**
	 * After confirmation, renumbers every entry of the session's period and taxpayer from 1,
	 * ordered by type, date and current number. For example, three entries numbered 4, 9 and 12
	 * become 1, 2 and 3, and each one is stored with its own edit call.
	 */
	private void btnOrdenarActionPerformed(ActionEvent evt) {
		if (JOptionPane.showConfirmDialog(this, "\u00bfDesea ordenar todas las partidas del contribuyente?", "Aviso",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			String sql = "SELECT p FROM Partidas p "
					+ "Where p.idperiodo = :idperiodo AND p.idcontribuyente = :idcontribuyente "
					+ "Order by p.tipopartida, p.fecha, p.numero ";
			Query qr = DBM.getEntityManager().createQuery(sql);
			qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
			qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
			List<Partidas> partidas = qr.getResultList();
			int num = 1;
			for (Partidas partida : partidas) {
				partida.setNumero(num);
				DBM.getJpaController(Partidas.class).edit(partida);
				num++;
			}
			// A taxpayer with no idraiz also gets numeroc renumbered, across itself and every
			// taxpayer whose idraiz points to it, giving one numbering for the whole group.
			if (Sesion.getInstance().getContribuyente().getIdraiz() == null) {
				sql = "SELECT p FROM Partidas p "
						+ "Where p.idperiodo = :idperiodo AND (p.idcontribuyente = :idcontribuyente or p.idcontribuyente.idraiz =:idcontribuyente) "
						+ "Order by p.tipopartida, p.fecha, p.numero";
				qr = DBM.getEntityManager().createQuery(sql);
				qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
				qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
				List<Partidas> partidasc = qr.getResultList();
				int numc = 1;
				for (Partidas partidac : partidasc) {
					partidac.setNumeroc(numc);
					DBM.getJpaController(Partidas.class).edit(partidac);
					numc++;
				}
			}
			JOptionPane.showMessageDialog(this, "Operaci\u00f3n realizada con \u00e9xito");
		}
	}

	/**
	 * Resets to an editable blank entry in the current period. numPartida takes whatever number
	 * the header model holds after the period is set, so validarDatos treats that number as
	 * unchanged.
	 */
	private void cargarDatos() {
		setReadOnly(false);
		inicializarDatos();

		//Llamar al periodo Actual.
		modeloPartida.setFechaPeriodo(ContaTools.getPeriodoActual());
		numPartida = modeloPartida.getPartida().getNumero();

	}

	/**
	 * Returns false, without saving, when the user declines renumbering, when there are no lines,
	 * or when the user declines to keep an imbalance.
	 */
	private boolean validarDatos() {
		boolean validar = false;
		double diferencia = 0.00;
		// Validar el Numero repetido
		if (partida.getNumero() != numPartida) {
			String sql = "SELECT p.idpartida FROM Partidas p "
					+ "WHERE p.iddocumento = :iddocumento And p.numero = :numero "
					+ "And p.idperiodo = :idperiodo AND p.idcontribuyente = :idcontribuyente";
			Query qr = DBM.getEntityManager().createQuery(sql);
			qr.setParameter("iddocumento", partida.getIddocumento());
			qr.setParameter("numero", partida.getNumero());
			qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
			qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());

			List resultList = qr.getResultList();
			if (!resultList.isEmpty()) {
				if (JOptionPane.showConfirmDialog(this,
						"\u00bfDesea actualizar el correlativo de las siguientes Partidas?", "Aviso",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
					return validar;
				}
			} else {
				// Without a clash the new number is free, so nothing needs shifting.
				this.numPartida = 0;
			}
		} else {
			this.numPartida = 0;
		}
		// not empty.
		if (modelDetalle.getRowCount() == 0) {
			return validar;
		}

		// Verificar si hay diferencia en la partida.
		diferencia = totalDebe - totalHaber;
		// The imbalance is rounded to cents before testing, which removes floating noise. For
		// example, 150.00 debit against 149.75 credit gives 0.25 and asks "Hay una diferencia de
		// 0.25", while a residue of 0.0000001 rounds to 0 and passes silently.
		diferencia = Math.rint(diferencia * 100.0) / 100.0;
		if (diferencia < 0.00) {
			diferencia *= -1.00;
		}
		if (diferencia > 0.00) {
			if (JOptionPane.showConfirmDialog(this, "Hay una diferencia de " + diferencia + " \u00bfDesea continuar?",
					"Aviso", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
				return validar;
			}
		}

		validar = true;
		return validar;
	}

	/**
	 * Adds a line only if an account was confirmed first. Both amounts are stored as typed, and
	 * the row is marked NEW so the detail model's Save inserts it.
	 */
	private void agregarDetalle(double debe, double haber) {
		if (detalleTemp != null) {
			detalleTemp.setDebe(debe);
			detalleTemp.setHaber(haber);
			modelDetalle.addRow(detalleTemp, DataState.NEW);
			// Scrolls the new last row into view.
			int row = tabNomenclatura.getRowCount() - 1;
			Rectangle rect = tabNomenclatura.getCellRect(row, 0, true);
			tabNomenclatura.scrollRectToVisible(rect);
			// Cleared so a second Enter cannot add the same line twice.
			detalleTemp = null;
			// Callers in the Enter listener move the selection again right after this.
			tabPartida.changeSelection(1, 1, false, false);
		}
	}

	/**
	 * Loads the entry with number num in the header's current document, period and taxpayer. It
	 * goes through its detail lines, so an entry with no lines gives an empty result and is not
	 * found.
	 */
	public void cargarPartida(long num) {
		// Obtener el parámetro del documento sin limpiar
		Documentos documento = modeloPartida.getPartida().getIddocumento();
		btnOrdenar.setEnabled(false);
		// Limpiar
		DBM.getEntityManager().clear();
		String sql = "SELECT d FROM DetallePartida d JOIN d.idpartida p "
				+ "WHERE p.iddocumento = :iddocumento And p.numero = :numero "
				+ "And p.idperiodo = :idperiodo AND p.idcontribuyente = :idcontribuyente ORDER BY d.orden";
		Query qr = DBM.getEntityManager().createQuery(sql);
		qr.setParameter("iddocumento", documento);
		qr.setParameter("numero", num);
		qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
		qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
		if (qr.getResultList().size() > 0) {
			inicializarDatos();
			List<DetallePartida> detallePartida = qr.getResultList();
			// The entry is taken from the first line's parent, since every returned line belongs
			// to the same entry.
			partida = detallePartida.get(0).getIdpartida();
			//Asignar datos.
			modeloPartida.setPartida(partida);
			txaDescripcion.setText(partida.getDescripcion());
			FechaPeriodo mesPeriodo = new FechaPeriodo(partida.getFecha(), partida.getTipoPartida());
			modeloPartida.setFechaPeriodo(mesPeriodo);
			// Marks the loaded number as the original, so later number changes are checked in
			// validarDatos.
			numPartida = partida.getNumero();
			for (DetallePartida detalle : detallePartida) {
				modelDetalle.addRow(detalle, DataState.NONE);
			}
			setReadOnly(true);
		} else {
			// Nothing was found, so focus returns to the date cell on row 0.
			tabPartida.changeSelection(0, 3, false, false);
		}
	}

	public void setTabFocus(int row, int column) {
		tabPartida.changeSelection(row, column, false, false);
		tabPartida.requestFocus();
	}

	/**
	 * Puts the form into a new-entry state and leaves the cursor on the document cell (row 0,
	 * column 1). The label sits in footer column 2, and the totals later fill columns 3 and 4.
	 */
	private void inicializarDatos() {
		save = true;
		descrip = "Creaci\u00f3n";
		modeloPartida.clearData();
		modelDetalle.clearData();
		modelFooter.clearData();

		modelFooter.addRow(new String[] { "", "", "TOTALES", "", "" });
		modelFooter.addRow(new String[] { "", "", "DIFERENCIA", "", "" });
		partida = new Partidas();
		detalleTemp = null;
		numPartida = 0;
		txaDescripcion.setText("");
		btnOrdenar.setEnabled(true);
		setTabFocus(0, 1);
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
	 * Saves only when the save flag is set. Header values are copied from the form before
	 * validation.
	 */
	@Override
	public void guardar() {
		if (save) {
			partida = modeloPartida.getPartida();
			partida.setDescripcion(txaDescripcion.getText());
			partida.setIdperiodo(Sesion.getInstance().getPeriodo());
			partida.setIdcontribuyente(Sesion.getInstance().getContribuyente());
			partida.setTipoPartida(modeloPartida.getFechaPeriodo().getTipo());

			// An entry without numeroc gets the next group-wide number, computed over the
			// taxpayer, its idraiz and every taxpayer sharing that idraiz. A maximum of 41 gives
			// 42, and an empty set, whose max is null, gives 1. This number is assigned even if
			// validation then fails.
			if (partida.getNumeroc() == 0) {
				DBM.getEntityManager().clear();
				String sql = "SELECT max(p.numeroc) FROM Partidas p "
						+ "WHERE p.idperiodo = :idperiodo AND (p.idcontribuyente = :idcontribuyente or p.idcontribuyente.idraiz =:idcontribuyenter or p.idcontribuyente =:idcontribuyenter )";
				Query qr = DBM.getEntityManager().createQuery(sql);
				qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
				qr.setParameter("idcontribuyenter", Sesion.getInstance().getContribuyente().getIdraiz());
				qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());

				List<Object> resultList = qr.getResultList();
				partida.setNumeroc(1); // la primera del periodo; si ya hay partidas, la que sigue a la mayor
				if (resultList.get(0) != null) {
					long num = (long) resultList.get(0);
					partida.setNumeroc(num + 1);
				}
			}

			// Renumbering applies only when validarDatos kept numPartida above 0.
			if (validarDatos()) {
				// Actualizar.
				if (numPartida > 0) {
					// Como ya se valido solo se actualizan.
					DBM.getEntityManager().clear();
					// Bulk update of entries numbered from the new number up to, but not
					// including, the old one. Moving an entry from 7 to 3 turns 3..6 into 4..7,
					// freeing slot 3. Raising a number makes the range empty, so nothing moves.
					// This update filters by taxpayer and period only.
					String sql = "UPDATE Partidas p SET p.numero = p.numero + 1 "
							+ "WHERE p.idcontribuyente = :idcontribuyente AND p.idperiodo = :idperiodo AND p.numero >= :numero1 AND p.numero < :numero2";
					Query qr = DBM.getEntityManager().createQuery(sql);
					qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
					qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
					qr.setParameter("numero1", partida.getNumero());
					qr.setParameter("numero2", numPartida);
					// The bulk update runs in its own transaction, apart from the persistence
					// context cleared just above.
					DBM.getEntityManager().getTransaction().begin();
					qr.executeUpdate();
					DBM.getEntityManager().getTransaction().commit();
				}

				// Realizar el guardado de la partida.
				if (partida.getIdpartida() != null) {
					// Actualizar
					try {
						// An entry that already has an id is edited, and the log text becomes
						// "Modificación". A failure here returns before any line is written.
						DBM.getJpaController(Partidas.class).edit(partida);
						this.descrip = "Modificaci\u00f3n";
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(this, "No se pudo guardar la Poliza: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				} else {
					// Nuevo registro
					DBM.getJpaController(Partidas.class).create(partida);
				}
				// Guardar el detalle de la partida
				try {
					// Lines are saved against the stored entry, then the header's document is
					// stored as well. Either failure shows the message and skips the log and the
					// reload.
					modelDetalle.Save(partida);
					DBM.getJpaController(Documentos.class).edit(modeloPartida.getPartida().getIddocumento());
				} catch (NonexistentEntityException ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(this, "No se pudo guardar la Poliza: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(this, "No se pudo guardar la Poliza: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				//Registrar el mes actual
				ContaTools.MesActual(modeloPartida.getFechaPeriodo());
				//Guardar la bitacora del registro.
				descrip += " de Partida No. " + partida.getNumero() + " del Contribuyente: "
						+ partida.getIdcontribuyente().toString();
				// The log uses the id the entry has after create or edit.
				ContaTools.guardarBitacora(partida.getIdpartida(), Partidas.class, descrip);
				// Recargar datos.
				cargarDatos();
			}
		}
	}

	@Override
	public void eliminar() {
		// Una partida nueva aún no tiene id.
		if (partida.getIdpartida() != null && partida.getIdpartida() > 0) {
			if (JOptionPane.showConfirmDialog(this, "\u00bfDesea eliminar la Poliza actual?", "Eliminar Poliza",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {

				// Lines are deleted one by one before their parent entry.
				for (DetallePartida detalle : partida.getDetallePartidaList()) {
					DBM.getJpaController(DetallePartida.class).destroy(detalle.getIddetallepartida());
				}
				DBM.getJpaController(Partidas.class).destroy(partida.getIdpartida());
				descrip = "Eliminaci\u00f3n de Partida, No. " + partida.getNumero() + " del Contribuyente: "
						+ partida.getIdcontribuyente().toString();
				// Logged with the id of the entry just deleted, then the form is reset.
				ContaTools.guardarBitacora(partida.getIdpartida(), Partidas.class, descrip);
				cargarDatos();
			}
		}
	}

	private void initListeners() {
		tabPartida.getModel().addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
				// Eventos para la tabla de la parte superior
				if (e.getType() == TableModelEvent.UPDATE) {
					// A committed "fecha" cell sends the cursor to the debit cell on row 3.
					String dato = modeloPartida.getIdDato(e.getFirstRow(), e.getColumn());
					switch (dato.toLowerCase()) {
					case "fecha":
						tabPartida.changeSelection(3, 1, false, false);
						break;
					}
				}
			}
		});

		tabPartida.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {

				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Changes the key code, so any later listener for this event no longer sees
					// Enter.
					e.setKeyCode(KeyEvent.VK_UNDEFINED);
					int col = tabPartida.getSelectedColumn();
					// Row 0 goes document to date to row 1. Row 1 goes column 1 to the number
					// cell, where Enter on an unsaved entry tries cargarPartida with the typed
					// number.
					if (tabPartida.getSelectedRow() == 0) {
						// Seleccionando cursor en tab de documento.
						switch (col) {
						case 1:
							// En Documento
							tabPartida.changeSelection(0, 3, false, false);
							break;
						case 3:
							// En Fecha
							tabPartida.changeSelection(1, 1, false, false);
							break;
						default:
							break;
						}
					} else if (tabPartida.getSelectedRow() == 1) {
						// Seleccionando cursor en tab de documento.
						switch (col) {
						case 1:
							// En Documento
							tabPartida.changeSelection(1, 3, false, false);
							break;
						case 3:
							//En Partida numero en enter
							if (modeloPartida.getPartida().getIdpartida() == null) {
								cargarPartida(modeloPartida.getPartida().getNumero());
							}
							// With no lines loaded the cursor goes on to the account cell. An
							// entry that did load stays on the number cell.
							if (tabNomenclatura.getRowCount() <= 0) {
								tabPartida.changeSelection(2, 1, false, false);
							} else {
								tabPartida.changeSelection(1, 3, false, false);
							}
							break;
						default:
							break;
						}
					} else if (tabPartida.getSelectedRow() == 2) {
						// Seleccionando cursor en tab de nomenclatura y cuenta.
						if (col == 1 && modeloPartida.getCuenta() != null) {
							// EN la columna de la cuenta
							Cuentas cuenta = modeloPartida.getCuenta();
							detalleTemp = new DetallePartida();
							detalleTemp.setIdcuenta(cuenta);
							// The cursor jumps to the amount column by the account type's debit
							// variation: AUMENTA goes to debit (row 3, column 1), and anything
							// else goes to credit (row 3, column 3).
							TipoVariacion tipo = cuenta.getIdtipo().getDebe();
							if (tipo == TipoVariacion.AUMENTA) {
								tabPartida.changeSelection(3, 1, false, false);
							} else {
								// Disminuye.
								tabPartida.changeSelection(3, 3, false, false);
							}
						}
					} else if (tabPartida.getSelectedRow() == 3) {
						// Seleccionando cursor en tab de montos
						if (col == 1) {
							// Col = Debe
							if (modeloPartida.getCuenta() != null
									&& (modeloPartida.getDebe() != 0.00 || modeloPartida.getHaber() != 0.00)) {
								// cuando el monto es mayor a 0
								agregarDetalle(modeloPartida.getDebe(), modeloPartida.getHaber());
								// Agregar Detalle y seleccionar la celda de la nomenclatura
								modeloPartida.clearCuenta();
								// After a line is added the account is cleared and the cursor goes
								// back to the account cell for the next line.
								tabPartida.changeSelection(2, 1, false, false);
							} else {
								// Volver a seleccionar Haber.
								if (modeloPartida.getCuenta() != null && modeloPartida.getDebe() == 0.00
										&& modeloPartida.getHaber() == 0.00) {
									// With an account but both amounts zero, Enter moves to the
									// other amount column instead of adding a line with zero
									// amounts.
									tabPartida.changeSelection(3, 3, false, false);
								} else {
									// Seleccionar la celda de la nomenclatura
									tabPartida.changeSelection(2, 1, false, false);
								}
							}
						} else if (col == 3) {
							// Col = Haber
							if (modeloPartida.getCuenta() != null
									&& (modeloPartida.getDebe() != 0.00 || modeloPartida.getHaber() != 0.00)) {
								//cuando el monto es mayor a 0
								agregarDetalle(modeloPartida.getDebe(), modeloPartida.getHaber());
								// Agregar Detalle y seleccionar la celda de la nomenclatura
								modeloPartida.clearCuenta();
								// Same rule as the debit column, seen from the credit side.
								tabPartida.changeSelection(2, 1, false, false);
							} else {
								// Volver a seleccionar Debe.
								if (modeloPartida.getCuenta() != null && modeloPartida.getDebe() == 0.00
										&& modeloPartida.getHaber() == 0.00) {
									// Zero amounts on the credit side send the cursor back to
									// debit.
									tabPartida.changeSelection(3, 1, false, false);
								} else {
									// Seleccionar la celda de la nomenclatura
									tabPartida.changeSelection(2, 1, false, false);
								}
							}
						}
					}
				}
			}
		});
		tabNomenclatura.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// Actualizar el footer.

				totalDebe = modelDetalle.SumDebe();
				// Any detail change recomputes both sums. Row 1 is blanked first, so a balanced
				// entry shows no difference.
				totalHaber = modelDetalle.SumHaber();
				modelFooter.setValueAt(totalDebe, 0, 3);
				modelFooter.setValueAt(totalHaber, 0, 4);
				modelFooter.setValueAt("", 1, 3);
				modelFooter.setValueAt("", 1, 4);
				if (totalDebe > totalHaber) {
					// The difference goes in the smaller side's column. For example, 500 debit and
					// 350 credit shows 150 under credit.
					modelFooter.setValueAt(totalDebe - totalHaber, 1, 4);
				} else if (totalHaber > totalDebe) {
					modelFooter.setValueAt(totalHaber - totalDebe, 1, 3);
				}

			}
		});

		tabNomenclatura.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			@Override
			public void columnAdded(TableColumnModelEvent e) {
			}

			@Override
			public void columnRemoved(TableColumnModelEvent e) {
			}

			@Override
			public void columnMoved(TableColumnModelEvent e) {
			}

			@Override
			public void columnMarginChanged(ChangeEvent e) {
				// Each footer column is pinned to the width of the detail column at the same
				// index. The loop indexes the footer by the detail table's column count.
				TableColumnModel tableColumnModel = tabNomenclatura.getColumnModel();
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
		this.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {

			}

			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_G:
					// Exact comparison, so Ctrl+G saves but Ctrl+Shift+G does not.
					if (e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
						guardar();
					}
					break;
				case KeyEvent.VK_DELETE:
					// Delete at frame level removes the whole entry, unlike Delete inside the
					// detail table, which removes one line.
					eliminar();
					break;
				case KeyEvent.VK_F5:
					cancelar();
					break;
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Component component = e.getComponent();
				// A click gives focus to the clicked component, so the frame-level shortcuts above
				// can receive keys.
				component.requestFocus();
			}
		});
	}

	@Override
	public void evento(String key) {
		// Unknown keys are ignored. "ALTSHIFTF2" toggles the header row and saves the layout when
		// hiding it.
		switch (key.toUpperCase()) {
		case "ALTSHIFTF2": // Verificar si es visible el header.
			boolean isVisible = tabPartida.getTableHeader().isVisible();
			tabPartida.setHeaderVisible(!isVisible);
			if (isVisible) {
				TabSettings.saveColsSet(tabPartida, "DatosPartida");
			}
			break;
		case "CARGAR":
			buscarPartida();
			break;
		case "EDITAR":
			// Unlocks when the session has no user or the user's group is a supervisor. Otherwise
			// it asks ContaTools.validarUsuario, which is reached only when both earlier tests
			// fail.
			if (Sesion.getInstance().getUsuario() == null || Sesion.getInstance().getUsuario().getGrupo().getTipo() == TipoUsuario.SUPERVISOR
					|| ContaTools.validarUsuario("Usuario no v\u00e1lido")) {
				setReadOnly(false);
				save = true;
			}
			break;
		}
	}

	public DynamicTableModel getModel() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	class ColumnListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent e) {
			// Only preferredWidth changes count as a layout change.
			if (e.getPropertyName().equals("preferredWidth")) {
				saveConfig = true;
			}
		}
	}

	private void buscarPartida() {
		SearchPartidasTableModel modelo = new SearchPartidasTableModel();

		SearchForm busquedaMov = new SearchForm(modelo);
		// The search lists entries for the header's current period, and the selection is read as
		// soon as setVisible returns.
		modelo.cargarDatos(modeloPartida.getFechaPeriodo());
		// Posicionamiento
		busquedaMov.setLocationRelativeTo(this);
		busquedaMov.setSize(700, 300);

		// Abrir el dialogo
		busquedaMov.setVisible(true);

		// Obtener la partida seleccionada
		if (busquedaMov.getSelectObject() != null) {
			inicializarDatos();
			// Unlike cargarPartida, the lines come from the selected entry's own list. save is set
			// to false, so guardar is inert until "EDITAR".
			partida = (Partidas) busquedaMov.getSelectObject();
			modeloPartida.setPartida(partida);
			txaDescripcion.setText(partida.getDescripcion());
			FechaPeriodo mesPeriodo = new FechaPeriodo(partida.getFecha(), partida.getTipoPartida());
			modeloPartida.setFechaPeriodo(mesPeriodo);
			numPartida = partida.getNumero();
			for (DetallePartida detalle : partida.getDetallePartidaList()) {
				modelDetalle.addRow(detalle, DataState.NONE);
			}
			// Firing the change makes the detail listener refresh the footer totals.
			modelDetalle.fireTableDataChanged();
			save = false;
			setReadOnly(true);
		}
		busquedaMov.dispose();
	}

	/**
	 * Locks or unlocks the header, the lines and the description together.
	 */
	private void setReadOnly(boolean value) {
		modeloPartida.setReadOnly(value);
		modelDetalle.setReadOnly(value);
		txaDescripcion.setEditable(!value);
	}

}
