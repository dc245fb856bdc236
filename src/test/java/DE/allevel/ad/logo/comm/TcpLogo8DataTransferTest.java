package DE.allevel.ad.logo.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.util.MemoryLogo8;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The request/response exchange of a program transfer with the device (a stand-in on this
 * machine): error results and checksum errors the device answers, and a program size that does
 * not match the hardware.
 */
public class TcpLogo8DataTransferTest {

    private static final int LOGO8 = 0x60;

    @BeforeClass
    public static void startProgram() throws Exception {
        RunningProgram.start("transfer-home");
    }

    @Test
    public void errorResultsOfTheDeviceStopTheTransfer() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            TcpLogo8DataTransfer dt = (TcpLogo8DataTransfer) device.connect();
            device.results.put("StartDown", 1); // not ready for a download
            assertFalse(dt.startDown(100, 0));
            device.results.put("StartDown", 3);
            try {
                dt.startDown(100, 0);
                fail("error result of StartDown accepted");
            } catch (TransmissionFailedException expected) {
                assertEquals(3, expected.getError());
            }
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
            device.results.put("InDown", 2);
            try {
                new MemoryLogo8("MRAM", 0, 600).download(dt);
                fail("download went on after a checksum error");
            } catch (TransmissionFailedException expected) {
                assertEquals(DataTransfer.ERROR_CHECKSUM, expected.getError());
            }
            assertEquals(1, device.commands.stream().filter("InDown"::equals).count());
            dt.closePort();
        }
    }

    @Test
    public void uploadOfAProgramOfAnotherSizeThanTheHardwareIsRefused() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO8)) {
            TcpLogo8DataTransfer dt = (TcpLogo8DataTransfer) device.connect();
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
}
