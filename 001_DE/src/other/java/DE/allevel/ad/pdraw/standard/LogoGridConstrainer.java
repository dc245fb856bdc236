package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.PointConstrainer;

import DE.allevel.ad.pdraw.util.GridIfc;

import java.awt.Point;

/**
 * Finite grid for LOGO constructions
 * The constrain methods for this constrainer implement the behaviour,
 * when the dragged object has to be constrained to the grid
 */
public class LogoGridConstrainer implements PointConstrainer {

	private int logoGridConstrainerSerializedDataVersion = 1;
	static final long serialVersionUID = -1235373480874235359L;

	/**
	 * The distance is read on every call, so changes to the grid take effect immediately.
	 */
	protected GridIfc fGridIfc;

	/**
	 * Create a grid whose cell size is the distance of the given grid.
	 */
	public LogoGridConstrainer(GridIfc gi) {
		fGridIfc = gi;
	}
	/**
	 * Apply constraint to the value using this strategy.
	 * Round off the position to a multiple of step size.
	 * @param p the point that is to be modified
	 * @return the constrained point
	 */
	public Point constrainPoint(Point p) {

		Point returnPoint = new Point();
		returnPoint.x=getConstrainX(p.x);
		returnPoint.y=getConstrainY(p.y);
		return returnPoint;
	}
	/**
	 * Apply x-constraint to the value using this strategy.
	 * @param p the point that is to be modified
	 * @return the constrained point
	 */
	public Point constrainX(Point p) {
		return new Point(getConstrainX(p.x),p.y);
	}
	/**
	 * Apply y-constraint to the value using this strategy.
	 * @param p the point that is to be modified
	 * @return the constrained point
	 */
	public Point constrainY(Point p) {
		return new Point(p.x,getConstrainY(p.y));
	}

	protected int getConstrainX(int x) {
		int grid = fGridIfc.getDistance();
		// Integer division truncates toward zero: grid 10 maps 27 to 20 and -27 to -20. A distance
		// of 0 throws ArithmeticException.
		return (int)(Math.floor(x / grid) * grid);
	}

	protected int getConstrainY(int y) {
		int grid = fGridIfc.getDistance();
		// Example with grid 10: 25 gives 19, 29 gives 29, and 5 gives -1, which is clamped to 0.
		int ret = (int)(Math.floor((y+1) / grid) * grid) - 1;
		return ret > 0 ? ret : 0;
	}
	/**
	 * Returns the step size in x direction.
	 * @return the step size
	 */
	public int getStepX()
	{
		// Both directions use the same distance, so the cells are square.
		return fGridIfc.getDistance();
	}

	/**
	 * Returns the step size in y direction.
	 * @return the step size
	 */
	public int getStepY()
	{
		return fGridIfc.getDistance();
	}

	public GridIfc getGridIfc() {
		return fGridIfc;
	}
}
