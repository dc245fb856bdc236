/*
 * Wizard step model for the MQTT broker: it builds MQTTBrokerPanel as its input panel and chains
 * MQTTAuthModel next. Creating it also creates the authentication and topic steps, because each
 * constructor builds the step that follows it.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.mqtt;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class MQTTBrokerModel extends WizardPanelModel {

	private MQTTBrokerPanel mqttBrokerPanel = null;
	
	public MQTTBrokerModel(WizardModel wizardModel) {
		super(wizardModel);
		mqttBrokerPanel = new MQTTBrokerPanel(this);
		nextPanelModel = new MQTTAuthModel(wizardModel);
	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return mqttBrokerPanel;
	}
	
	@Override
	public Object process() throws Exception {
		return null;
	}
}
