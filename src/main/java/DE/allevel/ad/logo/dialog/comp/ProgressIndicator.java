/*
 * Shows a message label, a progress bar and a percent label stacked in one panel, hosted in a
 * non-modal JDialog. The dialog is created lazily when setVisible(true) is called with a parent,
 * and it is centred on that parent. setValue redraws only when the change reaches fOnePercent,
 * which is derived from the bar's range. setSubset or setAppendSubset split part of that range
 * into equal steps, which increment and fillRest then advance through. Each visible update
 * repaints the three components at once with paintImmediately rather than waiting for a later
 * repaint.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.ProgressListener;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Shows a progress bar in a non-modal dialog.
 */
public class ProgressIndicator extends JPanel implements ProgressListener  {
    
    JLabel lMessage;
    JLabel lPercent;
    JProgressBar jProgressBar;
    
    /** The size in the progress bar of 1 percent */
    private int fOnePercent = 1;
    
    /**
     * Owner for the dialog. Only a JDialog or JFrame parent becomes the dialog's owner, and a null
     * parent means no dialog is ever created.
     */
    protected Container fParent;
    protected JDialog fDialog;
    protected String fTitle = "";
    
    /**
     * Both stay 0 until setSubset or setAppendSubset is called, so before that increment adds
     * nothing.
     */
    private int fSubsetLimit;
    private int fStepWidth;

    public ProgressIndicator(Container parent)  {
        super();
        fParent = parent;
        initComponents();
    }

    public ProgressIndicator(Container parent, String title)  {
        this(parent);
        fTitle = title;
    }
    
    public ProgressIndicator(Container parent, String title, String message)  {
        this(parent, title);
        lMessage.setText(message);
    }
    
    /**
     * The limits are set on the bar directly, not through setMinimum and setMaximum, so
     * fOnePercent stays 1 and every value change is drawn.
     */
    public ProgressIndicator(Container parent, String title, String message, int min, int max)  {
        this(parent, title, message);
        jProgressBar.setMinimum(min);
        jProgressBar.setMaximum(max);
    }
    
    /**
     * Initializes the components of this panel.
     */
    protected void initComponents() {
        GridBagLayout gridBagLayout = new GridBagLayout();
        this.setLayout(gridBagLayout);
        this.setVisible(false);
        this.setSize(500, 100);
        
        lMessage = new JLabel();
        lMessage.setText(" ");
        lMessage.setHorizontalAlignment(SwingConstants.CENTER);
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = 0; 
        // Only the message row has vertical weight, so it takes all extra height while the bar and
        // percent rows keep their preferred heights.
        gbc.weightx = 1.0; gbc.weighty = 5.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0,0,0,0);
        ((GridBagLayout)this.getLayout()).setConstraints(lMessage, gbc);
        add(lMessage);
        
        jProgressBar = new JProgressBar();
        jProgressBar.setValue(0);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = 1; 
        gbc.weightx = 0.0; gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0,10,0,18);
        ((GridBagLayout)this.getLayout()).setConstraints(jProgressBar, gbc);
        add(jProgressBar);
        
        lPercent = new JLabel();
        lPercent.setHorizontalAlignment(SwingConstants.CENTER);
        lPercent.setText("0%");
        lPercent.setBounds(0, 103, 500, 34);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = 2; 
        gbc.weightx = 1.0; gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0,0,2,0);
        ((GridBagLayout)this.getLayout()).setConstraints(lPercent, gbc);
        add(lPercent);
    }

    /**
     * Returns the message text.
     */
    public String getNote() {
        return lMessage.getText();
    }

    /**
     * Returns the minimum of the progress bar.
     */
    public int getMinimum() {
        return jProgressBar.getMinimum();
    }

    /**
     * @see DE.allevel.ad.logo.util.ProgressListener#getValue()
     */
    public int getValue() {
        return jProgressBar.getValue();
    }
    
    /**
     * @see DE.allevel.ad.logo.util.ProgressListener#setMaximum(int)
     */
    public void setMaximum(int max) {
        jProgressBar.setMaximum(max);
        // The range divided by 100, rounded down and never below 1. Example: minimum 0 and maximum
        // 1000 give 10, while a maximum of 50 gives 0, raised to 1.
        fOnePercent = Math.max((max - jProgressBar.getMinimum()) / 100, 1);
    }
    
    /**
     * @see DE.allevel.ad.logo.util.ProgressListener#setNote(String)
     */
    public void setNote(String message) {
        lMessage.setText(message);
        // The label is repainted at once only while the dialog is showing. Otherwise the new text
        // appears with the next normal paint.
        if (fDialog != null && fDialog.isVisible())
            forcePainting();
    }
    
    /**
     * @see DE.allevel.ad.logo.util.ProgressListener#setMinimum(int)
     */
    public void setMinimum(int min) {
        jProgressBar.setMinimum(min);
        fOnePercent = Math.max((jProgressBar.getMaximum() - min) / 100, 1);
    }
    
    /**
     * @see DE.allevel.ad.logo.util.ProgressListener#setValue(int)
     */
    public void setValue(int value) {
        // The bar is redrawn once the value differs from it by at least fOnePercent, or reaches
        // the maximum. Example: bar at 0 with fOnePercent 10, setValue(4) changes nothing, then
        // setValue(12) sets the bar to 12.
        if (Math.abs(value - jProgressBar.getValue()) >= fOnePercent
            || value >= jProgressBar.getMaximum()) {
            if (!jProgressBar.isShowing()) jProgressBar.setVisible(true);
            jProgressBar.setValue(value);
            
            // The percentage is value scaled by 100 over the range, capped at 100. Example:
            // minimum 0, maximum 200 and value 50 give 25%.
            int percent = (int)(100.0f / (jProgressBar.getMaximum() - jProgressBar.getMinimum()) * value);
            percent = Math.min(percent, 100);
            lPercent.setText(percent + "%");
            forcePainting();
        }
    }
    
    /**
     * @see DE.allevel.ad.logo.util.ProgressListener#setSubset(int, int)
     */
    public void setSubset(int maxPercent, int nrOfIncrements) {
        if (nrOfIncrements <= 0)
            nrOfIncrements = 1;
        // Example: maximum 1000, maxPercent 40 and 8 increments give a limit of 400 and a step
        // width of (400 - 0) / 8 = 50. A non-positive increment count is treated as 1 to avoid
        // dividing by zero.
        fSubsetLimit = jProgressBar.getMaximum() * maxPercent / 100;
        fStepWidth = (fSubsetLimit - jProgressBar.getMinimum()) / nrOfIncrements;
    }
    
    /**
     * @see DE.allevel.ad.logo.util.ProgressListener#setAppendSubset(int, int)
     */
    public void setAppendSubset(int maxPercent, int nrOfIncrements) {
        if (nrOfIncrements <= 0)
            nrOfIncrements = 1;
        fSubsetLimit = jProgressBar.getMaximum() * maxPercent / 100;
        // Unlike setSubset, the steps start from the current value. Example: value 400, maximum
        // 1000, maxPercent 100 and 4 increments give a limit of 1000 and steps of 150.
        fStepWidth = (fSubsetLimit - jProgressBar.getValue()) / nrOfIncrements;
    }
    
    /**
     * @see DE.allevel.ad.logo.util.ProgressListener#increment(int)
     */
    public void increment(int steps) {
        // Goes through setValue, so a step smaller than fOnePercent only reaches the bar once
        // several steps have added up.
        setValue(jProgressBar.getValue() + steps * fStepWidth);
    }
    
    /**
     * @see DE.allevel.ad.logo.util.ProgressListener#fillRest()
     */
    public void fillRest() {
        // Jumps to the end of the current subset if one is set and not yet reached, otherwise to
        // the bar's maximum.
        if (fSubsetLimit > 0 &&
            jProgressBar.getValue() < fSubsetLimit)
            setValue(fSubsetLimit);
        else
            setValue(jProgressBar.getMaximum());
    }
    
    /**
     * Forces the components of this dialog to repaint itself.
     */
    private void forcePainting() {
        // Does nothing before the dialog exists. Each component is painted over its own full size.
        if (fDialog != null) {
            Dimension d = lMessage.getSize();
            Rectangle rect = new Rectangle(0, 0, d.width, d.height);
            lMessage.paintImmediately(rect);
            
            d = jProgressBar.getSize();
            rect = new Rectangle(0, 0, d.width, d.height);
            jProgressBar.paintImmediately(rect);
            
            d = lPercent.getSize();
            rect = new Rectangle(0, 0, d.width, d.height);
            lPercent.paintImmediately(rect);
        }
    }
    
    /**
     * Creates a frame around this ProgressIndicator and forces it to paint itself.
     */
    public void setVisible(boolean visible) {
        // The dialog is built on first use and reused after that. setVisible(false) only hides
        // this panel, and the dialog itself is hidden by dispose.
        if (visible && fParent != null) {
            getDialog();
            fDialog.setVisible(true);
            forcePainting();
        }
        super.setVisible(visible);
    }
    
    /**
     * Close the dialog.
     */
    public void dispose() {
        setVisible(false);
        if (fDialog != null) {
            fDialog.setVisible(false);
            fDialog.dispose();
        }
    }
    
    /**
     * Creates a dialog instance with the given parent and title.
     * @return Dialog
     */
    protected JDialog getDialog() {
        // The title is read only here, when the dialog is created. Both the JDialog and the JFrame
        // branch create a non-modal dialog. Any other parent gives an ownerless dialog without the
        // title.
        if (fDialog == null) {
            if (fParent instanceof JDialog)
                fDialog = new JDialog((JDialog)fParent, fTitle, false);
            else if (fParent instanceof JFrame)
                fDialog = new JDialog((JFrame)fParent, fTitle);
            else {
                System.out.println("ProgressIndicator: parent sollte JDialog oder JFrame sein");
                fDialog = new JDialog();
            }
                
            fDialog.setContentPane(this);
            fDialog.setSize(400, 100);
            
            // nach fParent zentrieren
            if (fParent != null) {
                Rectangle bounds = fParent.getBounds();
                Rectangle abounds = fDialog.getBounds();
                // Centres the dialog by offsetting it half the size difference from the parent's
                // bounds. Example: a parent at x 100 with width 800 and a 400-wide dialog give x
                // 300.
                fDialog.setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);
            }
        }
        
        return fDialog;
    }

    /**
     * Returns the title.
     * @return String
     */
    public String getTitle() {
        return fTitle;
    }

    /**
     * Sets the title.
     * @param title The title to set
     */
    public void setTitle(String title) {
        // Has an effect only if called before the dialog is created. An existing dialog keeps its
        // old title.
        fTitle = title;
    }
    
    public void addWindowListener(WindowListener windowListener) {
        // A listener added before the first setVisible(true) is dropped, because the dialog does
        // not exist yet.
        if( fDialog != null ) {
            fDialog.addWindowListener(windowListener);
        }
    }
}
