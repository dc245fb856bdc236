/*
 * Wraps an open DataTransfer so the application can read and write the settings of a TDE device.
 * Every method builds a LogoRequest named after one command, appends its parameters in a fixed
 * order, writes the request bytes, reads one reply and decodes it with LogoResponse at fixed byte
 * offsets. download and upload move the whole device configuration, while the other methods move
 * one part of it: IP settings, host list, character set, power-on screen or firmware version. A
 * non-OK result code is shown to the user in an error dialog and the method then returns normally.
 * An IOException becomes a TransmissionFailedException, except in getFWVersion.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.HostIPSetting;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.LogoTDEDevice;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;

public class TDEDataTransferWrapper
{
	/**
	 * Assigned only in the constructor, after the device type check passes, so every method here
	 * talks to a device that reported itself as TDE.
	 */
	private DataTransfer dataTransfer = null;

	// Result code definition
	public static final int RESULT_OK = 0x00;

	// Error code definition
	// Read timeout
	public static final int ERROR_READ_TIMEOUT = 0xf4;

	// max available host ip  count
	public static final int MAX_HOST_IP_COUNT = 16;

	/**
	 * Create TDEDataTransferWrapper object on the given data transfer
	 * 
	 * 
	 * @exception ExceptionAlreadyHandledException
	 *            if the connected device is not a TDE device
	 */
	public TDEDataTransferWrapper(DataTransfer dataTransfer) throws ExceptionAlreadyHandledException
	{

		// check whether the connected device is a TDE device
		if (dataTransfer.getDeviceType() != DeviceType.TDE)
		{
			// The error dialog is displayed before the throw, so the exception that reaches the
			// caller has already been reported to the user.
			new LogoError(Application.getInstance().getWindow(),
							"error.wrongDevice",
							"The target device does not match!", 0)
					.display();
			throw new ExceptionAlreadyHandledException();
		}

		// Only reached when the device type is TDE.
		this.dataTransfer = dataTransfer;
	}

	/**
	 * Download the TDE settings to device
	 * 
	 * 
	 * @throws TransmissionFailedException
	 *            exception during transmission
	 */

	public void download(LogoTDEDevice device)
			throws TransmissionFailedException
	{
		// The parameters below are appended in order, and upload reads them back at the same
		// offsets: IP, mask and gateway at 0, 4 and 8, the host slots from 12, then the character
		// set, the flag and the screen memory.
		LogoRequest req = new LogoRequest.Builder("TDDown").build();
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(device.getIpAddress()));
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(device.getMskAddress()));
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(device.getGateway()));
		// Always writes exactly 16 slots: a shorter list is padded with 0, and entries after the
		// sixteenth are never sent.
		for(int i = 0; i < MAX_HOST_IP_COUNT; i++){
			if(i >= device.getHostIPSetting().getAvailableHostIPList().size()){
				req.setDoubleWordParameter(0);
			}else{
				try{
					// formatToInt signals an unparsable address with IllegalArgumentException,
					// which is caught just below so that one bad entry becomes 0 instead of
					// aborting the download.
					req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(device.getHostIPSetting().getAvailableHostIPList().get(i)));
				} catch (IllegalArgumentException exception){
					req.setDoubleWordParameter(0);
				}
			}
		}
		req.setParameter(device.getCharset());
		// Inverted encoding: true is sent as 0 and false as 1, matching how upload and
		// readPowerOnScreen decode it.
		req.setParameter(device.isUseBMPowerOnScreenSetting() ? 0 : 1);
		req.setParameterIntArray(device.getPowerOnScreenMemory().asArray(), 0);
		
		try
		{
			dataTransfer.writeBytes(req.getRequestByte());
			// Exactly one reply is read for each request written, so the next call starts with the
			// stream in step.
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);

			// A non-OK result is only reported in a dialog; the method still returns normally.
			if (resp.getResult() != RESULT_OK)
			{
				// notify operation is failed
				new LogoError(null, "dialog.error.operationfailed",
							"Operation is failed!", 2, 0)
				.display();
				// The error code is printed only when debug output is enabled.
				if (Global.debug) System.out
						.print("Operation is failed! The error code is"
								+ resp.getResult());
			}
		}
		catch (IOException e)
		{
			// Every I/O failure is reported with the read-timeout code, even when the underlying
			// cause was something else.
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}

	}

	/**
	 * Upload the TDE settings from device
	 * 
	 * 
	 * @throws TransmissionFailedException
	 *            exception during transmission
	 */

	public void upload(LogoTDEDevice device)
			throws TransmissionFailedException
	{
		LogoRequest req = new LogoRequest.Builder("TDUp").build();

		try
		{
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);

			// The device object is changed only on an OK result; on failure it keeps its previous
			// settings.
			if (resp.getResult() == RESULT_OK)
			{
				 
				// Each address is a 4-byte int, so IP, mask and gateway sit at offsets 0, 4 and 8.
				String ipAddress = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(0));
				String maskAddress = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(4));
				String gateWayAddress = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(8));
				device.setIpAddress(ipAddress);
				device.setMskAddress(maskAddress);
				// The gateway goes to the network configuration, while download takes it from
				// device.getGateway().
				device.getNetworkConfiguration().setGateWay(gateWayAddress);
				ArrayList<String> iplist = new ArrayList<String>();
				// Host slot i starts at 12 + 4 * i, so slot 0 is at 12 and slot 15 is at 72, and
				// the block ends just before byte 76.
				for(int i = 0; i < MAX_HOST_IP_COUNT ; i++){
					String ip = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(12 + 4 * i));
					if(ip != null && ip != "")iplist.add(ip);
				}
				// A new HostIPSetting replaces the device's old one instead of changing it in
				// place.
				HostIPSetting hostIPSetting = new HostIPSetting();
				hostIPSetting.setAvailableHostIPList(iplist);
				device.setHostIPSetting(hostIPSetting);
				// Bytes 76 and 77 follow directly after the 3 + 16 addresses (19 × 4 = 76 bytes).
				int charSet = resp.getByteFromParameter(76);
				device.setCharset(charSet);
				int useBMSetting = resp.getByteFromParameter(77);
				// 0 means the B&M power-on screen setting is used, the reverse of a plain boolean.
				device.setUseBMPowerOnScreenSetting(useBMSetting == 0);
				// Total number of bytes the power-on screen memory holds, used as the count passed
				// to put.
				int MEMORY_SIZE = device.getPowerOnScreenMemory().size()
						* device.getPowerOnScreenMemory().getBlockSize();
				byte[] parameters = resp.getParameter();
				// Copies parameter bytes 78 up to, but not including, 199, which is 121 bytes.
				byte[] memData = Arrays.copyOfRange(parameters, 78, 199);
				// The memory is reinitialised before the reply data is put into it.
				device.getPowerOnScreenMemory().init();
				device.getPowerOnScreenMemory().put(memData, 0, MEMORY_SIZE);
			}
			else
			{
				// notify operation is failed
				new LogoError(null, "dialog.error.operationfailed",
						"Operation is failed!", 2, 0)
				.display();
				if (Global.debug) System.out
						.print("Operation is failed! The error code is"
								+ resp.getResult());
			}
		}
		catch (IOException e)
		{
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}

	}

	/**
	 * set ip configuration to device
	 * 
	 * @param ipconfig
	 * 			TDE IPConfiguration include ip mask and gateWay
	 * 
	 * @throws TransmissionFailedException
	 *            exception during transmission
	 */
	public void setIPConfig(TCPSettingPanel.IPConfig ipconfig) throws TransmissionFailedException
	{
		LogoRequest req = new LogoRequest.Builder("TDSetIp").build();
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(ipconfig.ip));
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(ipconfig.mask));
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(ipconfig.gateway));
		try
		{
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);

			if (resp.getResult() != RESULT_OK)
			{
				// notify operation is failed
				new LogoError(null, "dialog.error.operationfailed",
							"Operation is failed!", 2, 0)
				.display();
				if (Global.debug) System.out
						.print("Operation is failed! The error code is"
								+ resp.getResult());
			}
		}
		catch (IOException e)
		{

			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}

	}

	/**
	 * get ip configuration from device
	 * 
	 * @return TDE IPConfiguratoin include ip mask and gateWay
	 * 
	 * @throws TransmissionFailedException
	 *            exception during transmission
	 */
	public TCPSettingPanel.IPConfig getIPConfig() throws TransmissionFailedException
	{
		LogoRequest req = new LogoRequest.Builder("TDGetIp").build();
		try
		{
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);

			if (resp.getResult() == RESULT_OK)
			{
				String ip = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(0));
				String mask = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(4));
				String gateway = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(8));
				// Only IP, mask and gateway come from the device; the first and last constructor
				// arguments are left empty.
				TCPSettingPanel.IPConfig ipconfig = new TCPSettingPanel.IPConfig("", ip, mask, gateway, "");
				return ipconfig;
			}
			else
			{
				// notify operation is failed
				new LogoError(null, "dialog.error.operationfailed",
							"Operation is failed!", 2, 0)
				.display();
				if (Global.debug) System.out
						.print("Operation is failed! The error code is"
								+ resp.getResult());
			}
			// null tells the caller the device returned a non-OK result; the error dialog has
			// already been shown.
			return null;
		}
		catch (IOException e)
		{

			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}

	}

	/**
	 * get device firmware version
	 * 
	 * @return String format tde version ,<big version>.<small
	 *         version>.<subversion>
	 * 
	 */
	public String getFWVersion()
	{

		// Remains empty when the result is not OK or the exchange fails, so callers receive ""
		// instead of an exception.
		String version = "";
		LogoRequest req = new LogoRequest.Builder("TDGetVer").build();
		try
		{
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			
			if (resp.getResult() == RESULT_OK)
			{
				byte[] verBytes = resp.getParameter();
				// The last 4 parameter bytes are left out of the string and surrounding whitespace
				// is trimmed.
				version = new String(verBytes,0,verBytes.length-4).trim();
				String[] strs = version.split("\\.");
				version = strs[0]+"."+strs[1]+"."+strs[2];
			}
			else
			{
				// notify operation is failed
				new LogoError(null, "dialog.error.operationfailed",
							"Operation is failed!", 2, 0)
				.display();
				if (Global.debug) System.out
						.print("Operation is failed! The error code is"
								+ resp.getResult());
			}
		}
		catch (IOException e)
		{
			// Unlike the other methods, an I/O failure here is only printed, and the empty version
			// is returned.
			e.printStackTrace();
		}
		return version;

	}
	
	/**
	 * get device host ip setting
	 * 
	 * @return HostIPSetting contain available host ip list
	 * 
	 * @throws TransmissionFailedException
	 *            exception during transmission
	 */
	public HostIPSetting getHostIPSetting() throws TransmissionFailedException
	{
		LogoRequest req = new LogoRequest.Builder("TDGetHost").build();
		try
		{
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);

			if (resp.getResult() == RESULT_OK)
			{
				ArrayList<String> iplist = new ArrayList<String>();
				for(int i = 0; i < MAX_HOST_IP_COUNT ; i++){
					// Unlike the upload reply, the host slots here start at offset 0, so slot i is
					// at 4 * i.
					String ip = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(4 * i));
					if(ip != null && ip != "")iplist.add(ip);
				}
				HostIPSetting ipSetting = new HostIPSetting();
				ipSetting.setAvailableHostIPList(iplist);
				return ipSetting;
			}
			else
			{
				// notify operation is failed
				new LogoError(null, "dialog.error.operationfailed",
							"Operation is failed!", 2, 0)
				.display();
				if (Global.debug) System.out
						.print("Operation is failed! The error code is"
								+ resp.getResult());
			}
			// null is returned for a non-OK result, after the dialog has been shown.
			return null;
		}
		catch (IOException e)
		{

			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}

	}
	
	/**
	 * set device host ip setting
	 * 
	 * @param hostIPSetting
	 * 			HostIPSetting contain available host ip list
	 * 
	 * @throws TransmissionFailedException
	 *            exception during transmission
	 */
	public void setHostIPSetting(HostIPSetting hostIPSetting) throws TransmissionFailedException
	{
		LogoRequest req = new LogoRequest.Builder("TDSetHost").build();
		// Same padding as download: always 16 slots, with 0 for missing or unparsable entries.
		for(int i = 0; i < MAX_HOST_IP_COUNT; i++){
			if(i >= hostIPSetting.getAvailableHostIPList().size()){
				req.setDoubleWordParameter(0);
			}else{ 
				try{
					req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(hostIPSetting.getAvailableHostIPList().get(i)));
				} catch (IllegalArgumentException exception){
					req.setDoubleWordParameter(0);
				}
			}
		}
		try
		{
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			
			// Nothing further is needed on success; only the failure branch does any work.
			if (resp.getResult() == RESULT_OK)
			{
				
			}
			else
			{
				// notify operation is failed
				new LogoError(null, "dialog.error.operationfailed",
							"Operation is failed!", 2, 0)
				.display();
				if (Global.debug) System.out
						.print("Operation is failed! The error code is"
								+ resp.getResult());
			}
		}
		catch (IOException e)
		{

			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}

	}
	
	/**
	 * set message text char set
	 * 
	 * @param charSet
	 * 			the char set value
	 * 
	 * @throws TransmissionFailedException
	 *            exception during transmission
	 */
	public void setMessageTextCharSet(int charSet) throws TransmissionFailedException
	{
		LogoRequest req = new LogoRequest.Builder("TDSetMsgCfg").build();
		// The character set is the only parameter of this request.
		req.setParameter(charSet);
		
		try
		{
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			
			if (resp.getResult() == RESULT_OK)
			{
				
			}
			else
			{
				// notify operation is failed
				new LogoError(null, "dialog.error.operationfailed",
							"Operation is failed!", 2, 0)
				.display();
				if (Global.debug) System.out
						.print("Operation is failed! The error code is"
								+ resp.getResult());
			}
		}
		catch (IOException e)
		{

			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}

	}
	
	/**
	 * get message text char set from device, 0 if the operation failed
	 * 
	 * @throws TransmissionFailedException
	 *            exception during transmission
	 * @return charSet
	 * 			the char set value
	 */
	public int getMessageTextCharSet() throws TransmissionFailedException
	{
		LogoRequest req = new LogoRequest.Builder("TDGetMsgCfg").build();
		
		try
		{
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			
			if (resp.getResult() == RESULT_OK)
			{
				// The character set is the first byte of the reply parameters.
				int result = resp.getByteFromParameter(0);
				return result;
			}
			else
			{
				// notify operation is failed
				new LogoError(null, "dialog.error.operationfailed",
							"Operation is failed!", 2, 0)
				.display();
				if (Global.debug) System.out
						.print("Operation is failed! The error code is"
								+ resp.getResult());
			}
		}
		catch (IOException e)
		{

			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
		// Reached only after a non-OK result, so 0 is also what a failure returns.
		return 0;
	}
	
	/**
	 * set power on screen to device
	 * 
	 * @param memory
	 * 			PowerOnScreen memory setting.
	 * @param useBMSetting
	 * 			use b&m power on screen setting
	 * 
	 * @throws TransmissionFailedException
	 *            exception during transmission
	 */
	public void setPowerOnScreen(Memory memory, boolean useBMSetting) throws TransmissionFailedException
	{
		// Each memory value is cast to byte, which keeps only its low 8 bits; for example 300 is
		// sent as 44.
		int[] memData = memory.asArray();
		byte[] byteData = new byte[memData.length];
		for(int i = 0 ; i < memData.length; i++){
			byteData[i] = (byte)memData[i];
		}
		LogoRequest req = new LogoRequest.Builder("TDSetScreen").build();
		// The flag comes first and the screen bytes follow, the same layout readPowerOnScreen
		// expects in the reply.
		req.setParameter(useBMSetting ? 0 : 1);
		req.setByteArrayParameter(byteData);
		
		try
		{
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);

			if (resp.getResult() != RESULT_OK)
			{
				// notify operation is failed
				new LogoError(null, "dialog.error.operationfailed",
							"Operation is failed!", 2, 0)
				.display();
				if (Global.debug) System.out
						.print("Operation is failed! The error code is"
								+ resp.getResult());
			}
		}
		catch (IOException e)
		{
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	
	}
	
	/**
	 * read power on screen from device
	 * 
	 * @param memory
	 * 			PowerOnScreen memory setting.
	 * 
	 * @return the memory and whether the b&m power on screen setting is used
	 * 
	 * @throws TransmissionFailedException
	 *            exception during transmission
	 */
	public AbstractMap.SimpleEntry<Memory, Boolean> readPowerOnScreen(Memory memory) throws TransmissionFailedException
	{
		// The entry holds the caller's own Memory object, which is filled in place, and defaults
		// to true until a reply says otherwise.
		AbstractMap.SimpleEntry<Memory, Boolean> result = new  AbstractMap.SimpleEntry<Memory, Boolean>(memory, true);
		int MEMORY_SIZE = memory.size()
				* memory.getBlockSize();
		// A reply is accepted only when its length equals this sum; for example a memory of 10
		// blocks of 8 bytes gives 13 + 4 + 80 = 97.
		int RESPONSE_LEN = 13 + 4 + MEMORY_SIZE;
		// The memory is initialised before the request, so after a failure the caller gets the
		// initialised memory and the default true flag.
		memory.init();
	
		LogoRequest req = new LogoRequest.Builder("TDGetScreen").build();
		
		try
		{
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);

			// A reply of unexpected length is treated like a failed result, even when its result
			// code is OK.
			if (resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK)
			{
				byte[] memData = resp.getParameter();
				// Parameter byte 0 is the flag, and 0 means the B&M setting is used.
				result.setValue(memData[0] == 0);
				// The screen data starts after the flag byte, at offset 1.
				memory.put(memData, 1, MEMORY_SIZE);
			}
			else
			{
				// notify operation is failed
				new LogoError(null, "dialog.error.operationfailed",
							"Operation is failed!", 2, 0)
				.display();
				if (Global.debug) System.out
						.print("Operation is failed! The error code is"
								+ resp.getResult());
			}
			// The entry is returned on failure too, holding the defaults set before the request.
			return result;
		}
		catch (IOException e)
		{

			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}
	
}
