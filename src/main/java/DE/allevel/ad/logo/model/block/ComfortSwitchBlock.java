package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.ComfortSwitchParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * comfort switch
 * 
 */
public class ComfortSwitchBlock extends SpecialBlock
{
  static final long   serialVersionUID     = 1;
	private int       serializedDataVersion = 2;
	protected ComfortSwitchParameter fParameter;
	protected InBlockConnector[][]   fInConnectorsSet;
	
	public ComfortSwitchBlock()
	{
	}
	public ComfortSwitchBlock(WiringDiagram wiringDiagram)
	{
		super(wiringDiagram);
	}
	/**
	 * calculate the binary value based on the parameter and the inputs
	 */
	@Override
		protected boolean calculateBinaryValue()
	{
		final boolean inputTrigger = ((BinaryInBlockConnector)fInConnectors[0]).calculateBinaryValue();
		boolean inputReset = false;
		// Reset exists only in the three-connector set, at index 1. With two connectors, reset
		// reads as false.
		if (fInConnectors.length > 2)
		    inputReset = ((BinaryInBlockConnector)fInConnectors[1]).calculateBinaryValue();
		return fParameter.getValue(inputTrigger,inputReset);
	}
	/**
	 * Name: compareTo 
	 * Description:
	 * see compareTo method at CH.ifa.draw.standard.AbstractCompositeFigure
	 * see compareTo method at DE.allevel.ad.logo.model.Block
	 * see compareTo method at DE.allevel.ad.logo.model.BlockParameter
	 *
	 * @param otherBlock the other block this block is compared with
	 * @param differences container for differences between the blocks
	 *
	 * @return boolean if the blocks are equal 
	 */
	@Override
	public boolean compareTo(Block otherBlock, DifferenceTableModel differences)
	{
		// && short-circuits, so once the base comparison fails, parameter differences are not
		// added. Without a parameter, only base data is compared.
		boolean equal = super.compareTo(otherBlock, differences);
		
		if (fParameter != null)
			equal = equal && fParameter.compareTo(
				otherBlock.getParameter(),
				differences);
		
		return equal;
	}
	/**
	 * get the default order level
	 *
	 * the default order is used only to enforce an order for the blocks when none is given
	 * by the input connectors; the output connectors of a block will always have an order
	 * greater than the input connectors.
	 *
	 * @return the order.
	 */
	@Override
		protected int getDefaultOrder()
	{
		return 2000;
	}
	/**
	 * initialize the inputs
	 */
	@Override
		protected void initInConnectors()
	{
		InBlockConnector triggerConnector = new BinaryInBlockConnector(this,false,"Trg");
		InBlockConnector resetConnector   = new BinaryInBlockConnector(this,false,"R");

		String parameterClassName = "DE.allevel.ad.logo.model.ComfortSwitchParameter";

		ParameterInBlockConnector parameterConnector =
			new ParameterInBlockConnector(this,parameterClassName,"Par");

		fParameter = (ComfortSwitchParameter)parameterConnector.getLinkedParameter();
		setInConnectorSet(triggerConnector,resetConnector,parameterConnector);
		setCorrectInConnectors();
	}
	/**
	 * the inputs depend on the set of hardware
	 */
	protected void setInConnectorSet(InBlockConnector triggerConnector,
									   InBlockConnector resetConnector,
										 ParameterInBlockConnector parameterConnector)
	{
		// Set 0 is trigger plus parameter; set 1 puts reset between them. Both sets share the same
		// trigger and parameter objects, and the reset connector object is kept while set 0 is
		// active.
		fInConnectorsSet = new InBlockConnector[2][];
		fInConnectorsSet[0] = new InBlockConnector[2];
		fInConnectorsSet[0][0] = triggerConnector;
		fInConnectorsSet[0][1] = parameterConnector;
		
		fInConnectorsSet[1] = new InBlockConnector[3];
		fInConnectorsSet[1][0] = triggerConnector;
		fInConnectorsSet[1][1] = resetConnector;
		fInConnectorsSet[1][2] = parameterConnector;

		// Defaults to the set with reset until setCorrectInConnectors chooses.
		fInConnectors = fInConnectorsSet[1];
	}
	/**
	 * the inputs depend on the set of hardware
	 */
	protected void setCorrectInConnectors()
	{
		boolean supportResetConnector = true;
		// Without a wiring diagram the reset input is offered.
		if (fWiringDiagram != null)
		{
			Hardware hw = fWiringDiagram.getHardware();
			supportResetConnector = hw.supports("comfortSwitchResetWarning");
		}
		if (supportResetConnector)
			fInConnectors = fInConnectorsSet[1];
		else
			fInConnectors = fInConnectorsSet[0];
	}
	
	/**
	 * check if block can be used on current hardware
	 */
	@Override
		public boolean isAvailable(Hardware hw, List errorList)
	{
		boolean result = super.isAvailable(hw,errorList);

		// check if Reset input is needed and supported
		if (isResetInputNeeded() && !(hw.supports("comfortSwitchResetWarning")))
		{
			// An error is reported only when reset is in use and the hardware lacks it.
			errorList.add(new ErrorInfo(this,"error.convert.comfortSwitch.resetUsed",hw));
			result &= false;
		}
		return result;
	}
	/**
	 * determine from the state of the 2nd input if the reset input is needed
	 */
	public boolean isResetInputNeeded()
	{
		// > binds before ==, so this returns false when there are two or fewer inputs.
		if (getInConnectorCount() > 2 == false)
			return false;
		InBlockConnector resetConnector = getInConnector(1);

		// Reset counts as needed when anything is wired to it or it is negated.
		if (resetConnector.getLinkedConnectorsCount() > 0)
			return true;

		if (resetConnector.isNegated())
			return true;

		return false;
	}
	@Override
		public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
	{
		super.hardwareChanged(hardwareChangedEvent);
		setTimerRemanence((Hardware)hardwareChangedEvent.getNewValue());
		// The tooltip is dropped because it may depend on the hardware.
		fToolTipText = null;
		// The count is taken before switching, so the event fires only when the visible connector
		// count changes.
		int connectorCount = getInConnectorCount();
		setCorrectInConnectors();
		if (connectorCount != getInConnectorCount())
		{
			fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this,"inConnector"));
		}
	}
	/**
	 * read a block from storage
	 */
	@Override
	public void read(StorableInput dr) throws IOException
	{
		super.read(dr);
		fParameter = (ComfortSwitchParameter)dr.readStorable();

		// A count of 0 means no connectors were stored, and fInConnectors keeps what it held
		// before read.
		int count = dr.readInt();
		if (count > 0)
		{
			// restore the current inconnectors
			fInConnectors = new InBlockConnector[count];
			for (int i = 0; i < count; ++i)
			{
				fInConnectors[i] = (InBlockConnector)dr.readStorable();
			}
		}

		// restore the inConnectorsSet
		for (int i = 0; i < fInConnectorsSet.length; ++i)
		{
			// Requires fInConnectorsSet to be already allocated with lengths 2 and 3. Entries are
			// read in the same order write uses.
			for (int j = 0; j < fInConnectorsSet[i].length; ++j)
			{
				fInConnectorsSet[i][j] = (InBlockConnector)dr.readStorable();
			}
		}
	}
	/**
	 * recreate storables
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Version 1 streams hold the trigger at 0 and the parameter at 1 with no reset. They are
		// upgraded with a new reset connector, and setInConnectorSet makes the three-connector set
		// current.
		if (serializedDataVersion == 1)
		{
			serializedDataVersion = 2;
			
			InBlockConnector triggerConnector = getInConnector(0);
			InBlockConnector resetConnector   = new BinaryInBlockConnector(this,false,"R");
			ParameterInBlockConnector parameterConnector = (ParameterInBlockConnector)getInConnector(1);
			setInConnectorSet(triggerConnector,resetConnector,parameterConnector);
			fParameter = (ComfortSwitchParameter)parameterConnector.getLinkedParameter();
		}
	}
	/**
	 * write block for storage
	 */
	@Override
	public void write(StorableOutput dw)
	{
		super.write(dw);
		dw.writeStorable(fParameter);

		if (fInConnectors != null)
		{
			// The count is written first because read relies on it to size the array.
			dw.writeInt(fInConnectors.length);
			for (int i = 0; i < fInConnectors.length; ++i)
			{
				dw.writeStorable(fInConnectors[i]);
			}
		}
		else
			dw.writeInt(0);

		// store the inConnectorsSet
		for (int i = 0; i < fInConnectorsSet.length; ++i)
		{
			// Writes five storables (2 + 3); the order must match read.
			for (int j = 0; j < fInConnectorsSet[i].length; ++j)
			{
				dw.writeStorable(fInConnectorsSet[i][j]);
			}
		}
	}
}
