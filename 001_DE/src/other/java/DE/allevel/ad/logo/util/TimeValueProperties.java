package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TimeUnit;

public class TimeValueProperties implements ValueOrItemReference {
	protected TimeUnit fCurrentValue;
	protected TimeUnit[] fAvailableTimeUnits;

	private BlockParameter fParameter;
	public TimeValueProperties() {
		super();
	}
	public TimeValueProperties(TimeUnit currentTime, TimeUnit[] availableTimeUnits) {
		super();
		this.fCurrentValue = currentTime;
		this.fAvailableTimeUnits = availableTimeUnits;
	}
	public TimeUnit getCurrentValue() {
		return fCurrentValue;
	}
	public void setCurrentValue(TimeUnit currentValue) {
		fCurrentValue = currentValue;
	}
	public TimeUnit[] getAvailableTimeUnits() {
		return fAvailableTimeUnits;
	}
	public void setAvailableTimeUnits(TimeUnit[] availableTimeUnits) {
		fAvailableTimeUnits= availableTimeUnits;
	}
	/**
	 * Sets the time unit of the reference, making the current value a reference first if needed.
	 */
	public void setReferenceTimeUnit(TimeUnit unit) {
		// A fresh Reference replaces a direct value without conversion, so the earlier value is
		// lost here. The conversive path in getReferenceTimeUnit is not used.
		if (!isReference()) {
			setCurrentValue(new Reference());
		}
		getReferenceTimeUnit().setTimeUnit(unit);
	}
	/**
	 * Returns new TimeValueProperties with the available time units, holding a new
	 * time object of the last available time unit.
	 */
	public Object getDefaultDirectValue() {
		// Uses the last available unit. With units {s, m, h}, a new h object is created. An empty
		// array throws ArrayIndexOutOfBoundsException.
		TimeUnit[] timeUnits = getAvailableTimeUnits();
		return new TimeValueProperties(TimeUnit.getNewTimeObject(timeUnits[timeUnits.length-1].getUnitKey()), timeUnits);
	}
	/**
	 * Resets the current value to the default direct value.
	 */
	public Object setDefaultDirectValue() {
		// Only the new time object is taken. The available units of this instance stay unchanged,
		// and any reference is replaced.
		this.setCurrentValue(((TimeValueProperties)getDefaultDirectValue()).getCurrentValue());
		return this;
	}
	/**
	 * Returns the parameter Item referenced by the TimerValueProperties Item.
	 * @return parameter Item referenced by the TimerValueProperties Item.
	 */
	public ParameterItem getReference() {
		return getReferenceTimeUnit().getReference();
	}
	/**
	 * Returns the Reference for the CurrentValue of the this Time Properties, mainly used for set-Methods.
	 * Creates this, and converts the available Value into it if not yet done.
	 * @return ItemReference for the time value.
	 */
	private Reference getReferenceTimeUnit() {
		// This getter changes state: a direct value is converted into a Reference, and null
		// becomes an empty Reference. Any caller of getReference or setReference therefore turns
		// this into a reference.
		if (!isReference()) {
			if (fCurrentValue == null) {
				fCurrentValue = new Reference();
			} else {
				//Just convert the previously set value to fit to the Reference class
				fCurrentValue = fCurrentValue.convertTo(new Reference());
			}
		}
		return (Reference)fCurrentValue;
	}
	/**
	 * Informs the properties that the set of available hardware elements has changed.
	 * Currently, this method does NOTHING(!)
	 * @param hardwareChangedEvent
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		//NO change if the hardware configured has changed during run-time.
	}
	/**
	 * @return - <code>true</code> if the ValueProperties is referencing to an
	 * other Item. <code>false</code> if not.
	 */
	public boolean isReference() {
		return this.fCurrentValue instanceof Reference;
	}
	public void setParameter(BlockParameter param) {
		this.fParameter = param;
	}
	public void setReference(ParameterItem reference) {
		// Will make the Reference set correctly in any case to the TimeValueProperties Current Value Object.
		getReferenceTimeUnit().setReference(reference);
	}
	public Block getReferenceToBlock() {
		if (isReference()) {
			// Requires a referenced item that has a parameter; otherwise a NullPointerException
			// follows.
			return ((Reference)fCurrentValue).getReference().getParameter().getBlock();
		} else {
			throw new IllegalStateException("Keine Referenz gesetzt");
		}
	}

}
