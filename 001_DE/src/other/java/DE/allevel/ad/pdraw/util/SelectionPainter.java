/*
 * Highlights selected connections by keeping its own LogoDrawing of SelectionFigure wrappers and
 * painting it over the view at the view's zoom. The view observes that drawing, so adding or
 * removing wrappers shows on screen. When a connection starts at an output cut-connect figure or
 * ends at an input cut-connect figure, the partner's connection is highlighted and removed
 * together with it.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.figures.PolyLineFigure;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.OutputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.SelectionFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.Vector;

/**
 * A Painter to (highlight) the connections bewteen two blocks, which are the selected parts of nets.
 */
public class SelectionPainter implements Painter {
    private LogoDrawing fDrawing = new LogoDrawing();

    public SelectionPainter(DrawingView drawingView) {
        // Registers the view as observer, so changes to the highlight drawing reach the view.
        fDrawing.addObserver(drawingView);
    }

    public void draw(Graphics g, DrawingView view) {
		// Scales a copy, so the zoom transform does not stay on the caller's Graphics.
		g = g.create();
		double scale = ((LogoDrawingView)view).getZoomManager().getZoom()/100.0;
		((Graphics2D)g).scale(scale, scale);
        getDrawing().draw(g);
    }

    public LogoDrawing getDrawing() {
        return fDrawing;
    }

    /**
    * add a figure (the new connection)
    */
    public void add(PolyLineFigure newConnection, int lineType) {
        addToDrawing(newConnection, lineType);
        FixedElbowConnection newIndicator = checkCutConnectFigure(newConnection);
        if (newIndicator != null) {
            addToDrawing(newIndicator, lineType);
        }
    }

    private void addToDrawing(PolyLineFigure newConnection, int lineType) {
        SelectionFigure figure = new SelectionFigure(newConnection, lineType);
        getDrawing().add(figure);
    }

    /**
     * Returns the partner's connection for a cut connection, checking the start before the end. It
     * returns null for other figures.
     */
    private FixedElbowConnection checkCutConnectFigure(PolyLineFigure newConnection) {
        FixedElbowConnection returnFig = null;
        if (newConnection instanceof FixedElbowConnection) {
            Figure start = ((FixedElbowConnection)newConnection).startFigure();
            if (start instanceof OutputCutConnectFigure) {
                OutputCutConnectFigure cutConnect = (OutputCutConnectFigure) start;
                returnFig = cutConnect.getPartner().getConnectionFigure();
            } else {
                Figure figEnd = ((FixedElbowConnection)newConnection).endFigure();
                if (figEnd instanceof InputCutConnectFigure) {
                    InputCutConnectFigure cutConnect = (InputCutConnectFigure)figEnd;
                    returnFig = cutConnect.getPartner().getConnectionFigure();
                }
            }
        }
        return returnFig;
    }

    /**
    * remove a figure (the old connection)
    */
    public void remove(Figure oldConnection) {
        // Iterates a copy because matching wrappers are removed from the drawing inside the loop.
        // The cast holds because only addToDrawing adds figures here.
        Vector figures = (Vector)getDrawing().getFigures().clone();
        for(Iterator iter=figures.iterator(); iter.hasNext(); ) {
			SelectionFigure selectionFigure = (SelectionFigure)iter.next();
            Figure sourceFigure = selectionFigure.getSourceFigure();
            // Matching is by identity. The wrapper is removed before recursing on the partner, so
            // when the partner points back, the fresh copy no longer holds this wrapper and the
            // recursion stops.
            if (sourceFigure == oldConnection) {
				getDrawing().remove(selectionFigure);
                FixedElbowConnection newIndicator = checkCutConnectFigure((PolyLineFigure)oldConnection);
                if (newIndicator != null) {
                    remove(newIndicator);
                }
			}
		}
    }

    /**
    * remove all figures (the old connection)
    */
    public void removeAll() {
        LogoDrawing drawing = getDrawing();

        // Removes a copy of the figure list, then checks damage so the cleared highlights are
        // repainted.
        Vector remove = (Vector) drawing.getFigures().clone();
        drawing.removeAll(remove);

		drawing.checkDamage();
    }
}
