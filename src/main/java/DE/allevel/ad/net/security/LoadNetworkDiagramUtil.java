/*
 * Ensures a LogoDevice has its diagram loaded before use, and reports a protected-to-unprotected
 * replacement only when the source device is protected and the importing view is not.
 */
package DE.allevel.ad.net.security;

import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.node.ProtectedNodeInfoFactory;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

/**
 * 用于加载网络工程的功能的公共类
 */
public class LoadNetworkDiagramUtil {
    /**
     * A null device gives false; a device whose drawing is already set counts as loaded and
     * returns true without reloading; otherwise the result of loadDiagram(true) is returned.
     */
    public static boolean loadDiagram(LogoDevice device) {
        if (device == null) {
            return false;
        }
        
        if (!device.isDrawingSet()) {
            return device.loadDiagram(true);
        }
        
        return true;
    }
    
    /**
     * Any other device type, including null, needs no diagram and reports success.
     */
    public static boolean loadLogoDeviceDiagram(IEthernetDevice device) {
        if (device instanceof LogoDevice) {
            return loadDiagram((LogoDevice) device);
        }
        return true;
    }
    
    /**
     * true : replace protected to unprotected
     * 
     * @param srcDevice
     * @param importingView
     * @return
     */
    public static boolean isReplaceProtectedToUnprotectedDevice(LogoDevice srcDevice, LogoDrawingView importingView) {
        if (!ProtectedNodeInfoFactory.isProtecedDevice(srcDevice)) {
            return false;
        }
        if (ProtectedNodeInfoFactory.isProtected(importingView)) {
            return false;
        }
        return true;
    }
}
