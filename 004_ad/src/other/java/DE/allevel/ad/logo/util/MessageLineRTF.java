package DE.allevel.ad.logo.util;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.dialog.comp.display.AIDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.BarDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.ScaleTimeDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SpecialCharacterDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SpecialDrawableDisplayElement;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo6;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFParameterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * One line of an RTF message text, stored as raw content bytes plus the
 * bar graph and IO name records referenced from it.
 */
public class MessageLineRTF implements MessageLineInterface, Serializable
{

    private static final long serialVersionUID = -3465098652647564803L;

    /**
     * Control the serialized data version
     */
    private int serializedDataVersion = 1;

	private int fLineNumber;
	private int fColumnSum;
	protected MessageParameter fMessageParameter;
    private boolean fTickerFlag;
	protected int fCharacterSet; // ID
	/**
	 * Text columns start at index 0, and each element begins at a non-zero identifying byte.
	 * Single-byte special-char flags sit at 24 (32 entries) or 40 (45 entries on Logo8), one bit
	 * per column.
	 */
	protected int[] fContents;
	protected Hardware hardware; //used for checking the logo version
	/**
	 * Softkey opcode: its parameter reference carries no parameter number.
	 */
	final int SOFTKEY_OPC = 55;

	//the following maps are only used while editing the info of one message:
	//to edit info, the used IDs have be determined from the whole message
	//Map<Integer>, value: int[8]
	protected HashMap fBarInfo;
	//Map<Integer>, value: int[16] (2x8)
	protected HashMap fIONameInfo;

	//The following info is used for standard "time" parameters
	private final int startProgramCount = 10; // program line = (blocknumber -1) + 10.
	/**
	 * This is the byte after TIME_DATE_ID; it selects which time or date value is shown.
	 */
	public static int TIME_DATA_DETAIL_ENTIME = 5;
	public static int TIME_DATA_DETAIL_ENDATE = 6;
	public static int TIME_DATA_DETAIL_TIME = 3;
	public static int TIME_DATA_DETAIL_DATE = 4;
        

	//the following is the first byte of a new parameter
    public static int DRAWABLE_ELEMENT = 25; 
    /**
     * These values are the first byte of an element slot, and getDisplayElement dispatches on
     * them. Slot sizes are bar 2, IO name 8, parameter 4, time/date 2, AI 4 and scale time 6.
     */
    public static int SCALE_TIME_ID = 24;
	public static int ANALOG_INPUT_ID = 23;
	public static int TIME_DATE_ID = 22;
	public static int PARAMETER_ID = 21;
	public static int STATUS_NAME_IO_ID = 20;
	//in bi-width mode a special char is preceded by this code
	public static int SPECIAL_CHAR = 19;
	public static int BAR_ID = 18;

	//transient (not stored) parameter
	private transient List<MessageLineTextUTF8EncodingDTO> dtos;
	
	public MessageLineRTF (MessageParameter msgParameter)
	{
		fMessageParameter = msgParameter;
		// The buffer has 32 entries unless the block's hardware is Logo8, which gets 45. Without a
		// message parameter the hardware stays null and every check uses the non-Logo8 layout.
		int contentLength = 32;
		//if logo8 (messageparameter may be null)
		if (fMessageParameter!=null)
		{
			hardware = fMessageParameter.getBlock().getHardware();
			if (hardware!=null && hardware instanceof Logo8)
			{
				contentLength = 45;
			}
		}
		fContents = new int[contentLength];
		dtos = new ArrayList<MessageLineTextUTF8EncodingDTO>();
		fBarInfo = new HashMap();
		fIONameInfo = new HashMap();
	}
	
	public MessageLineRTF(MessageParameter msgParameter, int newLineNumber, int charSet, int lineWidth)
	{
		this(msgParameter);
		fCharacterSet = charSet;
		// The width is set before initContents so the padding uses it. A width of 0 lets
		// getColumnSum derive it.
		setLineWidth(lineWidth);
		initContents(fContents);
		setLineNumber(newLineNumber);
	}
	
	protected void initContents(int[] contents)
	{
		for(int i=0; i<getColumnSum(); i++)
		{
			// Columns are padded with spaces. Everything after them, including the flag bytes, is
			// zeroed.
			contents[i] = ' ';
		}
		for(int i=getColumnSum(); i<contents.length; i++)
		{
			contents[i] = 0;
		}
	}
	
	public int getLineNumber()
	{
		return fLineNumber;
	}
	
	public void setLineNumber(int newLineNumber)
	{
		fLineNumber = newLineNumber;	
	}
	
	public void setLineWidth(int fLineWidth)
	{
        fColumnSum = fLineWidth;
	}
	
	public int[] getContentsBytes()
	{
		return fContents;
	}
	
	public HashMap getBarGraphMap()
	{
		return fBarInfo;
	}
	
	public HashMap getIONameMap()
	{
		return fIONameInfo;
	}
	
	private int[] getBarBytes(int barID)
	{
		// An unknown ID gets a zeroed 8-entry record, so even a read adds a map entry.
		if (getBarGraphMap().containsKey(barID)==false)
		{
			int[] value = new int[8];
			getBarGraphMap().put(new Integer(barID), value);
		}
		return (int[])getBarGraphMap().get(barID);
	}
	
	private int[] getIONameBytes(int nameID)
	{
		if (getIONameMap().containsKey(nameID)==false)
		{
			int[] value = new int[16];
			getIONameMap().put(new Integer(nameID), value);
		}
		return (int[])getIONameMap().get(nameID);
	}
	
	public boolean isTickerLine()
	{
		return fTickerFlag;
	}
	
	public void setTickerLine(boolean ticker)
	{
        fTickerFlag = ticker;
	}

	public void copyFrom(MessageLineInterface sourceImp, boolean registerListeners)
	{
		MessageLineRTF source = (MessageLineRTF)sourceImp;
		//will copy all map entries
		getBarGraphMap().putAll(source.getBarGraphMap());
		getIONameMap().putAll(source.getIONameMap());
		// If the source is shorter, the tail here keeps its old values. The column width is not
		// copied.
		int copylength = Math.min(source.getContentsBytes().length, getContentsBytes().length);
		System.arraycopy(source.getContentsBytes(), 0, getContentsBytes(), 0, copylength);
		fCharacterSet = source.fCharacterSet;
		setTickerLine(source.isTickerLine());
		setLineNumber(source.getLineNumber());
	}
	
	public int[] convertContentsCompatibleV7()
	{
		//no conversion needed?
		if (getContentsBytes().length==32)
		{
			return getContentsBytes();
		}
		int[] contentsBuf = new int[32]; //logo7 has much less length :-(
		initContents(contentsBuf);
		// A single-byte line has 24 text bytes followed by flag bytes. Coming from a 45-entry
		// buffer, the flags at 40..44 move to 24..28. Bi-width lines keep their first 32 bytes and
		// never use flags.
		if (isBiWidthCharacterset())
		{
			//copy all
			System.arraycopy(getContentsBytes(), 0, contentsBuf, 0, contentsBuf.length);
		}else
		{
			//just copy the first 24 text bytes and the last 5 flag bytes
			System.arraycopy(getContentsBytes(),  0, contentsBuf,  0, 24);
			System.arraycopy(getContentsBytes(), 40, contentsBuf, 24,  5);
		}
		return contentsBuf;
	}
	
	public int[] convertContentsCompatibleV8()
	{
	    //no conversion needed?
		if (getContentsBytes().length==45)
		{
			return getContentsBytes();
		}
		int[] contentsBuf = new int[45]; //logo8 buffer length
		initContents(contentsBuf);
		// This is the reverse of the V7 conversion. Single-byte flags move from 24..28 to 40..44,
		// and a bi-width line keeps all of its old bytes.
		if (isBiWidthCharacterset())
		{
			//copy all
			System.arraycopy(getContentsBytes(), 0, contentsBuf, 0, getContentsBytes().length);
		}else
		{
			//just copy the 24 text and 5 flag bytes
			System.arraycopy(getContentsBytes(),  0, contentsBuf,  0, 24);
			System.arraycopy(getContentsBytes(), 24, contentsBuf, 40,  5);
		}
		return contentsBuf;
	}
	
	/**
	 * If text is 1 byte wide, the special char flag has to be set
	 * @param displayElement
	 * @param position
	 */
    private void writeText(DefaultDisplayElement displayElement, int position)
	{
		displayElement.getContentsString();
		MessageGlobalInfo.getCharSetName(fCharacterSet);

		if (displayElement instanceof SpecialCharacterDisplayElement)
		{
			//specialChar are internal a single byte internal in logo (even if widechar mode)
			if (displayElement.getWidth()==1)
			{
				// Width 1 means single-byte mode: the code is stored plainly and marked by its
				// flag bit.
				int charValue = ((SpecialCharacterDisplayElement)displayElement).getCharCode();
				//no-bi-width-char-mode (also 1byte) activate special char flag:
				setSpecialChar (position, true);
				getContentsBytes()[position] = charValue & 0xFF;
			}else
			{
				//2 bytes: SPECIAL_CHAR followed by the char code
				int charValue = ((SpecialCharacterDisplayElement)displayElement).getCharCode();
				getContentsBytes()[position] = SPECIAL_CHAR;
				getContentsBytes()[position+1] = charValue;
			}
		}else if (displayElement instanceof SpecialDrawableDisplayElement)
		{
			writeDrawable((SpecialDrawableDisplayElement)displayElement, position);
		}else
		{
			//normal text
			if (displayElement.getWidth()==1)
			{
				//no wide char - no 2 byte for special char -> deactivate special char flag
				setSpecialChar (position, false);
			}
            String text0 = displayElement.getUserObject().toString();
            // Only the first character selects the encoding, and arr must hold at least getWidth()
            // bytes.
            byte[] arr = MessageGlobalInfo.getCharsetEncoding(fCharacterSet, text0.charAt(0));
            if (arr!=null) {
                //write down own charset encoding pattern to display charsets correctly (for a font!)
                for (int i=0; i<displayElement.getWidth(); i++) {
                    getContentsBytes()[position+i] = arr[i] & 0xFF;
                }
            }else {
                System.err.println("error, text info missing.");
            }
		}
	}
    
    /**
     * <p>bytesToHexString.
     * </p>
     *
     * @param src the bytes to convert
     * @return a {@link java.lang.String} object, null for null or empty input.
     */
    public static String bytesToHexString(byte[] src){   
        // This gives two lowercase digits per byte, so {0x0A, 0xFF} becomes "0aff".
        StringBuilder stringBuilder = new StringBuilder("");   
        if (src == null || src.length <= 0) {   
            return null;   
        }   
        for (int i = 0; i < src.length; i++) {   
            int v = src[i] & 0xFF;   
            String hv = Integer.toHexString(v);   
            if (hv.length() < 2) {   
                stringBuilder.append(0);   
            }   
            stringBuilder.append(hv);   
        }   
        return stringBuilder.toString();   
    }
	
	private void writeDrawable (SpecialDrawableDisplayElement displayElement, int position)
	{
		int charValue = displayElement.getCharCode(); 
		if (displayElement.getWidth()==1)
		{
			//just one byte - can use the charflag
			setSpecialChar (position, true);
			getContentsBytes()[position] = charValue & 0xFF;
		}else
		{
			//2 bytes: DRAWABLE_ELEMENT followed by the char code
			getContentsBytes()[position] = DRAWABLE_ELEMENT;
			getContentsBytes()[position+1] = charValue;
		}
	}

    /**
     * := bar reference
     * bar record:
     * [4] := min value (low byte)
     * [5] := min value (high byte)
     * [6] := max value (low byte)
     * [7] := max value (high byte)
     * 
     * @param displayElement
     * @param position
     */
    private void writeBar (BarDisplayElement displayElement, int position)
	{
		//needs 2 bytes for the program reference
		getContentsBytes()[position+0] = BAR_ID;
		getContentsBytes()[position+1] = displayElement.getID(); //insert id to other data record
		//other data:
		int[] bytes = getBarBytes(displayElement.getID());
		// The direction goes in bit 7 and the length in bits 0-6, so the length must stay below
		// 128 or it changes the direction bit.
		bytes[0] = ((displayElement.getDirection() << 7) + displayElement.getLength()) & 0xFF;
		ParameterItem refParamItem = displayElement.getParameterItem();
		Block block = refParamItem.getParameter().getBlock();
		if (block instanceof UDFBlock)
		{
			UDFBlock udf = (UDFBlock)block;
			ParameterItem item = ((UDFParameterItem)displayElement.getParameterItem()).getRootSourceParameterItem();
			block = item.getParameter().getBlock();
			// Program line = (block number - 1) + 10. Its low 8 bits go in [1], and bits 8-9 go
			// into bits 6-7 of [3], which leaves bits 0-5 for the parameter number. For block 300
			// the line is 309 = 0x135, so [1] = 0x35 and [3] = 0x40 | parameter.
			bytes[1] = (block.getNumber()-1) + startProgramCount  & 0xFF;
			// For a UDF, the block and parameter come from the root block but the opcode is the
			// UDF's. The reader treats opcode 153 as a UDF.
			bytes[2] = (byte)udf.getOpcode(); //in UDF record opcode
			bytes[3] = ((((block.getNumber()-1) + startProgramCount) >> 2) & 0xC0) | item.getParameterNumber(); //parameter number!
		}else
		{
			bytes[1] = (block.getNumber()-1) + startProgramCount  & 0xFF;
			bytes[2] = block.getOpcode();
			bytes[3] = ((((block.getNumber()-1) + startProgramCount) >> 2) & 0xC0) | refParamItem.getParameterNumber(); //parameter number!
		}
		// min max value of the bar display 
		bytes[4] = displayElement.getMinValue() & 0xff;
		bytes[5] = (displayElement.getMinValue() & 0xff00) >> 8;
		bytes[6] = displayElement.getMaxValue() & 0xff;
		bytes[7] = (displayElement.getMaxValue() & 0xff00) >> 8;
	}

    /**
     * <p>writeAI.</p>
     *
     * @param displayElement a {@link DE.allevel.ad.logo.dialog.comp.display.AIDisplayElement} object.
     * @param position a int.
     */
    private void writeAI (AIDisplayElement displayElement, int position)
	{
		//needs 4 bytes for the program reference - always 1st Level
		getContentsBytes()[position+0] = ANALOG_INPUT_ID;
		getContentsBytes()[position+1] = 0x0;
		getContentsBytes()[position+2] = 0xB; //analog input
		// AI 1 is stored as 0, and getAIDisplayElement adds the 1 back.
		getContentsBytes()[position+3] = displayElement.getAINumber()-1; //0-based AI number
	}
	
    /**
     * Writes the 8 byte reference and the 2x8 name bytes of an IO name element.
     * 
     * @param displayElement a {@link DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement} object.
     * @param position a int.
     */
    private void writeIOName(IONameDisplayElement displayElement, int position)
    {
    	getContentsBytes()[position+0] = STATUS_NAME_IO_ID;
	    //needs 8 bytes for the program reference
	    getContentsBytes()[position+1] = displayElement.getID(); //insert id to other data record
	    getContentsBytes()[position+2] = displayElement.getType();
	    // The 0-based number is stored low byte first. Bytes 5-7 only pad the slot to the 8
	    // entries the cleanup steps over.
	    getContentsBytes()[position+3] = (displayElement.getNumber()-1) & 0xFF; //0-based
	    getContentsBytes()[position+4] = (displayElement.getNumber()-1) >> 8;
	    getContentsBytes()[position+5] = 0x0;
	    getContentsBytes()[position+6] = 0x0;
	    getContentsBytes()[position+7] = 0x0;
	    //data:
	    int[] bytes = getIONameBytes(displayElement.getID());
	    for(int i=0; i<2; i++)
	    {
	      int[] nameBytes = displayElement.getNameBytes(i);
	      for(int j=0; j<nameBytes.length; j++)
	      {
	        // Adding 256 and masking with 0xFF maps negative values into 0..255, so -1 becomes
	        // 255. Each half takes at most 8 bytes, and the remainder is zero-filled.
	        bytes[i*8+j] = (nameBytes[j]+256) & 0xFF;
	      }
	      for(int j=nameBytes.length; j<8; j++)
	      {
	        bytes[i*8+j] = 0;
	      }
	    }
	  }
	
    /**
     * <p>writeParameter.</p>
     *
     * @param displayElement a {@link DE.allevel.ad.logo.model.ParameterItem} object.
     * @param position a int.
     */
    private void writeParameter(ParameterItem displayElement, int position)
	{
		// The identifier is read before the UDF redirect, so the outer item's name decides the
		// time/date cases.
		String paraID = displayElement.getIdentifier();
		Block block = displayElement.getParameter().getBlock();
		UDFBlock udf = null;
		if (block instanceof UDFBlock)
		{
			udf = (UDFBlock)block;
			//redirect write to real block
			displayElement = ((UDFParameterItem)displayElement).getRootSourceParameterItem();
			block = displayElement.getParameter().getBlock();
		}
		if (paraID.equals("Time"))
		{
			getContentsBytes()[position+0] = TIME_DATE_ID;
			getContentsBytes()[position+1] = TIME_DATA_DETAIL_TIME;
		}
		else if (paraID.equals("Date"))
		{
			getContentsBytes()[position+0] = TIME_DATE_ID;
			getContentsBytes()[position+1] = TIME_DATA_DETAIL_DATE;
		}
		else if (paraID.equals("EnableTime"))
		{
			getContentsBytes()[position+0] = TIME_DATE_ID;
			getContentsBytes()[position+1] = TIME_DATA_DETAIL_ENTIME;
		}else if (paraID.equals("EnableDate"))
		{
			getContentsBytes()[position+0] = TIME_DATE_ID;
			getContentsBytes()[position+1] = TIME_DATA_DETAIL_ENDATE;
		}else
		{
			getContentsBytes()[position+0] = PARAMETER_ID;
			getContentsBytes()[position+1] = (block.getNumber()-1) + startProgramCount  & 0xFF;
			if (udf!=null)
			{
				getContentsBytes()[position+2] = (byte)udf.getOpcode();
			}else
			{
				getContentsBytes()[position+2] = (byte)block.getOpcode(block.getHardware(), block.getNumber());
			}
			// Only bits 8-9 of the program line go here. Bits 0-5 get the parameter number, except
			// for a softkey block, whose reference carries none.
			getContentsBytes()[position+3] = (((block.getNumber()-1) + startProgramCount) >> 2) & 0xC0;
			if (block.getOpcode(block.getHardware(), block.getNumber())!=SOFTKEY_OPC)
			{
				getContentsBytes()[position+3] |= displayElement.getParameterNumber();
			}
		}
	}
	
    /**
     * <p>writeScaleTime.</p>
     *
     * @param displayElement a {@link DE.allevel.ad.logo.dialog.comp.display.ScaleTimeDisplayElement} object.
     * @param position a int.
     */
    public void writeScaleTime(ScaleTimeDisplayElement displayElement, int position)
	{
		getContentsBytes()[position+0] = SCALE_TIME_ID;
		getContentsBytes()[position+1] = displayElement.getTimeBase();
		//needs 6 bytes (Parameter and UDF)
		Block block = displayElement.getParameterItem().getParameter().getBlock();
		UDFBlock udf = null;
		if (block instanceof UDFBlock)
		{
			udf = (UDFBlock)block;
			//redirect write to real block
			ParameterItem item = ((UDFParameterItem)displayElement.getParameterItem()).getRootSourceParameterItem();
			block = item.getParameter().getBlock();
		}
		// Unlike parameter and bar slots, the program line here is a full low/high word in [2] and
		// [3], and the parameter number has a byte of its own.
		int blockNumber = (block.getNumber()-1) + startProgramCount;
		getContentsBytes()[position+2] = Util.getLowByte(blockNumber);
		getContentsBytes()[position+3] = Util.getHighByte(blockNumber);
		if (udf!=null)
		{
			ParameterItem item = ((UDFParameterItem)displayElement.getParameterItem()).getRootSourceParameterItem();
			getContentsBytes()[position+4] = item.getParameterNumber();
			getContentsBytes()[position+5] = (byte)udf.getOpcode(); //opcode always on 2nd level (UDF)
		}else
		{
			getContentsBytes()[position+4] = displayElement.getParameterItem().getParameterNumber();
			getContentsBytes()[position+5] = (byte)block.getOpcode(block.getHardware(), block.getNumber());
		}
	}
	
    /**
     * <p>setDisplayElement.</p>
     *
     * @param displayElement a {@link DE.allevel.ad.logo.dialog.comp.display.DisplayElement} object.
     * @param position a int.
     */
    public void setDisplayElement(DisplayElement displayElement, int position)
	{
		//write new values:
		if (displayElement instanceof ParameterItem)
		{
			writeParameter((ParameterItem)displayElement, position);
		}
		else if (displayElement instanceof BarDisplayElement)
		{
		    writeBar((BarDisplayElement)displayElement, position);
		}
		else if (displayElement instanceof AIDisplayElement)
		{
		    writeAI((AIDisplayElement)displayElement, position);
		}
		//special drawables are written separately below
		else if (displayElement instanceof DefaultDisplayElement && 
				!(displayElement instanceof SpecialDrawableDisplayElement))
		{
			//no object references
		  writeText((DefaultDisplayElement)displayElement, position);
		}
		else if (displayElement instanceof IONameDisplayElement)
		{
		    writeIOName((IONameDisplayElement)displayElement, position);
		}
		else if (displayElement instanceof ScaleTimeDisplayElement)
		{
			writeScaleTime((ScaleTimeDisplayElement)displayElement, position);
		}else if (displayElement instanceof SpecialDrawableDisplayElement)
		{
			writeDrawable((SpecialDrawableDisplayElement)displayElement, position);
		}else if (displayElement==null)
		{
			// null clears only the first byte. Any later bytes of a previous element stay until
			// they are overwritten.
			getContentsBytes()[position] = 0;
		}
	}

    private DisplayElement getAIDisplayElement(int pos)
	{
	  //[0],1: don't care
	  //[2]: 0xB - analog input
	  int AINumber = getContentsBytes()[pos+3]+1; //0-based
	  // Returns null when the wiring diagram has no block for that AI number.
	  AIDisplayElement ret = new AIDisplayElement(fMessageParameter.getBlock().getWiringDiagram(), AINumber);
	  if (ret.getBlock()==null)
	  {
		  ret = null;
	  }
	  return ret;
	}
	
	private DisplayElement getIOnameDisplayElement(int pos)
	{
	    int nameID = getContentsBytes()[pos+1];
	    int type = getContentsBytes()[pos+2];

	    // This mirrors writeIOName: a 0-based number with the low byte at [3] and the high byte at
	    // [4].
	    int blockNumber = ((getContentsBytes()[pos+4] << 8) | getContentsBytes()[pos+3]) + 1; //[3] is low byte - [4] high byte. Number is 0-based

	    IONameDisplayElement ret = new IONameDisplayElement(fMessageParameter.getBlock().getWiringDiagram(), nameID, type, blockNumber);
	    ret.setCharSet(fCharacterSet);
	    
	    // If the ID is missing, this creates an empty 16-entry record, so decoding can add map
	    // entries.
	    int[] bytes = getIONameBytes(nameID);
	    for(int i=0; i<2; i++)
	    {
	      int[] nameBytes = new int[8]; 
	      System.arraycopy(bytes, i*8, nameBytes, 0, 8);
	      ret.setNameByte(i, nameBytes);
	    }
	    if (ret.getBlock()==null)
		{
		    ret = null;
		}
	    return ret;
	}
	
	private DisplayElement getBarDisplayElement(int pos)
	{
	    int barID = getContentsBytes()[pos+1];
	    int[] bytes = getBarBytes(barID);
	    //byte[0]: direction: bit7, length: bit0-6
	    int direction = bytes[0] >> 7;
	    int length = bytes[0] & 0x7F;
	    //byte[1]: block, byte[3]: parameter (bit0-5), byte[2]: opcode blocktype
	    int blockNumber = getBlockNumberFromProgramLine(((bytes[3] & 0xC0) << 2) | bytes[1]);
	    int opcode = bytes[2] & 0xFF;
	    int paramNumber = bytes[3] & 0x3F;
	    boolean isUDF = false;
	    // Opcode 153 marks a UDF, and the root block at expansion 0 must exist or no element is
	    // returned.
	    if (opcode==153) //udf
	    {
	    	isUDF = true;
	    	//block not found?
	    	WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
	    	Block rootBlock = wd.getExpansionBlockByNumber(0, blockNumber);
	    	if (rootBlock==null)
	    	{
	    		return null;
	    	}
	    }
	    ParameterItem paramItem = getParameterItem(isUDF, blockNumber, paramNumber);
	    if (paramItem==null)
	    {
	        return null;
	    }
	    int min = Util.makeSignedWord(bytes[5], bytes[4]); //high byte first
	    int max = Util.makeSignedWord(bytes[7], bytes[6]);
	    BarDisplayElement ret = new BarDisplayElement(barID, paramItem, direction, length, max, min);
	    return ret;
	}
	
	private DisplayElement getDateTimeItem(int index)
	{
		ParameterItem ret = null;
		String paraID = null;
		int detail = getContentsBytes()[index+1];
		if (detail==TIME_DATA_DETAIL_TIME)
		{
			paraID = "Time";
		}
		else if (detail==TIME_DATA_DETAIL_DATE)
		{
			paraID = "Date";
		}
		else if (detail==TIME_DATA_DETAIL_ENTIME)
		{
			paraID = "EnableTime";
		}
		else if (detail==TIME_DATA_DETAIL_ENDATE)
		{
			paraID = "EnableDate";
		}
		ret = fMessageParameter.getParameterItem(paraID);
		return ret;
	}
	
	private DisplayElement getParameterItem(int index)
	{
		ParameterItem ret = null;
		boolean isUDF = false;
		//byte[1]: block, byte[3]: parameter (bit0-5), byte[2]: opcode blocktype
	    int blockNumber = getBlockNumberFromProgramLine(((getContentsBytes()[index+3] & 0xC0) << 2) | getContentsBytes()[index+1]);
		int opcode = getContentsBytes()[index+2] & 0xFF;
		int paramNumber = 0;
		WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
		if (opcode==153)
		{
			isUDF = true;
			//block not found?
			Block rootBlock = wd.getExpansionBlockByNumber(0, blockNumber);
			if (rootBlock==null)
			{
				return null;
			}
			// The softkey test below needs the root block's own opcode, not the UDF's.
			opcode = rootBlock.getOpcode(); //get real opcode instead
		}
		if (opcode!=SOFTKEY_OPC)
		{
			//softkey does not have parameter at all
			paramNumber = (getContentsBytes()[index+3] & 0x3F);
		}
		// Any failure resolving the item gives a one-column "?" so the line can still be walked.
		try
		{
			ret = getParameterItem(isUDF, blockNumber, paramNumber);
			return ret;
		}catch (Exception e) 
		{
			//fall back: display 1 character for that
			return new DefaultDisplayElement("?", 1, 1);
		}
	}
	
	private DisplayElement getScaleTimeDisplayElement(int index)
	{
		int timebase = getContentsBytes()[index+1];
		int progLineNr = Util.makeWord(getContentsBytes()[index+2], getContentsBytes()[index+3]);
		int blockNumber = getBlockNumberFromProgramLine(progLineNr);
		int paramNumber = getContentsBytes()[index+4];
		boolean isUDF = false;
		if ((getContentsBytes()[index+5] & 0xFF)==153)
		{
			isUDF = true;
			//block not found?
	    	WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
	    	Block rootBlock = wd.getExpansionBlockByNumber(0, blockNumber);
	    	if (rootBlock==null)
	    	{
	    		return null;
	    	} 
		}
		ScaleTimeDisplayElement ret = new ScaleTimeDisplayElement();
		ret.setTimeBase(timebase);
		ParameterItem paramItem = getParameterItem(isUDF, blockNumber, paramNumber);
		if (paramItem==null)
		{
		    return null;
		}
		ret.setParameterItem(paramItem);
		return ret;
	}
	
	/**
	 * This is the inverse of (block - 1) + 10: line 10 is block 1.
	 */
	private int getBlockNumberFromProgramLine(int programline)
	{
        //program line number to block no.
	    return (programline - startProgramCount + 1);
	}
	
	@Deprecated
	private ParameterItem getParameterItem(int opcode, int blockNumber, int index)
	{
		WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
		//not detecting UDF
		return wd.getParameterItemByOpcode(opcode, blockNumber, index);
	}
    
    private ParameterItem getParameterItem(boolean isUDF, int rootBlockNumber, int rootParameterNumber)
    {
		WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
		Block rootBlock = wd.getExpansionBlockByNumber(0, rootBlockNumber);
		if (rootBlock==null)
		{
			return null;
		}
		BlockParameter rootParameter = rootBlock.getParameter();
		if (isUDF)
		{
			//UDF block?
			UDFBlock udfBlock = (UDFBlock)wd.getOutestBlock(rootBlock);
			// A UDF reference is resolved through the outermost block that contains the root
			// block.
			return udfBlock.getUDFParaItemByRootParaItem(rootParameter, rootParameterNumber);
		}
		//return the pure defaults, not the references - they can have different names (bar graph!)
		ParameterItem paraItem = rootParameter.getParameterItems().getParameterItem(rootParameterNumber);
		return paraItem.getInstanceForParameter(rootParameter);
    }

    /** {@inheritDoc} */
    public boolean hardwareChangeFinished(HardwareChangedEvent hardwareChangedEvent)
    {
        WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
        Hardware targetHw = (Hardware)hardwareChangedEvent.getNewValue();
        hardware = targetHw;
        //forces getColumnSum to recompute the width for the new hardware
        fColumnSum = 0;
        // The hardware and the cleared width must be set before converting. initContents pads up
        // to the new column count, and the flag offset (24 or 40) also depends on the hardware.
        if (hardware instanceof Logo8)
        {
            fContents = convertContentsCompatibleV8();
        }else
        {
            //logo7
            fContents = convertContentsCompatibleV7();
        }
        int x = 0;
        //replace IO name IDs that do not fit inside the new hardware
        while (x<getColumnSum())
        {
            DisplayElement disp = getDisplayElement(x);
            if (disp instanceof IONameDisplayElement)
            {
                int curID = ((IONameDisplayElement)disp).getID();
                // IDs at or above the new hardware's RTFMaxIOStatusItemTotal get a free ID. Its
                // record moves with it: the record is put under the new ID before the old ID is
                // removed.
                if (curID>=wd.getHardware().getIntProperty("RTFMaxIOStatusItemTotal"))
                {
                    //replace by new free ID in range
                    int newID = wd.getMessageManager().getFreeID(STATUS_NAME_IO_ID, null, new Vector());
                    getContentsBytes()[x+1] = newID;
                    getIONameMap().put(newID, getIONameMap().get(curID));
                    getIONameMap().remove(new Integer(curID));
                    if (Global.debug)
                        System.out.println("IONameDisplayElement ID changed from "+curID+" to "+newID);
                }
            }
            if (disp!=null)
            {
                // The walk steps by element width, and a byte that does not decode steps by one.
                x+=disp.getWidth();
            }else
            {
                x++;
            }
        }
        return true;
    }
	
	/**
	 * can return null with no error in 2 situations: no parameter, or broken parameter
	 * @param pos
	 * @return
	 */
    public DisplayElement getDisplayElement(int pos)
	{
		DisplayElement displayElement = null;
		int cur = getContentsBytes()[pos]; //could be any character (see table of ASCII codes)
		// A 0 byte is an empty slot and decodes to null.
		if (cur==0)
		{
			return null;
		}
		if (cur==BAR_ID)
		{
			displayElement = getBarDisplayElement(pos);
		}else if (cur==STATUS_NAME_IO_ID)
		{
			displayElement = getIOnameDisplayElement(pos);
		}else if (cur==PARAMETER_ID)
		{
			displayElement = getParameterItem(pos);
		}else if (cur==TIME_DATE_ID)
		{
			displayElement = getDateTimeItem(pos);
		}else if (cur==ANALOG_INPUT_ID)
		{
			displayElement = getAIDisplayElement(pos);
		}
		else if (cur==SCALE_TIME_ID)
		{
	        displayElement = getScaleTimeDisplayElement(pos);
		}
		else{
            // Any other leading byte, including SPECIAL_CHAR and DRAWABLE_ELEMENT, is decoded as
            // text.
            displayElement = getTextDisplayElement (getContentsBytes(), pos);
		}
		return displayElement;
	}
	
	/**
	 * Decodes the text element starting at index.
	 * @param bytes
	 * @param index
	 * @return
	 */
	private DisplayElement getTextDisplayElement(int[] bytes, int index)
	{
		int curByte = bytes[index];
		DisplayElement ret;
		if (isBiWidthCharacterset())
		{
			int nextByte = -1;
			// At the last column there is no partner byte. A lone marker then shows as a space,
			// and a lone lead byte as "?".
			if (index+1<getColumnSum())
			{
				nextByte = bytes[index+1];
			}
			if (curByte==SPECIAL_CHAR)
			{
				if (nextByte==-1)
				{
					ret = new DefaultDisplayElement(" ", 1, 1);
				}else
				{
					ret = MessageLine.getSpecialCharacterDisplayElement((char)nextByte);
					if (ret instanceof SpecialCharacterDisplayElement)
					{
						((SpecialCharacterDisplayElement)ret).setWidth(2);
					}
				}
			}
            else if (curByte==DRAWABLE_ELEMENT)
            {
            	if (nextByte==-1)
				{
					ret = new DefaultDisplayElement(" ", 1, 1);
				}else
				{
					//drawable special elements are on 2nd byte in bi-width mode
					ret = MessageLine.getSpecialCharacterDisplayElement((char)nextByte);
					if (ret instanceof SpecialDrawableDisplayElement)
					{
						((SpecialDrawableDisplayElement)ret).setWidth(2);
					}
				}
            }
        	else
			{
				//not a special element
				if (curByte<=127)
				{
					//one byte check!
					ret = new DefaultDisplayElement(getOneByteString(curByte, fCharacterSet), 1, 1);
				
				}else  //2 bytes
				{
					//check pair of 2 bytes
					if (nextByte==-1)
					{
					    ret = new DefaultDisplayElement("?", 1, 1);
					}else
					{
						// A lead byte above 127 together with its partner forms one element that
						// is two columns wide.
						ret = new DefaultDisplayElement(getTwoBytesString(curByte, nextByte, fCharacterSet), 2, 1);
					}
				}
			}
		}else //one byte charset
		{
			// In single-byte mode the flag bit, not a marker byte, separates a special char from
			// text.
			if (isSpecialChar(index))
			{
				ret = MessageLine.getSpecialCharacterDisplayElement((char)curByte);
			}else 
			{
				ret = new DefaultDisplayElement(getOneByteString(curByte, fCharacterSet), 1, 1);
		    }
		}
		return ret;
	}
	
	/**
	 * will detect 0 (use ' ' instead)
	 * @param curByte
	 * @param charSet
	 * @return
	 */
	public static String getOneByteString(int curByte, int charSet)
	{
		String ret = null; 
		// 0 gives a space and 32-127 is ASCII. 160-255 goes through the charset unless the charset
		// is bi-width. Everything else, negatives included, gives "?".
		if (curByte==0)
		{
			//0 is shown as a space
			ret = " ";
		}
		else if (curByte>=32 && (curByte<=127 || curByte>0x9F))
		{
			//ASCII
			if (curByte<=127)
			{
				ret = Character.toString((char)curByte);
			}else
			{
				//extended charset
				if (MessageGlobalInfo.isBiWidthCharSet(charSet))
				{
					//2bytes needed
					System.err.println("Bad byte: "+curByte);
					ret = "?";
				}else
				{
					//the upper char: convert to unicode from charset encoding. Same code is in getTwoBytesString
					ret = String.valueOf(MessageGlobalInfo.getUnicodeChar(charSet, new byte[]{(byte)curByte}));
				}
			}
		}else
		{
		    //0-31 and 128-159 are no characters
			ret = "?"; //replaced / changed 
		}
		return ret;
	}
	
	public static String getTwoBytesString(int byte0, int byte1, int charSet)
	{
		String ret = String.valueOf(MessageGlobalInfo.getUnicodeChar(charSet, new byte[]{(byte)byte0, (byte)byte1}));
                if (ret.equals("?")) // unknown: keep the width of 2 characters
			return new String("??");
		return ret;
	}
    
	public boolean isBiWidthCharacterset()
	{
		return (MessageGlobalInfo.isBiWidthCharSet(fCharacterSet) );
	}
	
	private boolean isSpecialChar(int pos)
	{
	    if (isBiWidthCharacterset())
	    {
	    	//special char flag not possible!
	    	return false;
	    }
		// Flag bits are most significant bit first, 8 columns per byte. Column 10 maps to byte 24
		// + 1 (40 + 1 on Logo8) with mask 0x20.
		int byteIndex = pos / 8;
		int bitIndex = 8 - (pos % 8) - 1;
		int offset = 24 + byteIndex;
		if (hardware!=null && hardware instanceof Logo8)
		{
			offset = 40 + byteIndex;
		}
		int flagByte = getContentsBytes()[offset];
		return (flagByte & (1 << bitIndex)) > 0;
	}
	
	private void setSpecialChar(int pos, boolean flag)
	{
	    if (isBiWidthCharacterset())
	    {
	        return;
	    }
		int byteIndex = pos / 8;
		int bitIndex = 8 - (pos % 8) - 1;
		int offset = 24 + byteIndex;
		if (hardware!=null && hardware instanceof Logo8)
		{
			offset = 40 + byteIndex;
		}
		int flagByte = getContentsBytes()[offset];
		int mask = (1<<bitIndex);
		//remove that bit
		flagByte = flagByte & ~mask;
		flagByte = flagByte |( (flag?1:0) << bitIndex);
		getContentsBytes()[offset] = flagByte;
	}
	
	public int getColumnSum()
	{
		// 0 means not yet known. A width from setLineWidth is kept; otherwise the width is derived
		// here once and cached.
		if (fColumnSum==0)
		{
			if (hardware!=null && hardware instanceof Logo8)
			{
				//fColumnSum = 32 or 40, depending on the show destination
				int showDest = fMessageParameter.getMessageRTF(fMessageParameter.getCurrentTextID()).getShowDest();
				if (showDest==2)
				{
					fColumnSum = 40;
				}else
				{
					fColumnSum = 32;
				}
			}else if (hardware!=null && (hardware instanceof Logo7 || hardware instanceof Logo6)) 
			{
                //logo7: column sum can vary
                if (isBiWidthCharacterset())
                {
                        //double byte char set
                        fColumnSum = 32;
                }else
                {
                        //single byte char set
                        fColumnSum = 24;
                }
			}else //no hardware or not a logo
			{
				fColumnSum = 24; //default
			}
		}
		return fColumnSum;
	}

	public boolean messageLineCleared()
	{
	    // While the compiler is inactive, nothing is cleared and false is returned.
	    if (!isCompilerActive())
	    {
	    	//in LDT it is possible to remove fupblocks but that can be undone...
	    	return false;
	    }
      boolean ret = false;
	    for(int i=0; i<getColumnSum(); )
	    {
		      DisplayElement displayElement = getDisplayElement(i);
		      if (displayElement==null)
		      {
		        //clean up corrupt entry
		        if (getContentsBytes()[i]==PARAMETER_ID)
		        {
		          for(int j=0; j<4; j++)
		          {
		            getContentsBytes()[i+j] = 0;
		          }
		          ret=true;
		          i+=4;
		          if (Global.debug)Log.println("Function block missing, parameter deleted.");
		        }else if (getContentsBytes()[i]==BAR_ID)
		        {
		          deleteBarInMap(getContentsBytes()[i+1]);
		          for(int j=0; j<2; j++)
		          {
		            getContentsBytes()[i+j] = 0;
		          }
		          ret=true;
		          i+=2;
		        }else if (getContentsBytes()[i]==ANALOG_INPUT_ID)
		        {
		          for(int j=0; j<4; j++)
		          {
		            getContentsBytes()[i+j] = 0;
		          }
		          ret=true;
		          i+=4;
		        }else if (getContentsBytes()[i]==STATUS_NAME_IO_ID)
		        {
		          deleteIONameInMap(getContentsBytes()[i+1]);
		          for(int j=0; j<16/2; j++)
		          {
		            getContentsBytes()[i+j] = 0;
		          }
		          ret=true;
		          i+=16/2;
		        }else if (getContentsBytes()[i]==SCALE_TIME_ID)
				{
					for(int j=0; j<6; j++)
					{
						getContentsBytes()[i+j] = 0;
					}
					ret=true;
					i+=6;
			    }else
		        {
		          i++;
		        }
		      }else
		      {
		        i+=displayElement.getWidth();
		      }
	    }
	    return ret;
	}
	
	private boolean isCompilerActive()
	{
      WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
      // Only KOP diagrams report a compiler state; any other diagram counts as active.
      if (wd instanceof WiringDiagramKop)
      {
    	  return ((WiringDiagramKop)wd).getFupCompiler().isCompilerActivated();
      }else
      {
    	  //LDT compiler can be out of sync, but it can still be used correct (no rule yet)
    	  return true;
      }
	}
	
    private void deleteBarInMap(int barID)
    {
        getBarGraphMap().remove(new Integer(barID));
    }
    private void deleteIONameInMap(int nameID)
    {
        getIONameMap().remove(new Integer(nameID));
    }
	
	public void clearMapInfo()
	{
	  for(int i=0; i<getColumnSum(); )
	    {
	      // The walk steps 2 over a bar and 8 over an IO name, and 1 otherwise. Afterwards both
	      // maps should be empty; anything left is a record that no slot references.
	      if (getContentsBytes()[i]==BAR_ID)
	      {
	        int barID = getContentsBytes()[i+1];
	        deleteBarInMap(barID);
	        i+=2;
	      }else if (getContentsBytes()[i]==STATUS_NAME_IO_ID)
	      {
	        int nameID = getContentsBytes()[i+1];
	        deleteIONameInMap(nameID);
	        i+=16/2;
	      }else
	      {
	        i++;
	      }
	    }
	  if (getIONameMap().size()!=0 || getBarGraphMap().size()!=0)
	  {
	    System.out.println("Error in bar and ioName info sync.");
	  }
	}
	
	/**
	 * this represents and double byte charsets also in special cases
	 * @param areAllElements
	 * @return
	 */
	public String getStringInfo(boolean areAllElements)
	{
	    //returns the contents as string. Useful for debugging
	    StringBuffer ret = new StringBuffer();
	    int i=0;
	    while(i<getColumnSum())
	    {
	      // Non-text elements appear in brackets, or as spaces of equal width so the columns stay
	      // aligned. An empty slot becomes one space, and trailing spaces are cut off.
	      DisplayElement disp = getDisplayElement(i);
	      if (disp!=null)
	      {
	        if (disp instanceof DefaultDisplayElement)
	        {
	          ret.append(disp.getContentsString());
	        }else
	        {
	          //not a text displayelement - show brackets only if string mode
	          if (areAllElements)
	          {
	            ret.append("(");
	            ret.append(disp.getContentsString());
	            ret.append(")");
	          }else
	          {
	            //keep length
		          for(int k=0; k<disp.getWidth();k++)
		          {
		            ret.append(" ");
		          }
	          }
	        }
	        i+=disp.getWidth();
	      }else
	      {
	        ret.append(" ");
	        i++;
	      }
	    }
	    //cut all ending spaces
	    while(ret.length()>0 && ret.charAt(ret.length()-1)==' ')
	    {
	      ret.deleteCharAt(ret.length()-1);
	    }
	    return ret.toString();
	}

    /** {@inheritDoc} */
    public int getCharacterSet()
    {
        return fCharacterSet;
    }
    
    /**
     * <p>Getter for the field dtos.</p>
     *
     * @return a {@link java.util.List} object.
     */
    public List<MessageLineTextUTF8EncodingDTO> getDtos() {
    	// dtos is transient, so it is null after deserialization and is recreated here.
    	if(dtos == null) {
    		dtos = new ArrayList<MessageLineTextUTF8EncodingDTO>();
    	}
		return dtos;
	}

    /**
     * <p>addDto.</p>
     *
     * @param dto a {@link DE.allevel.ad.logo.util.MessageLineTextUTF8EncodingDTO} object.
     * @return a {@link java.util.List} object.
     */
    public List<MessageLineTextUTF8EncodingDTO> addDto(MessageLineTextUTF8EncodingDTO dto) {
		getDtos().add(dto);
		return dtos;
	}

	/**
	 * <p>Getter for the field <code>fContents</code>.</p>
	 *
	 * @return the content bytes.
	 */
	public int[] getfContents() {
		return fContents;
	}

	/**
	 * <p>Setter for the field <code>fContents</code>.</p>
	 *
	 * @param fContents the content bytes.
	 */
	public void setfContents(int[] fContents) {
		this.fContents = fContents;
	}
}
