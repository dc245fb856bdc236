/*
 * Runs transfers over real serial ports provided by two socat pseudo-terminal pairs, one for the
 * cable and one for the modem. The class set-up starts both pairs and lists both PC ends in
 * gnu.io.rxtx.SerialPorts before starting the program, so the serial library finds them. The class
 * tear-down kills the socat processes. Each test opens a DeviceStandIn on the device ends and
 * closes it with try-with-resources.
 */
package DE.allevel.ad.logo.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.dialog.comp.IndependentInterfacePanel;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.pdraw.app.ModemManager;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.TransferToDeviceTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The serial cable and the modem, each a pseudo-terminal pair (socat) with the device stand-in on
 * its other end; the test JVM runs with the parity library (surefire's LD_PRELOAD), which lets the
 * program set even parity on its end. Needs socat and a display.
 */
public class SerialPortDataTransferTest {

    private static final int LOGO7 = 0x50;
    /**
     * The socat processes, kept so that the tear-down can destroy them.
     */
    private static final List<Process> pairs = new ArrayList<>();
    private static String cable;
    private static String modem;

    @BeforeClass
    public static void startPairsAndProgram() throws Exception {
        cable = pair("cable");
        modem = pair("modem");
        // Set before the program starts, so the serial library lists these two ports.
        System.setProperty("gnu.io.rxtx.SerialPorts", cable + File.pathSeparator + modem);
        RunningProgram.start("serial-home");
    }

    /** Starts a pair: the PC's end, which it returns, and the device's end, its name + "-device". */
    private static String pair(String name) throws Exception {
        // Canonical path of ../name, so for example ../cable becomes an absolute path ending in
        // cable, and the device's end is that path plus -device.
        String end = new File("../" + name).getCanonicalPath();
        pairs.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + end, "pty,raw,echo=0,link=" + end + "-device").inheritIO().start());
        // Waits up to 5 s (50 × 100 ms) for socat to create the device link; the name is returned
        // even if the link never appears.
        for (int i = 0; i < 50 && !new File(end + "-device").exists(); i++) {
            Thread.sleep(100);
        }
        return end;
    }

    @AfterClass
    public static void stopPairs() {
        pairs.forEach(Process::destroy);
    }

    @Test(timeout = 60000) // a failed transfer may end in the program's retry dialog
    public void diagramSentOverTheCableComesBackEqual() throws Exception {
        LogoDrawingView view = TransferToDeviceTest.newDiagram(LOGO7);
        try (DeviceStandIn device = new DeviceStandIn(LOGO7)) {
            device.answerCable(cable + "-device");
            DataTransfer dt = SerialPortDataTransfer.openConnection(cable, false, false);
            // The download and the upload each open and close their own connection, so the upload
            // starts from a freshly opened port.
            view.download(dt);
            dt.closePort();
            dt = SerialPortDataTransfer.openConnection(cable, false, false);
            WiringDiagram uploaded = dt.getHardware().uploadProgram(dt);
            dt.closePort();
            assertEquals(0, view.drawing().getWiringDiagram().compareLogicalTo(uploaded).getRowCount());
        }
    }

    @Test(timeout = 60000)
    public void modemDialsTransfersAndHangsUp() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(LOGO7)) {
            device.answerModem(modem + "-device", null);
            // Adds an address-book row and selects it as the last row, so the dial uses this
            // entry.
            ModemManager.getAddressBook().addNewRow(new String[] {"Plant", "0911 123", ""});
            ModemManager.getAddressBook().setSelectedIndex(ModemManager.getAddressBook().getData().length - 1);
            // The modem gets a transfer on its own port before connectModem uses it.
            Modem.getInstance().setDataTransfer(SerialPortDataTransfer.getPortByName(modem, false, false));
            assertTrue(Modem.getInstance().connectModem(modem, "AT&F", false));
            System.setProperty("gnu.io.rxtx.SerialPorts", modem); // the modem's port alone, as the README starts it, now held
            LogoProperties.instance().setProperty("PortTypeSelection", "SerialPortType");
            IndependentInterfacePanel cableEntry = new IndependentInterfacePanel(false, new SocketParams(null, null, null));
            cableEntry.loadFieldContents(); // its port list empty: the Interface dialog's cable entry takes the modem's line
            DataTransfer dt = SerialPortDataTransfer.openConnection(cableEntry.getConnectionAddress(), false, false);
            // Restores both ports for any test that runs after this one.
            System.setProperty("gnu.io.rxtx.SerialPorts", cable + File.pathSeparator + modem);
            dt.startLogo();
            // The device's state proves that the start command arrived over the modem line.
            assertEquals(DataTransfer.TS_RUN, device.state); // sent over the modems' line
            Modem.getInstance().disconnectModem();
            // After disconnectModem the modem must report no connection.
            assertFalse(Modem.isModemConnected());
            assertTrue(Modem.configRemoteModem(modem, Modem.REMOTE_CONFIG_COMMAND)); // answered in command mode again
        }
    }
}
