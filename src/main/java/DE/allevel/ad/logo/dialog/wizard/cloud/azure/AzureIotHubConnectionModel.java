/*
 * Wizard step that logs in to the IoT hub with the primary connection string and lists its
 * existing devices. process clears the stored list of existing device IDs, queries the hub through
 * AzureDeviceRegister, and stores the filtered IDs in AzureRegisterParameters for the following
 * AzureSelectDeviceModel step. Failures are turned into localized RegisterFailedException messages
 * according to their exception type. progressInfo is only assigned in getProgressInfo, so that
 * method must run before process.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.azure;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.azure.AzureRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import com.microsoft.azure.sdk.iot.service.exceptions.IotHubException;
import com.microsoft.azure.sdk.iot.service.exceptions.IotHubTooManyDevicesException;
import com.microsoft.azure.sdk.iot.service.exceptions.IotHubUnauthorizedException;

import java.io.IOException;
import java.util.List;

public class AzureIotHubConnectionModel extends WizardPanelModel {

	private AzureIotHubConnectionPanel azureIotHubConnectionPanel = new AzureIotHubConnectionPanel(this);
	private ProgressInfo progressInfo;
	/**
	 * Replaced by a new instance on each run of process.
	 */
	private AzureDeviceRegister azureDeviceRegister;
	
	public AzureIotHubConnectionModel(WizardModel wizardModel) {
		super(wizardModel);
		
		nextPanelModel = new AzureSelectDeviceModel(wizardModel);
	}

	@Override
    public WizardInputPanel getWizardInputPanel() {
	    return azureIotHubConnectionPanel;
    }
	
	@Override
    public WizardPanelModel getNextPanelModel() {
	    return nextPanelModel;
    }

	@Override
    public Object process() throws Exception {	
		try
		{
			RegisterThingModel registerThingModel = (RegisterThingModel) wizardModel;
			AzureRegisterParameters azureRegisterParameters = (AzureRegisterParameters)registerThingModel.getRegisterParameters();		
			
			progressInfo.setNote(Language.getString("wizard.cloud.aws.status.connectIot", "Connecting to IoT service..."));
			// Clearing first means a failed query leaves the list empty instead of keeping IDs
			// from an earlier hub.
			azureRegisterParameters.getExistingDeviceId().clear();
			azureDeviceRegister = new AzureDeviceRegister((RegisterThingModel)wizardModel);
			List<String> devices = azureDeviceRegister.queryDevices();			
			azureRegisterParameters.setExistingDeviceId(devices);
			
			progressInfo.setCurrent(100);
		}
		catch (IOException e)
		{
			// Every IOException from the query is reported as a network timeout.
			throw new RegisterFailedException(Language.getString("wizard.cloud.azure.error.connectionTimedOut", 
					"<html>connection timed out. <br>Please check your network</br></html>"));
		}
		catch (IotHubException e)
		{
			// Other IotHubException types, and too-many-devices errors whose message lacks the
			// quota code, throw nothing; they fall through to return null with the device list
			// left empty.
			if (e instanceof IotHubUnauthorizedException)
			{			
				throw new RegisterFailedException(Language.getString("wizard.cloud.azure.error.credentialsError", 
						"<html>Access forbidden. <br>Please check your primary connection string.</br></html> "));			
			}
			else if (e instanceof IotHubTooManyDevicesException) 
			{ 
				// only the quota error is reported, other hub errors are ignored
				if (e.getMessage().contains(AzureErrorCode.IOT_HUB_QUOTA_EXCEEDED.getErrorCode()))
				{
					throw new RegisterFailedException(Language.getString("wizard.cloud.azure.error.quotaExceededError", 
                                                                                "<html>Access forbidden. <br>Total number of messages on the IoT Hub exceeded the allocated quota.<br>Increase units for this hub to increase the quota</html>"));
				}  
			}  
		}
		catch (IllegalArgumentException e)
		{
			// This catch must stay above the RuntimeException one, because Java rejects catching a
			// subclass after its superclass.
			throw new RegisterFailedException(Language.getString("wizard.cloud.azure.error.illegalArgument", //$NON-NLS-1$
                                                                            "<html>IllegalArgument. <br>Please check your primary connection string.</br></html> "));
		}
		catch (RuntimeException e)
		{
			// An IllegalArgumentException wrapped as the cause of a RuntimeException gets the same
			// connection-string message as a direct one.
			if (e.getCause() instanceof IllegalArgumentException)
			{
				throw new RegisterFailedException(Language.getString("wizard.cloud.azure.error.illegalArgument", //$NON-NLS-1$
                                                                                "<html>IllegalArgument. <br>Please check your primary connection string.</br></html> ")); //$NON-NLS-1$
			}
			else
			{
				// Any other runtime failure keeps its own message text.
				throw new RegisterFailedException(e.getMessage());
			}
		}
		
		return null;
	}

	@Override
    public ProgressInfo getProgressInfo() {
		// A new object is built on each call; process sets only the final value, 100.
		progressInfo = new ProgressInfo();
		progressInfo.setTitle(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.logIn", "Log In")); //$NON-NLS-1$
		progressInfo.setMin(1);
		progressInfo.setMax(100);

	    return progressInfo;
    }

}
