package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.LineFigure;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.standard.NullHandle;
import CH.ifa.draw.standard.RelativeLocator;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.BlockConnector;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.IOException;
import java.util.Vector;

/**
 * Abstract line figure representing an interface of a block, bound to a
 * BlockConnector.
 */
abstract public class BlockIfcFigure extends LineFigure implements
		BlockConnectorOwner {

	static final long serialVersionUID = -1235371080874235359L;
	private int blockIfcFigureSerializedDataVersion = 1;

	/** */
	protected BlockConnector fBlockConnector = null;

	private transient BasicStroke fStroke;

	/**
	 * @see CH.ifa.draw.figures.LineFigure#containsPoint(int, int)
	 */
	public boolean containsPoint(int x, int y) {
		Rectangle lRectangle = this.displayBox();
		// The hit area reaches 6 pixels past every side of the display box, so a 10x2 box accepts
		// clicks anywhere in a 22x14 area.
		lRectangle.grow(6, 6);
		boolean lReturnValue = lRectangle.contains(x, y);
		return lReturnValue;
	}

	/**
	 * Returns the block connector of this figure.
	 */
	public BlockConnector getBlockConnector() {
		return fBlockConnector;
	}

	/**
	 * Reads the CH.ifa stored data from the given StorableInput object.
	 * 
	 * @param dr
	 *            the given StorableInput object
	 * @exception java.io.IOException
	 * 
	 */
	@Override
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		// Must come after super.read and match the order in write: the connector is stored after
		// the line figure's own data.
		fBlockConnector = (BlockConnector) dr.readStorable();
	}

	/**
	 * Writes the CH.ifa stored data to the given StorableOutput object.
	 * 
	 * @param dw
	 *            the given StorableOutput object
	 * 
	 */
	@Override
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fBlockConnector);
	}	
	
	@Override
    public void draw(Graphics g, FigureDrawInfo fdi) {
		if (fConnectorVisibility) {
			// The connector is painted first, so the line is drawn over it.
			connectorAt(0,0).draw(g);
		}
		super.draw(g, fdi);
	}
	
	/**
	 * Returns two non-interactive handles placed relative to the line.
	 */
	@Override
	public Vector handles() {
		Vector handles = new Vector(2);
		handles.add(new NullHandle(this, new RelativeLocator(2.0, 0.0)));
		handles.add(new NullHandle(this, new RelativeLocator(-0.8, 0.0)));
		return handles;
	}
	
	/**
	 * Gets the color used for framing the figure's contents.
	 */
	@Override
	public Color getFrameColor() {
		return super.getFrameColor();
	}

	@Override
	protected Stroke getStroke() {
		
		BlockConnector blockConnector = getBlockConnector();
		if (blockConnector.getSignalType() == 1) {
			BasicStroke stroke;
			// The stroke is built once and cached; being transient, it is null again after
			// deserialization and is rebuilt here. Only signal type 1 gets the 2-pixel stroke.
			if (fStroke==null) {
				fStroke = stroke = new BasicStroke(2.0f);
			} else {
				stroke = fStroke;
			}
			return stroke;
		} else {
			return super.getStroke();
		}
	}

}
