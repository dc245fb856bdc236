/*
 * Wraps a DataTransfer link to a LOGO! TDE device and turns each device operation into one
 * request/response exchange: build a LogoRequest from a command name and parameters, write its
 * bytes, read the reply into a LogoResponse, then check the result code. Download and upload move
 * a whole LogoTDEDevice (addresses, 16 host slots, charset, power-on screen); the other methods
 * read or write one part of it. A non-OK result shows a warning dialog and the method returns
 * null, 0 or nothing, while an IOException becomes a TransmissionFailedException carrying
 * ERROR_READ_TIMEOUT. The wrapped DataTransfer is the only shared state, and the certificate
 * methods pass it on to CertificateDataTransferUtils.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.HostIPSetting;
import DE.allevel.ad.logo.model.UserProfile;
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
import javax.swing.JOptionPane;

public class TDEDataTransferWrapper {	
	/**
	 * Result code the device sends back for success; every response is compared against it.
	 */
	public final static int RESULT_OK = 0x00;
	/**
	 * Code placed in every TransmissionFailedException this class throws, whatever IOException
	 * caused it.
	 */
	public final static int ERROR_READ_TIMEOUT = 0xF4;
	/**
	 * Number of host IP slots sent and read in every host list exchange, so request and response
	 * layouts stay fixed in size.
	 */
	public final static int MAX_HOST_IP_COUNT = 16;
	
	/**
	 * Set once by the constructor and used by every method, so every exchange here goes over the
	 * same link.
	 */
	private DataTransfer dataTransfer = null;
	/**
	 * The error dialog is shown before ExceptionAlreadyHandledException is thrown, so callers
	 * should not report the wrong device again; a non-TDE transfer is never stored.
	 */
	public TDEDataTransferWrapper(DataTransfer dataTransfer) throws ExceptionAlreadyHandledException {		
		if (dataTransfer.getDeviceType() != DeviceType.TDE) {
			new LogoError(Application.getInstance().getWindow(), "error.wrongDevice", "The target device does not match!", JOptionPane.ERROR_MESSAGE).display();
			throw new ExceptionAlreadyHandledException();
		}
		this.dataTransfer = dataTransfer;
	}
	
	/**
	 * Parameters go in the order IP, mask, gateway, 16 host slots, charset, screen flag, screen
	 * memory, which matches the offsets upload reads. Success and failure are both reported by
	 * dialog, not by return value.
	 */
	public void download(LogoTDEDevice device) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("TDDown").build();
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(device.getIpAddress()));
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(device.getMskAddress()));
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(device.getGateway()));
		
		// Every slot is filled so the request is always 16 double words long here: with 3 hosts,
		// slots 0 to 2 carry those addresses and slots 3 to 15 carry 0.
		for (int i = 0; i < MAX_HOST_IP_COUNT; i++) {
			if (i >= device.getHostIPSetting().getAvailableHostIPList().size()) {
				req.setDoubleWordParameter(0);
			} else {
				try {
					req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(device.getHostIPSetting().getAvailableHostIPList().get(i)));
				} catch (IllegalArgumentException exception) {
					// An address formatToInt rejects is sent as 0 in its slot instead of aborting
					// the whole download.
					req.setDoubleWordParameter(0);
				}
			}
		}
		
		req.setParameter(device.getCharset());
		// 0: use the power-on screen of the base module, 1: use the TDE's own
		req.setParameter(device.isUseBMPowerOnScreenSetting() ? 0 : 1);
		// The screen memory ints are added from index 0 as the last parameter, after the flag.
		req.setParameterIntArray(device.getPowerOnScreenMemory().asArray(), 0); 
		
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
			else{
				//download logo tde successfully.  
				new LogoError(null, "dialog.info.downloadTDE.successfully", "Download LOGO! TDE successfully.", JOptionPane.INFORMATION_MESSAGE, LogoError.OK).display();
			}	
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}		
	}
	
	/**
	 * Writes the reply straight into the given device; on a non-OK result the device is left
	 * unchanged and only a dialog is shown.
	 */
	public void upload(LogoTDEDevice device) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("TDUp").build();
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() == RESULT_OK) {
				// IP, mask and gateway sit at offsets 0, 4 and 8, four bytes each, as download
				// sends them.
				String ipAddress = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(0));
				String maskAddress = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(4));
				String gateWayAddress = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(8));
				device.setIpAddress(ipAddress);
				device.setMskAddress(maskAddress);
				// The gateway goes through the network configuration rather than a direct setter
				// on the device.
				device.getNetworkConfiguration().setGateWay(gateWayAddress);
				
				ArrayList<String> iplist = new ArrayList<String>();
				// Host slot i is read at 12 + i*4, so slot 0 is at 12 and slot 15 at 72, ending at
				// 75 (0x4B) just before the charset byte.
				for (int i = 0; i < MAX_HOST_IP_COUNT; i++) {
					String ip = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(12 + i * 4));
					// Slots whose text formatToString returns as null are left out, so the list
					// can hold fewer than 16 entries.
					if (ip != null && ip != "") {
						iplist.add(ip);
					}
				}
				// A new HostIPSetting replaces the device's existing one rather than editing it.
				HostIPSetting hostIPSetting = new HostIPSetting();
				hostIPSetting.setAvailableHostIPList(iplist);
				device.setHostIPSetting(hostIPSetting);
				
				int charSet = resp.getByteFromParameter(0x4C);
				device.setCharset(charSet);
				int useBMSetting = resp.getByteFromParameter(0x4D);
				// The flag is the inverse of what download sends: byte 0 means the base module's
				// screen is used.
				device.setUseBMPowerOnScreenSetting(useBMSetting == 0);
				// Bytes the device's screen memory expects, blocks times block size.
				final int MEMORY_SIZE = device.getPowerOnScreenMemory().size() * device.getPowerOnScreenMemory().getBlockSize();
				byte[] parameters = resp.getParameter();
				// Copies bytes from 0x4E (78) up to but not including 199, which is 121 bytes
				// taken from the raw parameter array.
				byte[] memData = Arrays.copyOfRange(parameters, 0x4E, 199);
				// Memory is reset before the new data is written, so nothing from the previous
				// screen remains.
				device.getPowerOnScreenMemory().init();
				device.getPowerOnScreenMemory().put(memData, 0, MEMORY_SIZE);
			} else {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}		
	}
	
	/**
	 * Only IP, mask and gateway are sent, as three double words in that order; host slots are not
	 * touched.
	 */
	public void setIPConfig(TCPSettingPanel.IPConfig ipconfig) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("TDSetIp").build();
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(ipconfig.ip));
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(ipconfig.mask));
		req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(ipconfig.gateway));
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}		
	}
	
	/**
	 * Reads the same three addresses at offsets 0, 4 and 8; returns null when the result is not
	 * OK.
	 */
	public TCPSettingPanel.IPConfig getIPConfig() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("TDGetIp").build();
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() == RESULT_OK) {
				String ip = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(0));
				String mask = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(4));
				String gateway = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(8));
				// Only IP, mask and gateway are filled; the first and last arguments are empty
				// strings.
				TCPSettingPanel.IPConfig ipconfig = new TCPSettingPanel.IPConfig("", ip, mask, gateway, "");
				return ipconfig;
			} else {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}		
		
		return null;
	}
	
	/**
	 * Unlike the other exchanges it never throws: an IOException is printed and an empty string
	 * returned, and a non-OK result also returns "".
	 */
	public String getFWVersion() {
		String version = "";
		LogoRequest req = new LogoRequest.Builder("TDGetVer").build();
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() == RESULT_OK) {
				byte[] verBytes = resp.getParameter();
				// The last four bytes of the parameter are left out of the text before trimming.
				version = new String(verBytes, 0, verBytes.length - 4).trim();
				String[] strs = version.split("\\.");
				version = strs[0] + "." + strs[1] + "." + strs[2];
			} else {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Host slot i sits at i*4 here, since this reply carries only the 16 host addresses without
	 * the leading IP, mask and gateway seen in upload.
	 */
	public HostIPSetting getHostIPSetting() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("TDGetHost").build();
		
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() == RESULT_OK) {
				ArrayList<String> iplist = new ArrayList<String>();
				for (int i = 0; i < MAX_HOST_IP_COUNT; i++) {
					String ip = IPV4Utils.getInstance().formatToString(resp.getIntFromParameter(i * 4));
					if (ip != null && ip != "") {
						iplist.add(ip);
					}
				}
				HostIPSetting ipSetting = new HostIPSetting();
				ipSetting.setAvailableHostIPList(iplist);
				return ipSetting;
			} else {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}		
		return null;
	}
	
	/**
	 * Same 16-slot layout as download, with missing or rejected entries sent as 0, but without
	 * addresses, charset or screen.
	 */
	public void setHostIPSetting(HostIPSetting hostIPSetting) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("TDSetHost").build();
		for (int i = 0; i < MAX_HOST_IP_COUNT; i++) {
			if (i >= hostIPSetting.getAvailableHostIPList().size()) {
				req.setDoubleWordParameter(0);
			} else {
				try {
					req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(hostIPSetting.getAvailableHostIPList().get(i)));
				} catch (IllegalArgumentException exception) {
					req.setDoubleWordParameter(0);
				}
			}
		}
		
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}		
	}

	public void setMessageTextCharSet(int charSet) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("TDSetMsgCfg").build();
		// The charset is the only parameter of this request.
		req.setParameter(charSet);
		
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}
	
	/**
	 * Returns 0 both on a non-OK result and when the device reports charset 0.
	 */
	public int getMessageTextCharSet() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("TDGetMsgCfg").build();
		
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() == RESULT_OK) {
				return resp.getByteFromParameter(0);
			} else {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
		return 0;
	}
	
	/**
	 * Unlike download, the memory ints are narrowed to bytes first, keeping only the low 8 bits
	 * each, so 0x1FF is sent as 0xFF.
	 */
	public void setPowerOnScreen(Memory memory, boolean useBMSetting) throws TransmissionFailedException {
		int[] memData = memory.asArray();
		byte[] byteData = new byte[memData.length];
		for (int i = 0; i < memData.length; i++) {
			byteData[i] = (byte)memData[i];
		}
		
		LogoRequest req = new LogoRequest.Builder("TDSetScreen").build();
		// Same flag meaning as in download: 0 for the base module's screen, 1 for the TDE's own;
		// it precedes the screen bytes.
		req.setParameter(useBMSetting ? 0 : 1);
		req.setByteArrayParameter(byteData);
		
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}
	
	/**
	 * Returns the same Memory object it was given, filled in place, paired with the screen flag.
	 */
	public AbstractMap.SimpleEntry<Memory , Boolean> readPowerOnScreen(Memory memory) throws TransmissionFailedException {
		// The Boolean tells whether the power-on screen of the base module is used.
		AbstractMap.SimpleEntry<Memory , Boolean> result = new AbstractMap.SimpleEntry<Memory , Boolean>(memory , true);
		
		final int MEMORY_SIZE = memory.size() * memory.getBlockSize();
		// Expected reply length: 17 plus the memory bytes, so a memory of 4 blocks of 8 bytes
		// needs a length of 49.
		int RESPONSE_LEN = 1 + 16 + MEMORY_SIZE;
		
		// Memory is reset before sending, so after a failed or short reply it holds initial data,
		// not the previous screen.
		memory.init();
		LogoRequest req = new LogoRequest.Builder("TDGetScreen").build();
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			// A reply of the wrong length is treated like a non-OK result and shown as a failure.
			if(resp.getLength() == RESPONSE_LEN && resp.getResult() ==RESULT_OK){
				byte[] memData = resp.getParameter();
				// Byte 0 holds the flag (0 means base module screen) and screen data starts at
				// byte 1.
				result.setValue(memData[0] == 0);
				memory.put(memData, 1, MEMORY_SIZE);				
			}
			else{
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}		
		return result;
	}	
	
	/**
	 * The raw parameter bytes are handed to UserProfile.load; returns null on a non-OK result.
	 */
	public UserProfile getRemoteUserProfile() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("TDGetPrfl").build();
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() == RESULT_OK) {
				return UserProfile.load(resp.getParameter());
			} else {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}		
		return null;
	}
	
	public void setRemoteUserProfile(UserProfile userProfile) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("TDSetPrfl").build();
		// The profile's byte form is the sole parameter, sent as given.
		req.setByteArrayParameter(userProfile.getBytes());
		try {
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				new LogoError(null, "dialog.error.operationfailed", "Operation is failed!", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				if (Global.debug) System.out.print("Operation is failed! The error code is" + resp.getResult());
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}		
	}
	
	/**
	 * Unlike the others it shows no dialog and returns the device's result code, or -99 when the
	 * reply length is not 16, so callers must check the value themselves.
	 */
	public int factoryRest() throws TransmissionFailedException {
		int result = -99;
		int RESPON_LEN = 9 + 7;  
		try {
			// This request sets the sync-call, need-return and request flags explicitly, where
			// every other request here uses the builder defaults.
			LogoRequest req = new LogoRequest
					.Builder("TDReset")
					.syncCallFlg((byte) 1)
					.needReturnFlg((byte)1)
					.requestFlg((byte)1)
					.build();
			
			dataTransfer.writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(dataTransfer.readBytes(), true);
			
			if(resp.getLength() == RESPON_LEN){
				result = resp.getResult();
			}		
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}	
		return result;		
	}	
	
	/**
	 * Each certificate method passes this wrapper's DataTransfer to CertificateDataTransferUtils
	 * and returns its result unchanged.
	 */
	public byte[] uploadCertificate(int startIndex, int length, int certType) throws TransmissionFailedException {
		return CertificateDataTransferUtils.uploadCertificate(dataTransfer, startIndex, length, certType);
	}
	public boolean startUpdateCertificateToBM(int certType) throws TransmissionFailedException {
		return CertificateDataTransferUtils.startUpdateCertificateToBM(dataTransfer, certType);
	}
	
	public void continueUpdateCertificateToBM(byte[] certificate, int certType, int startIndex) throws TransmissionFailedException {
		CertificateDataTransferUtils.continueUpdateCertificateToBM(dataTransfer, certificate, certType, startIndex);
	}
	
	public boolean finishUpdateCertificateToBM(byte[] signature, int certType) throws TransmissionFailedException {
		return CertificateDataTransferUtils.finishUpdateCertificateToBM(dataTransfer, signature, certType);
	}
}
