package CH.ifa.draw.framework;

import CH.ifa.draw.util.Storable;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * A connector defines the way how the ConnectionFigures are associated with
 * the owing figure at their start and end. To this end it defines an
 * interface containing even information about the owner and knows how to
 * find the original start and end of a connector.
 * <p>
 * It reacts to various events of the owning figure displays the figure
 * connected at the respective location.
 * <p>
 * It allows to find out if is hit by a given point on the screen.
 * <p>
 * If the connector provides several alternative attach points it should
 * assume that the methods findStart and findEnd are called in the following order:
 * <pre>
 *     updateConnection () {
 *          connector.findStart();
 *          connector.findEnd();
 *     }
 * </pre>
 * The second point unambiguously that can be used for current location, is
 * findEnd.
 *
 * @see ConnectionFigure
 * @see ConnectionTool
 */
public interface Connector extends Storable, Serializable {

  /**
   * Returns the graphical representation of the Connector. Usually,
   * a Connector doesn't show its own display box but in some
   * cases it does (e.g. this is the case with figures that
   * are EllipseFigures and ConnectionFigures). This display box
   * is used to draw the rectangle feedback where a ConnectionFigure
   * becomes attached to an owner.
   */
  public Rectangle displayBox();

  /**
   * If the Connector draws itself it is supposed to draw the rectangle
   * returned by displayBox. Otherwise the Connector has to draw its
   * figure. Just drawing a platform specific representation of the
   * Connector should be avoided.
   */
  public void draw(Graphics g);

  /**
   * Tests whether a ConnectionFigure should be connected if the mouse
   * is released at the passed in coordinate.
   */
  public boolean containsPoint(int x, int y);

  /**
   * Computes coordinates where a connection starting at this
   * Connector with the endpoint connection ends. If the Connector
   * is attached to the owner, then fireUpdate is supposed
   * to be called.
   */
  public Point findStart(ConnectionFigure connection);

  /**
   * Computes the coordinates where a connection starting at the
   * otherConnector and ending at this Connector should end. It
   * knows how the otherConnector computes its start point. If this
   * Connector is attached to the owner, then fireUpdate is supposed
   * to be called.
   */
  public Point findEnd(ConnectionFigure connection);

  /**
   * Returns the figure this connector is attached to. A connector with several possible attach
   * points may assume that findStart is called before findEnd for the same connection. A choice
   * made in findStart can therefore be used by findEnd.
   */
  public Figure owner();
}
