/*
 * Compiles a wiring diagram into LOGO hardware memory by visiting each block. compile() stores the
 * hardware, init() fetches its linker and resets every memory, and then each block in name-sorted
 * order accepts this visitor. Generic blocks get an opcode from the subclass's writeOpcode and
 * then have each input connector written by the linker into that same memory. Constant blocks
 * write nothing, markers and outputs become anchors through setAnchor, and clocks write their
 * parameter instead of connectors.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.BlockByNameComparator;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

abstract public class CompilerToLogo extends Visitor
	implements CompilerToHardware {


	private int serializedDataVersion = 1;
	static final long serialVersionUID = 1;

	protected Hardware fHardware;
	protected LinkerToLogo fLinker;

	public CompilerToLogo() {

	}

	/**
	 * Only records the hardware and reports false; no layout data is written.
	 */
	public boolean compileLayout(LogoDrawingView view, Hardware hw) {
        fHardware = hw;

        return false;
    }

	public void compile(WiringDiagram diagram, Hardware hw) {
		fHardware = hw;
        // init casts fHardware to Logo to reach the linker and memories, so the hardware must be
        // assigned first.
        init();

        Vector blocks = new Vector(diagram.getBlocksExpansion());
        // Blocks are written in the order this comparator gives, not in the diagram's own order.
        Collections.sort(blocks, new BlockByNameComparator());
        Enumeration e = blocks.elements();
        while (e.hasMoreElements()) {
            ((Block)e.nextElement()).acceptVisitor(this);
        }
	}

	public Memory getMemory(String name) throws IndexOutOfBoundsException {
		return ((Logo) fHardware).getMemory(name);
	}

	public void init() {
		fLinker = ((Logo) fHardware).getLinkerToHardware();
		clearProgram();
	}
	private void clearProgram() {
		Memory[] mm = ((Logo) fHardware).getMemories();
		for (int i = 0; i < mm.length; i ++) {
			mm[i].init();
		}
	}

	/* write operands(InConnectors) of block
	 */
	protected void link(Block block, Memory program) {


		// The linker writes into whichever memory it currently holds, so it must point at the
		// opcode's memory before any connector is visited.
		fLinker.setMemory(program);

		// write operands of block
		InBlockConnector[] connectors = block.getInConnectors();
		// A block without inputs gets its opcode and nothing more.
		if (connectors != null) {
			for (int i = 0; i < connectors.length; i ++) {
				connectors[i].acceptVisitor(fLinker);
			}
		}
	}



	abstract protected void 		setAnchor(OutputBlock block, String desc);

	public String toString() {
		StringBuffer buff;

		buff = new StringBuffer(super.toString())
			.append(" - ")
			.append(fHardware)
			.append(fLinker);

		return buff.toString();
	}

	/* type of the block is irrelevant
	 */


    public Object visit(Block block) {
		// write block type
		Memory program = writeOpcode(block);

		// write operands(InConnectors) of block
		link(block, program);


		return null;
	}

    public Object visit(ConstantBlock b) {
    	// do nothing
    	return null;
    }


	public Object visit(MarkerBlock block) {
		setAnchor(block, "Merker");

		return null;
	}

	public Object visit(ClockBlock block) {

		// write block type
		Memory program = writeOpcode(block);

		// Clock blocks pass their parameter to the linker rather than their input connectors.
		fLinker.setMemory(program);

		// write parameters
		block.getParameter().acceptVisitor(fLinker);

		return null;
	}

	public Object visit(OutputBlock block) {
		setAnchor(block, "Anker Q1...Qi");

		return null;
	}

	abstract protected  Memory writeOpcode(Block block);


}
