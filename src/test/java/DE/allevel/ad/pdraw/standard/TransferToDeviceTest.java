/*
 * Runs the download and upload paths without the online test. newDiagram builds a four-block
 * diagram in a new document, view.download sends it to a DeviceStandIn, and the hardware's
 * uploadProgram reads it back into a diagram that is compared with the original. Each direction
 * opens a new connection and closes it right after use. A VirtualDeviceDataTransfer, whose memory
 * can be inspected, shows that a diagram the device cannot hold is refused before anything is
 * written.
 */
package DE.allevel.ad.pdraw.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DeviceStandIn;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.app.FupEditorInfo;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Transfer of a diagram to the device and back, as the download and upload actions run it: the
 * drawing view compiles the diagram for the device's hardware into its program memory and sends
 * it; the hardware reads the memory back and compiles it into a diagram. Needs a display.
 */
public class TransferToDeviceTest {

    /**
     * Hardware ids passed to HardwareFactory and to the device; LOGO7 is only written into the
     * virtual device's memory.
     */
    private static final int LOGO8 = 0x60;
    private static final int LOGO7 = 0x50;

    @BeforeClass
    public static void startProgram() throws Exception {
        RunningProgram.start("transfer-home");
    }

    /** A new diagram for the given hardware: I1 and I2 into an AND block that drives Q1. */
    public static LogoDrawingView newDiagram(int hardwareId) {
        Application app = Application.getInstance();
        View view = app.createView(new FupEditorInfo().getEditorClassName(), false);
        app.addDocument(view);
        WiringDiagram wd = ((LogoDrawing) view.getModel()).getWiringDiagram();
        wd.setHardware(HardwareFactory.getInstance().getHardware(hardwareId));
        Block and = wd.createBlock(0x1, 1);
        and.getInConnector(0).connect(wd.createBlock(0x1000001, 1).getOutConnector(0));
        and.getInConnector(1).connect(wd.createBlock(0x1000002, 2).getOutConnector(0));
        wd.createBlock(0x1000041, 1).getInConnector(0).connect(and.getOutConnector(0));
        return (LogoDrawingView) view;
    }

    @Test(timeout = 60000) // a failed transfer may end in the program's retry dialog
    public void diagramSentToTheDeviceComesBackEqual() throws Exception {
        // Both hardware ids run in sequence inside one test, so a failure with the first id skips
        // the second.
        diagramSentToTheDeviceComesBackEqual(LOGO8);
        diagramSentToTheDeviceComesBackEqual(0x81); // 8.1: a larger program memory
    }

    private void diagramSentToTheDeviceComesBackEqual(int hardwareId) throws Exception {
        LogoDrawingView view = newDiagram(hardwareId);
        WiringDiagram wd = view.drawing().getWiringDiagram();
        try (DeviceStandIn device = new DeviceStandIn(hardwareId)) {
            DataTransfer dt = device.connect();
            view.download(dt);
            dt.closePort();
            // FinishDown among the recorded commands shows that the download ran to its end.
            assertTrue(device.commands.contains("FinishDown"));

            dt = device.connect();
            // The hardware is taken from the connection, so the uploaded diagram is built for the
            // device's hardware, and its id is checked next.
            WiringDiagram uploaded = dt.getHardware().uploadProgram(dt);
            dt.closePort();
            assertEquals(hardwareId, uploaded.getHardware().getID());
            // Four blocks: the two inputs, the AND block and the output.
            assertEquals(4, uploaded.getBlocks().size());
            // compareLogicalTo returns a table of differences, and zero rows means no logical
            // difference was found.
            assertEquals(0, wd.compareLogicalTo(uploaded).getRowCount());
        }
    }

    @Test
    public void progressFollowsTheBytesSent() {
        ProgressIndicator progress = new ProgressIndicator(null);
        progress.setMaximum(1000); // as the hardware sets it to the program's byte count
        // The value is set once for each byte up to the maximum and ends at the maximum.
        for (int sent = 1; sent <= 1000; sent++) {
            progress.setValue(sent);
        }
        assertEquals(1000, progress.getValue());
        progress.setValue(0); // the next transfer starts
        assertEquals(0, progress.getValue());
    }

    @Test
    public void diagramTheDeviceCannotHoldIsRefusedBeforeAnythingIsSent() throws Exception {
        LogoDrawingView view = newDiagram(LOGO8);
        // "Pump start" has 10 characters, more than the 8 that the hardware written below keeps.
        view.drawing().getWiringDiagram().getBlock(0x1, 1).setUserDefinedName("Pump start");
        VirtualDeviceDataTransfer dt = new VirtualDeviceDataTransfer();
        dt.writeHardwareID(LOGO7); // keeps block names of up to 8 characters
        try {
            // download compiles for the hardware id it finds in the device memory and throws
            // ProgramException before any program bytes are written.
            view.download(dt);
            fail("downloaded a block name the device cannot hold");
        } catch (ProgramException expected) {
            assertEquals(1, dt.getMemory().size()); // the hardware id only
        }
    }
}
