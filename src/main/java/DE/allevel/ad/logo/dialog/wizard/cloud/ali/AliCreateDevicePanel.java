/*
 * Swing page that collects the name of the device to create on the Ali cloud. checkFieldContents
 * rejects a name that is empty after trimming and shows an error dialog. storeFieldContents writes
 * the trimmed name into the device held by the AliRegisterParameters of the wizard's
 * RegisterThingModel. The owning model calls setFunctionEnabled to lock the field while the device
 * is being created.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RightHorizontalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Page to create device
 */
public class AliCreateDevicePanel extends WizardInputPanel {
    private static final long serialVersionUID = 7499457052069242756L;
    private JTextField        jtfDeviceName;

    /**
     * Create the panel. The panel asks for the name of the device to create.
     * 
     * @param panelModel model of panel
     */
    public AliCreateDevicePanel(WizardPanelModel panelModel) {
        super(panelModel);
        initialize();
    }

    /**
     * Initialize the contents of the panel
     */
    private void initialize() {
        setName("AliCreateDevicePanel");
        setLayout(new BorderLayout());

        RightHorizontalRasterPanel deviceNamePanel = new RightHorizontalRasterPanel();
        // The (*) suffix marks the field as required, which checkFieldContents enforces.
        deviceNamePanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.deviceName", "Device Name") + "(*):"));
        jtfDeviceName = new JTextField();
        // The width is ten raster units and the height is the shared text field height.
        jtfDeviceName.setPreferredSize(new Dimension(10 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
        deviceNamePanel.add(jtfDeviceName);
        add(deviceNamePanel);
    }

    @Override
    public Icon getIcon() {
        // This page shows no icon.
        return null;
    }

    @Override
    public void setLabels() {
        title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.createDevice", "Create Device");
    }

    @Override
    public boolean checkFieldContents() {
        // Trimming makes a name of only spaces count as empty, so "   " becomes "" and fails.
        String deviceName = jtfDeviceName.getText().trim();
        if (deviceName.isEmpty()) {
            // Modal error dialog that uses the page title as its title. Its message is looked up
            // with the localized field label passed as an extra argument.
            JOptionPane.showMessageDialog(this,
                    Language.getString("wizard.cloud.azure.error.emptyField", "Field cannot be empty:Device Name.",
                            Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.deviceName", "Device Name")),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            // False reports the field content as invalid, and nothing is stored.
            return false;
        }

        return true;
    }

    @Override
    public void storeFieldContents() {
        RegisterThingModel registerThingModel = (RegisterThingModel) panelModel.getWizardModel();
        AliRegisterParameters aliRegisterParameters = (AliRegisterParameters) registerThingModel.getRegisterParameters();
        // The text is trimmed again here, so the stored name is the same value that passed
        // checkFieldContents.
        aliRegisterParameters.getDevice().setDeviceName(jtfDeviceName.getText().trim());
    }

    public void setFunctionEnabled(boolean b) {
        // Only the text field is toggled; the label is left as it is.
        jtfDeviceName.setEnabled(b);
    }
}
