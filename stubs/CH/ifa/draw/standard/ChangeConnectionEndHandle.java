/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import java.awt.Point;

/**
 * Drags the end of a connection to another figure. Released over no figure that may be
 * connected, the connection goes back to where it started.
 */
public class ChangeConnectionEndHandle extends AbstractHandle {

	protected ConnectionFigure fConnection;

	private Connector fOriginalTarget;

	private Connector fTarget;

	public ChangeConnectionEndHandle(Figure owner) {
		super(owner);
		fConnection = (ConnectionFigure) owner;
	}

	public Point locate() {
		return fConnection.endPoint();
	}

	public void invokeStart(int x, int y, DrawingView view) {
		fOriginalTarget = fConnection.end();
		fTarget = null;
		disconnect();
	}

	public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {
		Figure figure = findConnectableFigure(x, y, view.drawing());
		fTarget = figure == null ? null : figure.connectorAt(x, y);
		Point p = fTarget == null ? new Point(x, y) : fTarget.findEnd(fConnection);
		fConnection.endPoint(p.x, p.y);
	}

	public void invokeEnd(int x, int y, int anchorX, int anchorY, DrawingView view) {
		connect(fTarget != null ? fTarget : fOriginalTarget, view);
		fConnection.updateConnection();
		fTarget = null;
		fOriginalTarget = null;
	}

	protected void connect(Connector c, DrawingView view) {
		if (c != null) {
			fConnection.connectEnd(c);
		}
	}

	protected void disconnect() {
		fConnection.disconnectEnd();
	}

	/**
	 * The topmost figure at the point that the connection may end at, or null.
	 */
	protected Figure findConnectableFigure(int x, int y, Drawing drawing) {
		for (Object f : drawing.findFiguresInsideWithout(x, y, fConnection)) {
			Figure figure = (Figure) f;
			if (figure.canConnect() && fConnection.canConnect(fConnection.startFigure(), figure)) {
				return figure;
			}
		}
		return null;
	}
}
