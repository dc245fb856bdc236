package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.LineFigure;

import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

/**
 * Page line figure. Only reading, writing and zooming are used; moving,
 * hit testing and handles are overridden so that they do nothing.
 */

public class PageLineFigure extends LineFigure implements ZoomableFigure
{
	private static final long serialVersionUID = -405133556768517078L;

	private int pageLineFigureSerializedDataVersion = 1;

	protected int currentZoom;
	
	public PageLineFigure()
	{
		super();
		// A white frame colour, with the zoom starting at 100 percent.
		setAttribute("FrameColor", Color.white);
		currentZoom = 100;
	}
	
	protected void basicMoveBy(int x, int y) { 
	// overridden to do nothing
	}

	public boolean containsPoint(int x, int y)
	{
		return false;
	}
	
	public Vector handles()
	{
		Vector handles = new Vector();
		return handles;
	}
	
	public void zoomChanged(int newZoom)
	{
		if(currentZoom != newZoom)
		{
			int pointCount = pointCount();
			for(int i = 0; i < pointCount; i++)
			{
				Point p = pointAt(i);
				// Scaling is relative to the current zoom, and integer division truncates, so
				// round trips can drift. Going from 100 to 150 maps y=7 to 10, and going back maps
				// it to 6. newZoom must not be 0, since it becomes the next divisor.
				p.x = p.x * newZoom / currentZoom;
				p.y = p.y * newZoom / currentZoom;
				setPointAt(p, i);
			}
			currentZoom = newZoom;
		}
	}
}
