package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Provides the class for serial interface communication with Logo!.
 */
public class SerialPortDataTransfer extends DataTransfer{
	/**
	 * Size of the buffer used for telegrams.
	 */
	private static final int TELEGRAM_BUFFER_SIZE = 8192;
	
	SerialPort fPort = null;
	/**
	 * Zusatzzeit, die in einer Wartezeit auf die Antwort dazu geschlagen wird,
	 * wenn ûber ein Modem kommuniziert wird
	 */
	final int MODEM_TIMEOUT = 5000;

	private boolean fTestDelay = false;
	public static boolean fTestModem = false;
	/*
	* general name of a port
	*/
	private String fPortName;
	
/**
 * Oeffnet den entsprechenden Port und kommuniziert damit.
 */
public static DataTransfer openConnection(String portName, boolean showError, boolean ignoreDevice) 
		throws ExceptionAlreadyHandledException
{
	DataTransfer dt = null;
	// When a modem is connected, its existing transfer object is reused and its progress listener
	// and hardware are reset.
	if(Modem.isModemConnected())
	{
		dt = Modem.getInstance().getDataTransfer();
		dt.addProgressListener(null);dt.setHardware(null);
	}
	if (dt == null) {
		// no modem connected, create connection direct via serial port
		dt = getPortByName(portName, showError, true);
	}
	// The error-dialog setting is applied to both the modem and the direct-port transfer.
	dt.setShowErrorDialog(showError);
	try{
		if(!ignoreDevice)
		{
			dt.reConnect();
		}
		return dt;
	}
	catch(Exception e)
	{
		// On a reconnect failure, the shared current port is closed before the already-handled
		// exception is thrown.
		if(cPort!=null)
			cPort.closePort();
		throw new ExceptionAlreadyHandledException();
	}
}

public static DataTransfer getPortByName (
	String portName,
	boolean showError,
	boolean allowRetry)
	throws ExceptionAlreadyHandledException
{
	DataTransfer dt = null;
	try {
		dt = new SerialPortDataTransfer(portName);
	} catch (PortNotAvailableException pnae) {
		// An error or retry prompt appears only when showError is set; the exception is thrown
		// either way.
		if(showError){
			if(allowRetry)
				LogoError.checkRepeatTransmission(new TransmissionFailedException(176));
			else
				new LogoError(null, "error.com.noPort", "Can not open the interface.",
						new String[] {portName},
						0, 0).display();
		}
		throw new ExceptionAlreadyHandledException();
	}
	return dt;
}
/**
 * Constructor of this class
 * @exception PortNotAvailableException
 */
protected SerialPortDataTransfer(String portName) throws PortNotAvailableException {

	fPortName = portName;

	// Finde den Port raus, der im ident-String steht
	CommPortIdentifier comIdent= null;
	Enumeration portIds = CommPortIdentifier.getPortIdentifiers();
	//if port is already open, close it
	if(cPort != null)
		if (cPort != null) {
			System.err.println("Close opened port.");
			cPort.closePort();
		}
	while(portIds.hasMoreElements()) {
		CommPortIdentifier pIdent = (CommPortIdentifier)portIds.nextElement();
		if(pIdent.getName().equals(fPortName)) {
			comIdent = pIdent;
			break;
		}
	}
	if (comIdent != null) {
		try {
			// The port open waits up to 1000 ms. The line is 9600 baud, 8 data bits, even parity
			// and 1 stop bit, with a 15 ms receive timeout.
			fPort = (SerialPort)comIdent.open(fPortName, 1000);
			fPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
				SerialPort.PARITY_EVEN);
			fPort.disableReceiveThreshold();
			fPort.enableReceiveTimeout(15);
			fPort.setInputBufferSize ( 8192 );
			// The streams are obtained before RTS and DTR are raised.
			setStreams();
			fPort.setRTS(true);
			fPort.setDTR(true);
			if(fDebugGeneral) {
				System.out.println("fPort opened: "+fPortName);
			}
		} catch (Exception e) {
			// On any setup failure the streams are cleared and cPort is not pointed at this
			// object.
			fPort = null;
			fInputStream = null;
			fOutputStream = null;
			throw new PortNotAvailableException();
		}
		cPort=this;
	} else {
		throw new PortNotAvailableException();
	}
}
private void setStreams() throws IOException {
	if(!fTestDelay) {
		fInputStream = fPort.getInputStream();
		fOutputStream = fPort.getOutputStream();
	} else {
		fInputStream = new Modem.DelayInputStream(fPort.getInputStream());
		fOutputStream = new Modem.DelayOutputStream(fPort.getOutputStream());
	}
}
/**
 * Closes the the connection to the Serial Port properly.
 */
public void closePort()
{
	if(Modem.isModemConnected())
	{
		// The modem owns this transfer object, so closing is skipped while the modem is connected.
		if(Modem.getInstance().getDataTransfer() == this)
			return;
		else {
			System.err.println("Assert false, forget disconnect");
		}
	}

	if(fPort != null)
	{
		if(fDebugGeneral) System.out.println("fport closed: "+portName());
		fPort.close();
		fPort = null;
		cPort=null;
	}
	else if(cPort != null) {
		System.err.println("DataTransfer: Singleton violation");
	}
}

private String portName() {
	if(fPort != null) return fPort.getName();
	return "";
}

protected int getTimeoutRead(int estimatedTimeout)
{
	int timeout = estimatedTimeout;
	// Bei Modemkommunikation zusaetzlich den MODEM_TIMEOUT dazuschlagen
  	if(Modem.isModemConnected())
		timeout += MODEM_TIMEOUT;
	return timeout;
}
	/**
	 * For a dial up connection, waits a while before resetting.
	 */
protected void resetInternalWait(){
	if(Modem.isModemConnected()) {
		// Wait for a while to empty buffer
		if(fDebugGeneral)
			System.out.println("Wait for a while to empty buffer");
		try{ Thread.sleep(1000); } catch (Exception e) {}
	}
	resetInternal();
}

protected int getReadByteRetryTimes() {
	// Modem links get fewer retries per byte than direct links.
	return Modem.isModemConnected() ? 5 : 10;
}
/**
 * Uebernimmt die binaere Datenuebertragung, bei einer DialUp-Verbindung blockweise
 * @param adr	Adresse im Logo!, die ausgelesen werden soll
 * @param count	Anzahl der zu uebertragenden Bytes
 * @return		Die ausgelesenen Bytes
 * @exception de.siemens.ad.logo.comm.TransmissionFailedException
 */
protected int[] readBytes(int adr, int count) throws TransmissionFailedException
{
	if(Modem.isModemConnected()) {
		return readBytesViaModem(adr, count);
	} else {
		return super.readBytes(adr, count);
	}
}
/**
 * Uebernimmt die binaere Datenuebertragung ueber eine DialUp-Verbindung
 * @param adr	Adresse im Logo!, die ausgelesen werden soll
 * @param count	Anzahl der zu uebertragenden Bytes
 * @return		Die ausgelesenen Bytes
 * @exception de.siemens.ad.logo.comm.TransmissionFailedException
 */
protected int[] readBytesViaModem(int adr, int count) throws TransmissionFailedException
{
	final int BLOCK_LEN = 1024;
	int[] retValue = new int[count];
	// The request is split into 1024-byte blocks; for example, 2500 bytes are read as 1024, 1024
	// and 452 bytes from adr, adr+1024 and adr+2048.
	for(int i=0; i<count; i+=BLOCK_LEN)
	{
		int thisTimeCount = Math.min(BLOCK_LEN, count - i);
		int[] tmp = readBytesViaModem1(adr+i, thisTimeCount);
		System.arraycopy(tmp, 0, retValue, i, thisTimeCount);
	}
	return retValue;
}
private int[] readBytesViaModem1(int adr, int count) throws TransmissionFailedException
{
	int retryTime = 0;
	while(true)
	{
		try
		{
			int[] tmp = super.readBytes(adr, count);
			return tmp;
		}
		catch(TransmissionFailedException tfe)
		{
			//retry 5 times if error is password!
			if ( tfe.getError() == 3 && 
				 retryTime < 5)
			{
				// password must be cleared
				if (getHardware() instanceof Logo) ((Logo)getHardware()).clearPasswordOnLogo(this);
				retryTime ++;
			} 
			else
			{
				throw tfe;
			}
		}
	}
}
	/**
	 * True for every positive index that is a multiple of 16.
	 */
protected boolean isCheckPointOfWritingBytes ( int index )
{
	// For example, 16 and 32 are checkpoints, while 0 and 15 are not.
	return (index > 0) && ((index & 15) == 0);
}
/** 
 * Rebuild Connection when disconnected
 */
public void rebuildConnection() throws ExceptionAlreadyHandledException
{
	// The port is reopened with the same settings as in the constructor. A failure is shown to the
	// user here rather than thrown.
	try{
		closePort();
		CommPortIdentifier comIdent= null;
		Enumeration portIds = CommPortIdentifier.getPortIdentifiers();
		while(portIds.hasMoreElements()) {
			CommPortIdentifier pIdent = (CommPortIdentifier)portIds.nextElement();
			if(pIdent.getName().equals(fPortName)) {
				comIdent = pIdent;
				break;
			}
		}
		if (comIdent != null) {
			try {
				fPort = (SerialPort)comIdent.open(fPortName, 1000);
				fPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
					SerialPort.PARITY_EVEN);
				fPort.disableReceiveThreshold();
				fPort.enableReceiveTimeout(15);
				fPort.setInputBufferSize ( 8192 );
				setStreams();
				fPort.setRTS(true);
				fPort.setDTR(true);
				if(fDebugGeneral) {
					System.out.println("fPort opened: "+fPortName);
				}
			} catch (Exception e) {
				fPort = null;
				fInputStream = null;
				fOutputStream = null;
				throw new PortNotAvailableException();
			}
			cPort=this;
		} else {
			throw new PortNotAvailableException();
		}
	}
	catch  (PortNotAvailableException pnae){
		new LogoError(null, "error.com.noPort", "Can not open the interface.",
						new String[] {fPortName}, 0, 0).display();
	}	 
}	
/**Provides a string representing this data transfer.
 * @return the name of this data transfer object pointed to the port
 */
public String toString() {
	return Language.getString("msg.com.TransferVia", 
							  "Transfer via ")
		+ fPort.getName();
}	
}
