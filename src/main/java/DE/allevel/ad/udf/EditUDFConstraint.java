package DE.allevel.ad.udf;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.pdraw.figures.constraints.MultiHeadConstraint;

import java.awt.Dimension;

/**
 * Constraint of the UDF edit figure: moves the figure, deleting does nothing.
 */
public class EditUDFConstraint extends MultiHeadConstraint {

	public EditUDFConstraint() {
	}

	/**
	 * @param figure
	 */
	public EditUDFConstraint(Figure figure) {
		super(figure);
	}

	/**
	 * Moves the edit figure by the full delta. The figure's own moveBy then lays out its children
	 * again.
	 */
	@Override
	public void doMove(Dimension delta) {
		this.figure.moveBy(delta.width, delta.height);
	}

	/**
	 * Deleting does nothing here, so undoDelete has nothing to restore.
	 */
	@Override
	public void doDelete() {
	}

	@Override
	public void undoDelete() {
	}
}
