package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

/**
 * clock
 * 
 */
public class ClockBlock extends SpecialBlock
{
  static final long  serialVersionUID          = 540495048091475226L;
	private int     clockBlockSerializedDataVersion = 1;

	ClockParameter fClockParameter;

	public ClockBlock()
	{
	}
	public ClockBlock(WiringDiagram wiringDiagram)
	{
		super(wiringDiagram);
	}
	/**
	 * calculate the binary value 
	 */
	@Override
		protected boolean calculateBinaryValue()
	{
		return ((ClockParameter)getParameter()).getValue();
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
		return 900;
	}
	/**
	 * The parameter is kept in a field because initInConnectors replaces the connector that
	 * created it. Afterwards the connectors hold only the cams, so read and write must keep this
	 * field.
	 */
	@Override
		public BlockParameter getParameter()
	{
		// optimization
		return fClockParameter;
	}
	/**
	 * initialize the inputs
	 */
	@Override
		protected void initInConnectors()
	{
		// a temporary connector creates the clock parameter; afterwards the
		// inputs are linked to the individual cams of that parameter
		fInConnectors = new InBlockConnector[3];

		String parameterClassName = "DE.allevel.ad.logo.model.ClockParameter";
		fInConnectors[0] = new ParameterInBlockConnector(this,parameterClassName,"");
		fClockParameter = (ClockParameter)((ParameterInBlockConnector)fInConnectors[0]).getLinkedParameter();

		// Reusing index 0 discards the temporary connector. This assumes the clock parameter has
		// at least three cams.
		fInConnectors[0] = new ParameterInBlockConnector(this,fClockParameter.getCam(0),"No 1");
		fInConnectors[1] = new ParameterInBlockConnector(this,fClockParameter.getCam(1),"No 2");
		fInConnectors[2] = new ParameterInBlockConnector(this,fClockParameter.getCam(2),"No 3");
	}
	/**
	 * check if the clock settings are supported by the hardware
	 */
	@Override
		public boolean isAvailable(Hardware hw, List errorList)
	{
		// All three checks run even after one fails, so every incompatibility is added to
		// errorList.
		boolean result = super.isAvailable(hw,errorList);

		// check if mode "AnyDayClock" is allowed
		if (isInnovation2Clock() && !(hw.supports("anyDayClock")))
		{
			errorList.add(new ErrorInfo(this,"error.convert.anyDayClock",hw));
			result &= false;
		}

		// check if protection setting (one protection on/off or individual protection)
		// is supported
		if (isDifferentProtection() && hw.supports("clockOneProtection"))
		{
			// Reached when the used cams differ in protection but the hardware keeps one
			// protection for all cams.
			errorList.add(new ErrorInfo(this,"error.convert.oneProtectionClock",hw));
			result &= false;
		}

		// check if mode "Pulse" is allowed
		if (fClockParameter.getPulse() && !hw.supports("pulseClock"))
		{
			errorList.add(new ErrorInfo(this,"error.convert.pulseClock",hw));
			result &= false;
		}
		return result;
	}
	@Override
		public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
	{
		Hardware oldHardware = (Hardware)hardwareChangedEvent.getOldValue();
		Hardware newHardware = (Hardware)hardwareChangedEvent.getNewValue();

		// now check if we have to switch from common pause-protection to individual
		// or vice versa:
		boolean changeParameter = true;
		boolean oldOneProtection  = false;
		boolean newOneProtection  = false;

		// Without old hardware the cams are always updated. Otherwise they are updated only when
		// one-protection support differs between the old and new hardware.
		if (oldHardware != null)
		{
			oldOneProtection = oldHardware.supports("clockOneProtection");
			newOneProtection = newHardware.supports("clockOneProtection");
			changeParameter  = (oldOneProtection != newOneProtection);
		}

		if (changeParameter)
		{
			// inform the cams about that change of their protection mode
			ClockParameter param          = (ClockParameter)getParameter();

			if (newOneProtection)
			{
				// cams use single pause protection:
				boolean commonProtection = getCommonProtection();
				// The common value comes from the first used cam. It is written to the parameter
				// and to every cam, inactive ones included.
				param.setProtection(commonProtection);
				setCommonProtection(commonProtection);
			}
			else
			{
				// cams use individual pause protection:
				boolean protection = param.getProtection();
				// Each cam receives the parameter's single protection value.
				int camCount       = param.getCamCount();

				for (int i = 0; i < camCount; ++i)
					param.getCam(i).setProtection(protection);
			}

			// inform the editor (especially the dialog) about that change:
			fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this,"param;"));
		}

		// The new hardware is stored only after the cams are adjusted and the event is fired.
		setHardware(newHardware);
	}
	/**
	 * get common pause protection of all cams when the hardware
	 * uses one pause protection for all times
	 */
	public boolean getCommonProtection()
	{
		// Stays false when every cam has both its on and off times inactive.
		boolean commonProtection = false;

		ClockParameter clockParameter = (ClockParameter)getParameter();
		int count = clockParameter.getCamCount();

		// the common protection flag is taken from the first used cam
		for (int i = 0; i < count; ++i)
		{
			CamParameter cam = clockParameter.getCam(i);

			if (! cam.getOnTime().isInactive() || ! cam.getOffTime().isInactive())
			{
				commonProtection = cam.getProtection();
				break;
			}
		}

		return commonProtection;
	}
	/**
	 * check if the cams use different protection settings
	 *
	 * return true if the protection setting differs
	 */
	private boolean isDifferentProtection()
	{
		ClockParameter clockParameter = (ClockParameter)getParameter();

		// null means no used cam has been seen yet. Inactive cams are skipped, so with zero or one
		// used cam the result is false.
		Boolean protection = null;
		int count          = clockParameter.getCamCount();

		for (int i = 0; i < count; ++i)
		{
			CamParameter cam = clockParameter.getCam(i);

			if (! cam.getOnTime().isInactive() || ! cam.getOffTime().isInactive())
			{
				if (protection == null)
				{
					// reference protection value
					protection = new Boolean(cam.getProtection());
				}
				else
				{
					// test against reference protection value
					if (protection.booleanValue() != cam.getProtection())
						return true;
				}
			}
		}

		return false;
	}
	/**
	 * check if the current clock parameters need Innovation 2 clock as target
	 *
	 * @return true if any parameter needs Innovation 2
	 */
	public boolean isInnovation2Clock()
	{
		ClockParameter clockParameter = (ClockParameter)getParameter();

		for (int i = 0; i < clockParameter.getCamCount(); ++i)
		{
			CamParameter camPara = clockParameter.getCam(i);

			if (! camPara.getOnTime().isInactive() || ! camPara.getOffTime().isInactive())
			{
				// getMode indexes getAvailableModes, so the mode must be in range. Only cams with
				// an active time count.
				if (! camPara.getAvailableModes()[camPara.getMode()].isPredefinedMode())
				{
					return true;
				}
			}
		}
		return false;
	}
	@Override
		public boolean isLeftTerminal()
	{
		return true;
	}
	/**
	 * read block from storage 
	 */
	@Override
		public void read(StorableInput dr) throws IOException
	{
		// The field is read after the base data, matching the order in write.
		super.read(dr);
		fClockParameter = (ClockParameter)dr.readStorable();
	}
	/**
	 * write block for storage 
	 */
	@Override
		public void write(StorableOutput dw)
	{
		super.write(dw);
		dw.writeStorable(fClockParameter);
	}
	/**
         * set the same pause protection for all cams
         */
        private void setCommonProtection(boolean protection)
        {   
                // Applies to all cams, used or not.
                ClockParameter clockParameter = (ClockParameter)getParameter();
                                            
                int count = clockParameter.getCamCount();
                for (int i = 0; i < count; ++i)
                {
                        CamParameter cam = clockParameter.getCam(i);
                        cam.setProtection(protection);
                }
        }
}
