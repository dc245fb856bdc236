package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint;
import DE.allevel.ad.pdraw.standard.FigureTool;

import javax.swing.Action;

/**
 * Realizes a connection change of connection figures.
 */
public class ChangeConnectionAction
	extends UndoableAction {

	/**
	 * The connection figure that changes.
	 */
	protected ConnectionFigure connectionFigure;

	/**
	 * The new start and end connectors and the ones that were connected before.
	 */
	protected Connector startConnector, endConnector, originalStartConnector, originalEndConnector;

	/**
	 * creates an ChangeConnectionAction
	 */
	public ChangeConnectionAction() {
		super();
		putValue(Action.NAME, "connection changed");
		putValue("textKey", "pdraw.standard.changeConnection");
		putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde(
				"pdraw.standard.changeConnection", "changeConnection"));
	}

	/**
	 * performs the connection of a connection figure to a new connector
	 */
	@Override
	public boolean doIt() {
		// disconnect start and end connector if necessary
		if (this.connectionFigure.start() != null)
			this.connectionFigure.disconnectStart();
		// Like the start, the end is disconnected only if it is attached.
		if (this.connectionFigure.end() != null)
			this.connectionFigure.disconnectEnd();
		
		((ConnectionConstraint)connectionFigure.getConstraint().getTopLevelConstraint()).disconnectInModel();

		// connect to figures
		this.connectionFigure.connectStart(this.startConnector);
		// Figure connections are made before updateConnection and before the model is reconnected.
		// The model is disconnected before this and connected again only afterwards.
		this.connectionFigure.connectEnd(this.endConnector);
		
		// update connection
		this.connectionFigure.updateConnection();
		
		// VirtualElbowConnection is a FixedElbowConnection too, but it is excluded from the
		// parameter connection update.
		if (connectionFigure instanceof FixedElbowConnection && !(connectionFigure instanceof VirtualElbowConnection))
		{
		   FigureTool.updateParameterConnection((FixedElbowConnection) connectionFigure);
		}
		((ConnectionConstraint)connectionFigure.getConstraint().getTopLevelConstraint()).connectInModel();
		

		((LogoComfort) getOwner()).view().checkDamage();

		// Returns true only if one of the connectors differs by identity from the original. With
		// the same connectors the reconnect still runs, but false is returned.
		return startConnector != originalStartConnector || endConnector != originalEndConnector;
	}

	/**
	 * Set the connection figure to change.
	 */
	public void setConnectionFigure(ConnectionFigure newConnectionFigure) {
		this.connectionFigure = newConnectionFigure;
	}

	/**
	 * Sets the End Connector to connect to
	 */
	public void setEndConnector(Connector newEndConnector) {
		this.endConnector = newEndConnector;
	}

	/**
	 * Sets the original End Connector
	 */
	public void setOriginalEndConnector(Connector newOriginalEndConnector) {
		this.originalEndConnector = newOriginalEndConnector;
	}

	/**
	 * Sets the original Start Connector
	 */
	public void setOriginalStartConnector(Connector newOriginalStartConnector) {
		this.originalStartConnector = newOriginalStartConnector;
	}

	/**
	 * Sets the Start Connector to connect to
	 */
	public void setStartConnector(Connector newStartConnector) {
		this.startConnector = newStartConnector;
	}

	/**
	 * reconnects the connection figure to the original connectors
	 */
	@Override
	public void undoIt() {
		((ConnectionConstraint)connectionFigure.getConstraint().getTopLevelConstraint()).disconnectInModel();
		
		// Undo disconnects both ends unconditionally. The model side is disconnected first, as in
		// doIt.
		this.connectionFigure.disconnectStart();
		this.connectionFigure.disconnectEnd();

		// The original connectors must have been set before undo, or the figure is reconnected to
		// whatever these fields hold.
		this.connectionFigure.connectStart(this.originalStartConnector);
		this.connectionFigure.connectEnd(this.originalEndConnector);
		
		// The model is connected again only after the figure geometry has been updated, in the
		// same order as doIt.
		this.connectionFigure.updateConnection();
		((ConnectionConstraint)connectionFigure.getConstraint().getTopLevelConstraint()).connectInModel();

		((LogoComfort) getOwner()).view().checkDamage();
	}
}
