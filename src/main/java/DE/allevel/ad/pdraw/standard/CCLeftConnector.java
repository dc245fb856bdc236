package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.pdraw.figures.CutConnectFigure;

import java.awt.Point;

/* CC stands for cut-connector, connects blockconnector and subnetport, left outside the block*/
public class CCLeftConnector extends LeftConnector {
    /**
     * Fixed so earlier serialized forms stay readable.
     */
    private static final long serialVersionUID = 1L;
    private int ccLeftConnectorSerializedDataVersion = 1;

/**
 * A constructor for de-serialization only! Do not use it!
 */
public CCLeftConnector()
{
// The owner stays unset until deserialization restores it.
super();
} // CCLeftConnector

public CCLeftConnector(Figure owner) {
	super(owner);
	}

	/**
	* Returns the connector start point of the owning cut connect figure;
	* the connection itself is not used.
	*/
	public Point findStart(ConnectionFigure connection) {
		// The owner must be a CutConnectFigure, or this cast fails. The start point comes from the
		// owner, not from the connection.
		CutConnectFigure owner = (CutConnectFigure)owner();
		return owner.connectorStartPoint();
	}
} // CCLeftConnector
