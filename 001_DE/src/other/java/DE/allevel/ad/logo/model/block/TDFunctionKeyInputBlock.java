package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This is the class representing a function key input block of
 * a <I> wiring diagram </I>.
 */
public class TDFunctionKeyInputBlock extends InputBlock {

	private static final long serialVersionUID = 4529168112232660299L;

	public TDFunctionKeyInputBlock() {
	}

	public TDFunctionKeyInputBlock(WiringDiagram wiring) {
		super(wiring);
	}
	
	/**
	 * Function key inputs use prefix F with number type 21.
	 */
	public String getNumberPrefix() {
           return "F";
	}

	public int getNumberType() {
            return 21;
	}
}
