/*
 * Builds ladder diagrams with helpers that wire each contact to a named value source and to the
 * blocks feeding it, runs CompilerKopToFup on them, and checks the function block diagram through
 * getBlockTranslation of each coil's output block. Several feeds on one input connector form
 * parallel branches, and a chain of contacts forms a series. The tests cover splitting an AND or
 * OR past four operands, a negated contact as a negated input or as a NOT block depending on the
 * hardware optimization flag, recognising NAND, NOR and XOR, a shared series part, an unfed
 * contact, and failure when a contact loses its source. Each test calls getFup before it reads any
 * translation.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.NegativCoilBlock;
import DE.allevel.ad.kop.model.block.NegativContactBlock;
import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.block.NandBlock;
import DE.allevel.ad.logo.model.block.NorBlock;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.OrBlock;
import DE.allevel.ad.logo.model.block.XorBlock;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of the ladder to function block compiler, on diagrams built as the ladder editor builds
 * them. The default hardware has four inputs per AND/OR and negatable inputs.
 */
public class CompilerKopToFupTest {

    @BeforeClass
    public static void userHome() throws Exception {
        RunningProgram.freshUserHome("kop-home");
    }

    /** Inserts the contact reading the named source, fed by the given blocks. */
    private static ContactBlock contact(WiringDiagramKop kop, ContactBlock contact, String source, Block... feeds) {
        // The contact reads output 0 of the source block that the ladder diagram returns for the
        // name, for example "I3".
        contact.connectToValueSource(kop.getContactSourceBlock(source).getOutConnector(0));
        kop.insert(contact);
        // Every feed connects to the same input connector 0, so two or more feeds put the contact
        // behind parallel branches; with no feed it is left unconnected, as the I4 contact in the
        // branch test.
        for (Block feed : feeds) {
            contact.getInConnector(0).connect(feed.getOutConnector(0));
        }
        return contact;
    }

    /** Inserts a coil on the next free output, fed by the given blocks. */
    private static CoilBlock coil(WiringDiagramKop kop, CoilBlock coil, Block... feeds) {
        // With no feeds the coil is left open so the caller can connect branches later, as the
        // parallel coil in the first test.
        kop.insert(coil);
        for (Block feed : feeds) {
            coil.getInConnector(0).connect(feed.getOutConnector(0));
        }
        return coil;
    }

    /** The block feeding the output that the coil refers to in the compiled diagram. */
    private static Block feedOf(CompilerKopToFup compiler, CoilBlock coil) {
        // Maps the output block the coil refers to onto its compiled counterpart and returns
        // whatever drives that output's first input.
        return compiler.getBlockTranslation(coil.getReferencedOutputBlock()).getInConnector(0).getLinkedBlock();
    }

    private static String source(InBlockConnector input) {
        // Names the block wired into the given input by its number string, such as I1.
        return input.getLinkedBlock().getNumberString();
    }

    @Test
    public void aFifthOperandNestsTheFullAndOrOr() throws Exception {
        WiringDiagramKop kop = new WiringDiagramKop();
        Block series = kop.getLeftPowerRailBlock();
        CoilBlock parallel = coil(kop, new CoilBlock());
        // Each pass adds contact I(i) to the series chain, whose head moves on to the new contact,
        // and a separate I(i) contact from the left rail as one more branch into the parallel
        // coil; after five passes both paths have five operands.
        for (int i = 1; i <= 5; i++) {
            series = contact(kop, new ContactBlock(), "I" + i, series);
            parallel.getInConnector(0).connect(
                contact(kop, new ContactBlock(), "I" + i, kop.getLeftPowerRailBlock()).getOutConnector(0));
        }
        CoilBlock seriesCoil = coil(kop, new CoilBlock(), series);
        CompilerKopToFup compiler = new CompilerKopToFup(kop);
        compiler.getFup();

        // With four inputs per gate, five operands give an inner gate on I1 to I4 in outer input
        // 0, I5 in outer input 1, and outer input 2 left empty.
        Block and = feedOf(compiler, seriesCoil);
        Block or = feedOf(compiler, parallel);
        // The checks rule out the negated gate variants, since both coils here are plain.
        assertTrue(and instanceof AndBlock && !(and instanceof NandBlock));
        assertTrue(or instanceof OrBlock && !(or instanceof NorBlock));
        for (Block outer : new Block[] {and, or}) {
            Block inner = outer.getInConnector(0).getLinkedBlock();
            // The nested gate is of the same class as the one it feeds.
            assertSame(outer.getClass(), inner.getClass());
            for (int i = 0; i < 4; i++) {
                assertEquals("I" + (i + 1), source(inner.getInConnector(i)));
            }
            assertEquals("I5", source(outer.getInConnector(1)));
            assertEquals(0, outer.getInConnector(2).getLinkedConnectorsCount());
        }
    }

    @Test
    public void aNegatedContactNegatesTheInputOrGivesANotBlock() throws Exception {
        WiringDiagramKop kop = new WiringDiagramKop();
        // I1 is a negated contact at the head of the series, the I2 contact follows it, and Q1
        // ends the rung.
        ContactBlock i1 = contact(kop, new NegativContactBlock(), "I1", kop.getLeftPowerRailBlock());
        CoilBlock q1 = coil(kop, new CoilBlock(), contact(kop, new ContactBlock(), "I2", i1));

        // With the default settings the negation lands on the AND's input 0 itself, while input 1,
        // fed by I2, stays plain.
        CompilerKopToFup negatable = new CompilerKopToFup(kop);
        negatable.getFup();
        Block and = feedOf(negatable, q1);
        assertTrue(and.getInConnector(0).isNegated());
        assertEquals("I1", source(and.getInConnector(0)));
        assertTrue(!and.getInConnector(1).isNegated());

        CompilerKopToFup plain = new CompilerKopToFup(kop);
        // With the hardware optimization off, the negation does not go into the input; a NotBlock
        // sits between I1 and the AND instead.
        plain.setUseHardwareDependendOptimization(false);
        plain.getFup();
        and = feedOf(plain, q1);
        assertTrue(!and.getInConnector(0).isNegated());
        Block not = and.getInConnector(0).getLinkedBlock();
        assertTrue(not instanceof NotBlock);
        assertEquals("I1", source(not.getInConnector(0)));
    }

    @Test
    public void negatedCoilsAndCrossedContactsBecomeNandNorAndXor() throws Exception {
        WiringDiagramKop kop = new WiringDiagramKop();
        Block rail = kop.getLeftPowerRailBlock();
        // NAND: I1 and I2 in series under a negated coil; NOR on the next lines: I1 and I2 in
        // parallel into a negated coil.
        CoilBlock nand = coil(kop, new NegativCoilBlock(),
            contact(kop, new ContactBlock(), "I2", contact(kop, new ContactBlock(), "I1", rail)));
        CoilBlock nor = coil(kop, new NegativCoilBlock(),
            contact(kop, new ContactBlock(), "I1", rail), contact(kop, new ContactBlock(), "I2", rail));
        // Two crossed branches, I1 then negated I2, and negated I1 then I2, both into a plain
        // coil, which must come out as an XOR.
        CoilBlock xor = coil(kop, new CoilBlock(),
            contact(kop, new NegativContactBlock(), "I2", contact(kop, new ContactBlock(), "I1", rail)),
            contact(kop, new ContactBlock(), "I2", contact(kop, new NegativContactBlock(), "I1", rail)));
        CompilerKopToFup compiler = new CompilerKopToFup(kop);
        compiler.getFup();

        Block[] blocks = {feedOf(compiler, nand), feedOf(compiler, nor), feedOf(compiler, xor)};
        Class<?>[] expected = {NandBlock.class, NorBlock.class, XorBlock.class};
        for (int i = 0; i < 3; i++) {
            assertSame(expected[i], blocks[i].getClass());
            assertEquals("I1", source(blocks[i].getInConnector(0)));
            assertEquals("I2", source(blocks[i].getInConnector(1)));
            // All three gates take I1 and I2 on plain inputs; the negation is absorbed into the
            // gate type.
            assertTrue(!blocks[i].getInConnector(0).isNegated() && !blocks[i].getInConnector(1).isNegated());
        }
    }

    @Test
    public void aBranchKeepsTheSharedAndAndAnOpenContactReadsLow() throws Exception {
        WiringDiagramKop kop = new WiringDiagramKop();
        // Q1 is fed by I1 then I2; Q2 by that same I2 contact followed by I3, so both rungs share
        // the I1, I2 part.
        ContactBlock i2 = contact(kop, new ContactBlock(), "I2",
            contact(kop, new ContactBlock(), "I1", kop.getLeftPowerRailBlock()));
        CoilBlock q1 = coil(kop, new CoilBlock(), i2);
        CoilBlock q2 = coil(kop, new CoilBlock(), contact(kop, new ContactBlock(), "I3", i2));
        // The I4 contact has no feed at all, not even the left rail.
        CoilBlock q3 = coil(kop, new CoilBlock(), contact(kop, new ContactBlock(), "I4"));
        CompilerKopToFup compiler = new CompilerKopToFup(kop);
        compiler.getFup();

        Block shared = feedOf(compiler, q1);
        assertEquals("I1", source(shared.getInConnector(0)));
        assertEquals("I2", source(shared.getInConnector(1)));
        // The shared AND has only two operands; its input 2 is empty.
        assertEquals(0, shared.getInConnector(2).getLinkedConnectorsCount());
        Block and = feedOf(compiler, q2);
        // Q2's AND takes the shared AND as its input 0 instead of repeating I1 and I2.
        assertSame(shared, and.getInConnector(0).getLinkedBlock());
        assertEquals("I3", source(and.getInConnector(1)));
        // A contact with no path from the left rail compiles to a LowBlock.
        assertTrue(feedOf(compiler, q3) instanceof LowBlock);
    }

    @Test
    public void aContactWithoutSourceFailsTheConversion() throws Exception {
        WiringDiagramKop kop = new WiringDiagramKop();
        ContactBlock i1 = contact(kop, new ContactBlock(), "I1", kop.getLeftPowerRailBlock());
        coil(kop, new CoilBlock(), i1);
        // Removing the source after the rung is built leaves a contact that reads nothing.
        i1.disconnectFromValueSource();
        try {
            new CompilerKopToFup(kop).getFup();
            fail();
        } catch (CompilerException e) {
            assertEquals("Compiler Kop-->Fup: Error while creating boolean expression node representation.",
                e.getMessage());
            // The CompilerException carries a NullPointerException as its cause.
            assertTrue(e.getCause() instanceof NullPointerException);
        }
        // After the failed conversion the ladder diagram holds no function block diagram.
        assertNull(kop.getFup());
    }
}
