/*
 * Holds the select-thing panel. Once the user chooses, it points the wizard either at creating a
 * new thing or, for an existing thing, straight at the certificate step, and records the choice in
 * RegisterThingModel.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;

/**
 * Wizard panel model for select thing panel
 *
 */
public class AWSSelectThingModel extends WizardPanelModel{

	private AWSSelectThingPanel awsSelectThingPanel = null;
	
	public AWSSelectThingModel(WizardModel wizardModel){
		super(wizardModel);
		this.awsSelectThingPanel = new AWSSelectThingPanel(this);
		// Only a default until process runs. process builds a fresh next model on every call, so
		// going back and changing the choice takes effect.
		this.nextPanelModel = new AWSCreateThingModel(wizardModel);
	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return this.awsSelectThingPanel;
	}

	@Override
	public Object process() throws Exception {

		if(this.awsSelectThingPanel.isCreateNewThing()){
			this.nextPanelModel = new AWSCreateThingModel(wizardModel);
		}
		else{
			this.nextPanelModel = new AWSCreateCertificateModel(wizardModel);
		}
		
		((RegisterThingModel)this.wizardModel).setCreateNewThing(this.awsSelectThingPanel.isCreateNewThing());
		return Boolean.TRUE;
	}

}
