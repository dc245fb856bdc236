/*
 * Lets the user draw a connection between two device interface figures and, if the validator
 * accepts the pair, hands it to the Ethernet connection action. A press on a DeviceIfcFigure
 * connector clones the prototype into a temporary connection figure and adds it to the view. Drags
 * and moves call trackConnectors, which retargets, highlights candidates and moves the temporary
 * line's end point. A release, or a second press in draw mode, removes the temporary figure,
 * resolves the end connector and, if the pair is compatible, connects it and invokes the action.
 * fStartConnector, fTarget, fConnectorTarget and fConnection carry the state between these mouse
 * events.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.net.action.CreateEthernetConnectionAction;
import DE.allevel.ad.pdraw.standard.IconTextTooltip;
import DE.allevel.ad.pdraw.standard.LogoAbstractTool;
import DE.allevel.ad.pdraw.standard.MouseInteractor;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;

public class DeviceConnectionTool extends LogoAbstractTool implements MouseInteractor {
	protected IconTextTooltip fConnectionToolTip = null;
	private DeviceConnectionValidator fConnectionValidator;

	private ConnectionFigure fPrototype;
	protected Connector fStartConnector, fEndConnector;
	private Connector fConnectorTarget = null;
	private Figure fTarget = null;

	protected ConnectionFigure fConnection;
	/**
	 * When fDragMode is false, mouseDown sets this flag, so moves are handled as drags and the
	 * next press finishes the connection instead of a release.
	 */
	private boolean fDrawMode;
	private boolean fDragMode = true;

	public DeviceConnectionTool(ConnectionFigure prototype) {
		fPrototype = prototype;
		fConnectionValidator = new DeviceConnectionValidator();
		fCursorName = "DeviceConnectionToolCursor";
	}

	/**
	 * Each drawn connection is a fresh clone, so the prototype itself is never added to a drawing.
	 */
	protected ConnectionFigure createConnection() {
		return (ConnectionFigure) fPrototype.clone();
	}

	protected ConnectionFigure createdFigure() {
		return fConnection;
	}

	/**
	 * Tries the innermost figure at the point first, then the top-level one. Only a
	 * DeviceIfcFigure is returned, so a press anywhere else starts nothing.
	 */
	protected Figure findConnectionStart(int x, int y, Drawing drawing) {
		Figure target = drawing.findFigureInside(x, y);
		if (target == null)
			target = drawing.findFigure(x, y);
		if (target != null && target instanceof DeviceIfcFigure)
			return target;
		return null;
	}

	protected Connector findConnector(int x, int y, Figure f) {
		return f.connectorAt(x, y);
	}

	/**
	 * Returns null unless a connection is in progress. It also rejects elbow nets, figures that
	 * include the start, pairs the connection refuses, and figures sharing the start's container.
	 * A missing start connector ends in the caught NullPointerException and yields null.
	 */
	protected Figure findTarget(int x, int y, Drawing drawing) {
		ConnectionFigure conFigure = createdFigure();
		if (conFigure != null) {
			try {
				Figure start = null;
				Connector conStart = getStartConnector();
				start = conStart.owner();
				// The in-progress line lies under the cursor, so it is excluded; otherwise it
				// would be found as its own target.
				Figure target = drawing.findFigureInsideWithout(x, y, conFigure);
				if (target instanceof FixedElbowConnectionNet) {
					return null;
				}
				if (target != null && target.canConnect() && !target.includes(start) && conFigure.canConnect(start, target)
						&& (start.container() != target.container())) {
					return target;
				}
			} catch (NullPointerException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean handleDoubleClicked(MouseEvent e, DrawingView view) {
		return false;
	}

	@Override
	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
		// In draw mode the release belongs to the first click, so it is ignored. Otherwise the
		// start connector is cleared afterwards, so the next press starts fresh.
		if (fDrawMode)
			return;
		handleMouseUp(e, x, y, view);
		fStartConnector = null;
	}

	protected void handleMouseUp(MouseEvent e, int x, int y, DrawingView view) {
		if (fStartConnector == null) {
			return;
		}

		if (fConnection == null) {
			return;
		}
		// The temporary figure is removed before any check can return, so an aborted drag leaves
		// nothing behind in the view.
		view.remove(fConnection);
		getConnectionToolTip().setVisible(false);

		Figure figureUnderMouse = findTarget(e.getX(), e.getY(), view.drawing());
		if (figureUnderMouse == null) {
			return;
		}

		fEndConnector = findConnector(e.getX(), e.getY(), figureUnderMouse);
		if (fEndConnector == null) {
			return;
		}
		// An end that lies on an existing FixedElbowConnectionNet is replaced by that net's start
		// connector, and a new net becomes the connection. The owner check below then applies to
		// that start connector's owner.
		if (fStartConnector.owner() instanceof FixedElbowConnectionNet) {
			FixedElbowConnectionNet connection = (FixedElbowConnectionNet) fStartConnector.owner();
			connection.connectorVisibility(false);
			fConnection = new FixedElbowConnectionNet();
			fConnection.connectStart(connection.start());
			fStartConnector = connection.start();
		}
		if (fEndConnector.owner() instanceof FixedElbowConnectionNet) {
			FixedElbowConnectionNet connection = (FixedElbowConnectionNet) fEndConnector.owner();
			connection.connectorVisibility(false);
			fConnection = new FixedElbowConnectionNet();
			fConnection.connectEnd(connection.start());
			fEndConnector = connection.start();
		}

		if (!(fEndConnector.owner() instanceof DeviceIfcFigure)
				|| !(fStartConnector.owner() instanceof DeviceIfcFigure)) {

			return;
		}
		if (fConnectionValidator.checkConnectionCompatible(fStartConnector, fEndConnector)) {
			fConnection.connectStart(fStartConnector);
			((DeviceIfcFigure)fEndConnector.owner()).getDeviceConnector().setStartConnectorFlag(false);
			fConnection.connectEnd(fEndConnector);
			
			ActionManager actionManager = ((Editor) view.editor()).getActionManager();
			CreateEthernetConnectionAction action = (CreateEthernetConnectionAction) actionManager.getActionFactory()
					.getAction("DE.allevel.ad.net.action.CreateEthernetConnectionAction");
			ArrayList<DeviceConnectorPair> pairList = new ArrayList<DeviceConnectorPair>();
			// Type 0 by default and 1 if either side has a ModbusDeviceConnector; for example, a
			// Modbus start with a plain end gives 1.
			int conType = 0;
			if((((DeviceIfcFigure) fStartConnector.owner()).fDeviceConnector instanceof ModbusDeviceConnector)
					|| (((DeviceIfcFigure) fEndConnector.owner()).fDeviceConnector instanceof ModbusDeviceConnector)){
				conType = 1;
			}
			pairList.add(new DeviceConnectorPair((DeviceIfcFigure) fStartConnector.owner(), (DeviceIfcFigure) fEndConnector
					.owner(), conType));
			
			action.setDeviceConnectorPairList(pairList);
			actionManager.invokeAction(action);
			// Cleared so a later release returns early instead of reusing a figure that is already
			// connected.
			fConnection = null;
		}
	}


	@Override
	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		// In draw mode this press completes the connection begun by the previous one.
		if (fDrawMode) {
			handleMouseUp(e, x, y, view);
			fDrawMode = false;
			return;
		} else if (!fDragMode) {
			fDrawMode = true;
		}
		if (handleDoubleClicked(e, view)) {
			return;
		}
		int ex = e.getX(), ey = e.getY();
		fTarget = findConnectionStart(ex, ey, view.drawing());

		if (fTarget != null) {
			fStartConnector = findConnector(ex, ey, fTarget);
			if (fStartConnector != null) {
				((DeviceIfcFigure)fStartConnector.owner()).getDeviceConnector().setStartConnectorFlag(true);
				Point p = new Point(ex, ey);
				// The line starts with zero length at the press point; drags then move only its
				// end point.
				fConnection = createConnection();
				fConnection.startPoint(p.x, p.y);
				fConnection.endPoint(p.x, p.y);
				view.add(fConnection);
			}
		}
	}

	@Override
	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
		checkViewport(x, y, view);
		Point p = new Point(e.getX(), e.getY());

		if (fConnection != null) {
			trackConnectors(e, x, y, view);

			if (fTarget instanceof DeviceIfcFigure &&
				((DeviceIfcFigure) fTarget).getDeviceConnector() != null && ((DeviceIfcFigure) fTarget).getDeviceConnector().isConnectable()) {
				p = fTarget.getSnatchPoint(new Point(x, y));

				IconTextTooltip tooltip = getConnectionToolTip();
				tooltip.setBackground(IconTextTooltip.DEFAULT);
				if (fTarget instanceof DeviceIfcFigure) {
				}
				tooltip.setIcon(null);
				if (e instanceof ScalableMouseEvent) {
					x = ((ScalableMouseEvent) e).getUnscaledX();
					y = ((ScalableMouseEvent) e).getUnscaledY();
				}
				// The validator receives the view and the event point before it checks the start
				// against the connector proposed by trackConnectors.
				fConnectionValidator.setView(view);
				fConnectionValidator.setTooltipLocation(e.getPoint());
				if (!fConnectionValidator.checkConnectionCompatible(fStartConnector, fConnectorTarget)) {
				}
			} else {
				getConnectionToolTip().setVisible(false);
			}
			fConnection.endPoint(p.x, p.y);
		}
	}

	protected void trackConnectors(MouseEvent e, int x, int y, DrawingView view) {
		// check if we need to retarget
		Figure cursorFigure = null;
		if (fStartConnector == null) {
			cursorFigure = findConnectionStart(e.getX(), e.getY(), view.drawing());
		} else {
			cursorFigure = findTarget(e.getX(), e.getY(), view.drawing());
		}
		// Hides the connectors of the previous target once the cursor leaves it, so only the
		// figure under the cursor stays highlighted.
		if (cursorFigure != fTarget && fTarget != null) {
			fTarget.connectorVisibility(false);
		}
		fTarget = cursorFigure;

		if (fTarget != null) {
			if(fTarget instanceof DeviceIfcFigure && 
				((DeviceIfcFigure) fTarget).getDeviceConnector() != null && ((DeviceIfcFigure) fTarget).getDeviceConnector().isConnectable()){
				// Hover highlighting only happens while no connection has been started.
				if(fStartConnector == null){
					fTarget.connectorVisibility(true);
					fTarget.invalidate();
				}
			}
		}

		// check for proposed connectors
		Connector cc = null;
		if (cursorFigure != null) {
			cc = findConnector(e.getX(), e.getY(), cursorFigure);
		}
		// The proposed connector is kept in fConnectorTarget for the compatibility check in
		// mouseDrag.
		if (cc != fConnectorTarget)
			fConnectorTarget = cc;

		view.checkDamage();
	}

	@Override
	public void mouseMove(MouseEvent e, int x, int y, DrawingView view) {

		// Between the two clicks of draw mode the button is up, so moves must update the line as
		// drags do.
		if (fDrawMode) {
			mouseDrag(e, x, y, view);
			return;
		}
		trackConnectors(e, x, y, view);
	}

	/**
	 * The tooltip is created lazily on first use and then reused.
	 */
	public IconTextTooltip getConnectionToolTip() {
		if (fConnectionToolTip == null) {
			fConnectionToolTip = new IconTextTooltip();
		}
		return fConnectionToolTip;
	}

	protected ConnectionFigure findConnection(int x, int y, Drawing drawing) {
		// Reverse drawing order checks the figures painted on top first, so the front-most
		// connection under the point wins.
		Enumeration fe = drawing.figuresReverse();

		while (fe.hasMoreElements()) {
			Figure figure = (Figure) fe.nextElement();
			figure = figure.findFigureInside(x, y);
			if (figure != null && figure instanceof ConnectionFigure) {
				return (ConnectionFigure) figure;
			}
		}
		return null;
	}

	@Override
	public void activate(DrawingView view) {
		super.activate(view);
		// Clears the selection so that presses with this tool do not act on previously selected
		// figures.
		view.clearSelection();
	}

	@Override
	public void deactivate(DrawingView view) {
		super.deactivate(view);

		// Hides the last target's connectors so their highlight does not outlive the tool.
		if (fTarget != null) {
			fTarget.connectorVisibility(false);
		}
	}

	protected Connector getStartConnector() {
		return fStartConnector;
	}

}
