package CH.ifa.draw.framework;

import java.awt.Rectangle;

/**
 * A FigureContainer is an interface for objects that require
 * drawing module to be able to modify their contents.
 * In order to be able to support this typically the container does not hold
 * the real drawing table - so they have some sort of interface to be able to
 * call to the drawing modules.
 * Add figure is not needed, as containers are supposed to be also figures.
 *
 */
public interface FigureContainer {

  /**
   * Removes the figure from the drawing. This will normally be called only by
   * figures that are contained in the drawing and need to remove themselves
   * completely.
   *
   * @return the removed figure or null if no figure was removed
   */
  public Figure removeFromDrawing(Figure figure);

  /**
   * Get the drawing which this container belongs to.
   *
   * @return containing drawing.
   */
  public Drawing drawing();

  /**
   * Instruct this view to pay attention and redraw the indicated area. Usually
   * used to send redraw notification out through the view.
   */
  public void invalidate(Rectangle rect);

  /**
   * inform the Container that something has happened over the composite.
   * Use when its internal topology will be damaged by objects in the drawing.
   */
  public void forceUpdate();
}
