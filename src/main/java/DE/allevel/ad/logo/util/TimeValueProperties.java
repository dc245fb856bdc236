package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.AbstractTimer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TimeUnit;

/**
 * To avoid the mixing up of TimeUnits and reference elements
 * this class handles the current reference element in a time-unit.
 * <p> 
 * The class <code>TimeValueProperties</code> consists of a TimeUnit,
 * the corresponding TimeUnit's array of the hardware and the TimerObject, if it exists. 
 *        
 */
public class TimeValueProperties implements ValueOrItemReference
{
    protected TimeUnit fCurrentValue;
    protected TimeUnit[] fAvailableTimeUnits;
    private BlockParameter fParameter;
    private AbstractTimer timer;
    
	/**
	 * Constructor for TimeValueProperties.
	 */
	public TimeValueProperties(){
	}
	/**
	 * Constructor for TimeValueProperties.
	 */
	public TimeValueProperties(TimeUnit currentTime,TimeUnit[] availableTimeUnits)
	{
		this.fCurrentValue = currentTime;
		this.fAvailableTimeUnits = availableTimeUnits;
	}
	/**
	 * Returns the currentValue.
	 * @return TimeUnit
	 */
	public TimeUnit getCurrentValue()
	{
	    // Reading a reference first rebinds it to the matching item of the current wiring diagram
	    // (see getRefItem).
	    if (isReference())
	    {
	        getRefItem();
	    }
		return fCurrentValue;
	}
	/**
	 * Sets the currentValue.
	 * @param currentValue The currentValue to set
	 */
	public void setCurrentValue(TimeUnit currentValue)
	{
		this.fCurrentValue = currentValue;		
	}
	/**
	 * Sets the time value to a minimum.
	 * @param value The minimum time value to set
	 */
	public void setMinLowValue(int value)
	{
		// fCurrentValue must be non-null.
		this.fCurrentValue.setLowMin(value);
	}	
	/**
	 * Returns the availableTimeUnits.
	 * @return TimeUnit[]
	 */
	public TimeUnit[] getAvailableTimeUnits()
	{
		return fAvailableTimeUnits;
	}
	/**
	 * Sets the availableTimeUnits.
	 * @param availableTimeUnits The availableTimeUnits to set
	 */
	public void setAvailableTimeUnits(TimeUnit[] availableTimeUnits)
	{
		this.fAvailableTimeUnits = availableTimeUnits;
	}
	/**
	 * Sets the currentValue timeunit.
	 * @param unit The time unit to set
	 */
	public void setReferenceTimeUnit(TimeUnit unit)
	{
	    if (!isReference())
	    {
	        return;
	    }
	    ((Reference)getCurrentValue()).setTimeUnit(unit);
	}
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.util.ValueOrItemReference#getDefaultDirectValue()
	 */
	public Object getDefaultDirectValue()
	{
        // Stays empty when there is no parameter, no block or no hardware.
        TimeUnit[] hwAvailTimeUnits = new TimeUnit[0];
	    Block block = (fParameter ==null)? null:fParameter.getBlock();
        if (block != null)
        {
            Hardware hardware = block.getHardware();        
            if (hardware != null)
            {
                hwAvailTimeUnits = (TimeUnit[]) hardware.getProperty("availableTimeUnits");
            }
        }
        // For a reference, the default is built from the reference's time unit.
        TimeUnit currentTimeUnit = fCurrentValue;
        if (currentTimeUnit instanceof Reference)
        {
            currentTimeUnit = ((Reference)currentTimeUnit).getTimeUnit();
        }
        // The time is set on a copy of the unit, so the current value keeps its own time and is
        // not shared with the returned properties.
        currentTimeUnit = (TimeUnit) currentTimeUnit.clone();
        currentTimeUnit.setTime(0);
	    return new TimeValueProperties(currentTimeUnit,hwAvailTimeUnits);
	}
	
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.util.ValueOrItemReference#setDefaultDirectValue()
	 */
	public Object setDefaultDirectValue()
	{
	    setCurrentValue(((TimeValueProperties)getDefaultDirectValue()).getCurrentValue());
	    return this;
	}
	/**
	 * Returns the referenced item, updated to the matching item of the current wiring diagram.
	 * @return ParameterItem
	 */
	private ParameterItem getRefItem()
	{
	    // fCurrentValue must be a Reference here; every caller checks isReference first.
	    ParameterItem item = ((Reference)fCurrentValue).getReference();
	    try
        {
            if (item != null && fParameter != null)
            {
                Block block = item.getParameter().getBlock();
                // The matching item is found by block number type and number in the parameter's
                // wiring diagram, then by the item identifier.
                Block currBlock = fParameter.getBlock().getWiringDiagram().
                getBlockByNumber(block.getNumberType(),block.getNumber());
                ParameterItem curItem = currBlock.getParameter().getParameterItem(item.getIdentifier());
                // The stored reference is replaced only when a different item is found.
                if (curItem != null && curItem != item)
                {
                    item = curItem;
                    ((Reference)fCurrentValue).setReference(curItem);
                }
            }    
        }catch(Exception e)
        {
            // On any failure the old item is returned and the reference is left unchanged.
            System.err.println("TimeValueProperties: Fail to update reference item.");
        }
        
	    return item; 
	}
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.util.ValueOrItemReference#getReference()
	 */
	public ParameterItem getReference()
	{
	    if (isReference())
	    {
	        return getRefItem();
	    }
	    return null;
	}
	/*
	 * @see Object#toString()
	 */
	public String toString()
	{
		// fCurrentValue must be non-null.
		return fCurrentValue.toString();
	}
	
	/**
	 * Converts the curretn value to a reference.
	 */
	private void convertToReference()
	{
	    if (!isReference())
	    {
	        // The direct value is discarded and replaced by an empty Reference.
	        fCurrentValue = new Reference();
	    }
	}
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.util.ValueOrItemReference#hardwareChanged(DE.allevel.ad.logo.model.HardwareChangedEvent)
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
	{
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.util.ValueOrItemReference#isReference()
	 */
	public boolean isReference()
	{
	    return (fCurrentValue instanceof Reference);
	}
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.util.ValueOrItemReference#setParameter(DE.allevel.ad.logo.model.BlockParameter)
	 */
	public void setParameter(BlockParameter param)
	{
	    fParameter = param;
	}
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.util.ValueOrItemReference#setReference(DE.allevel.ad.logo.model.ParameterItem)
	 */
	public void setReference(ParameterItem reference)
	{
	    if (!isReference())
	    {
	        convertToReference();
	    }
	    ((Reference)getCurrentValue()).setReference(reference);	
	}
	
	/**
	 * Sets the timer object for timevalueproperties
	 * @param timer timer object, where the corresponding timevalueproperties should belongs to
	 */
	public void setTimer(AbstractTimer timer)
	{
		this.timer = timer;		
	}
	/**
	 * Returns the timer object.
	 * @return the timer object, where the timevalueproperties belongs to
	 */
	public AbstractTimer getTimer()
	{
		return this.timer;
	}
	/**
	 * Works on the timer, not on fCurrentValue. A timer must be set, and it must already hold a
	 * parameter time whose unit key is carried over to the new reference.
	 */
	public void changeValueToReference(ParameterItem reference)
	{
		Reference newValue = new Reference();
		newValue.setTimeUnit(TimeUnit.getNewTimeObject(getTimer().getParamTime().getUnitKey()));
		newValue.setReference(reference);
		getTimer().setParamTime(newValue);	
	}	
}
