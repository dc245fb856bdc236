/*
 * Composite undoable move of a selection whose selection and vector must be set first; otherwise
 * prepareAction returns false. prepareAction builds one MoveFigureAction child per figure in x
 * order and then runs the composite's own preparation. In the UDF editor, mini block figures move
 * only vertically unless the edit UDF figure is selected too. Moving the edit UDF figure adds a
 * child for every unselected figure except edit UDF figures and the comment text.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.util.SortedXDirectionEnumerator;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoComfortUDF;
import DE.allevel.ad.udf.LogoDrawingUDF;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.AbstractAction;

public class MoveFiguresAction extends CompositeUndoableAction {
  protected Dimension moveAmount;
  protected Vector selectedFigures;

  public MoveFiguresAction() {
    putValue(AbstractAction.NAME, "Marked to back");
    putValue("textKey", "edit.marktoback");
    putValue(AbstractAction.SMALL_ICON, getPlaceholder());
    putValue("ShortDescription", Language.getStringNoTilde("pdraw.standard.move", "Move"));
  }

  public boolean prepareAction() {
    MoveFigureAction moveFigureAction;
    Dimension figureMove;
    FigureEnumeration figures;
   if ((selectedFigures != null) && (moveAmount != null)) {
      // Children from an earlier preparation are dropped so that preparing again does not add
      // duplicate moves.
      children.removeAllElements();
      moveFigureAction = null;
      // The direction flag is true only for a move to the right; width 10 gives true, while 0 or
      // -10 gives false.
      figures = new SortedXDirectionEnumerator(prepareSelection(selectedFigures), moveAmount.width > 0);
      DrawingView view = ((LogoComfort)getOwner()).view();
      while (figures.hasMoreElements()) {
        // isAlign is false, so each block figure child runs its own overlap check in doIt.
        moveFigureAction = new MoveFigureAction(false);
        moveFigureAction.setOwner(getOwner());
        moveFigureAction.setFigure((Figure) figures.nextElement());
        // Every child shares the same moveAmount Dimension unless it is replaced below.
        figureMove = moveAmount;
        if(getOwner() instanceof LogoComfortUDF) {
        //unless the editUDFFigure is selected, mini block figures can only be moved vertically
        if(!view.selectionContainsFigure(((LogoDrawingUDF)(LogoDrawingUDF)view.drawing()).getEditUDFFigure())) {
        if(moveFigureAction.figure instanceof EditUDFFigure.MiniBlockFigure) {
          // Example: a move of (15,20) becomes (0,20) for a mini block figure while the edit UDF
          // figure is not selected.
          figureMove = new Dimension(0, moveAmount.height);
        }
      
        }
        }
        moveFigureAction.setMoveVector(figureMove);
        moveFigureAction.prepareAction();
        children.add(moveFigureAction);
        //moving the editUDFFigure moves all other figures except the comment text as well
        if(getOwner() instanceof LogoComfortUDF) {
          // When the edit UDF figure moves, every other unselected figure except EditUDFFigures and the
          // comment text gets its own child with the same vector.
          if(moveFigureAction.figure instanceof EditUDFFigure) {
            Vector<Figure> fFigures = ((LogoDrawingUDF)(LogoDrawingUDF)view.drawing()).getFigures();
     	       for(int i = 0;i<fFigures.size();i++) {
     	         if(!(fFigures.get(i) instanceof EditUDFFigure) && !view.selectionContainsFigure(fFigures.get(i))) {
     	           if(fFigures.get(i) != ((LogoDrawingUDF)(LogoDrawingUDF)view.drawing()).getUDFCommentTextFigure()) {
     	             moveFigureAction = new MoveFigureAction(false);
     	             moveFigureAction.setOwner(getOwner());
     	             moveFigureAction.setFigure(fFigures.get(i));
     	             // These children get the unmodified moveAmount, so mini block figures carried
     	             // along by the edit UDF figure also move horizontally.
     	             moveFigureAction.setMoveVector(moveAmount);
     	             moveFigureAction.prepareAction();
     	             children.add(moveFigureAction);
     	         }
     	         }
     	       }
          }
         }
      }
      // The composite's own preparation runs only after every child has been built and prepared.
      return super.prepareAction();
    }
    // Reached when the selection or the move vector was never set.
    return false;
  }

 

  public void setMoveVector(Dimension moveVector) {
    moveAmount = moveVector;
  }

  public void setSelectedFigures(Vector selectedFigures) {
    this.selectedFigures = selectedFigures;
  }
}
