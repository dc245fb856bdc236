/*
 * Constraint for a connection line between two block connectors. As the line's endpoint
 * constraints are linked, it records the input connector and the output connector, with a left
 * power rail counting as an output. Inserting links both endpoints, joins the connectors in the
 * model and adds the figure; deleting removes the figure and disconnects them. Deleting any linked
 * neighbour deletes the line, while moving one only marks the line for rerouting.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.pdraw.figures.BlockConnectorOwner;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;

import java.awt.Dimension;

public class ConnectionLineConstraint extends FigureConstraint implements
		ConnectionConstraint {
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

	protected InBlockConnector inBlockConnector;

	public OutBlockConnector outBlockConnector;

	public ConnectionLineConstraint() {

	}

	public ConnectionLineConstraint(Figure f) {
		super(f);
	}

	protected void addLink(FigureConstraint constraint) {
		super.addLink(constraint);

		if (constraint instanceof InConnectorConstraint) {
			inBlockConnector = (InBlockConnector) ((InputIfcFigure) constraint
					.getFigure()).getBlockConnector();
		}
		if (constraint instanceof OutConnectorConstraint) {
			outBlockConnector = (OutBlockConnector) ((OutputIfcFigure) constraint
					.getFigure()).getBlockConnector();
		}
		// A left power rail supplies the output side; a rail constraint without a figure leaves
		// the field unchanged.
		if (constraint instanceof LeftPowerRailConstraint) {
			Figure figure = constraint.getFigure();
			if (figure != null)
				outBlockConnector = (OutBlockConnector) ((BlockConnectorOwner) figure)
						.getBlockConnector();

		}
	}

	public void connectInModel() {
		// Does nothing until both ends are known, for example while only the input side has been
		// linked.
		if (inBlockConnector != null && outBlockConnector != null) {
			inBlockConnector.connect(outBlockConnector);
		}
			
	}

	public void disconnectInModel() {
		// The output connector is passed even when it is null.
		if (inBlockConnector != null)
			inBlockConnector.disconnect(outBlockConnector);

	}
	public void doDelete() {
		super.doDelete();
		if (getDrawing() != null)
			getDrawing().remove(figure);
		disconnectInModel();
	}

	public void doInsert(Drawing drawing) {
		super.doInsert(drawing);
		// Endpoint links are set up before connectInModel, which only acts once both connector
		// fields are filled.
		linkConstraints();
		connectInModel();
		drawing.add(figure);
		((ConnectionFigure)figure).updateConnection();
	}

	public void doMove(Dimension movementVector) {
		figure.moveBy(movementVector.width, movementVector.height);
	}

	public InBlockConnector getInBlockConnector() {
		return inBlockConnector;
	}

	public OutBlockConnector getOutBlockConnector() {
		return outBlockConnector;
	}

	public void linkConstraints() {

		// Connect the constraint of the end-figure:
		addBidirectionalLink(((FixedElbowConnection) figure).endFigure()
			.getConstraint());
		
		// Connect the constraint of the start-figure:
		addBidirectionalLink(((FixedElbowConnection) figure).startFigure().getConstraint());

	}

	public void linkedObjectDeleted(FigureConstraint newFigureConstraint) {
		super.linkedObjectDeleted(newFigureConstraint);
		// A line cannot outlive either end, so any linked deletion deletes it as well.
		delete();
	}

	public void linkedObjectMoved(FigureConstraint fc, Dimension newPosition) {
		((FixedElbowConnection) figure).setNeedsUpdate(true);
	}

	public void undoDelete() {
		if (!deleted)
			return;
		// Reinserted into the drawing before the inherited undo and the neighbour notification
		// run.
		insert(getDrawing());

		super.undoDelete();
		informNeighboursFromRestore();
	}

}
