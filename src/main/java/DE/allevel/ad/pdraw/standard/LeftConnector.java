/*
 * Connector anchored at the midpoint of its owner's left edge, used as both the start and the end
 * point of connections. draw outlines a small blue square centred on that point.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractConnector;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class LeftConnector extends AbstractConnector {

  private static final long serialVersionUID = 3632479489266174711L;

  /**
   * Draws a rectangle
   */
  public void draw(Graphics g) {

    Figure figure = owner();
    Rectangle r = figure.displayBox();
    Point location = new Point(r.x, r.y + r.height / 2);
    Rectangle rect = new Rectangle(location);
    // Growing a zero-size rectangle by 5 gives a 10 by 10 square centred on the point. For
    // example, a display box at (20,40) with height 60 gives the point (20,70) and the square
    // (15,65,10,10).
    rect.grow(5, 5);

    g.setColor(Color.blue);
    g.drawRect(rect.x, rect.y, rect.width, rect.height);
    // Restores black so later drawing on the same Graphics is not blue.
    g.setColor(Color.black);
  }

  private int leftConnectorSerializedDataVersion = 1;

  public LeftConnector() {
  }

  /**
   * Constructs a Connector with the given owner figure
   */
  public LeftConnector(Figure owner) {
    super(owner);
  }

  public Point findEnd(ConnectionFigure connection) {
    return findStart(connection);
  }

  public Point findStart(ConnectionFigure connection) {
    Figure figure = owner();
    Rectangle r = figure.displayBox();
    // Integer division rounds down, so a height of 33 places the point 16 pixels below the top.
    return new Point(r.x, r.y + r.height/2);
  }
}
