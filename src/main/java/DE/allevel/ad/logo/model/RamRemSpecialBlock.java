package DE.allevel.ad.logo.model;

public class RamRemSpecialBlock extends SpecialBlock {
	static final long serialVersionUID = 1;
	
	private int specialBlockSerializedDataVersion = 1;
	
	/** Constructor */
	public RamRemSpecialBlock() {
	}
	
	/**
	 * Constructor
	 */
	public RamRemSpecialBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}
	
	/**
	 * isResourceAvailable method.<br>
	 * Checks if the resources are sufficient for allocating the parameter
	 * @param wd the wiringdiagram corresponding to this block
	 */
	public boolean isResourceAvailable(WiringDiagram wd) {
		WiringDiagram wiringDiagram = wd;
		
		//Check space in other resources to make place for the birthday-patch
		//Check space only for the free amount
		boolean result = super.isResourceAvailable(wiringDiagram);
		// The plain check decides when it passes; the swapped check below is only a second chance.
		if (result)
			return result;
		
		Logo hardware = (Logo) wiringDiagram.getHardware();
		// Index 1 is checked against RAM and index 2 against REM, matching the use in preInsert.
		int[] needResources = hardware.getSubstitutionBlock(this).getMemoryResources(hardware);
		int[] freeResources = wiringDiagram.getFreeResources();
		//Birthday-Patch: swap the RAM and REM needs
		int temp = needResources[LogoConstants.RES_REM];
		// Swapping tests whether the block fits with its RAM need placed in REM and its REM need
		// in RAM.
		needResources[LogoConstants.RES_REM] = needResources[LogoConstants.RES_RAM];
		needResources[LogoConstants.RES_RAM] = temp;
		result = true;
		// needResources must have at least as many entries as freeResources.
		for (int i = 0; i < freeResources.length; i++) {
			if (needResources[i] > freeResources[i]) {
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * PreInsert method.<br>
	 * Moves the parameter between RAM and REM if needed.
	 */
	public String preInsert(WiringDiagram wd) {
		super.preInsert(wd);
		String saveText = null;
		int[] freeResources = wd.getFreeResources();
		//If no parameter, return.
		BlockParameter param = getParameter();
		if (param == null)
			return saveText;
		//Birthday-Patch: move RAM to REM 
		if (freeResources[LogoConstants.RES_RAM] < param.getAllocatedRAM() && 
		    getParameter().getRemanenceAvailable()) {
			getParameter().getRemanenceObject().setRemanence(true);
			saveText = getLocalizedName(true) + ": RAM --> REM";
		}
		//Otherwise move REM to RAM 
		else if (freeResources[LogoConstants.RES_REM] < param.getAllocatedREM()) {
			getParameter().getRemanenceObject().setRemanence(false);
			saveText = getLocalizedName(true) + ": REM --> RAM";
		}
		return saveText;
	}
}
