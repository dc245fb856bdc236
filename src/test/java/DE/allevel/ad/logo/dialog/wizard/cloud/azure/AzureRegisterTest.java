/*
 * Drives the Azure branch of the registration wizard against the hub and device from
 * CloudWizard.open. The test swaps the key in the connection string to get a refusal and then
 * connects with the real string. It lets the create-device page add a device, reconnects to see
 * the device listed, and reads the device's stored settings back.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.azure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.logo.dialog.wizard.cloud.CloudRegistryStandIn;
import DE.allevel.ad.logo.dialog.wizard.cloud.CloudWizard;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.azure.AzureConnectionSettings;
import DE.allevel.ad.logo.model.cloud.azure.AzureRegisterParameters;
import DE.allevel.ad.logo.util.cloud.Cloud;

import java.util.List;

import org.junit.Test;

/**
 * Azure in the cloud connection wizard: a connection string with a wrong key is refused with the
 * wizard's message, the hub's devices are listed, and a new device is created and its settings go
 * to the device.
 */
public class AzureRegisterTest {

    @Test
    public void registersANewDeviceAndHandsItToTheDevice() throws Exception {
        RegisterThingModel wizard = CloudWizard.open(Cloud.Azure);
        AzureIotHubConnectionModel connection = (AzureIotHubConnectionModel) wizard.getCurrentPanelModel().getNextPanelModel();
        AzureRegisterParameters parameters = (AzureRegisterParameters) wizard.getRegisterParameters();
        // Only the key part of the connection string is replaced, so the rest still names the same
        // hub and only the key is wrong.
        parameters.setIotPrimaryConnectionString(CloudRegistryStandIn.azureConnectionString().replace(CloudRegistryStandIn.AZURE_KEY, "bm90LXRoZS1rZXk="));
        // String.valueOf guards the case of no refusal, which would otherwise reach contains as
        // null.
        assertTrue(String.valueOf(CloudWizard.refusal(connection)).contains("Access forbidden"));
        parameters.setIotPrimaryConnectionString(CloudRegistryStandIn.azureConnectionString());
        CloudWizard.process(connection);
        assertEquals(List.of(), parameters.getExistingDeviceId());

        parameters.setDeviceId("press-1");
        // Processing the create-device page performs the registration, after which the wizard must
        // report success.
        CloudWizard.process(new AzureCreateDeviceModel(wizard));
        assertTrue(wizard.isRegisterSucceed());

        // Processing the connection page again reloads the device ids from the hub.
        CloudWizard.process(connection);
        assertEquals(List.of("press-1"), parameters.getExistingDeviceId());
        AzureConnectionSettings onDevice = (AzureConnectionSettings) CloudWizard.onDevice(wizard);
        assertEquals("press-1", onDevice.getDeviceId());
        assertEquals("127.0.0.1", onDevice.getIotHubUrl());
    }
}
