/*
 * Paints highlight frames over a drawing view by keeping a separate LogoDrawing of SelectionFigure
 * wrappers, each pointing at a source figure and holding a color index. When a
 * FixedElbowConnection ends at a cut-connect figure, add and remove also handle the partner
 * connection, so both halves of a cut connection are highlighted together. draw scales this
 * drawing by the view's zoom before painting it.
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
 * Class for drawing a selection around an other figure. 
 */
public class SelectionPainter implements Painter {

    private LogoDrawing fDrawing = new LogoDrawing();
    
    /**
     * Registers the view as an observer of the initial drawing only.
     */
    public SelectionPainter(DrawingView view) {
        fDrawing.addObserver(view);
    }
    
    public void draw(Graphics g, DrawingView aView) {
        // Works on a copy of the Graphics, so the scaling below does not carry over to the
        // caller's context. A zoom of 150 gives a factor of 1.5.
        g = g.create();
        double zoom = ((LogoDrawingView)aView).getZoomManager().getZoom() / 100.0;
        ((Graphics2D)g).scale(zoom, zoom);
        fDrawing.draw(g);
    }

    /**
     * Removes every observer from the old drawing before replacing it; no observer is added to d
     * here.
     */
    public void setDrawing(LogoDrawing d) {
        fDrawing.deleteObservers();
        fDrawing = d;
    }
    
    public LogoDrawing getDrawing() {
        return fDrawing;
    }
    
    public void add(PolyLineFigure  aFigure, int aColorIndex)
    {
        addToDrawing(aFigure, aColorIndex);
        FixedElbowConnection connection = checkCutConnectFigure(aFigure);
        if (connection != null) {
            addToDrawing(connection, aColorIndex);
        }
    }
    
    private void addToDrawing(PolyLineFigure aFigure, int aColorIndex) {
        SelectionFigure selectionFigure = new SelectionFigure(aFigure, aColorIndex);
        getDrawing().add(selectionFigure);
    }
    
    /**
     * Returns the partner's connection when the start is an OutputCutConnectFigure, or else when
     * the end is an InputCutConnectFigure, and null for any other figure.
     */
    private FixedElbowConnection checkCutConnectFigure(PolyLineFigure aFigure) {
        FixedElbowConnection otherFigure = null;
        if (aFigure instanceof FixedElbowConnection) {
            Figure startFigure = ((FixedElbowConnection)aFigure).startFigure();
            if (startFigure instanceof OutputCutConnectFigure) {
                OutputCutConnectFigure start = (OutputCutConnectFigure)startFigure;
                otherFigure = start.getPartner().getConnectionFigure();
            }
            else {
                Figure endFigure = ((FixedElbowConnection)aFigure).endFigure();
                if (endFigure instanceof InputCutConnectFigure) {
                    otherFigure = ((InputCutConnectFigure)endFigure).getPartner().getConnectionFigure();
                }
            }
        }
        return otherFigure;
    }
    
    /**
     * Every figure in this drawing must be a SelectionFigure, and aFigure must be a
     * PolyLineFigure. The recursive call for the partner ends because the nested call takes a
     * fresh copy in which the first selection is already gone, so its check back to aFigure finds
     * nothing.
     */
    public void remove(Figure aFigure)
    {
        //iterate over a copy, the drawing's figures change while removing
        Vector list = (Vector)getDrawing().getFigures().clone();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            SelectionFigure figure = (SelectionFigure)iter.next();
            if (figure.getSourceFigure() == aFigure) {
                getDrawing().remove(figure);
                FixedElbowConnection connection = checkCutConnectFigure((PolyLineFigure)aFigure);
                if (connection != null) {
                    remove(connection);
                }
            }
        }        
    }
    
    public void removeAll()
    {
        LogoDrawing drawing = getDrawing();
        //use a copy, the drawing's figures change while removing
        Vector figures = (Vector)drawing.getFigures().clone();
        drawing.removeAll(figures);
        // Runs after the bulk removal so the cleared area gets repainted.
        drawing.checkDamage();
    }
}
