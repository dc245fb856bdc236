/*
 * Draws a white line that cannot be moved, hit by a point or given handles, and rescales its
 * points when the zoom changes.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.LineFigure;

import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

public class PageLineFigure extends LineFigure implements ZoomableFigure {

	private static final long serialVersionUID = -405133556768517078L;

	@SuppressWarnings("unused")
	private int pageLineFigureSerializedDataVersion = 1;

	protected int currentZoom;

	public PageLineFigure() {
		setAttribute("FrameColor", Color.white);
		currentZoom = 100;
	}

	@Override
	protected void basicMoveBy(int x, int y) {
	}

	@Override
	public boolean containsPoint(int x, int y) {
		return false;
	}


	@Override
	public Vector handles() {
		return new Vector();
	}
	
	/**
	 * Scales each point by newZoom/currentZoom relative to the last applied zoom, so going from
	 * 100 to 200 turns (30, 15) into (60, 30); integer division drops fractions.
	 */
	public void zoomChanged(int newZoom) {
		if (currentZoom != newZoom) {
			int pointCount = pointCount();
			for (int i = 0; i < pointCount; i++) {
				Point p = pointAt(i);
				p.x = p.x * newZoom / currentZoom;
				p.y = p.y * newZoom / currentZoom;
				setPointAt(p, i);
			}
			currentZoom = newZoom;
		}
	}
}
