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

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public abstract class CompilerToLogo extends Visitor implements CompilerToHardware {
	static final long serialVersionUID = 1L;
private int serializedDataVersion = 1;
    protected Hardware fHardware;
    protected LinkerToLogo fLinker;

    /**
     * Schreibt Bausteine und Verbindungen in die Memories eines
     * Hardware-Objekts. Die Objekte werden nach ihrem Namen sortiert
     * zurückgeschrieben.
     */
    public void compile(WiringDiagram wd, Hardware hw) {
	// fHardware must be set before init, which takes the linker and memories from it.
	fHardware = hw;
	init();
		
	// Sorting a copy leaves the diagram's own block list untouched. Name order makes the write
	// order repeatable.
	Vector clone = new Vector(wd.getBlocks());
	Collections.sort(clone, new BlockByNameComparator());		

	for (Enumeration e = clone.elements(); e.hasMoreElements();) {
	    ((Block) e.nextElement()).acceptVisitor(this);
	}
    }

    /**
     * Vereinfacht den Zugriff von Sublassen auf die initialisier-
     * te Liste von den Memories.
     *
     * @param name der Name des gewuenschten Memories
     * @return de Memory
     */
    public Memory getMemory(String name) throws IndexOutOfBoundsException {
	// fHardware must be a Logo; otherwise a ClassCastException is thrown.
	return ((Logo) fHardware).getMemory(name);
    }

    /**
     * Holt den Linker der Hardware.
     * Loescht alle alten programmierten Daten im Speicher.
     */
    public void init() {
	fLinker = ((Logo) fHardware).getLinkerToHardware();
	// Every memory is reset, so nothing from an earlier program remains.
	clearProgram();
    }

    /** Loescht alte programmierte Daten im Speicher */
    private void clearProgram(){
	Memory[] memArr = ((Logo) fHardware).getMemories();
	for (int i=0; i<memArr.length; i++) {
	    memArr[i].init();
	}
    }


    /**
     * Verbindet die Connectoren mit Hilfe von Linkern.
     *
     * @param block
     * @param memory das Memory, wo die Connektoren geschrieben werden sollen
     */
    protected void link(Block block, Memory memory) {
	// The linker writes into the memory set here, so it must be set before the connectors are
	// visited. A block without in-connectors links nothing.
	fLinker.setMemory(memory);
	InBlockConnector[] inConnectors = block.getInConnectors();
	if (inConnectors != null) {
	    for(int i=0; i < inConnectors.length; i++) {
		inConnectors[i].acceptVisitor(fLinker);
	    }
	}
    }

    /**
     * Setzt den Anker fuer den Block.
     */
    protected abstract void setAnchor(OutputBlock block, String ID);


    //-------------------------------------------------------------------------
    //  O V E R R I D E

    public String toString() {
	StringBuffer buffer =
	    new StringBuffer(super.toString()).
	    append(" - ").
	    append(fHardware).
	    append(fLinker);

	return buffer.toString();
    }

    /**
     * Schreibt Bausteine und Verbindungen zum Programspeicher des
     * Hardware-Objekts zurueck.
     */
    public Object visit(Block block) {
	// The opcode is written first, and the memory it returns receives the connections.
	Memory memory = writeOpcode(block);
	link(block, memory);
	return null;
    }

    /**
     * Tut nichts.
     */
    public Object visit(ConstantBlock constantBlock) {
	// Constants get no opcode and no links.
	return null;
    }

    public Object visit(MarkerBlock block) {
	// Markers and outputs only get an anchor; no opcode is written.
	setAnchor(block, "Merker");
	return null;
    }

    public Object visit(ClockBlock block) {
	Memory memory = writeOpcode(block);
	fLinker.setMemory(memory);
	// A clock links its parameter instead of in-connectors.
	block.getParameter().acceptVisitor(fLinker);
	return null;
    }

    public Object visit(OutputBlock block) {
	setAnchor(block, "Anker Q1...Qi");
	return null;
    }

    /**
     * Schreibt Opcodes zum Programspeicher des Hardware-Objekts zurueck.
     */
    protected abstract Memory writeOpcode(Block block);
}
