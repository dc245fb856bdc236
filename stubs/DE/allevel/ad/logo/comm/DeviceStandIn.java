package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoMath;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.scan.DeviceScanner;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the device, a host that the program talks to (a plain stand-in; main starts it
 * for a user, the tests create it in-process): a TCP server on 127.0.0.1 that answers each request in the frame documented at {@link LogoRequest}. It keeps the program memory
 * the PC sends (StartDown, InDown) and hands it back (StartUp, InUp, GetChecksum, GetPrgHead). A
 * result put into {@link #results} is answered for that command instead, and nothing is stored.
 * For the online test it answers its run state (CheckState, switched by SwitchMode), the checksum
 * of the program it holds with the block results the test sets (GetFB) and the process image the
 * test sets (GetPIB); it has no parameter change, text display, network data or message to report.
 */
public class DeviceStandIn implements Closeable {

    public final Map<String, Integer> results = new ConcurrentHashMap<>();
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** 1 RUN, 2 STOP. */
    public volatile int state = DataTransfer.TS_STOP;
    /** All off, as a device answers for all its blocks (one bit each) and its whole process image. */
    public volatile byte[] blockResults = new byte[50];
    public volatile byte[] processImage = new byte[256];
    /** The software version (major, minor) that programmed the device last; none: it answers one byte. */
    public volatile byte[] softwareVersion;
    /** Cleared program memory, as a fresh image file starts. */
    byte[] memory;
    int programSize;
    byte[] checksum = new byte[4];
    /** The certificate signing request that GetCSR made at start index 0 and answers in parts. */
    private byte[] certificationRequest;
    private final int hardwareId;

    // Settings that the PC writes and reads back (Tools > Transfer), as factorySettings sets them.
    /** Day, month, year (2 digits), minute, hour, weekday. */
    byte[] clock;
    byte[] summerWinterTime;
    /** Address, mask, gateway. */
    int[] ip;
    byte slaveMode;
    int masterIp;
    byte ipFilterMode;
    int[] ipFilter;
    int ntpOffset;
    int ntpServer;
    byte ntpEnabled;
    int lastNtpSync;
    byte clockSync;
    byte[] powerOnScreen;
    byte[] profile;
    byte[] deviceName;
    /** A text display (TDE): its host devices, message character set, power-on screen and user. */
    int[] tdeHosts;
    byte tdeCharset;
    byte tdeOwnScreen;
    byte[] tdeScreen;
    byte[] tdeProfile;
    /** True: the stand-in is a text display instead of a base module. */
    public volatile boolean textDisplay;
    // What only the device measures: plain tables that the tests may set.
    /** The data log that the device keeps on its card: a CSV line for each change of RUN and STOP. */
    public final StringBuffer dataLog = new StringBuffer("Date,Time,State\r\n");
    /** The 180 bytes of the I/O image. */
    public final byte[] ioStatus = new byte[180];
    /** Six diagnostic entries of seven bytes, the status last (1 = error). */
    public final byte[] diagnostics = new byte[42];
    /** Hours counters, each {block number, maintenance interval, time left, operating time}, all in minutes. */
    public final List<int[]> hoursCounters = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private DatagramSocket scanSocket;
    private ServerSocket byteServer;
    /** The bytes that the byte protocol writes and reads, by address. */
    private final Map<Integer, Integer> bytes = new ConcurrentHashMap<>();
    /** The scan's device type code of each hardware ID (Global); a slave's is one more. */
    private static final Map<Integer, Integer> TYPE_CODES = Map.of(0x50, Global.LOGO7_TYPE, 0x60, Global.LOGO8_TYPE,
            0x81, Global.LOGO8Update1_TYPE, 0x83, Global.LOGO8Update2_TYPE, 0x84, Global.LOGO8Update4_TYPE);

    public DeviceStandIn(int hardwareId) throws Exception {
        this(hardwareId, 0);
    }

    /** A stand-in on the given port of 127.0.0.1; 0 takes a free one. */
    public DeviceStandIn(int hardwareId, int port) throws Exception {
        this.hardwareId = hardwareId;
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        factorySettings();
        accept(server, this::serve);
    }

    /** A protocol that answers one connection's requests until it ends. */
    private interface Protocol {
        void serve(InputStream in, OutputStream out) throws IOException;
    }

    /** Serves each connection to the server in a thread of its own: the PC may hold several. */
    private static void accept(ServerSocket server, Protocol protocol) {
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> {
                        try (socket) {
                            protocol.serve(socket.getInputStream(), socket.getOutputStream());
                        } catch (IOException dropped) {
                            // the PC closed the connection
                        }
                    }, "device stand-in connection");
                    connection.setDaemon(true);
                    connection.start();
                }
            } catch (IOException closed) {
                // server closed
            }
        }, "device stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Opens the transfer as the program does for an IP address, here this machine. */
    public DataTransfer connect() throws Exception {
        DataTransfer dt = TcpLogo8DataTransfer.openConnection("127.0.0.1", "255.0.0.0", server.getLocalPort(), false, false, 0);
        dt.addProgressListener(new ProgressIndicator(null));
        return dt;
    }

    /** Answers the requests read from one connection (a socket's or a cable's streams) until it ends. */
    public void serve(InputStream input, OutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(input);
        while (true) {
            byte[] frame = new byte[2];
            try {
                in.readFully(frame);
            } catch (EOFException e) {
                return;
            }
            frame = Arrays.copyOf(frame, (frame[0] & 0xFF) | (frame[1] & 0xFF) << 8);
            in.readFully(frame, 2, frame.length - 2);
            String command = new String(frame, LogoRequest.OFFSET_COMMAND, LogoRequest.COMMAND_LENGTH, StandardCharsets.US_ASCII).replace("\0", "");
            commands.add(command);
            byte[] response = answer(command, frame);
            out.write(response);
            out.flush();
        }
    }

    /** The response to one request frame; one request at a time, whichever connection it came on. */
    private synchronized byte[] answer(String command, byte[] frame) {
        {
            byte[] parameters = Arrays.copyOfRange(frame, LogoRequest.HEADER_LENGTH, frame.length);
            int offset = parameters.length >= 4 ? (parameters[0] & 0xFF) | (parameters[1] & 0xFF) << 8 | (parameters[2] & 0xFF) << 16 | (parameters[3] & 0xFF) << 24 : 0;
            int result = results.getOrDefault(command, command.equals("HasMSPSW") ? 1 : 0); // it keeps no master/slave password
            byte[] answer = new byte[] {0};
            if (result != 0) {
                answer = new byte[command.equals("InDown") ? 4 : 0]; // InDown always answers an offset
            } else if (command.equals("GetHWId")) {
                answer = new byte[] {(byte) hardwareId};
            } else if (command.equals("GetVersion") && softwareVersion != null) {
                answer = softwareVersion;
            } else if (command.equals("CheckState")) {
                answer = new byte[] {(byte) state};
            } else if (command.equals("SwitchMode") && state == DataTransfer.TS_STOP && Arrays.equals(checksum, new byte[4])) {
                result = 1; // no program to run: it stays in STOP
                answer = new byte[0];
            } else if (command.equals("SwitchMode")) {
                state = state == DataTransfer.TS_RUN ? DataTransfer.TS_STOP : DataTransfer.TS_RUN;
                answer = new byte[0];
            } else if (command.equals("GetFB")) { // checksum, six section lengths, block results
                answer = Arrays.copyOf(checksum, 10 + blockResults.length);
                System.arraycopy(blockResults, 0, answer, 10, blockResults.length);
            } else if (command.equals("GetPIB")) {
                answer = processImage;
            } else if (Arrays.asList("readPara", "GetTDList", "GetNIB", "ReadMsg").contains(command)) {
                answer = new byte[0];
            } else if (command.equals("GetPrgHead")) {
                answer = Arrays.copyOf(memory, 48);
            } else if (command.equals("StartDown")) {
                programSize = offset;
                checksum = Arrays.copyOfRange(parameters, 4, 8);
            } else if (command.equals("InDown")) {
                System.arraycopy(parameters, 4, memory, offset, parameters.length - 4);
                answer = doubleWord(offset + parameters.length - 4);
            } else if (command.equals("StartUp")) {
                answer = doubleWord(programSize);
            } else if (command.equals("InUp")) {
                answer = Arrays.copyOfRange(memory, offset, Math.min(offset + 252, programSize));
            } else if (command.equals("GetChecksum")) {
                answer = checksum;
            } else {
                answer = settings(command, parameters);
            }
            if (command.equals("SwitchMode") && result == 0) {
                logState();
            }
            return frame(frame, answer, result);
        }
    }

    /** The answer to a request frame: its header, the new length, the result, the parameters. */
    static byte[] frame(byte[] request, byte[] answer, int result) {
        byte[] response = Arrays.copyOf(request, LogoRequest.HEADER_LENGTH + answer.length);
        response[0] = (byte) response.length;
        response[1] = (byte) (response.length >> 8);
        response[LogoRequest.OFFSET_RESULT] = (byte) result;
        response[LogoRequest.OFFSET_RESULT + 1] = (byte) (result >> 8);
        System.arraycopy(answer, 0, response, LogoRequest.HEADER_LENGTH, answer.length);
        return response;
    }

    private void logState() {
        dataLog.append(String.format("%02d.%02d.%02d,%02d:%02d,%s\r\n", clock[0], clock[1], clock[2], clock[4], clock[3], state == DataTransfer.TS_RUN ? "RUN" : "STOP"));
    }

    /**
     * Answers the older byte protocol (DataTransfer: one command byte, ACK/NACK, 32-bit addresses
     * most significant byte first) that the cable and the Port dialog's Ethernet (TcpSocketDataTransfer,
     * port 10001) use: hardware ID, reading and writing bytes, the run state and the data log.
     * Bytes that the PC writes are kept and read back; the firmware version is read from 0xFF1F03.
     */
    public void serveBytes(InputStream input, OutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(input);
        boolean withoutAck = LogoHardwareFactory.getInstance().getHardware(hardwareId).supports("commBlockModeWithoutAck");
        int command;
        while ((command = input.read()) >= 0) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (command == 0x21) { // hardware ID
                answer.write(new byte[] {6, 3, 0x21, (byte) hardwareId});
            } else if (command == 0x01 || command == 0x02) { // write or read one byte
                int address = in.readInt();
                if (command == 0x01) {
                    bytes.put(address, in.read());
                    answer.write(6);
                } else {
                    answer.write(new byte[] {6, 3});
                    answer.write(ByteBuffer.allocate(4).putInt(address).array());
                    answer.write(bytes.getOrDefault(address, 0));
                }
            } else if (command == 0x04 || command == 0x05) { // write or read a block
                if (!withoutAck) {
                    out.write(6);
                    out.flush();
                }
                int address = in.readInt();
                int count = in.readUnsignedShort();
                int xor = 0;
                for (int i = 0; i < count; i++) {
                    int value = command == 0x04 ? in.read() : bytes.getOrDefault(address + i, 0);
                    if (command == 0x04) {
                        bytes.put(address + i, value);
                    } else {
                        answer.write(value);
                    }
                    xor ^= value;
                }
                if (command == 0x04) {
                    answer.write(in.read() == xor ? new byte[] {6} : new byte[] {0x15, 6}); // NACK: the XOR error
                } else {
                    answer.write(xor);
                }
            } else if (command == 0x55) { // 55, command twice, AA
                command = in.read();
                in.skipBytes(2);
                answer.write(6);
                if (command == 0x17) {
                    answer.write(state);
                } else if (command == DataTransfer.PC_COMMAND_CHANGE_STATE_TO_STOP || command == DataTransfer.PC_COMMAND_CHANGE_STATE_TO_RUN) {
                    state = command == DataTransfer.PC_COMMAND_CHANGE_STATE_TO_RUN ? DataTransfer.TS_RUN : DataTransfer.TS_STOP;
                    logState();
                } else if (command == DataTransfer.PC_COMMAND_UPLOAD_DATALOG) {
                    out.write(new byte[] {6, 2, 0, 0, 0, 0}); // on the card, from address 0
                    sendDataLog(in, out);
                    continue;
                }
            } // other bytes (the "end" that the PC sends on closing) are left unanswered
            out.write(answer.toByteArray());
            out.flush();
        }
    }

    /** The data log in packets of up to 500 bytes, each sent when the PC asks with ACK. */
    private void sendDataLog(DataInputStream in, OutputStream out) throws IOException {
        byte[] log = dataLog.toString().getBytes(StandardCharsets.ISO_8859_1);
        int offset = 0;
        int length;
        do {
            in.read(); // ACK
            length = Math.min(500, log.length - offset);
            ByteBuffer packet = ByteBuffer.allocate(9 + length).order(ByteOrder.LITTLE_ENDIAN);
            packet.put(new byte[] {0x55, 0x25, 0x25, 0}).putShort((short) length).put(log, offset, length);
            int sum = 0;
            for (int i = 0; i < length; i++) {
                sum += log[offset + i] & 0xFF;
            }
            packet.putShort((short) sum).put((byte) 0);
            out.write(packet.array());
            out.flush();
            offset += length;
        } while (length == 500);
        in.read(); // the closing ACK
    }

    /** Starts the byte protocol of {@link #serveBytes} on a TCP port of 127.0.0.1 (0: a free one), which it returns. */
    public int answerBytes(int port) throws IOException {
        byteServer = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        accept(byteServer, this::serveBytes);
        return byteServer.getLocalPort();
    }

    /**
     * Serves the byte protocol of {@link #serveBytes} on a serial device file, the other end of a
     * pseudo-terminal pair that stands in for the cable (README), as the device on the cable.
     */
    public void answerCable(String device) throws IOException {
        serveLine(device, this::serveBytes);
    }

    /**
     * Answers on a serial device file as the local modem and, after dialling, the remote one would
     * (Modem): OK to each AT command (the local and remote configuration, ATH), CONNECT to ATD,
     * then the remote password prompt where a password is given, and between CONNECT and the
     * escape "+++" after a second's silence the byte protocol of {@link #serveBytes}.
     */
    public void answerModem(String device, String password) throws IOException {
        serveLine(device, (in, out) -> {
            String command;
            while ((command = readLine(in, null)) != null) {
                if (!command.toUpperCase().startsWith("ATD")) {
                    out.write((command.toUpperCase().startsWith("AT") ? "\r\nOK\r\n" : "").getBytes(StandardCharsets.US_ASCII));
                    continue;
                }
                out.write("\r\nCONNECT 9600\r\n".getBytes(StandardCharsets.US_ASCII));
                if (password != null) {
                    out.write("PASSWORD:".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    boolean right = password.equals(readLine(in, out)); // echoed, as the PC reads it back
                    out.write((right ? "\r\nCONNECT 9600\r\n" : "\r\nNO CARRIER\r\n").getBytes(StandardCharsets.US_ASCII));
                    if (!right) {
                        continue;
                    }
                }
                out.flush();
                serveBytes(untilEscape(in), out);
            }
        });
    }

    /** Serves the protocol on a serial device file in a thread of its own, until the line ends. */
    private void serveLine(String device, Protocol protocol) throws IOException {
        InputStream file = new FileInputStream(device);
        InputStream in = new InputStream() { // skips by reading: a serial line has no position
            @Override
            public int read() throws IOException {
                return file.read();
            }
        };
        OutputStream out = new FileOutputStream(device);
        Thread thread = new Thread(() -> {
            try (file; out) {
                protocol.serve(in, out);
            } catch (IOException ended) {
                // the pair was closed
            }
        }, "device stand-in line");
        thread.setDaemon(true);
        thread.start();
    }

    /** A line up to CR without LF, each character echoed to out unless it is null; null at the end of the line's input. */
    private static String readLine(InputStream in, OutputStream echo) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != '\r') {
            if (c < 0) {
                return null;
            }
            if (echo != null) {
                echo.write(c);
                echo.flush();
            }
            if (c != '\n') {
                line.append((char) c);
            }
        }
        return line.toString().trim();
    }

    /** The line in data mode: its input ends at the modem escape, "+++" after a second's silence. */
    private static InputStream untilEscape(InputStream line) {
        return new InputStream() {
            long last = System.currentTimeMillis();
            boolean escaped;

            @Override
            public int read() throws IOException {
                int c = escaped ? -1 : line.read();
                long now = System.currentTimeMillis();
                escaped |= c == '+' && now - last >= 1000 && line.read() == '+' && line.read() == '+';
                last = now;
                return escaped ? -1 : c;
            }
        };
    }

    /** A device as it leaves the factory: no program, its address 127.0.0.1, the clock at this machine's time. */
    private void factorySettings() {
        clearProgram();
        bytes.clear();
        byte[] version = "018101".getBytes(StandardCharsets.US_ASCII); // 01.81.01, as GetFW answers
        for (int i = 0; i < version.length; i++) {
            bytes.put(DataTransfer.FW_VERSION_ADDRESS + i, version[i] & 0xFF);
        }
        LocalDateTime now = LocalDateTime.now();
        clock = new byte[] {(byte) now.getDayOfMonth(), (byte) now.getMonthValue(), (byte) (now.getYear() % 100),
                (byte) now.getMinute(), (byte) now.getHour(), (byte) (now.getDayOfWeek().getValue() % 7)};
        summerWinterTime = new byte[6];
        ip = new int[] {0x7F000001, 0xFF000000, 0};
        slaveMode = 0;
        masterIp = 0;
        ipFilterMode = 0;
        ipFilter = new int[8];
        ntpOffset = 0;
        ntpServer = 0;
        ntpEnabled = 0;
        lastNtpSync = -1;
        clockSync = 0;
        powerOnScreen = new byte[0];
        profile = LogoMath.symEncrypt(new byte[128], LogoMath.keyForBinFile);
        deviceName = new byte[0];
        tdeHosts = new int[16];
        tdeCharset = 0;
        tdeOwnScreen = 0;
        tdeScreen = new byte[121];
        tdeProfile = new byte[50];
    }

    /** No program: a blank image. */
    private void clearProgram() {
        memory = (hardwareId == 0x81 ? new ImageFileDataTransferV8_1Update() : new ImageFileDataTransferV8()).imageArr;
        programSize = memory.length;
        checksum = new byte[4];
    }

    /** The commands of the Tools > Transfer items: what the PC writes is kept and read back. */
    private byte[] settings(String command, byte[] parameters) {
        ByteBuffer in = ByteBuffer.wrap(parameters).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        switch (command) {
        case "GetHWType":
            out.put((byte) (textDisplay ? 1 : 0)); // DeviceType: base module or text display
            break;
        case "PCRESETBM":
        case "TDReset":
            factorySettings();
            state = DataTransfer.TS_STOP;
            break;
        case "ClearPrgBin":
            clearProgram();
            state = DataTransfer.TS_STOP;
            break;
        case "GetClock":
            out.put(clock);
            break;
        case "SetClock":
            clock = Arrays.copyOf(parameters, 6);
            break;
        case "GetSWTime":
            out.put(summerWinterTime);
            break;
        case "SetSWTime":
            summerWinterTime = Arrays.copyOf(parameters, 6);
            break;
        case "TDUp": // address, mask, gateway, 16 hosts, character set, own screen, screen
            out.putInt(ip[0]).putInt(ip[1]).putInt(ip[2]);
            for (int host : tdeHosts) {
                out.putInt(host);
            }
            out.put(tdeCharset).put(tdeOwnScreen).put(tdeScreen);
            break;
        case "TDDown":
            ip = new int[] {in.getInt(), in.getInt(), in.getInt()};
            for (int i = 0; i < tdeHosts.length; i++) {
                tdeHosts[i] = in.getInt();
            }
            tdeCharset = in.get();
            tdeOwnScreen = in.get();
            tdeScreen = Arrays.copyOfRange(parameters, in.position(), parameters.length);
            break;
        case "TDGetHost":
            for (int host : tdeHosts) {
                out.putInt(host);
            }
            break;
        case "TDSetHost":
            for (int i = 0; i < tdeHosts.length; i++) {
                tdeHosts[i] = in.getInt();
            }
            break;
        case "TDGetMsgCfg":
            out.put(tdeCharset);
            break;
        case "TDSetMsgCfg":
            tdeCharset = in.get();
            break;
        case "TDGetScreen":
            out.put(tdeOwnScreen).put(tdeScreen);
            break;
        case "TDSetScreen":
            tdeOwnScreen = in.get();
            tdeScreen = Arrays.copyOfRange(parameters, 1, parameters.length);
            break;
        case "TDGetPrfl":
            out.put(tdeProfile);
            break;
        case "TDSetPrfl":
            tdeProfile = parameters;
            break;
        case "TDGetVer": // version text, then four bytes that the PC leaves out
            out.put(String.format("%-12s", "1.00.01").getBytes(StandardCharsets.US_ASCII)).put(new byte[4]);
            break;
        case "GetIp":
        case "TDGetIp":
            out.putInt(ip[0]).putInt(ip[1]).putInt(ip[2]);
            break;
        case "SetIp":
        case "TDSetIp":
            ip = new int[] {in.getInt(), in.getInt(), in.getInt()};
            break;
        case "CheckMS":
            out.put(slaveMode).putInt(masterIp);
            break;
        case "SetMSMode":
            slaveMode = in.get();
            masterIp = in.getInt();
            break;
        case "GetIpFilter":
            out.put(ipFilterMode);
            for (int address : ipFilter) {
                out.putInt(address);
            }
            break;
        case "SetIpFilter":
            ipFilterMode = in.get();
            for (int i = 0; i < ipFilter.length && in.remaining() >= 4; i++) {
                ipFilter[i] = in.getInt();
            }
            break;
        case "NTPGetCfg":
            out.putInt(ntpOffset).putInt(ntpServer).put(ntpEnabled);
            break;
        case "NTPSetCfg":
            ntpOffset = in.getInt();
            ntpServer = in.getInt();
            ntpEnabled = in.get();
            break;
        case "NTPSync": // this machine's time stands for the server's
            if (ntpEnabled != 0 && ntpServer != 0) {
                lastNtpSync = (int) (System.currentTimeMillis() / 1000);
            }
            // fall through: both answer the last synchronisation
        case "NTPGetLST":
            out.putInt(lastNtpSync).putInt(ntpOffset);
            break;
        case "CheckSync":
            out.put(clockSync);
            break;
        case "ConfigSync":
            clockSync = (byte) (clockSync == 0 ? 1 : 0);
            break;
        case "GetTdScreen":
            out.put(powerOnScreen);
            break;
        case "SetTdScreen":
            powerOnScreen = parameters;
            break;
        case "GetProfile":
            out.put(profile);
            break;
        case "SetProfile":
            profile = parameters;
            break;
        case "GetDevName":
            out.put(deviceName);
            break;
        case "SetDevName":
            deviceName = parameters;
            break;
        case "GetFW": // version text, then three bytes that the PC leaves out
            out.put(String.format("%-13s", "1.81.01").getBytes(StandardCharsets.US_ASCII)).put(new byte[3]);
            break;
        case "GetIOStatus":
            out = ByteBuffer.wrap(ioStatus.clone());
            out.position(ioStatus.length);
            break;
        case "GetDiagnose":
            out.put(diagnostics);
            break;
        case "ClearDiag":
            for (int i = 6; i < diagnostics.length; i += 7) {
                diagnostics[i] = 0;
            }
            break;
        case "HasHoursCnt":
            out.put((byte) (hoursCounters.isEmpty() ? 0 : 1));
            break;
        case "GetHoursCnt": { // from the index asked: count, 31-byte records, next index (0xFFFF: none)
            int first = in.getShort() & 0xFFFF;
            int count = Math.max(0, Math.min(7, hoursCounters.size() - first));
            out = ByteBuffer.allocate(1 + 31 * count + 2).order(ByteOrder.LITTLE_ENDIAN);
            out.put((byte) count);
            for (int[] counter : hoursCounters.subList(first, first + count)) {
                out.put((byte) 0).putShort((short) counter[0]).put(new byte[16]).putInt(counter[2]).putInt(counter[3]).putInt(counter[1]);
            }
            out.putShort((short) (first + count < hoursCounters.size() ? first + count : 0xFFFF));
            break;
        }
        case "GetCSR": { // total length, start index, subject length, cloud type, subject; from the start index: total length, part length, a byte, the part
            int start = in.getShort(2) & 0xFFFF;
            if (start == 0) { // a new request, with keys of its own
                try {
                    certificationRequest = DeviceStandInHttps.certificationRequest(new String(parameters, 7, in.getShort(4) & 0xFFFF), DeviceStandInHttps.newKeys());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            int length = Math.min(256, certificationRequest.length - start);
            out = ByteBuffer.allocate(5 + length).order(ByteOrder.LITTLE_ENDIAN);
            out.putShort((short) certificationRequest.length).putShort((short) length).put((byte) 0).put(certificationRequest, start, length);
            break;
        }
        default:
            out.put((byte) 0);
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    /**
     * Answers the network scan (DeviceScanner) on UDP port 10006 of 127.0.0.1 with this device's
     * address, mask, gateway, hardware and name, in the layout documented at DeviceScanner.
     */
    public void answerScan() throws IOException {
        scanSocket = new DatagramSocket(LogoUDPRequest.UDP_PORT, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            byte[] request = new byte[1024];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(request, request.length);
                    scanSocket.receive(packet);
                    if (request[0] != DeviceScanner.SCAN_COMMAND) {
                        continue;
                    }
                    ByteBuffer answer = ByteBuffer.allocate(25 + deviceName.length).order(ByteOrder.LITTLE_ENDIAN);
                    answer.put(request, 0, 4).put(new byte[] {2, 0, 0, 0, 0, (byte) ip[0]}); // a local MAC address
                    answer.putInt(ip[0]).putInt(ip[1]).putInt(ip[2]).put((byte) (textDisplay ? 1 : 0));
                    int typeCode = textDisplay ? IEthernetDevice.TYPE_CODE_LOGO_TDE : TYPE_CODES.getOrDefault(hardwareId, Global.LOGO8_TYPE) + slaveMode;
                    answer.putShort((short) typeCode).put(deviceName);
                    scanSocket.send(new DatagramPacket(answer.array(), answer.position(), packet.getSocketAddress()));
                }
            } catch (IOException closed) {
                // socket closed
            }
        }, "device stand-in scan");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Starts the stand-in for a user: {@code DeviceStandIn [hardwareId|tde [port]]}, the hardware
     * ID decimal or 0x-hex (default 0x60, the 8.0 base module) or tde for a text display, the port
     * default 10005, on 127.0.0.1.
     */
    public static void main(String[] args) throws Exception {
        boolean textDisplay = args.length > 0 && args[0].equalsIgnoreCase("tde");
        int hardwareId = args.length > 0 && !textDisplay ? Integer.decode(args[0]) : 0x60;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Global.TCP_IP_PORT_LOGO8;
        boolean https = hardwareId == 0x83 || hardwareId == 0x84; // these take the PC's jobs over HTTPS, port 8443
        DeviceStandIn device = new DeviceStandIn(hardwareId, https ? 0 : port);
        device.textDisplay = textDisplay;
        device.hoursCounters.add(new int[] {1, 100 * 60, 6000, 0}); // B001: 100 h interval, none run yet
        device.processImage = Arrays.copyOf(HexFormat.of().parseHex(System.getProperty("processImage", "")), 256); // the inputs and outputs that the user gives (hex bytes), else all off
        device.blockResults = Arrays.copyOf(HexFormat.of().parseHex(System.getProperty("blockResults", "")), 50); // the block results that the user gives, likewise
        device.answerScan();
        for (int i = 0; i + 1 < args.length; i++) { // after them: cable FILE, modem FILE [password] (README)
            if (args[i].equals("cable")) {
                device.answerCable(args[i + 1]);
            } else if (args[i].equals("modem")) {
                device.answerModem(args[i + 1], i + 2 < args.length ? args[i + 2] : null);
            }
        }
        if (!https) { // the program reaches 8.3/8.4 over HTTP(S) only
            device.answerBytes(Global.TCP_IP_PORT);
        } else {
            DeviceStandInHttps httpsSide = new DeviceStandInHttps(device, hardwareId, args.length > 1 ? port : Global.HTTPS_PORT);
            port = httpsSide.getPort();
            if (hardwareId == 0x83) { // and the plain-HTTP transfer on the program's default port
                System.out.println("8.3 transfer over HTTP on 127.0.0.1:" + httpsSide.answerHttp(Global.HTTP_PORT));
            }
        }
        System.out.println("Device stand-in, hardware ID 0x" + Integer.toHexString(hardwareId) + ", listening on 127.0.0.1:" + port);
        Thread.currentThread().join(); // the server threads are daemons
    }

    private static byte[] doubleWord(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (scanSocket != null) {
            scanSocket.close();
        }
        if (byteServer != null) {
            byteServer.close();
        }
    }
}
