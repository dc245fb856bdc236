/*
 * Deletes one FigureConstraint, given through setConstraint, and restores it on undo. doIt calls
 * delete on the constraint, runs the base class's doIt, and plays a sound when Global.fun is set.
 * undoIt calls undoDelete on the same constraint, so the constraint must be set before either
 * method is called. DeleteFiguresAction builds one such action for each distinct top-level
 * constraint of a selection.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Timer;

/**
 * Deletes the figure constraint set on this action.
 */
public class DeleteFigureAction extends UndoableAction {

  /**
   * Must be set before doIt or undoIt, since both dereference it without a check.
   */
  protected FigureConstraint constraint;

  private Timer fTimer;

  /**
   * Constructor for DeleteFigureAction.
   */
  public DeleteFigureAction() {
    putValue(Action.NAME, "L\366schen");
    putValue("textKey", "edit.delete");
    putValue(Action.SMALL_ICON, Global.getIcon("Delete.gif"));
    putValue(Action.SHORT_DESCRIPTION,
        Language.getStringNoTilde("edit.delete", "delete"));
    // Two tool classes, SimulationTool and OnlineTestTool, are listed as contexts for this action;
    // the Vector grows past its initial capacity of one to hold both.
    this.disabledContextVector = new Vector(1);
    this.disabledContextVector.add(SimulationTool.class);
    this.disabledContextVector.add(OnlineTestTool.class);
  }

  /**
   * Performs the action.
   */
  public boolean doIt() {
    this.constraint.delete();
    super.doIt();

    // The sound plays only after the constraint has been deleted and the base class's doIt has
    // run.
    if (Global.fun) {
      SoundProxy.getInstance().getClip("Delete.au").play();
    }
    return true;
  }

  /**
   * Sets the constraint.
   * 
   * @param constraint
   *          The constraint to set
   */
  public void setConstraint(FigureConstraint constraint) {
    this.constraint = constraint;
  }

  /**
   * Undoes the action.
   */
  public void undoIt() {
    ((LogoComfort) getOwner()).view();
    this.constraint.undoDelete();
  }

  /**
   * Creates the 200 ms timer once, with this action as its listener, and starts it only if it is
   * not already running, so repeated calls do not restart it.
   */
  private void runAnimation() {
    if (fTimer == null) {
      fTimer = new Timer(200, this);
    }

    if (!(fTimer.isRunning())) {
      fTimer.start();
    }
  }

  public void actionPerformed(ActionEvent e) {
  }
}
