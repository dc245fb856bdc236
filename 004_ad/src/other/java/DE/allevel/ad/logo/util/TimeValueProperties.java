/*
 * Holds one time parameter value, which is either a plain TimeUnit or a Reference that wraps a
 * TimeUnit and points at a ParameterItem, along with the time units that may be offered for it.
 * The reference methods test isReference before casting fCurrentValue. setReference first replaces
 * a plain value with an empty Reference, so the old TimeUnit is dropped. getDefaultDirectValue
 * needs setParameter to have been called first, because it reads the hardware's units through the
 * parameter's block, and changeValueToReference works on the timer given to setTimer rather than
 * on fCurrentValue.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.AbstractTimer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TimeUnit;

public class TimeValueProperties implements ValueOrItemReference
{
	protected TimeUnit fCurrentValue;
	protected TimeUnit fAvailableTimeUnits[];
	private BlockParameter fParameter;
	private AbstractTimer timer;

	public TimeValueProperties()
	{
	}

	public TimeValueProperties(TimeUnit currentTime, TimeUnit availableTimeUnits[])
	{
		fCurrentValue = currentTime;
		fAvailableTimeUnits = availableTimeUnits;
	}

	public TimeUnit getCurrentValue()
	{
		return fCurrentValue;
	}

	public void setCurrentValue(TimeUnit currentValue)
	{
		fCurrentValue = currentValue;
	}

	public void setMinLowValue(int value)
	{
		fCurrentValue.setLowMin(value);
	}

	public TimeUnit[] getAvailableTimeUnits()
	{
		return fAvailableTimeUnits;
	}

	public void setAvailableTimeUnits(TimeUnit[] availableTimeUnits)
	{
		fAvailableTimeUnits = availableTimeUnits;
	}

	public void setReferenceTimeUnit(TimeUnit unit)
	{
		if (!isReference())
		{
			return;
		}
		((Reference)getCurrentValue()).setTimeUnit(unit);
	}

	/**
	 * Returns a new holder whose units come from the hardware property "availableTimeUnits", or an
	 * empty array when the block or hardware is missing. Its time is the current TimeUnit,
	 * unwrapped from a Reference, set to 0. The TimeUnit is not copied, so setTime(0) also changes
	 * the object held here.
	 */
	public Object getDefaultDirectValue()
	{
		/** @todo direkter Defaultwert wird auf Blaupause auf 0 gesetzt. Noch korrekten Defaultwert ermitteln */

     if (fParameter == null || fParameter.getBlock() == null || fParameter.getBlock().getHardware() == null) {
        System.out.println();
     }

		TimeUnit hwAvailTimeUnits[] = new TimeUnit[0];

		// Erzeuge Array von TimeUnit-Objecten er vom fBlock zurückgegeben wird
		Block block = fParameter.getBlock();
		if (block != null)
		{
			Hardware hw = block.getHardware();
			if (hw != null)
			{
				hwAvailTimeUnits = (TimeUnit[])hw.getProperty("availableTimeUnits");
			}
		}

		TimeUnit currentTimeUnit = fCurrentValue;
		if (currentTimeUnit instanceof Reference)
		{
			currentTimeUnit = ((Reference)currentTimeUnit).getTimeUnit();
		}

		currentTimeUnit.setTime(0);

		return new TimeValueProperties(currentTimeUnit, hwAvailTimeUnits);
	}

	/**
	 * A Reference is replaced by its own inner TimeUnit, now at time 0, so the link to the
	 * ParameterItem is lost.
	 */
	public Object setDefaultDirectValue()
	{
		setCurrentValue(((TimeValueProperties)getDefaultDirectValue()).getCurrentValue());
		return this;
	}

	public ParameterItem getReference()
	{
		if (isReference())
		{
			return ((Reference)getCurrentValue()).getReference();
		}
		return null;
	}

	public String toString()
	{
		return fCurrentValue.toString();
	}

	private void convertToReference()
	{
		if (!isReference())
		{
			fCurrentValue = new Reference();
		}
	}

	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
	{
 	}

	public boolean isReference()
	{
		return (fCurrentValue instanceof Reference);
	}

	public void setParameter(BlockParameter param)
	{
		this.fParameter = param;
	}

	public void setReference(ParameterItem reference)
	{
		if (!isReference())
		{
			convertToReference();
		}
		((Reference)getCurrentValue()).setReference(reference);
	}

	public void setTimer(AbstractTimer timer)
	{
		this.timer = timer;
	}

	public AbstractTimer getTimer()
	{
		return timer;
	}

	/**
	 * Only the unit key is taken over from the timer's current parameter time; the new Reference
	 * gets a fresh TimeUnit for that key.
	 */
	public void changeValueToReference(ParameterItem reference)
	{
		Reference newValue = new Reference();
		newValue.setTimeUnit(TimeUnit.getNewTimeObject(((TimeUnit)this.getTimer().
			   getParamTime()).getUnitKey()));
		newValue.setReference(reference);
		this.getTimer().setParamTime(newValue);
	}
}
