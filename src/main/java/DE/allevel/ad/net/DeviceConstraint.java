/*
 * Ties one figure's presence in the drawing to the base constraint's insert, delete and undo
 * steps, and moves that figure by a given vector.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.pdraw.figures.constraints.MultiHeadConstraint;

import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class DeviceConstraint extends MultiHeadConstraint {
	private static final long serialVersionUID = -3915004737848194530L;

	public DeviceConstraint() {
		super();
	}

	public DeviceConstraint(Figure figure) {
		super(figure);
	}

	@Override
	public void doDelete() {
		super.doDelete();
		// The figure is removed after the base delete and added after the base insert, so it
		// follows the constraint into and out of the drawing.
		getDrawing().remove(figure);
	}

	@Override
	public void doInsert(Drawing drawing) {
		super.doInsert(drawing);
		drawing.add(figure);
	}

	public void doMove(Dimension moveVector) {
		figure.moveBy(moveVector.width, moveVector.height);
	}

	@Override
	public void getFigures(Vector figures) {
		figures.add(getFigure());
	}

	@Override
	public void undoDelete() {
		// Only an actual deletion is undone; otherwise the figure would be inserted a second time.
		if(!deleted) {
			return;
		}
		super.undoDelete();
		insert(getDrawing());
	}
	
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Writes only the default serialized fields.
		oos.defaultWriteObject();
	}

}
