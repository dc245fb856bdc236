/*
 * Shows a wizard step for choosing between an existing modem configuration, picked from a combo
 * box that also allows deletion, and creating a new one. Names are loaded from LogoModemSetting
 * with the flag false, and the Delete button passes the same flag, so both work on the same set of
 * entries. setButtonEditable ties the enabled and selected state of the controls to whether the
 * list is empty. It runs when the panel is built, after each deletion and on refreshData.
 * storeFieldContents gives the SelectRemoteConfigurationModel either the selected name or an empty
 * name for a new configuration.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterBackgroundPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoModemSetting;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Select edit configuration type
 */
public class SelectRemoteConfigurationPanel extends WizardInputPanel {
    private JPanel newConfigurationPanel;
    private JLabel remindInfoLabel;
    /**
     * Holds the stored configuration names; its model is rebuilt on build and on refreshData, and
     * between those only the Delete button removes items from it.
     */
    private JComboBox modemType;
    private JButton deleModemButton;
    private JPanel modemTypePanel;
    private JRadioButton existingConfiguration;
    private JRadioButton newConfiguration;
    /**
     * Refers to the constructor's panel model cast to its concrete type; passing any other model
     * type makes the constructor throw ClassCastException.
     */
    private SelectRemoteConfigurationModel model;

    public Icon getIcon() {
        return ImageScaleUtil.getInstance().getScaleIcon("SelectRemoteConfiguration.gif",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
    }

    public void setLabels() {
        title = Language.getString("wizard.modem.selectRemoteConfigurationPanel.title",
                "Select remote configuration");
    }

    public SelectRemoteConfigurationPanel(WizardPanelModel panelModel) {
        super(panelModel);
        model = (SelectRemoteConfigurationModel) panelModel;
        initialize();
    }

    /**
     * Lays out one column: icon, spacer, hint text, spacer, then the existing-configuration row at
     * gridy 4, the new-configuration row at gridy 5 and a weighted empty panel at gridy 6.
     */
    private void initialize() {
        JLabel image = new JLabel(getIcon());
        this.setLayout(new GridBagLayout());
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.fill = GridBagConstraints.HORIZONTAL;
        constraint.anchor = GridBagConstraints.NORTHWEST;
        constraint.gridheight = 1;
        constraint.gridwidth = 1;
        constraint.gridx = 0;
        constraint.gridy = 0;

        this.add(image, constraint);

        constraint.gridx = 0;
        constraint.gridy = 1;
        this.add(new RasterBackgroundPanel(), constraint);

        // The hint label gets 5 pixels of top margin and 10 on the left; the constraint object is
        // reused, so each later row keeps these insets until they are reassigned.
        constraint.insets = new Insets(5, 10, 0, 0);
        constraint.gridx = 0;
        constraint.gridy = 2;
        this.add(getRemindInfoLabel(), constraint);

        constraint.gridx = 0;
        constraint.gridy = 3;
        this.add(new RasterBackgroundPanel(), constraint);

        constraint.insets = new Insets(0, 10, 0, 0);
        constraint.gridx = 0;
        constraint.gridy = 5;
        // This row is built first although it appears below the next one, because
        // getModemTypePanel runs setButtonEditable, which calls setSelected on newConfiguration
        // and needs that button to exist already.
        this.add(getNewConfigurationPanel(), constraint);

        constraint.gridx = 0;
        constraint.gridy = 4;
        constraint.insets = new Insets(4, 10, 0, 0);
        this.add(getModemTypePanel(), constraint);

        constraint.gridx = 0;
        constraint.gridy = 6;
        // Giving weight only to the final empty panel sends all extra space there, keeping the
        // controls at the top-left.
        constraint.weightx = 1.0D;
        constraint.weighty = 1.0D;
        this.add(new JPanel(), constraint);

        // Grouping happens once both buttons exist, so only one of them can be selected. Before
        // grouping, setButtonEditable selected just one of the two buttons.
        ButtonGroup bg = new ButtonGroup();
        bg.add(existingConfiguration);
        bg.add(newConfiguration);
    }

    /**
     * This method returns a JLabel
     * 
     * @return JLabel
     */
    private JLabel getRemindInfoLabel() {
        if (remindInfoLabel == null) {
            remindInfoLabel = new JLabel(
                    Language
                            .getString(
                                    "wizard.modem.selectRemoteConfigurationPanel.remindInfo",
                                    "Select an existing configuration or create a new configuration."));

        }
        return remindInfoLabel;
    }

    /**
     * @return JPanel
     */
    private JPanel getModemTypePanel() {
        // First call creates the radio button, combo box and Delete button; every call refills the
        // combo model and reapplies the enable state.
        if (modemTypePanel == null) {
            modemTypePanel = new RasterBackgroundPanel(new FlowLayout(
                    FlowLayout.LEFT));
            modemType = new JComboBox();
            existingConfiguration = new JRadioButton(
                    Language.getString(
                            "wizard.modem.selectRemoteConfigurationPanel.existModem",
                            "Existing configuration"));
            modemTypePanel.add(existingConfiguration);
            modemTypePanel.add(modemType);
            modemTypePanel.add(getDeleteModemButton());
        }
        // An empty result leaves the combo box with no items, and setButtonEditable then forces
        // the new-configuration choice.
        modemType.setModel(new DefaultComboBoxModel(LogoModemSetting
                .getInstance().getModemType(false).toArray()));
        setButtonEditable();
        return modemTypePanel;
    }

    /**
     * @return JPanel
     */
    private JPanel getNewConfigurationPanel() {
        if (newConfigurationPanel == null) {
            newConfigurationPanel = new RasterBackgroundPanel(new FlowLayout(
                    FlowLayout.LEFT));
            newConfiguration = new JRadioButton(
                    Language.getString(
                            "wizard.modem.selectRemoteConfigurationPanel.newModem",
                            "Create new configuration"));
            newConfigurationPanel.add(newConfiguration);
        }
        return newConfigurationPanel;
    }

    /**
     * @return JButton
     */
    private JButton getDeleteModemButton() {
        if (deleModemButton == null) {
            deleModemButton = new JButton(
                    Language.getString(
                            "wizard.modem.selectRemoteConfigurationPanel.deleteModem",
                            "Delete"));
            deleModemButton.addMouseListener(new MouseAdapter() {

                // Deletes from the stored settings before removing the item from the combo box,
                // then updates the controls. With three entries, deleting one leaves two and keeps
                // Existing configuration selected. Deleting the only entry disables that choice
                // and selects Create new configuration.
                public void mouseClicked(MouseEvent e) {
                    // mouse events still arrive while the button is disabled
                    if (modemType.getSelectedItem() == null) {
                        return;
                    }
                    LogoModemSetting.getInstance().deleteModem(false, modemType.getSelectedItem().toString());
                    modemType.removeItem(modemType.getSelectedItem());
                    setButtonEditable();
                }
            });
        }
        return deleModemButton;
    }

    /**
     * An empty list disables the existing-configuration choice, the combo box and Delete, and
     * selects new configuration. A non-empty list enables all three and selects Existing
     * configuration, overriding any previous choice of new configuration.
     */
    private void setButtonEditable() {
        if (modemType.getItemCount() == 0) {
            existingConfiguration.setEnabled(false);
            newConfiguration.setSelected(true);
            getDeleteModemButton().setEnabled(false);
            modemType.setEnabled(false);
        } else {
            modemType.setEnabled(true);
            existingConfiguration.setEnabled(true);
            existingConfiguration.setSelected(true);
            getDeleteModemButton().setEnabled(true);
        }
    }

    /**
     * Saves the selected name when Existing configuration is selected and an empty name otherwise;
     * for example, with entry ModemB selected the model gets ModemB, and choosing Create new
     * configuration stores the empty string.
     */
    public void storeFieldContents() {
        super.storeFieldContents();
        if (existingConfiguration.isSelected()) {
            // existing configuration
            model.setModemName(modemType.getSelectedItem().toString());
        } else {
            // new configuration
            model.setModemName("");
        }
    }

    public String getHelpIdString() {
        return "extras.selectRemoteConfiguration";
    }

    @Override
    public void refreshData() {
        // Refills the combo box with flag false and reapplies setButtonEditable, so any change in
        // the stored entries shows up and a non-empty list again selects Existing configuration.
        modemType.setModel(new DefaultComboBoxModel(LogoModemSetting.getInstance().getModemType(false).toArray()));
        setButtonEditable();
	}

}
