package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.swing.JOptionPane;

/**
 * This class is used for data transfer between Logo and PC. It handles the
 * communication over the serial port.
 */
public class DataTransfer {

    private boolean fDebugComm = false;

    private boolean fDebugGeneral = true;

    private boolean fTestDelay = false;

    public static boolean fTestModem = false;

    /**
     * This parameter should only be used for debugging purpose
     */
    private static int callReadTime = 0;

    private boolean fShowErrorDialog = true;

    private static final String LOG_DIRECTION_OUT = "PC --> ";

    private static final String LOG_DIRECTION_IN = "PC <-- ";

    /**
     * The listener that is informed about the number of transferred bytes.
     */
    ProgressListener fProgressListener = null;

    /**
     * Size of the input buffer of the serial port.
     */
    private static final int TELEGRAM_BUFFER_SIZE = 8192;

    /**
     * 收到模拟器回传模拟值的时间戳
     */
    private long fLastSimulationTelegramReadTime;

    /**
     * 操作参数
     */
    private static final int PC_WRITE_BYTE = 0x01;

    private static final int PC_READ_BYTE = 0x02;

    private static final int LOGO_READ_BYTE = 0x03;

    private static final int PC_WRITE_BYTES = 0x04;

    private static final int PC_READ_BYTES = 0x05;

    private static final int PC_ONLINE_TEST_TELEGRAM = 0x11;

    private static final int PC_REQUEST_PROGRAM_LINE = 0x13;

    private static final int PC_COMMAND_STATE_REQ = 0x17;

    private static final int PC_COMMAND_GET_HARDWARE_ID = 0x21;

    public static final int PC_COMMAND_CLEAR_PROG = 0x20;

    public static final int PC_COMMAND_RESTART_BM = 0x22;

    public static final int PC_STOP_ONLINE_TEST = 0x14;

    public static final int PC_COMMAND_CHANGE_STATE_TO_STOP = 0x12;

    public static final int PC_COMMAND_CHANGE_STATE_TO_RUN = 0x18;

    private static final int ACK = 0x06;

    private static final int NACK = 0x15;

    private static final int START_BYTE = 0x55;

    private static final int STOP_BYTE = 0xAA;

    /**
     * Error codes returned by the hardware through the NACK-Byte
     */
    private static final int ERROR_BUSY = 0x01;

    /**
     * Codes 0x01..0x07 arrive as the byte after a NACK. A TransmissionFailedException can also
     * carry any other unexpected reply byte as its code.
     */
    private static final int ERROR_TIMEOUT = 0x02;

    private static final int ERROR_ILLEGAL_ACCESS = 0x03;

    private static final int ERROR_PARITY = 0x04;

    private static final int ERROR_UNKNOWN_CMD = 0x05;

    private static final int ERROR_XOR_NOT_OK = 0x06;

    private static final int ERROR_SIMULATE = 0x07;

    /**
     * Error codes returned by the host transfer component
     */
    public static final int ERROR_INTERNAL = 0x80;

    public static final int ERROR_COMPORT_NOT_AVAILABLE = 0xB0;

    public static final int ERROR_MODEM_NOT_AVAILABLE = 0xB1;

    public static final int ERROR_RCV_BUFFER_EMPTY = 0xF0;

    public static final int ERROR_CHECKSUM = 0xF1;

    public static final int ERROR_NO_BLOCKTITLE_READ = 0xF2;

    public static final int ERROR_HEAD_WRONG_ADRESS = 0xF3;

    public static final int ERROR_UNKNOWN = 0xFE;

    public static final int ERROR_NO_STREAM = 0xFF;

    /** 命令应答超时 */
    public static final int ERROR_READ_TIMEOUT = 0xF4;

    /**
     * Some defines for in Logo! more specific device states.
     */
    public static final int TS_RUN = 0x01;

    /**
     * The TS_ values are single bits and may be combined with |.
     */
    public static final int TS_STOP = 0x02;

    public static final int TS_PARAM_MESSAGE = 0x04;

    public static final int TS_ERROR = 0x08;

    public static final int TS_ATTEMPT = 0x10;

    public static final int TS_PARAM = 0x20;

    public static final int TS_REMOTE = 0x40;

    public static final int TS_FIRST_CYCLE = 0x80;

    protected static final int CMD_HARDWARE_ID = 0x1F02;

    /**
     * Time of the last logged output; 0 means the last logged byte was input.
     */
    volatile long lastActionTime = 0L;

    /**
     * the port that is used for serial communication with the LOGO device
     */
    SerialPort fPort = null;

    InputStream fInputStream = null;

    OutputStream fOutputStream = null;

    /**
     * Reply timeout in ms for a cable connection; MODEM_TIMEOUT is added to it while a modem is
     * connected.
     */
    final int PC_CABLE_TIMEOUT = 1001;

    final int MODEM_TIMEOUT = 5000;

    /**
     * The last address that was read or written, used for sequential access
     */
    int fLastAddress;

    /**
     * true if 32 bit addresses are used
     */
    boolean fAddressMode32 = true;

    /**
     * count of the transferred bytes (for the ProgressIndicator)
     */
    int fByteCount = 0;

    /**
     * This byte array is used to improve performance while the data is read in
     * large chunks.
     */
    byte[] fTelegramBuffer = new byte[1024];

    /**
     * Read position in fTelegramBuffer; fMaxTelePosition is the number of valid bytes in it.
     */
    int fActTelePosition = 0;

    int fMaxTelePosition = 0;

    /**
     * Chooses single transfers of whole blocks with a checksum over byte-by-byte transfers;
     * reConnect sets it from the hardware.
     */
    boolean fBlockMode = false;

    /**
     * The currently opened port
     */
    static DataTransfer cPort = null;

    /**
     * Remote hardware that the Datatransfer class is connected to
     */
    private Hardware fRemoteHardware = null;

    /**
     * Constants for differ the properties
     */
    public static final int FORCE_MODEM = 1;

    public static final int FORCE_PC_CABLE = 2;

    /** 取串口方式 PROPERTY_TYPE=0 */
    public static final int PROPERTY_TYPE = 0;

    /**
     * The constructor is protected because objects can only be created through
     * the openConnection method. This forces correct initialization
     */
    protected DataTransfer() {
    }

    /**
     * This constructor is used for opening the port with the specified portName
     * 
     * @param portName
     *            啟動在哪個port口
     * @throws PortNotAvailableException
     *             if the port cannot be opened
     */
    protected DataTransfer(String portName) throws PortNotAvailableException {
        CommPortIdentifier comIdent = null;
        Enumeration portIdentifiers = CommPortIdentifier.getPortIdentifiers();
        // Only one port is open at a time; any previously opened one is closed first, after
        // stopping a running online test that may still use it.
        if (cPort != null) {
            // 先关闭OnlineTest
            if (OnlineTestTool.stopExistedOnlineTest(true)) {
                Log.println(Language.getString("error.com.stopOnlineTest",
                        "Online test is terminated."));
            }
            // 关闭指定Comport
            if (cPort != null) {
                System.err.println("Close opened port.");
                cPort.closePort();
            }
        }

        while (portIdentifiers.hasMoreElements()) {
            CommPortIdentifier pIdent = (CommPortIdentifier) portIdentifiers
                    .nextElement();
            if (pIdent.getName().equals(portName)) {
                comIdent = pIdent;
                break;
            }
        }
        if (comIdent != null) {
            // 进行开启串列埠的操作
            try {
                // The open waits up to 1000 ms for the port owner. The line is then set to 9600
                // baud, 8 data bits, 1 stop bit and even parity.
                fPort = (SerialPort) comIdent.open(portName, 1000);
                fPort.setSerialPortParams(9600, SerialPort.DATABITS_8,
                        SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);
                fPort.disableReceiveThreshold();
                // The short receive timeout is what lets readInternalByteWithTimeout poll and
                // enforce its own timeouts. With no receive threshold, a read returns whatever has
                // arrived.
                fPort.enableReceiveTimeout(15);
                fPort.setInputBufferSize(TELEGRAM_BUFFER_SIZE);

                setStreams();

                // set the RTS and DTR lines
                fPort.setRTS(true);
                fPort.setDTR(true);

                if (fDebugGeneral) {
                    System.out.println("fPort opened: " + portName); //$NON-NLS-1$
                }
            } catch (Exception e) {
                // On any failure the streams are cleared and cPort stays unchanged, so a failed
                // open never becomes the current port.
                fPort = null;
                fInputStream = null;
                fOutputStream = null;
                throw new PortNotAvailableException();
            }
            // cPort is set only after a successful open. The debug call counter restarts with each
            // new port.
            cPort = this;
            callReadTime = 0;
        } else {
            throw new PortNotAvailableException();
        }
    }

    private void setStreams() throws IOException {
        // With fTestDelay, both port streams are wrapped in Modem.DelayInputStream and
        // Modem.DelayOutputStream.
        if (!fTestDelay) {
            // setup the real streams
            fInputStream = fPort.getInputStream();
            fOutputStream = fPort.getOutputStream();
        } else {
            fInputStream = new Modem.DelayInputStream(fPort.getInputStream());
            fOutputStream = new Modem.DelayOutputStream(fPort.getOutputStream());
        }
    }

    /**
     * This function opens a port to the hardware. The port is specified in the
     * properties. If an old port is already open it will be closed first. If
     * open was successful, reConnect will be called and the new DataTransfer
     * object will be returned.
     * 
     * @param showError
     *            If an error occurs, the error-dialog should be shown or not
     */
    public static DataTransfer openConnection(boolean showError)
            throws ExceptionAlreadyHandledException {
        String portName = LogoProperties.instance().getProperty("port", "COM2");
        return openConnection(portName, showError, false);
    }

    /**
     * This function opens a specific port and gives it back. If an old port is
     * already open, it will be closed first
     */
    public static DataTransfer openConnection(String portName,
            boolean showError, boolean ignoreDevice)
            throws ExceptionAlreadyHandledException {
        DataTransfer dt = null;
        // A live modem connection reuses its DataTransfer. The listener and the cached hardware
        // are dropped so that reConnect reads the hardware again.
        if (Modem.isModemConnected()) {
            dt = Modem.getInstance().getDataTransfer();
            // Disconnect the listener
            dt.addProgressListener(null);
            dt.setHardware(null);
        }
        if (dt == null) {
            dt = getPortByName(portName, showError, true);
        }

        dt.setShowErrorDialog(showError);

        try {
            if (!ignoreDevice) {
                dt.reConnect();
            }
            return dt;
        } catch (Exception e) {
            // closePort keeps the port that belongs to the modem connection, so only a cable port
            // is closed here.
            if (cPort != null) {
                cPort.closePort();
            }
            throw new ExceptionAlreadyHandledException();
        }
    }

    /**
     * Open the port by the:portName
     * 
     * @param portName
     * @param showError
     *            设置是否显示错误信息
     * @param allowRetry
     *            设置是否允许重试
     * @return the opened DataTransfer
     * @throws ExceptionAlreadyHandledException
     */
    public static DataTransfer getPortByName(String portName, boolean showError,
            boolean allowRetry) throws ExceptionAlreadyHandledException {
        DataTransfer dt = null;
        try {
            dt = new DataTransfer(portName);
            return dt;
        } catch (PortNotAvailableException pnae) {
            if (showError) {
                if (allowRetry) {
                    LogoError
                            .checkRepeatTransmission(new TransmissionFailedException(
                                    ERROR_COMPORT_NOT_AVAILABLE));
                } else {
                    new LogoError(null, "error.com.noPort", //$NON-NLS-1$
                            "Can not open the interface.", //$NON-NLS-1$
                            new String[] { portName }, 0, 0) //$NON-NLS-1$
                            .display();
                }
            }
        }
        // Reached only when the port could not be opened. The caller gets the exception whether or
        // not a dialog was shown.
        throw new ExceptionAlreadyHandledException();
    }

    /**
     * Before any communication will start, this method has to be called to
     * assure that no dangerous situation would be possible. It returns true if
     * communication is possible
     */
    public boolean isTransmissionPossible(Component component) {
        try {
            Hardware hw = getHardware();
            // Hardware without this feature is never queried or stopped.
            if (!hw.supports("transmissionPossible")) {
                return true;
            }
            final int deviceState = getDeviceState();
            // Only an exact TS_RUN or TS_PARAM asks the user. A combined state such as TS_RUN |
            // TS_FIRST_CYCLE (0x81) does not.
            if (deviceState == TS_RUN || deviceState == TS_PARAM) {
                int rv = JOptionPane.showConfirmDialog(component, Language.getString(
                        "error.com.deviceInRun", "Change to STOP?"), //$NON-NLS-1$ //$NON-NLS-2$
                        Language.getString("hardware.family.name", "Device"), //$NON-NLS-1$ //$NON-NLS-2$
                        JOptionPane.YES_NO_OPTION);
                if (rv != JOptionPane.YES_OPTION) {
                    return false;
                }
                sendStateCommand(PC_COMMAND_CHANGE_STATE_TO_STOP);
            }
        } catch (Exception e) {
            // Any failure, including the switch to STOP, counts as transmission not possible.
            return false;
        }
        return true;
    }

    /**
     * Closes the port that is communicating with the hardware, unless it is
     * used by the modem connection.
     */
    public void closePort() {
        // The modem's own DataTransfer is never closed here.
        if (Modem.isModemConnected()) {
            if (Modem.getInstance().getDataTransfer() == this) {
                return;
            } else {
                // should not be happen...
                System.err.println("Assert false, forget disconnect");
            }
        }
        if (fPort != null) {
            if (fDebugGeneral) {
                System.out.println("fport closed: " + portName()); //$NON-NLS-1$
            }
            fPort.close();
            fPort = null;
            cPort = null;
        } else if (cPort != null) {
            System.err.println("DataTransfer: Singleton violation");
        }
    }

    /**
     * This method returns the PortName of the Port thar is used for
     * communication with the hardware. It is used for displaying the used com
     * port.
     */
    public String toString() {
        /**
         * Transfer via: Language: msg.com.TransferVia
         */
        return Language.getString("msg.com.TransferVia", "Transfer via ") + fPort.getName(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns the portname
     */
    public String portName() {
        if (fPort != null) {
            return fPort.getName();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Read the hardware if it is not read yet. Return the hardware of the
     * connected device.
     * 
     * @return the connected hardware, or Unknown if it could not be read
     */
    public Hardware getHardware() {
        // A failed read is cached as Unknown, so later calls do not ask the device again until
        // reConnect or setHardware.
        if (fRemoteHardware == null) {
            try {
                fRemoteHardware = getRemoteHardware();
            } catch (ExceptionAlreadyHandledException e) {
                fRemoteHardware = new Unknown();
            }
        }
        return fRemoteHardware;
    }

    /**
     * Set the hardware of the connected hardware
     */
    protected void setHardware(Hardware newHardware) {
        fRemoteHardware = newHardware;
    }

    /**
     * This function is called to reconnect to the hardware. it always read the
     * hardwareID. On Mac OS X it waits 800 ms before.
     */
    public void reConnect() throws ExceptionAlreadyHandledException {
        long time = System.currentTimeMillis();
        // On Mac OS X the thread spins, not sleeps, for 800 ms before the usual 200 ms pause.
        if (System.getProperty("os.name").equals("Mac OS X"))
        {
            while(System.currentTimeMillis()<=time+800)
            {
                ;
            }
        }
        try {
            // wait for 200 ms
            Thread.sleep(200);
        } catch (InterruptedException ie) {
        }

        fRemoteHardware = getRemoteHardware();

        // This overrides any value set through setBlockMode.
        fBlockMode = fRemoteHardware.supports("blockmode"); //$NON-NLS-1$
    }

    /**
     * Requests the hardware id and uploads it to the PC.
     * 
     * @return the uploaded hardware id
     */
    protected int uploadHardwareID() throws TransmissionFailedException {
        final int MAX_RETRY = 1;
        int currentTry = 0;
        try {
            // MAX_RETRY = 1 gives two attempts in all.
            while (currentTry < (MAX_RETRY + 1)) {
                // Over a modem, a 1 s pause lets late bytes from the previous exchange arrive, so
                // that resetInternal can discard them.
                if (Modem.isModemConnected()) {
                    try {
                        if (fDebugGeneral) {
                            System.out
                                    .println("Wait for a while to empty buffer");
                        }
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
                resetInternal();
                writeToOutputStream(PC_COMMAND_GET_HARDWARE_ID);
                int readValue = readInternalByte();
                // An ACK to this command means the device speaks the 32-bit address protocol. The
                // reply is then expected to be ACK, 0x03, a layer number that is skipped, and the
                // hardware id.
                if (readValue == ACK) { // 32 bit command
                    fAddressMode32 = true;
                    if (readInternalByte() == 0x03) {
                        // skip the layer number
                        readInternalByte();
                        return readInternalByte();
                    }
                    currentTry++;
                } else if (readValue == NACK) {
                    // A NACK followed by 0x05 (the value of ERROR_UNKNOWN_CMD) means the command
                    // is not known to the device. The id is then read as a plain byte at
                    // CMD_HARDWARE_ID with 16-bit addresses, sent as 0x1F, 0x02.
                    fAddressMode32 = false;
                    readValue = readNoWait();
                    if (readValue == 0x05) {
                        return readByte(CMD_HARDWARE_ID) & 0xFF;
                    } else {
                        currentTry++;
                    }
                } else {
                    fAddressMode32 = false;
                    currentTry++;
                }
            }
            throw new TransmissionFailedException(ERROR_RCV_BUFFER_EMPTY);
        } catch (TransmissionFailedException e) {
            // A read timeout is treated as a device without the id command. The 16-bit mode is set
            // before readByte, so the address goes out in two bytes. Any other error is passed on
            // unchanged.
            fAddressMode32 = false;
            if (e.getError() == ERROR_READ_TIMEOUT) {
                try {
                    int ret = readByte(CMD_HARDWARE_ID) & 0xFF;
                    return ret;
                } catch (TransmissionFailedException e1) {
                    throw e1;
                }
            } else {
                throw e;
            }
        } catch (IOException exception) {
            throw new TransmissionFailedException(ERROR_UNKNOWN);
        }
    }

    /**
     * Gives the remote hardware that we are connected to
     * 
     * @return Hardware object that handles the hardware
     */
    protected Hardware getRemoteHardware()
            throws ExceptionAlreadyHandledException {
        Hardware retValue = null;
        int remoteHardwareID = 0;
        boolean tryAgain = false;

        // The loop repeats only while the user chooses to retry in the error dialog. Without
        // dialogs the first failure ends it.
        do {
            tryAgain = false;
            try {
                // then upload the ID
                remoteHardwareID = uploadHardwareID();

                try {
                    // The pause and the reset drop any bytes the device sends after the id.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                resetInternal();
            } catch (TransmissionFailedException tfe) {
                System.out.println("getRemoteHardware failed."); //$NON-NLS-1$
                if (!fShowErrorDialog) { // no dialog should be shown -> throw
                    // exception
                    throw new ExceptionAlreadyHandledException();
                }

                // show LogoError
                tryAgain = LogoError.checkRepeatTransmission(tfe);
                if (!tryAgain) {
                    throw new ExceptionAlreadyHandledException();
                }
            }
        } while (tryAgain);

        // create a hardware based on the hardware ID
        retValue = LogoHardwareFactory.getInstance().getHardware(
                remoteHardwareID);

        // An id the factory does not know ends the connection attempt.
        if (retValue instanceof Unknown) {
            // Unknown hardware we dont handle it
            if (fShowErrorDialog) {
                new LogoError(
                        Language
                                .getString(
                                        "error.needNewerVersion", "You need a newer version of this program")) //$NON-NLS-1$ //$NON-NLS-2$
                        .display();
            }
            throw new ExceptionAlreadyHandledException();
        }

        if (fDebugGeneral) {
            System.out.println("remote hardware: " + retValue.toString()); //$NON-NLS-1$
        }
        return retValue;
    }

    protected final void nextAddress() {
        fLastAddress++;
    }

    /**
     * This function reads the byte at the given address. This method starts and
     * ends the port communication.
     * 
     * @param adr
     *            Adrress where the byte should be read
     */
    public int readByte(int adr) throws TransmissionFailedException {
        final int MAX_RETRY = 5;
        int currentTry = 0;
        try {
            if ((fInputStream != null) && (fOutputStream != null)) {
                fLastAddress = adr;
                // fLastAddress is set before the exchange, so readNextByte continues at adr + 1
                // even after a failure.
                while (true) {
                    resetInternal();

                    // Write out the commandID
                    writeToOutputStream(PC_READ_BYTE);

                    // send the adress
                    writeCommandAddress(adr);

                    // A read timeout throws from here and is not retried in this loop. Only wrong
                    // replies count toward MAX_RETRY.
                    int readValue = readInternalByte();

                    // compare the result to see what happened
                    if (readValue == ACK) {
                        readValue = readInternalByte();
                        if (readValue != LOGO_READ_BYTE) {
                            currentTry++;

                            // A wrong header or a wrong address echo fails once the shared count
                            // reaches 5.
                            if (currentTry >= MAX_RETRY) {
                                throw new TransmissionFailedException(
                                        ERROR_NO_BLOCKTITLE_READ);
                            }
                        } else {
                            if (checkCommandAddressFeedback(adr)) {
                                // address was OK so read the byte
                                readValue = readInternalByte();
                                fByteCount++;

                                // check if we should update the display of the
                                // progressListener
                                checkListener();
                                return readValue;
                            } else {
                                currentTry++;
                                if (currentTry >= MAX_RETRY) {
                                    throw new TransmissionFailedException(
                                            ERROR_HEAD_WRONG_ADRESS);
                                }
                            }
                        }
                    } else {
                        currentTry++;
                        // We really got an error
                        if (currentTry > MAX_RETRY) {
                            if (readValue == NACK) {
                                readValue = readNoWait();
                            }
                            throw new TransmissionFailedException(readValue);
                        }
                    }
                }
            } else {
                throw new TransmissionFailedException(ERROR_NO_STREAM);
            }

        } catch (IOException ioe) {
            throw new TransmissionFailedException(ERROR_NO_STREAM);
        }
    }

    /**
     * This function reads the next byte
     */
    public int readNextByte() throws TransmissionFailedException {
        nextAddress();
        return readByte(fLastAddress);
    }

    /**
     * This function reads a defined number of bytes starting at address adr.
     * This method clears the port, starts and ends the port communication.
     * 
     * @param adr
     *            Adrress where the byte should be read
     * @return an array of integers with the corresponding byte values, the
     *         arrays length is count
     */
    public int[] readByteArray(int adr, int count)
            throws TransmissionFailedException {
        int retries = 0;
        int[] byteArray = null;
        // The whole read restarts from adr on each failure, so there are MAX_RETRY + 1 attempts: 6
        // over a modem, 11 over a cable.
        final int MAX_RETRY = Modem.isModemConnected() ? 5 : 10;
        if (count <= 2) {
            System.err
                    .println("Read byte array should with the count > 2, otherwise error can not check");
        }
        while (true) {
            try {
                byteArray = null;
                if (fBlockMode) {
                    // for statistics: reading and writing of one word is
                    // counted
                    // as on byte
                    // that's why we diveide var by 2
                    fByteCount += count / 2;
                    checkListener();

                    if (Modem.isModemConnected()) {
                        byteArray = readBytesViaModem(adr, count);
                    } else {
                        byteArray = readBytes(adr, count);
                    }

                    // more statistics...
                    fByteCount += count / 2;
                    checkListener();
                } else {
                    // In byte-by-byte mode a count of 0 or less returns null, not an empty array.
                    if (count > 0) {
                        byteArray = new int[count];
                        byteArray[0] = readByte(adr);
                        for (int i = 1; i < count; i++) {
                            byteArray[i] = readNextByte();
                        }
                    }
                }
                return byteArray;
            } catch (TransmissionFailedException e) {
                if (retries == MAX_RETRY) {
                    throw e;
                }
                retries++;
                if (fDebugComm) {
                    System.err.println("readByteArray - Retries: " + retries); //$NON-NLS-1$
                }
                System.out.println("Error read: " + e.getError());
            }
        }
    }

    /**
     * Reads the bytes via modem connection in blocks of at most 1024 bytes.
     */
    protected int[] readBytesViaModem(int adr, int count)
            throws TransmissionFailedException {
        final int BLOCK_LEN = 1024;
        int thisTimeCount;
        int[] retValue = new int[count];
        // Example: count 2500 reads 1024, 1024 and 452 bytes at adr, adr + 1024 and adr + 2048. A
        // count of 0 returns an empty array without any transfer.
        for (int i = 0; i < count; i += BLOCK_LEN) {
            thisTimeCount = Math.min(BLOCK_LEN, count - i);
            int[] tmp = readBytesViaModem1(adr + i, thisTimeCount);
            System.arraycopy(tmp, 0, retValue, i, thisTimeCount);
        }
        return retValue;
    }

    /**
     * Read all bytes from a specified address. If this procedure fails because
     * of an illegal access error, the password on the Logo is cleared and the
     * read is executed again from this address, at most 5 times.
     * 
     * @pre count<=BLOCK_LEN
     */
    private int[] readBytesViaModem1(int adr, int count)
            throws TransmissionFailedException {
        int retryTime = 0;

        while (true) {
            try {
                int[] tmp = readBytes(adr, count);
                return tmp;
            } catch (TransmissionFailedException tfe) {
                // Up to 5 password clears, so 6 reads at most. On hardware that is not a Logo the
                // read is only repeated.
                if ((tfe.getError() == ERROR_ILLEGAL_ACCESS)
                        && (retryTime < 5)) {
                    if (getHardware() instanceof Logo) {
                        ((Logo) getHardware()).clearPasswordOnLogo(this);
                    }
                    retryTime++;
                } else {
                    throw tfe;
                }
            }
        }
    }

    /**
     * Low level method to read bytes as array of bytes the checksum is checked
     * and bytes are read in one big block
     */
    protected int[] readBytes(int adr, int count)
            throws TransmissionFailedException {
        if (fDebugComm) {
            System.out.println("array read: " + System.currentTimeMillis() + " "
                    + Integer.toHexString(adr) + ", " + callReadTime++ + ", "
                    + count);
        }
        int[] retValue = new int[count];
        int checksum = 0;
        try {
            if ((fInputStream != null) && (fOutputStream != null)) {
                resetInternal();

                // Write out the commandID & the adress
                writeToOutputStream(PC_READ_BYTES);
                int readValue = readInternalByte();
                if (readValue == ACK) {
                    writeCommandAddress(adr);

                    // The count is sent high byte first and only its low 16 bits. Example: count
                    // 300 goes out as 0x01, 0x2C.
                    writeToOutputStream((byte) ((count & 0xFF00) >> 8));
                    writeToOutputStream((byte) (count & 0x00FF));
                    for (int i = 0; i < count; i++) {
                        // The safe read turns a timeout into -1, so a device that stops sending
                        // partway is noticed here instead of by the checksum.
                        readValue = readInternalByteSafe();
                        if (readValue == -1) {
                            // timeout
                            int error = ERROR_RCV_BUFFER_EMPTY;
                            /**
                             * It may be a NACK followed by the detailed error
                             */
                            if ((i > 1) && (retValue[i - 2] == NACK)) {
                                error = retValue[i - 1];
                            }
                            throw new TransmissionFailedException(error);
                        } else {
                            retValue[i] = readValue;
                            checksum = checksum ^ readValue;
                        }
                    }

                    // verify the checksum
                    if (checksum != readInternalByte()) {
                        throw new TransmissionFailedException(ERROR_CHECKSUM);
                    }
                    // This leaves fLastAddress on the last byte read, so readNextByte continues
                    // right after the block.
                    fLastAddress = adr + count - 1;
                    return retValue;
                } else {
                    if (readValue == NACK) {
                        readValue = readNoWait();
                    }
                    throw new TransmissionFailedException(readValue);
                }
            } else {
                // the port was closed... error
                throw new TransmissionFailedException(ERROR_NO_STREAM);
            }
        } catch (IOException ioe) {
            throw new TransmissionFailedException(ERROR_NO_STREAM);
        }
    }

    protected int readInternalByte() throws TransmissionFailedException {
        return readInternalByte(PC_CABLE_TIMEOUT);
    }

    /**
     * read a byte without throw exception
     * 
     * @return the byte read, or -1 on error
     */
    protected int readInternalByteSafe() {
        try {
            return readInternalByte();
        } catch (TransmissionFailedException e) {

        }
        return -1;
    }

    /**
     * low level read with timeout and without address or other byte
     * transmission
     */
    protected int readInternalByte(int timeout)
            throws TransmissionFailedException {
        int ret = readInternalByteWithTimeout(getTimeoutRead(timeout));
        if (fDebugComm && (ret == -1) && (timeout != 0)) {
            System.out.println("readInternalByte() Error");
        }
        return ret;

    }

    /**
     * 返回命令应答超时时间。 串口direct: timeout=timeout,
     * modem: timeout=timeout+MODEM_TIMEOUT
     * 
     * @param pcCableTimeout
     *            命令应答超时
     * @return modem模式下加上Modem自身的超时
     */
    private final int getTimeoutRead(int pcCableTimeout) {
        // Example: the cable timeout of 1001 ms becomes 6001 ms while a modem is connected.
        int timeout = pcCableTimeout;
        if (Modem.isModemConnected()) {
            timeout = pcCableTimeout + MODEM_TIMEOUT;
        }
        return timeout;
    }

    /**
     * low level read with no wait parameter
     */
    protected int readNoWait() {
        try {
            // A timeout of 0 means a single empty poll ends the read with -1 instead of a timeout
            // exception. Any failure returns ERROR_UNKNOWN (0xFE), not -1.
            return readInternalByteWithTimeout(0);
        } catch (Exception e) {
            return ERROR_UNKNOWN;
        }
    }

    private int readInternalByteWithTimeout(int timeout)
            throws TransmissionFailedException {
        int readValue = -1;

        // Bytes left from an earlier chunk are served first and never wait, whatever the timeout.
        // The rule is 0 <= fActTelePosition <= fMaxTelePosition; the bytes between the two were
        // received but not yet consumed.
        if (fActTelePosition < fMaxTelePosition) {
            // get the byte from the buffer
            readValue = fTelegramBuffer[fActTelePosition];
            if (readValue < 0) {
                // Java bytes are signed, so 0x100 is added to get 0..255. A received 0xFF arrives
                // as -1 and becomes 255, which keeps it apart from the -1 that means nothing was
                // read.
                readValue = readValue + 0x100;
            }
            fActTelePosition++;
            if (fDebugComm) {
                logInput(readValue);
            }
        } else {
            try {
                long startTime = System.currentTimeMillis();
                long pre_printTime = startTime;

                // The port was opened with a 15 ms receive timeout, so each read returns quickly,
                // often with 0 bytes, and this loop measures the overall timeout itself. If the
                // streams have been disabled, the loop is skipped and -1 is returned at once.
                while (fInputStream != null) {
                    // Fill the buffer
                    fMaxTelePosition = fInputStream.read(fTelegramBuffer);
                    if (fMaxTelePosition > 0) {
                        // reead next byte from the buffer
                        fActTelePosition = 1;
                        readValue = fTelegramBuffer[0];

                        if (readValue < 0) {
                            // avoid negator values
                            readValue = readValue + 0x100;
                        }
                        if (fDebugComm) {
                            logInput(readValue);
                        }
                        break;
                    }
                    // The elapsed time is checked only after an empty read, so the timeout can be
                    // overrun by up to one poll.
                    if (System.currentTimeMillis() - startTime > timeout) {
                        /*
                         * This is the overall timeout, a timeout of 0 means
                         * read with nowait
                         */
                        if (timeout != 0) {
                            if (fDebugGeneral) {
                                System.out.println("read time out at: "
                                        + System.currentTimeMillis());
                            }
                            throw new TransmissionFailedException(
                                    ERROR_READ_TIMEOUT);
                        } else {
                            readValue = -1;
                            break;
                        }
                    }
                    if (System.currentTimeMillis() - pre_printTime >= 1000) {
                        if (fDebugComm) {
                            System.out.println("======Waiting for reading byte======");
                        }
                        pre_printTime = System.currentTimeMillis();
                    }
                }
                return readValue;
            } catch (IOException ioe) {
                if (fDebugGeneral) {
                    System.out.println("readInternalByte error: " + ioe.getMessage()); //$NON-NLS-1$
                }
                // An IOException with one of the known messages nulls both streams. Every later
                // transfer then fails with ERROR_NO_STREAM until a new connection is opened.
                disablePortByNullPoint(ioe.getMessage());
                throw new TransmissionFailedException(ERROR_RCV_BUFFER_EMPTY);
            }
        }
        return readValue;
    }

    /**
     * This function writes a byte to a given address. This method starts and
     * ends the port communication.
     * 
     * @param adr
     *            Address of the byte
     * @param writeValue
     *            Byte value
     */
    public void writeByte(int adr, int writeValue)
            throws TransmissionFailedException {
        writeByte(adr, writeValue, PC_CABLE_TIMEOUT);
    }

    /**
     * This is a low level writing with timeout parameter
     */
    protected void writeByte(int adr, int writeValue, int timeout)
            throws TransmissionFailedException {
        // 把要写入的地址记录下来, 作为读下一个的基准地址
        fLastAddress = adr;

        final int MAX_RETRY = 5;
        int currentTry = 0;
        try {
            if (fInputStream != null && fOutputStream != null) {
                int readValue;
                do {
                    resetInternal();

                    // Write out the commandID & the address
                    writeToOutputStream(PC_WRITE_BYTE);
                    writeCommandAddress(adr);
                    writeToOutputStream(writeValue);

                    // A timeout throws from here and ends the write without further attempts.
                    readValue = readInternalByte(timeout);
                    // Each attempt resends the full frame: command, address and value. After 5
                    // replies other than ACK, the last reply, or the detail byte after a NACK,
                    // becomes the error code.
                    if (readValue == ACK) {
                        fByteCount++;
                        // check if we should update the display of the
                        // progressListener
                        checkListener();
                        // The byte is written to the outputStream so return
                        // void
                        return;
                    } else {
                        currentTry++;
                    }
                } while (currentTry < MAX_RETRY);

                if (readValue == NACK) {
                    readValue = readNoWait();
                }
                throw new TransmissionFailedException(readValue);
            } else {
                throw new TransmissionFailedException(ERROR_NO_STREAM);
            }
        } catch (IOException ioe) {
            System.err.println("Write to outputStream failed");
            throw new TransmissionFailedException(ERROR_NO_STREAM);
        }
    }

    /**
     * This function writes data to the next address
     * 
     * @param value
     *            value to write
     */
    public void writeNextByte(int value) throws TransmissionFailedException {
        nextAddress();
        writeByte(fLastAddress, value);
    }

    /**
     * Low level method to write a byte array to a given adress
     */
    protected void writeBytes(int adr, int[] writeValue)
            throws TransmissionFailedException {
        if (fDebugComm) {
            System.out.println("array write: " + System.currentTimeMillis() + " "
                    + Integer.toHexString(adr) + ", " + (callReadTime++) + ", "
                    + writeValue.length);
        }
        int checksum = 0;
        try {
            if ((fInputStream != null) && (fOutputStream != null)) {
                resetInternal();

                // Write out the commandID & the adress
                writeToOutputStream(PC_WRITE_BYTES);
                int readValue = readInternalByte();
                if (readValue == ACK) {
                    writeCommandAddress(adr);
                    // The length is sent high byte first and only its low 16 bits.
                    writeToOutputStream(
                            (writeValue.length & 0xFF00) >> 8);
                    writeToOutputStream(
                            writeValue.length & 0x00FF);

                    for (int i = 0; i < writeValue.length; i++) {
                        checksum = checksum ^ writeValue[i];
                        writeToOutputStream(writeValue[i]);
                        // check for an unexpected response
                        if ((i > 0) && (i % 16 == 0)) {
                            readValue = readNoWait();
                            if (readValue != -1) {
                                if (readValue == NACK) {
                                    throw new TransmissionFailedException(
                                            readNoWait());
                                } else {
                                    resetInternal();
                                    throw new TransmissionFailedException(ERROR_UNKNOWN);
                                }
                            }
                        }

                    }
                    writeToOutputStream((byte) checksum);
                    readValue = readInternalByte();
                    if (readValue == ACK) {
                        return;
                    } else {
                        if (readValue == NACK) {
                            readValue = readNoWait();
                        }
                        throw new TransmissionFailedException(readValue);
                    }

                } else {
                    if (readValue == NACK) {
                        readValue = readNoWait();
                    }
                    throw new TransmissionFailedException(readValue);
                }
            } else {
                // the port was closed... error
                throw new TransmissionFailedException(ERROR_NO_STREAM);
            }
        } catch (IOException ioe) {
            throw new TransmissionFailedException(ERROR_NO_STREAM);
        }
    }

    /**
     * Writes a byte array to a given adress, in one block in block mode,
     * otherwise byte by byte.
     * 
     * @param adr
     *            address
     * @param byteArray
     *            an array of integers, that should be written to the
     *            corresponding addresses. The addresses must increase by one
     *            each.
     */
    public void writeByteArray(int adr, int[] byteArray)
            throws TransmissionFailedException {

        // An empty array sends nothing.
        if (byteArray.length > 0) {
            if (fBlockMode) {
                // for statistics: reading and writing of one word is counted
                // as on byte
                // that's why we diveide var by 2
                fByteCount += byteArray.length / 2;
                checkListener();
                writeBytes(adr, byteArray);
                // more statistics...
                fByteCount += byteArray.length / 2;
                checkListener();
            } else {
                // Byte-by-byte mode relies on fLastAddress, which writeByte sets, so each
                // following byte goes to the next address.
                writeByte(adr, byteArray[0]);
                for (int i = 1; i < byteArray.length; i++) {
                    writeNextByte(byteArray[i]);
                }
            }
        }
    }

    /**
     * set if we are working in block transfer mode
     * 
     * @param newMode
     *            true to use block transfer mode
     */
    public void setBlockMode(boolean newMode) {
        fBlockMode = newMode;
    }

    protected void writeCommandAddress(int adr) throws IOException {
        // The address is sent high byte first: 4 bytes in 32-bit mode, otherwise only the low 2.
        // Example: 0x00FF1F02 goes out as 00 FF 1F 02, or as 1F 02 in 16-bit mode.
        if (isAddress32()) {
            writeToOutputStream(getAddress(adr, 3));
            writeToOutputStream(getAddress(adr, 2));
        }
        writeToOutputStream(getAddress(adr, 1));
        writeToOutputStream(getAddress(adr, 0));
    }

    protected boolean checkCommandAddressFeedback(int adr)
            throws TransmissionFailedException {
        // This must read exactly as many bytes as writeCommandAddress wrote. It stops at the first
        // mismatch, so the rest of the echo stays in the input and is dropped by the next
        // resetInternal.
        if (isAddress32()) {
            if (readInternalByte() != getAddress(adr, 3)) {
                return false;
            }
            if (readInternalByte() != getAddress(adr, 2)) {
                return false;
            }
        }
        if (readInternalByte() != getAddress(adr, 1)) {
            return false;
        }
        if (readInternalByte() != getAddress(adr, 0)) {
            return false;
        }
        return true;
    }

    /**
     * Gibt an ob eine 32-Bit Adressierung verwendet werden muss.
     * 
     * @return true, wenn eine 32-Bit Adressierung verwendet werden muss.
     */
    protected boolean isAddress32() {
        return fAddressMode32;
    }

    private int getAddress(int address, int index) {
        // For index 3 the mask 0xff << 24 is negative and >> keeps the sign, so the result can be
        // negative; 256 is added back. Example: address 0x80000000, index 3 gives -128 and then
        // 0x80.
        int ret = ((0xff << (index * 8)) & address) >> (index * 8);
        // 负数处理
        if (ret < 0) {
            ret += 256;
        }
        return ret;
    }

    /**
     * low level write
     */
    protected void writeToOutputStream(int value) throws IOException {
        if (fDebugComm) {
            logOutput(value);
        }
        try {
            // OutputStream.write sends only the low 8 bits of value.
            fOutputStream.write(value);
        } catch (IOException e) {
            // Only this message nulls the streams; the exception is rethrown in every case.
            if ("Input/output error in writeByte".equals(e.getMessage())) {
                // modem null point Exception 出现，因为这里只对modem的null point作了判断，所以直接调用去掉comport的函数！！
                disablePortByNullPoint(e.getMessage());
            }
            throw e;
        }

    }

    /**
     * 如果出现null point exception 直接让commPort不能用！
     * 
     * @param errMessage
     */
    private void disablePortByNullPoint(String errMessage) {
        // .modem :Input/output error in writeByte
        // .comport:No error in nativeavailable
        if ("Input/output error in writeByte".equals(errMessage)
                || ("No error in nativeavailable".equals(errMessage))) {
            System.err.println("Exit program by null pointer.");
            fInputStream = null;
            fOutputStream = null;
        }

    }

    /**
     * Clears the receive buffer and resets the byte counter.
     * 
     * This function is public, should be called before any transmission.
     */
    public void reset() {
        resetInternal();
        // Besides draining the port, this drops any buffered bytes and restarts the progress count
        // at 0.
        fActTelePosition = 0;
        fMaxTelePosition = 0;
        fByteCount = 0;
    }

    /**
     * clear the buffer of the port
     */
    protected void resetInternal() {
        int readValue = 0;
        final long start = System.currentTimeMillis();
        try {
            // readNoWait yields -1 once a poll returns nothing, so this drains everything that has
            // already arrived, including bytes still in fTelegramBuffer. It is called before each
            // command so that stale bytes are not taken as the reply.
            readValue = readNoWait();
            if (fDebugGeneral && (readValue != -1)) {
                System.out.print("\nreset internal called: ");
            }
            while (readValue != -1) {
                if (fDebugGeneral) {
                    System.out.print(Integer.toHexString(readValue & 0xFF)
                            .toUpperCase() //$NON-NLS-1$
                            + " "); //$NON-NLS-1$
                }
                readValue = readNoWait();
            }
            if (fDebugComm) {
                System.out.println();
            }
        } catch (Exception e) {

        } finally {
            if (fDebugComm) {
                System.out.println("DataTransfer.resetInternal() took "
                        + (System.currentTimeMillis() - start) + "ms");
            }
        }
    }

    /**
     * Logs the telegram on the console. This function is only used in Debug
     * Mode (if fDebugComm = true)
     */
    private void logInput(int telegram) {
        String s = Integer.toHexString(telegram & 0xFF).toUpperCase();
        if (s.length() == 1) {
            s = "0" + s; //$NON-NLS-1$
        }

        // this is for differ output and input
        lastActionTime = 0;

        if (fDebugComm) {
            System.out.println(LOG_DIRECTION_IN + s + " " + System.currentTimeMillis()); //$NON-NLS-1$
        }
    }

    /**
     * Logs the telegram on the console. This function is only used in Debug
     * Mode (if fDebugComm = true)
     */
    private void logOutput(int value) {
        String s = Integer.toHexString(value & 0xFF).toUpperCase();
        if (s.length() == 1) {
            s = "0" + s; //$NON-NLS-1$
        }

        if (fDebugComm) {
            long nowTime = System.currentTimeMillis();
            if (lastActionTime != 0) {
                // A gap of more than 1 s between outputs prints a line of stars, more than 150 ms
                // a line of dashes.
                if ((nowTime - lastActionTime) > 1000) {
                    System.out
                            .println("*********************************"); //$NON-NLS-1$
                } else if ((nowTime - lastActionTime) > 150) {
                    System.out
                            .println("---------------------------------"); //$NON-NLS-1$
                }
            }
            lastActionTime = nowTime;
            System.out.println(LOG_DIRECTION_OUT + s + " " + nowTime); //$NON-NLS-1$
        }
    }

    /**
     * Sets the progress listener
     */
    public void addProgressListener(ProgressListener listener) {
        fProgressListener = listener;
    }

    /**
     * Gets the progress listener.
     */
    public ProgressListener getProgressListener() {
        return fProgressListener;
    }

    /**
     * This method checks if the observer in the progresslistener should be
     * updated If yes, it will be updated
     */
    protected void checkListener() {
        if (fProgressListener != null) {
            // The listener receives the running total, not the increment.
            fProgressListener.setValue(fByteCount);
        }
    }

    protected void setShowErrorDialog(boolean showErrorDialog) {
        fShowErrorDialog = showErrorDialog;
    }

    /**
     * Get the current operation mode of the hardware.
     * 
     * @return the current operation mode
     */
    public int getDeviceState() throws TransmissionFailedException {
        if (sendStateCommand(PC_COMMAND_STATE_REQ)) {
            // The state byte follows the ACK directly.
            return readInternalByte();
        } else {
            if (fDebugGeneral) {
                System.out.println("DataTransfer.getDeviceState() error.");
            }

        }
        return -1;
    }

    public boolean sendCommand(int command) throws TransmissionFailedException {
        if (sendBytesAndWaitACK(new int[] { command })) {
            // True only when the device echoes the command right after the ACK; no echo gives
            // false.
            if (readNoWait() == command) {
                return true;
            }
        } else {
            throw new TransmissionFailedException(ERROR_UNKNOWN);
        }
        return false;
    }

    /**
     * Communicate a general device state command. This includes the following
     * commands: - PC_COMMAND_CHANGE_STATE_TO_RUN - PC_COMMAND_CHANGE_STATE_TO_STOP -
     * PC_COMMAND_STATE_REQ
     */
    public boolean sendStateCommand(int command)
            throws TransmissionFailedException {
        // A state command is framed as 0x55, command, command, 0xAA. The STATE_REQ used by
        // getDeviceState does not enter the wait, so there is no recursion.
        if (sendBytesAndWaitACK(new int[] { START_BYTE, command, command,
                STOP_BYTE })) {
            if (command == PC_COMMAND_CHANGE_STATE_TO_RUN
                    || command == PC_COMMAND_CHANGE_STATE_TO_STOP) {
                int supportedState = -1;
                // wait until the hardware has switched to the requested state
                if (command == PC_COMMAND_CHANGE_STATE_TO_RUN) {
                    supportedState = TS_RUN;
                } else {
                    supportedState = TS_STOP;
                }
                // The wait swallows its own errors, so this returns true even if the new state was
                // never confirmed. It polls at most 3 times, about a second apart.
                waitUntilDeviceReady(3, supportedState, false);
            }
            return true;
        } else {
            throw new TransmissionFailedException(ERROR_UNKNOWN);
        }
    }

    /**
     * Waits the given amount of seconds until the device goes into the user
     * given state
     * 
     * @param maxRetry
     *            maximum amount of seconds to wait for the state switch
     * @param supportedState
     *            one of The Given Constants:
     * 
     * <pre>
     *   DataTransfer.TS_RUN;
     *   DataTransfer.TS_STOP;
     *   DataTransfer.TS_PARAM_MESSAGE;
     *   DataTransfer.TS_ERROR;
     *   DataTransfer.TS_ATTEMPT;
     *   DataTransfer.TS_PARAM;
     *   DataTransfer.TS_REMOTE;
     *   DataTransfer.TS_FIRST_CYCLE;
     * </pre>
     * 
     * or combined by using bit-wise |.
     * @param showProgressListener
     *            whether the progress listener is updated while waiting
     */
    public void waitUntilDeviceReady(int maxRetry, int supportedState,
            boolean showProgressListener) {
        // With the listener on, its maximum is the retry count, and it gets one step per poll.
        if (showProgressListener && (fProgressListener != null)) {
            fProgressListener.setMaximum(maxRetry);
        }
        int deviceState = 0;

        for (int i = 0; i < maxRetry; i++) {
            try {
                deviceState = getDeviceState();

                // The state matches when any requested bit is set. Example: TS_RUN | TS_STOP
                // (0x03) matches a state of 0x01 or 0x02. A state of -1 has every bit set and so
                // always matches.
                if ((supportedState & deviceState) != 0) {
                    if (fDebugGeneral) {
                        System.out.println("The device is ready now.");
                    }
                    break;
                } else {
                    // The one-second sleep is skipped when getDeviceState throws, so the next poll
                    // follows at once; each pass counts as one retry either way.
                    Thread.sleep(1000);
                    // To be sure that no byte is reamaining in the read buffer
                    resetInternal();
                }
            } catch (Exception e) {
                if (fDebugGeneral) {
                    System.out
                            .println("Exception cause by device status changes.");
                }
            }

            if (showProgressListener && (fProgressListener != null)) {
                fProgressListener.setValue(i + 1);
            }
        }
        if (showProgressListener && (fProgressListener != null)) {
            fProgressListener.setValue(maxRetry);
        }
    }

    /**
     * 写入信令, 并且对Command+(0xFF << 16) 高位补FF操作
     * 
     * @param address
     *            写入地址, isAddress32(32位补FF, 24位则不补)
     * @param value
     *            写入信令值
     * @param timeout
     *            写入超时
     * @throws TransmissionFailedException
     */
    public void writeCommandByte(int address, int value, int timeout)
            throws TransmissionFailedException {
        int newAddress;
        if (isAddress32()) {
            // The upper byte is cleared and bits 16..23 are set to 0xFF. Example: 0x1234 becomes
            // 0x00FF1234 and is sent as 00 FF 12 34; in 16-bit mode only 12 34 is sent.
            newAddress = (address & 0xffff) | (0xff << 16);
        } else {
            newAddress = address;
        }
        writeByte(newAddress, value, timeout);
    }

    /**
     * 发送数据流和回复确认
     * 
     * @param bytesToSend
     *            发送数据流
     * @return 回复是否正确. 如果失败抛出TransmissionFailedException
     * @throws TransmissionFailedException
     */
    protected boolean sendBytesAndWaitACK(int[] bytesToSend)
            throws TransmissionFailedException {
        try {
            resetInternal();
            for (int i = 0; i < bytesToSend.length; i++) {
                writeToOutputStream(bytesToSend[i]);
            }
            // This returns true or throws, never false. A NACK is followed by the error code,
            // which becomes the exception's code.
            final int response = readInternalByte();
            if (response == ACK) {
                return true;
            } else {
                if (response == NACK) {
                    throw new TransmissionFailedException(readNoWait());
                } else {
                    throw new TransmissionFailedException(ERROR_UNKNOWN);
                }
            }
        } catch (IOException exception) {
            throw new TransmissionFailedException(ERROR_UNKNOWN);
        }
    }

    /**
     * Request the hardware to upload a specified set of program lines
     * 
     * @param requestedProgramLines
     *            the numbers of the lines to upload
     * @return true if the request was successful
     * @throws TransmissionFailedException
     *             if an transmission error occurs
     */
    public boolean sendProgramLineRequest(int[] requestedProgramLines)
            throws TransmissionFailedException {
        try {
            final int maxRetries = 5;
            for (int j = 0; j < maxRetries; j++) {
                if (fDebugComm) {
                    System.out.println("sendProgramLineRequest: "
                            + (System.currentTimeMillis() - fLastSimulationTelegramReadTime)
                            + "seit letztem Lesen eines Simulationstelegramms.");
                    System.out.println("Versuch: " + j);
                }

                resetInternal();

                // The frame is 0x55, 0x13, 0x13, line count, one byte per line number, 0xAA. The
                // count and the numbers are sent as single bytes, so only their low 8 bits reach
                // the device.
                writeToOutputStream(START_BYTE);
                writeToOutputStream(PC_REQUEST_PROGRAM_LINE);
                writeToOutputStream(PC_REQUEST_PROGRAM_LINE);
                writeToOutputStream(requestedProgramLines.length);
                for (int i = 0; i < requestedProgramLines.length; i++) {
                    writeToOutputStream(requestedProgramLines[i]);
                }
                writeToOutputStream(STOP_BYTE);

                int response = readInternalByte();

                if (response == ACK) {
                    return true;
                } else {
                    // A NACK is not retried; its error byte is thrown at once. Any other non-ACK
                    // reply uses one of the 5 attempts.
                    if (response == NACK) {
                        int errorByte = readInternalByte();
                        resetInternal();
                        throw new TransmissionFailedException(errorByte);
                    }
                }
            }
            throw new TransmissionFailedException(ERROR_UNKNOWN);
        } catch (IOException exception) {
            throw new TransmissionFailedException(ERROR_UNKNOWN);
        }
    }

    /**
     * The function passively read the input stream of the connection and tries
     * to interpret the data read as a valid simulation telegram. The
     * simulation-telegram has the following format: [0x55][0x11][0x11][size_1]
     * [size_2] [B_1]...[B_n] [0xAA] where: [0x55] and [0xAA] are start and
     * stop bytes of any valid telegram [0x11] and [0x11] are the command ID for
     * online simulation and are needed to indicate a simulation telegram size =
     * size_2 x 256 + size_1 specifies the number of the following data bytes
     * [B_1]...[B_n] are the color values that indicate the blocks states
     * [0xAA] is the stop byte that indicates the end of a valid telegram
     * 
     * The start byte, command bytes and the stop byte are checked. On a wrong
     * start or command byte a NACK is sent and reading starts again. On a
     * wrong stop byte a NACK will be sent and a TransmissionFailedException
     * will be thrown. If requested, an ACK is sent for a valid telegram.
     * 
     * @return the block states in the order of how the blocks were sent from
     *         the connected device.
     * @throws TransmissionFailedException
     *             if the simulation telegram wasn't received completely within
     *             the timeout or if any error occurs while reading the data.
     */
    public int[] readSimulationTelegram(boolean writeAcknowledge)
            throws TransmissionFailedException {
        if (fDebugComm) {
            System.out
                    .println("Start: Simulationstelegramm lesen... Zeit set letztem Lesen:"
                            + (System.currentTimeMillis() - fLastSimulationTelegramReadTime));
        }
        final int timeout = 1000;
        int startByte;
        int commandByte1;
        int commandByte2;
        int telegramLengthLow;
        int telegramLengthHigh;
        int telegramLength;
        boolean success = false;
        int[] buffer = null;
        final long startTime = System.currentTimeMillis();
        while (!success) {
            try {
                // The whole read, including resyncs after a bad start or command byte, shares one
                // 1 s budget.
                if (System.currentTimeMillis() - startTime >= timeout) {
                    break;
                }
                // A timeout inside readInternalByte throws TransmissionFailedException and leaves
                // this method at once; only IOExceptions from writing a NACK or ACK are swallowed
                // and retried.
                startByte = readInternalByte();
                if (startByte != START_BYTE) {
                    // A wrong start byte is answered with NACK, and the input is drained so that
                    // reading starts again on fresh data.
                    writeToOutputStream(NACK);
                    resetInternal();
                    continue;
                }

                commandByte1 = readInternalByte();
                commandByte2 = readInternalByte();
                if (commandByte1 != commandByte2
                        || commandByte1 != PC_ONLINE_TEST_TELEGRAM) {
                    writeToOutputStream(NACK);
                    resetInternal();
                    continue;
                }
                telegramLengthLow = readInternalByte();
                telegramLengthHigh = readInternalByte();
                // The telegram length arrives low byte first, unlike the high-first counts this
                // class sends. Example: low 0x2C, high 0x01 gives 300.
                telegramLength = telegramLengthLow
                        + (telegramLengthHigh << 8);
                buffer = new int[telegramLength];
                for (int i = 0; i < telegramLength; i++) {
                    // If the budget runs out mid-data, the loop stops early and the stop-byte
                    // check below decides the outcome.
                    if (System.currentTimeMillis() - startTime > timeout) {
                        break;
                    }
                    buffer[i] = readInternalByte();
                }
                final int stopByte = readInternalByte();
                // A wrong stop byte is not resynced; it fails the whole read.
                if (stopByte != STOP_BYTE) {
                    writeToOutputStream(NACK);
                    if (fDebugGeneral) {
                        System.out
                                .println("TRANSMISION FAILED: readSimulationTelegram took: "
                                        + (System.currentTimeMillis() - startTime));
                    }
                    throw new TransmissionFailedException(ERROR_UNKNOWN);
                }
                if (writeAcknowledge) {
                    writeToOutputStream(ACK);
                }
                success = true;
            } catch (IOException ioexception) {
            }
        }
        if (success) {
            if (fDebugComm) {
                System.out.println("readSimulationTelegram took: "
                        + (System.currentTimeMillis() - startTime));
            }
            fLastSimulationTelegramReadTime = System.currentTimeMillis();
            return buffer;
        } else {
            if (fDebugComm) {
                System.out.println("readSimulationTelegram took: "
                        + (System.currentTimeMillis() - startTime));
            }
            throw new TransmissionFailedException(ERROR_UNKNOWN);
        }
    }

    /**
     * This function creates a String for an error Number. It should be used in
     * all cases to avoid problems with moved error strings
     */
    public static String getErrorString(int errorCode) {
        // returns the text of an errormessage (none Runtime exception)
        switch (errorCode) {
        case ERROR_BUSY:
            return Language.getString("error.com.busy", "Hardware is busy"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_TIMEOUT:
            return Language.getString("error.com.timeoutSend", "Send Timeout"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_ILLEGAL_ACCESS:
            return Language.getString("error.com.illegalAccess", "Illegal Access"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_PARITY:
            return Language.getString("error.com.parity", "Parity, Overrun or Framing error"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_UNKNOWN_CMD:
            return Language.getString("error.com.unknownCommand", "Unknown Command"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_XOR_NOT_OK:
            return Language.getString("error.com.xorNotOk", "XOR-Sum not OK"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_SIMULATE:
            return Language.getString("error.com.sim", "Simulationerror"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_INTERNAL:
            return Language.getString("error.com.internal", "Intenal error on hardware"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_COMPORT_NOT_AVAILABLE:
            // The name shown is the configured port, default "COM2", which can differ from the
            // port passed to getPortByName.
            String portName = LogoProperties.instance().getProperty("port",
                    "COM2"); //$NON-NLS-1$ //$NON-NLS-2$
            /**
             * "%-Port not available!" Language: error.com.portNotAvailable
             */
            return portName
                    + Language.getString("error.com.portNotAvailable", "%-Port not available!"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_RCV_BUFFER_EMPTY:
            return Language.getString("error.com.rcvBufferEmpty", "Receivebuffer empty"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_CHECKSUM:
            return Language.getString("error.com.checksum", "Checksummerror"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_NO_BLOCKTITLE_READ:
            return Language.getString("error.com.noBlocktitleRead", "Wrong blocktitle in read-result"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_HEAD_WRONG_ADRESS:
            return Language.getString("error.com.wrongAdrInHeader", "Wrong adress in result-header"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_READ_TIMEOUT:
            return Language.getString("error.com.timeoutNoRespond", "Read timeout"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_NO_STREAM:
            return Language.getString("error.com.noStream", "Connection interrupted"); //$NON-NLS-1$ //$NON-NLS-2$

        case ERROR_UNKNOWN: // General error
        // Codes without their own text, such as ERROR_MODEM_NOT_AVAILABLE, fall through to the
        // unknown-error text.
        default:
            return Language.getString("error.com.unknown", "Unknown error"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

}
