/*
 * A wizard step that has the user configure a remote modem through a chosen serial port. The
 * constructor keeps the panel model as a ConfigRemoteModemModel and lays out rows top to bottom:
 * an icon, a connect instruction with a "Done" checkbox, a port chooser, and a configure button.
 * Clicking the button tries configuration only when the checkbox is ticked. The outcome of
 * Modem.configRemoteModem sets whether the model lets the wizard move to the next step. Texts come
 * from Language, with English fallbacks.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterBackgroundPanel;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.comm.PortManager;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The Class ConfigRemoteModemPanel.
 */
public class ConfigRemoteModemPanel extends WizardInputPanel {

    private static final long serialVersionUID = 1L;

    private JPanel connectRemoteModemPanel;

    private JPanel configPanel;

    private JCheckBox remoteModemDoneCheckBox;

    private JButton configButton;

    /**
     * Holds the same object as panelModel, typed as ConfigRemoteModemModel so the click handler
     * can call setCanNext without a cast.
     */
    private ConfigRemoteModemModel model;


    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.dialog.wizard.WizardInputPanel#getIcon()
     */
    @Override
    public Icon getIcon() {
        return ImageScaleUtil.getInstance().getScaleIcon("ConfigRemoteModem.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
    }

    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.dialog.wizard.WizardInputPanel#setLabels()
     */
    @Override
    public void setLabels() {
        // Uses the same language key as the configure button's caption, so the title and the
        // button show the same text.
        this.title = Language.getString("dialog.options.connectionTab.testButtonText", "Configure remote modem");
    }

    /**
     * Instantiates a new {@code ConfigRemoteModemPanel}.
     *
     * @param panelModel
     *            the panel model
     */
    public ConfigRemoteModemPanel(WizardPanelModel panelModel) {
        super(panelModel);
        // Throws ClassCastException if the wizard passes any other model type.
        this.model = (ConfigRemoteModemModel) panelModel;
        this.initialize();
    }

    /**
     * Initialize.
     */
    private void initialize() {
        this.setLayout(new GridBagLayout());
        // One constraints object is reused for every row, and each row changes only the fields it
        // needs. Fill HORIZONTAL and anchor WEST therefore apply to all rows. gridwidth is 2 for
        // rows 0 and 1, 1 for rows 2 and 3, and 2 again for the filler.
        GridBagConstraints _gridBagConstraints = new GridBagConstraints();
        _gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        _gridBagConstraints.anchor = GridBagConstraints.WEST;
        _gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        _gridBagConstraints.gridwidth = 2;
        _gridBagConstraints.gridx = 0;
        _gridBagConstraints.gridy = 0;
        this.add(new JLabel(this.getIcon()), _gridBagConstraints);

        _gridBagConstraints.insets = new Insets(10, 8, 0, 0);
        _gridBagConstraints.gridx = 0;
        _gridBagConstraints.gridy = 1;
        this.add(this.getConnectRemoteModemPanel(), _gridBagConstraints);

        _gridBagConstraints.gridwidth = 1;
        _gridBagConstraints.insets = new Insets(5, 8, 0, 0);
        _gridBagConstraints.gridx = 0;
        _gridBagConstraints.gridy = 2;
        this.add(this.getInterfacePanel(), _gridBagConstraints);

        _gridBagConstraints.gridx = 0;
        _gridBagConstraints.gridy = 3;
        this.add(this.getConfigPanel(), _gridBagConstraints);

        _gridBagConstraints.gridwidth = 2;
        _gridBagConstraints.gridx = 0;
        _gridBagConstraints.gridy = 4;
        // The filler row is the only one with vertical weight, so it takes all extra height and
        // keeps the other rows packed at the top.
        _gridBagConstraints.weighty = 1;
        JPanel _panel = new JPanel();
        _panel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        this.add(_panel, _gridBagConstraints);
    }

    private JPanel interfacePanel;

    private JLabel interfaceLabel;

    /** The interface combobox. */
    private JComboBox interfaceCombobox;

    /**
     * Gets the interface panel.
     *
     * @return the interface panel
     */
    private JPanel getInterfacePanel() {
        // The panel is built on the first call and the same instance is returned afterwards. The
        // port list is therefore read from PortManager only once, at that moment.
        if (this.interfacePanel == null) {
            this.interfacePanel = new RasterBackgroundPanel(new FlowLayout(FlowLayout.LEFT));
            this.interfaceLabel = new JLabel(Language.getString("wizard.modem.configRemoteModemPanel.selectInterface", "Select port"));
            this.interfaceCombobox = new JComboBox(PortManager.getAvailableComPorts());
            this.interfacePanel.add(this.interfaceLabel);
            this.interfacePanel.add(this.interfaceCombobox);
        }
        return this.interfacePanel;
    }

    /**
     * Gets the connect remote modem panel.
     *
     * @return the connect remote modem panel
     */
    private JPanel getConnectRemoteModemPanel() {
        if (this.connectRemoteModemPanel == null) {
            this.connectRemoteModemPanel = new RasterBackgroundPanel(new FlowLayout(FlowLayout.LEFT));
            this.remoteModemDoneCheckBox = new JCheckBox(Language.getString("log.msg.done", "Done"));
            this.connectRemoteModemPanel.add(new JLabel(Language.getString("wizard.modem.configRemoteModemPanel.connectModem",
                    "Connect the remote modem to computer")));
            this.connectRemoteModemPanel.add(this.remoteModemDoneCheckBox);
        }
        return this.connectRemoteModemPanel;
    }

    /**
     * Gets the config panel.
     *
     * @return the config panel
     */
    private JPanel getConfigPanel() {
        if (this.configPanel == null) {
            this.configPanel = new RasterBackgroundPanel(new FlowLayout(FlowLayout.LEFT));
            this.configButton = new JButton(Language.getString("dialog.options.connectionTab.testButtonText", "Configure remote modem"));
            // The action runs from mouseClicked on a MouseAdapter.
            this.configButton.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Without the ticked checkbox an error dialog is shown, and canNext keeps
                    // whatever value it had before.
                    if (!ConfigRemoteModemPanel.this.remoteModemDoneCheckBox.isSelected()) {
                        new LogoError(null, "wizard.modem.configRemoteModemPanel.doneNotSelected",
                                "You must connect your remote modem to the computer and select \"Done\".", JOptionPane.ERROR_MESSAGE).display();
                    } else {
                        Object _selectedPort = ConfigRemoteModemPanel.this.interfaceCombobox.getSelectedItem();
                        // The selection is null when the combo box has no ports. A null port name
                        // leads to the failure branch below.
                        String _portName = _selectedPort == null ? null : _selectedPort.toString();
                        // Because of short-circuit evaluation, configRemoteModem is never called
                        // with a null port. The AT command string comes from the model through
                        // panelModel, which is the same object as model.
                        if (_portName != null && Modem.configRemoteModem(_portName, ((ConfigRemoteModemModel) ConfigRemoteModemPanel.this.panelModel).getRemoteATCommandString())) {
                            ConfigRemoteModemPanel.this.model.setCanNext(true);
                            Log.println(Language.getString("modem.remoteConfigOK", "Remote modem configured."));
                        } else {
                            // A failed attempt sets canNext back to false, so an earlier success
                            // does not let the user continue after a later failure.
                            ConfigRemoteModemPanel.this.model.setCanNext(false);
                            new LogoError(null, "modem.err.remoteConfigFailed", "Remote modem configure failed.", JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
                        }
                    }
                }
            });
            this.configPanel.add(this.configButton);
        }
        return this.configPanel;
    }

    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.dialog.wizard.WizardPanel#getHelpIdString()
     */
    @Override
    public String getHelpIdString() {
        // Help topic identifier returned to the wizard for this step.
        return "extras.configRemoteModem";
    }

}
