/*
 * Writes projects in the 8.1 format: it stamps the "ProjectV8.1" version and refuses to save
 * content that format cannot hold. Collecting devices throws DeviceNotSupportException, with the
 * same message key, when the project is a security network project or contains a
 * Logo8Update2Device. Only when both checks pass does it delegate to the parent for the device
 * list.
 */
package DE.allevel.ad.net.persistence;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.Logo8Update2Device;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * <p> Description: LSC8.1 xml operations.  </p>

 */
public class LSC81ProjectXMLHandler extends AbstractMnpProjectXMLHandler {

    protected void storeProjectVersion(Element projectRoot) {
        projectRoot.addAttribute("lscVersion", "ProjectV8.1");
    }


    /**
     * Logo8.3.0 only support SNP project
     */
    protected List<EthernetDevice> getAllDevices(NetworkModel networkModel) throws Exception {
        // The project-type check runs first, so a security network project fails before any device
        // is inspected.
        if(networkModel.isSecurityNetworkProject()) {
            throw new DeviceNotSupportException(Language.getString("error.project.save.MNPdeviceNotSupportSNP",
                    "MNP doesn't support Logo8.3.0 device, please save as the project with SNP type"));
        }
        List<EthernetDevice> results = new ArrayList<EthernetDevice>();
        List<EthernetDevice> devices = networkModel.getInProjectDeviceList(); // get the in project devices
        // A null or empty device list skips the scan and goes straight to the parent.
        if(devices != null && !devices.isEmpty()) {
            for(EthernetDevice device : devices) {
                // The first matching device aborts the save, and the remaining devices are not
                // checked.
                if(device instanceof Logo8Update2Device) {
                    throw new DeviceNotSupportException(Language.getString("error.project.save.MNPdeviceNotSupportSNP",
                            "MNP doesn't support Logo8.3.0 device, please save as the project with SNP type"));
                    }
                }
        }
        results = super.getAllDevices(networkModel);
        return results;
    }
}
