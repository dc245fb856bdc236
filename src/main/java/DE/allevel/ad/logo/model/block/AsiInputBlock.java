/*
 * Input block numbered with prefix "Ia", number type and resource index 8, and default order
 * 10200. On a hardware change it asks the new Logo for a substitute block; if a different block
 * comes back, it replaces itself in the wiring diagram and records the old-to-new pair in the
 * event's substitution dictionary.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InputParameter;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * base class for asi input blocks 
 */
public class AsiInputBlock extends InputBlock
{
	static final long  serialVersionUID = 1L;

	private   int            inputBlockSerializedDataVersion = 1;
	protected int            fSimulationType     = 0;
	InputParameter fInputParameter = null;
	/**
	 * FIRST_OPCODE and LAST_OPCODE bound an inclusive range of four opcodes, 0xd4 through 0xd7.
	 */
	public static final int FIRST_OPCODE         = 0xd4;
    public static final int LAST_OPCODE          = 0xd7;
	
	/**
	 * constructor for storables 
	 */
	public AsiInputBlock()
	{
		super();
	}
	public AsiInputBlock(WiringDiagram wiringDiagram)
	{
		super(wiringDiagram);
	}
	/**
	 * get default order 
	 */
	@Override
		protected int getDefaultOrder()
	{
		return 10200;
	}
	@Override
		public String getNumberPrefix()
	{
		return "Ia";
	}
	@Override
		public int getNumberType()
	{
		return 8;
	}
	/**
	 * get line resource type 
	 */
	@Override
		public int getResourceIndex()
	{
		return 8;
	}
	/**
	 * react on changes of hardware
	 */
	@Override
		public final void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
	{
		// The event's new value must be a Logo, otherwise this cast throws ClassCastException.
		Logo logo = (Logo)hardwareChangedEvent.getNewValue();
		Block substitutionBlock = logo.getSubstitutionBlock(this);
		// Identity check: when the Logo returns this same block, the diagram and dictionary stay
		// untouched.
		if (substitutionBlock != this)
		{
			getWiringDiagram().substituteBlock(this,substitutionBlock);
			hardwareChangedEvent.getSubstitutedBlocksDictionary().put(this,substitutionBlock);
		}
	}
}
