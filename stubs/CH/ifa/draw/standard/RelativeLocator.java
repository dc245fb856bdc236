/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * Locates a point relative to the display box of a figure: 0 is the left or top edge, 1 the
 * right or bottom edge.
 */
public class RelativeLocator extends AbstractLocator {

	private static final long serialVersionUID = 1L;

	private double fRelativeX;
	private double fRelativeY;

	public RelativeLocator() {
		this(0.0, 0.0);
	}

	public RelativeLocator(double relativeX, double relativeY) {
		fRelativeX = relativeX;
		fRelativeY = relativeY;
	}

	public Point locate(Figure owner) {
		Rectangle r = owner.displayBox();
		return new Point(r.x + (int) (r.width * fRelativeX), r.y + (int) (r.height * fRelativeY));
	}

	public static RelativeLocator north() {
		return new RelativeLocator(0.5, 0.0);
	}

	public static RelativeLocator northWest() {
		return new RelativeLocator(0.0, 0.0);
	}

	public static RelativeLocator northEast() {
		return new RelativeLocator(1.0, 0.0);
	}

	public static RelativeLocator southWest() {
		return new RelativeLocator(0.0, 1.0);
	}

	public static RelativeLocator southEast() {
		return new RelativeLocator(1.0, 1.0);
	}

	public static RelativeLocator center() {
		return new RelativeLocator(0.5, 0.5);
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fRelativeX = dr.readDouble();
		fRelativeY = dr.readDouble();
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeDouble(fRelativeX);
		dw.writeDouble(fRelativeY);
	}
}
