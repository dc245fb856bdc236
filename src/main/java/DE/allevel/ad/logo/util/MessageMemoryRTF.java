/*
 * Lays out the message area of device memory as named sub memories at computed addresses and maps
 * message settings to single bytes inside them. init fills everything with 255, and setters and
 * getters find a sub memory by name before reading or writing. Upload and download walk the sub
 * memories in layout order and skip placeholder slots. A fast upload reads only the runs of text
 * IDs that the offset table marks as used.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8Update1;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo;

public class MessageMemoryRTF extends MessageMemory8 
{
	protected static final int SUB_MEMORIES_COUNT = 16;
	
	/**
	 * Equals the number of text IDs in the offset table: 100 bytes at two per ID give 50.
	 */
	public static final int MAX_MSG_COUNT = 50;
	protected static final String MASS_COLLECTION    = "Current character set";
	protected static final String MESSAGE_OFFSET     = "Message offset table";
	protected static final String MESSAGE_TEXT       = "Message text";
	protected static final String MESSAGE_UNICODE_OFFSET     = "Message unicode offset table";
	protected static final String MESSAGE_UNICODE_TEXT       = "Message unicode text";
	protected static final String MESSAGE_INFO       = "Message info";
	protected static final String TICKER_FLAG       = "Message Line tick flag";
	protected static final String REF_PAR            = "Parameter and actual value";
	protected static final String BAR_GRAPH          = "Graphic bar";
	protected static final String IO_STATUS_NAME     = "IO names";
	/**
	 * Name of the placeholder sub memories; entries with this name are skipped by upload,
	 * download, getFastDownloadBytesCount and toString.
	 */
	public static final String FREE_ID            	 = "Free message name id";

	protected Memory[] fMemories;
	
	public transient boolean fGlobalSettingFinished = false;
	/**
	 * Lines per message text; with 32-byte blocks each text takes 4 * 32 = 128 bytes in a fast
	 * upload.
	 */
	protected int MESSAGE_LINES = 4;
	
	public MessageMemoryRTF(String name, int startAddress)
	{
		// The inherited storage gets address 0 and one block; message data is held in the sub
		// memories built next.
		super(name, 0, 1, 1);
		initSubMemories(startAddress);
	}
	
	public Memory[] getMemory()
	{
		return fMemories;
	}

	// set all submenories according to address of message memory 
	protected void initSubMemories(int startAddress)
	{
		fMemories = new Memory[SUB_MEMORIES_COUNT];
		int subStartAddress = startAddress;
		int i = 0;
		fMemories[i++] = new Memory(MASS_COLLECTION, subStartAddress,6,1);  
		subStartAddress += 6;
		fMemories[i++] =   new Memory(MESSAGE_OFFSET, subStartAddress, 100,1); 
		// 128 bytes are reserved for the 100-byte table, so the text area starts at startAddress +
		// 134.
		subStartAddress += 128;	  // 100 + 28 alignment

		fMemories[i++] =   new MessageMemory8(MESSAGE_TEXT,    subStartAddress, 200, 32);		
		// 200 blocks of 32 bytes use 6400 bytes, yet 8192 plus 8 are skipped, which puts message
		// info at startAddress + 8334.
		subStartAddress += 8192;

		subStartAddress += 8;
				
		fMemories[i++] = new Memory(MESSAGE_INFO,      subStartAddress,     50,1); 
		subStartAddress += 64; 
		fMemories[i++] = 	new Memory(TICKER_FLAG,       subStartAddress,     25,1); 
		subStartAddress += 32;
		  
		subStartAddress += 128;

		fMemories[i++] =   new Memory(BAR_GRAPH,          subStartAddress,   32,8);
		subStartAddress +=  256;
		// After 128 skipped bytes the bar graph starts at startAddress + 8558; 20 bytes after its
		// 256 bytes, IO names start at startAddress + 8834 and end at startAddress + 9474.
		subStartAddress += 20;
		fMemories[i++] =   new Memory(IO_STATUS_NAME,         subStartAddress,   40,16);
		subStartAddress += 640;	

		// Placeholder slots at address 0 keep every array element non-null, so loops can call
		// getName on each.
		for (; i<SUB_MEMORIES_COUNT ; ++i) 
		{
			fMemories[i] = new Memory(FREE_ID,0,1,1);
		}
	}

	
  /**
   * Passes the flag on to every MessageMemory8 sub memory, which here is the message text.
   */
  public void setAllByteAtOnce(boolean allByteAtOnce)
  {
	fAllByteAtOnce = allByteAtOnce;
	for (int i = 0; i < fMemories.length; i++) 
	  if (fMemories[i] instanceof MessageMemory8)
		((MessageMemory8)fMemories[i]).setAllByteAtOnce(allByteAtOnce); 
  }

	/**
	 * Names are compared by reference, so a match needs the same String instance the sub memory
	 * was created with, as the class constants are; returns null when nothing matches.
	 */
	protected Memory getMemory(String name)
	{
		int i = 0;
		while ( i < fMemories.length && fMemories[i].getName() != name ) {
		     ++i;
		  }
		
		if (i == fMemories.length)
		{
			return null;
		}
		
		return fMemories[i];
	}
	
	/**
	 * In the offset table the fill value 255 marks a text ID as unused for getNextValidTextID.
	 */
	public Memory init()
	{
		for (int i=0; i<fMemories.length; i++)
			fMemories[i].init( 255);
		fGlobalSettingFinished = false;
		return this;
	}

	public void upload(DataTransfer dt, boolean fastUpload) throws TransmissionFailedException  
	{
		// The offset table (slot 1) is uploaded before the message text (slot 2), so a fast upload
		// sees current offset data when choosing which texts to read.
		for (int i=0; i<fMemories.length; i++)
		  if (fMemories[i].getName().equals(MESSAGE_TEXT) && fastUpload) 
			{
	        fastUploadMessageText(dt);
	        // Bytes left out by the fast read: with 200 blocks of 32 and 512 bytes read, 6400 -
	        // 512 = 5888.
	        int savedBytes = fMemories[i].getBlockSize() * fMemories[i].size() - getFastUploadBytes(); 
	        
	        // set max of progress bar to correct progress value
	        if (dt.getProgressListener() != null) {
	        	    dt.getProgressListener().setMaximum(dt.getHardware().getNumberOfUploadTransferBytes() - savedBytes);
	        }
	        
		     }
		  else if (!fMemories[i].getName().equals(FREE_ID)) 
        	fMemories[i].upload(dt);
	}



	/**
	 * Clears the text area, then reads only runs of used text IDs from the device, one
	 * readByteArray call per run, and writes the bytes back at the same offset.
	 */
	public void fastUploadMessageText(DataTransfer dt) throws  TransmissionFailedException  
	{
		MessageMemory8 msgText = ( MessageMemory8 )getMemory(MESSAGE_TEXT);
		Memory msgOffset = getMessageOffsetMemory();
		
		int k;
        // Zero-filling first leaves skipped text IDs as zero bytes instead of earlier content.
        msgText.init(0); 
        
		int textSize = ((msgText.getBlockSize())* MESSAGE_LINES);
		int size;
		int pointer = 0;
		// For used IDs 0, 1, 5 and 10, the runs are 0-1 (256 bytes at offset 0), 5 (128 bytes at
		// 640) and 10 (128 bytes at 1280); the search from 11 then returns -1.
		for(pointer = 0; pointer < msgOffset.size()/2; pointer += size){
			pointer = getNextValidTextID(pointer);
			if(pointer == -1) break;
			size = getThisStepIndex(pointer)-pointer+1;
			int data[] = null;
			try{
				// The device address is the text area's transfer start plus 128 bytes per text ID.
				data = dt.readByteArray(msgText.fTansferStartAdress + pointer*textSize, size*textSize);
			}catch(TransmissionFailedException tfe){
			  throw tfe;
			}
			msgText.setPosition(pointer*textSize);
			for(k = 0; k < data.length; k++){
				msgText.put(data[k]);
			}
		}
		
		return ;
	}
    
  /**
   * Walks the same runs as fastUploadMessageText without any transfer; IDs 0, 1, 5 and 10 give (2
   * + 1 + 1) * 128 = 512.
   */
  public int getFastUploadBytes()
  {
    int textSize= (getMemory(MESSAGE_TEXT).getBlockSize() * 4);
    int textCount = getMessageOffsetMemory().size()/2;
    int wholeBytes = 0;
    int pointer = 0;
    while (pointer < textCount)
    {
      pointer = getNextValidTextID(pointer);
      if (pointer == -1)
        break;
      int size = getThisStepIndex(pointer)-pointer+1;
      pointer += size; 
      wholeBytes += size*textSize;
    }
    return wholeBytes; // byte
  }
  
  /**
   * Extends a run from start through following used IDs while each lies at most three IDs after
   * the previous one, and returns the run's last ID.
   */
  private int getThisStepIndex(int start)
  {
    Memory msgOffset = getMessageOffsetMemory();
    int pos;
    int connectCost = 3;
    for(pos = start; pos-start+1 < msgOffset.size()/2;){
    	int next = getNextValidTextID(pos+1);
    	if(next == -1){
    		break;
    	}
    	// IDs 0 and 3 join, so the empty IDs 1 and 2 are read along with them; IDs 0 and 4 start
    	// separate runs.
    	if(next - pos > connectCost){
    		break;
    	}
    	pos = next;
    }
    return pos;
  }
	
  /**
   * Returns the first ID from start whose first offset byte is not 255, or -1 when none is left,
   * including when start is 50 or more.
   */
  private int getNextValidTextID(int start)
  {
    Memory msgOffset = getMessageOffsetMemory();
	for(int i = start; i<msgOffset.size()/2; i++){
		if(msgOffset.get(i*2) != 255)
		  return i;
	}
	return -1;
  }


	public void upload(DataTransfer dt) throws TransmissionFailedException  
	{
		upload(dt, false);
	}	
    
	public void download(DataTransfer dt) throws TransmissionFailedException 
	{
		download(dt,false);
	}

	public void download(DataTransfer dt, boolean fastDownload) throws TransmissionFailedException  
	{
		for (int i=0; i<fMemories.length; i++)
		  if (!fMemories[i].getName().equals(FREE_ID))
		    fMemories[i].download(dt,fastDownload && this.isFastDownloadSupported(fMemories[i]));
	}
	
	private boolean isFastDownloadSupported(Memory mem)
	{
		
		// message info and ticker flag are always downloaded without fast download
		if (mem.getName().equals(MessageMemoryRTF.MESSAGE_INFO) || mem.getName().equals(MessageMemoryRTF.TICKER_FLAG))
			return false;
		return true;
	}
	
	
	/**
	 * Adds each sub memory's own fast count, or its full size times block size for message info
	 * and ticker flags (50 + 25 bytes).
	 */
	public int getFastDownloadBytesCount()
	{
	  int ret = 0;
	  for (int i=0; i<fMemories.length; i++)
	  {
		if (fMemories[i].getName().equals(FREE_ID)) 
		  continue;	
		if (isFastDownloadSupported(fMemories[i]))
		  ret += fMemories[i].getFastDownloadBytesCount();
		else 
		  ret += fMemories[i].getBlockSize() * fMemories[i].size();		
	  }
	  
	  return ret;
	}
	

	public void createBlocks(WiringDiagram wd, CompilerFromLogo compiler) {}	
	public int putMemoryBlock(int[] memoryBlock) throws  IndexOutOfBoundsException 
	{
		return super.putMemoryBlock(memoryBlock);
	}
    
	/**
	 * Character set memory: current set in byte 0, analog refresh interval in byte 1, ticker
	 * interval in bytes 2-3, two character sets in bytes 4-5; setters keep only the low 8 bits, so
	 * 0x1234 is stored as 0x34.
	 */
	public boolean setCharacterSetCur( int characterSetID )
	{
		getMemory(MASS_COLLECTION).setPosition(0);
		getMemory(MASS_COLLECTION).put((  characterSetID      & 0xFF) );
		return true;
	}

	public int getCharacterSetCur( )
	{
		return getMemory(MASS_COLLECTION).get(0);
	}
	
	
	public boolean setAnalogRefreshInterval( int interval )
	{
		getMemory(MASS_COLLECTION).setPosition(1);
		getMemory(MASS_COLLECTION).put( (interval      & 0xFF) );
		return true;
	}

	public int  getAnalogRefreshInterval( )
	{
		return getMemory(MASS_COLLECTION).get(1);
	}
 

	public boolean setMessageline( int msgLine)
	{
		getMemory(MASS_COLLECTION).setPosition(6);
		getMemory(MASS_COLLECTION).put( (msgLine      & 0xFF) );
		return true;
	}

	public int getMessageline()
	{
		return getMemory(MASS_COLLECTION).get(6);
	}

	
	
	public boolean setTickerInterval( int interval)
	{
		getMemory(MASS_COLLECTION).setPosition(2);
		getMemory(MASS_COLLECTION).put( (interval      & 0xFF) );
		getMemory(MASS_COLLECTION).put( 0 );
		return true;
	}

	public int getTickerInterval()
	{
		return getMemory(MASS_COLLECTION).get(2);
	} 

	public boolean setCharacterSets( int characterSet0, int characterSet1 )
	{
		getMemory(MASS_COLLECTION).setPosition(4);
		getMemory(MASS_COLLECTION).put( (characterSet0 & 0xFF) );
		getMemory(MASS_COLLECTION).put( (characterSet1 & 0xFF) );
		return true;
	} 

	public int[] getCharacterSets()
	{
		int[] ret = new int[2];
		int[] values = getMemory(MASS_COLLECTION).asArray();
		ret[0] = values[4];
	    ret[1] = values[5];
		return ret;
	}

	/**
	 * Each text ID owns two offset bytes, the block number plus charSetID in bit 7, then the
	 * character set; block 5 with charSetID 1 gives 133, while charSetID 2 adds 256, which the
	 * mask drops.
	 */
	public boolean setMessageTextInfo( int msgTextID, int msgBlockNr, int charSetID, int CharacterSet )
	{
		Memory offsetMemory =  getMemory(MESSAGE_OFFSET);
		offsetMemory.setPosition(msgTextID*2);
		offsetMemory.put((msgBlockNr + (charSetID << 7)) & 0xFF);
		offsetMemory.put( CharacterSet);
		return true;
	}
	
	public boolean setMessageUnicodeTextInfo( int msgTextID, int msgBlockNr, int charSetID, int CharacterSet )
	{
		Memory offsetMemory =  getMemory(MESSAGE_UNICODE_OFFSET);
		offsetMemory.setPosition(msgTextID*2);
		offsetMemory.put((msgBlockNr + (charSetID << 7)) & 0xFF);
		offsetMemory.put( CharacterSet);
		return true;
	}
	
	/**
	 * Logo8Update1 hardware uses getNewMessageTextID, any other hardware uses getOldMessageTextID.
	 */
	public int  getMessageTextID( int msgBlockNr, int languageSet, Hardware hardware )
	{
		int result = -1;
		if( hardware instanceof Logo8Update1 )
			result = getNewMessageTextID( msgBlockNr, languageSet ); 
		else 
			result = getOldMessageTextID( msgBlockNr, languageSet );
		
		return result;
	}
	
	/**
	 * Skips matches whose character set byte is 0, so a later matching entry can be returned; -1
	 * if none.
	 */
	public int  getNewMessageTextID( int msgBlockNr, int languageSet )
	{
		Memory offsetMemory =  getMemory(MESSAGE_OFFSET);
		int infoByte = (msgBlockNr + (languageSet << 7)) & 0xFF;
		for(int i = 0; i < offsetMemory.size()/2; i++)
			if(offsetMemory.get(i*2) == infoByte){
				int charSet = offsetMemory.get(i*2+1) ;
				if(charSet == 0) continue;
				return i;
			}
		return -1;
	}
	
	public int  getOldMessageTextID( int msgBlockNr, int languageSet )
	{
		Memory offsetMemory =  getMemory(MESSAGE_OFFSET);
		int infoByte = (msgBlockNr + (languageSet << 7)) & 0xFF;
		for(int i = 0; i < offsetMemory.size()/2; i++)
			if(offsetMemory.get(i*2) == infoByte){
				return i;
			}
		return -1;
	}
	
	public int  getMessageTextCharset( int msgBlockNr, int languageSet, Hardware hardware )
	{
		int result = -1;
		if( hardware instanceof Logo8Update1 )
			result = getNewMessageTextCharset( msgBlockNr, languageSet ); 
		else 
			result = getOldMessageTextCharset( msgBlockNr, languageSet );
		
		return result;
	}
	
	public int  getNewMessageTextCharset( int msgBlockNr, int languageSet )
	{
		Memory offsetMemory =  getMemory(MESSAGE_OFFSET);
		int infoByte = (msgBlockNr + (languageSet << 7)) & 0xFF;
		for(int i = 0; i < offsetMemory.size()/2; i++)
			if(offsetMemory.get(i*2) == infoByte){
				int charSet = offsetMemory.get(i*2+1) ;
				if(charSet == 0) continue;
				return charSet;
			}
		return -1;
	}
	
	public int  getOldMessageTextCharset( int msgBlockNr, int languageSet )
	{
		Memory offsetMemory =  getMemory(MESSAGE_OFFSET);
		int infoByte = (msgBlockNr + (languageSet << 7)) & 0xFF;
		for(int i = 0; i < offsetMemory.size()/2; i++)
			if(offsetMemory.get(i*2) == infoByte){
				return offsetMemory.get(i*2+1);
			}
		return -1;
	}
	
	public Memory getMessageOffsetMemory(){
	    return getMemory(MESSAGE_OFFSET);
	}
	
	public MessageMemory8 getMessageTextMemory(){
		return (MessageMemory8)getMemory(MESSAGE_TEXT);
	}
	
	public Memory getBarGraphMemory()
	{
		return  getMemory(BAR_GRAPH); 
	}
	
	/**
	 * Message info holds one byte per text ID, written at position msgTextID.
	 */
	public boolean setMsgInfo( int msgTextID, int msgInfo )
	{
		Memory offsetMemory =  getMemory(MESSAGE_INFO);
		offsetMemory.setPosition(msgTextID);
		offsetMemory.put(msgInfo);
		return true;
	}
	
	public int getMsgInfo( int msgTextID )
	{
		return getMemory(MESSAGE_INFO).get(msgTextID);
	}


	public boolean setMsgLineTickerFlag( int msgTextID, int lineNr, boolean tickerFlag  )
	{
		Memory tickMemory =  getMemory(TICKER_FLAG);
		int memoryIndex = msgTextID/2;
		int byteIndex = (msgTextID%2) * 4 + lineNr;
		int settingByte = tickMemory.get(memoryIndex);
		settingByte = setBit(settingByte , byteIndex , (tickerFlag) ? 1 : 0);
		tickMemory.setPosition(memoryIndex);
		tickMemory.put( settingByte);
		return true;
	}


	public boolean getMsgLineTickFlag( int msgTextID, int lineNr )
	{
		Memory tickMemory =  getMemory(TICKER_FLAG);
		int memoryIndex = msgTextID/2;
		int byteIndex = (msgTextID%2) * 4 + lineNr;
		int settingByte = tickMemory.get(memoryIndex);
		return getBit(settingByte , byteIndex);
	}
	
 	
	public Memory getIO_StatusNameMemory(){
	    return getMemory(IO_STATUS_NAME);
	}
	
	/**
	 * With value 0b1010, bit 1 and bitValue 0 the result is 0b1000; a bitValue above 1 also sets
	 * higher bits.
	 */
	protected int setBit(int value, int bitIndex, int bitValue){
		int ret = value;
		int mask = 1 << bitIndex;
		ret = ret & ~mask;
		ret = ret | (bitValue << bitIndex);
		return ret;
	}
	
	protected boolean getBit(int settingByte, int bitIndex){
		int mask = 1 << bitIndex;
		return (mask & settingByte) != 0;
	}
	

	@Override public String toString() {
		StringBuffer ret = new StringBuffer(32768);
		for(int i = 0; i < fMemories.length; i++)
		 if (!fMemories[i].getName().equals(FREE_ID))
			ret.append(fMemories[i].toString());
		return ret.toString();
	}
	
}
