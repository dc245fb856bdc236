/*
 * First step of the register wizard. On process it reads the cloud type that its panel stored in
 * the wizard's connection settings and picks the next step model for that type. It also retitles
 * the wizard and puts a fresh register parameter object of the matching type into
 * RegisterThingModel. Next-step models are created once per type and cached, so choosing the same
 * type again reuses the earlier step object. The panel's storeFieldContents must have set the
 * connection settings before process runs.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.ali.AliLogInModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.aws.AWSLogInModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.azure.AzureIotHubConnectionModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.mqtt.MQTTBrokerModel;
import DE.allevel.ad.logo.model.cloud.ICloudRegisterParameters;
import DE.allevel.ad.logo.model.cloud.IConnectionSettings;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;
import DE.allevel.ad.logo.model.cloud.aws.AWSRegisterParameters;
import DE.allevel.ad.logo.model.cloud.azure.AzureRegisterParameters;
import DE.allevel.ad.logo.model.cloud.mqtt.MQTTRegisterParameters;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.cloud.Cloud;

import java.util.HashMap;
import java.util.Map;

public class SelectCloudTypeModel extends WizardPanelModel {
	// -------------------------------------------------------------------------
	// Fields
	// -------------------------------------------------------------------------

	private Map<Cloud, WizardPanelModel> nextPanelModels = null;
	private SelectCloudTypePanel selectCloudTypePanel = null;

	// -------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------

	public SelectCloudTypeModel(WizardModel wizardModel) {
		super(wizardModel);

		selectCloudTypePanel = new SelectCloudTypePanel(this);
		// One cached next-step model per cloud type; entries are never removed.
		nextPanelModels = new HashMap<Cloud, WizardPanelModel>();
	}

	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return selectCloudTypePanel;
	}

	@Override
	public Object process() throws Exception {
		Cloud cloudType = getCloudType();

		// Created only on the first visit for this type.
		if (nextPanelModels.get(cloudType) == null) {
			initializeNextPanelMode(cloudType);
		}

		// Read back from the cache on every call, so returning to a type chosen earlier switches
		// nextPanelModel back to that type's step.
		nextPanelModel = nextPanelModels.get(cloudType);

		// The type's toString text is followed by the localized word; with the default string, a
		// type whose text is AWS gives "AWS Register".
		String title = cloudType.toString() + " " + Language.getString("dialog.logoSetting.online.cloudConnectionSettings.register","Register");
		wizardModel.setTitle(title);
		// A new parameter object is made on every process call, so values held in the previous one
		// are dropped.
		setRegisterParameters(cloudType);

		return null;
	}

	/**
	 * Goes from the panel through its panel model to the wizard model, which must be a
	 * RegisterThingModel for the cast.
	 */
	private Cloud getCloudType() {
		RegisterThingModel registerThingModel = (RegisterThingModel) selectCloudTypePanel.panelModel.getWizardModel();
		IConnectionSettings cloudSettings = registerThingModel.getConnectionSettings();

		return cloudSettings.getCloudType();
	}

	private void initializeNextPanelMode(Cloud cloudType) {
		// Four types are mapped to their first step; the result is then stored in the cache under
		// the type.
		if (cloudType == Cloud.AWS) {
			nextPanelModel = new AWSLogInModel(wizardModel);
		} else if (cloudType == Cloud.MQTT) {
			nextPanelModel = new MQTTBrokerModel(wizardModel);
		} else if(cloudType == Cloud.Azure) {
			nextPanelModel = new AzureIotHubConnectionModel(wizardModel);
		} else if(cloudType == Cloud.Alibaba){
			nextPanelModel = new AliLogInModel(wizardModel);
		}

		nextPanelModels.put(cloudType, nextPanelModel);
	}

	private void setRegisterParameters(Cloud cloudType) {
		RegisterThingModel registerThingModel = (RegisterThingModel) selectCloudTypePanel.panelModel.getWizardModel();

		// Each mapped type gets its own parameter class; any other type leaves the previous
		// parameters in place.
		if (cloudType == Cloud.AWS) {
			ICloudRegisterParameters awsRegisterParameters = new AWSRegisterParameters();
			registerThingModel.setRegisterParameters(awsRegisterParameters);
		} else if (cloudType == Cloud.MQTT) {
			ICloudRegisterParameters mqttRegisterParameters = new MQTTRegisterParameters();
			registerThingModel.setRegisterParameters(mqttRegisterParameters);
		} else if(cloudType == Cloud.Azure) {
			ICloudRegisterParameters azureRegisterParameters = new AzureRegisterParameters();
			registerThingModel.setRegisterParameters(azureRegisterParameters);
		} else if(cloudType == Cloud.Alibaba){
			ICloudRegisterParameters aliRegisterParameters = new AliRegisterParameters();
			registerThingModel.setRegisterParameters(aliRegisterParameters);
		}
	}
}
