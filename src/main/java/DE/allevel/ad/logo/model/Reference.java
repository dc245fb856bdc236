package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.udf.UDFParameterItem;

import java.io.IOException;

/**
 *	A reference is a TimeUnit that reference another TimeUnit from a other Block and
 * use this TimeUnit for the own Timecycle.
 */
public class Reference extends TimeUnit {
	static final long serialVersionUID = 3103795312873884716L;
	private int referenceSerializedDataVersion = 1;
	protected TimeUnit fTimeUnit;
	protected ParameterItem			fReference;	

	/** variables for VM Data Reference **/
	private int fVMDataLength;
	/**
	 * -1 until an address is set; setting a parameter reference resets it to 0.
	 */
	private int fAddress = -1;
	
	@Override
	public String getDefaultUnitString() {
		return "Reference";
	}
	
	/** Implements the abstract Methods from the superclass as convenience methods for the referenced TimeUnit **/
	@Override
	public IntValueProperties getHigh() {
		// Each getter first loads the current referenced value into the wrapped unit, so it
		// changes that shared unit as a side effect. A null time unit throws a
		// NullPointerException.
		TimeUnit timeUnit = getTimeUnit();
		timeUnit.setTime(getReferencedValue());
		return timeUnit.getHigh();
	}
	
	@Override
	public int getHighValue() {
		TimeUnit timeUnit = getTimeUnit();
		timeUnit.setTime(getReferencedValue());
		return timeUnit.getHighValue();
	}
	
	@Override
	public int[] getLogoTime() {
		// The two top bits of the wrapped unit's first byte move to bits 14 and 15, and the block
		// number is added below them. For example, first byte 0x80 and block 5 give 0x8005, which
		// returns {0x80, 0x05}.
		int aWord = 0;
		// take the two upper bits of the referenced time unit's first byte
		if (getTimeUnit() instanceof UnlimitedHours) {
			// unlimited hours carry no such bits
			aWord = 0;
		} else {
			aWord |= (getTimeUnit().getLogoTime()[0] & 0xC0) << 8;
		}
		ParameterItem paraItem = getReference();
		if (paraItem != null) {
			if (paraItem instanceof UDFParameterItem) {
				// For UDF items, the number comes from the root source item's block, not from the
				// item itself.
				aWord += ((UDFParameterItem) paraItem).getRootSourceParameterItem().getParameter().getBlock().getNumber();
			} else {
				aWord += getReference().getParameter().getBlock().getNumber();
			}
		}
		return new int[] {((aWord >> 8) & 0xFF), (aWord & 0xFF)};
	}
	
	@Override
	public IntValueProperties getLow() {
		TimeUnit timeUnit = getTimeUnit();
		timeUnit.setTime(getReferencedValue());
		return timeUnit.getLow();
	}
	
	@Override
	public int getLowValue() {
		TimeUnit timeUnit = getTimeUnit();
		timeUnit.setTime(getReferencedValue());
		return timeUnit.getLowValue();
	}
	
	@Override
	public int getTimeValue() {
		TimeUnit timeUnit = getTimeUnit();
		timeUnit.setTime(getReferencedValue());
		return timeUnit.getTimeValue();
	}
	
	@Override
	public long getMilliseconds() {
		TimeUnit timeUnit = getTimeUnit();
		timeUnit.setTime(getReferencedValue());
		return timeUnit.getMilliseconds();
	}
	
	/**
	 * Gets the Referenced value
	 * @return the value of the Reference
	 */
	@Override
	public int getReferencedValue() {
		// A VM reference is used first. Otherwise getReference() must not be null. Value types not
		// listed here give 0, and doubles are truncated toward zero.
		int ret = 0;
		if (isVMReference()) {
			ret = getVMValue();
		} else {
			Object value = getReference().getValue();
			if (value instanceof IntValueProperties) {
				ret = ((IntValueProperties) value).getCurrentValue();
			} else if (value instanceof TimeUnit) {
				ret = ((TimeUnit) value).getReferencedValue();
			} else if (value instanceof Integer) {
				ret = ((Integer) value).intValue();
			} else if (value instanceof Double) {
				ret = ((Double) value).intValue();
			} else if (value instanceof Long) {
				ret = ((Long) value).intValue();
			}
			// For example, 3 becomes 180. getTimeAsString divides by 60 again for display.
			if (getTimeUnit() instanceof UnlimitedHours) {
				// unlimited hours: scale the referenced value by 60
				ret *= 60;
			}
		}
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
		// Returns this reference, not the wrapped unit, so chained calls stay on the reference.
		return this;
	}
	
	/**
	 * Gets the Reference
	 * @return the Reference
	 */
	public ParameterItem getReference() {
		return fReference;
	}
	
	/**
	 * Gets the Timeunit
	 * @return the fTimeUnit
	 */
	public TimeUnit getTimeUnit() {
		return fTimeUnit;
	}
	
	/**
	 * Sets the Reference
	 * <br>
	 * Since references are exclusive by definition, either another parameter
	 * or a VM data reference, the latter will be reset if this function is called
	 * with a parameter.
	 * 
	 * @param reference the Reference to set
	 */
	public void setReference(ParameterItem reference) {
		fReference = reference;
		// whenever a human sets a reference, it's not a VM reference
		if (reference != null) {
			setVMDataLength(0);
			setAddress(0);
		}
	}
	
	/**
	 * Sets the Timeunit
	 * @param value the fTimeUnit to set
	 */
	public void setTimeUnit(TimeUnit value) {
		fTimeUnit = value;
	}
	
	/**
	 * @see DE.allevel.ad.logo.model.TimeUnit#getParameterText()
	 */
	@Override
	public String getParameterText() {
		StringBuffer result = new StringBuffer();
		Block block = null;
		
		// A missing reference, block or time unit gives partial text instead of an exception.
		try {
			if (isVMReference()) {
				result.append(Global.getVMAbbreviation(getVMDataLength())).append(fAddress);
			} else {
				block = getReference().getParameter().getBlock();
				result.append(block.getNumberPrefix()).append(Integer.toString(block.getNumber()));
			}
			
			if (getTimeUnit() instanceof UnlimitedHours) {
				result.append("h");
			} else {
				result.append(getLowValueUnitAbbreviation());
			}
		} catch (NullPointerException e) {
				e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * @see DE.allevel.ad.logo.model.TimeUnit#toString()
	 */
	@Override
	public String toString() {	
		StringBuffer result = new StringBuffer();

		// There are three cases: no reference at all, a parameter reference, or a VM reference.
		if (!isReference()) {
			result.append("noReference/");
		} else if (getReference() != null) {
			BlockParameter param = getReference().getParameter();
			if (param != null) {
				result.append(param.getBlock().getNumberString());
				result.append("/");
			} else {
				result.append("noParameter/");
			}
			result.append(super.getParameterText());
		} else {
			// this is a VM reference, most likely
			result.append(Global.getVMAbbreviation(getVMDataLength())).append(fAddress);
			result.append("/");
		}

		return result.toString();
	}
	
	/**
	 * @see CH.ifa.draw.util.Storable#write(StorableOutput)
	 */
	@Override
	public void write(StorableOutput dw) {
		// The field order here must match read() exactly: time unit, reference, VM length,
		// address.
		super.write(dw);
		dw.writeStorable(fTimeUnit);
		dw.writeStorable(fReference);
		dw.writeInt(fVMDataLength);
		dw.writeInt(fAddress);
	}
	
	/**
	 * @see CH.ifa.draw.util.Storable#read(StorableInput)
	 */
	@Override
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fTimeUnit = (TimeUnit) dr.readStorable();
		fReference = (ParameterItem) dr.readStorable();
		fVMDataLength = dr.readInt();
		fAddress = dr.readInt();
	}
	
	/**
	 * @see DE.allevel.ad.logo.model.TimeUnit#getLowValueUnitKey()
	 */
	@Override
	public String getLowValueUnitKey() {
		return getTimeUnit().getLowValueUnitKey();
	}
	
	/**
	 * @see DE.allevel.ad.logo.model.TimeUnit#getLowValueUnitAbbreviation()
	 */
	@Override
	public String getLowValueUnitAbbreviation() {
		return getTimeUnit().getLowValueUnitAbbreviation();
	}
	
	/**
	 * Gets the referenced VM address
	 * @return the VM address
	 */
	public int getAddress() {
		return fAddress;
	}
	
	/**
	 * Sets the referenced VM address
	 * @param address the VM address
	 */
	public void setAddress(int address) {
		fAddress = address;
	}

	/**
	 * returns whether this value references another VM address
	 * @return whether this value references another VM address
	 */
	public boolean isVMReference() {
		// Only a positive length counts as a VM reference. Zero or a negative value means none.
		return fVMDataLength > 0;
	}
	
	/**
	 * convenience method for checking if this is any type of reference, human or VM
	 * @return whether the value references another one (human or VM)
	 */
	public boolean isReference() {
		return isVMReference() || getReference() != null;
	}
	
	/**
	 * Gets the data length of the referenced VM value
	 * @return the VM data length
	 */
	public int getVMDataLength() {
		return fVMDataLength;
	}
	
	/**
	 * Sets the data length of the referenced VM value
	 * @param dataType the VM data length
	 */
	public void setVMDataLength(int dataType) {
		fVMDataLength = dataType;
		// a VM reference excludes a parameter reference
		if (fVMDataLength > 0) {
			fReference = null;
		}
	}
	
	/**
	 * Gets the value from the VM address
	 * @return the value from the VM Address/Memory
	 */
	public int getVMValue() {
		// Without an interpreter the value reads as 0.
		if (fInterpreter == null) {
			return 0;
		} else {
			return fInterpreter.readVM(fVMDataLength, fAddress);
		}
	}
	
	@Override
	public String getTimeAsString() {
		int ret = getTimeValue();
		TimeUnit timeUnit = getTimeUnit();
		String unit = timeUnit.getLowValueUnitAbbreviation();
		if (timeUnit instanceof UnlimitedHours) {
			// Integer division drops the remainder, so 150 shows as 2 with the unit's
			// abbreviation.
			ret /= 60;
			unit = timeUnit.getUnitAbbreviation();
		}
		return ret + unit;
	}
	
	@Override
	public TimeUnit timeUnitSub(TimeUnit other) {
		TimeUnit timeUnit = getTimeUnit();
		return timeUnit.timeUnitSub(other);
	}
	
	@Override
	public String getTimeAsStringLong() {
		TimeUnit timeUnit = getTimeUnit();
		return timeUnit.getTimeAsStringLong();
	}
	
}
