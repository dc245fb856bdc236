/*
 * Checks whether a network block's address is already used by another block in the same wiring
 * diagram. A compare string is built from the panel's current input, either the local VM spinners
 * or the remote device panel fields. compareAll then walks the diagram's blocks, skipping blocks
 * that are neither NetworkNodeParameter nor SOutputParameter, blocks with another number prefix,
 * and the block itself. Both strings are normalized by trimAndRemoveLocalProperty before an exact
 * equality test. The first match's number string is returned; otherwise null is returned.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkIOParameterCompareManager {
	
	/**
	 * If the spinners still give the block's stored compare string, the address is unchanged and
	 * null is returned without scanning, so the block never reports itself.
	 */
	public static String checkNetworkBlockParameterForLocalVM(NetworkParameter parameter, EditableNumericSpinner vbSpinner, EditableNumericSpinner bitSpinner) {
		String currentBlockCompareString = getCurrentBlockCompareStringForLocalVM(parameter, vbSpinner, bitSpinner);
		if(parameter.getCompareString().trim().equals(currentBlockCompareString.trim())) {
			return null;
		}
		else {
			//Compare all the other Server\Client blocks to see if the same client has been used
			String duplicateName = compareAll(currentBlockCompareString, parameter);
			return duplicateName;
		}
	}

	private static String getCurrentBlockCompareStringForLocalVM(NetworkParameter parameter,
			EditableNumericSpinner vbSpinner,
			EditableNumericSpinner bitSpinner) {
			// For the NAI and NAQ prefixes the bit spinner is ignored, so VB 12 gives "VW12".
			// Other prefixes use byte and bit, so VB 12 and bit 3 give "V12.3".
			if(parameter.getBlock().getNumberPrefix().equals("NAI")
				|| parameter.getBlock().getNumberPrefix().equals("NAQ")){	
				return "VW" + vbSpinner.getValue();
			}
			return  "V" + vbSpinner.getValue() + "." +  bitSpinner.getValue();
		}

	private static String compareAll(String currentBlockCompareString, NetworkParameter parameter) {
		
		String currentBlockNameNumberString = parameter.getBlock().getNumberString();
		Vector<Block> blocks = parameter.getBlock().getWiringDiagram().getBlocks();
		for(Block block: blocks){
			if(!(block.getParameter() instanceof NetworkNodeParameter) &&
					!(block.getParameter() instanceof SOutputParameter)){
				continue;
			}
			if(!parameter.getBlock().getNumberPrefix().equals(block.getNumberPrefix()) || currentBlockNameNumberString.equals(block.getNumberString())){	
				continue;
			}
			
			String blockcompareString = trimAndRemoveLocalProperty(block.getParameter().getCompareString());
			
			currentBlockCompareString = trimAndRemoveLocalProperty(currentBlockCompareString);
			if(currentBlockCompareString.equals(blockcompareString)) {
				return block.getNumberString();
			}
		}
		return null;
	}
	
	private static String trimAndRemoveLocalProperty(String str) 
	{
		str = str.replaceAll("\n", "").replaceAll(" ", "");
		String regex = "";
		// Example: "TSAP:00.00,02.00" matches this pattern in full and is deleted, leaving the IP,
		// the device type and the address.
		if ((str.indexOf("TSAP:") > -1) && (str.indexOf(",") > -1))//TSAP for remote TSAP
		{
			regex ="TSAP:[0-9]{2}.[0-9]{2},[0-9]{2}.[0-9]{2}";
			str = doMatch(regex, str);
		}
		if ((str.indexOf("TSAP:") > -1) && (str.indexOf(",") > -1))//TSAP for local TSAP
		{
			regex ="TSAP:[0-9]{2}.[0-9]{2},";
			str = doMatch(regex, str);
		}	
		// The pattern chosen here and in the two branches below runs in the doMatch call after
		// them. If no branch applies, the pattern left from an earlier step runs again. An empty
		// pattern leaves the text as it is.
		if ((str.indexOf("TSAP:") > -1) && (str.indexOf(",") == -1))
		{
			regex ="TSAP:[0-9]{2}.[0-9]{2}";
		}
		else if ((str.indexOf("PORT:") > -1) && (str.indexOf(",") > -1))//Modbus TCP
		{
			// With a comma, the port pair is removed together; for example, "PORT:0,502"
			// disappears.
			regex ="PORT:[0-9]{1,4},[0-9]{1,4}";
		}
		else if ((str.indexOf("PORT:") > -1) && (str.indexOf(",") == -1))//Modbus TCP
		{
			regex ="PORT:[0-9]{1,4}";
		}
		str = doMatch(regex, str);
		
		if (str.indexOf("Slave:") > -1) 
		{
			// Rewriting "Slave:" to "IP:" lets a string built for non-Logo8 hardware match one
			// built with the "IP:" label.
			str = str.replace("Slave:", "IP:");
		}

		if (str.startsWith("Modbus_"))
		{
			// Deletes the text between "Modbus_" plus one digit and the first following "UnitID",
			// keeping the UnitID part and everything after it.
			regex ="(?<=Modbus_\\d).*?(?=UnitID)" ;
			str = doMatch(regex, str);
		}
			
		return str;
	}


	private static String doMatch(String regex, String target){
		
		// A pattern shorter than two characters, including the empty one, returns the text
		// unchanged. Otherwise every match is deleted.
		if (regex.length()>1){
			Pattern pat = Pattern.compile(regex);
			Matcher matcher = pat.matcher(target);
			return matcher.replaceAll(""); 
		}
		return target;
		
	}

	/**
	 * There is no shortcut against the stored compare string here; the block itself is excluded
	 * only by its number string inside compareAll.
	 */
	public static String checkNetworkBlockParameterForRemoteDevice(NetworkBlockRemoteDevicePanel devicePanel) {
		
		String currentBlockCompareString = getCurrentBlockCompareString(devicePanel);
		String duplicateName = compareAll(currentBlockCompareString, devicePanel.fParameter);
		return duplicateName;
	}

	/**
	 * The local TSAP and local port are always written as "00.00" and "0", so only the remote
	 * values differ between blocks.
	 */
	private static String getCurrentBlockCompareString(NetworkBlockRemoteDevicePanel devicePanel) {
		
		String ip = devicePanel.fRemoteIP.getIP();
		String deviceType = devicePanel.fDeviceTypeList.getSelectedItem().toString();
        StringBuffer buffer = new StringBuffer("\n");
        
        if(devicePanel.fParameter.getBlock().getHardware() instanceof Logo8){        	
        	// An entered IP writes the IP, then the TSAP or port, then the device type. Otherwise
        	// the remote device's name is written; if reading the device throws, the trace is
        	// printed and the string continues without the name.
        	if (devicePanel.isIPSelected()){
        		buffer.append("IP: " + ip + " \n");
				if (deviceType.equals(Global.MODBUSDEVICE)){
					buffer.append("PORT: 0,"+ devicePanel.fRemotePort.getValue() + " \n");
				}
				else{
					buffer.append("TSAP: 00.00,"+ devicePanel.fRemoteTsap.getText() + " \n");
				}
				buffer.append(deviceType + " \n");
			}else{
				try {
					buffer.append(devicePanel.getRemoteDevice().getName() + "\n");
					if(NetworkBlockUtil.isS7ConnectionModel(deviceType)){
						buffer.append("TSAP: 00.00," + devicePanel.fRemoteTsap.getText() + " \n");
					}else if(deviceType == Global.MODBUSDEVICE){
						buffer.append("PORT: 0,"+ devicePanel.fRemotePort.getValue() + " \n");
					}
				} catch (Exception e) {
					e.printStackTrace();			
				}
			}
        	// Modbus blocks return here, identified by the unit ID, the selected Modbus type and
        	// the address; the block type list is never read for them.
        	if(deviceType == Global.MODBUSDEVICE){
        		
        		int unitId = devicePanel.fRemoteUnitId.getValue();
        		buffer.append("UnitID:" + unitId + "\n");
        		int modAddr = devicePanel.fModbusAddr.getValue();
				String modbusUnitType = devicePanel.fModbusTypeList.getSelectedItem().toString();
				buffer.append(modbusUnitType + ":" + modAddr + "\n");
        		return buffer.toString();
        	}
        	
        	// An out connector value type of 1 gives a word address, so byte 5 gives "VW5", "IW5"
        	// or "DB1.DBW5"; other value types give byte and bit, such as "V5.2". In the I/Q/M
        	// test, | binds tighter than &&, so the S7 check applies to all three types.
        	String curBlockType = devicePanel.fBlockTypeList.getSelectedItem().toString();

        	if ("V".equals(curBlockType)) {
	            if(devicePanel.fParameter.getBlock().getOutConnectorValueType() == 1) {
	            	 buffer.append("VW" + devicePanel.fByteSpinner.getValue());
	            } else {
	            	 buffer.append("V" + devicePanel.fByteSpinner.getValue() + "." +  devicePanel.fBitSpinner.getValue());
	            }  
        	}else if(NetworkBlockUtil.isS7ConnectionModel((String)devicePanel.fDeviceTypeList.getSelectedItem())
					&& "I".equals(curBlockType)
        			| "Q".equals(curBlockType)
					| "M".equals(curBlockType)) {
            	if(devicePanel.fParameter.getBlock().getOutConnectorValueType() == 1) {
           		 	buffer.append(curBlockType + "W" + devicePanel.fByteSpinner.getValue());
           	 	} else {
           	 		buffer.append(curBlockType + devicePanel.fByteSpinner.getValue() + "." +  devicePanel.fBitSpinner.getValue());
           	 	}   			
        	}else if("DB".equals(curBlockType)){
				if(devicePanel.fParameter.getBlock().getOutConnectorValueType() == 1) {
					buffer.append("DB" + devicePanel.fDBSpinner.getValue() + ".DBW" + devicePanel.fDBByteSpinner.getValue());
				} else {
					buffer.append("DB" + devicePanel.fDBSpinner.getValue() + ".DBX" + devicePanel.fDBByteSpinner.getValue() + "." +  devicePanel.fDBBitSpinner.getValue());
				}
			}else {
          		buffer.append(curBlockType + devicePanel.fBlockNumberSpinner.getValue());
        	}
        }else{
        	// Non-Logo8 hardware writes "Slave:" only for a non-empty IP, then the device type or
        	// the device name, then the block type and number.
        	if (devicePanel.isIPSelected()){
        		if(ip !=null && !ip.equals("")){
					buffer.append("Slave: " + ip + " \n");
				}		
				buffer.append(deviceType + " \n");
			}
			else
			{
				try {
					buffer.append(devicePanel.getRemoteDevice().getName() + " \n");
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
			buffer.append(devicePanel.fBlockTypeList.getSelectedItem().toString() + devicePanel.fBlockNumberSpinner.getValue());       	
        }         
        return buffer.toString();
	}
	

}
