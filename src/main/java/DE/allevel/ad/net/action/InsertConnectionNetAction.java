package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.NetworkDrawingEditor;

public class InsertConnectionNetAction extends LogoAction {
	
	private static final long serialVersionUID = 7651976439218896393L;
	protected ConnectionFigure	connectionFigure;

	public InsertConnectionNetAction() {
		super();
	}
	
	/**
	 * setConnectionFigure must be called before doIt. The constraint is inserted into the drawing
	 * before the connection is updated.
	 */
	public boolean doIt() {
		Drawing drawing = ((NetworkDrawingEditor) getOwner()).view().drawing();
		connectionFigure.getConstraint().insert(drawing);
		connectionFigure.updateConnection();

		// Don't hold explicit references to the model figure. Otherwise
		// it cannot be stored
		connectionFigure = null;
		return true;
	}

	public void setConnectionFigure(ConnectionFigure newConnectionFigure) {
		this.connectionFigure = newConnectionFigure;
	}

	/**
	 * Allows to obtain a string describing the command (for debugging)
	 */
	public String toString() {
		// Shows "null" for the figure once doIt has run.
		return super.toString() + ": " + connectionFigure;
	}
	
	/**
	 * reset Action 
	 */
	public void undoIt() {
		// The selection is cleared before the constraint is deleted, then damaged areas are
		// repainted.
		DrawingView view = ((NetworkDrawingEditor) getOwner()).view();
		view.clearSelection();
		connectionFigure.getConstraint().delete();
		view.checkDamage();
	}
}
