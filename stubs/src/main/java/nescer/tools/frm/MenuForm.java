/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.tools.frm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

/**
 * Diálogo modal para escoger una opción de una lista (por ejemplo la configuración de inicio).
 * Las opciones son texto → código; getOpcion devuelve el código escogido, 0 si se canceló.
 */
public class MenuForm extends JDialog
{
    private final DefaultListModel<String> listModel = new DefaultListModel<> ();
    private final List<Integer> codigos = new ArrayList<> ();
    private final JList<String> lstOpciones = new JList<> (listModel);
    private final JButton btnAceptar = new JButton ("Aceptar");
    private final JButton btnCancelar = new JButton ("Cancelar");
    private final JScrollPane scrOpciones = new JScrollPane (lstOpciones);
    private int opcion = 0;
    private String texto = null;

    public MenuForm (java.awt.Frame parent, boolean modal)
    {
        super (parent, modal);
        setTitle ("Seleccione una opción");
        setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);

        lstOpciones.setName ("opciones");
        lstOpciones.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        lstOpciones.setVisibleRowCount (8);
        lstOpciones.addMouseListener (new MouseAdapter ()
        {
            @Override
            public void mouseClicked (MouseEvent evt)
            {
                if (evt.getClickCount () == 2 && lstOpciones.getSelectedIndex () >= 0)
                {
                    aceptar ();
                }
            }
        });
        lstOpciones.getInputMap (JComponent.WHEN_FOCUSED).put (KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0), "aceptar");
        lstOpciones.getActionMap ().put ("aceptar", new AbstractAction ()
        {
            @Override
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                aceptar ();
            }
        });

        btnAceptar.setName ("aceptar");
        btnAceptar.addActionListener (evt -> aceptar ());
        btnCancelar.setName ("cancelar");
        btnCancelar.addActionListener (evt -> cancelar ());
        getRootPane ().getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW).put (KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0), "cancelar");
        getRootPane ().getActionMap ().put ("cancelar", new AbstractAction ()
        {
            @Override
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                cancelar ();
            }
        });

        JPanel pnlBotones = new JPanel (new FlowLayout (FlowLayout.RIGHT));
        pnlBotones.add (btnAceptar);
        pnlBotones.add (btnCancelar);
        JPanel pnlContenido = new JPanel (new BorderLayout (0, 8));
        pnlContenido.setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));
        pnlContenido.add (scrOpciones, BorderLayout.CENTER);
        pnlContenido.add (pnlBotones, BorderLayout.SOUTH);
        setContentPane (pnlContenido);
        pack ();
    }

    /**
     * Carga las opciones.
     *
     * @param opciones texto de cada opción → código (Integer) que devolverá getOpcion
     * @param size ancho de la lista en pixeles
     */
    public void setOpciones (LinkedHashMap<?, ?> opciones, int size)
    {
        listModel.clear ();
        codigos.clear ();
        for (Map.Entry<?, ?> entrada : opciones.entrySet ())
        {
            listModel.addElement (String.valueOf (entrada.getKey ()));
            codigos.add (((Number) entrada.getValue ()).intValue ());
        }
        if (!listModel.isEmpty ())
        {
            lstOpciones.setSelectedIndex (0);
        }
        Dimension dim = scrOpciones.getPreferredSize ();
        scrOpciones.setPreferredSize (new Dimension (size, dim.height));
        pack ();
        setLocationRelativeTo (getParent ());
    }

    /**
     * Código de la opción escogida; 0 si se canceló o se cerró el diálogo.
     */
    public int getOpcion ()
    {
        return opcion;
    }

    /**
     * Texto de la opción escogida; null si se canceló.
     */
    public String getTexto ()
    {
        return texto;
    }

    private void aceptar ()
    {
        int indice = lstOpciones.getSelectedIndex ();
        if (indice < 0)
        {
            return;
        }
        opcion = codigos.get (indice);
        texto = listModel.get (indice);
        setVisible (false);
    }

    private void cancelar ()
    {
        opcion = 0;
        texto = null;
        setVisible (false);
    }
}
