/*
 * Allocates and checks values that message blocks must keep distinct: message numbers, priorities,
 * RTF text IDs, and bar-graph and I/O-name IDs inside RTF lines. It also converts all message
 * blocks between plain and RTF style or to a new charset. Each query rescans the wiring diagram
 * through getMessageBlocks, marks taken values in a boolean array sized by a limit, and returns
 * the lowest unmarked index. Besides the diagram, the only state is a lazily built map of ticker
 * display models, which getDisplayModel fills and clearRTFModels empties.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.dialog.comp.display.TickerDisplayModel;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.MessageLineRTF;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class MessageManager {
    /**
     * Source of the blocks, the hardware limits and the global message info; set only by the
     * public constructor.
     */
    private WiringDiagram fWiringDiagram;

    /**
     * Null until the first getDisplayModel call; keys come from getTickerKey, e.g. "3_1" for
     * message number 3 in slot 1.
     */
    private HashMap tickerModels;

    /**
     * Leaves fWiringDiagram null, so any method that reads the diagram fails on an instance made
     * this way; it only prints a warning.
     */
    private MessageManager() {
        System.out.println("Warnung: new MessageManager() enthält kein wiringDiagram");
    }

    public MessageManager(WiringDiagram wd) {
        setWiringDiagram(wd);
    }

    /** returns the lowest free message number, or -1 if none is available
    */
    public int getFreeMessageNumber() {
    	MessageBlock[] msgBlocks = getMessageBlocks();
        
        // Stored message numbers index this array directly, so they must be below the hardware
        // limit read with getMaxResource(12); a larger one throws ArrayIndexOutOfBoundsException.
        boolean[] used = new boolean[getWiringDiagram().getHardware().getMaxResource(12)];
        for (int i = 0; i < msgBlocks.length; i++) {
        	 int number= ((MessageParameter)msgBlocks[i].getParameter()).getMsgNumber();
            // Negative numbers mean a block has no number, as set by clearMessageNumber, so they
            // take no slot.
            if (number < 0){
            	continue;
            }
            // A duplicate is only reported; the number stays marked once.
            if (used[number]){
            	System.err.println("error, duplicated Message number (for uploading, it's OK)");
            }else{
            	used[number] = true;
            }
             
        }
        
        // E.g. numbers 0, 1 and 3 in use with a limit of 5 gives 2.
        for (int i = 0; i < used.length; i++) {
            if (!used[i]) {
                return i;
            }
        }

        System.err.println("Error MessageManager.getFreeMessageNumber(): Zu wenig Meldetextnummern verfügbar!");
        return -1;
    }
    
    /** returns a list of all freely available priorities
     */
    public Vector getFreePriorities() {
    	MessageBlock[] msgBlocks = getMessageBlocks();
    	
        // Priorities run from 0 to msgPrioCount-1 and each block marks its own; getPriority must
        // not return null.
        boolean[] used = new boolean[getNrOfPriority()];
        Vector result = new Vector();
                
        for (int i = 0; i < msgBlocks.length; i++) {
            used[((MessageParameter)msgBlocks[i].getParameter()).getPriority().intValue()] = true;
        }

        // E.g. with 4 priorities and 0 and 2 in use, the result is [1, 3].
        for (int i = 0; i < used.length; i++) {
            if (!used[i]) {
                result.add(new Integer(i));
            }
        }

        return result;
    }
    
    /** For RTF only. Returns the lowest free text ID, or -1 if all text IDs are used.
     */
    public int getFreeMessageTextID() {
    		// Text IDs have a fixed cap of 50 here, not a hardware property.
    		int maxCount= 50;
    		boolean[] used = new boolean[maxCount];
    		
    		MessageBlock[] msgBlocks = getMessageBlocks();
			for (int i=0;i<msgBlocks.length;i++){
				// Each block has two RTF slots, 0 and 1, the same charset slots that
				// transferToNewCharset accepts.
				for (int j=0;j<2;j++){
					MessageParameter.MessageText msgText= ((MessageParameter)msgBlocks[i].getParameter()).getMessageRTF(j);
					if (msgText!=null){
						int textID= msgText.getTextID();
						if (used[textID]){
							System.err.println("error, duplicated Text ID (for uploading, it's OK)");
						}else{
							used[textID]= true;
						}
					}
				}
			}
			
			int ret;
			// The empty loop stops at the first unmarked ID; e.g. IDs 0 and 1 in use give 2, and
			// if all 50 are marked ret reaches 50 and becomes -1.
			for (ret= 0; ret < maxCount && used[ret]; ret++){}
			if (ret== maxCount){
				ret= -1;
			}
			return ret;
	}
    
    /** For RTF only. Returns the number of RTF texts in use over all message blocks.
     */
    public int getUsedTextIDCount() {
    		// Counts filled slots, so a block with texts in both slots adds 2.
    		int ret=0;
    		MessageBlock[] msgBlocks = getMessageBlocks();
			for (int i=0;i<msgBlocks.length;i++){
				for (int j=0;j<2;j++){
					MessageParameter.MessageText msgText= ((MessageParameter)msgBlocks[i].getParameter()).getMessageRTF(j);
					if (msgText!=null){
						ret++;
					}
				}
			}
			return ret;
	}
    
    /**
     * <br></br>[Function]     	
     * get smallest free ID for special Ram
     * <br></br>[Parameter]	   type is the ID type to be checked.
     * <br></br>[Returnvalue]  the smallest free ID(from 0), or -1 if none is free
	 *
     */ 
	public int getFreeID(int type,Block block, Vector currentUsedIDs) {
		// The limit is 32 for bar IDs and 20 for I/O-name IDs.
		int maxCount= getMaxIDResource(type);
		boolean[] used = new boolean[maxCount];
		
		MessageBlock[] msgBlocks = getMessageBlocks();
		for (int i=0;i<msgBlocks.length;i++){
			// The block being edited is skipped so its stored IDs do not block themselves; the IDs
			// it holds now come in through currentUsedIDs.
			if (msgBlocks[i]==block){ //exclude the same block.
				continue;
			}
			
			for (int j=0;j<2;j++){
				MessageParameter.MessageText msgText= ((MessageParameter)msgBlocks[i].getParameter()).getMessageRTF(j);
				if (msgText!=null){
					MessageLineRTF[] lines= msgText.getMessageLineRTF();
					for (int k=0;k<lines.length;k++){
						// The IDs are the Integer keys of the line's bar-graph or I/O-name map.
						Object[] IDs= getIdArray(lines[k],type);
						for (int p=0;p<IDs.length;p++){
							used[((Integer)IDs[p]).intValue()]= true; 
						}
					}
				}
			}
		}
		
		// Each entry must be an Integer below maxCount, or the cast or the index fails.
		for (int i=0;i<currentUsedIDs.size();i++){
			used[((Integer)currentUsedIDs.elementAt(i)).intValue()]= true;
		}
		
		int ret;
		// E.g. bar IDs 0 and 2 used by other blocks and currentUsedIDs [1] give 3.
		for (ret= 0; ret < maxCount && used[ret]; ret++){}
		if (ret== maxCount){
			ret= -1;
		}
		return ret;
	}



	private int getMaxIDResource(int type) {
		if (type== MessageLineRTF.BAR_ID){
			return 32;
		}else if (type== MessageLineRTF.STATUS_NAME_IO_ID){
			return 20;
		}
		return 0;
	}
	
	private Object[] getIdArray(MessageLineRTF line, int type){
		if (type== MessageLineRTF.BAR_ID){
			return line.getBarGraphMap().keySet().toArray();
		}else if (type== MessageLineRTF.STATUS_NAME_IO_ID){
			return line.getIONameMap().keySet().toArray();
		}else {
			return null;
		}
	}

    /** return nr of priorities.
    */
    private int getNrOfPriority() {
        return fWiringDiagram.getHardware().getIntProperty("msgPrioCount");
    }

    /**
     * Lowest unused priority; when all are taken it prints an error and returns 0, which is then a
     * priority already in use.
     */
    public Integer getFreePriority() {
    	MessageBlock[] msgBlocks = getMessageBlocks();
        
        boolean[] used = new boolean[getNrOfPriority()];
        for (int i = 0; i < msgBlocks.length; i++) {
            used[((MessageParameter)msgBlocks[i].getParameter()).getPriority().intValue()] = true;
            
         }

        for (int i = 0; i < used.length; i++) {
            if (!used[i]) {
                return new Integer(i);
            }
        }

        System.out.println("Error MessageManager.getFreePriority(): Zu wenig Prioritäten verfügbar!");
        return new Integer(0);
    }

    public MessageBlock[] getMessageBlocks() {
        // Keeps the diagram's enumeration order, and setFreeMessageNumber numbers the blocks in
        // this order.
        Enumeration blocks = getWiringDiagram().getBlocks().elements();
        Vector msgBlocks = new Vector();
        while (blocks.hasMoreElements()) {
            Block block = (Block)blocks.nextElement();
            if (block instanceof MessageBlock) {
                msgBlocks.add(block);
            }
        }
        return (MessageBlock[]) msgBlocks.toArray(new MessageBlock[msgBlocks.size()]);
    }

    /** return the Message Blocks which need to be output.
     * Blocks contained in the open blocks of the wiring diagram are screened out.
    */
    public MessageBlock[] getMessageBlocksToOutput() {
    	// Blocks found in the diagram's open-block list are left out; the test uses
    	// Vector.contains.
    	Vector allOpenBlocks= getWiringDiagram().getOpenBlocks();
        MessageBlock[] msgBlocks = getMessageBlocks();
        Vector result= new Vector(5);
        
        for (int i=0;i<msgBlocks.length;i++){
        	if (!allOpenBlocks.contains(msgBlocks[i]))
        		result.add(msgBlocks[i]);
        }
        
        return (MessageBlock[]) result.toArray(new MessageBlock[result.size()]);
    }

    public WiringDiagram getWiringDiagram() {
        return fWiringDiagram;
    }

    public boolean isPriorityUsed(Integer testPrio) {
    	MessageBlock[] msgBlocks = getMessageBlocks();

        boolean[] used = new boolean[getNrOfPriority()];
        for (int i = 0; i < msgBlocks.length; i++) {
            used[((MessageParameter)msgBlocks[i].getParameter()).getPriority().intValue()] = true;
         }

        // testPrio must be between 0 and the priority count minus one, or indexing throws.
        return used[testPrio.intValue()];
    }


    public boolean isMsgNumberValid(Integer msgNumber) {
    	int maxMessageCount= getWiringDiagram().getHardware().getMaxResource(12);
        // Range check before indexing; e.g. with a limit of 64, both 64 and -1 are rejected.
        if (msgNumber.intValue()>=maxMessageCount
               || msgNumber.intValue()<=-1)
            return false;

        // No block is excluded, so the number a block already holds counts as taken even when that
        // same block asks.
        MessageBlock[] msgBlocks = getMessageBlocks();
        boolean[] used = new boolean[maxMessageCount];
        for (int i = 0; i < msgBlocks.length; i++) {
            int number = ((MessageParameter)msgBlocks[i].getParameter()).getMsgNumber();
            if (number >= 0)
                used[number] = true;
        }
        return !used[msgNumber.intValue()];
    }


    private void setWiringDiagram(WiringDiagram newWiringDiagram) {
        fWiringDiagram = newWiringDiagram;
    }

    @Override
    public String toString() {
        return super.toString();
    }
    
    /**
     * Fires a parameter-set event only for blocks where messageLinesCleared found a cleared line,
     * so listeners learn of those changes.
     */
    public void verifyMessageLineParameterReferences() {
		MessageParameter messageParameter = null;
		boolean messageLineCleared = false;
		Block[] messageBlocks = getMessageBlocks();
		for (int i = 0; i < messageBlocks.length; i++) {
			messageParameter = (MessageParameter)messageBlocks[i].getParameter();
			messageLineCleared = messageLinesCleared(messageParameter);
			if (messageLineCleared) 
				messageParameter.fireParameterSetEvent();
		}
	}

	private boolean messageLinesCleared(MessageParameter param) {
		MessageLine[] messageLines;
		MessageLineRTF[] messageLinesRTF;
		boolean messageLineCleared = false;
		// The global RTF mode decides which lines are checked: the plain MessageLine array, or the
		// lines of both RTF slots.
		if (!isRTFMessage()) {
			messageLines = param.getMessage();
			// The loop does not stop at the first true, so messageLineCleared() is called on every
			// line.
			for (int i = 0; i < messageLines.length; i++)
				if (messageLines[i].messageLineCleared())
					messageLineCleared = true;
		} else { //RTF style message
			for (int index=0;index<2;index++){
				if (param.getMessageRTF(index)!=null){
					messageLinesRTF= param.getMessageRTF(index).getMessageLineRTF();
					for (int i = 0; i < messageLinesRTF.length; i++)
							if (messageLinesRTF[i].messageLineCleared())
								messageLineCleared = true;
				}
			}
		}
	
		return messageLineCleared;
	}
	
	public boolean isRTFMessage(){
		// The mode comes from the global info flag; if the hardware lacks "supportAsiaLanguage"
		// only a warning is printed and the flag is still returned.
		boolean ret= fWiringDiagram.getMessageGlobalInfo().isFUseNewFeature();
		if (ret && !fWiringDiagram.getHardware().supports("supportAsiaLanguage")){
			System.err.println("Conliction in RTF new feature setting.");
		}
		return ret;
	}

	
	public boolean transferToRTF() {
		MessageParameter messageParameter = null;
		boolean ret= true;
		Block[] messageBlocks = getMessageBlocks();
		int i= 0;
		for (i = 0; i < messageBlocks.length; i++) {
			messageParameter = (MessageParameter)messageBlocks[i].getParameter();
			// On the first failure the block number is printed and the loop breaks, so i counts
			// the blocks converted before it; e.g. with 5 blocks and the third failing, 2 is
			// logged.
			ret &= messageParameter.syncPlainToRTFStyle();
			if (!ret){
				System.out.println(messageParameter.getBlock().getNumberString());
				break;
			}
		}
		Log.println(i+" "+Language.getString("dialog.parameter.message.transferToRTF", " Message blocks transferred to RTF style."));
		return ret; 
	}
	
	public boolean transferToPlain() {
		MessageParameter messageParameter = null;
		boolean ret= true;
		Block[] messageBlocks = getMessageBlocks();
		int i= 0;
		for (i = 0; i < messageBlocks.length; i++) {
			messageParameter = (MessageParameter)messageBlocks[i].getParameter();
			// Same stop-on-failure rule as transferToRTF, in the other direction.
			ret &= messageParameter.syncRTFToPlainStyle();
			if (!ret){
				System.out.println(messageParameter.getBlock().getNumberString());
				break;
			}
		}
		Log.println(i+" "+Language.getString("dialog.parameter.message.transferToNonRTF", " Message blocks transferred to plain style."));
		return ret; 
	}
	
	public boolean transferToNewCharset(int charSetID, int newCharSet){
		// charSetID must be slot 0 or 1, and newCharSet must have a name in MessageGlobalInfo.
		if ((charSetID<0 || charSetID>= 2)|| MessageGlobalInfo.getCharSetName(newCharSet)== null){
			System.err.println("MessageManager.transferToNewCharset(), invalid parameter.");
			return false;
		}
		MessageParameter messageParameter = null;
		MessageBlock[] msgBlocks = getMessageBlocks();
		
		for (int i=0;i<msgBlocks.length;i++){
			messageParameter= (MessageParameter)msgBlocks[i].getParameter();
			MessageParameter.MessageText text= messageParameter.getMessageRTF(charSetID);
			if (text!=null){
				int textID= text.getTextID();
				int showDest= text.getShowDest();
				
				// The slot gets a new MessageText in the new charset; this code carries over only
				// the text ID and the show destination.
				MessageParameter.MessageText newText= new MessageParameter.MessageText(textID, newCharSet, messageParameter);
				newText.setShowDest(showDest);
				messageParameter.setMessageRTF(newText, charSetID);
			}
		}
		// The global charset selection for the slot changes only after every block has been
		// updated.
		fWiringDiagram.getMessageGlobalInfo().setSelectedCharSets(newCharSet,charSetID);
		return true;
	}

	public boolean isTextExisted(int charsetID) {
		boolean ret=false;
		MessageBlock[] msgBlocks = getMessageBlocks();
		for (int i=0;i<msgBlocks.length;i++){
			// charsetID % 2 maps the argument onto a slot, e.g. 3 to slot 1; the search stops at
			// the first block that has a text there.
			if (((MessageParameter)msgBlocks[i].getParameter()).getMessageRTF(charsetID % 2)!=null){
				ret= true;
				break;
			}
		}
		return ret;
	}

	/** Get the special merker status value: 1 or 0, or -1 if the merker is not found.
	 */
	public int  getSpecialMarkerValue(int number) {
		// The block is found by number via getMarkerWithLeftConnected; null gives -1, otherwise
		// its binary value gives 1 or 0.
		Block block= getMarkerWithLeftConnected(number);
		if (block!= null){
			return block.getBinaryValue()? 1:0;
		}else{
			return -1;
		}
	}

	private Block getMarkerWithLeftConnected(int blockNumber) {
		Block block= fWiringDiagram.getBlockByNumberExt(
	                    10, blockNumber);
		
		return block;
	}

	/**
	 * Renumbers blocks 0, 1, 2, ... in getMessageBlocks order, overwriting earlier numbers and
	 * duplicates.
	 */
	public void setFreeMessageNumber() {
		MessageBlock[] msgBlocks = getMessageBlocks();
        
        boolean[] used = new boolean[getWiringDiagram().getHardware().getMaxResource(12)];
        for (int i = 0; i < msgBlocks.length; i++) {
        	 ((MessageParameter)msgBlocks[i].getParameter()).setMsgNumber(i);             
        	 used[i] = true;         	 
        }
		
	}

	/**
	 * Sets -1, which getFreeMessageNumber and isMsgNumberValid treat as having no number.
	 */
	public void clearMessageNumber() {
		MessageBlock[] msgBlocks = getMessageBlocks();
		for (int i = 0; i < msgBlocks.length; i++) {
       	 ((MessageParameter)msgBlocks[i].getParameter()).setMsgNumber(-1);             
       }
	}

	//--------------------------------------------------------------------------------------------
	// Relate to display model of RTF text.
	//
	public void clearRTFModels(){
		// Runs only if models were created; each filled slot's model is detached from its
		// parameter before the map is dropped.
		if (tickerModels!= null){
			MessageBlock[] msgBlocks = getMessageBlocks();
			for (int i = 0; i < msgBlocks.length; i++) {
				MessageParameter msgParam= ((MessageParameter)msgBlocks[i].getParameter());
				MessageParameter.MessageText[] texts= msgParam.getMessageRTFs();
				for (int j=0;j<texts.length;j++){
					if (msgParam.getMessageRTF(j)!=null){
						// getDisplayModel creates and registers a model that is missing from the
						// map, so one may be built here only to be removed.
						TickerDisplayModel model= getDisplayModel(msgParam, j);
						model.removeAsParameterSetListener(msgParam);
					}
				}
			}
			tickerModels.clear();
			tickerModels= null;
		}
	}

	
	public TickerDisplayModel getDisplayModel(MessageParameter msgParam, int charset){
		if (tickerModels==null){
			tickerModels= new HashMap();
		}
		TickerDisplayModel ret= (TickerDisplayModel)tickerModels.get(getTickerKey(msgParam, charset));
		if (ret== null){
			// A new model is registered as parameter-set listener once, when it is created and
			// cached.
			ret= new TickerDisplayModel(msgParam, charset);
			tickerModels.put(getTickerKey(msgParam, charset), ret);
			ret.addAsParameterSetListener(msgParam);
		}
		return ret;
	}


	private String getTickerKey(MessageParameter msgParam, int charset) {
		// The key depends on the message number, so after renumbering, lookups miss the cached
		// model and create another; blocks sharing a number share one model per slot.
		return msgParam.getMsgNumber()+ "_" + charset;
	}

}
