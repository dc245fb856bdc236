/*
 * Base for line figures that own a BlockConnector, which is written and read after the line's own
 * data. Hit testing uses the display box widened by 6 pixels on each side. The stroke width
 * follows the connector's signal type. The connector is drawn whenever the visibility flag is set,
 * or once after showLinked.
 */
package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.LineFigure;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.standard.NullHandle;
import CH.ifa.draw.standard.RelativeLocator;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.pdraw.standard.CommentsContainer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.IOException;
import java.util.Vector;

/**
 * abstract base class for all figures that own a <code>BlockConnector</code>.
 * 
 */
public abstract class BlockIfcFigure extends LineFigure implements BlockConnectorOwner, CommentsContainer
{
	
	static final long		serialVersionUID		= -1235371080874235359L;

	@SuppressWarnings("unused")
	private int blockIfcFigureSerializedDataVersion = 1;
	
	protected BlockConnector fBlockConnector = null;

	/**
	 * tests if a point lies in this lineFigure, using the display box grown by 6 pixels.
	 */
	public boolean containsPoint(int x, int y)
	{
		Rectangle bounds = displayBox();
		// E.g. a box at (0,0) with width 10 and height 0 accepts points from (-6,-6) to (16,6).
		bounds.grow(6, 6);
		return bounds.contains(x, y);
	}

	public BlockConnector getBlockConnector()
	{
		return this.fBlockConnector;
	}

	public void setBlockConnector(BlockConnector connector)
	{
		this.fBlockConnector = connector;
	}

	public void read(StorableInput dr) throws IOException
	{
		super.read(dr);
		// Must mirror write: line data first, then the connector.
		this.fBlockConnector = (BlockConnector) dr.readStorable();
		
	}

	public void write(StorableOutput dw)
	{
		super.write(dw);
		dw.writeStorable(this.fBlockConnector);
	}
	
	public void draw(Graphics g, FigureDrawInfo fdi) {
		if (fShowConnectorOnce || fConnectorVisibility ) {
			// The one-shot flag is cleared after drawing, so showLinked highlights the connector
			// for a single repaint.
			connectorAt(0, 0).draw(g);
			fShowConnectorOnce = false;
		}
		super.draw(g,fdi);
	}

	/**
	 * Returns the Handles used to manipulate the LineFigure.
	 */
	public Vector handles()
	{
		Vector handles = new Vector(2);
		// Both handles sit at relative x positions 2.0 and -0.8 of the display box, outside the
		// line itself; NullHandles cannot be dragged.
		handles.add(new NullHandle(this, new RelativeLocator(2.0, 0.0)));
		handles.add(new NullHandle(this, new RelativeLocator(-0.8, 0.0)));
		return handles;
	}
	
	@Override
	public Color getFrameColor()
	{
		return super.getFrameColor();
	}
	
	private transient BasicStroke	fStroke;
	
	/**
	 * Returns a cached stroke whose width depends on the signal type of the
	 * block connector.
	 */
	public java.awt.Stroke getStroke()
	{
		
		BlockConnector blockConnector = getBlockConnector();
		
		// Signal types 1 and 5 create a width-2 stroke and type 3 a width-1 stroke. The stroke is
		// stored in one field and reused on later calls. Any other type uses the superclass
		// stroke.
		if (blockConnector.getSignalType() == 1)
		{
			return (fStroke == null) ? fStroke = new BasicStroke((float) 2) : fStroke;
		}
		if (blockConnector.getSignalType() == 5)
		{
			return (fStroke == null) ? fStroke = new BasicStroke((float) 2) : fStroke;
		}
		if (blockConnector.getSignalType() == 3)
		{
			return (fStroke == null) ? fStroke = new BasicStroke((float) 1) : fStroke;
		}
		return super.getStroke();
	}
	
	private transient boolean fShowConnectorOnce = false;
	
	public void showLinked() {
		// Sets the one-shot flag and invalidates the figure so the next repaint draws the
		// connector.
		fShowConnectorOnce = true;
		invalidate();
	}
	
	
}
