package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the device in the transfer and online tests: a TCP server on 127.0.0.1 that
 * answers each request in the frame documented at {@link LogoRequest}. It keeps the program memory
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
    public volatile int state = 2;
    public volatile byte[] blockResults = {};
    public volatile byte[] processImage = {};
    /** Cleared program memory, as a fresh image file starts. */
    byte[] memory;
    int programSize;
    private byte[] checksum = new byte[4];
    private final int hardwareId;
    private final ServerSocket server;

    public DeviceStandIn(int hardwareId) throws Exception {
        this(hardwareId, 0);
    }

    /** A stand-in on the given port of 127.0.0.1; 0 takes a free one. */
    public DeviceStandIn(int hardwareId, int port) throws Exception {
        this.hardwareId = hardwareId;
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        memory = new ImageFileDataTransferV8().uploadProgram(0).clone();
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = server.accept()) {
                        serve(socket);
                    }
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

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (true) {
            byte[] frame = new byte[2];
            try {
                in.readFully(frame);
            } catch (EOFException e) {
                return;
            }
            frame = Arrays.copyOf(frame, (frame[0] & 0xFF) | (frame[1] & 0xFF) << 8);
            in.readFully(frame, 2, frame.length - 2);
            String command = new String(frame, 2, 11, StandardCharsets.US_ASCII).replace("\0", "");
            commands.add(command);
            byte[] p = Arrays.copyOfRange(frame, 16, frame.length);
            int offset = p.length >= 4 ? (p[0] & 0xFF) | (p[1] & 0xFF) << 8 | (p[2] & 0xFF) << 16 | (p[3] & 0xFF) << 24 : 0;
            int result = results.getOrDefault(command, 0);
            byte[] answer = new byte[] {0};
            if (result != 0) {
                answer = new byte[command.equals("InDown") ? 4 : 0]; // InDown always answers an offset
            } else if (command.equals("GetHWId")) {
                answer = new byte[] {(byte) hardwareId};
            } else if (command.equals("CheckState")) {
                answer = new byte[] {(byte) state};
            } else if (command.equals("SwitchMode")) {
                state = state == 1 ? 2 : 1;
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
                checksum = Arrays.copyOfRange(p, 4, 8);
            } else if (command.equals("InDown")) {
                System.arraycopy(p, 4, memory, offset, p.length - 4);
                answer = doubleWord(offset + p.length - 4);
            } else if (command.equals("StartUp")) {
                answer = doubleWord(programSize);
            } else if (command.equals("InUp")) {
                answer = Arrays.copyOfRange(memory, offset, Math.min(offset + 252, programSize));
            } else if (command.equals("GetChecksum")) {
                answer = checksum;
            }
            byte[] response = Arrays.copyOf(frame, 16 + answer.length);
            response[0] = (byte) response.length;
            response[1] = (byte) (response.length >> 8);
            response[14] = (byte) result;
            response[15] = (byte) (result >> 8);
            System.arraycopy(answer, 0, response, 16, answer.length);
            out.write(response);
            out.flush();
        }
    }

    private static byte[] doubleWord(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
