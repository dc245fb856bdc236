/*
 * Emulates a device by keeping its memory in a table from Integer address to Integer value, so
 * DataTransfer reads and writes go to that table instead of a connection. Reads of unset addresses
 * return 0, and writes record each address and report repeats. fLastAddress is kept so that
 * readNextByte and writeNextByte can step through memory. readHexFromReader and writeHexToWriter
 * load and save the table as lines of hex text, each an address followed by consecutive values.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class VirtualDeviceDataTransfer extends DataTransfer
{

    /**
     * Keys and values must be Integer objects, because dump, getMinimalAddress and
     * writeHexToWriter cast them without checks.
     */
    protected Hashtable memory;

    /**
     * Addresses written through putByteIntoMemory. This list only grows, and readHexFromReader and
     * setMemory replace memory without clearing it.
     */
    private Vector inited = new Vector();
    
    public VirtualDeviceDataTransfer()
    {
        memory = new Properties();
    }
    /**
     * Copies the given mappings into a new table, so later writes do not change the caller's
     * table.
     */
    public VirtualDeviceDataTransfer(Hashtable memory)
    {
        this.memory = new Hashtable(memory);
    }

    public void closePort()
    {
    }

    /**
     * Prints address=value pairs in hex in the table's enumeration order, which is not sorted by
     * address.
     */
    public void dump()
    {
        Enumeration e = memory.keys();
        Integer adresse=null;
        Integer value = null;
        
        while (e.hasMoreElements())
        {
            adresse = (Integer) e.nextElement();
            value = (Integer)memory.get(adresse);
            System.out.println(Integer.toHexString(adresse.intValue()) + "=" + Integer.toHexString(value.intValue()));
        }
    }

    private int getByteFromMemory(int adress)
    {
        // An address with no entry reads as 0.
        Integer value = (Integer) memory.get(new Integer(adress));
        if (value==null) value = new Integer(0);
        return (int)value;
    }

    /**
     * Returns the live table, so the caller's changes show up in later reads.
     */
    public Hashtable getMemory()
    {
        return memory;
    }

    private int getMinimalAddress(Hashtable memory)
    {
        // Stays Integer.MAX_VALUE for an empty table; writeHexToWriter calls this only while
        // entries remain.
        int minimalAddress = Integer.MAX_VALUE;
        int currentAddress = -1;

        Enumeration e = memory.keys();
        while (e.hasMoreElements())
        {
            currentAddress = ((Integer) e.nextElement()).intValue();
            if (currentAddress < minimalAddress)
            {
                minimalAddress = currentAddress;
            }
        }
        return minimalAddress;
    }
    
    public int handleError(int error, boolean retry)
    {    	
        // Returns 0 for every error and ignores retry.
        return 0;
    }
        
    private void putByteIntoMemory(int address, int value)
    {
        memory.put(new Integer(address), new Integer(value));
        // report addresses that are written more than once
        if(!inited.contains(address)) inited.add(address);
        else System.err.println("Error at "+Integer.toHexString(address));
    }

    public int readByte(int adr) throws TransmissionFailedException
    {
        // fLastAddress is the address that readNextByte reads after calling nextAddress.
        fLastAddress = adr;
        return getByteFromMemory(adr);  
    }
    
    public int uploadHardwareID() throws TransmissionFailedException
    {
        int retWert ;
        
    	// When isAddress32 is true this reads address 16719618, otherwise CMD_HARDWARE_ID; only
    	// the low 8 bits of the result are kept.
    	if (isAddress32())
        	retWert = readByte(16719618) & 0xFF;
    	else
    		retWert = readByte(CMD_HARDWARE_ID) & 0xFF;
        
        return retWert;
    }

    protected int[] readBytes(int adr, int count)
    throws TransmissionFailedException
    {
        int[] tempArray = new int[count];
        
        // Missing addresses fill with 0, and a count of 0 gives an empty array.
        for (int i=0;i<count;i++){
            tempArray[i]=getByteFromMemory((adr+i));
        }
        return tempArray;
    }
    
    /**
     * Replaces memory with a new table built from lines like '1a0 ff 3', which store 0xff at 0x1a0
     * and 0x3 at 0x1a1. Empty lines are skipped, and a bad address token throws
     * NumberFormatException to the caller.
     */
    public void readHexFromReader(BufferedReader reader) throws IOException
    {   
        memory = new Hashtable();
                    
        String line = null;
        int currentAddress = 0;
        int value = 0;
        
        while ((line = reader.readLine()) != null)
        {
            if(line.equals("")) continue;
            StringTokenizer tokenizer = new StringTokenizer(line);
            currentAddress = Integer.parseInt(tokenizer.nextToken(),16);
            while (tokenizer.hasMoreTokens())
            {
	            try
	            {
	                // A bad value is reported and skipped without advancing the address, so the
	                // next value goes to the same address.
	                value = Integer.parseInt(tokenizer.nextToken(),16);
	                memory.put(new Integer(currentAddress++),new Integer(value));
	            } catch(NumberFormatException e)
	            {
	                System.err.println("NumberformatException at adress:"+currentAddress);
	                e.printStackTrace();
	            }
            }
        }
    }

    public int readNextByte() throws TransmissionFailedException
    {
        nextAddress();
        return readByte(fLastAddress);
    }

    public void reset()
    {
        fByteCount = 0;      
    }

    protected void resetInternal()
    {
    }
    
    public void setMemory(Properties newMemory)
    {
        memory = newMemory;
    }

    public String toString()
    {
        return Language.getString("msg.com.TransferVia","Transfer via ")+" int-Array (int[])";
    }

    protected void writeByte(int adr, int writeValue, int timeout)
    throws TransmissionFailedException
    {
        fLastAddress = adr;
        putByteIntoMemory(adr, writeValue);
    }
    
    protected void writeBytes(int adr, int[] writeValue)
    throws TransmissionFailedException
    {
        fLastAddress = adr;
        for (int i=0;i<writeValue.length;i++)
        {
            putByteIntoMemory((adr+i), writeValue[i]);
        }
    }

    public void writeHexToWriter(BufferedWriter writer) throws IOException
    {
        int lastWrittenAddress = -1;
        int LastBlockStartAddress = -1;
        Integer value=null;
        // Works on a copy so that entries can be removed one by one as they are written, leaving
        // memory unchanged.
        Hashtable outputMemory=(Hashtable)memory.clone();
        
        // writes lines of at most 16 bytes, each starting with its address; gaps add an empty line
        while (outputMemory.size()>0)
        {
            int minAddress = getMinimalAddress(outputMemory) ;
            // A new line starts for the first entry, after 16 values, or at a gap. For example,
            // addresses 0x0 to 0x11 give a line '0' with 16 values and then a line '10' with two.
            // If the next address is 0x20, a blank line is added and a line '20' starts.
            if ( outputMemory.size() == memory.size() || lastWrittenAddress > minAddress +1 
                    || minAddress - LastBlockStartAddress >=16
                    || minAddress - lastWrittenAddress >1    )
            {
                if (lastWrittenAddress > minAddress+1 || minAddress - lastWrittenAddress >1)
                {
                    writer.newLine();
                }
                writer.newLine();                
                writer.write(Integer.toHexString(minAddress));
                // Set one below the start so that the increment after writing the value leaves it
                // at the address just written.
                lastWrittenAddress = minAddress-1;
                LastBlockStartAddress = minAddress;
            }
            writer.write(" ");
            value = (Integer) outputMemory.get(new Integer(minAddress));
            // Values are written as lowercase hex without zero padding, which readHexFromReader
            // parses back.
            writer.write(Integer.toHexString(value.intValue()));
            
            outputMemory.remove(new Integer(minAddress));
            lastWrittenAddress++;
        }
    }

    public void writeNextByte(int value) throws TransmissionFailedException
    {
        nextAddress();
        writeByte(fLastAddress, value);
    }

    
    public void writeHardwareID(int hardwareID) throws TransmissionFailedException
    {
        writeCommandByte(CMD_HARDWARE_ID,hardwareID,0);
    }
    
	/**
	 * No retries, since reads come from the table.
	 */
	protected int getReadByteRetryTimes() 
	{
		return 0;
	}
	
	protected void resetInternalWait() 
	{
		
	}
	
	public void rebuildConnection() throws ExceptionAlreadyHandledException
	{
		
	}
}
