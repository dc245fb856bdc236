/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.framework.Handle;
import CH.ifa.draw.framework.Painter;
import CH.ifa.draw.framework.PointConstrainer;
import CH.ifa.draw.framework.Tool;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The view of a drawing. It paints the drawing through its update strategy, keeps the selection
 * and its handles, passes mouse and key events to the current tool of its editor and repaints
 * the areas its drawing reports as damaged.
 */
public class StandardDrawingView extends JPanel
		implements DrawingView, MouseListener, MouseMotionListener, KeyListener, Cloneable {

	private static final long serialVersionUID = 1L;

	protected DrawingEditor fEditor;

	protected Drawing fDrawing;

	/**
	 * The selected figures, in the order they were selected.
	 */
	protected Vector fSelection = new Vector();

	/**
	 * The handles of the selection; null when they must be made again.
	 */
	protected Vector fSelectionHandles;

	protected Painter fUpdateStrategy = new SimpleUpdateStrategy();

	protected Vector fBackgrounds;

	protected Vector fForegrounds;

	private PointConstrainer fConstrainer;

	private Point fLastClick;

	private Dimension fViewSize;

	/**
	 * The area reported damaged and not yet repaired.
	 */
	private Rectangle fDamage;

	private int fFreezeCount;

	public StandardDrawingView(DrawingEditor editor, int width, int height) {
		fEditor = editor;
		fViewSize = new Dimension(width, height);
		fLastClick = new Point(0, 0);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		setFocusable(true);
	}

	public void setEditor(DrawingEditor editor) {
		fEditor = editor;
	}

	public DrawingEditor editor() {
		return fEditor;
	}

	public Tool tool() {
		return fEditor == null ? null : fEditor.tool();
	}

	public Drawing drawing() {
		return fDrawing;
	}

	/**
	 * Shows the drawing and observes it instead of the former one; the selection is cleared.
	 */
	public void setDrawing(Drawing d) {
		if (fDrawing != null) {
			clearSelection();
			fDrawing.deleteObserver(this);
		}
		fDrawing = d;
		if (fDrawing != null) {
			fDrawing.addObserver(this);
		}
		fDamage = null;
		revalidate();
		repaint();
	}

	public void setDisplayUpdate(Painter updateStrategy) {
		fUpdateStrategy = updateStrategy;
	}

	public Figure add(Figure figure) {
		return drawing().add(figure);
	}

	public Figure remove(Figure figure) {
		return drawing().remove(figure);
	}

	public void addAll(Vector figures) {
		drawing().addAll(figures);
	}

	public Vector selection() {
		return (Vector) fSelection.clone();
	}

	public FigureEnumeration selectionElements() {
		return new FigureEnumerator(selection());
	}

	public Vector selectionZOrdered() {
		Vector result = new Vector(fSelection.size());
		FigureEnumeration figures = drawing().figures();
		while (figures.hasMoreElements()) {
			Figure figure = figures.nextFigure();
			if (fSelection.contains(figure)) {
				result.addElement(figure);
			}
		}
		return result;
	}

	public int selectionCount() {
		return fSelection.size();
	}

	public boolean selectionContainsFigure(Figure figure) {
		return fSelection.contains(figure);
	}

	public void addToSelection(Figure figure) {
		if (!fSelection.contains(figure)) {
			fSelection.addElement(figure);
			fSelectionHandles = null;
			figure.invalidate();
			selectionChanged();
		}
	}

	public void addToSelectionAll(Vector figures) {
		for (Object figure : figures) {
			addToSelection((Figure) figure);
		}
	}

	public void removeFromSelection(Figure figure) {
		if (fSelection.removeElement(figure)) {
			fSelectionHandles = null;
			figure.invalidate();
			selectionChanged();
		}
	}

	public void toggleSelection(Figure figure) {
		if (fSelection.contains(figure)) {
			removeFromSelection(figure);
		} else {
			addToSelection(figure);
		}
	}

	public void clearSelection() {
		if (fSelection.isEmpty()) {
			return;
		}
		for (Object figure : selection()) {
			((Figure) figure).invalidate();
		}
		fSelection.removeAllElements();
		fSelectionHandles = null;
		selectionChanged();
	}

	/**
	 * Tells the editor that the selection changed.
	 */
	public void selectionChanged() {
		if (fEditor != null) {
			fEditor.selectionChanged(this);
		}
	}

	/**
	 * A plain view shows no page numbers.
	 */
	public void setPageNumberForSelection() {
	}

	/**
	 * Whether the view is the one the user works in; a plain view always is.
	 */
	public boolean isActiveStatus() {
		return true;
	}

	public FigureSelection getFigureSelection() {
		return new FigureSelection(selectionZOrdered());
	}

	/**
	 * The union of the display boxes of the selected figures, empty without a selection.
	 */
	public Rectangle getSelectionBounds() {
		Rectangle bounds = null;
		for (Object figure : fSelection) {
			Rectangle box = ((Figure) figure).displayBox();
			if (bounds == null) {
				bounds = box;
			} else {
				bounds.add(box);
			}
		}
		return bounds == null ? new Rectangle() : bounds;
	}

	/**
	 * The top left corner of the alignment anchors of the selected figures, null without a
	 * selection.
	 */
	public Point getAlignSelectionBounds() {
		Point corner = null;
		for (Object figure : fSelection) {
			Point anchor = ((Figure) figure).getAlignmentAnchor();
			if (corner == null) {
				corner = new Point(anchor);
			} else {
				corner.x = Math.min(corner.x, anchor.x);
				corner.y = Math.min(corner.y, anchor.y);
			}
		}
		return corner;
	}

	/**
	 * The handles of the selected figures, made again after the selection changed.
	 */
	protected Enumeration selectionHandles() {
		if (fSelectionHandles == null) {
			fSelectionHandles = new Vector();
			for (Object figure : fSelection) {
				fSelectionHandles.addAll(((Figure) figure).handles());
			}
		}
		return fSelectionHandles.elements();
	}

	/**
	 * The topmost handle of the selection at the point that does something when dragged, or
	 * null.
	 */
	public Handle findHandle(int x, int y) {
		Vector<Handle> handles = findHandles(x, y);
		return handles.isEmpty() ? null : handles.lastElement();
	}

	/**
	 * The handles of the selection at the point that do something when dragged; a NullHandle
	 * only marks the selection.
	 */
	public Vector<Handle> findHandles(int x, int y) {
		Vector<Handle> found = new Vector<Handle>();
		Enumeration handles = selectionHandles();
		while (handles.hasMoreElements()) {
			Handle handle = (Handle) handles.nextElement();
			if (handle.containsPoint(x, y) && !(handle instanceof NullHandle)) {
				found.addElement(handle);
			}
		}
		return found;
	}

	public Point lastClick() {
		return new Point(fLastClick);
	}

	public void setConstrainer(PointConstrainer p) {
		fConstrainer = p;
	}

	public PointConstrainer getConstrainer() {
		return fConstrainer;
	}

	/**
	 * Snaps the point to the grid of the constrainer, if there is one.
	 */
	protected Point constrainPoint(Point p) {
		return fConstrainer == null ? p : fConstrainer.constrainPoint(p);
	}

	public void addBackground(Painter painter) {
		if (fBackgrounds == null) {
			fBackgrounds = new Vector(3);
		}
		fBackgrounds.addElement(painter);
		repaint();
	}

	public void removeBackground(Painter painter) {
		if (fBackgrounds != null) {
			fBackgrounds.removeElement(painter);
		}
		repaint();
	}

	public Vector getBackgrounds() {
		if (fBackgrounds == null) {
			fBackgrounds = new Vector(3);
		}
		return fBackgrounds;
	}

	public void addForeground(Painter painter) {
		if (fForegrounds == null) {
			fForegrounds = new Vector(3);
		}
		fForegrounds.addElement(painter);
		repaint();
	}

	/**
	 * Gathers the damage the drawing reports: a rectangle, or null for the whole view.
	 */
	public void update(Observable o, Object arg) {
		if (arg instanceof Rectangle) {
			if (fDamage == null) {
				fDamage = new Rectangle((Rectangle) arg);
			} else {
				fDamage.add((Rectangle) arg);
			}
		} else if (arg == null) {
			fDamage = getVisibleRect();
		} else if ("checkDamage".equals(arg)) {
			checkDamage();
		}
	}

	/**
	 * Repairs the damaged area at once, unless the view is frozen.
	 */
	public void checkDamage() {
		if (fDamage == null || fFreezeCount > 0) {
			return;
		}
		Rectangle damage = fDamage;
		fDamage = null;
		if (SwingUtilities.isEventDispatchThread() && isShowing()) {
			paintImmediately(damage);
		} else {
			repaint(damage);
		}
	}

	/**
	 * Holds back the repair of damage until unfreezeView.
	 */
	public void freezeView() {
		fFreezeCount++;
	}

	public void unfreezeView() {
		if (fFreezeCount > 0) {
			fFreezeCount--;
		}
		checkDamage();
	}

	protected void paintComponent(Graphics g) {
		fUpdateStrategy.draw(g, this);
	}

	/**
	 * Paints the background, the background painters, the drawing, the foreground painters and
	 * the handles.
	 */
	public void drawAll(Graphics g) {
		// The painters and handles are drawn on printer graphics too, whereas JHotDraw's
		// StandardDrawingView leaves them out when printing.
		drawBackground(g);
		drawPainters(g, fBackgrounds);
		drawDrawing(g);
		drawPainters(g, fForegrounds);
		drawHandles(g);
	}

	private void drawPainters(Graphics g, Vector painters) {
		if (painters != null) {
			for (Object painter : new Vector(painters)) {
				((Painter) painter).draw(g, this);
			}
		}
	}

	public void drawBackground(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	public void drawDrawing(Graphics g) {
		if (fDrawing != null) {
			fDrawing.draw(g);
		}
	}

	public void drawHandles(Graphics g) {
		Enumeration handles = selectionHandles();
		while (handles.hasMoreElements()) {
			((Handle) handles.nextElement()).draw(g);
		}
	}

	public Dimension getMinimumSize() {
		Dimension d = fDrawing == null ? fViewSize : fDrawing.getMinimumSize();
		return new Dimension(Math.max(d.width, fViewSize.width), Math.max(d.height, fViewSize.height));
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public void mousePressed(MouseEvent e) {
		requestFocus();
		fLastClick = new Point(e.getX(), e.getY());
		Point p = constrainPoint(new Point(e.getX(), e.getY()));
		if (tool() != null) {
			tool().mouseDown(e, p.x, p.y, this);
		}
		checkDamage();
	}

	public void mouseDragged(MouseEvent e) {
		Point p = constrainPoint(new Point(e.getX(), e.getY()));
		if (tool() != null) {
			tool().mouseDrag(e, p.x, p.y, this);
		}
		checkDamage();
	}

	public void mouseReleased(MouseEvent e) {
		Point p = constrainPoint(new Point(e.getX(), e.getY()));
		if (tool() != null) {
			tool().mouseUp(e, p.x, p.y, this);
		}
		checkDamage();
	}

	public void mouseMoved(MouseEvent e) {
		if (tool() != null) {
			tool().mouseMove(e, e.getX(), e.getY(), this);
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Every key goes to the tool, Delete, Backspace and the arrow keys included, whereas
	 * JHotDraw's StandardDrawingView deletes or moves the selection itself for those keys.
	 */
	public void keyPressed(KeyEvent e) {
		if (tool() != null) {
			tool().keyDown(e, e.getKeyCode(), this);
		}
		checkDamage();
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
