/*
 * Decides whether connections between devices may be shown, saved or created, using the S7 and
 * Modbus access flags in each device's wiring diagram drawing properties, and shows warnings when
 * an operation would open those rights. Only devices and hardware that SecurityUtil classifies as
 * security devices are checked, and other cases return true. A pairing counts as Modbus when
 * either end is a ModbusDevice, and then the Modbus flag of one qualifying end decides, taken from
 * the start device when it has one. In other pairings the S7 flags of the qualifying ends are
 * checked. Confirming an OK/Cancel dialog sets the missing flag to true, so later checks pass
 * without asking.
 */
package DE.allevel.ad.logo.util.security;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.AccessControlSettings;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import javax.swing.JOptionPane;

public class SecurityConnectionUtil {

	
	/**
	 * Labels put into warning texts; when both rights apply they are joined as S7/Modbus.
	 */
	private static final String S7_ACCESS_PARAM = "S7";
	private static final String MODBUS_ACCESS_PARAM = "Modbus";
	



	
	
	
	/**
	 * whether the connector can show in the view depends on the config of its device's wiringDiagram.
	 * 
	 * @param deviceIfcFigure
	 * @param isS7
	 * @return
	 */
	public static boolean isEnabelByDevice(DeviceIfcFigure deviceIfcFigure,boolean isS7){
		// A device that is not a security device, or one with no wiring diagram, is always shown;
		// otherwise the flag chosen by isS7 decides.
		DeviceConnector deviceConnector = deviceIfcFigure.getDeviceConnector();
		IEthernetDevice device = deviceConnector.getOwner();
		//the logo must be base after LOGO 8 update1 version, othrwise directly show
		if(!SecurityUtil.isSecurityDevice(device))
			return true;
		if(((LogoDevice)device).getWiringDiagram() == null)		
			return true;		
		if(isS7)
			return ((LogoDevice)device).getWiringDiagram().getDrawingProperties().isS7Access();
		else
			return ((LogoDevice)device).getWiringDiagram().getDrawingProperties().isModbusAccess();		
	}
	
	
	/**
	 * the connector whether available for saving to view data depends on the S7 and Modbus access control of both devices.
	 * @param startConnector 
	 * @param endConnector
	 * @return boolean
	 */
	public static boolean isEnabelConnector(Connector startConnector, Connector endConnector){
		// Missing connectors, and owners that are not DeviceIfcFigure, put no limit on the
		// connector.
		if(startConnector == null || endConnector == null)
			return true;
		Figure startDeviceIfcFigure = startConnector.owner();
		Figure endDeviceIfcFigure = endConnector.owner();
		if(!(startDeviceIfcFigure instanceof DeviceIfcFigure) || !(endDeviceIfcFigure instanceof DeviceIfcFigure))
			return true;
		DeviceConnector startDeviceConnector = ((DeviceIfcFigure)startDeviceIfcFigure).getDeviceConnector();
		DeviceConnector endDeviceConnector = ((DeviceIfcFigure)endDeviceIfcFigure).getDeviceConnector();
		IEthernetDevice startDevice = startDeviceConnector.getOwner();
		IEthernetDevice endDevice = endDeviceConnector.getOwner();
		WiringDiagram sWiringDiagram = null;
		WiringDiagram eWiringDiagram = null;
		
		
		// Diagrams are read only for security devices, so a null diagram below means either the
		// device does not qualify or it has no diagram.
		boolean isStartDeviceAfterLogo8Update1Device = SecurityUtil.isSecurityDevice(startDevice);
		boolean isEndDeviceAfterLogo8Update1Device = SecurityUtil.isSecurityDevice(endDevice);
		if(isStartDeviceAfterLogo8Update1Device)
			sWiringDiagram = ((LogoDevice)startDevice).getWiringDiagram();
		if(isEndDeviceAfterLogo8Update1Device)
			eWiringDiagram = ((LogoDevice)endDevice).getWiringDiagram();
		
		// Modbus pairing: the start diagram's Modbus flag wins when that diagram exists, otherwise
		// the end's flag. For example, a qualifying start with Modbus off returns false whatever
		// the end allows.
		if(isModbusConnectionType(startDevice, endDevice)){
			if(sWiringDiagram != null && isStartDeviceAfterLogo8Update1Device)
				return sWiringDiagram.getDrawingProperties().isModbusAccess();
			else if(eWiringDiagram != null && isEndDeviceAfterLogo8Update1Device)
				return eWiringDiagram.getDrawingProperties().isModbusAccess();
			else
				return true;
		}else{
			// Two qualifying devices: every diagram present must allow S7, so one device with S7
			// off disables the connector, and a missing diagram counts as allowing it.
			if(isStartDeviceAfterLogo8Update1Device && isEndDeviceAfterLogo8Update1Device){
				boolean enable = true;
				if(sWiringDiagram != null)
					enable = sWiringDiagram.getDrawingProperties().isS7Access() && enable;
				if(eWiringDiagram != null)
					enable = eWiringDiagram.getDrawingProperties().isS7Access() && enable;
				return enable;
			}else if(!isStartDeviceAfterLogo8Update1Device && isEndDeviceAfterLogo8Update1Device){				
				if(eWiringDiagram == null)
					return true;
				else
					return eWiringDiagram.getDrawingProperties().isS7Access();
			}else if(isStartDeviceAfterLogo8Update1Device && !isEndDeviceAfterLogo8Update1Device){
				if(sWiringDiagram == null)
					return true;
				else
					return sWiringDiagram.getDrawingProperties().isS7Access();
			}else
				return true;
		}		
	}
	
	
	/**
	 * Save wiringDiagram to bin as file, display the warning message
	 * @param wiringDiagram
	 */
	public static void showSaveAsBinFileS7AndModbusWarning(WiringDiagram wiringDiagram){
		// the logo must be base after LOGO 8 update1 version
		if(!SecurityUtil.isSecurityHardware(wiringDiagram.getHardware()))
			return;
		// Reports any right that is turned on in the diagram, for example both on gives S7/Modbus;
		// with both off no dialog appears. The dialog only informs and changes no flag.
		boolean s7Access = wiringDiagram.getDrawingProperties().isS7Access();
		boolean modbusAccess = wiringDiagram.getDrawingProperties().isModbusAccess();
		//get s7 and modBus access params
		String params = getAccessWarningParam(s7Access, modbusAccess);
		if(params == null)
			return;
		LogoError warning = new LogoError(null,"error.diagram.security.saveAsBins7AndModbusWarning", 
				"Save the circuit diagram as a bin file and update it to BM,which will open the "+params+" access rights of BM!",
				new String[]{params},
				JOptionPane.WARNING_MESSAGE,
				LogoError.OK);
		warning.display();
	}
	
	
	/**
	 * download wiringDiagram to another BM, display the warning message
	 * @param dt
	 * @param wiringDiagram
	 * @throws ExceptionAlreadyHandledException
	 * @throws TransmissionFailedException
	 */
	public static void showDownLoadS7AndModbusWarning(WiringDiagram wiringDiagram, DataTransfer dt)
			throws ExceptionAlreadyHandledException, TransmissionFailedException{
		Hardware remoteHardware = dt.getHardware();
		//LOGO 8 before update1 version
		if(!SecurityUtil.isSecurityHardware(wiringDiagram.getHardware()))
			return;
		// upload or remote BM LOGO 8 before update1 version
		if(SecurityUtil.isSecurityHardware(wiringDiagram.getHardware()) && !SecurityUtil.isSecurityHardware(remoteHardware))
			return;
		
		// Remote access settings are read only after both the diagram's hardware and the remote
		// hardware qualify.
		LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(dt);
		AccessControlSettings accessStatus = logoDataTransferWrapper.getAccessControlSettings();
		boolean s7Access = wiringDiagram.getDrawingProperties().isS7Access();
		boolean modbusAccess = wiringDiagram.getDrawingProperties().isModbusAccess();
		// s7Access and ModbusAccess need to open the corresponding access rights of the remote BM
		String params = getAccessWarningParam(s7Access, modbusAccess, accessStatus.getS7Access().isEnabled(), accessStatus.getModbusAccess().isEnabled());
		// null means the download would open no right that the remote device does not already have
		// enabled.
		if(params == null)
			return;
		LogoError warning = new LogoError(null,"error.diagram.security.downloads7AndModbusWarning", 
				"The downloaded circuit diagram will open "+params+" access rights!",
				new String[]{params},
				JOptionPane.WARNING_MESSAGE,
				LogoError.OK);
		warning.display();
	}
	
	/**
	 * Lists the rights the diagram turns on that the remote device has disabled. Example: with the
	 * diagram allowing both rights and the remote having S7 enabled but Modbus disabled, the
	 * result is "Modbus"; with both disabled on the remote it is "S7/Modbus". It returns null when
	 * the diagram allows neither right, when the remote has both enabled, or for example when the
	 * diagram allows only S7 and the remote already has S7.
	 */
	private static String getAccessWarningParam(boolean isS7Access, boolean isModbusAccess, 
			boolean s7Enable, boolean modbusEnable){
		if(!(isS7Access || isModbusAccess))
			return null;
		if(s7Enable && modbusEnable)
			return null;
		String params = null;
		if(isS7Access && !s7Enable)
			params = S7_ACCESS_PARAM;
		if(isModbusAccess && !modbusEnable)
			if(params == null)
				params = MODBUS_ACCESS_PARAM;
			else
				params = params + "/" + MODBUS_ACCESS_PARAM;
		return params;
	}
	
	/**
	 * Joins the names of the rights that are on: S7, Modbus, S7/Modbus, or null when both are off.
	 */
	private static String getAccessWarningParam(boolean s7Access, boolean modbusAccess){
		String params = null;
		if(s7Access)
			params = S7_ACCESS_PARAM;
		if(modbusAccess)
			if(params == null)
				params = MODBUS_ACCESS_PARAM;
			else
				params = params +"/" +MODBUS_ACCESS_PARAM;
		return params;
	}
	
	
	
	/**
	 *  check if security is needed if connect
	 * @param startConnector
	 * @param endConnector
	 * @return
	 */
	public static boolean showS7AndModbusWarning(DeviceConnector startConnector, 
			DeviceConnector endConnector){
		// Returns true when the connection may go ahead: at once when neither device qualifies,
		// otherwise after any confirmation needed, and false when the user cancels a dialog.
		IEthernetDevice startDevice = startConnector.getOwner();
		IEthernetDevice endDevice = endConnector.getOwner();
		
		boolean isStartDeviceAfterLogo8Update1Device = SecurityUtil.isSecurityDevice(startDevice);
		boolean isEndDeviceAfterLogo8Update1Device = SecurityUtil.isSecurityDevice(endDevice);
		
		if(!(isStartDeviceAfterLogo8Update1Device || isEndDeviceAfterLogo8Update1Device))
			return true;
		//modbus card
		if(isModbusConnectionType(startDevice, endDevice)){
			// For Modbus only one device is asked about, the start one when it qualifies, so a
			// qualifying end is then ignored.
			if(isStartDeviceAfterLogo8Update1Device)
				return showModbusWarning((LogoDevice)startDevice);
			else if(isEndDeviceAfterLogo8Update1Device)
				return showModbusWarning((LogoDevice)endDevice);
		}else{
			// For S7 every qualifying end is checked, and when both ends qualify a single combined
			// dialog covers them.
			if(isStartDeviceAfterLogo8Update1Device && isEndDeviceAfterLogo8Update1Device)
				return showTwoS7Warning((LogoDevice)startDevice, (LogoDevice)endDevice);
			else if(!isStartDeviceAfterLogo8Update1Device && isEndDeviceAfterLogo8Update1Device)
				return showS7Warning((LogoDevice)endDevice);
			else if(isStartDeviceAfterLogo8Update1Device && !isEndDeviceAfterLogo8Update1Device)
				return showS7Warning((LogoDevice)startDevice);
		}
		return true;
	}
	
	/**
	 *  check if security is needed if connect
	 * @param startDevice
	 * @param endDevice
	 * @return
	 */
	public static boolean showS7AndModbusWarning(IEthernetDevice startDevice, IEthernetDevice endDevice){
		// Follows the same branches as the connector overload, but takes the devices directly.
		boolean isStartDeviceAfterLogo8Update1Device = SecurityUtil.isSecurityDevice(startDevice);
		boolean isEndDeviceAfterLogo8Update1Device = SecurityUtil.isSecurityDevice(endDevice);
		
		if(!(isStartDeviceAfterLogo8Update1Device || isEndDeviceAfterLogo8Update1Device))
			return true;
		//modbus card
		if(isModbusConnectionType(startDevice, endDevice)){
			if(isStartDeviceAfterLogo8Update1Device)
				return showModbusWarning((LogoDevice)startDevice);
			else if(isEndDeviceAfterLogo8Update1Device)
				return showModbusWarning((LogoDevice)endDevice);
		}else{
			if(isStartDeviceAfterLogo8Update1Device && isEndDeviceAfterLogo8Update1Device)
				return showTwoS7Warning((LogoDevice)startDevice, (LogoDevice)endDevice);
			else if(!isStartDeviceAfterLogo8Update1Device && isEndDeviceAfterLogo8Update1Device)
				return showS7Warning((LogoDevice)endDevice);
			else if(isStartDeviceAfterLogo8Update1Device && !isEndDeviceAfterLogo8Update1Device)
				return showS7Warning((LogoDevice)startDevice);
		}
		return true;
	}
	
	/**
	 *  check if security is needed for the block's wiring diagram
	 * @param block
	 * @param isModbus true for Modbus, false for S7
	 * @return
	 */
	public static boolean showS7AndModbusWarning(Block block, boolean isModbus){
		// Checks only the block's own diagram; no device is involved, so the warning text gets an
		// empty name.
		WiringDiagram wiringDiagram = block.getWiringDiagram();
		if(!SecurityUtil.isSecurityHardware(wiringDiagram.getHardware()))
			return true;
		if(isModbus)
			return showModbusWarning(wiringDiagram, "");
		else
			return showS7Warning(wiringDiagram, "");
	}
	
	/**
	 *  check if security is needed for the device
	 * @param logoDevice
	 * @param isS7 true for S7, false for Modbus
	 * @return
	 */
	public static boolean showS7AndModbusWarning(LogoDevice logoDevice, boolean isS7){
		// Here isS7 true selects S7, the opposite sense of the Block overload's isModbus flag.
		if(!SecurityUtil.isSecurityDevice(logoDevice))
			return true;
		if(isS7)
			return showS7Warning(logoDevice);
		else
			return showModbusWarning(logoDevice);
	}
	
	/**
	 * A device with no wiring diagram counts as allowing S7. The message names the device that
	 * lacks S7, or both names joined with / when neither has it.
	 */
	private static boolean showTwoS7Warning(LogoDevice startDevice, LogoDevice endDevice){
		boolean startS7Access = startDevice.getWiringDiagram() == null || startDevice.getWiringDiagram().getDrawingProperties().isS7Access();
		boolean endS7Access = endDevice.getWiringDiagram() == null || endDevice.getWiringDiagram().getDrawingProperties().isS7Access();
		String params = "";
		if(startS7Access && endS7Access)
			return true;
		else if(startS7Access && !endS7Access)
			params = endDevice.getName();
		else if(!startS7Access && endS7Access)
			params = startDevice.getName();
		else
			params = startDevice.getName() +"/"+endDevice.getName();
		LogoError warning = new LogoError(null,"error.device.security.S7Warning", 
				"This operation will open "+params+" S7 access rights.If you continue, press 'ok' to confirm!",
				new String[]{params},
				JOptionPane.WARNING_MESSAGE,
				LogoError.OK_CANCEL);
		// display returns 0 for OK; on OK, S7 is turned on in every diagram present, including one
		// that already allowed it, and any other code returns false with no changes.
		int code  = warning.display();
		// press ok
		if(code ==0){
			if(startDevice.getWiringDiagram() != null)
				startDevice.getWiringDiagram().getDrawingProperties().setS7Access(true);
			if(endDevice.getWiringDiagram() != null)
				endDevice.getWiringDiagram().getDrawingProperties().setS7Access(true);
			return true;
		}
		return false;
	}
	
	/**
	 * With no diagram there is nothing to open, so the connection is allowed.
	 */
	private static boolean showS7Warning(LogoDevice logoDevice){
		if(logoDevice.getWiringDiagram() == null)
			return true;
		return showS7Warning(logoDevice.getWiringDiagram(), logoDevice.getName());
	}
	
	
	
	/**
	 * Same as the S7 variant: a device with no diagram is allowed, otherwise its name goes into
	 * the Modbus warning.
	 */
	private static boolean showModbusWarning(LogoDevice logoDevice){
		if(logoDevice.getWiringDiagram() == null)
			return true;
		return showModbusWarning(logoDevice.getWiringDiagram(), logoDevice.getName());
	}
	
	
	/**
	 * Asks only while Modbus access is off; confirming turns it on in the diagram's drawing
	 * properties, so the same check passes next time without a dialog.
	 */
	private static boolean showModbusWarning(WiringDiagram wiringDiagram, String param){
		if(wiringDiagram.getDrawingProperties().isModbusAccess())
			return true;
		LogoError warning = new LogoError(null,"error.device.security.ModbusWarning", 
				"This operation will open "+param+" Modbus access rights.If you continue, press 'ok' to confirm!",
				new String[]{param},
				JOptionPane.WARNING_MESSAGE,
				LogoError.OK_CANCEL);
		int code  = warning.display();
		// press ok
		if(code == 0){
			wiringDiagram.getDrawingProperties().setModbusAccess(true);
			return true;
		}
		return false;
	}	
	
	/**
	 * Works like the Modbus variant but for the S7 flag, with the device name or an empty string
	 * in the message.
	 */
	private static boolean showS7Warning(WiringDiagram wiringDiagram, String param){
		if(wiringDiagram.getDrawingProperties().isS7Access())
			return true;
		LogoError warning = new LogoError(null,"error.device.security.S7Warning", 
				"This operation will open "+param+" S7 access rights.If you continue, press 'ok' to confirm!",
				new String[]{param},
				JOptionPane.WARNING_MESSAGE,
				LogoError.OK_CANCEL);
		int code  = warning.display();
		// press ok
		if(code == 0){
			wiringDiagram.getDrawingProperties().setS7Access(true);
			return true;
		}
		return false;
	}
	
	/**
	 * Either end being a ModbusDevice makes the pairing a Modbus connection, whatever type the
	 * other end has.
	 */
	private static boolean isModbusConnectionType(IEthernetDevice startDevice, IEthernetDevice endDevice){
		if(startDevice instanceof ModbusDevice)
			return true;
		if(endDevice instanceof ModbusDevice)
			return true;
		return false;
	}
}
