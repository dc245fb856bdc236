/*
 * Constant block whose binary output is always false; it has no inputs and no block number
 * (getNumber is -1, while renumbering and numbering init do nothing), shows "Low" and always
 * reports its resources as available.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

public class LowBlock extends ConstantBlock {
    static final long serialVersionUID          = 7380080977597162906L;
    private int lowBlockSerializedDataVersion = 1;
    public static final int  FIRST_OPCODE                = 0xfe;

    public LowBlock() {

    }

    public LowBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    /**
     * Renumbering is ignored, since getNumber stays fixed at -1.
     */
    public void changeNumber(int newNumber) {
    }

    public int getNumber() {
        return -1;
    }

    public boolean calculateBinaryValue() {
        return false;
    }

    protected int getDefaultOrder() {
        return 10700;
    }

    public String getNumberPrefix() {
        return "Low";
    }

    protected void initBlockNumber() {
    }

    protected void initInConnectors() {
        // A null array, not an empty one, marks that there are no input connectors.
        fInConnectors = null;
    }

    public boolean isResourceAvailable(WiringDiagram wd) {
        return true;
    }

}
