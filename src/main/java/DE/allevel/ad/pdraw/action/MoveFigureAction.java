/*
 * Moves one figure by a stored offset as an undoable step. undoIt moves it by the negated offset.
 * Both directions ask the UDF edit figure to refineLocation when a mini block moves inside a UDF
 * editing view. Callers set the figure and the vector before doIt runs.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;

import java.awt.Dimension;

import javax.swing.Action;

/**
 * Move one figure by some distance.
 *
 * @see MoveFiguresAction
 */
public class MoveFigureAction extends UndoableAction {
	
	protected Dimension moveVector;
	protected Figure figure;
	/**
	 * No method here reads or writes zoom.
	 */
	protected int zoom;

	
	public MoveFigureAction() {
		super();
		putValue(Action.NAME, "Marked to back");
        putValue("textKey", "edit.marktoback");
        putValue(Action.SMALL_ICON, this.getPlaceholder());
        putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("pdraw.standard.move", "Move"));
	}

	public boolean doIt() {
		LogoDrawingView view = ((LogoComfort) getOwner()).view();
		
		// For moveVector (10, -5), doIt shifts the figure by (10, -5) and undoIt by (-10, 5).
		figure.getConstraint().move(moveVector);
		// if the figure is a miniblockfigure, inform the drawing to fix the lines
		if (view instanceof LogoDrawingViewUDF && figure instanceof EditUDFFigure.MiniBlockFigure)
			((LogoDrawingUDF) view.drawing()).getEditUDFFigure().refineLocation();		
		return true;
	}
	
	/**
	 * No checks are made here, so the action is always ready to run once the figure and vector are
	 * set.
	 */
	public boolean prepareAction() {
		return true;
	}

	
	public void setFigure(Figure f) {
		figure = f;
	}
	/**
	 * Keeps the given Dimension object itself, so changing it later also changes what doIt and
	 * undoIt move by.
	 */
	public void setMoveVector(Dimension m) {
		moveVector = m;		
	}

	public void undoIt() {
		LogoDrawingView view = ((LogoComfort) getOwner()).view();
		figure.getConstraint().move(new Dimension(-moveVector.width, -moveVector.height));
		// if the figure is a miniblockfigure, inform the drawing to fix the lines
		if (view instanceof LogoDrawingViewUDF && figure instanceof EditUDFFigure.MiniBlockFigure)
			((LogoDrawingUDF) view.drawing()).getEditUDFFigure().refineLocation();
	}

}
