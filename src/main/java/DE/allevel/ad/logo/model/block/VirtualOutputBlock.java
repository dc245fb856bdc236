package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This is the class representing a virtual output block descriptor of
 * a <I> wiring diagram </I> and implements some minor behavior.
 */
public class VirtualOutputBlock extends OutputBlock {

	public VirtualOutputBlock() {
	}

	public VirtualOutputBlock(WiringDiagram wiring) {
		super(wiring);
	}

    /**
     * Returns X.
     * 
     * @return  String
     */
    public String getNumberPrefix() {
        return "X";
    }

    /**
     * Returns the number type of virtual outputs.
     * 
     * @return  int
     */
    public int getNumberType() {
        // Virtual outputs use prefix X with number type 20.
        return 20;
    }

	/**
	 * There is a single binary input, labelled "1".
	 */
	protected void initInConnectors() {
		fInConnectors = new InBlockConnector[1];
		
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
	}

	/**
	 * An empty array means the block has no outputs, so nothing can be wired from it.
	 */
	protected void initOutConnectors() {
		fOutConnectors = new OutBlockConnector[0];
	}

}
