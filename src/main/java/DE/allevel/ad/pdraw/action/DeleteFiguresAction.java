package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageLineRTF;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;

/**
 * this class defines a delete action for deleting figures. This implementation
 * forces the deletion of constraints for the figures rather than deleting the
 * single figures. This mode must be used if the deletion term is given by
 * deleting a certain selection of figures.
 */
public class DeleteFiguresAction extends CompositeUndoableAction {
  /**
   * Only assigned here, never read in the code shown.
   */
  protected java.awt.Point moveAmount;
  /**
   * Copy of the view selection taken in prepareAction; prepareUndo reads it again to count the I/O
   * status names of the message blocks that undo would restore.
   */
  protected Vector selectedFigures;

  public DeleteFiguresAction() {
    putValue(Action.NAME, "L\u00f6schen");
    putValue("textKey", "edit.delete");

    putValue(
      Action.SMALL_ICON,
      ImageScaleUtil.getInstance().getScaleIcon(
        "Delete.png",
        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));

putValue(
  Action.SHORT_DESCRIPTION,
  Language.getStringNoTilde("edit.delete", "delete" ));
    
    // This action is disabled while the simulation or the online test tool is active.
    disabledContextVector = new Vector(2);
    disabledContextVector.add(SimulationTool.class);
    disabledContextVector.add(OnlineTestTool.class);
  }
  /**
   * deletes the prepared constraints and updates the drawing afterwards
   */
  public boolean doIt() {
    LogoComfort logoComfort = (LogoComfort) getOwner();

    // clear all selections
    List views = logoComfort.getViews();
    // Selections are cleared in every view, not only the active one, so that no view still holds a
    // figure as selected once the child deletes have removed it.
    for (Object view : views) {
      ((LogoDrawingView) view).clearSelection();

    }
    
    // If any child delete fails, the checks below are skipped and false is returned.
    if( ! super.doIt() )
      return false;
    
    // verifizieren der Bezuege in den MessageLine Parameter
    DE.allevel.ad.pdraw.standard.LogoDrawing d =
      (LogoDrawing) logoComfort.drawing();

    // Message line parameters can refer to blocks that were just deleted, so references are
    // verified only after all children have run.
    d.getWiringDiagram().verifyMessageLineParameterReferences();
    // check blocks hide states of parameter box blocks.
    ParameterBoxManager.getInstance().checkBlocksInHideState();
    //loeschen sperre der sperrblöcke entfernen.
    ((LogoComfort)getOwner()).checkBlockAvailability();
    return true;
  }

  /**
   * this method creates a delete action for every constraint to delete
   */
  public boolean prepareAction() {

    // Children are rebuilt on every prepare, so preparing again does not add a second delete for
    // the same constraint.
    children.removeAllElements();

    DrawingView view = ((LogoComfort) getOwner()).view();
    LogoDrawing drawing = (DE.allevel.ad.pdraw.standard.LogoDrawing) view.drawing();
    // The selection is captured here, before doIt clears it in every view.
    selectedFigures = prepareSelection(view.selection());

    List constraintsToDelete =
      getConstraintsToDelete(selectedFigures, drawing);

    // One DeleteFigureAction per distinct top-level constraint, in order of first appearance in
    // the selection. An empty selection gives no children.
    for (Iterator i = constraintsToDelete.iterator(); i.hasNext();) {
      DeleteFigureAction deleteFigureAction = new DeleteFigureAction();
      deleteFigureAction.setOwner(getOwner());
      deleteFigureAction.setConstraint((FigureConstraint) i.next());
      children.add(deleteFigureAction);
    }

    return true;
  }

  /*
   * This method returns a all constraints which can be deleted.
   * @return List
   * @param selectedFigures Vector
   * @param drawing Drawing
   */
  public List getConstraintsToDelete(
    Vector selectedFigures,
    Drawing drawing) {

    // Several selected figures can share one top-level constraint, for example two figures of one
    // group. The contains check keeps each constraint once, so deleting the group once removes all
    // of them. The capacity of 30 only sizes the list.
    List constraints = new ArrayList(30);

    // for every marked figure ...
    for (Iterator i = selectedFigures.iterator(); i.hasNext();) {
      // get constraint from marked figure and get the highest constraint
      // from him.
      FigureConstraint fc = null;
      fc =
        ((Figure) i.next()).getConstraint().getTopLevelConstraint();
      // add only if the constraint wasn't added.
      if (!constraints.contains(fc))
        constraints.add(fc);
    }
    return constraints;

  }

  /**
   * this returns the inverse of deleting, i.e., it inserts figure
   */
  public void undoIt() {
    // The children are undone first. VM infos are then restored from the same children list, and
    // the connections are rebuilt afterwards.
    super.undoIt();

    // restore VM info
	    BlockVMMappingInfo blockVMMappingInfo =
	      ((LogoDrawing) ((LogoComfort) getOwner()).drawing()).getWiringDiagram()
	        .getBlockVMMappingInfo();
	
	    blockVMMappingInfo.undoDeleteVmInfos(children);

    // update connections
    ((LogoDrawing) ((LogoComfort) getOwner()).drawing()).updateConnections();

  //sperre der sperrblöcke neu markieren als wiederherstellen des block im
    //rückgängig.
    ((LogoComfort)getOwner()).checkBlockAvailability();
  }

	public boolean prepareUndo() {
		// Undo is refused when restoring the deleted message blocks would push the I/O status name
		// total over the hardware limit. isExceedMaxIOStatus shows the error dialog itself.
		boolean result = super.prepareUndo();
		if( result ) {
			final WiringDiagram wd = ((LogoDrawing) ((LogoComfort) getOwner()).drawing()).getWiringDiagram();
			result = !isExceedMaxIOStatus( wd, selectedFigures );
		}
		return result;
	}

	/**
	 * Returns true, after showing the error, only when the sum is strictly greater than the limit.
	 * With a limit of 64, 60 names in the diagram and 5 to restore, the sum is 65 > 64 and undo is
	 * refused. With 4 to restore it is allowed.
	 */
	private boolean isExceedMaxIOStatus( final WiringDiagram wd, final Vector<Figure> figures ) {
		boolean result = false;
		final int wdIoStatusNamesCount = wd.getMessageManager().getIoStatusNamesCount();
		final int ioStatusNamesCount = getIoStatusNamesCountOfUndoBlocks( figures );
		if( ioStatusNamesCount > 0 && (wdIoStatusNamesCount + ioStatusNamesCount) > wd.getHardware().getIntProperty( "RTFMaxIOStatusItemTotal" )) {
			final String[] parameters = { String.valueOf( wd.getMessageManager().getMaxIDResource( MessageLineRTF.STATUS_NAME_IO_ID )) };
		    ErrorInfo errorInfo = new ErrorInfo(wd.getHardware(), "dialog.parameter.message.ioNameNotAvailable", parameters, wd.getHardware());
		    LogoError logoError = new LogoError(Application.getInstance().getApplicationSurface(), errorInfo.getMessage());
		    logoError.display();
			result = true;
		} 
		return result;
	}
	
	/**
	 * Counts I/O name map keys over all lines for charset IDs 0 and 1 of message blocks only.
	 * Other figures and null RTF data add 0. A name used on several lines is counted once per
	 * line.
	 */
	private int getIoStatusNamesCountOfUndoBlocks( final Vector<Figure> figures ) {
		int totalCount = 0;
		int countInParam = 0;
		for( final Figure figure : figures ) {			
			if( ! (figure instanceof BlockFigure) ) continue;
			Block block = ((BlockFigure)figure).getBlock();
			if( ! (block instanceof MessageBlock) ) continue;
			MessageParameter param = (MessageParameter)block.getParameter();
			for( int charsetID = 0; charsetID < 2; charsetID++ ) {
				if( param.getMessageRTF(charsetID) != null ) {
					MessageLineRTF[] lines = param.getMessageRTF(charsetID).getMessageLineRTF();				
					// Reset per charset so each charset adds only its own lines to the total.
					countInParam = 0;	
					for( int y=0;y<lines.length;y++ )  countInParam += lines[y].getIONameMap().keySet().size();
					totalCount += countInParam;
				}
			}
		}
		return totalCount;
	}
	
}
