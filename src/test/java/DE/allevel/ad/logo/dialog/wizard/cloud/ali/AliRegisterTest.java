/*
 * Drives the Alibaba Cloud branch of the registration wizard against the registry and device that
 * CloudWizard.open provides. The test fills the wizard's AliRegisterParameters as the pages'
 * fields would and checks that log-in refuses a wrong secret and accepts the right one. It then
 * runs the create-product and topic pages to register a product and a device. Finally it repeats
 * log-in to see the product listed and reads the settings back from the device.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.logo.dialog.wizard.cloud.CloudRegistryStandIn;
import DE.allevel.ad.logo.dialog.wizard.cloud.CloudWizard;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.ali.AliConnectionSettings;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;
import DE.allevel.ad.logo.model.cloud.ali.Device;
import DE.allevel.ad.logo.model.cloud.ali.Product;
import DE.allevel.ad.logo.util.cloud.Cloud;

import org.junit.Test;

/**
 * Alibaba Cloud in the cloud connection wizard: a wrong secret is refused with the wizard's
 * message, the products are listed, and a new product and device are created and the device's
 * settings go to the device.
 */
public class AliRegisterTest {

    @Test
    public void registersANewProductAndDeviceAndHandsThemToTheDevice() throws Exception {
        RegisterThingModel wizard = CloudWizard.open(Cloud.Alibaba);
        AliLogInModel logIn = (AliLogInModel) wizard.getCurrentPanelModel().getNextPanelModel();
        // This is the wizard's own parameter object, so every setter below is what the pages read
        // when they are processed.
        AliRegisterParameters parameters = (AliRegisterParameters) wizard.getRegisterParameters();
        parameters.setRegionId("cn-shanghai");
        parameters.setInstanceId("iot-cn-1");
        parameters.setAccessKeyID(CloudRegistryStandIn.ALI_KEY_ID);
        parameters.setSecertAccessKey("not-the-secret");
        // refusal hands back the RegisterFailedException message, and for a wrong secret it must
        // be exactly this text.
        assertEquals("Specified signature is not matched", CloudWizard.refusal(logIn));
        parameters.setSecertAccessKey(CloudRegistryStandIn.SECRET);
        CloudWizard.process(logIn);
        assertEquals(0, parameters.getExistingProducts().size());

        Product product = new Product();
        product.setProductName("press_line");
        parameters.setProduct(product);
        // Pages are built directly instead of being reached through Next; each one reads the
        // parameters set just before it.
        CloudWizard.process(new AliCreateProductModel(wizard));
        Device device = new Device();
        device.setDeviceName("press-1");
        parameters.setDevice(device);
        parameters.setCreateNewDevice(true);
        parameters.setTopicType(1);
        CloudWizard.process(new AliTopicSelectModel(wizard));
        assertTrue(wizard.isRegisterSucceed());

        // Processing log-in again refreshes the product list, which now holds the product created
        // above.
        CloudWizard.process(logIn);
        assertEquals("press_line", parameters.getExistingProducts().get(0).getProductName());
        AliConnectionSettings onDevice = (AliConnectionSettings) CloudWizard.onDevice(wizard);
        assertEquals("press-1", onDevice.getDeviceName());
        // The MQTT host is derived from the instance id set earlier, which forms its first label.
        assertEquals("iot-cn-1.mqtt.iothub.aliyuncs.com", onDevice.getMqttHostUrl());
        assertEquals(1, onDevice.getTopicType());
    }
}
