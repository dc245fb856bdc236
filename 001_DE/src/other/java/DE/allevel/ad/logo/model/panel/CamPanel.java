/*
 * Edits one cam parameter with a mode combo box and separate on-time and off-time inputs, each
 * paired with an inactive checkbox. The constructor builds the components on null layouts inside a
 * pane handed to addParameterPane, and SymItem keeps each time input enabled only while its
 * checkbox is clear. loadFieldContents copies the CamParameter into the widgets,
 * storeFieldContents writes them back, checkChanged compares the two sides field by field, and
 * checkFieldContents validates both time inputs before the superclass checks. The combo box is
 * filled only in setLabels, so that call has to come before loadFieldContents selects an index.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.dialog.comp.TimeInputPanel;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.Mode;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class CamPanel extends AbstractProtectionPanel {

    BorderJPanel modePanel;
    JComboBox cobMode;
    BorderJPanel onTimeBorderPanel;
    JCheckBox cbOnTimeInactive;
    TimeInputPanel onTime;
    BorderJPanel offTimeBorderPanel;
    JCheckBox cbOffTimeInactive;
    TimeInputPanel offTime;

    /**
     * Routes item events from both inactive checkboxes, telling them apart by event source; Swing
     * fires them only when a box's selection really changes, including when loadFieldContents
     * calls setSelected.
     */
    class SymItem implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent event) {
            Object object = event.getSource();
            if (object == CamPanel.this.cbOnTimeInactive)
                CamPanel.this.cbOnTimeInactive_itemStateChanged();
            else if (object == CamPanel.this.cbOffTimeInactive)
                CamPanel.this.cbOffTimeInactive_itemStateChanged();
        }
    }

    public CamPanel(Vector panels, Parameter cam, boolean simulationMode) {
        super(panels, cam, simulationMode);

        // With a null layout, every child below is placed only by the absolute bounds given to it,
        // in pixels relative to its parent.
        JPanel panel = new JPanel(null);
        addParameterPane(panel);

        modePanel = new BorderJPanel();
        modePanel.setLayout(null);
        modePanel.setBounds(24, 12, 300, 60);
        panel.add(modePanel);

        // cobMode
        cobMode = new JComboBox<>();
        cobMode.setRequestFocusEnabled(false);
        cobMode.setBounds(12, 18, 276, 24);
        modePanel.add(cobMode);

        // onTimeBorderPanel
        onTimeBorderPanel = new BorderJPanel();
        onTimeBorderPanel.setLayout(null);
        onTimeBorderPanel.setBounds(24, 84, 144, 84);
        panel.add(onTimeBorderPanel);

        // cbOnTimeInactive
        cbOnTimeInactive = new JCheckBox();
        // This German default is replaced when setLabels runs, which looks up the same key with an
        // English fallback.
        cbOnTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive", "Inaktiv"));
        cbOnTimeInactive.setActionCommand("Inaktiv");
        cbOnTimeInactive.setBounds(12, 54, 120, 24);
        onTimeBorderPanel.add(cbOnTimeInactive);

        onTime = new TimeInputPanel();
        onTime.setLayout(null);
        onTime.setBounds(12, 24, 120, 24);
        onTimeBorderPanel.add(onTime);

        // offTimeBorderPanel
        offTimeBorderPanel = new BorderJPanel();
        offTimeBorderPanel.setLayout(null);
        offTimeBorderPanel.setBounds(180, 84, 144, 84);
        panel.add(offTimeBorderPanel);

        // cbOffTimeInactive
        cbOffTimeInactive = new JCheckBox();
        cbOffTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive", "Inaktiv"));
        cbOffTimeInactive.setActionCommand("Inaktiv");
        cbOffTimeInactive.setBounds(12, 54, 120, 24);
        offTimeBorderPanel.add(cbOffTimeInactive);

        offTime = new TimeInputPanel();
        offTime.setLayout(null);
        offTime.setBounds(12, 24, 120, 24);
        offTimeBorderPanel.add(offTime);

        // One listener serves both boxes; without it the time inputs would stay enabled whatever
        // the checkboxes show.
        SymItem lSymItem = new SymItem();
        cbOnTimeInactive.addItemListener(lSymItem);
        cbOffTimeInactive.addItemListener(lSymItem);
    }

    void cbOffTimeInactive_itemStateChanged() {
        offTime.setEnabled(!cbOffTimeInactive.isSelected());
    }

    void cbOnTimeInactive_itemStateChanged() {
        onTime.setEnabled(!cbOnTimeInactive.isSelected());
    }

    @Override
    public boolean checkChanged() {
        // Reports a change as soon as any widget differs from the stored parameter, checking mode
        // and flags before the time panels, and lets the superclass decide only when all match.
        // The combo index is compared directly with getMode, so right after loading a stored mode
        // of 11 this reports a change, because loading never selects index 11.
        CamParameter cp = (CamParameter) fParameterReference;
        if (cp.getMode() != cobMode.getSelectedIndex())
            return true;
        if (cp.getOnTime().isInactive() != cbOnTimeInactive.isSelected())
            return true;
        if (cp.getOffTime().isInactive() != cbOffTimeInactive.isSelected())
            return true;
        if (onTime.checkChanged(cp.getOnTime()))
            return true;
        if (offTime.checkChanged(cp.getOffTime()))
            return true;
        return super.checkChanged();
    }

    @Override
    public boolean checkFieldContents() {
        // A time panel that rejects its contents stops validation here, so the superclass checks
        // run only when both times are valid.
        if (!onTime.checkFieldContents())
            return false;
        if (!offTime.checkFieldContents())
            return false;

        return super.checkFieldContents();
    }

    @Override
    public void loadFieldContents() {
        super.loadFieldContents();
        CamParameter cp = (CamParameter) fParameterReference;
        this.cbOnTimeInactive.setSelected(cp.getOnTime().isInactive());
        this.cbOffTimeInactive.setSelected(cp.getOffTime().isInactive());
        int mode = cp.getMode();
        // A stored mode of 11 is resolved through the logo mode: the first available mode,
        // searching all but the last array entry, whose logo mode matches becomes the combo index;
        // a logo mode of 0 falls back to 6. For example, a logo mode equal to
        // modeArr[2].getLogoMode() selects index 2.
        if (mode == 11) {
            Mode[] modeArr = cp.getAvailableModes();
            int max = modeArr.length - 1;
            int fLogoMode = cp.getLogoMode();
            if (fLogoMode != 0) {
                for (int i = 0; i < max; i++) {
                    if (fLogoMode == modeArr[i].getLogoMode()) {
                        mode = i;
                        break;
                    }
                }
            } else
                mode = 6;
        }
        // Covers no match being found, and a match at index 11 itself, so loading never leaves
        // index 11 selected.
        if (mode == 11)
            mode = 6;
        // setSelectedIndex throws IllegalArgumentException for an index outside the combo's items,
        // so the items added in setLabels must already be present.
        cobMode.setSelectedIndex(mode);
        this.onTime.loadFieldContents(cp.getOnTime());
        this.offTime.loadFieldContents(cp.getOffTime());

    }

    @Override
    public void setLabels() {
        super.setLabels();
        CamParameter cp = (CamParameter) fParameterReference;
        this.modePanel.setTitle(Language.getString("dialog.parameter.cam.mode", "Mode"));
        this.onTimeBorderPanel.setTitle(Language.getString("dialog.parameter.cam.onTime", "On time"));
        this.offTimeBorderPanel.setTitle(Language.getString("dialog.parameter.cam.offTime", "Off time"));
        this.cbOnTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive", "Inactive"));
        this.cbOffTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive", "Inactive"));
        Mode am[] = cp.getAvailableModes();
        int max = am.length - 1;
        // Adds every available mode except the last array entry, the same range loadFieldContents
        // searches; items are appended to whatever the combo already holds.
        for (int i = 0; i < max; i++)
            cobMode.addItem(am[i]);
    }

    @Override
    public void storeFieldContents() {
        super.storeFieldContents();
        CamParameter camParameter = (CamParameter) fParameterReference;
        camParameter.getOnTime().setInactive(this.cbOnTimeInactive.isSelected());
        camParameter.getOffTime().setInactive(this.cbOffTimeInactive.isSelected());
        this.onTime.storeFieldContents(camParameter.getOnTime());
        this.offTime.storeFieldContents(camParameter.getOffTime());
        // The combo index is stored as the mode, so a value loaded as 11 comes back as the index
        // loadFieldContents chose, such as 2 or 6.
        camParameter.setMode(cobMode.getSelectedIndex());
    }

    @Override
    public Dimension getPreferredSize() {
        // Fits the absolute bounds above: the off-time panel ends at x 180 + 144 = 324.
        return new Dimension(340, 280);
    }
}
