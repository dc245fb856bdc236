package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.contrib.PolygonFigure;
import CH.ifa.draw.framework.DeletedFigureEvent;
import CH.ifa.draw.framework.FigureContainer;
import CH.ifa.draw.standard.NullHandle;
import CH.ifa.draw.standard.RelativeLocator;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.pdraw.figures.constraints.CutConnectionFigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Polygon figure representing one end point of a cut connection.
 * 
 */
abstract public class CutConnectFigure extends PolygonFigure implements
		Observer, ZoomableFigure {

	static final long serialVersionUID = 6576871698394945994L;
	private int cutConnectFigureSerializedDataVersion = 2;

	/** 
	 * Size of the CutConnect FigureEndPoint in its standard size (used for rep. 
	 * of logic states (dotsSize))
	 */ 
	public static int FIGURE_SIZE = 5;
	/** Number of Figure BasePoints */
	protected static int FIGURE_BASEPOINTS = 6;
	/** The Partner CutConnect FigureEndPoint, to which the FixedElbowConnection is 
	 *  connected */
	protected CutConnectFigure fPartnerFigure = null;
	/** FixedElbowConnection to the partner FigureEndPoint */
	protected FixedElbowConnection fConnectionFigure = null;
	/** Polygon-Pointlist of this FigureEndPoint */
	protected Point[] fBasePoints;
	/** RestValue for zoomAdapter */
	transient int fMoveByRestX = 0;
	transient int fMoveByRestY = 0;
	/** Description of this FigureEndPoint */
	protected  CutConnectTextFigure fCCTextFigure = new CutConnectTextFigure();
	
	/** Set when the description was read and may need an update */
	transient boolean fDescriptionNeedsUpdate = false;

	/**
	 * Create a Figure represent an CutConnect FigureEndPoint.
	 */
	public CutConnectFigure() {
		super();
		// Every entry must be filled before write or zoomChanged runs, because both read all of
		// them.
		fBasePoints = new Point[FIGURE_BASEPOINTS];
	}

	public void basicMoveBy(int x, int y) {
		super.basicMoveBy(x, y);
	}
	
	/**
	 * Returns the startpoint location for the FixedElbowConnection
	 */
	public abstract Point connectorStartPoint();

	/**
	 * Create a new CutConnectionFigureConstraint
	 * 
	 * @return Returns the created Constraint
	 */
	public FigureConstraint createConstraint() {
		return new CutConnectionFigureConstraint(this);
	}

	/**
	 * Get display box of this Figure
	 * 
	 * @return Rectangle
	 */
	public Rectangle displayBox() {
		Rectangle r1 = super.displayBox();
		Rectangle r2 = fCCTextFigure.displayBox();
		// The box grows upward by the text height and widens to the text width; x stays the same.
		// A polygon box (10,20,5,5) with 30x12 text becomes (10,8,30,17).
		r1.y = r1.y - r2.height;
		r1.height += r2.height;
		if (r2.width > r1.width)
			r1.width = r2.width;
		return r1;
	}

	/**
	 * Draws the contents of the Figure.
	 * 
	 * @param g
	 *            the graphics context to draw into
	 * @see Figure#draw
	 */
	public void draw(Graphics g) {
		super.draw(g);
		// The flag is only cleared here; setting it in read has no other effect in this class.
		if (fDescriptionNeedsUpdate) {
			fDescriptionNeedsUpdate = false;
		}
		Font originFont = g.getFont();
		Font textFont = fCCTextFigure.getFont();
		if(textFont != null)
			g.setFont(textFont);
		// The text's baseline sits one pixel above the first polygon point. The caller's font is
		// restored afterwards.
		g.drawString(fCCTextFigure.getText(), 
				pointAt(0).x, pointAt(0).y -1);
		if(originFont != null)		
			g.setFont(originFont);
	}

	/**
	 * Returns the connecting FixedElbowConnection figure
	 * 
	 * @return FixedElbowConnection
	 */
	public FixedElbowConnection getConnectionFigure() {
		// Reads the connection from the constraint, not from fConnectionFigure. The constraint
		// must be a CutConnectionFigureConstraint.
		return (FixedElbowConnection) 
				((CutConnectionFigureConstraint)getConstraint()).
				getConnectionLineConstraint().getFigure();
	}

	/**
	 * Get the description of this FigureEndPoint
	 * 
	 * @return String
	 */
	public String getDescription() {
		return fCCTextFigure.getText();
	}

	/**
	 * Get the partner FigureEndPoint of this Figure
	 * 
	 * @return Partner-FigureEndPoint
	 */
	public CutConnectFigure getPartner() {
		return fPartnerFigure;
	}

	/**
	 * Returns non-interactive handles at the four corners
	 */
	public Vector handles() {
		Vector handles = new Vector();
		handles.addElement(new NullHandle(this, RelativeLocator.northWest()));
		handles.addElement(new NullHandle(this, RelativeLocator.northEast()));
		handles.addElement(new NullHandle(this, RelativeLocator.southWest()));
		handles.addElement(new NullHandle(this, RelativeLocator.southEast()));
		return handles;
	}

	/**
	 * Check whether line intersects the displaybox of this Figure
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return boolean
	 */
	public boolean intersectsLine(int x1, int y1, int x2, int y2) {
		Rectangle r = new Rectangle(new Point(x1, y1));
		r.add(x2, y2);
		// Grown by 1 so a horizontal or vertical line, whose box has zero height or width, can
		// still intersect.
		r.grow(1, 1);
		return displayBox().intersects(r);
	}

	/**
	 * Invalidate this Figure including descriptionbox
	 */
	public void invalidate() {
		// Uses the same union as displayBox, grown by 8 pixels on each side so the repaint covers
		// the text edges.
		Rectangle r1 = super.displayBox();
		Rectangle r2 = fCCTextFigure.displayBox();
		r1.y = r1.y - r2.height;
		r1.height += r2.height;
		if (r2.width > r1.width)
			r1.width = r2.width;
		r1.grow(8, 8);
		FigureContainer fc = container();
		if (fc != null) {
			fc.invalidate(r1);
		}
	}

	/**
	 * Returns the parent display rectangle without the description box extension 
	 * @return display rectangle without the description box extension
	 */
	protected Rectangle parentDisplayBox() {
		return super.displayBox();
	}

	/**
	 * Reads the CH.ifa stored data from the given StorableInput object. This is
	 * realized using to ReadInt() statement. Attention: to get the correct
	 * integer value the WriteInt() method should be called in the write method.
	 * 
	 * @param dr
	 *            the given StorableInput object
	 * @exception java.io.IOException
	 * 
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		// Must match write: partner, connection, text figure, then the x,y pairs of the base
		// points.
		fPartnerFigure = (CutConnectFigure) dr.readStorable();
		fConnectionFigure = (FixedElbowConnection) dr.readStorable();
		fCCTextFigure = (CutConnectTextFigure) dr.readStorable();
		for (int i = 0; i < FIGURE_BASEPOINTS; i++) {
			fBasePoints[i] = new Point(dr.readInt(), dr.readInt());
		}
		fDescriptionNeedsUpdate = true;
	}

	/**
	 * Reads the object from the passed ObjectInputStream.
	 * 
	 * @param s
	 *            the stream object to read from
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private void readObject(ObjectInputStream s)
			throws ClassNotFoundException, IOException {
		s.defaultReadObject();
	}

	/**
	 * @param connection
	 */
	public void setConnectionFigure(FixedElbowConnection connection) {
		fConnectionFigure = connection;
	}

	/**
	 * Set the description for this CutConnect FigureEndPoint
	 * @param logoDrawing LogoDrawing in which the description shall be set 
	 */
	public abstract void setDescription(LogoDrawing logoDrawing);

	/**
	 * Get the tooltip for this CutConnect FigureEndPoint
	 * @param logoDrawing
	 * @return the tooltip
	 */
	public abstract String getTooltip(LogoDrawing logoDrawing);

	/**
	 * Set the partner CutConnect FigureEndPoint to which this FigureEndPoint is
	 * connected
	 * @param partner
	 */
	public void setPartner(CutConnectFigure partner) {
		// The partner sets itself back, and the second call finds the same partner and stops.
		// partner must not be null.
		if (fPartnerFigure != partner) {
			fPartnerFigure = partner;
			partner.setPartner(this);
		}
	}

	/**
	 * To recognize if Companian is removed
	 * 
	 * @param o
	 *            ObservedObject
	 * @param arg
	 *            Changlist
	 */
	public void update(Observable o, Object arg) {
		if (arg instanceof DeletedFigureEvent) {
			// Removes itself from the drawing when an observed figure is deleted.
			if (container() != null)
				container().removeFromDrawing(this);
		}
	}

	/**
	 * Writes the CH.ifa stored data from the given StorableOutput object. This
	 * is realized using to writeInt() statement. Attention: to get the correct
	 * integer value the ReadInt() method should be called in the read method.
	 * 
	 * @param dw
	 *            the given StorableOutput object
	 * 
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fPartnerFigure);
		dw.writeStorable(fConnectionFigure);
		dw.writeStorable(fCCTextFigure);
		for (int i = 0; i < FIGURE_BASEPOINTS; i++) {
			dw.writeInt(fBasePoints[i].x);
			dw.writeInt(fBasePoints[i].y);
		}
	}
	
	/* Methods for zooming */

	public void zoomChanged(int newZoom)
	{
		pointCount();
		Polygon polygon = new Polygon();
		for(int i = 0; i < fBasePoints.length; i++)
		{
			// Scales from the unzoomed base points, so repeated zooms do not add up rounding:
			// (20,10) at zoom 150 becomes (30,15).
			polygon.addPoint(fBasePoints[i].x*newZoom/100,fBasePoints[i].y*newZoom/100);
		}
		substitutePolygon(polygon);
		// Old move remainders are dropped because they belong to the previous zoom.
		fMoveByRestX = 0;
		fMoveByRestY = 0;
		if(fCCTextFigure != null)
			fCCTextFigure.zoomChanged(newZoom);
	}

}
