/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Selects the figures that lie wholly inside the rectangle dragged open with the mouse. The
 * rectangle is shown as a rubber band while dragging.
 */
public class SelectAreaTracker extends MouseTracker {

	private Rectangle fSelectGroup;

	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseDown(e, x, y, view);
		fSelectGroup = null;
		rubberBand(fAnchor.x, fAnchor.y, fAnchor.x, fAnchor.y, view);
	}

	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseDrag(e, x, y, view);
		eraseRubberBand(view);
		rubberBand(fAnchor.x, fAnchor.y, x, y, view);
	}

	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseUp(e, x, y, view);
		eraseRubberBand(view);
		// Every figure inside the area is added to the selection, with or without Shift, whereas
		// JHotDraw's SelectAreaTracker toggles the figures' selection when Shift is held.
		selectGroup(view);
	}

	private void rubberBand(int x1, int y1, int x2, int y2, DrawingView view) {
		fSelectGroup = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		drawXORRect(fSelectGroup, view);
	}

	private void eraseRubberBand(DrawingView view) {
		if (fSelectGroup != null) {
			drawXORRect(fSelectGroup, view);
		}
	}

	private void drawXORRect(Rectangle r, DrawingView view) {
		Graphics g = view.getGraphics();
		if (g != null) {
			g.setXORMode(view.getBackground());
			g.setColor(Color.black);
			g.drawRect(r.x, r.y, r.width, r.height);
			g.dispose();
		}
	}

	private void selectGroup(DrawingView view) {
		if (fSelectGroup == null) {
			return;
		}
		FigureEnumeration k = view.drawing().figuresReverse();
		while (k.hasMoreElements()) {
			Figure figure = k.nextFigure();
			if (fSelectGroup.contains(figure.displayBox())) {
				view.addToSelection(figure);
			}
		}
		fSelectGroup = null;
	}
}
