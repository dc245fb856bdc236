/*
 * Drives the running editor the way a user would and checks what survives a save and a reload.
 * Each test runs its body on the Swing event thread through onEdt. It opens a diagram with
 * newDiagram, places blocks with insert through the editor's InsertBlockAction, and draws wires
 * with connect as a press, drag and release of a BlockConnectionTool. It then either saves and
 * reloads through the shared Application or loads bad files straight through the editor and checks
 * the LogoIOException type. Each test closes the views it opened, so the next test starts with no
 * diagram left open.
 */
package DE.allevel.ad.logo.app;

import static DE.allevel.ad.logo.app.RunningProgram.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.persistance.SavePolicy;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.OnDelayParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.pdraw.action.InsertBlockAction;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.standard.BlockConnectionTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Function-block diagrams drawn in the editor (blocks inserted as the palette tool inserts them,
 * wires drawn with the connection tool), saved as .lsc through Application.saveDocument and
 * opened again through Application.loadDocument. Needs a display.
 */
public class FbdSaveLoadTest {

    /**
     * Set once by startProgram and shared by every test; the tests assume it is set before they
     * run.
     */
    private static Application app;

    @BeforeClass
    public static void startProgram() throws Exception {
        // The program is started before the instance is fetched, so app is the running application
        // the editor views belong to.
        RunningProgram.start("fbd-home");
        app = Application.getInstance();
    }

    @Test
    public void drawnDiagramComesBackWithBlocksParameterAndWires() throws Throwable {
        // The whole body, including file I/O, runs inside this lambda, which may throw; that is
        // why the test declares Throwable.
        onEdt(() -> {
            View view = newDiagram();
            LogoComfort editor = (LogoComfort) view.getEditor();
            // Choosing a hardware is what sets this diagram apart from the one in
            // diagramWithoutChosenHardwareUsesPlainFormat; after the reload the same ID must come
            // back.
            wiringDiagram(view).setHardware(HardwareFactory.getInstance().getHardware(0x84));
            BlockFigure input = insert(editor, "InputBlock", 100, 100);
            BlockFigure delay = insert(editor, "OnDelayBlock", 250, 100);
            BlockFigure output = insert(editor, "OutputBlock", 400, 100);
            ((OnDelayParameter) delay.getBlock().getParameter()).getTimer()
                    .setParamTime(3, 25, "dialog.timeParameter.seconds");
            connect(editor, outStub(input), inStub(delay, 0));
            connect(editor, outStub(delay), inStub(output, 0));

            // A new temporary directory on every run, so the file name cannot clash with an
            // earlier run.
            File file = new File(Files.createTempDirectory("fbd").toFile(), "plant.lsc");
            // A result of 0 is the success value this test expects from saveDocument.
            assertEquals(0, app.saveDocument(view, file, true));
            // The view is closed before loading so that loadDocument opens a new view; with the
            // file still open it would only bring the old view to the front.
            app.closeView(view, SavePolicy.QUERY, "Diagrams");
            assertTrue(app.loadDocument(file, false));

            View loaded = app.getActiveMDIManager().getActiveTopLevelView();
            assertNotSame(view, loaded);
            assertEquals(file, loaded.getModel().getFile());
            WiringDiagram wd = wiringDiagram(loaded);
            assertEquals(0x84, wd.getHardware().getID());
            // The blocks must come back in the order they were inserted, checked as the string of
            // a list of names.
            assertEquals("[Input, OnDelay, Output]", wd.getBlocks().stream().map(b -> ((Block) b).getName()).toList().toString());
            Block in = (Block) wd.getBlocks().get(0), on = (Block) wd.getBlocks().get(1), out = (Block) wd.getBlocks().get(2);
            // The wire is restored as a link to the very block object that was loaded, not to an
            // equal copy.
            assertSame(in, on.getInConnector(0).getLinkedBlock());
            assertSame(on, out.getInConnector(0).getLinkedBlock());
            assertEquals(3250, ((OnDelayParameter) on.getParameter()).getTimer().getParamTime().getMilliseconds());
            // One FixedElbowConnection per connect call, so the drawing's figures are restored as
            // well, not just the model's links.
            assertEquals(2, ((LogoDrawing) loaded.getModel()).getFigures().stream()
                    .filter(f -> f instanceof FixedElbowConnection).count());
            app.closeView(loaded, SavePolicy.QUERY, "Diagrams");
        });
    }

    /** Input to input, output to output and analog output to binary input make no wire. */
    @Test
    public void incompatibleConnectorsAreNotWired() throws Throwable {
        onEdt(() -> {
            View view = newDiagram();
            LogoComfort editor = (LogoComfort) view.getEditor();
            wiringDiagram(view).setHardware(HardwareFactory.getInstance().getHardware(0x84));
            BlockFigure and = insert(editor, "AndBlock", 100, 100);
            BlockFigure analog = insert(editor, "AnalogInputBlock", 100, 250);
            BlockFigure output = insert(editor, "OutputBlock", 400, 100);
            // The three attempts are input to input, analog output to the AND block's output, and
            // analog output to a binary input.
            connect(editor, inStub(and, 0), inStub(output, 0));
            connect(editor, outStub(analog), outStub(and));
            connect(editor, outStub(analog), inStub(output, 0));
            assertFalse(output.getBlock().getInConnector(0).isConnected());
            assertEquals(0, and.getBlock().getOutConnector(0).getLinkedConnectorsCount());
            // Output to input is the only pairing wired here, which shows the three refusals above
            // were about the pairing and not the tool.
            connect(editor, outStub(and), inStub(output, 0)); // output to input is wired
            assertSame(and.getBlock(), output.getBlock().getInConnector(0).getLinkedBlock());
            // This diagram was never saved, so it is marked unmodified before closeView with
            // SavePolicy.QUERY leaves nothing unsaved to ask about.
            view.getModel().setModified(false);
            app.closeView(view, SavePolicy.QUERY, "Diagrams");
        });
    }

    /**
     * A diagram left on the default hardware goes through the unencrypted format (header data
     * length 16) and loads back; a file that is open already is not opened twice.
     */
    @Test
    public void diagramWithoutChosenHardwareUsesPlainFormat() throws Throwable {
        onEdt(() -> {
            View view = newDiagram();
            LogoComfort editor = (LogoComfort) view.getEditor();
            BlockFigure input = insert(editor, "InputBlock", 100, 100);
            BlockFigure output = insert(editor, "OutputBlock", 300, 100);
            connect(editor, outStub(input), inStub(output, 0));
            File file = new File(Files.createTempDirectory("fbd").toFile(), "plain.lsc");
            assertEquals(0, app.saveDocument(view, file, true));
            // The whole file is read, and the byte at index 5 is the value the test treats as the
            // header data length.
            assertEquals(16, Files.readAllBytes(file.toPath())[5]);
            app.closeView(view, SavePolicy.QUERY, "Diagrams");

            assertTrue(app.loadDocument(file, false));
            View loaded = app.getActiveMDIManager().getActiveTopLevelView();
            WiringDiagram wd = wiringDiagram(loaded);
            assertEquals("[Input, Output]", wd.getBlocks().stream().map(b -> ((Block) b).getName()).toList().toString());
            assertSame(wd.getBlocks().get(0), ((Block) wd.getBlocks().get(1)).getInConnector(0).getLinkedBlock());
            // Opening it again only brings the open view to the front.
            int views = app.getMDIManager("Diagrams").getViews().size();
            assertTrue(app.loadDocument(file, false));
            assertEquals(views, app.getMDIManager("Diagrams").getViews().size());
            assertSame(loaded, app.getActiveMDIManager().getActiveTopLevelView());
            app.closeView(loaded, SavePolicy.QUERY, "Diagrams");
        });
    }

    /** A foreign file, a damaged program and a program under the ladder extension are refused. */
    @Test
    public void foreignDamagedOrMistypedFileIsRefused() throws Throwable {
        onEdt(() -> {
            View view = newDiagram();
            LogoComfort editor = (LogoComfort) view.getEditor();
            wiringDiagram(view).setHardware(HardwareFactory.getInstance().getHardware(0x84));
            insert(editor, "InputBlock", 100, 100);
            File dir = Files.createTempDirectory("fbd").toFile();
            File good = new File(dir, "good.lsc");
            assertEquals(0, app.saveDocument(view, good, true));
            byte[] data = Files.readAllBytes(good.toPath());

            // Plain text under the right extension still fails, with the general I/O error type.
            File foreign = new File(dir, "foreign.lsc");
            Files.write(foreign.toPath(), "not a diagram, just some text".getBytes());
            assertRefused(editor, foreign, LogoIOException.GENERAL_IO_EXCEPTION);

            // Flips the lowest bit of the byte 40 from the end of a valid file, so a one-bit
            // change in the saved content must be caught; the file has to be longer than 40 bytes.
            data[data.length - 40] ^= 1;
            File damaged = new File(dir, "damaged.lsc");
            Files.write(damaged.toPath(), data);
            assertRefused(editor, damaged, LogoIOException.GENERAL_IO_EXCEPTION);

            // The same bytes as the good file, renamed to the ladder extension, are refused with
            // ERR_DIAGRAM_TYPE rather than the general error, so the extension is checked against
            // the diagram kind.
            File ladder = new File(dir, "good.lld");
            Files.copy(good.toPath(), ladder.toPath());
            assertRefused(editor, ladder, LogoIOException.ERR_DIAGRAM_TYPE);
            app.closeView(view, SavePolicy.QUERY, "Diagrams");
        });
    }

    /** A file holding an object of a class that no diagram holds is refused, not read. */
    @Test
    public void fileWithForeignObjectIsRefused() throws Throwable {
        onEdt(() -> {
            View view = newDiagram();
            File file = new File(Files.createTempDirectory("fbd").toFile(), "foreign-object.lsc");
            // The file is built by hand with Java serialization: four header ints, then a
            // java.io.File where diagram objects stand, then the view's own model last.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeInt(8);
                out.writeInt(0);
                out.writeInt(100);
                out.writeInt(1);
                out.writeObject(new File("not a figure"));
                out.writeObject(view.getModel());
            }
            assertRefused((LogoComfort) view.getEditor(), file, LogoIOException.GENERAL_IO_EXCEPTION);
            view.getModel().setModified(false);
            app.closeView(view, SavePolicy.QUERY, "Diagrams");
        });
    }

    /**
     * Loads through the editor directly, bypassing Application. The test passes only if a
     * LogoIOException of the given type is thrown. A normal return fails with the file name, and
     * any other exception propagates and fails the test.
     */
    private static void assertRefused(LogoComfort editor, File file, String type) {
        try {
            editor.loadDrawing(file.getPath(), null);
            fail(file.getName() + " was loaded");
        } catch (LogoIOException e) {
            assertEquals(type, e.getType());
        }
    }

    /**
     * Creates a view for the editor class that FupEditorInfo names and registers it with
     * addDocument; callers cast its editor to LogoComfort and its model to LogoDrawing.
     */
    static View newDiagram() {
        View view = app.createView(new FupEditorInfo().getEditorClassName(), false);
        app.addDocument(view);
        return view;
    }

    static WiringDiagram wiringDiagram(View view) {
        // Throws ClassCastException if the view's model is not a LogoDrawing.
        return ((LogoDrawing) view.getModel()).getWiringDiagram();
    }

    /** What the block palette tool does on a click into free space. */
    static BlockFigure insert(LogoComfort editor, String blockClass, int x, int y) throws Exception {
        // The block is created against the editor drawing's wiring diagram, so it belongs to the
        // same diagram the action inserts into.
        Block block = Block.createInstanceForName(blockClass, ((LogoDrawing) editor.drawing()).getWiringDiagram());
        BlockFigure figure = new BlockFigure(block, new Point(x, y));
        InsertBlockAction action = (InsertBlockAction) editor.getActionManager().getActionFactory()
                .getAction("InsertBlockAction");
        action.setBlockFigure(figure);
        editor.getActionManager().invokeAction(action);
        // The figure handed to the action is returned, so callers can reach its connector stubs
        // and block.
        return figure;
    }

    static Figure outStub(BlockFigure figure) {
        // A block's first output stub; these tests wire only output 0.
        return (Figure) figure.getOutputIfcFigures().get(0);
    }

    static Figure inStub(BlockFigure figure, int index) {
        return (Figure) figure.getInputIfcFigures().get(index);
    }

    /** A mouse drag with the connection tool from one connector stub to another. */
    static void connect(LogoComfort editor, Figure from, Figure to) {
        BlockConnectionTool tool = new BlockConnectionTool(new FixedElbowConnection());
        Point a = center(from), b = center(to);
        Component c = (Component) editor.view();
        tool.mouseDown(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, a.x, a.y, 1, false, MouseEvent.BUTTON1), a.x, a.y, editor.view());
        tool.mouseDrag(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, b.x, b.y, 1, false, MouseEvent.BUTTON1), b.x, b.y, editor.view());
        // The release carries no button-down modifier because the button is no longer held.
        tool.mouseUp(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, b.x, b.y, 1, false, MouseEvent.BUTTON1), b.x, b.y, editor.view());
    }

    private static Point center(Figure figure) {
        Rectangle r = figure.displayBox();
        // Integer division rounds down: a box at x 100 with width 9 gives 100 + 4 = 104.
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }
}
