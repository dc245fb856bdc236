/*
 * A time value whose amount is read from another block's parameter item instead of being stored
 * here. The high, low and millisecond getters read the referenced item's current integer, multiply
 * it by 60 when the wrapped unit is UnlimitedHours, write it into the wrapped TimeUnit with
 * setTime, and then ask that unit. Each of these reads therefore changes the wrapped unit's time.
 * Setters and unit strings are passed straight to the wrapped unit. Serialization writes the base
 * data, then the wrapped unit, then the reference, and read consumes them in that same order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;

import java.io.IOException;

public class Reference extends TimeUnit {
	static final long serialVersionUID = 3103795312873884716L;
	private int referenceSerializedDataVersion=1;
	
	/**
	 * Eine Zeit aus einem Time-Parameter.
	 */
	protected TimeUnit fTimeUnit;
	/**
	 * Der Referenz-Dateneingang
	 */
	protected ParameterItem fReference;
	


	@Override
	public String getDefaultUnitString() {
		return "Reference";
	}

	@Override
	public IntValueProperties getHigh() {
		TimeUnit timeUnit = getTimeUnit();
		timeUnit.setTime(getReferenceValue());
		return timeUnit.getHigh();
	}

	@Override
	public int getHighValue() {
		TimeUnit timeUnit = getTimeUnit();
		timeUnit.setTime(getReferenceValue());
		return timeUnit.getHighValue();
	}

	@Override
	public int[] getLogoTime() {
		int[] result = new int[2];
		
		/* Kleinste Zeit-Einheit, damit beim Exporter die Zeiten nicht von Sekunden auf
		 * Minuten umgerechnet werden.
		 */
		if (getTimeUnit() instanceof UnlimitedHours) {
			result[0]=0;
		}
		else {
			result[0] = getTimeUnit().getLogoTime()[0];
		}
		result[1] = getReference().getParameter().getBlock().getNumber();
		return result;
	}

	@Override
	public IntValueProperties getLow() {
		TimeUnit timeUnit = getTimeUnit();
		timeUnit.setTime(getReferenceValue());
		return timeUnit.getLow();
	}

	@Override
	public int getLowValue() {
		TimeUnit timeUnit = getTimeUnit();
		timeUnit.setTime(getReferenceValue());
		return timeUnit.getLowValue();
	}

	@Override
	public long getMilliseconds() {
		TimeUnit timeUnit = getTimeUnit();
		timeUnit.setTime(getReferenceValue());
		return timeUnit.getMilliseconds();
	}

	private int getReferenceValue() {
		// The item's value must be an IntValueProperties. For UnlimitedHours, a current value of 3
		// becomes 180 before it reaches setTime.
		int ret = ((IntValueProperties)getReference().getValue()).getCurrentValue();
		if (getTimeUnit() instanceof UnlimitedHours)
			ret *= 60;
		return ret;
	}

	@Override
	public String getUnitAbbreviation() {
		return getTimeUnit().getUnitAbbreviation();
	}

	@Override
	public String getUnitKey() {
		return getTimeUnit().getUnitKey();
	}

	@Override
	public void setTime(int high, int low) {
		getTimeUnit().setTime(high, low);
	}

	@Override
	public TimeUnit setTime(int value) {
		getTimeUnit().setTime(value);
		return this;
	}

	public ParameterItem getReference() {
		return fReference;
	}

	public TimeUnit getTimeUnit() {
		return fTimeUnit;
	}

	public void setReference(ParameterItem reference) {
		fReference=reference;
	}

	public void setTimeUnit(TimeUnit value) {
		fTimeUnit=value;
	}

	/**
	 * Builds the block prefix and number, then "h" for UnlimitedHours or the low-value
	 * abbreviation otherwise. If a NullPointerException is thrown inside the try, the trace is
	 * printed and whatever text was built so far is returned, which may be empty.
	 */
	public String getParameterText() {
		getReference().getParameter();
		StringBuffer result = new StringBuffer();
		try {
			Block block=getReference().getParameter().getBlock();
			result.append(block.getNumberPrefix()).append(Integer.toString(block.getNumber()));
			/* Nur bei Stunden wird "h" angehaengt */
			if (getTimeUnit() instanceof UnlimitedHours)
				result.append("h");
			else
				result.append(getLowValueUnitAbbreviation());
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}			
		return result.toString();
	}

	/**
	 * Produces "noReference/" when there is no reference. Otherwise it produces the block number
	 * string, or "noParameter/", followed by the TimeUnit base text, not this class's
	 * getParameterText.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		if (getReference()==null)
			result.append("noReference/");
		else {
			BlockParameter param = getReference().getParameter();
			if (param!=null) {
				result.append(param.getBlock().getNumberString()).append("/");			
			}
			else {
				result.append("noParameter/");
			}
			result.append(super.getParameterText());
		}
		return result.toString();
	}

	/**
	 * The order of base data, wrapped unit and reference must match read.
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fTimeUnit);
		dw.writeStorable(fReference);
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fTimeUnit = (TimeUnit)dr.readStorable();
		fReference = (ParameterItem)dr.readStorable();
	}

	public String getLowValueUnitKey() {
		return getTimeUnit().getLowValueUnitKey();
	}	

	public  String getLowValueUnitAbbreviation() {
		return getTimeUnit().getLowValueUnitAbbreviation();
	}
}
