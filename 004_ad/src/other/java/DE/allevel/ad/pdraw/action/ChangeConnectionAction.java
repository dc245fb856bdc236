/*
 * Undoable reconnection of a connection figure. Callers set the figure, the new start and end
 * connectors and the original ones before doIt runs. doIt detaches the figure, removes its wire
 * from the model through the top-level ConnectionConstraint, attaches the new connectors, and only
 * then puts the wire back, because the model wire follows the figure's current ends. undoIt runs
 * the same sequence with the original connectors.
 */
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

public class ChangeConnectionAction extends UndoableAction {

	protected ConnectionFigure connectionFigure;
	protected Connector startConnector;
	protected Connector endConnector;
	/**
	 * The originals are read by undoIt and by doIt's return value, which checks whether anything
	 * changed.
	 */
	protected Connector originalStartConnector;
	protected Connector originalEndConnector;
	
	public ChangeConnectionAction() {
		putValue(Action.NAME, "connection changed");
		putValue("textKey", "pdraw.standard.changeConnection");
		putValue(Action.SHORT_DESCRIPTION, Language.getStringNoTilde("pdraw.standard.changeConnection", "changeConnection"));
	}
	
	public boolean doIt(){
	    
        //both ends of the connection are completely disconnected and after this setted
        if(connectionFigure.start() != null){
           connectionFigure.disconnectStart();
        }
		
        if(connectionFigure.end() != null){
            connectionFigure.disconnectEnd();   
        }   
		
        //remove the old wire from the model
        ((ConnectionConstraint)connectionFigure.getConstraint().getTopLevelConstraint()).disconnectInModel();
		
		connectionFigure.connectStart(startConnector);
		connectionFigure.connectEnd(endConnector);
		connectionFigure.updateConnection();
		//at least after set the new connector to the connection and the view is updated for all connectors
		//the connection will set a new wire into the model
		
		
		if (connectionFigure instanceof FixedElbowConnection && ! (connectionFigure instanceof VirtualElbowConnection)) {
			FigureTool.updateParameterConnection((FixedElbowConnection)connectionFigure);
		}
		
		((ConnectionConstraint)connectionFigure.getConstraint().getTopLevelConstraint()).connectInModel();
		
		((LogoComfort)getOwner()).view().checkDamage();
		
		
		//for undo
		super.doIt();
		
		// Compares by identity: if the same start and end connectors are passed back in, this
		// returns false even though the figure was rewired.
		return startConnector != originalStartConnector || endConnector != originalEndConnector;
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
	
	/**
	 * Mirrors doIt with the original connectors, but disconnects both ends without null checks and
	 * does not call the superclass undo.
	 */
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
