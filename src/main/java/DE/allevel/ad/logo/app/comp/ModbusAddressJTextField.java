/*
 * Integer entry field that also rejects addresses falling inside exclusion ranges. isValidString
 * runs the inherited check first, then isModbusAddressValid, which installs a default exclusion
 * list of 50000 to 399999, both ends included, the first time the list is null. An address inside
 * any listed range fails.
 */
package DE.allevel.ad.logo.app.comp;

import java.util.ArrayList;
import java.util.List;

public class ModbusAddressJTextField extends IntegerJTextField {

	private static final long serialVersionUID = 1L;

	/**
	 * modbus address ranges that are not accepted
	 */
	protected List<IntegerRange>	list_execludeRanges;
			
	public ModbusAddressJTextField()
	{
		super(1);
	}
	
	/**
	 * Replaces any existing list with a new one holding only the default range, so ranges set
	 * earlier are dropped.
	 */
	public void initDefaultExecludeRanges()
	{
		list_execludeRanges = new ArrayList<IntegerRange>();
		
		list_execludeRanges.clear();
		
		list_execludeRanges.add(new IntegerRange(50000, true, 399999, true));
	}
	
	/*
	 * (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.comp.IntegerJTextField#isValidString(java.lang.String)
	 */
	@Override
	public boolean isValidString(String str) {
		boolean result = super.isValidString(str);
		
		if(result)
		{
			// Parsed only after the inherited check accepts the string, so text rejected there
			// never reaches parseInt.
			int addr = Integer.parseInt(str);
			
			result = isModbusAddressValid(addr);
		}

		return result;
	}
	
	public boolean isModbusAddressValid(int addr)
	{
		boolean valid = true;
		
		// The default list is created here on first use when no ranges have been set.
		if(list_execludeRanges == null)
			initDefaultExecludeRanges();
		

			// The four blocks cover every combination of the two inclusion flags; the first range
			// containing addr sets valid to false and ends the loop. With the default range, 49999
			// and 400000 pass, while 50000 and 399999 are rejected.
			for (IntegerRange range : list_execludeRanges) {
				//向上包括,向下包括
				if(range.isDownboundInclude() && range.isUpboundInclude())
				{
					if(addr >= range.getDownbound())
					{
						if(addr <= range.getUpbound())
						{
							valid = false;
							break;
						}
					}
				}
				
				//向上不包括,向下包括
				if(range.isDownboundInclude() && !range.isUpboundInclude())
				{
					if(addr >= range.getDownbound())
					{
						if(addr < range.getUpbound())
						{
							valid = false;
							break;
						}
					}
				}
				
				//向上包括,向下不包括
				if(!range.isDownboundInclude() && range.isUpboundInclude())
				{
					if(addr > range.getDownbound())
					{
						if(addr <= range.getUpbound())
						{
							valid = false;
							break;
						}
					}
				}
				
				//向上不包括,向下不包括
				if(!range.isDownboundInclude() && !range.isUpboundInclude())
				{
					if(addr > range.getDownbound())
					{
						if(addr < range.getUpbound())
						{
							valid = false;
							break;
						}
					}
				}

				
			}

		return valid;
	}
	
	/**
	 * A range whose lower bound exceeds its upper bound contains no address, so it never rejects
	 * anything.
	 */
	private class IntegerRange
	{
		private int upbound;
		private int downbound;
		private boolean upboundInclude;
		private boolean downboundInclude;
		
		public IntegerRange(int down, boolean downInclude, int up, boolean upInclude)
		{
			upbound = up;
			upboundInclude = upInclude;
			downbound = down;
			downboundInclude = downInclude;
		}

		public int getUpbound() {
			return upbound;
		}


		public void setUpbound(int upbound) {
			this.upbound = upbound;
		}


		public int getDownbound() {
			return downbound;
		}


		public void setDownbound(int downbound) {
			this.downbound = downbound;
		}


		public boolean isUpboundInclude() {
			return upboundInclude;
		}


		public void setUpboundInclude(boolean upboundInclude) {
			this.upboundInclude = upboundInclude;
		}


		public boolean isDownboundInclude() {
			return downboundInclude;
		}


		public void setDownboundInclude(boolean downboundInclude) {
			this.downboundInclude = downboundInclude;
		}
	}

}
