/*
 * Finds a free place for a cut-connect figure near a block connector. It tries positions beside
 * the connector, alternating below and above at growing distance, and keeps the first whose box
 * overlaps no figure and whose vertical line from the connector crosses only connections.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.pdraw.figures.CutConnectFigure;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Splittet eine Verbindungsline in zwei Teile auf.
 */
public class StandardConnectionSplitter extends ConnectionSplitter {

	public StandardConnectionSplitter() {
	}

	/**
	 * Die Position des CutConnectFigures wird immer in der Nähe des
	 * Block-Konnektors bestimmt - berechnet wird eine freie Position, an der
	 * weder Blöcke noch andere CutConnects überdeckt werden.
	 */
	public Point determinCutConnectFigurePosition(
		CutConnectFigure cutConnectFigure,
		Point blockConnectorPoint,
		int labelPosition,
		DrawingView drawingView) {
		// A connector at x 100 with label position 1 and a figure 10 wide gives a start x of 120,
		// while label position -1 gives 80.
		int xPosition = blockConnectorPoint.x
			+ labelPosition * cutConnectFigure.displayBox().width * 2;
		Point startPoint = new Point(xPosition, blockConnectorPoint.y);

		cutConnectFigure.moveBy(startPoint.x, startPoint.y);

		final int OBEN = -1;
		final int UNTEN = 1;
		Dimension viewSize = drawingView.getSize();

		boolean obenAngestossen = false;
		boolean untenAngestossen = false;
		int yOffset = 0;
		int xOffset = 0;
		int oben_unten = OBEN;

		boolean frei = false;
		int testPositionNr = 0;
		int zaehler = 0;
		// Stops at a free spot, once the box has passed both the top and the bottom of the view,
		// or after 100 tries.
		while ((!frei) && (!obenAngestossen || !untenAngestossen)
			&& zaehler++ < 100) {
			// Each try moves the figure to the candidate, tests it and moves it back.
			cutConnectFigure.moveBy(xOffset, yOffset);
			Vector intersectedFigures =
				((LogoDrawing) drawingView.drawing())
					.getFiguresIntersectRectangleWithout(
					cutConnectFigure.displayBox(),
					cutConnectFigure);
			obenAngestossen = cutConnectFigure.displayBox().y < 0;
			untenAngestossen =
				cutConnectFigure.displayBox().y
					+ cutConnectFigure.displayBox().height
					> viewSize.height;
			cutConnectFigure.moveBy(-xOffset, -yOffset);

			if (intersectedFigures == null || intersectedFigures.isEmpty()) {
				Vector byLineIntersectedFigures =
					((LogoDrawing) drawingView.drawing()).findMultiFigureWithout(
						blockConnectorPoint.x + labelPosition,
						blockConnectorPoint.y,
						blockConnectorPoint.x + labelPosition,
						cutConnectFigure.displayBox().y + yOffset,
						cutConnectFigure);
				if (justContainsLines(byLineIntersectedFigures))
					frei = true;
			}
			if (!frei) {
				testPositionNr++;
				// For a figure w wide, later tries use the offsets (0, 0), (-w, 27), (-w, -27),
				// (0, 54), (0, -54), (-w, 81) and so on.
				if (testPositionNr / 2 % 2 != 0)
					xOffset = -cutConnectFigure.displayBox().width;
				else
					xOffset = 0;

				yOffset = -yOffset;
				if (testPositionNr % 2 == 0)
					yOffset = Math.abs(yOffset) + 27;
			}
		}
		// If no free spot was found, the figure keeps the offsets computed after the last try.
		cutConnectFigure.moveBy(xOffset, yOffset);
		return cutConnectFigure.displayBox().getLocation();
	}

	/**
		 * Berechnet, ob sich in der übergebenen Liste nur Verbindungslinien
		 * befinden.
		 */
	protected boolean justContainsLines(Vector intersectedFigures) {
		// An empty list counts as containing only lines.
		Enumeration e = intersectedFigures.elements();
		boolean justContainsLines = true;
		while (e.hasMoreElements()) {
			if (!(e.nextElement() instanceof ConnectionFigure)) {
				justContainsLines = false;
				break;
			}
		}
		return justContainsLines;
	}
}
