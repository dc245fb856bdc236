/*
 * Validates, normalises, range-checks and advances the text addresses used for data transfer: byte
 * areas VB, QB, IB and MB, the three-letter VXB and VRB areas, and data-block addresses of the
 * form DBn.DBBm. Each method lowercases or uppercases its input so prefixes match in any letter
 * case. It then splits a plain address into prefix and number at getAddressValueIndex, or a DB
 * address into the block number before the dot and the byte number four characters after it.
 * Limits for plain areas come from the inherited getMaxAddress, while DB limits are fixed at
 * blocks 1 to 16000 and bytes up to 65535. Every method that parses numbers catches
 * NumberFormatException and falls back to the input, an error code, zero or a clamped value.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.Global;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataTransferAddressHandler extends AbstractDataTransferAddressHandler {
	
	public DataTransferAddressHandler(boolean devType) {
		super(devType);
	}

	protected boolean checkPattern(String address, boolean isLocalAddress) {
        String rex;
        //DBn.DBBm addresses are only accepted as remote addresses outside IDEC products
        if(Global.isIDECProduct() || isLocalAddress) {
            // Matches VB/QB/IB/MB or VXB/VRB followed by digits; matches() needs the whole string,
            // so "VB10x" fails.
            rex = "([VvQqIiMm][Bb][0-9]+)|([Vv][XxRr][Bb][0-9]+)";
        } else {
            // Adds the data-block form, where [Dd][Bb]{2} means D followed by two Bs, so
            // "DB1.DBB10" is accepted.
            rex = "([VvQqIiMm][Bb][0-9]+)|([Dd][Bb][0-9]+\\.[Dd][Bb]{2}[0-9]+)|([Vv][XxRr][Bb][0-9]+)"   ;
        }   
    	Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(address);        
    	return matcher.matches();
	}
	
	/**
	 * Normalises an address by parsing its numbers and appending them again, which drops leading
	 * zeros and lowercases it: "DB01.DBB007" gives "db1.dbb7" and "VB007" gives "vb7"; an
	 * unparseable number returns the input unchanged.
	 */
	protected String getRealAddress(String address, boolean isLocalAddress) {
		StringBuffer removed = new StringBuffer("");
		String lowerAddress = address.toLowerCase();
		if (lowerAddress.startsWith("db")) {
		    int blockAdd;
		    int byteAdd;
		    try {
            // The block number lies between "db" and the dot; the byte number starts four
            // characters after the dot, past ".dbb".
            blockAdd = Integer.valueOf(lowerAddress.substring(2, lowerAddress.indexOf('.')));
            byteAdd = Integer.valueOf(lowerAddress.substring(lowerAddress.indexOf('.') + 4, lowerAddress.length()));
        } catch (NumberFormatException e) {
                        return address;
        }
			// Puts the original ".dbb" text back between the two parsed numbers.
			removed.append("db").append(blockAdd).append(lowerAddress.substring(lowerAddress.indexOf('.'), lowerAddress
					.indexOf('.') + 4)).append(byteAdd);
		} else {
			int addressValueIndex = getAddressValueIndex(lowerAddress);
            int add;
            try {
                add = Integer.valueOf(lowerAddress.substring(addressValueIndex, lowerAddress.length()));
            } catch (NumberFormatException e) {
                return address;
            }
            removed.append(lowerAddress.substring(0, addressValueIndex)).append(add);
		}
		return removed.toString();
	}

	
	/**
	 * Returns the matching hardware property minus one, so a property of 100 gives 99; prefixes
	 * not listed give 0.
	 */
	protected int getClientLogoMaxAddress(String address) {
	    String lowerAddress = address.toLowerCase();
	    int maxAddress = 0;

	    if (lowerAddress.startsWith("vb")) {
	        maxAddress = getHardware().getIntProperty("vbAddress") - 1;
	    }
	    else if (lowerAddress.startsWith("qb")) {
	        maxAddress = getHardware().getIntProperty("qbAddress") - 1;
	    }
	    else if (lowerAddress.startsWith("ib")) {
	        maxAddress = getHardware().getIntProperty("ibAddress") - 1;
	    }
	    else if (lowerAddress.startsWith("mb")) {
	        maxAddress = getHardware().getIntProperty("mbAddress") - 1;
	    }
	    else if (lowerAddress.startsWith("vx")) {
	        maxAddress = getHardware().getIntProperty("vxAddress") - 1;
	    }
	    else if (lowerAddress.startsWith("vr")) {
	        maxAddress = getHardware().getIntProperty("vrAddress") - 1;
	    }

	    return maxAddress;
	}

	/**
	 * Fixed limit of 65535 for the six listed prefixes; anything else, including DB addresses,
	 * gives 0.
	 */
	protected int getNonLogoMaxAddress(String address) {
	    String lowerAddress = address.toLowerCase();
	    int maxAddress = 0;

	    if (lowerAddress.startsWith("vb") || lowerAddress.startsWith("qb") || lowerAddress.startsWith("ib")
		    	|| lowerAddress.startsWith("mb") || lowerAddress.startsWith("vx") || lowerAddress.startsWith("vr")) {
	        maxAddress = 65535;
	    }

	    return maxAddress;
	}
	
	/**
	 * Returns WRONG_ADDRESS_RANGE when the start is out of bounds or unparseable,
	 * WRONG_TRANSFERRED_AREA when start plus length runs past the end, else CORRECT.
	 */
	protected TransferError checkAddressRange(String address, int length, boolean isLocalAddress) {
		String lowerAddress = address.toLowerCase();
		if (lowerAddress.startsWith("db")) {
			try {
				int blockAdd = Integer.valueOf(lowerAddress.substring(2, lowerAddress.indexOf('.')));
				int byteAdd = Integer.valueOf(lowerAddress.substring(lowerAddress.indexOf('.') + 4, lowerAddress.length()));
	    		if (blockAdd <= 0 || blockAdd > 16000 || byteAdd > 65535)
	    		    return TransferError.WRONG_ADDRESS_RANGE;
	    		// Bytes 0 to 65535 hold 65536 entries, so DBB65530 with length 10 reaches 65540
	    		// and is rejected, while length 6 fits exactly.
	    		if (byteAdd + length > 65536)
	    		    return TransferError.WRONG_TRANSFERRED_AREA;
			} catch (NumberFormatException e) {
				return TransferError.WRONG_ADDRESS_RANGE;
			}
		} else {
			int addressValueIndex = getAddressValueIndex(lowerAddress);
        	int add;
            try {
                add = Integer.valueOf(lowerAddress.substring(addressValueIndex, lowerAddress.length()));
            } catch (NumberFormatException e) {
                return TransferError.WRONG_ADDRESS_RANGE;
            }
            int maxAddress = getMaxAddress(lowerAddress, isLocalAddress);
            if (add > maxAddress)
                return TransferError.WRONG_ADDRESS_RANGE;
            // The last usable index is maxAddress, so the area may end at maxAddress + 1
            // exclusive: with maxAddress 99, VB95 and length 8 gives 103 > 100 and fails.
            if (add + length > maxAddress + 1)
                return TransferError.WRONG_TRANSFERRED_AREA;
        }
		return TransferError.CORRECT;
	}
	
	/**
	 * Computes the start address that follows an area of the given length, wrapping to the start
	 * of the area or the next data block when the area would pass its limit.
	 */
	public String getNextAddress(String address, int length, boolean isLocalAddress) {
		String nextAddress = "";
		if (address == null || address.equals(""))
			return "VB0";
        String lowerAddress = address.toLowerCase();
		boolean isDBTypeAddress = isDBTypeAddress(address);
		if (isDBTypeAddress) {
			int blockAdd = 0;
			int byteAdd = 0;
	    			try {
	                    // Without a dot both numbers stay 0, as they also do when parsing fails,
	                    // so the result starts from DB0.
	                    if (lowerAddress.indexOf('.') != -1) {
                            blockAdd = Integer.valueOf(lowerAddress.substring(2, lowerAddress.indexOf('.')));
			                byteAdd = Integer.valueOf(lowerAddress.substring(lowerAddress.indexOf('.') + 4, lowerAddress.length()));
	                    }
	    				
	    			} catch (NumberFormatException e) {
	    				//ignore exception
	    			}
	    			// DB5.DBB65530 with length 10 moves on to DB6.DBB0, DB16000 at that point
	    			// wraps to DB1.DBB0, and DB5.DBB10 with length 4 gives DB5.DBB14.
	    			if (byteAdd + length > 65535) {
	    			    if (blockAdd + 1 > 16000)
	    			        nextAddress = "DB1.DBB0";
	    			    else
	    			        nextAddress = "DB" + String.valueOf(blockAdd + 1) + ".DBB0";
	    			} else {
	    			    nextAddress = "DB" + String.valueOf(blockAdd) + ".DBB" + String.valueOf(byteAdd + length);
	    			}
		} else {
			int add = 0;
			int addressValueIndex = getAddressValueIndex(lowerAddress);
			try {
				add = Integer.valueOf(lowerAddress.substring(addressValueIndex, lowerAddress.length()));
			} catch (NumberFormatException e) {
				// ignore exception
			}
			// Only these prefixes advance; VXB, VRB and unknown prefixes restart at "VB0".
			if (lowerAddress.startsWith("vb") || lowerAddress.startsWith("qb") || lowerAddress.startsWith("ib")
			        || lowerAddress.startsWith("mb") || lowerAddress.startsWith("modb")) {
				int size = getMaxAddress(address, isLocalAddress);
				String vmType = lowerAddress.substring(0, addressValueIndex);
				// With size 99, VB95 plus 4 gives 99, which is not above size, so VB99; plus 5
				// gives 100 and wraps to VB0.
				if (add + length > size){
					nextAddress = vmType.toUpperCase() + "0";				   
				}
				else
					nextAddress = vmType.toUpperCase() + String.valueOf(add + length);
			} else {
				nextAddress = "VB0";
			}
		}
		return nextAddress;
	}
	
	private boolean isDBTypeAddress(String address) {		
    	String reg = "[Dd][Bb][0-9]+.[Dd][Bb]{2}[0-9]+";
    	Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(address);
        return matcher.matches();	
	}

	/**
	 * Maps the address prefix to a numeric type code; prefixes not listed, such as VB, give 0.
	 */
	public int getDataType(String address) {		
	    String uppercaseAddress = address.toUpperCase();
	    
	    int dataType = 0;

	    if(uppercaseAddress.startsWith("IB")) {
	        dataType = 2;
	    }
	    else if(uppercaseAddress.startsWith("QB")) {
	        dataType = 3;
	    }
	    else if(uppercaseAddress.startsWith("MB")) {
	        dataType = 4;
	    }
	    else if(uppercaseAddress.startsWith("DB")) {
	        dataType = 1;
	    }
	    else if(uppercaseAddress.startsWith("VXB")) {
	        dataType = 23;
	    }
	    else if(uppercaseAddress.startsWith("VRB")) {
	        dataType = 24;
	    }

	    return dataType;
	}
	
    /**
     * A null operation defaults to the inherited READ value; any other value is returned as given.
     */
    protected String getNextOperate(String currentOperate) {
    	if (currentOperate == null)
    		currentOperate = READ;
    	return currentOperate;
    }
    
    /**
     * Moves an out-of-range address back to the last position where the area still fits. A DB
     * address always yields a result, but for other areas an empty string is returned when the
     * area already fits.
     */
    public String correctAddress(String address, int length, boolean isLocalAddress) {
    	StringBuffer corrected = new StringBuffer("");
    	String lowerAddress = address.toLowerCase();
        int blockAdd;
        int byteAdd;
    	
    	if (lowerAddress.startsWith("db")) {
            try {
                    blockAdd = Integer.valueOf(lowerAddress.substring(2, lowerAddress.indexOf('.')));
            } catch (NumberFormatException e) {
				// An unparseable block number becomes a large value, which the 16000 cap below
				// normally reduces to 16000.
				blockAdd = Integer.MAX_VALUE - length;
			}
            try {
                    byteAdd = Integer.valueOf(lowerAddress.substring(lowerAddress.indexOf('.') + 4, lowerAddress.length()));
            } catch (NumberFormatException e) {
				// Chosen so byteAdd + length equals Integer.MAX_VALUE without overflowing, which
				// then triggers the clamp below.
				byteAdd = Integer.MAX_VALUE - length;
			}
            
            if (blockAdd > 16000) {
            	blockAdd = 16000;
            }
            if (blockAdd == 0)
            	blockAdd = 1;
            
            // DB0.DBB65530 with length 10 becomes block 1 and byte 65526, giving "db1.dbb65526";
            // if length is 65536 or more the byte stays as it was.
            if (byteAdd + length > 65535)
                if (65536 - length > 0)
                    byteAdd = 65536 - length;

    		corrected.append("db").append(blockAdd).append(".dbb").append(byteAdd);
        } else {
        	int add;
        	int addressValueIndex = getAddressValueIndex(lowerAddress);
            try {
                add = Integer.valueOf(lowerAddress.substring(addressValueIndex, lowerAddress.length()));
            } catch (NumberFormatException e) {
            	add = Integer.MAX_VALUE - length;
            }
            int maxAddress = getMaxAddress(address, isLocalAddress);
            // With maxAddress 99, VB95 and length 8 exceeds 100 and becomes "vb92"; when the
            // length alone exceeds maxAddress + 1, the original number is kept.
            if (add + length > maxAddress + 1)
				corrected.append(lowerAddress.substring(0, addressValueIndex)).append(
						(maxAddress + 1 - length > 0) ? (maxAddress + 1 - length) 
								: (add));
        }
    	return corrected.toString();
	}
    
	/**
	 * Numbers start after the three-letter VXB and VRB prefixes and after the first two characters
	 * for every other address.
	 */
	protected int getAddressValueIndex(String address) {
	    int valueIndex = 2;
	    if (address.toUpperCase().startsWith("VXB")) {
	        valueIndex = 3;
	    }
	    else if (address.toUpperCase().startsWith("VRB")) {
	        valueIndex = 3;
	    }
	    return valueIndex;
	}
	
}
