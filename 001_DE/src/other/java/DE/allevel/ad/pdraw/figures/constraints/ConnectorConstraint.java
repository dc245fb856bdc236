/*
 * Constraint for a connector figure that follows its block-side neighbours but ignores its
 * connection lines. A deleted neighbour deletes it, a moved one passes the movement on, and a
 * restored one restores it, unless that neighbour is a connection line. Only the figure is read
 * and written.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ConnectorConstraint extends FigureConstraint {
	
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;
	
	public ConnectorConstraint()
	{
	}
	
	public ConnectorConstraint(Figure f) {
		super(f);
	}

	public Collection getConnectionLineConstraints() {

		// Returns a new list of the linked connection-line constraints, empty when there are none.
		Collection connectionLineConstraints = new ArrayList();
		Iterator i = linkedObjects.iterator();
		FigureConstraint fc = null;
		while (i.hasNext()) {
			fc = (FigureConstraint) i.next();
			if (fc instanceof ConnectionLineConstraint)
				connectionLineConstraints.add(fc);
		}

		return connectionLineConstraints;
	}

	public void linkedObjectDeleted(FigureConstraint newFigureConstraint) {
		super.linkedObjectDeleted(newFigureConstraint);

		// Lines hang off connectors, so deleting a line must not delete the connector.
		if (newFigureConstraint instanceof ConnectionLineConstraint)
			return;

		delete();
	}

	public void linkedObjectMoved(FigureConstraint newFigureConstraint,
			Dimension movementVector) {

		if (newFigureConstraint instanceof ConnectionLineConstraint)
			return;

		// Hands the movement on to the neighbours.
		informNeighboursFromMove(movementVector);
	}
	
	public void linkedObjectRestored(FigureConstraint newFigureConstraint) {
		super.linkedObjectRestored(newFigureConstraint);
		if (newFigureConstraint instanceof ConnectionLineConstraint)
			return;

		undoDelete();

	}
	
	public void read(StorableInput storableInput) throws IOException {
			figure = (Figure) storableInput.readStorable();
		}
	
	public void undoDelete() {
		if (!deleted)
			return;

	
		super.undoDelete();
		
		informNeighboursFromRestore();
	}
	
	public void write(StorableOutput storableOutput) {
			storableOutput.writeStorable(figure);
		}
		
}
