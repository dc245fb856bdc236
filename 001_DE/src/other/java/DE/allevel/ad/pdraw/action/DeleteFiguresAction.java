package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;

/**
 * Deletes a collection of figures from the model. Creates a sub DeleteFigure
 * action for each figure and keeps the undo information in the own subActions.
 * <br>
 * The subActions are created by iterating the collection of selected figures.
 * For each such figure the "topLevelConstraint" is detected and deleted once.
 * <br>
 * Doing, undo and redoing the action is all delegated to each DeleteFigure
 * sub action.
 */
public class DeleteFiguresAction extends CompositeUndoableAction {

  protected Point moveAmount;

  protected java.util.Vector selectedFigures;

  /**
   * Constructor for DeleteFiguresAction.
   */
  public DeleteFiguresAction() {
    putValue(Action.NAME, "L\366schen");
    putValue("textKey", "edit.delete");
    putValue(Action.SMALL_ICON, Global.getIcon("Delete.gif"));
    putValue(Action.SHORT_DESCRIPTION,
        Language.getStringNoTilde("edit.delete", "delete"));
    this.disabledContextVector = new Vector(1);
    this.disabledContextVector.add(SimulationTool.class);
  }

  /**
   * Performs the action.
   */
  public boolean doIt() {
	LogoComfort editor = ((LogoComfort)getOwner());
    // Clearing the selection first keeps it from holding figures that the sub actions delete.
    editor.view().clearSelection();

    // If any sub action fails, message line references are not verified.
    if (!super.doIt()) {
      return false;
    }
    ((LogoDrawing) editor.drawing()).getWiringDiagram()
        .verifyMessageLineParameterReferences();
    return true;
  }

  /**
   * Creates a DeleteFigure sub action for each top level constraint of the
   * selected figures.
   */
  public boolean prepareAction() {
    // Children are rebuilt on every prepare, so a repeated prepare never keeps sub actions from an
    // earlier selection.
    this.children.removeAllElements();
    LogoComfort editor = ((LogoComfort) getOwner());
    DrawingView view = editor.view();
    LogoDrawing drawing = (LogoDrawing) view.drawing();
    drawing.getWiringDiagram();
    // A shallow copy, so clearing the live selection in doIt does not empty this list.
    this.selectedFigures = (java.util.Vector) view.selection().clone();
    java.util.List constraintsToDelete = getConstraintsToDelete(
        this.selectedFigures, drawing);
    Iterator i = constraintsToDelete.iterator();
    while (i.hasNext()) {
      DeleteFigureAction deleteFigureAction = new DeleteFigureAction();
      deleteFigureAction.setOwner(this.getOwner());
      deleteFigureAction.setConstraint((FigureConstraint) i.next());
      children.add(deleteFigureAction);
    }

    return true;
  }

  /**
   * Returns each top level constraint once, in order of first appearance. For example, figures a,
   * b and c, where a and c share constraint A and b has B, give [A, B]. Every selected figure must
   * have a constraint.
   */
  public java.util.List getConstraintsToDelete(java.util.Vector selectedFigures,
      Drawing drawing) {
    java.util.List constraints = new ArrayList(30);
    Figure theFigure;
    Iterator i = selectedFigures.iterator();
    FigureConstraint fc = null;
    while (i.hasNext()) {
      theFigure = (Figure) i.next();
      fc = theFigure.getConstraint().getTopLevelConstraint();
      // contains uses equals, so equal constraints also collapse into one entry.
      if (!constraints.contains(fc)) {
        constraints.add(fc);
      }
    }
    return constraints;
  }

  /**
   * Undoes the action.
   */
  public void undoIt() {
    super.undoIt();
    LogoDrawing drawing = (LogoDrawing) ((LogoComfort) getOwner()).drawing();
    // Connections are refreshed only after all sub actions have restored their figures.
    drawing.updateConnections();
  }
}
