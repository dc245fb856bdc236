/*
 * Holds one configuration record: range, sub-range, address, data type, length, period and four
 * send/access flags. The flags can be packed into one int or unpacked from one, and a bit length
 * is derived from the data type and length.
 */
package DE.allevel.ad.logo.model;

public class CloudConfigurationDataRecord {
	public int getRange() {
		return range;
	}
	public void setRange(int range) {
		this.range = range;
	}
	public int getSubRange() {
		return subRange;
	}
	public void setSubRange(int subRange) {
		this.subRange = subRange;
	}
	public int getAddress() {
		return address;
	}
	public void setAddress(int address) {
		this.address = address;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public boolean isSendWithPeriod() {
		return isSendWithPeriod;
	}
	public void setSendWithPeriod(boolean isSendWithPeriod) {
		this.isSendWithPeriod = isSendWithPeriod;
	}

	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}
	public boolean isSendOnChanged() {
		return isSendOnChanged;
	}
	public void setSendOnChanged(boolean isSendOnChanged) {
		this.isSendOnChanged = isSendOnChanged;
	}
	public boolean isReadable() {
		return isReadable;
	}
	public void setReadable(boolean isReadable) {
		this.isReadable = isReadable;
	}
	public boolean isWriteable() {
		return isWriteable;
	}
	public void setWriteable(boolean isWriteable) {
		this.isWriteable = isWriteable;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	
	public int getFlag() {
		// Bits from high to low are periodic, on-change, readable and writeable, so readable plus
		// writeable gives 00000011, which is 3.
		String flag = "0000" + (isSendWithPeriod()?"1":0) + (isSendOnChanged()?"1":0) + (isReadable()?"1":"0") + (isWriteable?"1":"0");
		return Integer.parseInt(flag, 2);
	}
	
	public void setFlag(int flag) {
		// Padding then keeping the last eight characters means only the low eight bits of flag
		// count. For example, 5 becomes 00000101, which sets writeable and on-change.
		String bflag = "00000000" + Integer.toBinaryString(flag);
		bflag = bflag.substring(bflag.length() - 8, bflag.length());
		setWriteable(bflag.substring(7, 8).equals("1"));
		setReadable(bflag.substring(6, 7).equals("1"));
		setSendOnChanged(bflag.substring(5, 6).equals("1"));
		setSendWithPeriod(bflag.substring(4, 5).equals("1"));		
	}
	
	/*
	 * 根据数据类型和长度计算位长度
	 */
	public int getBitLength()
	{
		// Type 6 counts 32 bits per unit, 4 counts 16, 2 counts 8, and 1 counts single bits; type
		// 4 with length 3 gives 48.
		switch (dataType)
		{
		case 6:
			return length * 32;
		case 4:
			return length * 16;
		case 2:
			return length * 8;			
		case 1:
			return length;			
		}
		// Any other data type gives 0.
		return 0;
	}
	
	private int range;
	/**
	 * A new record has only readable set, so its flag is 2.
	 */
	private int subRange = -1;
	private int address;
	private int dataType;
	private int length;
	private boolean isSendWithPeriod = false;
	private int period = 1;
	private boolean isSendOnChanged = false;
	private boolean isReadable = true;
	private boolean isWriteable = false;
}
