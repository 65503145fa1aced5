/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.table.frm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import nescer.table.spn.SpanModel;
import nescer.table.spn.SpanTable;
import nescer.table.utl.SpanCellEditor;
import nescer.table.utl.SpanCellRenderer;

/**
 * Ventana modal para capturar los datos de un SpanModel, con Aceptar y Cancelar.
 * Al aceptar se termina la edición y se llama a DataValidate del modelo; la
 * ventana se cierra solo si los datos son válidos.
 */
public class DialogSpanForm extends JDialog
{
    private SpanModel modelo;
    private SpanTable tabDatos;
    private JButton btnAceptar;
    private JButton btnCancelar;
    private boolean done;

    /**
     * @param title título de la ventana
     * @param model modelo con los datos a capturar
     */
    public DialogSpanForm (String title, SpanModel model)
    {
        super((java.awt.Frame) null, title, true);
        this.modelo = model;
        this.done = false;
        initComponents();
    }

    private void initComponents ()
    {
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing (WindowEvent e)
            {
                cancelar();
            }
        });

        tabDatos = new SpanTable(modelo, 23);
        SpanCellRenderer presentador = modelo.getCellRenderer();
        tabDatos.setDefaultRenderer(Object.class, presentador != null ? presentador : new SpanCellRenderer());
        SpanCellEditor editor = modelo.getCellEditor();
        tabDatos.setDefaultEditor(Object.class, editor != null ? editor : new SpanCellEditor());

        JScrollPane jspDatos = new JScrollPane(tabDatos);
        jspDatos.setPreferredSize(new Dimension(430, tabDatos.getRowHeight() * Math.max(modelo.getRowCount(), 1) + 4));
        jspDatos.setBorder(BorderFactory.createEtchedBorder());

        btnAceptar = new JButton("Aceptar");
        btnAceptar.setName("aceptar");
        btnAceptar.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed (ActionEvent e)
            {
                aceptar();
            }
        });
        btnCancelar = new JButton("Cancelar");
        btnCancelar.setName("cancelar");
        btnCancelar.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed (ActionEvent e)
            {
                cancelar();
            }
        });
        JPanel jpBotones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jpBotones.add(btnAceptar);
        jpBotones.add(btnCancelar);

        JPanel jpContenido = new JPanel(new BorderLayout(5, 5));
        jpContenido.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        jpContenido.add(jspDatos, BorderLayout.CENTER);
        jpContenido.add(jpBotones, BorderLayout.SOUTH);
        getContentPane().add(jpContenido);

        // Escape: cancela la edición de la celda o, si no se edita, cierra la ventana
        AbstractAction accionEscape = new AbstractAction()
        {
            @Override
            public void actionPerformed (ActionEvent e)
            {
                if (tabDatos.isEditing()) {
                    tabDatos.getCellEditor().cancelCellEditing();
                } else {
                    cancelar();
                }
            }
        };
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        tabDatos.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escape, "cancelarDialogo");
        tabDatos.getActionMap().put("cancelarDialogo", accionEscape);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "cancelarDialogo");
        getRootPane().getActionMap().put("cancelarDialogo", accionEscape);

        pack();
        setLocationRelativeTo(null);
        seleccionarPrimerDato();
    }

    // selecciona la primera celda de dato del formulario
    private void seleccionarPrimerDato ()
    {
        for (int row = 0; row < tabDatos.getRowCount(); row++) {
            for (int col = 0; col < tabDatos.getColumnCount(); col++) {
                if (modelo.getDataMap(row, col) != null) {
                    tabDatos.changeSelection(row, col, false, false);
                    return;
                }
            }
        }
    }

    private void aceptar ()
    {
        if (tabDatos.isEditing() && !tabDatos.getCellEditor().stopCellEditing()) {
            return;
        }
        try {
            if (!modelo.DataValidate(getTitle())) {
                return;
            }
        } catch (RuntimeException ex) {
            // el modelo guarda al validar: un registro rechazado se avisa como en ListDetailForm y se puede corregir
            Logger.getLogger(DialogSpanForm.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "No se pudieron guardar los cambios:\n" + ListDetailForm.mensaje(ex), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        done = true;
        setVisible(false);
    }

    private void cancelar ()
    {
        if (tabDatos.isEditing()) {
            tabDatos.getCellEditor().cancelCellEditing();
        }
        done = false;
        setVisible(false);
    }

    /**
     * @return true si se aceptaron los datos y el modelo los validó
     */
    public boolean isDone ()
    {
        return done;
    }

    /**
     * @return el objeto del modelo (el registro capturado)
     */
    public Object getObject ()
    {
        return modelo.getObject();
    }
}
