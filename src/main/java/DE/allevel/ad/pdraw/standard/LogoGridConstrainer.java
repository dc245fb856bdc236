/*
 * Snaps points to a square grid whose spacing comes from the GridIfc on every call, so spacing
 * changes take effect at once; a spacing of 0 throws ArithmeticException.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.PointConstrainer;

import DE.allevel.ad.pdraw.util.GridIfc;

import java.awt.Point;

/**
 * Implementation of the Constrainer Interface using the GridIfc definition.
 */
public class LogoGridConstrainer implements PointConstrainer {
	static final long serialVersionUID = -1235373480874235359L;

	private int logoGridConstrainerSerializedDataVersion = 1;

	/**
	 * reference to the GridIfc implementation.
	 */
	protected GridIfc fGridIfc;

	/**
	 * Creates a grid constrainer with the given grid interface.
	 */
	public LogoGridConstrainer(GridIfc gi) {
		fGridIfc = gi;
	}

	@Override
	public Point constrainPoint(Point p) {
		Point returnPoint = new Point();
		returnPoint.x = getConstrainX(p.x);
		returnPoint.y = getConstrainY(p.y);

		return returnPoint;
	}

	@Override
	public Point constrainX(Point p) {
		return new Point(getConstrainX(p.x), p.y);
	}

	@Override
	public Point constrainY(Point p) {
		return new Point(p.x, getConstrainY(p.y));
	}

	protected int getConstrainX(int x) {
		int grid = fGridIfc.getDistance();
		// Integer division truncates before floor, e.g. grid 10: x=27 gives 20, and x=-7 gives 0.
		return (int) (Math.floor((x / grid)) * grid);
	}

	protected int getConstrainY(int y) {
		int grid = fGridIfc.getDistance();
		// Y snaps to one below a grid line, e.g. grid 10: y=27 gives 28/10=2, then 20-1=19; y=29
		// gives 29; results below 1 become 0.
		int ret = (int) (Math.floor(((y + 1) / grid)) * grid) - 1;

		return ((ret > 0) ? ret : 0);
	}

	@Override
	public int getStepX() {
		return fGridIfc.getDistance();
	}

	@Override
	public int getStepY() {
		return fGridIfc.getDistance();
	}

	public GridIfc getGridIfc() {
		return fGridIfc;
	}
}
