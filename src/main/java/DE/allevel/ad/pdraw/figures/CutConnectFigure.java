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
import DE.allevel.ad.pdraw.standard.CommentsContainer;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.Color;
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
 * Abstract page-connector figure: a six-point polygon with a text label drawn above it, linked to
 * a partner figure on the other side of a cut connection.
 */
public abstract class CutConnectFigure extends PolygonFigure implements Observer, ZoomableFigure, CommentsContainer{

	static final long serialVersionUID = 6576871698394945994L;

	@SuppressWarnings("unused")
	private int cutConnectFigureSerializedDataVersion = 2;
	
	/** Size of the figure in normal representation */
	public static int FIGURE_SIZE = 5;
	
	/** Number of base points within the CutConnectFigure */
	protected static int FIGURE_BASEPOINTS = 6;

	protected CutConnectFigure fPartnerFigure = null;
	protected FixedElbowConnection fConnectionFigure = null;
	/**
	 * Unzoomed corner points, always FIGURE_BASEPOINTS long; zoomChanged rebuilds the polygon from
	 * them, and read/write handle exactly six x/y pairs.
	 */
	protected Point[] fBasePoints;

	transient int fMoveByRestX = 0, fMoveByRestY = 0;
	protected CutConnectTextFigure fCCTextFigure = new CutConnectTextFigure();
	transient boolean fDescriptionNeedsUpdate = false;

	public CutConnectFigure() {
		fBasePoints = new Point[FIGURE_BASEPOINTS];
	}

	@Override
	public void basicMoveBy(int x, int y) {
		super.basicMoveBy(x, y);
	}

	public abstract Point connectorStartPoint();

	@Override
	public FigureConstraint createConstraint() {
		return new CutConnectionFigureConstraint(this);
	}

	@Override
	public Rectangle displayBox() {
		// Extends the polygon box upward by the label height and widens it to the label width; the
		// left edge stays put. Example: box (10,20,15,10) with a 30x8 label gives (10,12,30,18).
		Rectangle r1 = super.displayBox();
		Rectangle r2 = fCCTextFigure.displayBox();
		r1.y -= r2.height;
		r1.height += r2.height;
		if (r2.width > r1.width)
			r1.width = r2.width;
		return r1;
	}

	/**
	 * draws the figure
	 * @param g the graphics object, where the figure has to be drawn to.
	 */

	@Override
	public void draw(Graphics g) {
		super.draw(g);
		if (fDescriptionNeedsUpdate) {
			fDescriptionNeedsUpdate = false;
		}
	    
	    Font originFont = g.getFont();
	    Font textFont = fCCTextFigure.getFont();
	    if (textFont != null)
	    	g.setFont(textFont);
	    // The label baseline sits one pixel above the first polygon point, so the text lies in the
	    // area that displayBox adds above the polygon.
	    g.drawString(fCCTextFigure.getText(),
	                 pointAt(0).x,
	                 pointAt(0).y - 1);
	    if (originFont != null)
	    	g.setFont(originFont);
	}

	/**
	 * gets the Connection figure
	 * @return the connection, at which this connect-Figure is
	 */
	public FixedElbowConnection getConnectionFigure() {
		// Reads the connection through the constraint rather than fConnectionFigure, so the
		// constraint must be the CutConnectionFigureConstraint built by createConstraint.
		return (FixedElbowConnection) ((CutConnectionFigureConstraint) getConstraint()).getConnectionLineConstraint()
				.getFigure();
	}

	/**
	 * gets the description of the CutConnectFigure
	 * @return this description in a string
	 */
	public String getDescription() {
		return fCCTextFigure.getText();
	}

	/**
	 * gets the partner of this CutConnectFigure
	 * @return the partner figure
	 */
	public CutConnectFigure getPartner() {
		return fPartnerFigure;
	}

	@Override
	public Vector handles() {
		// NullHandles mark the four corners when selected but offer no resizing.
		Vector handles = new Vector();

		handles.addElement(new NullHandle(this, RelativeLocator.northWest()));
		handles.addElement(new NullHandle(this, RelativeLocator.northEast()));
		handles.addElement(new NullHandle(this, RelativeLocator.southWest()));
		handles.addElement(new NullHandle(this, RelativeLocator.southEast()));

		return handles;
	}

	@Override
	public boolean intersectsLine (int x1, int y1, int x2, int y2) {
		// The segment's bounding box is grown by one pixel so a purely horizontal or vertical
		// segment still has area; hits on the label count too.
		Rectangle r = new Rectangle(new Point(x1, y1));
		r.add (x2, y2);
		r.grow (1, 1);
		return displayBox().intersects (r);
	}

	@Override
	public void invalidate() {
		Rectangle r1 = super.displayBox();
		Rectangle r2 = fCCTextFigure.displayBox();
		r1.y -= r2.height;
		r1.height += r2.height;
		if (r2.width > r1.width)
			r1.width = r2.width;

		// The repaint area is the displayBox rectangle plus an 8 pixel margin, so a label that was
		// wider before is also cleared.
		r1.grow(8, 8); // maybe new textfigure is larger so I have to draw more
									// to clean the
		// screen correctly

		FigureContainer fc = container();
		if (fc != null)
			fc.invalidate(r1);
	}
	/**
	 * Polygon box without the label; subclasses place the connection point from this.
	 */
	public Rectangle parentDisplayBox() {
		return super.displayBox();
	}

	@Override
	public void read(StorableInput dr) throws IOException {
		super.read(dr);

		// Read order must match write: partner, connection, text figure, then six x/y pairs.
		fPartnerFigure = (CutConnectFigure) dr.readStorable();

		fConnectionFigure = (FixedElbowConnection) dr.readStorable();

		fCCTextFigure = (CutConnectTextFigure) dr.readStorable();
		for (int i = 0; i < FIGURE_BASEPOINTS; i++) {
			fBasePoints[i] = new Point(dr.readInt(), dr.readInt());
		}
		fDescriptionNeedsUpdate = true;
	}
	
	private void readObject(ObjectInputStream s)
	throws ClassNotFoundException, IOException {
		s.defaultReadObject();
	}

	/**
	 * sets the Connection that the CutConnectFigur belongs to
	 * @param connection the connection the figure belongs to
	 */
	public void setConnectionFigure(FixedElbowConnection connection) {
		fConnectionFigure = connection;
	}

	/**
	 * sets the description of the CutConnectFigure
	 * @param logoDrawing the drawing that this is inside
	 */
	public abstract void setDescription(LogoDrawing logoDrawing);
	
	/**
	 * gets the tooltip of the CutConnectFigure
	 * @param logoDrawing the drawing that this is inside
	 */
	public abstract String getTooltip(LogoDrawing logoDrawing);
	
	/**
	 * sets the partner of this CutConnectFigure
	 * @param partner the partner for the new CutConnectFigure
	 */
	public void setPartner(CutConnectFigure partner) {
		// Links both sides; the inequality check ends the mutual call after the partner points
		// back here.
		if (fPartnerFigure != partner) {
			fPartnerFigure = partner;
			partner.setPartner(this);
		}
	}

	/**
	 * On a deletion event from an observed figure, this figure removes itself from its container's
	 * drawing.
	 */
	public void update(Observable o, Object arg) {
		if (arg instanceof DeletedFigureEvent)
			if (container() != null)
				container().removeFromDrawing(this);
	}

	@Override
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

	/**
	 * newZoom is a percentage of the base points, with 100 meaning base size. Example: base point
	 * (10,25) at 150 gives (15,37), truncated by integer division.
	 */
	public void zoomChanged(int newZoom) {
		Polygon polygon = new Polygon();

		for (int i = 0; i < fBasePoints.length; i++) {
			polygon.addPoint(fBasePoints[i].x * newZoom
					/ 100, fBasePoints[i].y * newZoom / 100);
		}

		substitutePolygon(polygon);
		// Leftover move fractions refer to the old polygon and are dropped.
		fMoveByRestX = 0;
		fMoveByRestY = 0;
		if (fCCTextFigure != null)
			fCCTextFigure.zoomChanged(newZoom);
	}
	
	@Override
	public void drawFrame(Graphics g) {
		// Green appears for one frame only after showLinked; the flag is cleared so the next
		// repaint uses the normal colour.
		if (fShowSpecialColorOnce) {
			Color c = g.getColor();
			g.setColor(Color.GREEN);
			super.drawFrame(g);
			g.setColor(c);
			fShowSpecialColorOnce = false;
		}
		else {
			super.drawFrame(g);
		}
	}
	
	private transient boolean fShowSpecialColorOnce = false;
	
	/**
	 * shows this figure linked with their partner in a special color
	 */
	public void showLinked() {
		fShowSpecialColorOnce = true;
		invalidate();
	}
	
	public Point[] getBasePoints() {
		return fBasePoints;
	}

}
