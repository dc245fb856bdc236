/*
 * Reconnects one connection figure to a new pair of connectors and can put back the original pair.
 * Before doIt, the caller must set the figure and all four connectors through the setters, because
 * undoIt reconnects to the original connectors. Both directions follow one order: detach the
 * figure's top-level ConnectionConstraint from the model, swap the connectors, recompute the
 * figure, then reattach the constraint and ask the owner's view to repaint damaged areas.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint;

/**
 * This class connects a connectionFigure with startConnector and endConnector.
 */
public class ChangeConnectionAction extends UndoableAction {

	protected ConnectionFigure connectionFigure;
	protected Connector startConnector;
	protected Connector endConnector;
	protected Connector originalStartConnector;
	protected Connector originalEndConnector;
	
	
	
	public ChangeConnectionAction() {
		
		putValue(NAME, "connection changed");
		
		putValue("textKey", "pdraw.standard.changeConnection");
		putValue("ShortDescription",Language.getStringNoTilde( "pdraw.standard.changeConnection", "changeConnection"));

	}

	public boolean doIt() {
		// Each end is detached only if it is currently connected, so a figure with a loose end can
		// still be rewired.
		if (connectionFigure.start() != null){
			connectionFigure.disconnectStart();
		}
		if (connectionFigure.end() != null){
			connectionFigure.disconnectEnd();
		}
		((ConnectionConstraint)connectionFigure.getConstraint().getTopLevelConstraint()).disconnectInModel();
		connectionFigure.connectStart(startConnector);
		connectionFigure.connectEnd(endConnector);
		connectionFigure.updateConnection();
		((ConnectionConstraint)connectionFigure.getConstraint().getTopLevelConstraint()).connectInModel();
		((LogoComfort)getOwner()).view().checkDamage();
		super.doIt();
		// This compares references, so the result is true when at least one end differs from its
		// original. For example, the same start with a new end gives true, while identical ends
		// give false.
		return 	startConnector != originalStartConnector
					|| endConnector != originalEndConnector;
	}

	public void setConnectionFigure(ConnectionFigure connectionFigure) {
		this.connectionFigure = connectionFigure;
	}

	public void setEndConnector(Connector newEndConnector) {
		endConnector = newEndConnector;
	}
	
	public void setOriginalEndConnector(Connector newOriginalEndConnector) {
		originalEndConnector = newOriginalEndConnector;
	}
	
	public void setOriginalStartConnector(Connector newOriginalStartConnector) {
		originalStartConnector = newOriginalStartConnector;
	}
	
	public void setStartConnector(Connector newStartConnector) {
		startConnector = newStartConnector;
	}

	public void undoIt(){
		((ConnectionConstraint)connectionFigure.getConstraint().getTopLevelConstraint()).disconnectInModel();
		connectionFigure.disconnectStart();
		connectionFigure.disconnectEnd();
		connectionFigure.connectStart(originalStartConnector);
		connectionFigure.connectEnd(originalEndConnector);
		connectionFigure.updateConnection();
		((ConnectionConstraint)connectionFigure.getConstraint().getTopLevelConstraint()).connectInModel();
		((LogoComfort)getOwner()).view().checkDamage();
	}

}
