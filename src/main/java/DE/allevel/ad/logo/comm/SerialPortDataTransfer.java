/*
 * Runs `DataTransfer` over an RXTX serial port set to 9600 baud, 8 data bits, even parity, 1 stop
 * bit. Opening looks up the port by name, sets it up, attaches streams and records the instance in
 * the shared `DataTransfer.cPort`. When a modem is connected, the modem's transfer is reused,
 * reads go out in 1024-byte blocks retried after illegal-access errors, timeouts grow, and closing
 * is skipped for the modem's own transfer. On macOS, closing is deferred: `close4Mac` writes a
 * byte and sets `needClose`, and the port-event listener does the real close once the output
 * buffer empties.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import javax.swing.JOptionPane;

public class SerialPortDataTransfer extends DataTransfer {

	/**
	 * Used as the port's input buffer size.
	 */
	private static final int TELEGRAM_BUFFER_SIZE = 8192;

	SerialPort fPort = null;

	/**
	 * Added to the estimated read timeout whenever a modem is connected.
	 */
	final int MODEM_TIMEOUT = 5000;

	/**
	 * When true, `setStreams` wraps the port streams in the `Modem` delay streams.
	 */
	private boolean fTestDelay = false;
	public static boolean fTestModem = false;

	private String fPortName;

	// set on Mac when the port shall be closed once the output buffer is empty
	private boolean needClose = false;

	/**
	 * Reuses the modem's transfer if a modem is connected, clearing its progress listener and
	 * hardware; otherwise it opens the named port. If `reConnect` fails, the shared port is
	 * closed, and the call either fails outright or asks the user whether to try again.
	 */
	public static DataTransfer openConnection(String portName, boolean showError, boolean ignoreDevice)
			throws ExceptionAlreadyHandledException {
		DataTransfer dt = null;
		if (Modem.isModemConnected()) {
			dt = Modem.getInstance().getDataTransfer();
			dt.addProgressListener(null);
			dt.setHardware(null);
		}
		if (dt == null) {
			dt = getPortByName(portName, showError, false);
		}
		dt.setShowErrorDialog(showError);
		try {
			if (!ignoreDevice) {
				dt.reConnect();
			}
		} catch (Exception e) {
			// Releases whatever port the failed attempt left in the shared slot.
			if (cPort != null) {
				cPort.closePort();
			}
			// When "ConfirmBeforeComm" is on (the default), a failure ends here. A dialog appears
			// only if `showError` is set.
			if (LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm", true)) {
				if (showError) {
					String[] arr = { portName };
					new LogoError(null, "error.com.noPort", "Can not open the interface.", arr, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
					throw new ExceptionAlreadyHandledException();
				} else {
					throw new ExceptionAlreadyHandledException();
				}
			}
			if (!LogoError.checkRepeatTransmission(new TransmissionFailedException(ERROR_READ_TIMEOUT))) {
				throw new ExceptionAlreadyHandledException();
			}
			// This calls the `openConnection(boolean, boolean)` overload, not this method.
			dt = openConnection(showError, ignoreDevice);
		}

		return dt;
	}

	/**
	 * Returns only on success; every failure ends in `ExceptionAlreadyHandledException`. With
	 * `allowRetry`, the repeat prompt is shown, but its answer does not change that outcome.
	 */
	public static DataTransfer getPortByName(String portName, boolean showError, boolean allowRetry)
			throws ExceptionAlreadyHandledException {
		DataTransfer dt = null;
		try {
			dt = new SerialPortDataTransfer(portName);
			return dt;
		} catch (PortNotAvailableException pnae) {
			if (showError) {
				if (allowRetry) {
					LogoError.checkRepeatTransmission(new TransmissionFailedException(ERROR_COMPORT_NOT_AVAILABLE));
				} else {
					String[] arr = new String[1];
					arr[0] = portName;
					new LogoError(null, "error.com.noPort", "Can not open the interface.", arr, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
				}
			}
		}
		throw new ExceptionAlreadyHandledException();
	}

	protected SerialPortDataTransfer(String portName) throws PortNotAvailableException {
		fPortName = portName;

		CommPortIdentifier comIdent = null;
		Enumeration portIds = CommPortIdentifier.getPortIdentifiers();

		// An already open shared port is closed before the search, so at most one port is held
		// through `cPort`.
		if (DataTransfer.cPort != null)
			if (DataTransfer.cPort != null) {
				System.err.println("Close opened port.");
				DataTransfer.cPort.closePort();
			}

		// Matches the port by exact name; no match leads to `PortNotAvailableException`.
		while (portIds.hasMoreElements()) {
			CommPortIdentifier pIdent = (CommPortIdentifier) portIds.nextElement();
			if (pIdent.getName().equals(fPortName)) {
				comIdent = pIdent;
				break;
			}
		}
		if (comIdent != null) {
			try {
				// Waits up to 1000 ms for ownership and registers the port name as the owner.
				fPort = (SerialPort) comIdent.open(fPortName,1000);

				fPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
						SerialPort.PARITY_EVEN);
				// The listener plus output-empty notification let `close4Mac` defer the close; a
				// `TooManyListenersException` is ignored.
				if(Global.isMacOS()){
					try { 
					    fPort.addEventListener(new SerialPortEventListener4MAC()); 	
					} catch (TooManyListenersException e) { 
					} 
					fPort.notifyOnOutputEmpty(true);
				}
				fPort.disableReceiveThreshold();
				// With the threshold off, reads return after 15 ms even when no data has arrived.
				fPort.enableReceiveTimeout(15);
				fPort.setInputBufferSize(TELEGRAM_BUFFER_SIZE);

				setStreams();

				fPort.setRTS(true);
				fPort.setDTR(true);
				if (fDebugGeneral) {
					System.out.println("fPort opened: " + fPortName);
				}
			} catch (Exception e) {
				// Any setup failure clears the port and both streams, and `cPort` stays unset.
				fPort = null;
				fInputStream = null; fOutputStream = null;
				throw new PortNotAvailableException();
			}

			DataTransfer.cPort = this;
		} else {
			throw new PortNotAvailableException();
		}
	}

	private void setStreams() throws IOException {
		if (!fTestDelay) {
			fInputStream = fPort.getInputStream();
			fOutputStream = fPort.getOutputStream();
		} else {
			fInputStream = new Modem.DelayInputStream(fPort.getInputStream());
			fOutputStream = new Modem.DelayOutputStream(fPort.getOutputStream());
		}
	}

	/**
	 * to close the opened com port.
	 */
	public void closePort() {
		if(Global.isMacOS()){
			close4Mac();
		}else {
			close4UnMAC();
		}
		
	}
	
	/**
	 * The modem's own transfer stays open; any other port is closed and the shared slot cleared.
	 */
	private void close4UnMAC() {
		if (Modem.isModemConnected()) {
			if (Modem.getInstance().getDataTransfer() == this) {
				return; // don't disconnect as long as Modem connection is
				// alive
			} else {
				System.err.println("Assert false, forget disconnect");
			}
		}
		if (fPort != null) {
			if (fDebugGeneral) {
				System.out.println("fport closed: " + this.portName());
			}
			fPort.close();
			this.fPort = null;
			DataTransfer.cPort = null;
		} else {
			if (DataTransfer.cPort != null) { // singleton violation
				System.err.println("DataTransfer: Singleton violation");
			}
		}
	}

	private void close4Mac() {
		if(fPort != null){
			// Writes "0" and marks the port for closing. `closeRXTXPort` does the close when the
			// output-empty event arrives, and the 5000 ms sleep gives that event time to arrive.
			send("0");
			needClose = true;	
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private String portName() {
		if (fPort != null) {
			return fPort.getName();
		}
		return ("");
	}

	/**
	 * For example, 2000 becomes 7000 while a modem is connected.
	 */
	protected int getTimeoutRead(int estimatedTimeout) {
		int timeout = estimatedTimeout;
		if (Modem.isModemConnected()) {
			timeout += MODEM_TIMEOUT;
		}
		return timeout;
	}

	protected void resetInternalWait() {
		if (Modem.isModemConnected()) {
			try {
				if (fDebugGeneral) {
					System.out.println("Wait for a while to empty buffer");
				}
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}

		resetInternal();
	}

	protected int getReadByteRetryTimes() {
		// Allows fewer read retries over a modem than over a direct link.
		return Modem.isModemConnected() ? 5 : 10;
	}

	// call ancestor for direct connect
	protected int[] readBytes(int adr, int count) throws TransmissionFailedException {
		if (Modem.isModemConnected()) {
			return readBytesViaModem(adr, count);
		}
		return super.readBytes(adr, count);
	}

	/**
	 * For count 2500: blocks of 1024, 1024 and 452 at `adr`, `adr`+1024 and `adr`+2048, copied
	 * into place one after another.
	 */
	protected int[] readBytesViaModem(int adr, int count) throws TransmissionFailedException {
		final int BLOCK_LEN = 1024;
		int[] retValue = new int[count];
		for (int i = 0; i < count; i += BLOCK_LEN) {
			int thisTimeCount = Math.min(BLOCK_LEN, count - i);
			int[] tmp = readBytesViaModem1(adr + i, thisTimeCount);
			System.arraycopy(tmp, 0, retValue, i, thisTimeCount);
		}
		return retValue;
	}

	private int[] readBytesViaModem1(int adr, int count) throws TransmissionFailedException {
		int retryTime = 0;
		while (true) {
			try {
				return super.readBytes(adr, count);
			} catch (TransmissionFailedException tfe) {
				// Only `ERROR_ILLEGAL_ACCESS` is retried: up to 5 retries, 6 attempts in all, each
				// after clearing the password on the device.
				if (tfe.getError() != ERROR_ILLEGAL_ACCESS || retryTime >= 5) {
					throw tfe;
				}
				// clear the password on the LOGO and repeat the read
				if (this.getHardware() instanceof Logo) {
					((Logo) this.getHardware()).clearPasswordOnLogo(this);
				}
				retryTime++;
			}
		}
	}

	public String toString() {
		return Language.getString("msg.com.TransferVia", "Transfer via ") + fPort.getName();
	}

	// a check point after every 16 written bytes
	protected boolean isCheckPointOfWritingBytes(int index) {
		// True for 16, 32, 48 and so on; false for 0 and for every index that is not a multiple of
		// 16.
		return (index > 0) && ((index & 0x0000000f) == 0);
	}

	/**
	 * Does nothing while a modem is connected. Otherwise it closes the port and repeats the
	 * constructor's setup, showing a dialog instead of throwing when the port cannot be opened.
	 */
	public void rebuildConnection() throws ExceptionAlreadyHandledException {
		try {
			if (Modem.isModemConnected()) {
				return;
			}
			closePort();
			
			CommPortIdentifier comIdent = null;
			Enumeration portIds = CommPortIdentifier.getPortIdentifiers();
			while (portIds.hasMoreElements()) {
				CommPortIdentifier pIdent = (CommPortIdentifier) portIds.nextElement();
				if (pIdent.getName().equals(fPortName)) {
					comIdent = pIdent;
					break;
				}
			}
			if (comIdent != null) {
				try {
					fPort = (SerialPort) comIdent.open(fPortName,1000);
					
					fPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
							SerialPort.PARITY_EVEN);
					fPort.disableReceiveThreshold();
					fPort.enableReceiveTimeout(15);
					fPort.setInputBufferSize(TELEGRAM_BUFFER_SIZE);
					if(Global.isMacOS()){
						try { 
						    fPort.addEventListener(new SerialPortEventListener4MAC()); 	
						} catch (TooManyListenersException e) { 
						} 
						fPort.notifyOnOutputEmpty(true);
					}
					setStreams();
					fPort.setRTS(true);
					fPort.setDTR(true);
					if (fDebugGeneral) {
						System.out.println("fPort opened: " + fPortName);
					}
				} catch (Exception e) {
					fPort = null;
					fInputStream = null; fOutputStream = null;
					throw new PortNotAvailableException();
				}

				DataTransfer.cPort = this;
			} else {
				throw new PortNotAvailableException();
			}
		} catch (PortNotAvailableException pnae) {
			String[] arr = new String[1];
			arr[0] = fPortName;
			new LogoError(null, "error.com.noPort", "Can not open the interface.", arr, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
		}
	}

	public String getRemoteAddress() {
		return fPortName;
	}

	/**
	 * Runs on the listener's event thread and acts only after `close4Mac` has set `needClose`. It
	 * closes the streams and the port, then clears `cPort` and the flag.
	 */
	private void closeRXTXPort() {
		try{
			if(needClose){
				if (fPort != null) {
					fInputStream.close();
					fOutputStream.close();
					fPort.close();
				} 
				this.fPort = null;
				DataTransfer.cPort = null;
				needClose = false;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Writes nothing when no output stream is attached; write errors are only printed.
	 */
	private void send(String content){
		if(fOutputStream != null){
			try {
				fOutputStream.write(content.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reacts only to `OUTPUT_BUFFER_EMPTY`, which ends the deferred macOS close.
	 */
	private class SerialPortEventListener4MAC implements SerialPortEventListener{

		@Override
		public void serialEvent(SerialPortEvent event) {
			switch(event.getEventType()){
				case SerialPortEvent.OUTPUT_BUFFER_EMPTY :
					closeRXTXPort();
					break;
				default :
					break;	
			}
		}
		
	}
}
