/*
 * Moves the selected figures either by a mouse drag or by arrow keys, keeping the selection bounds
 * inside an allowed rectangle. mouseDown must run first: it fixes the figures to move, the
 * selection bounds and the allowed area. Each mouseDrag undoes the previous preview translation,
 * then moves every figure's constraint by the new total offset from the press point, snapped to
 * the grid via the anchor figure. On mouseUp the preview is undone and the final translation is
 * handed to a MoveFiguresAction through the editor's action manager; keyDown does the same in a
 * single step. In a UDF view, mini block figures move only vertically unless the edit UDF figure
 * is selected.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.figures.PolyLineFigure;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.pdraw.action.CopyAction;
import DE.allevel.ad.pdraw.action.MoveFiguresAction;
import DE.allevel.ad.pdraw.action.PasteAction;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.standard.LogoGridConstrainer;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DragTracker extends MouseTracker {

    /**
     * current translation of vector of this drag operation
     */
    private Dimension fTranslation;

    /**
     * Moves the figures to move by the given offset, snapping the anchor figure to the grid.
     * @param x horizontal offset
     * @param y vertical offset
     * @param view the view containing the figures
     */
    private void moveFiguresBy(int x, int y, DrawingView view) {
        // Without an anchor (a Ctrl-click clears it) there is no reference for snapping, so
        // nothing moves.
        if (fAnchorFigure == null) {
            return;
        }

        Dimension moveVector = new Dimension(x, y);
        // The raw offset is clamped first so the selection bounds stay inside fDrawingRectangle; x
        // and y then take the clamped values.
        constrainMoveVector(moveVector);
        y = moveVector.height;
        x = moveVector.width;

        // In a UDF view whose edit UDF figure is not selected, any mini block among the figures to
        // move pins the horizontal offset to 0, and the grid snap below is then limited to its
        // vertical part.
        boolean haveMiniFigure = false;
        if ((view instanceof LogoDrawingViewUDF)) {
        	if (!view.selectionContainsFigure(((LogoDrawingUDF)view.drawing()).getEditUDFFigure())) {
        		for (int i=0; i<fFiguresToMove.size(); i++) {
        			if (fFiguresToMove.get(i) instanceof EditUDFFigure.MiniBlockFigure) {
        				x=0;
        				moveVector.width = 0;
        				haveMiniFigure = true;
        				break;
        			}
        		}
        	}
        }
        // The anchor is shifted temporarily to its would-be position so the view can compute the
        // snap correction there; it is shifted back right after, leaving only the constraints
        // moved.
        fAnchorFigure.moveBy(x + fAnchorInternalClickPoint.x, y + fAnchorInternalClickPoint.y);
        Dimension gridSnapVector = ((AbstractLogoDrawingView)view).getSnapVector(fAnchorFigure);
        if (haveMiniFigure) {
        	gridSnapVector = new Dimension(0,gridSnapVector.height);
        }
        // Total translation is offset plus internal click point plus snap. Example: offset (23,
        // 7), click point (0, 0), snap (-3, 3) gives (20, 10).
        fTranslation = new Dimension(x + fAnchorInternalClickPoint.x + gridSnapVector.width, y + fAnchorInternalClickPoint.y + gridSnapVector.height);
        fAnchorFigure.moveBy(-(x + fAnchorInternalClickPoint.x), -(y + fAnchorInternalClickPoint.y));

        // The caller has already undone the previous preview, so this translation is always
        // applied to the start positions.
        for (Iterator i = fFiguresToMove.iterator(); i.hasNext();) {
            Figure figure = (Figure) i.next();
            figure.getConstraint().move(fTranslation);
        }

    }

    /**
     * Set once the drag passes the movement threshold, or at once in the UDF mini block case;
     * mouseUp issues a move action only when it is true.
     */
    private boolean fMoved = false;
    // anchor figure for this drag operation
    private Figure fAnchorFigure;
    // the point within the anchor figure where the click operation for selected this figure occured.
    private Point fAnchorInternalClickPoint;
    // current position
    private int fLastX, fLastY;
    // all figures that will be moved
    protected List fFiguresToMove;
    // bounding rect for the current selection.
    protected Rectangle fSelectionRectangle;
    // available space into which the bounding rect may be moved.
    protected Rectangle fDrawingRectangle;

    /**
     * Initializes the DragTracker with a anchor figure. The anchor figure is dragged to the mouse
     * position. The other selected figures follow the movement of the anchor figure
     * in order to keep their position relativ to it.
     */
    public DragTracker(Figure anchor) {
        super();
        // The anchor may be null; moveFiguresBy then leaves every figure in place.
        fAnchorFigure = anchor;
    }

    private void copyFigures(DrawingView view) {
        Editor editor = ((Editor)view.editor());

        CopyAction copyAction = (CopyAction)editor.getActionFactory().getAction("CopyAction");
        PasteAction pasteAction = (PasteAction)editor.getActionFactory().getAction("PasteAction");

        editor.getActionManager().invokeAction(copyAction);
        editor.getActionManager().invokeAction(pasteAction);
    }

    /**
     * Reverses the last applied fTranslation on every figure to move; before the first move
     * fTranslation is null and nothing changes.
     */
    private void restoreInitialFigurePositins(DrawingView view) {
        if (fTranslation == null) {
            return;
        }
        
        for (Iterator i = fFiguresToMove.iterator(); i.hasNext();) {
            Figure figure = (Figure) i.next();
            figure.getConstraint().move(new Dimension(-fTranslation.width, -fTranslation.height));
        }
    }

    /**
     * Shrinks the vector in place so the translated selection bounds fit fDrawingRectangle,
     * removing the overhang of their union on each axis towards the inside. Example: area x
     * 0..100, selection at x 80 width 10, vector 30: moved bounds 110..120, union width 120,
     * overhang 20, vector becomes 10. Moving left from x 5 by -10: union width 105, overhang 5,
     * sign -1, vector becomes -5.
     */
    private void constrainMoveVector(Dimension vector) {
        Rectangle tempSelectionRectangle = (Rectangle) fSelectionRectangle.clone();
        tempSelectionRectangle.translate(vector.width, vector.height);
        Rectangle union = (Rectangle) fDrawingRectangle.createUnion(tempSelectionRectangle);
        
        // Moved bounds identical to the area need no clamping.
        if(tempSelectionRectangle.equals(fDrawingRectangle))
        		return;

        if (union.width > fDrawingRectangle.width) {
            int correctionValue = union.width - fDrawingRectangle.width;
            int sign = tempSelectionRectangle.x < fDrawingRectangle.x ? -1 : 1; 
            vector.width -= correctionValue*sign;
        }

        if (union.height > fDrawingRectangle.height) {
            int correctionValue = union.height - fDrawingRectangle.height;
            int sign = tempSelectionRectangle.y < fDrawingRectangle.y ? -1 : 1; 
            vector.height -= correctionValue*sign;
        }
    }

    /**
     * Remembers the anchor point of the drag that occurred
     */
    
    public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
        super.mouseDown(e, x, y, view);
		// fLastX and fLastY keep the press point for the whole drag; mouseDrag measures from them,
		// not from the previous event.
		fLastX = x;
		fLastY = y;
		
		ArrayList<Figure> selectedFigures = new ArrayList<Figure>();
		
		// With Shift on a polyline anchor, every polyline containing the press point is collected,
		// so overlapping lines are grabbed together.
		if (e.isShiftDown() && fAnchorFigure instanceof PolyLineFigure) {
			FigureEnumeration figures = view.drawing().figuresReverse();
			while (figures.hasMoreElements()) {
				Figure figure = figures.nextFigure();
				if (figure instanceof PolyLineFigure) {
					if (figure.containsPoint(x, y)) {
						selectedFigures.add(figure);
					}
				}
			}
		} else {
			if (fAnchorFigure != null) {
				selectedFigures.add(fAnchorFigure);
			}
		}
		
        // Ctrl toggles the collected figures' selection and drops the anchor, so the drag that
        // follows moves nothing.
        if (e.isControlDown()) {
            selectedFigures.stream().forEach(f -> view.toggleSelection(f));
            fAnchorFigure = null;
        }
        else {
				// Pressing on an already selected figure keeps the whole selection so it drags
				// together; otherwise the selection is replaced by the collected figures.
				if (!view.selection().contains(fAnchorFigure)) {
	                view.clearSelection();
	                selectedFigures.stream().forEach(f -> view.addToSelection(f));
				}

        }

        // The UDF edit area bounds the move only when neither the edit UDF figure nor its comment
        // text is selected; otherwise the whole drawing at 100% size is the limit.
        if ((view instanceof LogoDrawingViewUDF) && 
        		! view.selectionContainsFigure(((LogoDrawingUDF)view.drawing()).getEditUDFFigure()) && 
        		! view.selectionContainsFigure(((LogoDrawingUDF)view.drawing()).getUDFCommentTextFigure())) {
    		fDrawingRectangle = ((LogoDrawingUDF)view.drawing()).getEditUDFFigure().getEditArea();
        } else {
            fDrawingRectangle = new Rectangle( ((AbstractLogoDrawing)view.drawing()).getViewSize100());
        }
        
        fSelectionRectangle = view.getSelectionBounds();
        // Must follow getSelectionBounds, since it grows that rectangle.
        addCommentSelectionBounds(view);
        fFiguresToMove = determinFiguresToMove(view);
        fAnchorInternalClickPoint = getAnchorInternalClickPoint(view);
    }

	/**
	 * Returns the offset of the click point from the anchor figure's alignment anchor
	 * for block and device figures on a coarse grid, otherwise (0, 0).
	 */
	private Point getAnchorInternalClickPoint(DrawingView view) {
		LogoGridConstrainer gridConstrainer = (LogoGridConstrainer)view.getConstrainer();
		Point anchorInternalClickPoint;
		// The click offset is kept only for block or device anchors on a grid whose horizontal
		// step exceeds 40. Example: fAnchor (130, 75) and alignment anchor (120, 60) give (10,
		// 15), which moveFiguresBy adds to the offset before snapping.
		if(	fAnchor != null &&
			gridConstrainer != null && 
			gridConstrainer.getStepX() > 40 &&
			(fAnchorFigure instanceof BlockFigure || fAnchorFigure instanceof DeviceFigure)) {
             Point anchorAlingnmentAnchor = fAnchorFigure.getAlignmentAnchor();
             anchorInternalClickPoint = new Point(fAnchor.x - anchorAlingnmentAnchor.x, fAnchor.y - anchorAlingnmentAnchor.y);
        } else {
            anchorInternalClickPoint =  new Point(0, 0);
        }
		return anchorInternalClickPoint;
	}

    /**
     * Moves all selected figures by the delta to the anchor point.
     */
    
    public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
        super.mouseDrag(e, x, y, view);
        // A null selection rectangle means mouseDown has not prepared this drag.
        if (fSelectionRectangle == null) {
            return;
        }

		if ((view instanceof LogoDrawingViewUDF)) {
			if (!view.selectionContainsFigure(((LogoDrawingUDF) view.drawing())
					.getEditUDFFigure())) {
				Vector<Figure> selection = view.selection();

				// Replacing x by fLastX makes dx 0, so one selected mini block pins the whole drag
				// to vertical movement; such drags count as moved at once.
				for (int i = 0; i < view.selectionCount(); i++) {
					if (selection.get(i) instanceof EditUDFFigure.MiniBlockFigure) {
						x = fLastX;
					}
				}
				fMoved = true;
			} else {
				// A move counts once the pointer is more than 4 pixels from the press point on
				// either axis, and stays counted for the rest of the drag.
				fMoved = fMoved || Math.abs(x - fAnchor.x) > 4 || Math.abs(y - fAnchor.y) > 4;
			}
		} else {

			fMoved = fMoved ||
					Math.abs(x - fAnchor.x) > 4 || Math.abs(y - fAnchor.y) > 4;
		}

        if (fMoved) {
        	// These are the total offset from the press point, because fLastX and fLastY are not
        	// updated during the drag.
        	int dx = x - fLastX;
        	int dy = y - fLastY;
            if (e.isShiftDown()) {
            	// Shift keeps only the larger axis, and a tie keeps the horizontal one. Example:
            	// (5, -3) becomes (5, 0), (3, 3) becomes (3, 0), (2, 6) becomes (0, 6).
            	dy = Math.abs(dx) >= Math.abs(dy) ? 0 : dy;
            	dx = Math.abs(dy) > Math.abs(dx) ? 0 : dx;
            }
			
        	moveFigures(view, new Dimension(dx,dy));
            
        }
    }
    /**
     * on mouse up the move vector is calculated and a "move" command is executed.
     */
    
    public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
        super.mouseUp(e, x, y, view);
        // A press and release without movement issues no move action.
        if (!fMoved) {
            return;
        }
        // The live preview is undone first, so the figures are back at their start positions when
        // the move action receives the same final translation.
        restoreInitialFigurePositins(view);
        invokeMoveAction(view, fTranslation);
    }

    private void invokeMoveAction(DrawingView view, Dimension translationVector) {
        ActionManager actionManager = ((Editor) view.editor()).getActionManager();
        MoveFiguresAction moveAction = new MoveFiguresAction();
        moveAction.setOwner((Editor)view.editor());
        moveAction.setMoveVector(translationVector);
        // The action gets its own copy of the list of figures to move.
        moveAction.setSelectedFigures(new Vector(fFiguresToMove));
        actionManager.invokeAction(moveAction);
    }

    private void moveFigures(DrawingView view, Dimension moveVector) {
        restoreInitialFigurePositins(view);
        moveFiguresBy(moveVector.width, moveVector.height, view);
    }

    private List determinFiguresToMove(DrawingView view) {
        List selectedFigures = view.selection();
        List figuresToMove = new ArrayList(selectedFigures.size());

        for (Iterator i = selectedFigures.iterator(); i.hasNext();) {
            Figure f = (Figure) i.next();
            // A comment text figure whose observed figure is also selected is left out of the
            // list.
            if (f instanceof CommentTextFigure) {
                Figure observedFigure = ((CommentTextFigure) f).getObservedFigure();
                if (selectedFigures.contains(observedFigure)) {
                    continue;
                }
            }

            if ((view instanceof LogoDrawingViewUDF)) {
                EditUDFFigure editUdfFigure = ((LogoDrawingUDF)view.drawing()).getEditUDFFigure();
                // When the edit UDF figure itself is selected, mini block figures are left out.
                if (selectedFigures.contains(editUdfFigure)) {
                	
                	if (f instanceof EditUDFFigure.MiniBlockFigure) {                            
                		continue;
                	}

                }

            }
            figuresToMove.add(f);
        }
        return figuresToMove;
    }

    
    public void keyDown(KeyEvent evt, int key, DrawingView view) {
        super.keyDown(evt, key, view);
        if ((view.selection() == null) || view.selection().isEmpty()) {
            return;
        }

        // Unlike mouseDown, only the edit UDF figure is checked here, not its comment text.
        if ((view instanceof LogoDrawingViewUDF) && (!view.selectionContainsFigure(((LogoDrawingUDF)view.drawing()).getEditUDFFigure()))) {
    		fDrawingRectangle = ((LogoDrawingUDF)view.drawing()).getEditUDFFigure().getEditArea();
        } else {
            fDrawingRectangle = new Rectangle(((AbstractLogoDrawing)view.drawing()).getViewSize100());
        }
        
        fSelectionRectangle = view.getSelectionBounds();
        addCommentSelectionBounds(view);
        fFiguresToMove = determinFiguresToMove(view); 

        // Key moves are whole grid steps with no click offset.
        fAnchorInternalClickPoint = new Point(0, 0);
        
        // Steps come from the constrainer, or 1 pixel without one. Example: stepX 20 makes Left
        // give dx -20.
        int dx = 0, dy = 0, stepX = 1, stepY = 1;
        if (view.getConstrainer() != null) {
        	stepX = view.getConstrainer().getStepX();
        	stepY = view.getConstrainer().getStepY();
        }
        switch (key) {
        case KeyEvent.VK_LEFT:
            dx = -1 * stepX;
            break;
        case KeyEvent.VK_RIGHT:
            dx = stepX;
            break;
        case KeyEvent.VK_DOWN:
            dy = stepY;
            break;
        case KeyEvent.VK_UP:
            dy = -1 * stepY;
        default:
            break;
        }

        if ((view instanceof LogoDrawingViewUDF) && 
        		(! view.selectionContainsFigure(((LogoDrawingUDF)view.drawing()).getEditUDFFigure()))) {
        	for (int i=0; i<fFiguresToMove.size(); i++) {
        		// Same pinning as in drags: any mini block cancels horizontal key moves.
        		if (fFiguresToMove.get(i) instanceof EditUDFFigure.MiniBlockFigure) {
                    dx = 0;
        			break;
        		}
        	}
        }
        
        fTranslation = new Dimension(dx, dy);
        // Clamped like drag moves, so a step near the edge may shrink or become 0.
        constrainMoveVector(fTranslation);
        if (!fFiguresToMove.isEmpty()) {
            // A step clamped to zero issues no action and no scrolling.
            if (fTranslation.width != 0 || fTranslation.height != 0) {
                invokeMoveAction(view, fTranslation);

                // scroll the view to the location of the moved selected objects
                AbstractLogoDrawingView logoDrawingView = (AbstractLogoDrawingView)view;
				Rectangle selectionBounds = logoDrawingView.getSelectionBounds();
				int zoomValue = logoDrawingView.getZoomManager().getZoom();
				// Selection bounds are in model coordinates; only the location is scaled by the
				// zoom percentage before scrolling. Example: zoom 150 turns x 200 into 300.
				int zoomX = (selectionBounds.getLocation().x* zoomValue) /100;
				int zoomY = (selectionBounds.getLocation().y* zoomValue) /100;
				selectionBounds.setLocation(zoomX, zoomY);
				logoDrawingView.scrollRectToVisible(selectionBounds);
            }
        }
    }


    /**
     * In UDF views, each selected block figure whose comment figure is not selected adds that
     * comment's display box to fSelectionRectangle, so clamping accounts for the comment as well.
     */
    private void addCommentSelectionBounds(DrawingView view) {
        if (!(view instanceof LogoDrawingViewUDF)) {
            return;
        }
        for (FigureEnumeration elements = view.selectionElements(); elements.hasMoreElements();) {
        	Figure f = elements.nextFigure();
        	if (f instanceof BlockFigure 
        			&& ((BlockFigure)f).getCommentFigure() != null
				&& !view.selectionContainsFigure(((BlockFigure)f).getCommentFigure())) {
				fSelectionRectangle.add(((BlockFigure)f).getCommentFigure().displayBox());
			}
        }
    }

}
