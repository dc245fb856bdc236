/*
 * Lets the user pick an AWS IoT region and enter an access key ID and a secret access key, then
 * hands them to RegisterThingModel for AWSLogInModel to connect with. The key ID and the chosen
 * region are remembered in LogoProperties and offered again next time; the secret is stored only
 * in the model. Labels and inputs sit in two vertical columns placed side by side, with matching
 * gaps so each label lines up with its field. setFunctionEnabled lets the model lock the inputs
 * while it connects.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.services.iot.AWSIot;
import com.amazonaws.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * AWS Log in Panel to user input AWS IoT region, access key ID and secret access key
 *
 */

public class AWSLogInPanel extends WizardInputPanel{

	private JTextField jtfAccessKeyID = null;
	private JTextField jtfSecretAccessKey = null;
	private JComboBox<String> jcbRegion = null;
	
	/**
	 * Selected when no region has been saved before.
	 */
	private static final String DEFAULT_REGION = "us-east-2";
	/**
	 * Property keys in LogoProperties for the remembered access key ID and region.
	 */
	private static final String ACCESSKEY_ID = "aws-accessKeyID";
	private static final String SELECTED_REGION = "aws-selected-region";
	
	private static final long serialVersionUID = 1L;

	public AWSLogInPanel(WizardPanelModel panelModel){
		super(panelModel);
		initialize();
	}
	
	private void initialize(){
		setName("AWSLogInPanel");
		setLayout(new BorderLayout());
		
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		
		VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
		JLabel accessKeyIDLabel = new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.iotRegion", "IoT Region:"));
		labelsPanel.add(accessKeyIDLabel);
		
		// Each gap in this column has a twin in the inputs column so the rows stay aligned; adding
		// a row to one column needs the same row and gap in the other.
		labelsPanel.addVerticalRasterGap();
		
		accessKeyIDLabel = new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.accessKeyID", "Access Key ID:"));
		labelsPanel.add(accessKeyIDLabel);
		labelsPanel.addVerticalRasterGap();
		
		accessKeyIDLabel = new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.secretAccessKey", "Secret Access Key:"));
		labelsPanel.add(accessKeyIDLabel);
		
		VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
		
		contentPanel.add(labelsPanel);
		
		jcbRegion = new JComboBox<String>();
		jcbRegion.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		// Fills the region list while the panel is built, so the saved or default region is
		// already selected when it first appears.
		bindRegions();
		inputsPanel.add(jcbRegion);
		
		inputsPanel.addVerticalRasterGap();
		
		jtfAccessKeyID = new JTextField();
		jtfAccessKeyID.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		
		// A password field masks the secret on screen, yet it is still read through getText
		// because the field is held as a JTextField.
		jtfSecretAccessKey = new JPasswordField();
		jtfSecretAccessKey.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		
		inputsPanel.add(jtfAccessKeyID);
		inputsPanel.addVerticalRasterGap();
		inputsPanel.add(jtfSecretAccessKey);
		
		contentPanel.add(inputsPanel);
		add(contentPanel);
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public void setLabels() {
		this.title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.logIn", "Log In");
	}

	@Override
	public void loadFieldContents() {
		// Prefills the last stored key ID, or an empty string on first use, and puts the cursor
		// where typing is still needed: in the key ID field if it is empty, otherwise in the
		// secret field.
		jtfAccessKeyID.setText(LogoProperties.instance().getProperty(ACCESSKEY_ID, ""));
		if(StringUtils.isNullOrEmpty(jtfAccessKeyID.getText())){
			jtfAccessKeyID.requestFocus();
		}
		else{
			jtfSecretAccessKey.requestFocus();
		}
	}

	@Override
	public boolean checkFieldContents() {
		if(StringUtils.isNullOrEmpty(jtfAccessKeyID.getText())){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.logIn.error.noAccessKeyID", "Access Key ID cannot be empty."),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			jtfAccessKeyID.requestFocus();
			return false;
		}
		else if(StringUtils.isNullOrEmpty(jtfSecretAccessKey.getText())){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.logIn.error.noSecretAccessKey", "Secret Access Key cannot be empty."), 
					getTitle(), JOptionPane.ERROR_MESSAGE);
			jtfSecretAccessKey.requestFocus();
			return false;
		}
	
		return true;
	}

	/**
	 * Writes the trimmed key ID, secret and region into RegisterThingModel, then saves only the
	 * key ID and region to LogoProperties so loadFieldContents and bindRegions can restore them
	 * next time.
	 */
	@Override
	public void storeFieldContents() {
		((RegisterThingModel)this.panelModel.getWizardModel()).setAccessKeyID(jtfAccessKeyID.getText().trim());
		((RegisterThingModel)this.panelModel.getWizardModel()).setSecertAccessKey(jtfSecretAccessKey.getText().trim());
		((RegisterThingModel)this.panelModel.getWizardModel()).setRegion(jcbRegion.getSelectedItem().toString().trim());
		
		LogoProperties.instance().setProperty(ACCESSKEY_ID, jtfAccessKeyID.getText().trim());
		LogoProperties.instance().setProperty(SELECTED_REGION, jcbRegion.getSelectedItem().toString().trim());
	}
	
	/**
	 * To bind all the available iot service regions to the combo box list
	 */
	private void bindRegions(){
		// Clearing first keeps entries from being doubled if the list is filled again.
		jcbRegion.removeAllItems();
		
		// Region names come from the SDK's own list of regions that offer the IoT endpoint, such
		// as the default us-east-2.
		for(Region region : RegionUtils.getRegionsForService(AWSIot.ENDPOINT_PREFIX)){
			jcbRegion.addItem(region.getName());
		}
		
		// A region saved by storeFieldContents takes precedence over the default.
		String lastIotRegion = LogoProperties.instance().getProperty(SELECTED_REGION, "");
		if(StringUtils.isNullOrEmpty(lastIotRegion)){
			//default region
			jcbRegion.setSelectedItem(DEFAULT_REGION);
		}
		else{
			jcbRegion.setSelectedItem(lastIotRegion);
		}
	}
	
	/**
	 * Used by AWSLogInModel.process to disable all three inputs during connection and to enable
	 * them again afterwards.
	 */
	public void setFunctionEnabled(boolean enabled){
		this.jtfAccessKeyID.setEnabled(enabled);
		this.jtfSecretAccessKey.setEnabled(enabled);
		this.jcbRegion.setEnabled(enabled);
	}
}
