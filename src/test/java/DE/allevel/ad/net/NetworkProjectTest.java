/*
 * Drives the running program's network project through its own actions, dialogs and files. The
 * tests cover devices and connections, drops on the Project tab, saving and reopening, line
 * painting and dragging, going online, diagram paste with undo, and the checks on addresses,
 * names, formats and damaged files. Most tests first replace the project through
 * newProjectWithBaseModules, so they share the one NetworkProject and its editor but not their
 * devices. Swing work runs inside onEdt, while steps that open modal dialogs are queued with
 * invokeLater so that the test thread can find and click the dialog. Results that arrive later are
 * polled with 100 ms sleeps up to a fixed bound.
 */
package DE.allevel.ad.net;

import static DE.allevel.ad.logo.app.RunningProgram.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import CH.ifa.draw.figures.ConnectionLineNetHandle;
import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.ProjectFileType;
import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.persistance.SavePolicy;
import DE.allevel.ad.logo.comm.DeviceStandIn;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.action.CreateEthernetConnectionAction;
import DE.allevel.ad.net.action.CopyNetDiagramAction;
import DE.allevel.ad.net.action.GoOfflineAction;
import DE.allevel.ad.net.action.GoOnlineAction;
import DE.allevel.ad.net.action.PasteNetDiagramAction;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.persistence.DeviceNotSupportException;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.net.security.SecuritySaveNetworkProject;
import DE.allevel.ad.net.util.ProjectFileUtil;
import DE.allevel.ad.pdraw.action.SaveDrawingAsAction;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Network projects: devices and connections in a project, a diagram dropped on the Project tab, a
 * project saved to a project file and opened again, and the rules for addresses, names, project
 * formats and damaged files. Needs a display.
 */
public class NetworkProjectTest {

    /** Starts the program unless an earlier test did. */
    @BeforeClass
    public static void startProgram() throws Exception {
        RunningProgram.start("net-home");
    }

    /**
     * A new project with base modules, made as the add-device action makes them: a diagram view
     * with the module's hardware, S7 access on (so that connecting asks nothing). The old project
     * is dropped as when the user discards its changes.
     */
    private static LogoDevice[] newProjectWithBaseModules(int count) throws Exception {
        NetworkProject project = NetworkProject.getInstance();
        // Replacing the project first keeps devices from earlier tests out of the counts; after
        // two devices are made, getInProjectDeviceList().size() is exactly 2.
        project.closeAndCreateProject(project.getNetworkModel());
        LogoDevice[] devices = new LogoDevice[count];
        for (int i = 0; i < count; i++) {
            LogoDrawingView view = (LogoDrawingView) Application.getInstance()
                    .createView(new FupEditorInfo().getEditorClassName(), false);
            // The same Hardware object is given to the editor and to the wiring diagram, so both
            // describe the same module.
            Hardware hardware = HardwareFactory.getInstance().createInstance("Logo8Update2");
            view.getEditor().setHardware(hardware);
            view.drawing().getWiringDiagram().setHardware(hardware);
            view.drawing().getWiringDiagram().getDrawingProperties().setS7Access(true);
            // The array keeps creation order, so callers can treat devices[0] and devices[1] as
            // the first and second device added.
            devices[i] = project.createNewDevice(view, true);
        }
        return devices;
    }

    /**
     * Finds the port figure on the device's drawn figure whose connector is, by identity, the
     * device's first vacant normal connector.
     */
    private static DeviceIfcFigure vacantPortFigure(LogoDevice device) {
        NetworkDrawing drawing = NetworkProject.getInstance().getNetworkDrawingEditor().drawing();
        DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, device);
        for (Object ifc : figure.getIfcFigures()) {
            if (((DeviceIfcFigure) ifc).getDeviceConnector() == device.getFirstVacantNormalConnector()) {
                return (DeviceIfcFigure) ifc;
            }
        }
        // Null when no port figure has that connector.
        return null;
    }

    /** The connection tool's drop: a pair of vacant ports handed to the connect action. */
    private static void connect(LogoDevice client, LogoDevice server) {
        // Marking the client's port as the start makes this side the client; the saved-project
        // test later checks isClient() on the connection of devices[0], which is passed here as
        // client.
        client.getFirstVacantNormalConnector().setStartConnectorFlag(true);
        List<DeviceConnectorPair> pairs = new ArrayList<>();
        pairs.add(new DeviceConnectorPair(vacantPortFigure(client), vacantPortFigure(server), 0));
        ActionManager actions = NetworkProject.getInstance().getNetworkDrawingEditor().getActionManager();
        CreateEthernetConnectionAction connect = (CreateEthernetConnectionAction) actions.getActionFactory()
                .getAction(CreateEthernetConnectionAction.class.getName());
        // The pair list is set on the action instance held by the factory, and only then is the
        // action invoked, because the action reads the list when it runs.
        connect.setDeviceConnectorPairList(pairs);
        actions.invokeAction(connect);
    }

    /**
     * Linear search by exact name over the in-project devices.
     */
    private static EthernetDevice deviceNamed(String name) {
        for (EthernetDevice device : NetworkProject.getInstance().getNetworkModel().getInProjectDeviceList()) {
            if (device.getName().equals(name)) {
                return device;
            }
        }
        // Null when no device has the name; the polling loops treat this as "not loaded yet".
        return null;
    }

    @Test
    public void savedProjectOpensWithSameDevicesIpSettingsAndConnection() throws Exception {
        // A fresh temp folder for each run keeps project files from colliding.
        File projectFile = new File(Files.createTempDirectory("net-project").toFile(), "plant.snp");
        // Holds the first device's generated name and address, taken on the event thread and
        // compared after reload, because only the second device is given a name by the test.
        String[] firstDevice = new String[2];
        onEdt(() -> {
            LogoDevice[] devices = newProjectWithBaseModules(2);
            devices[1].setName("Pump");
            devices[1].getNetworkConfiguration().setIPAddress("127.0.0.20");
            firstDevice[0] = devices[0].getName();
            firstDevice[1] = devices[0].getIpAddress();

            connect(devices[0], devices[1]);
            NetworkProject.getInstance().getNetworkModel().getDrawingProperties().setProjectname("Plant");

            // a project file that exists is saved in place, without the file dialog
            projectFile.createNewFile();
            NetworkProject.getInstance().getNetworkModel().setProjectFile(projectFile);
        });
        // get() yields the outcome of the save as text, and the test expects "true"; the
        // broken-file check then confirms that the written file can be read.
        assertEquals("true", NetworkProject.getInstance().saveProject(false, false).get());
        assertFalse(ProjectFileUtil.isProjectFileBroken(projectFile));

        // The load is only started here, so the loop below polls for up to 100 × 100 ms = 10 s
        // until the reloaded "Pump" device is found.
        onEdt(() -> Application.getInstance().loadDocument(projectFile, false));
        for (int i = 0; i < 100 && deviceNamed("Pump") == null; i++) {
            Thread.sleep(100);
        }
        onEdt(() -> {
            NetworkModel model = NetworkProject.getInstance().getNetworkModel();
            assertEquals(2, model.getInProjectDeviceList().size());
            assertEquals("Plant", model.getDrawingProperties().getProjectname());
            EthernetDevice first = deviceNamed(firstDevice[0]);
            EthernetDevice pump = deviceNamed("Pump");
            assertEquals(firstDevice[1], first.getIpAddress());
            assertEquals("127.0.0.20", pump.getIpAddress());
            // The mask was never set, so this is the value the device was created with, kept
            // through save and load.
            assertEquals("255.255.255.0", pump.getMskAddress());

            // the connection line is drawn between the two devices' ports
            int lines = 0;
            FigureEnumeration figures = NetworkProject.getInstance().getNetworkDrawingEditor().drawing().figures();
            while (figures.hasMoreElements()) {
                Figure figure = figures.nextFigure();
                // Only connection lines are counted; device and port figures in the drawing are
                // skipped.
                if (figure instanceof FixedElbowConnectionNet) {
                    ConnectionFigure line = (ConnectionFigure) figure;
                    // The owner of each line end is a port figure, and its connector's owner must
                    // be the very device object found by name. This ties the line to the reloaded
                    // devices and keeps the client at the start.
                    assertSame(first, ((DeviceIfcFigure) line.start().owner()).getDeviceConnector().getOwner());
                    assertSame(pump, ((DeviceIfcFigure) line.end().owner()).getDeviceConnector().getOwner());
                    lines++;
                }
            }
            assertEquals(1, lines);

            // and the device's program holds the connection to the pump once it is opened
            assertTrue(LoadNetworkDiagramUtil.loadLogoDeviceDiagram(first));
            List<EthernetConnection> connections = first.getNetworkConfiguration().getEthernetConnections();
            assertEquals(1, connections.size());
            assertSame(pump, connections.get(0).getRemoteDevice());
            assertTrue(connections.get(0).isClient());
        });
    }

    /** A diagram file or its path dropped on the Project tab becomes a device, and the drag source hears that the drop succeeded. */
    @Test
    public void diagramDroppedOnTheProjectTabCompletesTheDrop() throws Exception {
        File diagram = new File(Files.createTempDirectory("net-drop").toFile(), "pump.lsc");
        List<Boolean> completed = new ArrayList<>();
        onEdt(() -> {
            // With zero modules the helper only replaces the project, so after both drops the
            // device count is exactly 2.
            newProjectWithBaseModules(0);
            Application app = Application.getInstance();
            View view = app.createView(new FupEditorInfo().getEditorClassName(), false);
            ((LogoDrawing) view.getModel()).getWiringDiagram().setHardware(HardwareFactory.getInstance().getHardware(0x84));
            app.addDocument(view);
            // 0 is the result that saveDocument is expected to return. The view is then closed, so
            // the diagram reaches the project only through the file.
            assertEquals(0, app.saveDocument(view, diagram, true));
            app.closeView(view, SavePolicy.QUERY, "Diagrams");

            // The Project tab is located by its localized title, with "Project" as the fallback,
            // and each drop lands at the centre of its tab bounds.
            JTabbedPane tabs = RunningProgram.find((Component) app.getWindowManager().getToolbarPanel("Standard"), JTabbedPane.class, null);
            Rectangle projectTab = tabs.getBoundsAt(tabs.indexOfTab(Language.getString("tab.project.title", "Project")));
            Point center = new Point((int) projectTab.getCenterX(), (int) projectTab.getCenterY());
            // The same file is dropped twice, once as a file list and once as its path text. Each
            // drop must make a device of its own.
            drop(tabs.getDropTarget(), center, DataFlavor.javaFileListFlavor, List.of(diagram), completed);
            drop(tabs.getDropTarget(), center, DataFlavor.stringFlavor, diagram.getPath(), completed);
        });
        // The count is read in a separate event-thread task, queued after the task that performed
        // the drops.
        onEdt(() -> assertEquals(2, NetworkProject.getInstance().getNetworkModel().getInProjectDeviceList().size()));
        // Each drop must call dropComplete(true) once, so the list holds exactly two true entries.
        assertEquals(List.of(true, true), completed);
    }

    /** Drops data of one flavor as another program does: the data can be read only after acceptDrop. */
    private static void drop(DropTarget target, Point point, DataFlavor flavor, Object data, List<Boolean> completed) {
        // The event overrides just the calls the drop handler makes, and uses ACTION_COPY both as
        // the drop action and as the source's allowed actions.
        target.drop(new DropTargetDropEvent(target.getDropTargetContext(), point, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            // Set by acceptDrop. Until then getTransferData throws, so a handler that reads the
            // data before accepting the drop fails the test.
            boolean accepted;

            @Override
            public void acceptDrop(int dropAction) {
                accepted = true;
                super.acceptDrop(dropAction);
            }

            @Override
            public Transferable getTransferable() {
                return new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] { flavor };
                    }

                    public boolean isDataFlavorSupported(DataFlavor other) {
                        return flavor.equals(other);
                    }

                    public Object getTransferData(DataFlavor other) {
                        if (!accepted) {
                            throw new InvalidDnDOperationException("No drop current");
                        }
                        return data;
                    }
                };
            }

            @Override
            public void dropComplete(boolean success) {
                // Each success flag is recorded in the shared list in place of a real drag source.
                completed.add(success);
            }
        });
    }

    @Test
    public void saveAsWritesTheProjectUnderANewName() throws Exception {
        File dir = Files.createTempDirectory("net-save-as").toFile();
        File first = new File(dir, "plant.snp");
        onEdt(() -> {
            newProjectWithBaseModules(1)[0].setName("Tank");
            first.createNewFile();
            NetworkProject.getInstance().getNetworkModel().setProjectFile(first);
        });
        // The first save writes plant.snp in place, which gives Save As an existing file that it
        // must leave intact.
        assertEquals("true", NetworkProject.getInstance().saveProject(false, false).get());

        // File > Save as in the Project tab, and a new name in its file dialog
        ActionManager actions = NetworkProject.getInstance().getNetworkDrawingEditor().getActionManager();
        // Queued with invokeLater because Save As opens a modal file dialog; inside onEdt the call
        // would not return until the dialog closed.
        SwingUtilities.invokeLater(() -> actions.invokeAction(actions.getActionFactory().getAction(SaveDrawingAsAction.class.getName())));
        // The chooser is pulled out of the window titled "Save As".
        JFileChooser chooser = RunningProgram.find(RunningProgram.dialog("Save As"), JFileChooser.class, null);
        onEdt(() -> {
            // The chosen name has no extension, and the test expects the saved file as plant2.snp.
            chooser.setSelectedFile(new File(dir, "plant2"));
            chooser.approveSelection();
        });
        File second = new File(dir, "plant2.snp");
        // Polls up to 10 s for the new file, then waits a further second so that writing can
        // finish after the file first appears.
        for (int i = 0; i < 100 && !second.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        assertFalse(ProjectFileUtil.isProjectFileBroken(second));
        // The original file must still read as a whole project after Save As.
        assertFalse(ProjectFileUtil.isProjectFileBroken(first));

        // An empty project first, so the loaded "Tank" is the only device and the project file can
        // only have been set by the load.
        onEdt(() -> newProjectWithBaseModules(0));
        onEdt(() -> Application.getInstance().loadDocument(second, false));
        for (int i = 0; i < 100 && deviceNamed("Tank") == null; i++) {
            Thread.sleep(100);
        }
        // After the load the model points at plant2.snp, the name given in the dialog.
        assertEquals(second, NetworkProject.getInstance().getNetworkModel().getProjectFile());
        assertEquals(1, NetworkProject.getInstance().getNetworkModel().getInProjectDeviceList().size());
    }

    /** Exit, Yes to saving, and the project file cannot be written: the program stays open with the project. */
    @Test
    public void exitWhenTheSaveFailsKeepsTheProject() throws Exception {
        // A folder named plant.snp makes writing the project file fail while the path still
        // exists.
        File folder = Files.createDirectory(Files.createTempDirectory("net-exit").resolve("plant.snp")).toFile();
        NetworkModel[] model = new NetworkModel[1];
        onEdt(() -> {
            newProjectWithBaseModules(1)[0].getDrawing().setModified(true); // as the add-device action leaves it
            model[0] = NetworkProject.getInstance().getNetworkModel();
            model[0].setProjectFile(folder); // the project file has become a folder
        });
        Integer[] result = new Integer[1];
        // closeProject shows modal dialogs, so it runs later on the event thread, and result[0]
        // stays null until it returns.
        SwingUtilities.invokeLater(() -> result[0] = NetworkProject.getInstance().closeProject(true)); // as exit does
        // The save question, titled with the program's name, is answered Yes; the error message,
        // titled like the main window, is then dismissed with OK.
        RunningProgram.click(RunningProgram.dialog(ApplicationUtil.getName()), "Yes");
        // the "Error saving file" message
        RunningProgram.click(RunningProgram.dialog(Application.getInstance().getApplicationSurface().getWindow().getTitle()), "OK");
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(100);
        }
        // The failed save must turn into CANCEL_OPTION. The same model must stay loaded and still
        // be marked modified, so nothing is lost.
        assertEquals(Integer.valueOf(JOptionPane.CANCEL_OPTION), result[0]);
        onEdt(() -> {
            assertSame(model[0], NetworkProject.getInstance().getNetworkModel());
            assertTrue(NetworkProject.getInstance().isProjectModified());
        });
    }

    /** Two connected devices, the second a row down and a column to the right, as the device drag moves it. */
    private static NetworkDrawingEditor connectedDevicesApart() throws Exception {
        LogoDevice[] devices = newProjectWithBaseModules(2);
        connect(devices[0], devices[1]);
        NetworkDrawingEditor editor = NetworkProject.getInstance().getNetworkDrawingEditor();
        // Moving the second device figure by 230 × 175 puts it in another row and column, so the
        // line between the two devices cannot be straight.
        NetworkProject.getInstance().getDeviceFigureByEthernetDevice(editor.drawing(), devices[1])
                .getConstraint().move(new Dimension(230, 175));
        return editor;
    }

    /** A connection between devices in different rows and columns is painted, and painting asks for no new paint. */
    @Test
    public void networkViewPaintsWithoutAskingForAnotherPaint() throws Exception {
        onEdt(() -> {
            NetworkDrawingEditor editor = connectedDevicesApart();
            // The view is given a size before it paints, and a 1000 × 600 image supplies a surface
            // of the same size.
            editor.view().setSize(1000, 600);
            Graphics graphics = new BufferedImage(1000, 600, BufferedImage.TYPE_INT_RGB).getGraphics();
            editor.view().paint(graphics); // the first paint lays the lines out
            int[] updates = new int[1];
            // Counts every change notice the drawing sends during the second paint; any notice
            // would mean that painting changed figures and asked for another paint.
            Observer counter = (figure, damage) -> updates[0]++;
            editor.drawing().addObserver(counter);
            editor.view().paint(graphics);
            // The counter is removed before the assert, so the shared drawing does not keep it.
            editor.drawing().deleteObserver(counter);
            assertEquals(0, updates[0]);
        });
    }

    /** The middle segment of a line, dragged onto a device and released, is pushed off it and stays upright. */
    @Test
    public void draggedSegmentStaysUpright() throws Exception {
        onEdt(() -> {
            NetworkDrawingEditor editor = connectedDevicesApart();
            // One connection was made, so the loop finds exactly one line.
            FixedElbowConnectionNet line = null;
            for (FigureEnumeration figures = editor.drawing().figures(); figures.hasMoreElements();) {
                Figure figure = figures.nextFigure();
                if (figure instanceof FixedElbowConnectionNet) {
                    line = (FixedElbowConnectionNet) figure;
                }
            }
            // Laying the line out first creates its elbow points, so indices 2 and 3 exist.
            line.layoutConnection();
            // the vertical segment's handle dragged to x 100, over the first device
            line.setPointAt(new Point(100, line.pointAt(2).y), 2);
            line.setPointAt(new Point(100, line.pointAt(3).y), 3);
            // invokeEnd finishes the drag of handle 2 at x 100. The handle must push the segment
            // off the device while both of its points keep one x, so that the segment stays
            // vertical.
            new ConnectionLineNetHandle(line, 2).invokeEnd(100, 0, 100, 0, editor.view());
            assertEquals(line.pointAt(2).x, line.pointAt(3).x);
        });
    }

    /** Go online: the device that the stand-in stands in for answers the scan; a device that is not there does not. */
    @Test
    public void goOnlineShowsWhichDevicesAnswer() throws Exception {
        // The scan is sent to the loopback address, so it reaches the DeviceStandIn on this
        // machine.
        System.setProperty("broadcast.address", "127.0.0.1");
        // try-with-resources closes the DeviceStandIn after going offline, even when an assert
        // fails.
        try (DeviceStandIn standIn = new DeviceStandIn(0x83, 0)) {
            standIn.answerScan();
            DeviceFigure[] figures = new DeviceFigure[2];
            ActionManager actions = NetworkProject.getInstance().getNetworkDrawingEditor().getActionManager();
            onEdt(() -> {
                LogoDevice[] devices = newProjectWithBaseModules(2);
                devices[0].getNetworkConfiguration().setIPAddress("127.0.0.1");
                devices[1].getNetworkConfiguration().setIPAddress("127.0.0.20");
                for (int i = 0; i < 2; i++) {
                    figures[i] = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                            NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), devices[i]);
                }
                GoOnlineAction online = (GoOnlineAction) actions.getActionFactory().getAction(GoOnlineAction.class.getName());
                online.setSelected(true); // as the toolbar's toggle button does before the action runs
                actions.invokeAction(online);
            });
            // Polls up to 300 × 100 ms = 30 s until device 0 shows LINK_NORMAL_STATUS and device 1
            // shows LINK_UNKNOWN_STATUS; the asserts then report whichever state did not arrive.
            for (int i = 0; i < 300 && (figures[0].getLinkStatus() != DeviceFigure.DeviceLinkStatus.LINK_NORMAL_STATUS
                    || figures[1].getLinkStatus() != DeviceFigure.DeviceLinkStatus.LINK_UNKNOWN_STATUS); i++) {
                Thread.sleep(100);
            }
            assertEquals(DeviceFigure.DeviceLinkStatus.LINK_NORMAL_STATUS, figures[0].getLinkStatus());
            assertEquals(DeviceFigure.DeviceLinkStatus.LINK_UNKNOWN_STATUS, figures[1].getLinkStatus());
            // Online mode is turned off again in the same order as it was turned on: select the
            // action, then invoke it.
            onEdt(() -> {
                GoOfflineAction offline = (GoOfflineAction) actions.getActionFactory().getAction(GoOfflineAction.class.getName());
                offline.setSelected(true);
                actions.invokeAction(offline);
            });
        }
    }

    /**
     * Paste on a device's opened diagram, from another device's diagram: closing the question
     * pastes nothing, Continue pastes, and Undo with Continue brings the old diagram back.
     */
    @Test
    public void pastedDiagramNeedsContinueAndUndoRestoresIt() throws Exception {
        LogoDevice[] devices = new LogoDevice[2];
        LogoDrawing[] before = new LogoDrawing[1];
        // arraycopy moves the new devices out of the lambda into the effectively final array that
        // later steps read.
        onEdt(() -> System.arraycopy(newProjectWithBaseModules(2), 0, devices, 0, 2));
        ActionManager actions = NetworkProject.getInstance().getNetworkDrawingEditor().getActionManager();
        onEdt(() -> {
            NetworkProjectTreeTool treeTool = NetworkProject.getInstance().getNetworkProjectTreeTool();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeTool.getNetworkProjectTree().getModel().getRoot();
            // Copy on the first device's diagram node, then select the second's: the nodes hold
            // the drawings, as once their diagrams are opened.
            for (LogoDevice device : devices) {
                // Refreshing the device's tree node builds the child nodes, whose last child is
                // the diagram node selected below.
                treeTool.updateNetworkProjectTreeNode(device);
                for (int i = 0; i < root.getChildCount(); i++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
                    if (node.getUserObject() == device) {
                        // The copy and paste actions act on the tree's current selection, so the
                        // diagram node of each device in turn is selected.
                        treeTool.getNetworkProjectTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode) node.getLastChild()).getPath()));
                    }
                }
                if (device == devices[0]) {
                    // Copy runs while the first device's diagram node is selected; the loop then
                    // leaves the second device's node selected for the paste.
                    actions.invokeAction(actions.getActionFactory().getAction(CopyNetDiagramAction.class.getName()));
                }
            }
            // The drawing before any paste, compared by identity in later steps.
            before[0] = devices[1].getDrawing();
        });
        LogoAction paste = actions.getActionFactory().getAction(PasteNetDiagramAction.class.getName());
        // Queued with invokeLater because paste first asks a modal question.
        SwingUtilities.invokeLater(() -> actions.invokeAction(paste));
        Dialog question = RunningProgram.dialog("Paste diagram...");
        // Closing the question window must count as a refusal and leave the same drawing object in
        // place.
        onEdt(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
        onEdt(() -> assertSame(before[0], devices[1].getDrawing()));

        SwingUtilities.invokeLater(() -> actions.invokeAction(paste));
        RunningProgram.click(RunningProgram.dialog("Paste diagram..."), "Continue...");
        // Continue replaces the device's drawing with a new object.
        onEdt(() -> assertFalse(before[0] == devices[1].getDrawing()));
        // Undo also asks first, through "Restore diagram...", and Continue there must bring back
        // the very drawing held before the paste.
        SwingUtilities.invokeLater(actions::undo);
        RunningProgram.click(RunningProgram.dialog("Restore diagram..."), "Continue...");
        onEdt(() -> assertSame(before[0], devices[1].getDrawing()));
    }

    @Test
    public void addressInUseIsReportedAndNewAddressesAvoidIt() throws Exception {
        onEdt(() -> {
            LogoDevice[] devices = newProjectWithBaseModules(2);
            String firstIp = devices[0].getIpAddress();
            String secondIp = devices[1].getIpAddress();
            // Each new device receives its own address.
            assertFalse(firstIp.equals(secondIp));
            // the add-device action refuses an address that findDeviceByIp finds
            assertSame(devices[0], NetworkProject.getInstance().findDeviceByIp(firstIp));
            // the settings dialogs: another device's address is taken, the device's own is not
            assertFalse(DeviceIpAddrUtil.isIpAddressValid(firstIp, secondIp));
            // The second argument is the address the device already holds. An address equal to it
            // is allowed: (secondIp, secondIp) is true, while (firstIp, secondIp) is false because
            // device 0 holds firstIp.
            assertTrue(DeviceIpAddrUtil.isIpAddressValid(secondIp, secondIp));
            // an address given up by a device is free again
            devices[1].getNetworkConfiguration().setIPAddress("127.0.0.50");
            assertTrue(DeviceIpAddrUtil.isIpAddressValid(secondIp, firstIp));
            assertEquals(null, NetworkProject.getInstance().findDeviceByIp(secondIp));
        });
    }

    @Test
    public void deviceNameInUseIsRefused() throws Exception {
        onEdt(() -> {
            LogoDevice device = newProjectWithBaseModules(1)[0];
            String oldName = device.getName();
            // checkDeviceName is given no device to exclude, so a name already in use is refused
            // even when checked for the device that holds it.
            assertEquals(DeviceNameUtil.ERROR_CODE_DUPLICATED, DeviceNameUtil.checkDeviceName(oldName));
            device.setName("Tank");
            assertEquals(DeviceNameUtil.ERROR_CODE_DUPLICATED, DeviceNameUtil.checkDeviceName("Tank"));
            // After the rename the old name is free again.
            assertEquals(DeviceNameUtil.SUCCESS_CODE, DeviceNameUtil.checkDeviceName(oldName));
            assertEquals(DeviceNameUtil.ERROR_CODE_EMPTY_NAME, DeviceNameUtil.checkDeviceName(""));
            // A 45-character name gives ERROR_CODE_INVALID_LEN.
            assertEquals(DeviceNameUtil.ERROR_CODE_INVALID_LEN,
                    DeviceNameUtil.checkDeviceName("A name much longer than thirty-two characters"));
        });
    }

    /** The copy of a text display that the upload keeps for undo has host addresses of its own. */
    @Test
    public void textDisplayCopyKeepsItsOwnHostAddresses() {
        LogoTDEDevice display = new LogoTDEDevice();
        display.getHostIPSetting().setHostIP("127.0.0.5");
        display.createDeepCopy().getHostIPSetting().setHostIP("127.0.0.9");
        assertEquals("[127.0.0.5]", display.getHostIPSetting().getAvailableHostIPList().toString());
    }

    @Test
    public void olderProjectFormatsRefuseNewerDevices() throws Exception {
        onEdt(() -> {
            newProjectWithBaseModules(1);
            File xml = Files.createTempFile("net-format", ".xml").toFile();
            NetworkProjectXMLHandlerProxy proxy = new NetworkProjectXMLHandlerProxy();
            NetworkDrawingEditor editor = NetworkProject.getInstance().getNetworkDrawingEditor();
            // Both older format versions must throw DeviceNotSupportException for the project's
            // device; a version that writes the file without the exception fails the test.
            for (String version : new String[] { ProjectFileType.LSC8_PROJECT_VERSION, ProjectFileType.LSC81_PROJECT_VERSION }) {
                try {
                    proxy.storeNetworkProject(editor, version, xml.getPath());
                    fail(version + " accepted a device it cannot hold");
                } catch (DeviceNotSupportException expected) {
                    // the save worker offers "save as" with the newer format
                }
            }
        });
    }

    @Test
    public void damagedProjectFilesAreReportedBroken() throws Exception {
        File dir = Files.createTempDirectory("net-damaged").toFile();
        File xml = new File(dir, "plant.xml");
        // A minimal XML project description is the only file put into the project file.
        Files.write(xml.toPath(), "<Project/>".getBytes("UTF-8"));
        List<File> files = new ArrayList<>();
        files.add(xml);
        File snp = new File(dir, "plant.snp");
        onEdt(() -> {
            NetworkModel model = NetworkProject.getInstance().getNetworkModel();
            // The listed files are saved into plant.snp in the latest format, and the result must
            // first pass the broken-file check.
            new SecuritySaveNetworkProject()
                    .saveProject(files, new ProjectFile(ProjectFileType.LATEST_PROJECT_VERSION, snp), model);
        });
        assertFalse(ProjectFileUtil.isProjectFileBroken(snp));

        // one changed byte in the encrypted body
        byte[] data = Files.readAllBytes(snp.toPath());
        // Flipping the lowest bit of the last byte is enough for the check to report damage.
        data[data.length - 1] ^= 1;
        Files.write(snp.toPath(), data);
        assertTrue(ProjectFileUtil.isProjectFileBroken(snp));

        // an archive that holds no project description
        File mnp = new File(dir, "empty.mnp");
        // An archive with one empty readme.txt entry and no project description inside.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mnp))) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
        }
        assertTrue(ProjectFileUtil.isProjectFileBroken(mnp));

        // a file cut off before its header
        File empty = new File(dir, "cut.snp");
        // A zero-length file has no header to read.
        empty.createNewFile();
        assertTrue(ProjectFileUtil.isProjectFileBroken(empty));
    }
}
