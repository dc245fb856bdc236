package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.dialog.comp.display.message.MessageParameterDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.util.MessageLineRTF;

import java.awt.Dimension;
import java.awt.Point;

/**
 * The model holding the display elements of MessageParameter.
 * For RTF text with multi attributed parameters.
 */
public class MessageParameterDisplayModelRTF extends MessageParameterDisplayModel {

  /**
   * char set
   */
  protected int fCharSetID;

  /**
   * true if DisplayModelRTF for TD
   */
  protected boolean fIsForTD;


  /**
   * Konstruktor.
   * The message parameter needs to be set.
   *
   * @param messageParameter
   * @param charSetID
   * @param isForTD
   */
  public MessageParameterDisplayModelRTF(MessageParameter messageParameter, int charSetID, boolean isForTD) {
    super(new Dimension(0,0));
    // The char set and TD flag are set first, because setMessageParameter reads both through
    // getCharSet and the column count.
    fCharSetID = charSetID;
    fIsForTD = isForTD;
    setMessageParameter(messageParameter);
  }


  /**
   * Konstruktor.
   * The message parameter needs to be set.
   *
   * @param messageParameter
   * @param charSetID
   * @param lines number of display lines
   * @param columns number of display columns
   */
  public MessageParameterDisplayModelRTF(MessageParameter messageParameter, int charSetID, int lines, int columns) {
    super(new Dimension(0,0));
    fCharSetID = charSetID;
    // With this constructor fIsForTD stays false, and the given lines and columns are used instead
    // of the message's own size.
    setMessageParameter(messageParameter, lines, columns);
  }


  /**
   * Konstruktor.
   * The message parameter needs to be set.
   *
   * @param messageParameter
   * @param charSetID
   */
  public MessageParameterDisplayModelRTF(MessageParameter messageParameter, int charSetID, int nullObject) {
    // The third argument is ignored. This behaves like the non-TD constructor.
    this(messageParameter, charSetID, false);
  }


  /**
   * Returns an array as a copy of fDisplayElements.
   *
   * @return the copy of the display elements
   */
  public DisplayElement[][] getDisplayElementsClone() {
    // Only the array is copied; the element objects are shared with this model.
    DisplayElement[][] ret = new DisplayElement[fDisplayDimension.width][fDisplayDimension.height];
    for (int x = 0; x < fDisplayDimension.width; x++) {
      for (int y = 0; y < fDisplayDimension.height; y++) {
        ret[x][y] = fDisplayElements[x][y];
      }
    }
    return ret;
  }


  /**
   * Returns, if displayElement can be put at destination
   * (e.g. if element would cover another element).
   * Take care for DisplayElement restrictions (max. number of
   * parameter elements (item, clock, bars) on a display.
   *
   * @param displayElement The diplay element
   * @param destination    The position in the display
   * @return True if element can be placed at position
   */
  protected boolean canPut(DisplayElement displayElement, Point destination) {
    // The type limit is checked before the position check, so an element is rejected once its
    // type's maximum is reached, wherever it would be placed.
    if (!checkElementRestriction(displayElement)) return false;
    return super.canPut(displayElement, destination);
  }


  /**
   * Return the restrictions of display elements.
   * For every element which is no {@link TextDisplayElement}
   * the number of elements of the same type is checked
   * against the maximum allowed by the hardware.
   *
   * @param disp
   * @return false if the maximum number is already reached
   */
  public boolean checkElementRestriction(DisplayElement disp) {
    boolean ret = true;
    if (messageParameter != null && disp != null
    && !(disp instanceof TextDisplayElement)) {
      int parItemCnt = getParameterItemCount(disp);
      int maxCount = getMaxItemCount(disp);
      // With maxCount 0 (an unknown type or no hardware), any such element is rejected. With a
      // maximum of 2 and two already present, a third is rejected.
      if (parItemCnt >= maxCount) ret = false;
    }
    return ret;
  }


  /**
   * Returns the number of display elements in the display
   * of same type than newDisplayElement.
   *
   * @param newDisplayElement
   * @return the number of elements of the same type
   */
  private int getParameterItemCount(DisplayElement newDisplayElement) {
    int ret = 0;
    DisplayElement disp = null;
    // for all rows
    for (int y = 0; y < fDisplayDimension.height; y++) {
      // for all columns
      for (int x = 0; x < fDisplayDimension.width; x++) {
        disp = fDisplayElements[x][y];
        // Elements are counted by type string over the whole display, not per line.
        if (MessageUtils.getDisplayElementTypeString(disp).equals(MessageUtils.getDisplayElementTypeString(newDisplayElement))) {
          ret++;
        } // of found parameter item.
      }
    } // of rows
    return ret;
  } //  endof getParameterItemCount


  /**
   * Returns if Display Model for transfer display (TD).
   *
   * @return true if for transfer display
   */
  public boolean isForTD() {
    return fIsForTD;
  } // of isForTD


  /**
   * Returns, if the message is displayed only in transfer display.
   *
   * @return true if message only shown in a transfer display.
   */
  public boolean isOnlyInTD() {
    // A show destination of 2 means the message appears only in the transfer display.
    return messageParameter.getMessageRTF(fCharSetID).getShowDest() == 2;
  }


  /**
   * Returns the maximum number of display elements of the type of displEl
   * held by one MessageRTF, as given by the hardware.
   *
   * @return the maximum number, 0 for unknown types or without hardware
   */
  public int getMaxItemCount(DisplayElement displEl) {
    int ret = 0;
    Hardware hardware = messageParameter.getBlock().getHardware();
    if (hardware != null) {
      // get the name for the other property
      String diString = MessageUtils.getDisplayElementTypeString(displEl);
      if (diString.equals("UnknownDisplayElementType"))
        ret = 0;
      // request Property from Hardware
      else
        ret = hardware.getIntProperty(diString);
    }
    return ret;
  }


  /**
   * Checks all vertical bars of the display.
   */
  private void verifyVerticalBars() {
    DisplayElement displayElement = null;
    // for all rows
    for (int y = 0; y < fDisplayDimension.height; y++) {
      // for all columns
      for (int x = 0; x < fDisplayDimension.width; x++) {
        displayElement = fDisplayElements[x][y];
        // Direction 1 marks a vertical bar.
        if (displayElement instanceof BarDisplayElement
       && ((BarDisplayElement) displayElement).getDirection() == 1) {
          // vertical bar
          verifyVerticalBar(x, y, (BarDisplayElement) displayElement);
        } // of bar&vertical
      }
    } // of rows
  }


  /**
   * Sets the elements covered by a vertical bar below its start field to null.
   *
   * @param xPos
   * @param yPos
   * @param bar
   */
  private void verifyVerticalBar(int xPos, int yPos, BarDisplayElement bar) {
    // for all columns of vertical bar
    for (int x = 0; x < 2; x++) {
      // starting from row 1 as start field is ever correct
      for (int y = 1; y < bar.getLength(); y++) {
        // A vertical bar covers 2 columns and getLength rows. For example, a bar of length 3 at
        // (3,1) clears (3..4, 2..3). Its start field is kept.
        if (fDisplayElements[xPos + x][yPos + y] != null) {
          fDisplayElements[xPos + x][yPos + y] = null;
        }
      }
    }
  }


  /**
   * Returns the char set id.
   *
   * @return the char set id
   */
  public int getCharSetID() {
    return fCharSetID;
  }


  /**
   * Returns the char set.
   *
   * @return the char set
   */
  public int getCharSet() {
    // The first line's character set is used when RTF text exists for this id; otherwise the char
    // set selected for it in the global message info is used.
    if (messageParameter.getMessageRtfText()[fCharSetID] != null) {
      int charSet = messageParameter.getMessageRtfText()[fCharSetID].getMessageLineRTF()[0].getCharacterSet();
      return charSet;
    }
    // CharacterSet for current language
    else return messageParameter.getBlock().getWiringDiagram().getMessageGlobalInfo().getSelectedCharSet(fCharSetID);
  }


  /**
   * Setting the DisplayElements
   *
   * @param displayElements
   */
  public void setDisplayElemets(DisplayElement[][] displayElements) {
    // for all columns
    for (int x = 0; x < fDisplayDimension.width; x++) {
      for (int y = 0; y < fDisplayDimension.height; y++) {
        // Only the current dimension is copied, so displayElements must be at least this size.
        fDisplayElements[x][y] = displayElements[x][y];
      }
    }
  } // of setDisplayElemets


  /**
   * This method writes a Message-String resp. the DisplayElements
   * of a Message into (this) TableModel instance.
   * <p>
   * <br>If <code>new</code> MessageDisplayModel, a full initializing will be done!
   *
   * @param msg as MessageParameter
   */
  public void setMessageParameter(MessageParameter msg) {
    // This is assigned before the call because getCharSet reads messageParameter. The column count
    // depends on the char set and on TD (2) versus normal display (1).
    messageParameter = msg;
    setMessageParameter(msg, msg.getNrOfMessageLines(), msg.getNrOfMessageColumns(getCharSet(), fIsForTD ? 2 : 1));
  } // end of method setMessageParameter


  /**
   * This method writes a Message-String resp. the DisplayElements
   * of a Message into (this) TableModel instance.
   * <p>
   * <br>If <code>new</code> MessageDisplayModel, a full initializing will be done!
   *
   * @param msg as MessageParameter
   */
  private void setMessageParameter(MessageParameter msg, int lines, int columns) {
    setDisplayDimension(new Dimension(columns, lines));
    messageParameter = msg;

    //////////////////////////////////////////////////
    // convert data from MessageLineRTF to DisplayElements

    if (messageParameter.getMessageRTF(fCharSetID) != null) {
      // obtain the array of MessageLineRTF for convenience
      MessageLineRTF[] messageLineArray = messageParameter.getMessageRTF(fCharSetID).getMessageLineRTF();
      // for all lines

      DisplayElement displayElement = null; // the current displ element
      for (int y = 0; y < messageLineArray.length; y++) {
        // versions are incompatible, when having another contents length than the hardware
        convertToCompatibleContents(messageLineArray, y, msg.getBlock().getHardware());
        for (int x = 0; x < fDisplayDimension.width; ) {
          displayElement = messageLineArray[y].getDisplayElement(x);
          setElementAt(displayElement, new Point(x, y));
          // A null element still advances x by one, so the loop always moves forward.
          if (displayElement != null) x += displayElement.getWidth();
          else x++; // in case of null element
        }
      }
      // This runs after all lines are placed, so elements of later lines under a vertical bar are
      // removed too.
      verifyVerticalBars();
    } // of no message
  } // end of method setMessageParameter


  /**
   * Converts the messageLineRTF to destination hardware
   * if the contents length of the line differs from the
   * RTF contents length in memory of the destination hardware.
   *
   * @param messageLineArray the lines of the message
   * @param lineIndex the index of the line to convert
   * @param destinationHardware
   */
  protected void convertToCompatibleContents(MessageLineRTF[] messageLineArray, int lineIndex, Hardware destinationHardware) {
    MessageLineRTF messageLineRTF = messageLineArray[lineIndex];
    // compare to destination hardware
    if (messageLineRTF.getContentsBytes().length != destinationHardware.rtfcontentsLenInMem()) {
      // action
      messageLineRTF.convertContents(destinationHardware, destinationHardware);
    }
  } // of convertToCompatibleContents


  /**
   * Manual editting is not supported for this model.
   *
   * @return false
   */
  public boolean showManualEdittingSupported() {
    return false;
  } // of showManualEditting


} // end of class MessageParameterDisplayModelRTF
