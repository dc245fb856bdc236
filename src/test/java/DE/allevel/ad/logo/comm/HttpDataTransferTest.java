/*
 * Checks one full round trip over the 8.3 plain-HTTP transfer: download a diagram, start it,
 * upload it and compare. Unlike the 8.4 test, the device is created inside the test and closed by
 * try-with-resources, so it lives only for this one transfer.
 */
package DE.allevel.ad.logo.comm;

import static org.junit.Assert.assertEquals;

import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.TransferToDeviceTest;

import org.junit.Test;

/**
 * A program transfer with a version 8.3 device over its plain-HTTP transfer, which the program
 * opens after the device's HTTPS version query answers 404: login with the LSC password, then the
 * request frames, against the device stand-in on this machine.
 */
public class HttpDataTransferTest {

    private static final int LOGO83 = 0x83;

    @Test(timeout = 60000)
    public void diagramSentToAn83DeviceComesBackEqual() throws Exception {
        // Started here rather than in a class set-up; this does nothing when another test class
        // has already started the program.
        RunningProgram.start("http-home");
        DeviceStandIn tcpSide = new DeviceStandIn(LOGO83);
        tcpSide.hoursCounters.clear(); // a download would ask whether to overwrite them
        // Port 0 is passed for the HTTPS side; the port the connection uses comes from answerHttp
        // below.
        try (DeviceStandInHttps device = new DeviceStandInHttps(tcpSide, LOGO83, 0)) {
            LogoDrawingView view = TransferToDeviceTest.newDiagram(LOGO83);
            WiringDiagram wd = view.drawing().getWiringDiagram();
            // answerHttp supplies the port the plain-HTTP connection opens on, and the cast
            // requires the plain-HTTP transfer class.
            HttpDataTransfer dt = (HttpDataTransfer) HttpDataTransfer.openConnection("127.0.0.1", device.answerHttp(0), false, false);
            // Set before the download, so the login the transfer makes uses an empty password.
            dt.setPassWord(""); // the device's LSC user has none
            dt.addProgressListener(new ProgressIndicator(null));
            view.download(dt);
            assertEquals(0, dt.startLogo()); // the program loaded runs
            WiringDiagram uploaded = dt.getHardware().uploadProgram(dt);
            assertEquals(LOGO83, uploaded.getHardware().getID());
            assertEquals(0, wd.compareLogicalTo(uploaded).getRowCount());
        }
    }
}
