package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

/**
 * Base parameter bound to a block. init and replaceParameters do nothing here and exist for
 * subclasses to override.
 */
public class SimulationParameter  extends Parameter {
	static final long serialVersionUID = 1531327651610371228L;

	/**
	 * version of the serialized data of this class
	 */
	private int serializedDataVersion = 1;

	/**
	 * Reference to the Block where the parameter-set is defined.<br>
	 */
	protected Block fBlock;
	
	/**
	 * For Storable use; fBlock stays null until read or setBlock runs.
	 */
	public SimulationParameter() {

	}

	public SimulationParameter(Block sb) {
		this.setBlock(sb);
	}


	public Block getBlock() {
		return this.fBlock;
	}

	public void setBlock(Block newBlock) {
		fBlock = newBlock;
	}

	public void init(Interpreter interpreter,boolean forceReset){
		
	}
	
	public void replaceParameters(SimulationParameter oldParam) {
		
	}
	
	/**
	 * Read data from the given StorableInput<br>
	 * Storable implementation 
	 * @param dr
	 * @throws IOException
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		// The block is read after the superclass data, mirroring the order in write.
		this.fBlock = (Block)dr.readStorable();
	}

	/** (non-Javadoc)
	 * @see CH.ifa.draw.util.Storable#write(CH.ifa.draw.util.StorableOutput)
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(this.fBlock);
	}
}
