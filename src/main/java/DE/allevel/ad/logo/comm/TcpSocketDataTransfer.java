package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import javax.swing.JOptionPane;

/**
 * TcpIP interface
 * 
 */
public class TcpSocketDataTransfer extends DataTransfer {

    protected Socket fSocket = null;

    /**
     * Read timeout in milliseconds: a read on this socket blocks at most 15 ms, and
     * readInputStream turns that timeout into 0 bytes read.
     */
    private static final int TCP_SOTIMEOUT = 15; // 15 millisecond

    private static final int DATALOG_PACKET_SIZE = 500;

    private InetAddress fCurrentAddress; // internal use

    private int fCurrentPort = Global.TCP_IP_PORT; // internal use

    /**
     * Open a socket connection. It is used from GUI to create a new connection to an ip address.
     * A port number of 0 or less selects port 10001.
     * 
     * @param ip
     *            address of the device
     * @param portNr
     *            port to connect to
     * @param showError
     *            whether errors are shown to the user
     * @param ignoreDevice
     *            if true, the device is not contacted after opening the socket
     * @param forceFinish
     *            if true, a failed connection ends without any further handling
     * @return the opened connection
     */
    @SuppressWarnings("unused")
    public static DataTransfer openConnection(String ip, int portNr, boolean showError,
            boolean ignoreDevice, boolean... forceFinish) throws ExceptionAlreadyHandledException {
        DataTransfer dt = null;
        // A port of 0 or less falls back to 10001.
        int dstPort = portNr <= 0 ? Global.TCP_IP_PORT : portNr;
        try {
            InetAddress destinationIP = InetAddress.getByName(ip);
            dt = new TcpSocketDataTransfer(destinationIP, dstPort);
        } catch (IOException e) {
            // Only the first forceFinish value is read, and no value counts as false. With true, a
            // failed connect ends here with no dialog and no retry.
            if (forceFinish.length > 0 && forceFinish[0]) {
                throw new ExceptionAlreadyHandledException();
            } else if (LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm", true)) {
                if (showError) {
                    new LogoError(null, "error.com.noPort", "Can not open the interface.", new String[] { ip }, JOptionPane.ERROR_MESSAGE, LogoError.OK)
                            .display();
                    throw new ExceptionAlreadyHandledException();
                } else {
                    throw new ExceptionAlreadyHandledException();
                }
            } else {
                // Without confirmation, the user may be asked to repeat, and the retry goes
                // through the two-argument overload.
                if (LogoError.checkRepeatTransmission(new TransmissionFailedException(ERROR_READ_TIMEOUT))) {
                    dt = openConnection(showError, ignoreDevice);
                } else {
                    throw new ExceptionAlreadyHandledException();
                }
            }
        }
        dt.setShowErrorDialog(showError);
        try {
            if (!ignoreDevice) {
                dt.reConnect();
            }
        } catch (Exception ex) {
            // On the constructor path cPort is the connection just built, because the constructor
            // assigns it, so this closes that connection.
            if (cPort != null) {
                cPort.closePort();
            }
            throw new ExceptionAlreadyHandledException();
        }
        return dt;
    }

    protected TcpSocketDataTransfer() {

    }

    /**
     * Constructor. Connects to the given address and port.
     * 
     * @param destinationIP
     *            address of the device
     * @param socketNr
     *            port to connect to
     */
    protected TcpSocketDataTransfer(InetAddress destinationIP, int socketNr) throws IOException {
        fCurrentAddress = destinationIP;
        fCurrentPort = socketNr;
        fSocket = new Socket();
        // Connecting waits at most 6000 ms before it throws.
        fSocket.connect(new InetSocketAddress(destinationIP, socketNr), 6000);
        // False keeps Nagle's algorithm on, so small writes may be joined before they are sent.
        fSocket.setTcpNoDelay(false);
        fSocket.setSoTimeout(TCP_SOTIMEOUT);

        fInputStream = fSocket.getInputStream();
        fOutputStream = fSocket.getOutputStream();
        // cPort is the shared current port, and the last connection to succeed replaces it.
        cPort = this;
    }

    /**
     * Closes this port.
     */
    public void closePort() {
        if (fSocket != null) {
            try {
                // When enabled, "end" is sent first, and the 100 ms pause comes before the streams
                // are closed.
                if (fEnableLOGOServer) {
                    sendTestString("end");
                    Thread.sleep(100);
                }
                fInputStream.close();
                fOutputStream.close();
                fSocket.close();

                if (fDebugGeneral) {
                    System.out.println("fport closed: " + this);
                }
            } catch (Exception e) {
            } finally {
                // Clearing fSocket makes a second closePort do nothing. Errors during close are
                // dropped, but the field is still cleared.
                fSocket = null;
            }
        }
    }

    /**
     * Writes the given text to the output stream.
     * 
     * @param text
     */
    private void sendTestString(String text) {
        try {
            // The writer is flushed but not closed, since closing a PrintWriter also closes
            // fOutputStream.
            PrintWriter out = new PrintWriter(fOutputStream);
            out.print(text);
            out.flush();
        } catch (Exception e) {
            System.out.println("failed to write.");
        }
    }

    /**
     * Returns a string containing the name of this interface.
     */
    public String toString() {
        return "Socket Port 10001";
    }

    /**
     * Called before retrying to read the byte array; delegates to resetInternal().
     */
    protected void resetInternalWait() {
        resetInternal();
    }

    /**
     * Number of retries when reading from the input stream.
     */
    protected int getReadByteRetryTimes() {
        return 3;
    }

    protected int readInputStream(byte[] buffer) throws IOException {
        int numberOfReadBytes = 0;
        try {
            numberOfReadBytes = fInputStream.read(buffer);
        } catch (SocketTimeoutException te) {
            // A timeout is not an error here and counts as 0 bytes read.
            return numberOfReadBytes;
        } catch (IOException ioe) {
            // This Exception is nonrecoverable.
            throw ioe;
        }
        return numberOfReadBytes;
    }

    protected int maxBytesInOneTelegram() {
        return 512;
    }

    /**
     * Returns true for every 200th byte.
     * 
     * @param byteIndex byte index of the bytes, should be written.
     */
    protected boolean isCheckPointOfWritingBytes(int byteIndex) {
        // Index 0 is never a checkpoint. For example, 200 and 400 are checkpoints and 199 is not.
        return (byteIndex > 0) && (byteIndex % 200 == 0);
    }

    private static boolean fEnableLOGOServer = true;

    /**
     * re-open a port, keep the settings, just re-open from port
     */
    public void rebuildConnection() throws ExceptionAlreadyHandledException {
        try {
            // Closes the old socket first. The new socket uses the port of the original
            // connection.
            closePort();
            fSocket = new Socket();
            fSocket.connect(new InetSocketAddress(fCurrentAddress, fCurrentPort), 6000);
            fSocket.setTcpNoDelay(false);
            fSocket.setSoTimeout(TCP_SOTIMEOUT);
            fInputStream = fSocket.getInputStream();
            fOutputStream = fSocket.getOutputStream();
            cPort = this;
        } catch (IOException e) {
            String[] arr = new String[1];
            String address = fCurrentAddress.toString();
            arr[0] = address.substring(1, address.length());
            throw new ExceptionAlreadyHandledException();
        }
        setShowErrorDialog(true);
        try {
            reConnect();
        } catch (Exception ex) {
            if (cPort != null) {
                cPort.closePort();
            }
            throw new ExceptionAlreadyHandledException();
        }

    }

    public String getRemoteAddress() {
        // Valid only while open, because closePort sets fSocket to null.
        return fSocket.getInetAddress().getHostAddress();
    }

    public int[] uploadDataLogData(File dataLogFile) throws TransmissionFailedException {

        // ret[0] holds the data log source, or -1 after a telegram, status, checksum or transfer error.
        // ret[1] is never changed here.
        int[] ret = new int[] { -1, -1 };
        OutputStream os = null;
        OutputStreamWriter fFileWriter = null;
        try {
            // The file is created or truncated before the device is asked, so it exists even when
            // nothing is written to it.
            os = new FileOutputStream(dataLogFile);
            fFileWriter = new OutputStreamWriter(os);
            if (sendStateCommand(37)) {
                int dataLogSource = readInternalByte();
                ret[0] = dataLogSource;
                switch (dataLogSource) {
                case 0:
                    // Source 0 sends one command and writes nothing to the file. Source 1 and
                    // unknown sources write nothing either.
                    writeCommandByte(16640, 0, getStandardTimeOut());
                    break;
                case 1:
                    break;
                case 2:
                    // 4 bytes start address, not used
                    readInternalByte();
                    readInternalByte();
                    readInternalByte();
                    readInternalByte();
                    char[] logData;
                    int packetLength;
                    short calculatedChecksum;
                    // read packets until one is shorter than DATALOG_PACKET_SIZE
                    do {
                        // 6 is sent before each packet and once more after the last one.
                        writeToOutputStream(6);
                        int startByte = readInternalByte();
                        int command1 = readInternalByte();
                        int command2 = readInternalByte();
                        int status = readInternalByte();
                        // The header must be 85 followed by the command 37 twice, and any other
                        // status than 0 stops the upload.
                        if (startByte != 85
                                || command1 != 37
                                || command2 != 37) {
                            new LogoError(Language.getString("extra.transfer.datalogTelegramErr",
                                    "Data log telegram error.")).display();
                            ret[0] = -1;
                            return ret;
                        } else if (status != 0x00) {
                            new LogoError(Language.getString("extra.transfer.datalogBMErr", "Error occurs on BM."))
                                    .display();
                            ret[0] = -1;
                            return ret;
                        }
                        calculatedChecksum = 0;
                        packetLength = readInternalByte();
                        // Length is little-endian: bytes 0xF4, 0x01 give 244 + 256 = 500.
                        packetLength |= readInternalByte() << 8;
                        if (packetLength < 0 || packetLength > DATALOG_PACKET_SIZE) {
                            new LogoError(Language.getString("extra.transfer.datalogTelegramErr",
                                    "Data log telegram error.")).display();
                            ret[0] = -1;
                            return ret;
                        }
                        // A fresh buffer is used for each packet, and only packetLength chars of
                        // it are written.
                        logData = new char[DATALOG_PACKET_SIZE];
                        for (int i = 0; i < packetLength; i++) {
                            int temp = readInternalByte();
                            // Each byte becomes one char. The writer encodes chars in the platform
                            // default charset, so the file may not match the bytes one for one.
                            logData[i] = (char)temp;
                            calculatedChecksum = (short)(calculatedChecksum + temp);
                        }
                        int checsumLow = readInternalByte();
                        int checsumHigh = readInternalByte();
                        // The byte after the checksum is read and not checked.
                        readInternalByte();
                        int checksum = checsumLow;
                        checksum |= checsumHigh << 8;
                        // The checksum is the 16-bit sum of the data bytes. For example, data
                        // 0x10, 0x20 needs low 0x30 and high 0x00.
                        if (checksum != (calculatedChecksum & 0xffff)) {
                            new LogoError(Language.getString("extra.transfer.datalogChecksumErr", "Checksum error."))
                                    .display();
                            ret[0] = -1;
                            return ret;
                        } else {
                            // none error occurs, process below steps.
                            fFileWriter.write(logData, 0, packetLength);
                            fFileWriter.flush();
                        }
                    } while (packetLength == DATALOG_PACKET_SIZE);
                    writeToOutputStream(6);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret[0] = -1;
        } finally {
            try {
                if (fFileWriter != null) {
                    fFileWriter.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e1) {
                // ignore
            }
            fFileWriter = null;
            os = null;
        }
        return ret;
    }

    /**
     * Standard time out used when writing command bytes.
     */
    private int standardTimeOut = 5001;

    public int getStandardTimeOut() {
        return standardTimeOut;
    }

    public void setStandardTimeOut(int standardTimeOut) {
        this.standardTimeOut = standardTimeOut;
    }

    public void waitUntilDeviceReady(int maxRetry, int supportedState, boolean feedback) {
        // use a shorter time out while waiting, then restore the standard one.
        setStandardTimeOut(1001);
        super.waitUntilDeviceReady(maxRetry, supportedState, feedback);
        // This restores 5001, not the earlier value, so a timeout set before the call is replaced.
        setStandardTimeOut(5001);
    }

}
