package DE.allevel.ad.logo.app;

import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;

/**
 * Split pane that paints a guide line while a drag starts in one drawing view and moves over
 * another drop target. The line runs from the drag start point to the mouse. It listens both as
 * drag source and as drop target.
 */
public class DrawingViewSplitPane<T extends LogoDrawingView> extends JSplitPane implements LogoDragSourceLisetner,
        LogoDropTargetListener {

    private static final long serialVersionUID = -1522724353140673684L;
    private Point startPointOnDrag;
    private Point currentMousePointOnScreen;
    private Point lastMouseLocation;
    private T sourceComponent;
    private boolean drawLine;

    @Override
    public void onDrag(Object comp, Point startPoint) {
        // Because T is erased, this cast checks only for LogoDrawingView. Any other object fails
        // here with ClassCastException.
        this.sourceComponent = (T) comp;

        // The start point is kept relative to the source view. It is turned into screen
        // coordinates only at paint time, so it follows the view if that moves or scrolls.
        startPointOnDrag = sourceComponent.getZoomManager().convertModelToDisplayCoordinates(startPoint);
    }

    /** Constructs a JSplitPane configured to arrange the child components side-by-side horizontally, with no continuous layout, using two buttons for the components. */
    public DrawingViewSplitPane() {
        super();
    }

    /**
     * Constructs a JSplitPane configured with the specified orientation and using two buttons for the components.
     * 
     * @param newOrientation HORIZONTAL_SPLIT or VERTICAL_SPLIT
     */
    public DrawingViewSplitPane(int newOrientation) {
        super(newOrientation);
    }

    /**
     * Constructs a JSplitPane using the specified orientation and redrawing style.
     * 
     * @param newOrientation HORIZONTAL_SPLIT or VERTICAL_SPLIT
     * @param newContinuousLayout true for continuous layout, false for noncontinuous layout
     */
    public DrawingViewSplitPane(int newOrientation, boolean newContinuousLayout) {
        super(newOrientation, newContinuousLayout);
    }

    /**
     * Constructs a JSplitPane with the specified orientation and components.
     * 
     * @param newOrientation HORIZONTAL_SPLIT or VERTICAL_SPLIT
     * @param newLeftComponent the Component that will appear on the left of a horizontally-split pane, or at the top of a vertically-split pane
     * @param newRightComponent the Component that will appear on the right of a horizontally-split pane, or at the bottom of a vertically-split pane
     */
    public DrawingViewSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent) {
        super(newOrientation, newLeftComponent, newRightComponent);
    }

    /**
     * Constructs a JSplitPane with the specified orientation and redrawing style and with the specified components.
     * 
     * @param newOrientation HORIZONTAL_SPLIT or VERTICAL_SPLIT
     * @param newContinuousLayout true for continuous layout, false for noncontinuous layout
     * @param newLeftComponent the Component that will appear on the left of a horizontally-split pane, or at the top of a vertically-split pane
     * @param newRightComponent the Component that will appear on the right of a horizontally-split pane, or at the bottom of a vertically-split pane
     */
    public DrawingViewSplitPane(int newOrientation, boolean newContinuousLayout, Component newLeftComponent,
            Component newRightComponent) {
        super(newOrientation, newContinuousLayout, newLeftComponent, newRightComponent);
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
        drawLine = false;
        repaint();
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {

    }

    @Override
    public void dragExit(DragSourceEvent dse) {
        drawLine = false;
        repaint();
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
        // Repaints only when the screen position changed, so a mouse held still does not trigger a
        // repaint on every dragOver event.
        currentMousePointOnScreen = dsde.getLocation();
        if (!currentMousePointOnScreen.equals(lastMouseLocation)) {
            repaint();
        }
        lastMouseLocation = currentMousePointOnScreen;
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
        drawLine = false;
        repaint();
    }

    /**
     * Adds the view's current screen origin to the start point. For example, start (40,25) with
     * the view at (300,200) gives (340,225). The view must be showing.
     */
    private Point getOriginalStartPointOnScreen() {
        Point currentSourceLocation = sourceComponent.getLocationOnScreen();
        return new Point(startPointOnDrag.x + currentSourceLocation.x, startPointOnDrag.y
                + currentSourceLocation.y);
    }

    /**
     * The part of the source view that is currently visible, shifted into screen coordinates.
     */
    private Rectangle getCompVisibleAreaOnScreen() {
        Point compLocationOnScreen = sourceComponent.getLocationOnScreen();
        Rectangle visibleArea = sourceComponent.getVisibleRect();
        Rectangle visibleAreaOnScreen = new Rectangle(visibleArea);
        visibleAreaOnScreen.translate(compLocationOnScreen.x, compLocationOnScreen.y);
        return visibleAreaOnScreen;
    }

    /**
     * Collects where the line crosses the top, bottom, left and right edges, in that order. The
     * result can hold 0 to 4 entries. A line through a corner meets two edges at the same point.
     */
    private List<Point2D> getIntersectPoints(Line2D line, Rectangle visibleAreaOnScreen) {
        Point topLeft = new Point(visibleAreaOnScreen.x, visibleAreaOnScreen.y);
        Point bottomLeft = new Point(visibleAreaOnScreen.x, visibleAreaOnScreen.y + visibleAreaOnScreen.height);
        Point topRight = new Point(visibleAreaOnScreen.x + visibleAreaOnScreen.width, visibleAreaOnScreen.y);
        Point bottomRight = new Point(visibleAreaOnScreen.x + visibleAreaOnScreen.width, visibleAreaOnScreen.y
                + visibleAreaOnScreen.height);

        List<Line2D> linesToCheck = new ArrayList<Line2D>();
        Line2D topLine = new Line2D.Float(topLeft, topRight);
        Line2D bottomLine = new Line2D.Float(bottomLeft, bottomRight);
        Line2D leftLine = new Line2D.Float(topLeft, bottomLeft);
        Line2D rightLine = new Line2D.Float(topRight, bottomRight);
        linesToCheck.add(topLine);
        linesToCheck.add(bottomLine);
        linesToCheck.add(leftLine);
        linesToCheck.add(rightLine);

        List<Point2D> intetsectPoints = new ArrayList<Point2D>();
        for (Line2D l : linesToCheck) {
            if (l.intersectsLine(line)) {
                intetsectPoints.add(getIntersetPoint(l, line));
            }
        }
        return intetsectPoints;
    }

    /**
     * Intersects the infinite lines through both segments, written as a*x + b*y + c = 0. It
     * returns null when they are parallel (denom 0). Example: (0,0)-(10,0) and (5,-5)-(5,5) give
     * denom 100 and the point (5,0).
     */
    private Point2D getIntersetPoint(Line2D line1, Line2D line2) {
        Point2D cp = null;

        double a1 = line1.getY2() - line1.getY1();
        double b1 = line1.getX1() - line1.getX2();
        double c1 = line1.getX2() * line1.getY1() - line1.getX1() * line1.getY2();

        double a2 = line2.getY2() - line2.getY1();
        double b2 = line2.getX1() - line2.getX2();
        double c2 = line2.getX2() * line2.getY1() - line2.getX1() * line2.getY2();

        double denom = a1 * b2 - a2 * b1;
        if (denom != 0) {
            cp = new Point2D.Double((b1 * c2 - b2 * c1) / denom, (a2 * c1 - a1 * c2) / denom);
        }

        return cp;
    }

    @Override
    public void paint(Graphics g) {
        // The line is painted after the children so it stays on top of them.
        super.paint(g);
        // sourceComponent stays set after a drag ends, so drawLine alone decides whether the line
        // is painted.
        if (sourceComponent != null && drawLine) {
            drawLine(g);
        }
    }

    /**
     * Draws only if the line meets the visible area of the source view. If the start point is
     * inside, only one edge is crossed and the line begins at the start. If the start is scrolled
     * out of view, two edges are crossed and the line begins at the one nearer the start.
     */
    private void drawLine(Graphics g) {
        Point orignalStartPointOnScreen = getOriginalStartPointOnScreen();
        Rectangle visibleAreaOnScreen = getCompVisibleAreaOnScreen();
        Line2D line = new Line2D.Float(orignalStartPointOnScreen, currentMousePointOnScreen);
        if (line.intersects(visibleAreaOnScreen)) {
            Point p = getLocationOnScreen();
            List<Point2D> intersectPoints = getIntersectPoints(line, visibleAreaOnScreen);
            Point2D start = orignalStartPointOnScreen;
            if (intersectPoints.size() > 1) {
                // Distances are truncated to int. On a tie the first edge in top, bottom, left,
                // right order wins.
                int dis = Integer.MAX_VALUE;
                for (Point2D point : intersectPoints) {
                    int disp = (int) point.distance(orignalStartPointOnScreen);
                    if (dis > disp) {
                        start = point;
                        dis = disp;
                    }
                }
            }
            // Screen coordinates minus this pane's screen origin give coordinates for this pane's
            // Graphics.
            g.drawLine((int) start.getX() - p.x, (int) start.getY() - p.y, currentMousePointOnScreen.x - p.x,
                    currentMousePointOnScreen.y - p.y);
        }
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        // Set only over a target other than the source view. No repaint is issued here; the
        // drag-source dragOver triggers it.
        Component comp = dtde.getDropTargetContext().getComponent();
        if (comp != sourceComponent) {
            drawLine = true;
        }

    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        drawLine = false;
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        Component comp = dtde.getDropTargetContext().getComponent();
        if (comp != sourceComponent) {
            drawLine = true;
        }
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        // A drop onto the source view leaves the flag alone; dragDropEnd on the source side clears
        // it.
        Component comp = dtde.getDropTargetContext().getComponent();
        if (comp != sourceComponent) {
            drawLine = false;
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        drawLine = false;
    }

    @Override
    public boolean acceptDropTargetDragEvent(DropTargetDragEvent dtde) {
        // isMimeTypeEqual compares only the primary and sub type. The class parameter and the
        // presentation name play no part in accepting.
        DataFlavor FLAVOR = new DataFlavor("application/LOGO_blockConnector;class="
                + "DE.allevel.ad.logo.model.BlockConnector", "TwoSidesProgramming");
        boolean accept = false;
        DataFlavor[] flavors = dtde.getTransferable().getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].isMimeTypeEqual(FLAVOR)) {
                accept = true;
                break;
            }
        }
        return accept;
    }

}
