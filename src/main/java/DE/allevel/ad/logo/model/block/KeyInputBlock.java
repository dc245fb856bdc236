package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/** The Logo! block for key input. */
public class KeyInputBlock extends InputBlock {

    /** Version of serialized data. */
    static final long serialVersionUID = 8450399690441309080L;

    /** Version of serialized data. */
    private int serializedDataVersion = 1;

    /** Chars used for up, down, left and right arrows. */
    private static final char[] ARROW_CHARS = new char[] {'\u25B2', '\u25BC', '\u25C0', '\u25B6'};

    /** Creates new instance of KeyInputBlock. */
    public KeyInputBlock() {
        super();
    }

    /**
     * Creates new instance of KeyInputBlock.
     *
     * @param wiringDiagram WiringDiagram of the Block.
     */
    public KeyInputBlock(final WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    /**
     * Prefix of block (e.g. I1 of InputBlock...).
     *
     * @return Prefix of block number.
     */
    @Override
    public String getNumberPrefix() {
        return "C";
    }

    /**
     * Postfix of block, that is the arrow denoting the key...
     *
     * @return Postfix of block number ( the arrow).
     */
    @Override
    public String getNumberPostfix() {
        // The postfix follows the current number, so renumbering the block changes its arrow.
        return getArrow(getNumber());
    }

    /**
     * Get string representation of an InputBlocks block number.
     *
     * @param blockNumber Number of the block
     *
     * @return String representation.
     */
    @Override
    public String getNumberString(final int blockNumber) {
        // The arrow is appended after the base number string, so block 2 ends with the down arrow.
        return super.getNumberString(blockNumber) + getArrow(blockNumber);
    }

    /**
     * Get the relvant arrow for a number.
     *
     * @param blockNumber Number of the block
     *
     * @return Arrow as String or empty String.
     */
    @SuppressWarnings("boxing")
    private String getArrow(final int blockNumber) {
        // Numbers 1 to 4 map to up, down, left and right in that order, so 3 gives the left arrow;
        // 0 and anything above 4 give no arrow.
        return blockNumber == 0 || blockNumber > ARROW_CHARS.length ? "" : String.valueOf(ARROW_CHARS[blockNumber - 1]);
    }

    /**
     * Return block number type. This information is needed for limiting block numbers to one type (D, C, A, I, M, Q...).
     *
     * @return block number type
     */
    @Override
    public int getNumberType() {
        return 17;
    }

    /**
     * Get the simulation parameter for this block.
     *
     * @return Simulation parameter of the key input
     */
    @Override
    public SimulationParameter getSimulationParameter() {
        if (fSimulationParameter == null) {
            // Created lazily on first request and reused afterwards, so every caller shares one
            // parameter object per block.
            fSimulationParameter = new InputSimulationParameter(this, 1, 0);
        }
        return fSimulationParameter;
    }
}
