package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;

/**
 * Special update strategy for simulation which only updates simulation figures.
 */
public class SimulationUpdateStrategy implements Painter
{
	private transient Image fOffscreen;
	private int fImagewidth  =-1;
	private int fImageheight =-1;
	private static final long serialVersionUID = 6489532222954612824L;
	private int bufferedUpdateSerializedDataVersion = 1;
	
	protected boolean doubleBufferedUpdateUsed = true;
	protected boolean doubleBufferedUpdatedUsedInitialized = false;
	
	protected Rectangle fLastVisibleRect;
	protected double fLastZoomFactor;
	
	private boolean needDrawAll = true;
	private boolean fParameterValuesDisabled;
	
	/**
	 * when validation is needed. this method will be called to activate variable
	 * <code>needDrawAll</code>.
	 * 
	 */
	public void setNeedDrawAll(boolean drawAll) {
		this.needDrawAll = drawAll;
	}

	public SimulationUpdateStrategy(DrawingView view){
		super();
		initialize(view);
	}
	
	/**
	 * Draws the view on top of the buffered image.
	 */
	public void draw(Graphics g, DrawingView view){
		
		boolean showStates = ((LogoDrawing)view.drawing()).getOptionProperties().getShowStatesDuringSimulation();
		boolean showParameterValues = ((LogoDrawing)view.drawing()).getOptionProperties().getShowParameterValuesDuringSimulation() && !fParameterValuesDisabled;
		
		// The zoom percentage becomes a factor, e.g. 150 gives 1.5.
		double zoomFactor = ((LogoDrawingView)view).getZoomManager().getZoom() / 100.00;
		
		if (LogoProperties.instance().getBooleanProperty("useDoubleBufferedSimulationUpdate",true)) {	
		
		Rectangle visibleRect =  ((JComponent)view).getVisibleRect();
		
		Dimension d = view.getSize();
			
		// The buffer is recreated when the view outgrows the recorded size. The recorded size is
		// the view's own size, while the image is capped at the screen size. For example, on a
		// 1920-wide screen a 2500-wide view gets a 1920-wide image, and fImagewidth is 2500, so
		// there is no reallocation until the view exceeds 2500.
		if (fOffscreen == null || d.width > fImagewidth || d.height > fImageheight) {
			
			/*do not use a whole screen sized ImageBuffer*/
			Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
			fOffscreen = view.createImage(Math.min(screenDimension.width, d.width),Math.min(screenDimension.height, d.height));
			fImagewidth = d.width ;
			fImageheight = d.height;
			Graphics g2 = fOffscreen.getGraphics();
			
			//the offsets will know wether there is an scrollbar in the all diagram.
			g2.translate(- visibleRect.x, - visibleRect.y );
			if(zoomFactor < 1.0) {
				g2.setClip(0,0,(int)(fImagewidth/zoomFactor),(int)(fImageheight/zoomFactor));
			}
			else {
				g2.setClip(0, 0, (int)((visibleRect.x + visibleRect.width) * zoomFactor), (int)((visibleRect.y + visibleRect.height) * zoomFactor));
			}	
			((LogoDrawingView)view).drawAll(g2);
			
			fLastVisibleRect = visibleRect;
		}
		
		Graphics g2 = fOffscreen.getGraphics();
		
		g2.translate(- visibleRect.x, - visibleRect.y );

		if(zoomFactor < 1.0){
			g2.setClip(visibleRect.x,visibleRect.y,visibleRect.width, visibleRect.height);
		}
		else {
			g2.setClip(visibleRect.x,visibleRect.y,visibleRect.width, visibleRect.height);
		}
		
		// Only the simulation overlay is redrawn when this is a simulation update, the visible
		// rectangle and zoom are unchanged, and no full redraw is pending. Any other case redraws
		// everything first.
		if (((LogoDrawingView)view).isSimulationUpdate() && fLastVisibleRect.equals(visibleRect) && fLastZoomFactor == zoomFactor && !needDrawAll)
			{
				//when only simulation updating.
				((LogoDrawingView)view).drawSimulation(g2, showStates, showParameterValues);
				
			}
			else 
			{
				((LogoDrawingView)view).drawAll(g2);
				fLastVisibleRect = visibleRect;
				((LogoDrawingView)view).drawSimulation(g2, showStates, showParameterValues);
				// A full redraw has just happened, so later simulation-only updates can take the
				// fast path.
				needDrawAll = false;
			}
			
			// The buffer is drawn back at the visible rectangle's origin, undoing the earlier
			// translation.
			g.drawImage(fOffscreen, visibleRect.x, visibleRect.y, view);
			
			((LogoDrawingView)view).setSimulationUpdate(false);
			
		} 
		else 
		{
			((LogoDrawingView)view).drawAll(g);
			((LogoDrawingView)view).drawSimulation(g, showStates, showParameterValues);
		}
	
		// The zoom is recorded on both paths, so the next fast-path check compares against the
		// last painted zoom.
		fLastZoomFactor = zoomFactor;
	}
	

	/**
	 * get whether the double buffered simulation update is enabled.
	 * @return the doubleBufferedUpdateUse
	 */
	public boolean isDoubleBufferedUpdateUsed() {
		// Reads the property once and caches it. draw() reads the same property again on every
		// call.
		if(!doubleBufferedUpdatedUsedInitialized) {
			doubleBufferedUpdateUsed = LogoProperties.instance().getProperty("useDoubleBufferedSimulationUpdate", true);
			doubleBufferedUpdatedUsedInitialized = true;
		}
		return doubleBufferedUpdateUsed;
	}
	
	public boolean isParameterValuesDisabled() {
		return fParameterValuesDisabled;
	}

	public void setParameterValuesDisabled( boolean parameterValuesDisabled ) {
		fParameterValuesDisabled = parameterValuesDisabled;
	}

	/**
	 * initialize the instance so that it is ready to be used.
	 */
	public void initialize(DrawingView view) {
		//for the performance update for displaying a full-sized image
		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
		// fImagewidth stays -1 here, so the first draw always replaces this screen-sized buffer.
		fOffscreen = view.createImage(screenDimension.width, screenDimension.height);
	}
 
}
