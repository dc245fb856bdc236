/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.figures;

import CH.ifa.draw.standard.AbstractFigure;
import CH.ifa.draw.util.ColorMap;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * A rectangle, filled with the "FillColor" attribute and framed with "FrameColor".
 */
public class RectangleFigure extends AbstractFigure {

	private static final long serialVersionUID = 1L;

	private Rectangle fDisplayBox;

	public RectangleFigure() {
		this(new Point(0, 0), new Point(0, 0));
	}

	public RectangleFigure(Point origin, Point corner) {
		basicDisplayBox(origin, corner);
	}

	public Rectangle displayBox() {
		return new Rectangle(fDisplayBox);
	}

	public void basicDisplayBox(Point origin, Point corner) {
		fDisplayBox = new Rectangle(origin);
		fDisplayBox.add(corner);
	}

	protected void basicMoveBy(int dx, int dy) {
		fDisplayBox.translate(dx, dy);
	}

	public void draw(Graphics g) {
		drawBackground(g);
		drawFrame(g);
	}

	/**
	 * Fills the rectangle unless the fill colour is missing or transparent.
	 */
	public void drawBackground(Graphics g) {
		// A missing FillColor leaves the rectangle unfilled in this stub, while JHotDraw's
		// attribute figures fall back to a default fill colour.
		Color fill = (Color) getAttribute("FillColor");
		if (fill != null && !ColorMap.isTransparent(fill)) {
			Rectangle r = displayBox();
			g.setColor(fill);
			g.fillRect(r.x, r.y, r.width, r.height);
		}
	}

	public void drawFrame(Graphics g) {
		Color frame = (Color) getAttribute("FrameColor");
		if (frame == null || !ColorMap.isTransparent(frame)) {
			Rectangle r = displayBox();
			g.setColor(frame == null ? Color.black : frame);
			g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		}
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fDisplayBox = new Rectangle(dr.readInt(), dr.readInt(), dr.readInt(), dr.readInt());
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fDisplayBox.x);
		dw.writeInt(fDisplayBox.y);
		dw.writeInt(fDisplayBox.width);
		dw.writeInt(fDisplayBox.height);
	}
}
