package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ShiftRegisterParameter;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

/**
 * This class models the Logo! Special block "ShiftRegister".
 */

public class ShiftRegisterBlock extends SpecialBlock
{
    /**
     * Keep this value fixed while the serialized form stays compatible.
     */
    static final long serialVersionUID = -6368271860256819372L;

    private int blockSerializedDataVersion = 1;
    
    /** Array of existing input connectors for this class.<br> 
	 * First dimension differentiates kinds of possible input connectors:<br>
         * 0) Without reset input connector<br>
	 * 1) With reset input connector
	 */
    protected InBlockConnector[][] fInConnectorsSet;
	private InBlockConnector inConnector;
	private InBlockConnector trgConnector;
	private InBlockConnector dirConnector;
	private InBlockConnector resetConnector;
	private InBlockConnector parameterConnector;

    /**
      * default constructor
      */
    public ShiftRegisterBlock()
    {
        super();
    }

    
    /**
      * standard constructor
      */
    public ShiftRegisterBlock(WiringDiagram wiringDiagram)
    {
        super(wiringDiagram);
    }
 
    
    /**
     * Initializes the array of input connectors
     */
    protected void initInConnectors()
    {
        // Class name of the parameter type that the "Par" connector takes.
        String name = "DE.allevel.ad.logo.model.ShiftRegisterParameter";
        inConnector = new BinaryInBlockConnector(this,false,"In");
        trgConnector = new BinaryInBlockConnector(this,false,"Trg");
        dirConnector = new BinaryInBlockConnector(this,false,"Dir");
        resetConnector = new BinaryInBlockConnector(this,false,"R");
        parameterConnector = new ParameterInBlockConnector(this,name,"Par");
        setInConnectorSet(inConnector, trgConnector, dirConnector, resetConnector, parameterConnector);
        setCorrectInConnectors();
    }
    
    /**
     * Setup the possible configurationen of InConnectors.
     */
    protected void setInConnectorSet(InBlockConnector inConnector1, InBlockConnector trgConnector1, 
    				 InBlockConnector dirConnector1, InBlockConnector resetConnector1, 
    				 InBlockConnector parameterConnector1) 
    {
        fInConnectorsSet = new InBlockConnector[2][];
        // 0=without reset connector
        fInConnectorsSet[0] = new InBlockConnector[4];
        fInConnectorsSet[0][0] = inConnector1;
        fInConnectorsSet[0][1] = trgConnector1;
        fInConnectorsSet[0][2] = dirConnector1;
        fInConnectorsSet[0][3] = parameterConnector1;
        // 1=with reset connector
        fInConnectorsSet[1] = new InBlockConnector[5];
        fInConnectorsSet[1][0] = inConnector1;
        fInConnectorsSet[1][1] = trgConnector1;
        fInConnectorsSet[1][2] = dirConnector1;
        fInConnectorsSet[1][3] = resetConnector1;
        fInConnectorsSet[1][4] = parameterConnector1;    
    }
    	
    /**
     * Is this hardware system supporting the reset input connector?
     * @return If fWiringDiagram is null, the support is taken as true.
     */
    private boolean isSupportResetConnector()
    {
    	boolean supportResetConnector = true;
    	if(fWiringDiagram != null)
    	{
	    	Hardware hw = fWiringDiagram.getHardware();
    		supportResetConnector = hw.supports("supportShiftRegisterResetConnector");
    	}
    	return supportResetConnector;
    }
    
    /**
     * The active array is one of the shared set arrays, not a copy.
     */
    private void setCorrectInConnectors()
    {
		if(isSupportResetConnector())
	    {
			fInConnectors = fInConnectorsSet[1];
	    }else{
			fInConnectors = fInConnectorsSet[0];
	    }
	}
	
	/**
	 * Used when fInConnectorsSet is null but fInConnectors is filled. The array length is assumed
	 * to match the current hardware support: five entries if reset is supported, four if not. If
	 * reset is unsupported, a new unlinked R connector is created, so both sets can be rebuilt.
	 */
	private void setInConnectorSetByLoad()
	{
		if(isSupportResetConnector())
	    {
	    	inConnector = fInConnectors[0];
	    	trgConnector = fInConnectors[1];
	    	dirConnector = fInConnectors[2];
	    	resetConnector = fInConnectors[3];
	    	parameterConnector = fInConnectors[4];
    	}else{
    		inConnector = fInConnectors[0];
	    	trgConnector = fInConnectors[1];
	    	dirConnector = fInConnectors[2];
	    	parameterConnector = fInConnectors[3];
	    	resetConnector = new BinaryInBlockConnector(this,false,"R");  
    	}
    	setInConnectorSet(inConnector, trgConnector, dirConnector, resetConnector, parameterConnector);
    	setCorrectInConnectors();
    }
	 
    /**
     * Is called if the hardware type within the wiring diagram
     * is changed.
     */
    public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
    {
    	super.hardwareChanged(hardwareChangedEvent);
    	setTimerRemanence((Hardware)hardwareChangedEvent.getNewValue());
    	fToolTipText = null;
    	// The count is taken before switching, so listeners are notified only when the input count
    	// moves between four and five.
    	int connectorCount = getInConnectorCount();
    	if(fInConnectorsSet != null){
        	setCorrectInConnectors();
        }else{
        	setInConnectorSetByLoad();
        }
		if(connectorCount != getInConnectorCount())
			fireBlockPropertyChangeEvent(
	    		new BlockPropertyChangeEvent(this,"inConnector"));
    }
    	
    /**
     * Is the hardware system supporting this block?<br>
     * isAvailable() is true if not isResetInputNeeded or hardware supports reset input.
     * @param hw                The hardware.
     * @param errorList			A list of valuse will added. The value is 
     * 							of class ErrorInfo which belongs to the Logger class.
     * @see Logger.ErrorInfo
     * @see #isResetInputNeeded
     */
    public boolean isAvailable(Hardware hw, List errorList)
    {
    	boolean result = super.isAvailable(hw, errorList);
    	// A reset that is wired or negated cannot be converted to hardware without reset support.
    	// This makes the block unavailable even when the base check passed.
    	if(isResetInputNeeded() && !hw.supports("supportShiftRegisterResetConnector")) {
    		errorList.add(new ErrorInfo(this, "error.convert.comfortSwitch.resetUsed", hw));
    		result &= false;
    	}
    	return result;
    }
    
     /**
      * Returns false if the hardware system does not support the reset connector.
      * Otherwise returns true if one of the following conditions is true:
      * <ol>
      * <li>The reset input is connected.
      * <li>The reset signal is inverted.
      * </ol>
      */
     public boolean isResetInputNeeded()
     {
         // This early return keeps index 3 from being read on the four-entry set, where index 3 is
         // the parameter connector.
         if (!isSupportResetConnector()) return false;
         
         InBlockConnector resetConnector = getInConnector(3);
         if (resetConnector.getLinkedConnectorsCount() > 0) return true;
         if (resetConnector.isNegated()) return true;
         return false;
     }

	 
    /**
     * Initializes the array of output connectors
     */
    protected void initOutConnectors()
    {
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new BinaryOutBlockConnector(this);
    }
	 
    /**
     * 	Returns an array of the needed memory resources of the current
     * 	SpecialBlock object. The returned integer values, which determines
     * the position within the array, are defined within the SpecialBlock
     * class.<br>
     *	<br>
     *	specialBlockCounter = 1
     * @param hardware The hardware system for which to calculate the memory resources
     */
    public int[] getMemoryResources(Hardware hardware)
    {
        int[] resources = super.getMemoryResources(hardware);
        // Slot 18 holds this block's own count of 1, added on top of the base resources.
        resources[18] = 1;
        return resources;
    }
	 
    /**
     * This method calculates the binary value of the ShiftRegisterBlock by
     * transferring the binary values of the input connectors and the parameter object
     * to the ShiftRegisterParameter object. This object returns the result.
     * @return the binary value calculated by the ShiftRegisterParameter object
     */
    public boolean calculateBinaryValue()
    {
       	BinaryInBlockConnector inConnector = (BinaryInBlockConnector)getInConnector(0);
       	BinaryInBlockConnector trgConnector = (BinaryInBlockConnector)getInConnector(1);
       	BinaryInBlockConnector dirConnector = (BinaryInBlockConnector)getInConnector(2);
       	
       	boolean in;
       	boolean trg;
       	boolean dir;
       	boolean reset;
       	boolean value;
       	
       	in  = inConnector.calculateBinaryValue();
       	trg = trgConnector.calculateBinaryValue();
       	dir = dirConnector.calculateBinaryValue();
       	reset = false;
       	// Only the five-entry set has a reset at index 3. With four entries, reset is always
       	// false.
       	if(fInConnectors.length > 4){
	       	BinaryInBlockConnector resetConnector = (BinaryInBlockConnector)getInConnector(3);
	       	reset = resetConnector.calculateBinaryValue();
       	}
        value = ((ShiftRegisterParameter)getParameter()).getValue(in, trg, dir, reset);
        return value;
    }	 
	 

    /**
     * Writes the contents of the instance.<br>
     * Writes the count and the entries of fInConnectors, followed by
     * all entries of fInConnectorsSet.
     */
    public void write(StorableOutput dw)
    {
        // The order must match read: base data, then the count and the active connectors, then the
        // four plus five set entries.
        super.write(dw);
        // A null array is written as count 0, and read leaves fInConnectors unchanged for that
        // count.
        if (fInConnectors != null)
        {
            dw.writeInt(fInConnectors.length);
            for (int i = 0; i < fInConnectors.length; i++)
                dw.writeStorable(fInConnectors[i]);
        }
        else
            dw.writeInt(0);
        
		// fInConnectorsSet must be allocated here, or this throws.
		for(int i=0;i<fInConnectorsSet.length;i++){
			for(int j=0;j<fInConnectorsSet[i].length;j++){
				dw.writeStorable(fInConnectorsSet[i][j]);
			}
		}
    }

    /**
     * Reads the contents of the instance.<br>
     * Reads the count and the entries of fInConnectors, creating a new
     * array if the count is greater than zero, followed by all entries
     * of fInConnectorsSet.
     */
    public void read(StorableInput dr)
    throws IOException
    {
        super.read(dr);
        // The count is read even when zero, to keep the stream position aligned with write.
        int count = dr.readInt();
        if (count > 0)
        {
            fInConnectors = new InBlockConnector[count];
            for (int i = 0; i < count; i++)
                fInConnectors[i] = (InBlockConnector)dr.readStorable();
        }
        
		// Fills an existing set array in place. It must already have the shape written by write:
		// four entries, then five.
		for(int i=0;i<fInConnectorsSet.length;i++){
			for(int j=0;j<fInConnectorsSet[i].length;j++){
				fInConnectorsSet[i][j] = (InBlockConnector)dr.readStorable();
			}
		}
    }
}
