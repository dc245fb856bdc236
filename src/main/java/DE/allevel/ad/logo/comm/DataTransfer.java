/*
 * Implements a byte-level request/reply protocol between the PC and a device over a pair of
 * streams, with subclasses supplying the concrete transport and its retry and timeout tuning. The
 * static openConnection overloads pick a transport from a settings dialog or from stored
 * properties. Hardware detection (uploadHardwareID, getRemoteHardware) then decides whether
 * addresses go out as four or two bytes and whether block transfers are used. Byte reads go
 * through readInternalByteWithTimeout, which serves bytes from the shared telegram buffer before
 * polling the stream, and most requests first call resetInternal so that the next byte read is the
 * reply. Higher operations such as date, firmware version, diagnostics and simulation telegrams
 * are built from the single-byte and block primitives, or from framed START_BYTE, command,
 * command, STOP_BYTE telegrams answered by ACK, or by NACK plus an error byte.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.CommunicationSettingPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.model.hardware.Logo6;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;

/**
 * Transfers need both fInputStream and fOutputStream to be non-null. Subclasses implement
 * closePort, toString, resetInternalWait, getReadByteRetryTimes and rebuildConnection, and may
 * override hooks such as maxBytesInOneTelegram, isCheckPointOfWritingBytes, readInputStream and
 * getTimeoutRead.
 */
public abstract class DataTransfer {

	/**
	 * Debug switches, both off by default: fDebugComm logs every byte sent and received with
	 * timestamps, and fDebugGeneral prints coarser status messages.
	 */
	protected boolean fDebugComm    = false;
	protected boolean fDebugGeneral = false;
	/**
	 * Static counter shown only in the debug lines of readBytes and writeBytes; every constructor
	 * call sets it back to 0 for all instances.
	 */
	private static int callReadTime = 0;
	/**
	 * Time of the last logged outgoing byte. logInput resets it to 0, so logOutput draws separator
	 * lines only between outgoing bytes that have no input logged in between; it is volatile so
	 * writes are visible across threads.
	 */
	volatile long lastActionTime = 0L;
	/**
	 * When false, getRemoteHardware skips the error dialog for unrecognised hardware; set through
	 * setShowErrorDialog.
	 */
	private boolean fShowErrorDialog = true;
	/** Typ der Kommunikationsschnittstelle */
	private String interfaceType = "Socket";
	private static final String LOG_DIRECTION_OUT = "PC --> ";
	private static final String LOG_DIRECTION_IN = "PC <-- ";
	/**
	 * Only one progress listener is kept. checkListener pushes fByteCount to it, and
	 * waitUntilDeviceReady can report its retry steps to it.
	 */
	ProgressListener fProgressListener = null;
	private boolean copyToSDCard = false;
    
    /**
     * A null on either side makes the read and write primitives fail with ERROR_NO_STREAM;
     * disablePortByNullPoint sets both to null after known port-loss messages.
     */
    protected InputStream fInputStream = null;
    protected OutputStream fOutputStream = null;
    /**
     * Time of the last successful readSimulationTelegram; used only to report elapsed time in
     * debug output.
     */
    private long fLastSimulationTelegramReadTime;
    
    /** Soft- und Hardwareumgebung */
    public static final String INTERFACE_TYPE = "PortTypeSelection";
    /**
     * Values of the INTERFACE_TYPE property. openConnection(String, String, boolean, boolean)
     * treats DYNDNS_INTERFACE and SOCKET_INTERFACE specially and hands every other value to the
     * serial transport.
     */
    public static final String SOCKET_INTERFACE = "Socket";
    public static final String SERIAL_INTERFACE = "SerialPortType";
    public static final String DYNDNS_INTERFACE = "DynDNSType";
    public static final String HTTP_INTERFACE = "HttpType";
    public static final String SOCKETLOGO7_INTERFACE = "SocketLogo7";
    public static final String SOCKETLOGO8_INTERFACE = "SocketLogo8";
    public static final String UNKNOWN_INTERFACE = "Unknown";
    
    /**
     * Internal-Commands
     */ 
    private static final int PC_WRITE_BYTE                = 0x01;
    /**
     * Command bytes sent unframed to start a single or block read or write. LOGO_READ_BYTE is the
     * title the device returns before the echoed address of a single-byte read and before the
     * hardware ID.
     */
    private static final int PC_READ_BYTE                 = 0x02;
    private static final int LOGO_READ_BYTE               = 0x03;
    private static final int PC_WRITE_BYTES               = 0x04;
    private static final int PC_READ_BYTES                = 0x05;
    /**
     * These are used inside START_BYTE/STOP_BYTE frames, where each is sent twice; the exception
     * is PC_COMMAND_GET_HARDWARE_ID, which goes out as one plain byte. readSimulationTelegram
     * accepts incoming frames carrying PC_ONLINE_TEST_TELEGRAM or PC_PARAM_CHANGE_REQ.
     */
    private static final int PC_ONLINE_TEST_TELEGRAM      = 0x11;
    private static final int PC_REQUEST_PROGRAM_LINE      = 0x13;
    private static final int PC_COMMAND_STATE_REQ         = 0x17;
    private static final int PC_COMMAND_IO_REQ            = 0x19;
    public  static final int PC_PARAM_CHANGE_REQ          = 0x1A;
    private static final int PC_COMMAND_GET_HARDWARE_ID   = 0x21;
    
    /**
     * Control-Commands for the LogoModule
     */  
    public static final int PC_COMMAND_CLEAR_PROG          = 0x20;
    /**
     * CLEAR_PROG, RESTART_BM and DOWNLOAD_TO_SD_CARD are sent as one byte by sendCommand. The STOP
     * and RUN state changes go through the framed sendStateCommand, which then waits for the
     * matching TS_ state bit.
     */
    public static final int PC_COMMAND_RESTART_BM		   = 0x22;   
    public static final int PC_COMMAND_IP_RECONFIGURED     = 0x23;
    public static final int PC_COMMAND_DOWNLOAD_TO_SD_CARD = 0x24;
    protected static final int PC_COMMAND_UPLOAD_DATALOG     = 0x25;
    public static final int PC_COMMAND_BM_MODE_RESTART	   = 0x26;
    public static final int PC_STOP_ONLINE_TEST            = 0x14;
    public final static int PC_COMMAND_CHANGE_STATE_TO_STOP = 0x12;
    public final static int PC_COMMAND_CHANGE_STATE_TO_RUN = 0x18;
    
    /**
     * Diagnostic Data
     */  
    private static final int PC_COMMAND_UPLOAD_DIAG_DATA        = 0x1B;
    /**
     * UPLOAD_DIAG_DATA goes through sendStateCommand; CLEAR_DIAG_DATA carries its payload in the
     * frame built by sendDiagnosticClearRequest.
     */
    private static final int PC_COMMAND_CLEAR_DIAG_DATA    		= 0x1C;
    
    /**
     * Data Table
     */  
    private static final int PC_COMMAND_DATA_TABLE_WRITE_REQUEST      = 0x1D;
    /**
     * sendDataTableRequest picks WRITE for true and READ for false.
     */
    private static final int PC_COMMAND_DATA_TABLE_READ_REQUEST       = 0x1E;
    
    /**
     * Constants of Acknowledge/No Acknowledge
     */
    protected static final int ACK              = 0x06;
    /**
     * Callers expect a NACK to be followed by one error byte, which they fetch with readNoWait or
     * readInternalByte.
     */
    protected static final int NACK             = 0x15;

    /**
     * Delimiters of the framed commands in this class: START_BYTE, the command byte twice, an
     * optional payload, then STOP_BYTE; for example 0x55 0x12 0x12 0xAA requests STOP.
     */
    protected static final int START_BYTE       = 0x55;
    protected static final int STOP_BYTE        = 0xAA;
    

    
    /**
     * Error bytes the device sends after a NACK, which getErrorString turns into user messages.
     * ERROR_COPY_SD_CARD is additionally checked right after the ACK of a byte write.
     */
    protected static final int ERROR_BUSY                 = 0x01;
    private static final int ERROR_TIMEOUT              = 0x02;
    public static final int ERROR_ILLEGAL_ACCESS        = 0x03;
    private static final int ERROR_PARITY               = 0x04;
    private static final int ERROR_UNKNOWN_CMD          = 0x05;
    private static final int ERROR_XOR_NOT_OK           = 0x06;
    private static final int ERROR_SIMULATE             = 0x07;
    /** Die Antwort der Hardware, wenn der Transfer auf die SD-Karte fehlschlägt. */ 
    private static final int ERROR_COPY_SD_CARD			= 0x08;
    
    /**
     * getErrorString has texts for ERROR_INTERNAL and ERROR_COMPORT_NOT_AVAILABLE;
     * ERROR_MODEM_NOT_AVAILABLE falls through to its generic text.
     */
    public static final int ERROR_INTERNAL              = 0x80;
    public static final int ERROR_COMPORT_NOT_AVAILABLE = 0xB0;
    public static final int ERROR_MODEM_NOT_AVAILABLE	= 0xB1;
    
    /**
     * Codes raised on the PC side inside TransmissionFailedException. Examples: ERROR_CHECKSUM
     * when the XOR of a block does not match, ERROR_READ_TIMEOUT when no byte arrives in time, and
     * ERROR_NO_STREAM when a stream is null or an IOException occurs.
     */
    public static final int ERROR_RCV_BUFFER_EMPTY      = 0xF0;
    public static final int ERROR_CHECKSUM              = 0xF1;
    public static final int ERROR_NO_BLOCKTITLE_READ    = 0xF2;
    public static final int ERROR_HEAD_WRONG_ADRESS     = 0xF3;
    public static final int ERROR_UNKNOWN               = 0xFE;
    public static final int ERROR_NO_STREAM             = 0xFF;
    public static final int ERROR_READ_TIMEOUT          = 0xF4;
    public static final int ERROR_USER_CANCEL			= 0xF5;
    public static final int ERROR_INEDITING_STATE		= 0xF6;
    public static final int ERROR_HEAD_DECRYPT 			= 0xF7;
    
    /**
     * Bits of the state byte returned by getDeviceState. waitUntilDeviceReady tests them with a
     * bitwise AND, while the transmission checks compare the whole byte with TS_RUN or TS_PARAM.
     * TS_EDITING equals TS_RUN | TS_STOP (0x03).
     */
    public static final int TS_RUN = 0x01;
    public static final int TS_STOP = 0x02;
    public static final int TS_PARAM_MESSAGE = 0x04;
    public static final int TS_ERROR = 0x08;
    public static final int TS_ATTEMPT = 0x10;
    public static final int TS_PARAM = 0x20;
    public static final int TS_REMOTE = 0x40;
    public static final int TS_FIRST_CYCLE = 0x80;
    public static final int TS_EDITING = 0x03;
    public static final String ERROR_NOT_SAME_SUBNET = "NotInSameSubnet";
    
    /**
     * internal command for hardware ID
     */
    protected static final int CMD_HARDWARE_ID            = 0x1F02;
    
    /**
     * Address of the last byte read or written. readNextByte and writeNextByte add one to it, and
     * readBytes sets it to the last address of a block, so the next single-byte call continues
     * right after.
     */
    int fLastAddress;
    /**
     * true sends four address bytes per command and false sends two. It starts true and
     * uploadHardwareID sets it from the device's reply.
     */
    boolean fAddressMode32 = true;
    
    /**
     * Running count of transferred bytes, reported to the progress listener and cleared by reset.
     */
    int fByteCount = 0;
    
    /**
     * Receive buffer. readInputStream fills it in one call; fActTelePosition is the index of the
     * next unread byte and fMaxTelePosition the number of bytes filled, so bytes between the two
     * are served before the stream is read again.
     */
    byte[]  fTelegramBuffer      = new byte[1024]; 
    int     fActTelePosition     = 0; 
    int     fMaxTelePosition     = 0; 
    protected byte[] programBuffer;
        
    /**
     * Selects the block commands PC_READ_BYTES/PC_WRITE_BYTES over byte-by-byte transfer;
     * reConnect sets it from the hardware's blockmode feature.
     */
    boolean fBlockMode = false;
    static DataTransfer cPort = null;
    /**
     * Detected hardware, filled lazily by getHardware and replaced by reConnect or setHardware.
     */
    protected Hardware fRemoteHardware = null;
	/**
	 * Default reply timeout in milliseconds, used by readInternalByte() and writeByte(int, int).
	 */
	public static final int STANDARD_TIMEOUT = 1001;
	/**
	 * Start address of the six firmware version characters read by getFWVersion.
	 */
	public final static int FW_VERSION_ADDRESS = 0xFF1F03;
	public static final int ERROR_HARDWAREID_READ_FAILED = -1;

    /**
     * Only resets the shared debug counter; both streams start out null.
     */
    protected DataTransfer() {
    	super();
    	callReadTime = 0;
    }
    
    public abstract void closePort() ;
    
    public abstract String toString();

	/**
	 * resetInternalWait wird vor dem Lesen der Hardware-ID aufgerufen,
	 * getReadByteRetryTimes liefert die Anzahl der Wiederholungen in readByteArray.
	 * Die Unterklassen implementieren dies unterschiedlich.
	 */
	
	protected abstract void resetInternalWait();
	/**
	 * Number of extra attempts readByteArray makes after a TransmissionFailedException; a value of
	 * 2 allows up to three attempts for one request.
	 */
	protected abstract int getReadByteRetryTimes();

	/**
	 * getTimeoutRead() gibt den Timeout für Lesevorgänge zurück; Unterklassen können ihn anpassen.
	 */
	protected int getTimeoutRead(int estimatedTimeout) { 
		// Applied to every timeout before readInternalByteWithTimeout polls; the default returns
		// the value unchanged.
		return estimatedTimeout; 
	}
    
    /**
     * Shows the settings dialog when the ConfirmBeforeComm property is true, which is its default.
     * DynDNS yields "address:port", IP yields the selected address, and anything else yields the
     * stored serial port with COM2 as fallback. Cancel throws ExceptionAlreadyHandledException so
     * callers abort without a further message; with confirmation off, the stored properties
     * decide.
     */
    public static DataTransfer openConnection(boolean showError) throws ExceptionAlreadyHandledException {
        String portName, portType;
        if(LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm",true)) {
            CommunicationSettingPanel panel = CommunicationSettingPanel.getInstance(false,
            		false);
            panel.setTableSize(new Dimension(410, 117));
            SplittedDlg dlg = SplittedDlg.create(null,panel,
                                                 ControlPanel.OK_CANCEL_HELP);
            dlg.setPreferredSize(new Dimension(433,270));
            dlg.show();
            if(dlg.getControlPanel().getResult() == ControlPanel.OK) {
                if(panel.isDownloadByDynDNS()) {
                    portName = panel.getSelectedDnsAddress() + ":"+
                    			panel.getSelectedDnsPort();
                    portType = DYNDNS_INTERFACE;                   
                } else if(panel.isDownloadByIP()) {
                    portName = panel.getSelectedIPAddress();    
                    portType = SOCKET_INTERFACE;
                    
                }  else {  
                	portName = LogoProperties.instance().getProperty("port", "COM2");
                	portType   = SERIAL_INTERFACE ;
                }
            } else {
                throw new ExceptionAlreadyHandledException();
            }
            
            return openConnection(portType, portName, showError,false); 
        } else {
            return openConnection(showError, false);
        }
    }

    public static DataTransfer openConnection(String portType, String portName, 
    		boolean showError, boolean ignoreDevice) throws ExceptionAlreadyHandledException {
    	// The DynDNS name is split at the colon: "host:8080" opens host with port 8080. A name
    	// without a colon, or a port that does not parse, leaves portNr at -1, and the host is
    	// opened with that value.
    	if(DYNDNS_INTERFACE.equals(portType)){
    		int portNr=-1;
    		String [] dnsAddrs = portName.split(":");
    		if(dnsAddrs.length == 2) {
    			try {
    				portNr = Integer.parseInt(dnsAddrs[1].trim());
    			} catch(Exception e) {}
    		}
    		return TcpSocketDataTransfer.openConnection(dnsAddrs[0].trim(), portNr, 
				showError, ignoreDevice,new boolean[0]);
		}else if(SOCKET_INTERFACE.equals(portType)){
    		return TcpSocketDataTransfer.openConnection(portName, -1, 
				showError, ignoreDevice,new boolean[0]);
		}else{
		    // Every type other than DynDNS or socket, unknown values included, opens the serial
		    // transport with portName.
		    return SerialPortDataTransfer.openConnection(portName, showError,
		            ignoreDevice);
		}
    }
    /**
     * openConnection() wird beim Upload und Download benutzt, um den DataTransfer zu erstellen.
     * @param showError    true, Fehlerdialog wird auf dem Bildschirm angezeigt.
     * @param ignoreDevice ignoreDevice muss false mit einer gültigen Hardware bei Upload
     * sein. Bei Create Project ist true.
     * @return DataTransfer
     * @throws ExceptionAlreadyHandledException
     */
    public static DataTransfer openConnection(boolean showError, boolean ignoreDevice) throws ExceptionAlreadyHandledException {
    	String portName,portType;
    	// Builds the port name from stored properties for the configured interface type. The
    	// serial port defaults to COM2, and the socket address comes from the LOGOIpAddress
    	// property with a built-in default.
    	portType = LogoProperties.instance().getProperty(INTERFACE_TYPE);
    	if(portType.equals(SERIAL_INTERFACE)) {    			
    		portName = LogoProperties.instance().getProperty("port", "COM2");	
    	} else if(portType.equals(SOCKET_INTERFACE)) {
    		portName = LogoProperties.instance().getProperty("LOGOIpAddress", "192.168.1.1");   		
    	} else {
    		// DNS address and port are joined with a colon, as openConnection splits them.
    		portName = LogoProperties.instance().getProperty("DNSAddress", "")+ ":"+ 
    				   LogoProperties.instance().getProperty("DNSPort", ""); 
    			
    	}
    	return openConnection(portType,portName,showError,ignoreDevice);
    }
    
    /**
     * Prüft, ob eine Übertragung zur Hardware möglich ist. Läuft das Gerät,
     * wird gefragt, ob es in STOP versetzt werden soll.
     * @param component Elternkomponente für den Bestätigungsdialog
     * @return true, wenn übertragen werden kann, sonst false
     */

	public boolean isTransmissionPossible(Component component) {
		// Checks run in order. Unrecognised hardware shows an error and blocks. Hardware without
		// the transmissionPossible feature passes without a state query. A state byte of exactly
		// TS_RUN or TS_PARAM asks the user and, on Yes, sends STOP, which also waits for the STOP
		// bit. Any exception, including a failed state query, returns false.
		try {
			Hardware hw = getHardware();
			if (hw instanceof Unknown) {
				new LogoError(Language.getString("error.needNewerVersion",
						"You need a newer version of this program")).display();
				return false;
			}
			if (!hw.supports("transmissionPossible"))
				return true;
			int deviceState = getDeviceState();
			// This is equality, not a bit test: state 0x02 (STOP) goes straight to true, and a
			// combined value such as 0x21 is not treated as running.
			if (deviceState == DataTransfer.TS_RUN || 
					deviceState == DataTransfer.TS_PARAM) {
				int rv = JOptionPane.showConfirmDialog(component,
								Language.getString("error.com.deviceInRun",
													"Change to STOP?"), 
													Language.getString("hardware.family.name", "Device"), 
													JOptionPane.YES_NO_OPTION);
				if (rv != JOptionPane.YES_OPTION)
					return false;
				sendStateCommand(DataTransfer.PC_COMMAND_CHANGE_STATE_TO_STOP);
			}
			return true;
		}catch (Exception e) {
			return false;
		}
		
	}

	/** Set while a batch download runs to several devices. */
	private boolean fBatchDownload;

	public boolean isBatchDownload() {
		return fBatchDownload;
	}

	public void setBatchDownload(boolean batchDownload) {
		fBatchDownload = batchDownload;
	}

	/**
	 * Batch variant of isTransmissionPossible: a running device is set to STOP without asking.
	 */
	public boolean isTransmissionPossibleBatch(ApplicationSurface applicationWindow) {
		// Same checks as isTransmissionPossible without any dialog: unrecognised hardware just
		// returns false, and a running device is switched to STOP directly.
		try {
			Hardware hw = getHardware();
			if (hw instanceof Unknown)
				return false;
			if (!hw.supports("transmissionPossible"))
				return true;
			int deviceState = getDeviceState();
			if (deviceState == DataTransfer.TS_RUN || deviceState == DataTransfer.TS_PARAM)
				sendStateCommand(DataTransfer.PC_COMMAND_CHANGE_STATE_TO_STOP);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
    
    /**
     * Detects the hardware once and caches it. If detection fails, an Unknown instance is cached,
     * so later calls return Unknown without retrying until reConnect or setHardware replaces it.
     */
    public Hardware getHardware()  {
        if(fRemoteHardware==null) {
            try {
                fRemoteHardware = getRemoteHardware();
            } 
            catch(ExceptionAlreadyHandledException ex) {
                fRemoteHardware = new Unknown();
            }
        }
        return fRemoteHardware;
    }
    public String getRemoteAddress() {
    	return "";
    }
    /**
     * Reports DeviceType.BM unless a subclass overrides it.
     */
    public DeviceType getDeviceType() throws ExceptionAlreadyHandledException {
    	return DeviceType.BM;
    }
    protected void setHardware(Hardware newHardware) {
        fRemoteHardware=newHardware;
    }
    /**
     * Erkennt die Hardware erneut und setzt den Block-Modus entsprechend.
     * @throws ExceptionAlreadyHandledException
     */
    public void reConnect() throws ExceptionAlreadyHandledException 
    {
    	// Unter Mac OS X zusätzlich 800ms aktiv warten
	    long time = System.currentTimeMillis();
	    // On Mac OS X the thread busy-waits 800 ms before the common 200 ms sleep, so about one
	    // second passes before detection there.
	    if(System.getProperty("os.name").equals("Mac OS X")){
	    	while(System.currentTimeMillis() <= time+800);
	    }
		try {
			Thread.sleep(200);
		}catch(InterruptedException e) {}
        
        // Unlike getHardware, a detection failure propagates here as
        // ExceptionAlreadyHandledException instead of caching Unknown. fBlockMode then follows the
        // blockmode feature of the new hardware.
        fRemoteHardware=getRemoteHardware();
        fBlockMode      =fRemoteHardware.supports("blockmode");
    }

	/*
	 * Read the hardware ID of the remote device and detect
	 * whether 32 bit or 16 bit addresses are used.
	 */
    protected int uploadHardwareID() throws TransmissionFailedException {
    	// Sends PC_COMMAND_GET_HARDWARE_ID up to MAX_RETRY + 1 = 2 times, with resetInternalWait
    	// before each attempt. An ACK means 32-bit addressing, and the reply continues with
    	// LOGO_READ_BYTE before the ID. A NACK followed by ERROR_UNKNOWN_CMD means a 16-bit
    	// device, whose ID is then read as a normal byte at CMD_HARDWARE_ID.
    	int MAX_RETRY = 1;
        int currentTry = 0;   
        try
        {
            while (currentTry < MAX_RETRY + 1) 
            {            		
        		resetInternalWait();
                writeToOutputStream(PC_COMMAND_GET_HARDWARE_ID); //Will send one byte.
                //First try the 32 bit address mode
                int readValue = readInternalByte();
                if (readValue == ACK){
            		fAddressMode32 = true;
            		if (readInternalByte() == LOGO_READ_BYTE) {
            			readInternalByte(); //Command ID is two times in the result
            			return readInternalByte();
	                }
            		currentTry++;
                }
                else if (readValue == NACK) {
            		// 16-bit mode is set before the fallback read, so readByte sends the two-byte
            		// address 0x1F, 0x02.
            		fAddressMode32 = false;
            		//Now try the 16 bit address mode
            		readValue = readNoWait(); 
            		if (readValue == ERROR_UNKNOWN_CMD)
            		{
                		return readByte(CMD_HARDWARE_ID) & 0xFF;
                    }
                	currentTry++;
                }
                else {
                	//No ACK or NACK read
            		fAddressMode32 = false;
            		currentTry++;
                }
            }
            // Both attempts ended without an ID.
            throw new TransmissionFailedException(ERROR_RCV_BUFFER_EMPTY);            
        }     
        catch (TransmissionFailedException e) {
			// Any transmission failure leaves 16-bit mode set, whether or not the fallback read
			// below succeeds; only ERROR_READ_TIMEOUT gets that fallback, and every other code is
			// rethrown unchanged.
			fAddressMode32 = false;
			if (e.getError() == ERROR_READ_TIMEOUT) {
				// on a read timeout try a plain byte read of the hardware ID
				try {
					return readByte(CMD_HARDWARE_ID) & 0xFF;
				} catch (TransmissionFailedException e1) {
					throw e1;
				}
			} else 
				throw e;
		} 
        catch (IOException exception) 
        {			
			// Stream write failures are reported as ERROR_UNKNOWN rather than ERROR_NO_STREAM.
			throw new TransmissionFailedException(ERROR_UNKNOWN);
		}
    }


	 /**
		 * Upload the Diagnostic Data.
		 * Alarm counter, fatal error counter and min./max. devie temperatur.
		 * @return {$fatalErrorCounter,$alarmCounter,LowDegreeProportion,HighDegreeProportion}
		 * @throws TransmissionFailedException
		 */
		public int[] uploadDiagnosticData() throws TransmissionFailedException
		{
			// In this class sendStateCommand either returns true or throws, so a failed request
			// surfaces as TransmissionFailedException. After the ACK one byte is skipped, and the
			// next four are returned in the documented order.
			if(sendStateCommand(DataTransfer.PC_COMMAND_UPLOAD_DIAG_DATA))
			{
				readInternalByte();
				int[] ret = new int[4];
				for (int i=0;i<ret.length;i++)
                {
                    ret[i] = readInternalByte();
                }
				return ret;
			}
			if(fDebugGeneral)System.out.println("DataTransfer.uploadDiagnosticData() error.");
			return null;
		}
    
    
    /**
     * Reads the ID, pauses 100 ms and drains leftovers before the factory maps the ID to a
     * Hardware. Any TransmissionFailedException becomes ExceptionAlreadyHandledException. An ID
     * the factory does not know yields Unknown, which is reported by dialog only when
     * fShowErrorDialog is set.
     */
    protected Hardware getRemoteHardware() throws ExceptionAlreadyHandledException {
        Hardware retValue=null;
        int remoteHardwareID=0;
        boolean tryAgain = false;
        do {
			tryAgain = false;
        	try {
        		remoteHardwareID = uploadHardwareID();
    			try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                }
                resetInternal();
            }          
            catch (TransmissionFailedException tfe) {
				throw new ExceptionAlreadyHandledException();
            }
        } while (tryAgain);
        
        retValue = LogoHardwareFactory.getInstance().getHardware(remoteHardwareID);
        if(retValue instanceof Unknown) {
            if(fShowErrorDialog)
                new LogoError(Language.getString("error.needNewerVersion", "You need a newer version of this program")).display();
        } else {
            if(fDebugGeneral) System.out.println("remote hardware: " +retValue.toString());
        }
        
        return retValue;
    }
    
    
    /** 
     * Erhöht den lastAddress-Counter innerhalb der Library, womit danach mit readNextByte()
     * das nächste Byte vom seriellen Port gelesen wird.
     */
    protected final void nextAddress() {
        fLastAddress++;
    }
    
    
    /** 
     * Liest ein Byte vom seriellen Port.
     *
     * @param adr   Adresse
     * @return      gelesenes Wort
     * @throws TransmissionFailedException
     */
    public int readByte(int adr) throws TransmissionFailedException {
        // Single-byte read: drain, send PC_READ_BYTE and the address, then expect ACK,
        // LOGO_READ_BYTE, the echoed address and the data byte. A wrong title or echo is retried
        // until five attempts have failed. A reply other than ACK throws once the shared counter
        // exceeds five, with the error byte that follows a NACK or with the reply itself. Read
        // timeouts are not retried here and propagate at once.
        final int MAX_RETRY = 5;
		int currentTry = 0;   
       
        try
        {
            if (fInputStream != null && fOutputStream != null) {
            	// Set before the exchange, so readNextByte continues from this address even if the
            	// read fails.
            	fLastAddress = adr;
            	while (true) {
            	    resetInternal();
                    writeToOutputStream(PC_READ_BYTE);
                    writeCommandAddress(adr);
    
                    int readValue = readInternalByte();
                    if (readValue == ACK){
                        readValue = readInternalByte();
                        if (readValue == LOGO_READ_BYTE) {
                           	if (checkCommandAddressFeedback(adr)){
                           		readValue = readInternalByte();
                           		// Each successful byte adds one to the progress count.
                           		fByteCount++;
                           		checkListener();
                           		return readValue;
                           	}
                           	else if (++currentTry >= MAX_RETRY)
                           		throw new TransmissionFailedException(ERROR_HEAD_WRONG_ADRESS);
                        }
                        else if (++currentTry >= MAX_RETRY)
                           		throw new TransmissionFailedException(ERROR_NO_BLOCKTITLE_READ);
                    }
                    else if (++currentTry > MAX_RETRY){
                    	if (readValue == NACK)
                    		readValue = readNoWait();
    					throw new TransmissionFailedException(readValue);
                    }
            	}
            }
			throw new TransmissionFailedException(ERROR_NO_STREAM);
        }
        catch (IOException ioe) 
        {			
			throw new TransmissionFailedException(ERROR_NO_STREAM);
		}
    }

    
    /** 
     * Liest das nächste Byte vom seriellen Port.
     *
     * @return          gelesenes Wort
     * @throws TransmissionFailedException
     */
    public int readNextByte() throws TransmissionFailedException {
        // Reads the byte after fLastAddress as left by the previous readByte, writeByte or
        // readBytes; after readByte(0x100), for example, it reads 0x101.
        nextAddress();
        return readByte(fLastAddress);
    }

    
    /** 
     * Liest ein Array von Bytes vom seriellen Port mit der vorgegebenen Anzahl von Bytes beginnend an der Adresse adr
     *
     * @param adr   Start-Addresse 
     * @param count Anzahl
     * @return      gelesenes Wort
     * @throws TransmissionFailedException
     */
    public int[] readByteArray(int adr, int count) throws TransmissionFailedException
    {
    	// A failure retries the whole request from its start address. The exception is rethrown
    	// once retries equals getReadByteRetryTimes(), so a value of 2 allows three attempts in
    	// all. Outside block mode, a count of 0 or less returns null.
    	int retries = 0;
    	int[] byteArray = null; 
    	final int MAX_RETRY = getReadByteRetryTimes();
    	while(true)
    	{
    		try	{
    			byteArray = null;
    			// Progress advances by count / 2 before and after the block read, for example 3 +
    			// 3 = 6 for count 7.
    			if (fBlockMode) {
    				/*
    				 * Der Fortschritt wird je zur Hälfte vor und nach
    				 * dem Blocklesen weitergezählt.
    				 */   				
    				fByteCount += (count / 2);                  
    		        checkListener();
    		        // Requests smaller than maxBytesInOneTelegram() go out as one block; others
    		        // are split. With a limit of 256 and count 600, blocks start at adr, adr + 256
    		        // and adr + 512 with 256, 256 and 88 bytes.
    		        if(count< maxBytesInOneTelegram()){
    		            byteArray = readBytes( adr, count );                            
    		        }
    		        else{
    		            byteArray = new int[count]; 
    		            int curCount;        
    		            for(int i= 0; i < count; i+= curCount){
    		                curCount= java.lang.Math.min( maxBytesInOneTelegram(), count - i );
    		                int[] tempArray= readBytes(adr + i, curCount );
    		                System.arraycopy(tempArray,0,byteArray,i,tempArray.length);
    		            }                     
    		        }                                       
                    fByteCount += (count / 2);                  
                    checkListener();
    			}
    			else if(count > 0) 
    			{
    				byteArray = new int[count];
    				// The first readByte sets fLastAddress; each following readNextByte then steps
    				// one address further.
    				byteArray[0] = readByte(adr);    			
    				for(int i = 1;i < count; i++)
    				{
    					byteArray[i] = readNextByte();
    				}
    			}
    			return byteArray;
    		}
    		catch(TransmissionFailedException e) 
    		{
    			if(retries == MAX_RETRY)
    				throw e;
    			else    				
    				retries++;
    				if (fDebugComm)
    				System.err.println( "readByteArray - Retries: " + retries );
    				// Printed on every failed attempt, regardless of the debug flags.
    				System.out.println("Error read: "+e.getError() );
    		}

    	}
    }
    @SuppressWarnings("static-access")
    protected int maxBytesInOneTelegram(){
        return java.lang.Integer.MAX_VALUE;
    }
    /** 
     * Liest ein Array von Bytes vom seriellen Port mit der vorgegebenen Anzahl von Bytes beginnend an der Adresse adr
     *
     * @param adr   Start-Addresse 
     * @param count Anzahl, maximale Anzahl
     * @return      gelesenes Wort
     * @throws TransmissionFailedException
     */
    protected int[] readBytes( int adr, int count ) throws TransmissionFailedException
    {
        // Block read: drain, send PC_READ_BYTES, and wait for ACK unless the hardware supports
        // commBlockModeWithoutAck. Then send the address and the count high byte first, so 300
        // goes out as 0x01, 0x2C. The reply is count data bytes followed by their XOR, and a
        // mismatch throws ERROR_CHECKSUM. The count field has two bytes, so counts up to 0xFFFF
        // fit.
        if (fDebugComm) System.out.println("array read: "+ System.currentTimeMillis() +" " +Integer.toHexString(adr) + ", " + callReadTime++ + ", "+count);
		int[] retValue = new int[count]; 
		int checksum = 0;

		try
		{
			if (fInputStream == null || fOutputStream == null)
			{
				throw new TransmissionFailedException(ERROR_NO_STREAM);
			}

			resetInternal();
			writeToOutputStream( PC_READ_BYTES );

			int readValue;
            if(noAckInBlockMode()){
                readValue = ACK;
            }
            else{
                readValue = readInternalByte();
            }

			if (readValue == ACK)
			{
				writeCommandAddress( adr );
				writeToOutputStream( (byte)( ( count & 0xff00 ) >> 8 ) );
				writeToOutputStream( (byte)( count & 0xff ) );
				
				
				for (int i = 0;i < count; i++)
				{
					readValue = readInternalByteSafe();
					// A missing byte mid-block ends the read. If the byte two places back was
					// NACK, the device is taken to have aborted with NACK plus error code, and the
					// byte after the NACK becomes the error; otherwise the error is
					// ERROR_RCV_BUFFER_EMPTY.
					if (readValue == -1) {
					    int error = ERROR_RCV_BUFFER_EMPTY;
					    if (i > 1 && retValue[i-2] == NACK)
					        error = retValue[i-1];
					    throw new TransmissionFailedException(error); 
					}
					retValue[i] = readValue; 
					// Running XOR of the data bytes; 0x12 and 0x34 give 0x26.
					checksum ^= retValue[i];
				}			

				if (checksum == readInternalByte())
				{
					// Points at the last byte of the block: adr 0x100 with count 16 gives 0x10F,
					// so readNextByte continues at 0x110.
					fLastAddress = adr + count - 1;
				}
				else
				{
					throw new TransmissionFailedException(ERROR_CHECKSUM); 
				}
			}
			else
			{                    
                // A NACK is followed by the device error code, read without waiting; any other
                // byte is itself used as the error code.
                if (readValue == NACK)
                    readValue = readNoWait();
				throw new TransmissionFailedException(readValue);
			}
		}
		catch (IOException ioe) 
		{
			throw new TransmissionFailedException(ERROR_NO_STREAM);
		}

		return retValue;
	}

    
    /** 
     * Liest ein byte vom seriellen Port mit dem voreingestellten Timeout
     *
     * @return      gelesenes Wort
     * @throws TransmissionFailedException
     */
    protected int readInternalByte() throws TransmissionFailedException 
    {
        // Uses getStandardTimeOut(), 1001 ms by default, and throws ERROR_READ_TIMEOUT when
        // nothing arrives in time.
        return readInternalByte(getStandardTimeOut());
    }

    /**
     * Turns any TransmissionFailedException, including a timeout, into -1, which readBytes treats
     * as an aborted block.
     */
    protected int readInternalByteSafe() {
        try {
            return readInternalByte();
        } catch (TransmissionFailedException e) {
            return -1;
        }
    }

    /** 
     * Liest ein byte vom seriellen Port mit dem vorgegeben Timeout
     *
     * @param timeout   Timeout, zu dem der Wert gelesen werden soll
     * @return          gelesenes Wort
     * @throws TransmissionFailedException
     */
    protected int readInternalByte(int timeout) throws TransmissionFailedException {
    	
    	// getTimeoutRead may adjust the timeout first. A null input stream yields -1 rather than
    	// an exception.
    	int ret = readInternalByteWithTimeout(getTimeoutRead(timeout));
        if(fDebugComm && ret == -1 && timeout != 0) {
            System.out.println("readInternalByte() Error");
        }
        return ret;
    }

    /**
     * Returns a buffered or immediately available byte, or -1 when the poll finds nothing. Any
     * exception maps to ERROR_UNKNOWN (0xFE), so callers see an error code rather than a throw.
     */
    protected int readNoWait() {
        try {
            return readInternalByteWithTimeout(0);
        } catch(Exception e) {
            return ERROR_UNKNOWN;
        }
    }
    
    /**
     * Serves the next byte from fTelegramBuffer while any remain. Otherwise it polls
     * readInputStream in a loop until bytes arrive or more than timeout ms pass. With timeout 0,
     * an empty poll returns -1 once the clock moves past the start millisecond, instead of
     * throwing ERROR_READ_TIMEOUT.
     */
    private int readInternalByteWithTimeout(int timeout) throws TransmissionFailedException {
        int readValue = -1;
        if(fActTelePosition < fMaxTelePosition) {
            // Java bytes are signed, so a stored -1 becomes 255 after adding 0x100.
            readValue = fTelegramBuffer[fActTelePosition];
            if( readValue < 0 )
            {
            	readValue += 0x100;
            }
            fActTelePosition++;
            if(fDebugComm) logInput(readValue);
            return readValue;
        }
        
        try
        {
            long startTime = System.currentTimeMillis();
            long pre_printTime = startTime;
            while (fInputStream != null)
            {                
            	// A result of 0 or -1 leaves nothing to serve, because the buffer check above
            	// needs fActTelePosition to be below fMaxTelePosition.
            	fMaxTelePosition = readInputStream(fTelegramBuffer);
                                                                          
                if (fMaxTelePosition > 0)
                {
                    fActTelePosition = 1; // nicht Position 0, da diese schon zurückgegeben wird
                    readValue = fTelegramBuffer[0];
            		if( readValue < 0 )
                	{
            			readValue += 0x100;
                	}
                    if(fDebugComm) logInput(readValue);
                    return readValue;
                }
                
                if (System.currentTimeMillis() - startTime > timeout)
                {
                	if(timeout != 0) {
                	    if(fDebugGeneral)System.out.println( "read time out at: "+ System.currentTimeMillis() );
                		throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
                	}
                	else {
                		return -1;					
                	}
                }
                if(System.currentTimeMillis() - pre_printTime >= 1000) {
                    if(fDebugComm) {
                        System.out.println("======Waiting for reading byte======");
                    }
                    pre_printTime = System.currentTimeMillis();
                }
            }
            
            return -1;
        } 
        catch (IOException ioe) 
        {   
            if(fDebugGeneral)System.out.println("readInternalByte error: " + ioe.getMessage());
            // Known port-loss messages null both streams, so later calls end quickly with
            // ERROR_NO_STREAM or -1.
            disablePortByNullPoint(ioe.getMessage());
            throw new TransmissionFailedException(ERROR_RCV_BUFFER_EMPTY);
        }
        
    }
    
	/**
	 * The single point where stream input is fetched, so a subclass can change how bytes arrive;
	 * returns the number of bytes stored in b.
	 */
	protected int readInputStream(byte[] b) throws IOException {
		return fInputStream.read(b);
	}

    public void writeByte(int adr, int writeValue) throws TransmissionFailedException
    {
        writeByte(adr, writeValue, getStandardTimeOut());
    }
    
    /**
     * Little endian over two separate acknowledged writes: 0x1234 at adr puts 0x34 at adr and 0x12
     * at adr + 1.
     */
    public void writeWord(int adr, int writeValue) throws
        TransmissionFailedException {
        /* write little endian */
        writeByte(adr, writeValue & 0xFF);
        writeByte(adr + 1, (writeValue >> 8) & 0xFF);
    }
    
    /**
     * Low byte first: 0x12345678 becomes 0x78, 0x56, 0x34, 0x12 at adr through adr + 3, using an
     * unsigned shift for the high word.
     */
    public void writeDoubleWord(int adr, int writeValue) throws
        TransmissionFailedException {
        /* write little endian */
        writeWord(adr, writeValue & 0xFFFF);
        writeWord(adr + 2, (writeValue >>> 16) & 0xFFFF);
    }
    
    /** 
     * Schreibt ein Byte auf den seriellen Port mit einem vorgegebenen Timeout
     *
     * @param adr           	 Adresse
     * @param writeValue    	 zu schreibender Wert
     * @param timeout          	 Timeout in msec
     * @throws TransmissionFailedException
     */
    protected void writeByte(int adr, int writeValue, int timeout) throws TransmissionFailedException
    {   
    	// Single-byte write: drain, send PC_WRITE_BYTE, the address and the value, then wait up to
    	// timeout ms for ACK. On ACK the progress count grows, and a byte already waiting is
    	// checked for ERROR_COPY_SD_CARD, which shows a dialog but still returns normally.
    	// Attempts repeat up to five times while a non-ACK byte arrives; a timeout throws at once.
    	// Only the low eight bits of writeValue are sent.
    	fLastAddress = adr; //Writing the address to global variable
		final int MAX_RETRY = 5;
		int currentTry = 0;   
        int readValue;
        try {
            if( fInputStream != null && fOutputStream != null )
            {  	        
            	do {
                    resetInternal();
                    writeToOutputStream( PC_WRITE_BYTE );
                    writeCommandAddress( adr );
                    writeToOutputStream( writeValue );
                                         
                    readValue = readInternalByte( timeout );
                    
                    if (readValue == ACK) 
                    {
                        fByteCount++;
                        checkListener();

                        readValue = readNoWait();
						if (readValue == ERROR_COPY_SD_CARD ) {
							new
								LogoError(
									null,
									Language.getString("error.com.transferFailedCopyToSDCard",
									"Failed to copy program to SD card. \nPlease check:\n-SD card is inserted\n-SD card is not write-protected\n-SD card is not full", 1)).display();
						}
                        return;
                    }
            	} while (++currentTry < MAX_RETRY);
 
    			// After five non-ACK replies, the error is the code that follows a NACK, or else
    			// the last reply byte itself.
    			if (readValue == NACK)
    				readValue = readNoWait();
     			throw new TransmissionFailedException(readValue);
            }
        
    		throw new TransmissionFailedException(ERROR_NO_STREAM);        
        } 
        catch (IOException ioe) 
        {
        	System.err.println("Write to outputStream failed");
            throw new TransmissionFailedException(ERROR_NO_STREAM);            
        }
    }

    
    /** 
     * Schreibt ein Byte auf den seriellen Port
     *
     * @param value         zu schreibender Wert
     * @throws TransmissionFailedException
     */
    public void writeNextByte(int value) throws TransmissionFailedException
    {
        // Writes to the address after fLastAddress; after writeByte(0x200, v), for example, the
        // next call targets 0x201.
        nextAddress();

        writeByte(fLastAddress, value);
    }
    
    
   
    
    /** 
     * Schreibt einen Array von Bytes auf den seriellen Port
     *
     * @param adr          Adresse
     * @param writeValue   Array von Bytes
     * @throws TransmissionFailedException
     */
    protected void writeBytes(int adr, int writeValue[]) throws TransmissionFailedException
    {
    	// Block write: drain, send PC_WRITE_BYTES, and wait for ACK unless commBlockModeWithoutAck
    	// is supported. Then send the address, the length high byte first, the data with a running
    	// XOR, and the XOR byte, and expect a final ACK. For data 0x12, 0x34 the trailing checksum
    	// is 0x26.
    	if (fDebugComm) System.out.println("array write: " + System.currentTimeMillis() +" "+ Integer.toHexString(adr) + ", " + callReadTime++ + ", "+writeValue.length);
	    int checksum=0;
	    int readValue;

        try
        {
            if ( fInputStream==null || fOutputStream==null )
            {
                throw new TransmissionFailedException(ERROR_NO_STREAM);
            }
            
            resetInternal();
            
            writeToOutputStream( PC_WRITE_BYTES );

            if( noAckInBlockMode()){
                readValue= ACK;
            }
            else{
                readValue= readInternalByte();
            }

            if( readValue== ACK )
            {
                writeCommandAddress( adr );
    
                writeToOutputStream( ( writeValue.length & 0xff00 ) >> 8 );
                writeToOutputStream( writeValue.length & 0xff );
                
                for( int i= 0; i< writeValue.length; i++)
                {  
                    checksum^= writeValue[ i ];
                    writeToOutputStream( writeValue[ i ] );
                    // At the check points chosen by isCheckPointOfWritingBytes (none by default),
                    // a byte the device has already sent means it stopped the transfer. NACK
                    // yields its error code; any other byte drains the input and throws
                    // ERROR_UNKNOWN.
                    if( isCheckPointOfWritingBytes( i )){
                        readValue= readNoWait();
                        if (readValue != -1){
                            if(readValue == NACK)
                                throw new TransmissionFailedException( readNoWait() );
                            else{
                                resetInternal();
                                throw new TransmissionFailedException( ERROR_UNKNOWN );
                            }
                        }
                    }
                }
                
                // The cast keeps the low eight bits of the XOR.
                writeToOutputStream( (byte)checksum );
    
                readValue= readInternalByte();
                
                if( readValue != ACK )
                {   
                    if (readValue == NACK)
                        readValue = readNoWait();
                    throw new TransmissionFailedException( readValue );
                }
            }
            else
            {                
                if (readValue == NACK) {
                    readValue = readNoWait();
                }
                throw new TransmissionFailedException(readValue);
            }
        }
        catch (IOException ioe) 
        {
            throw new TransmissionFailedException(ERROR_NO_STREAM);
        }
	}
    
    /**
     * By default no check points are polled during a block write.
     */
    protected boolean isCheckPointOfWritingBytes( int index ) {
        return false;
    }
    
	/** 
     * Schreibt einen Array von Bytes auf den seriellen Port
     *
     * @param adr          Adresse
     * @param writeValue   Array von Bytes
     * @throws TransmissionFailedException
     */ 
    public void writeByteArray(int adr, int writeValue[]) throws TransmissionFailedException
    {
        // An empty array sends nothing. Block mode sends one telegram, with progress split in
        // halves as in readByteArray. Otherwise each byte is its own acknowledged write at
        // consecutive addresses. Unlike readByteArray, there is no size splitting and no
        // whole-request retry here.
        if( writeValue.length > 0 ) {
    		if (fBlockMode) 
            {
    			/*
    			 *  Setzen des ByteCount siehe Erklaerung in readByteArray
    			 */
    			
    			fByteCount += (writeValue.length /2);    			
    			checkListener();
                writeBytes(adr, writeValue);
                fByteCount += (writeValue.length /2);                  
                checkListener();
    		}
    		else 
    		{
    			writeByte(adr, writeValue[0]);
    			for(int i = 1; i < writeValue.length; i++) 
    			{
    				writeNextByte(writeValue[i]);
    			}
    		}
        }

    }
    
    
    /** 
     * Setzt den Block-Lese/Schreib-Modus
     *
     * @param newMode      true wenn in den Block-Modus gesetzt werden soll
     */ 
    public void setBlockMode(boolean newMode)
    {
        fBlockMode = newMode;
    }
    
    /**
     * Sends the address most significant byte first. In 32-bit mode 0xFF1F03 goes out as 0x00,
     * 0xFF, 0x1F, 0x03; in 16-bit mode only the last two, 0x1F and 0x03, are sent.
     */
    protected void writeCommandAddress(int adr) throws IOException {
    	if (isAddress32()) {
    		writeToOutputStream(getAddress(adr, 3));
    		writeToOutputStream(getAddress(adr, 2));
    	}
    	writeToOutputStream(getAddress(adr, 1));
    	writeToOutputStream(getAddress(adr, 0));
    }
    
    /**
     * Compares the address echo in the same order. At the first mismatch the remaining echo bytes
     * stay unread; resetInternal drains them on the next attempt in readByte. A read timeout
     * throws instead of returning false.
     */
    protected boolean checkCommandAddressFeedback(int adr) throws TransmissionFailedException {
    	if (isAddress32()) {
    		if (readInternalByte() != getAddress(adr, 3))
    			return false;
    		if (readInternalByte() != getAddress(adr, 2))
    			return false;
    	}
    	if (readInternalByte() != getAddress(adr, 1))
    		return false;
    	if (readInternalByte() != getAddress(adr, 0))
    		return false;
    	return true;
    }
    
    protected boolean isAddress32() {
    	return fAddressMode32;
    }
    
    /**
     * Extracts byte number index of the address (0 is the lowest) as 0 to 255; for 0xFF1F03, index
     * 2 gives 0xFF. For index 3 the mask 0xFF << 24 is negative and >> keeps the sign, so
     * 0x80000000 first yields -128, which the correction turns into 128.
     */
    private int getAddress(int address, int index) {
    	int ret = (address & (0xFF<<(index*8))) >> index*8;
    	if(ret < 0) ret += 0x100;
    	return ret;
    }

    /**
     * OutputStream.write sends only the low eight bits of value. A null output stream raises
     * NullPointerException, which is rethrown as IOException "PortInvalid", so callers handle a
     * lost port like any other write failure.
     */
    protected void writeToOutputStream(int value) throws IOException {
        if (fDebugComm) logOutput(value);
        try
        {
        	fOutputStream.write(value);
        }
        catch(IOException e)
        {
        	// This exact message marks a port that has gone away; both streams are dropped before
        	// the exception is passed on.
        	if(e.getMessage().equals("Input/output error in writeByte"))
				disablePortByNullPoint(e.getMessage());
			
			throw e;
        }
        catch(NullPointerException e1)
        {
        	System.out.println("Port not available");
        	IOException io = new IOException("PortInvalid");
        	throw io;
        }
    }

    /*
     * Umgehende Lösung für einen Port, der schon physikalisch abgezogen wurde,
     * dessen Status aber noch nicht aktualisiert ist.
     */
    protected void disablePortByNullPoint(String errMessage)
    {
    	// Only these two exact messages count as a lost port; other errors leave the streams in
    	// place.
    	if(errMessage.equals("Input/output error in writeByte") || 
				errMessage.equals("No error in nativeavailable"))
		{
			System.err.println("Exit program by null pointer.");
			
			fInputStream = null;
			fOutputStream = null;
		}
			
    }
    /**
     * Setzt internen Buffer und IpStream zurück.
     *
     */
	public void reset()
    {
        // resetInternal drains buffered and pending bytes; the positions are then zeroed as well,
        // and fByteCount restarts at 0 for a fresh progress count.
        resetInternal();
        fActTelePosition= 0; 
        fMaxTelePosition= 0; 
        fByteCount= 0;
    }
    /*
     * Verwirft alle noch anstehenden Bytes, bevor ein Steuerbyte gesendet wird.
     */
	protected void resetInternal() {
		// Reads with timeout 0 until -1, consuming what is left in fTelegramBuffer and whatever
		// the stream delivers at once, so the next read sees only the reply to the request sent
		// after this call. Any exception just ends the draining.
		int readValue = 0;
		long start = System.currentTimeMillis();
		try {
			readValue = readInternalByteWithTimeout( 0 );
			if( fDebugGeneral && readValue != -1)
				System.out.print('\n'+"reset internal called: ");
			while( readValue != -1 ) {
				if( fDebugGeneral )
					System.out.print( Integer.toHexString( readValue & 0xFF ).toUpperCase() + " " );
				readValue= readInternalByteWithTimeout( 0 );
			}
			if( fDebugComm )
				System.out.println();
		} catch( Exception e ) {}
        finally {
            if(fDebugComm) System.out.println("DataTransfer.resetInternal() took "+(System.currentTimeMillis()-start)+"ms");
        }
    }

    /**
     * Formats the byte as two hex digits, so 10 prints as 0A. Clearing lastActionTime means the
     * next outgoing byte prints no separator.
     */
    private void logInput(int telegram) {
        String s = Integer.toHexString(telegram& 0xFF).toUpperCase();
        if (s.length() == 1)
           s = "0" + s;
        lastActionTime = 0;
        if(fDebugComm)System.out.println(LOG_DIRECTION_IN+s+" "+System.currentTimeMillis());
    }
    
    /**
     * Prints a line of asterisks before a byte sent more than 1000 ms after the previous logged
     * outgoing byte, and dashes for gaps over 150 ms.
     */
    private void logOutput(int value) {
        String s = Integer.toHexString(value & 0xFF).toUpperCase();
        
        if (s.length() == 1) s = "0" + s;
        
        if(fDebugComm) {
            long nowTime = System.currentTimeMillis();
            if (lastActionTime != 0) {
                if ((nowTime - lastActionTime) > 1000) {
                    System.out.println("*********************************");
                }
                else if ((nowTime - lastActionTime) > 150) {
                    System.out.println("---------------------------------");                
                }
            }            
            lastActionTime = nowTime;
            
            System.out.println(LOG_DIRECTION_OUT+s+" "+nowTime);
        }
    }
    
    /**
     * Replaces any earlier listener rather than adding to a list.
     */
    public void addProgressListener(ProgressListener listener) {
        fProgressListener = listener;
    }
    
    public ProgressListener getProgressListener() {
        return fProgressListener;
    }
    
    protected void checkListener() {
        if(fProgressListener != null) {
            fProgressListener.setValue(fByteCount);
        }
    }
    
    protected void setShowErrorDialog(boolean showErrorDialog) {
        fShowErrorDialog = showErrorDialog;
    }
       
    /**
	 * 	"IO-Status lesen" Schalter auf der LOGO-Zentraleinheit 
	 */
	public int[] getRemoteIOStatus() throws TransmissionFailedException
	{
		// After the framed IO request is acknowledged, two bytes are skipped and getIOAreaLength()
		// bytes are read, 0x43 = 67 by default. sendStateCommand throws on any reply other than
		// ACK.
		if(sendStateCommand(PC_COMMAND_IO_REQ))
		{
			readInternalByte();
			readInternalByte();
			int[] ret = new int[getIOAreaLength()];
			for (int i=0;i<ret.length;i++)
            {
                ret[i] = readInternalByte();
            }
			return ret;
		}
		if(fDebugGeneral)System.out.println("DataTransfer.getRemoteIOStatus() error.");
		return null;
	}
    
    
    public int getIOAreaLength() {
        return 0x43;
    }
    
    
	/**
	 * The state byte follows the ACK of the framed PC_COMMAND_STATE_REQ. Because this command is
	 * neither RUN nor STOP, sendStateCommand returns without waiting for a state, so there is no
	 * recursion through waitUntilDeviceReady.
	 */
	public int getDeviceState() throws TransmissionFailedException{
    	if(sendStateCommand(PC_COMMAND_STATE_REQ)){
    		return readInternalByte();
    	}
    	if(fDebugGeneral)System.out.println("DataTransfer.getDeviceState() error.");
    	return -1;
    }

	/**
	 * Sends a single command byte and waits for an ACK.
	 * 
	 * @param command
	 * @return true if the device echoes the command after the ACK
	 * @throws TransmissionFailedException
	 */
	public boolean sendCommand(int command) throws TransmissionFailedException {
		// Unframed single-byte command. After ACK, the byte available at once must echo the
		// command; a missing or different echo returns false, and any reply other than ACK throws.
		if (sendBytesAndWaitACK(new int[] { command })) {
			if (readNoWait() == command)
				return true;
			return false;
		} else
			throw new TransmissionFailedException(ERROR_UNKNOWN);	
	}

    /** Sendet ein Kommando an das Remote-Device
     * und wartet dann auf ein ACK.
     *
     * @param command Das Byte, das angibt, welches Kommando gesendet wird.
     * @throws TransmissionFailedException
     */
    public boolean sendStateCommand(int command) throws TransmissionFailedException {
        // After ACK, a RUN or STOP command polls up to three times, about one second apart, until
        // the state byte has TS_RUN or TS_STOP set. Not reaching that state is not reported as an
        // error.
        if (sendBytesAndWaitACK(new int[] { START_BYTE, command, command, STOP_BYTE})) {
        	if ((command == PC_COMMAND_CHANGE_STATE_TO_RUN)
        		||(command == PC_COMMAND_CHANGE_STATE_TO_STOP)){
        			int supports = -1;
        		if(command == PC_COMMAND_CHANGE_STATE_TO_RUN)
        			supports = TS_RUN;
        		else
        			supports = TS_STOP;
        		this.waitUntilDeviceReady(3, supports, false);
        	}
        	return true;
        }
        else
        	throw new TransmissionFailedException(ERROR_UNKNOWN);
		
	}
    
    /**
     * Wartet auf ein vorgegebenes Device-State
     * @param maxRetry     Maximale Anzahl von Versuchen, bis nicht mehr auf den Zustand gewartet wird
     * @param supportedState     DeviceState, auf den gewartet wird 
     * @param showProgressListener   Bei true wird der Fortschritt angezeigt
     */
    public void waitUntilDeviceReady(int maxRetry, int supportedState, boolean showProgressListener) {
    	// Each round queries getDeviceState. A state sharing a bit with supportedState ends the
    	// loop; otherwise the round sleeps 1000 ms and drains input. A failed query is swallowed
    	// and counts as a round without the sleep, so the method returns after maxRetry rounds
    	// whatever the state. With progress display on, the listener runs from 0 to maxRetry.
    	if (showProgressListener && fProgressListener != null)
    		fProgressListener.setMaximum(maxRetry);
        for (int i = 0; i < maxRetry; i++) {
            try {
                if((supportedState & getDeviceState()) != 0) {
                    if(fDebugGeneral) System.out.println("The device is ready now.");
                    break;
                }
                Thread.sleep(1000);
                resetInternal();
            } catch(Exception ex) {
                if(fDebugGeneral) System.out.println("Exception cause by device status changes.");
            }
            if(showProgressListener && fProgressListener != null)
            	fProgressListener.setValue(i + 1);
        }
        if(showProgressListener && fProgressListener != null)
        	fProgressListener.setValue(maxRetry);
    }
    
    /**
     * 
     * @param address the address to be written including the command byte
     * @param value
     * @param timeout
     * @throws TransmissionFailedException
     */
    public void writeCommandByte(int address, int value, int timeout) throws TransmissionFailedException {
    	// In 32-bit mode the low 16 bits move into the 0xFF page, so 0x4100 becomes 0xFF4100; in
    	// 16-bit mode the address is used unchanged.
    	int newAddress;
    	if (isAddress32())
    		newAddress = 0xFF0000 | (address & 0xFFFF);
    	else
    		newAddress = address;    			
    	writeByte(newAddress, value, timeout);
    }
    
    
    /**
     * Before any hardware is detected, the ACK after block commands is always awaited.
     */
    protected boolean noAckInBlockMode() {
        if(fRemoteHardware==null) return false;
        return fRemoteHardware.supports("commBlockModeWithoutAck");
    }
    
    
    /**
     * Drains input, writes every byte, then reads one reply: ACK returns true, NACK throws with
     * the following error byte, and anything else throws ERROR_UNKNOWN. A timeout throws
     * ERROR_READ_TIMEOUT, so this method never returns false.
     */
    protected boolean sendBytesAndWaitACK(int bytesToSend[]) throws TransmissionFailedException {

    	try {
    		resetInternal();
    		for (int i = 0; i < bytesToSend.length; i++) 
    			writeToOutputStream(bytesToSend[i]);        	    		
    			int response = readInternalByte();
        		if (response== ACK)
        			return true;
        		else if (response == NACK)
        				throw new TransmissionFailedException(readNoWait());
        		else
        			throw new TransmissionFailedException(ERROR_UNKNOWN);

	        }  
        catch (IOException exception) {
			throw new TransmissionFailedException(ERROR_UNKNOWN);
	    }                       
	}
    
    /**
     * The frame is START_BYTE, 0x13 twice, and a message-online-test flag byte only if the
     * hardware supports SupportMessageOnlineTest. Then come the line count as one byte, each line
     * number, and STOP_BYTE. ACK returns true; NACK throws with the next byte as error after
     * draining. Any other reply resends, up to five times, before ERROR_UNKNOWN, and read timeouts
     * leave the loop by exception.
     */
    public boolean sendProgramLineRequest(int requestedProgramLines[]) throws TransmissionFailedException {
        try {
            for(int j= 0; j < 5; j++) {
                if(fDebugComm) {
                    System.out.println("sendProgramLineRequest: "+(System.currentTimeMillis() - fLastSimulationTelegramReadTime)+"seit letztem Lesen eines Simulationstelegramms.");
                    System.out.println("Versuch: " + j);
                }
                resetInternal();                
        		writeToOutputStream(START_BYTE);
        		writeToOutputStream(PC_REQUEST_PROGRAM_LINE);
        		writeToOutputStream(PC_REQUEST_PROGRAM_LINE);
        		int msgTimeoutEnabled = 0;
        		if(this.getHardware().supports("SupportMessageOnlineTest")) {
            		msgTimeoutEnabled = (OnlineTestTool.isMsgOnlineTestEnabled())?1:0;
            		writeToOutputStream( msgTimeoutEnabled );	        			
            	}
            	writeToOutputStream(requestedProgramLines.length);
        		for(int i = 0; i < requestedProgramLines.length; i++) {
        		    writeProgramLine(requestedProgramLines[i]);        		
        		}
        		writeToOutputStream(STOP_BYTE);
    
        		int response = readInternalByte();
        		if (response == ACK) {
        			return true;
        	    }
        		else if (response == NACK) {
        		    int errorByte = readInternalByte();
        		    resetInternal();
        		    throw new TransmissionFailedException(errorByte);
        		}
            }
            throw new TransmissionFailedException(ERROR_UNKNOWN);
        }
        catch (IOException exception ) {
        	throw new TransmissionFailedException(ERROR_UNKNOWN);
        }
    }
    
    private void writeProgramLine(int progNr) throws IOException {
        if(fRemoteHardware!=null && fRemoteHardware.getMaxResource(LogoConstants.RES_PROGRAM_LINES)>0xff) {
            writeToOutputStream(progNr & 0xff);        		
            writeToOutputStream((progNr >> 8) & 0xff);
        }
        else {
            writeToOutputStream(progNr);
        }
    }
    
    /**
     * 
     * @param writeAcknowledge   true, wenn nach ONLINE_TEST Telegramm ein ACK geschickt werden soll, ansonsten false
     * @param commandType  parameter im/out, es wird der Typ des empfangenen Kommandos zurückgeliefert, da entweder
     * ONLINE_TEST bzw PARAMETER_SIMULATION möglich ist (1er Array)
     * @return int[] Puffer mit den Telegrammdaten
     * @throws TransmissionFailedException wenn kein gültiges Telegramm empfangen wurde
     */
   public int[] readSimulationTelegram(boolean writeAcknowledge, int[] commandType) throws TransmissionFailedException
   {
        // Reads frames for up to 1000 ms. A frame is START_BYTE, a repeated command byte
        // (ONLINE_TEST or PARAM_CHANGE_REQ), the length low then high, the data, and STOP_BYTE.
        // commandType[0] receives the command, so the array needs at least one element. Wrong
        // start or command bytes are answered with NACK, input is drained, and the search
        // continues; a wrong stop byte gets NACK and throws. Read timeouts propagate, while
        // IOExceptions only restart the search.
        if(fDebugComm) {
            System.out.println("Start: Simulationstelegramm lesen... Zeit set letztem Lesen:"+ (System.currentTimeMillis() - fLastSimulationTelegramReadTime));
        }
		int timeout = 1000; // wait maximal 1 second for a new char
       	int startByte, commandByte1, commandByte2, telegramLengthLow, telegramLengthHigh;
		boolean success = false;
		int[] buffer = null;
		long startTime = System.currentTimeMillis();
    	
    	while (!success && ((System.currentTimeMillis() - startTime) < timeout))
		{
	        try
		    {
			    startByte = readInternalByte();
			    
			    if (startByte == START_BYTE)
			    {
		   			commandByte1 = readInternalByte();
					commandByte2 = readInternalByte();
					if ((commandByte1 == commandByte2) && 
						((commandByte1 == PC_ONLINE_TEST_TELEGRAM)|| 
						(commandByte1 == PC_PARAM_CHANGE_REQ)))
					{
					    commandType[0] = commandByte1;
						telegramLengthLow = readInternalByte();
						telegramLengthHigh = readInternalByte();
						// The length is little endian: low 0x10 and high 0x01 give 272 data bytes.
						int telegramLength = (telegramLengthLow + (telegramLengthHigh << 8));
			            buffer = new int[telegramLength];
	
						for (int i=0; i<telegramLength; i++)
						{
							// If the 1000 ms pass mid-telegram, the remaining entries stay 0, and
							// the next byte read is checked as the stop byte.
							if ((System.currentTimeMillis() - startTime) > timeout)
								break;
							
							buffer[i] = readInternalByte();
						}
                        
						int stopByte = readInternalByte();  
						if (stopByte == STOP_BYTE)
						{
							// Only online-test telegrams are acknowledged here;
							// confirmRemoteParamChange can send the ACK for a parameter-change
							// request.
							if((writeAcknowledge) && (commandByte1 == PC_ONLINE_TEST_TELEGRAM))
							{
								writeToOutputStream(ACK);
                            }
                            
							success = true;
						}
						else
						{  
                            if(fDebugGeneral)System.out.println("TRANSMISION FAILED: readSimulationTelegram took: "+(System.currentTimeMillis() - startTime));
							writeToOutputStream(NACK);
							throw new TransmissionFailedException(ERROR_UNKNOWN);
						}
					}
					else
					{
						//else write Nack and wait for next telegram
						writeToOutputStream(NACK);
						resetInternal();
					}
                }
                else
                {
                	writeToOutputStream(NACK);
                    resetInternal();
                }
            }
		    catch (IOException ioe)
		    {
                //wait for next telegram
            }
        }

		if(success)
		{
            if(fDebugComm) System.out.println("readSimulationTelegram took: "+(System.currentTimeMillis() - startTime));
	        fLastSimulationTelegramReadTime = System.currentTimeMillis();
			return buffer;
		}
		else
		{
		    if(fDebugComm) System.out.println("readSimulationTelegram took: "+(System.currentTimeMillis() - startTime));
			throw new TransmissionFailedException(ERROR_UNKNOWN);
		}
	}



   /**
    * Sends a bare ACK; write errors are ignored.
    */
   public void confirmRemoteParamChange() {
       try {
           writeToOutputStream(ACK);
       } catch(Exception ex) {            
       }
   }

    
    /**
     * Codes without a case, such as ERROR_COPY_SD_CARD, ERROR_MODEM_NOT_AVAILABLE, ERROR_UNKNOWN
     * and ERROR_USER_CANCEL, get the generic unknown-error text.
     */
    public static String getErrorString(int errorCode) {
        switch(errorCode) {
            case ERROR_BUSY:
                return Language.getString("error.com.busy", "Hardware is busy");
            case ERROR_TIMEOUT:
                return Language.getString("error.com.timeoutSend", "Send Timeout");
            case ERROR_ILLEGAL_ACCESS:
                return Language.getString("error.com.illegalAccess", "Illegal Access");
            case ERROR_PARITY:
                return Language.getString("error.com.parity", "Parity, Overrun or Framing error");
            case ERROR_UNKNOWN_CMD:
                return Language.getString("error.com.unknownCommand", "Unknown Command");
            case ERROR_XOR_NOT_OK:
                return Language.getString("error.com.xorNotOk", "XOR-Sum not OK");
            case ERROR_SIMULATE:
                return Language.getString("error.com.sim", "Simulationerror");
            case ERROR_INTERNAL:
                return Language.getString("error.com.internal", "Intenal error on hardware");
            
            case ERROR_COMPORT_NOT_AVAILABLE:
            	return Language.getString("error.com.portNotAvailable", "Port not available!");
            
            case ERROR_RCV_BUFFER_EMPTY:
                return Language.getString("error.com.rcvBufferEmpty", "Receivebuffer empty");
            case ERROR_CHECKSUM:
                return Language.getString("error.com.checksum", "Checksummerror");
            case ERROR_NO_BLOCKTITLE_READ:
                return Language.getString("error.com.noBlocktitleRead", "Wrong blocktitle in read-result");
            case ERROR_HEAD_WRONG_ADRESS:                    
                return Language.getString("error.com.wrongAdrInHeader", "Wrong adress in result-header");
            case ERROR_READ_TIMEOUT:
				return Language.getString("error.com.timeoutNoRespond",
						                  "Read timeout");
			case ERROR_HEAD_DECRYPT:
				return Language.getString("error.com.fwDecryptHeader",
		                "BM decrypt program header failed!");
            case ERROR_NO_STREAM:
                return Language.getString("error.com.noStream", "Connection interrupted");
            default:
                return Language.getString("error.com.unknown", "Unknown error");	            
        }
    }
    
    
    /**
     * bytes starts with the payload length, low byte first, and the loop sends those two length
     * bytes plus the payload: bytes[0] = 4 and bytes[1] = 0 send 6 bytes. ACK returns true. NACK
     * returns false, after a dialog when the error is ERROR_ILLEGAL_ACCESS. Any other reply
     * resends up to five times, and every exception, including a timeout or a too-short array,
     * returns false.
     */
    public boolean sendParamChangeRequest(int[] bytes) {
        int retryTime = 5;
        try {
            for(int times = 0; times < retryTime; times++) {
                resetInternal();
                writeToOutputStream(START_BYTE);
                writeToOutputStream(PC_PARAM_CHANGE_REQ);
                writeToOutputStream(PC_PARAM_CHANGE_REQ);
                int length = bytes[0] + bytes[1]*256;
                for(int i = 0; i < length+2; i++) {
                    writeToOutputStream(bytes[i]);    
                }
                writeToOutputStream(STOP_BYTE);
                
                int response = readInternalByte();
                if(response == ACK) {                    
                    return true;
                }
                else if(response == NACK) {
                    if(readInternalByte() == ERROR_ILLEGAL_ACCESS) {
                        new LogoError(null,"error.com.illegalMode","The Base Module is in the parameter assignment mode. "+
                            "Please retry after exiting this mode.").display();                        
                    }
                    resetInternal();
                    return false;
                }
            }
            return false;
        } catch(Exception ex) {
            return false;
        }
    }
    
    /**
     * Same framed exchange with PC_COMMAND_CLEAR_DIAG_DATA, sending diagnData as given without a
     * length prefix. NACK returns false at once, other replies resend up to five times, and any
     * exception shows a network error dialog and returns false.
     */
    public boolean sendDiagnosticClearRequest(int[] diagnData) {
		int retryTime = 5;
		try {
			for(int times = 0; times < retryTime; times++) {
				resetInternal();
				writeToOutputStream(START_BYTE);
				writeToOutputStream(PC_COMMAND_CLEAR_DIAG_DATA);
				writeToOutputStream(PC_COMMAND_CLEAR_DIAG_DATA);
				for(int i = 0; i < diagnData.length; i++) {
					writeToOutputStream(diagnData[i]);	
				}
				writeToOutputStream(STOP_BYTE);
				
				int response = readInternalByte();
				if(response == ACK) {					
					return true;
				}
				else if(response == NACK) {
					return false;
				}
			}
			return false;
		} catch(Exception ex) {
			new LogoError(null, Language.getString("extra.transfer.diagnostic.transmissionFail", 
					"Transmission failed, please check your network connection.")).display();
			return false;
		}
	}
    
    /**
     * Sends one framed data table telegram, WRITE for true and READ for false; no reply is read
     * here, and exceptions are only printed.
     */
    public void sendDataTableRequest(boolean command, int[] Items) {
		int retryTime = 1;
		int readOrWrite = command? PC_COMMAND_DATA_TABLE_WRITE_REQUEST : PC_COMMAND_DATA_TABLE_READ_REQUEST;
		try {
			for(int times = 0; times < retryTime; times++) {
				resetInternal();
				writeToOutputStream(START_BYTE);
				writeToOutputStream(readOrWrite);
				writeToOutputStream(readOrWrite);
				for(int i = 0; i < Items.length; i++) {
					writeToOutputStream(Items[i]);
				}
				writeToOutputStream(STOP_BYTE);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	public abstract void rebuildConnection() throws ExceptionAlreadyHandledException;
	public int getStandardTimeOut() {
		 return STANDARD_TIMEOUT;   	
	}
	
	/**
	 * Writes raw bytes with no framing, draining or ACK; a null output stream raises
	 * NullPointerException.
	 */
	public void writeBytes(byte[] bytes) throws IOException
	{
		fOutputStream.write(bytes);
	}
	
	/**
	 * By default returns a one-element array holding 0 without touching the stream.
	 */
	public byte[] readBytes() throws IOException
	{
		return new byte[]{0};
	}
	
	/** 
	 * Sende Kommando für die SD-Karte
     */
	public boolean downloadToSDCard() 
		throws TransmissionFailedException {
		// Single-byte command that returns true only when the device echoes it after the ACK.
		return sendCommand(PC_COMMAND_DOWNLOAD_TO_SD_CARD);
	}

	/**
	 * The return value is always 0; failures arrive as TransmissionFailedException from
	 * sendStateCommand.
	 */
	public int startLogo() throws TransmissionFailedException {
		sendStateCommand(PC_COMMAND_CHANGE_STATE_TO_RUN);
		return 0;
	}
	
	public int stopLogo() throws TransmissionFailedException {
		sendStateCommand(PC_COMMAND_CHANGE_STATE_TO_STOP);
		return 0;
	}
    
	/**
	 * Does nothing in this class and returns 0.
	 */
	public int resetLogo() throws TransmissionFailedException {
		return 0;
	}

	
	/**
	 *  Sende Kommando um ein Programm zu löschen
     * 
     */
	public boolean clearProgram() throws TransmissionFailedException {
		// Waits up to five rounds for the STOP bit whatever the echo result was, then returns that
		// result.
		boolean result = sendCommand(PC_COMMAND_CLEAR_PROG);
		waitUntilDeviceReady(5, TS_STOP, false);
		return result;
	}
	
	/** 
     * Sende Kommando, um die Logo-Zentraleinheit neu zu starten
     */
	public void restartBM()
	{
		// A matching echo logs success and a missing echo logs nothing. A transmission failure
		// shows an error dialog instead of throwing.
		try{
		boolean successful = sendCommand(PC_COMMAND_RESTART_BM);
			if(successful){
				Log.println(Language.getString("error.com.restartBM.getAck","Device is restarted."));
			}
		}
		catch(TransmissionFailedException e){
			new LogoError(null, "error.com.restartBM.getNoAck", "Apply the change of AI setting failed.",JOptionPane.ERROR_MESSAGE).display();
		}
	}
	
	/** 
     * Setzt einen langen Timeout für den Transfer auf die SD-Karte.
     * @throws TransmissionFailedException
     */
    public void setCopyToSDCardTimeout() throws TransmissionFailedException{
        // Writes 0 to command address 0x4100 (0xFF4100 in 32-bit mode) with a 10001 ms reply
        // timeout instead of the standard 1001 ms.
        writeCommandByte(0x4100, 0, 10001);
    }
    
	public boolean isCopyToSDCard() {
		return copyToSDCard;
	}

	public void setCopyToSDCard(boolean b) {
		copyToSDCard = b;
	}
	
	/**
	 * @return FW. version, format is: "xx.xx.xx", or null if it could not be read
	 */
	public String getFWVersion() {
		// Reads six bytes from FW_VERSION_ADDRESS onward, one request each, as characters. It adds
		// a dot after the second and fourth, giving "xx.xx.xx". A failed read prints the stack
		// trace and returns null.
		int LEN = 6;
        try {
        	StringBuffer ret = new StringBuffer();
	        for(int i = 0; i < LEN; i++) {
	        	ret.append((char)readByte(FW_VERSION_ADDRESS + i));
	        	if (i == 1 || i == 3)
	        		ret.append('.');
	        }
	        return ret.toString();
        } catch(TransmissionFailedException e) {
        	e.printStackTrace();
        	return null;
        }
	}
	
	public int[] readDate() throws TransmissionFailedException {
		// Writing 0 to address 0x4400 comes first, then six bytes are read from 0xFB00. On Logo6
		// hardware both addresses move into the 0xFF page, as 0xFF4400 and 0xFFFB00.
		final int READ_HIGH_ADR = 0x44;
		final int LOW_ADR = 0x00;
		
		int ret = READ_HIGH_ADR*256 + LOW_ADR;
		if(getHardware() instanceof Logo6) {
		    ret |= 0xFF0000;
		}
		// request the current date before reading it
		this.writeByte(ret, 0);
		
		final int VALUE_HIGH_ADR = 0xFB;
		ret = VALUE_HIGH_ADR*256 + LOW_ADR;
		if(getHardware() instanceof Logo6) {
		    ret |= 0xFF0000;
		}
		return this.readByteArray(ret, 6);
    }
    
    public void writeDate(int[] value) throws TransmissionFailedException {
		final int VALUE_HIGH_ADR = 0xFB;
		final int LOW_ADR = 0x00;
		
		// The date bytes go to 0xFB00 first and only then is 0 written to 0x4300, with the same
		// 0xFF page prefix on Logo6.
		int ret = VALUE_HIGH_ADR*256 + LOW_ADR;
		if(getHardware() instanceof Logo6) {
		    ret |= 0xFF0000;
		}
		this.writeByteArray(ret, value);
		
		final int SET_HIGH_ADR = 0x43;
		ret = SET_HIGH_ADR*256 + LOW_ADR;
		if(getHardware() instanceof Logo6) {
		    ret |= 0xFF0000;
		}
		this.writeByte(ret, 0);
	}
	
	public void setPowerOnScreen(Memory fMemory) throws TransmissionFailedException {
	    // Needs Logo hardware: an Unknown or other non-Logo Hardware makes the cast throw
	    // ClassCastException. The memory offset is set to the start screen address before the
	    // memory is handed this transfer for its download.
	    int startScreenAdd = ((Logo)getHardware()).getAdress(Logo.ADR_START_SCREEN);
	    fMemory.setOffsetAddress(startScreenAdd);
	    fMemory.download(this);
	}
	
	public Memory readPowerOnScreen(Memory memory) throws TransmissionFailedException {
	    // Same address setup as setPowerOnScreen, then memory.upload(this) is called, and the same
	    // object is returned.
	    int startScreenAdd = ((Logo)getHardware()).getAdress(Logo.ADR_START_SCREEN);
	    memory.setOffsetAddress(startScreenAdd);
	    memory.upload(this);
	    return memory;
	}

	/**
     * Datalog-Upload
     * @throws TransmissionFailedException
     */
	public int[] readDataLog(int datalogLength) throws TransmissionFailedException {
	    // Reads datalogLength bytes from the fixed address 0x0208 through readByteArray, so block
	    // mode, splitting and retries all apply.
	    int ADR_DATALOG_START = 0x0208;
	    return this.readByteArray(ADR_DATALOG_START,datalogLength);
	}

	/*
	 * getInterfaceType() gibt den momentan verwendeten Schnittstellen-Typ zurück.
	 */
	public String getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(String interfaceType) {
		this.interfaceType = interfaceType;
	}
}
