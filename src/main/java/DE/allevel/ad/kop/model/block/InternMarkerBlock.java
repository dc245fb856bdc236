/*
 * Marker block that holds intermediate results in ladder diagrams and shows the prefix IM. Inside
 * a ladder diagram it takes the diagram's next free intern marker number; otherwise its number is
 * 1. It claims no hardware memory resources.
 */
package DE.allevel.ad.kop.model.block;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.MarkerBlock;

public class InternMarkerBlock extends MarkerBlock {
	static final long serialVersionUID = 107L;
	private int serializedDataVersion = 1;

	public InternMarkerBlock() {
		setNumber(1);
	}

	public InternMarkerBlock(WiringDiagram wd) {
		super(wd);
		if (wd instanceof WiringDiagramKop)
			setNumber(((WiringDiagramKop) wd).getFreeInternMarkerNumber(1));
		else
			setNumber(1);
	}

	public int[] getMemoryResources(Hardware hardware) {
		// The array's length is the number of resource names, and all entries stay zero.
		int resourceArray[] = new int[HardwareFactory.getInstance()
				.getResourceNames().length];
		return resourceArray;
	}

	public String getNumberPrefix() {
		return "IM";
	}

	/**
	 * Returns fValue after the base calculation rather than the base method's return value.
	 */
	public boolean calculateBinaryValue() {
		super.calculateBinaryValue();
		return fValue;
	}

	public int getNumberType() {
		return -1;
	}

	public boolean isNegativ() {
		return false;
	}

    public String getType() {
        return "LadderDiagram";
    }

    /**
     * The cast throws ClassCastException if the block sits in a diagram that is not a ladder
     * diagram; a null diagram leaves the number unchanged.
     */
    public void initBlockNumber() {
        WiringDiagramKop wd = (WiringDiagramKop)getWiringDiagram();
        if (wd != null) {
            setNumber(wd.getFreeInternMarkerNumber(1));
        }
    }
}
