package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.dialog.comp.display.message.MessageParameterDisplayModel;
import DE.allevel.ad.logo.dialog.comp.display.message.MessageUtils;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemTableLogo3;
import DE.allevel.ad.logo.util.MessageLine;

import java.awt.Dimension;
import java.awt.Point;

/**
 Model for plain text message display.
 For message text with mixed Parameter, setMessageParameter has to
 be attomatically called after each change of an attributed parameter.
 */
public class MessageParameterDisplayModelPlain extends MessageParameterDisplayModel {

  protected boolean fTextParameterMixAllowed;

  /**
   Konstruktor.

   @param mesPara The message parameter for display without char set, block parameter
  */
  public MessageParameterDisplayModelPlain(MessageParameter mesPara) {
    // The 0x0 size is a placeholder. setMessageParameter sets the real size from the hardware.
    super(new Dimension(0,0));
    // This must be set before setMessageParameter, because setElementAt and canPut read it while
    // the lines are filled.
    fTextParameterMixAllowed = mesPara.getBlock().getWiringDiagram().getHardware()
                                  .supports("mixedMessageTextAndParameter");
    setMessageParameter(mesPara);
  }


  /**
     Sets an element at the given position.
     For a parameter in a plain message displayed at a Logo without mixed text/parameter,
     the whole text line is deleted and the parameter is placed at the first column.

     @param elem the element to set
     @param position the position of the element

     @return true if the element could be set at that place, else false
   */
  public boolean setElementAt(DisplayElement elem, Point position) {
    if (canPut(elem, position)) {
      // Sobald ein Textparameter eingefügt wurde, werden alle anderen
      // Text-Zeichen aus der Zeile gelöscht,
      // die DisplayElementsKT[1..] = null gesetzt, aber [0] nicht!
      if (elem instanceof ParameterItem && !fTextParameterMixAllowed) {
        // Without mixing, the parameter is moved to column 0 and every other column of the line is
        // cleared. Column 0 itself is skipped because the parameter goes there.
        position.x = 0;
        for (int i = 1; i < fDisplayDimension.width; i++)
          fDisplayElements[i][position.y] = null;
       }
    } else
        return false;
    return super.setElementAt(elem, position);
  }




  /**
     Returns, wether an element can be placed at the position.
     For a not mixed text/parameter Logo, nothing can be placed at a line
     which contains already a ParameterItem.
     A ParameterItem can never be placed at a line which contains already a ParameterItem.

     @param elem the element to place
     @param position the position of the element

     @return true if the element can be placed
   */
  protected boolean canPut(DisplayElement elem, Point position) {
    if (!super.canPut(elem, position))
      return false;
    // Without mixing, a line holding a parameter takes nothing else. With mixing, it may hold text
    // but still only one parameter item.
    boolean itemContained = isLineContainsParameterItem(position.y);
    if (!fTextParameterMixAllowed && itemContained)
      return false;
    if (itemContained && elem instanceof ParameterItem)
      return false;
    return true;
  }



  /**
     Returns, wether the line contains a ParameterItem.

     @param line the line to check

     @return true if parameterItemContained
   */
  private boolean isLineContainsParameterItem(int line) {
    boolean parameterItemContained = false;
    int spalte = 0;
    while ( (spalte < fDisplayDimension.width) &&
        !parameterItemContained) {
        if (fDisplayElements[spalte][line] instanceof
              ParameterItem)
          parameterItemContained = true;
        spalte++;
    }
    return parameterItemContained;
  }


  /**
   * This method checks for a char if it is
   * supported by the LOGO-device.
   * <br>MessageParameterPlain overrides this method, because
   * only ASCII-Char = 32 to 127 are supported here.
   *
   * @param c
   * @return boolean
   */
  public boolean isCharacterSupported(char c) {
    // Only 32 to 127 inclusive are accepted. Other characters are not supported by the plain
    // display.
    if ((c >= (char)32) && (c <= (char) 127))
      return true;
    return false;
  }


  /** Returns the char set.
   @return the char set 0
   */
  @Override
public int getCharSet() {
    return 0;
  }



  /**
     Overridden Method.
     Sets the function block text for display.
     A parameter is placed at its parameter position,
     the other columns are filled with the text characters or blanks.

     @param mesPara MessageParameter without char set, block parameter.
  */
  public void setMessageParameter(MessageParameter mesPara) {
    messageParameter = mesPara;
    int anz_spalten = messageParameter.getBlock().getWiringDiagram()
                        .getHardware().getIntProperty("displayWidth");
    setDisplayDimension( new Dimension(anz_spalten, 4));
    try {
      // If this constructor throws, the method returns after setting the dimension and writes no
      // message lines.
      new ParameterItemTableLogo3();
    } catch (Exception e) {
      System.out.println(e);
      return;
    }

    MessageLine[] messageLineArray = mesPara.getMessage();
    for (int y = 0; y < messageLineArray.length; y++) {
      String text = messageLineArray[y].getText();
      BlockParameter parameter = messageLineArray[y].getBlockParameter();
      String key;
      int i = 0; // Anfangsindex für den Zugriff auf die String-Zeichen
      if (parameter != null)
        key = messageLineArray[y].getParameterItemIdentifier();
      else key = null;
      int parPos = -1;
      if (parameter != null)
        parPos = messageLineArray[y].getParameterPosition();
      DisplayElement displElem = null;
      // x advances by the width of each placed element, while the text index i advances only for
      // text characters. For example, with parPos 5 and a parameter of width 4, text characters 0
      // to 4 fill columns 0 to 4, the parameter fills columns 5 to 8, and text character 5 goes to
      // column 9.
      for (int x = 0; x < this.getDisplayDimension().width; x += displElem.getWidth()) {
        if (x == parPos) {
          ParameterItem parameterItem = parameter.getParameterItem(key);
          displElem = parameterItem.getInstanceForParameter(parameter);
        } else if ((x != parPos) && (i < text.length())) {
          char currChar = text.charAt(i);
          if ((currChar >= (char) 32) && (currChar <= (char) 127)) {
            displElem = new DefaultDisplayElement(Character.toString(currChar), 1, 1);
          } else
          displElem = MessageUtils.getSpecialCharacterDisplayElement(currChar);
          i++;
        } else {
          // Once the text is used up, the rest of the line is padded with blanks.
          displElem = new DefaultDisplayElement(" ", 1, 1);
        }
        setElementAt(displElem, new Point(x, y));
      }
    }
  } // end of method setMessageParameter

  /** Plain messages have no next screen. */
  public boolean isNextScreen(int pos) { return false; }

} // end of class
