/*
 * Paints its own set of figures, scaled by the view's zoom percentage, skipping figures outside
 * the clip area. Every accessor creates the set on first use, and add and remove return the live
 * set.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

public class OnlineWatchPainter extends SimpleUpdateStrategy {

	private static final long serialVersionUID = 125193358242199629L;

	private Set<Figure> figures;

	@Override
	public void draw(Graphics g, DrawingView view) {
		// The zoom is a percentage, so 150 gives a scale of 1.5.
		double scale = ((AbstractLogoDrawingView) view).getZoomManager().getZoom() / 100.0;
		// Scaling a copy leaves the caller's Graphics transform unchanged.
		Graphics gg = ((Graphics2D) g).create();
		((Graphics2D) gg).scale(scale, scale);

		Set<Figure> set = getFigures();
		Rectangle r = gg.getClipBounds();
		for (Figure f: set) {
			// A null clip means no limit, so every figure is drawn.
			if (r == null || r.intersects(f.displayBox())) {
				f.draw(gg);
			}
		}

	}

	public Set<Figure> getFigures() {
		if (figures == null) {
			figures = new HashSet<Figure>();
		}
		return figures;
	}

	public void setFigures(Set<Figure> figures) {
		this.figures = figures;
	}

	public Set<Figure> add(Figure figure) {
		if (figures == null) {
			figures = new HashSet<Figure>();
		}
		figures.add(figure);
		return figures;
	}

	public Set<Figure> remove(Figure figure) {
		if (figures == null) {
			figures = new HashSet<Figure>();
		}
		figures.remove(figure);
		return figures;
	}

}
