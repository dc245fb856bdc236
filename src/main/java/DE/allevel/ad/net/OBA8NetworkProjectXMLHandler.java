/*
 * Stores and loads network projects in the Logo8 format by overriding parts of the shared XML
 * handler. It tags the root with lscVersion "Logo8", which the proxy maps back to this handler on
 * load. It refuses to save projects that hold certain newer device types, writes a fixed
 * connection line type, and colors lines by editability alone.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.LineConnection;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.Logo8Update2Device;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.persistence.DeviceNotSupportException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class OBA8NetworkProjectXMLHandler extends AbstractNetworkProjectXMLHandler {
	@Override
	protected void storeProjectVersion(Element networkProjectRoot) {
		// This value is what makes a later load select this handler again.
		networkProjectRoot.addAttribute("lscVersion", "Logo8");		
	}
	
	/**
	 * This method is overridden because oba8 only supports oba8 devices, so an exception
	 * is thrown when a Logo8Update1, Modbus or Logo8Update2 device is found.
	 */
	@Override
	protected List<EthernetDevice> getAllDevices( NetworkModel networkProject ) throws Exception{
		List<EthernetDevice> allDevices = new ArrayList<EthernetDevice>( );
		List<EthernetDevice> projectDevices = networkProject.getInProjectDeviceList( );
		if( projectDevices != null && projectDevices.isEmpty( ) == false ){
			// The first unsupported device aborts the save before any device is collected, and the
			// second argument of each Language.getString call is a default English message.
			for( EthernetDevice device : projectDevices ){
				if( device instanceof Logo8Update1Device || device instanceof ModbusDevice ){
					throw new DeviceNotSupportException( Language.getString( "error.project.save.deviceNotSupport", 
																			 "LNP doesn't support Logo8.1 and Modbus compatible device, please save as the project with MNP type" ) );
					
				}else if( device instanceof Logo8Update2Device ){
					throw new DeviceNotSupportException( Language.getString( "error.project.save.LNPdeviceNotSupportSNP", 
																			 "LNP doesn't support Logo8.3.0 device, please save as the project with SNP type" ) );
				}
			}
		}
		// Reached only after every in-project device has passed the check, and then delegates to
		// the base collection.
		allDevices = super.getAllDevices( networkProject );
		return allDevices;
	}
	
	@Override
	protected void storeConnectionLineType(Element figureElement, FixedElbowConnectionNet connectionLine) {
		figureElement.addAttribute( "type", "51" );
	}
	
	@Override
	protected void loadNetLineColor( LineConnection connectionLine, String lineType, boolean isEditable ) {
		// The lineType argument is not used here: editable lines get the default net color and all
		// others are gray.
		connectionLine.setFrameColor( isEditable ? FixedElbowConnectionNet.DEFAULT_COLOR : Color.GRAY );
	}
	
}
