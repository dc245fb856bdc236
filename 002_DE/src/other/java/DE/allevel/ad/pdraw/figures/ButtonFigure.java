/*
 * Shows an image, loaded from the logo images resource folder, as a figure with a name and a
 * tooltip. It is not selectable, and write and read store nothing. It follows location updates by
 * moving only the top-left corner of its display box. If a block figure is linked,
 * getOriginalReference reports that figure's parameter text position; otherwise it reports its own
 * corner. drawingMonitoringValue simply draws the image.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Global;

import java.awt.Graphics;
import java.awt.Point;
import java.io.IOException;

public class ButtonFigure extends ImageFigure implements LocationUpdateListener, ISimulationValueMonitor
{
	
	private String				name;
	private String				toolTip;

	private static final long	serialVersionUID	= 6819338268162497370L;

	private BlockFigure blockFigure;
	
	public ButtonFigure(String image, String name)
	{
		super(Global.getImage("/DE/allevel/ad/logo/images/" + image), "/DE/allevel/ad/logo/images/" + image, new Point(0,0));
		this.name = name;
	}

	public void write(StorableOutput dw) {}

	public void read(StorableInput dr) throws IOException {}

	public void setLocation(Point p) {
		// Only the origin moves; width and height are kept.
		this.fDisplayBox.x = p.x;
		this.fDisplayBox.y = p.y;
	}

	
	public boolean isSelectable()
	{
		return false;
	}

	
	public String getName()
	{
		return name;
	}

	
	public void setName(String name)
	{
		this.name = name;
	}

	
	public String getToolTip()
	{
		return toolTip;
	}

	
	public void setToolTip(String toolTip)
	{
		this.toolTip = toolTip;
	}

	
	public void onLocationUpdated(Point p)
	{
		setLocation(p);
	}
	
	public Point getOriginalReference()
	{
		if (blockFigure != null)
		{
			// A linked block figure's parameter text position takes priority over this figure's
			// own position.
			return blockFigure.getCurrentParmeterTextPosition();
		}
		
		return new Point(this.fDisplayBox.x, this.fDisplayBox.y);
	}

	
	public void setBlockFigure(BlockFigure blockFigure)
	{
		this.blockFigure = blockFigure;
	}
	
	public void drawingMonitoringValue(Graphics g)
	{
		draw(g);
	}
}
