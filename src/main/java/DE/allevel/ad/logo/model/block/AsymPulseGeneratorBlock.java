/*
 * Asymmetric pulse generator whose binary output comes from AsymPulseGeneratorParameter.getValue,
 * fed with the enable and invert inputs. initInConnectors lays out enable, invert and parameter at
 * fixed positions that calculateBinaryValue reads by index. On a hardware change the base handling
 * runs first, then timer remanence is set from the new hardware.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AsymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * asymmetrical generator
 * 
 */
public class AsymPulseGeneratorBlock extends SpecialBlock
{
  static final long  serialVersionUID          = -3409638425033266467L;

	private   int            asymPulseGeneratorBlockSerializedDataVersion = 1;

	/**
 	 * constructor for storables
 	 */
	public AsymPulseGeneratorBlock()
	{
	}
	public AsymPulseGeneratorBlock(WiringDiagram wiringDiagram)
	{
		super(wiringDiagram);
	}
	/**
	 * calculate the binary value
	 */
	@Override
		protected boolean calculateBinaryValue()
	{
		// Index 0 is the En connector and index 1 is Inv, as created in initInConnectors; both
		// casts depend on that layout.
		boolean input   = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
		boolean inverse = ((BinaryInBlockConnector)fInConnectors[1]).calculateBinaryValue();
		return ((AsymPulseGeneratorParameter)getParameter()).getValue(input,inverse);
	}
	@Override
		protected int getDefaultOrder()
	{
		return 1400;
	}
	/**
	 * initialize the inputs
	 */
	@Override
		protected void initInConnectors()
	{
		fInConnectors = new InBlockConnector[3];

		fInConnectors[0] = new BinaryInBlockConnector(this,false,"En");
		fInConnectors[1] = new BinaryInBlockConnector(this,false,"Inv");
		// Must name AsymPulseGeneratorParameter, since calculateBinaryValue casts the block
		// parameter to that class.
		String parameterClassName = "DE.allevel.ad.logo.model.AsymPulseGeneratorParameter";
		fInConnectors[2] = new ParameterInBlockConnector(this,parameterClassName,"Par");
	}
	@Override
		public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
	{
	  super.hardwareChanged(hardwareChangedEvent);
	  // The event's new value must be a Hardware instance for this cast to succeed.
	  setTimerRemanence((Hardware)hardwareChangedEvent.getNewValue());
	}
}
