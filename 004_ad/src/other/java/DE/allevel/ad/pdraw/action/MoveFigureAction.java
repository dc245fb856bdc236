/*
 * Undoable move of one figure by a vector, where callers must call setFigure and setMoveVector
 * before doIt. doIt moves the figure's constraint. For a block figure outside align mode, it then
 * pushes the figure away from any figure at the same location and records that extra shift. undoIt
 * reverses the extra shift first and then the vector. In the UDF editor, a moved mini block figure
 * makes the edit UDF figure refine its location after both doIt and undoIt.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public class MoveFigureAction extends UndoableAction {
  protected Dimension moveVector;
  protected Figure figure;
  protected int zoom;
  /**
   * When true, doIt skips the overlap check, so the figure ends exactly at the moved position.
   */
  private boolean isAlign;
  /** The shift that moveToAvailableSpace added in doIt, or null; undoIt takes it back. */
  private Dimension extraShift;

  public MoveFigureAction(boolean isAlign) {
    putValue(AbstractAction.NAME, "Marked to back");
    putValue("textKey", "edit.marktoback");
    putValue(AbstractAction.SMALL_ICON, getPlaceholder());
    putValue("ShortDescription", Language.getStringNoTilde("pdraw.standard.move", "Move"));
    this.isAlign = isAlign;
  }
  

  public boolean doIt() {
    LogoDrawingView  view = (LogoDrawingView) ((LogoComfort) getOwner()).view();
    // Reset on each run so that a later undoIt does not reverse a shift left over from an earlier
    // doIt.
    extraShift = null;
    figure.getConstraint().move(moveVector);
	//only block figure should check overlapped figures. 
		if (!isAlign && figure instanceof BlockFigure) {
			 moveToAvailableSpace(view);
		}

	if (view instanceof LogoDrawingViewUDF && figure instanceof EditUDFFigure.MiniBlockFigure) {
	(((LogoDrawingUDF)view.drawing())).getEditUDFFigure().refineLocation();
	  }
    return true;
  }

	/**
	 * When the moved figure lands on a location already occupied by another
	 * figure, moves it around to a free location.
	 */
	private void moveToAvailableSpace(LogoDrawingView view) {
		// The start location is stored before detectMoveAround moves the figure, and the
		// difference to the end location becomes extraShift; for example, start (100,40) and end
		// (100,70) give extraShift (0,30). If no figure shares the location, extraShift stays
		// null.
		Figure f = view.drawing().checkFigureInSameLocation(figure);
		if (f != null) {
			ArrayList<Point> trackPoint = new ArrayList<Point>();
			trackPoint.add(figure.selectionBox().getLocation());
			DE.allevel.ad.logo.util.Util.detectMoveAround(view, figure, trackPoint);
			Point end = figure.selectionBox().getLocation();
			extraShift = new Dimension(end.x - trackPoint.get(0).x, end.y - trackPoint.get(0).y);
		}	
	}
  
  

  public boolean prepareAction() {
    return true;
  }

  /**
   * Set main figure to apply action.
   */
  public void setFigure(Figure f) {
    figure = f;
  }

  public void setMoveVector(Dimension moveAmount) {
    moveVector = moveAmount;
  }

  public void undoIt() {
    LogoDrawingView  view = (LogoDrawingView) ((LogoComfort) getOwner()).view();
    if (extraShift != null) {
      // Steps run in the reverse order of doIt: the overlap shift is taken back before the main
      // vector.
      figure.getConstraint().doMove(new Dimension(-extraShift.width, -extraShift.height));
    }
    // Negates each component of the vector; a move of (15,-5) is undone by (-15,5).
    figure.getConstraint().move(new Dimension(-moveVector.width, -moveVector.height));
    if (view instanceof LogoDrawingViewUDF && figure instanceof EditUDFFigure.MiniBlockFigure) {
      ((LogoDrawingUDF) view.drawing()).getEditUDFFigure().refineLocation();
    }
  }

}
