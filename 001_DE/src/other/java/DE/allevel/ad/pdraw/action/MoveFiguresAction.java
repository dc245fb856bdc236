/*
 * Moves a set of figures by one shared offset as a single undoable step. Callers set the offset
 * and the figure list first. prepareAction then rebuilds the child list with one MoveFigureAction
 * per figure, each given the same owner and offset, before handing off to the composite's own
 * preparation.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.util.SortedXDirectionEnumerator;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.Action;

/**
 * Undoable Action which moves the selected figures.
 */
public class MoveFiguresAction extends CompositeUndoableAction {
  protected Dimension moveAmount;
  protected Vector selectedFigures;
  
  public MoveFiguresAction() {
    super();
    putValue("Name", "Marked to back");
    putValue("textKey", "edit.marktoback");
    putValue(Action.SMALL_ICON, getPlaceholder());
    putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("pdraw.standard.move", "Move"));
  }

  /**
   * Builds one MoveFigureAction per selected figure, ordered along the x direction
   * of the move.
   */
  public boolean prepareAction() {
    if (selectedFigures != null && moveAmount != null) {
      // Children are cleared first so that calling prepareAction again replaces the earlier
      // per-figure moves instead of adding duplicates.
      children.removeAllElements();
      MoveFigureAction mfa = null;

      // The direction flag is true only for a positive horizontal offset: a width of 5 gives true,
      // while 0 or -3 gives false.
      FigureEnumeration figures = new SortedXDirectionEnumerator(prepareSelection(selectedFigures), moveAmount.width > 0);
      while (figures.hasMoreElements()) {
        mfa = new MoveFigureAction();
        mfa.setOwner(getOwner());
        mfa.setFigure((Figure)figures.nextElement());
        mfa.setMoveVector(moveAmount);
        mfa.prepareAction();
        children.add(mfa);
      }

      return super.prepareAction();
    }
    // Nothing is built when either setter has not supplied a value.
    return false;
  }
  
  public void setMoveVector(Dimension newVector) {
    moveAmount = newVector;
  }
  
  public void setSelectedFigures(Vector figures) {
    selectedFigures = figures;
  }
}
