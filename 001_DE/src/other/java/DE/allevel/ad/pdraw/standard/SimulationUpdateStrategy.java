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
 * Strategy to realize the redraw of the LogoDrawing. This Implementation uses a
 * double buffering technique to draw only the changed objects.
 */
public class SimulationUpdateStrategy implements Painter {

    /**
     * Not serialized; after deserialization it is null and is rebuilt on the next buffered draw.
     */
    private transient Image fOffscreen;

    /**
     * With -1 the first buffered draw always rebuilds the buffer, so fLastVisibleRect is set
     * before it is compared below.
     */
    private int fImagewidth = -1;
    private int fImageheight = -1;

	private static final long serialVersionUID = 6489532222954612824L;

	private int bufferedUpdateSerializedDataVersion = 1;

	// whether the LogoDrawingView should be redrawn via buffered update
	protected boolean doubleBufferedUpdateUsed = true;

	protected boolean doubleBufferedUpdatedUsedInitialized = false;

	protected Rectangle fLastVisibleRect;

	protected double fLastZoomFactor;

	/**
	 * True at start, so the first buffered draw is a full one.
	 */
	private boolean needDrawAll = true;

	private boolean fParameterValuesDisabled;

	/**
	 * Choose if you want to force the redrawing of all figures (not only the
	 * dynamic ones).
	 *
	 * @param drawAll
	 */
	public void setNeedDrawAll(boolean drawAll) {
		this.needDrawAll = drawAll;
	}

	public SimulationUpdateStrategy(DrawingView view) {
		initialize(view);
	}

	/** * This implementation draws the drawing into its off screen buffer. * It
	 * draws only the figures who change itself. * Copy the offscreen image to
	 * the DrawingView's graphics. **/
	public void draw(Graphics g, DrawingView view) {

		// The drawing must be a LogoDrawing, and the view a LogoDrawingView and a JComponent.
		boolean showStates = ((LogoDrawing)view.drawing()).getOptionProperties()
				.getShowStatesDuringSimulation();
		boolean showParameterValues = ((LogoDrawing)view.drawing()).getOptionProperties()
				.getShowParameterValuesDuringSimulation() && !fParameterValuesDisabled;

		// The zoom is a percentage: 150 becomes 1.5.
		double zoomFactor = ((LogoDrawingView)view).getZoomManager().getZoom()/100.0;

		// Read on every draw; isDoubleBufferedUpdateUsed reads the setting once and caches it.
		if (LogoProperties.instance().getBooleanProperty("useDoubleBufferedSimulationUpdate", true)) {

			Rectangle visibleRect = ((JComponent) view).getVisibleRect();
			Dimension d = view.getSize();
		    // Rebuilt only when the view grows; shrinking keeps the buffer. The image is capped at
		    // the screen size, but the uncapped view size is recorded.
		    if (fOffscreen == null || (d.width > fImagewidth) || (d.height > fImageheight)) {
				Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
				fOffscreen = view.createImage(Math.min(screenDimension.width,d.width),
											  Math.min(screenDimension.height,d.height));
				fImagewidth = d.width;
				fImageheight = d.height;
				Graphics g2 = fOffscreen.getGraphics();
				// The translation maps the top-left corner of the visible area to image (0,0).
				g2.translate(-visibleRect.x, -visibleRect.y);
				if(zoomFactor < 1) {
				    g2.setClip(0, 0, (int) (fImagewidth/zoomFactor),
				                (int) (fImageheight/zoomFactor));
				}
				else {
				    g2.setClip(0, 0, (int) ((visibleRect.x+visibleRect.width)*zoomFactor),
				                (int) ((visibleRect.y+visibleRect.height)*zoomFactor));
				}

				((LogoDrawingView)view).drawAll(g2);

				// Recorded so that later scrolling can be detected below.
				fLastVisibleRect = visibleRect;
			}


			Graphics g2 = fOffscreen.getGraphics();
			g2.translate(-visibleRect.x, -visibleRect.y);

			if(zoomFactor < 1) {
			    g2.setClip(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
			}
			else {
			    g2.setClip(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
			}

			// A full redraw happens when this is not a simulation update, after scrolling or
			// zooming, or when forced. Otherwise only the simulation state is drawn over the
			// existing buffer.
			if (((LogoDrawingView)view).isSimulationUpdate() == false || !fLastVisibleRect.equals(visibleRect) ||
			        fLastZoomFactor != zoomFactor || needDrawAll) {
				// full draw of the drawing into the off screen
				((LogoDrawingView)view).drawAll(g2);
				fLastVisibleRect = visibleRect;
				((LogoDrawingView)view).drawSimulation(g2, showStates, showParameterValues);

				// A forced full draw is consumed by a single draw.
				needDrawAll = false;
			}
			else {
				((LogoDrawingView)view).drawSimulation(g2, showStates, showParameterValues);
			}
			// The buffer is copied to where the visible area starts.
			g.drawImage(fOffscreen, visibleRect.x, visibleRect.y, view);

			((LogoDrawingView)view).setSimulationUpdate(false);
		}

		else {
			((LogoDrawingView)view).drawAll(g);
			((LogoDrawingView)view).drawSimulation(g, showStates, showParameterValues);
		}

		// Recorded on both paths, so a zoom change is compared against the last zoom drawn.
		fLastZoomFactor = zoomFactor;
	}

	/**
	* Returns whether buffered update is used; the setting is read once from the properties.
	*/
	public boolean isDoubleBufferedUpdateUsed() {
		if(!doubleBufferedUpdatedUsedInitialized) {
			// Read once; later property changes are not seen by this method.
			doubleBufferedUpdateUsed = LogoProperties.instance().getProperty("useDoubleBufferedSimulationUpdate", true);
			doubleBufferedUpdatedUsedInitialized = true;
		}
		return doubleBufferedUpdateUsed;
	}

	public boolean isParameterValuesDisabled() {
		return fParameterValuesDisabled;
	}

	public void setParameterValuesDisabled(boolean parameterValuesDisabled) {
		fParameterValuesDisabled = parameterValuesDisabled;
	}

	/**
	 * This implementation initialize the off screen buffer with the screen size.
	 */
	public void initialize(DrawingView view) {
		// This screen-sized buffer is replaced on the first buffered draw, because the recorded
		// size starts at -1.
		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();

		fOffscreen = view.createImage(screenDimension.width,
									  screenDimension.height);
	}
}
