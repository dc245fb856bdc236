package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Rectangle;
import java.util.EventObject;

/**
 * <p>This class represents an event that is fired
 * every time the contents of a DisplayModel change.</p>
 *
 * <p> </p>
 */
public class DisplayModelEvent extends EventObject {

  /** Display area whose content has changed. */
  protected Rectangle fArea;

  /**
   * Values for fType. The one-argument constructor leaves fType at 0, which is UPDATE.
   */
  public static final int UPDATE = 0;
  public static final int DIMENSION_CHANGED = 1;

  /**
   * Type of change that occured on the model.
   * Can be: UPDATE or DIMENSION_CHANGED.
   */
  protected int fType;

/**
 * Creates a new DisplayModelEvent with the given
 * source.
 *
 * @param   source  Source of event.
 */
  public DisplayModelEvent(Object source) {
    super(source);
  }

/**
 * Creates a new DisplayModelEvent with the given
 * source and type of update.
 *
 * @param   source  Source of update
 * @param   type    Type of update
 */
  public DisplayModelEvent(Object source, int type) {
    // fArea stays null here, so getArea reports a change of the whole display area.
    super(source);
    fType = type;
  }

/**
 * Creates a new DisplayModelEvent for the given
 * area and the given source.
 *
 * @param source    Source of update.
 * @param area      Changed area.
 * @param type      Type of update.
 */
  public DisplayModelEvent(Object source, Rectangle area, int type) {
    this(source);
    fType = type;
    fArea = area;
  }

/**
 * Returns the area whose content has changed. May be null,
 * in which case the whole area of the DisplayModel
 * changed.
 *
 * @return                  Changed area.
 * @see java.awt.Rectangle  Rectangle
 */
  public Rectangle getArea() {
    return fArea;
  }

/**
 * Returns the type of change that occured in the
 * model.
 *
 * @return Type of change.
 */
  public int getType() {
    return fType;
  }
}
