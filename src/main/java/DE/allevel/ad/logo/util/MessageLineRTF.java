package DE.allevel.ad.logo.util;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.dialog.comp.display.AIDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.BarDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElementVisitor;
import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.NullDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.ScaleTimeDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SpecialCharacterDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SpecialDrawableDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.MemoryMessageLine;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.MessageRtfSupportHardware;
import DE.allevel.ad.logo.model.NullParameterItem;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFParameterItem;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * One message line held as RTF bytes: the visitor methods write display elements into the array,
 * and getDisplayElement parses them back. Bar and IO name details are kept in maps keyed by their
 * ID byte.
 */
public class MessageLineRTF implements Serializable, DisplayElementVisitor,MemoryMessageLine {
	
	
	private static final long serialVersionUID = -3465098652647564803L;
	private int serializedDataVersion = 1;
	private int fLineNumber;
	private int fColumnSum;
	protected MessageParameter fMessageParameter;
	private boolean fTickerFlag;
	protected int fCharacterSet;
	protected int[] fContents;
	final int SOFTKEY_OPC = 0x37;//the logo soft key opcode
	static final int ONE_BYTE_MSK = 0xFF;
	protected HashMap fBarInfo;//define as HashMap<Integer,int[]>, int keep the barID, int[8] is the detail info for the bar, org data getContentsBytes()[pos + 1]
	protected HashMap fIONameInfo;//define as HashMap<Integer,int[]>, int keep the nameID, int[] is the status name info
	
	private final int startProgramCount = 10;//FB block count / program line mapping starts with this number
	
	public static int TIME_DATA_DETAIL_ENTIME = 0x05;
	public static int TIME_DATA_DETAIL_ENDATE = 0x06;
	public static int TIME_DATA_DETAIL_TIME = 0x03;
	public static int TIME_DATA_DETAIL_DATE = 0x04;
	public static int DRAWABLE_ELEMENT=0x19;//prefix of a double width drawable element
	public static int SCALE_TIME_ID = 0x18;
	public static int ANALOG_INPUT_ID = 0x17;
	public static int TIME_DATE_ID = 0x16;
	public static int PARAMETER_ID = 0x15;
	public static int STATUS_NAME_IO_ID = 0x14;
	public static int SPECIAL_CHAR = 0x13;//prefix of a double width special character
	public static int BAR_ID = 0x12;
	
	public MessageLineRTF(MessageParameter msgParameter){
		fMessageParameter = msgParameter;
		// Size comes from the hardware memory layout, not the line width, so the flag bytes after
		// the visible columns fit in the same array.
		fContents = new int[getHw().rtfcontentsLenInMem()];//init the bytes length in mem.
		fBarInfo = new HashMap();
		fIONameInfo = new HashMap();	
	}
	
	public MessageLineRTF(MessageParameter msgParameter, int newLineNumber, int charSet, int lineWidth) {
		this(msgParameter);
		fCharacterSet = charSet;
		setLineWidth(lineWidth);
		initContents(fContents);//the real data length for the message
		setLineNumber(newLineNumber);
	}

	/**
	 * Without a message parameter a new default hardware object is returned on each call.
	 */
	private Hardware getHw() {
		if(fMessageParameter != null)
			return fMessageParameter.getBlock().getHardware();
		
		return new MessageRtfSupportHardware();
	}

	/**
	 * Visible columns start as spaces, not 0x00, because 0x00 would read as end of line. The bytes
	 * past the column sum, including the special-character flags, start cleared.
	 */
	protected void initContents(int[] contents) {
		for (int i = 0; i < getColumnSum(); i++) {
			contents[i] = 0x20;
		}
		for(int i=getColumnSum();i<contents.length;i++){
			contents[i]=0x00;
		}
	}

	public int getLineNumber() {
		return fLineNumber;
	}
	public void setLineNumber(int newLineNumber){
		fLineNumber = newLineNumber;
	}
	
	public void setLineWidth(int fLineWidth) {
		this.fColumnSum = fLineWidth;
	}
	
	
	public int[] getContentsBytes(){
		return fContents;
	}
	
	public HashMap getBarGraphMap(){
		return fBarInfo;
	}
	
	public HashMap getIONameMap(){
		return fIONameInfo;
	}
	
	/**
	 * return bypes for bar graph
	 * @param barID
	 * @return bytes
	 */
	private int[] getBarBytes(int barID){
		// The first lookup of an unknown ID inserts a zeroed 8-byte entry, so reading a bar also
		// creates its map entry.
		if(!getBarGraphMap().containsKey(barID)){
			int[] value = new int[8];
			getBarGraphMap().put(new Integer(barID), value);
		}
		return (int[])getBarGraphMap().get(barID);
	}
	
	private int[] getIONameBytes(int nameID){
		if(!getIONameMap().containsKey(nameID)){
			// 16 bytes: two 8-byte name halves.
			int[] value = new int[16];
			getIONameMap().put(new Integer(nameID), value);
		}
		return (int[])getIONameMap().get(nameID);
	}

	public boolean isTickerLine() {
		return fTickerFlag;
	}

	public void setTickerLine(boolean ticker) {
		fTickerFlag = ticker;
	}
	
	/**
	 * copy line info from the source
	 */
	public void copyFrom(MessageLineRTF sourceImp, boolean registerListeners) {
		MessageLineRTF source = sourceImp;
			// putAll copies references, so both lines share the same int[] detail arrays
			// afterwards. Contents are copied only up to the shorter array length, and the column
			// sum is not copied.
			getBarGraphMap().putAll(source.getBarGraphMap());
			getIONameMap().putAll(source.getIONameMap());
			int copylength= Math.min(source.getContentsBytes().length, getContentsBytes().length);
			System.arraycopy(source.getContentsBytes(),0, getContentsBytes(),0, copylength);//prepare for content copying, then convert
			fCharacterSet = source.fCharacterSet;
			setTickerLine(source.isTickerLine());
			setLineNumber(source.getLineNumber());	
	}

	/**
	 * Same layout as visitScaleTimeDisplayElement: prefix, time base, program line low and high,
	 * parameter number, opcode.
	 */
	public void writeScaleTime(ScaleTimeDisplayElement displayElement, int position){
		getContentsBytes()[position+0]=SCALE_TIME_ID;
		getContentsBytes()[position+1] = displayElement.getTimeBase();
		Block block = displayElement.getParameterItem().getParameter().getBlock();
		UDFBlock udf=null;
		
		if(block instanceof UDFBlock){
			udf = (UDFBlock)block;
			// UDF items are resolved to their root source item, but the opcode written is the UDF
			// block's own.
			ParameterItem item = ((UDFParameterItem)displayElement.getParameterItem()).getRootSourceParameterItem();
			block = item.getParameter().getBlock();
		}
		
		// Program line is block number - 1 + 10, so block 1 is stored as 10. Scale/time keeps the
		// full 16-bit value in two bytes instead of the 10-bit packed form.
		int blockNumber = block.getNumber()-1+startProgramCount;
		getContentsBytes()[position + 2] = Util.getLowByte(blockNumber);//Low Byte
		getContentsBytes()[position + 3] = Util.getHighByte(blockNumber);//High Byte
		
		if(udf!=null){
			ParameterItem item = ((UDFParameterItem)displayElement.getParameterItem()).getRootSourceParameterItem();
			getContentsBytes()[position + 4] = item.getParameterNumber();
			getContentsBytes()[position + 5] = (byte)udf.getOpcode();
		}else{
			getContentsBytes()[position + 4] = displayElement.getParameterItem().getParameterNumber();
			getContentsBytes()[position + 5] = (byte)opCode(block);
		}
	}
	
	private DisplayElement getAIDisplayElement(int pos) {
		// The AI number is stored zero-based; 0 means AI1.
		int AINumber = getContentsBytes()[pos + 3]+1;//first block 0x0B=AI1
		AIDisplayElement ret = new AIDisplayElement(fMessageParameter.getBlock().getWiringDiagram() ,AINumber);
		if(ret.getBlock() == null)
			ret = null;
		return ret;
	}

	
	private DisplayElement getIOnameDisplayElement(int pos,boolean... isPasting) {
		int nameID = getContentsBytes()[pos + 1];//organized by name
		int type = getContentsBytes()[pos + 2];
		// Little-endian, zero-based number in bytes 3-4. Example: bytes 0x05, 0x00 give number 6.
		int blockNumber = (getContentsBytes()[pos + 4] << 8 | getContentsBytes()[pos + 3])+1;
		IONameDisplayElement ret = new IONameDisplayElement(fMessageParameter.getBlock().getWiringDiagram(),nameID,type,blockNumber);
		ret.setCharSet(fCharacterSet);
		int[] bytes = getIONameBytes(nameID);//1,2
		for(int i=0;i<2;i++){
			int[] nameBytes = new int[8];
			System.arraycopy(bytes, i*8, nameBytes, 0, 8);//not contains the length
			ret.setNameByte(i, nameBytes);
		}

		if(ret.getBlock()== null)
			ret = null;
		
		return ret;
	}

	
	private DisplayElement getBarDisplayElement(int pos,boolean... isPasting){
		int barID = getContentsBytes()[pos+1];
		int[] bytes = getBarBytes(barID);//1,2
		
		int direction = bytes[0]>>7;
		int length = bytes[0] & 0x7F;
		// Bar detail bytes are [0] direction in bit 7 and length in bits 0-6, [1] program line low
		// byte, [2] opcode, [3] program line bits 8-9 in bits 6-7 and parameter number in bits
		// 0-5, [4..7] min and max.
		int blockNumber = getBlockNumberFromProgramLine((bytes[3] & 0xC0)<<2|bytes[1]);//high two bytes +low byte
		int opcode = bytes[2]&0xFF;
		int paramNumber = (bytes[3])& 0x3F;
		
		// With stored opcode 0x99 the bar is dropped when no block with this number exists in the
		// diagram.
		if(opcode == 0x99){
			WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
			Block rootBlock = wd.getExpansionBlockByNumber(0, blockNumber);
			if(rootBlock == null){
				return null;
			}
		}

		ParameterItem paramItem = null;
		try{ 
			paramItem = getParameterItem(blockNumber, paramNumber);
		}catch (Exception exp) {
			exp.printStackTrace();//e.g. in rtf,  18   01 00 19,F01,BarID 1,OP= 25 is 0x19, can not be interpretated, the contents should be 'File Ref 1'
		}
		//TODO I do not know how to support it in RTF message.. the referenced paramter item is different from the one in message editor dlg.
		if(paramItem == null)
			return null;//skip this bar
		
		int min = Util.makeSignedWord(bytes[5], bytes[4]);
		int max = Util.makeSignedWord(bytes[7], bytes[6]);
		//TODO potential bug: in debug mode, the displayelement on the message line in message line preview panel
		//is overlapped with error message display element, .. need to debug with realline
		return new BarDisplayElement(barID,paramItem,direction,length,max,min);
	}
	
	//Date/TimeDisplayElement
	private DisplayElement getDateTimeItem(int index) {
		ParameterItem ret = null;
		String paraID = null;
		int detail = getContentsBytes()[index + 1];//time detail
		
		if(detail == TIME_DATA_DETAIL_TIME){
			paraID = "Time";
		}else if(detail == TIME_DATA_DETAIL_DATE){
			paraID = "Date";
		}else if(detail == TIME_DATA_DETAIL_ENTIME){
			paraID = "EnableTime";
		}else if(detail == TIME_DATA_DETAIL_ENDATE){
			paraID = "EnableDate";
		}
		
		ret = fMessageParameter.getParameterItem(paraID);
		return ret;
	}

	//read the parameter item in the format of the given hardware
	private DisplayElement getParameterItem(int index,Hardware hw,boolean... isPasting) {
		ParameterItem ret = null;
		int blockNumber;
		int paramNumber = 0;
			
		if (hw.getParameterItemContentLength() == 4) {
			// Inverse of the packing in visitParameterItem: the top two bits of the mixed byte are
			// shifted back to bits 8-9 and OR'ed with the low byte. The 4-byte layout is prefix,
			// low, opcode, high+param; the 3-byte layout is prefix, low, high+param, 0.
			blockNumber = getBlockNumberFromProgramLine((getContentsBytes()[index + 3] & 0xC0)<<2|
					getContentsBytes()[index + 1]);
			paramNumber = getContentsBytes()[index + 3] & 0x3F;
		} else {
			blockNumber = getBlockNumberFromProgramLine((getContentsBytes()[index + 2] & 0xC0)<<2|
					getContentsBytes()[index + 1]);
			paramNumber = getContentsBytes()[index + 2] & 0x3F;
		}
		

		try {
			ret = getParameterItem(blockNumber, paramNumber);
			ret = resolvePastingParameterItem(ret, blockNumber, isPasting);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed lookup shows as a one-column "?", while a missing item yields a
			// NullParameterItem.
			return new DefaultDisplayElement("?",1,1);
		}

		if(ret == null)
			return new NullParameterItem(getHw());
		
		return ret;
	}

	//TODO need to be very careful here.
	//e.g.when we paste two Ts, the root block is those two Ts, when we paste TD* inside the Ts, the root block is the FB which
	//is TD* pasted into.
	private ParameterItem resolvePastingParameterItem(ParameterItem parameterItem, int paramBlockNumber, boolean... isPasting) {
		// Only used while pasting; the item is then dropped if its block number has no block in
		// the diagram.
		ParameterItem result = parameterItem;
		if (isPasting.length > 0 && isPasting[0]) {
			boolean isBlockExisted = false;
			if (parameterItem != null) {
				WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
				Block block = wd.getExpansionBlockByNumber(0, paramBlockNumber);
				if (block != null) {
					isBlockExisted = true;
				}
			}

			if (!isBlockExisted) {
				result = null;
			}
		}

		return result;
	}
	
	//Scale/TimeDisplayElement dialog
	private DisplayElement getScaleTimeDisplayElement(int index, boolean... isPasting) {
		int timebase = getContentsBytes()[index + 1];
		int blockNumber;
		int paramNumber;
		// Bytes 2-3 hold the program line as low byte then high byte, as written by
		// visitScaleTimeDisplayElement.
		int progLineNr = Util.makeWord(getContentsBytes()[index+2], getContentsBytes()[index+3]);
		blockNumber = getBlockNumberFromProgramLine(progLineNr);
		paramNumber = getContentsBytes()[index+4];
		int opCode = getContentsBytes()[index+5]&0xFF;
		
		// Same rule as for bars: with opcode 0x99 the element is dropped when its block no longer
		// exists.
		if(opCode == 0x99){
			WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
			Block rootBlock = wd.getExpansionBlockByNumber(0, blockNumber);
			if(rootBlock == null){
				return null;
			}
		}
		
		ScaleTimeDisplayElement ret = new ScaleTimeDisplayElement();
		ret.setTimeBase(timebase);

		ParameterItem paramItem = getParameterItem(blockNumber, paramNumber);
		if(paramItem == null)
			return null;//skip this Scale/Time dispaly element
		ret.setParameterItem(paramItem);

		
		return ret;
	}

	private int getBlockNumberFromProgramLine(int programline){
		int startProgramCount = 10;//FB block count / program line mapping starts with this number
		// Inverse of the block-to-program-line mapping: program line 10 gives block 1. This local
		// must stay equal to the field startProgramCount used by the writers.
		return programline- startProgramCount+1;//block number start from 1
	}
	
	@Deprecated
	private ParameterItem getParameterItem(int opcode, int blockNumber, int index) {
		WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
		return wd.getParameterItemByOpcode(opcode, blockNumber, index);
	}
	
	/**
	 * rooBlockNumber can be 0 as it depends on the hardware, which is legacy code;
	 * here we need to consider the following two condition:
	 * 1.for block like AND, there is only one parameter item, the parametre item number is 0
	 * 2.for block with some parameter items, e.g. OT: param number=8, y=8;
	 *SM: p=2,y=2;
	 *
	 *so actually here what we need is the param Number from 0,1,2....
	 *
	 *additinally we build the mapping from the following two rtf bytes, together as one 10 bits number
	 *3th byte: 0x2f
	 *4th byte: 0xc5
	 *
	 *-11 00 0101 -> 3
	 *
	 *1->op code from  H(0x01) L(0x2f): for SM,00 0011 -> 3->blocknumbe, that's the second type
	 *2->param number after clear  high two bit.
	 * @param rootBlockNumber 
	 * @param rootParameterNumber
	 * @return
	 */
	private ParameterItem getParameterItem(int rootBlockNumber, int rootParameterNumber){
		WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();

		Block rootBlock = wd.getExpansionBlockByNumber(0, rootBlockNumber);
		
		if(rootBlock ==null)
			return null;//can not find the root block any more.
		
		BlockParameter rootParameter = rootBlock.getParameter();
		
		//TODO in fact we need to identify the first outer block which is an UDF block,
		//because it can only get value from the previous UDF block, not rootBlock,
		//consider the condition: TP_UDF1 -> AND1 -> UDF1/THRESHOLD
		Block outestBlock = wd.getOutestBlock(rootBlock);
		// The stored parameter number is ignored for softkeys because the writer never stores one
		// for them.
		if(outestBlock instanceof SoftkeyBlock){
			//TODO define the constant condition: for the softkey, the rootParamrterNumber is 0.
			rootParameterNumber = 0;
		}
		//it's a UDF
		if(outestBlock instanceof UDFBlock){
			UDFBlock udfBlock = (UDFBlock)outestBlock;
			return udfBlock.getUDFParaItemByRootParaItem(rootParameter,rootParameterNumber);
		}else{
			ParameterItem paraItem = rootParameter.getParameterItems().getParameterItem(rootParameterNumber); 
			if(paraItem == null)
				return null;
			return paraItem.getInstanceForParameter(rootParameter);
		}
	}

	
	public boolean hardwareChangeFinished(HardwareChangedEvent hardwareChangedEvent) {//changed by the original hw
		WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
		Hardware targetHw = (Hardware)hardwareChangedEvent.getNewValue();// the message line will be changed to the new version
		// Zero forces getColumnSum to recompute the width lazily. Contents must be converted
		// before IO names are relocated and bars resized, because both of those parse the new
		// array.
		fColumnSum = 0;//just allow get the new column sum.
		convertContents(targetHw, (Hardware)hardwareChangedEvent.getOldValue());
		relocateIONameStatus(wd);
		resizeBargragh(targetHw);
		return true;
	}

	/**
	 * Clamps bar lengths to the target hardware's maximum width (horizontal) or height (vertical)
	 * and updates the stored detail byte.
	 */
	private void resizeBargragh(Hardware targetHw) {
		int x = 0;
		while(x<getColumnSum()){
			DisplayElement disp = getDisplayElement(x);
			if(disp instanceof BarDisplayElement){
				BarDisplayElement barDisplayElement = (BarDisplayElement)disp;
				int[] bytes = getBarBytes(barDisplayElement.getID());//1,2
				int barheight = barDisplayElement.getHeight();
				int barwidth = barDisplayElement.getWidth();
				int direction = barDisplayElement.getDirection();
				if(0==direction&& barwidth > targetHw.maxWidthForBar()){//horizontal
					barDisplayElement.setLength(targetHw.maxWidthForBar());
					// The length must fit in 7 bits, since bit 7 holds the direction.
					bytes[0] = (barDisplayElement.getDirection()<<7) + barDisplayElement.getLength();
					bytes[0] &= 0xFF;
				}else if(1==direction&& barheight > targetHw.maxHeightForBar()){//vertical
					barDisplayElement.setLength(targetHw.maxHeightForBar());
					bytes[0] = (barDisplayElement.getDirection()<<7) + barDisplayElement.getLength();
					bytes[0] &= 0xFF;
					
				}
			}
			if(disp != null)
				x += disp.getWidth();
			else
				x++;
		}
	}

	/**
	 * convert contents to the destination hardware
	 */
	public void convertContents(Hardware targetHw, Hardware srcHw)
	{
		// The array is replaced by the target layout. Elements are still read with srcHw below,
		// and only parameter items are rewritten, and only when the two hardwares use different
		// item lengths.
		fContents = targetHw.createMessageContents(fMessageParameter, getContentsBytes(), isBiWidthCharacterset());//the initial contents length
		
		int x = 0;
		//TODO if one message line is using param value of one block and now it's deleted,do we need to change it when converting hardware?
		while(x < getColumnSum()){
			DisplayElement disp = getDisplayElement(x, srcHw);
			if(disp instanceof ParameterItem){
				if(srcHw.getParameterItemContentLength() != targetHw.getParameterItemContentLength()){
					resolveParamItemForHW((ParameterItem) disp, x, targetHw);
				}
			}
			if(disp != null)
				x += disp.getWidth();
			else
				x++;
		}
	}
	
	
	protected void relocateIONameStatus(WiringDiagram wd) {
		int x = 0;
		while(x<getColumnSum()){
			DisplayElement disp = getDisplayElement(x);
			if(disp instanceof IONameDisplayElement){
				int curID = ((IONameDisplayElement)disp).getID();
				// IDs at or above the hardware's IO status item limit get a fresh ID. The prefix's
				// ID byte and the map key are moved together so the two stay in step.
				if(curID>=wd.getHardware().getIntProperty("RTFMaxIOStatusItemTotal")){
					int newID = wd.getMessageManager().getFreeID(STATUS_NAME_IO_ID, null, new Vector());
					getContentsBytes()[x + 1] = newID;
					// Put the new key before removing the old one; the removal would otherwise
					// lose the name bytes.
					getIONameMap().put(newID, getIONameMap().get(curID));
					getIONameMap().remove(new Integer(curID));
					if(Global.debug){
						System.out.println("IONameDisplayElement ID changed from "+curID+" to "+newID);
					}
				}
			}
			if(disp != null)
				x += disp.getWidth();
			else 
				x++;
		}
	}

	/**
	 * DisplayElement at the given position, read with the current hardware
	 * @param pos
	 * @return
	 */
	public DisplayElement getDisplayElement(int pos, boolean... isPasting) {
		return getDisplayElement(pos, getHw(),isPasting);
	}

	/**
	 * DisplayElement at the given position, read with the given hardware
	 * @return
	 */
	public DisplayElement getDisplayElement(int pos, Hardware hw,boolean... isPasting) {
		DisplayElement displayElement = null;
		int cur = getContentsBytes()[pos];
		// A 0x00 cell marks the end of the line. Cells holding any of the prefix IDs are parsed as
		// elements, and everything else is text.
		if(cur == 0x00)	
			return NullDisplayElement.creatDefaultNull();// the end of the message line
		
		if(cur == BAR_ID){//bar graph
			displayElement = getBarDisplayElement(pos,isPasting);
		}else if(cur == STATUS_NAME_IO_ID){
			displayElement = getIOnameDisplayElement(pos,isPasting);
		}else if(cur == PARAMETER_ID){
			displayElement = getParameterItem(pos,hw,isPasting);
		}else if(cur == TIME_DATE_ID){
			displayElement = getDateTimeItem(pos);
		}else if(cur == ANALOG_INPUT_ID){
			displayElement = getAIDisplayElement(pos);
		}else if(cur == SCALE_TIME_ID){
			displayElement = getScaleTimeDisplayElement(pos,isPasting);
		}else{
			displayElement = getTextDisplayElement(getContentsBytes(), pos);
		}
		
		if(displayElement == null)
			displayElement = NullDisplayElement.creatDefaultNull();
		
		return displayElement;
	}

	
	private DisplayElement getTextDisplayElement(int[] bytes, int index) {
		int curByte = bytes[index];
		DisplayElement ret;
		// In double-byte character sets a lead byte above 0x7F is combined with the next byte into
		// one 2-column character. The prefixed special and drawable characters are also 2 columns
		// wide.
		if(isBiWidthCharacterset()){
			int nextByte = -1;
			// -1 marks that the next byte lies past the last column, so a prefix or lead byte in
			// the final column can't be paired.
			if((index+1)<getColumnSum()){
				nextByte = bytes[index+1];
			}
			if(curByte == SPECIAL_CHAR){
				if(nextByte == -1)
					ret = new DefaultDisplayElement(" ",1,1);
				else{
					ret = MessageUtils.getSpecialCharacterDisplayElement((char)nextByte);
					if(ret instanceof SpecialCharacterDisplayElement){
						((SpecialCharacterDisplayElement)ret).setWidth(2);//set to full width char width
					}
				}
			}else if(curByte == DRAWABLE_ELEMENT){
				if(nextByte == -1)
					ret = new DefaultDisplayElement(" ",1,1);
				else{
					ret = MessageUtils.getSpecialCharacterDisplayElement((char)nextByte);
					if(ret instanceof SpecialDrawableDisplayElement){
						((SpecialDrawableDisplayElement)ret).setWidth(2);//set to full width char width
					}
				}
			}else{
				if(curByte<=((char)0x7F)){
					ret = new DefaultDisplayElement(MessageUtils.getOneByteString(curByte, fCharacterSet),1,1);
				}else{
					if(nextByte == -1)
						ret = new DefaultDisplayElement("?",1,1);//section code is invald in cjk
					else
						ret =new DefaultDisplayElement(MessageUtils.getTwoBytesString(curByte, nextByte, fCharacterSet),2,1);
				}
			}
		}else{//one byte
			if(isSpecialChar(index)){
				ret = MessageUtils.getSpecialCharacterDisplayElement((char)curByte);
			}else{
				ret =new DefaultDisplayElement(MessageUtils.getOneByteString(curByte, fCharacterSet),1,1);
			}
		}
		return ret;
	}

	public boolean isBiWidthCharacterset(){
		return MessageGlobalInfo.isBiWidthCharSet(fCharacterSet);
	}
	
	/**
	 * get the bit indicates for special characters
	 * @param pos
	 * @return
	 */
	private boolean isSpecialChar(int pos){
		if(isBiWidthCharacterset())
			return false;//2 bytes character sets have no special char flags
		// One flag bit per column, most significant bit first, kept after getContentsColumnSum()
		// in the same array. Example: column 10 uses flag byte 1, bit 5.
		int byteIndex = pos/8;
		int bitIndex = 8 - (pos % 8)-1;
		int offset = getHw().getContentsColumnSum() + byteIndex;
		int flagByte = getContentsBytes()[offset];
		return (flagByte&(1<<bitIndex)) > 0;
	}
	
	/**
	 * set the bit indicates the special characters
	 * @param flag 
	 * @param pos
	 */
	private void setSpecialChar(int pos, boolean flag){
		if(isBiWidthCharacterset())
			return;//2 bytes character sets have no special char flags
		int byteIndex = pos/8;
		// Must use the same bit order as isSpecialChar, or flags are read for the wrong column.
		int bitIndex = 8 - (pos % 8)-1;
		int offset = getHw().getContentsColumnSum() + byteIndex;	
		int flagByte = getContentsBytes()[offset];
		int mask = 1<<bitIndex;
		flagByte &= ~mask;//clear the bit
		flagByte |= (flag?1:0)<<bitIndex;//set the bit
		getContentsBytes()[offset]=flagByte;
	}

	/**
	 * 0 means not yet computed; the value is cached until reset.
	 */
	public int getColumnSum(){
		if(fColumnSum != 0)
			return fColumnSum;
		if(getHw() != null){
			fColumnSum = getHw().getDisplayColumnSum(fMessageParameter, isBiWidthCharacterset());
		}
		else
			fColumnSum = 24;//default size
		
		return fColumnSum;
	}
	
	/** delete bar, ioName, timeScaleElement **/
	public boolean messageLineCleared(boolean... isPasting){
		if(!isCompilerActive()){
			return false;
		}
		
		boolean ret = false;
		
		int i=0;
		while (i < getColumnSum()) {
			DisplayElement displayElement = getDisplayElement(i,isPasting);
			if (displayElement.isNull()) {
				if (getContentsBytes()[i] == PARAMETER_ID) {
					for (int j = 0; j < 4; j++)
						getContentsBytes()[i + j] = 0;
					ret = true;
					i+=4;
					if(Global.debug)
						Log.println("Function block missing, parameter deleted.");
				}else if(getContentsBytes()[i] == BAR_ID){
					deleteBarInMap(getContentsBytes()[i+1]);
					for(int j=0; j<2;j++)				
						getContentsBytes()[i + j] = 0;
					ret = true;
					i+=2;
				}else if(getContentsBytes()[i] == ANALOG_INPUT_ID){
					for(int j=0; j<4;j++)				
						getContentsBytes()[i + j] = 0;
					ret = true;
					i+=4;
				}else if(getContentsBytes()[i] == STATUS_NAME_IO_ID){
					deleteIONameInMap(getContentsBytes()[i+1]);
					for(int j=0; j<8;j++)				
						getContentsBytes()[i + j] = 0;
					ret = true;
					i+=8;
				}else if(getContentsBytes()[i] == SCALE_TIME_ID){
					for(int j=0; j<6;j++)				
						getContentsBytes()[i + j] = 0;
					ret = true;
					i+=6;
				}else{
					i++;
				}
			}else{
				i+=displayElement.getWidth();
			}
		}
					
		return ret;
		
	}

	private boolean isCompilerActive(){
		WiringDiagram wd = fMessageParameter.getBlock().getWiringDiagram();
		if(wd instanceof WiringDiagramKop)
			return ((WiringDiagramKop)wd).getFupCompiler().isCompilerActivated();
		return true;
	}
	
	//delete only in the map by id;
	private void deleteBarInMap(int barID){
		getBarGraphMap().remove(new Integer(barID));
	}
	
	private void deleteIONameInMap(int nameID){
		getIONameMap().remove(new Integer(nameID));
	}

	/**
	 * Text elements appear as they are. Other elements appear in parentheses or as one space per
	 * column, null cells as one space, and trailing spaces are trimmed.
	 */
	public String getStringInfo(boolean areAllElements){
		StringBuffer ret = new StringBuffer();
		int i=0;
		while (i < getColumnSum()) {
			DisplayElement disp = getDisplayElement(i);
			if(disp == null || disp.isNull()){
				ret.append(" ");
				i++;
				continue;
			}
			if(disp instanceof DefaultDisplayElement||disp instanceof SpecialDrawableDisplayElement ||
					disp instanceof SpecialCharacterDisplayElement ){
				ret.append(disp.getContentsString());
			}else{
				if(areAllElements){
					ret.append("(");
					ret.append(disp.getContentsString());
					ret.append(")");
				}else{
					for(int k=0;k<disp.getWidth();k++)
						ret.append(" ");//append one space for one length
				}
			}
			i+=disp.getWidth();
		}
		while(ret.length()>0 && ret.charAt(ret.length() - 1) == ' ')
			ret.deleteCharAt(ret.length() - 1);//delete continous space at the end
			
		return ret.toString();
	}
	
	public int getCharacterSet() {
		return fCharacterSet;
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

	/*--------get and set----------*/
	public int[] getfContents() {
		return fContents;
	}

	public void setfContents(int[] fContents) {
		this.fContents = fContents;
	}

	/**
	 * Removes the map entry of every bar and IO name on the line. Anything left afterwards is an
	 * entry with no matching element in the contents.
	 */
	public void clearMapInfo() {
		int i=0;
		while (i < getColumnSum()) {
			if(getContentsBytes()[i] == BAR_ID){
				int barID = getContentsBytes()[i+1];
				deleteBarInMap(barID);
				i+=2;
			}else if(getContentsBytes()[i] == STATUS_NAME_IO_ID){
				int nameID = getContentsBytes()[i+1];
				deleteIONameInMap(nameID);
				i+=8;
			}else{
				i++;
			}
		}
		if(getIONameMap().size() != 0 || getBarGraphMap().size() != 0)
				System.out.println("Error in bar and ioName info sync.");
	}

	@Override
	public void visitParameterItem(ParameterItem parameterItem, Point p) {
		visitParameterItem(parameterItem,p.x,getHw());		
	}
	
	private void visitParameterItem(ParameterItem parameterItem, int position, Hardware hw) {
		String paraID = parameterItem.getIdentifier();
		Block block = parameterItem.getParameter().getBlock();
		UDFBlock udf=null;
		
		if(block instanceof UDFBlock){
			udf = (UDFBlock)block;
			parameterItem = ((UDFParameterItem)parameterItem).getRootSourceParameterItem();
			block = parameterItem.getParameter().getBlock();//readjust for source block.
		}
		
		if(paraID.equals("Time")){
			getContentsBytes()[position+0] = TIME_DATE_ID ;
			getContentsBytes()[position+1] = TIME_DATA_DETAIL_TIME;
		}else if(paraID.equals("Date")){
			getContentsBytes()[position+0] = TIME_DATE_ID;
			getContentsBytes()[position+1] = TIME_DATA_DETAIL_DATE;
		}else if(paraID.equals("EnableTime")){
			getContentsBytes()[position+0] = TIME_DATE_ID;
			getContentsBytes()[position+1] = TIME_DATA_DETAIL_ENTIME;
		}else if(paraID.equals("EnableDate")){
			getContentsBytes()[position+0] = TIME_DATE_ID;
			getContentsBytes()[position+1] = TIME_DATA_DETAIL_ENDATE;
		}else {
			getContentsBytes()[position + 0] = PARAMETER_ID;
			getContentsBytes()[position + 1] = (block.getNumber()-1+startProgramCount)&0xFF;
			
			if (hw.getParameterItemContentLength() == 4) {
				if(udf != null){
					getContentsBytes()[position + 2] = (byte)udf.getOpcode();
				}else{
					getContentsBytes()[position+2]=(byte)opCode(block);
				}
				// Bits 8-9 of the 10-bit program line go into bits 6-7 of this byte, and the
				// parameter number fills the low 6 bits, so it must stay below 64. Example: block
				// 300 gives program line 309 (0x135); the low byte is 0x35 and (0x135>>2)&0xC0 is
				// 0x40, so reading it back gives (0x40<<2)|0x35 = 309, which is block 300.
				getContentsBytes()[position + 3] = (block.getNumber()-1+startProgramCount)>>2&0xC0;
				// Softkey entries leave the parameter bits empty; the reader forces the parameter
				// number to 0 for softkeys, so both sides agree.
				if(opCode(block) != SOFTKEY_OPC)//not the softkey.
					getContentsBytes()[position + 3] |= parameterItem.getParameterNumber();
			} else if (hw.getParameterItemContentLength() == 3) {
				getContentsBytes()[position + 2] =(block.getNumber()-1+startProgramCount)>>2&0xC0;
				getContentsBytes()[position + 2] |= parameterItem.getParameterNumber();
				getContentsBytes()[position + 3] = 0;
			}
		}		
	}

	private int opCode(Block block) {
		return block.getOpcode(block.getHardware(),block.getNumber());//TODO for softkey, such as clenckmemory
	}

	private void resolveParamItemForHW(ParameterItem param, int pos, Hardware hw){
		visitParameterItem(param,pos,hw);
	}
	
	@Override
	public void visitBarDisplayElement(BarDisplayElement barDisplayElement, Point p){
		int position = p.x;
		
		getContentsBytes()[position+0] = BAR_ID;
		getContentsBytes()[position+1] = barDisplayElement.getID();
		int[] bytes = getBarBytes(barDisplayElement.getID());//1,2
		bytes[0] = (barDisplayElement.getDirection()<<7) + barDisplayElement.getLength();
		bytes[0] &= 0xFF;
		
		ParameterItem refParamItem = barDisplayElement.getParameterItem();
		Block block = refParamItem.getParameter().getBlock();
		if(block instanceof UDFBlock){
			UDFBlock udf = (UDFBlock)block;
			ParameterItem item = ((UDFParameterItem)barDisplayElement.getParameterItem()).getRootSourceParameterItem();
			block = item.getParameter().getBlock();
			bytes[1] = (block.getNumber()-1+startProgramCount)&0xFF;
			bytes[2] = (byte)udf.getOpcode();
			bytes[3] = item.getParameterNumber() | (block.getNumber()-1+startProgramCount)>>2&0xC0;
		}else{
			bytes[1] = (block.getNumber()-1+startProgramCount)&0xFF;
			bytes[2] = block.getOpcode();
			bytes[3] = refParamItem.getParameterNumber() | (block.getNumber()-1+startProgramCount)>>2&0xC0;

		}

		// Min and max are stored low byte first, 16 bits each.
		bytes[4] = barDisplayElement.getMinValue()&0xFF;
		bytes[5] = (barDisplayElement.getMinValue()&0xFF00)>>8;
		bytes[6] = barDisplayElement.getMaxValue()&0xFF;
		bytes[7] = (barDisplayElement.getMaxValue()&0xFF00)>>8;
	}
	
	@Override
	public void visitAIDisplayElement(AIDisplayElement aIDisplayElement, Point p){
		 int position = p.x;
		//index 0 is the symbol
		getContentsBytes()[position + 0] = ANALOG_INPUT_ID;
		// Byte 2 is the block code of AI1 and byte 3 is the zero-based AI number, so AI3 stores
		// 0x0B, 2.
		getContentsBytes()[position + 1] = 0;
		getContentsBytes()[position + 2] = 0x0B;
		getContentsBytes()[position + 3] = aIDisplayElement.getAINumber()-1;//first block 0x0B=AI1
	}
	
	@Override
	public void visitDefaultDisplayElement(DefaultDisplayElement defaultDisplayElement, Point p){
		int position = p.x;
		
		// Plain text written over a cell must clear that cell's special-character flag, or the
		// byte would still be read as a special character.
		if(defaultDisplayElement.getWidth()==1){ //the init value is special character, but it could be replaced by user input
			setSpecialChar(position, false);				
		}
		//right now only support over-writing 
		String text = defaultDisplayElement.getUserObject().toString();
		// Only the first character is encoded, and the encoding must supply at least getWidth()
		// bytes.
		byte[] arr = MessageGlobalInfo.getCharsetEncoding(fCharacterSet,text.charAt(0));			
		if(arr != null){
			for(int i=0;i<defaultDisplayElement.getWidth();i++){
				getContentsBytes()[position + i] = arr[i]&0xFF;
			}
		}else{
			System.err.println("error, text info missing.");
		}
	}
	
	@Override
	public void visitSpecialCharacterDisplayElement(
			SpecialCharacterDisplayElement specialCharacterDisplayElement, Point p){
		int position = p.x;
		
		if(specialCharacterDisplayElement.getWidth()==1){
			int charValue = specialCharacterDisplayElement.getCharCode();
			setSpecialChar(position, true);
			// The cast applies before the mask, so char codes 0..255 keep their value.
			getContentsBytes()[position] = (byte)charValue&0xFF;
		}else{//double width: prefix followed by the char code
			int charValue = specialCharacterDisplayElement.getCharCode();
			getContentsBytes()[position]=SPECIAL_CHAR;
			getContentsBytes()[position+1]=charValue;
		}
	}
	
	@Override
	public void visitIONameDisplayElement(IONameDisplayElement iONameDisplayElement, Point p){
		int position = p.x;
		getContentsBytes()[position+0] = STATUS_NAME_IO_ID;
		getContentsBytes()[position+1] = iONameDisplayElement.getID();
		getContentsBytes()[position+2] = iONameDisplayElement.getType();
		// The number is stored zero-based and little-endian over bytes 3-4; the reader adds 1
		// back.
		getContentsBytes()[position+3] = (iONameDisplayElement.getNumber()-1)&0xFF;//get IONumber from 0
		getContentsBytes()[position+4] = (iONameDisplayElement.getNumber()-1)>>8;
		getContentsBytes()[position+5] = 0; //not used byte
		getContentsBytes()[position+6] = 0;
		getContentsBytes()[position+7] = 0;

		int[] bytes = getIONameBytes(iONameDisplayElement.getID());//1,2
		for(int i=0;i<2;i++){			
			int[] nameBytes =  iONameDisplayElement.getNameBytes(i);
			for(int j=0;j<nameBytes.length;j++){
				// Adding 256 and masking maps signed byte values to 0..255, e.g. -1 becomes 255.
				// Halves shorter than 8 bytes are padded with 0.
				bytes[i*8+j] = (nameBytes[j]+256)&0xFF;
			}
			for(int j = nameBytes.length;j<8; j++){
				bytes[i*8+j] = 0;//invalid value will be filled with '\0';
			}
		}
	}
	
	@Override
	public void visitScaleTimeDisplayElement(
			ScaleTimeDisplayElement scaleTimeDisplayElement, Point p){
		int position = p.x;
		getContentsBytes()[position+0] =SCALE_TIME_ID;
		getContentsBytes()[position+1] = scaleTimeDisplayElement.getTimeBase();
		Block block = scaleTimeDisplayElement.getParameterItem().getParameter().getBlock();
		UDFBlock udf=null;

		if(block instanceof UDFBlock){
			udf = (UDFBlock)block;
			ParameterItem item = ((UDFParameterItem)scaleTimeDisplayElement.getParameterItem()).getRootSourceParameterItem();
			block = item.getParameter().getBlock();
		}
		
		int blockNumber = block.getNumber()-1+startProgramCount;
		getContentsBytes()[position + 2] = Util.getLowByte(blockNumber);//Low Byte
		getContentsBytes()[position + 3] = Util.getHighByte(blockNumber);//High Byte
		if(udf==null){
			getContentsBytes()[position + 4] = scaleTimeDisplayElement.getParameterItem().getParameterNumber();
			getContentsBytes()[position + 5] = (byte)opCode(block);
		}else{
			//store param number and opcode into 4/5 byte
			ParameterItem item = ((UDFParameterItem)scaleTimeDisplayElement.getParameterItem()).getRootSourceParameterItem();
			getContentsBytes()[position + 4] = item.getParameterNumber();
			getContentsBytes()[position + 5] = (byte)udf.getOpcode();
		}
	}
	
	@Override
	public void visitSpecialDrawableDisplayElement(
			SpecialDrawableDisplayElement specialDrawableDisplayElement,
			Point p) {
		int position = p.x;
		int charValue = specialDrawableDisplayElement.getCharCode();
		if(specialDrawableDisplayElement.getWidth()==1){
			setSpecialChar(position, true);
			getContentsBytes()[position] = (byte)charValue&0xFF;
		}else{//double width: prefix followed by the char code
			getContentsBytes()[position] = DRAWABLE_ELEMENT;
			getContentsBytes()[position+1] = charValue;
		}
	}
	
	@Override
	public void visitNullDisplayElement(
			NullDisplayElement nullDisplayElement, Point p) {
		int position = p.x;
		getContentsBytes()[position]=(byte)0x00;//data end flag
	}

	@Override
	public void visitNullParameterItemDisplayElement(
			NullParameterItem nullParameterItem, Point p) {
		// nothing to do here.
	}

	@Override
	public int[] getUnicodeArray() {
		// Collects the text-like elements with their starting column, then builds a fixed 96-entry
		// array where the gaps between them stay spaces.
		List<MessageLineTextUTF8EncodingDTO> dtos = new ArrayList();
		
		int pos = 0;
		while (pos < getColumnSum()){
			final int index = pos;
			DisplayElement displayElement = getDisplayElement(pos);
			if (displayElement == null) {
				pos++;
				continue;
			}
			displayElement.accept(new DisplayElementVisitor() {
				public void visitParameterItem(ParameterItem parameterItem, Point p){
				}

				@Override
				public void visitBarDisplayElement(BarDisplayElement barDisplayElement, Point p) {
				}

				@Override
				public void visitAIDisplayElement(
						AIDisplayElement aIDisplayElement, Point p) {
				}

				@Override
				public void visitDefaultDisplayElement(
						DefaultDisplayElement defaultDisplayElement, Point p) {
					dtos.add(new MessageLineTextUTF8EncodingDTO(defaultDisplayElement, index));
				}

				@Override
				public void visitIONameDisplayElement(
						IONameDisplayElement iONameDisplayElement, Point p) {
					
				}

				@Override
				public void visitScaleTimeDisplayElement(
						ScaleTimeDisplayElement scaleTimeDisplayElement, Point p) {
					
				}

				@Override
				public void visitSpecialDrawableDisplayElement(
						SpecialDrawableDisplayElement specialDrawableDisplayElement,
						Point p) {
					dtos.add(new MessageLineTextUTF8EncodingDTO(specialDrawableDisplayElement, index));
				}

				@Override
				public void visitNullDisplayElement(
						NullDisplayElement nullDisplayElement, Point p) {
					
				}

				@Override
				public void visitSpecialCharacterDisplayElement(
						SpecialCharacterDisplayElement specialCharacterDisplayElement,
						Point p) {
					dtos.add(new MessageLineTextUTF8EncodingDTO(specialCharacterDisplayElement, index));
				}

				@Override
				public void visitNullParameterItemDisplayElement(
						NullParameterItem nullParameterItem, Point p) {
					
				}
			}, null);
			
			pos = (displayElement == null) ? pos + 1 : pos + displayElement.getWidth();
		}
		
		int[] res = new int[96];
		for(int i=0;i<res.length;i++) res[i] = 0x20;

		int validSum = 0;
		int copyfrom =0;
		//fill the unicode list for the DisplayElements and their length in RTF data which is stored message line and has the definitive length 96.
		int[] contentsBytes = new int[getContentsBytes().length];
		for (int i = 0; i < dtos.size(); i++) {
			MessageLineTextUTF8EncodingDTO dto = dtos.get(i);
			// Example: a DTO at column 5 with 3 codes and width 1, starting from copyfrom 0,
			// copies 5 gap entries, puts codes at 5..7, then copyfrom becomes 6 and validSum 8.
			int length = dto.getIndex() - copyfrom;
			// A line whose codes don't fit into 96 entries is reported as discarded, and the rest
			// stays spaces.
			if (validSum + length + dto.getCodes().length > res.length) {
				DownloadInfoManager.getInstance().addDiscardUnicodeMessage(fMessageParameter.getBlock().getNumberString(), fLineNumber);
				break;
			}
			
			System.arraycopy(contentsBytes, copyfrom, res, validSum, length);
			System.arraycopy(dto.getCodes(), 0, res, validSum + length, dto.getCodes().length);
			copyfrom = copyfrom + length + dto.getWidth();
			validSum = validSum + length + dto.getCodes().length;
		}
		
		for(int i=0;i<res.length;i++) if(res[i] == 0) res[i] = 0x20;
		
		return res;
	}
}
