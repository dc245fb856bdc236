/*
 * Holds a time setting that is either a direct TimeUnit value or a Reference to another parameter
 * item, both kept in the same field. isReference tests the runtime type of that field, and the
 * reference-only methods do nothing or return null while it holds a direct value. setReference
 * turns a direct value into a fresh Reference before pointing it at the item, and
 * setDefaultDirectValue switches back to a new time object built from the last available unit.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TimeUnit;

/** 
 * the time properties: a time value or a reference to a parameter item
 */

public class TimeValueProperties implements ValueOrItemReference {
    protected TimeUnit fCurrentValue;
    protected TimeUnit[] fAvailableTimeUnits;
    private BlockParameter fParameter;

    public TimeValueProperties() {
        super();
    }

    public TimeValueProperties(TimeUnit currentTime, TimeUnit[] availableTimeUnits) {
        fCurrentValue = currentTime;
        fAvailableTimeUnits = availableTimeUnits;
    }

    public TimeUnit getCurrentValue() {
        return fCurrentValue;
    }

    public void setCurrentValue(TimeUnit currentValue) {
        fCurrentValue = currentValue;
    }

    /**
     * Needs fCurrentValue to be set; the minimum goes to whichever object it holds, including a
     * Reference.
     */
    public void setMinLowValue(int value) {
        fCurrentValue.setLowMin(value);
    }

    public TimeUnit[] getAvailableTimeUnits() {
        return fAvailableTimeUnits;
    }

    public void setAvailableTimeUnits(TimeUnit[] availableTimeUnits) {
        fAvailableTimeUnits = availableTimeUnits;
    }

    /**
     * if it is a Reference, set the timeunit for the reference
     */
    public void setReferenceTimeUnit(TimeUnit unit) {
        if (!isReference()) {
            return;
        }
        ((Reference) getCurrentValue()).setTimeUnit(unit);
    }

    public Object getDefaultDirectValue() {
        TimeUnit[] timeUnits = getAvailableTimeUnits();

        // The default uses the last entry of the available units, so the array must hold at least
        // one unit; a one-unit array yields a new time object with that unit's key.
        return new TimeValueProperties(TimeUnit.getNewTimeObject(timeUnits[timeUnits.length - 1]
                .getUnitKey()), timeUnits);

    }

    public Object setDefaultDirectValue() {
        // Replaces any Reference with a direct value, so the previous reference target is lost.
        setCurrentValue(((TimeValueProperties) getDefaultDirectValue()).getCurrentValue());
        return this;
    }

    public ParameterItem getReference() {
        // if is reference
        if (isReference()) {
            return ((Reference) getCurrentValue()).getReference();
        } else {
            return null;
        }
    }

    public String toString() {
        return fCurrentValue.toString();
    }

    private void convertToReference() {
        if (!isReference()) {
            // The old direct time value is dropped, not copied into the new Reference.
            fCurrentValue = new Reference();
        }
    }

    public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
        return;
    }

    public boolean isReference() {
        return (fCurrentValue instanceof Reference);
    }

    /**
     * Sets the block parameter these properties belong to.
     */
    public void setParameter(BlockParameter param) {
        fParameter = param;
    }

    /**
     * convert the time value to time reference
     * and the time reference is pointed to the parameterItem
     */
    public void setReference(ParameterItem reference) {
        if (!isReference()) {
            convertToReference();
        }
        ((Reference) getCurrentValue()).setReference(reference);
    }
}
