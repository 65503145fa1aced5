/*
 * Reemplazo de la biblioteca nescer, escrito a partir de las llamadas de este programa.
 */
package nescer.tools.frm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Pantalla de presentación que se muestra mientras corre un hilo de trabajo (la apertura de la base de datos).
 */
public class SplashForm extends JWindow
{
    private final Thread worker;
    private final JLabel lblImagen = new JLabel ();
    private final JLabel lblVersion = new JLabel (" ", SwingConstants.RIGHT);

    public SplashForm (Thread worker)
    {
        this.worker = worker;
        JPanel pnlContenido = new JPanel (new BorderLayout ());
        pnlContenido.setBorder (BorderFactory.createLineBorder (Color.GRAY));
        lblImagen.setHorizontalAlignment (SwingConstants.CENTER);
        lblImagen.setPreferredSize (new Dimension (400, 250));
        lblVersion.setName ("version");
        lblVersion.setBorder (BorderFactory.createEmptyBorder (4, 8, 4, 8));
        pnlContenido.add (lblImagen, BorderLayout.CENTER);
        pnlContenido.add (lblVersion, BorderLayout.SOUTH);
        setContentPane (pnlContenido);
        pack ();
        setLocationRelativeTo (null);
    }

    /**
     * Imagen de la presentación.
     */
    public void setImage (Image image)
    {
        if (image != null)
        {
            ImageIcon icono = new ImageIcon (image);
            lblImagen.setIcon (icono);
            if (icono.getIconWidth () > 0 && icono.getIconHeight () > 0)
            {
                lblImagen.setPreferredSize (new Dimension (icono.getIconWidth (), icono.getIconHeight ()));
            }
        }
        else
        {
            lblImagen.setIcon (null);
        }
        pack ();
        setLocationRelativeTo (null);
    }

    /**
     * Texto de la versión, al pie de la imagen.
     */
    public void setVersion (String text)
    {
        lblVersion.setText (text);
        pack ();
        setLocationRelativeTo (null);
    }

    /**
     * Arranca el hilo de trabajo, espera a que termine y cierra la presentación.
     */
    public void start ()
    {
        worker.start ();
        try
        {
            worker.join ();
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread ().interrupt ();
        }
        finally
        {
            setVisible (false);
            dispose ();
        }
    }
}
