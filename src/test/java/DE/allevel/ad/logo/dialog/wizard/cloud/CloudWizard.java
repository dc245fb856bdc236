/*
 * Opens the cloud registration wizard against a device and a cloud registry that run in this JVM,
 * and drives its pages as the Next button would. open sets up the shared environment only on its
 * first call: a temporary key folder, a trust store, endpoint system properties and an HTTPS
 * device listener. Every call then connects a fresh RegisterThingModel to that device and runs its
 * first page. process and refusal run any later page, and onDevice reads back what registration
 * wrote to the device. All wizards in one run share the same device and registry through the
 * static port.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DeviceStandIn;
import DE.allevel.ad.logo.comm.DeviceStandInHttps;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.comm.HttpsDataTransferManager;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.model.cloud.IConnectionSettings;
import DE.allevel.ad.logo.util.cloud.Cloud;

import java.io.File;
import java.nio.file.Files;

/**
 * The cloud connection wizard as the cloud connection settings open it for a version 8.4 device,
 * with the device and the cloud registries standing in on this machine, pointed at by the settings
 * that the README gives.
 */
public final class CloudWizard {

    /**
     * Zero until the first open, then the device listener's port. A non-zero value also tells
     * later calls that the environment exists, so a second CloudRegistryStandIn on port 443 is
     * never started.
     */
    private static int devicePort;

    private CloudWizard() {
    }

    /** A new wizard for the device, past its first page with the cloud chosen. */
    public static RegisterThingModel open(Cloud cloud) throws Exception {
        if (devicePort == 0) {
            File folder = Files.createTempDirectory("cloud-wizard").toFile();
            // The key folder is set before CloudRegistryStandIn is built on the same temporary
            // folder, and the trust store named after it is a file in that folder.
            System.setProperty("security.keys.dir", new File(folder, "keys").getPath());
            new CloudRegistryStandIn(folder, 443);
            System.setProperty("javax.net.ssl.trustStore", new File(folder, "truststore.p12").getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("aws.endpointUrlIot", "https://127.0.0.1");
            System.setProperty("aliyun.iot.endpoint", "127.0.0.1");
            devicePort = new DeviceStandInHttps(new DeviceStandIn(0x84, 0), 0x84, 0).getPort();
        }
        DataTransfer device = HttpsDataTransferManager.getInstance().getHttpsDataTransfer("127.0.0.1", devicePort, false, true);
        RegisterThingModel wizard = new RegisterThingModel(device);
        // The settings class is chosen by the cloud's code, the same kind of value that onDevice
        // later reads from the first byte of the device's parameters.
        wizard.setConnectionSettings(IConnectionSettings.createInstance(cloud.getCloudCode()));
        // The tests take the log-in page from getNextPanelModel after this call, so the first page
        // must already have run with the cloud chosen.
        wizard.getCurrentPanelModel().process();
        return wizard;
    }

    /** Runs a page's work as the wizard does when Next is pressed. */
    public static void process(WizardPanelModel page) throws Exception {
        // Its return value is discarded; the call only keeps the order in which the wizard asks a
        // page before running it.
        page.getProgressInfo();
        page.process();
    }

    /** The message with which a page stops the wizard when Next is pressed, or null when it goes on. */
    public static String refusal(WizardPanelModel page) throws Exception {
        try {
            process(page);
            return null;
        } catch (RegisterFailedException e) {
            return e.getMessage();
        }
    }

    /** The connection settings that the device holds, read as the settings page reads them on reopening. */
    public static IConnectionSettings onDevice(RegisterThingModel wizard) throws Exception {
        byte[] bytes = ((HttpDataTransfer84) wizard.getDataTransfer()).getCloudConnectionParameters();
        // The first byte selects the settings class, and loadBytes then reads the whole array,
        // that byte included.
        IConnectionSettings settings = IConnectionSettings.createInstance(bytes[0]);
        settings.loadBytes(bytes);
        return settings;
    }
}
