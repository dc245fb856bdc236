package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;
import DE.allevel.ad.udf.UDFBoxFigure;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Advanced handling to split a connections between two Figures with a cutconnectfigure.
 *
 */
public class AdvancedConnectionSplitter extends ConnectionSplitter {
    //  The y distance between to possible positions
    public static final transient int DISTANCE_Y = 20;
    // The x distance between to possible positions
    public static final transient int DISTANCE_X = 17;


    /**
     * Allows to put the cutconnectfigure over any Figures except connectionfigures
     */
    protected boolean justContainsLines(Vector intersectedFigures) {
        // True when every intersected figure is a connection; an empty vector also gives true.
        boolean justContainsLines = true;
        for (Enumeration figures = intersectedFigures.elements(); figures.hasMoreElements();) {
            if (!(figures.nextElement() instanceof ConnectionFigure)) {
                justContainsLines = false;
                break;
            }
        }
        return justContainsLines;
    }

    /**
     * Determines a position for the CutConnectFigure to create no needless lines
     */
    public Point determinCutConnectFigurePosition(CutConnectFigure cutConnectFigure, Point blockConnectorPoint, int labelPosition, DrawingView view) {
        // set the position of the CutConnectFigure near before the blockConnectorPoint
        int xPosition = blockConnectorPoint.x + labelPosition * cutConnectFigure.displayBox().width;
        // labelPosition gives the side: with -1, width 30 and connector x=200, the search starts
        // at x=170. It also sets the direction of the horizontal steps in testPoint.
        Point startPoint = new Point(xPosition, blockConnectorPoint.y);
        Point bestPoint = null;
        // set the testRectangle to the new position of the CutConnectFigure
        Rectangle testRectangle = cutConnectFigure.displayBox();
        // testPoint shifts this rectangle and always shifts it back, so between tries it stays at
        // startPoint.
        testRectangle.translate(startPoint.x, startPoint.y);

        Vector list = new Vector();
        Point tempPoint;
        // Rings of growing distance, 0 to 8 grid steps, are searched and the first free point
        // wins. Within a ring, the rows above and below and the column at distance d are tried,
        // nearest first. Horizontal steps go only towards labelPosition, at most 8*17=136 px;
        // vertical steps reach up to 8*20=160 px either way.
        for (int maxDistance = 0; maxDistance <= 8; maxDistance++) {
            for (int x = 0; x <= maxDistance; x++) {
                if (((tempPoint = testPoint(startPoint, x, -maxDistance, labelPosition, testRectangle, view)) != null) ||
                        ((tempPoint = testPoint(startPoint, x, maxDistance, labelPosition, testRectangle, view)) != null) ||
                        ((tempPoint = testPoint(startPoint, maxDistance, -x, labelPosition, testRectangle, view)) != null) ||
                        (tempPoint = testPoint(startPoint, maxDistance, x, labelPosition, testRectangle, view)) != null) {
                    bestPoint = tempPoint;
                    break;
                }
            }
            if (bestPoint != null)
                break;
        }
        // With no free point within 8 steps, the start point is used even if occupied.
        if (bestPoint == null)
            bestPoint = startPoint;
        // In the UDF edit view the UDF box figure may still adjust the chosen point.
        if (view instanceof LogoDrawingViewUDF) {
        	bestPoint = ((UDFBoxFigure)((LogoDrawingUDF)view.drawing()).getEditUDFFigure().getUDFBoxFigure()).optimizePoint(bestPoint);
        }
        // bestPoint is used as an offset, the same shift applied to the test rectangle.
        cutConnectFigure.moveBy(bestPoint.x, bestPoint.y);
        return bestPoint;
    }

    /**
     * tests if the rectangle lies within the bounds of the view
     */
    protected boolean testBounds(Rectangle testRectangle, DrawingView view) {
        // The rectangle must lie fully inside the view's area from (0,0); touching outside rejects
        // the point.
        Rectangle bounds = new Rectangle(0, 0, view.getSize().width, view.getSize().height);
        // try the view and the testbox, to set the CutConnectFigure in the bounds of the view.
        return SwingUtilities.isRectangleContainingRectangle(bounds, testRectangle);
    }

    /**
     * tests if the testline don't intersect any figure; always accepts the line
     */
    public boolean testLine(Point startPoint, Point testPoint, Drawing drawing) {
        // Always true, so the line check never rejects a candidate.
        return true;
    }

    /**
     * tests if any figure intersects the rectangle of the CutConnectFigure. The rectangle is testrectangle.
     */
    public boolean testArea(Rectangle testRectangle, Drawing drawing) {
        // test the area witch the CutConnectFigure would normaly intersects
        LogoDrawing updatedDrawing = (LogoDrawing) drawing;
        // A candidate is free only if no figure at all is returned for the rectangle.
        Vector list = updatedDrawing.getFiguresIntersectRectangle(testRectangle);
        return list.isEmpty();
    }

    /**
     * tests if the displayBox of the figure is in an non Figure area with a specific distance between the connection points
     */
    public Point testPoint(Point startPoint, int x, int y, int labelPosition, Rectangle testRectangle, DrawingView view) {
        // Example: x=2, y=-1, labelPosition=-1 gives an offset of (-34, -20) from startPoint.
        Point tempPoint = new Point(startPoint.x + x * DISTANCE_X * labelPosition, startPoint.y + y * DISTANCE_Y);
        // move the test rectangle to the candidate position
        testRectangle.translate(x * DISTANCE_X * labelPosition, y * DISTANCE_Y);
        if (testBounds(testRectangle, view)) {
            if (testArea(testRectangle, view.drawing())) {
                if (testLine(startPoint, tempPoint, view.drawing())) {
                    // return if the test was positives
                    testRectangle.translate(-x * DISTANCE_X * labelPosition, -y * DISTANCE_Y);
                    return tempPoint;
                }
            }
        }
        // The rectangle is restored on both paths, so the caller's next try starts from startPoint
        // again.
        testRectangle.translate(-x * DISTANCE_X * labelPosition, -y * DISTANCE_Y);
        return null;
    }


}
