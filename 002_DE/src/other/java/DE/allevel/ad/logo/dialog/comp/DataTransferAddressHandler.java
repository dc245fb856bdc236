/*
 * Applies the address rules for data transfer rows: accepted formats, normalizing, range and area
 * checks, stepping to the next address, clamping into range and mapping a prefix to a numeric data
 * type. There are two address families. Byte addresses have a two-letter prefix (VB, QB, IB, MB),
 * and their number starts at getAddressValueIndex. DB addresses take the form DB<block>.DBB<byte>,
 * and their byte number starts four characters after the dot. Byte-address limits come from the
 * inherited getMaxAddress, while DB limits are fixed here at blocks 1 to 16000 and bytes 0 to
 * 65535.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.Global;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DataTransferAddressHandler is the main class to handle address of data
 * transfer. 
 * 
 */
public class DataTransferAddressHandler extends AbstractDataTransferAddressHandler {
	public DataTransferAddressHandler(boolean devType){
		super(devType);
	}
	
	protected boolean checkPattern(String address, boolean isLocalAddress) {
		String rex;
		// DB addresses are accepted only for the remote side and only when Global.isIDECProduct()
		// is false; the DB pattern requires the letters DBB right after the dot.
		if (!Global.isIDECProduct() && !isLocalAddress)
		{
			rex = "([VvQqIiMm][Bb][0-9]+)|([Dd][Bb][0-9]+\\.[Dd][Bb]{2}[0-9]+)";
		}
		else // only byte addresses without DB blocks
		{
			rex = "[VvQqIiMm][Bb][0-9]+";
		}
		
		Pattern pattern = Pattern.compile(rex);
		Matcher matcher = pattern.matcher(address);
		return matcher.matches();
	}

	/**
	 * Normalizes to lower case and drops leading zeros by parsing: DB01.DBB010 becomes db1.dbb10
	 * and VB007 becomes vb7. If any number fails to parse, the input is returned unchanged.
	 */
	protected String getRealAddress(String address, boolean isLocalAddress) {
		StringBuffer removed = new StringBuffer("");
		String lowerAddress = address.toLowerCase();

		if (lowerAddress.startsWith("db")) {
			// Block number
			int blockAdd = 0;
			// Byte number
			int byteAdd = 0;
			try {
				blockAdd = Integer.valueOf(lowerAddress.substring(2, lowerAddress.indexOf('.')));
				byteAdd = Integer.valueOf(lowerAddress.substring(
						lowerAddress.indexOf('.') + 4, lowerAddress.length()));
			} catch (NumberFormatException e) {
				return address;
			}

			removed.append("db");
			removed.append(blockAdd);
			removed.append(lowerAddress.substring(lowerAddress.indexOf('.'), lowerAddress
					.indexOf('.')
					+ 4));
			removed.append(byteAdd);
		} else {
			int add = 0;
			int addressValueIndex = getAddressValueIndex(lowerAddress);

			try {
				add = Integer.valueOf(lowerAddress.substring(addressValueIndex, lowerAddress.length()));
			} catch (NumberFormatException e) {
				return address;
			}

			removed.append(lowerAddress.substring(0, addressValueIndex));
			removed.append(add);
		}

		return removed.toString();
	}

	/**
	 * Each limit is the named hardware property minus one, giving the highest valid byte index;
	 * any other prefix gives 0.
	 */
	protected int getClientLogoMaxAddress(String address) {
		String lowerAddress = address.toLowerCase();
		int maxAddress = 0;
		
		if (lowerAddress.startsWith("vb")) {
			maxAddress = getHardware().getIntProperty("vbAddress") - 1;
		} else if (lowerAddress.startsWith("qb")) {
			maxAddress = getHardware().getIntProperty("qbAddress") - 1;
		} else if (lowerAddress.startsWith("ib")) {
			maxAddress = getHardware().getIntProperty("ibAddress") - 1;
		} else if (lowerAddress.startsWith("mb")) {
			maxAddress = getHardware().getIntProperty("mbAddress") - 1;
		}

		return maxAddress;
	}
	
	/**
	 * A fixed 0xFFFF for the four byte prefixes and 0 for anything else.
	 */
	protected int getNonLogoMaxAddress(String address) {
		String lowerAddress = address.toLowerCase();
		int maxAddress = 0;
		
		if (lowerAddress.startsWith("vb")) {
			maxAddress = 0xFFFF;
		} else if (lowerAddress.startsWith("qb")) {
			maxAddress = 0xFFFF;
		} else if (lowerAddress.startsWith("ib")) {
			maxAddress = 0xFFFF;
		} else if (lowerAddress.startsWith("mb")) {
			maxAddress = 0xFFFF;
		}

		return maxAddress;
	}

	/**
	 * A start past the limit gives WRONG_ADDRESS_RANGE, and a valid start whose length runs past
	 * the end gives WRONG_TRANSFERRED_AREA. With a limit of 99, VB95 of length 5 ends exactly at
	 * 100 and is CORRECT, while length 6 is an area error; DB1.DBB65530 fits up to length 6.
	 */
	protected TransferError checkAddressRange(String address, int length, boolean isLocalAddress) {
		String lowerAddress = address.toLowerCase();

		if (lowerAddress.startsWith("db")) {
			int blockAdd = 0;
			int byteAdd = 0;

			try {
				blockAdd = Integer.valueOf(lowerAddress.substring(2, lowerAddress.indexOf('.')));
				byteAdd = Integer.valueOf(lowerAddress.substring(
						lowerAddress.indexOf('.') + 4, lowerAddress.length()));
			} catch (NumberFormatException e) {
				return TransferError.WRONG_ADDRESS_RANGE;
			}

			// Block 0 is rejected, and 65536 is the size of a block's byte space, so its last byte
			// is 65535.
			if ((blockAdd > 0) && (blockAdd <= 16000) && (byteAdd <= 65535)) {
				// Out of selected area
				if ((byteAdd + length) > 65536) {
					return TransferError.WRONG_TRANSFERRED_AREA;
				} else {
					return TransferError.CORRECT;
				}
			} else {
				return TransferError.WRONG_ADDRESS_RANGE;
			}
		} else {
			int add = 0;
			int addressValueIndex = getAddressValueIndex(lowerAddress);

			try {
				add = Integer.valueOf(lowerAddress.substring(addressValueIndex, lowerAddress.length()));
			} catch (NumberFormatException e) {
				return TransferError.WRONG_ADDRESS_RANGE;
			}

			int maxAddress = getMaxAddress(lowerAddress, isLocalAddress);
			if (add <= maxAddress) {
				if ((add + length) > (maxAddress + 1)) {
					return TransferError.WRONG_TRANSFERRED_AREA;
				} else {
					return TransferError.CORRECT;
				}
			} else {
				return TransferError.WRONG_ADDRESS_RANGE;
			}
		}
	}

	/**
	 * Returns the upper-case address just after a run of length bytes. DB5.DBB65530 with length 10
	 * gives DB6.DBB0, and past block 16000 it wraps to DB1.DBB0; byte addresses wrap to prefix 0
	 * when add+length exceeds getMaxAddress. A null or empty input, or any other prefix, gives
	 * VB0, and numbers that fail to parse are taken as 0.
	 */
	public String getNextAddress(String address, int length , boolean isLocalAddress) {
		String nextAddress = "";
		if (address == null || address.equals("")){
			return "VB0";
		}

		String lowerAddress = address.toLowerCase();
		// DB100.DBB1000 address format
		boolean isDBTypeAddress = isDBTypeAddress(address);
		if(isDBTypeAddress){
			// Block number
			int blockAdd = 0;
			// Byte number
			int byteAdd = 0;
			try {
				if ( lowerAddress.indexOf('.') != -1) {
					blockAdd = Integer.valueOf(lowerAddress.substring(2, lowerAddress.indexOf('.')));
					byteAdd = Integer.valueOf(lowerAddress.substring(
							lowerAddress.indexOf('.') + 4, lowerAddress.length()));
				}
			} catch (NumberFormatException e) {
			}
			if ((byteAdd + length) > 65535) {
				if((blockAdd + 1) > 16000){
					nextAddress ="DB1.DBB0";
				}else{
					nextAddress ="DB"+ String.valueOf(blockAdd + 1) +".DBB0" ;
				}
			}else{
				nextAddress ="DB"+ String.valueOf(blockAdd) +".DBB"+ String.valueOf(byteAdd + length) ;
			}
		}
        else{
		    int add = 0;
			int addressValueIndex = getAddressValueIndex(lowerAddress);
			try {
				add = Integer.valueOf(lowerAddress.substring(addressValueIndex, lowerAddress.length()));
			} catch (NumberFormatException e) {
			}
			
			if (lowerAddress.startsWith("vb") || lowerAddress.startsWith("qb") || lowerAddress.startsWith("ib") 
					|| lowerAddress.startsWith("mb") || lowerAddress.startsWith("modb")) {
				int size = getMaxAddress(address, isLocalAddress);
				String vmType = lowerAddress.substring(0, addressValueIndex);
				if ((add + length) > size) {
					nextAddress = vmType.toUpperCase() +"0";
				} else {
					nextAddress = vmType.toUpperCase() + String.valueOf(add + length);
				}
			}else{
				return "VB0";
			}
         }			
		return nextAddress;
	}
	
	private boolean isDBTypeAddress(String address){
		String reg = "[Dd][Bb][0-9]+.[Dd][Bb]{2}[0-9]+";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(address); 
		 boolean isDBTypeAddress = matcher.matches();
		 return isDBTypeAddress;
	}
	
	/**
	 * Get data type
	 * @param address The address
	 * @return The data type
	 */
	public int getDataType(String address) {
		
		// Codes are DB 1, IB 2, QB 3 and MB 4; VB and any other prefix give 0.
		int dataType = 0;
		String uppercaseAddress = address.toUpperCase();

		if (uppercaseAddress.startsWith("IB")) {
			dataType = 2;
		} else if (uppercaseAddress.startsWith("QB")) {
			dataType = 3;
		} else if (uppercaseAddress.startsWith("MB")) {
			dataType = 4;
		} else if (uppercaseAddress.startsWith("DB")) {
			dataType = 1;
		}

		return dataType;
	}
	
	/**
	 * A null direction defaults to READ, and any other value passes through unchanged.
	 */
	protected String getNextOperate(String direction) {
		if (direction == null) {
			direction = READ;
		}
		return direction;
	}

	/**
	 * Pulls an address back into range for the given length. A DB address always yields a
	 * lower-case result with the block clamped to 1..16000 and the byte moved down so the run ends
	 * at 65535; for example DB0.DBB65530 with length 10 becomes db1.dbb65526. A byte address
	 * returns an empty string when already in range. Otherwise the start becomes
	 * maxAddress+1-length, so with limit 99, VB98 of length 5 becomes vb95, and the original
	 * number is kept when length leaves no room.
	 */
	public String correctAddress(String address, int length,
			boolean isLocalAddress) {
		StringBuffer corrected = new StringBuffer("");
		String lowerAddress = address.toLowerCase();
		if (lowerAddress.startsWith("db")) {
			int blockAdd = 0;
			int byteAdd = 0;
			
			try {
				// An unparsable number is replaced by MAX_VALUE - length, which gets clamped like
				// any oversized value and, once length is added back, still stays within int
				// range.
				blockAdd = Integer.valueOf(lowerAddress.substring(2, lowerAddress.indexOf('.')));
			} catch (NumberFormatException e) {
				// block number not parsable
				blockAdd = Integer.MAX_VALUE - length;
			}
			
			try {
				byteAdd = Integer.valueOf(lowerAddress.substring(
						lowerAddress.indexOf('.') + 4, lowerAddress.length()));
			} catch (NumberFormatException e) {
				// byte number not parsable
				byteAdd = Integer.MAX_VALUE - length;
			}
			
			if (blockAdd > 16000) {
				blockAdd = 16000;
			}

			if (blockAdd == 0) {
				blockAdd = 1;
			}
			
			if ((byteAdd + length) > 65535) {
				if (65536 - length > 0) {
					byteAdd = 65536 - length;
				}
			}

			corrected.append("db").append(blockAdd).append(".dbb").append(byteAdd);
		} else {
			int addressValueIndex = getAddressValueIndex(lowerAddress);
			int add = 0;
			
			try {
				add = Integer.valueOf(lowerAddress.substring(addressValueIndex, lowerAddress.length()));
			} catch (NumberFormatException e) {
				// address value not parsable
				add = Integer.MAX_VALUE - length;
			}
			
			int maxAddress = getMaxAddress(address, isLocalAddress);
			if ((add + length) > (maxAddress + 1)) {
				corrected.append(lowerAddress.substring(0, addressValueIndex));
				if (maxAddress + 1 - length > 0) {
					corrected.append(maxAddress + 1 - length);
				} else {
					corrected.append(add);
				}
			}
		}

		return corrected.toString();
	}

	/**
	 * Byte prefixes handled here are two letters long, so the number always starts at index 2;
	 * every parse above relies on this index.
	 */
	protected int getAddressValueIndex(String address) {
		int valueIndex = 2;

		return valueIndex;
	}
	
}
