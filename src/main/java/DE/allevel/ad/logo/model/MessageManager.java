/*
 * Answers questions about the message blocks of one wiring diagram: which message numbers,
 * priorities, text IDs, bar IDs and IO-name IDs are still free, whether a given hardware can hold
 * the messages, and bulk conversion of every message between plain, RTF, line-count and
 * character-set forms. Each query rebuilds its view from scratch through getMessageBlocks, which
 * filters the diagram's blocks. It then marks used slots in a boolean array or vector and returns
 * the lowest free index, or -1. Text-ID lookups also renumber blocks whose IDs collide. Ticker
 * display models are cached per message, charset and destination, and stay registered as parameter
 * listeners until clearRTFModels removes them.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.IONameDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.ScaleTimeDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.SpecialDrawableDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.TickerDisplayModel;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.udf.UDFParameterItem;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
  This class synchronizes and manages the parameters of message blocks.
  Msgnumber, prio, and text.
*/

public class MessageManager
{
    /**
     * Diagram whose blocks every query scans; the public constructor sets it once.
     */
    private WiringDiagram fWiringDiagram; // for which wiring
    /**
     * Lazily created cache of ticker models keyed by getTickerKey; it is null until the first
     * getDisplayModel call and again after clearRTFModels.
     */
    private HashMap tickerModels;

    // don't allow standard constructor
    private MessageManager() {}

    public MessageManager(WiringDiagram wd)
    {
	setWiringDiagram(wd);
    }

    /**
     * Marks each block's message number in an array sized by the hardware's message resource limit
     * and returns the lowest unmarked number, or -1 when all are taken; e.g. numbers 0, 1 and 3 in
     * use gives 2. A duplicate number is only reported, not corrected, and every stored number
     * must lie within 0..limit-1 for the indexing to work.
     */
    public synchronized int getFreeMessageNumber()
    {
	MessageBlock[] msgBlocks = getMessageBlocks();

	boolean used[] = new boolean[getWiringDiagram().getHardware().getMaxResource(LogoConstants.RES_MESSAGE)];

	for(int i=0;i<msgBlocks.length;i++)
	{
	    int number = ((MessageParameter)msgBlocks[i].getParameter()).getMsgNumber();
	    if ( used[ number ] == true )
		System.err.println("error, duplicated Message number" + number);
	    used[ number ] = true;
	}

	for(int i=0;i<used.length;i++)
	{
	    if (!used[i])
	    {
		return i;
	    }
	}
	System.err.println("Error MessageManager.getFreeMessageNumber(): Zu wenig Meldetextnummern verfügbar!");
	return -1;
    }

    /**
     * Uses the same marking as getFreePriority but collects every unused priority in ascending
     * order instead of the first; e.g. with 4 priorities and 0 and 2 in use, the result is [1, 3].
     * Each stored priority must be below msgPrioCount.
     */
    public Vector getFreePriorities()
    {
	MessageBlock[] msgBlocks = getMessageBlocks();
	boolean used[] = new boolean[ getNrOfPriority() ];
	Vector result = new Vector();

	for(int i = 0; i < msgBlocks.length; i++)
	{
	    used[ ((MessageParameter)msgBlocks[i].getParameter()).getPriority().intValue() ] = true;
	}
	for (int i=0; i < used.length; i++)
	{
	    if (!used[i])
		result.add(new Integer(i));
	}
	return result;
    }

    /**
     * Text IDs run from 0 to 49, and each block holds up to two texts (index 0 and 1). A block
     * whose text has ID -1 or an ID already marked is queued for renumbering. After
     * doReassignTextID gives the queued blocks the lowest free IDs, the lowest ID still free is
     * returned, or -1. E.g. block A with texts 0 and 1 and block B with texts 1 and 2: B clashes
     * on its first text, so used stays {0,1}, B is renumbered to 2 and 3, and the result is 4.
     */
    public synchronized int getFreeMessageTextID()
    {
	int maxCount=50;
	boolean[] used = new boolean[maxCount];
	boolean needDoReassign=false;
	Vector<MessageBlock> needReassignBlock=new Vector<MessageBlock>(0);
	MessageBlock[] msgBlocks = getMessageBlocks();
	for(MessageBlock block:msgBlocks)
	{
	    for(int j=0;j<2;j++)
	    {
		MessageParameter.MessageText msgText=((MessageParameter)block.getParameter()).getMessageRTF(j);
		if (msgText != null)
		{
		    int textID = msgText.getTextID();
		    // -1 means no ID has been assigned yet; it is tested first so that used[-1] is never
		    // read.
		    if ( (textID == -1) || (used[ textID ] == true) )
		    {
			// When the clash is in the second text, the first text's ID was already marked for
			// this block, so it is released again and both texts get new IDs together.
			if(j==1) //second text
			{
			    MessageParameter.MessageText firstText= ((MessageParameter)block.getParameter()).getMessageRTF(0);
			    if(firstText!=null) //to include "textID=-1" case, so set free the first id
			    {
				used[firstText.getTextID()]=false;
			    }
			}
			System.err.println("duplicated text id"+textID+", try to recover");
			needDoReassign=true;
			// Stops scanning this block, so its remaining text stays unmarked and is renumbered
			// together with the clashing one.
			break;
		    }
		    used[textID] = true;
		}
	    }

	    if(needDoReassign)
	    {
		needReassignBlock.add(block);
		needDoReassign=false;
	    }
	}

	if(needReassignBlock.size()>0)
	{
	    // Reassignment writes the new IDs into the texts and marks them in used, so the search
	    // below skips them.
	    doReassignTextID(needReassignBlock, used);
	}

	for(int i=0;i<maxCount;i++)
	{
	    if (used[i] == false)
	    {
		return i;
	    }
	}
	return -1;
    }
    /**
     * Works like getFreeMessageTextID, including the renumbering of clashing blocks, except that
     * reservedID is never returned; e.g. with IDs 0 and 1 in use and reservedID 2, the result is
     * 3.
     */
    public synchronized int getFreeMessageTextIDExcept(int reservedID)
    {
	int maxCount=50;
	boolean[] used = new boolean[maxCount];
	boolean needDoReassign=false;
	Vector<MessageBlock> needReassignBlock=new Vector<MessageBlock>(0);
	MessageBlock[] msgBlocks = getMessageBlocks();
	for(MessageBlock block:msgBlocks)
	{
	    for (int j=0;j<2;j++)
	    {
		MessageParameter.MessageText msgText=((MessageParameter)block.getParameter()).getMessageRTF(j);
		if (msgText != null)
		{
		    int textID = msgText.getTextID();
		    if ( (textID == -1) || (used[ textID ] == true) )
		    {
			if(j==1) //second text
			{
			    MessageParameter.MessageText firstText= ((MessageParameter)block.getParameter()).getMessageRTF(0);
			    if(firstText!=null) //to include "textID=-1" case, so set free the first id
			    {
				used[firstText.getTextID()]=false;
			    }
			}
			System.err.println("duplicated text id"+textID+", try to recover");
			needDoReassign=true;
			break;
		    }
		    used[textID] = true;
		}
	    }

	    if(needDoReassign)
	    {
		needReassignBlock.add(block);
		needDoReassign=false;
	    }
	}

	if(needReassignBlock.size()>0)
	{
	    doReassignTextID(needReassignBlock, used);
	}

	for(int i=0;i<maxCount;i++)
	{
	    if (used[i] == false && i != reservedID)
	    {
		return i;
	    }
	}
	return -1;
    }
    /**
     * Visits each queued block's first and then second text and gives each present text the lowest
     * ID not yet marked, marking it at once so no two texts get the same ID; if all 50 IDs are
     * taken, the text keeps its old ID.
     */
    private void doReassignTextID(Vector<MessageBlock> needReassignBlock, boolean[] used)
    {
	for(MessageBlock block: needReassignBlock)
	{
	    for(int j=0;j<2;j++)
	    {
		MessageParameter.MessageText msgText=((MessageParameter)block.getParameter()).getMessageRTF(j);
		if(msgText!=null)
		{
		    for(int k=0;k<50;k++)
		    {
			if(used[k]==false)
			{
			    msgText.setTextID(k);
			    used[k]=true;
			    break;
			}
		    }
		}
	    }
	}
    }
    /**
     * Counts the texts present across all message blocks, at most two per block; it counts texts,
     * not distinct IDs.
     */
    public int getUsedTextIDCount()
    {
        int ret=0;
        MessageBlock[] msgBlocks = getMessageBlocks();
        for (int i=0;i<msgBlocks.length;i++)
        {
            for (int j=0;j<2;j++)
            {
                MessageParameter.MessageText msgText=((MessageParameter)msgBlocks[i].getParameter()).getMessageRTF(j);
                if (msgText != null)
                {
                    ret++;
                }
            }
        }
        return ret;
    }
    /**
     * Collects the bar IDs or IO-name IDs (chosen by type) used in every line of every text of all
     * other message blocks, adds the IDs the caller's block already uses, and returns the lowest
     * ID from 0 up to getMaxIDResource(type) that is not among them, or -1. E.g. for BAR_ID with
     * 0, 1 and 2 used elsewhere and 3 in currentUsedIDs, the result is 4.
     */
    public int getFreeID(int type,Block block,Vector currentUsedIDs)
    {
	Vector<Integer> usedID=new Vector<Integer>();

	MessageBlock[] msgBlocks = getMessageBlocks();
	for (int i=0;i<msgBlocks.length;i++)
	{
	    // Skips the edited block by reference identity so its stored IDs don't count; its current
	    // IDs come in through currentUsedIDs instead.
	    if(msgBlocks[i]!=block) //except current editing block
	    {
		for (int j=0;j<2;j++)
		{
		    MessageParameter.MessageText msgText=((MessageParameter)msgBlocks[i].getParameter()).getMessageRTF(j);
		    if (msgText != null)
		    {
			MessageLineRTF[] lines=msgText.getMessageLineRTF();
			for (int k=0;k<lines.length;k++)
			{
			    Object[] IDs=getIdArray(lines[k],type);
			    for(int p=0;p<IDs.length;p++)
			    {
				usedID.add(((Integer)IDs[p]).intValue());
			    }
			}
		    }
		}
	    }
	}
		//include current already used name id
	for (int i=0;i<currentUsedIDs.size();i++)
	{
	    // Each element is cast to Integer, so currentUsedIDs must hold only Integers.
	    usedID.add(((Integer)currentUsedIDs.elementAt(i)).intValue());
	}

	int ret=0;
	int maxCount=getMaxIDResource(type);
	for (;ret<maxCount;ret++)
	{
	    // usedID holds boxed Integers, so contains compares by value.
	    if(usedID.contains(ret)==false)
		break;
	}
	if(ret==maxCount)
	    ret=-1;
	return ret;
    }

    /**
     * Bar IDs are capped at 32 and IO-name IDs at the hardware's total IO-status item limit; any
     * other type gives 0.
     */
    public int getMaxIDResource(int type)
    {
	if(type==MessageLineRTF.BAR_ID)
	    return 32;
	else if (type==MessageLineRTF.STATUS_NAME_IO_ID)
	    return fWiringDiagram.getHardware().getIntProperty("RTFMaxIOStatusItemTotal");

	return 0;
    }

    /**
     * The keys of the line's bar-graph map or IO-name map are the IDs that line uses; any other
     * type yields null.
     */
    private Object[] getIdArray(MessageLineRTF line,int type)
    {
	if(type==MessageLineRTF.BAR_ID)
	    return line.getBarGraphMap().keySet().toArray();
	else if(type==MessageLineRTF.STATUS_NAME_IO_ID)
	    return line.getIONameMap().keySet().toArray();
	return null;
    }

    /**
     * Priorities run from 0 to this hardware property minus one; it sizes every priority table
     * here.
     */
    private int getNrOfPriority()
    {
	return fWiringDiagram.getHardware().getIntProperty("msgPrioCount");
    }

    /**
      Returns a free priority

        @return free priority, otherwise -1
    */
    public synchronized Integer getFreePriority()
    {
	// Returns the lowest priority no block holds, boxed; each stored priority must be below
	// getNrOfPriority for the array index to be valid.
	MessageBlock[] msgBlocks = getMessageBlocks();
	boolean used[] = new boolean[ getNrOfPriority() ];

	for(int i = 0; i < msgBlocks.length; i++)
	{
	    used[ ((MessageParameter)msgBlocks[i].getParameter()).getPriority().intValue() ] = true;
	}
	for (int i=0; i < used.length; i++)
	{
	    if (!used[i])
		return new Integer(i);
	}
	System.out.println("Error MessageManager.getFreePriority(): Zu wenig Prioritäten verfügbar!");
	return new Integer(-1);
    }

    /**
      Gets all messageblocks in this wiring diagram

      @return all messageblocks in this wiring diagram
    */
    public MessageBlock[] getMessageBlocks()
    {
	// Keeps the diagram's block order, so setFreeMessageNumber and every index-based result below
	// follow that order.
	Enumeration records   = getWiringDiagram().getBlocks().elements();
	Vector      msgBlocks = new Vector();

	while( records.hasMoreElements() )
	{
	    Block rec = (Block)records.nextElement();
	    if (rec instanceof MessageBlock)
	    {
		msgBlocks.add(rec);
	    }
	}

	// cast Vector into MessageBlock Array
	return (MessageBlock[]) msgBlocks.toArray(new MessageBlock[msgBlocks.size()]);
    }
    
    /**
     * Returns the message blocks that are not among the open blocks of the wiring diagram.
     * @return message blocks that are not open blocks
     */
    public MessageBlock[] getMessageBlocksToOutput()
    {
        Vector allOpenBlocks = getWiringDiagram().getOpenBlocks();
        MessageBlock[] msgBlocks = getMessageBlocks();
        final int initialCapacity = 5;
        Vector result = new Vector(initialCapacity);
        for(int i=0; i<msgBlocks.length; i++)
        {
            // Vector.contains compares with equals, so a block is excluded when the open-block
            // list holds an equal entry.
            if(!allOpenBlocks.contains(msgBlocks[i]))
                result.add(msgBlocks[i]);
        }
        return (MessageBlock[]) result.toArray(new MessageBlock[result.size()]);
    }

    /**
      Returns the reference on the current wiring diagram

      @return current wiring diagram
    */
    public WiringDiagram getWiringDiagram()
    {
	return fWiringDiagram;
    }

    /**
      Checks if a priority is already used in a wiring diagram

      @param testPrio priority for test
      @return yes/no
    */
    public boolean isPriorityUsed(Integer testPrio)
    {
	MessageBlock[] msgBlocks = getMessageBlocks();
	// Rebuilds the used-priority table on every call; testPrio must lie within 0..msgPrioCount-1.
	boolean used[] = new boolean[ getNrOfPriority() ];

	for(int i = 0; i < msgBlocks.length; i++)
	{
	    used[ ((MessageParameter)msgBlocks[i].getParameter()).getPriority().intValue() ] = true;
	}
	return used[ testPrio.intValue() ];
    }

    /**
      Checks if a given message number is valid

      @param msgNumber number for test
      @return yes/no
    */
    public boolean isMsgNumberValid(Integer msgNumber)
    {
	// Valid means inside 0..limit-1 and not held by any message block, so a block's own current
	// number counts as taken; e.g. with a limit of 50, both 50 and -1 are rejected before any
	// block is scanned.
	int maxMessageCount = getWiringDiagram().getHardware().getMaxResource(LogoConstants.RES_MESSAGE);

	// not negative, less than max count
	if(( msgNumber.intValue() >= maxMessageCount ) || ( msgNumber.intValue() < 0 ) )
	    return false;

	MessageBlock[] msgBlocks = getMessageBlocks();

	boolean used[] = new boolean[maxMessageCount];

	for(int i=0;i<msgBlocks.length;i++)
	{
	    used[ ((MessageParameter)msgBlocks[i].getParameter()).getMsgNumber() ] = true;
	}

	return !used[ msgNumber.intValue() ];
    }

    private void setWiringDiagram(WiringDiagram newWiringDiagram)
    {
	fWiringDiagram = newWiringDiagram;
    }

    /**
      Gets the description of the object

    @return description of the object
    */
    @Override
    public String toString()
    {
	return super.toString();
    }

// clear if some message component no longer exist
    /**
      Checks all message blocks for references to
      message components which are already deleted
    */
    public void verifyMessageLineParameterReferences(boolean... isPasting)
    {
        // For each message block, lets its lines drop references to deleted components and fires a
        // parameter-set event only for blocks where some line reported a change, so listeners are
        // notified once per changed block.
        MessageParameter messageParameter = null;
        Block[] messageBlocks = getMessageBlocks();
        for (int i = 0; i < messageBlocks.length; i++) {
            boolean messageLineCleared = false;
            messageParameter = (MessageParameter) messageBlocks[i].getParameter();
            messageLineCleared = messageLinesCleared(messageParameter, isPasting);
            if (messageLineCleared)
                messageParameter.fireParameterSetEvent();
        }
    }

    /**
     * Generation 1 checks the plain lines; later generations check every line of both RTF texts
     * and pass isPasting through. The loop does not stop at the first change, so every line gets
     * its own call.
     */
    private boolean messageLinesCleared(MessageParameter param, boolean... isPasting)
    {
        boolean messageLineCleared = false;

        int generation = getMessageGeneration();
        if (generation == 1)
        {
            MessageLine[] messageLines = param.getMessage(); //plain txt
            for (int i = 0; i < messageLines.length; i++) {
                if (messageLines[i].messageLineCleared())
                    messageLineCleared = true;
            }
        }
        else
        {
            for (int index=0; index<2; ++index)
            {
                if(param.getMessageRTF(index)!=null)
                {
                    MessageLineRTF[] messageLines = param.getMessageRTF(index).getMessageLineRTF();
                    for (int i = 0; i < messageLines.length; i++) {
                        if (messageLines[i].messageLineCleared(isPasting))
                            messageLineCleared = true;
                    }
                }
            }
        }
        return messageLineCleared;
    }
    /**
     * Returns 1 when the global info's new-feature flag is off; otherwise it returns 3 if either
     * the global info or the hardware uses 6 lines, and 2 if neither does. E.g. flag on, global
     * setting 4 and hardware 6 gives 3.
     */
    public int getMessageGeneration()
    {
        /**
         * generatation 3: 6 lines
         * generation 2: RTF, not 6 lines
         * generation 1: plain
         */
        boolean ret=fWiringDiagram.getMessageGlobalInfo().isFUseNewFeature();
        if(ret)
        {
            int LineNr=fWiringDiagram.getHardware().getLineSetting();

            if(fWiringDiagram.getMessageGlobalInfo().getLineSetting()==6 || LineNr==6)
                return 3;
            else
                return 2;
        }
        return 1;
    }

    /**
    * Convert contents of all message blocks from plaint text to RTF.
    *
    * @param newCharSet - the character set of new generated RTF text
    */
    public void transferToRTF(int newCharSet)
    {
        MessageParameter messageParameter = null;
        boolean ret = true;
        Block[] messageBlocks = getMessageBlocks();
        int i;
        for (i = 0; i < messageBlocks.length; i++) {
            messageParameter = (MessageParameter) messageBlocks[i].getParameter();
            ret &= messageParameter.syncPlainToRTFStyle(newCharSet);
            if (!ret)
                System.err.println(messageParameter.getBlock().getNumberString());
        }
        // After the loop i equals the number of blocks, so 7 blocks log a line starting with "7".
        Log.println("" + i + " " +
                    Language.getString("dialog.parameter.message.transferToRTF"," Message blocks transferred to RTF style."));
    }

//to plain text
    public void transferToPlain()
    {
        // Converts each block back to plain style and logs the block count.
        MessageParameter messageParameter = null;
        Block[] messageBlocks = getMessageBlocks();
        for (int i = 0; i < messageBlocks.length; i++) {
            messageParameter = (MessageParameter) messageBlocks[i].getParameter();
            messageParameter.syncRTFToPlainStyle();
        }
        Log.println("" + messageBlocks.length + " " +
                    Language.getString("dialog.parameter.message.transferToNonRTF"," Message blocks transferred to plain style."));
    }

    /**
     * Convert between 4 lines and 6 lines version in RTF mode
     *
     */
    public void transferBetween6And4Lines()
    {
        // Each block switches its own line layout, and the log reports how many blocks were
        // processed.
        MessageParameter messageParameter = null;
        Block[] messageBlocks = getMessageBlocks();
        for (int i = 0; i < messageBlocks.length; i++) {
            messageParameter = (MessageParameter) messageBlocks[i].getParameter();
            messageParameter.syncBtw6And4Lines();
        }
        Log.println("" + messageBlocks.length + " " +
                    Language.getString("dialog.parameter.message.transferLine","Message blocks lines transferred."));
    }

//transfer content to a new character set
    /**
     * Transfers contents of given MessageLineRTF character set to a new one
     *
     * @param charSetID - source charset id, Text1IndexIn_CurrentCharset_variable=0|Text2IndexIn_CurrentCharset_variable=1
     * @param newCharSet - destination charset
     * @return boolean
     */
    public boolean transferContentsToCharset(int charSetID, int newCharSet)
    {
        // Rejects a text index other than 0 or 1, or a charset with no known name, before any
        // block is touched.
        if ( charSetID<0 || charSetID>=2 || MessageGlobalInfo.getCharSetName(newCharSet)==null)
        {
            System.err.println("MessageManager.transferToNewCharset(), invalid parameter.");
            return false;
        }

        MessageParameter messageParameter;
        MessageBlock[] msgBlocks = getMessageBlocks();

        for(int i = 0; i < msgBlocks.length; i++)
        {
            messageParameter = (MessageParameter)msgBlocks[i].getParameter();
            // Blocks that have no text at this index are skipped.
            if(messageParameter.getMessageRTF(charSetID)!=null)
                messageParameter.transferContentsToCharset(charSetID, newCharSet);
        }

        //set new selected char set in global message info
        fWiringDiagram.getMessageGlobalInfo().setSelectedCharSets(newCharSet, charSetID);

        return true;
    }

    /**
     * Returns 1 or 0 for the binary value of the digital marker with that number, or -1 when the
     * diagram has no such block.
     */
    public int getSpecialMarkerValue(int number) {
        Block block = getMarkerWithLeftConnected(number);
        if (block != null) {
            return (block.getBinaryValue())?1:0;
        }
        return -1;
     }
     
     private Block getMarkerWithLeftConnected(int blockNumber) {
        return fWiringDiagram.getBlockByNumberExt(LogoConstants.RES_DIGITAL_MARKER,blockNumber);
     }

     /**
      * Renumbers all message blocks 0, 1, 2, ... in getMessageBlocks order, discarding their
      * previous numbers.
      */
     public void setFreeMessageNumber()
     {
         MessageBlock[] msgBlocks = getMessageBlocks();

         boolean used[] = new boolean[getWiringDiagram().getHardware().getMaxResource(LogoConstants.RES_MESSAGE)];

         for(int i=0;i<msgBlocks.length;i++)
         {
             ((MessageParameter)msgBlocks[i].getParameter()).setMsgNumber( i );
             used[ i ] = true;
         }

     }
     
     public void clearMessageNumber()
     {
        MessageBlock[] msgBlocks = getMessageBlocks();

        for(int i=0;i<msgBlocks.length;i++)
        {
            ((MessageParameter)msgBlocks[i].getParameter()).setMsgNumber( -1 );
        }
     }
     
     /**
      * Unregisters each cached model from its message parameter before dropping the cache, so
      * those parameters stop notifying models no longer in use; the next getDisplayModel call
      * starts a new cache.
      */
     public void clearRTFModels()
     {
        if(tickerModels!=null)
        {
            Iterator iter_model=tickerModels.values().iterator();
            while(iter_model.hasNext())
            {
                TickerDisplayModel model=(TickerDisplayModel)iter_model.next();
                model.getMessageParameter().removeParameterSetListener(model);
            }
            tickerModels.clear();
            tickerModels=null;
        }
     }

    /**
     * Returns the cached model for this message, charset and destination, creating it and
     * registering it as a parameter listener on the first request, so repeated calls share one
     * model. msgParam must have an RTF text at index charset, because the key reads it.
     */
    public TickerDisplayModel getDisplayModel(MessageParameter msgParam,int charset, boolean isForTD)
    {
        if(tickerModels==null)
            tickerModels=new HashMap<String, TickerDisplayModel>();

        TickerDisplayModel ret=(TickerDisplayModel)tickerModels.get(getTickerKey(msgParam,charset, isForTD));
        if(ret==null)
        {
            ret=new TickerDisplayModel(msgParam,charset, isForTD);
            tickerModels.put(getTickerKey(msgParam,charset, isForTD), ret);
            msgParam.addParameterSetListener(ret);
        }
        return ret;
    }
    /**
     * The key is msgNumber_charset_dest. Destination 3 is split into 2 when isForTD and 1
     * otherwise, so such a message gets separate models for the two cases; e.g. message 5, charset
     * 0, destination 3 and isForTD true gives "5_0_2".
     */
    private String getTickerKey(MessageParameter msgParam,int charset, boolean isForTD)
    {
        int dest=msgParam.getMessageRTF(charset).getShowDest();
        StringBuilder sb=new StringBuilder(""+msgParam.getMsgNumber());
        sb.append("_").append(charset).append("_");

        if(dest!=3)
            sb.append(dest);
        else
        {
            if(isForTD)
                sb.append(2);
            else
                sb.append(1);
        }
        return sb.toString();
    }
    
    /**
     * With no message blocks, or when the first block is plain text, everything passes. Otherwise
     * every RTF line is walked element by element. The first scale-time, UDF-parameter or
     * special-drawable element the hardware does not support adds one ErrorInfo and returns false.
     * After that, the IO-name limits are checked.
     */
    public boolean isAvailable(Hardware hw, List errorList)
    {
        MessageBlock[] msgBlocks = getMessageBlocks();
        
        if(msgBlocks.length>0)
        {
            // Only the first block decides between plain and RTF; in plain mode no element checks
            // are done.
            if(((MessageParameter)msgBlocks[0].getParameter()).isRTF() == false)
                return true;
            else
            {
                for(int i=0;i<msgBlocks.length;i++)
                {
                    MessageParameter param=(MessageParameter)msgBlocks[i].getParameter();
                    
                    for(int charsetID=0;charsetID<2;charsetID++)
                    {
                        if(param.getMessageRTF(charsetID)!=null)
                        {
                            MessageLineRTF[] lines=param.getMessageRTF(charsetID).getMessageLineRTF();
                            for(int y=0;y<lines.length;y++)
                            {
                                // x advances by each element's width, so an element spanning
                                // several columns is visited once; columns with no element advance
                                // by one.
                                for(int x=0;x<lines[y].getColumnSum();)
                                {
                                    DisplayElement disp=lines[y].getDisplayElement(x);
                                    if(disp instanceof ScaleTimeDisplayElement)
                                    {
                                        if(hw.supports("supportScaleTime") == false)
                                        {
                                            errorList.add(new ErrorInfo(param,"error.convert.messageBlock.ScaleTimeNotSupported",hw));
                                            return false;
                                        }
                                    }
                                    else if(disp instanceof UDFParameterItem)
                                    {
                                        if(hw.supports("UDF") == false)
                                        {
                                            errorList.add(new ErrorInfo(param,"error.convert.messageBlock.udfParameterIsnotSupported",hw));
                                            return false;
                                        }
                                    }
                                    else if(disp instanceof SpecialDrawableDisplayElement)
                                    {
                                        if(hw.supports("supportDrawableBlock") == false)
                                        {
                                            errorList.add(new ErrorInfo(param,"error.convert.messageBlock.specialDrawableParameterIsnotSupported",hw));
                                            return false;
                                        }
                                    }  
                                    if(disp!=null)
                                        x=x+disp.getWidth();
                                    else
                                        x++;
                                }
                            }
                        }
                    }
                }
                return isIOStatusNameAvailable(hw,errorList);
            }
        }
        else
            return true;
    }
    
    /**
     * Checks each RTF text against the per-text IO-name limit RTFMaxIOStatusItem and the block
     * type of each IO-name element against the hardware's TypeInStatusName list. It also checks
     * the running sum over all texts against RTFMaxIOStatusItemTotal, stopping at the first breach
     * with one ErrorInfo.
     */
    private boolean isIOStatusNameAvailable(Hardware hw, List errorList)
    {
        MessageBlock[] msgBlocks = getMessageBlocks();
        
        int totalCount=0;
        int countInParam=0;
        
        int[] supportedType = (int[])hw.getProperty("TypeInStatusName");
        Vector typeVec=new Vector();
        for(int i=0; i<supportedType.length; i++)
        {
            // Boxed into a Vector so contains can match the boxed number types below by value.
            typeVec.add(supportedType[i]);
        }
        
        for(int i=0; i<msgBlocks.length; i++)
        {
            MessageParameter param = (MessageParameter) msgBlocks[i].getParameter();

            for(int charsetID=0; charsetID<2; charsetID++)
            {
                if(param.getMessageRTF(charsetID)!=null)
                {
                    MessageLineRTF[] lines=param.getMessageRTF(charsetID).getMessageLineRTF();
                    countInParam=0;

                    for(int y=0;y<lines.length;y++)
                    {
                        countInParam=countInParam+lines[y].getIONameMap().keySet().size();
                        // Checked after each line, so the error fires as soon as the running count
                        // passes the limit; e.g. with a limit of 4 and lines holding 3 and 2
                        // names, it fails on the second line.
                        if(countInParam>hw.getIntProperty("RTFMaxIOStatusItem"))
                        {
                            errorList.add(new ErrorInfo(param,"error.convert.messageBlock.tooManyIONameInText",hw));
                            return false;
                        }
                        for(int x=0;x<lines[y].getColumnSum();)
                        {
                            DisplayElement disp=lines[y].getDisplayElement(x);

                            if(disp instanceof IONameDisplayElement)
                            {
                                //block type check: such as Drawable is not allowed
                                if(typeVec.contains(((IONameDisplayElement)disp).getBlock().getNumberType())==false)
                                {
                                    errorList.add(new ErrorInfo(param,"error.convert.messageBlock.unsupportedIOName",hw));
                                    return false;
                                }
                            }

                            if(disp!=null)
                                x=x+disp.getWidth();
                            else
                                x++;
                        }
                    }
                    // Each text's count joins the total only after that text passes, and the total
                    // limit is checked once per text.
                    totalCount=totalCount+countInParam;
                    if(totalCount>hw.getIntProperty("RTFMaxIOStatusItemTotal"))
                    {
                        // This error is tied to the hardware, not to a single block, because the
                        // total spans all messages.
                        errorList.add(new ErrorInfo(hw,"error.convert.messageBlock.tooManyIOName",hw));
                        return false;
                    }
                }
            }
        }
        return true;
}
    
    /**
     * Gathers IO-name IDs from every line of both texts of all blocks; duplicates are kept, so an
     * ID used in two places appears twice.
     */
    public Vector<Integer> getAllIONamesIds()
    {
        Vector<Integer> allIONameIDs = new Vector<Integer>();
        MessageBlock[] msgBlocks = getMessageBlocks();
        
        for(int i=0;i<msgBlocks.length;i++)
        {
            MessageParameter param=(MessageParameter)msgBlocks[i].getParameter();
            
            for(int charsetID=0;charsetID<2;charsetID++)
            {
                if(param.getMessageRTF(charsetID)!=null)
                {
                    MessageLineRTF[] lines=param.getMessageRTF(charsetID).getMessageLineRTF();
                    for(int y=0;y<lines.length;y++)
                    {
                        Set IONameIDs = lines[y].getIONameMap().keySet();
                        allIONameIDs.addAll(IONameIDs);                      
                    }
                }
            }
        } 
        return allIONameIDs;
    }
    
    /**
     * Sums the IO-name counts over every line of every present text, the same figures
     * isIOStatusNameAvailable checks, but without applying any limit.
     */
    public int getIoStatusNamesCount()
    {
        MessageBlock[] msgBlocks = getMessageBlocks();
        
        int totalCount=0;
        int countInParam=0;
        
        for(int i=0; i<msgBlocks.length; i++)
        {
            MessageParameter param = (MessageParameter) msgBlocks[i].getParameter();

            for(int charsetID=0; charsetID<2; charsetID++)
            {
                if(param.getMessageRTF(charsetID)!=null)
                {
                    MessageLineRTF[] lines=param.getMessageRTF(charsetID).getMessageLineRTF();
                    countInParam=0;

                    for(int y=0;y<lines.length;y++)
                    {
                        countInParam=countInParam+lines[y].getIONameMap().keySet().size();
                    }
                    totalCount=totalCount+countInParam;
                }
            }
        }
        return totalCount;
    }

}
