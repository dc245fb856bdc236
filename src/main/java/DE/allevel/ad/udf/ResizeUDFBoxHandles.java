/*
 * Supplies the four corner handles for resizing the box of a UDF editing drawing. Each handle
 * clamps the dragged point before passing it to the inherited corner handle. The box cannot shrink
 * past the display box of the drawing's content. East and south edges stop at the view size
 * divided by the zoom, minus the stroke width. West edges stay above zero, and north edges stay
 * below the height of the identifier text of the containing EditUDFFigure. The view must be a
 * LogoDrawingView showing a LogoDrawingUDF, and the owner must be a UDFBoxFigure.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Rectangle;
import java.util.Vector;

public class ResizeUDFBoxHandles extends ResizeHandles {

    public ResizeUDFBoxHandles() {
        super();
    }

    /**
     * Stores the minimum size in the inherited fields, then adds only corner handles and no edge
     * handles.
     */
    public void addHandles(Figure owner, Vector vector, int minWidth, int minHeight) {

        this.minHeight = minHeight;
        this.minWidth = minWidth;

        vector.addElement(new SouthEastUDFBoxHandle(owner));
        vector.addElement(new SouthWestUDFBoxHandle(owner));
        vector.addElement(new NorthEastUDFBoxHandle(owner));
        vector.addElement(new NorthWestUDFBoxHandle(owner));
    }

    protected class SouthEastUDFBoxHandle extends SouthEastHandle {
        SouthEastUDFBoxHandle(Figure owner) {
            super(owner);
        }

        public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {

            // The content's right and bottom edges are lower bounds, so this corner cannot be
            // dragged inside the content.
            Rectangle udfBoxRect = ((LogoDrawingUDF) view.drawing()).displayBox();
            int udfBoxMinX = udfBoxRect.x + udfBoxRect.width;
            int udfBoxMinY = udfBoxRect.y + udfBoxRect.height;

            double percent = ((LogoDrawingView) view).getZoomManager().getZoom() / 100d;

            int strokeWidth = ((UDFBoxFigure) owner()).getStrokeWidth();

            // Converts the view size to drawing coordinates. For example, 800 pixels at zoom 200
            // gives 800 / 2.0 = 400, and subtracting a stroke width of 2 gives 398.
            int viewMaxX = (int) (view.getSize().width / percent) - strokeWidth;
            int viewMaxY = (int) (view.getSize().height / percent) - strokeWidth;

            if (x < udfBoxMinX) {
                x = udfBoxMinX;
            } else if (x > viewMaxX) {
                x = viewMaxX;
            }

            if (y < udfBoxMinY) {
                y = udfBoxMinY;
            } else if (y > viewMaxY) {
                y = viewMaxY;
            }

            super.invokeStep(x, y, anchorX, anchorY, view);
        }

    }

    protected class SouthWestUDFBoxHandle extends SouthWestHandle {

        SouthWestUDFBoxHandle(Figure owner) {
            super(owner);
        }

        public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {

            Rectangle udfBoxRect = ((LogoDrawingUDF) view.drawing()).displayBox();
            int udfBoxMaxX = udfBoxRect.x;
            int udfBoxMinY = udfBoxRect.y + udfBoxRect.height;

            double percent = ((LogoDrawingView) view).getZoomManager().getZoom() / 100d;

            int strokeWidth = ((UDFBoxFigure) owner()).getStrokeWidth();
            int viewMaxY = (int) (view.getSize().height / percent) - strokeWidth;

            if (x > udfBoxMaxX) {
                x = udfBoxMaxX;
            } else if (x <= 0) {
                x = strokeWidth;
            }

            if (y < udfBoxMinY) {
                y = udfBoxMinY;
            } else if (y > viewMaxY) {
                y = viewMaxY;
            }

            super.invokeStep(x, y, anchorX, anchorY, view);

        }
    }

    protected class NorthEastUDFBoxHandle extends NorthEastHandle {

        NorthEastUDFBoxHandle(Figure owner) {
            super(owner);
        }

        public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {

            Rectangle udfBoxRect = ((LogoDrawingUDF) view.drawing()).displayBox();
            int udfBoxMinX = udfBoxRect.x + udfBoxRect.width;
            int udfBoxMaxY = udfBoxRect.y;

            double percent = ((LogoDrawingView) view).getZoomManager().getZoom() / 100d;

            int strokeWidth = ((UDFBoxFigure) owner()).getStrokeWidth();
            int viewMaxX = (int) (view.getSize().width / percent) - strokeWidth;

            if (x < udfBoxMinX) {
                x = udfBoxMinX;
            } else if (x > viewMaxX) {
                x = viewMaxX;
            }

            if (y > udfBoxMaxY) {
                y = udfBoxMaxY;
            } else if (y < ((EditUDFFigure) owner().container()).getIdTextFigure().displayBox().height) {
                y = ((EditUDFFigure) owner().container()).getIdTextFigure().displayBox().height;
            }

            super.invokeStep(x, y, anchorX, anchorY, view);
        }

    }

    protected class NorthWestUDFBoxHandle extends NorthWestHandle {
        NorthWestUDFBoxHandle(Figure owner) {
            super(owner);
        }

        public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {

            // This corner only moves left and up toward the view origin, so no zoom-based outer
            // bound is computed.
            Rectangle udfBoxRect = ((LogoDrawingUDF) view.drawing()).displayBox();
            int udfBoxMaxX = udfBoxRect.x;
            int udfBoxMaxY = udfBoxRect.y;

            int strokeWidth = ((UDFBoxFigure) owner()).getStrokeWidth();

            if (x > udfBoxMaxX) {
                x = udfBoxMaxX;
            } else if (x <= 0) {
                x = strokeWidth;
            }

            if (y > udfBoxMaxY) {
                y = udfBoxMaxY;
            } else if (y < ((EditUDFFigure) owner().container()).getIdTextFigure().displayBox().height) {
                y = ((EditUDFFigure) owner().container()).getIdTextFigure().displayBox().height;
            }

            super.invokeStep(x, y, anchorX, anchorY, view);
        }

    }

}
