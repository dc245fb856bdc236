package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.comp.MessageDisplay;
import DE.allevel.ad.logo.dialog.comp.MessageReceiptListener;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelPlain;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelRTF;
import DE.allevel.ad.logo.dialog.comp.display.RectangleElementsDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Time;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Parameter of a message block. Holds the priority, the receipt state and the
 * message contents, either as plain MessageLines or as up to two RTF
 * MessageTexts (one per selected character set).
 */
public class MessageParameter extends ProtectionParameter implements MessageReceiptListener {

  static final long serialVersionUID = 1L;

  private int serializedDataVersion = 2;

  private Integer fPriority = null;

  private boolean fReceipt = false;
  private boolean fReceiptDone = true;

  private MessageLine[] fMessage;

  private MessageText[] fMessageRTFs;

  /**
   * Index of the MessageText with an active message(one of 0,1). 0
   * is default. If fMessageRTFs[0] is empty and fMessageRTFs[1] not this value
   * will be set to 1. The default CharacterSet used in an new created Block.
   */
  private int fDefaultCharSetID = 0;

  private boolean fShowDetailInParamText;

  private static final int MAX_CHARSET_COUNT = 2;

  /**
   * This field is transient; write refreshes it from the global info and read restores it from the
   * stream.
   */
  protected transient int[] fSelectedCharSets = new int[2];

  /**
   * Returns the MessageText with the CharacterSet of the index charSetID if it
   * is active or <code>null</code> else.
   */
  public MessageText getMessageRTF(int charSetID) {
    if (charSetID < 0 || charSetID >= MAX_CHARSET_COUNT)
      return null;
    return getMessageRtfText()[charSetID];
  }

  /**
   * The array is created on demand, so after syncRTFToPlainStyle sets it to null, callers get two
   * empty slots rather than null.
   */
  public MessageText[] getMessageRtfText() {
    if (fMessageRTFs == null)
      fMessageRTFs = new MessageText[MAX_CHARSET_COUNT];
    return fMessageRTFs;
  }

  /**
   * Returns the first MessageText.
   */
  public MessageText getMessageText_1() {
    return getMessageRTF(0);
  }

  public MessageText getMessageText_2() {
    return getMessageRTF(1);
  }

  /**
   * Return the index of the current MessageText with an active message(one of
   * 0,1). If this message is empty the index will be changed and the new index
   * returned.
   * 
   * @return One of 0,1
   */
  public int getCurrentTextID() {
    // If the default slot is empty, the index flips to the other slot. With both slots empty it
    // flips on every call and always points at an empty slot.
    if (getMessageRtfText()[fDefaultCharSetID] == null)
      fDefaultCharSetID = 1 - fDefaultCharSetID;
    return fDefaultCharSetID;
  }

  /** @param charSetID One of 0,1 */
  public void setCurrentTextID(int charSetID) {
    // The value is reduced modulo 2, so 3 becomes 1; only non-negative input ends up as 0 or 1.
    fDefaultCharSetID = charSetID % MAX_CHARSET_COUNT;
  }

  /**
   * The message number of this MessageParameter block.
   */
  private int fMsgNumber = -1;

  private transient boolean fOldInput1 = false;

  
  public MessageParameter() {

  }

  private transient long fEnableTime = 0;
  
  private transient long fLastUpdateTime;
  
  private transient boolean fLastValue;

  /**
   * For message generation 2 or higher, the block starts with one RTF text, text ID 0, in the slot
   * of the current character set. Without a wiring diagram or with a lower generation, it keeps
   * plain lines, which getMessage creates on demand.
   */
  public MessageParameter(Block block) {
    super(block);
    fParameter = 1;

    if (getBlock().getWiringDiagram() != null) {
      int generation = getBlock().getWiringDiagram().getMessageManager().getMessageGeneration();
      if (generation >= 2) {
        // set default CharSet ID for the first MessageText object.
        fDefaultCharSetID = getMessageGlobalInfo().getCurCharSetID();
        // create the first MessageText for the default character set
        getMessageRtfText()[fDefaultCharSetID] = new MessageText(0,
            getMessageGlobalInfo().getSelectedCharSet(fDefaultCharSetID), this);
      }
    }
  }

  public boolean isRTF() {
    boolean ret = false;
    for (int i = 0; i < getMessageRtfText().length; i++) {
      if (getMessageRtfText()[i] != null) {
        ret = true;
        break;
      }
    }
    return ret;
  }

  /**
   * Create a new empty MessageText for the CharacterSet newCharSet at the index
   * charSetID of the MessageTextArray, if that slot is empty and a free text ID
   * is available.
   * 
   * @param charSetID
   * @param newCharSet
   *          One of the LOGO! character sets
   * @return <code>true</code> if the MessageText was created
   */
  private boolean enableTextRTF(int charSetID, int newCharSet) {
    // This needs a free text ID from the MessageManager (-1 means none is left) and an empty slot.
    // An occupied slot is never overwritten.
    int textID = getMessageManager().getFreeMessageTextID();
    if (textID != -1 && getMessageRtfText()[charSetID] == null) {
      getMessageRtfText()[charSetID] = new MessageText(textID, newCharSet, this);
      if (Global.debug)
        System.out.println("TextID: " + getMessageRtfText()[charSetID].getTextID());
      fDefaultCharSetID = charSetID;
      return true;
    }
    return false;
  }

  /**
   * Delete the MessageText object at the index charSetID of the
   * MessageTextArray, if the other one is present.
   * 
   * @param charSetID
   */
  public boolean disableTextRTF(int charSetID) {
    // A text is removed only while the other slot is filled, so this never leaves the block
    // without an RTF text; the remaining slot becomes the default.
    if (hasTwoCharsetMessage(charSetID)) {
      getMessageRtfText()[charSetID] = null;
      fDefaultCharSetID = 1 - charSetID;
      return true;
    } else {
      System.out.println("Delete message failed!");
      return false;
    }
  }

  /**
   * Return true, when two MessageTexts are available.
   * 
   * @param charSetID
   *          Position (0,1) of the MessageText in the MessageTextArray.
   */
  protected boolean hasTwoCharsetMessage(int charSetID) {
    // charSetID must be 0 or 1, since the other slot is addressed as 1 - charSetID.
    return getMessageRtfText()[charSetID] != null
        && getMessageRtfText()[1 - charSetID] != null;
  }

  /**
   * Return the MessageManager of the WiringDiagram form this MessageParameter.
   */
  public MessageManager getMessageManager() {
    return getBlock().getWiringDiagram().getMessageManager();
  }

  public MessageGlobalInfo getMessageGlobalInfo() {
    return getBlock().getWiringDiagram().getMessageGlobalInfo();
  }

  /**
   * A high enable input sets the output and clears any pending receipt. A 1 -> 0 edge makes the
   * receipt pending, and the output stays high until messageReceipt marks it done. With receipt
   * off, isReceiptDone is always true, so the output falls together with the input.
   */
  protected boolean calculateValue(boolean input1) {
    boolean result;
    if (input1) {
      result = true;
      // The enable time is taken only when the output was low. Re-enabling a message still held
      // high by a pending receipt keeps its first enable time.
      if (!fLastValue) {
        fEnableTime = fInterpreter.getCurrentSimulationClockTime();
      }
      setReceiptDone(true);
    } else {
      if (fOldInput1) { // 1 -> 0
        setReceiptDone(false);
      }
      if (isReceiptDone())
        result = false;
      else
        result = true;
    }
    if (fOldInput1 != input1) {
      // Only input changed
      getParameterUpdateEvent().setBinaryValue("I0", input1);
      fOldInput1 = input1;
      fCurrentParameterText = calculateCurrentParameterText();
      fireParameterUpdateEvent();
    }
    
    // Apart from input changes, the parameter text is also recomputed once more than 1000 ms of
    // simulation clock have passed since the last such refresh. No update event is fired for this
    // refresh.
    long currentTime = fInterpreter.getCurrentSimulationClockTime();
    if(currentTime - fLastUpdateTime > 1000) {
      fLastUpdateTime = currentTime;
      fCurrentParameterText = calculateCurrentParameterText();
    }
    
    fLastValue = result;
    return result;
  }

  /**
   * Return the current input1 status.
   */
  public boolean getEnableInput() {
    return fOldInput1;
  }

  /**
   * Return the current plain text MessageLine[], creating four empty lines on
   * first use.
   */
  public MessageLine[] getMessage() {
    if (fMessage == null) {
      fMessage = new MessageLine[4];
      for (int i = 0; i < 4; i++) {
        fMessage[i] = new MessageLine(i);
      }
    }
    return fMessage;
  }

  /**
   * Return the message number of this MessageParameter block.
   */
  public int getMsgNumber() {
    return fMsgNumber;
  }

  /**
   * Return the number of message lines: 6 if the hardware supports six line
   * messages, 4 otherwise.
   */
  public int getNrOfMessageLines() {
    Hardware hd = getBlock().getHardware();
    if (hd.supports("supportSixLinesMessage"))
      return 6;
    return 4;
  }

  /**
   * Return an empty initial byte array with the actual memory count for rtf
   * contents of an message object
   */
  public int[] getEmptyContentsArray() {
    Hardware hd = getBlock().getHardware();
    return new int[hd.rtfcontentsLenInMem()];
  }

  /**
   * Return the number of the message columns for this MessageParameter
   * object, depending on the character set, the destination and the hardware.
   * 
   * @param charset
   *          The CharSet used in the actual CFC document
   * @param dest
   *          The Destination of this MessageParameter on Hardware
   * 
   */
  public int getNrOfMessageColumns(int charset, int dest) {
    Hardware hd = getBlock().getHardware();
    return getMessageGlobalInfo().getColsSetting(charset, dest, hd);
  }

  /**
   * Return the parameter text of the MessageParameter for display in the CFC
   * document with the text <code>Prio =...\nMessage....</code>
   */
  public String getParameterText() {
    StringBuffer result = new StringBuffer(46);
    StringBuffer crlf = new StringBuffer("\n");
    result.append("Prio = ").append(getPriority().toString()).append("\n");
    result.append(isReceipt() ? "Quit = on": "Quit = off");
    if (this.isRTF()) {
      for (int i = 0; i < getMessageRtfText().length; i++) {
        result.append(crlf);
        result.append("Text" + (i + 1) + ": ");
        if (getMessageRtfText()[i] != null) {
          if (fShowDetailInParamText)
            result.append(getMessageRtfText()[i].getInfoAsString());
          else
            result.append("enabled");
        } else {
          result.append("disabled");
        }
      }
    } else {
      // Blank plain lines are not written, but their line breaks collect in crlf, so the next
      // non-blank line keeps its row; trailing blank lines are dropped. For example, lines "A",
      // "", "", "B" give "\nA\n\n\nB" after the Quit line.
      for (int i = 0; i < getMessage().length; i++) {
        String s = getMessage()[i].getParameterText();
        if (s.trim().length() == 0) {
          crlf.append("\n");
        } else {
          result.append(crlf);
          crlf.setLength(0);
          crlf.append("\n");
          result.append(MessageUtils.replaceSpecialCharacters(s));
        }
      }
    }
    return result.toString();
  }

  /**
   * Return the actual Priority or generate a new Priority when none is
   * available.
   * 
   * @return the priority.
   */
  public Integer getPriority() {
    // The priority is assigned lazily from the MessageManager's free priorities on first request.
    if (fPriority == null)
      fPriority = getMessageManager().getFreePriority();
    return fPriority;
  }

  /**
   * Return the output value for the given enable input.
   */
  public boolean getValue(boolean input1) {
    // The update event fires here only when the output changes; calculateValue already fires one
    // when the input changes.
    boolean result = calculateValue(input1);
    getParameterUpdateEvent().setBinaryValue(result);
    if (fLastBinaryValue != result) {
      fCurrentParameterText = calculateCurrentParameterText();
      fireParameterUpdateEvent();
      fLastBinaryValue = result;
    }
    return result;
  }

  /**
   * Reinit MessageParameter.
   */
  public void init(Interpreter interpreter, boolean forceReset) {
    // fOldInput1 is reset, so a low input right after init is not taken as a 1 -> 0 edge and
    // leaves no receipt pending.
    super.init(interpreter, forceReset);
    fOldInput1 = false;
    setReceiptDone(true);
    getParameterUpdateEvent().setBinaryValue("I0", false);
    fCurrentParameterText = calculateCurrentParameterText();
    fireParameterUpdateEvent();
  }

  /**
   * Returns <code>true</code> if the Receipt was set for this message block.
   */
  public boolean isReceipt() {
    return fReceipt;
  }

  /**
   * Returns <code>true</code> if no Receipt has been selected or the receipt
   * has been done.
   */
  public boolean isReceiptDone() {
    return isReceipt()
        ? fReceiptDone
        : true;
  }

  /**
   * Implements MessageReceiptListener interface.
   */
  public void messageReceipt(MessageDisplay messageDisplay) {
    setReceiptDone(true);
  }

  public void read(StorableInput dr) throws IOException {
    super.read(dr);
    fPriority = new Integer(dr.readInt());
    this.setReceipt(dr.readBoolean());
    fMsgNumber = dr.readInt();
    fSelectedCharSets[0] = dr.readInt();
    fSelectedCharSets[1] = dr.readInt();

    // Generation 2 means four RTF lines per text and generation 3 means six; any other value means
    // plain lines follow.
    int generation = dr.readInt();
    fDefaultCharSetID = dr.readInt();
    String viewId = dr.readString();
    if (2 != generation && 3 != generation) { // plain text message lines
      fMessage = new MessageLine[4];
      for (int i = 0; i < 4; i++) {
        fMessage[i] = new MessageLine(i);
        fMessage[i].setText(dr.readString());
      }
    } else {
      // A KOP diagram opened in the FUP editor takes the content ints and maps over as stored,
      // without giving IO names new ids.
      if (Application.getInstance().isOpenKopDiagram())
        readKopToFup(dr, generation);
      else
        readMessageTexts(dr, generation, viewId);
    }
  }

  private void readKopToFup(StorableInput dr, int generation) throws IOException {
    // read for open KOP diagram in the FUP editor.
    int lineCount = getLineCount(generation);
    this.setParameterTextMode(dr.readBoolean());
    for (int i = 0; i < getMessageRtfText().length; i++) {
      if (dr.readBoolean()) {
        int messageCols = dr.readInt();
        getMessageRtfText()[i] = new MessageText(i, fSelectedCharSets[i], this,
            lineCount, messageCols);
        getMessageRtfText()[i].setTickerType(dr.readInt());
        getMessageRtfText()[i].setShowDest(dr.readInt());
        if (3 == generation)
          getMessageRtfText()[i].setShowOnWebServer(dr.readBoolean());
        MessageLineRTF[] messageLineRTF = getMessageRtfText()[i]
            .getMessageLineRTF();

        StringBuffer contents = new StringBuffer();
        String temp = null;
        for (int j = 0; j < lineCount; j++) {
          messageLineRTF[j].setTickerLine(dr.readBoolean());
          // an empty message text is read as null
          temp = dr.readString();
          if (temp == null || temp.length() == 0)
            temp = " ";
          contents.append(temp).append("\n");
          
          

          int[] contentBytes = readContentBytes(dr);
         
          
          Map<Integer, int[]> barMap = dr.readIntegerMap();
          Map<Integer, int[]> ioNameMap = dr.readIntegerMap();
          
          // update barGraphMap

          if (barMap != null && barMap.size() > 0)
            messageLineRTF[j].getBarGraphMap().putAll(barMap);

          if (ioNameMap != null && ioNameMap.size() > 0)
            messageLineRTF[j].getIONameMap().putAll(ioNameMap);
          
          messageLineRTF[j].setfContents(contentBytes);
        }
      }
    }
  }

  /**
   * Read the MessageTexts from the stream. The line contents are taken over
   * directly if they come from the active diagram, otherwise they are rebuilt
   * from the text.
   */
  private void readMessageTexts(StorableInput dr, int generation, String viewId) throws IOException {
    AbstractLogoDrawingView view = (AbstractLogoDrawingView) Application.getInstance()
        .getActiveMDIManager().getActiveTopLevelView();
    // This vector is shared by all lines of both texts in one read, so an IO name id handed out
    // for one line is not handed out again for another.
    Vector<Integer> currentIONameIDS = MessagePasteInfoManager.getInstance().getUsedIONameIDs();
    int lineCount = getLineCount(generation);
    String currentViewId = null;
    if (view != null)
      currentViewId = view.getId();
    this.setParameterTextMode(dr.readBoolean());

    for (int i = 0; i < getMessageRtfText().length; i++) {
      if (dr.readBoolean()) {
        int messageCols = dr.readInt();
        getMessageRtfText()[i] = new MessageText(i, fSelectedCharSets[i], this,
            lineCount, messageCols);
        getMessageRtfText()[i].setTickerType(dr.readInt());
        getMessageRtfText()[i].setShowDest(dr.readInt());
        if (3 == generation)

          getMessageRtfText()[i].setShowOnWebServer(dr.readBoolean());
        // Only data written from the view that is active now keeps its content ints and maps. Data
        // from any other view, or written with an empty id while a KOP diagram was opening, is
        // rebuilt from its text.
        if (viewId.equals(currentViewId))
          readMessageText(dr, i, lineCount, messageCols, currentIONameIDS, true);
        else

          readMessageText(dr, i, lineCount, messageCols, currentIONameIDS,
              false);

      }

    }
  }

  /**
   * set the contents of the MessageLinesRTF object from the stream and create
   * the message text then if the MessageText will be copied from anther
   * diagram.
   */
  private void readMessageText(StorableInput dr, int messageBlockIndex, int lineCount,
      int messageCols, Vector<Integer> currentIONameIDS, boolean isSameDiagram)
      throws IOException {
    MessageLineRTF[] messageLineRTF = getMessageRtfText()[messageBlockIndex]
        .getMessageLineRTF();
    StringBuffer contents = new StringBuffer();
    String temp = null;
    for (int j = 0; j < lineCount; j++) {
      messageLineRTF[j].setTickerLine(dr.readBoolean());
      // an empty message text is read as null
      temp = dr.readString();
      // A null or empty line becomes a single space, so contents never holds a null and every line
      // has text before its line break.
      if (temp == null || temp.length() == 0)
        temp = " ";
      
      contents.append(temp).append("\n");
      
      // The content ints and both maps are read for every line even when isSameDiagram is false
      // and they are discarded, so the stream stays aligned with the next line's fields.
      int[] contentBytes = readContentBytes(dr);
      
     

      Map<Integer, int[]> barMap = dr.readIntegerMap();
      Map<Integer, int[]> ioNameMap = dr.readIntegerMap();

      
      if (isSameDiagram) {
        AbstractLogoDrawingView view = (AbstractLogoDrawingView) Application
            .getInstance().getActiveMDIManager().getActiveTopLevelView();
        LogoDrawing logoDrawing = (LogoDrawing) view.drawing();
        if (barMap != null && barMap.size() > 0)
          messageLineRTF[j].getBarGraphMap().putAll(barMap);

        if (ioNameMap != null && ioNameMap.size() > 0)
          readOneLineIONameStatus(ioNameMap, logoDrawing, currentIONameIDS, messageLineRTF[j], contentBytes);
        messageLineRTF[j].setfContents(contentBytes);
      } 
      
        
       
  
    }
    // From another diagram the lines are rebuilt from their text alone. The final "\n" is removed
    // first, so the pasted text has exactly lineCount lines, and the display model then fills the
    // MessageLineRTFs.
    if (!isSameDiagram) {
      contents.deleteCharAt(contents.length() - 1);
      MessageParameterDisplayModelRTF model = new MessageParameterDisplayModelRTF(
          this, messageBlockIndex, lineCount, messageCols);
      model.paste(new StringSelection(contents.toString()), new Point(0, 0));
      MessageUtils.fillMessageLineRTFsFromDisplayModel(
          getMessageRtfText()[messageBlockIndex], model);
    }
  }

  /**
   * Read a length prefixed sequence of content values from the stream. The
   * array grows with the values actually read.
   */
  private static int[] readContentBytes(StorableInput dr) throws IOException {
    int length = dr.readInt();
    if (length < 0)
      throw new IOException("Invalid content length: " + length);
    // The first allocation is capped at 1024 and doubled only as values actually arrive, never
    // past length, so a large prefix costs memory only for ints really read. For length 3000 the
    // array holds 1024, then 2048, then 3000 entries; the result is always exactly length long,
    // and a zero length gives an empty array.
    int[] contentBytes = new int[Math.min(length, 1024)];
    for (int k = 0; k < length; k++) {
      if (k == contentBytes.length)
        contentBytes = Arrays.copyOf(contentBytes, (int) Math.min((long) length, 2L * k));
      contentBytes[k] = dr.readInt();
    }
    return contentBytes;
  }

  /**
   * Only generations 2 and 3 reach this method. 2 gives 4 lines and 3 gives 6.
   */
  private int getLineCount(int generation) {
    int lineCount = 6;
    if (generation == 2)
      lineCount = 4;
    else if (generation == 3)
      lineCount = 6;
    return lineCount;
  }

  private void readOneLineIONameStatus(Map<Integer, int[]> ioNameMap, LogoDrawing logoDrawing,
      Vector<Integer> currentIONameIDS, MessageLineRTF messageLine, int[] contentBytes) {
    
    Map<Integer, int[]> newIONameMap = new HashMap<Integer, int[]>();
    Set<Integer> ioNameIDs = ioNameMap.keySet();
    int newIONameID = -1;
    for (Integer ioNameID : ioNameIDs) {

      int[] ioNameValue = ioNameMap.get(ioNameID);
      newIONameID = logoDrawing.getWiringDiagram().getMessageManager()
          .getFreeID(MessageLineRTF.STATUS_NAME_IO_ID, this.getBlock(),
              currentIONameIDS);
      // A new id is kept only if the manager found one and no other line has it yet. Otherwise the
      // entry is left out of the line's map and contentBytes keeps the old id.
      if (newIONameID != -1 && !currentIONameIDS.contains(newIONameID)) {
        
        newIONameMap.put(newIONameID, ioNameValue);

        // update contentBytes
        updateIONameId(messageLine, contentBytes, ioNameID, newIONameID);
      }
      // The id is recorded as used even when it was rejected, -1 included, so later lookups in
      // this read treat it as taken.
      currentIONameIDS.add(newIONameID);
    }
    messageLine.getIONameMap().putAll(newIONameMap);
  }

  private void updateIONameId(MessageLineRTF messageLine, int[] contentBytes, int oldIONameId,
      int newIONameId) {
    for (int x = 0; x < contentBytes.length; x++) {
      int type = contentBytes[x];
      if (MessageLineRTF.STATUS_NAME_IO_ID == type) {
        // A STATUS_NAME_IO_ID marker must be followed by its id, since x + 1 is read here; only
        // the first entry carrying oldIONameId is replaced.
        if (contentBytes[x + 1] == oldIONameId) {
          contentBytes[x + 1] = newIONameId;
          break;
        } else {
          // A non-matching entry is skipped by x + 7 plus the loop's own increment, so the next
          // value examined is 8 positions after the marker. For a marker at index 0 that does not
          // match, index 8 is checked next.
          x = x + 7;
        }
      }

    }

  }

  /**
   * Method to set the new text-value of the standard-mode to the parameter
   */
  public void setMessage(MessageLine[] newMessage) {
    // Passing the array already held does nothing. Otherwise the old lines are detached as
    // parameter listeners before being replaced.
    if (newMessage == fMessage)
      return;
    messageLinesCleared();
    fMessage = newMessage;
  }

  /**
   * Method to set the new text-value to the parameter.
   * 
   * @param newMessageText
   * @param charSetID
   *          one of index 0,1
   */
  public void setMessageRTF(MessageText newMessageText, int charSetID) {
    getMessageRtfText()[charSetID] = newMessageText;
  }

  /**
   * Method to set the new Msg No of the parameter block.
   */
  public void setMsgNumber(int newMsgNumber) {
    this.fMsgNumber = newMsgNumber;
  }

  /**
   * Returns true if the message lines contain text AND parameter items and the
   * text rectangle exceeds messagelinelength (and therefore overwrites a
   * parameter item).
   */
  private boolean areMessageTextAndParametersMixed() {
    MessageLine[] messageLines = getMessage();
    for (int i = 0; i < messageLines.length; i++) {
      ParameterItem parameterItem = messageLines[i].getParameterItem();
      if (parameterItem != null) {
        if (messageLines[i].getLength() > parameterItem.getWidth())
          return true;
      }
    }
    return false;
  }

  /**
   * Returns <code>true</code> if ParamterItems are available on the specified
   * hardware. Paramter items could be unavailable because of two reasons:
   * <br>a)The ParameterItem has never been in the table
   * <br>b)The BlockParameter has been deleted and no substitution exists.
   */
  private boolean areParameterItemsAvailable(Hardware newHardware) {
    MessageLine[] messageLines = getMessage();
    ParameterItemTable newParameterItemTable = null;
    // A hardware whose parameterItemTable property throws or is null counts as not offering the
    // parameter items.
    try {
      newParameterItemTable = (ParameterItemTable) newHardware
          .getProperty("parameterItemTable");
    } catch (IllegalArgumentException illegalArgumentException) {
      return false;
    }
    if (newParameterItemTable == null)
      return false ;
    for (int i = 0; i < messageLines.length; i++) {
      ParameterItem parameterItem = messageLines[i].getParameterItem();
      if (parameterItem != null) {
        BlockParameter originalBlockParameter = messageLines[i].getBlockParameter();
        Block block = newHardware.getSubstitutionBlock(originalBlockParameter.getBlock());
        BlockParameter substitutedBlockParameter = block.getParameter();
        ParameterItemList parameterItemList = newParameterItemTable
            .getParameterItems(substitutedBlockParameter);
        String parameterItemIDinNewHardware = newParameterItemTable
            .getSubstituteParameterItem(parameterItem.getIdentifier(), originalBlockParameter, substitutedBlockParameter);
        if (parameterItemList.getParameterItem(parameterItemIDinNewHardware) == null)
          return false;
      } else {
        //      The ParameterItem has never been in the table
        BlockParameter blockParameter = messageLines[i].getBlockParameter();
        String parameterItemIdentifier = messageLines[i]
            .getParameterItemIdentifier();
        if ((blockParameter != null)
            && ((parameterItemIdentifier != null))) {
          Block block = newHardware.getSubstitutionBlock(blockParameter
              .getBlock());
          BlockParameter substitutedBlockParameter = block.getParameter();
          String parameterItemIDinNewHardware = newParameterItemTable
              .getSubstituteParameterItem(parameterItemIdentifier,
                  blockParameter, substitutedBlockParameter);
          // For a line without a ParameterItem, an identifier that maps to itself on the new
          // hardware counts as unavailable.
          if (parameterItemIDinNewHardware.equals(parameterItemIdentifier)) {
            return false;
          }
        }
      }
    }
    return true;
  }


  /**
   * Tidies up message lines. Some tasks are COP only, some only KOP. Similar behaviour
   * is not always possible for both generations.
   */
  public void hardwareChangeFinished(HardwareChangedEvent hardwareChangedEvent) {
    Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();
    ParameterItemTable newParameterItemTable = (ParameterItemTable) newHardware
      .getProperty("parameterItemTable"); 
    MessageLine[] messageLines = getMessage();
    for (int i = 0; i < messageLines.length; i++) {
      // In case of COP: Revert Substitution BlockParameter back to original
      String parameterItemIdentifier = messageLines[i].getParameterItemIdentifier();
      BlockParameter blockParameter  = messageLines[i].getBlockParameter();
      BlockParameter newBlockParameter = blockParameter;
      if (blockParameter != null) {
        Block block = blockParameter.getBlock();
        if (hardwareChangedEvent.getSubstitutedBlocksDictionary().containsKey(block)) {
          Block newBlock = (Block) hardwareChangedEvent.getSubstitutedBlocksDictionary().get(block);
          newBlockParameter  = newBlock.getParameter();
          messageLines[i].setBlockParameter(newBlockParameter);
        }

        // In case of KOP: Revert Substitution ParameterItem back to original
        if ( (parameterItemIdentifier != null) && !(parameterItemIdentifier.equals(""))) {
          String parameterItemIDinNewHardware = newParameterItemTable
            .getSubstituteParameterItem(parameterItemIdentifier, blockParameter, newBlockParameter);
          if (!parameterItemIdentifier.equals(parameterItemIDinNewHardware))
            messageLines[i].setParameterItemIdentifier(parameterItemIDinNewHardware);
        } else 
          System.err.println(this + ": No parameterItemIdentifier set although blockReference is set!");
      }
    }

    if(isRTF())
      for (int i = 0; i < getMessageRtfText().length; i++) {
        if (getMessageRtfText()[i] != null) {
          // Only lines that exist both in the text and on the new hardware are updated, so a
          // six-line text on four-line hardware has just its first four lines adjusted.
          int maxSize = Math.min(getMessageRTF(i).getMessageLineRTF().length, this.getNrOfMessageLines());
          for (int j = 0; j < maxSize ; j++) {
            getMessageRTF(i).getMessageLineRTF()[j].hardwareChangeFinished(hardwareChangedEvent);
          }
        }
      }
  }

  /**
   * Returns true if this block can be used on the given hardware; adds an
   * ErrorInfo to errorList for every problem found.
   */
  public boolean isAvailable(Hardware hw, List errorList) {
    // Every failed check adds its own ErrorInfo, so one call reports all problems instead of
    // stopping at the first.
    boolean available = true;

    if(!super.isAvailable(hw, errorList)) {
      available = false;
    }
    
    if (isRTF()){
      if(hw.supports("supportAsiaLanguage")){
        // There is RTF text AND the hardware support RTF
        // There is JAP text input AND the hardware doesn't support JAP input
        for (int i = 0; i < 2; i++) {
          if ((getMessageRTF(i) != null)
              && (fSelectedCharSets != null)
              && (fSelectedCharSets[i] == 129)
              && (!hw.supports("SupportJapaneseLanguage"))) {
            errorList.add(new ErrorInfo(this, "dialog.powerOnScreen.lscDonotSupportSJIS", hw));
            available = false;
            break;
          }
        }
      } else {
        // There is RTF text AND the hardware doesn't support RTF
        errorList.add(new ErrorInfo(this, "error.convert.messageBlock.RTFNotSupported", hw));
        available = false;
      }
    }

    if((containsSpecialCharacters() && !hw.supports("mixedMessageTextAndParameter"))) {
      errorList.add(new ErrorInfo(this, "error.convert.messageBlock.specialCharactersNotSupported", hw));
      available = false;
    }

    if(areMessageTextAndParametersMixed() && !hw.supports("mixedMessageTextAndParameter")) {
      errorList.add(new ErrorInfo(this, "error.convert.messageBlock.parameterTextMixingNotSupported", hw));
      available = false;
    }

    if(isReceipt() && !hw.supports("messageBlockWithReceipt")) {
      errorList.add(new ErrorInfo(this, "error.convert.messageBlock.receiptNotSupported", hw));
      available = false;
    }

    if (!areParameterItemsAvailable(hw)) {
      errorList.add(new ErrorInfo(this, "error.convert.messageBlock.parameterItemNotAvailable", hw));
      available = false;
    }
    
    int maxWidth = hw.getIntProperty("displayWidth");
    
    // The too-long lines are listed as "[1,3]", while a single line such as "2" is listed without
    // brackets. At least one line is always listed, because the longest line exceeds maxWidth.
    if (getMinimumDisplayColumns() > maxWidth) {
      MessageLine[] messageLines = getMessage();
      StringBuffer wrongLines = new StringBuffer("[");
      int i;
      for (i = 0; i < messageLines.length; i++) {
        if (messageLines[i].getLength() > maxWidth) {
          wrongLines.append(i + 1).append(",");
        }
      }
      // delete last ","
      wrongLines.deleteCharAt(wrongLines.length() - 1);
      if (wrongLines.length() == 2) {
        wrongLines.deleteCharAt(0);
      } else {
        wrongLines.append("]");
      }

      Object[] msgParam = new Object[2];  
      msgParam[0] = wrongLines;
      msgParam[1] = new Integer(maxWidth);
      // Length 1 means one line and a length below 6 means two lines, such as "[1,3]". Three or
      // more lines switch to the message about the whole display.
      if (wrongLines.length() == 1) {
        errorList.add(new ErrorInfo(this, "error.convert.messageBlock.oneLineTooSmall", msgParam, hw));
      } else if (wrongLines.length() < 6) {
        errorList.add(new ErrorInfo(this, "error.convert.messageBlock.linesToSmall", msgParam, hw));
      } else {
        msgParam = new Object[1];  
        msgParam[0] = new Integer(maxWidth);
        errorList.add(new ErrorInfo(this, "error.convert.messageBlock.displayToSmall", msgParam, hw));
      }
      available = false;
    }

    // Priorities must lie in the range 0 to msgPrioCount - 1.
    if (getPriority().intValue() > (hw.getIntProperty("msgPrioCount") - 1)) {
      errorList.add(new ErrorInfo(this, "error.convert.messageBlock.tooMuchPrio", hw));
      available = false;
    }
    return available;
  }

  /**
   * Only the plain lines are checked; when they have not been created, the result is false.
   */
  private boolean containsSpecialCharacters() {
    if (fMessage == null)
      return false;
    for (int i = 0; i < fMessage.length; i++) {
      String text = fMessage[i].getText();
      for(int j = 0; j < text.length(); j++) { 
      char currentCharacter = text.charAt(j);
        if (MessageUtils.getSpecialCharactersTable().containsKey(
            new Integer(currentCharacter)))
          return true;
      }
    }  
    return false;
  }
  
  /**
   * MinimumDisplayColumns is the length of the longest message line.
   */
  private int getMinimumDisplayColumns() {
    MessageLine[] messageLines = getMessage();
    // Returns -1 when there are no lines.
    int maxColumn = -1;   
    int currentLineLength;
    for (int i = 0; i < messageLines.length; i++) {
      currentLineLength = messageLines[i].getLength();
      maxColumn = Math.max(maxColumn, currentLineLength);
    }
    return maxColumn;
  }

  /**
   * Set priority of a message block
   */
  public void setPriority(Integer newPriority) {
    fPriority = newPriority;
  }

  /**
   * Set receipt status of a message block and update the receipt done state
   * from the current enable input.
   */
  public void setReceipt(boolean newReceipt) {
    // Both branches amount to receiptDone = !fOldInput1, so a block whose enable input is high at
    // this moment is left with its receipt pending.
    fReceipt = newReceipt;
    if (newReceipt) {
      if (!fOldInput1)
        setReceiptDone(true);
      else
        setReceiptDone(false);
    } else if (fOldInput1)
      setReceiptDone(false);
    else
      setReceiptDone(true);
  }

  public void setReceiptDone(boolean newReceiptDone) {
    fReceiptDone = newReceiptDone;
  }

  /**
   * The order of fields here must match read exactly: priority, receipt, message number, two
   * character sets, generation, default slot, view id, then either the plain lines or the RTF
   * blocks.
   */
  public void write(StorableOutput dw) {
    super.write(dw);
    // fPriority is used directly, not through getPriority, so a priority must already be assigned
    // before writing.
    dw.writeInt(fPriority.intValue());
    dw.writeBoolean(isReceipt());
    dw.writeInt(fMsgNumber);

    if (this.fSelectedCharSets == null)
      this.fSelectedCharSets = new int[MAX_CHARSET_COUNT];
    // The selected character sets are refreshed from the current global info on every write, and
    // read uses them to build the MessageTexts. If that info cannot be reached, both fall back to
    // 1.
    try {
      fSelectedCharSets[0] = getMessageGlobalInfo().getSelectedCharSet(0);
      fSelectedCharSets[1] = getMessageGlobalInfo().getSelectedCharSet(1);

    } catch (NullPointerException ne) {
      fSelectedCharSets[0] = 1;
      fSelectedCharSets[1] = 1;
    }

    dw.writeInt(fSelectedCharSets[0]);
    dw.writeInt(fSelectedCharSets[1]);
    int generation = getMessageManager().getMessageGeneration();
    dw.writeInt(generation); 
    dw.writeInt(fDefaultCharSetID);
    String viewId = null;
    AbstractLogoDrawingView logoDrawingView = (AbstractLogoDrawingView) Application
        .getInstance().getActiveMDIManager().getActiveTopLevelView();

    // empty view id when a KOP diagram is being opened or no diagram is open
    if (!Application.getInstance().isOpenKopDiagram() && logoDrawingView != null)
      {
        viewId = logoDrawingView.getId();
      } else {
        viewId = "";
      }
    dw.writeString(viewId);


    // Generations other than 2 and 3 store plain lines. read takes exactly four strings here,
    // which matches the four lines getMessage creates on its own.
    if (2 != generation && 3 != generation) { 
      for (int i = 0; i < getMessage().length; i++) {
        dw.writeString(getMessage()[i].getStringInfo());
      }
    } else {
      writeMessageBlocks(dw, generation);
    }
  }

  /**
   * For each slot this writes an enabled flag, then columns, ticker type, show destination and,
   * for generation 3 only, the web server flag. Then, per line, it writes the ticker flag, the
   * text, the content ints and the two maps. readMessageTexts and readKopToFup read back in the
   * same order.
   */
  private void writeMessageBlocks(StorableOutput dw, int generation) {
    dw.writeBoolean(getParameterTextMode());
    boolean textEnabled;
    MessageText text;
    for (int i = 0; i < getMessageRtfText().length; i++) {
      textEnabled = (getMessageRtfText()[i] != null);
      dw.writeBoolean(textEnabled);
      if (textEnabled) {
        text = getMessageRtfText()[i];
        // The column count is recomputed from the current character set and destination, not taken
        // from the text.
        dw.writeInt(getNrOfMessageColumns(fSelectedCharSets[i], text.getfShowDest()));
        dw.writeInt(text.getTickerType());
        dw.writeInt(text.getShowDest());
        if (3 == generation) {
          dw.writeBoolean(text.isShowOnWebServer());
        }
        for (int j = 0; j < text.getMessageLineRTF().length; j++) {
          dw.writeBoolean(text.getMessageLineRTF()[j].isTickerLine());
          dw.writeString(text.getMessageLineRTF()[j].getStringInfo(false));
          writeParameters(dw, text, j);
        }
      }
    }
  }

  private void writeParameters(StorableOutput dw, MessageText text, int lineIndex) {
    int[] originalContentBytes = text.getMessageLineRTF()[lineIndex].getContentsBytes();

    int[] contentBytes = Arrays
        .copyOf(originalContentBytes, originalContentBytes.length);

    dw.writeInt(contentBytes.length);
    for (int k = 0; k < contentBytes.length; k++) {
      int b = contentBytes[k];
      dw.writeInt(b);
    }

    HashMap<Integer, int[]> barMap = text.getMessageLineRTF()[lineIndex]
        .getBarGraphMap();
    dw.writeIntegerMap(barMap);

    HashMap<Integer, int[]> ioNameMap = text.getMessageLineRTF()[lineIndex]
        .getIONameMap();
    dw.writeIntegerMap(ioNameMap);
  }

 
  public java.sql.Time getEnableTime() {
    return new java.sql.Time(fEnableTime);
  }

  public void setEnableTime(java.sql.Time newTime) {
    fEnableTime = newTime.getTime();
  }
  
  public Date getEnableDate() {
    return new Date(fEnableTime);
  }

  public void setEnableDate(Date newDate) {
    fEnableTime = newDate.getTime();
  }

  public Time getCurrentTime() {
    // Without an interpreter, the wall clock is used instead of the simulation clock.
    if(fInterpreter != null)
      return new Time(fInterpreter.getCurrentSimulationClockTime());
    else
      return new Time(System.currentTimeMillis());
  }

  /**
   * The current time comes from the clock and cannot be set.
   */
  public void setCurrentTime(Time value) {
    throw new IllegalStateException("The method " + this.getClass().getName()
        + ".setCurrentTime(Time) is not supported");
  }
  
  public void setCurrentDate(Date value) {
    throw new IllegalStateException("The method " + this.getClass().getName()
        + ".setCurrentDate(Date) is not supported");
  }
  
  public Date getCurrentDate() {
    if(fInterpreter != null)
      return new Date(fInterpreter.getCurrentSimulationClockTime());
    else
      return new Date(System.currentTimeMillis());
  }

  /**
   * Both slots are cleared first so that enableTextRTF finds slot 0 empty. If no free text ID is
   * left, the block ends up with no RTF text and the plain lines stay in place.
   */
  public boolean syncPlainToRTFStyle(int newCharSet) {
    getMessageRtfText()[0] = null;
    getMessageRtfText()[1] = null;
    if (enableTextRTF(0, newCharSet)) {
      RectangleElementsDisplayModel srcModel = new MessageParameterDisplayModelPlain(
          this);
      RectangleElementsDisplayModel destModel = new MessageParameterDisplayModelRTF(
          this, 0, false);
      MessageUtils.transferInfo(srcModel, destModel);
      MessageUtils.fillMessageLineRTFsFromDisplayModel(getMessageRtfText()[0],
          destModel);
      // Disconnect and discard the plain MessageLines
      messageLinesCleared();
      return true;
    }
    return false;
  }

  /**
   * The lines are detached as parameter listeners before the array is dropped, and getMessage then
   * creates four empty lines on demand.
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
   * The second text is dropped first so that only one text is converted; disableTextRTF(1) makes
   * slot 0 the default. Setting fMessageRTFs to null afterwards makes isRTF false.
   */
  public boolean syncRTFToPlainStyle() {
    if (getMessageRTF(0) != null && getMessageRTF(1) != null) {
      // Two messages exist at this point
      disableTextRTF(1);
    }
    RectangleElementsDisplayModel srcModel = 
        new MessageParameterDisplayModelRTF(this, fDefaultCharSetID,false);
    RectangleElementsDisplayModel destModel = 
        new MessageParameterDisplayModelPlain(this);
    MessageUtils.transferInfo(srcModel, destModel);
    MessageUtils.fillMessageLinesFromDisplayModel(this, destModel);
    fMessageRTFs = null;
    return true;
  }

  /**
   * Each text is rebuilt so its line count follows the current hardware. The text ID, the
   * character set of its first line, the destination, the web server flag and the ticker type are
   * kept, and the contents are then moved over.
   */
  public boolean syncBtw6And4Lines() {
    MessageText oldText;
    for (int i = 0; i < 2; i++) {
      if (getMessageRTF(i) != null) {
        oldText = getMessageRTF(i);
        getMessageRtfText()[i] = new MessageText(getMessageRTF(i).getTextID(),
            getMessageRTF(i).getMessageLineRTF()[0].getCharacterSet(), this);
        getMessageRtfText()[i].setShowDest(oldText.getShowDest());
        getMessageRtfText()[i].setShowOnWebServer(oldText.isShowOnWebServer());
        getMessageRtfText()[i].setTickerType(oldText.getTickerType());
        MessageUtils.transferMessage(oldText, getMessageRTF(i));
      }

    }
    return true;
  }

  /**
   * The text in slot charSetID is rebuilt in another character set under the same text ID. If the
   * source already uses newCharSet, the slot is left unchanged and true is returned.
   */
  public boolean transferContentsToCharset(int charSetID, int newCharSet) {
    boolean ret = false;
    MessageText text = new MessageText(getMessageRTF(charSetID).getTextID(),
        newCharSet, this);
    // destination 2 is the text display (TD)
    boolean isForTD = getMessageRtfText()[charSetID].getfShowDest() == 2;

    RectangleElementsDisplayModel srcModel = new MessageParameterDisplayModelRTF(
        this, charSetID, isForTD);
    if (srcModel.getCharSet() == newCharSet)
      return true;
    RectangleElementsDisplayModel destModel = new RectangleElementsDisplayModel(
        getDimensionRTF(newCharSet), newCharSet);
    MessageUtils.transferInfo(srcModel, destModel);
    MessageUtils.fillMessageLineRTFsFromDisplayModel(text, destModel);
    getMessageRtfText()[charSetID] = text;
    ret = true;
    return ret;
  }

  /**
   * The target grid has 32 columns for bi-width character sets and 24 otherwise, with one row per
   * message line.
   */
  private Dimension getDimensionRTF(int charSet) {
    return new Dimension((MessageGlobalInfo.isBiWidthCharSet(charSet) ? 32
        : 24), getNrOfMessageLines());
  }

  public boolean getParameterTextMode() {
    return fShowDetailInParamText;
  }

  public void setParameterTextMode(boolean printDetail) {
    fShowDetailInParamText = printDetail;
  }

  public boolean isShowOnWebServerText_1() {
    MessageText messageRTF = this.getMessageRTF(0);
    if (messageRTF == null)
      return false;
    else
      return messageRTF.isShowOnWebServer();
  }

  public boolean isShowOnWebServerText_2() {
    MessageText messageRTF = this.getMessageRTF(1);
    if (messageRTF == null)
      return false;
    else
      return messageRTF.isShowOnWebServer();
  }

  public static class MessageText implements Serializable, MemoryMessageText{

    private static final long serialVersionUID = -6462193082274717830L;
    private int nrMessageColumn;

    /**
     * Create a MessageText and initial all MessageLineRTF[] of this text
     * block.
     * 
     * @param textID
     *          ID of the message text
     * @param charSet
     *          One of the Character used on Logo: CharaterSets.READCHARSET...
     * @param owner
     *          Owner MessageParameter Block
     */
    public MessageText(int textID, int charSet, MessageParameter owner) {
      fTextID = textID;
      fOwner = owner;
      fCharSet = charSet;
      // Field initializers run before this constructor body, so fShowDest is 3 here and the column
      // count is computed for that destination.
      fMessageLineRTF = new MessageLineRTF[fOwner.getNrOfMessageLines()];
      for (int i = 0; i < fMessageLineRTF.length; i++) {
        fMessageLineRTF[i] = new MessageLineRTF(owner, i, charSet, fOwner
            .getNrOfMessageColumns(charSet, fShowDest));
      }
      nrMessageColumn = fOwner.getNrOfMessageColumns(charSet, fShowDest); //This column considers of CharacterSet !
    }

    public int getNrOfMessageColumn() {
      return this.nrMessageColumn;
    }

    public MessageText(int textID, int charSet, MessageParameter owner,
        int lines, int colums) {
      fTextID = textID;
      fOwner = owner;
      fCharSet = charSet;
      fMessageLineRTF = new MessageLineRTF[lines];
      for (int i = 0; i < fMessageLineRTF.length; i++) {
        fMessageLineRTF[i] = new MessageLineRTF(owner, i, charSet, colums);
      }
      nrMessageColumn = colums;
    }

    public MessageText() {
    }

    public MessageText(MessageParameter owner) {
      fOwner = owner;
      fTextID = -1;
    }

    /**
     * The copy keeps the source's owner, text ID and character set; only the new lines are created
     * for cloneParam.
     */
    public void copyFrom(MessageText source, MessageParameter cloneParam) {
      fMessageLineRTF = new MessageLineRTF[source.fMessageLineRTF.length];
      setTickerType(source.getTickerType());
      setShowDest(source.getShowDest());
      fTextID = source.getTextID();
      fOwner = source.fOwner;
      fCharSet = source.fCharSet;
      fShowOnWebServer = source.fShowOnWebServer;
      MessageLineRTF[] srcLines = source.getMessageLineRTF();
      MessageLineRTF[] cloneLines = this.getMessageLineRTF();
      for (int i = 0; i < cloneLines.length; i++) {
        cloneLines[i] = new MessageLineRTF(cloneParam);
        cloneLines[i].copyFrom(srcLines[i], false);
      }
    }

    // Clears the bar graph and IO name maps of all lines.
    public void clearMapInfo() { 

      for (int i = 0; i < fMessageLineRTF.length; i++)

        fMessageLineRTF[i].clearMapInfo();

    }

    /**
     * Specifies the type of ticker for the message: 0 (CBC) or 1 (LBL).
     */
    private int fTickerType = 0;

    /**
     * The LOGO! character set of this text.
     */
    private int fCharSet;

    private int fShowDest = 3;

    private boolean fShowOnWebServer;

    public boolean isShowOnWebServer() {
      return this.fShowOnWebServer;
    }

    public void setShowOnWebServer(boolean showOnWebServer) {
      this.fShowOnWebServer = showOnWebServer;
    }

    private int fTextID = -1;

    private MessageParameter fOwner;

    /**
     * The MessageLine with the RTF messagecontents, the messagenumber is also
     * the index in this array.
     */
    MessageLineRTF[] fMessageLineRTF;

    /**
     * @return 0 (CBC) or 1 (LBL)
     */
    public int getTickerType() {
      return this.fTickerType;
    }

    public void setTickerType(int tickerType) {
      // The value is reduced to 0 or 1 for non-negative input, whereas setfTickerType stores it
      // unchanged.
      this.fTickerType = tickerType % 2; // 0/1
    }

    /**
     * @return 1 (display), 2 (TD) or otherwise both
     */
    public int getShowDest() {
      return this.fShowDest;
    }

    public void setShowDest(int dest) {
      this.fShowDest = dest;
    }

    public int getTextID() {
      return this.fTextID;
    }

    public void setTextID(int textID) {
      fTextID = textID;
    }

    /**
     * @return The message lines of this text
     */
    public MessageLineRTF[] getMessageLineRTF() {
      return fMessageLineRTF;
    }

    public String getInfoAsString() {
      StringBuffer ret = new StringBuffer();
      // The slot is found by identity, so any text other than the owner's slot 0 is described as
      // slot 1.
      int charsetID = (this == fOwner.getMessageRtfText()[0]) ? 0 : 1;
      ret.append(MessageGlobalInfo.getCharSetName(fOwner
          .getMessageGlobalInfo().getSelectedCharSet(charsetID)));
      ret.append("/").append(getDestinationString()).append("/").append(
          getTickerTypeString());
      for (int i = 0; i < fMessageLineRTF.length; i++) {
        ret.append("\n");
        if (getMessageLineRTF()[i].isTickerLine()) {
          ret.append("<");
        } else {
          ret.append("=");
        }
        ret.append(fMessageLineRTF[i].getStringInfo(true));
      }
      return ret.toString();
    }

    /**
     * Return the string for show output information.
     */
    public String getDestinationString() {
      String ret;
      switch (this.getShowDest()) {
        case 1: {
          ret = Language.getString("dialog.parameter.message.showDest0",
              "display?");
          break;
        }
        case 2: {
          ret = Language.getString("dialog.parameter.message.showDest1", "TD?");
          break;
        }
        default: {
          ret = Language.getString("dialog.parameter.message.showDest2",
              "both?");
          break;
        }
      }
      return ret;
    }

    /**
     * Return the string for dynamic type output information.
     */

    public String getTickerTypeString() {
      if (this.getTickerType() == 0)
        return "CBC";
      return "LBL";
    }

    /**
     * @return Returns the fShowDest.
     */
    public int getfShowDest() {
      return fShowDest;
    }

    /**
     * @param fShowDest
     *          The fShowDest to set.
     */
    public void setfShowDest(int fShowDest) {
      this.fShowDest = fShowDest;
    }

    /**
     * @return Returns the fTickerType.
     */
    public int getfTickerType() {
      return fTickerType;
    }

    /**
     * @param fTickerType
     *          The fTickerType to set.
     */
    public void setfTickerType(int fTickerType) {
      this.fTickerType = fTickerType;
    }

    /**
     * @return Returns the fShowOnWebServer.
     */
    public boolean isfShowOnWebServer() {
      return fShowOnWebServer;
    }

    /**
     * @param fShowOnWebServer
     *          The fShowOnWebServer to set.
     */
    public void setfShowOnWebServer(boolean fShowOnWebServer) {
      this.fShowOnWebServer = fShowOnWebServer;
    }

    /**
     * @return Returns the fCharSet.
     */
    public int getfCharSet() {
      return fCharSet;
    }

    /**
     * @param fCharSet
     *          The fCharSet to set.
     */
    public void setfCharSet(int fCharSet) {
      this.fCharSet = fCharSet;
    }

    @Override
    public MemoryMessageLine[] getMemoryMessageLine() {
      return this.fMessageLineRTF;
    }
   
  }
}
