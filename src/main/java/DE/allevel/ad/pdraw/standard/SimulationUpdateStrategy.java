/*
 * Paints a drawing view during simulation, either directly or through a retained offscreen image
 * when the useDoubleBufferedSimulationUpdate property is on, which it is by default. draw reads
 * the show-states and show-parameter-values options and the zoom. It repaints the whole image when
 * the visible area or the zoom has changed, when the view is not flagged as a simulation update,
 * or when needDrawAll is set. Otherwise it only overlays the simulation state on the kept image.
 * The image is then copied to the visible area and the view's simulation-update flag is cleared.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ScreenUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class SimulationUpdateStrategy
    implements Painter
{
	private transient Image fOffscreen;
	private int fImagewidth = -1;
	private int fImageheight = -1;
	private static final long serialVersionUID = 6489532222954612824L;
	private int bufferedUpdateSerializedDataVersion = 1;

	/**
	 * Cached result of isDoubleBufferedUpdateUsed; it is valid only once the initialized flag is
	 * set.
	 */
	protected boolean doubleBufferedUpdateUsed = true;

	protected boolean doubleBufferedUpdatedUsedInitialized = false;
	
	/**
	 * Visible area and zoom of the last draw; both are compared to pick the incremental or the
	 * full repaint.
	 */
	protected Rectangle fLastVisibleRect;
	protected double fLastZoomFactor;
	
	/**
	 * Starts true so the first buffered draw repaints everything; setNeedDrawAll(true) forces
	 * another full repaint.
	 */
	private boolean needDrawAll = true;
	
	public void setNeedDrawAll(boolean needDrawAll) {
		this.needDrawAll = needDrawAll;
	}

    /**
     * indicate if parameter values shall not be displayed on the fly
     */
    private boolean fParameterValuesDisabled;

    /**
     * Allocates a screen-sized offscreen image up front.
     */
    public SimulationUpdateStrategy(DrawingView view)
    {
        initialize(view);
    }

    public void draw(Graphics g, DrawingView view)
    {
        boolean showStates = 
            ((LogoDrawing)view.drawing()).getOptionProperties().getShowStatesDuringSimulation();

        // Parameter values are shown only if the option is on and they have not been disabled on
        // this strategy.
        boolean showParameterValues = 
                ((LogoDrawing)view.drawing()).getOptionProperties().getShowParameterValuesDuringSimulation() &&
                !fParameterValuesDisabled;

        double zoomFactor = ((LogoDrawingView)view).getZoomManager().getZoom() / 100.0;
        
        if (
            LogoProperties.instance().getBooleanProperty(
                "useDoubleBufferedSimulationUpdate",
                true)) {
			Rectangle visibleRect = ((JComponent) view).getVisibleRect();
			Dimension d = view.getSize();
			// fImagewidth starts at -1, so the first buffered draw always takes this branch, which
			// also sets fLastVisibleRect before it is compared. The image is capped at the screen
			// size, but the recorded size is the view's: a 5000x3000 view on a 1920x1080 screen
			// gets a 1920x1080 image while 5000x3000 is recorded.
			if (fOffscreen == null || d.width > fImagewidth || d.height > fImageheight) {
				// update offscreen according to the current used screen
				Rectangle rectangle = ((LogoDrawingView) view).getEditor().getApplicationSurface().getWindow().getBounds();
				Point centerPoint = new Point((rectangle.x + rectangle.width / 2) , (rectangle.y + rectangle.height / 2));
				Rectangle screenRectangle = ScreenUtil.getCurrentScreenBounds(centerPoint);
				// prevent memory exhaust and speed up the simulation when open a very large sheet
				// d为绘图区域的大小
				fOffscreen = view.createImage(Math.min(screenRectangle.width, d.width),
						Math.min(screenRectangle.height, d.height));
				fImagewidth = d.width;
				fImageheight = d.height;
				Graphics g2 = fOffscreen.getGraphics();
			    // Translating by the visible origin makes the top-left of the visible area land at
			    // the image origin.
			    g2.translate(-visibleRect.x, -visibleRect.y);
			    
				if(zoomFactor<1.0){
					g2.setClip(0, 0, (int)(fImagewidth/zoomFactor), (int)(fImageheight/zoomFactor));
				}else{
					g2.setClip(0, 0, (int)((visibleRect.x + visibleRect.width)*zoomFactor), (int)((visibleRect.y + visibleRect.height)*zoomFactor));
				}
				((LogoDrawingView) view).drawAll(g2);
				fLastVisibleRect = visibleRect;
			}
			Graphics g2 = fOffscreen.getGraphics();
			g2.translate(-visibleRect.x, -visibleRect.y);
			if(zoomFactor<1.0){
				g2.setClip(visibleRect.x, visibleRect.y, visibleRect.width,
					visibleRect.height);
			}else{
				g2.setClip(visibleRect.x, visibleRect.y, visibleRect.width,
					visibleRect.height);
			}
			// The incremental path needs all of the following: a simulation-update flag, an
			// unchanged visible area, an unchanged zoom and no pending full repaint.
			if (((LogoDrawingView) view).isSimulationUpdate() && fLastVisibleRect.equals(visibleRect)
					&& fLastZoomFactor == zoomFactor && !needDrawAll) {
				((LogoDrawingView) view).drawSimulation(g2, showStates, showParameterValues);
			} else {
				((LogoDrawingView) view).drawAll(g2);
				fLastVisibleRect = visibleRect;
				((LogoDrawingView) view).drawSimulation(g2, showStates, showParameterValues);
				// After a full repaint, later simulation updates only overlay state.
				needDrawAll = false;
			}
			g.drawImage(fOffscreen, visibleRect.x, visibleRect.y, view);
			((LogoDrawingView) view).setSimulationUpdate(false);
		} else {
			((LogoDrawingView) view).drawAll(g);
			((LogoDrawingView) view).drawSimulation(g, showStates, showParameterValues);
		}

		// Stored on both paths so the next call can detect a zoom change.
		fLastZoomFactor = zoomFactor;
    }

    /**
     * The property is read once and cached for the life of this strategy.
     */
    public boolean isDoubleBufferedUpdateUsed() {
        if (!doubleBufferedUpdatedUsedInitialized) {
            doubleBufferedUpdateUsed =
                LogoProperties.instance().getProperty(
                    "useDoubleBufferedSimulationUpdate",
                    true);
            doubleBufferedUpdatedUsedInitialized = true;
        }
        return doubleBufferedUpdateUsed;
    }
    
    public boolean isParameterValuesDisabled() {
        return fParameterValuesDisabled;
    }

    public void setParameterValuesDisabled(boolean parameterValuesDisabled) {
        this.fParameterValuesDisabled = parameterValuesDisabled;
    }
	
	/**
	 * Sizes the offscreen image to the screen containing the center of the main window.
	 */
	public void initialize(DrawingView view) {
		// found out the screen bound relative to the mainframe
		
		Rectangle rectangle = ((LogoDrawingView) view).getEditor().getApplicationSurface().getWindow().getBounds();
		// center point of the mainframe
		Point centerPoint = new Point((rectangle.x + rectangle.width / 2) , (rectangle.y + rectangle.height / 2));
		Rectangle screenRectangle = ScreenUtil.getCurrentScreenBounds(centerPoint);
		
		fOffscreen = view.createImage(screenRectangle.width, screenRectangle.height);
	}
}
