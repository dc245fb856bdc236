/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import java.awt.Point;

/**
 * Drags the start of a connection to another figure. Released over no figure that may be
 * connected, the connection goes back to where it started.
 */
public class ChangeConnectionStartHandle extends ChangeConnectionHandle {

	public ChangeConnectionStartHandle(Figure owner) {
		super(owner);
	}

	public Point locate() {
		return fConnection.startPoint();
	}

	Connector target() {
		return fConnection.start();
	}

	Point findPoint(Connector connector) {
		return connector.findStart(fConnection);
	}

	void setPoint(int x, int y) {
		fConnection.startPoint(x, y);
	}

	boolean canConnectTo(Figure figure) {
		return fConnection.canConnect(figure, fConnection.endFigure());
	}

	protected void connect(Connector c, DrawingView view) {
		if (c != null) {
			fConnection.connectStart(c);
		}
	}

	protected void disconnect() {
		fConnection.disconnectStart();
	}
}
