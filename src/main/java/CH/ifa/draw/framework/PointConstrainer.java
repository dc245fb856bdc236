package CH.ifa.draw.framework;

import java.awt.Point;

/**
 * Constrains a Point to a grid. This can be useful to align figures. The
 * grid definition is used by DrawingView to snap points or to paint the
 * grid lines.
 *
 * @see DrawingView
 */
public interface PointConstrainer {
  /**
   * Constrains the point to a grid.
   * @return the constrained point.
   */
  public Point constrainPoint(Point p);

  /**
   * Like constrainPoint, but snaps only along the x axis.
   */
  public Point constrainX(Point p);

  /**
   * Like constrainPoint, but snaps only along the y axis.
   */
  public Point constrainY(Point p);

  /**
   * Grid spacing along x.
   */
  public int getStepX();

  public int getStepY();
}
