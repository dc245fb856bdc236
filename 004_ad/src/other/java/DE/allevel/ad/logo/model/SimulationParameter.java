package DE.allevel.ad.logo.model;

/**
 * A simulation parameter represents the internal data of a block in the
 * simulation.
 * 
 */
public class SimulationParameter extends Parameter {
	static final long serialVersionUID = 1531327651610371228L;

	private int serializedDataVersion = 1;

	/**
	 * Protected so subclasses can reach it directly. It is null after the default constructor.
	 */
	protected Block fBlock;

	/**
	 * Default constructor
	 *  
	 */
	public SimulationParameter() {
	}

	/**
	 * Constructor which sets the block which owns this parameter.
	 *  
	 */
	public SimulationParameter(Block block) {
		// Subclasses override init and replaceParameters; the base versions do nothing.
		this.setBlock(block);
	}

	/**
	 * Returns the block which owns this parameter.
	 *  
	 */
	public Block getBlock() {
		return fBlock;
	}

	/**
	 * Sets the block which owns this parameter.
	 *  
	 */
	public void setBlock(Block newBlock) {
		fBlock = newBlock;
	}
	
	/** 
	 * Initializes the simulation data used by this parameter.
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
	}

	/**
	 * Replaces the data of the old parameter
	 * @param oldParam
	 */
	public void replaceParameters(SimulationParameter oldParam) {
	}

}
