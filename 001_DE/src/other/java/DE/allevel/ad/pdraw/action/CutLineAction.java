/*
 * Replaces a selected connection with a cut version of it, with undo. prepareAction takes the
 * first selected figure from the owner's view. If it is a FixedElbowConnection, it stores it and
 * asks an AdvancedConnectionSplitter for the replacement CuttedConnectionConstraint; nothing in
 * the drawing changes yet. doIt then removes the original's constraint and inserts the cut one.
 * undoIt reverses both steps in mirror order. Both fields must be filled, by prepareAction or the
 * setters, before doIt or undoIt runs.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.standard.AdvancedConnectionSplitter;
import DE.allevel.ad.pdraw.standard.ConnectionSplitter;

import javax.swing.Action;

public class CutLineAction extends UndoableAction {

  protected int LABEL_RIGHT = 1;

  protected int LABEL_LEFT = -1;

  /**
   * Holds the connection being cut. doIt deletes its constraint and undoIt restores it with
   * undoDelete, so it must stay the same object between the two calls.
   */
  public FixedElbowConnection originalConnection;

  public CuttedConnectionConstraint cuttedConnectionConstraint;

  protected DrawingView view;

  public CutLineAction() {
    // name is used if action appears in a menu
    putValue(Action.NAME, "edit.cutLine");
    putValue("textKey", "edit.cutLine");
    putValue(Action.SHORT_DESCRIPTION,
        Language.getStringNoTilde("edit.cutLine", "edit.cutLine"));
  }

  /**
   * Performs the action.
   */
  public boolean doIt() {
    // The selection still holds the connection that is about to be removed, so it is cleared
    // first.
    getDrawingView().clearSelection();

    // the original connection is deleted before the cut connection is
    // inserted into the drawing
    this.originalConnection.getConstraint().delete();
    this.cuttedConnectionConstraint.insert(getDrawingView().drawing());

    super.doIt();
    return true;
  }

  public CuttedConnectionConstraint getCuttedConnectionConstraint() {
    return this.cuttedConnectionConstraint;
  }

  public FixedElbowConnection getOriginalConnection() {
    return this.originalConnection;
  }

  /**
   * Calculates the elements which have to be cutted from the drawing.
   */
  public boolean prepareAction() {
    this.view = ((LogoComfort) getOwner()).view();
    // Only the first selected figure is looked at, so the selection must not be empty.
    Figure selectedFigure = (Figure) this.view.selection().elementAt(0);
    ConnectionSplitter splitter = new AdvancedConnectionSplitter();
    if (selectedFigure instanceof FixedElbowConnection) {
      this.originalConnection = (FixedElbowConnection) selectedFigure;
      // A connection whose out-connector belongs to a figure named "LeftPowerRail" is refused. The
      // selection is cleared and false is returned, so no cut is prepared.
      if (((ConnectionConstraint) this.originalConnection.getConstraint())
          .getOutBlockConnector().getOwner().getName().equals("LeftPowerRail")) {
        view.clearSelection();
        return false;
      }
      // The splitter only computes the replacement here; the drawing is changed later, in doIt.
      this.cuttedConnectionConstraint = splitter.splittConnection(this.originalConnection,
          this.view);
      return true;
    }

    // Any selected figure that is not a FixedElbowConnection leaves both fields untouched and
    // gives false.
    return false;
  }

  public void setCuttedConnectionConstraint(CuttedConnectionConstraint newConnectionConstraint) {
    this.cuttedConnectionConstraint = newConnectionConstraint;
  }

  public void setOriginalConnection(FixedElbowConnection newConnection) {
    this.originalConnection = newConnection;
  }

  public void undoIt() {
    // The cut constraint is removed before the original is restored, which undoes doIt's
    // delete-then-insert in reverse order; checkDamage then refreshes the view.
    this.cuttedConnectionConstraint.delete();
    this.originalConnection.getConstraint().undoDelete();
    getDrawingView().checkDamage();
  }
}
