/*
 * Makes one handle per corner of a figure. On each drag step a handle builds the new box from the
 * pointer and the edges of the current box that stay put, and resize applies the minimum size
 * before setting the figure's display box. The handles are inner classes that read this object's
 * fields, so one setMinSize call covers all of them, including handles already added.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.LocatorHandle;
import CH.ifa.draw.standard.RelativeLocator;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The four corner handles that resize a figure. Dragging a corner moves it while the opposite
 * corner stays in place; the figure never gets smaller than the minimum size.
 */
public class ResizeHandles {

    /** the smallest width the handles leave to the figure */
    protected int minWidth = 0;

    /** the smallest height the handles leave to the figure */
    protected int minHeight = 0;

    public ResizeHandles() {
    }

    /**
     * Adds the four corner handles of the owner to the vector.
     */
    public void addHandles(Figure owner, Vector vector) {
        vector.addElement(new SouthEastHandle(owner));
        vector.addElement(new SouthWestHandle(owner));
        vector.addElement(new NorthEastHandle(owner));
        vector.addElement(new NorthWestHandle(owner));
    }

    /**
     * Sets the minimum size, then adds the four corner handles of the owner to the vector.
     */
    public void addHandles(Figure owner, Vector vector, int minWidth, int minHeight) {
        setMinSize(minWidth, minHeight);
        addHandles(owner, vector);
    }

    public void setMinSize(int minWidth, int minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    /**
     * Gives the owner the box between the two corners, widened or heightened to the minimum size
     * on the side of the moved corner.
     */
    protected void resize(Figure owner, int left, int top, int right, int bottom, boolean movedLeft, boolean movedTop) {
        // A box that is too narrow, even after the pointer has crossed the opposite edge, loses
        // width on the moved side. For example, minWidth 20, right 100 and left dragged to 95 give
        // left 80.
        if (right - left < minWidth) {
            if (movedLeft) {
                left = right - minWidth;
            } else {
                right = left + minWidth;
            }
        }
        // The same for height: minHeight 10, top 50 and bottom dragged to 40 give bottom 60.
        if (bottom - top < minHeight) {
            if (movedTop) {
                top = bottom - minHeight;
            } else {
                bottom = top + minHeight;
            }
        }
        // Top-left corner first, then bottom-right.
        owner.displayBox(new Point(left, top), new Point(right, bottom));
    }

    protected class NorthEastHandle extends LocatorHandle {
        public NorthEastHandle(Figure owner) {
            super(owner, RelativeLocator.northEast());
        }

        /**
         * The pointer gives the right and top edges, while the left and bottom edges come from the
         * current box; the anchor is not used.
         */
        public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {
            Rectangle r = owner().displayBox();
            resize(owner(), r.x, y, x, r.y + r.height, false, true);
        }
    }

    protected class NorthWestHandle extends LocatorHandle {
        public NorthWestHandle(Figure owner) {
            super(owner, RelativeLocator.northWest());
        }

        /**
         * The pointer gives the left and top edges; the right and bottom edges stay put.
         */
        public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {
            Rectangle r = owner().displayBox();
            resize(owner(), x, y, r.x + r.width, r.y + r.height, true, true);
        }
    }

    protected class SouthEastHandle extends LocatorHandle {
        public SouthEastHandle(Figure owner) {
            super(owner, RelativeLocator.southEast());
        }

        /**
         * The pointer gives the right and bottom edges; the top-left corner stays put.
         */
        public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {
            Rectangle r = owner().displayBox();
            resize(owner(), r.x, r.y, x, y, false, false);
        }
    }

    protected class SouthWestHandle extends LocatorHandle {
        public SouthWestHandle(Figure owner) {
            super(owner, RelativeLocator.southWest());
        }

        /**
         * The pointer gives the left and bottom edges; the right and top edges stay put.
         */
        public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {
            Rectangle r = owner().displayBox();
            resize(owner(), x, r.y, r.x + r.width, y, true, false);
        }
    }
}
