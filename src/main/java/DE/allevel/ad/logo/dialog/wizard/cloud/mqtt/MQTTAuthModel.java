/*
 * Wizard step model for MQTT authentication: it builds the MQTTAuthPanel that edits the settings,
 * chains MQTTTopicModel as the next step on the same wizard model, and its process step returns
 * null.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.mqtt;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class MQTTAuthModel extends WizardPanelModel {

	private MQTTAuthPanel mqttAuthPanel = null;
	
	public MQTTAuthModel(WizardModel wizardModel) {
		super(wizardModel);
		mqttAuthPanel = new MQTTAuthPanel(this);
		nextPanelModel = new MQTTTopicModel(wizardModel);
	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return mqttAuthPanel;
	}
	
	@Override
	public Object process() throws Exception {
		return null;
	}
}
