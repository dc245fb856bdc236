/*
 * Constant block whose binary output is always true; it has no inputs and no block number
 * (getNumber is -1, while changeNumber and initBlockNumber do nothing), shows "High" and always
 * reports its resources as available.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

public class HighBlock extends ConstantBlock {
    static final long serialVersionUID = 2638588232417430626L;
    private int highBlockSerializedDataVersion = 1;

    public HighBlock() {

    }

    public HighBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    /**
     * Renumbering is ignored, since getNumber stays fixed at -1.
     */
    public void changeNumber(int newNumber) {
    }

    public boolean calculateBinaryValue() {
        return true;
    }

    protected int getDefaultOrder() {
        return 10700;
    }

    public int getNumber() {
        return -1;
    }

    public String getNumberPrefix() {
        return "High";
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
