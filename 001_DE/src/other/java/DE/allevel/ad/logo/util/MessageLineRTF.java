/*
 * Encodes one line of a message text into a fixed array of 32 ints plus two side maps, and decodes
 * it back into display elements. setDisplayElement writes either character codes or a marker int
 * followed by reference data such as program line, opcode, IDs or parameter number.
 * getDisplayElement reads the marker at a column and rebuilds the element, resolving block
 * references through the wiring diagram of the block that owns this line's message parameter. Bar
 * graphs and I/O names keep extra bytes in maps keyed by their ID, which must stay in step with
 * the markers in the array; messageLineCleared and clearMapInfo remove entries. The line width
 * comes from hardware and character set, and in single-byte sets the ints after the text hold one
 * special-character flag bit per column.
 */
package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.dialog.comp.display.AIDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.BarDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SpecialCharacterDisplayElement;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

public class MessageLineRTF implements MessageLineInterface, Serializable, Storable {

	private static final long serialVersionUID = -3465098652647564803L;

	private int serializedDataVersion = 1;

	private int fLineNumber;

	protected MessageParameter fMessageParameter;

	private boolean fTickerFlag;

	/**
	 * Character set code passed to MessageGlobalInfo; it decides the line width and whether
	 * two-byte characters or the per-column flag bits are used.
	 */
	protected int fCharacterSet;

	/**
	 * Always 32 ints: indices below getLineWidth() hold character codes or element markers with
	 * their data, and the ints from getLineWidth() on hold flag bits, eight columns per int with
	 * the first column in the high bit.
	 */
	protected int[] fContents;

	/**
	 * Opcode of soft key blocks; parameter references to them carry no parameter number, so the
	 * fourth int of such a field is neither written nor read.
	 */
	final int SOFTKEY_OPC = 55;
	 /**
	  * Bar ID to an 8-int array: packed direction and length, program line, opcode, parameter
	  * number, then min and max as low/high byte pairs.
	  */
	 protected HashMap fBarInfo;
	 /**
	  * I/O name ID to a 16-int array holding two rows of eight name bytes.
	  */
	 protected HashMap fIONameInfo;

	/**
	 * Added to a zero-based block index to form the stored program line, so block 1 is stored as
	 * 10.
	 */
	private final int startProgramCount = 10;
	/**
	 * Detail codes stored in the column after TIME_DATE_ID.
	 */
	public static int TIME_DATA_DETAIL_ENTIME = 5;
	public static int TIME_DATA_DETAIL_ENDATE = 6;
	public static int TIME_DATA_DETAIL_TIME = 3;
	public static int TIME_DATA_DETAIL_DATE = 4;
	/**
	 * Marker values for the first int of a multi-column field; getDisplayElement decodes any other
	 * nonzero value as text.
	 */
	public static int ANALOG_INPUT_ID = 0x17;
	public static int TIME_DATE_ID = 0x16;
	public static int PARAMETER_ID = 0x15;
	public static int STATUS_NAME_IO_ID = 0x14;
	public static int SPECIAL_CHAR = 0x13;
	public static int BAR_ID = 0x12;

	public MessageLineRTF() {
		super();
		// Left all zero here, so a line built by the one-argument constructor reads back as empty
		// until initContents or read fills it.
		fContents = new int[32];//text bytes followed by the special character flag bytes

		fBarInfo = new HashMap();
		fIONameInfo = new HashMap();
	}

	public MessageLineRTF(MessageParameter msgParameter, int newLineNumber,
			int charSet) {
		this();
		fMessageParameter = msgParameter;
		fCharacterSet = charSet;
		// fMessageParameter and fCharacterSet must be set before this call, because getLineWidth
		// reads the hardware through the message parameter's block and picks the width by
		// character set.
		initContents();
		setLineNumber(newLineNumber);
	}

	public MessageLineRTF(MessageParameter msgParameter) {
		this();
		fMessageParameter = msgParameter;
	}

	/**
	 * Text columns become spaces and flag ints zero; the flag ints begin exactly at the line
	 * width, so the width plus its flag ints must fit in 32.
	 */
	protected void initContents() {
		for(int i = 0 ; i < getLineWidth() ; i++){//text bytes
			fContents[i] = ' ';
		}
		//set default value for special character info
		for(int i = getLineWidth() ; i < fContents.length ; i++){
			fContents[i] = 0;
		}
	}

	public int getLineNumber() {
		return fLineNumber;
	}

	public void setLineNumber(int newLineNumber) {
		this.fLineNumber = newLineNumber;
	}

	public int[] getContentsBytes(){
		// Returns the live array, not a copy; every write and decode method works through it.
		return fContents;
	}

	public HashMap getBarGraphMap(){
		return fBarInfo;
	}

	public HashMap getIONameMap(){
		return fIONameInfo;
	}

	/**
	 * Returns the stored array for barID, first inserting a zero-filled 8-int entry if none
	 * exists, so even a lookup while decoding adds to the map.
	 */
	private int[] getBarBytes(int barID){
		if(getBarGraphMap().containsKey(barID) == false){
			int[] value = new int[8];
			getBarGraphMap().put((Object)new Integer(barID), (Object)value);
		}
		return (int[])(((int[]) getBarGraphMap().get(barID)));
	}

	/**
	 * Same pattern as getBarBytes with a 16-int entry, so decoding an unknown ID also adds an
	 * entry.
	 */
	private int[] getIONameBytes(int nameID){
		if(getIONameMap().containsKey(nameID) == false){
			int[] value = new int[16];
			getIONameMap().put(new Integer(nameID), value);
		}
		return (int[]) (((int[]) getIONameMap().get(nameID)));
	}

	public boolean isTickerLine() {
		return this.fTickerFlag;
	}

	public void setTickerLine(boolean ticker) {
		fTickerFlag = ticker;
	}

	/**
	 * Width-1 special characters set the column's flag bit and store the code's low byte; wider
	 * ones store SPECIAL_CHAR and then the code in the next column. Plain text clears the flag for
	 * single-width elements and writes the charset encoding of only the first character, one byte
	 * per column of width; a missing encoding leaves the columns unchanged.
	 */
	private void writeText(DefaultDisplayElement displayElement,int position){
		if(displayElement instanceof SpecialCharacterDisplayElement){

			if((displayElement.getWidth() == 1)){

				int charValue = ((SpecialCharacterDisplayElement)displayElement).getCharCode();
				setSpecialChar(position,true);
				getContentsBytes()[position] =  charValue & 0xff;
			}
			else{
				int charValue = ((SpecialCharacterDisplayElement)displayElement).getCharCode();
				getContentsBytes()[position] = SPECIAL_CHAR;
				getContentsBytes()[position + 1] = charValue;
			}
		}
		else{
			if(displayElement.getWidth() == 1){
				setSpecialChar(position,false);
			}

			String text = displayElement.getUserObject().toString();

			byte[] arr = MessageGlobalInfo.getCharsetEncoding(fCharacterSet, text.charAt(0));
			if(arr != null){
				for(int i = 0; i < displayElement.getWidth();i++){
					getContentsBytes()[position + i] =  arr[i] & 0xff;//convert the byte to int, which then will not be minus value.
				}
			}
			else{
				System.err.println("error, text info missing.");
			}
		}
	}

	/**
	 * Only the marker and bar ID go into the line, two columns; everything else goes into the
	 * bar's map entry.
	 */
	private void writeBar(BarDisplayElement displayElement,int position){
		getContentsBytes()[position + 0] = BAR_ID;
		getContentsBytes()[position + 1] = displayElement.getID();
		int[] bytes = getBarBytes(displayElement.getID());
		// Direction takes the high bit and length the low seven: direction 1 and length 5 give 128
		// + 5 = 133, which getBarDisplayElement splits back into 1 and 5.
		bytes[0] = ((displayElement.getDirection() << 7) + displayElement.getLength()) & 0xff;
		ParameterItem refParamItem = displayElement.getParameterItem();
    	Block block = refParamItem.getParameter().getBlock();
		// Program line: block 3 becomes 3 - 1 + 10 = 12.
		bytes[1] = block.getNumber() - 1 + startProgramCount;
		bytes[2] = block.getOpcode();
		bytes[3] = refParamItem.getParameterNumber();
		// Min and max are stored low byte first; min 300 (0x12C) gives 0x2C then 0x01.
		bytes[4] = displayElement.getMinValue() & 0xff;
		bytes[5] = (displayElement.getMinValue() & 0xff00) >> 8;
		bytes[6] = displayElement.getMaxValue() & 0xff;
		bytes[7] = (displayElement.getMaxValue() & 0xff00) >> 8;
	}

	/**
	 * Four columns: marker, two constant ints and the zero-based analog input number, so input 1
	 * is stored as 0.
	 */
	private void writeAI(AIDisplayElement displayElement,int position){
		getContentsBytes()[position + 0] = ANALOG_INPUT_ID;
		getContentsBytes()[position + 1] = 0;//it will always 0
		getContentsBytes()[position + 2] = 11;//0xb
		getContentsBytes()[position + 3] = displayElement.getAINumber() - 1;
	}

	/**
	 * Eight columns in the line with the last four zero; the two name rows go into the ID's 16-int
	 * map entry at offsets 0 and 8.
	 */
	private void writeIOName(IONameDisplayElement displayElement,int position){
		getContentsBytes()[position + 0] = STATUS_NAME_IO_ID;
		getContentsBytes()[position + 1] = displayElement.getID();
		getContentsBytes()[position + 2] = displayElement.getType();
		getContentsBytes()[position + 3] = displayElement.getNumber() - 1 ;
		getContentsBytes()[position + 4] = 0;
		getContentsBytes()[position + 5] = 0;
		getContentsBytes()[position + 6] = 0;
		getContentsBytes()[position + 7] = 0;
		int[] bytes = getIONameBytes(displayElement.getID());
		for(int i = 0 ; i < 2 ; i ++){
			int[] nameBytes = displayElement.getNameBytes(i,fCharacterSet);
			for(int j = 0 ; j < nameBytes.length ; j++){
				// Adding 256 and masking maps signed byte values to 0..255: -3 becomes 253 while
				// 65 stays 65.
				bytes[i * 8 + j] = (nameBytes[j] + 256) & 0xff;
			}
			// Shorter rows are padded with zeros up to eight ints.
			for(int j = nameBytes.length ; j < 8 ; j++){
				bytes[i * 8 + j] = 0 ;
			}
		}
	}

	/**
	 * The four named date/time identifiers take two columns, marker plus detail code; any other
	 * parameter takes marker, program line, opcode and, except for soft keys, the parameter
	 * number.
	 */
	private void writeParameter(ParameterItem displayElement,int position){
		String paraID = displayElement.getIdentifier();
		if(paraID.equals("Time")){
			getContentsBytes()[position + 0] = TIME_DATE_ID;
			getContentsBytes()[position + 1] = TIME_DATA_DETAIL_TIME;
		}
		else if(paraID.equals("Date")){
			getContentsBytes()[position + 0] = TIME_DATE_ID;
			getContentsBytes()[position + 1] = TIME_DATA_DETAIL_DATE;
		}
		else if(paraID.equals("EnableTime")){
			getContentsBytes()[position + 0] = TIME_DATE_ID;
			getContentsBytes()[position + 1] = TIME_DATA_DETAIL_ENTIME;
		}
		else if(paraID.equals("EnableDate")){
			getContentsBytes()[position + 0] = TIME_DATE_ID;
			getContentsBytes()[position + 1] = TIME_DATA_DETAIL_ENDATE;
		}
		else{
	    	Block block = displayElement.getParameter().getBlock();
			getContentsBytes()[position + 0] = PARAMETER_ID;
			getContentsBytes()[position + 1] = block.getNumber() - 1 + startProgramCount;
			getContentsBytes()[position + 2] = (byte)block.getOpcode(block.getHardware(), block.getNumber());
			if(getContentsBytes()[position + 2] != SOFTKEY_OPC){
				getContentsBytes()[position + 3] = displayElement.getParameterNumber();
			}

		}
	}

	/**
	 * The first matching instanceof wins, so an element matching several branches is encoded by
	 * the earlier one and a type matching none writes nothing. A null element clears only the
	 * marker column, leaving following data ints and map entries in place.
	 */
	public void setDisplayElement(DisplayElement displayElement, int position) {
		if (displayElement instanceof ParameterItem) {
			writeParameter((ParameterItem) displayElement,position);
		}
		else if(displayElement instanceof BarDisplayElement){
			writeBar((BarDisplayElement) displayElement,position);
		}
		else if(displayElement instanceof AIDisplayElement){
			writeAI((AIDisplayElement) displayElement, position);
		}
		else if(displayElement instanceof DefaultDisplayElement){
			writeText((DefaultDisplayElement) displayElement, position);
		}
		else if(displayElement instanceof IONameDisplayElement){
			writeIOName((IONameDisplayElement) displayElement,position);
		}
		else if(displayElement == null){
			getContentsBytes()[position] = 0;
		}
	}


	/**
	 * Rebuilds from the zero-based number in the fourth column and returns null when the new
	 * element resolves to no block.
	 */
	private DisplayElement getAIDisplayElement(int pos) {
		int AINumber = getContentsBytes()[pos + 3] + 1;
    	AIDisplayElement ret = new AIDisplayElement(fMessageParameter.getBlock().getWiringDiagram(),AINumber);
    	if(ret.getBlock() == null){
    		return null;

    	}
    	return ret;
	}

	/**
	 * IDs outside 0..19 are rejected before the map is touched; otherwise both 8-int rows of the
	 * ID's map entry are copied into the element.
	 */
	private DisplayElement getIOnameDisplayElement(int pos) {
		int nameID = getContentsBytes()[pos + 1];
		int type = getContentsBytes()[pos + 2];
		int blockNumber = getContentsBytes()[pos + 3] + 1;
		if(nameID < 0 || nameID >= 20){
			return null;
		}
    	IONameDisplayElement ret = new IONameDisplayElement(fMessageParameter.getBlock().getWiringDiagram(),nameID,type,blockNumber);
    	ret.setCharSet(fCharacterSet);
		int[] bytes = getIONameBytes(nameID);
    	for(int i = 0 ; i < 2; i++){
    		int[] nameBytes = new int[8];
    		System.arraycopy(bytes,i * 8, nameBytes,0,8);
    		ret.setNameByte(i, nameBytes);
    	}
    	if(ret.getBlock() == null){
    		return null;

    	}
    	return ret;
	}

	private DisplayElement getBarDisplayElement(int pos) {
		int barID = getContentsBytes()[pos + 1];
    	int[] bytes = getBarBytes(barID);
    	int direction = bytes[0] >> 7;
    	int length = bytes[0] & 0x7f;
    	int blockNumber = getBlockNumberFromProgramLine(bytes[1]);
    	int opcode = bytes[2];
    	int paramNumber = bytes[3];
    	ParameterItem paramItem = getParameterItem(opcode,blockNumber,paramNumber);
    	if(paramItem == null){
    		return null;

    	}
    	int min = Util.makeSignedWord(bytes[5], bytes[4]);
    	int max = Util.makeSignedWord(bytes[7], bytes[6]);
    	BarDisplayElement ret = new BarDisplayElement(barID,paramItem,direction,length,max,min);
    	return ret;
	}

	/**
	 * Maps the detail code back to the identifier writeParameter used and looks it up on this
	 * line's own message parameter, not on a referenced block.
	 */
	private DisplayElement getDateTimeItem(int index) {
		ParameterItem ret = null;

		String paraID = null;
		int detail = getContentsBytes()[index + 1];
		if(detail == TIME_DATA_DETAIL_TIME){
			paraID = "Time";
		}
		else if(detail == TIME_DATA_DETAIL_DATE){
			paraID = "Date";
		}
		else if(detail == TIME_DATA_DETAIL_ENTIME){
			paraID = "EnableTime";
		}
		else if(detail == TIME_DATA_DETAIL_ENDATE){
			paraID = "EnableDate";
		}
		ret = fMessageParameter.getParameterItem(paraID);
		return ret;
	}

	/**
	 * Soft key references have no parameter number, so index 0 is looked up. An exception from the
	 * lookup yields a one-column "?" placeholder instead of null, so messageLineCleared does not
	 * erase that field.
	 */
	private DisplayElement getParameterItem(int index){
		ParameterItem ret = null;

    	int blockNumber = getBlockNumberFromProgramLine(getContentsBytes()[index + 1]);
		int opcode = getContentsBytes()[index + 2];
		int paramNumber = 0;
		if(opcode != SOFTKEY_OPC){// soft key entries carry no parameter number
			paramNumber = getContentsBytes()[index + 3];
		}
		try{
			ret = getParameterItem(opcode,blockNumber,paramNumber);
		}
		catch(Exception e){
			return new DefaultDisplayElement("?", 1 , 1);
		}

    	return ret;
	}

	/**
	 * Inverse of the program-line encoding in writeBar and writeParameter.
	 */
	private int getBlockNumberFromProgramLine(int programline){
		int startProgramCount = 10;
    	return programline - startProgramCount + 1;
	}

	/**
	 * @param     opcode - the opcode of the block.
	 * @param     blockNumber - the 1-based index of the block of the given type
	 *            in the diagram.
	 * @param     index - the 0-based index of the parameter item in the
	 *            parameter item list.
	 * @return    the parameter item; <code>null</code> if the
	 *            parameter belongs to a non existant block.
	 */
	private ParameterItem getParameterItem(int opcode, int blockNumber, int index) {
		// Blocks are looked up by opcode and 1-based number in the diagram of the block that owns
		// this line's message parameter.
		WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
		Block refblock = wd.getBlock(opcode, blockNumber);
    	if(refblock == null) {
    		return null;
    	}
    	BlockParameter refParameter = refblock.getParameter();

    	ParameterItem paramItem =
          (ParameterItem) refParameter.getParameterItems().getParameterItem(index);
		// The item at index comes from the referenced block's parameter list; the result is what
		// it returns as its instance for that parameter.
		return paramItem.getInstanceForParameter(refParameter);
	}

	/**
	 * Always returns true.
	 */
	public boolean hardwareChangeFinished(
			HardwareChangedEvent hardwareChangedEvent) {
		return true;
	}

	/**
	 * Zero in a column means empty and gives null; the five marker values select a decoder and any
	 * other value is decoded as text. messageLineCleared steps by the returned element's width.
	 */
	public DisplayElement getDisplayElement(int pos) {
		DisplayElement displayElement = null;
		int cur = getContentsBytes()[pos];
		if(cur == 0){
			return null;
		}

		if(cur == BAR_ID){
			displayElement = getBarDisplayElement(pos);
		}
		else if(cur == STATUS_NAME_IO_ID){
			displayElement = getIOnameDisplayElement(pos);
		}
		else if(cur == PARAMETER_ID){
			displayElement = getParameterItem(pos);
		}
		else if(cur == TIME_DATE_ID){
			displayElement = getDateTimeItem(pos);
		}
		else if(cur == ANALOG_INPUT_ID){
			displayElement = getAIDisplayElement(pos);
		}
		else{
			displayElement = getTextDisplayElement(getContentsBytes(),pos);
		}
		return displayElement;
	}

	/**
	 * In two-byte sets a byte up to 0x7f is one column, a higher byte leads a two-column character
	 * with the next byte, and SPECIAL_CHAR followed by a code is a two-column special character;
	 * in the last column there is no next byte, giving a space or "?". In single-byte sets the
	 * column's flag bit decides between special character and plain text.
	 */
	private DisplayElement getTextDisplayElement(int[] bytes, int index) {
		DisplayElement ret;
		int curByte = bytes[index];

		if (isBiWidthCharacterset()) {
			int nextByte = -1;
			// -1 stands for no next column, since ints beyond the line width are flag bits, not
			// text.
			if ((index + 1) < getLineWidth()) {
				nextByte = bytes[index + 1];
			}
			if (curByte == SPECIAL_CHAR) {
				if (nextByte == -1) {
					ret = new DefaultDisplayElement(" ",1, 1);
				} else {
					ret = MessageLine.getSpecialCharacterDisplayElement((char) nextByte);
					if(ret instanceof SpecialCharacterDisplayElement){
						((SpecialCharacterDisplayElement)ret).setWidth(2);
					}
				}
			}
			else if (curByte <= 0x7f) {
				ret = new DefaultDisplayElement(getOneByteString(curByte, this.fCharacterSet ),1, 1);
			}
			else if (nextByte == -1) {
				ret = new DefaultDisplayElement ("?",1, 1);
			}
			else {
				ret = new DefaultDisplayElement (getTwoBytesString(curByte, nextByte, this.fCharacterSet),2, 1);
			}
		}
		else {
			if (isSpecialChar(index)) {
				ret = MessageLine.getSpecialCharacterDisplayElement((char) curByte);
			} else {
				ret = new DefaultDisplayElement (getOneByteString(curByte, this.fCharacterSet),1, 1);;
			}

		}
		return ret;
	}


	/**
	 * 0 gives a space, 0x20..0x7f give the ASCII character (0x41 gives "A"), bytes from 0xa0 are
	 * looked up in a single-byte set but rejected in a two-byte set, and 0x01..0x1f, 0x80..0x9f
	 * and negative values give "?".
	 */
	public static String getOneByteString(int curByte, int charSet) {
		String ret = null;
		if (curByte == 0) {
			ret = " ";
		}
		else if ((curByte >= 0x20)
				&& ((curByte <= 0x7f) || (curByte > 0x9f))) {

			if (curByte <= 0x7f) {
				ret = Character.toString((char) curByte);
			}
			else {
				if (MessageGlobalInfo.isBiWidthCharSet(charSet)) {
					System.err.println("Bad byte: " + curByte);
					ret = "?";
				}
				else {
					ret = String.valueOf(MessageGlobalInfo.getUnicodeChar(charSet, new byte[]{(byte) curByte}));
				}
			}
		}
		else {
			ret = "?";
		}
		return ret;
	}

	/**
	 * An unmappable pair becomes "??" so the result still fills both columns.
	 */
	public static String getTwoBytesString(int byte0, int byte1, int charSet) {
		String ret = String.valueOf(MessageGlobalInfo.getUnicodeChar(charSet, new byte[] {(byte) byte0, (byte) byte1}));
		if (ret.equals("?")) {
			return new String("??");
		}
		return ret;
	}

	public boolean isBiWidthCharacterset() {
		return MessageGlobalInfo.isBiWidthCharSet(fCharacterSet);
	}
	/**
	 * Column 10 is in flag int 10 / 8 = 1 at bit 8 - 2 - 1 = 5, mask 0x20, read from index
	 * getLineWidth() + 1.
	 */
	private boolean isSpecialChar(int pos){
		if(isBiWidthCharacterset()){
			return false;// in asia character set, not use the special char mechanism
		}
		int byteIndex = pos / 8;// the position of the pos in the special character byte will be byteIndex, from 0.
		int bitIndex = (8 - pos % 8) - 1;// the bit position of the pos which is in the special char byte

		int flagByte = getContentsBytes()[getLineWidth() + byteIndex];
		return (flagByte & (1 << bitIndex)) > 0;
	}

	/**
	 * Clears then sets the one bit so other columns' flags stay untouched; in two-byte sets it
	 * does nothing, matching isSpecialChar always returning false there.
	 */
	private void setSpecialChar(int pos,boolean flag){
		if(isBiWidthCharacterset()){
			return;// in asia character set, not use the special char mechanism
		}
		int byteIndex = pos / 8;// the position of the pos in the special character byte will be byteIndex
		int bitIndex = (8 - pos % 8) - 1;// the bit position of the pos which is in the special char byte

		int flagByte = getContentsBytes()[getLineWidth() + byteIndex];
		int mask = (1 << bitIndex);
		flagByte = flagByte & ~mask;
		flagByte = flagByte | ((flag?1:0) << bitIndex);
		getContentsBytes()[getLineWidth() + byteIndex] = flagByte;
	}


	/**
	 * Width comes from hardware properties and the character set, so changing either moves where
	 * the flag ints start.
	 */
	protected int getLineWidth() {
		Hardware hardware = fMessageParameter.getBlock().getWiringDiagram().getHardware();
		if(isBiWidthCharacterset()){
			return hardware.getIntProperty("displayWidthForAsiaCharacter");
		}
		else{
			return hardware.getIntProperty("displayWidthForAscii");
		}
	}

	/**
	 * The source must be a MessageLineRTF or the cast throws. Map entries are merged into this
	 * line's maps, sharing the source's int arrays, and entries for other IDs remain; the message
	 * parameter is not copied.
	 */
	public void copyFrom(MessageLineInterface sourceImp,
			boolean registerListeners) {
		MessageLineRTF source = (MessageLineRTF) sourceImp;
		getBarGraphMap().putAll(source.getBarGraphMap());
		getIONameMap().putAll(source.getIONameMap());
		System.arraycopy(source.getContentsBytes(),0,getContentsBytes(),0,getContentsBytes().length);
		this.fCharacterSet = source.fCharacterSet;
		setTickerLine(source.isTickerLine());
		setLineNumber(source.getLineNumber());
	}

	/**
	 * Returns false without changes while a KOP diagram's compiler is inactive. Otherwise,
	 * wherever a marker decodes to null, it zeroes that field, drops its map entry and skips its
	 * length: 4 for parameters and analog inputs, 2 for bars, 8 for I/O names. Returns true if
	 * anything was removed.
	 */
	public boolean messageLineCleared() {
		if(isCompilerActive() == false){
			return false;
		}
		boolean ret = false;
		int i  =0;
		while(i < getLineWidth()){
			DisplayElement displayElement  =getDisplayElement(i);
			if(displayElement == null){
				if(getContentsBytes()[i] == PARAMETER_ID){
					for(int j = 0 ; j < 4 ; j++){
						getContentsBytes()[i + j] = 0;
					}
					ret = true;
					i = i + 4;
				}
				else if(getContentsBytes()[i] == BAR_ID){
					deleteBarInMap(getContentsBytes()[i + 1]);
					for(int j = 0 ; j < 2 ; j++){
						getContentsBytes()[i + j] = 0;
					}
					ret = true;
					i = i + 2;
				}
				else if(getContentsBytes()[i] == ANALOG_INPUT_ID){
					for(int j = 0 ; j < 4 ; j++){
						getContentsBytes()[i + j] = 0;
					}
					ret = true;
					i = i + 4;
				}
				else if(getContentsBytes()[i] == STATUS_NAME_IO_ID){
					deleteIONameInMap(getContentsBytes()[i + 1]);
					for(int j = 0 ; j < 8 ; j++){
						getContentsBytes()[i + j] = 0;
					}
					ret = true;
					i = i + 8;
				}
				else{
					i ++;
				}
			}
			else{
				// Decoded elements are stepped over by their width so their data ints are not read
				// as markers.
				i = i + displayElement.getWidth();
			}
		}
		return ret;
	}

	/**
	 * Only KOP diagrams consult their compiler; other diagram types count as active.
	 */
	private boolean isCompilerActive() {
		WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
		if (wd instanceof WiringDiagramKop) {
			return ((WiringDiagramKop) wd).getFupCompiler().isCompilerActivated();
		}
		return true;
	}

	private void deleteBarInMap(int barID) {
		getBarGraphMap().remove(new Integer(barID));
	}

	private void deleteIONameInMap(int nameID) {
		getIONameMap().remove(new Integer(nameID));
	}

	/**
	 * Drops every map entry a marker in the line references, stepping over each field; entries
	 * left afterwards had no marker, which is reported on standard output.
	 */
	public void clearMapInfo() {
		int i  =0;
		while(i < getLineWidth()){
			if(getContentsBytes()[i] == BAR_ID){
				int barID = getContentsBytes()[i + 1];
				deleteBarInMap(barID);
				i = i + 2;
			}
			else if(getContentsBytes()[i] == STATUS_NAME_IO_ID){
				int nameID = getContentsBytes()[i + 1];
				deleteIONameInMap(nameID);
				i = i + 8;
			}
			else{
				i ++;
			}
		}
		if(getIONameMap().size() != 0 ||
				getBarGraphMap().size() != 0 ){
			System.out.println("Error in bar and ioName info sync.");
		}
	}

	/**
	 * Must mirror write field for field: line number, message parameter, character set, ticker
	 * flag, 32 content ints, then the bar map and the I/O name map.
	 */
	public void read(StorableInput dr) throws IOException {
		setLineNumber(dr.readInt());
		fMessageParameter = (MessageParameter)dr.readStorable();
		fCharacterSet= dr.readInt();
		fTickerFlag = dr.readBoolean();
		fContents = new int[32];

		for(int i = 0 ; i < fContents.length; i++){
			fContents[i] = dr.readInt();
		}
		//1.read the bar info; 2.read the io name info
		fBarInfo = new HashMap();
		readHashMap(fBarInfo,dr);
		fIONameInfo = new HashMap();
		readHashMap(fIONameInfo,dr);
	}

	/**
	 * Format: entry count, then per entry the ID, the array length and that many ints.
	 */
	private void readHashMap(HashMap map, StorableInput dr) throws IOException {

		int mapSize = dr.readInt();
		for(int i = 0 ; i < mapSize ;i ++){
			int id = dr.readInt();
			int arrSize = dr.readInt();
			int[] arr = new int[arrSize];
			for(int j = 0 ; j < arrSize ; j++){
				arr[j] = dr.readInt();
			}
			map.put(new Integer(id), arr);
		}
	}

	/**
	 * Writes every int of fContents, flag ints and unused tail included, so read can restore all
	 * 32.
	 */
	public void write(StorableOutput dw) {
		dw.writeInt(getLineNumber());
		dw.writeStorable(fMessageParameter);
		dw.writeInt(fCharacterSet);
		dw.writeBoolean(fTickerFlag);
		for(int i = 0 ; i < fContents.length ; i++){
			dw.writeInt(fContents[i]);
		}
		//write the bar info and ioName info
		writeHashMap(fBarInfo,dw);
		writeHashMap(fIONameInfo,dw);
	}

	private void writeHashMap(HashMap map, StorableOutput dw) {
		// Keys are cast to Integer, which holds because every put in this class uses Integer keys.
		Object[] keys = map.keySet().toArray();
		dw.writeInt(keys.length);
		for(int i = 0 ; i < keys.length ; i ++){
			dw.writeInt(((Integer)keys[i]).intValue());
			int[] value = ((int[])map.get(keys[i]));
			dw.writeInt(value.length);
			for(int j = 0 ; j < value.length ; j ++){
				dw.writeInt(value[j]);
			}
		}
	}

}
