/*
 * Draws the dashed frame of a UDF being edited, white while editing and gray otherwise, with no
 * background and no handles of its own. Each change of bounds triggers a layout of a containing
 * EditUDFFigure. optimizePoint pulls outside points into the box.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.figures.RectangleFigure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.Vector;

public class UDFBoxFigure extends RectangleFigure {

    private boolean isEditing = false;

    private static Color activeColor = Color.white;
    private static Color deactiveColor = Color.gray;

    public static int MINWIDTH = 301;
    public static int MINHEIGHT = 241;

    /**
     * A shared dashed stroke 2 pixels wide, so getStrokeWidth returns 2.
     */
    private static Stroke stroke = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[] { 5.0f, 5.0f, 5.0f, 5.0f }, 5.0f);

    public int getStrokeWidth() {
        return (int) ((BasicStroke) stroke).getLineWidth();
    }

    public UDFBoxFigure(Point origin, Point corner) {
        super(origin, corner);
    }

    public UDFBoxFigure() {
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public void drawBackground(Graphics g) {
    }

    public Vector handles() {
        return new Vector();
    }

    public void drawFrame(Graphics g) {

        // The caller's stroke and color are restored afterwards, so the dashed style does not
        // carry over to later drawing.
        Stroke oldStroke = ((Graphics2D) g).getStroke();
        Color oldColor = g.getColor();

        ((Graphics2D) g).setStroke(stroke);

        if (isEditing()) {
            g.setColor(activeColor);
        } else {
            g.setColor(deactiveColor);
        }

        super.drawFrame(g);

        ((Graphics2D) g).setStroke(oldStroke);
        g.setColor(oldColor);
    }

    public void basicDisplayBox(Point origin, Point corner) {
        super.basicDisplayBox(origin, corner);
        // Lets the containing EditUDFFigure rearrange its parts after each change of bounds.
        if (container() != null && container() instanceof EditUDFFigure)
            ((EditUDFFigure) container()).layout();
    }

    /**
     * A point inside the box is returned unchanged. Otherwise each coordinate outside the box is
     * set 20 pixels inside the nearer edge. With box x 0 and width 301, x -5 becomes 20 and x 400
     * becomes 281.
     */
    public Point optimizePoint(Point point) {
        if (containsPoint(point.x, point.y)) {
            return point;
        } else {
            Point bestPoint = new Point();
            if (point.x <= displayBox().x) {
                bestPoint.x = displayBox().x + 20;
            } else if (point.x >= displayBox().x + displayBox().width) {
                bestPoint.x = displayBox().x + displayBox().width - 20;
            } else {
                bestPoint.x = point.x;
            }

            if (point.y <= displayBox().y) {
                bestPoint.y = displayBox().y + 20;
            } else if (point.y >= displayBox().y + displayBox().height) {
                bestPoint.y = displayBox().y + displayBox().height - 20;
            } else {
                bestPoint.y = point.y;
            }

            return bestPoint;
        }
    }
}
