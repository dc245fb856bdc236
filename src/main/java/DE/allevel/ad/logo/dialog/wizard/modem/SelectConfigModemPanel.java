/*
 * A wizard step where the user picks which modems to configure, local, remote, or both. On
 * construction and on every refreshData, setDefaultValue reads the default modem names from
 * LogoModemSetting and shows each one in angle brackets. It enables the matching Detail button, or
 * forces the checkbox on when no default name exists, and then copies both checkbox states into
 * the SelectConfigModemModel. Each Detail button opens a dialog with a command detail panel for
 * the default name stored in this panel. storeFieldContents copies the checkbox states into the
 * model again when the wizard collects its input.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterBackgroundPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoModemSetting;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * <p>
 * The dialog select the modem configuration which you need to do
 * </p>
 **/
public class SelectConfigModemPanel extends WizardInputPanel {

    private JTextArea fInfoText;

    private JCheckBox fLocalModemCheckBox;

    private JCheckBox fRemoteModemCheckBox;

    private JPanel generalModemPanel;

    /**
     * This is the same object passed to the superclass, cast to SelectConfigModemModel; the
     * constructor throws ClassCastException for any other model type.
     */
    private SelectConfigModemModel model;

    private JLabel fLocalModemLabel;

    private JLabel fRemoteModemLabel;

    private JButton fLocalModemButton;

    private JButton fRemoteModemButton;

    /**
     * Holds the default local modem name, or an empty string when there is none. The Detail
     * listener reads it at click time, so it reflects the latest setDefaultValue run.
     */
    private String defaultLocalModem;

    private String defaultRemoteModem;

    /**
     * Constructor of the SelectConfigModemPanel
     * @param model the select config modem model
     */
    public SelectConfigModemPanel(WizardPanelModel model) {

        super(model);
        this.model = (SelectConfigModemModel) model;
        // initialize must run before setDefaultValue, because it creates the checkboxes, labels
        // and buttons (through getGeneralPanel) that setDefaultValue dereferences.
        initialize();
        // Show the default modem names from the modem settings
        setDefaultValue();
    }


    /**
     * Check box of the remote modem
     * @return JCheckBox
     */
    private JCheckBox getRemoteModemCheckBox() {
        if (fRemoteModemCheckBox == null) {
            fRemoteModemCheckBox = new JCheckBox(Language.getString("wizard.modem.selectModemPanel.remoteModem",
                    "Remote modem"));
        }
        return fRemoteModemCheckBox;
    }

    /**
     * Detail button of the remote modem
     * @return JButton
     */
    private JButton getRemoteModemButton() {
        if (fRemoteModemButton == null) {
            fRemoteModemButton = new JButton(Language.getString("wizard.modem.selectModemPanel.detail",
                    "Detail..."));
            fRemoteModemButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A new detail panel is built on every click, so the stored AT settings are
                    // read again each time, for the remote default name current at that moment.
                    final RemoteModemCommandDetailPanel currentPanel = new RemoteModemCommandDetailPanel(defaultRemoteModem);
                    // The dialog is owned by the application's main window and offers only an OK
                    // control.
                    final SplittedDlg dialog = SplittedDlg.create(Application
                            .getInstance().getApplicationSurface()
                            .getWindow(), currentPanel, ControlPanel.OK);
                    dialog.show();
                }
            });
        }
        return fRemoteModemButton;
    }

    /**
     * This method initializes the user interface of SelectConfigModemPanel
     */
    private void initialize() {

        final JLabel image = new JLabel(getIcon());
        // A two-row, 38-column area that wraps at word boundaries; it is read-only and uses the
        // raster background so it looks like a label.
        fInfoText = new JTextArea(
                Language.getString("wizard.modem.selectModemPanel.infoText",
                        "Select the modem you want to configure. If you have configured both of them, click \"Next\"."),
                2, 38);
        fInfoText.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        fInfoText.setLineWrap(true);
        fInfoText.setWrapStyleWord(true);
        fInfoText.setEditable(false);
        fLocalModemLabel = new JLabel();
        fRemoteModemLabel = new JLabel();
        setLayout(new GridBagLayout());

        // One constraints object is reused for every add; GridBagLayout stores a copy at each add,
        // so later changes affect only the components added after them. Values such as weightx
        // carry over to later adds unless they are reset.
        final GridBagConstraints constraint = new GridBagConstraints();

        constraint.fill = GridBagConstraints.HORIZONTAL;
        constraint.anchor = GridBagConstraints.WEST;

        constraint.gridheight = 1;
        constraint.gridwidth = 2;

        constraint.gridx = 0;
        constraint.gridy = 0;
        // Rows in this layout: the image and the info text span both columns, and the modem panel
        // occupies rows 2 to 3 of column 0.
        add(image, constraint);

        // info text
        constraint.insets = new Insets(10, 10, 0, 0);
        constraint.gridx = 0;
        constraint.gridy = 1;
        add(fInfoText, constraint);

        // settings panel

        constraint.insets = new Insets(10, 0, 0, 0);
        constraint.gridx = 0;
        constraint.gridy = 2;
        constraint.gridheight = 2;
        constraint.gridwidth = 1;
        add(getGeneralPanel(), constraint);

        // add a dummy panel
        constraint.gridx = 1;
        constraint.gridy = 2;
        // This filler in column 1 takes all the extra width, so the modem panel keeps its
        // preferred width at the left.
        constraint.weightx = 1.0;
        add(new JPanel(), constraint);

        constraint.gridheight = 1;
        constraint.gridwidth = 2;
        constraint.gridx = 0;
        constraint.gridy = 4;
        constraint.weightx = 1.0;
        // This filler in the bottom row takes all the extra height, which keeps the content
        // against the top edge.
        constraint.weighty = 1.0;
        add(new JPanel(), constraint);
    }

    /**
     * Construct of the panel with the remote and local modem rows
     * @return JPanel
     */
    private JPanel getGeneralPanel() {

        if (generalModemPanel == null) {
            // Row 0 is the remote modem and row 1 the local one; each row has a checkbox, the name
            // label and a Detail button in columns 0 to 2.
            generalModemPanel = new RasterBackgroundPanel(new GridBagLayout());

            final GridBagConstraints constraint = new GridBagConstraints();

            constraint.fill = GridBagConstraints.HORIZONTAL;
            constraint.anchor = GridBagConstraints.WEST;
            constraint.insets = new Insets(0, 10, 5, 0);
            // リモートモデム
            constraint.gridx = 0;
            constraint.gridy = 0;
            generalModemPanel.add(getRemoteModemCheckBox(), constraint);
            constraint.gridx = 1;
            constraint.gridy = 0;
            generalModemPanel.add(fRemoteModemLabel, constraint);
            constraint.gridx = 2;
            constraint.gridy = 0;
            generalModemPanel.add(getRemoteModemButton(), constraint);
            // ローカルモデム
            constraint.gridx = 0;
            constraint.gridy = 1;
            generalModemPanel.add(getLocalModemCheckBox(), constraint);
            constraint.gridx = 1;
            constraint.gridy = 1;
            generalModemPanel.add(fLocalModemLabel, constraint);
            constraint.gridx = 2;
            constraint.gridy = 1;
            generalModemPanel.add(getLocalModemButton(), constraint);
        }
        return generalModemPanel;
    }

    /**
     * Check box of the local modem
     * @return JCheckBox
     */
    private JCheckBox getLocalModemCheckBox() {
        if (fLocalModemCheckBox == null) {
            fLocalModemCheckBox = new JCheckBox(Language.getString("wizard.modem.selectModemPanel.localModem",
                    "Local modem"));
        }
        return fLocalModemCheckBox;
    }

    /**
     * Detail button of the local modem
     * @return JButton
     */
    private JButton getLocalModemButton() {
        if (fLocalModemButton == null) {
            fLocalModemButton = new JButton(Language.getString("wizard.modem.selectModemPanel.detail",
                    "Detail..."));
            fLocalModemButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    final LocalModemCommandDetailPanel currentPanel = new LocalModemCommandDetailPanel(defaultLocalModem);
                    final SplittedDlg dialog = SplittedDlg.create(Application
                            .getInstance().getApplicationSurface()
                            .getWindow(), currentPanel, ControlPanel.OK);
                    dialog.show();
                }
            });
        }
        return fLocalModemButton;
    }

    /**
     * Method getIcon
     * the image of the title label
     * @return Icon
     */
    @Override
    public Icon getIcon() {
        return ImageScaleUtil.getInstance().getScaleIcon(
                "SelectModem.gif",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
    }

    @Override
    public void setLabels() {
        title = Language.getString("wizard.modem.selectModemPanel.title",
                "Select modem");
    }

    /**
     * <p>
     * Shows the default modem names; a modem without a default is preselected.
     * </p>
     */
    private void setDefaultValue() {
        final LogoModemSetting setting = LogoModemSetting.getInstance();
        final Hashtable defaultSetting = setting.getDefaultSettingName();
        // A missing key becomes an empty string, so the Detail listeners never pass null to the
        // detail panels.
        defaultLocalModem = defaultSetting.get("DefaultLocal") != null
                ? defaultSetting.get("DefaultLocal").toString() : "";
        defaultRemoteModem = defaultSetting.get("DefaultRemote") != null
                ? defaultSetting.get("DefaultRemote").toString() : "";
        // An empty or missing local default forces the local checkbox on and disables both it and
        // its button. For example, with DefaultLocal "" and DefaultRemote "M1", local is checked
        // and locked, and the remote row shows "<M1>" with its button enabled.
        if (defaultSetting.get("DefaultLocal") == null
                || defaultSetting.get("DefaultLocal").equals("")) {
            fLocalModemLabel.setText("");
            fLocalModemCheckBox.setSelected(true);
            fLocalModemCheckBox.setEnabled(false);
            fLocalModemButton.setEnabled(false);
        } else {
            fLocalModemLabel.setText("<" + defaultLocalModem + ">");
            fLocalModemButton.setEnabled(true);
            fLocalModemCheckBox.setEnabled(true);
        }
        // Unlike the local row, the remote checkbox's enabled state is not changed here; only its
        // selection is forced on when no default name exists.
        if (defaultSetting.get("DefaultRemote") == null
                || defaultSetting.get("DefaultRemote").equals("")) {
            fRemoteModemLabel.setText("");
            fRemoteModemCheckBox.setSelected(true);
            fRemoteModemButton.setEnabled(false);
        } else {
            fRemoteModemLabel.setText("<" + defaultRemoteModem + ">");
            fRemoteModemButton.setEnabled(true);
        }
        // The model is updated at once, so it matches the checkboxes even if the user leaves this
        // step without touching them.
        model.setLocalModemSelected(fLocalModemCheckBox.isSelected());
        model.setRemoteModemSelected(fRemoteModemCheckBox.isSelected());
    }

    /**
     * Stores the field contents in the dialog model.
     */
    @Override
    public void storeFieldContents() {
        // The superclass store runs first, then the current checkbox states overwrite the model's
        // selection flags.
        super.storeFieldContents();
        model.setLocalModemSelected(fLocalModemCheckBox.isSelected());
        model.setRemoteModemSelected(fRemoteModemCheckBox.isSelected());
    }

    @Override
    public String getHelpIdString() {
        // Key used to find this step's help topic.
        return "extras.selectConfigModem";
    }

    @Override
    public void refreshData() {
        // Re-reads the default modem names, so labels and buttons follow settings that changed
        // while the wizard was open.
        setDefaultValue();
    }
}
