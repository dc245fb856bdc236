/*
 * Wizard model for registering a device with a cloud service. Its fields are shared state that the
 * step models read and write: the chosen connection settings, the register parameters, thing name,
 * status text, success flag and the DataTransfer passed in. The wizard starts at the cloud type
 * selection step. The success flag drives navigation: once set, back and cancel are disabled and
 * finish is enabled.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.model.cloud.ICloudRegisterParameters;
import DE.allevel.ad.logo.model.cloud.IConnectionSettings;
import DE.allevel.ad.logo.util.Language;

public class RegisterThingModel extends WizardModel {
	// -------------------------------------------------------------------------
	// Fields
	// -------------------------------------------------------------------------

	/**
	 * Application-internal definition for the cloudapp thing prefix
	 */
	public static final String CLOUDAPP_THING_PREFIX = "__CLOUDAPP__";
	/**
	 * Anchored at both ends with *, so the empty string matches; "abc" matches, "a b" does not
	 * because of the space.
	 */
	public static final String AWS_THINGNAME_REGEX="^[\\p{Alnum}-_]*$";
	public static final String POOL_SHUT_DOWN_ERROR = "Connection pool shut down";

	private IConnectionSettings connectionSettings;
	private DataTransfer dataTransfer;
	private String thingName;
	private String registerStatus;
	private boolean isRegisterSucceed = false;
	private ICloudRegisterParameters registerParameters;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	public RegisterThingModel(DataTransfer dataTransfer) {
		super();

		// Initial title; SelectCloudTypeModel.process later replaces it with a cloud-specific one.
		this.title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.register","Register");

		// Twenty slots are made, but only slot 0 is filled here, with the cloud type selection
		// step.
		this.panelModels = new WizardPanelModel[20];
		this.dataTransfer = dataTransfer;

		panelModels[0] = new SelectCloudTypeModel(this);
	}

	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------

	public void setConnectionSettings(IConnectionSettings connectionSettings) {
		this.connectionSettings = connectionSettings;
	}

	public IConnectionSettings getConnectionSettings() {
		return this.connectionSettings;
	}

	@Override
	public boolean canPrevious() {
		// Going back needs both no successful registration and the base class's permission.
		return !isRegisterSucceed() && super.canPrevious();
	}

	@Override
	public boolean canNext() {
		// The selection step may always go on, whatever the base rule would say.
		if (getCurrentPanelModel() instanceof SelectCloudTypeModel) {
			return true;
		}
		return super.canNext();
	}

	@Override
	public boolean canCancel() {
		// Cancel and finish are exact opposites on the success flag: before success only cancel is
		// offered, after it only finish.
		return !isRegisterSucceed();
	}

	@Override
	public boolean canFinish() {
		return isRegisterSucceed();
	}

	public String getThingName() {
		return thingName;
	}

	public void setThingName(String thingName) {
		this.thingName = thingName;
	}

	public String getRegisterStatus() {
		return registerStatus;
	}

	public void setRegisterStatus(String registerStatus) {
		this.registerStatus = registerStatus;
	}

	public DataTransfer getDataTransfer() {
		return dataTransfer;
	}

	public boolean isRegisterSucceed() {
		return this.isRegisterSucceed;
	}

	public void setRegisterSucceed(boolean isRegisterSucceed) {
		this.isRegisterSucceed = isRegisterSucceed;
	}

	public ICloudRegisterParameters getRegisterParameters() {
		return registerParameters;
	}

	public void setRegisterParameters(ICloudRegisterParameters registerParameters) {
		this.registerParameters = registerParameters;
	}
}
