/*
 * Collects the name for a new AWS IoT thing in a single text field, checks it, and writes it to
 * the shared RegisterThingModel. The wizard calls loadFieldContents when the panel is shown,
 * checkFieldContents before moving on, and storeFieldContents once the check passes. Validation
 * reads the existing thing names that AWSLogInModel put into the same model, so the log-in step
 * must have run first.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.util.Language;

import com.amazonaws.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Wizard panel to create a thing in AWS IoT
 *
 */
public class AWSCreateThingPanel extends WizardInputPanel{

	/**
	 * The panel's only input. Its trimmed text is what gets checked and stored.
	 */
	private JTextField jtfThingName = null;

	private static final long serialVersionUID = 1L;
	
	public AWSCreateThingPanel(WizardPanelModel panelModel){
		super(panelModel);
		initialize();
	}
	
	private void initialize(){
		setName("AWSCreateThingPanel");
		setLayout(new BorderLayout());
		
		HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
		
		JLabel thingName = new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.thingName", "Thing Name:"));
		contentPanel.add(thingName);
		
		jtfThingName = new JTextField();
		// Eleven raster cells wide and of the standard text-field height, the same size as the
		// fields on the log-in panel.
		jtfThingName.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
		contentPanel.add(jtfThingName);
		
		add(contentPanel);
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public void setLabels() {
		this.title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.createThing", "Create a Thing");
	}

	@Override
	public void loadFieldContents() {
		// Only moves focus. The field is not cleared here, so text typed earlier stays if the user
		// comes back to this panel.
		jtfThingName.requestFocus();
	}

	@Override
	public boolean checkFieldContents() {
		if(StringUtils.isNullOrEmpty(jtfThingName.getText().trim())){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.aws.error.noThingName", "Thing name cannot be empty."), 
					getTitle(), JOptionPane.ERROR_MESSAGE);
			jtfThingName.requestFocus();
			return false;
		}
		
		// Compares against the names listed from the account at log-in, so a name that is already
		// in use is rejected here.
		if(((RegisterThingModel)this.panelModel.getWizardModel()).getExistingThingNames().contains(jtfThingName.getText().trim())){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.aws.error.duplicateThingName", "Duplicate thing name."),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			jtfThingName.requestFocus();
			return false;
		}
		
		//To check if the thing name contains only alphanumeric characters and/or the following: -_
		if(!Pattern.matches("^[\\p{Alnum}-_]*$", jtfThingName.getText().trim())){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.aws.error.invalidThingName", "Must contain only alphanumeric characters and/or the following: -_"),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			jtfThingName.requestFocus();
			return false;
		}
		
		//To check the length of the thing name
		if(jtfThingName.getText().trim().length() > 128){
			JOptionPane.showMessageDialog(this, 
					Language.getString("wizard.cloud.aws.error.invalidLengthOfThingName", "The thing name length must be between 1 and 128."),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			jtfThingName.requestFocus();
			return false;
		}
		
		return true;
	}

	/**
	 * Stores the trimmed text, the same string the checks ran on.
	 */
	@Override
	public void storeFieldContents() {
		((RegisterThingModel)this.panelModel.getWizardModel()).setThingName(jtfThingName.getText().trim());
	}
	
}
