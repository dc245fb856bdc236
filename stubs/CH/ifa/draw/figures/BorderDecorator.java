/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.figures;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractFigure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

/**
 * Wraps a figure and draws a border around it.
 */
public class BorderDecorator extends AbstractFigure {

	private static final long serialVersionUID = 1L;

	/**
	 * The space between the figure and the border.
	 */
	private static final int BORDER_OFFSET = 3;

	private Figure fComponent;

	public BorderDecorator() {
	}

	public BorderDecorator(Figure figure) {
		// JHotDraw's decorator also adds itself as the container of the wrapped figure, so that
		// figure's changes reach it; this stub only stores the figure.
		fComponent = figure;
	}

	public Rectangle displayBox() {
		Rectangle r = fComponent.displayBox();
		r.grow(BORDER_OFFSET, BORDER_OFFSET);
		return r;
	}

	public void basicDisplayBox(Point origin, Point corner) {
		fComponent.basicDisplayBox(new Point(origin.x + BORDER_OFFSET, origin.y + BORDER_OFFSET),
				new Point(corner.x - BORDER_OFFSET, corner.y - BORDER_OFFSET));
	}

	protected void basicMoveBy(int dx, int dy) {
		fComponent.moveBy(dx, dy);
	}

	public void draw(Graphics g) {
		fComponent.draw(g);
		Rectangle r = displayBox();
		g.setColor(Color.white);
		g.drawLine(r.x, r.y, r.x, r.y + r.height);
		g.drawLine(r.x, r.y, r.x + r.width, r.y);
		g.setColor(Color.gray);
		g.drawLine(r.x + r.width, r.y, r.x + r.width, r.y + r.height);
		g.drawLine(r.x, r.y + r.height, r.x + r.width, r.y + r.height);
	}

	public Vector handles() {
		return fComponent.handles();
	}

	public boolean includes(Figure figure) {
		return super.includes(figure) || fComponent.includes(figure);
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fComponent = (Figure) dr.readStorable();
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fComponent);
	}
}
