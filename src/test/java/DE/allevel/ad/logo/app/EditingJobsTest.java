/*
 * Drives editing, file, properties and window jobs against the running application, mostly as the
 * menus would. Most tests open a diagram through the FbdSaveLoadTest helpers, run an action
 * through the editor's ActionManager or build a page such as StatisticPanel or IOStatusPanel
 * directly, check the model, and end with close. Swing work runs on the event thread through
 * onEdt. When the steps open modal dialogs, answering wraps them with a Swing Timer that acts as
 * the user: it records the text of each message and clicks OK on other dialogs. One started
 * program is shared as app, and the tests that change global properties or the window split put
 * them back.
 */
package DE.allevel.ad.logo.app;

import static DE.allevel.ad.logo.app.FbdSaveLoadTest.connect;
import static DE.allevel.ad.logo.app.FbdSaveLoadTest.inStub;
import static DE.allevel.ad.logo.app.FbdSaveLoadTest.insert;
import static DE.allevel.ad.logo.app.FbdSaveLoadTest.newDiagram;
import static DE.allevel.ad.logo.app.FbdSaveLoadTest.outStub;
import static DE.allevel.ad.logo.app.FbdSaveLoadTest.wiringDiagram;
import static DE.allevel.ad.logo.app.RunningProgram.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.kop.app.KopEditorInfo;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.ChangeToViewAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.persistance.SavePolicy;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DeviceStandIn;
import DE.allevel.ad.logo.dialog.BlockSelectionPanel;
import DE.allevel.ad.logo.dialog.IOStatusPanel;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.dialog.StatisticPanel;
import DE.allevel.ad.logo.dialog.comp.TableSorter;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.panel.ParameterPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.action.InsertCommentAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.TreeImageBlockTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.Position;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing, properties, file and window jobs as the menus run them: Edit › Undo after Delete,
 * Edit › Cut connections automatically, the Format menu, the astronomical clock's block properties,
 * the statistics page of File › Properties, its offline edits confirmed from the online tab, the
 * I/O status page's log file and rows, File › Save as a device image (.bin) opened again, the
 * Window menu, and wires drawn in a ladder diagram. A user thread answers the dialogs that they
 * open. Needs a display.
 */
public class EditingJobsTest {

    /**
     * The one Application instance shared by every test. It is set after the program starts and
     * used by close, by saving and loading, and by the window tests.
     */
    private static Application app;

    @BeforeClass
    public static void startProgram() throws Exception {
        // Starts the program the same way FbdSaveLoadTest does, since this class also uses that
        // class's newDiagram, insert and connect helpers.
        FbdSaveLoadTest.startProgram();
        app = Application.getInstance();
    }

    /** Undo after Delete brings the block back on a new diagram, whose hardware has no message texts. */
    @Test
    public void undoAfterDeleteBringsTheBlockBack() throws Exception {
        onEdt(() -> {
            View view = newDiagram();
            LogoComfort editor = (LogoComfort) view.getEditor();
            BlockFigure and = insert(editor, "AndBlock", 100, 100);
            ActionManager actions = editor.getActionManager();
            // The delete action works on the selection, so the block is selected first. The
            // assertion requires invokeAction to report that the action ran.
            editor.view().addToSelection(and);
            assertTrue(actions.invokeAction(actions.getActionFactory().getAction("DeleteFiguresAction")));
            assertEquals(0, wiringDiagram(view).getBlocks().size());
            // Undo must restore both the same model block and the same figure in the drawing, not
            // copies of them.
            actions.undo();
            assertEquals(List.of(and.getBlock()), wiringDiagram(view).getBlocks());
            assertTrue(((LogoDrawing) view.getModel()).getFigures().contains(and));
            close(view);
        });
    }

    /** A key that only a group of the block catalog starts with ("b", Basic functions) selects nothing. */
    @Test
    public void keyMatchingOnlyACatalogGroupSelectsNoBlock() throws Exception {
        onEdt(() -> {
            View view = newDiagram();
            LogoComfort editor = (LogoComfort) view.getEditor();
            TreeImageBlockTool tool = editor.getTreeImageBlockTool();
            // The selection is cleared first, so a null selection path afterwards can only mean
            // that the key selected nothing.
            tool.getBlockTree().clearSelection();
            // The same 'b' press is passed as the event, as its key code, and with the view it
            // came from.
            tool.keyDown(new KeyEvent((Component) editor.view(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_B, 'b'),
                    KeyEvent.VK_B, editor.view());
            assertNull(tool.getBlockTree().getSelectionPath());
            close(view);
        });
    }

    /** Edit › Go to block: a bracket typed into the name filter is matched as itself, and no block has one. */
    @Test
    public void goToBlockFilterTakesABracketAsText() throws Exception {
        onEdt(() -> {
            View view = newDiagram();
            insert((LogoComfort) view.getEditor(), "AndBlock", 100, 100);
            BlockSelectionPanel panel = new BlockSelectionPanel(wiringDiagram(view).getBlocks(), (LogoDrawing) view.getModel());
            // The bracket goes into the panel's first text field. A root with no children shows
            // that no block name matched, although the diagram holds an AND block.
            RunningProgram.find(panel, JTextField.class, null).setText("(");
            JTree tree = RunningProgram.find(panel, JTree.class, null);
            assertEquals(0, tree.getModel().getChildCount(tree.getModel().getRoot()));
            close(view);
        });
    }

    /** Copy and Paste of a message text on a new diagram, whose hardware has no message texts limit. */
    @Test
    public void messageTextIsCopiedAndPasted() throws Exception {
        // The answer adds nothing before OK. Any message dialog raised by Copy or Paste is
        // recorded, which makes the final check on the list fail.
        List<String> messages = answering(dialog -> { }, () -> {
            View view = newDiagram();
            LogoComfort editor = (LogoComfort) view.getEditor();
            editor.view().addToSelection(insert(editor, "MessageBlock", 100, 100));
            assertTrue(invoke(editor, "CopyAction"));
            assertTrue(invoke(editor, "PasteAction"));
            // Paste must add a second message block next to the copied one.
            assertEquals(2, wiringDiagram(view).getBlocks().size());
            close(view);
        });
        assertEquals("[]", messages.toString());
    }

    /** Tools › Select hardware: a move between two six-line devices keeps six-line message texts. */
    @Test
    public void sixLineMessagesStayOnAnotherSixLineHardware() throws Exception {
        // The dialog's tree is searched by prefix (JTree.getNextMatch) for the name of hardware
        // 0x84, and that node is selected before OK.
        String other = HardwareFactory.getInstance().getHardware(0x84).toString();
        answering(dialog -> {
            JTree tree = RunningProgram.find(dialog, JTree.class, null);
            tree.setSelectionPath(tree.getNextMatch(other, 0, Position.Bias.Forward));
        }, () -> {
            View view = newDiagram();
            // The diagram starts on 0x83, so the action moves it from 0x83 to 0x84. After the
            // move, the message setting must still report 6 lines.
            wiringDiagram(view).setHardware(HardwareFactory.getInstance().getHardware(0x83));
            assertTrue(invoke((LogoComfort) view.getEditor(), "SelectLogoAction"));
            assertEquals(0x84, wiringDiagram(view).getHardware().getID());
            assertEquals(6, wiringDiagram(view).getMessageGlobalInfo().getLineSetting());
            close(view);
        });
    }

    /** Two red warnings in a row leave the status line with its own text once their time is up. */
    @Test
    public void secondWarningLeavesNoStaleMessage() throws Exception {
        // A one-element array carries the view from the first event-thread run to the second,
        // since a lambda can only capture effectively final locals.
        View[] view = new View[1];
        onEdt(() -> {
            view[0] = newDiagram();
            StatusLine line = view[0].getEditor().getStatusLine();
            line.setText("Ready");
            // Two 100 ms messages are set back to back. The 600 ms sleep runs off the event
            // thread, so both timers can expire. The line must then show "Ready" again, not
            // "first" left over from the first message.
            line.setTemporaryMessage("first", 100, Color.red);
            line.setTemporaryMessage("second", 100, Color.red);
        });
        Thread.sleep(600);
        onEdt(() -> {
            assertEquals("Ready", view[0].getEditor().getStatusLine().getText());
            close(view[0]);
        });
    }

    /** The statistics page lists the diagram's history under the look and feel's centred table header. */
    @Test
    public void statisticsPageListsTheHistory() throws Exception {
        onEdt(() -> {
            View view = newDiagram();
            WiringDiagram wd = wiringDiagram(view);
            // The page reads the diagram's own drawing properties. After loadFieldContents the
            // table must have one row for each history entry.
            StatisticPanel page = new StatisticPanel(wd.getDrawingProperties());
            page.loadFieldContents();
            JTable table = RunningProgram.find(page, JTable.class, null);
            assertEquals(wd.getDrawingProperties().getDrawingHistory().size(), table.getRowCount());
            // The header renderer is cast to DefaultTableCellRenderer to read its alignment, which
            // must be centred.
            assertEquals(SwingConstants.CENTER,
                    ((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer()).getHorizontalAlignment());
            close(view);
        });
    }

    /** Delete on the statistics page, with the history sorted by user from z to a, removes the rows selected. */
    @Test
    public void statisticsPageDeletesTheSortedRowsSelected() throws Exception {
        onEdt(() -> {
            DrawingProperties properties = new DrawingProperties();
            List<DrawingHistoryEntry> history = new ArrayList<>();
            // Five entries with users a to e, stored in that order.
            for (String user : new String[] {"a", "b", "c", "d", "e"}) {
                DrawingHistoryEntry entry = new DrawingHistoryEntry();
                entry.setUser(user);
                history.add(entry);
            }
            properties.setDrawingHistory(history);
            StatisticPanel page = new StatisticPanel(properties);
            page.loadFieldContents();
            JTable table = RunningProgram.find(page, JTable.class, null);
            ((TableSorter) table.getModel()).sortByColumn(2, false);
            table.setRowSelectionInterval(1, 2);
            // Delete is reached through the page's key binding for the Delete key, as a key press
            // would reach it.
            page.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)).actionPerformed(null);
            assertTrue(page.checkChanged());
            // The deletion reaches the DrawingProperties only once storeFieldContents writes the
            // page back.
            page.storeFieldContents();
            StringBuilder kept = new StringBuilder();
            for (Object entry : properties.getDrawingHistory()) {
                kept.append(((DrawingHistoryEntry) entry).getUser());
            }
            assertEquals("abe", kept.toString());
        });
    }

    /** File › Properties confirmed from the online tab stores the program name typed on the offline General page. */
    @Test
    public void propertiesConfirmedFromTheOnlineTabStoreTheOfflineEdits() throws Exception {
        onEdt(() -> {
            View view = newDiagram();
            WiringDiagram wd = wiringDiagram(view);
            wd.setHardware(HardwareFactory.getInstance().getHardware(0x84));
            LogoSettingPanel dialog = new LogoSettingPanel((LogoDrawing) view.getModel());
            // Opens the dialog on the offline General page, where the program name field is.
            dialog.setOfflineSetting(LogoSettingPanel.TREENODE_OFFLINE_GENERAL);
            // Breadth-first search through the component tree: the head is popped and its children
            // go to the back, until the head is exactly a LengthRestrictedJTextField. getClass is
            // compared, so subclasses don't match. The first match in this order is the program
            // name field.
            Deque<Component> todo = new ArrayDeque<>(List.of(dialog));
            while (todo.peek().getClass() != LengthRestrictedJTextField.class) {
                Component c = todo.pop();
                todo.addAll(List.of(c instanceof Container ? ((Container) c).getComponents() : new Component[0]));
            }
            ((JTextField) todo.peek()).setText("Pump7");
            // Switching to tab 1, the online tab, before confirming: the name typed on the offline
            // page must still pass the checks and be stored.
            RunningProgram.find(dialog, JTabbedPane.class, null).setSelectedIndex(1);
            assertTrue(dialog.checkChanged() && dialog.checkFieldContents());
            dialog.storeFieldContents();
            assertEquals("Pump7", wd.getDrawingProperties().getProgramName());
            close(view);
        });
    }

    /** The astronomical clock's parameter page stores the city chosen, and shows it again when it opens anew. */
    @Test
    public void astronomicalClockPageStoresTheLocation() throws Exception {
        onEdt(() -> {
            View view = newDiagram();
            AstronomicalClockParameter parameter = (AstronomicalClockParameter)
                    insert((LogoComfort) view.getEditor(), "AstronomicalClockBlock", 100, 100).getBlock().getParameter();
            // The first page that the astronomical clock parameter returns holds the location
            // combo box.
            ParameterPanel page = (ParameterPanel) parameter.getPanels(false).get(0);
            page.loadFieldContents();
            // Choosing "Berlin" must store the city together with the longitude, latitude and time
            // zone that go with it, as the next assertion joins them.
            RunningProgram.find(page, JComboBox.class, null).setSelectedItem("Berlin");
            assertTrue(page.checkChanged() && page.checkFieldContents());
            page.storeFieldContents();
            assertEquals("Berlin E13\u00B024'41\" N52\u00B031'24\" 1", parameter.getCity() + " " + parameter.getLongitude()
                    + " " + parameter.getLatitude() + " " + parameter.getTimeZone().getCurrentValue());
            // A newly built page, loaded again, must show Berlin and report no change, so the
            // stored values read back as what the page shows.
            ParameterPanel reopened = (ParameterPanel) parameter.getPanels(false).get(0);
            reopened.loadFieldContents();
            assertEquals("Berlin", RunningProgram.find(reopened, JComboBox.class, null).getSelectedItem());
            assertFalse(reopened.checkChanged());
            close(view);
        });
    }

    /** On a device that shows the gain unscaled, the analog comparator's page stores the gain shown for no sensor. */
    @Test
    public void analogComparatorPageStoresTheGainShown() throws Exception {
        onEdt(() -> {
            View view = newDiagram();
            // The hardware is set before the block is inserted, so the parameter page is built for
            // device 0x20.
            wiringDiagram(view).setHardware(HardwareFactory.getInstance().getHardware(0x20));
            Analog parameter = (Analog) insert((LogoComfort) view.getEditor(), "AnalogComparatorBlock", 100, 100).getBlock().getParameter();
            ParameterPanel page = (ParameterPanel) parameter.getPanels(false).get(0);
            page.loadFieldContents();
            JComboBox<?> sensors = RunningProgram.find(page, JComboBox.class, null);
            // The last entry of the sensor list is chosen. Stored, this gives the sensor noSensor
            // with a gain of 100.
            sensors.setSelectedIndex(sensors.getItemCount() - 1);
            assertTrue(page.checkChanged() && page.checkFieldContents());
            page.storeFieldContents();
            assertEquals("noSensor 100", parameter.getMeasurement().getSensor() + " " + parameter.getGain());
            close(view);
        });
    }

    /** A log file removed on the I/O status page is stored as no log file, not as the text shown in its place. */
    @Test
    public void ioStatusPageStoresARemovedLogFileAsNone() throws Exception {
        onEdt(() -> {
            IOStatusPanel page = new IOStatusPanel();
            // The page's "Remove" button clears the log file. After storing, the LogFile property
            // must be the empty string, not the text the page shows in its place.
            RunningProgram.find(page, AbstractButton.class, "Remove").doClick();
            page.storeFieldContents();
            assertEquals("", LogoProperties.instance().getProperty("LogFile"));
        });
    }

    /** The I/O status page polling a device adds each row on the event thread, where the table is painted. */
    @Test(timeout = 60000)
    public void ioStatusPageAddsRowsOnTheEventThread() throws Exception {
        // A CopyOnWriteArrayList, because the listener adds from whatever thread fires the table
        // event while the test thread polls the list.
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        IOStatusPanel[] page = new IOStatusPanel[1];
        // try-with-resources closes the device after the page has closed. The device reports
        // TS_RUN before the page connects to it.
        try (DeviceStandIn device = new DeviceStandIn(0x60, Global.TCP_IP_PORT_LOGO8)) {
            device.state = DataTransfer.TS_RUN;
            onEdt(() -> {
                page[0] = new IOStatusPanel();
                // Connects over "Socket" to 127.0.0.1. Rows then reach the table while the device
                // is polled after loadFieldContents.
                page[0].setConnectionParameters("Socket", "127.0.0.1", "255.0.0.0");
                page[0].loadFieldContents();
                // For each change to the table model, records whether it ran on the event dispatch
                // thread.
                RunningProgram.find(page[0], JTable.class, null).getModel()
                        .addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
            });
            // Waits off the event thread for the first table event; the test timeout bounds the
            // wait at 60 s.
            while (onEventThread.isEmpty()) {
                Thread.sleep(100);
            }
            // Stops the page on the event thread before try-with-resources closes the device.
            onEdt(page[0]::closeEvent);
        }
        assertTrue(onEventThread.get(0));
    }

    /** Groups hidden on the I/O status page with a comma stay hidden once the list separator is set to ";". */
    @Test(timeout = 60000)
    public void ioStatusPageHidesGroupsStoredWithTheOtherSeparator() throws Exception {
        // The hidden groups are stored as "-1,6" with a comma, while the list separator is
        // switched away from the comma. The page must still read the comma form.
        LogoProperties.instance().setProperty("IOStatus.showProperties", "-1,6");
        LogoProperties.instance().setBooleanProperty("CSVSeparator.commaSeparator", false);
        try (DeviceStandIn device = new DeviceStandIn(0x60, Global.TCP_IP_PORT_LOGO8)) {
            device.state = DataTransfer.TS_RUN;
            onEdt(() -> {
                IOStatusPanel page = new IOStatusPanel();
                page.setConnectionParameters("Socket", "127.0.0.1", "255.0.0.0");
                page.loadFieldContents();
                // An unchecked Inputs box and a table column 1 of preferred width 0 both show that
                // the stored group is hidden.
                assertFalse(RunningProgram.find(page, JCheckBox.class, "Inputs").isSelected());
                assertEquals(0, RunningProgram.find(page, JTable.class, null).getColumnModel().getColumn(1).getPreferredWidth());
                page.closeEvent();
            });
        } finally {
            // Both keys are removed even on failure, so later tests start from the program
            // defaults.
            LogoProperties.instance().removePropertyKey("IOStatus.showProperties");
            LogoProperties.instance().removePropertyKey("CSVSeparator.commaSeparator");
        }
    }

    /** A diagram for hardware 8.4 saved as a device image opens again with its blocks where they were drawn. */
    @Test
    public void deviceImageOpensWithItsLayout() throws Exception {
        // Filled inside the event-thread steps and compared after answering returns.
        List<Rectangle> drawn = new ArrayList<>(), opened = new ArrayList<>();
        // The program reports a layout it cannot read in a message.
        List<String> messages = answering(dialog -> { }, () -> {
            View view = newDiagram();
            LogoComfort editor = (LogoComfort) view.getEditor();
            wiringDiagram(view).setHardware(HardwareFactory.getInstance().getHardware(0x84));
            BlockFigure input = insert(editor, "InputBlock", 100, 100);
            BlockFigure and = insert(editor, "AndBlock", 250, 130);
            BlockFigure output = insert(editor, "OutputBlock", 400, 100);
            connect(editor, outStub(input), inStub(and, 0));
            connect(editor, outStub(and), inStub(output, 0));
            // A fresh temporary directory holds a file named by Global.getBinFileName.
            // saveDocument with true must return 0 for the save to count.
            File file = new File(Files.createTempDirectory("bin").toFile(), Global.getBinFileName());
            assertEquals(0, app.saveDocument(view, file, true));
            // The display boxes are taken after the save, before the view closes.
            drawn.addAll(List.of(input.displayBox(), and.displayBox(), output.displayBox()));
            close(view);
            assertTrue(app.loadDocument(file, false));
            View loaded = app.getActiveMDIManager().getActiveTopLevelView();
            // Only BlockFigures are compared; the wires are skipped.
            for (Object figure : ((LogoDrawing) loaded.getModel()).getFigures()) {
                if (figure instanceof BlockFigure) {
                    opened.add(((BlockFigure) figure).displayBox());
                }
            }
            close(loaded);
        });
        assertEquals("[]", messages.toString());
        // The loaded figures come back in no fixed order, so they are sorted by x. The inputs were
        // placed at x 100, 250 and 400, which matches the order of drawn. Rectangle.equals then
        // compares position and size.
        opened.sort(Comparator.comparingInt(box -> box.x));
        assertEquals(drawn, opened);
    }

    /** An 8.4 diagram's Modbus transfer into memory bits M3 on is in its device image opened again. */
    @Test
    public void deviceImageKeepsTheModbusTransfer() throws Exception {
        // Carries the loaded transfer out of the event-thread steps for the check after answering.
        EthernetConnection.Transfer[] opened = new EthernetConnection.Transfer[1];
        EthernetConnection.Transfer written = new EthernetConnection.Transfer(EthernetConnection.Transfer.READ_OPERATION,
                1, 0, 3, 4, "", 10, 0, 6, 4); // as the Modbus transfer table makes it: M#3, 4 bits, from coil 10
        answering(dialog -> { }, () -> {
            View view = newDiagram();
            WiringDiagram wd = wiringDiagram(view);
            wd.setHardware(HardwareFactory.getInstance().getHardware(0x84));
            // A client connection given a remote address and the transfer, so the device image has
            // a Modbus transfer to store.
            EthernetConnection client = wd.getNetworkInfo().createEthernetConnection(1, true, false, 0);
            client.setRemoteIP("127.0.0.2");
            client.addVMTransaction(written);
            File file = new File(Files.createTempDirectory("bin").toFile(), Global.getBinFileName());
            assertEquals(0, app.saveDocument(view, file, true));
            close(view);
            assertTrue(app.loadDocument(file, false));
            View loaded = app.getActiveMDIManager().getActiveTopLevelView();
            opened[0] = ((LogoDrawing) loaded.getModel()).getWiringDiagram().getNetworkInfo()
                    .getEthernetConnections().get(0).getVMTransactions().get(0);
            close(loaded);
        });
        // The transfers are compared through their toString text.
        assertEquals(written.toString(), opened[0].toString());
    }

    /** Edit › Cut connections automatically: a wire longer than the limit is cut into two connector names. */
    @Test
    public void longWireIsCutIntoConnectorNames() throws Exception {
        answering(dialog -> { }, () -> {
            View view = newDiagram();
            LogoComfort editor = (LogoComfort) view.getEditor();
            BlockFigure input = insert(editor, "InputBlock", 60, 60);
            BlockFigure output = insert(editor, "OutputBlock", 700, 400);
            connect(editor, outStub(input), inStub(output, 0));
            // Input (60,60) and output (700,400) are far apart, so the automatic cut must turn
            // their wire into exactly two CutConnectFigures. The model link between the blocks
            // stays.
            assertTrue(invoke(editor, "AutoCutLinesAction"));
            assertEquals(2, ((LogoDrawing) view.getModel()).getFigures().stream().filter(f -> f instanceof CutConnectFigure).count());
            assertSame(input.getBlock(), output.getBlock().getInConnector(0).getLinkedBlock());
            close(view);
        });
    }

    /** Format › Font sets the font of the selected comment (here bold), Format › Wrap text wraps it. */
    @Test
    public void commentTakesFontAndWrap() throws Exception {
        // The font dialog's answer clicks its first check box, which must make the font bold, then
        // OK.
        answering(dialog -> RunningProgram.find(dialog, JCheckBox.class, null).doClick(), () -> {
            View view = newDiagram();
            LogoComfort editor = (LogoComfort) view.getEditor();
            CommentTextFigure comment = new CommentTextFigure();
            // A display box of zero size at (300,200) places the comment before its text is set.
            comment.displayBox(new Point(300, 200), new Point(300, 200));
            comment.setText("Pump runs while the tank is low");
            // The insert action takes the prepared figure through setCommentFigure before it is
            // run.
            InsertCommentAction insertComment = (InsertCommentAction) editor.getActionFactory().getAction("InsertCommentAction");
            insertComment.setCommentFigure(comment);
            assertTrue(editor.getActionManager().invokeAction(insertComment));
            // The font action works on the selection, so the new comment is selected first.
            editor.view().addToSelection(comment);
            assertTrue(invoke(editor, "ChangeFiguresFontAttributesAction"));
            assertTrue(comment.getFont().isBold());
            ((LogoToggleAction) editor.getActionFactory().getAction("WrapTextAction")).actionPerformed(null);
            assertTrue(comment.isWrapText());
            close(view);
        });
    }

    /** Format › Wrap text cuts a word longer than the wrap width without losing a letter. */
    @Test
    public void wrappedCommentKeepsEveryLetterOfALongWord() {
        // Metrics of a plain 12 pt monospaced font, read from a JLabel that is never shown.
        FontMetrics metrics = new JLabel().getFontMetrics(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        String word = "Tankfuellstandsueberwachung";
        // The wrap width is that of "Tankfuell", 9 of the word's 27 letters, so the word must be
        // cut. Joining the parts must give the whole word back.
        assertEquals(word, String.join("", Util.createSubStrings(word, metrics, metrics.stringWidth("Tankfuell"))));
    }

    /** Format › Grid sets the spacing; Format › Snap to grid moves a block from between the points onto them. */
    @Test
    public void blockSnapsToTheGridSpacingSet() throws Exception {
        // The grid dialog's answer types 20 into its first text field.
        answering(dialog -> RunningProgram.find(dialog, JTextField.class, null).setText("20"), () -> {
            View view = newDiagram();
            LogoComfort editor = (LogoComfort) view.getEditor();
            // Placed at (213,167), which lies between points of a 20 grid.
            BlockFigure and = insert(editor, "AndBlock", 213, 167);
            assertTrue(invoke(editor, "EditGridPropertiesAction"));
            assertEquals(20, editor.view().getGridInfo().getDistance());
            Point before = and.getAlignmentAnchor();
            editor.view().addToSelection(and);
            assertTrue(invoke(editor, "SnapToGridAction"));
            Point after = and.getAlignmentAnchor();
            assertNotEquals(before, after);
            // After snapping, the anchor must move and land with x a multiple of 20 and y one less
            // than a multiple of 20, for example y 159 or 179.
            assertEquals(new Point(0, 19), new Point(after.x % 20, after.y % 20));
            close(view);
        });
    }

    /** The Window menu lists the open diagrams once it opens, and choosing one brings it to the front. */
    @Test
    public void windowMenuBringsTheChosenDiagramToTheFront() throws Exception {
        onEdt(() -> {
            // The diagram opened last, second, is the active view at the start.
            View first = newDiagram(), second = newDiagram();
            assertSame(second, app.getActiveMDIManager().getActiveTopLevelView());
            JMenuItem choice = null;
            // Each menu of the bar is opened and closed again, because the Window menu fills in
            // its diagram list only when it opens. The item whose ChangeToViewAction points at the
            // first diagram is kept.
            for (Component menu : app.getApplicationSurface().getWindow().getJMenuBar().getComponents()) {
                ((JMenu) menu).setPopupMenuVisible(true);
                for (Component item : ((JMenu) menu).getMenuComponents()) {
                    for (ActionListener listener : item instanceof JMenuItem ? ((JMenuItem) item).getActionListeners() : new ActionListener[0]) {
                        if (listener instanceof ChangeToViewAction && ((ChangeToViewAction) listener).getView() == first) {
                            choice = (JMenuItem) item;
                        }
                    }
                }
                ((JMenu) menu).setPopupMenuVisible(false);
            }
            // Clicking that item must make the first diagram active again.
            choice.doClick();
            assertSame(first, app.getActiveMDIManager().getActiveTopLevelView());
            close(first);
            close(second);
        });
    }

    /** Window › Split: a block connector dragged onto the right half is taken while the left half holds no diagram. */
    @Test
    public void blockConnectorIsTakenOverTheRightHalfWhileTheLeftIsEmpty() throws Exception {
        onEdt(() -> {
            AbstractTabbedPaneMDIManager mdi = (AbstractTabbedPaneMDIManager) app.getActiveMDIManager();
            // Splits the window into two tabbed panes, then closes every open view. The list is
            // copied first, since closing changes it.
            mdi.splitWindow(MDIManager.SplitMode.TWO);
            DnDTabbedPane left = mdi.getTabbedPanes().get(0), right = mdi.getTabbedPanes().get(1);
            for (Object open : new ArrayList<>(mdi.getViews())) {
                close((View) open);
            }
            // With only the right pane active, the new diagram opens there and the left pane stays
            // empty.
            left.setActiveStatus(false);
            right.setActiveStatus(true);
            View view = newDiagram();
            assertEquals(0, left.getTabCount());
            List<String> answers = new ArrayList<>();
            // A drag entering the right pane at (40,40) as a move, with copy or move allowed. Its
            // transferable offers only the block connector flavor and returns the diagram's
            // blocks. acceptDrag and rejectDrag note the pane's answer.
            right.getDropTarget().dragEnter(new DropTargetDragEvent(right.getDropTarget().getDropTargetContext(), new Point(40, 40),
                    DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
                @Override
                public Transferable getTransferable() {
                    return new StringSelection("") {
                        @Override
                        public DataFlavor[] getTransferDataFlavors() {
                            return new DataFlavor[] { new DataFlavor(LogoConstants.MIME_TYPE_BLOCK_CONNECTOR, "TwoSidesProgramming") };
                        }

                        @Override
                        public Object getTransferData(DataFlavor flavor) {
                            return wiringDiagram(view).getBlocks();
                        }
                    };
                }

                @Override
                public void acceptDrag(int dragOperation) {
                    answers.add("accepted");
                }

                @Override
                public void rejectDrag() {
                    answers.add("rejected");
                }
            });
            // The view closes and the window unsplits before the assertion, so a failure doesn't
            // leave the split layout for later tests.
            close(view);
            mdi.unsplitWindow();
            // Exactly one answer, and it must be acceptance.
            assertEquals(List.of("accepted"), answers);
        });
    }

    /** In a ladder diagram the connection tool wires two contacts in series to a coil. */
    @Test
    public void connectionToolWiresLadderContactsToCoil() throws Exception {
        answering(dialog -> { }, () -> {
            // Opens a ladder diagram editor, named by KopEditorInfo, as a new document.
            View view = app.createView(new KopEditorInfo().getEditorClassName(), false);
            app.addDocument(view);
            LogoComfort editor = (LogoComfort) view.getEditor();
            // Ladder blocks are inserted by full class name.
            BlockFigure first = insert(editor, "DE.allevel.ad.kop.model.block.ContactBlock", 150, 100);
            BlockFigure second = insert(editor, "DE.allevel.ad.kop.model.block.ContactBlock", 300, 100);
            BlockFigure coil = insert(editor, "DE.allevel.ad.kop.model.block.CoilBlock", 500, 100);
            // Two contacts in series from left to right, then the coil. Each link is checked
            // afterwards in the model.
            connect(editor, outStub(first), inStub(second, 0));
            connect(editor, outStub(second), inStub(coil, 0));
            assertSame(first.getBlock(), second.getBlock().getInConnector(0).getLinkedBlock());
            assertSame(second.getBlock(), coil.getBlock().getInConnector(0).getLinkedBlock());
            close(view);
        });
    }

    /**
     * Looks up the action by name in the editor's action factory and runs it through the
     * ActionManager, returning its result.
     */
    private static boolean invoke(LogoComfort editor, String action) {
        return editor.getActionManager().invokeAction(editor.getActionFactory().getAction(action));
    }

    private static void close(View view) {
        // The modified flag is cleared first, so closing under SavePolicy.QUERY meets a view with
        // no unsaved changes.
        view.getModel().setModified(false);
        app.closeView(view, SavePolicy.QUERY, "Diagrams");
    }

    /**
     * Runs the steps on the event thread while a user answers the modal dialogs that they open:
     * a message is noted and closed; another dialog gets the answer, then OK. Returns the messages.
     */
    private static List<String> answering(Consumer<Window> answer, RunningProgram.Steps steps) throws Exception {
        List<String> messages = new ArrayList<>();
        // The Timer fires every 200 ms on the event thread. The steps also run there, so these
        // ticks come through while a modal dialog's own event loop runs during a step. That is how
        // the steps can block on a dialog and still have it answered.
        Timer user = new Timer(200, e -> {
            for (Window window : Window.getWindows()) {
                // For each showing Dialog, an option pane is treated as a message: its text is
                // recorded and the window disposed without pressing a button. Otherwise a dialog
                // with an OK button gets the answer, then OK. Dialogs with neither are left open.
                JOptionPane message = RunningProgram.find(window, JOptionPane.class, null);
                AbstractButton ok = RunningProgram.find(window, AbstractButton.class, "OK");
                if (!(window instanceof Dialog) || !window.isShowing()) {
                    continue;
                } else if (message != null) {
                    messages.add(String.valueOf(message.getMessage()));
                    window.dispose();
                } else if (ok != null) {
                    answer.accept(window);
                    ok.doClick();
                }
            }
        });
        // Started before the steps and stopped in finally, so it can't act on dialogs of later
        // tests.
        user.start();
        try {
            onEdt(steps);
        } finally {
            user.stop();
        }
        // The list is only written by timer ticks on the event thread and is read here after onEdt
        // has returned.
        return messages;
    }
}
