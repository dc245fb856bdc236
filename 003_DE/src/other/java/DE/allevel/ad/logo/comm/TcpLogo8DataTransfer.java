/*
 * Talks to a controller over one TCP socket. Each operation builds a LogoRequest from a command
 * name and optional parameters, writes its bytes, and reads exactly one framed reply through
 * readBytes. That reply is a 16-byte header whose length field gives the total size, followed by
 * any payload, and LogoResponse then parses it. The socket, its two streams, the target address
 * and port and the optional local binding address form the shared state, and rebuildConnection
 * reuses it to reopen the link. Callers must read every reply before sending the next request, or
 * the following readBytes would parse a stale reply. Large payloads such as programs, data logs
 * and table data travel in chunks addressed by an offset that the device acknowledges.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.model.NTPConfig;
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

/**
 * DataTransfer implementation for the TCP link; the constructors connect right away, so an
 * instance exists only if the connect succeeded.
 */
public class TcpLogo8DataTransfer extends DataTransfer {
	/**
	 * Live socket. closePort sets it to null, and the constructors and rebuildConnection replace
	 * it. fInputStream and fOutputStream always come from the current socket.
	 */
	Socket fSocket = null;

	public static final int RESULT_OK = 0;
	/**
	 * Result codes that getDeviceType accepts as a valid reply from a device without the GetHWType
	 * service; both map to DeviceType.BM.
	 */
	public static final int RESULT_NO_SERVICE_0BA8 = -101;
	public static final int RESULT_NO_SERVICE_0BA81_LATER = -1151;

	/**
	 * Result value 2 marks the last data log chunk in uploadDataLogData. uploadPayload,
	 * uploadProgram and uploadDatalog accept it as a success value alongside 0.
	 */
	public static final int RESULT_UPLOAD_COMPLETE = 2;

	// TIMEOUT for the TCP socket
	public static final int TCP_SOTIMEOUT = 15000;
	public static final int DATALOG_PACKET_SIZE = 500;

	// Transfer size for writeDT
	public static final int MAX_TRANSFER_SIZE = 256;

	/**
	 * Target address and port are kept so that rebuildConnection can reconnect to the same
	 * endpoint. updateTargetIP can redirect the next reconnect.
	 */
	private InetAddress fCurrentAddress;

	private int fCurrentPort = 10005;

	/**
	 * Local address the socket was bound to. It is only set by the three-argument constructor, so
	 * it stays null when no network adapter was selected.
	 */
	private String fBindingIP;

	// Open connection method.
	public static DataTransfer openConnection(String ipAddress, int portNr, boolean showError,
			boolean ignoreDevice, int indexOffset) throws ExceptionAlreadyHandledException {
		DataTransfer dt = null;
		int dstPort = portNr <= 0 ? 10005 : portNr;
		InetAddress destinationIP;
		try {
			destinationIP = InetAddress.getByName(ipAddress);
		}
		catch (IOException e) {
			// An unresolvable host name ends the attempt before any socket is created.
			throw new ExceptionAlreadyHandledException();
		}
		NetworkAdapterInfoBase adapter = Application.getInstance().getCurrentUsedNetworkAdapterInfo();
		String tryingAddr = "";
		// Without a selected adapter the operating system chooses the local interface.
		if (adapter == null) {
			try {
				dt = new TcpLogo8DataTransfer(destinationIP,dstPort);
			}
			catch (IOException e) {
				throw new ExceptionAlreadyHandledException("connect-fail-again");
			}
		}
		else {
			List<String> tempBindAddrs = null;
			try {
				tempBindAddrs = adapter.getIpaddrs(indexOffset == 0);
			}
			catch (IOException e1) {
				if (Global.debug) {
					e1.printStackTrace();
				}
			}
			// indexOffset must index into the adapter's address list, so an out-of-range offset
			// counts as a connect failure rather than an IndexOutOfBoundsException.
			if (tempBindAddrs == null || indexOffset >= tempBindAddrs.size()) {
				throw new ExceptionAlreadyHandledException("connect-fail-again");
			}
			// An address on the same /24 as the target is preferred over the indexed entry. For
			// example, if the target is A.B.C.10, an adapter address A.B.C.7 wins even when
			// indexOffset points elsewhere.
			tryingAddr = getLocalIPAddress(tempBindAddrs, ipAddress);
			if (tryingAddr == null) {
				tryingAddr = tempBindAddrs.get(indexOffset);
			}
			InetAddress localIP;
			try {
				localIP = InetAddress.getByName(tryingAddr);
				dt = new TcpLogo8DataTransfer(destinationIP,dstPort,localIP);
			}
			catch (IOException e) {
				throw new ExceptionAlreadyHandledException("connect-fail-again");
			}
		}
		dt.setShowErrorDialog(showError);
		return dt;
	}
	
	/**
	 * Returns the first address in the list whose first three octets equal those of remoteIP, or
	 * null when none does. The 0xFFFFFF00 mask zeroes the last octet of both integers before
	 * comparing, so A.B.C.3 and A.B.C.200 match but A.B.D.3 does not.
	 */
	private static String getLocalIPAddress(List<String> tempBindAddrs, String remoteIP) {
		String result = null;
		int dstAddr = IPV4Utils.getInstance().formatToInt(remoteIP);
		int mask = 0xFFFFFF00;
		int size = tempBindAddrs.size();
		for (int i = 0; i < size; i++) {
			int srcAddr = IPV4Utils.getInstance().formatToInt(tempBindAddrs.get(i));
			if ((srcAddr & mask) == (dstAddr & mask)) {
				result = tempBindAddrs.get(i);
				break;
			}
		}
		return result;
	}

	protected TcpLogo8DataTransfer() {}

	/**
	 * Connects with a 6000 ms connect timeout and a TCP_SOTIMEOUT read timeout. Nagle's algorithm
	 * stays enabled. The instance then registers itself as cPort.
	 */
	protected TcpLogo8DataTransfer(InetAddress destinationIP,int socketNr) throws IOException {
		fCurrentAddress = destinationIP;
		fCurrentPort = socketNr;
		fSocket = new Socket();
		fSocket.connect(new InetSocketAddress(destinationIP, socketNr), 6000);
		fSocket.setTcpNoDelay(false);
		fSocket.setSoTimeout(TCP_SOTIMEOUT);
		fInputStream = fSocket.getInputStream();
		fOutputStream = fSocket.getOutputStream();
		cPort = this;
	}
	
	/**
	 * Same as the two-argument constructor, but binds to localIP on an ephemeral port (0) before
	 * connecting, so traffic leaves through that interface. The textual form is kept for later
	 * reconnects.
	 */
	protected TcpLogo8DataTransfer(InetAddress destinationIP, int socketNr,
			InetAddress localIP) throws IOException {
		fCurrentAddress = destinationIP;
		fCurrentPort = socketNr;
		fBindingIP = localIP.getHostAddress();
		fSocket = new Socket();
		fSocket.bind(new InetSocketAddress(localIP,0));
		fSocket.connect(new InetSocketAddress(destinationIP, socketNr), 6000);
		fSocket.setTcpNoDelay(false);
		fSocket.setSoTimeout(TCP_SOTIMEOUT);
		fInputStream = fSocket.getInputStream();
		fOutputStream = fSocket.getOutputStream();
		cPort = this;
	}
	

	@Override
	public void closePort() {
		// Streams are closed before the socket. Any close error is swallowed, and fSocket is
		// nulled in finally, so a second call does nothing.
		if (fSocket != null) {
			try {
				fInputStream.close();
				fOutputStream.close();
				fSocket.close();
			}
			catch (Exception e) {
				// ignored
			}
			finally {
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
	}

	@Override
	protected int getReadByteRetryTimes() {
		return 3;
	}

	/**
	 * Closes the current socket and opens a new one to the stored address and port, then runs
	 * reConnect. The stored binding address is reused only if it is non-empty and IpUtil still
	 * reports it as a local address; otherwise the OS picks an interface.
	 */
	@Override
	public void rebuildConnection() throws ExceptionAlreadyHandledException {
		try {
			closePort();
			fSocket = new Socket();
			if (!Util.isEmptyString(fBindingIP) && IpUtil.isHaveCurrentIP(fBindingIP)) {
				fSocket.bind(new InetSocketAddress(fBindingIP, 0));
			}
			fSocket.connect(new InetSocketAddress(fCurrentAddress, fCurrentPort), 6000);
			fSocket.setTcpNoDelay(false);
			fSocket.setSoTimeout(TCP_SOTIMEOUT);
			fInputStream = fSocket.getInputStream();
			fOutputStream = fSocket.getOutputStream();
			cPort = this;
		}
		catch (IOException e) {
			String[] arr = new String[] {
				fCurrentAddress.toString().substring(1, fCurrentAddress.toString().length())
			};
			throw new ExceptionAlreadyHandledException();
		}
		// From here on the error dialog is enabled. Any failure in reConnect closes the port
		// registered in cPort and is reported as ExceptionAlreadyHandledException.
		setShowErrorDialog(true);
		try {
			reConnect();
		}
		catch (Exception e) {
			if (cPort != null) {
				cPort.closePort();
			}
			throw new ExceptionAlreadyHandledException();
		}
	}
	
	/**
	 * Only changes where the next rebuildConnection connects; the open socket is untouched. If the
	 * name cannot be resolved, the previous address stays.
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
			// uploadHardwareID returns a signed byte, and adding 256 turns negatives into
			// 128..255. For example, -2 becomes 254, and the -1 returned on an IOException becomes
			// 255 before the factory lookup.
			remoteHardwareID  = uploadHardwareID();
			if (remoteHardwareID < 0)
				remoteHardwareID += 256;
			retValue = LogoHardwareFactory.getInstance().getHardware(remoteHardwareID);
		}
		catch (Exception e) {
			throw new ExceptionAlreadyHandledException();
		}
		
		return retValue;
	}

    @Override
    public String getRemoteAddress() {
        return fSocket.getInetAddress().getHostAddress();
    }
	
	/**
	 * The type is read from parameter byte 0 when the result is RESULT_OK. The two "no service"
	 * results map to BM. Any other result, and any exception including the one thrown inside the
	 * try, end in ExceptionAlreadyHandledException.
	 */
	@Override
	public DeviceType getDeviceType() throws ExceptionAlreadyHandledException {
		LogoRequest req;

		req = new LogoRequest.Builder("GetHWType").build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);
			if(resp.getResult() == TcpLogo8DataTransfer.RESULT_OK){
				byte type = resp.getByteFromParameter(0);
				return DeviceType.valueOf(type);	
			} else if ((-1151) == resp.getResult() || (-101) == resp.getResult()) {
				return DeviceType.BM;
			} else {
				throw new ExceptionAlreadyHandledException();
			}

		}
		catch (Exception e) {
			throw new ExceptionAlreadyHandledException();
		}		
	}
	
	/**
	 * Returns false and shows an error for an Unknown hardware (ID -1 means the device could not
	 * be reached). Hardware without the "transmissionPossible" feature is allowed at once.
	 * Otherwise a device in state 1 or 32 needs the user's consent to stop it first. Any exception
	 * yields false.
	 */
	@Override
	public boolean isTransmissionPossible(Component component) {
		try {
			Hardware hw = getHardware();
			if (hw instanceof Unknown) {
				if (hw.getID() == -1) {
					new LogoError(Language.getString("extra.transfer.accessRemoteDevice", "Can't access the remote device.")).display(); //$NON-NLS-1$
				}
				else {
					new LogoError(Language.getString("error.needNewerVersion", "You need a newer version of this program")).display(); //$NON-NLS-1$
				}
				return false;
			}
			else if (!hw.supports("transmissionPossible")) {
				return true;
			}

			int deviceState = getDeviceState();
			if (deviceState == 1 || deviceState == 32) {
				int rv = JOptionPane.showConfirmDialog(
						component,
						Language.getString("error.com.deviceInRun", "Change to STOP?"), //$NON-NLS-1$
						Language.getString("hardware.family.name", "Device"), //$NON-NLS-1$
						JOptionPane.YES_NO_OPTION);
				if (rv != JOptionPane.YES_OPTION) {
					return false;
				}
				// The connection is rebuilt after the modal dialog returns, so the stop request
				// goes out on a fresh socket regardless of how long the user took to answer.
				rebuildConnection();
				stopLogo();
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Reports success without contacting the device.
	 */
	@Override
	public boolean downloadToSDCard() throws TransmissionFailedException {
		return true;
	}
	
	/**
	 * Returns the unsigned first payload byte (offset 16) of the CheckState reply. For example, a
	 * raw byte of -1 gives 255. startLogo and isTransmissionPossible branch on this value.
	 */
	@Override
	public int getDeviceState() throws TransmissionFailedException {
		LogoRequest req;
		byte[] responseBytes;
		
		req = new LogoRequest.Builder("CheckState").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		
		try {
			writeBytes(req.getRequestByte());
			responseBytes = readBytes();
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}

		return (responseBytes[16] & 0xFF);
	}

	// Switches the device between RUN and STOP.
	private int switchLogoMode() throws TransmissionFailedException {
		LogoRequest req;
		LogoResponse res;
		
		int result = -99;
		final int RESPON_LEN=16;
		
		try {
			req = new LogoRequest.Builder("SwitchMode").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
			writeBytes(req.getRequestByte());
			res = new LogoResponse(readBytes(), true);
			
			if( res.getLength() == RESPON_LEN ){
				result = res.getResult();
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
		return result;
	}
	
	@Override
	public int startLogo() throws TransmissionFailedException{
		// State 1 returns 0 without sending anything, and state 3 is refused with code 246. Every
		// other state sends SwitchMode.
		int state = getDeviceState();
		if(state == 1){
			return 0;
		}else if(state == 3){
			throw new TransmissionFailedException(246);
		}
		return switchLogoMode();
	}

	@Override
	public int stopLogo() throws TransmissionFailedException {
		// Sends SwitchMode without checking the state first. isTransmissionPossible calls this
		// only after seeing state 1 or 32.
		return switchLogoMode();
	}
	
	@Override
	public int resetLogo() throws TransmissionFailedException {
		return resetLogoMode();
	}
	
	/**
	 * Same framing rule as switchLogoMode: -99 unless the reply is a bare 16-byte header,
	 * otherwise its result code.
	 */
	private int resetLogoMode() throws TransmissionFailedException {
		LogoRequest req;
		LogoResponse res;
		
		int result = -99;
		final int RESPON_LEN=16;
		
		try {
			req = new LogoRequest.Builder("PCRESETBM").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
			writeBytes(req.getRequestByte());
			res = new LogoResponse(readBytes(), true);
			
			if( res.getLength() == RESPON_LEN ){
				result = res.getResult();
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
		return result;
	}

	@Override
	public boolean clearProgram() throws TransmissionFailedException{
		boolean result = false;

		LogoRequest req = new LogoRequest.Builder("ClearPrgBin").build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if(resp.getResult() == RESULT_OK){
				result = true;
			}
		}
		catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
		return result;
	}


	/**
	 * Sends the ChangeAiCnt request. The reply is read only to keep the stream aligned; I/O errors
	 * are printed and not propagated.
	 */
	@Override
	public void restartBM(){
		LogoRequest req = new LogoRequest.Builder("ChangeAiCnt").build();

		try {
			writeBytes(req.getRequestByte());
			@SuppressWarnings("unused")
			LogoResponse resp = new LogoResponse(readBytes(), true);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The following overrides are deliberately empty for this transport.
	 */
	@Override
	public void reset() {
	}

	@Override
	public void setCopyToSDCardTimeout() throws TransmissionFailedException {
	}

	/**
	 * Unread bytes are skipped first so that the GetHWId reply is not confused with leftovers from
	 * an earlier exchange. The result is the signed byte at offset 16, or -1 on an I/O error.
	 */
	@Override
	protected int uploadHardwareID() throws TransmissionFailedException {
		
		LogoRequest req;
		byte[] responseBytes;
		
		req = new LogoRequest.Builder("GetHWId").syncCallFlg(1).build();
		
		try {
			if (fInputStream != null) {
				fInputStream.skip(fInputStream.available());
			}
			writeBytes(req.getRequestByte());
			
			responseBytes = readBytes();
		} catch (IOException e) {
				return -1;
		}


		return responseBytes[16];
	}
	

	/**
	 * Reads one reply: a 16-byte header, whose LogoResponse gives the total length, then length-16
	 * payload bytes. The two parts are concatenated into one array of that length. For example, a
	 * header with length 20 waits for 4 more bytes and returns 20 bytes.
	 */
	@Override
	public byte[] readBytes() throws IOException {
		byte[] context = new byte[16];
		// A single read call fills the header. If fewer than 16 bytes arrive, the unfilled bytes
		// stay zero and are parsed as such.
		fInputStream.read(context);
		LogoResponse logoResponse = new LogoResponse(context, false);
		int length = logoResponse.getLength();
		
		if(length < 16)
		{
			//if data length less than responce header length, will lead to ArrayOutofBoundException. Thisways, we can close this connection.
			throw new IOException(Language.getString("exception.io.readBM.dataMiss", "BM Response data is not correct"));
		}
		
		if(length == 16)//length equals to responce header length means there is no content of input stream
		{
			clearInputStream();
			return context;
		}
		
		boolean isLengthMatch = false;
		// Polls available() in a tight loop for up to 3000 ms until the full payload is buffered.
		// This lets the following single read fill parameterBytes completely.
		long maxTimeMillis = System.currentTimeMillis() + 3000;//then compare the length of result and responce length
		while(System.currentTimeMillis()<maxTimeMillis)
		{
			if(fInputStream.available() >= (length-16))
			{
				isLengthMatch = true;
				break;
			}
		}
		
		if(!isLengthMatch)
		{
			//the expected content (length-16 bytes) did not arrive in time
			throw new IOException(Language.getString("exception.io.readBM.dataMiss", "BM Response data is not correct"));
		}
		
		byte[] parameterBytes = new byte[length-16];
		fInputStream.read(parameterBytes);
		clearInputStream();
		byte[] wholeBytes = new byte[length];
		for(int i=0;i<16;i++)
		{
			wholeBytes[i] = context[i];
		}
		for(int i=16;i<length;i++)
		{
			wholeBytes[i] = parameterBytes[i-16];
		}
		
		return wholeBytes;
	}
	
	/**
	 * Hook called after each reply is read; it has no effect here, but subclasses may override it.
	 */
	protected void clearInputStream()
	{
		//do nothing
	}

	@Override
	public void waitUntilDeviceReady(int maxRetry, int supportedState, boolean showProgressListener){
	}

	/**
	 * Expects 42 diagnostic bytes, so a 58-byte reply with RESULT_OK. Any other reply returns an
	 * all-zero array of 42 entries rather than null.
	 */
	@Override
	public int[] uploadDiagnosticData() throws TransmissionFailedException{
		
		final int DIAG_DATA_LEN = 42;
		final int RESPONSE_LEN = 16 + DIAG_DATA_LEN;
		int[] diagData = new int[DIAG_DATA_LEN];

		LogoRequest req = new LogoRequest.Builder("GetDiagnose").build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if(resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK){
				diagData = resp.getParameterByteArray();
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}

		return diagData;
	}

	/**
	 * The argument is not sent; the request carries no parameters. True only for a bare 16-byte
	 * header with RESULT_OK.
	 */
	@Override
	public boolean sendDiagnosticClearRequest(int[] diagnData){
		boolean result = false;

		LogoRequest req = new LogoRequest.Builder("ClearDiag").build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if(resp.getLength() == 16 && resp.getResult() == RESULT_OK){
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getFWVersion(){

		String version = "";
		final int FWVERSION_OLDLEN = 32;
		final int FWVERSION_NEWLEN = 36;
		LogoRequest req = new LogoRequest.Builder("GetFW").build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			// A 32- or 36-byte reply carries 16 or 20 parameter bytes. Dropping the last three
			// leaves 13 or 17 bytes, which are decoded with the platform charset and trimmed. Any
			// other reply or an I/O error gives an empty string.
			if((resp.getLength() == FWVERSION_OLDLEN || resp.getLength() == FWVERSION_NEWLEN) && resp.getResult() == RESULT_OK){
				// The last three bytes are not part of the version text
				byte[] verBytes = resp.getParameter();
				version = (new String(verBytes, 0, verBytes.length - 3)).trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * ipNum must equal the array length, or code 128 is thrown. A valid reply is 16+33 bytes: a
	 * flag byte that is returned, then 32-bit values at parameter offsets 1, 5, 9 and so on,
	 * copied into ipFilters. Returns -1 and leaves the array untouched otherwise.
	 */
	public int getDynamicServerFilter(int ipNum, int[] ipFilters) throws TransmissionFailedException {
		if(ipFilters.length != ipNum){
			throw new TransmissionFailedException(128);
		}

		int ret = -1;

		final int DATA_LENGTH = 1 + 8 * 4;
		final int RESPONSE_LENGTH = 16 + DATA_LENGTH;

		LogoRequest req = new LogoRequest.Builder("GetIpFilter").build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if(resp.getLength() == RESPONSE_LENGTH && resp.getResult() == RESULT_OK){
				ret = resp.getByteFromParameter(0);

				for(int i = 0; i < ipNum; i++){
					ipFilters[i] = resp.getIntFromParameter(i * 4 + 1);
				}
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}

		return ret;
	}

	public boolean sendDynamicServerFilter(boolean acceptAll, int[] ipFilters) throws TransmissionFailedException {
		boolean ret = false;

		LogoRequest req = new LogoRequest.Builder("SetIpFilter").build();
		// The first parameter byte is 0 when every address is accepted and 1 when the filter list
		// applies; the list follows in mode 2.
		req.setParameter(acceptAll ? 0 : 1);
		req.setParameterIntArray(ipFilters, 2);

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if (resp.getResult() == RESULT_OK) {
				ret = true;
			}
		}
		catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
		return ret;
	}

	/**
	 * Returns the six parameter bytes of a 22-byte GetClock reply in order. Other replies give six
	 * zeros.
	 */
	@Override
	public int[] readDate() throws TransmissionFailedException{
		int[] result = new int[6];
		final int RESPONSE_LENGTH = 16 + 6;

		LogoRequest req = new LogoRequest.Builder("GetClock").build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if(resp.getLength() == RESPONSE_LENGTH && resp.getResult() == RESULT_OK){
				result[0] = resp.getByteFromParameter(0);
				result[1] = resp.getByteFromParameter(1);
				result[2] = resp.getByteFromParameter(2);
				result[3] = resp.getByteFromParameter(3);
				result[4] = resp.getByteFromParameter(4);
				result[5] = resp.getByteFromParameter(5);
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
		return result;
	}

	@Override
	public void writeDate(int[] value) throws TransmissionFailedException{
		// Exactly six values are required, sent as one byte each in the same order readDate
		// returns them.
		if(value.length != 6){
			throw new TransmissionFailedException(241);
		}

		LogoRequest req = new LogoRequest.Builder("SetClock").build();

		req.setParameter(value[0]);
		req.setParameter(value[1]);
		req.setParameter(value[2]);
		req.setParameter(value[3]);
		req.setParameter(value[4]);
		req.setParameter(value[5]);

		try {
			writeBytes(req.getRequestByte());
			// The reply is only consumed, not checked, so the next exchange starts at a fresh
			// header.
			readBytes();
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
	}

	/**
	 * First asks CheckDL for a 5-byte status: byte 0 is the state and bytes 1..4 are the total
	 * length, both returned in result. A download to the file happens only when the state equals
	 * RESULT_UPLOAD_COMPLETE. A reply that fails the length or result check returns {-1, -1}.
	 */
	public int[] uploadDataLogData(File dataLogFile) throws TransmissionFailedException, ProgramException{
		final int DATA_LEN = 5;
		final int RESPONSE_LEN = 16 + DATA_LEN;

		int[] result = { -1, -1 };

		LogoRequest req = new LogoRequest.Builder("CheckDL").build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if(resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK){
				result[0] = resp.getParameter()[0];
				result[1] = resp.getIntFromParameter(1);

				if(result[0] != TcpLogo8DataTransfer.RESULT_UPLOAD_COMPLETE){
					return result;
				}
			}
			else{
				// No data log in device
				return result;
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}

		FileOutputStream fos = null;
		int curOffset = 0;
		DataLogResponse dataLogResp;
		byte[] buff = null;
		int getDLResult = -1;
		try {
			fos = new FileOutputStream(dataLogFile);
			boolean isUpload = true;
			// Each GetDL chunk starts with a 4-byte little-endian length followed by that many
			// data bytes. The loop writes them at the running offset until the device reports
			// result 2 or the total from CheckDL is reached.
			while (isUpload) {
				dataLogResp = uploadDatalog(curOffset);
				buff = dataLogResp.getDataLog();
				if (null == buff || buff.length < 4) {
					fos.close();
					throw new IOException();
				}
				getDLResult = dataLogResp.getResponseResult();
				// Little-endian assembly; for example, bytes 0x10, 0x02, 0x00, 0x00 give 0x0210 =
				// 528.
				int readLen = (buff[0] & 0xFF) + ((buff[1] << 8) & 0xFF00) + ((buff[2] << 16) & 0xFF0000)
						+ ((buff[3] << 24) & 0xFF000000);
				// Rejects a negative length and a length longer than the chunk's data. It also
				// rejects a zero length while the device is neither finished nor past the
				// announced total, which would otherwise loop forever on the same offset.
				if (readLen < 0 || (readLen == 0 && TcpLogo8DataTransfer.RESULT_UPLOAD_COMPLETE != getDLResult && curOffset < result[1]) || readLen > buff.length - 4) {
					fos.close();
					throw new IOException();
				}
				curOffset += readLen;
				fos.write(buff, 4, readLen);
				if (TcpLogo8DataTransfer.RESULT_UPLOAD_COMPLETE == getDLResult || curOffset >= result[1]) {
					isUpload = false;
				}
			}
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			// File errors and malformed chunks both surface as ProgramException; the stream is
			// closed before each thrown IOException.
			throw new ProgramException("datalog file not found.");
		} catch (IOException e) {
			throw new ProgramException("write datalog file exception.");
		}
		return result;
	}

	@Override
	public int[] readDataLog(int datalogLength) throws TransmissionFailedException{
		int[] dataLog = new int[datalogLength];
		int readLen;
		int curOffset = 0;

		DataLogResponse dataLogResp;
		byte[] buff = null;
		while (curOffset < datalogLength) {
			dataLogResp = uploadDatalog(curOffset);
			buff = dataLogResp.getDataLog();
			if (null == buff || buff.length < 4) {
				throw new TransmissionFailedException(255);
			}
			readLen = (buff[0] & 0xFF) + ((buff[1] << 8) & 0xFF00) + ((buff[2] << 16) & 0xFF0000)
					+ ((buff[3] << 24) & 0xFF000000);
			if (readLen <= 0 || readLen > buff.length - 4 || readLen > datalogLength - curOffset) {
				throw new TransmissionFailedException(255);
			}
			for (int i = 0; i < readLen; i++) {
				// Java bytes are signed, so adding 256 maps -1..-128 to 255..128.
				dataLog[i + curOffset] = buff[i + 4] >= 0 ? buff[i + 4] : 256 + buff[i + 4]; // Get rid of negative signs
			}
			curOffset += readLen;
		}
		return dataLog;
	}

	/**
	 * Sends the telegram length and checksum as 32-bit values plus a one-byte SD-card flag. Result
	 * 0 returns true, result 1 returns false after a console message, and any other result or an
	 * I/O error throws code 3.
	 */
	public boolean startDown(int teleLength, int checkSum) throws TransmissionFailedException {
		LogoRequest req;
		LogoResponse resp;

		req = new LogoRequest.Builder("StartDown").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();

		req.setDoubleWordParameter(teleLength);
		req.setDoubleWordParameter(checkSum);

		// 1 copies the program to the SD card
		req.setParameter(isCopyToSDCard() ? 1 : 0);

		try {
			writeBytes(req.getRequestByte());

            resp = new LogoResponse(readBytes(), true);

			//Wrong status
			if(resp.getResult() == 1){
				System.err.println("Wrong status with BM");
				return false;
			}
			else if(resp.getResult() != 0){
				throw new TransmissionFailedException(3);
			}

			return true;
		} catch (IOException e) {
			throw new TransmissionFailedException(3);
		}
	}

	/**
	 * Same as startDown but without the checksum parameter, using the StartDownV2 command.
	 */
	public boolean startDownV2(int teleLength, int checkSum) throws TransmissionFailedException {
		LogoRequest req;
		LogoResponse resp;

		req = new LogoRequest.Builder("StartDownV2").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();

		req.setDoubleWordParameter(teleLength);
		
		// 1 copies the program to the SD card
		req.setParameter(isCopyToSDCard() ? 1 : 0);

		try {
			writeBytes(req.getRequestByte());

            resp = new LogoResponse(readBytes(), true);

			//Wrong status
			if(resp.getResult() == 1){
				System.err.println("Wrong status with BM");
				return false;
			}
			else if(resp.getResult() != 0){
				throw new TransmissionFailedException(3);
			}

			return true;
		} catch (IOException e) {
			throw new TransmissionFailedException(3);
		}
	}

	/**
	 * Sends the header bytes. On result 0 the progress listener is moved to 368, so it must be
	 * set. Result 1 throws code 247, and any other non-zero result returns false.
	 */
	public boolean downloadPrgHead(byte[] headBytes) throws Exception{
		final int ERR_HEADER_DECRYPT = 1;
		boolean result = false;
		
		LogoRequest req = new LogoRequest.Builder("DownPrgHead").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		
		req.setByteArrayParameter(headBytes);
		
		writeBytes(req.getRequestByte());

		byte[] responseBytes = readBytes();
		LogoResponse resp = new LogoResponse(responseBytes, true);
		
		if(resp.getResult() == 0){
			fProgressListener.setValue(368);
			
			result = true;
			
		}
		else if (ERR_HEADER_DECRYPT == resp.getResult()){
			throw new TransmissionFailedException(247);
		}
		
		return result;
	}

	/**
	 * Sends one chunk at offset. The device answers with the next offset it expects (bytes 16..19,
	 * little-endian), which must equal offset plus the chunk length. For example, offset 512 with
	 * 256 bytes expects 768.
	 */
	public boolean downloadPayload(int offset, byte[] diagramBytes, int tryTimes) throws Exception {
		LogoRequest req;

		final int DATA_LEN = 4;
		final int RESPONSE_LEN = 16 + DATA_LEN;
		final int ERR_CHECKSUM = 2;
		
		req = new LogoRequest.Builder("DownPylod").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		
		req.setDoubleWordParameter(offset);
		req.setByteArrayParameter(diagramBytes);
		
		writeBytes(req.getRequestByte());
        byte[] responseBytes = readBytes();
        LogoResponse resp = new LogoResponse(responseBytes, true);

		if(resp.getLength() == RESPONSE_LEN){
			

			if(resp.getResult() == ERR_CHECKSUM){
				throw new TransmissionFailedException(241);
			}
			else if(resp.getResult() == RESULT_OK){
				int nextOffset = (responseBytes[16] & 0xFF) + ((responseBytes[17] << 8) & 0xFF00)
						+ ((responseBytes[18] << 16) & 0xFF0000) + ((responseBytes[19] << 24) & 0xFF000000);
				
				fProgressListener.setValue(nextOffset);

				// An unchanged offset means the chunk was not taken. It is resent once through
				// recursion with tryTimes 1, and a second unchanged offset throws.
				if (nextOffset == offset) {
					if (tryTimes > 0) {
						throw new Exception("Illegal telegram offset");
					} else {
						tryTimes++;
						System.err.println("download " + offset + " again as fw didn't get the last telegram");
						
						downloadPayload(offset, diagramBytes, tryTimes);
					}
				}
				else if(nextOffset != offset + diagramBytes.length){
					System.err.println("Illegal telegram offset");
					throw new Exception("Illegal telegram offset");
				}
			}

		}
		
		return true;
	}

	/**
	 * Entry point for InDown chunks; starts with no retries used.
	 */
	public boolean downloadProgram(int offset, byte[] diagramBytes) throws Exception{
		int tryTimes = 0;
		
		return downloadProgram(offset, diagramBytes, tryTimes);
	}



	/**
	 * Mirrors downloadPayload with the InDown command: a checksum error (result 2) throws code
	 * 241, an unchanged offset is retried once, and any other mismatch throws. Replies that are
	 * not exactly 20 bytes are not checked and still return true.
	 */
	private boolean downloadProgram(int offset, byte[] diagramBytes, int tryTimes) throws Exception{

		final int DATA_LEN = 4;
		final int RESPONSE_LEN = 16 + DATA_LEN;
		final int ERR_CHECKSUM = 2;

		LogoRequest req = new LogoRequest.Builder("InDown").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();

		req.setDoubleWordParameter(offset);
		req.setByteArrayParameter(diagramBytes);

		writeBytes(req.getRequestByte());
		byte[] responseBytes = readBytes();
		
        LogoResponse resp = new LogoResponse(responseBytes, true);
		
		if(resp.getLength() == RESPONSE_LEN){
			

			if(resp.getResult() == ERR_CHECKSUM){
				throw new TransmissionFailedException(241);
			}
			else if(resp.getResult() == RESULT_OK){
				int nextOffset = (responseBytes[16] & 0xFF) + ((responseBytes[17] << 8) & 0xFF00)
						+ ((responseBytes[18] << 16) & 0xFF0000) + ((responseBytes[19] << 24) & 0xFF000000);

				fProgressListener.setValue(nextOffset);

				if (nextOffset == offset) {
					if (tryTimes > 0) {
						throw new Exception("Illegal telegram offset");
					} else {
						tryTimes++;
						System.err.println("download " + offset + " again as fw didn't get the last telegram");
						
						downloadProgram(offset, diagramBytes, tryTimes);
					}
				}
				else if(nextOffset != offset + diagramBytes.length){
					System.err.println("Illegal telegram offset");
					throw new Exception("Illegal telegram offset");
				}
			}

		}

		return true;
	}

	/**
	 * Returns parameter byte 0 of a 17-byte RESULT_OK reply, and 0 for any other reply.
	 */
	public int finishDown() throws TransmissionFailedException{
		final int DATA_LEN = 1;
		final int RESPONSE_LEN = 16 + DATA_LEN;
		int resultChk = 0;

		LogoRequest req = new LogoRequest.Builder("FinishDown").build();

		try {
			writeBytes(req.getRequestByte());

            LogoResponse resp = new LogoResponse(readBytes(), true);
			
			if(resp.getResult() == RESULT_OK && resp.getLength() == RESPONSE_LEN){
                resultChk = resp.getByteFromParameter(0);
			}
		}
		catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
		return resultChk;
	}
	
	/**
	 * Requires getHardware to be a Logo8, because of the cast below. A non-zero result throws code
	 * 1. The 32-bit little-endian size in parameter bytes 0..3 must equal the size computed for
	 * this hardware, or code 3 is thrown.
	 */
	public boolean startUp() throws TransmissionFailedException {
		Hardware hardware = getHardware();

		LogoRequest req;
		byte[] responseBytes;
		LogoResponse resp;
		
		req = new LogoRequest.Builder("StartUp").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		
		try {
			writeBytes(req.getRequestByte());
	
			responseBytes = readBytes();
			resp = new LogoResponse(responseBytes, true);

			if(resp.getResult() != 0){
				System.err.println("err start up .....");
				throw new TransmissionFailedException(1);
			}
			int fwSize = (resp.getParameter()[0] & 0xFF) + ((resp.getParameter()[1] << 8) & 0xFF00) + ((resp.getParameter()[2] << 16) & 0xFF0000) + ((resp.getParameter()[3] << 24) & 0xFF000000);
			// Expected size is the program size for the model plus getMaxResource(30) plus 28900.
			// Another 30*64 = 1920 bytes are added when the hardware supports the eastern IO names
			// feature.
			int lscSize = (getProgramSize(hardware) + ((Logo8) hardware).getMaxResource(30) + 28900);
			if (hardware.supports("supportIDECFS4EasternIONames")) {
				lscSize += 30 * 64;
			}
			if(fwSize != lscSize){
				System.err.println("Wrong diagram size: "+ fwSize);
				throw new TransmissionFailedException(3);
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(3);
		}
		return true;
	}

    /**
     * Logo8Update1 uses its own PROGRAM_SIZE; every other hardware, including the base Logo8, uses
     * Logo8.PROGRAM_SIZE.
     */
    private int getProgramSize(Hardware hardware) {
        int programSize = Logo8.PROGRAM_SIZE;
        if (hardware instanceof Logo8Update1) {
            programSize = Logo8Update1.PROGRAM_SIZE;
        }
        return programSize;
    }
	
	/**
	 * Like startUp, but the device's 32-bit size must equal the fixed 104848 regardless of
	 * hardware.
	 */
	public boolean startUpV2() throws TransmissionFailedException {
		LogoRequest req;
		byte[] responseBytes;
		LogoResponse resp;
		
		req = new LogoRequest.Builder("StartUpV2").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		
		try {
			writeBytes(req.getRequestByte());
	
			responseBytes = readBytes();
			resp = new LogoResponse(responseBytes, true);

			if(resp.getResult() != 0){
				System.err.println("err start up .....");
				throw new TransmissionFailedException(1);
			}
			
			int fwSize = (resp.getParameter()[0] & 0xFF) + ((resp.getParameter()[1] << 8) & 0xFF00) + ((resp.getParameter()[2] << 16) & 0xFF0000) + ((resp.getParameter()[3] << 24) & 0xFF000000);
			
			int lscSize = 104848;
			
			if(fwSize != lscSize){
				System.err.println("Wrong diagram size: "+ fwSize);
				throw new TransmissionFailedException(3);
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(3);
		}
		return true;
	}

	
	/**
	 * Returns the complete raw reply, header included, so callers skip the first 16 bytes
	 * themselves. A non-zero result throws code 240, and progress is set to 368 when a listener
	 * exists.
	 */
	public byte[] uploadPrgHeaderV2() throws TransmissionFailedException {
		byte[] ret = null;

		LogoRequest req = new LogoRequest.Builder("UpPrgHeadV2").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();

		try {
			writeBytes(req.getRequestByte());
			ret = readBytes();
	
			LogoResponse resp = new LogoResponse(ret, true);
			if (resp.getResult() != 0) {
				throw new TransmissionFailedException(240);
			}

			if(fProgressListener != null){
				fProgressListener.setValue(368);
			}
		}
		catch (IOException e) {
			throw new TransmissionFailedException(3);
		}
		return ret;
	}
	
	
	/**
	 * Result 0 or 2 is accepted and the raw reply, header included, is returned. Progress is
	 * reported as offset + 368, continuing from the 368 set after the header. For example, offset
	 * 1000 shows 1368.
	 */
	public byte[] uploadPayload(int offset) throws TransmissionFailedException {
		byte[] ret = null;

		LogoRequest req = new LogoRequest.Builder("UpPylod").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();

		req.setDoubleWordParameter(offset);

		try {
			writeBytes(req.getRequestByte());
			ret = readBytes();
	
			LogoResponse resp = new LogoResponse(ret, true);
			if (resp.getResult() != 0 && resp.getResult() != 2) {
				throw new TransmissionFailedException(240);
			}

			if (fProgressListener != null) {
				fProgressListener.setValue(offset + 320 + 48);
			}
		}
		catch (IOException e) {
			throw new TransmissionFailedException(3);
		}
		return ret;
	}
	
	/**
	 * True only for a 17-byte reply with result 0 whose single parameter byte is 1.
	 */
	public boolean isSDCardProtected() throws TransmissionFailedException {
		boolean isSDCardProtected = false;
		LogoRequest req;
		byte[] responseBytes;
		LogoResponse resp;
		
		req = new LogoRequest.Builder("GetSDProtec").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		
		try {
			writeBytes(req.getRequestByte());
			
			responseBytes = readBytes();
			resp = new LogoResponse(responseBytes, true);
			if (resp.getLength() == 17 && resp.getResult() == 0 && resp.getParameter()[0] == 1) {
				isSDCardProtected = true;
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(3);
		}		
		return isSDCardProtected;
	}
	
	/**
	 * Sends the hash bytes as given; only a zero result counts as correct, and any other result
	 * returns false without an exception.
	 */
	public boolean isPasswordCorrect(byte[] passwordHashValue) throws TransmissionFailedException {
		boolean result = false;
		LogoRequest req;
		byte[] responseBytes;
		LogoResponse resp;
		
		req = new LogoRequest.Builder("CheckPrgPwd").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		req.setByteArrayParameter(passwordHashValue);
		
		try {
			writeBytes(req.getRequestByte());
			
			responseBytes = readBytes();
			resp = new LogoResponse(responseBytes, true);

			if (resp.getResult() == 0) {
				result = true;
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(3);
		}
		
		return result;
	}
	
	/**
	 * Returns the signed first parameter byte when the result is 0, and 0 otherwise.
	 */
	public int getUserPasswordFlag() throws TransmissionFailedException {
		int userPasswordFlag = 0;
		LogoRequest req;
		byte[] responseBytes;
		LogoResponse resp;
		
		req = new LogoRequest.Builder("GetPrgPwdFl").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		
		try {
			writeBytes(req.getRequestByte());
			
			responseBytes = readBytes();
			resp = new LogoResponse(responseBytes, true);

			if (resp.getResult() == 0) {
				userPasswordFlag = resp.getParameter()[0];
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(3);
		}
		
		return userPasswordFlag;
	}
	
	/**
	 * Progress is set to the requested offset before sending. As in uploadPayload, results 0 and 2
	 * return the raw reply with header, and anything else throws code 240.
	 */
	public byte[] uploadProgram(int offset) throws Exception {
		if (fProgressListener != null) {
			fProgressListener.setValue(offset);
		}

		LogoRequest req = new LogoRequest.Builder("InUp").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();

		req.setDoubleWordParameter(offset);

		writeBytes(req.getRequestByte());
		byte[] ret = readBytes();

		LogoResponse resp = new LogoResponse(ret, true);

		if (resp.getResult() != 0 && resp.getResult() != 2) {
			throw new TransmissionFailedException(240);
		}
		return ret;
	}
	
	/**
	 * Requests the data log chunk at offset. Results 0 and 2 carry the parameter bytes and result.
	 * Any other result yields an empty DataLogResponse, which both callers reject by checking for
	 * null or short data.
	 */
	private DataLogResponse uploadDatalog(int offset) throws TransmissionFailedException{
		
		LogoRequest req = new LogoRequest.Builder("GetDL").build();
		
		req.setDoubleWordParameter(offset);
		
		System.out.println("offset sent:" + offset);
		try {
			writeBytes(req.getRequestByte());
	
			LogoResponse resp = new LogoResponse(readBytes(), true);
			
			if (resp.getResult() == 0 || resp.getResult() == 2) {
				return new DataLogResponse(resp.getParameter(), resp.getResult());
			}

		}catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
		
		return new DataLogResponse();
	}

	@Override
	public void setPowerOnScreen(Memory memory) throws TransmissionFailedException {
		
		int[] memData = memory.asArray();
		byte[] byteData = new byte[memData.length];

		// Casting to byte array
		for(int i = 0; i < memData.length; i++){
			// The cast keeps only the low 8 bits of each int; for example, 300 is sent as 44.
			byteData[i] = (byte) memData[i];
		}

		LogoRequest req = new LogoRequest.Builder("SetTdScreen").build();
		req.setByteArrayParameter(byteData);
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			// The reply is consumed but its result is ignored, so a refused write is not reported.
			if (resp.getResult() == 0) {}
		}
		catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
	}

	@Override
	public Memory readPowerOnScreen(Memory memory) throws TransmissionFailedException {
		// The expected reply is the header plus size() × getBlockSize() bytes. The memory is
		// initialized before the request, so a failed or short reply returns it in its initialized
		// state.
		final int MEMORY_SIZE = memory.size() * memory.getBlockSize();
		final int RESPONSE_LEN = 16 + MEMORY_SIZE;
		memory.init();
		LogoRequest req = new LogoRequest.Builder("GetTdScreen").build();

		try {
			writeBytes(req.getRequestByte());

			LogoResponse resp = new LogoResponse(readBytes(), true);

			if(resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK){
				byte[] memData = resp.getParameter();
				memory.put(memData, 0, MEMORY_SIZE);
			}
		}
		catch (IOException e) {
			throw new TransmissionFailedException(244);
		}

		return memory;
	}

	/**
	 * Returns the 180 payload bytes as ints when the reply is exactly 196 bytes with RESULT_OK,
	 * and 180 zeros otherwise.
	 */
	@Override
	public int[] getRemoteIOStatus() throws TransmissionFailedException {
		final int DATA_LEN = 180;
		final int RESPONSE_LEN = 16 + DATA_LEN;
		int[] result = new int[DATA_LEN];

		LogoRequest req = new LogoRequest.Builder("GetIOStatus").build();
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if(resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK){
				result = resp.getParameterByteArray();
			}
		}
		catch (IOException e) {
			throw new TransmissionFailedException(244);
		}

		return result;
	}
	
	/**
	 * True only when the result is 0 and the first parameter byte is 1.
	 */
	public boolean isHCExisted() throws TransmissionFailedException {
		boolean result = false;
		LogoRequest req = new LogoRequest.Builder("HasHoursCnt").build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if (resp.getResult() == 0 && resp.getParameter()[0] == 1) {
				result = true;
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}

		return result;
	}
	
	/**
	 * Returns the signed first parameter byte on result 0, and 0 otherwise.
	 */
	public int getAINumber() throws TransmissionFailedException {
		int result = 0;		
		LogoRequest req = new LogoRequest.Builder("GetAiCnt").build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if (resp.getResult() == 0) {
				result = resp.getParameter()[0];
			}

		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}

		return result;
	}
	
	/*
	 * Get user profile
	 */
	public byte[] getUserProfile() throws IOException, TransmissionFailedException {
		LogoRequest req = new LogoRequest.Builder("GetProfile").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		writeBytes(req.getRequestByte());
		byte[] responseBytes = readBytes();
		
		// Only a 144-byte reply (16 header + 128 payload) is accepted. The payload is decrypted
		// with LogoMath.symDecrypt and keyForBinFile before being returned.
		if(responseBytes.length != 144){
			throw new TransmissionFailedException(244);
		}
		LogoResponse res = new LogoResponse(responseBytes, false);
		if(res.getResult() != 0){
			throw new TransmissionFailedException(244);
		}
		
		byte[] userBytes = Arrays.copyOfRange(responseBytes, 16, responseBytes.length);
		userBytes = LogoMath.symDecrypt(userBytes, LogoMath.keyForBinFile);
		return userBytes;
	
	}
	
	/*
	 * Set user profile
	 */
	public boolean setUserProfile(byte[] userProfileBytes){
		
		LogoRequest req = new LogoRequest.Builder("SetProfile").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		req.setByteArrayParameter(userProfileBytes);
		try {
			writeBytes(req.getRequestByte());
			byte[] responseBytes = readBytes();
			LogoResponse resp = new LogoResponse(responseBytes, true);
			if (resp.getResult() == 0) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	@Override
	public boolean sendProgramLineRequest(int[] requestedProgramLines) throws TransmissionFailedException {
		return true;
	}

    /**
     * Sends the int array with the given mode and returns the payload as an int array. Returns
     * null for an empty or null parameter, for a header-only reply or for a non-OK result.
     */
    public int[] readIntArray(String command, int[] parameter, int mode) throws TransmissionFailedException {
        int[] ret = null;

		if(parameter == null || parameter.length == 0){
			return null;
		}
		
        LogoRequest req = new LogoRequest.Builder(command).build();

        req.setParameterIntArray(parameter, mode);

        try {
            writeBytes(req.getRequestByte());
            LogoResponse resp = new LogoResponse(readBytes(), true);

            if(resp.getLength() > 16 && resp.getResult() == RESULT_OK){
                ret = resp.getParameterByteArray();
            }
        } catch (IOException e) {
            throw new TransmissionFailedException(244);
        }

        return ret;
    }

    /**
     * Parameterless variant with the same null rules for a header-only or failed reply.
     */
    public int[] readIntArray(String command) throws TransmissionFailedException {
        int[] ret = null;

        LogoRequest req = new LogoRequest.Builder(command).build();

        try {
            writeBytes(req.getRequestByte());
            LogoResponse resp = new LogoResponse(readBytes(), true);

            if(resp.getLength() > 16 && resp.getResult() == RESULT_OK){
                ret = resp.getParameterByteArray();
            }
        } catch (IOException e) {
            throw new TransmissionFailedException(244);
        }

        return ret;
    }

    /**
     * Reads GetTDList and converts the 32-bit values at payload offsets 0, 4 and 8 to dotted text.
     * Entries whose text is empty are skipped, so the list holds at most three addresses and is
     * empty when the read fails.
     */
    public List<SocketParams> getTdeIps() throws TransmissionFailedException {
        List<SocketParams> tdeIps = new ArrayList<>();
        int[] resultByteArray = readIntArray("GetTDList");
        if (resultByteArray != null) {
            for (int i = 0; i < 3; i++) {
                int ipNumber = LogoResponseUtil.getIntFromParameter(resultByteArray, i * 4);
                String tempIp = IPV4Utils.getInstance().formatToString(ipNumber);
                if (!"".equals(tempIp)) {
                    SocketParams ipParams = new SocketParams(tempIp, null, null);
                    tdeIps.add(ipParams);
                }
            }
        }
        return tdeIps;
    }

	/**
	 * Sends the items through the writeDT command only when command is true, then pauses 100 ms.
	 * Failures are printed, not thrown.
	 */
	@Override
	public void sendDataTableRequest(boolean command, int[] Items) {

		if (!command) return;
        try {
            sendCommandAndData("writeDT", Items);
            Thread.sleep(100);
        } catch (TransmissionFailedException exception) {
            exception.printStackTrace();
        } catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Truncates each int to a byte and sends the array in chunks of at most MAX_TRANSFER_SIZE.
	 * Each chunk's reply is read before the next chunk goes out. For example, 600 values go out as
	 * 256, 256 and 88 bytes at offsets 0, 256 and 512.
	 */
	public void sendCommandAndData(String command, int[] data) throws TransmissionFailedException {
        byte[] array = new byte[data.length];
        for (int i=0; i<array.length; i++) {
            array[i] = (byte)data[i];
        }

        // Send the data in chunks of at most MAX_TRANSFER_SIZE bytes
        int offset = 0;
        int index = 0;
        while ((array.length - offset) > 0) {
            int size = Math.min((array.length - offset), TcpLogo8DataTransfer.MAX_TRANSFER_SIZE);
            byte[] buffer = new byte[size];
            System.arraycopy(array, offset, buffer, 0, size);
            try {
                if(Global.debug == true) {
                    System.out.println("index: " + index + ", size: " + size + ", offset: " + offset);
                    index++;
                }

				LogoRequest req = new LogoRequest.Builder(command).build();
				req.setByteArrayParameter(buffer);
				writeBytes(req.getRequestByte());
				readBytes();
				offset += size;
            } catch (IOException e) {
                e.printStackTrace();
                throw new TransmissionFailedException(244);
            }
        }

	}

	@Override
	public int[] readSimulationTelegram(boolean writeAcknowledge, int[] commandType) throws TransmissionFailedException {
		return null;
	}
	
	@Override
	public void confirmRemoteParamChange() {
	}

	/**
	 * Sends the start index as a 16-bit parameter and returns the raw parameter bytes. A non-zero
	 * result returns null.
	 */
	public byte[] readHoursCounterBlocks(int startIndex) throws TransmissionFailedException {
	
		LogoRequest req = new LogoRequest.Builder("GetHoursCnt").build();
		req.setWordParameter(startIndex);
		
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if (resp.getResult() != 0) {
				return null;
			}

			return resp.getParameter();
			
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
	}

    public int[] readParaChangeRequest() throws TransmissionFailedException {
        int[] ret = null;

        ret = this.readIntArray("readPara");

        return ret;
    }

    @Override
    public boolean sendParamChangeRequest(int[] changedParameters) {
        try {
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
                new LogoError(null,
                        "error.com.illegalMode",
                        "The Base Module is in the parameter assignment mode. Please retry after exiting this mode.")
                        .display();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Returns true once any reply has been read; the reply's result is not inspected, and any
	 * exception gives false.
	 */
	public boolean stopOnlineTest() {
		LogoRequest req = new LogoRequest.Builder("StopOnline").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();

		try {
			writeBytes(req.getRequestByte());
			byte[] responseBytes = readBytes();

			if (null == responseBytes) {
				return false;
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the first element of readMSState, which is -1 when the reply was invalid.
	 */
	public int checkMasterSlaveMode() throws TransmissionFailedException {
		int mode = -1;
		int[] result = readMSState();
		mode = result[0];
		return mode;
	}

	/**
	 * A valid reply is 21 bytes. Element 0 is the signed parameter byte 0, and elements 1..4 are
	 * parameter bytes 4, 3, 2 and 1 as unsigned values, in reversed order. For example, parameter
	 * bytes [m, 4, 3, 2, 1] give [m, 1, 2, 3, 4].
	 */
	public int[] readMSState() throws TransmissionFailedException {
		final int DATA_LEN = 5;
		final int RESPONSE_LEN = 16 + DATA_LEN;
		int[] result = new int[DATA_LEN];
		result[0] = -1;
		
		LogoRequest req = new LogoRequest.Builder("CheckMS").build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if (resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK) {
				result[0] = resp.getByteFromParameter(0);
				result[1] = resp.getByteFromParameter(4) & 0xFF;
				result[2] = resp.getByteFromParameter(3) & 0xFF;
				result[3] = resp.getByteFromParameter(2) & 0xFF;
				result[4] = resp.getByteFromParameter(1) & 0xFF;
			}
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
		
		return result;
	}

	/**
	 * Returns the unsigned payload byte at offset 16 without checking the result code, like
	 * getDeviceState.
	 */
	public int getSyncState() throws TransmissionFailedException {
		LogoRequest req;
		byte[] responseBytes;

		req = new LogoRequest.Builder("CheckSync").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();

		try {
			writeBytes(req.getRequestByte());
			responseBytes = readBytes();
		} catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
		return (responseBytes[16] & 0xFF);
	}

	/**
	 * Same reply handling as stopOnlineTest: true once a reply is read, false on any exception.
	 */
	public boolean switchSync() {
		LogoRequest req = new LogoRequest.Builder("ConfigSync").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();

		try {
			writeBytes(req.getRequestByte());

			byte[] responseBytes = readBytes();

			if (null == responseBytes) {
				return false;
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * A valid 25-byte reply holds the timezone offset in seconds at parameter offset 0, the server
	 * as a 32-bit value at 4 and an enable byte at 8. Returns null for any other reply.
	 */
	public NTPConfig readNTPConfig() throws TransmissionFailedException {
		
		final int DATA_LEN = 9;
		final int RESPONSE_LEN = 16 + DATA_LEN;
		NTPConfig ntpConfig = null;
		
		LogoRequest req = new LogoRequest.Builder("NTPGetCfg").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
		
		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if(resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK){
				ntpConfig = new NTPConfig();
				
				int offsetseconds = resp.getIntFromParameter(0);
				int ipInNumber = resp.getIntFromParameter(4);
				int enableflag = resp.getByteFromParameter(8);
				ntpConfig.setTimezoneOffset(offsetseconds);
				// A zero server value becomes an empty string instead of being formatted.
				if(ipInNumber == 0){
					ntpConfig.setServerIp("");
				}else{
					ntpConfig.setServerIp(IPV4Utils.getInstance().formatToString(ipInNumber));
				}
				ntpConfig.setServerEnabled(enableflag != 0);
			}
		}
		catch (IOException e) {
			throw new TransmissionFailedException(244);
		}

		return ntpConfig;
	}

	/**
	 * Sends the same layout readNTPConfig parses: 32-bit offset, 32-bit server (0 when the text is
	 * empty) and a one-byte enable flag. Success needs a bare 16-byte header with RESULT_OK.
	 */
	public boolean writeNTPConfig(NTPConfig ntpConfig) throws TransmissionFailedException {
		int RESPONSE_LEN = 16;
		boolean result = false;
		
		LogoRequest req = new LogoRequest.Builder("NTPSetCfg").build();


		try {
			req.setDoubleWordParameter(ntpConfig.getTimezoneOffset());//send the timezone offset to the device
			if(Util.isEmptyString(ntpConfig.getServerIp())){
				req.setDoubleWordParameter(0);
			}else{
				req.setDoubleWordParameter(IPV4Utils.getInstance().formatToInt(ntpConfig.getServerIp()));
			}
			req.setParameter(ntpConfig.isServerEnabled()?1:0);
			writeBytes(req.getRequestByte());
			
			LogoResponse resp = new LogoResponse(readBytes(), true);
	
			if (resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK) {
				result = true;
			}
		}
		catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
		
		return result;
	}
	
	
	//last time sync Time
	public long syncNTPClock() throws TransmissionFailedException {
		// Returns -2 when the reply is invalid and -1 when the device reports -1. Otherwise the
		// 32-bit value and the offset at parameter 4 are both scaled by 1000. A zero time stays 0
		// with no offset added; for example, 100 with offset 3600 gives 100000 + 3600000 =
		// 3700000.
		final int DATA_LEN = 8;
		final int RESPONSE_LEN = 16 + DATA_LEN;
		long lastSync = -2l;
		LogoRequest req = new LogoRequest.Builder("NTPSync").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if(resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK){
				int timeInt = resp.getIntFromParameter(0);
				if (timeInt == -1) {
					return timeInt;
				}
				int timeZoneOffset = resp.getIntFromParameter(4);
				lastSync = timeInt & 0x7FFFFFFFFFFFFFFFL;
				lastSync *= 1000;
				if(lastSync != 0)
					lastSync += timeZoneOffset*1000;
			}
		}
		catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
		return lastSync;
	}
	
	//Read LST
	public long getLastNTPSync() throws TransmissionFailedException {
		// Same return conventions as syncNTPClock (-2 for an invalid reply, -1 passed through, 0
		// unadjusted), but the time is read with getLongFromParameter at offset 0.
		final int DATA_LEN = 8;
		final int RESPONSE_LEN = 16 + DATA_LEN;
		long lastSync = -2l;
		LogoRequest req = new LogoRequest.Builder("NTPGetLST").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();

		try {
			writeBytes(req.getRequestByte());
			LogoResponse resp = new LogoResponse(readBytes(), true);

			if(resp.getLength() == RESPONSE_LEN && resp.getResult() == RESULT_OK){
				long timeInt = resp.getLongFromParameter(0);
				int timeZoneOffset = resp.getIntFromParameter(4);
				
				if (timeInt == -1) {
					return timeInt;
				}
				lastSync = timeInt & 0x7FFFFFFFFFFFFFFFL;
				lastSync *= 1000;
				if(lastSync != 0)
					lastSync += timeZoneOffset*1000;
			}
		}
		catch (IOException e) {
			throw new TransmissionFailedException(244);
		}
		return lastSync;
	}
	
}
