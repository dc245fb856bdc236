/*
 * Variant whose init only fills the memory with 0, without the 0x80 words, and which keeps the
 * first opcode it is given.
 */
package DE.allevel.ad.logo.util;

public class AnchorMemory16V7 extends AnchorMemory16 {
public AnchorMemory16V7(String name, int startAdresse, int memorySize, int blockSize, int firstOpcode)
		throws IllegalArgumentException {
	super(name, startAdresse, memorySize, blockSize);
	fFirstOpcode = firstOpcode;		
}
public Memory init() {
	init(0);
	return this;
}
}
