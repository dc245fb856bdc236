/*
 * Saves network projects in the "Logo8" format by filling in hooks of the abstract XML handler: it
 * stamps the version attribute, refuses devices the format cannot hold, writes connection lines
 * with type "51" and colours loaded lines by whether they are editable.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.LineConnection;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.persistence.DeviceNotSupportException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class OBA8NetworkProjectXMLHandler extends AbstractNetworkProjectXMLHandler {

    /**
     * Save the project with the version "Logo8"
     */
    protected void storeProjectVersion(Element networkProjectRoot) {
        networkProjectRoot.addAttribute("lscVersion", "Logo8");
    }

    /**
     * Get all devies in the project; Logo8.1 and Modbus devices are not
     * supported and cause an exception
     */
    protected List<EthernetDevice> getAllDevices(NetworkModel networkProject) throws Exception {
        List<EthernetDevice> allDevices = new ArrayList<EthernetDevice>();
        List<EthernetDevice> projectDevices = networkProject.getInProjectDeviceList();
        if (projectDevices != null && !projectDevices.isEmpty()) {
            for (EthernetDevice device : projectDevices) {
                // The first Logo8Update1Device or ModbusDevice in the in-project list aborts the
                // save with a DeviceNotSupportException, so nothing is handed to the superclass.
                if (device instanceof Logo8Update1Device || device instanceof ModbusDevice) {
                    throw new DeviceNotSupportException(Language.getString("error.project.save.deviceNotSupport", "LNP doesn't support Logo8.1 and Modbus compatible device, please save as the project with MNP type"));
                }
            }
        }
        // The superclass decides which devices are returned; the check above looks only at the
        // in-project list.
        allDevices = super.getAllDevices(networkProject);
        return allDevices;
    }

    /**
     * Set the network line type as 51
     */
    protected void storeConnectionLineType(Element figureElement, FixedElbowConnectionNet connectionLine) {
        figureElement.addAttribute("type", "51");
    }

    /**
     * Editable lines get the default color, the others gray.
     */
    protected void loadNetLineColor(LineConnection connectionLine, String lineType, boolean isEditable) {
        // The line type is not consulted; only the editable flag chooses between the default
        // colour and gray.
        connectionLine.setFrameColor(isEditable ? FixedElbowConnectionNet.DEFAULT_COLOR : Color.GRAY);
    }
}
