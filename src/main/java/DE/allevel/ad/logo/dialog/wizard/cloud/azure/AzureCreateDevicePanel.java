/*
 * Swing input page that collects a device ID, validates it and writes it into the shared register
 * parameters. checkFieldContents checks the trimmed text in three ordered steps: not empty,
 * matching AzureDeviceRegister.DEVICE_ID_REGEX, and at most 128 characters long. On the first
 * failed check it shows an error dialog and returns false. storeFieldContents then writes the same
 * trimmed text into the AzureRegisterParameters held by the wizard's RegisterThingModel.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.azure;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RightHorizontalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.azure.AzureRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class AzureCreateDevicePanel extends WizardInputPanel {
	private JTextField jtfDeviceId;
	private Pattern pattern;
	/**
	 * Upper limit in characters for the trimmed ID; it matches the 128 quoted in the error text.
	 */
	private int maxLength = 128;
	
	public AzureCreateDevicePanel(WizardPanelModel panelModel) {
	    super(panelModel);
	    // The pattern is compiled once here and reused by every call to checkFieldContents.
	    pattern = Pattern.compile(AzureDeviceRegister.DEVICE_ID_REGEX);
	    initialize();
    }
	
	private void initialize()
	{
		setName("AzureCreateDevicePanel"); //$NON-NLS-1$
		setLayout(new BorderLayout());
		
		RightHorizontalRasterPanel deviceIdPanel = new RightHorizontalRasterPanel();
		deviceIdPanel.add(new RasterJLabel(
				                           Language.getString("dialog.logoSetting.online.cloudConnectionSettings.azure.deviceId", //$NON-NLS-1$
                                                                        "Device ID") + "(*):")); //$NON-NLS-1$
		
		jtfDeviceId = new JTextField();	
		// Width is ten raster units; height follows the shared text field height.
		jtfDeviceId.setPreferredSize(new Dimension(10 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		deviceIdPanel.add(jtfDeviceId);
		
		this.add(deviceIdPanel);
	}
		
	// container for all available labels in this panel
	public void setLabels() {		
		// Stores the localized page heading in the inherited title field.
		title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.title.azure.createDevice", //$NON-NLS-1$
				                           "Create a Device"); //$NON-NLS-1$
	}
	
	
	@Override
	public boolean checkFieldContents() {
		// check whether any field is not filled in
		String deviceId = jtfDeviceId.getText().trim();
		// Trimming comes first, so input made only of spaces, such as "   ", becomes "" and is
		// reported as empty.
		if (deviceId.isEmpty())
        {
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.azure.error.emptyField", "Field cannot be empty:Device ID.",
							           new Object[]{Language.getString("dialog.logoSetting.online.cloudConnectionSettings.azure.deviceId", "Device ID")}),
							getTitle(), JOptionPane.ERROR_MESSAGE);
		    return false;
        }

		Matcher matcher = pattern.matcher(deviceId);
	    // matches() needs the whole ID to fit the pattern, not just part of it, so an ID like
	    // "dev#1" fails because of the '#'.
	    boolean legalCharacters = matcher.matches();
		if (!legalCharacters)
		{
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.azure.error.illegalDeviceName", 
							           "Only case-sensitive letters, numbers and some special characters are allowed for device ID: - . _ * ! ( ) , : = @ $ '"),
							getTitle(), JOptionPane.ERROR_MESSAGE);
		    return false;
		}
		
		// The length check runs after the pattern check, so a 200-character ID that also holds an
		// illegal character gets the character error first; a 129-character legal ID fails here.
		if (deviceId.length() > maxLength)
		{
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.azure.error.lengthExceeded", 
							           "The device ID only allows up to 128 characters"),
							           getTitle(), JOptionPane.ERROR_MESSAGE);
		    return false;
		}
		
	    return true;
    }

	@Override
    public Icon getIcon() {
	    return null;
    }

	@Override
    public void storeFieldContents() {
		RegisterThingModel registerThingModel = (RegisterThingModel) panelModel.getWizardModel();
		AzureRegisterParameters azureRegisterParameters = (AzureRegisterParameters) registerThingModel.getRegisterParameters();		
		// Trims again, so the stored value is exactly the text that checkFieldContents validated.
		azureRegisterParameters.setDeviceId(jtfDeviceId.getText().trim());		
    }
	
	
	
}
