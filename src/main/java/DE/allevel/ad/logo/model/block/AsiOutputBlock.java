/*
 * Output block numbered with prefix "Qa", number type and resource index 9, and default order
 * 10400. On a hardware change it lets the new Logo choose a substitute block, swaps itself out of
 * the wiring diagram when that substitute differs, and records the pair in the event.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.WiringDiagram;

public class AsiOutputBlock extends OutputBlock
{
  static final long  serialVersionUID = 1L;

	private int     AsiOutputBlockSerializedDataVersion = 1;
	/**
	 * FIRST_OPCODE and LAST_OPCODE bound an inclusive range of four opcodes, 0xec through 0xef.
	 */
	public static final int FIRST_OPCODE              = 0xec;
    public static final int LAST_OPCODE               = 0xef;
    boolean                 fValue;


	public AsiOutputBlock()
	{
		super();
	}
	public AsiOutputBlock(WiringDiagram wiringDiagram)
	{
		super(wiringDiagram);
	}
	@Override
		protected int getDefaultOrder()
	{
		return 10400;
	}
	@Override
		public String getNumberPrefix()
	{
		return "Qa";
	}
	@Override
		public int getNumberType()
	{
		return 9;
	}
	/**
	 * get line resource type 
	 */
	@Override
		public int getResourceIndex()
	{
		return 9;
	}
	/**
	 * react on changes of hardware
	 */
	@Override
		public final void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
	{
		Logo logo = (Logo)hardwareChangedEvent.getNewValue();
		Block substitutionBlock = logo.getSubstitutionBlock(this);
		// A reference comparison; returning this from getSubstitutionBlock means the block stays
		// in place.
		if (substitutionBlock != this)
		{
			getWiringDiagram().substituteBlock(this,substitutionBlock);
			// The pair is recorded so the event carries which block replaced which for the rest of
			// its handling.
			hardwareChangedEvent.getSubstitutedBlocksDictionary().put(this,substitutionBlock);
		}
	}
}
