/*
 * Base block with default order 200. It reports its memory needs using the hardware's block memory
 * table, and gets its opcode from the Logo hardware by block name. It creates its BaseParameter
 * lazily.
 */
package DE.allevel.ad.logo.model;

public class BaseBlock extends Block  {
	static final long serialVersionUID = 6933228859750874100L;
	private int baseBlockSerializedDataVersion = 1;
	private transient BaseParameter fParameter = null;

	public BaseBlock() {
	}

	public BaseBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	protected int getDefaultOrder() {
		return 200;
	}

	/*	Definition der Speicherplätze
	*	[14] = Logobausteine (laut Speichertabelle der Hardware)
	*	[15] = benutzerdefinierter Bausteinname
	*/
	public int[] getMemoryResources(Hardware hardware) {
		// The array has one slot per hardware resource name. Slot 0 is 1, slot 14 comes from the
		// table (0 if the hardware has none), and slot 15 is 1 when a user-defined name is
		// available.
		int[] result = 
			new int[HardwareFactory.getInstance().getResourceNames().length];
		result[0] = 1;
		MemoryUsageTable blockMemoryUsageTable = (MemoryUsageTable)
				hardware.getProperty("blockMemoryTable");
		if (blockMemoryUsageTable != null)
			result[14] = blockMemoryUsageTable.getMemoryUsage(this.getClass());
		else
			result[14] = 0;
		if (isUserDefinedNameAvailable())
			result[15] = 1;
		return result;
	}

	public int getNumberType() {
		return 0;
	}

	public int getOpcode(Hardware hw, int blockNr) throws IllegalArgumentException {
		// The cast requires the hardware to be a Logo; the opcode is looked up by block name.
		return ((Logo)hw).getOpcodeGF(this.getName());
	}

	public String getType() {
		return "Base";
	}

	public boolean isLeftTerminal() {
		return false;
	}

	/**
	*	Gibt zurück, ob dieser Baustein benutzerspezifische Namen unterstützt.
	*	Entscheidend ist die Hardware des Schaltplans.
	*/

	public boolean supportsUserDefinedName() {
		// A missing diagram or hardware is reported as IllegalStateException instead of
		// NullPointerException.
		try {
			return getWiringDiagram().
				getHardware().supports("userBlockName");
		} catch (NullPointerException e) {
			throw new IllegalStateException("block.supportsUserDefinedName(): Noch keine Hardware definiert");
		}
	}

	/**
	 * The field is transient, so after deserialization the parameter is recreated on first access.
	 */
	public BlockParameter getParameter() {
		if (this.fParameter == null) {
			this.fParameter = new BaseParameter(this);
		}
		return this.fParameter;
	}
}
