package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemTable;
import DE.allevel.ad.logo.model.ParameterItemTableLogo3;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ParameterUpdateListener;
import DE.allevel.ad.logo.util.MessageLine;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Klasse DisplayModel für spezifische Modellierung von MessageParametern.
 * In DisplayModel eines MessageParameters werden statische Textkomponenten (Nachrichtentext),
 * vordefinlerte dynamische Textkomponenten (Parameter) und freie dynamische Komponenten
 * in einem fest vorgegebenen Display geladen.
 */
public class MessageParameterDisplayModel extends DefaultDisplayModel implements ParameterSetListener, ParameterUpdateListener {

/** MessageParameter, für den dieses Model erstellt wurde. */
  protected MessageParameter fMessageParameter;

/**
 * if true, mixing of text and parameters is allowed in the display
 * (text on its own line and on another line whatever parameters are wanted)
 * status read from hardware property mixedMessageTextAndParameter
 */
  protected boolean fTextParameterMixAllowed;

/** Returns SpecialCharactersTable with information about
 * special characters (DebiCode charachters and ASCII
 * characters without known UTF8-Equivalent
 * @return SpecialCharactersTable with fDebiCode values and corresponding UTF8Text */

    public Hashtable getSpecialCharactersTable() {
        return fMessageParameter.getSpecialCharactersTable();
    }

/**
 * Erzeugt neues DisplayModel für einen Message-Parameter.
 *
 * @param messageParameter Message-Parameter, für den das Display-Model erstellt werden soll
 */
  public MessageParameterDisplayModel(MessageParameter messageParameter) {
    super(new Dimension(0,0));
    fMessageParameter = messageParameter;
    // Read once here; the mix rule is not re-read later.
    fTextParameterMixAllowed = fMessageParameter.getBlock().getWiringDiagram().getHardware().supports("mixedMessageTextAndParameter");

// Grösse des Displays setzen
    int columns = messageParameter.getBlock().getWiringDiagram().getHardware().getIntProperty("displayWidth");
    // The grid is displayWidth columns by 4 lines; for example, a width of 16 gives 16 x 4 cells.
    setDisplayDimension(new Dimension(columns,4)); // 4 lines per message

    ParameterItemTable exportedParameters = null;
    try {
           exportedParameters = new ParameterItemTableLogo3();
    } catch ( Exception e ) {
           System.out.println(e);
           // Construction stops here, before this constructor fills any cell.
           return;
    }

// Alle Parameter holen
    fDisplayElements = new DisplayElement[ fDisplayDimension.width ][ fDisplayDimension.height ];
    MessageLine[] messageLines = fMessageParameter.getMessage();
    int zeile;
    char ch;
    for(zeile=0; zeile < messageLines.length; zeile++) {

      String text = messageLines[zeile].getText();
      BlockParameter blockParameter = messageLines[zeile].getBlockParameter();
      // Without a block parameter the position is -1, which never equals a column, so the line
      // holds only text and blanks.
      String parameterItemIdentifier = blockParameter != null ? messageLines[zeile].getParameterItemIdentifier() : null;
      int parameterPosition = blockParameter != null ? messageLines[zeile].getParameterPosition() : -1;
      int textIndex = 0;
      int spalte;

      DisplayElement displayElement = null;

// Statischer Text, Parameter und Freitext-Leerzeichen werden eingefügt
      for(spalte=0; spalte < fDisplayDimension.width; spalte+= displayElement.getWidth()) {
        if(spalte == parameterPosition) {
          ParameterItem parameterItem = blockParameter.getParameterItem(parameterItemIdentifier);
          displayElement = parameterItem.getInstanceForParameter(blockParameter);
        } // parametertext
        else {
          // Printable characters 32 to 127 become one-cell text elements, and other characters go
          // through the special-character table. Text past the display width is dropped, and cells
          // after the text ends are filled with blanks.
          if(spalte != parameterPosition && textIndex < text.length() ) {
            ch = text.charAt(textIndex);
            if(ch >= 32 && ch <= 127) {
              displayElement = new DefaultDisplayElement(Character.toString(ch), 1, 1);
            } else {
              displayElement = getSpecialCharacterDisplayElement(ch);
            }
            textIndex++;
          } // statischer Text
          else {
// Wenn parameter ODER kein weiterer Text vorhanden
            displayElement = new DefaultDisplayElement(" ", 1,1);
          }
        } // Freitext
// Element in das Display einfügen.
        setElementAt(displayElement, new Point(spalte, zeile));
      } // displayLine
    } // messagelines
  }

/**
 * <p>Returns a <code>DisplayElement</code> which represents the given special character
 * (i.e. a character outside 0x20..0x7f) when displayed on a LOGO.</p>
 *
 * <p>If the character is found in the table of special characters supplied with its
 * parent <code>MessageParameter</code>, a special character <code>DisplayElement</code>
 * will be returned, otherwise '?'.</p>
 * @param ch A character
 * @return <code>DisplayElement</code> representing the character
 */
  private DisplayElement getSpecialCharacterDisplayElement(char ch) {
    // Lookup key is the char code as Integer; a missing entry is shown as "?".
    Integer code = new Integer( ( int ) ch );
    String displayedText = ( String ) fMessageParameter.getSpecialCharactersTable().get( code );
    if( displayedText == null ) {
      return new DefaultDisplayElement( "?", 1, 1 );
    }
    return new SpecialCharacterDisplayElement( displayedText, code, 1, 1 );
  }

/**
 * Wenn einem der Paramater eine Änderung passsiert ist wird das
 * DisplayModel dieses Paramaters mit neuem Wert des Paramaters benachrichtigt
 * @param pue ParameterUpdateEvent
 *
 */
  public void parameterUpdated(ParameterUpdateEvent pue) {
        // Scans the whole grid and fires one UPDATE event per ParameterItem cell whose parameter
        // is the event source, using the element's width x height as the area.
        Point p   = null;
        ParameterItem pi = null;
        for (int x=0;x<fDisplayDimension.width;x++) {
          for (int y=0;y<fDisplayDimension.height;y++) {
            if (fDisplayElements[x][y] instanceof ParameterItem){
              if(((ParameterItem)fDisplayElements[x][y]).getParameter() == pue.getSource()){
                p = new Point(x,y);
                pi = (ParameterItem)fDisplayElements[x][y];
                // Benachrichtigung auslösen
                DisplayModelEvent displayModelEvent = null;
                if (pi!=null)
                  displayModelEvent = new DisplayModelEvent(this,  new Rectangle(p, new Dimension(pi.getWidth(),pi.getHeight())),DisplayModelEvent.UPDATE);
                else
                  displayModelEvent = new DisplayModelEvent(this);
                fireModelChangedEvent(displayModelEvent);
              } // if source
            } // if
          } // for zeile
        } // for spalte
  } // parameterUpdated

/**
 * Wenn einem der Paramater eine Änderung passsiert ist wird vor dem Schliessen des
 * Editors des Parameters die Benachrichtigung über Veränderung ausgelöst
 * @param parameter Parameter dessen Werte verändert wurden
 * @param s nicht benutzt
 *
 */
  public void parameterSet(Parameter parameter, String s) {
    // Statt Benachrichtigung durch ein Parameter-Update Event,
    // wie im parameterUpdated(), im parameterSet Event nur fireModelChangedEvent() ausdrücklich auslösen.
    fireModelChangedEvent();
  }

/**
 * Das MessageParameterDisplayModel wird als Parametereinstellungsereignisentgegennehmer für
 * alle ParameteItems angemeldet
 *
 */
  public void addAsParameterUpdateListener() {
        // Registers once per ParameterItem cell, so a parameter shared by several items is
        // registered several times. removeAsParameterUpdateListener walks the grid the same way.
        for (int spalte=0;spalte<fDisplayDimension.width;spalte++) {
          for (int zeile=0;zeile<fDisplayDimension.height;zeile++) {
            if (fDisplayElements[spalte][zeile] instanceof ParameterItem){
              ((ParameterItem)fDisplayElements[spalte][zeile]).getParameter().addParameterUpdateListener(this);
            } // element Parameter
          } // zeile
        } // spalte
  } // addasParameterUpdateListener


/**
 * Die Anmeldung des Message-Parameter-Modells als Parametereinstellungsereignisentgegennehmer wird zurückgenommen
 *
 */
  public void removeAsParameterUpdateListener() {
    for (int spalte=0;spalte<fDisplayDimension.width;spalte++) {
      for (int zeile=0;zeile<fDisplayDimension.height;zeile++) {
        if (fDisplayElements[spalte][zeile] instanceof ParameterItem){
          ((ParameterItem)fDisplayElements[spalte][zeile]).getParameter().removeParameterUpdateListener(this);
        } // element Parameter
      } // zeile
    } // spalte
  } // removeasParameterUpdateListener

/**
 * Message-Parameters können geschützt sein
 * @return <code>true</code> wenn Message-Parameter nicht geschützt ist und
 * das Element auch selber editierbar ist
 */
  public boolean isCellEditable(Point point) {
       // An empty cell is editable when the parameter is unprotected. An occupied one needs an
       // unprotected parameter and an editable element.
       DisplayElement displayElement = getElementAt(point);
       if (displayElement == null) {
         return !fMessageParameter.getProtection();
       }
       return ((!fMessageParameter.getProtection()) && displayElement.isEditable());
  }

/**
 * Der Inhalt des DisplayModels wird nur aktualisiert wenn:
 * das Freitextanzeigeelement an freier Stelle (sonst ignoriert)
 * Parameter an Parameter anzeigende Position eingefügt wird
 * @return <code>true</code> wenn das Element eingefügt wurde
 * @param element <code>DisplayElement</code>
 * @param point <code>Point</code> Stelle wo DisplayElement einzufügen ist
 */
  public boolean insertElement(DisplayElement element, Point point) {
    // Wenn die Breite des einzufügenden Elements
    // über das Display-Ende raus geht, wird es nicht eingefügt.
    if (element!=null)
    if ((point.x + element.getWidth()) > fDisplayDimension.width)
      return false;

    // Kein Zeichen einfügen, wenn die letzte Spalte der Zeile
    // ein Parameter-Item enthält.
    if (!(element instanceof ParameterItem)) {
      // Any non-parameter element, null included, is refused when the line's last cell holds a
      // ParameterItem.
      if (getElementAt(new Point((fDisplayDimension.width-1), point.y)) instanceof ParameterItem ) {
          return false;
      }
    }

    // ParameterItem nur an freier Stelle des Displays einfügen.
    if (element instanceof ParameterItem ) {
      // At most one ParameterItem per line.
      if (isLineContainsParameterItem(point.y))
      {
          return false;
      }
      else // if not textAndParameterMix is allowed, overwrite display line from start to end with blanks
        if (!fTextParameterMixAllowed) {
            // Without text/parameter mix the parameter is forced to column 0, changing the
            // caller's Point, and cells 1 to width-1 are cleared.
            point.x = 0;
            for (int i = 1; i < fDisplayDimension.width; i++) {
                fDisplayElements[i][point.y] = null;
            }//for
      }
    }
    
    // A null element skips the width check above and reaches the superclass.
    return super.insertElement(element, point);
  }

/**
 * Die Freitextanzeigeelement dürfen an freier Stellen eingefügt werden <br>
 * Parameter dürfen nur an Parameter anzeigende Stelle eingefügt werden
 * @return <code>true</code> wenn DisplayElemente (Freitextanzeigen,
 *  Parameter-Anzeigen) an der gegebener Position eingefügt werden dürfen.
 * @param element <code>DisplayElement</code>
 * @param point <code>Point</code> Stelle wo DisplayElement einzufügen ist
 */
  public boolean canInsert(DisplayElement element, Point point) {
// is insertion of any elements (text and parameters generally) alowed in the whole line at this position?
    if(!super.canInsert(element, point)) {
      // The superclass rules are checked first; the message rules only narrow them further.
      return false;
    }
// if insertion generally alowed, verify special MessageParameter conditions
// true if the line already contains a parameter item
    boolean parameterAllowed = isLineContainsParameterItem(point.y);
    
// If not allowed to mix text and parameter within one MessageParameter line
// and line is already containing one, don't allow to insert anything in it
    if (!fTextParameterMixAllowed && parameterAllowed) return false;
    
    // ParameterItem nur an freier Stelle des Displays einfügen.
    if (parameterAllowed && (element instanceof ParameterItem) ) {
      // parameterAllowed is true when the line already holds a ParameterItem, so a second one is
      // refused.
      return false;
    }
    return true;
  }

/**
 * Liefert das Rechteck master des gegebenen Elements mit seiner angrenzenten Elementen
 * @return Bereich des Displays (ganze Bereich des DisplayElements inklusive allen seinen Felder)
 * @param point Stelle des DisplayElements
 */
  public Rectangle getElementBounds(Point point) {
    return super.getElementBounds(point);
  }

/**
 * Hilfsmethode. Liefert <code>true</code> wenn die gegebene Zeile
 * ein Parameterelement (<code>"rectangle master"</code> des Parameters)
 * enthält.
 */
  private boolean isLineContainsParameterItem(int line) {
    boolean containsParameter = false;
    for (int i = 0; i < fDisplayDimension.width && !containsParameter; i++) {
      if (fDisplayElements[i][line] instanceof ParameterItem) {
          containsParameter = true;
      }//if
    }//for
    return containsParameter;
}//isLineContainsParameterItem 
}
