package DE.allevel.ad.kop.model;

import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.HighBlock;

/**
 * Left power rail block; it adds no behaviour, so everything comes from HighBlock.
 */
public class LeftPowerRailBlock extends HighBlock {

    /**
     * Creates a new LeftPowerRailBlock
     * 
     * @param wiringDiagram
     */
    public LeftPowerRailBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    /**
     * Empty constructor for Storable
     */
    public LeftPowerRailBlock() {
    }

}
