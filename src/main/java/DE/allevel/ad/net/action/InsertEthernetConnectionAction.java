/*
 * Keeps a connection figure given to setConnectionFigure, which casts it to
 * FixedElbowConnectionNet; doIt only drops that reference and returns false.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.ConnectionFigure;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.FixedElbowConnectionNet;

public class InsertEthernetConnectionAction extends LogoAction {

	protected FixedElbowConnectionNet	connectionFigureNet;

	public InsertEthernetConnectionAction() {
		super();
	}


	public boolean doIt() {

		connectionFigureNet = null;
		return false;
	}

	public void setConnectionFigure(ConnectionFigure connection) {
		this.connectionFigureNet = (FixedElbowConnectionNet) connection;
	}

}
