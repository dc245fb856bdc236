package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.MessageDisplay;
import DE.allevel.ad.logo.dialog.comp.MessageReceiptListener;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelPlain;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.MessageLineRTF;

import java.awt.Point;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Time;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * A parameter that display a 4 line message.
 */
public class MessageParameter extends ProtectionParameter implements MessageReceiptListener {
    private static transient Hashtable fSpecialCharactersTable;
    static final long serialVersionUID = 1L;

    /**
     * Each character listed in the special character table is replaced by its display string. All
     * other characters are copied unchanged.
     */
    private String replaceSpecialCharacters(String s) {
        Hashtable specialCharacters = getSpecialCharactersTable();
        StringBuffer returnString = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            char currentCharacter = s.charAt(i);
            if (!specialCharacters.containsKey(new Integer(currentCharacter))) {
                returnString.append(currentCharacter);
            } else {
                String displayedString = (String) specialCharacters.get(new Integer(currentCharacter));
                if (displayedString == null)
                    returnString.append("!!!unknown special character!!!");
                else
                    returnString.append(displayedString);
            }
        }
        return returnString.toString();
    }

    private int serializedDataVersion = 2;
    private Integer fPriority = null;
    private boolean fReceipt = false;
    private boolean fReceiptDone = true;
    private transient boolean fOldInput1 = false;
    private MessageLine[] fMessage;

    /**
     * This class is a own "named tuple". It is used to store the message text
     * for a specific character set.
     */
    public static class MessageText implements Serializable {
        private static final long serialVersionUID = -6462193082274717830L;

        public MessageText(int id, int targetCharset, MessageParameter parent) {
            this.fTextID = id;
            fOwner = parent;
            // One rich text line is created per message line of the owner, which must be set
            // before this.
            fMessageLineRTF = new MessageLineRTF[fOwner.getNrOfMessageLines()];
            for (int i = 0; i < fMessageLineRTF.length; i++) {
                fMessageLineRTF[i] = new MessageLineRTF(parent, i, targetCharset);
            }
        }

        public MessageText() {
        }

        public void copyFrom(MessageText src, MessageParameter parent) {
            // The copy always holds four lines, and the source must have at least four. The owner
            // comes from src, while the new line objects are bound to parent.
            this.fMessageLineRTF = new MessageLineRTF[4];
            this.setTickerType(src.getTickerType());
            this.setShowDest(src.getShowDest());
            this.fTextID = src.getTextID();
            this.fOwner = src.fOwner;
            MessageLineRTF[] msgSrcRTF = src.getMessageLineRTF();
            MessageLineRTF[] msgDestRTF = this.getMessageLineRTF();
            for (int i = 0; i < msgDestRTF.length; i++) {
                msgDestRTF[i] = new MessageLineRTF(parent);
                msgDestRTF[i].copyFrom(msgSrcRTF[i], false);
            }
        }

        public void clearMapInfo() {
            for (int i = 0; i < this.fMessageLineRTF.length; i++) {
                fMessageLineRTF[i].clearMapInfo();
            }
        }

        private int fTickerType = 0;
        private int fShowDest = 3;
        private int fTextID = -1;
        private MessageParameter fOwner;
        private MessageLineRTF[] fMessageLineRTF;

        public int getTickerType() {
            return fTickerType;
        }

        public void setTickerType(int type) {
            // Only 0 or 1 is kept for a non-negative type.
            fTickerType = type % 2;
        }

        public int getShowDest() {
            return fShowDest;
        }

        public void setShowDest(int value) {
            fShowDest = value;
        }

        public int getTextID() {
            return fTextID;
        }

        public MessageLineRTF[] getMessageLineRTF() {
            return fMessageLineRTF;
        }
    };

    /** The message texts */
    private MessageText[] fMessageRTFs;

    /** The current message format id */
    private int fDefaultCharSetID = 0;

    private static final int MAX_CHARSET_COUNT = 2;

    /**
     * This is a helper field that is used when storing / loading a wiring
     * diagram.
     */
    protected transient int[] fSelectedCharSets = new int[MAX_CHARSET_COUNT];

    /**
     * An index outside the two slots gives null instead of an exception, just like a disabled
     * slot.
     */
    public MessageText getMessageRTF(int index) {
        if (index >= 0 && index < MAX_CHARSET_COUNT) {
            return this.getMessageRTFs()[index];
        } else {
            return null;
        }
    }

    public MessageText[] getMessageRTFs() {
        // No constructor allocates the slot array, so it is created on first access. Callers
        // always go through this getter.
        if (this.fMessageRTFs == null) {
            fMessageRTFs = new MessageText[MAX_CHARSET_COUNT];
        }
        return this.fMessageRTFs;
    }

    public int getCurrentTextID() {
        if (this.getMessageRTFs()[fDefaultCharSetID] == null) {
            // If the current slot is empty, the other slot becomes current. If both are empty, the
            // returned index still points at an empty slot.
            fDefaultCharSetID = 1 - fDefaultCharSetID;
        }
        return fDefaultCharSetID;
    }

    public void setCurrentTextID(int value) {
        // The remainder keeps a non-negative value within the two charset slots.
        fDefaultCharSetID = value % 2;
    }

    private int fMsgNumber = -1;
    private transient long fEnableTime;
    private transient long fLastUpdateTime;
    private transient boolean fLastValue;

    /**
     * Constructor for a MessageParameter.
     */
    public MessageParameter() {
    }

    /**
     * The priority, message number and rich text setup all need the diagram's message manager.
     * They are skipped for a block without a wiring diagram.
     */
    public MessageParameter(Block block) {
        super(block);

        this.fParameter = 1;
        if (getBlock().getWiringDiagram() != null) {
            // This forces the lazy priority to be allocated now.
            setPriority(getPriority());

            // set the message number only if the hardware supports the
            // NeedMessageNumber flag
            if (getBlock().getHardware() != null && getBlock().getHardware().supports("NeedMessageNumber"))
                setMsgNumber(getMessageManager().getFreeMessageNumber());

            // In a rich text diagram, the new message starts with one text in the diagram's
            // current charset.
            if (getBlock().getWiringDiagram().getMessageManager().isRTFMessage()) {
                // set RTF text format with the character set of the diagram
                this.enableTextRTF(getMessageGlobalInfo().getCurCharSetID());
            }
        }
    }

    public boolean isRTF() {
        boolean ret = false;
        for (int i = 0; i < this.getMessageRTFs().length; i++) {
            if (this.getMessageRTFs()[i] != null) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public boolean enableTextRTF(int charSetID) {
        int textID = getMessageManager().getFreeMessageTextID();
        // An existing slot is never replaced. A text id of -1 means none is free, and false is
        // returned.
        if (textID != -1 && this.getMessageRTFs()[charSetID] == null) {
            this.getMessageRTFs()[charSetID] = new MessageText(textID, getMessageGlobalInfo().getSelectedCharSet(
                    charSetID), this);
            System.out.println("TextID: " + this.getMessageRTFs()[charSetID].getTextID());
            // A newly enabled charset becomes the current one.
            fDefaultCharSetID = charSetID;
            return true;
        }
        return false;
    }

    public boolean disableTextRTF(int charSetID) {
        // should never delete all text entires, so there is the condition
        // there is at leas one other charset defined
        if (this.getMessageRTFs()[charSetID] != null && this.getMessageRTFs()[1 - charSetID] != null) {
            this.getMessageRTFs()[charSetID] = null;
            // The remaining slot becomes the current one.
            fDefaultCharSetID = 1 - charSetID;
            return true;
        } else {
            System.out.println("Delete message failed!");
            return false;
        }
    }

    private MessageManager getMessageManager() {
        return this.getBlock().getWiringDiagram().getMessageManager();
    }

    private MessageGlobalInfo getMessageGlobalInfo() {
        return this.getBlock().getWiringDiagram().getMessageGlobalInfo();
    }

    /**
     * @see Parameter#calculateValue(boolean)
     */
    protected boolean calculateValue(boolean input) {
        boolean result;

        if (input) {
            result = true;
            // The enable time is taken only when the output was false before. A message held on by
            // a pending receipt keeps its first enable time when the input rises again.
            if (!fLastValue) {
                fEnableTime = fInterpreter.getCurrentSimulationClockTime();
            }
            setReceiptDone(true);
        } else {
            // fOldInput1 still holds the previous input here, because it is only updated further
            // down. A high-to-low edge therefore opens a pending receipt. Moving the update above
            // this check would lose that edge.
            if (fOldInput1) {
                setReceiptDone(false);
            }
            // With receipt enabled, the output stays true after the input drops until
            // messageReceipt marks the receipt done. Without receipt, isReceiptDone is always
            // true, so the output follows the input.
            if (isReceiptDone()) {
                result = false;
            } else {
                result = true;
            }
        }
        if (fOldInput1 != input) {
            getParameterUpdateEvent().setBinaryValue("I0", input);
            fOldInput1 = input;
            fCurrentParameterText = calculateCurrentParameterText();
            fireParameterUpdateEvent();
        }
        long currentTime = fInterpreter.getCurrentSimulationClockTime();
        // The text is refreshed when more than 1000 clock units have passed since the last
        // refresh. The clock value is treated as milliseconds elsewhere, since it is passed to
        // java.sql.Time. This refresh does not fire an update event.
        if (currentTime - fLastUpdateTime > 1000) {
            fLastUpdateTime = currentTime;
            fCurrentParameterText = calculateCurrentParameterText();
        }
        fLastValue = result;
        return result;
    }

    /**
     * Answer the state of the enable input
     * 
     * @return boolean
     */
    public boolean getEnableInput() {
        return fOldInput1;
    }

    /**
     * Returns the message.
     * 
     * @return MessageLine[]
     */
    public MessageLine[] getMessage() {
        if (fMessage == null) { // initialize the message
            fMessage = new MessageLine[getNrOfMessageLines()];
            for (int i = 0; i < getNrOfMessageLines(); i++) {
                fMessage[i] = new MessageLine(i);
            }
        }
        return fMessage;
    }

    public int getMsgNumber() {
        return fMsgNumber;
    }

    /**
     * Returns the number of message lines.
     * 
     * @return int
     */
    protected int getNrOfMessageLines() {
        return 4;
    }

    /**
     * Answer the description text
     */
    public String getParameterText() {
        StringBuffer result = new StringBuffer(46);
        // The starting newline separates the first text line from the "Quit" line.
        StringBuffer crlf = new StringBuffer("\n");
        result.append("Prio = ").append(getPriority().toString()).append("\n");
        result.append(isReceipt() ? "Quit = on" : "Quit = off");
        if (isRTF()) {
            for (int i = 0; i < this.getMessageRTFs().length; i++) {
                result.append(crlf);
                result.append("Text" + (i + 1) + ": ");
                if (this.getMessageRTFs()[i] != null) {
                    result.append(MessageGlobalInfo.getCharSetName(getMessageGlobalInfo().getSelectedCharSet(i)));
                } else {
                    result.append("disabled");
                }
            }
        } else {
            // Blank lines only add to the pending line breaks, and those breaks are flushed just
            // before the next non-blank line. Inner blank lines are kept and trailing ones are
            // dropped. Lines "A", "", "B", "" give "...Quit = off\nA\n\nB".
            for (int i = 0; i < getMessage().length; i++) {
                String s = getMessage()[i].getParameterText();
                if (s.trim().length() == 0) {
                    crlf.append("\n");
                } else {
                    result.append(crlf);
                    crlf.setLength(0);
                    crlf.append("\n");
                    result.append(replaceSpecialCharacters(s));
                }
            }
        }

        return result.toString();
    }

    /**
     * Returns the priority. Always use this to get the priority and not the
     * variable itself. This variable is calculated in a lazy manner.
     * 
     * @return Integer
     */
    public Integer getPriority() {
        // The priority is allocated from the message manager on first use, which needs the block
        // to be in a wiring diagram.
        if (fPriority == null)
            fPriority = getMessageManager().getFreePriority();
        return fPriority;
    }

    /**
     * @see Parameter#getValue(boolean)
     */
    public boolean getValue(boolean input) {
        // An update is fired only when the output value changes.
        boolean result = calculateValue(input);
        getParameterUpdateEvent().setBinaryValue(result);
        if (fLastBinaryValue != result) {
            fCurrentParameterText = calculateCurrentParameterText();
            fireParameterUpdateEvent();
            fLastBinaryValue = result;
        }
        return result;
    }

    /**
     * @see Parameter#init(Interpreter, boolean)
     */
    public void init(Interpreter interpreter, boolean forceReset) {
        // The input memory and the receipt are reset so that a restarted simulation begins with
        // the message off.
        super.init(interpreter, forceReset);
        fOldInput1 = false;
        setReceiptDone(true);
        getParameterUpdateEvent().setBinaryValue("I0", false);
        fCurrentParameterText = calculateCurrentParameterText();
        fireParameterUpdateEvent();
    }

    /**
     * Testing for the receipt
     * 
     * @return boolean
     */
    public boolean isReceipt() {

        return fReceipt;
    }

    /**
     * Answer whether the receipt was done.
     * 
     * @return boolean
     */
    public boolean isReceiptDone() {

        // Without receipt enabled the receipt always counts as done, whatever the stored flag
        // says.
        return isReceipt() ? fReceiptDone : true;
    }

    /**
     * @see MessageReceiptListener#messageReceipt(MessageDisplay)
     */
    public void messageReceipt(MessageDisplay display) {
        setReceiptDone(true);
    }

    /**
     * @see Parameter#read(StorableInput dr)
     */
    public void read(StorableInput dr) throws IOException {
        super.read(dr);

        fPriority = new Integer(dr.readInt());

        setReceipt(dr.readBoolean());
        // The message lines are reset to blank lines, because their content is not part of this
        // record.
        int numberOfMessageLines = getNrOfMessageLines();
        fMessage = new MessageLine[numberOfMessageLines];
        for (int i = 0; i < numberOfMessageLines; i++) {
            fMessage[i] = new MessageLine(i);
        }

        fMsgNumber = dr.readInt();

        // read the selected char set ids
        fSelectedCharSets[0] = dr.readInt();
        fSelectedCharSets[1] = dr.readInt();
    }

    /**
     * Sets the message. Use this method if you want to change/set the message
     * for the MessageParameter
     * 
     * @param newMessage
     *            MessageLine[]
     */
    public void setMessage(MessageLine[] newMessage) {
        // Passing the array already held is a no-op. Otherwise the old lines are detached as
        // parameter listeners before being replaced.
        if (newMessage != fMessage) {
            this.messageLinesCleared();

            fMessage = newMessage;
        }
    }

    /** Sets the rich text message for the matching char set ID */
    public void setMessageRTF(MessageText newMessageText, int charSetID) {
        this.getMessageRTFs()[charSetID] = newMessageText;
    }

    /**
     * Sets the msgNumber.
     * 
     * @param newMsgNumber
     *            The msgNumber to set
     */
    public void setMsgNumber(int newMsgNumber) {
        fMsgNumber = newMsgNumber;
    }

    /**
     * Checks the consistency of message texts and message parameter items.
     * 
     * Returns <code>true</code> if at least one message text and parameter item
     * in the same line overlap otherwise, <code>false</code>.
     */
    private boolean areMessageTextAndParametersMixed() {

        MessageLine[] messageLines = this.getMessage();
        for (int i = 0; i < messageLines.length; i++) {
            ParameterItem parameterItem = messageLines[i].getParameterItem();
            // Text longer than the item's width runs past it. For example, an item of width 8 in a
            // line of length 12 counts as mixed.
            if (parameterItem != null && messageLines[i].getLength() > parameterItem.getWidth()) {
                // The text and parameter item overlap
                return true;
            }
        }
        return false;
    }

    /**
     * Returns <code>false</code> if at least one of the parameter items (set in
     * the message texts) is not available for the given hardware, otherwise
     * <code>true</code>.
     */
    private boolean areParameterItemsAvailable(Hardware newHardware) {

        MessageLine[] messageLines = this.getMessage();

        ParameterItemTable newParameterItemTable = null;
        try {
            newParameterItemTable = (ParameterItemTable) newHardware.getProperty("parameterItemTable");
        } catch (IllegalArgumentException ex) {
            // parameterItemTable does not exists for this hardware => no
            // parameter items are available at all
            return false;
        }
        // Without a parameter item table the message is rejected even if no line uses a parameter
        // item.
        if (newParameterItemTable == null) {
            // no parameter item table for the hardware available (at least the
            // parameter item table object is null) => not available
            return false;
        }

        for (int i = 0; i < messageLines.length; i++) {
            ParameterItem parameterItem = messageLines[i].getParameterItem();
            if (parameterItem != null) {
                BlockParameter originalBlockParameter = messageLines[i].getBlockParameter();
                Block block = newHardware.getSubstitutionBlock(originalBlockParameter.getBlock());
                BlockParameter substitutedBlockParameter = block.getParameter();

                ParameterItemList parameterItemList = newParameterItemTable
                        .getParameterItems(substitutedBlockParameter);

                // get correct parameter item for installed hardware
                String parameterItemIDinNewHardware = null;

                parameterItemIDinNewHardware = newParameterItemTable.getSubstituteParameterItem(
                        parameterItem.getIdentifier(), originalBlockParameter, substitutedBlockParameter);

                ParameterItem newParameterItem = parameterItemList.getParameterItem(parameterItemIDinNewHardware);

                if (newParameterItem == null) {
                    return false;
                }
            } else {
                // There maybe messages using obsoleted parameter items without
                // text => get the parameter without text and param identifier
                // to check if the new hardware contains this parameter without
                // text
                BlockParameter blockParameter = messageLines[i].getBlockParameter();
                String parameterItemIdentifier = messageLines[i].getParameterItemIdentifier();
                if (blockParameter != null && parameterItemIdentifier != null) {
                    Block block = newHardware.getSubstitutionBlock(blockParameter.getBlock());
                    BlockParameter substitutedBlockParameter = block.getParameter();
                    String parameterItemIDinNewHardware = null;
                    parameterItemIDinNewHardware = newParameterItemTable.getSubstituteParameterItem(
                            parameterItemIdentifier, blockParameter, substitutedBlockParameter);
                    // For a line without an item, a substitute identifier equal to the old one
                    // counts as "not available on the new hardware".
                    if (parameterItemIDinNewHardware.equals(parameterItemIdentifier)) {
                        // no new identifier is found => not supported
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The hardware change is finished with change hardware. So here we can
     * check that all texts and special parameters still exists and transform if
     * necessary.
     */
    public void hardwareChangeFinished(HardwareChangedEvent evt) {
        // Special handling necessary for MessageParameter
        // 1. Loop over all MessageLines from the Message
        // 2. For all of them check
        // a) if getBlockReference exist check if it is in the dictionary from
        // HWchange evt
        // b) if found change to the new one
        // c) if not found do not change
        Hardware newHardware = (Hardware) evt.getNewValue();

        ParameterItemTable newParameterItemTable = (ParameterItemTable) newHardware.getProperty("parameterItemTable");
        MessageLine[] messageLines = this.getMessage();
        for (int i = 0; i < messageLines.length; i++) {
            String parameterItemIdentifier = messageLines[i].getParameterItemIdentifier();
            BlockParameter blockParameter = messageLines[i].getBlockParameter();
            BlockParameter newBlockParameter = blockParameter;
            if (blockParameter != null) {
                Block block = blockParameter.getBlock();
                // 2a)
                if (evt.getSubstitutedBlocksDictionary().containsKey(block)) {
                    // 2b)
                    Block newBlock = (Block) evt.getSubstitutedBlocksDictionary().get(block);
                    // set new BlockParameter
                    newBlockParameter = newBlock.getParameter();
                    messageLines[i].setBlockParameter(newBlockParameter);
                }
                if (parameterItemIdentifier == null || parameterItemIdentifier.equals("")) {
                    System.err.println(this + ": No parameterItemIdentifier set although blockReference is set!");
                } else {
                    String parameterItemIDinNewHardware = null;
                    parameterItemIDinNewHardware = newParameterItemTable.getSubstituteParameterItem(
                            parameterItemIdentifier, blockParameter, newBlockParameter);
                    // A changed identifier is stored. The lookup passes the old block parameter as
                    // source and the substituted one as target; both are the same when the block
                    // was not substituted.
                    if (!parameterItemIdentifier.equals(parameterItemIDinNewHardware)) {
                        messageLines[i].setParameterItemIdentifier(parameterItemIDinNewHardware);
                    }
                }
            }

        }
        if (this.isRTF()) {
            for (int i = 0; i < this.getMessageRTFs().length; i++) {
                if (this.getMessageRTFs()[i] != null) {
                    // Each enabled rich text line handles the hardware change itself.
                    for (int j = 0; j < this.getNrOfMessageLines(); j++) {
                        this.getMessageRTF(i).getMessageLineRTF()[j].hardwareChangeFinished(evt);
                    }
                }
            }
        }
    }

    /**
     * Checks whether this message parameter is supported by the given hardware
     * and adds an error info to the error list for each unsupported feature.
     */
    public boolean isAvailable(Hardware hw, List errorList) {
        boolean available = true;
        if (!super.isAvailable(hw, errorList)) {
            available = false;
        }

        if (this.isRTF()) {
            if (hw.supports("supportAsiaLanguage")) {
                for (int i = 0; i < MAX_CHARSET_COUNT; i++) {
                    if ((this.getMessageRTF(i) != null) && (fSelectedCharSets != null)) {
                        // A selected charset id of 129 needs "SupportJapaneseLanguage". The break
                        // reports at most one such error.
                        if (fSelectedCharSets[i] == 129) {
                            if (!hw.supports("SupportJapaneseLanguage")) {
                                errorList.add(new ErrorInfo(this, "dialog.powerOnScreen.lscDonotSupportSJIS", hw));
                                available = false;
                                break;
                            }
                        }
                    }
                }
            } else {
                // Any rich text message needs "supportAsiaLanguage" on the target hardware.
                errorList.add(new ErrorInfo(this, "error.convert.messageBlock.RTFNotSupported", hw));
                available = false;
            }
        }

        if ((this.containsSpecialCharacters()) && (!hw.supports("mixedMessageTextAndParameter"))) {
            errorList.add(new ErrorInfo(this, "error.convert.messageBlock.specialCharactersNotSupported", hw));
            available = false;
        }

        if (areMessageTextAndParametersMixed()) {
            if (!hw.supports("mixedMessageTextAndParameter")) {
                errorList.add(new ErrorInfo(this, "error.convert.messageBlock.parameterTextMixingNotSupported", hw));
                available = false;
            }
        }
        if (isReceipt()) {
            if (!hw.supports("messageBlockWithReceipt")) {
                errorList.add(new ErrorInfo(this, "error.convert.messageBlock.receiptNotSupported", hw));
                available = false;
            }
        }

        if (!areParameterItemsAvailable(hw)) {
            errorList.add(new ErrorInfo(this, "error.convert.messageBlock.parameterItemNotAvailable", hw));
            available = false;
        }

        // check size of LCD display
        int maxWidth = hw.getIntProperty("displayWidth");
        if (this.getMinimumDisplayColumns() > maxWidth) {
            // Error, display to small
            MessageLine[] messageLines = this.getMessage();
            StringBuffer wrongLines = new StringBuffer("[");
            for (int i = 0; i < messageLines.length; i++) {
                if (messageLines[i].getLength() > maxWidth) {
                    wrongLines.append(i + 1).append(",");
                }
            }
            // The list is built as "[n," per too-wide line, so the trailing comma is dropped
            // first. One entry such as "[2" loses its bracket and becomes "2" (length 1). Two or
            // more entries get a closing bracket: "[1,3]" has length 5 and uses the lines message,
            // while "[1,2,3]" has length 7 and falls back to the display-width message. At least
            // one entry always exists, because the widest line exceeds maxWidth.
            wrongLines.deleteCharAt(wrongLines.length() - 1);
            if (wrongLines.length() == 2) {
                wrongLines.deleteCharAt(0);
            } else {
                wrongLines.append("]");
            }
            Object[] msgParam = new Object[2];
            msgParam[0] = wrongLines;
            msgParam[1] = new Integer(maxWidth);
            if (wrongLines.length() == 1) {
                errorList.add(new ErrorInfo(this, "error.convert.messageBlock.oneLineTooSmall", msgParam, hw));
            } else {
                if (wrongLines.length() < 6) {
                    errorList.add(new ErrorInfo(this, "error.convert.messageBlock.linesToSmall", msgParam, hw));
                } else {
                    msgParam = new Object[1];
                    msgParam[0] = new Integer(maxWidth);
                    errorList.add(new ErrorInfo(this, "error.convert.messageBlock.displayToSmall", msgParam, hw));
                }
            }
            available = false;
        }

        // Priorities are 0-based, so msgPrioCount 4 allows priorities 0 to 3.
        if (this.getPriority().intValue() > (hw.getIntProperty("msgPrioCount") - 1)) {
            errorList.add(new ErrorInfo(this, "error.convert.messageBlock.tooMuchPrio", hw));
            available = false;
        }

        return available;
    }

    /**
     * Determines if the current message lines contain special characters.
     */
    private boolean containsSpecialCharacters() {
        // A message whose lines were never created has no special characters.
        if (this.fMessage == null)
            return false;

        for (int i = 0; i < this.fMessage.length; i++) {
            String text = fMessage[i].getText();
            for (int j = 0; j < text.length(); j++) {
                char currentCharacter = text.charAt(j);
                if (getSpecialCharactersTable().containsKey(new Integer(currentCharacter))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The table is built lazily and shared by all instances. Keys are character codes as they
     * occur in message text, and values are the Unicode strings shown for them.
     */
    public static Hashtable getSpecialCharactersTable() {
        if (fSpecialCharactersTable == null) {
            fSpecialCharactersTable = new Hashtable();

            fSpecialCharactersTable.put(new Integer(0x8F), Character.toString((char) 0x2103)); // '℃'
            fSpecialCharactersTable.put(new Integer(0x9F), Character.toString((char) 0x2109)); // '℉'
            fSpecialCharactersTable.put(new Integer(0xCC), "\u00B0"); // '°'
            fSpecialCharactersTable.put(new Integer(0x80), Character.toString((char) 0x25B2)); // '▲'
            fSpecialCharactersTable.put(new Integer(0x81), Character.toString((char) 0x25BC)); // '▼'
            fSpecialCharactersTable.put(new Integer(0x82), Character.toString((char) 0x25C4)); // '◄'
            fSpecialCharactersTable.put(new Integer(0x83), Character.toString((char) 0x25BA)); // '►'
            fSpecialCharactersTable.put(new Integer(0xBA), Character.toString((char) 0xB1)); // '±'
        }
        return fSpecialCharactersTable;
    }

    /**
     * Returns the minimum number of display columns that are needed to display
     * the current message.
     */
    private int getMinimumDisplayColumns() {
        MessageLine[] messageLines = this.getMessage();
        // With no lines this stays -1, which never exceeds a display width.
        int maxColumn = -1;
        for (int i = 0; i < messageLines.length; i++) {
            int currentLineLength = messageLines[i].getLength();
            maxColumn = Math.max(maxColumn, currentLineLength);
        }
        return maxColumn;
    }

    /**
     * Sets the priority to a new priority.
     * 
     * @param newPriority
     *            Integer
     */
    public void setPriority(Integer newPriority) {
        fPriority = newPriority;
    }

    /**
     * Sets the receipt to a new receipt.
     * 
     * @param newReceipt
     *            boolean
     */
    public void setReceipt(boolean newReceipt) {

        // In both branches the receipt counts as done exactly when the enable input is currently
        // low. A pending receipt is created only while the input is high.
        fReceipt = newReceipt;
        if (newReceipt) {

            if (!fOldInput1) {
                setReceiptDone(true);
            } else {
                setReceiptDone(false);
            }
        } else {
            if (fOldInput1) {
                setReceiptDone(false);
            } else {
                setReceiptDone(true);
            }
        }
    }

    /**
     * Set the receipt done
     * 
     * @param newReceiptDone
     *            boolean
     */
    public void setReceiptDone(boolean newReceiptDone) {
        fReceiptDone = newReceiptDone;
    }

    /**
     * @see Parameter#write(StorableOutput)
     */
    public void write(StorableOutput dw) {

        super.write(dw);
        // The field order here must match read: priority, receipt, message number, then two
        // charset ids.
        dw.writeInt(fPriority);
        dw.writeBoolean(isReceipt());
        dw.writeInt(fMsgNumber);
        // store the selected char set ids of the diagram
        if (fSelectedCharSets == null) {
            fSelectedCharSets = new int[MAX_CHARSET_COUNT];
        }
        // If any link in the chain to the diagram's message info is null, 1 is written for both
        // ids. This keeps the record at a fixed length so read stays aligned.
        try {
            fSelectedCharSets[0] = getMessageGlobalInfo().getSelectedCharSet(0);
            fSelectedCharSets[1] = getMessageGlobalInfo().getSelectedCharSet(1);
        } catch (NullPointerException ne) {
            fSelectedCharSets[0] = 1;
            fSelectedCharSets[1] = 1;
        }
        dw.writeInt(fSelectedCharSets[0]);
        dw.writeInt(fSelectedCharSets[1]);
    }

    /**
     * Returns the time the message was enabled.
     */
    public Time getEnableTime() {
        return new Time(fEnableTime);
    }

    /**
     * Sets the time the message was enabled.
     */
    public void setEnableTime(Time newTime) {
        fEnableTime = newTime.getTime();
    }

    /**
     * Returns the date the message was enabled.
     */
    public Date getEnableDate() {
        return new Date(fEnableTime);
    }

    /**
     * Sets the date the message was enabled.
     */
    public void setEnableDate(Date newDate) {
        fEnableTime = newDate.getTime();
    }

    /**
     * Get the current time out of the interpreter.
     * 
     * @return java.sql.Time
     */
    public Time getCurrentTime() {
        // Without an interpreter the wall clock is used instead of simulation time.
        if (fInterpreter != null) {
            return new Time(fInterpreter.getCurrentSimulationClockTime());
        }

        return new Time(System.currentTimeMillis());

    }

    /**
     * This method is not supported and will always throw an exception
     */
    public void setCurrentTime(Time value) {
        throw new IllegalStateException("The method " + this.getClass().getName()
                + ".setCurrentTime(Time) is not supported");
    }

    /**
     * This method is not supported and will always throw an exception
     */
    public void setCurrentDate(Date value) {
        throw new IllegalStateException("The method " + this.getClass().getName()
                + ".setCurrentDate(Date) is not supported");
    }

    /**
     * Get the current date out of the interpreter.
     * 
     * @return java.util.Date
     */
    public Date getCurrentDate() {
        if (fInterpreter != null) {
            return new Date(fInterpreter.getCurrentSimulationClockTime());
        }

        return new Date(System.currentTimeMillis());
    }

    /**
     * Converts the plain style to the rich text style of the first character
     * set.
     * 
     * @return always true
     */
    public boolean syncPlainToRTFStyle() {
        // create a DisplayModel
        MessageParameterDisplayModelPlain preModel = new MessageParameterDisplayModelPlain(this);
        DisplayElement dispElement;
        // create an Empty RTF MessageParameter, set Plain to RTF-Text
        dispElement = null;
        Point point = new Point();
        // Both slots are cleared so that enableTextRTF can fill slot 0 and make it current.
        this.getMessageRTFs()[0] = null;
        this.getMessageRTFs()[1] = null;
        this.enableTextRTF(0);
        for (int y = 0; y < preModel.getDisplayDimension().height; y++) {
            // x advances by each element's width, so an element spanning several columns is placed
            // once at its first column.
            for (int x = 0; x < preModel.getDisplayDimension().width;) {
                point.setLocation(x, y);
                dispElement = preModel.getElementAt(point);

                if (dispElement != null) {
                    this.getMessageRTFs()[0].getMessageLineRTF()[y].setDisplayElement(dispElement, x);
                    x = x + dispElement.getWidth();
                } else {
                    x += 1;
                }
            }
        }
        // The plain lines are dropped after conversion. A later getMessage call rebuilds blank
        // lines.
        this.messageLinesCleared();
        return true;
    }

    /**
     * Setting the array to null makes getMessage create fresh blank lines on its next call.
     */
    private void messageLinesCleared() {
        if (fMessage != null) {
            for (int i = 0; i < fMessage.length; i++) {
                fMessage[i].removeAsParameterListener();
            }
            fMessage = null;
        }
    }

    /**
     * Converts the rich text style to the plain style by removing all rich
     * text messages.
     * 
     * @return always true
     */
    public boolean syncRTFToPlainStyle() {
        if (this.getMessageRTFs() == null) {
            System.out.println("error, no messageLineRTF to remove.");
        } else {
            for (int i = 0; i < this.getMessageRTFs().length; i++) {
                this.getMessageRTFs()[i] = null;
            }
        }
        return true;
    }

    /**
     * Returns the code of the given special character, or -1 if it is not a
     * special character.
     * 
     * @param ch
     */
    public static int getSpecialCharacterCode(char ch) {
        String character = Character.toString(ch);
        Iterator specialCharsIterator = MessageParameter.getSpecialCharactersTable().keySet().iterator();
        while (specialCharsIterator.hasNext()) {
            int code = ((Integer) specialCharsIterator.next()).intValue();
            // This is a reverse lookup through the table values. Because every value is distinct,
            // the order of the scan does not change the result.
            if (MessageParameter.getSpecialCharactersTable().get(new Integer(code)).equals(character)) {
                return code;
            }
        }
        return -1;
    }

}
