/*
 * Builds small function block diagrams, compiles them with CompilerFupToKop and checks the ladder
 * blocks that come out: their classes, their order in getBlocks, their number strings, and which
 * block feeds which through input connector 0. The compile helper inserts and wires I1, I2, an
 * operator and Q1, so each test only chooses the operator and any negation on its inputs. The
 * helper feed walks one wire back toward the left power rail. The last two tests check
 * BlockVMMappingInfo: a mapping's range survives compilation, and deepCopy keeps an item's
 * identify text.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.NegativCoilBlock;
import DE.allevel.ad.kop.model.block.NegativContactBlock;
import DE.allevel.ad.kop.model.block.NegativInternMarkerBlock;
import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.NandBlock;
import DE.allevel.ad.logo.model.block.OnDelayBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.XorBlock;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of the function block to ladder compiler: how negations and XOR become contacts and coils.
 */
public class CompilerFupToKopTest {

    /**
     * Runs once before any test in this class, giving the program a user home named kop-home
     * before any diagram or hardware is built.
     */
    @BeforeClass
    public static void userHome() throws Exception {
        RunningProgram.freshUserHome("kop-home");
    }

    /** I1 and I2 into the operator, the operator into Q1; returns the ladder diagram. */
    private static WiringDiagramKop compile(WiringDiagram fup, Block operator) throws Exception {
        // Each block is inserted into the diagram before it is wired. Operator inputs 0 and 1 take
        // I1 and I2, and its output 0 feeds Q1, so every result should hold contacts for both
        // inputs and a coil for Q1.
        InputBlock i1 = new InputBlock(fup);
        fup.insert(i1);
        InputBlock i2 = new InputBlock(fup);
        fup.insert(i2);
        fup.insert(operator);
        OutputBlock q1 = new OutputBlock(fup);
        fup.insert(q1);
        operator.getInConnector(0).connect(i1.getOutConnector(0));
        operator.getInConnector(1).connect(i2.getOutConnector(0));
        q1.getInConnector(0).connect(operator.getOutConnector(0));
        return new CompilerFupToKop().compile(fup);
    }

    /**
     * Returns the block wired to input connector 0, one step back toward the power rail. Calls
     * chain: feed(feed(marker)) goes from the coil through the I2 contact to the I1 contact.
     */
    private static Block feed(Block block) {
        return block.getInConnector(0).getLinkedBlock();
    }

    @Test
    public void aNegatedInputGivesANegatedContactAndANandANegatedCoil() throws Exception {
        // An AND with input 0 negated gives exactly three blocks in series: a NegativContactBlock
        // for I1, a plain ContactBlock for I2 fed by it, and the Q1 coil fed by I2.
        WiringDiagram fup = new WiringDiagram(new WiringDiagramKop().getHardware());
        AndBlock and = new AndBlock(fup);
        and.getInConnector(0).setNegated(true);
        List<?> blocks = compile(fup, and).getBlocks();
        assertEquals(3, blocks.size());
        ContactBlock i1 = (ContactBlock) blocks.get(0);
        ContactBlock i2 = (ContactBlock) blocks.get(1);
        CoilBlock q1 = (CoilBlock) blocks.get(2);
        assertSame(NegativContactBlock.class, i1.getClass());
        assertEquals("I1", i1.getNumberString());
        assertSame(ContactBlock.class, i2.getClass());
        assertSame(i1, feed(i2));
        assertSame(i2, feed(q1));
        assertEquals("Q1", q1.getNumberString());

        // A new diagram on the same hardware, so nothing from the AND case remains in it.
        fup = new WiringDiagram(fup.getHardware());
        WiringDiagramKop kop = compile(fup, new NandBlock(fup));
        blocks = kop.getBlocks();
        // A NAND needs five blocks. The I1 and I2 contacts in series drive a NegativCoilBlock on
        // an internal marker (index 2). A contact on that marker (index 3) starts again at the
        // left power rail and feeds the last block.
        assertEquals(5, blocks.size());
        CoilBlock marker = (CoilBlock) blocks.get(2);
        assertSame(NegativCoilBlock.class, marker.getClass());
        assertTrue(marker.getReferencedOutputBlock() instanceof NegativInternMarkerBlock);
        assertEquals("I2", feed(marker).getNumberString());
        assertEquals("I1", feed(feed(marker)).getNumberString());
        ContactBlock onMarker = (ContactBlock) blocks.get(3);
        // The marker contact reads the coil's output connector; this is how the negated AND result
        // reaches the last block.
        assertSame(marker, onMarker.getReferencedOutConnector().getOwner());
        assertSame(kop.getLeftPowerRailBlock(), feed(onMarker));
        assertSame(onMarker, feed((Block) blocks.get(4)));
    }

    @Test
    public void xorGivesTwoCrossedBranches() throws Exception {
        // XOR is checked by the shape of Q1's input: two branches that each run from the left rail
        // through I1 then I2, with exactly one contact negated per branch and I1 negated in only
        // one branch. That is (not I1 and I2) or (I1 and not I2).
        WiringDiagram fup = new WiringDiagram(new WiringDiagramKop().getHardware());
        WiringDiagramKop kop = compile(fup, new XorBlock(fup));
        CoilBlock q1 = (CoilBlock) kop.getBlocks().lastElement();
        assertEquals("Q1", q1.getNumberString());
        // The connectors linked to Q1's input are the output connectors of the I2 contacts that
        // end each branch.
        List<?> branches = q1.getInConnector(0).getLinkedConnectorsList();
        assertEquals(2, branches.size());
        boolean[] negatedI1 = new boolean[2];
        for (int i = 0; i < 2; i++) {
            ContactBlock second = (ContactBlock) ((OutBlockConnector) branches.get(i)).getOwner();
            ContactBlock first = (ContactBlock) feed(second);
            assertEquals("I1", first.getNumberString());
            assertEquals("I2", second.getNumberString());
            assertTrue(first.isNegativ() != second.isNegativ());
            assertSame(kop.getLeftPowerRailBlock(), feed(first));
            negatedI1[i] = first.isNegativ();
        }
        assertTrue(negatedI1[0] != negatedI1[1]);
    }

    /** The ladder diagram's VM mapping keeps the memory range that each entry was mapped into. */
    @Test
    public void theVmMappingKeepsItsMemoryRange() throws Exception {
        WiringDiagram fup = new WiringDiagram(new WiringDiagramKop().getHardware());
        InputBlock i1 = new InputBlock(fup);
        fup.insert(i1);
        OnDelayBlock delay = new OnDelayBlock(fup);
        fup.insert(delay);
        OutputBlock q1 = new OutputBlock(fup);
        fup.insert(q1);
        delay.getInConnector(0).connect(i1.getOutConnector(0));
        q1.getInConnector(0).connect(delay.getOutConnector(0));
        // The delay's "T" item is mapped with 10 and range 2; after compiling, the first mapping
        // in the ladder diagram must still carry rangeID 2.
        fup.getBlockVMMappingInfo().addBlockVMMapping(delay.getParameter().getParameterItem("T"), 10, 2);
        WiringDiagramKop kop = new CompilerFupToKop().compile(fup);
        assertEquals(2, kop.getBlockVMMappingInfo().getMappingInfo().get(0).rangeID);
    }

    /** An item copied with the VM mapping keeps the text shown in place of its identifier. */
    @Test
    public void aCopiedVmMappingKeepsTheShownTextOfItsItems() throws Exception {
        WiringDiagram fup = new WiringDiagram(HardwareFactory.getInstance().getHardware(0x84));
        ComfortSwitchBlock comfortSwitch = new ComfortSwitchBlock(fup);
        fup.insert(comfortSwitch);
        // The "TH" item is mapped with 10, then the whole mapping is deep-copied. The copied item
        // must show "  T" as its identify text, leading spaces included, rather than its
        // identifier.
        fup.getBlockVMMappingInfo().addBlockVMMapping(comfortSwitch.getParameter().getParameterItem("TH"), 10);
        BlockVMMappingInfo copy = fup.getBlockVMMappingInfo().deepCopy();
        assertEquals("  T", copy.getMappingInfo().get(0).paramItem.getIdentifyText());
    }
}
