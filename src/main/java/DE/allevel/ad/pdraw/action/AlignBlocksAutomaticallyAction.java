package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.util.FigureXPositionComparator;
import DE.allevel.ad.pdraw.util.FigureYPositionComparator;

import java.awt.Dimension;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

/**
 * Lines up the selected blocks in two passes: columns by right edge, then rows by top edge. Each
 * move becomes a child action of this composite.
 */
public class AlignBlocksAutomaticallyAction
    extends CompositeUndoableAction {

    /**
     * The tolerances use strict less-than. Right edges 29 apart count as one column; 30 apart do
     * not.
     */
    public static final int X_TOLERANCE = 30;
    public static final int Y_TOLERANCE = 50;

    /**
     * creates an automatic alignment action
     */
    public AlignBlocksAutomaticallyAction() {
        super();
        putValue(Action.NAME, "align automatically");
        putValue("textKey", "format.align.automatically");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("AlignAuto.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
        putValue(Action.SHORT_DESCRIPTION,
            Language.getStringNoTilde("format.align.automatically", "align automatically"));
        
        disabledContextVector = new Vector<String>();
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    /**
     * returns the figures whose right edge lies within X_TOLERANCE of the right edge of a reference figure
     */
    public Vector getFiguresInColumn(Figure anchorFigure, Vector figures) {
        Vector figuresInColumn = new Vector();
        Enumeration e = figures.elements();
        Figure f = null;
        while (e.hasMoreElements()) {
            f = (Figure) e.nextElement();
            // The anchor itself always matches, since its difference is 0. So the result is never
            // empty when the anchor is in the list.
            if (Math.abs(
                    (f.displayBox().x + f.displayBox().width)
                        - (anchorFigure.displayBox().x + anchorFigure.displayBox().width)) < X_TOLERANCE) {
                figuresInColumn.add(f);
            }
        }
        return figuresInColumn;
    }

    /**
     * returns the figures whose top edge lies within Y_TOLERANCE of the top edge of a reference figure
     */
    public Vector getFiguresInRow(Figure anchorFigure, Vector figures) {
        Vector figuresInRow = new Vector();
        Enumeration e = figures.elements();
        Figure f = null;
        while (e.hasMoreElements()) {
            f = (Figure) e.nextElement();
            if (Math.abs(f.displayBox().getY() - anchorFigure.displayBox().getY()) < Y_TOLERANCE) {
                figuresInRow.add(f);
            }
        }
        return figuresInRow;
    }

    /**
     * moves a set of figures so that their right edges lie on the given x-position
     */
    public void moveToXPosition(Vector figures, int position) {
        Enumeration e = figures.elements();
        Figure f = null;
        MoveFigureAction moveAction = null;
        while (e.hasMoreElements()) {
            f = (Figure) e.nextElement();
            moveAction = new MoveFigureAction();
            moveAction.setOwner(this.getOwner());
            moveAction.setFigure(f);
            // Example: position 200, x 150 and width 40 give a right edge of 190, so the move
            // vector is (10, 0).
            moveAction.setMoveVector(
                new Dimension(position -(f.displayBox().x + f.displayBox().width), 0));

            children.add(moveAction);
        }
    }

    /**
     * moves a set of figures to the same y-position
     */
    public void moveToYPosition(Vector figures, int position) {
        Enumeration e = figures.elements();
        Figure f = null;
        MoveFigureAction moveAction = null;
        while (e.hasMoreElements()) {
            f = (Figure) e.nextElement();
            moveAction = new MoveFigureAction();
            moveAction.setOwner(this.getOwner());
            moveAction.setFigure(f);
            // Only the y offset changes. For example, position 80 and y 95 give a move vector of
            // (0, -15).
            moveAction.setMoveVector(new Dimension(0, position - f.displayBox().y));

            children.add(moveAction);
        }
    }

    @Override
    public boolean prepareAction() {
        // Clear the children so that running prepare again does not pile up moves from earlier
        // runs.
        children.removeAllElements();
        DrawingView view = ((LogoComfort) getOwner()).view();
        Vector selectedBlockFigures = new Vector();
        Enumeration selectedFigures = view.selection().elements();
        Figure f = null;
        while (selectedFigures.hasMoreElements()) {
            f = (Figure) selectedFigures.nextElement();
            if (f instanceof BlockFigure)
            {
                selectedBlockFigures.add(f);
            }
        }
        
        // With no block figures selected there is nothing to align, and the action is not run.
        if (selectedBlockFigures.isEmpty()) {
            return false;
        }

        // determine columns
        Vector alignX = (Vector)selectedBlockFigures.clone();
        // After sorting, element 0 is the seed of the next column.
        Collections.sort(alignX, new FigureXPositionComparator());
        
        while (!alignX.isEmpty()) {
            // get the figure which is most left
            Figure leftMostFigure = (BlockFigure)alignX.elementAt(0);
            // get all figures in the same column as the most left figure
            Vector columnFigures = getFiguresInColumn(leftMostFigure, alignX);
            // Sorting the seed's column picks the figure that becomes the x anchor.
            Collections.sort(columnFigures, new FigureYPositionComparator());
            // get the most top figure in column
            Figure anchorFigure = (BlockFigure)columnFigures.elementAt(0);
            // compute all figures which are in the columns start at the most top
            // figure
            columnFigures = getFiguresInColumn(anchorFigure, alignX);
            // move all figures to the x-position of the anchor
            moveToXPosition(columnFigures, anchorFigure.displayBox().x + anchorFigure.displayBox().width);
            // The anchor is always in its own column, so every pass removes at least one figure
            // and the loop ends. The column is computed again around the anchor, because tolerance
            // groups are not transitive: the figures near the anchor can differ from those near
            // the seed.
            alignX.removeAll(columnFigures);
        }

        // determine rows
        Vector alignY = (Vector)selectedBlockFigures.clone();
        // After sorting, element 0 is the seed of the next row.
        Collections.sort(alignY, new FigureYPositionComparator());
        
        while (!alignY.isEmpty()) {
            // get the figure which is most top
            Figure upMostFigure = (BlockFigure)alignY.elementAt(0);
            // get all figures in the same row as the most top figure
            Vector rowFigures = getFiguresInRow(upMostFigure, alignY);
            Collections.sort(rowFigures, new FigureXPositionComparator());
            // get the most left figure in row
            Figure anchorFigure = (BlockFigure)rowFigures.elementAt(0);
            // compute all figures which are in the rows start at the most left
            // figure
            rowFigures = getFiguresInRow(anchorFigure, alignY);
            moveToYPosition(rowFigures, anchorFigure.displayBox().y);
            // The anchor is in its own row, so this removes at least one figure on each pass.
            alignY.removeAll(rowFigures);
        }

        // The children are complete here. Nothing is returned from the superclass until all moves
        // have been added.
        return super.prepareAction();
    }

}
