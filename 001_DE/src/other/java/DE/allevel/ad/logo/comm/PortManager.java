package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.app.ModemManager;

import gnu.io.CommPortIdentifier;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class encapsulates all Operating System (OS) - specific things on COM Ports.
 */
public class PortManager {
	/**
	 * returns a Vector containing all known COM Ports
	 */
	public static Vector getAvailableComPorts() {
		Vector serialPorts = new Vector();
		// Only serial ports are kept; parallel and other port types are skipped. The result is an
		// empty Vector when no serial port exists.
		Enumeration identifiers = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier identifier = null;

		while (identifiers.hasMoreElements()) {
			// get the currently selected identifier
			identifier = (CommPortIdentifier) identifiers.nextElement();

			// if the port is a serial port, add it to the list
			if (identifier.getPortType() == CommPortIdentifier.PORT_SERIAL)
				serialPorts.add(identifier.getName());
		}
		return serialPorts;
	}

	/**
	 * returns the selected Port Name
	 */
	public static String getActualComPort() {
		// "COM2" is used when no "port" property has been stored yet.
		return LogoProperties.instance().getProperty("port", "COM2");
	}

	/**
	 * stores the selected Port in Properties
	 */
	public static void setPortSelection(String portName) {
		if (portName != null) {
			// Nothing happens for a null name or for the port already selected. A change is saved
			// to the properties at once.
			if (!portName.equals(getActualComPort())) {
				// Alt und neuer Port stimmen nicht überein!
				// Modem disconnecten, dann erst ist neuer Port frei.
				if (Modem.isModemConnected()) {
					System.out.println("Disconnect modem as port selection changed.");
					ModemManager.disconnect();
				}
				// The modem is disconnected before the new port is stored, so the new port is
				// already free once the selection is saved.
				LogoProperties.instance().setProperty("port", portName);
				LogoProperties.instance().saveProperties();
			}
		}
	}
}
