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

import javax.swing.Action;

/**
 * The composite Undoable action to move several figures in one step
 * This Action is only a container for several {@link MoveFigureAction}s
 *
 */
public class MoveFiguresAction extends CompositeUndoableAction {

	/**
	 * Both must be set; otherwise prepareAction returns false and builds no children.
	 */
	protected Vector selectedFigures;
	protected Dimension moveAmount;
	
	public MoveFiguresAction() {
		super();
		putValue(Action.NAME, "Marked to back");
        putValue("textKey", "edit.marktoback");
        putValue(Action.SMALL_ICON, this.getPlaceholder());
        putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("pdraw.standard.move", "Move"));
	}


	public boolean prepareAction() {
		if (selectedFigures != null && moveAmount != null) {
			// add one action for each figure
			children.removeAllElements();
			
			MoveFigureAction mfa = null;
			// Figures are visited in x order, with the direction set by whether the move goes
			// right (width > 0).
			FigureEnumeration figures = new SortedXDirectionEnumerator(prepareSelection(selectedFigures), (moveAmount.width > 0));
			DrawingView view = ((LogoComfort) getOwner()).view();
            while (figures.hasMoreElements()) {
                mfa = new MoveFigureAction();
				mfa.setOwner(getOwner());
                mfa.setFigure((Figure)figures.nextElement());
                // When the edit UDF figure is not selected, a mini block moves only vertically.
                Dimension figureMove = moveAmount;
                if (getOwner() instanceof LogoComfortUDF) {
                    if (!view.selectionContainsFigure(((LogoDrawingUDF)view.drawing()).getEditUDFFigure())) {
                        if (mfa.figure instanceof EditUDFFigure.MiniBlockFigure)
                            figureMove = new Dimension(0, moveAmount.height);
                    }
                }
                mfa.setMoveVector(figureMove);
                mfa.prepareAction();
                children.add(mfa);
                // Moving the edit UDF figure adds a move for every other unselected drawing figure
                // except EditUDFFigures and the UDF comment text figure, so they shift by the same
                // amount.
                if (getOwner() instanceof LogoComfortUDF && mfa.figure instanceof EditUDFFigure) {
                    Vector<Figure> fFigures = ((LogoDrawingUDF)view.drawing()).getFigures();
                    for (int i = 0; i < fFigures.size(); i++) {
                        if (!(fFigures.get(i) instanceof EditUDFFigure) && !view.selectionContainsFigure(fFigures.get(i))
                                && fFigures.get(i) != ((LogoDrawingUDF)view.drawing()).getUDFCommentTextFigure()) {
                            mfa = new MoveFigureAction();
                            mfa.setOwner(getOwner());
                            mfa.setFigure(fFigures.get(i));
                            mfa.setMoveVector(moveAmount);
                            mfa.prepareAction();
                            children.add(mfa);
                        }
                    }
                }
            }
			// The base prepare runs over the children just built, and its result is returned.
			return super.prepareAction();
		}
		return false;
	}
	
	public void setMoveVector(Dimension moveVector) {
		moveAmount = moveVector;
	}
	
	public void setSelectedFigures(Vector v) {
		selectedFigures = v;
	}
	
}
