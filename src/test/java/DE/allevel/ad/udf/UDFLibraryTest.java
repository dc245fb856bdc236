package DE.allevel.ad.udf;

import static DE.allevel.ad.logo.app.RunningProgram.onEdt;
import static org.junit.Assert.*;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.dialog.UDFOptionPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.panel.UDFBlockPanel;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.pdraw.action.InsertBlockAction;
import DE.allevel.ad.pdraw.action.InsertConnectionAction;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.standard.InstructionsTreeUtils;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User-defined blocks: a UDF made from a selection in a diagram, saved as .lma, put in the UDF
 * library on the settings page, used in a diagram and opened again; and the rules for damaged
 * library files, fitting hardware and a UDF inside itself. Needs a display.
 */
public class UDFLibraryTest {

    /** Starts the program unless an earlier test did. */
    @BeforeClass
    public static void startProgram() throws Exception {
        RunningProgram.start("udf-home");
    }

    private static BlockFigure insert(LogoComfort editor, Block block, int x, int y) {
        // the figure the block palette tool makes, inserted as it inserts it
        BlockFigure figure = block instanceof UDFBlock ? new UDFBlockFigure((UDFBlock) block, new Point(x, y))
                : new BlockFigure(block, new Point(x, y));
        InsertBlockAction action = (InsertBlockAction) editor.getActionManager().getActionFactory().getAction("InsertBlockAction");
        action.setBlockFigure(figure);
        editor.getActionManager().invokeAction(action);
        return figure;
    }

    /** A wire as the create-UDF action inserts it, from an output to an input. */
    private static void connect(LogoComfort editor, BlockFigure from, BlockFigure to, int input) {
        FixedElbowConnection line = new FixedElbowConnection();
        line.connectStart(((Figure) from.getOutputIfcFigures().get(0)).connectorAt(0, 0));
        line.connectEnd(((Figure) to.getInputIfcFigures().get(input)).connectorAt(0, 0));
        InsertConnectionAction action = (InsertConnectionAction) editor.getActionManager().getActionFactory().getAction("InsertConnectionAction");
        action.setConnectionFigure(line);
        editor.getActionManager().invokeAction(action);
    }

    /** The UDF settings page, as the user adds a library path with its Add button and confirms. */
    private static void addToLibrary(File path) {
        UDFOptionPanel page = new UDFOptionPanel();
        JTree tree = findTree(page);
        UDFFactory.instance().addAddFile(path.getAbsolutePath());
        ((DefaultMutableTreeNode) tree.getModel().getRoot()).add(new DefaultMutableTreeNode(path.getAbsolutePath()));
        page.storeFieldContents();
    }

    /** The palette's UDF group for one library folder. */
    private static BlockGroup paletteFolder(File library) {
        BlockGroup palette = new UDFLibrary().getUDFBlockGroup();
        for (int i = 0; i < palette.getElementCount(); i++) {
            if (((BlockGroup) palette.getElementAt(i)).getName().equals(library.getName())) {
                return (BlockGroup) palette.getElementAt(i);
            }
        }
        return null;
    }

    private static JTree findTree(Container container) {
        for (Component child : container.getComponents()) {
            JTree tree = child instanceof JTree ? (JTree) child
                    : child instanceof Container ? findTree((Container) child) : null;
            if (tree != null) {
                return tree;
            }
        }
        return null;
    }

    /** A new diagram I1, I2 -> AND -> Q1 on a base module that takes UDFs; the AND gate's figure. */
    private static BlockFigure andGateIn(View view) throws Exception {
        Application.getInstance().addDocument(view);
        LogoComfort editor = (LogoComfort) view.getEditor();
        WiringDiagram wd = ((LogoDrawing) view.getModel()).getWiringDiagram();
        wd.setHardware(HardwareFactory.getInstance().createInstance("Logo8Update2"));
        BlockFigure i1 = insert(editor, Block.createInstanceForName("InputBlock", wd), 100, 100);
        BlockFigure i2 = insert(editor, Block.createInstanceForName("InputBlock", wd), 100, 200);
        BlockFigure and = insert(editor, Block.createInstanceForName("AndBlock", wd), 250, 150);
        BlockFigure q1 = insert(editor, Block.createInstanceForName("OutputBlock", wd), 400, 150);
        connect(editor, i1, and, 0);
        connect(editor, i2, and, 1);
        connect(editor, and, q1, 0);
        return and;
    }

    /** Select the AND gate and run "create UDF": the new UDF editor view. */
    private static View createUdfFromAndGate(View view, BlockFigure and) {
        LogoComfort editor = (LogoComfort) view.getEditor();
        ((LogoDrawingView) view).clearSelection();
        ((LogoDrawingView) view).addToSelection(and);
        editor.getActionManager().invokeAction(editor.getActionFactory().getAction("CreateUDFAction"));
        return Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
    }

    @Test
    public void udfMadeFromSelectionIsStoredInLibraryAndUsedInDiagram() throws Exception {
        File library = Files.createTempDirectory("udf-library").toFile();
        File udfFile = new File(library, "Gate.lma");
        onEdt(() -> {
            Application app = Application.getInstance();
            View view = app.createView(new FupEditorInfo().getEditorClassName(), false);
            View udfView = createUdfFromAndGate(view, andGateIn(view));
            WiringDiagramUDF inner = (WiringDiagramUDF) ((LogoDrawing) udfView.getModel()).getWiringDiagram();
            assertEquals(2, inner.getInConnectorBlocks().size());
            assertEquals(1, inner.getOutConnectorBlocks().size());
            inner.getUDFBlock().setIdentifier("Gate");
            // a history row the user removed in the UDF properties
            inner.getDrawingProperties().getDeletedHistory().add(new DrawingHistoryEntry());
            assertEquals(0, app.saveDocument(udfView, udfFile, true));
            long guid = inner.getUDFBlock().getGuidManager().getGuid();

            addToLibrary(library);
            assertTrue(LogoXMLProperties.getInstance().getLibraryProperties(false).contains(library.getAbsolutePath()));
            UDFBlock listed = (UDFBlock) paletteFolder(library).getElementAt(0);
            assertEquals("Gate", listed.getIdentifier());
            assertEquals(udfFile.getAbsolutePath(), listed.getUDFFilePath());

            // the palette's drop into the first diagram
            WiringDiagram wd = ((LogoDrawing) view.getModel()).getWiringDiagram();
            UDFBlock used = UDFFactory.instance().getUDFBlock(wd, udfFile.getAbsolutePath(), false);
            BlockFigure usedFigure = insert((LogoComfort) view.getEditor(), used, 250, 300);
            assertTrue(wd.getBlocks().contains(used));
            // the block's connectors: the two UDF inputs, its parameter, the UDF output
            assertEquals(3, usedFigure.getInputIfcFigures().size());
            assertEquals(1, usedFigure.getOutputIfcFigures().size());
            assertEquals("I1", used.getInConnector(0).getName());
            assertEquals("I2", used.getInConnector(1).getName());
            assertEquals("Q1", used.getOutConnector(0).getName());
            assertEquals(guid, used.getGuid());

            // opened again in the UDF editor: the same inner diagram
            assertTrue(app.loadDocument(udfFile, false));
            View reopened = app.getActiveMDIManager().getActiveTopLevelView();
            WiringDiagramUDF loaded = (WiringDiagramUDF) ((LogoDrawing) reopened.getModel()).getWiringDiagram();
            assertEquals("Gate", loaded.getUDFBlock().getIdentifier());
            assertEquals(guid, loaded.getUDFBlock().getGuidManager().getGuid());
            assertEquals(inner.getHardware().getName(), loaded.getHardware().getName());
            assertEquals(1, loaded.getDrawingProperties().getDeletedHistory().size());
            assertEquals(2, loaded.getInConnectorBlocks().size());
            Block loadedAnd = null;
            for (Object block : loaded.getBlocks()) {
                if ("And".equals(((Block) block).getName())) {
                    loadedAnd = (Block) block;
                }
            }
            // (which outside wire became I1 is left to the create action)
            assertTrue(loaded.getInConnectorBlocks().contains(loadedAnd.getInConnector(0).getLinkedBlock()));
            assertTrue(loaded.getInConnectorBlocks().contains(loadedAnd.getInConnector(1).getLinkedBlock()));
            assertNotSame(loadedAnd.getInConnector(0).getLinkedBlock(), loadedAnd.getInConnector(1).getLinkedBlock());
            assertSame(loadedAnd, loaded.getOutConnectorBlocks().get(0).getInConnector(0).getLinkedBlock());
        });
    }

    @Test
    public void damagedLibraryFileIsLeftOutOfTheLibrary() throws Exception {
        File library = Files.createTempDirectory("udf-damaged").toFile();
        File broken = new File(library, "Broken.lma");
        Files.write(broken.toPath(), "<LOGO hardware=\"Logo7UDF\"><UDFBlock".getBytes("UTF-8"));
        onEdt(() -> {
            // added as a file: refused, the library keeps no entry for it
            addToLibrary(broken);
            assertFalse(LogoXMLProperties.getInstance().getLibraryProperties(true).contains(broken.getAbsolutePath()));
            // inside a library folder: the palette leaves it out
            addToLibrary(library);
            assertEquals(0, paletteFolder(library).getElementCount());
        });
    }

    @Test
    public void udfIsOfferedOnlyForFittingHardwareWhileItsFileExists() throws Exception {
        File udfFile = new File(Files.createTempDirectory("udf-offered").toFile(), "Gate.lma");
        onEdt(() -> {
            Application app = Application.getInstance();
            View view = app.createView(new FupEditorInfo().getEditorClassName(), false);
            View udfView = createUdfFromAndGate(view, andGateIn(view));
            assertEquals(0, app.saveDocument(udfView, udfFile, true));
            UDFBlock block = UDFFactory.instance().getUDFBlockProp(udfFile.getAbsolutePath());
            block.setUDFFilePath(udfFile.getAbsolutePath());
            LogoDrawingView diagram = (LogoDrawingView) view;
            assertTrue(InstructionsTreeUtils.isUDFBlockAvaliable(block, diagram));

            // a diagram for an older base module than the UDF was made for
            diagram.drawing().getWiringDiagram().setHardware(HardwareFactory.getInstance().createInstance("Logo6"));
            assertFalse(InstructionsTreeUtils.isUDFBlockAvaliable(block, diagram));
            diagram.drawing().getWiringDiagram().setHardware(HardwareFactory.getInstance().createInstance("Logo8Update2"));

            // a UDF with errors (validity other than 0)
            block.setValidity(2);
            assertFalse(InstructionsTreeUtils.isUDFBlockAvaliable(block, diagram));
            block.setValidity(0);

            // its file deleted
            assertTrue(udfFile.delete());
            assertFalse(InstructionsTreeUtils.isUDFBlockAvaliable(block, diagram));
        });
    }

    /** The rule the insert action applies in the UDF editor: a UDF may not contain itself. */
    @Test
    public void udfThatContainsTheEditedUdfIsRecognised() throws Exception {
        File dir = Files.createTempDirectory("udf-self").toFile();
        File gateFile = new File(dir, "Gate.lma");
        File outerFile = new File(dir, "Outer.lma");
        File otherFile = new File(dir, "Other.lma");
        onEdt(() -> {
            Application app = Application.getInstance();
            View view = app.createView(new FupEditorInfo().getEditorClassName(), false);
            BlockFigure and = andGateIn(view);
            View gateView = createUdfFromAndGate(view, and);
            assertEquals(0, app.saveDocument(gateView, gateFile, true));
            View otherView = createUdfFromAndGate(view, and);
            assertEquals(0, app.saveDocument(otherView, otherFile, true));

            // Outer: a UDF whose program uses Gate
            View outerView = createUdfFromAndGate(view, and);
            WiringDiagram outerWd = ((LogoDrawing) outerView.getModel()).getWiringDiagram();
            BlockFigure inner = insert((LogoComfort) outerView.getEditor(),
                    UDFFactory.instance().getUDFBlock(outerWd, gateFile.getAbsolutePath(), false), 300, 300);
            assertTrue(outerWd.getBlocks().contains(inner.getBlock()));
            assertEquals(0, app.saveDocument(outerView, outerFile, true));

            WiringDiagram wd = ((LogoDrawing) view.getModel()).getWiringDiagram();
            UDFBlock edited = ((WiringDiagramUDF) ((LogoDrawing) gateView.getModel()).getWiringDiagram()).getUDFBlock();
            assertTrue(edited.isUDFSelf(UDFFactory.instance().getUDFBlock(wd, gateFile.getAbsolutePath(), false)));
            assertTrue(edited.isUDFSelf(UDFFactory.instance().getUDFBlock(wd, outerFile.getAbsolutePath(), false)));
            assertFalse(edited.isUDFSelf(UDFFactory.instance().getUDFBlock(wd, otherFile.getAbsolutePath(), false)));
        });
    }

    /** The gain of an analog block shown on a UDF's parameter page, edited and confirmed. */
    @Test
    public void editedGainOfAnAnalogBlockInAUdfIsStored() throws Exception {
        onEdt(() -> {
            View view = Application.getInstance().createView(new FupEditorInfo().getEditorClassName(), false);
            Application.getInstance().addDocument(view);
            WiringDiagram wd = ((LogoDrawing) view.getModel()).getWiringDiagram();
            wd.setHardware(HardwareFactory.getInstance().createInstance("Logo8Update2"));
            Analog amplifier = (Analog) Block.createInstanceForName("AmplifierBlock", wd).getParameter();
            // no sensor chosen: the page shows the plain gain and offset fields
            amplifier.setSensorType(0);
            var panel = new UDFBlockPanel.GainOffsetValuePanel(amplifier, new ArrayList<UDFParameterItem>()) {
                void typeGain(double gain) {
                    fSensorPanel.getGainSpinner().setValue(gain);
                }
            };
            panel.loadFieldContents();
            panel.typeGain(2.5);

            panel.storeFieldContents();

            assertEquals(250, amplifier.getMeasurement().getSensor().getGain());
        });
    }
}
