package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.pdraw.figures.CutConnectFigure;

import java.awt.Point;

/**
 * A Connector at the right side of the owning figure.
 */
public class CCRightConnector extends RightConnector {
	private static final long serialVersionUID = 1L;
    private int ccRightConnectorSerializedDataVersion = 1;
    
    /**
     * Creates a connector without an owner figure.
     */
    public CCRightConnector() {
    }

    /**
	 * Initializes the connector with an owner figure.
	 */
	public CCRightConnector(Figure owner) {
		super(owner);
	}
	
	/**
	 * Determines the start point for a given connection.
	 */
	public Point findStart(ConnectionFigure connection) {
		// Like the left connector, it returns the owner's connectorStartPoint whatever the
		// connection. The owner must be a CutConnectFigure.
		Figure figure = owner();
		return ((CutConnectFigure)figure).connectorStartPoint();		
	}	

}
