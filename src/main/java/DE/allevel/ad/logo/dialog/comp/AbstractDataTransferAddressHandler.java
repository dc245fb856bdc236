package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.Hardware;

/**
 * Base class for the address handlers of the data transfer tables.
 *
 */
public abstract class AbstractDataTransferAddressHandler
{
	/**
	 * Shared mutable state: validateAddress and callers of checkAddress switch it between local
	 * and remote hardware, so it must be set before each check.
	 */
	private Hardware fHardware;

	/** use to identify the panelClient is Gen3/GLocal-Oriented(true) or Gen2-Oriented(false)*/
	private boolean fDevType;

    /** max DB size is 16000 */
	protected final static int MAXIMUM_DB_SIZE = 16000;
	
    /** max DBB size is 65535 */
	protected final static int MAXIMUM_DBB_SIZE = 65535;
	
    /** max remote address is 65535 */
	protected final static int MAXIMUM_REMOTE_ADDRESS =  65535;
	
	/** string identifier for read operate */
	public static String READ = "<--";
	
	/** string identifier for write operate */
	public static String WRITE = "-->";
	
	/**
	 * @param devType
	 */
	public AbstractDataTransferAddressHandler(boolean devType)
	{
		fDevType = devType;
	}

	/**
	 * This method will correct the input address
	 * 
	 * @param address
	 * @param type
	 * @param isLocalAddr
	 * @return String
	 */
	abstract public String correctAddress(String address, int type , boolean isLocalAddr);

	/**
	 * This method will remove the leading "0" in the input address
	 * if the address matches the pattern.
	 * @param address
	 * @param isLocalAddr
	 * @return String
	 */
	public String removeLeadingZero(String address, boolean isLocalAddr)
	{
		// Addresses that fail the pattern come back unchanged, so getRealAddress only ever
		// receives pattern-valid input.
		if ( !checkPattern(address, isLocalAddr) )
			return address;
		else
			return getRealAddress(address, isLocalAddr);
	}

	/**
	 * This method will remove the leading "0" in the input address for
	 * using the correct Pattern to get the max address
	 * @param address
	 * @param isLocalAddr
	 * @return String
	 */
	abstract protected String getRealAddress(String address, boolean isLocalAddr);
	
	/**
	 * 
	 * @param address
	 * @param isLocalAddr
	 * @return the max address, 0 for a null or empty address
	 */
	protected int getMaxAddress(String address, boolean isLocalAddr)
	{
		int maxAddress = 0 ;
		// A null or empty address yields 0 without calling either subclass hook.
		if ( address == null || address.equals("") )
			return maxAddress;
		// Local addresses, and every address when fDevType is true, use the client limit; only
		// remote addresses with fDevType false use the non-Logo limit.
		if (isLocalAddr || fDevType)
		{
			maxAddress = getClientLogoMaxAddress(address);
		}
		else
		{
			maxAddress = getNonLogoMaxAddress(address);
		}
		return maxAddress;
	}
	
	/**
	 * @param address
	 * @return int
	 */
	abstract protected int getClientLogoMaxAddress(String address);

	/**
	 * @param address
	 * @return int
	 */
	abstract protected int getNonLogoMaxAddress(String address);

	/**
	 * This method will check the input address's pattern 
	 * to verify the address is valid 
	 * 
	 * @param address
	 * @param isLocalAddr
	 * @return boolean
	 */
	abstract protected boolean checkPattern(String address, boolean isLocalAddr);

	/**
	 * 
	 * @param address
	 * @param length
	 * @param isLocalAddr
	 * @return
	 */
	abstract public String getNextAddress(String address, int length, boolean isLocalAddr);

	/**
	 * This method will check the input address is valid 
	 * 
	 * @param length
	 * @param address
	 * @param isLocalAddr
	 * @return TransferError
	 */
	public TransferError checkAddress(int length, String address, boolean isLocalAddr)
	{
		// Length is checked before the pattern, so a non-positive length reports
		// WRONG_LENGTH_RANGE even for a malformed address, and checkAddressRange only sees
		// positive lengths with pattern-valid addresses.
		if ( length <= 0 )
			return TransferError.WRONG_LENGTH_RANGE;
		if ( !checkPattern(address, isLocalAddr))
			return TransferError.WRONG_ADDRESS_FORMAT;
		else
			return checkAddressRange(address, length, isLocalAddr);
	}
	
	/**
	 * This method will check the range of this address
	 * 
	 * @param address
	 * @param length
	 * @param isLocalAddr
	 * @return TransferError
	 */
	protected abstract TransferError checkAddressRange(String address, int length, boolean isLocalAddr);	

	/**
	 * This method will get the suit data type for this address
	 * 
	 * @param address
	 * @return int
	 */
	public abstract int getDataType(String address);
	
	/**
	 * This method will get the next operate
	 * 
	 * @param operate
	 * @return String
	 */
	protected abstract String getNextOperate(String operate);

    public int getOperateType( String operateName )
    {
        // Any name other than READ, including an unknown string, maps to 1; a null name throws
        // NullPointerException.
        if ( operateName.equals( READ ) )
        { 
            return 0;
        }
        else
        {
            return 1; 
        }
    }
	
	public String getOperateName(int operateType)
	{
		// Every type other than 0 gives WRITE, so 0 and 1 round-trip with getOperateType.
		if ( operateType == 0 ) 
			return READ;
		else
			return WRITE;
	}
	
	/**
	 * Sets the hardware.
	 * @param hardware The hardware to set
	 */
	public void setfHardware(Hardware hardware)
	{
		this.fHardware = hardware;
	}
	
	/**
	 * Returns the hardware.
	 * @return Hardware
	 */
	public Hardware getHardware()
	{
		return fHardware;
	}
	
	/**
	 * Validate data transfer.
	 * 
	 * @param tableTransfer TableTransfer
	 * @param localHardware Hardware
	 * @param remoteHardware Hardware
	 * @param localAddressCol
	 * @param remoteAddressCol
	 * @return DataTransferValidateResult
	 */
	public DataTransferValidateResult validateDataTransfer(TableTransfer tableTransfer, 
			Hardware localHardware, Hardware remoteHardware, int localAddressCol, int remoteAddressCol)
	{
		return validateAddress(tableTransfer, localHardware, remoteHardware, 
				localAddressCol, remoteAddressCol);
	}

	/**
	 * @param transfer TableTransfer
	 * @param localHardware Hardware
	 * @param remoteHardware Hardware
	 * @param localAddressCol
	 * @param remoteAddressCol
	 * @return DataTransferValidateResult
	 */
	private DataTransferValidateResult validateAddress(TableTransfer transfer, 
			Hardware localHardware, Hardware remoteHardware, int localAddressCol, int remoteAddressCol)
	{
		// The remote side is checked only if the local side is correct. On failure colIndex names
		// the failing column; after a local pass fHardware stays set to the remote hardware.
		int colIndex = localAddressCol;
		setfHardware(localHardware);
		TransferError validateCode = checkAddress(transfer.getLocalLength(), transfer.getLocalAddress(), true);
		if ( validateCode == TransferError.CORRECT )
		{
			setfHardware(remoteHardware);
			colIndex =  remoteAddressCol;
			validateCode = checkAddress(transfer.getRemoteLength(), transfer.getRemoteAddress(), false);
		}
		return DataTransferValidateResult.getDataTransferValidateResult(colIndex, validateCode); 
	}
}
