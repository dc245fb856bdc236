/*
 * Base block for special functions. It passes simulation init, comparison, hardware changes and
 * reference cleanup on to its BlockParameter when one is present. It reports memory needs taken
 * from that parameter and from hardware tables. The opcode is looked up by block name on the
 * hardware, which must be a Logo.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.DifferenceTableModel;

import java.util.HashMap;

public class SpecialBlock extends Block {
	static final long serialVersionUID = 1911195630685775372L;
	private int specialBlockSerializedDataVersion=1;


	public SpecialBlock(){
		super();
	}
	
	public SpecialBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	protected int getDefaultOrder() {
		return 300;
	}

	/**
	 * Slot 0 counts one block. Slots 1 to 4 hold the parameter's RAM, REM, parameter and timer
	 * counts. Slot 14 holds the per-class size from "blockMemoryTable", or 0 if that table is
	 * absent. With remanence on, slot 2 takes the per-block entry from "blockREMMemoryTable" if
	 * that table exists. Slot 15 marks a user name. The array from super needs at least 16
	 * entries.
	 */
	public int[] getMemoryResources(Hardware hardware) {
		int[] result = super.getMemoryResources(hardware);
		result[0]=1;
		BlockParameter param = getParameter();
		
		if (param != null) {
			result[1] = param.getAllocatedRAM();
			result[2] = param.getAllocatedREM();
			result[3] = param.getAllocatedParameter();
			result[4] = param.getAllocatedTimer();
			
			MemoryUsageTable blockMemoryUsageTable =
				(MemoryUsageTable)hardware.getProperty("blockMemoryTable");

			if (blockMemoryUsageTable != null)
				result[14]=blockMemoryUsageTable.getMemoryUsage(this.getClass());
			else
				result[14] = 0;

			if ((param.getRemanenceAvailable()) && (param.getRemanenceObject().getRemanence())) {
				MemoryUsageTable blockREMMemoryUsageTable =
					(MemoryUsageTable)hardware.getProperty("blockREMMemoryTable");
				if (blockREMMemoryUsageTable != null)
					result[2]=blockREMMemoryUsageTable.getMemoryUsage(this);
			}
		}
		
		if (isUserDefinedNameAvailable()) {
			result[15]=1;
		}
		return result;
	}

	public int getNumberType() {
		return 0;
	}

	public int getOpcode(Hardware hw, int blockNr)
		throws IllegalArgumentException
	{
		return ((Logo)hw).getOpcodeSF(getName());
	}

	public String getToolTipText() {
		// Built once and cached, for example as base text followed by "(A,B)" with the input
		// connector names.
		if (fToolTipText==null) {
			fToolTipText= super.getToolTipText();
			
			fToolTipText+="(";
			InBlockConnector conns[] = getInConnectors();
			if (conns != null) {				 
				if (conns.length > 0) fToolTipText+=conns[0].getName();
				// The loop body is empty; its update expression appends ",name" and advances i.
				for (int i=1;i<conns.length; fToolTipText+= "," + conns[i++].getName());
			}
			fToolTipText+=")";
		}
		return fToolTipText;
	}

	public String getType() {
		return "Special";
	}

	public void init(Interpreter interpreter, boolean forceReset) {
		BlockParameter param = getParameter();
		if (param != null) {
			param.init(interpreter, forceReset);
		}
	}

	public boolean isLeftTerminal() {
		return false;
	}
	
	public boolean compareTo(Block otherBlock, 
		DifferenceTableModel differences
		) 
	{
		/*Special blocks are different, if the types differ */
		if (!super.compareTo(otherBlock, differences))
			if (! (this.getClass() == otherBlock.getClass()) )
				return false;

		BlockParameter param= getParameter();
		if (param != null)
			return param.compareTo(otherBlock.getParameter(), differences);
		
		return true;	
	}	

	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		super.hardwareChanged(hardwareChangedEvent);
		getParameter().hardwareChanged(hardwareChangedEvent);
	}

	/**
	 * Brings remanence availability in line with "REMTimer" support, and fires a "param;" change
	 * event only when the flag actually changes.
	 */
	public void setTimerRemanence(Hardware hardware) {
		BlockParameter param=this.getParameter();
		boolean oldRem = param.getRemanenceAvailable();
		boolean newRem = hardware.supports("REMTimer");
		if (oldRem != newRem) {
			if (newRem)
				this.getParameter().setRemanenceAvailable(true);
			else {
				this.getParameter().setRemanenceAvailable(false);
			}
			this.fireBlockPropertyChangeEvent(
				new BlockPropertyChangeEvent(this, 
					"param;"
				)
			);
		}
	}
	
	public void setWiringDiagram(WiringDiagram newWiringDiagram) {
		super.setWiringDiagram(newWiringDiagram);
	}

	public boolean supportsUserDefinedName() {
		// A missing diagram or hardware shows up as IllegalStateException instead of
		// NullPointerException.
		try {
			return getWiringDiagram().getHardware().supports("userBlockName");
		}
		catch (NullPointerException e) {
			throw new IllegalStateException("block.supportsUserDefinedName(): Noch keine Hardware definiert");
		}
	}


	public void deleteReferences(HashMap dict) {
		BlockParameter param = this.getParameter();
		if (param != null)
			param.deleteReferencesToParameterItem(dict);
	}
}
