package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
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
 * Aligns all blocks, if they are placed in an adjacent way to each other.
 */
public class AlignBlocksAutomaticallyAction extends CompositeUndoableAction {
  /**
   * Both tolerances are strict: a difference equal to the tolerance puts figures into different
   * columns or rows.
   */
  public static final int X_TOLERANCE = 30;

  public static final int Y_TOLERANCE = 50;

  /**
   * Returns a vector with all FIgures of <code>figures</code> whose right edge
   * lies within X_TOLERANCE of the right edge of <code>anchorFigure</code>.
   */
  public Vector getFiguresInColumn(Figure anchorFigure , Vector figures) {
    Vector figuresInColumn = new Vector();
    Enumeration e = figures.elements();
    Figure f = null;

    while (e.hasMoreElements()) {
      f = (Figure) e.nextElement();

      if ((Math.abs((f.displayBox().x + f.displayBox().width) -
            (anchorFigure.displayBox().x + anchorFigure.displayBox().width)) < X_TOLERANCE)) {
        // Figure is in the same column.
        figuresInColumn.add(f);
      }
    }

    return figuresInColumn;
  }

  /**
   * Returns a vector with all FIgures of <code>figures</code> in the same row
   * as <code>anchorFigure</code>.
   */
  public Vector getFiguresInRow(Figure anchorFigure , Vector figures) {
    Vector figuresInRow = new Vector();
    Enumeration e = figures.elements();
    Figure f = null;

    while (e.hasMoreElements()) {
      f = (Figure) e.nextElement();

      // Compares top edges only; heights play no part.
      if ((Math.abs(f.displayBox().getY() - anchorFigure.displayBox().getY()) < Y_TOLERANCE)) {
        // Figure is in the same row.
        figuresInRow.add(f);
      }
    }

    return figuresInRow;
  }

  /**
   * Moves all Figures of <code>figures</code> horizontally, so their right edge
   * equals <code>position</code>.
   */
  public void moveToXPosition(Vector figures , int position) {
    Enumeration e = figures.elements();
    Figure f = null;
    MoveFigureAction moveAction = null;

    while (e.hasMoreElements()) {
      f = (Figure) e.nextElement();

      // Move figure.
      moveAction = new MoveFigureAction(true);
      moveAction.setOwner(getOwner());
      moveAction.setFigure(f);
      // Right edge becomes position. For x=80, width=40 and position 130, the move is 10. Figures
      // already in place still get a zero move.
      moveAction.setMoveVector(new Dimension(position -
                                             (f.displayBox().x + f.displayBox().width) ,
                                             0));
      children.add(moveAction);
    }
  }

  /**
   * Moves all Figures of <code>figures</code> to a y-position, so their  y-position
   * equals <code>position</code>.
   */
  public void moveToYPosition(Vector figures , int position) {
    Enumeration e = figures.elements();
    Figure f = null;
    MoveFigureAction moveAction = null;

    while (e.hasMoreElements()) {
      f = (Figure) e.nextElement();

      // Move figure.
      moveAction = new MoveFigureAction(true);
      moveAction.setOwner(getOwner());
      moveAction.setFigure(f);
      moveAction.setMoveVector(new Dimension(0 , position - f.displayBox().y));
      children.add(moveAction);
    }
  }

  /**
   * Only selected BlockFigures take part. Returns false without preparing anything when none are
   * selected.
   */
  public boolean prepareAction() {
    children.removeAllElements();

    DrawingView view = ((LogoComfort) getOwner()).view();

    // Create a vector containing all selected BlockFigures.
    Vector selectedBlockFigures = new Vector();
    Enumeration selectedFigures = view.selection().elements();
    Figure f = null;

    while (selectedFigures.hasMoreElements()) {
      f = (Figure) selectedFigures.nextElement();

      if (f instanceof BlockFigure) {
        selectedBlockFigures.add(f);
      }
    }

    // Stop, if no Figures are selected.
    if (selectedBlockFigures.isEmpty()) {
      return false;
    }

    // Align the right edges of all Figures in the same column.
    Vector alignX = (Vector) selectedBlockFigures.clone();
    Collections.sort(alignX , new FigureXPositionComparator());

    while (!alignX.isEmpty()) {
      // Take the leftmost Figure and search for figures in the same column.
      Figure leftMostFigure = (BlockFigure) alignX.elementAt(0);
      Vector columnFigures = getFiguresInColumn(leftMostFigure , alignX);
      // Sort the figures according to their y-position.
      Collections.sort(columnFigures , new FigureYPositionComparator());
      // Now align the remaining figures to the first one from the top.
      Figure anchorFigure = (BlockFigure) columnFigures.elementAt(0);
      columnFigures = getFiguresInColumn(anchorFigure , alignX);
      moveToXPosition(columnFigures ,
                      anchorFigure.displayBox().x +
                      anchorFigure.displayBox().width);
      // Finally remove all handled figures.
      alignX.removeAll(columnFigures);
    }

    // The row pass starts again from the whole selection, so one figure can get both an x move and
    // a y move.
    Vector alignY = (Vector) selectedBlockFigures.clone();
    Collections.sort(alignY , new FigureYPositionComparator());

    while (!alignY.isEmpty()) {
      // Take the topmost Figure and search for figures in the same row.
      Figure upMostFigure = (BlockFigure) alignY.elementAt(0);
      Vector rowFigures = getFiguresInRow(upMostFigure , alignY);
      // Sort the figures according to their x-position.
      Collections.sort(rowFigures , new FigureXPositionComparator());
      // Now align the remaining figures to the first one from the left.
      Figure anchorFigure = (BlockFigure) rowFigures.elementAt(0);
      rowFigures = getFiguresInRow(anchorFigure , alignY);
      moveToYPosition(rowFigures , anchorFigure.displayBox().y);
      // Finally remove all handled figures.
      alignY.removeAll(rowFigures);
    }

    return super.prepareAction();
  }

  public AlignBlocksAutomaticallyAction() {
    putValue(Action.NAME , "align automatically");
    putValue("textKey" , "format.align.automatically");
    putValue(Action.SMALL_ICON , Global.getIcon("AlignAuto.png"));
    putValue(Action.SHORT_DESCRIPTION , Language.getStringNoTilde
        ("format.align.automatically" , "align automatically"));
    disabledContextVector = new Vector();
    disabledContextVector.add("active_panel_controller_id_net_view");
    disabledContextVector.add("active_panel_controller_id_info_window");
    disabledContextVector.add("active_panel_controller_id_tool_palette");
  }

}
