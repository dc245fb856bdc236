package DE.allevel.ad.logo.dialog.comp.display;

import CH.ifa.draw.util.Storable;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * interface for objects that can be shown in a logo-display and handled by a DisplayModel
 * 
 */
public interface DisplayElement extends Storable {

  /**
   * The display element can draw itself at drawPosition and the area with bounds if the content
   * is null
   */
  public abstract boolean canDrawAt(Point drawPosition, Rectangle bounds);

  /**
   * Is this Element shown on top of other cells in the logodisplay (Example Qx Flankenwechsel)?
   */
  public abstract boolean isShownOnTop();

  /**
   * How many horizontal cells does this element need on the logo display?
   */
  public abstract int getWidth();

  /**
   * How many vertical cells does this element need on the logo display?
   */
  public abstract int getHeight();

  /**
   * can this elements contents be edited
   * 
   * @return <CODE>true</CODE> if the contents can be edited by a user.
   */
  public abstract boolean isEditable();

  /**
   * @param anObject
   * @return
   * @see java.lang.Object#equals(Object)
   */
  public abstract boolean isContentsEquals(Object anObject);

  /**
   * the string representation of this displayelement
   */
  public abstract String getContentsString();

  /**
   * accept DisplayElementVisitor
   */

  public abstract void accept(DisplayElementVisitor visitor, Point drawPosition);

  /**
   * if the element is editable, accept an editor visitor
   */
  public abstract void acceptEditor(EditorVisitor visitor);

  /**
   * can the ellement be counted as an empty cell on the display (example: null-element, character
   * space)
   */
  public abstract boolean isNull();
}
