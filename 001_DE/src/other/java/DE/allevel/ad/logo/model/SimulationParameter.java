/*
 * Parameter that keeps a reference to its block, given at construction or through setBlock; init
 * does nothing here for any interpreter or reset flag.
 */
package DE.allevel.ad.logo.model;

public class SimulationParameter extends Parameter {

	static final long serialVersionUID=1531327651610371228L;

   private int serializedDataVersion = 1;

	protected Block fBlock;

	public SimulationParameter() { super();}
	public SimulationParameter(Block block) {
		setBlock(block);
	}

	public Block getBlock() {
		return fBlock;
	}

	public void init( Interpreter interpreter, boolean forceReset ) {
	}

	public void setBlock(Block newBlock) {
		fBlock = newBlock;
	}
}
