/*
 * Talks to a device over one TCP socket using the frames of LogoRequest and LogoResponse. Almost
 * every operation writes one request with writeBytes and then reads exactly one reply with
 * readBytes; the reply's result code and length decide success, so calls on one instance must not
 * overlap. openConnection chooses a local address and creates the instance, whose constructor
 * opens the socket, hands its streams to the inherited fInputStream and fOutputStream, and
 * registers itself as cPort. rebuildConnection reopens the connection with the same target and
 * binding. Program download and upload, data log and data table transfers loop over chunks keyed
 * by offset.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.model.NTPConfig;
import DE.allevel.ad.logo.model.email.EmailSMTPSettings;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Logo8Update1;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.IpUtil;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoMath;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageUnicodeMemory_V8;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.dipmgr.NetworkAdapterInfoBase;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

public class TcpLogo8DataTransfer extends DataTransfer {

	/**
	 * Set by the constructors and by rebuildConnection, and cleared by closePort. toString and
	 * getRemoteAddress use it unchecked, so they need an open connection.
	 */
	Socket fSocket = null;

	public static final int RESULT_OK = 0;

	/**
	 * getDeviceType answers DeviceType.BM instead of failing when the device returns either of
	 * these two result codes.
	 */
	public static final int RESULT_NO_SERVICE_0BA8 = -101;

	public static final int RESULT_NO_SERVICE_0BA81_LATER = -1151;

	/**
	 * Accepted alongside RESULT_OK by the upload and data log reads. uploadDataLogData also
	 * compares the CheckDL status with it and ends its loop on it.
	 */
	public static final int RESULT_UPLOAD_COMPLETE = 0x02;
	
	/**
	 * 15 × 1000 ms, applied as the socket timeout for every blocking read.
	 */
	public static final int TCP_SOTIMEOUT = (15) * (1000);
	public static final int DATALOG_PACKET_SIZE = 500;

	/**
	 * Largest parameter block that sendCommandAndData puts into a single frame.
	 */
	public static final int MAX_TRANSFER_SIZE = 256;
	/**
	 * Target address, port and local binding are kept so rebuildConnection can connect the same
	 * way. fBindingIP stays null when the socket was not bound.
	 */
	private InetAddress fCurrentAddress;
	private int fCurrentPort = Global.TCP_IP_PORT_LOGO8;
	private	String fBindingIP;

	public static DataTransfer openConnection(String ipAddress, String mask, int portNr, boolean showError, boolean ignoreDevice, int indexOffset) throws ExceptionAlreadyHandledException {
		DataTransfer dt = null;
		// A port of 0 or below selects 10005.
		int dstPort = portNr <= 0 ? 10005 : portNr;
		InetAddress destinationIP;
		try {
			// A name that cannot be resolved ends the attempt at once with an
			// ExceptionAlreadyHandledException that has no message.
			destinationIP = InetAddress.getByName(ipAddress);
		} catch (IOException e) {
			throw new ExceptionAlreadyHandledException();
		}
		NetworkAdapterInfoBase adapter = Application.getInstance().getCurrentUsedNetworkAdapterInfo();
		String tryingAddr = "";
		// With no current adapter the operating system picks the local address; otherwise the
		// socket is bound to one of the adapter's addresses.
		if (adapter == null) {
			try {
				dt = new TcpLogo8DataTransfer(destinationIP, dstPort);
			} catch (IOException e) {
				throw new ExceptionAlreadyHandledException("connect-fail-again");
			}
		} else {
			List<String> tempBindAddrs = null;
			try {
				// The flag passed is indexOffset == 0. If the lookup fails, the list stays null
				// and the next check reports "connect-fail-again".
				tempBindAddrs = adapter.getIpaddrs(indexOffset==0);
			} catch (IOException e1) {
				if(Global.debug)
					e1.printStackTrace();
			}
			// indexOffset selects the local address to try. Once it reaches the list size nothing
			// is left to try.
			if (tempBindAddrs == null || indexOffset >= tempBindAddrs.size()) {
				throw new ExceptionAlreadyHandledException("connect-fail-again");
			}

			tryingAddr = getLocalIPAddress(tempBindAddrs, ipAddress, mask);
			if (tryingAddr == null) {
				tryingAddr = tempBindAddrs.get(indexOffset);
			}
			try {
				InetAddress localIP = InetAddress.getByName(tryingAddr);
				// Connect failures of any kind, including a 6000 ms connect timeout, are reported
				// as "connect-fail-again".
				dt = new TcpLogo8DataTransfer(destinationIP, dstPort, localIP);
			} catch (IOException e) {
				throw new ExceptionAlreadyHandledException("connect-fail-again");
			}		
		}
		// Set only after a connection succeeded.
		dt.setShowErrorDialog(showError);
		return dt;
	}

	
	private static String getLocalIPAddress(List<String> tempBindAddrs, String remoteIP, String remoteMask) {
		String result = null;
		int dstAddr = IPV4Utils.getInstance().formatToInt(remoteIP);
		int mask = 0xffffff00;
		if (!Util.isEmptyString(remoteMask))
			mask = IPV4Utils.getInstance().formatToInt(remoteMask);
		int size = tempBindAddrs.size();
		for (int i = 0; i < size; i++) {
			int srcAddr = IPV4Utils.getInstance().formatToInt(tempBindAddrs.get(i));
			// 判断是否在同一个网段
			if ((srcAddr & mask) == (dstAddr & mask)) {
				result = tempBindAddrs.get(i);
				break;
			}
		}
		return result;
	}


	/**
	 * Opens nothing and leaves fSocket null.
	 */
	protected TcpLogo8DataTransfer() {
	}
	
	/**
	 * No local binding: fBindingIP stays null, so rebuildConnection lets the operating system
	 * choose again.
	 */
	protected TcpLogo8DataTransfer(InetAddress destinationIP, int socketNr) throws IOException {
		fCurrentAddress = destinationIP;
		fCurrentPort = socketNr;
		fSocket = new Socket();
		fSocket.connect(new InetSocketAddress(destinationIP, socketNr), 6000);
		// Nagle's algorithm stays on; each read then blocks for at most TCP_SOTIMEOUT.
		fSocket.setTcpNoDelay(false);
		fSocket.setSoTimeout(TCP_SOTIMEOUT);

		fInputStream = fSocket.getInputStream();
		fOutputStream = fSocket.getOutputStream();

		// Registers this instance as the inherited cPort; rebuildConnection closes cPort when
		// reConnect fails.
		cPort = this;
	}
	
	protected TcpLogo8DataTransfer(InetAddress destinationIP, int socketNr, InetAddress localIP) throws IOException {
		fCurrentAddress = destinationIP;
		fCurrentPort = socketNr;
		// Kept as text so rebuildConnection can bind to the same address.
		fBindingIP = localIP.getHostAddress();
		fSocket = new Socket();
		// Port 0 lets the operating system choose the local port; only the local address is fixed.
		fSocket.bind(new InetSocketAddress(localIP, 0));
		fSocket.connect(new InetSocketAddress(destinationIP, socketNr), 6000);
		fSocket.setTcpNoDelay(false);
		fSocket.setSoTimeout(TCP_SOTIMEOUT);

		fInputStream = fSocket.getInputStream();
		fOutputStream = fSocket.getOutputStream();

		cPort = this;
	}

	@Override
	public void closePort() {
		// A second call does nothing because fSocket is null after the first. Close errors are
		// swallowed, and finally clears fSocket even when a stream close throws.
		if (fSocket != null) {
			try {
				fInputStream.close();
				fOutputStream.close();
				fSocket.close();
			} catch (Exception e) {

			} finally {
				fSocket = null;
			}
		}
	}

	@Override
	public String toString() {
		return fSocket.getInetAddress().getHostAddress() + ":" + 10005;
	}

	@Override
	protected void resetInternalWait() {
		// DO NOTHING;
	}

	@Override
	protected int getReadByteRetryTimes() {
		return 3;
	}

	@Override
	public void rebuildConnection() throws ExceptionAlreadyHandledException {
		try {
			// The old socket is closed before a new one is made.
			closePort();
			fSocket = new Socket();
			// Binds again only when a binding was stored and IpUtil.isHaveCurrentIP accepts it;
			// otherwise the operating system chooses the local address.
			if(!Util.isEmptyString(fBindingIP) && IpUtil.isHaveCurrentIP(fBindingIP))
				fSocket.bind(new InetSocketAddress(fBindingIP, 0));
			fSocket.connect(new InetSocketAddress(fCurrentAddress, fCurrentPort), 6000);
			fSocket.setTcpNoDelay(false);
			fSocket.setSoTimeout(TCP_SOTIMEOUT);
			fInputStream = fSocket.getInputStream();
			fOutputStream = fSocket.getOutputStream();

			cPort = this;
		} catch (IOException e) {
			String[] arr = new String[] { fCurrentAddress.toString().substring(1, fCurrentAddress.toString().length()) };
			throw new ExceptionAlreadyHandledException();
		}
		// Error dialogs are switched on before reConnect, whatever the earlier setting. If
		// reConnect throws, the port is closed and the failure is rethrown as
		// ExceptionAlreadyHandledException.
		setShowErrorDialog(true);
		try {
			reConnect();
		} catch (Exception e) {
			if (cPort != null)
				cPort.closePort();
			throw new ExceptionAlreadyHandledException();
		}
	}

	/**
	 * Changes only the address that the next rebuildConnection uses; the open socket is untouched,
	 * and a name that cannot be resolved keeps the old address.
	 */
	public void updateTargetIP(String ip) {
		try {
			fCurrentAddress = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Hardware getRemoteHardware() throws ExceptionAlreadyHandledException {
		Hardware retValue = null;
		int remoteHardwareID = 0;
		try {
			// uploadHardwareID returns the parameter byte signed; adding 256 maps negatives back
			// into 0 to 255, so −2 becomes 254.
			remoteHardwareID = uploadHardwareID();
			if (remoteHardwareID < 0)
				remoteHardwareID = 256 + remoteHardwareID;

			// Any exception here, including one from the factory, becomes
			// ExceptionAlreadyHandledException.
			retValue = LogoHardwareFactory.getInstance().getHardware(remoteHardwareID);
		} catch (Exception e) {
			throw new ExceptionAlreadyHandledException();
		}

		return retValue;
	}

	@Override
	public String getRemoteAddress() {
		return fSocket.getInetAddress().getHostAddress();
	}

	@Override
	public DeviceType getDeviceType() throws ExceptionAlreadyHandledException {
		// Sent with no flag bits set, unlike the state and mode commands below.
		LogoRequest req = new LogoRequest.Builder("GetHWType").build();
		try {
			writeBytes(req.getRequestByte());

			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getResult() == RESULT_OK) {
				// The first parameter byte is the code passed to DeviceType.valueOf.
				byte type = resp.getByteFromParameter(0);
				return DeviceType.valueOf(type);
			} else if (RESULT_NO_SERVICE_0BA81_LATER == resp.getResult() || RESULT_NO_SERVICE_0BA8 == resp.getResult()) {
				return DeviceType.BM;
			} else {
				throw new ExceptionAlreadyHandledException();
			}
		} catch (Exception e) {
			// Every failure, including the one thrown just above, is rethrown as
			// ExceptionAlreadyHandledException carrying the original message.
			throw new ExceptionAlreadyHandledException(e.getMessage());
		}
	}

	@Override
	public boolean isTransmissionPossible(Component component) {
		try {
			Hardware hw = getHardware();
			// Unknown hardware blocks the transfer. ID −1 reports the device as unreachable; any
			// other ID asks for a newer program version.
			if (hw instanceof Unknown) {
				if (hw.getID() == -1) {
					new LogoError(Language.getString("extra.transfer.accessRemoteDevice", "Can't access the remote device.")).display();
				} else {
					new LogoError(Language.getString("error.needNewerVersion", "You need a newer version of this program")).display();
				}
				return false;
			}
			// Hardware without the "transmissionPossible" feature is not checked for its state.
			if (!hw.supports("transmissionPossible"))
				return true;

			int deviceState = getDeviceState();
			// In TS_RUN or TS_PARAM the user must agree to STOP. The connection is rebuilt before
			// stopLogo, and declining returns false.
			if (deviceState == TS_RUN || deviceState == TS_PARAM) {
				int rv = JOptionPane.showConfirmDialog(component, Language.getString("error.com.deviceInRun", "Change to STOP?"), Language.getString("hardware.family.name", "Device"), JOptionPane.YES_NO_OPTION);
				if (rv != JOptionPane.YES_OPTION) {
					return false;
				} else {
					rebuildConnection();
					stopLogo();
				}
			}
		} catch (Exception e) {
			// Any exception, including a failed rebuild or stop, makes the answer false.
			return false;
		}

		return true;
	}

	@Override
	public boolean downloadToSDCard() throws TransmissionFailedException {
		return true;
	}

	@Override
	public int getDeviceState() throws TransmissionFailedException {
		// All three flags are set, giving flags byte 0x07.
		LogoRequest req = new LogoRequest.Builder("CheckState").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		byte[] responseBytes;
		try {
			writeBytes(req.getRequestByte());
			responseBytes = readBytes();
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
		if (responseBytes == null || responseBytes.length <= LogoRequest.HEADER_LENGTH)
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		// The state is the first parameter byte read unsigned. A reply without parameters counts
		// as a timeout.
		return responseBytes[LogoRequest.HEADER_LENGTH] & 0xff;
	}

	private int switchLogoMode() throws TransmissionFailedException {
		int result = -99;
		final int RESPON_LEN = LogoRequest.HEADER_LENGTH;
		try {
			// SwitchMode carries no parameter, so the request does not say which mode to enter;
			// startLogo and stopLogo both send it.
			LogoRequest req = new LogoRequest.Builder("SwitchMode").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// Only a 16-byte reply is read. Any other length returns −99 to the caller.
			if (resp.getLength() == RESPON_LEN)
				result = resp.getResult();
			return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	@Override
	public int startLogo() throws TransmissionFailedException {
		// A running device returns 0 without sending anything, and TS_EDITING is refused with
		// ERROR_INEDITING_STATE. Every other state sends SwitchMode.
		int state = getDeviceState();
		if (state == TS_RUN) {
			return 0;
		} else if (state == TS_EDITING) {
			throw new TransmissionFailedException(ERROR_INEDITING_STATE);
		} else {
			return switchLogoMode();
		}
	}

	@Override
	public int stopLogo() throws TransmissionFailedException {
		// No state check here; the shown callers, isTransmissionPossible and
		// isTransmissionPossibleBatch, call it only after seeing TS_RUN or TS_PARAM.
		return switchLogoMode();
	}

	@Override
	public int resetLogo() throws TransmissionFailedException {
		return resetLogoMode();
	}

	private int resetLogoMode() throws TransmissionFailedException {
		int result = -99;
		final int RESPON_LEN = LogoRequest.HEADER_LENGTH;
		try {
			LogoRequest req = new LogoRequest.Builder("PCRESETBM").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// As in switchLogoMode, −99 is returned unless the reply is exactly 16 bytes long.
			if (resp.getLength() == RESPON_LEN)
				result = resp.getResult();
			return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	@Override
	public boolean clearProgram() throws TransmissionFailedException {
		boolean result = false;
		// A non-zero result returns false; only an I/O failure throws.
		LogoRequest req = new LogoRequest.Builder("ClearPrgBin").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getResult() == RESULT_OK)
				result = true;
			return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	@Override
	public void restartBM() {
		// The reply is read and discarded so it is not taken as the answer to the next request.
		// I/O errors are only printed.
		LogoRequest req = new LogoRequest.Builder("ChangeAiCnt").build();
		try {
			writeBytes(req.getRequestByte());
			new LogoResponse(readBytes(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setAiCount(int newAiCount) {
		LogoRequest req = new LogoRequest.Builder("SetAiCnt").build();
		// Only the low byte of newAiCount is sent.
		req.setParameter(newAiCount);
		try {
			writeBytes(req.getRequestByte());
			new LogoResponse(readBytes(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reset() {
	}

	@Override
	public void setCopyToSDCardTimeout() throws TransmissionFailedException {
	}

	@Override
	protected int uploadHardwareID() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("GetHWId").syncCallFlg(1).build();
		try {
			// Skips whatever is already buffered, so an earlier unread reply cannot be taken as
			// the answer to GetHWId.
			if (fInputStream != null)
				fInputStream.skip(fInputStream.available());
			writeBytes(req.getRequestByte());
			byte[] responseBytes = readBytes();
			// −1 for a reply without parameters or an I/O error. Otherwise the first parameter
			// byte is returned signed, so 0xFE gives −2.
			if (responseBytes == null || responseBytes.length <= LogoRequest.HEADER_LENGTH)
				return -1;
			return responseBytes[LogoRequest.HEADER_LENGTH];
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public byte[] readBytes() throws IOException {
		// The 16-byte header is read first; its length field tells how many parameter bytes
		// follow.
		byte[] context = new byte[LogoRequest.HEADER_LENGTH];

		fInputStream.read(context);
		// Parsed with withParameter false, so only length and result are decoded here.
		LogoResponse logoResponse = new LogoResponse(context, false);
		int length = logoResponse.getLength();
		// A length below 16 cannot be a frame and is refused. Exactly 16 is a reply without
		// parameters and is returned as read.
		if (length < LogoRequest.HEADER_LENGTH) {
			throw new IOException(Language.getString("exception.io.readBM.dataMiss", "BM Response data is not correct"));
		} else if (length == LogoRequest.HEADER_LENGTH) {
			clearInputStream();
			return context;
		} else {
			boolean isLengthMatch = false;
			// Polls available() for up to 3000 ms until all length − 16 parameter bytes are
			// buffered. A length of 58, for example, waits for 42 bytes.
			long maxTimeMillis = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < maxTimeMillis) {
				if (fInputStream.available() >= length - LogoRequest.HEADER_LENGTH) {
					isLengthMatch = true;
					break;
				}
			}
			if (isLengthMatch) {
				byte[] parameterBytes = new byte[length - LogoRequest.HEADER_LENGTH];
				// Read in one call once all of them are available.
				fInputStream.read(parameterBytes);
				clearInputStream();
				// Header and parameters are joined into one array of the full frame length, which
				// LogoResponse(raw, true) then splits again.
				byte[] wholeBytes = new byte[length];
				for (int i = 0; i < LogoRequest.HEADER_LENGTH; i++) {
					wholeBytes[i] = context[i];
				}
				for (int i = LogoRequest.HEADER_LENGTH; i < length; i++) {
					wholeBytes[i] = parameterBytes[i - LogoRequest.HEADER_LENGTH];
				}
				return wholeBytes;
			} else /* doesn't match */{
				// Bytes that did not all arrive within 3 s give the same data-miss IOException as
				// a bad length.
				throw new IOException(Language.getString("exception.io.readBM.dataMiss", "BM Response data is not correct"));
			}
		}
	}

	/**
	 * Empty here. readBytes calls it after every complete reply.
	 */
	protected void clearInputStream() {
	}

	@Override
	public void waitUntilDeviceReady(int maxRetry, int supportedState, boolean showProgressListener) {
		// DO NOTHING;
	}

	@Override
	public int[] uploadDiagnosticData() throws TransmissionFailedException {
		final int DIAG_DATA_LEN = 42;
		// A full reply is 58 = 16 + 42 bytes. On any other length or a non-zero result, the 42
		// zeros made above are returned.
		final int RESPONSE_LEN = 58;
		int[] diagData = new int[DIAG_DATA_LEN];
		LogoRequest req = new LogoRequest.Builder("GetDiagnose").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK)
				diagData = resp.getParameterByteArray();
			return diagData;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	@Override
	public boolean sendDiagnosticClearRequest(final int[] diagnData) {
		boolean result = false;
		LogoRequest req = new LogoRequest.Builder("ClearDiag").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// Success needs a bare 16-byte reply with result 0. An I/O error is printed and yields
			// false instead of throwing.
			if (resp.getLength() == LogoRequest.HEADER_LENGTH && resp.getResult() == RESULT_OK)
				result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getFWVersion() {
		String version = "";
		final int FWVERSION_OLDLEN = 32;
		final int FWVERSION_NEWLEN = 36;
		final int FWVERSION_84LEN = 28;
		LogoRequest req = new LogoRequest.Builder("GetFW").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// The three accepted lengths carry 16, 20 or 12 parameter bytes. The last three bytes
			// are dropped, the rest is decoded with the platform charset and trimmed, and any
			// other reply leaves the empty string.
			if ((resp.getLength() == FWVERSION_OLDLEN || resp.getLength() == FWVERSION_NEWLEN || resp.getLength() == FWVERSION_84LEN) && resp.getResult() == RESULT_OK) {
				byte[] verBytes = resp.getParameter();
				version = new String(verBytes, 0, verBytes.length - 3).trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return version;
	}

	public int getDynamicServerFilter(int ipNum, int[] ipFilters) throws TransmissionFailedException {
		// ipFilters is filled in place and must have exactly ipNum slots.
		if (ipFilters.length != ipNum)
			throw new TransmissionFailedException(ERROR_INTERNAL);
		int ret = -1;
		final int DATA_LENGTH = 33;
		// 33 parameter bytes hold one leading byte and eight four-byte values, so ipNum must not
		// exceed 8.
		final int RESPONSE_LENGTH = LogoRequest.HEADER_LENGTH + DATA_LENGTH;
		LogoRequest req = new LogoRequest.Builder("GetIpFilter").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getLength() == RESPONSE_LENGTH && resp.getResult() == RESULT_OK) {
				// The leading byte is returned signed, or −1 if the reply did not match. Entry i
				// is read at offset 1 + 4i, so entry 2 is read at offset 9.
				ret = resp.getByteFromParameter(0);
				for (int i = 0; i < ipNum; i++)
					ipFilters[i] = resp.getIntFromParameter(i * 4 + 1);
			}
			return ret;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public boolean sendDynamicServerFilter(boolean acceptAll, int[] ipFilters) throws TransmissionFailedException {
		boolean ret = false;
		LogoRequest req = new LogoRequest.Builder("SetIpFilter").build();
		// 0 for acceptAll and 1 otherwise, followed by each filter as a little-endian double word
		// (mode 2).
		req.setParameter(acceptAll ? 0 : 1);
		req.setParameterIntArray(ipFilters, 2);
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getResult() == RESULT_OK)
				ret = true;
			return ret;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	@Override
	public int[] readDate() throws TransmissionFailedException {
		int[] result = new int[6];
		final int RESPONSE_LENGTH = 22;
		LogoRequest req = new LogoRequest.Builder("GetClock").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// 22 = 16 + 6. Each of the six bytes is copied signed; any other reply returns six
			// zeros.
			if (resp.getLength() == RESPONSE_LENGTH && resp.getResult() == RESULT_OK) {
				result[0] = resp.getByteFromParameter(0);
				result[1] = resp.getByteFromParameter(1);
				result[2] = resp.getByteFromParameter(2);
				result[3] = resp.getByteFromParameter(3);
				result[4] = resp.getByteFromParameter(4);
				result[5] = resp.getByteFromParameter(5);
			}
			return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	@Override
	public void writeDate(int[] value) throws TransmissionFailedException {
		// Exactly six values are needed, each sent as its low byte. The reply is read so the
		// exchange stays paired, but it is not checked.
		if (value.length != 6)
			throw new TransmissionFailedException(ERROR_CHECKSUM);
		LogoRequest req = new LogoRequest.Builder("SetClock").build();
		req.setParameter(value[0]);
		req.setParameter(value[1]);
		req.setParameter(value[2]);
		req.setParameter(value[3]);
		req.setParameter(value[4]);
		req.setParameter(value[5]);
		try {
			writeBytes(req.getRequestByte());
			readBytes();
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public int[] uploadDataLogData(File dataLogFile) throws TransmissionFailedException, ProgramException {
		final int DATA_LEN = 5;
		final int RESPONSE_LEN = LogoRequest.HEADER_LENGTH + DATA_LEN;
		int[] result = { -1, -1 }; // { status, payload length }
		LogoRequest req = new LogoRequest.Builder("CheckDL").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// CheckDL must answer with 16 + 5 bytes and result 0. Otherwise { −1, −1 } is returned
			// before the file is touched.
			if (resp.getLength() != RESPONSE_LEN || resp.getResult() != RESULT_OK)
				return result;
			// The status is copied signed. Any status other than RESULT_UPLOAD_COMPLETE returns
			// here, still without creating the file.
			result[0] = resp.getParameter()[0];
			// The announced log length, as an INT32 from parameter offsets 1 to 4.
			result[1] = resp.getIntFromParameter(1);
			if (result[0] != RESULT_UPLOAD_COMPLETE)
				return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
		int curOffset = 0;
		byte[] buff = null;
		int getDLResult = -1;
		FileOutputStream fos = null;
		try {
			// The file is created or truncated only after the status check passed.
			fos = new FileOutputStream(dataLogFile);

			boolean isUpload = true;
			while (isUpload) {
				// Each GetDL reply carries a four-byte count followed by that many data bytes.
				// curOffset tells the device where to continue.
				DataLogResponse dataLogResp = uploadDatalog(curOffset);
				buff = dataLogResp.getDataLog();

				if (buff == null || buff.length < 4) {
					fos.close();
					throw new IOException();
				}
				getDLResult = dataLogResp.getResponseResult();

				// The count is little-endian; bytes F4 01 00 00 give 500.
				int readLen = (buff[0] & 0x000000ff) + (buff[1] << 8 & 0x0000ff00) + (buff[2] << 16 & 0x00ff0000) + (buff[3] << 24 & 0xff000000);
				// Refused: a negative count, a count larger than the bytes after it, or a zero
				// count while the device is not done and the announced length has not been
				// reached, which would otherwise repeat the same offset forever.
				if (readLen < 0 || (readLen == 0 && RESULT_UPLOAD_COMPLETE != getDLResult && curOffset < result[1]) || readLen > buff.length - 4) {
					fos.close();
					throw new IOException();
				}

				curOffset += readLen;
				fos.write(buff, 4, readLen);

				// Stops on the completion code or once the announced length is reached. An
				// announced length of 1200 might arrive as 500, 500 and 200.
				if (RESULT_UPLOAD_COMPLETE == getDLResult || curOffset >= result[1])
					isUpload = false;
			}
			fos.flush();
			fos.close();
			return result;
		} catch (FileNotFoundException e) {
			// Both kinds of failure are reported as ProgramException; chunks already written stay
			// in the file.
			throw new ProgramException("datalog file not found.");
		} catch (IOException e) {
			throw new ProgramException("write datalog file exception.");
		}
	}

	@Override
	public int[] readDataLog(final int datalogLength) throws TransmissionFailedException {
		// Unlike uploadDataLogData, the caller gives the total, and the data is kept in memory as
		// unsigned values.
		int[] dataLog = new int[datalogLength];
		int curOffset = 0;
		byte[] buff = null;
		while (curOffset < datalogLength) {
			buff = uploadDatalog(curOffset).getDataLog();

			if (buff == null || buff.length < 4) {
				throw new TransmissionFailedException(ERROR_NO_STREAM);
			}

			int readLen = (buff[0] & 0x000000ff) + (buff[1] << 8 & 0x0000ff00) + (buff[2] << 16 & 0x00ff0000) + (buff[3] << 24 & 0xff000000);
			// Each chunk must be positive, fit the bytes received and not exceed what is still
			// missing. The loop therefore always advances and never writes past dataLog.
			if (readLen <= 0 || readLen > buff.length - 4 || readLen > datalogLength - curOffset) {
				throw new TransmissionFailedException(ERROR_NO_STREAM);
			}
			for (int i = 0; i < readLen; i++) {
				// Maps a signed byte into 0 to 255, so −1 becomes 255.
				dataLog[curOffset + i] = buff[i + 4] >= 0 ? buff[i + 4] : 256 + buff[i + 4];
			}

			curOffset += readLen;
		}

		return dataLog;
	}

	public boolean startDown(int teleLength, int checkSum) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("StartDown").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		// Parameter block: length and checksum as little-endian double words, then one
		// copy-to-SD-card byte, 9 bytes in all.
		req.setDoubleWordParameter(teleLength);
		req.setDoubleWordParameter(checkSum);
		req.setParameter(isCopyToSDCard() ? 1 : 0);
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// Result 1 returns false without an exception. Any other non-zero result, or an I/O
			// error, throws ERROR_ILLEGAL_ACCESS.
			if (resp.getResult() == 1) {
				System.err.println("Wrong status with BM");
				return false;
			}
			if (resp.getResult() != RESULT_OK)
				throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
			return true;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
		}
	}

	public boolean startDownV2(int teleLength, int checkSum) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("StartDownV2").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		// Same exchange as startDown but without the checksum, so the parameter block is 5 bytes.
		req.setDoubleWordParameter(teleLength);
		req.setParameter(isCopyToSDCard() ? 1 : 0);
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getResult() == 1) {
				System.err.println("Wrong status with BM");
				return false;
			}
			if (resp.getResult() != RESULT_OK)
				throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
			return true;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
		}
	}

	public boolean downloadPrgHead(byte[] headBytes) throws Exception {
		final int ERR_HEADER_DECRYPT = 1;
		boolean result = false;
		LogoRequest req = new LogoRequest.Builder("DownPrgHead").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		req.setByteArrayParameter(headBytes);
		writeBytes(req.getRequestByte());
		byte[] responseBytes = readBytes();
		LogoResponse resp = new LogoResponse(responseBytes, true);
		// Result 0 sets the progress to 318 + 50 and returns true; result 1 throws
		// ERROR_HEAD_DECRYPT; any other result returns false. fProgressListener is used without a
		// null check, so it must be set.
		if (resp.getResult() == RESULT_OK) {
			fProgressListener.setValue(318 + 50);
			result = true;
		} else if (ERR_HEADER_DECRYPT == resp.getResult()) // error header decrypt
			throw new TransmissionFailedException(ERROR_HEAD_DECRYPT);
		return result;
	}

	public boolean downloadPayload(int offset, byte[] diagramBytes, int tryTimes) throws Exception {
		final int DATA_LEN = 4;
		final int RESPONSE_LEN = LogoRequest.HEADER_LENGTH + DATA_LEN;
		final int ERR_CHECKSUM = 2;
		LogoRequest req = new LogoRequest.Builder("DownPylod").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		// The chunk's start offset as a little-endian double word, followed by the chunk bytes.
		req.setDoubleWordParameter(offset); 
		req.setByteArrayParameter(diagramBytes);
		writeBytes(req.getRequestByte());
		byte[] responseBytes = readBytes();
		LogoResponse resp = new LogoResponse(responseBytes, true);
		// Only a 20-byte reply is examined. Any other length, or a result other than 0 or 2, falls
		// through to return true.
		if (resp.getLength() == RESPONSE_LEN) {
			if (resp.getResult() == ERR_CHECKSUM) // error check sum
				throw new TransmissionFailedException(ERROR_CHECKSUM);
			if (resp.getResult() == RESULT_OK) {
				// The device answers with the offset it expects next; 256 bytes sent at offset 512
				// must produce 768.
				int nextOffset = (responseBytes[LogoRequest.HEADER_LENGTH] & 0x000000ff) + (responseBytes[LogoRequest.HEADER_LENGTH + 1] << 8 & 0x0000ff00) + (responseBytes[LogoRequest.HEADER_LENGTH + 2] << 16 & 0x00ff0000) + (responseBytes[LogoRequest.HEADER_LENGTH + 3] << 24 & 0xff000000);
				fProgressListener.setValue(nextOffset);		
				// The retry is bounded: the recursive call carries tryTimes 1, so a second
				// unchanged answer throws instead of recursing again.
				if (nextOffset == offset) {
					if (tryTimes > 0) {
						throw new Exception("Illegal telegram offset");
					} else {
						tryTimes++;
						// the device did not take the last telegram, send it once more
						System.err.println("download " + offset + " again as fw didn't get the last telegram");
						downloadPayload(offset, diagramBytes, tryTimes);
					}
				} else if (nextOffset != offset + diagramBytes.length) {
					System.err.println("Illegal telegram offset");
					throw new Exception("Illegal telegram offset");
				}
			}
		}
		return true;
	}

	public boolean downloadProgram(int offset, byte[] diagramBytes) throws Exception {
		int tryTimes = 0;
		// Starts with tryTimes 0, so one resend of an unaccepted chunk is allowed.
		return downloadProgram(offset, diagramBytes, tryTimes);
	}

	private boolean downloadProgram(int offset, byte[] diagramBytes, int tryTimes) throws Exception {
		final int DATA_LEN = 4;
		final int RESPONSE_LEN = LogoRequest.HEADER_LENGTH + DATA_LEN;
		final int ERR_CHECKSUM = 2;
		// Same exchange and offset checks as downloadPayload, sent with the InDown command.
		LogoRequest req = new LogoRequest.Builder("InDown").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		req.setDoubleWordParameter(offset);
		req.setByteArrayParameter(diagramBytes);
		writeBytes(req.getRequestByte());
		byte[] responseBytes = readBytes();
		LogoResponse resp = new LogoResponse(responseBytes, true);
		if (resp.getLength() == RESPONSE_LEN) {
			if (resp.getResult() == ERR_CHECKSUM)
				// error check sum
				throw new TransmissionFailedException(ERROR_CHECKSUM);
			if (resp.getResult() == RESULT_OK) {
				int nextOffset = (responseBytes[LogoRequest.HEADER_LENGTH] & 0x000000ff) + (responseBytes[LogoRequest.HEADER_LENGTH + 1] << 8 & 0x0000ff00) + (responseBytes[LogoRequest.HEADER_LENGTH + 2] << 16 & 0x00ff0000) + (responseBytes[LogoRequest.HEADER_LENGTH + 3] << 24 & 0xff000000);

				fProgressListener.setValue(nextOffset);
				
				if (nextOffset == offset) {
					if (tryTimes > 0) {
						throw new Exception("Illegal telegram offset");
					} else {
						tryTimes++;
						// the device did not take the last telegram, send it once more
						System.err.println("download " + offset + " again as fw didn't get the last telegram");
						downloadProgram(offset, diagramBytes, tryTimes);
					}
				} else if (nextOffset != offset + diagramBytes.length) {
					System.err.println("Illegal telegram offset");
					throw new Exception("Illegal telegram offset");
				}
			}
		}
		return true;
	}

	/*
	 * Finishes the download and returns the check result byte reported by the
	 * device, or 0 if none was returned.
	 */
	public int finishDown() throws TransmissionFailedException {
		final int DATA_LEN = 1;
		final int RESPONSE_LEN = LogoRequest.HEADER_LENGTH + DATA_LEN;
		int resultChk = 0;
		LogoRequest req = new LogoRequest.Builder("FinishDown").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// The check byte is returned signed, so 0xFF becomes −1. A reply that is not exactly
			// 17 bytes with result 0 gives 0.
			if (resp.getResult() == RESULT_OK && resp.getLength() == RESPONSE_LEN)
				resultChk = resp.getByteFromParameter(0);
			return resultChk;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	/*
	 * Starts the upload and checks that the size reported by the device
	 * matches the expected program size.
	 */
	public boolean startUp() throws TransmissionFailedException {
		Hardware hardware = this.getHardware();
		LogoRequest req = new LogoRequest.Builder("StartUp").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getResult() == RESULT_OK) {
				// The first four parameter bytes, little-endian, form the size the device reports.
				int fwSize = (resp.getParameter()[0] & 0x000000ff) + (resp.getParameter()[1] << 8 & 0x0000ff00) + (resp.getParameter()[2] << 16 & 0x00ff0000) + (resp.getParameter()[3] << 24 & 0xff000000);
				// The expected size is the hardware's program size plus the layout memory and the
				// unicode memory. The hardware must be a Logo8, or the cast throws
				// ClassCastException.
				int lscSize = getProgramSize(hardware) + ((Logo8) hardware).getMaxResource(LogoConstants.RES_LAYOUT_MEMORY) + MessageUnicodeMemory_V8.UNICODE_MEMORY_SIZE;
				if (hardware.supports("supportIDECFS4EasternIONames")) {
					lscSize += Logo8Update1.IO_NAMES_UNICODE_MEMORY_SIZE;
				}
				if (fwSize != lscSize) {
					System.err.println("Wrong diagram size: " + fwSize);
					throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
				}
			} else {
				// Any non-zero result is reported as ERROR_BUSY.
				System.err.println("err start up .....");
				throw new TransmissionFailedException(ERROR_BUSY);
			}
			return true;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
		}
	}

	private int getProgramSize(Hardware hardware) {
		int programSize = Logo8.PROGRAM_SIZE;
		// Logo8Update1 has its own program size; all other hardware uses Logo8's.
		if (hardware instanceof Logo8Update1) {
			programSize = Logo8Update1.PROGRAM_SIZE;
		}
		return programSize;
	}

	public boolean startUpV2() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("StartUpV2").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getResult() == RESULT_OK) {
				int fwSize = (resp.getParameter()[0] & 0x000000ff) + (resp.getParameter()[1] << 8 & 0x0000ff00) + (resp.getParameter()[2] << 16 & 0x00ff0000) + (resp.getParameter()[3] << 24 & 0xff000000);
				// Compared with a fixed size rather than one derived from the hardware, as startUp
				// does.
				int lscSize = 104848;
				if (fwSize != lscSize) {
					System.err.println("Wrong diagram size: " + fwSize);
					throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
				}
			} else {
				System.err.println("err start up .....");
				throw new TransmissionFailedException(ERROR_BUSY);
			}
			return true;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
		}
	}

	public byte[] uploadPrgHeaderV2() throws TransmissionFailedException {
		byte[] ret = null;
		LogoRequest req = new LogoRequest.Builder("UpPrgHeadV2").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(req.getRequestByte());
			// The whole frame, header included, is returned, so callers find the data from offset
			// 16.
			ret = readBytes();
			LogoResponse resp = new LogoResponse(ret, true);
			if (resp.getResult() != RESULT_OK)
				throw new TransmissionFailedException(ERROR_RCV_BUFFER_EMPTY);
			if (fProgressListener != null)
				fProgressListener.setValue(318 + 50);
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
		}
		return ret;
	}

	public byte[] uploadPayload(int offset) throws TransmissionFailedException {
		byte[] ret = null;
		LogoRequest req = new LogoRequest.Builder("UpPylod").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		req.setDoubleWordParameter(offset);
		try {
			writeBytes(req.getRequestByte());
			ret = readBytes();
			LogoResponse resp = new LogoResponse(ret, true);
			// RESULT_UPLOAD_COMPLETE is accepted like RESULT_OK. The caller has to read the result
			// in the returned frame to know when to stop.
			if (!(resp.getResult() == RESULT_OK || resp.getResult() == RESULT_UPLOAD_COMPLETE))
				throw new TransmissionFailedException(ERROR_RCV_BUFFER_EMPTY);
			if (fProgressListener != null)
				fProgressListener.setValue(320 + 48 + offset);
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
		}
		return ret;
	}

	public boolean isSDCardProtected() throws TransmissionFailedException {
		boolean isSDCardProtected = false;
		LogoRequest req = new LogoRequest.Builder("GetSDProtec").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// True only for a 17-byte reply with result 0 whose single parameter byte is 1.
			if (resp.getLength() == LogoRequest.HEADER_LENGTH + 1 && resp.getResult() == RESULT_OK && resp.getParameter()[0] == 1)
				isSDCardProtected = true;
			return isSDCardProtected;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
		}
	}

	public boolean isPasswordCorrect(byte[] passwordHashValue) throws TransmissionFailedException {
		boolean result = false;
		LogoRequest req = new LogoRequest.Builder("CheckPrgPwd").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		// The hash bytes are sent as given; a non-zero result returns false.
		req.setByteArrayParameter(passwordHashValue);
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getResult() == RESULT_OK)
				result = true;
			return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
		}
	}

	public int getUserPasswordFlag() throws TransmissionFailedException {
		int userPasswordFlag = 0;
		LogoRequest req = new LogoRequest.Builder("GetPrgPwdFl").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// The flag byte is widened signed; a non-zero result leaves 0.
			if (resp.getResult() == RESULT_OK)
				userPasswordFlag = resp.getParameter()[0];
			return userPasswordFlag;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
		}
	}

	public byte[] uploadProgram(int offset) throws Exception {
		// Progress is set to the requested offset before the request. The raw frame is returned,
		// as in uploadPayload.
		if (fProgressListener != null)
			fProgressListener.setValue(offset);
		LogoRequest req = new LogoRequest.Builder("InUp").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		req.setDoubleWordParameter(offset);
		writeBytes(req.getRequestByte());
		byte[] ret = readBytes();
		LogoResponse resp = new LogoResponse(ret, true);
		if (resp.getResult() != RESULT_OK && resp.getResult() != RESULT_UPLOAD_COMPLETE)
			throw new TransmissionFailedException(ERROR_RCV_BUFFER_EMPTY);
		return ret;
	}

	private DataLogResponse uploadDatalog(int offset) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("GetDL").build();
		req.setDoubleWordParameter(offset);
		System.out.println("offset sent:" + offset);
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// Results 0 and 2 wrap the parameter bytes together with the result. Any other result
			// yields a DataLogResponse built without arguments.
			if (resp.getResult() == RESULT_OK || resp.getResult() == RESULT_UPLOAD_COMPLETE)
				return new DataLogResponse(resp.getParameter(), resp.getResult());
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
		return new DataLogResponse();
	}

	@Override
	public void setPowerOnScreen(Memory memory) throws TransmissionFailedException {
		int[] memData = memory.asArray();
		// Each memory value is narrowed to its low byte before sending. The reply is read so the
		// exchange stays paired, but its result does not change the outcome.
		byte[] byteData = new byte[memData.length];
		for (int i = 0; i < memData.length; i++)
			byteData[i] = (byte) memData[i];
		LogoRequest req = new LogoRequest.Builder("SetTdScreen").build();
		req.setByteArrayParameter(byteData);
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getResult() == RESULT_OK) {
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	@Override
	public Memory readPowerOnScreen(Memory memory) throws TransmissionFailedException {
		int MEMORY_SIZE = memory.size() * memory.getBlockSize();
		int RESPONSE_LEN = LogoRequest.HEADER_LENGTH + MEMORY_SIZE;
		// The expected frame is 16 + size() × getBlockSize() bytes. memory is initialised first,
		// so a mismatched reply returns it in that initialised state.
		memory.init();
		LogoRequest req = new LogoRequest.Builder("GetTdScreen").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK) {
				byte[] memData = resp.getParameter();
				memory.put(memData, 0, MEMORY_SIZE);
			}
			return memory;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	@Override
	public int[] getRemoteIOStatus() throws TransmissionFailedException {
		final int DATA_LEN = 180;
		final int RESPONSE_LEN = LogoRequest.HEADER_LENGTH + DATA_LEN;
		int[] result = new int[DATA_LEN];
		LogoRequest req = new LogoRequest.Builder("GetIOStatus").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// Needs 16 + 180 bytes with result 0; otherwise the 180 zeros made above are returned.
			if (resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK)
				result = resp.getParameterByteArray();
			return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public boolean isHCExisted() throws TransmissionFailedException {
		boolean result = false;
		LogoRequest req = new LogoRequest.Builder("HasHoursCnt").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// True only when the result is 0 and the first parameter byte is 1.
			if (resp.getResult() == RESULT_OK && resp.getParameter()[0] == 1)
				result = true;
			return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public int getAINumber() throws TransmissionFailedException {
		int result = 0;
		LogoRequest req = new LogoRequest.Builder("GetAiCnt").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// The first byte, widened signed; a non-zero result leaves 0.
			if (resp.getResult() == RESULT_OK)
				result = resp.getParameter()[0];
			return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	@Override
	public boolean sendProgramLineRequest(int[] requestedProgramLines) throws TransmissionFailedException {
		return true;
	}

	public int[] readIntArray(String command, int[] parameter, int mode) throws TransmissionFailedException {
		// A null or empty parameter array returns null without contacting the device. Null is also
		// returned for a reply without parameters or with a non-zero result; otherwise the
		// parameters come back as unsigned values.
		if (parameter == null || parameter.length == 0) {
			return null;
		}
		int[] ret = null;
		LogoRequest req;
		req = new LogoRequest.Builder(command).build();
		req.setParameterIntArray(parameter, mode);
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getLength() > LogoRequest.HEADER_LENGTH && resp.getResult() == RESULT_OK) {
				ret = resp.getParameterByteArray();
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
		return ret;
	}

	public int[] readIntArray(String command) throws TransmissionFailedException {
		int[] ret = null;
		LogoRequest req;
		// Variant without parameters; same null rules for the reply.
		req = new LogoRequest.Builder(command).build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getLength() > LogoRequest.HEADER_LENGTH && resp.getResult() == RESULT_OK) {
				ret = resp.getParameterByteArray();
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
		return ret;
	}

	public List<SocketParams> getTdeIps() throws TransmissionFailedException {
		List<SocketParams> tdeIps = new ArrayList<SocketParams>();
		int[] resultByteArray = readIntArray("GetTDList");
		if (resultByteArray != null) {
			int tempInt;
			String tempIp;
			// Three INT32 values at offsets 0, 4 and 8 are formatted as addresses, and each
			// becomes a SocketParams with no other fields.
			for (int i = 0; i < 3; i++) {
				tempInt = LogoResponseUtil.getIntFromParameter(resultByteArray, i * 4);
				tempIp = IPV4Utils.getInstance().formatToString(tempInt);
				if (!"".equals(tempIp)) {
					SocketParams ipParams = new SocketParams(tempIp, null, null);
					tdeIps.add(ipParams);
				}
			}
		}
		return tdeIps;
	}

	@Override
	public void sendDataTableRequest(boolean command, int[] Items) {
		// Only command true sends anything. Failures are printed, not thrown, and a successful
		// send is followed by a 100 ms pause.
		if (command) {
			try {
				sendCommandAndData("writeDT", Items);
				Thread.sleep(100);
			} catch (TransmissionFailedException exception) {
				exception.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendCommandAndData(String command, int[] data) throws TransmissionFailedException {
		byte[] array = new byte[data.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = (byte) data[i];
		}
		int offset = 0;
		int index = 0;
		// Values are cut to their low byte and sent in chunks of at most MAX_TRANSFER_SIZE, each
		// in its own frame with the same command. 600 values go out as 256, 256 and 88 bytes, and
		// an empty array sends nothing.
		while (array.length - offset > 0) {
			int size = Math.min(array.length - offset, MAX_TRANSFER_SIZE);
			byte[] buffer = new byte[size];
			System.arraycopy(array, offset, buffer, 0, size);
			try {
				if (Global.debug) {
					System.out.println("index: " + index + ", size: " + size + ", offset: " + offset);
					index++;
				}
				LogoRequest req = new LogoRequest.Builder(command).build();
				req.setByteArrayParameter(buffer);
				writeBytes(req.getRequestByte());
				// Each reply is read before the next chunk, but its content is not checked; only
				// an I/O failure stops the loop.
				readBytes();
				offset += size;
			} catch (IOException e) {
				e.printStackTrace();	
				throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
			}
		}
	}

	@Override
	public int[] readSimulationTelegram(boolean writeAcknowledge, int[] commandType) throws TransmissionFailedException {
		return null;
	}

	public byte[] readHoursCounterBlocks(int startIndex) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("GetHoursCnt").build();
		// startIndex is sent as a little-endian word; a non-zero result returns null.
		req.setWordParameter(startIndex);
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getResult() != RESULT_OK)
				return null;
			else
				return resp.getParameter();
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	@Override
	public void confirmRemoteParamChange() {
		return;
	}

	@Override
	public boolean sendParamChangeRequest(int[] changedParameters) {
		try {
			// Values are narrowed to bytes as in sendCommandAndData, but they go out in one frame
			// without chunking. If the frame would pass 65535 bytes, getRequestByte throws
			// IllegalStateException, which this catch does not handle.
			byte[] array = new byte[changedParameters.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = (byte) changedParameters[i];
			}

			LogoRequest req = new LogoRequest.Builder("writePara").build();
			req.setByteArrayParameter(array);
			writeBytes(req.getRequestByte());
			LogoResponse res = new LogoResponse(readBytes(), true);
			if (res.getResult() == RESULT_OK) {
				return true;
			} else {
				// Any non-zero result is shown to the user as the parameter-assignment-mode
				// message.
				new LogoError(null, "error.com.illegalMode", "The Base Module is in the parameter assignment mode. Please retry after exiting this mode.").display();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public int[] readParaChangeRequest() throws TransmissionFailedException {
		int[] ret = null;
		ret = readIntArray("readPara");
		return ret;
	}

	public boolean stopOnlineTest() {
		// Any reply that is read counts as success; its result is not examined.
		LogoRequest req = new LogoRequest.Builder("StopOnline").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(req.getRequestByte());
			byte[] responseBytes = readBytes();
			if (responseBytes == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public byte[] getUserProfile() throws IOException, TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("GetProfile").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		writeBytes(req.getRequestByte());
		byte[] responseBytes = readBytes();
		// Only a frame of exactly 144 = 16 + 128 bytes is accepted. The header is then parsed
		// without parameters just to check the result.
		if (responseBytes.length != 144)
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		LogoResponse res = new LogoResponse(responseBytes, false);
		if (res.getResult() != RESULT_OK)
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);

		// The 128 bytes after the header are decrypted with LogoMath.symDecrypt and
		// LogoMath.keyForBinFile.
		byte[] userBytes = Arrays.copyOfRange(responseBytes, 16, 144);
		userBytes = LogoMath.symDecrypt(userBytes, LogoMath.keyForBinFile);
		return userBytes;
	}

	public boolean setUserProfile(byte[] userProfileBytes) {
		LogoRequest req = new LogoRequest.Builder("SetProfile").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		req.setByteArrayParameter(userProfileBytes);
		try {
			writeBytes(req.getRequestByte());
			byte[] responseBytes = readBytes();
			LogoResponse resp = new LogoResponse(responseBytes, true);
			if (resp.getResult() == RESULT_OK)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	public int checkMasterSlaveMode() throws TransmissionFailedException {
		int mode = -1;
		// The mode is the first entry of readMSState, which stays −1 when that read did not
		// succeed.
		int[] result = readMSState();
		mode = result[0];
		return mode;
	}

	public int[] readMSState() throws TransmissionFailedException {
		final int DATA_LEN = 5;
		final int RESPONSE_LEN = LogoRequest.HEADER_LENGTH + DATA_LEN;
		int[] result = new int[DATA_LEN];
		result[0] = -1;
		LogoRequest req = new LogoRequest.Builder("CheckMS").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// Needs 16 + 5 bytes with result 0. The mode byte is kept signed, and parameter bytes
			// 0A 0B 0C 0D after it give result[1..4] = 13, 12, 11, 10.
			if (resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK) {
				result[0] = resp.getByteFromParameter(0);
				// the remaining four bytes are taken in reverse order
				result[1] = resp.getByteFromParameter(4) & 0xFF;
				result[2] = resp.getByteFromParameter(3) & 0xFF;
				result[3] = resp.getByteFromParameter(2) & 0xFF;
				result[4] = resp.getByteFromParameter(1) & 0xFF;
			}
			return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public int getSyncState() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("CheckSync").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		byte[] responseBytes;
		try {
			writeBytes(req.getRequestByte());
			responseBytes = readBytes();
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
		if (responseBytes == null || responseBytes.length <= LogoRequest.HEADER_LENGTH)
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		// As in getDeviceState, the first parameter byte is read unsigned, and a reply without
		// parameters counts as a timeout.
		return responseBytes[LogoRequest.HEADER_LENGTH] & 0xff;
	}

	public boolean switchSync() {
		LogoRequest req = new LogoRequest.Builder("ConfigSync").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(req.getRequestByte());
			// Any reply that is read counts as success, as in stopOnlineTest.
			byte[] responseBytes = readBytes();
			if (responseBytes == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public NTPConfig readNTPConfig() throws TransmissionFailedException {
		final int DATA_LEN = 9;
		final int RESPONSE_LEN = LogoRequest.HEADER_LENGTH + DATA_LEN;
		NTPConfig ntpConfig = null;
		LogoRequest req = new LogoRequest.Builder("NTPGetCfg").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// 16 + 9 bytes: an INT32 offset at 0, an INT32 server address at 4 and an enable byte
			// at 8. A zero address is not passed to formatToString, and any other reply returns
			// null.
			if (resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK) {
				ntpConfig = new NTPConfig();
				int offsetseconds = resp.getIntFromParameter(0);
				int ipInNumber = resp.getIntFromParameter(4);
				int enableflag = resp.getByteFromParameter(8);
				ntpConfig.setTimezoneOffset(offsetseconds);
				if (ipInNumber == 0)
					ntpConfig.setServerIp("");
				else
					ntpConfig.setServerIp(IPV4Utils.getInstance().formatToString(ipInNumber));
				ntpConfig.setServerEnabled(enableflag == 0 ? false : true);
			}
			return ntpConfig;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public boolean writeNTPConfig(NTPConfig ntpConfig) throws TransmissionFailedException {
		final int RESPONSE_LEN = LogoRequest.HEADER_LENGTH;
		boolean result = false;
		LogoRequest req = new LogoRequest.Builder("NTPSetCfg").build();
		try {
			req.setDoubleWordParameter(ntpConfig.getTimezoneOffset());
			// Mirrors readNTPConfig: offset and address as double words, then the enable byte. An
			// empty server string is sent as address 0. Success needs a bare 16-byte reply with
			// result 0.
			if (Util.isEmptyString(ntpConfig.getServerIp()))
				req.setDoubleWordParameter(0);
			else
				req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(ntpConfig.getServerIp()));
			req.setParameter(ntpConfig.isServerEnabled() ? 1 : 0);
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK)
				result = true;
			return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public long syncNTPClock() throws TransmissionFailedException {
		final int DATA_LEN = 8;
		final int RESPONSE_LEN = LogoRequest.HEADER_LENGTH + DATA_LEN;
		long lastSync = -2;
		LogoRequest req = new LogoRequest.Builder("NTPSync").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK) {
				// Seconds from the device become milliseconds and, unless zero, are shifted by the
				// offset read at 4. For example, 1000 s with offset 3600 gives 1 000 000 + 3 600
				// 000 = 4 600 000. A value of −1 passes through, and −2 means no valid reply.
				long timeInt = resp.getIntFromParameter(0);
				if (timeInt == -1) {
					lastSync = timeInt;
				} else {
					int timeZoneOffset = resp.getIntFromParameter(4);
					lastSync = timeInt & 0x7FFFFFFFFFFFFFFFL;
					lastSync *= 1000;
					if (lastSync != 0) {
						lastSync += timeZoneOffset * 1000;
					}
				}
			}
			return lastSync;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public long getLastNTPSync() throws TransmissionFailedException {
		final int DATA_LEN = 8;
		final int RESPONSE_LEN = LogoRequest.HEADER_LENGTH + DATA_LEN;
		long lastSync = -2;
		LogoRequest req = new LogoRequest.Builder("NTPGetLST").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK) {
				// Same conversion as syncNTPClock; −1 returns at once, before the offset is
				// applied.
				long timeInt = resp.getLongFromParameter(0);
				int timeZoneOffset = resp.getIntFromParameter(4);
				if (timeInt == -1) {
					lastSync = timeInt;
					return lastSync;
				}
				lastSync = timeInt & 0x7FFFFFFFFFFFFFFFL;
				lastSync *= 1000;
				if (lastSync != 0) {
					lastSync += timeZoneOffset * 1000;
				}
			}
			return lastSync;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public String getDeviceName() throws TransmissionFailedException {
		String deviceName = "";
		LogoRequest req = new LogoRequest.Builder("GetDevName").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				System.err.println("err get device name .....");
				throw new TransmissionFailedException(ERROR_BUSY);
			}
			byte[] deviceNameBytes = resp.getParameter();
			// The whole parameter block is decoded as UTF-8. The trim below also strips NUL
			// padding, since it removes every char up to U+0020.
			deviceName = new String(deviceNameBytes, "UTF8");
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_ILLEGAL_ACCESS);
		}
		return deviceName.trim();
	}

	public boolean setDeviceName(byte[] deviceNameBytes) {
		LogoRequest req = new LogoRequest.Builder("SetDevName").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		req.setByteArrayParameter(deviceNameBytes);
		try {
			writeBytes(req.getRequestByte());
			byte[] responseBytes = readBytes();
			LogoResponse resp = new LogoResponse(responseBytes, true);
			if (resp.getResult() == RESULT_OK)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean isTransmissionPossibleBatch(ApplicationSurface applicationWindow) {
		try {
			// Batch form of isTransmissionPossible: no dialogs are shown, Unknown hardware simply
			// returns false, and a running device is stopped without asking.
			Hardware hw = getHardware();
			if (hw instanceof Unknown) {
				if (hw.getID() == -1) {
				} else {
				}
				return false;
			}
			if (!hw.supports("transmissionPossible"))
				return true;

			int deviceState = getDeviceState();
			if (deviceState == TS_RUN || deviceState == TS_PARAM) {
				rebuildConnection();
				stopLogo();
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public EmailSMTPSettings loadEmailSMTPSettings() throws TransmissionFailedException {
		// get the mail settings
		LogoRequest request = new LogoRequest.Builder("GetEmail").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(readBytes(), true);
			if (RESULT_OK != response.getResult())
				return null;
			EmailSMTPSettings result = new EmailSMTPSettings();
			// All parameter bytes go to EmailSMTPSettings.loadBytes; a non-zero result returns
			// null instead.
			result.loadBytes(Arrays.copyOfRange(response.getParameter(), 0, response.getParameter().length));
			return result;
		} catch (IOException ex) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public boolean setEmailSMTPSettings(byte[] dataBytes) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("SetEmail").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		req.setByteArrayParameter(dataBytes);
		try {
			// Any exception, not only an I/O error, gives false.
			byte[] reqBytes = req.getRequestByte();
			writeBytes(reqBytes);
			byte[] responseBytes = readBytes();
			LogoResponse resp = new LogoResponse(responseBytes, true);
			if (resp.getResult() == RESULT_OK) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public int sendTestEmail(byte[] dataBytes) throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("TestEmail").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		req.setByteArrayParameter(dataBytes);
		try {
			byte[] reqBytes = req.getRequestByte();
			writeBytes(reqBytes);
			byte[] responseBytes = readBytes();
			LogoResponse resp = new LogoResponse(responseBytes, true);
			// The device's result code is returned as is, or −1 for any exception.
			return resp.getResult();
		} catch (Exception e) {
			return -1;
		}
	}

	public int loadTestEmailResult() throws TransmissionFailedException {
		LogoRequest request = new LogoRequest.Builder("GetMailRes").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		try {
			writeBytes(request.getRequestByte());
			LogoResponse response = new LogoResponse(readBytes(), true);
			if (RESULT_OK != response.getResult())
				return -1;
			// The first parameter byte, widened signed; a non-zero result gives −1.
			return response.getParameter()[0];
		} catch (IOException ex) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public int getCloudConnectionState() throws TransmissionFailedException {
		int result = -1;
		LogoRequest req = new LogoRequest.Builder("GetCldState").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			// The first byte, widened signed; a non-zero result leaves −1.
			if (resp.getResult() == RESULT_OK)
				result = resp.getParameter()[0];
			return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public boolean setCloudConnectionState(int state) throws TransmissionFailedException {
		boolean result = true;
		LogoRequest req = new LogoRequest.Builder("SetCldState").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		req.setParameter(state);
		try {
			writeBytes(req.getRequestByte());
			byte[] responseBytes = readBytes();
			LogoResponse resp = new LogoResponse(responseBytes, true);
			// A non-zero result gives false. An I/O error is printed and thrown as
			// ERROR_READ_TIMEOUT.
			if (resp.getResult() != RESULT_OK) {
				result = false;
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}

	public int[] checkCloudConnectionResult() throws TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("ChkCldConn").build();
		try {
			int[] result = new int[2];
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if (resp.getResult() != RESULT_OK) {
				return result;
			}
			// A non-zero result returns { 0, 0 }. Otherwise the unsigned status at offset 0 and
			// the little-endian word at offsets 1 and 2 are returned, so 01 34 12 gives { 1,
			// 0x1234 }.
			int status = resp.getUInt8FromParameter(0);
			int lastConnectionError = resp.getUInt16FromParameter(1);
			result[0] = status;
			result[1] = lastConnectionError;
			return result;
		} catch (IOException e) {
			throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
		}
	}
	
}
