/*
 * Lists the names of the serial ports the comm library reports, and keeps the chosen port name in
 * the application properties. Both list getters rescan the ports and return the same shared
 * Vector. A list returned earlier therefore has its contents replaced by the next scan. Changing
 * the selection first disconnects a connected modem, then saves the new name.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.app.ModemManager;

import gnu.io.CommPortIdentifier;

import java.util.Enumeration;
import java.util.Vector;

public class PortManager {
    
    private static Vector serialPorts;
    
    public static Vector getAvailableComPorts(){
        if (serialPorts == null){
            serialPorts = new Vector();
        }
        scanAvailablePorts();
        return serialPorts;
    }
    
    public static Vector forceScanAvailablePorts(){
        if (serialPorts == null){
            serialPorts = new Vector();
        }
        scanAvailablePorts();
        return serialPorts;
    }
    
    private static void scanAvailablePorts() {
        // The list is cleared before each scan; only ports of type PORT_SERIAL are kept.
        serialPorts.clear();

        Enumeration ee = CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier pp = null;
        while (ee.hasMoreElements()) {
            pp = (CommPortIdentifier) ee.nextElement();
            if (pp.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                serialPorts.add(pp.getName());
            }
        }
        
    }

    
    /**
     * @return the selected serial port name from the properties
     */
    public static String getActualComPort(){
        // Falls back to COM2 when no port has been saved.
        return LogoProperties.instance().getProperty("port","COM2");
    }
    
    public static void setPortSelection(String sName){
        // A null or unchanged name does nothing, so a connected modem stays connected.
        if ((sName == null) || sName.equals(getActualComPort())){
            return;
        }
        if (Modem.isModemConnected()){
            ModemManager.disconnect();
        }
        
        LogoProperties.instance().setProperty("port",sName);
        LogoProperties.instance().saveProperties();
    }
    
    
}// PortManager
