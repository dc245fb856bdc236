/*
 * Holds one cloud configuration record's range, address, data type, length and send/access options
 * as plain settable fields. The four boolean options can also be read and written together as one
 * integer through getFlag and setFlag. getBitLength scales the length by a factor chosen from the
 * data type code.
 */
package DE.allevel.ad.logo.model;

/**
 * Ein Datensatz der Cloud-Konfiguration.
 */

public class CloudConfigurationDataRecord {
	
	private int range;
	private int subRange = -1;
	private int address;
	private int dataType;
	private int length;
	/**
	 * These four booleans make up the flag bits, so a new record yields flag 2 (readable only).
	 */
	private boolean isSendWithPeriod = false;
	private int period = 1;
	private boolean isSendOnChanged = false;
	private boolean isReadable = true;
	private boolean isWriteable = false;
	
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

	/**
	 * Liefert das Flag zurück
	 * Bitwertigkeit:
	 * 1 = X      32		 (Reserviert)
	 * 2 = X      16		 (Reserviert)
	 * 3 = Ti     8		 Periodischer Sendeauftrag
	 * 4 = On     4		 Sendeauftrag bei Wertveränderung
	 * 5 = R      2		 LesenZugriff erlaubt
	 * 6 = W      1		 SchreibZugriff erlaubt
	 * @return das Flag
	 */
	public int getFlag() {
	    // The options fill the low four binary digits, period first; period and readable set gives
	    // "00001010", which parses to 10.
	    String flag = "0000" + (isSendWithPeriod()? "1" : 0) + (isSendOnChanged() ? "1":0) + (isReadable()? "1" : "0") + (isWriteable? "1" : "0");
	    return Integer.parseInt(flag, 2);
	}

	public void setFlag(int flag) {
		// Left-padding with zeros and keeping the last eight digits always yields eight
		// characters, so the substring indices below are valid; bits above the low eight are
		// dropped.
		String bflag="00000000"+Integer.toBinaryString(flag);
		bflag = bflag.substring(bflag.length()-8, bflag.length());
		// Index 7 is the lowest bit; for flag 10 this clears writeable, sets readable, clears
		// on-change and sets period.
		setWriteable(bflag.substring(7, 8).equals("1"));
		setReadable(bflag.substring(6, 7).equals("1"));
		setSendOnChanged(bflag.substring(5, 6).equals("1"));
		setSendWithPeriod(bflag.substring(4, 5).equals("1"));
	}

	/**
	 * Liefert die Länge bitweise
	 * 1 Byte = 8 Bit
	 * @return bitweise Länge
	 */
	public int getBitLength() {
		// For example, length 3 with data type 2 gives 24; any unlisted type code gives 0.
		switch (dataType) {
        	case 1: 
        		return length; 
        	case 2: 
          		return length*8; 
        	case 4: 
         		return length*16; 
        	case 6: 
         		return length*32; 
        	default:     
        		return 0;
		}
	}
}
