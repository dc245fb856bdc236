package CH.ifa.draw.figures;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.AbstractHandle;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.NetworkViewConstants;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A handle for moving a segment of a net connection.
 * Dragging this handle snaps the segment to the grid.
 */
public class ConnectionLineNetHandle extends AbstractHandle {

    //connection line segment
    private int fSegment;
    /**
     * Drives only which arrow pair draw shows; invokeStep decides the drag axis from the segment's
     * current points instead.
     */
    private boolean isVertical;

    /**
     * Marks vertical or horizontal.
     * @return indication vertical or horizontal.
     */
    public boolean isVertical() {
        return isVertical;
    }

    /**
     * Marks vertical or horizontal.
     * @param isVertical vertical or horizontal.
     */
    public void setVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    /**
     * Creates a handle for the given segment of the connection.
     */
    public ConnectionLineNetHandle(LineConnection owner, int segment) {
        super(owner);
        // The segment runs from point fSegment to point fSegment + 1 of the connection.
        fSegment = segment;
    }

    /**
     * Calculates the grid offset of row n.
     * @param n row index.
     * @return sketch map point line offset.
     */
    private int calculateLineOffset(int n) {
        // Row n's position within the 8 px grid, e.g. n = 1 gives 247 % 8 = 7.
        return ConnectionLineNetHandle.getYn(n) % 8;
    }

    /**
     * Calculates the constraint position.
     * @param y desktop point y.
     * @return sketch map point y.
     */
    private int constrainY(int y) {
        FixedElbowConnectionNet line = ownerConnection();
        int n; // row index derived from the device position
        // Rows start at y = 154 and repeat every 175 px, so a device at y = 329 lies in row 2.
        int minYValue = NetworkViewConstants.DEVICE_FIGURE_INITIAL_VERTICAL_GAP;
        int boxHeight = 175;
        if (fSegment == 1) { // first segment follows the start device
            // Casts to DeviceFigure, so the start and end figures must be devices or a
            // ClassCastException follows.
            Figure startDeviceFigure
                    = line.start().owner().getConstraint().getContainer().getFigure();
            n = (((DeviceFigure) startDeviceFigure).getDisplayBox().y - minYValue) / boxHeight
                    + 1;
        } else if (fSegment == 3) { // last segment follows the end device
            Figure endDeviceFigure
                    = line.end().owner().getConstraint().getContainer().getFigure();
            n = (((DeviceFigure) endDeviceFigure).getDisplayBox().y - minYValue) / boxHeight
                    + 1;
        } else { // center line uses the first row
            n = 1;
        }
        // Snaps down to a multiple of 8, then shifts onto the row's grid phase, e.g. y = 100 in
        // row 1 gives 96 + 7 - 1 = 102.
        y = y / 8
                * 8
                + calculateLineOffset(n);
        // one pixel correction
        y = y - 1;
        return y;
    }

    /**
     * Calculates the constraint position.
     * @param x desktop point x.
     * @return sketch map point x.
     */
    private int constrainX(int x) {
        int n = 0;
        // Left of x = 44 is column 1; from there every 230 px begins a new column, e.g. x = 274
        // gives (230 / 230) + 2 = 3.
        if (x < NetworkViewConstants.DEVICE_FIGURE_INITIAL_X_COORDINATE) {
            n = 1;
        } else {
            n = (x - NetworkViewConstants.DEVICE_FIGURE_INITIAL_X_COORDINATE)
                    / 230 + 2;
        }
        if (n == 0) {
            // Snap to the plain 8 px grid, with no column phase.
            x = x / 8 * 8;
        } else {
            // snap to the grid of column n with a fixed pixel bias
            x = x / 8
                    * 8
                    + ConnectionLineNetHandle.getXn(n) % 8
                    + 3;
        }
        return x;
    }

    /**
     * Returns the bounds of the handle.
     */
    @Override
    public Rectangle displayBox() {
        Point p = locate();
        // A 16 x 16 box centred on the segment midpoint.
        return new Rectangle(
                p.x - 8,
                p.y - 8,
                16,
                16);
    }

    /**
     * Draws the handle.
     */
    @Override
    public void draw(Graphics g) {
        // The arrow images come from the focused or inactive set depending on whether the line has
        // focus.
        FixedElbowConnectionNet line = (FixedElbowConnectionNet) owner();
        // draw position indicate sign if the line is vertical or horizontal
        if (!isVertical) { // draw up and down sign
            // draw up sign
            int upLocationX = locate().x - 2;
            int upLocationY = locate().y - 6;
            String imageName = null;
            Image image = null;
            if (line.isOnFocus()) {
                imageName = ImageScaleUtil.getInstance().getImagePath()
                        + "ConnectionRepositioner_ArrowUp.png";
                image = ImageScaleUtil.getInstance().getScaleImage("ConnectionRepositioner_ArrowUp.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
            } else {
                imageName = ImageScaleUtil.getInstance().getImagePath()
                        + "ConnectionRepositioner_ArrowUp_Inactive.png";
                image = ImageScaleUtil.getInstance().getScaleImage("ConnectionRepositioner_ArrowUp_Inactive.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
            }
            ImageFigure handleFigure = new ImageFigure(image, imageName,
                    new Point(upLocationX, upLocationY));
            handleFigure.draw(g);
            // draw down sign
            int downLocationX = locate().x - 2;
            int downLocationY = locate().y + 3;
            if (line.isOnFocus()) {                
                imageName = ImageScaleUtil.getInstance().getImagePath()
                        + "ConnectionRepositioner_ArrowDown.png";
                image = ImageScaleUtil.getInstance().getScaleImage("ConnectionRepositioner_ArrowDown.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
            } else {
                imageName = ImageScaleUtil.getInstance().getImagePath()
                        + "ConnectionRepositioner_ArrowDown_Inactive.png";
                image = ImageScaleUtil.getInstance().getScaleImage("ConnectionRepositioner_ArrowDown_Inactive.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
            }
            handleFigure = new ImageFigure(image, imageName,
                    new Point(downLocationX, downLocationY));
            handleFigure.draw(g);
        } else { // draw left and right sign
            // draw right sign
            int rightLocationX = locate().x + 3;
            int rightLocationY = locate().y - 2;
            String imageName = null;
            Image image = null;
            if (line.isOnFocus()) {               
                imageName = ImageScaleUtil.getInstance().getImagePath()
                        + "ConnectionRepositioner_ArrowRight.png";
                image = ImageScaleUtil.getInstance().getScaleImage("ConnectionRepositioner_ArrowRight.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
            } else {
                imageName = ImageScaleUtil.getInstance().getImagePath()
                        + "ConnectionRepositioner_ArrowRight_Inactive.png";
                image = ImageScaleUtil.getInstance().getScaleImage("ConnectionRepositioner_ArrowRight_Inactive.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
            }
            ImageFigure handleFigure = new ImageFigure(image, imageName,
                    new Point(rightLocationX, rightLocationY));
            handleFigure.draw(g);
            // draw left sign
            int leftLocationX = locate().x - 6;
            int leftLocationY = locate().y - 2;
            if (line.isOnFocus()) {
                imageName = ImageScaleUtil.getInstance().getImagePath()
                        + "ConnectionRepositioner_ArrowLeft.png";
                image = ImageScaleUtil.getInstance().getScaleImage("ConnectionRepositioner_ArrowLeft.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
            } else {
                imageName = ImageScaleUtil.getInstance().getImagePath()
                        + "ConnectionRepositioner_ArrowLeft_Inactive.png";
                image = ImageScaleUtil.getInstance().getScaleImage("ConnectionRepositioner_ArrowLeft_Inactive.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE);
            }
            handleFigure = new ImageFigure(image, imageName,
                    new Point(leftLocationX, leftLocationY));
            handleFigure.draw(g);
        }
    }

    /**
     * Changes the location of the ConnectionLineHandle.
     */
    @Override
    public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {
        LineConnection line = ownerConnection();
        Point p1 = line.pointAt(fSegment);
        Point p2 = line.pointAt(fSegment + 1);
        Point np1 = null;
        Point np2 = null;
        // Both end points get the same constrained coordinate, so the segment stays axis parallel
        // and only slides across its own direction.
        if (isVertical(p1, p2)) { // if vertical, do horizontal adjustment
            int cx = constrainX(x);
            np1 = new Point(cx, p1.y);
            np2 = new Point(cx, p2.y);
        } else { // if horizontal,do perpendicularity adjustment
            int cy = constrainY(y);
            np1 = new Point(p1.x, cy);
            np2 = new Point(p2.x, cy);
        }
        line.setPointAt(np1, fSegment);
        line.setPointAt(np2, fSegment + 1);
        
        // The view's drawing must be an AbstractLogoDrawing, or the cast throws.
        AbstractLogoDrawing drawing = (AbstractLogoDrawing)view.drawing();
        drawing.setModified(true);
    }

    /**
     * Invoked at the end of a manipulation.
     */
    @Override
    public void invokeEnd(int x, int y, int anchorX, int anchorY, DrawingView view) {
        // Grid snapping happens on every step, but the vertical restriction and relayout happen
        // only once, on release.
        FixedElbowConnectionNet line = ownerConnection();
        // restrict vertical line segment
        line.restrictVerticalSegment();
        // adjust and draw line consider restrict
        line.layoutConnection();
    }

    /**
     * Check if point one and two is vertical or horizontal.
     */
    private boolean isVertical(Point p1, Point p2) {
        return (p1.x == p2.x); // judge x axis to adjust vertical or horizontal
    }

    /**
     * Returns the current location of the handle in display coordinates.
     */
    @Override
    public Point locate() {
        FixedElbowConnectionNet line = ownerConnection();
        // Clamps the index so pointAt(segment + 1) stays in range when the connection has fewer
        // points than when the handle was made.
        int segment = Math.min(fSegment, line.pointCount() - 2);
        Point p1 = line.pointAt(segment);
        Point p2 = line.pointAt(segment + 1);
        // Integer midpoint, rounded toward zero, e.g. (10,0) and (15,0) give (12,0).
        return new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    /**
     * Gets the owning FixedElbowConnectionNet.
     */
    private FixedElbowConnectionNet ownerConnection() {
        return (FixedElbowConnectionNet) owner();
    }

    /**
     * Gets the point y of row n.
     */
    public static int getYn(int n) {
        // Row 1 is at 247 and each further row is 159 px lower, e.g. row 2 at 406.
        return 247
                + 159 * (n - 1);
    }

    /**
     * Gets the point x of column n.
     */
    public static int getXn(int n) {
        // Equals 230 * n - 24, e.g. column 1 at 206 and column 2 at 436, so columns share the 230
        // px pitch used in constrainX.
        return 43
                + 160 * (n)
                + 70 * (n - 1)
                + 3;
    }

}
