/*
 * Builds a small diagram in a new editor view, runs one conversion action through the editor's
 * action factory, and checks the blocks and links of the diagram the action opens. The helper
 * convert asserts that exactly one view was added, takes it as the active top-level view, removes
 * it and returns its wiring diagram; the source view made by each test stays open. All model and
 * view work runs inside invokeAndWait, so a failed assertion reaches JUnit wrapped in an
 * InvocationTargetException.
 */
package DE.allevel.ad.kop.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OrBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editors' conversion commands: "Convert to function block diagram" in the ladder editor and
 * "Convert to ladder diagram" in the function block editor, each opening the result as a new
 * diagram. The program is started as Start does, unless a test before has started it.
 */
public class KopConversionActionsTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        // Runs once, before any test of the class.
        RunningProgram.start("kop-home");
    }

    /** Runs the action and returns the diagram of the view it added, which is closed again. */
    private static WiringDiagram convert(LogoComfort editor, String action) {
        MDIManager diagrams = Application.getInstance().getActiveMDIManager();
        // Counted before the action, so the new view shows up as the count rising by exactly one.
        int viewCount = diagrams.getViews().size();
        assertTrue(editor.getActionFactory().getAction(action).doIt());
        assertEquals(viewCount + 1, diagrams.getViews().size());
        // This relies on the action leaving its new view active.
        View newView = diagrams.getActiveTopLevelView();
        diagrams.removeView(newView);
        return ((LogoDrawing) newView.getModel()).getWiringDiagram();
    }

    @Test
    public void seriesContactsBecomeAndFeedingOutput() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            View kopView = Application.getInstance().createView(new KopEditorInfo().getEditorClassName(), false);
            WiringDiagramKop kop = (WiringDiagramKop) ((LogoDrawing) kopView.getModel()).getWiringDiagram();
            // Made with the default constructor; the assertions below expect it to turn out as I1.
            ContactBlock i1 = new ContactBlock();
            kop.insert(i1);
            ContactBlock i2 = new ContactBlock(kop, kop.getContactSourceBlock("I2"));
            kop.insert(i2);
            CoilBlock coil = new CoilBlock();
            kop.insert(coil);
            // Power rail, then I1, then I2, then the coil: two contacts in series.
            i1.getInConnector(0).connect(kop.getLeftPowerRailBlock().getOutConnector(0));
            i2.getInConnector(0).connect(i1.getOutConnector(0));
            coil.getInConnector(0).connect(i2.getOutConnector(0));

            WiringDiagram fup = convert((LogoComfort) kopView.getEditor(), "DE.allevel.ad.kop.app.ConvertToFupAction");

            assertFalse(fup instanceof WiringDiagramKop);
            // Two inputs, the AND and the output make four blocks.
            assertEquals(4, fup.getBlocks().size());
            // The output is looked up by the opcode of the block the coil refers to and by number
            // 1.
            Block output = fup.getBlock(coil.getReferencedOutputBlock().getOpcode(), 1);
            assertTrue(output instanceof OutputBlock);
            assertEquals("Q1", output.getNumberString());
            Block and = output.getInConnector(0).getLinkedBlock();
            assertTrue(and instanceof AndBlock);
            // The AND's inputs follow the series order: first contact on input 0, second on input
            // 1.
            assertEquals("I1", and.getInConnector(0).getLinkedBlock().getNumberString());
            assertEquals("I2", and.getInConnector(1).getLinkedBlock().getNumberString());
        });
    }

    @Test
    public void orBecomesParallelContactsOnThePowerRail() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            View fupView = Application.getInstance().createView(new FupEditorInfo().getEditorClassName(), false);
            WiringDiagram fup = ((LogoDrawing) fupView.getModel()).getWiringDiagram();
            InputBlock i1 = new InputBlock(fup);
            fup.insert(i1);
            InputBlock i2 = new InputBlock(fup);
            fup.insert(i2);
            OrBlock or = new OrBlock(fup);
            fup.insert(or);
            OutputBlock q1 = new OutputBlock(fup);
            fup.insert(q1);
            or.getInConnector(0).connect(i1.getOutConnector(0));
            or.getInConnector(1).connect(i2.getOutConnector(0));
            q1.getInConnector(0).connect(or.getOutConnector(0));

            WiringDiagramKop kop = (WiringDiagramKop) convert((LogoComfort) fupView.getEditor(), "DE.allevel.ad.kop.app.ConvertToKopAction");

            // Two contacts and the coil; the contacts come first, in input order, and the coil is
            // third.
            assertEquals(3, kop.getBlocks().size());
            CoilBlock coil = (CoilBlock) kop.getBlocks().get(2);
            assertEquals("Q1", coil.getNumberString());
            // Parallel contacts: the coil input has one link for each OR input.
            assertEquals(2, coil.getInConnector(0).getLinkedConnectorsCount());
            for (int i = 0; i < 2; i++) {
                ContactBlock contact = (ContactBlock) kop.getBlocks().get(i);
                assertEquals("I" + (i + 1), contact.getNumberString());
                // Each contact is fed straight from the left power rail.
                assertSame(kop.getLeftPowerRailBlock(), contact.getInConnector(0).getLinkedBlock());
                assertTrue(coil.getInConnector(0).getLinkedConnectorsList().contains(contact.getOutConnector(0)));
            }
        });
    }
}
