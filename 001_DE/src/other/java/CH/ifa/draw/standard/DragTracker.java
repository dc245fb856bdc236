package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.pdraw.action.CopyAction;
import DE.allevel.ad.pdraw.action.MoveFiguresAction;
import DE.allevel.ad.pdraw.action.PasteAction;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.LogoGridConstrainer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The DragTracker performs the dragging of a figure.
 *
 */
public class DragTracker extends MouseTracker {
    /**
     * translation currently applied to the moved figures
     */
    private Dimension fTranslation;

    /**
     * list of figures being moved
     */
    private List fFiguresToMove;

    private Figure fAnchorFigure;
    
    /**
     * internally saved mouse click point that represents position of
     * a defined point on the figure
     */
    private Point fAnchorInternalClickPoint;


    /**
     * coordinates of the mouse down event
     */
    private int fLastX, fLastY;

    /**
     * moves the anchor figure and get the real translation because of
     * the adjustment of the anchor figure to the internal figure point
     */
    private void moveFiguresBy(int dx, int dy, DrawingView view) {
        // Ctrl-click sets the anchor to null in mouseDown, so a control-drag never moves anything
        // and fTranslation stays null.
        if (fAnchorFigure == null)
            return;
        Dimension moveVector = new Dimension(dx, dy);
        
        // Clamp first, so the selection bounds stay inside the drawing rectangle.
        constrainMoveVector(moveVector);
        dy = moveVector.height;
        dx = moveVector.width;
        
        // The anchor is shifted only for a moment, so the view can report how far the grid would
        // snap it. With an alignment anchor at (100,50), a click at (112,58) and dx 30, the move
        // is 42 and the alignment anchor lands on mouse x 142.
        fAnchorFigure.moveBy(dx + fAnchorInternalClickPoint.x, dy + fAnchorInternalClickPoint.y);
        
        Dimension gridSnapVector = ((LogoDrawingView)view).getSnapVector(fAnchorFigure);
        
        /* translation reflects the real shift of the figure */
        fTranslation = new Dimension(dx + fAnchorInternalClickPoint.x + gridSnapVector.width,
                dy + fAnchorInternalClickPoint.y + gridSnapVector.height );
        
        // Undo the trial shift before the loop, because the anchor is normally one of
        // fFiguresToMove and would otherwise move twice.
        fAnchorFigure.moveBy(-(dx + fAnchorInternalClickPoint.x), -(dy + fAnchorInternalClickPoint.y));

        Iterator i = fFiguresToMove.iterator();
        while (i.hasNext()) {
            Figure figure = (Figure) i.next();
            figure.getConstraint().move(fTranslation);
        }
        
        /* figure are moved to the corret position relative to the mouse event */
    }


    /**
     *
     * decides if an undo action is necessary
     *
     *
     */
    private boolean fMoved = false; /* nothing done */

    protected Rectangle fSelectionRectangle; /* selection rectangle around the figures */
    protected Rectangle fDrawingRectangle; /* the size of the drawing */

    /**
     * constructor
     */
    public DragTracker(Figure anchor) {
        fAnchorFigure = anchor;
    }

    private void copyFigures(DrawingView view) {
        Editor editor = (Editor)view.editor();
        CopyAction copyAction = (CopyAction)editor.getActionFactory().getAction("CopyAction");
        PasteAction pasteAction = (PasteAction)editor.getActionFactory().getAction("PasteAction");
        editor.getActionManager().invokeAction(copyAction);
        editor.getActionManager().invokeAction(pasteAction);
    }

    /**
     * sets all moved figures back to the intial position
     */
    private void restoreInitialFigurePositins(DrawingView view) {
        if (fTranslation == null)
            return;

        Iterator i = fFiguresToMove.iterator();
        while(i.hasNext()) {
            Figure figure = (Figure)i.next();
            figure.getConstraint().move(new Dimension(-fTranslation.width, -fTranslation.height));
        }
    }

    /**
     * Ensures that the figures can be moved only within the drawing area
     */
    private void constrainMoveVector(Dimension vector) {
        // Work on a clone so the stored selection bounds stay those of the mouse down. With a
        // drawing of x 0, width 100, a selection of x 80, width 10 and a vector of 30, the union
        // is 120 wide, so the vector is cut to 10 and the selection ends at 100.
        Rectangle tempSelectionRectangle = (Rectangle)fSelectionRectangle.clone();
        tempSelectionRectangle.translate(vector.width, vector.height);
        Rectangle union = (Rectangle)fDrawingRectangle.createUnion(tempSelectionRectangle);
        
        if (tempSelectionRectangle.equals(fDrawingRectangle)) // if equal, then there is no constraint
            return;
        
        if (union.width > fDrawingRectangle.width) {
            int correctionValue = union.width - fDrawingRectangle.width;
            // A selection past the left or top edge needs the correction added back, so the vector
            // is reduced toward zero.
            int sign = (tempSelectionRectangle.x < fDrawingRectangle.x) ? -1 : 1;
            vector.width -= correctionValue * sign;
        }
        
        if (union.height > fDrawingRectangle.height) {
            int correctionValue = union.height - fDrawingRectangle.height;
            int sign = (tempSelectionRectangle.y < fDrawingRectangle.y) ? -1 : 1;
            vector.height -= correctionValue * sign;
        }
    }

    /**
     * Handles mouse down events. If the control key is pressed then the anchor figure
     * is toggled in the selection. If not pressed and the anchor figure is not selected
     * then the current selection of the view is cleared before the anchor figure is
     * added to the new selection. If not pressed and the anchor figure is already
     * selected then the selection remains unchanged.
     */
    public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
        super.mouseDown(e, x, y, view);
        // These are never updated while dragging, so dx and dy in mouseDrag are always totals from
        // the press, not steps.
        fLastX = x;
        fLastY = y;

        if (e.isControlDown()) {
            // The anchor is cleared so a control-drag only toggles the selection.
            view.toggleSelection(fAnchorFigure);
            fAnchorFigure = null;
        }
        else {
            if (!view.selection().contains(fAnchorFigure)) {
                view.clearSelection();
                view.addToSelection(fAnchorFigure);
            }
        }

        fDrawingRectangle = new Rectangle(((LogoDrawing)view.drawing()).getViewSize100());
        // Read after the selection change so the bounds include the anchor figure.
        fSelectionRectangle = view.getSelectionBounds();
        
        fFiguresToMove = determinFiguresToMove(view); // get figures to move
        
        LogoGridConstrainer gridConstrainer = (LogoGridConstrainer)view.getConstrainer();
        // Only for BlockFigure anchors on a grid with a step above 40 is the click offset kept;
        // otherwise the figures move exactly with the mouse.
        if ( gridConstrainer != null && (gridConstrainer.getStepX() > 40) && (fAnchorFigure instanceof BlockFigure )) {
            // in conjunction with the figure view identify the internal figure corinates
            Point anchorAlingnmentAnchor = fAnchorFigure.getAlignmentAnchor();
            fAnchorInternalClickPoint = new Point( fAnchorX - anchorAlingnmentAnchor.x, fAnchorY - anchorAlingnmentAnchor.y);
        } else {
            fAnchorInternalClickPoint = new Point(0, 0);
        }
    }

   /**
    * Handles mouse drag events. The figures to move are shifted by the
    * distance from the mouse down position.
    */
   public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
       super.mouseDrag(e, x, y, view);
       // Null means mouseDown has not run for this tracker.
       if (fSelectionRectangle == null)
           return;

       // Nothing moves until the pointer is more than 4 pixels from the press on either axis.
       fMoved = fMoved || Math.abs(x - fAnchorX) > 4 ||
                Math.abs(y - fAnchorY) > 4; 

       if (fMoved) {
           int dx = x - fLastX;
           int dy = y - fLastY;
           if (e.isShiftDown()) {
               // Shift keeps only the larger axis; on a tie, dy is zeroed so the move is
               // horizontal.
               dy = (Math.abs(dx) >= Math.abs(dy))? 0 : dy;
               dx = (Math.abs(dy) >  Math.abs(dx))? 0 : dx;
           }
           // Each drag restores the start positions and applies the full offset again, so rounding
           // from snapping does not add up.
           moveFigures(view, new Dimension(dx, dy));
       }
   }

    /**
     * Handles mouse up events. The move is applied through a move action.
     */
    public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
        super.mouseUp(e, x, y, view);
        
        if (!fMoved)
            return;
        
        // The figures go back to their start so the single MoveFiguresAction applies the whole
        // translation and can be undone.
        restoreInitialFigurePositins(view); /* get figures to initial positions */
        
        ActionManager actionManager = ((Editor)view.editor()).getActionManager();
        MoveFiguresAction moveAction = new MoveFiguresAction();
        moveAction.setOwner((Editor)view.editor());
        moveAction.setMoveVector(fTranslation);
        moveAction.setSelectedFigures(new Vector(fFiguresToMove));
        actionManager.invokeAction(moveAction);
    }

    /**
     * moves the set of selected figures
     *
     */
    private void moveFigures(DrawingView view, Dimension moveVector) {
        restoreInitialFigurePositins(view); // remove old translation
        moveFiguresBy(moveVector.width, moveVector.height, view); // set new translation
    }

    /**
     * create the list of figures that must be moved
     */
    private List determinFiguresToMove(DrawingView view) {
        List selectedFigures = view.selection();
        List figuresToMove = new ArrayList(selectedFigures.size());

        Iterator i = selectedFigures.iterator();
        while(i.hasNext()) {
            Figure f = (Figure)i.next();
            if (f instanceof CommentTextFigure) {
                Figure observedFigure = ((CommentTextFigure)f).getObservedFigure();

                if (selectedFigures.contains(observedFigure))
                    continue; /* a comment figure is not added when the associated
                               figure itself is selected. A comment figure is always moved
                               together with its associated figure */
            }
            figuresToMove.add(f);
        }

        return figuresToMove;
    }
}
