/*
 * Defines the wizard step where the user decides between creating a new device and using an
 * existing one. Its process records that choice in the shared AliRegisterParameters and picks the
 * next step from it.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;

public class AliSelectDeviceModel extends WizardPanelModel {
	 private AliSelectDevicePanel aliSelectDevicePanel = new AliSelectDevicePanel(this);

	public AliSelectDeviceModel(WizardModel wizardModel) {
		super(wizardModel);
		// A default next step, used until process replaces it based on the panel's choice.
		nextPanelModel = new AliCreateDeviceModel(wizardModel);

	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return aliSelectDevicePanel;
	}

	@Override
	public Object process() throws Exception {
		try {
            aliSelectDevicePanel.setFunctionEnabled(false);
            RegisterThingModel registerThingModel = 
    				(RegisterThingModel) getWizardModel();
    		AliRegisterParameters aliRegisterParameters = 
    				(AliRegisterParameters) registerThingModel.getRegisterParameters();
    		aliRegisterParameters.setCreateNewDevice(aliSelectDevicePanel.isCreateNewDevice());
    		
    		// A new device leads to AliCreateDeviceModel and an existing one to
    		// AliTopicSelectModel. Any exception here is rethrown as RegisterFailedException with
    		// its message, and the panel is unlocked again in finally.
    		if (aliSelectDevicePanel.isCreateNewDevice()) {
				nextPanelModel = new AliCreateDeviceModel(wizardModel);
			}else {
				nextPanelModel = new AliTopicSelectModel(wizardModel);
			}
        } catch (Exception e) {
            throw new RegisterFailedException(e.getMessage());
        }finally{
            aliSelectDevicePanel.setFunctionEnabled(true);
        }
        return Boolean.TRUE;
	}

}
