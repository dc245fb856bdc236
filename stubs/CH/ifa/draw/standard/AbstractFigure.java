/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureContainer;
import CH.ifa.draw.framework.Locator;
import CH.ifa.draw.util.Geom;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Base of the figures. A change is announced to the observers with the damaged rectangle: the
 * display box before the change and the one after it. The observers are kept here, not in
 * Observable, so a clone or a deserialized figure starts without them.
 */
public abstract class AbstractFigure extends Observable implements Figure {

	private static final long serialVersionUID = 1L;

	/**
	 * The margin around the display box that a repaint covers, so handles and lines are included.
	 */
	protected static final int DAMAGE_MARGIN = 4;

	/**
	 * The figure or drawing that holds this figure.
	 */
	protected FigureContainer fContainer;

	private FigureConstraint fConstraint;

	/**
	 * Whether the connectors of the figure are shown.
	 */
	protected boolean fConnectorVisibility;

	/**
	 * Attributes set by name, such as "FillColor" or "TextColor".
	 */
	protected Hashtable fAttributes = new Hashtable();

	private transient Vector<Observer> fObservers;

	private transient boolean fChanged;

	/**
	 * The display box before the current change, repainted together with the new one.
	 */
	private transient Rectangle fOldBox;

	public abstract Rectangle displayBox();

	public abstract void basicDisplayBox(Point origin, Point corner);

	protected abstract void basicMoveBy(int dx, int dy);

	public abstract void draw(Graphics g);

	public void displayBox(Rectangle r) {
		displayBox(new Point(r.x, r.y), new Point(r.x + r.width, r.y + r.height));
	}

	public void displayBox(Point origin, Point corner) {
		willChange();
		basicDisplayBox(origin, corner);
		changed();
	}

	/**
	 * Sets the display box without announcing the change.
	 */
	public void basicDisplayBox(Rectangle r) {
		basicDisplayBox(new Point(r.x, r.y), new Point(r.x + r.width, r.y + r.height));
	}

	public Rectangle selectionBox() {
		return displayBox();
	}

	public Dimension size() {
		return displayBox().getSize();
	}

	public Point center() {
		return Geom.center(displayBox());
	}

	public void moveBy(int dx, int dy) {
		willChange();
		basicMoveBy(dx, dy);
		changed();
	}

	/**
	 * Moves the figure so its top left corner lies on the point.
	 */
	public void moveTo(Point destinationPoint) {
		Rectangle r = displayBox();
		moveBy(destinationPoint.x - r.x, destinationPoint.y - r.y);
	}

	public void draw(Graphics g, FigureDrawInfo drawInfo) {
		draw(g);
	}

	public void drawSimulation1(Graphics g) {
	}

	public void drawSimulation2(Graphics g) {
	}

	public void drawSimulation3(Graphics g) {
	}

	/**
	 * Four NullHandles at the corners only mark the selection and never change the figure when
	 * dragged; in JHotDraw handles() is abstract and each figure supplies its own.
	 */
	public java.util.Vector handles() {
		java.util.Vector handles = new java.util.Vector();
		handles.addElement(new NullHandle(this, RelativeLocator.northWest()));
		handles.addElement(new NullHandle(this, RelativeLocator.northEast()));
		handles.addElement(new NullHandle(this, RelativeLocator.southWest()));
		handles.addElement(new NullHandle(this, RelativeLocator.southEast()));
		return handles;
	}

	public boolean containsPoint(int x, int y) {
		return displayBox().contains(x, y);
	}

	public boolean intersectsRectangle(Rectangle r) {
		return displayBox().intersects(r);
	}

	public boolean intersectsLine(int x1, int y1, int x2, int y2) {
		return displayBox().intersectsLine(x1, y1, x2, y2);
	}

	public boolean includes(Figure figure) {
		return figure == this;
	}

	public Figure findFigureInside(int x, int y) {
		return containsPoint(x, y) ? this : null;
	}

	public boolean canConnect() {
		return true;
	}

	/**
	 * Connections attach to the border of the figure, at the point nearest the other end.
	 */
	public Connector connectorAt(int x, int y) {
		// JHotDraw's AbstractFigure returns a ChopBoxConnector here, which connects where the line
		// towards the box centre crosses the border.
		return new CH.ifa.draw.figures.ShortestDistanceConnector(this, new Point(x, y));
	}

	public void connectorVisibility(boolean isVisible) {
		fConnectorVisibility = isVisible;
		invalidate();
	}

	/**
	 * The cursor position itself; without one (the network lines ask with null), the centre.
	 */
	public Point getSnatchPoint(Point cursorPosition) {
		return cursorPosition != null ? cursorPosition : Geom.center(displayBox());
	}

	public Point getAlignmentAnchor() {
		return displayBox().getLocation();
	}

	public void moveAlignmentAnchorTo(Point destinationPoint) {
		Point anchor = getAlignmentAnchor();
		moveBy(destinationPoint.x - anchor.x, destinationPoint.y - anchor.y);
	}

	/**
	 * A text connected to this figure is placed centred above it.
	 */
	public Locator connectedTextLocator(Figure text) {
		// JHotDraw's AbstractFigure places a connected text at the centre instead, with
		// RelativeLocator.center().
		return RelativeLocator.north();
	}

	/**
	 * Creates the constraint of this figure when it is first asked for.
	 */
	public FigureConstraint createConstraint() {
		return new FigureConstraint(this);
	}

	public FigureConstraint getConstraint() {
		if (fConstraint == null) {
			fConstraint = createConstraint();
		}
		return fConstraint;
	}

	public void setConstraint(FigureConstraint constraint) {
		fConstraint = constraint;
	}

	public FigureContainer container() {
		return fContainer;
	}

	public void setContainer(FigureContainer container) {
		fContainer = container;
	}

	/**
	 * The drawing the figure is in, through its containers, or null.
	 */
	public Drawing drawing() {
		return fContainer == null ? null : fContainer.drawing();
	}

	public boolean isSelectable() {
		return true;
	}

	public boolean isVisible() {
		return true;
	}

	/**
	 * The page of the drawing the top left corner lies on, 0 outside a drawing.
	 */
	public int getPageNumber() {
		Drawing drawing = drawing();
		Rectangle box = displayBox();
		return drawing == null ? 0 : drawing.getPageNumber(box.x, box.y);
	}

	public void setAttribute(String name, Object value) {
		willChange();
		if (value == null) {
			fAttributes.remove(name);
		} else {
			fAttributes.put(name, value);
		}
		changed();
	}

	public Object getAttribute(String name) {
		return fAttributes.get(name);
	}

	/**
	 * Remembers the display box so the area it covered is repainted with the new one.
	 */
	public void willChange() {
		fOldBox = displayBox();
	}

	public void changed() {
		Rectangle damage = displayBox();
		if (fOldBox != null) {
			damage.add(fOldBox);
			fOldBox = null;
		}
		// The margin here is DAMAGE_MARGIN, 4 pixels; JHotDraw grows the damaged area by
		// Handle.HANDLESIZE, 8 pixels.
		damage.grow(DAMAGE_MARGIN, DAMAGE_MARGIN);
		setChanged();
		notifyObservers(damage);
	}

	public void invalidate() {
		Rectangle damage = displayBox();
		damage.grow(DAMAGE_MARGIN, DAMAGE_MARGIN);
		setChanged();
		notifyObservers(damage);
	}

	public void release() {
		deleteObservers();
	}

	/**
	 * A copy without observers and container; the attributes are copied, the constraint is made
	 * anew for the copy.
	 */
	public Object clone() {
		try {
			// This is a shallow copy that shares every field but the attribute table; JHotDraw's
			// AbstractFigure.clone copies through object serialization, which gives a deep copy.
			AbstractFigure figure = (AbstractFigure) super.clone();
			figure.fAttributes = (Hashtable) fAttributes.clone();
			figure.fContainer = null;
			figure.fConstraint = null;
			figure.fOldBox = null;
			figure.fObservers = null;
			figure.fChanged = false;
			return figure;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	private Vector<Observer> observers() {
		if (fObservers == null) {
			fObservers = new Vector<Observer>();
		}
		return fObservers;
	}

	public synchronized void addObserver(Observer o) {
		if (o == null) {
			throw new NullPointerException();
		}
		if (!observers().contains(o)) {
			observers().addElement(o);
		}
	}

	public synchronized void deleteObserver(Observer o) {
		observers().removeElement(o);
	}

	public synchronized void deleteObservers() {
		observers().removeAllElements();
	}

	public synchronized int countObservers() {
		return observers().size();
	}

	protected synchronized void setChanged() {
		fChanged = true;
	}

	protected synchronized void clearChanged() {
		fChanged = false;
	}

	public synchronized boolean hasChanged() {
		return fChanged;
	}

	public void notifyObservers() {
		notifyObservers(null);
	}

	/**
	 * Tells the observers of a change set by setChanged. They are called outside the lock, from
	 * a copy, so they may add or remove observers.
	 */
	public void notifyObservers(Object arg) {
		Object[] observers;
		synchronized (this) {
			if (!fChanged) {
				return;
			}
			observers = observers().toArray();
			fChanged = false;
		}
		for (int i = observers.length - 1; i >= 0; i--) {
			((Observer) observers[i]).update(this, arg);
		}
	}

	/**
	 * Reads the attributes write stored.
	 */
	public void read(StorableInput dr) throws IOException {
		int size = dr.readInt();
		for (int i = 0; i < size; i++) {
			String name = dr.readString();
			String kind = dr.readString();
			if ("Color".equals(kind)) {
				fAttributes.put(name, new Color(dr.readInt(), true));
			} else if ("Integer".equals(kind)) {
				fAttributes.put(name, Integer.valueOf(dr.readInt()));
			} else if ("Boolean".equals(kind)) {
				fAttributes.put(name, Boolean.valueOf(dr.readBoolean()));
			} else {
				fAttributes.put(name, dr.readString());
			}
		}
	}

	/**
	 * Writes the attributes whose values are colours, integers, booleans or strings.
	 */
	public void write(StorableOutput dw) {
		Hashtable stored = new Hashtable();
		for (Object name : fAttributes.keySet()) {
			Object value = fAttributes.get(name);
			if (value instanceof Color || value instanceof Integer || value instanceof Boolean
					|| value instanceof String) {
				stored.put(name, value);
			}
		}
		dw.writeInt(stored.size());
		for (Object name : stored.keySet()) {
			Object value = stored.get(name);
			dw.writeString((String) name);
			if (value instanceof Color) {
				dw.writeString("Color");
				dw.writeInt(((Color) value).getRGB());
			} else if (value instanceof Integer) {
				dw.writeString("Integer");
				dw.writeInt((Integer) value);
			} else if (value instanceof Boolean) {
				dw.writeString("Boolean");
				dw.writeBoolean((Boolean) value);
			} else {
				dw.writeString("String");
				dw.writeString((String) value);
			}
		}
	}
}
