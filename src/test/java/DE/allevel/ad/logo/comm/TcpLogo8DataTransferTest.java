/*
 * Exercises the device-transfer classes against a DeviceStandIn that listens on the loopback
 * address and is closed by try-with-resources at the end of each test. A test shapes the device's
 * answers before it sends commands: results maps a command name to the result code the device
 * returns, and programSize, softwareVersion, diagnostics and textDisplay set what it reports.
 * commands records what the device received. Each test gets a DataTransfer from device.connect(),
 * drives it directly or through a Logo8 hardware or a wrapper, checks the replies, and closes the
 * port before the device is closed. The program itself is started once for the class.
 */
package DE.allevel.ad.logo.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.NTPConfig;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.MemoryLogo8;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.cloud.Cloud;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.scan.DeviceInfo;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The request/response exchange of a program transfer with the device (a stand-in on this
 * machine): error results and checksum errors the device answers, and a program size that does
 * not match the hardware. The Tools > Transfer jobs: settings written and read back, run and stop,
 * factory reset, diagnostics, the network scan, the text display, and the older byte protocol of
 * the Port dialog (firmware version, data log), and the certificate signing request of a cloud
 * device.
 */
public class TcpLogo8DataTransferTest {

    /**
     * The hardware ID passed to the device for most tests; the certificate test uses 0x83 instead.
     */
    private static final int LOGO8 = 0x60;

    @BeforeClass
    public static void startProgram() throws Exception {
        // Started once for the whole class, with its own home, before any transfer object is
        // built.
        RunningProgram.start("transfer-home");
    }

    @Test
    public void errorResultsOfTheDeviceStopTheTransfer() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            TcpLogo8DataTransfer dt = (TcpLogo8DataTransfer) device.connect();
            // Result 1 makes startDown return false, while result 3 below makes it throw with
            // error 3.
            device.results.put("StartDown", 1); // not ready for a download
            assertFalse(dt.startDown(100, 0));
            device.results.put("StartDown", 3);
            try {
                dt.startDown(100, 0);
                fail("error result of StartDown accepted");
            } catch (TransmissionFailedException expected) {
                assertEquals(3, expected.getError());
            }
            // Unlike StartDown, the InUp result is not passed through: result 5 comes back as
            // error 240.
            device.results.put("InUp", 5);
            try {
                dt.uploadProgram(0);
                fail("error result of InUp accepted");
            } catch (TransmissionFailedException expected) {
                assertEquals(240, expected.getError());
            }
            dt.closePort();
        }
    }

    @Test
    public void checksumErrorOfATelegramEndsTheDownloadAsChecksumError() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            DataTransfer dt = device.connect();
            // The device answers every InDown with result 2, which the download must turn into
            // ERROR_CHECKSUM.
            device.results.put("InDown", 2);
            try {
                new MemoryLogo8("MRAM", 0, 600).download(dt);
                fail("download went on after a checksum error");
            } catch (TransmissionFailedException expected) {
                assertEquals(DataTransfer.ERROR_CHECKSUM, expected.getError());
            }
            // Exactly one InDown was received, so the download sent no further telegram after the
            // checksum error.
            assertEquals(1, device.commands.stream().filter("InDown"::equals).count());
            dt.closePort();
        }
    }

    @Test
    public void uploadOfAProgramOfAnotherSizeThanTheHardwareIsRefused() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            TcpLogo8DataTransfer dt = (TcpLogo8DataTransfer) device.connect();
            // A program size that does not match the connected hardware makes startUp throw with
            // error 3.
            device.programSize = 1000;
            try {
                dt.startUp();
                fail("program of 1000 bytes taken for the device's hardware");
            } catch (TransmissionFailedException expected) {
                assertEquals(3, expected.getError());
            }
            dt.closePort();
        }
    }

    @Test
    public void onlyADeviceProgrammedByANewerSoftwareVersionRefusesTheDownload() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            TcpLogo8DataTransfer dt = (TcpLogo8DataTransfer) device.connect();
            Logo8 hardware = (Logo8) dt.getHardware();
            device.softwareVersion = new byte[] {7, 9}; // older than 8.4, with a higher minor
            assertEquals(hardware, hardware.prepareDownload(dt, new WiringDiagram(hardware)));
            // 8.5 is above 8.4 when the major number is compared first, so prepareDownload throws;
            // 7.9 above passed even though its minor 9 is higher.
            device.softwareVersion = new byte[] {8, 5};
            try {
                hardware.prepareDownload(dt, new WiringDiagram(hardware));
                fail("download to a device programmed by software 8.5 went on");
            } catch (ProgramException expected) {
                // "You need a newer Software-Version"
            }
            dt.closePort();
        }
    }

    @Test
    public void settingsWrittenToTheDeviceAreReadBack() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            TcpLogo8DataTransfer dt = (TcpLogo8DataTransfer) device.connect();
            Logo8 hardware = (Logo8) dt.getHardware();
            // Every setting below is written and then read back from the device, so each pair
            // checks both directions of one command.
            dt.writeDate(new int[] {24, 12, 26, 30, 18, 4});
            assertArrayEquals(new int[] {24, 12, 26, 30, 18, 4}, dt.readDate());
            hardware.setIPConfig(dt, new TCPSettingPanel.IPConfig("", "127.0.0.5", "255.255.0.0", "127.0.0.254", ""), true);
            assertEquals("127.0.0.5", hardware.getIPConfig(dt).ip);
            assertEquals("127.0.0.254", hardware.getIPConfig(dt).gateway);
            hardware.setMasterSlave(dt, Logo.SLAVE_DT_FLAG, "127.0.0.9");
            // After SLAVE_DT_FLAG is set, the state reads as 1 followed by the four octets of
            // 127.0.0.9.
            assertArrayEquals(new int[] {1, 127, 0, 0, 9}, dt.readMSState());
            dt.sendDynamicServerFilter(false, new int[] {0x7F000002, 0, 0, 0, 0, 0, 0, 0x7F000003});
            int[] filter = new int[8];
            // Eight slots are asked for; only the last must hold the second address sent.
            assertEquals(1, dt.getDynamicServerFilter(8, filter));
            assertEquals(0x7F000003, filter[7]);
            NTPConfig ntp = new NTPConfig();
            ntp.setServerIp("127.0.0.7");
            ntp.setServerEnabled(true);
            ntp.setTimezoneOffset(3600);
            assertTrue(dt.writeNTPConfig(ntp));
            // Each readNTPConfig call is its own read from the device.
            assertEquals("127.0.0.7", dt.readNTPConfig().getServerIp());
            assertEquals(3600, dt.readNTPConfig().getTimezoneOffset());
            hardware.storeSummerWintertime(dt, new int[] {3, 5, 10, 5, 60, 1});
            assertArrayEquals(new int[] {3, 5, 10, 5, 60, 1}, hardware.uploadSummerWintertime(dt));
            dt.closePort();
        }
    }

    @Test
    public void aMasterSlavePasswordOnTheDeviceIsAskedForBeforeTheModeIsSet() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            TcpLogo8DataTransfer dt = (TcpLogo8DataTransfer) device.connect();
            Logo8 hardware = (Logo8) dt.getHardware();
            // With no password on the device, this returns without opening a dialog.
            hardware.checkMasterSlavePassword(dt); // none on the device: nothing is asked
            // Result 0 to HasMSPSW tells the program that the device has a password, which makes
            // the next check open the dialog.
            device.results.put("HasMSPSW", 0);
            // The click on Cancel is set up before the call that opens the dialog, because that
            // call does not return while the dialog is open.
            RunningProgram.meanwhile(() -> RunningProgram.click(RunningProgram.dialog("Enter password"), "Cancel"));
            try {
                hardware.checkMasterSlavePassword(dt);
                fail("the device's master/slave password was not asked for");
            } catch (ExceptionAlreadyHandledException cancelled) {
                // the user cancelled the password dialog
            }
            dt.closePort();
        }
    }

    @Test
    public void deviceRunsStopsIsClearedAndResetToFactorySettings() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            TcpLogo8DataTransfer dt = (TcpLogo8DataTransfer) device.connect();
            Logo8 hardware = (Logo8) dt.getHardware();
            dt.startDown(100, 1); // a program (checksum 1) to run
            // A program was sent just before, so the device goes to TS_RUN.
            dt.startLogo();
            assertEquals(DataTransfer.TS_RUN, dt.getDeviceState());
            assertEquals(0, dt.startLogo()); // already running: nothing is switched
            assertEquals(DataTransfer.TS_RUN, dt.getDeviceState());
            dt.stopLogo();
            assertEquals(DataTransfer.TS_STOP, dt.getDeviceState());
            // With no result set, ClearPrgBin succeeds; result 1 below makes clearProgram return
            // false.
            assertTrue(dt.clearProgram());
            assertEquals(1, dt.startLogo()); // no program: it stays in STOP
            device.results.put("ClearPrgBin", 1);
            assertFalse(dt.clearProgram());
            hardware.setIPConfig(dt, new TCPSettingPanel.IPConfig("", "127.0.0.5", "255.255.0.0", "", ""), true);
            assertEquals(0, dt.resetLogo());
            assertEquals("127.0.0.1", hardware.getIPConfig(dt).ip);
            dt.closePort();
        }
    }

    @Test
    public void diagnosticErrorsAreReadAndCleared() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            TcpLogo8DataTransfer dt = (TcpLogo8DataTransfer) device.connect();
            // Index 3 * 7 + 6 = 27 of the diagnostic table.
            device.diagnostics[3 * 7 + 6] = 1; // SD card missing
            int[] diagnostics = dt.uploadDiagnosticData();
            assertEquals(1, diagnostics[3 * 7 + 6]);
            // The table just read is sent back as the clear request, and a new read shows index 27
            // as 0.
            assertTrue(dt.sendDiagnosticClearRequest(diagnostics));
            assertEquals(0, dt.uploadDiagnosticData()[3 * 7 + 6]);
            device.results.put("GetDiagnose", 1);
            assertEquals(0, dt.uploadDiagnosticData()[0]); // an error result leaves the table empty
            dt.closePort();
        }
    }

    @Test
    public void networkScanListsTheDeviceWithItsAddressAndType() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            // The device answers the network scan, which must find exactly this one device with
            // its loopback address, mask and type.
            device.answerScan();
            List<DeviceInfo> devices = DeviceScannerManager.getInstance().scan();
            assertEquals(1, devices.size());
            assertEquals("127.0.0.1", devices.get(0).getIp());
            assertEquals("255.0.0.0", devices.get(0).getMask());
            assertEquals(DeviceType.BM, devices.get(0).getDeviceType());
        }
    }

    @Test
    public void textDisplayKeepsItsAddressHostsAndCharacterSet() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            // Set before connect, so the device answers as a text display from the first exchange.
            device.textDisplay = true;
            DataTransfer dt = device.connect();
            TDEDataTransferWrapper display = new TDEDataTransferWrapper(dt);
            display.setIPConfig(new TCPSettingPanel.IPConfig("", "127.0.0.6", "255.255.255.0", "", ""));
            assertEquals("127.0.0.6", display.getIPConfig().ip);
            display.setMessageTextCharSet(2);
            assertEquals(2, display.getMessageTextCharSet());
            dt.closePort();
        }
    }

    @Test
    public void portDialogsEthernetReadsFirmwareVersionAndDataLog() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            // answerBytes opens the older byte protocol and returns its port, which openConnection
            // then uses directly.
            int port = device.answerBytes(0);
            TcpSocketDataTransfer dt = (TcpSocketDataTransfer) TcpSocketDataTransfer.openConnection("127.0.0.1", port, false, false);
            assertEquals("01.81.01", dt.getFWVersion());
            dt.startLogo();
            assertEquals(DataTransfer.TS_RUN, dt.getDeviceState());
            File log = File.createTempFile("datalog", ".csv");
            assertEquals(2, dt.uploadDataLogData(log)[0]); // from the card
            // The log is read as ISO-8859-1; it must hold exactly two lines, the second ending in
            // ",RUN".
            List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.ISO_8859_1);
            assertEquals(2, lines.size());
            assertTrue(lines.get(1).endsWith(",RUN"));
            dt.closePort();
        }
    }

    @Test
    public void certificateSigningRequestReadInPartsIsOneRequestForTheSubjectSent() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(0x83)) { // an 8.3 device, which has the cloud
            DataTransfer dt = device.connect();
            // The wrapper asks the device for the request with this subject and returns it as
            // Base64 text.
            String csr = new LogoDataTransferWrapper(dt).getCSR("C=DE,CN=pump-7", 0, 0, Cloud.AWS.getCloudCode());
            // Decoding the Base64 and parsing it as a PKCS#10 request with Bouncy Castle fails if
            // the parts were joined wrongly.
            PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getDecoder().decode(csr));
            assertEquals("C=DE,CN=pump-7", request.getSubject().toString());
            // The signature is checked against the request's own public key, so the parts must
            // form a single signed request.
            assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));
            dt.closePort();
        }
    }

    @Test
    public void stoppedDeviceIsReportedAsAConnectionFailure() throws Exception {
        int port;
        // Binds a free loopback port and closes the socket at once, so nothing listens on that
        // port afterwards.
        try (ServerSocket stopped = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = stopped.getLocalPort();
        }
        try {
            TcpLogo8DataTransfer.openConnection("127.0.0.1", "255.0.0.0", port, false, false, 0);
            fail("connected to a port where no device answers");
        } catch (ExceptionAlreadyHandledException expected) {
            // The message must end with the tag the test's comment names, rather than carry a raw
            // connect error.
            assertTrue(expected.getMessage().endsWith("connect-fail-again")); // the tag DataTransferManager reports on
        }
    }
}
