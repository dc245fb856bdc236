/*
 * Presents one row with a password label and a restricted password field, laid out by
 * GridBagLayout, as a DataInputPanel. The constructor calls initialize, which gets both components
 * through lazy getters, so each is created once and reused; getPassword later reads the field
 * through the same getter. The load, store and validation hooks do no work and always accept, so
 * the panel only collects text for its caller. setLabels swaps the hard-coded label text for a
 * localized one.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class GetPasswordPanel extends DataInputPanel {
    private JLabel ivjLabelPassword = null;

    private PasswordFieldWithRestriction ivjFieldPassword = null;

    public GetPasswordPanel() {
        super();
        initialize();
    }

    /**
     * Reports a change on every call, and checkFieldContents accepts every input, so callers that
     * rely on these hooks always go ahead with whatever was typed.
     */
    public boolean checkChanged() {
        return true;
    }

    public boolean checkFieldContents() {
        return true;
    }

    /**
     * Builds the field only on the first call; later calls, including those from initialize and
     * getPassword, return the same instance. If construction throws, the exception goes to
     * handleException and null is returned.
     */
    private PasswordFieldWithRestriction getFieldPassword() {
        if (ivjFieldPassword == null) {
            try {
                ivjFieldPassword = new PasswordFieldWithRestriction(10);
                ivjFieldPassword.setName("FieldPassword");
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }

        return ivjFieldPassword;
    }

    private JLabel getLabelPassword() {
        if (ivjLabelPassword == null) {
            try {
                ivjLabelPassword = new JLabel();
                ivjLabelPassword.setName("LabelPassword");
                ivjLabelPassword.setText("Passwort:");
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }

        return ivjLabelPassword;
    }

    /**
     * Reads the live text of the field, so the result is whatever is typed at the moment of the
     * call; the panel keeps no copy.
     */
    public String getPassword() {
        return getFieldPassword().getText();
    }

    /**
     * Sized in raster units, 13 by 3 cells, independent of the 260 by 41 pixels set in initialize;
     * pack in main uses this value.
     */
    public Dimension getPreferredSize() {
        return new Dimension(RasterConstants.RASTER_SIZE * 13, RasterConstants.RASTER_SIZE * 3);
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
     */
    public String getTitle() {
        return Language.getString("dialog.getPassword.title", "Password eingeben");
    }

    private void handleException(java.lang.Throwable exception) {
    }

    private void initialize() {
        try {
            setName("GetPasswordPanel");
            setLayout(new java.awt.GridBagLayout());
            setSize(260, 41);

            java.awt.GridBagConstraints constraintsLabelPassword = new java.awt.GridBagConstraints();
            constraintsLabelPassword.gridx = 0;
            constraintsLabelPassword.gridy = 0;
            constraintsLabelPassword.insets = new Insets(5, 5, 5, 15);
            add(getLabelPassword(), constraintsLabelPassword);

            java.awt.GridBagConstraints constraintsFieldPassword = new java.awt.GridBagConstraints();
            constraintsFieldPassword.gridx = 1;
            constraintsFieldPassword.gridy = 0;
            constraintsFieldPassword.fill = java.awt.GridBagConstraints.HORIZONTAL;
            constraintsFieldPassword.weightx = 1.0;
            // ipadx adds 125 pixels to the field's minimum width, and weightx 1.0 with horizontal
            // fill gives it all extra width, so the label keeps its natural size.
            constraintsFieldPassword.ipadx = 125;
            constraintsFieldPassword.ipady = 1;
            constraintsFieldPassword.insets = new java.awt.Insets(5, 0, 5, 5);
            add(getFieldPassword(), constraintsFieldPassword);
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    public void loadFieldContents() {
    }

    public static void main(java.lang.String[] args) {
        try {
            JFrame frame = new javax.swing.JFrame();
            GetPasswordPanel aPasswordPanel;
            aPasswordPanel = new GetPasswordPanel();
            frame.setContentPane(aPasswordPanel);
            frame.setSize(aPasswordPanel.getPreferredSize());
            // pack resizes the frame to the content's preferred size, so the setSize call above
            // does not decide the final size.
            frame.pack();
            frame.addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent e) {
                    System.exit(0);
                };
            });
            frame.setVisible(true);
        } catch (java.lang.Throwable exception) {
            System.err.println("Exception occurred in main() of javax.swing.JPanel");
            exception.printStackTrace(System.out);
        }
    }

    public void setLabels() {
        // Replaces the text set in getLabelPassword; the label keeps that initial text until this
        // method is called.
        getLabelPassword().setText(Language.getString("dialog.getPassword.label.bm.diagram", "BM diagram password:"));
    }

    public void storeFieldContents() {
    }
}
