/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Locator;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;

/**
 * Locates the point another locator finds, moved by an offset.
 */
public class OffsetLocator extends AbstractLocator {

	private static final long serialVersionUID = 1L;

	private Locator fBase;
	private int fOffsetX;
	private int fOffsetY;

	public OffsetLocator() {
	}

	public OffsetLocator(Locator base) {
		fBase = base;
	}

	public Point locate(Figure owner) {
		Point p = fBase.locate(owner);
		p.translate(fOffsetX, fOffsetY);
		return p;
	}

	public Dimension getOffset() {
		return new Dimension(fOffsetX, fOffsetY);
	}

	public void setOffset(int x, int y) {
		fOffsetX = x;
		fOffsetY = y;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fOffsetX = dr.readInt();
		fOffsetY = dr.readInt();
		fBase = (Locator) dr.readStorable();
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fOffsetX);
		dw.writeInt(fOffsetY);
		dw.writeStorable(fBase);
	}
}
