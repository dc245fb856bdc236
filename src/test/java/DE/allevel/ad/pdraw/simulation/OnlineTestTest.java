package DE.allevel.ad.pdraw.simulation;

import static DE.allevel.ad.logo.app.RunningProgram.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DeviceStandIn;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.dialog.comp.IndependentInterfacePanel;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Online test of a diagram downloaded to a device stand-in on this machine: the online test tool
 * of the editor connects to the address typed into the Interface dialog and shows on the diagram
 * the values the device reports. Needs a display and port 10005 of 127.0.0.1, the device port.
 */
public class OnlineTestTest {

    private static final int LOGO8 = 0x60;

    /**
     * Assigned on the event thread in newDiagram and read from the test thread afterwards.
     */
    private LogoComfort editor;
    /**
     * Null until download runs; tests write its public state, processImage and blockResults fields
     * directly while the tool is polling it.
     */
    private DeviceStandIn device;

    @BeforeClass
    public static void startProgram() throws Exception {
        RunningProgram.start("online-home");
    }

    @After
    public void leaveOnlineTest() throws Exception {
        // The online test action toggles, so pressing it while the online test tool is still
        // active ends the test and the next test starts from the normal editor tool.
        if (editor != null && editor.tool() instanceof OnlineTestTool) {
            pressOnlineTestButton();
        }
        if (device != null) {
            device.close();
        }
    }

    /** A new diagram for the device: I1 and I2 into an AND block (B1) that drives Q1. */
    private WiringDiagram newDiagram() throws Exception {
        // The new document's view is the active top-level view of the Diagrams MDI manager, so the
        // editor is read there in the same event-thread call.
        onEdt(() -> {
            Application.getInstance().newDocument(new FupEditorInfo(), false);
            editor = (LogoComfort) Application.getInstance().getMDIManager("Diagrams").getActiveTopLevelView().getEditor();
        });
        // The hardware is set before any block is created, and download later compiles the program
        // for it.
        WiringDiagram wd = editor.getView().drawing().getWiringDiagram();
        wd.setHardware(HardwareFactory.getInstance().getHardware(LOGO8));
        // getBlock in the tests finds these blocks again by the same pair of arguments passed to
        // createBlock here.
        Block and = wd.createBlock(0x1, 1);
        and.getInConnector(0).connect(wd.createBlock(0x1000001, 1).getOutConnector(0));
        and.getInConnector(1).connect(wd.createBlock(0x1000002, 2).getOutConnector(0));
        wd.createBlock(0x1000041, 1).getInConnector(0).connect(and.getOutConnector(0));
        return wd;
    }

    private void download() throws Exception {
        device = new DeviceStandIn(LOGO8, Global.TCP_IP_PORT_LOGO8);
        DataTransfer dt = device.connect();
        editor.getView().download(dt);
        dt.closePort();
    }

    /** A Logo8 process image: inputs from byte 0, outputs from byte 4, lowest number in bit 0. */
    private static byte[] processImage(int inputs, int outputs) {
        // Example: processImage(0b11, 0b1) gives {3, 0, 0, 0, 1}. Bits 0 and 1 of byte 0 set the
        // first two inputs, bit 0 of byte 4 sets the first output, and bytes 1 to 3 stay zero.
        return new byte[] {(byte) inputs, 0, 0, 0, (byte) outputs};
    }

    private void pressOnlineTestButton() throws Exception {
        // Runs synchronously on the event thread; it is used only to leave the test, when no
        // dialog opens.
        onEdt(() -> editor.getActionFactory().getAction("OnlineTestToolAction")
                .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "")));
    }

    /**
     * Clicks the online test button of the editor's toolbar and, in the Interface dialog that it
     * opens, types the address of this machine and clicks OK.
     */
    private OnlineTestTool startOnlineTest() throws Exception {
        // invokeLater rather than onEdt, so the test thread is not held while the action deals
        // with the Interface dialog; the dialog is then found by polling.
        SwingUtilities.invokeLater(() -> editor.getActionFactory().getAction("OnlineTestToolAction")
                .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "")));
        await(() -> interfaceDialog() != null);
        onEdt(() -> {
            SplittedDlg dialog = interfaceDialog();
            // Breadth-first search of the dialog's data input panel for the first
            // IPAddressJTextField. The loop has no end check, so the panel must contain such a
            // field, or pop throws on the empty deque.
            Deque<Component> components = new ArrayDeque<>(List.of(dialog.getDataInputPanel()));
            while (!(components.peek() instanceof IPAddressJTextField)) {
                Component c = components.pop();
                if (c instanceof Container) {
                    components.addAll(List.of(((Container) c).getComponents()));
                }
            }
            ((IPAddressJTextField) components.peek()).setText("127.0.0.1");
            dialog.getControlPanel().getControlButton(ControlPanel.OK).doClick();
        });
        return (OnlineTestTool) editor.tool();
    }

    /**
     * Recognises the Interface dialog by its type and the type of its data input panel; returns
     * null while none is showing, which await keeps polling for.
     */
    private static SplittedDlg interfaceDialog() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window instanceof SplittedDlg
                    && ((SplittedDlg) window).getDataInputPanel() instanceof IndependentInterfacePanel) {
                return (SplittedDlg) window;
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void valuesOfTheRunningDeviceAreShownOnTheDiagram() throws Exception {
        WiringDiagram wd = newDiagram();
        download();
        // The state and the values are set after download, so the tool finds the device running
        // with them when it connects.
        device.state = DataTransfer.TS_RUN;
        device.processImage = processImage(0b01, 0); // I1 on, I2 off, Q1 off
        device.blockResults = new byte[] {0}; // B1 off

        OnlineTestTool tool = startOnlineTest();
        // Input values are held by the inputs' simulation parameters, B1's value by its output
        // connector, and Q1's value by the output block itself.
        InputSimulationParameter i1 = (InputSimulationParameter) wd.getBlock(0x1000001, 1).getSimulationParameter();
        InputSimulationParameter i2 = (InputSimulationParameter) wd.getBlock(0x1000002, 2).getSimulationParameter();
        BinaryOutBlockConnector b1 = (BinaryOutBlockConnector) wd.getBlock(0x1, 1).getOutConnector(0);
        OutputBlock q1 = (OutputBlock) wd.getBlock(0x1000041, 1);
        // startOnlineTest returns as soon as OK is clicked, but the values arrive only with the
        // tool's polling, so the first value is awaited before the others are asserted.
        await(() -> i1.getBinaryValue());
        assertFalse(i2.getBinaryValue());
        assertFalse(b1.getBinaryValue());
        assertFalse(q1.getBinaryValue());

        device.blockResults = new byte[] {1};
        device.processImage = processImage(0b11, 0b1); // I2 switched on: B1 and Q1 follow
        // Both values are awaited because they come from different device data: B1 from
        // blockResults and Q1 from byte 4 of the process image.
        await(() -> q1.getBinaryValue() && b1.getBinaryValue());
        assertTrue(i2.getBinaryValue());

        pressOnlineTestButton(); // leaves the test: the device is asked no more
        await(() -> !tool.getInterpreter().getStateMachine().isRunning());
        int asked = device.commands.size();
        Thread.sleep(500);
        assertEquals(asked, device.commands.size());
    }

    @Test(timeout = 60000)
    public void toolbarStartsAndStopsTheStoppedDevice() throws Exception {
        WiringDiagram wd = newDiagram();
        download(); // the device stays in STOP
        device.processImage = processImage(0b11, 0b1); // I1, I2 and Q1 on
        device.blockResults = new byte[] {1};
        OnlineTestTool tool = startOnlineTest();
        InputSimulationParameter i1 = (InputSimulationParameter) wd.getBlock(0x1000001, 1).getSimulationParameter();
        OutputBlock q1 = (OutputBlock) wd.getBlock(0x1000041, 1);
        // The tool settles in ConnectedNotTestingStop while the device is in STOP, and the start
        // action is pressed only once that state is reached.
        await(() -> tool.getInterpreter().getStateMachine().getCurrentState() instanceof OnlineTestProtocolHandler.ConnectedNotTestingStop);

        press(tool, "StartDeviceAction");
        await(() -> q1.getBinaryValue() && i1.getBinaryValue());
        assertEquals(DataTransfer.TS_RUN, device.state);

        press(tool, "StopDeviceAction");
        await(() -> tool.getInterpreter().getStateMachine().getCurrentState() instanceof OnlineTestProtocolHandler.ConnectedNotTestingStop);
        assertEquals(DataTransfer.TS_STOP, device.state);
        // After stopping, the input shows false again even though the process image still has I1
        // on.
        assertFalse(i1.getBinaryValue());
    }

    @Test(timeout = 60000)
    public void deviceRunningAnotherProgramShowsNothingAndEndsTheTest() throws Exception {
        WiringDiagram wd = newDiagram();
        download();
        // Q2 added after the download
        wd.createBlock(0x1000042, 2).getInConnector(0).connect(wd.getBlock(0x1000001, 1).getOutConnector(0));
        device.state = DataTransfer.TS_RUN;
        device.processImage = processImage(0b01, 0b11); // I1, Q1 and Q2 on
        // The returned tool is not kept, because this test expects the tool to end itself.
        startOnlineTest();

        // The message dialog is found by its text and disposed on the event thread; the editor's
        // tool is checked only after that.
        await(() -> message("onlineTestControl.wrongProgram") != null);
        onEdt(() -> message("onlineTestControl.wrongProgram").dispose());
        await(() -> !(editor.tool() instanceof OnlineTestTool));
        // Neither I1 nor the added Q2 shows a value, although the process image has both on.
        assertFalse(((InputSimulationParameter) wd.getBlock(0x1000001, 1).getSimulationParameter()).getBinaryValue());
        assertFalse(((OutputBlock) wd.getBlock(0x1000042, 2)).getBinaryValue());
    }

    /** A diagram for another hardware than the device's: the test ends before the device is asked for values. */
    @Test(timeout = 60000)
    public void diagramForOtherHardwareIsRefused() throws Exception {
        WiringDiagram wd = newDiagram();
        download();
        // The diagram now names other hardware than the device, which still holds the program
        // compiled for LOGO8.
        wd.setHardware(HardwareFactory.getInstance().getHardware(0x81)); // as Tools > Select hardware sets it
        device.state = DataTransfer.TS_RUN;
        startOnlineTest();

        await(() -> message("onlineTestControl.wrongHardware") != null);
        onEdt(() -> message("onlineTestControl.wrongHardware").dispose());
        await(() -> !(editor.tool() instanceof OnlineTestTool));
        assertFalse(device.commands.contains("GetFB"));
    }

    /** The message dialog showing the text of the key. */
    private static Window message(String key) {
        // The key's text in the current language, with the English sentence as the default when
        // the key has no entry; a dialog matches only when its message equals this text.
        Object text = Language.getString(key, "The program in the software differs from the program on the device!");
        for (Window window : Window.getWindows()) {
            // Only showing JDialogs whose first content component is a JOptionPane are taken as
            // message dialogs.
            Container content = window instanceof JDialog && window.isShowing() ? ((JDialog) window).getContentPane() : null;
            Component pane = content != null && content.getComponentCount() > 0 ? content.getComponent(0) : null;
            if (pane instanceof JOptionPane && text.equals(((JOptionPane) pane).getMessage())) {
                return window;
            }
        }
        return null;
    }

    /** Clicks a button of the online test toolbar. */
    private static void press(OnlineTestTool tool, String actionName) throws Exception {
        // The tool owner's actions are registered under the package-qualified name, unlike
        // OnlineTestToolAction, which the editor looks up by its short name.
        onEdt(() -> tool.getActionOwner().getActionFactory().getAction("DE.allevel.ad.pdraw.simulation." + actionName)
                .actionPerformed(new ActionEvent(tool, ActionEvent.ACTION_PERFORMED, "")));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds, then checks the condition once more, so a
        // timeout fails with an AssertionError well inside the 60-second test timeout.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
