package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Base tool with empty event handlers and a lazily loaded cursor. Subclasses override only the
 * events they need.
 */
public class AbstractTool implements Tool {

    /**
     * Cursor associated with tool. Loaded lazily from fCursorName if not set.
     */
    protected Cursor fCursor = null;
    
    /**
     * file name of the cursor image
     */
    protected String fCursorName;
    
	/**
	 * Handles mouse move events.
	 */
	public void mouseMove(MouseEvent evt, int x, int y, DrawingView view) {
	}

	/**
	 * Tool activation. Requests that the tool be activated for the given view. The view informs
	 * the current tool that the tool is about to be activated. Tools can use this message to prepare
	 * for interaction with the given view. This is the default implementation which sets the cursor.
	 */
	public void activate(DrawingView view) {
		view.setCursor(getCursor());
	}
	
    protected void checkViewport(int x, int y, DrawingView fView) {
		// The view must be both an AbstractLogoDrawingView and a JComponent. Model coordinates are
		// converted to zoomed display coordinates so the 1x1 scroll target lands on the shown
		// point.
		Point p = ((AbstractLogoDrawingView)fView).getZoomManager().convertModelToDisplayCoordinates(new Point(x, y));
        ((JComponent)fView).scrollRectToVisible(new Rectangle(p.x, p.y, 1, 1));
		
    }

	/**
	 * Tool deactivation. Requests that the tool be deactivated for the given view. The view informs
	 * the current tool that the tool is about to be deactivated. Tools can use this message to perform
	 * some cleanup. This is the default implementation which resets the cursor.
	 */
	public void deactivate(DrawingView view) {
		// Resets to the default cursor, not to whatever the view showed before activation.
		view.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Returns the cursor of this tool, loading it on first use.
	 */
	
	public Cursor getCursor() {
		if (fCursor == null) {
			loadCursor();
		}
		return fCursor;
	}

	/**
	 * Handles key down events.
	 */
	
	
	public void keyDown(KeyEvent evt, int key, DrawingView view) {
	}

	
	public void loadCursor() {
		// Without a name fCursor stays null and getCursor returns null. Loading is retried on
		// every call.
		if (fCursorName == null) {
			return;
		}
		String imagepath = "/DE/allevel/ad/logo/images/";
		
		try {
			// The cursor image is fCursorName plus ".gif", scaled with the default scale type,
			// with its hotspot at (1,1). Any failure falls back to the default cursor, so once a
			// name is set fCursor is never left null.
			fCursor = Toolkit.getDefaultToolkit().createCustomCursor(ImageScaleUtil.getInstance().getScaleImage(fCursorName+".gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100),new Point(1,1),"ToolCursor");
		} catch (Exception e) {
			fCursor = Cursor.getDefaultCursor();
		}
	}

	/**
	 * Handles mouse down events.
	 */
	
	
	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
	}

	/**
	 * Handles mouse drags.
	 */
	
	
	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
	}

	/**
	 * Handles mouse up events.
	 */
	
	
	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
	}

	
	/**
	 * A cursor set here skips lazy loading. Setting null lets the next getCursor load from
	 * fCursorName again.
	 */
	public void setCursor(Cursor cursor) {
		fCursor = cursor;
	}


	@Override
	public void editorActivated(Editor editor) {
		// default, nothing to do
	}


	@Override
	public void editorDeactivated(Editor editor) {
		// default, nothing to do
	}


	@Override
	public void editorEnded(Editor editor) {
		// default, nothing to do
	}

}
