/*
 * Part of this project's replacement for the drawing framework (CH.ifa.draw), which can't be had:
 * not a class of the framework, but the common base of its replacement classes
 * ChangeConnectionStartHandle and ChangeConnectionEndHandle.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import java.awt.Point;

/**
 * Drags one end of a connection to another figure. Released over no figure that may be
 * connected, the connection goes back to where it started. The subclasses say which end.
 */
abstract class ChangeConnectionHandle extends AbstractHandle {

	protected ConnectionFigure fConnection;

	private Connector fOriginalTarget;

	private Connector fTarget;

	ChangeConnectionHandle(Figure owner) {
		super(owner);
		fConnection = (ConnectionFigure) owner;
	}

	/** The connector this end of the connection is attached to. */
	abstract Connector target();

	/** The point of the connector where this end of the connection lies. */
	abstract Point findPoint(Connector connector);

	/** Moves this end of the connection to the point. */
	abstract void setPoint(int x, int y);

	/** Whether the connection may have this end at the figure, the other end staying where it is. */
	abstract boolean canConnectTo(Figure figure);

	/** Attaches this end of the connection to the connector, if there is one. */
	protected abstract void connect(Connector c, DrawingView view);

	/** Detaches this end of the connection. */
	protected abstract void disconnect();

	public void invokeStart(int x, int y, DrawingView view) {
		fOriginalTarget = target();
		fTarget = null;
		disconnect();
	}

	public void invokeStep(int x, int y, int anchorX, int anchorY, DrawingView view) {
		// Unlike the framework's handle, this stub does not show the connectors of the figure
		// under the mouse while the end is dragged.
		Figure figure = findConnectableFigure(x, y, view.drawing());
		fTarget = figure == null ? null : figure.connectorAt(x, y);
		Point p = fTarget == null ? new Point(x, y) : findPoint(fTarget);
		setPoint(p.x, p.y);
	}

	public void invokeEnd(int x, int y, int anchorX, int anchorY, DrawingView view) {
		connect(fTarget != null ? fTarget : fOriginalTarget, view);
		fConnection.updateConnection();
		fTarget = null;
		fOriginalTarget = null;
	}

	/**
	 * The topmost figure at the point that this end of the connection may be attached to, or null.
	 */
	protected Figure findConnectableFigure(int x, int y, Drawing drawing) {
		for (Object f : drawing.findFiguresInsideWithout(x, y, fConnection)) {
			Figure figure = (Figure) f;
			if (figure.canConnect() && canConnectTo(figure)) {
				return figure;
			}
		}
		return null;
	}
}
