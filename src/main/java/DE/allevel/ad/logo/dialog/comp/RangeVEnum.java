/*
 * Fixed address ranges for three V memory areas. Each range has a minimum, a maximum, a numeric ID
 * and a display code, all set only in the constant declarations and read through getters.
 */
package DE.allevel.ad.logo.dialog.comp;

public enum RangeVEnum {
	V(0,  850, 0, "V"),
	Vx(0,  2047, 1, "VX"),
	Vr(0,  511, 2, "VR");

	private int	minSize;
	private	int maxSize;
	private int rangeID;
	private String rangeDesc;

	private RangeVEnum(int minSize, int maxSize, int rangeID, String rangeDesc) {
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.rangeID = rangeID;
		this.rangeDesc = rangeDesc;
	}
	
	public int getMinSize() {
		return minSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getRangeID() {
		return rangeID;
	}

	public String getRangeDesc() {
		return rangeDesc;
	}
}
