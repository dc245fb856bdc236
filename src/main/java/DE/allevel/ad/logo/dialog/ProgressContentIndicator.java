/*
 * Shows a message label above an indeterminate progress bar. When it has a parent, it appears in a
 * dialog that is created on first show and centred over that parent. Window listeners added before
 * the dialog exists are queued and attached when it is built, and dispose hides the dialog and
 * releases it.
 */
package DE.allevel.ad.logo.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Used to display the content of progress.
 *
 */
public class ProgressContentIndicator extends JPanel {

    private static final long serialVersionUID = -4243872805132523194L;

    /**
     * Read only when the dialog is first built, so a title assigned by a constructor after
     * this(parent) still takes effect.
     */
    protected String fTitle = "";
    protected JLabel lMessage;
    protected JProgressBar jProgressBar;
    protected JDialog fDialog;
    protected Container fParent;
    /**
     * Holds listeners until getDialog creates the dialog; it is emptied then, and from that point
     * addWindowListener attaches directly.
     */
    private final List<WindowListener> fPendingListeners = new ArrayList<WindowListener>();

    /**
     * Creates the progress indicator.
     * @param parent  parent container
     */

    public ProgressContentIndicator(Container parent) {
        fParent = parent;
        initComponents();
    }

    public ProgressContentIndicator(Container parent, String title) {
        this(parent);
        fTitle = title;
    }

    public ProgressContentIndicator(Container parent, String title, String message) {
        this(parent, title);
        lMessage.setText(message);
    }

    protected void initComponents() {
        Box vBox = Box.createVerticalBox();
        // Preferred size of the content box; the dialog itself is later sized to 400 by 120.
        vBox.setPreferredSize(new Dimension(350, 100));
        Box hBox = Box.createHorizontalBox();
        lMessage = new JLabel();
        lMessage.setText(" ");
        lMessage.setHorizontalAlignment(JLabel.CENTER);
        hBox.add(lMessage);
        vBox.add(Box.createVerticalStrut(10));
        vBox.add(hBox);
        vBox.add(Box.createVerticalStrut(10));
        jProgressBar = new JProgressBar();
        jProgressBar.setIndeterminate(true);
        vBox.add(jProgressBar);
        add(vBox, BorderLayout.NORTH);
    }

    protected JDialog getDialog() {
        if (fDialog == null) {
            if (fParent instanceof JDialog) {
                // A JDialog owner gets an explicitly non-modal dialog, a JFrame owner the default
                // non-modal one, and any other parent an ownerless dialog.
                fDialog = new JDialog((JDialog) fParent, fTitle, false);
            } else if (fParent instanceof JFrame) {
                fDialog = new JDialog((JFrame) fParent, fTitle);
            } else {
                fDialog = new JDialog();
            }

            for (WindowListener pending : fPendingListeners) {
                fDialog.addWindowListener(pending);
            }
            fPendingListeners.clear();
            fDialog.setContentPane(this);
            // The fixed size is set before centring so the bounds read below are final; e.g. a
            // parent at x 100 with width 800 gives x = 100 + (800 - 400) / 2 = 300.
            fDialog.setSize(400, 120);
            if (fParent != null) {
                Rectangle bounds = fParent.getBounds();
                Rectangle abounds = fDialog.getBounds();
                fDialog.setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);
            }
        }
        return fDialog;
    }

    /**
     * A listener is attached directly if the dialog already exists; one added before the first
     * setVisible(true) is kept and attached when the dialog is created.
     */
    public void addWindowListener(WindowListener windowListener) {
        if (fDialog != null) {
            fDialog.addWindowListener(windowListener);
        } else {
            fPendingListeners.add(windowListener);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // With a null parent no dialog is built or shown; only the panel's own visibility
            // changes.
            if (fParent != null) { // show dialog, if there is a parent
                getDialog();
                // keep dialog visible
                fDialog.setVisible(true);
            }
        } else if (fDialog != null) {
            fDialog.setVisible(false);
        }
        super.setVisible(visible);
    }

    public void dispose() {
        // Hiding goes through setVisible so the panel itself is hidden as well before the dialog
        // is disposed.
        setVisible(false);
        if (fDialog != null) {
            fDialog.setVisible(false); // then main window should become visible
            fDialog.dispose();
        }
    }
}
