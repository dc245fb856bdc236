/*
 * Constraint for a cut-connection figure that adds the figure to the drawing or removes it, moves
 * it, and finds its linked connection line.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import java.awt.Dimension;
import java.util.Iterator;

public class CutConnectionFigureConstraint extends FigureConstraint {
	
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;
	
	public CutConnectionFigureConstraint()
	{
	}
	
	public CutConnectionFigureConstraint(Figure f) {
		super(f);
	}
	
	public void doDelete() {
		// Unlike the other constraints here, it does not call the inherited doDelete.
		if (getDrawing() != null)
		getDrawing().remove(figure);
	}
	public void doInsert(Drawing drawing) {
		super.doInsert(drawing);
		drawing.add(figure);
	}

	public void doMove(Dimension movementVector) {
		figure.moveBy(movementVector.width, movementVector.height);
	}

	public ConnectionLineConstraint getConnectionLineConstraint() {

		// Returns the first linked connection-line constraint, or null when none is linked.
		Iterator i = linkedObjects.iterator();
		FigureConstraint fc = null;
		while (i.hasNext()) {
			fc = (FigureConstraint) i.next();
			if (fc instanceof ConnectionLineConstraint)
				return (ConnectionLineConstraint) fc;
		}

		return null;
	}

	public void undoDelete() {
		if (!deleted)
			return;
		insert(getDrawing());
		super.undoDelete();

	}

}
