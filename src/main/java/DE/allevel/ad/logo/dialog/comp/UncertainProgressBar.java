package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * 
 * Progress indicator of undetermined duration: a message above an animated image,
 * shown in a dialog over the parent<br>
 *
 */
public class UncertainProgressBar extends JPanel
{
    /**
     * lMessage
     * the message label
     */
    protected JLabel lMessage;

    /**
     * jProgressBar
     * not used
     */
    protected JProgressBar jProgressBar;

    /**
     * fDialog
     * the dialog on which the progressBar is set
     */
    protected JDialog fDialog;

    /**
     * fParent
     * the parent (typically a dialog) which initiates the progress bar
     */
    protected Container fParent;

    /**
     * Image
     * the image painted below the message
     */
    Image image = ImageScaleUtil.getInstance().getScaleImage("unCertainProgress.gif",
            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);

    /**
     * constructor of the UnCertainProgress dialog
     * @param parent
     */
    public UncertainProgressBar(Container parent)
    {
        super();
        fParent = parent;
        initComponents();
    }

    /**
     * initialize the components of the progress bar dialog
     */
    protected void initComponents()
    {
        /*
         * Das ganze Panel im GridBagLayout
         */
        this.setLayout(new GridBagLayout());
        // The 300 x 100 size matches the dialog size in getDialog and the fixed 300 used to center
        // the image in paintComponent.
        this.setSize(new Dimension(300, 100));
        // This calls the overridden setVisible. fParent is already set by the constructor, so with
        // a parent the dialog is created and shown here, before lMessage is added.
        this.setVisible(true);
        lMessage = new JLabel();
        /*
         * GridBagConstraints dienen der Anordnung innerhalb der 
         * Dialogfläche (bei GridBagLayout)
         */
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        // The bottom inset of 40 keeps space under the label for the image drawn at y = 40.
        gbc.insets = new Insets(0, 0, 40, 0);
        this.add(lMessage, gbc);
    }

    /**
     * set the message text of the progress bar to the received Parameter message
     * @param message
     */
    public void setNote(String message)
    {
        lMessage.setText(message);
    }

    /**
     * paint the progress image horizontally centered at y = 40
     * @param g
     */
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // The image is centered against a fixed width of 300, not getWidth(). A 100-pixel-wide
        // image lands at x = (300 - 100) / 2 = 100. Passing this as the observer repaints the
        // panel as new image frames arrive.
        g.drawImage(image, (300 - image.getWidth(null)) / 2, 40, image.getWidth(null), image.getHeight(null), this);
    }

    /**
     * create the dialog on first use, centered over the parent
     * @return the dialog
     */
    protected JDialog getDialog()
    {
        if (fDialog == null)
        {
            /*
             * Frame oder Dialog als Parent muss entsprechend ermittelt 
             * und mitgeteilt werden
             */
            if (fParent instanceof JDialog)
            {
                // The dialog is modeless, so setVisible(true) returns at once and the caller keeps
                // running while it is shown.
                fDialog = new JDialog((JDialog) fParent, "", false);
            }
            else if (fParent instanceof JFrame)
            {
                fDialog = new JDialog((JFrame) fParent, "");
            }
            else
            {
                System.out.println("ProgressIndicator: parent sollte JDialog oder JFrame sein");
                fDialog = new JDialog();
            }
            fDialog.setContentPane(this);
            fDialog.setResizable(false);
            fDialog.setSize(300, 100);
            if (fParent != null)
            {
                Rectangle bounds = fParent.getBounds();
                Rectangle abounds = fDialog.getBounds();
                // The dialog is centered over the parent. With a parent at (100, 100) sized 800 x
                // 600 and a 300 x 100 dialog, the dialog goes to (350, 350).
                fDialog.setLocation(bounds.x + (bounds.width - abounds.width) / 2,
                        bounds.y + (bounds.height - abounds.height) / 2);
            }
        }
        return fDialog;
    }

    /**
     * show the progress bar in its dialog when a parent is given, otherwise show or hide the panel itself
     * @param visible 
     */
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            if (fParent != null)
            {
                getDialog();
                fDialog.setVisible(true);
                // The panel is painted immediately instead of waiting for a queued repaint.
                Graphics g = getGraphics();
                paint(g);
            }
            else
            {
                super.setVisible(true);
            }
        }
        else if (fDialog != null)
            fDialog.setVisible(false);
        else
            super.setVisible(false);
    }

    /**
     * hide and dispose the dialog, or hide the panel if there is no dialog
     */
    public void dispose()
    {
        // When a dialog exists it is disposed, and a later setVisible(true) with a parent reuses
        // that same fDialog instance.
        if (fDialog != null)
        {
            fDialog.setVisible(false);
            fDialog.dispose();
        }
        else
        {
            super.setVisible(false);
        }
    }
}
