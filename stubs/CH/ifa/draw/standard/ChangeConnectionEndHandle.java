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
 * Drags the end of a connection to another figure. Released over no figure that may be
 * connected, the connection goes back to where it started.
 */
public class ChangeConnectionEndHandle extends ChangeConnectionHandle {

	public ChangeConnectionEndHandle(Figure owner) {
		super(owner);
	}

	public Point locate() {
		return fConnection.endPoint();
	}

	Connector target() {
		return fConnection.end();
	}

	Point findPoint(Connector connector) {
		return connector.findEnd(fConnection);
	}

	void setPoint(int x, int y) {
		fConnection.endPoint(x, y);
	}

	boolean canConnectTo(Figure figure) {
		return fConnection.canConnect(fConnection.startFigure(), figure);
	}

	protected void connect(Connector c, DrawingView view) {
		if (c != null) {
			fConnection.connectEnd(c);
		}
	}

	protected void disconnect() {
		fConnection.disconnectEnd();
	}
}
