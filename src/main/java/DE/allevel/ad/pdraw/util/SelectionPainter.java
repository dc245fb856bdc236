/*
 * Keeps a separate LogoDrawing filled with SelectionFigure wrappers around selected lines and
 * paints it over the view at the view's zoom. When a line connects to an output or input
 * cut-connect figure, add and remove also handle the partner's connecting line, so both halves of
 * a cut connection are marked or cleared together. removeAll empties the selection drawing and
 * then calls checkDamage on it.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.figures.PolyLineFigure;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.OutputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.SelectionFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.Vector;

public class SelectionPainter implements Painter {

	/**
	 * Holds only SelectionFigure wrappers, never the selected figures themselves; remove casts
	 * every entry to SelectionFigure.
	 */
	private LogoDrawing	fDrawing = new LogoDrawing();

	public SelectionPainter(DrawingView drawingView) {
		// Only the drawing created here gets the view as observer; setDrawing does not register
		// the view on a new drawing.
		fDrawing.addObserver(drawingView);
	}

	public void draw(Graphics g, DrawingView view) {
		//Clone the graphics element

		g = g.create();
		AbstractLogoDrawingView logoView = (AbstractLogoDrawingView)view;
	   
		double zoom = logoView.getZoomManager().getZoom()/100.0;
		((Graphics2D)g).scale(zoom,zoom);
		fDrawing.draw(g);
	}

	public void setDrawing(LogoDrawing drawing) {
		// Detaches every observer from the old drawing before replacing it.
		fDrawing.deleteObservers();
		fDrawing = drawing;
	}

	public LogoDrawing getDrawing() {
		return fDrawing;
	}

	/**
	 * linetype is passed to each SelectionFigure unchanged, including the one for a partner line.
	 */
	public void add(PolyLineFigure figure, int linetype) {
		addToDrawing(figure, linetype);
		FixedElbowConnection otherLine = checkCutConnectFigure(figure);
		if(otherLine != null)
			addToDrawing(otherLine, linetype);
	}
         
	private void addToDrawing(PolyLineFigure figure, int linetype) {
		SelectionFigure selectionFigure = new SelectionFigure(figure, linetype);
		getDrawing().add(selectionFigure);
	}
 
	private FixedElbowConnection checkCutConnectFigure(PolyLineFigure figure) {
		FixedElbowConnection result = null;
		// The end figure is only checked when the start figure is not an output cut-connect
		// figure, so at most one partner line is returned.
		if(figure instanceof FixedElbowConnection) {
			Figure startFigure = ((FixedElbowConnection)figure).startFigure();
			if(startFigure instanceof OutputCutConnectFigure) {
				OutputCutConnectFigure cutConnectFigure = (OutputCutConnectFigure)startFigure;
				result = cutConnectFigure.getPartner().getConnectionFigure();
			} else {
				Figure endFigure = ((FixedElbowConnection)figure).endFigure();
				if(endFigure instanceof InputCutConnectFigure) {
					result = ((InputCutConnectFigure)endFigure).getPartner().getConnectionFigure();
				}
			}
		} 
		return result;
	}
		
	public void remove(Figure figure) {
		// Iterate over a copy, since removing changes the drawing's figures
		Vector selectionFigures = (Vector)getDrawing().getFigures().clone();
		Iterator iter = selectionFigures.iterator();
		while(iter.hasNext()) {
			SelectionFigure selectionFigure = (SelectionFigure)iter.next();
			if(selectionFigure.getSourceFigure() == figure) {
				getDrawing().remove(selectionFigure);
				// The figure must be a PolyLineFigure once a matching selection is found, or this
				// cast throws ClassCastException.
				FixedElbowConnection otherLine = checkCutConnectFigure((PolyLineFigure)figure);
				if(otherLine != null)
					remove(otherLine);
			}
		}
	}

	public void removeAll() {
		LogoDrawing drawing = getDrawing();
		// Removes a copy of the figure list, so the list being changed is not also the one being
		// read.
		Vector allFigures = (Vector)drawing.getFigures().clone();
		drawing.removeAll(allFigures);
		drawing.checkDamage();
	}
}
