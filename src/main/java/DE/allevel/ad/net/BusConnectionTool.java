/*
 * Interactive tool that draws bus connections starting at an Ethernet port or bus line figure.
 * mouseDown picks the start figure and connector, clones the prototype and adds it to the view at
 * the start's snap point. mouseMove and mouseDrag keep fEnd on the figure under the cursor through
 * trackConnectors and snap the loose end onto allowed targets. handleMouseUp rejects disallowed
 * targets; otherwise it connects both ends, adds the line to the drawing, marks ports connected,
 * records linked devices on the PC device and invokes InsertConnectionNetAction. With drag mode
 * off, a click starts draw mode and the next click finishes instead of the release.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.net.action.InsertConnectionNetAction;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.pdraw.standard.IconTextTooltip;
import DE.allevel.ad.pdraw.standard.LogoAbstractTool;
import DE.allevel.ad.pdraw.standard.MouseInteractor;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

public class BusConnectionTool extends LogoAbstractTool implements MouseInteractor
{
	// a special tooltip to display information (icon + text) for missing connection
	protected IconTextTooltip fConnectionToolTip = null;

	/**
	 * Template cloned by createConnection for every new line.
	 */
	private ConnectionFigure fPrototype;
	/**
	 * Set by mouseDown; null when the click hit no port or bus line.
	 */
	private Figure fStart = null;
	/**
	 * Figure currently under the cursor as tracked by trackConnectors; handleMouseUp and mouseDrag
	 * read it, and it may be null.
	 */
	private Figure fEnd = null;
	private Connector fStartConnector;
	private Connector fEndConnector;
	/**
	 * Line under construction; null when none is in progress, and reset to null once a connection
	 * is completed.
	 */
	protected ConnectionFigure fConnection;
	/**
	 * True between the starting click and the finishing click when drag mode is off; mouseUp is
	 * ignored meanwhile.
	 */
	private boolean fDrawMode;
	private boolean fDragMode = true;

	public BusConnectionTool(ConnectionFigure prototype)
	{
		fPrototype = prototype;
		fCursorName = "BusConnectionToolCursor";
	}

	/**
	 * Hook method for creating a new connection figure. By default the prototype is cloned.
	 */
	protected ConnectionFigure createConnection()
	{
		// Each call yields a new figure, so the prototype itself is never placed in a drawing.
		return (ConnectionFigure) fPrototype.clone();
	}

	protected ConnectionFigure createdFigure()
	{
		return fConnection;
	}

	/**
	 * Find the ConnectorFigure by the first Figure;
	 */
	protected Figure findConnectionStart(int x, int y, Drawing drawing)
	{

		// Inner figures are hit-tested first with a top-level fallback, and only ports or bus
		// lines qualify, so a click elsewhere starts no connection.
		Figure target = drawing.findFigureInside(x, y);
		if (target == null)
		{
			target = drawing.findFigure(x, y);
		}

		if (target != null && (target instanceof EthernetPortFigure || target instanceof EthernetBusLineFigure))
		{
			return target;
		}
		return null;
	}

	/**
	 * Null when no line is in progress, the figure cannot connect, or it includes the start
	 * figure, so a line cannot end on its own start. The in-progress line is excluded from the hit
	 * test.
	 */
	protected Figure findTarget(int x, int y, Drawing drawing)
	{
		ConnectionFigure conFigure = createdFigure();
		if (conFigure != null)
		{
			try
			{
				Figure target = drawing.findFigureInsideWithout(x, y, conFigure);
				if (target != null && target.canConnect())
				{
					if (target.includes(fStart))
					{
						return null;
					}
					else
					{
						return target;
					}
				}
				else
				{
					return null;
				}
			}
			catch (NullPointerException e)
			{
				// findFigureInsideWithout may throw a NullPointerException
				return null;
			}
		}
		else
			return null;
	}

	/**
	 * Returns true only for a click count of exactly 2, which makes mouseDown start nothing.
	 */
	public boolean handleDoubleClicked(MouseEvent e, DrawingView view)
	{
		if (e.getClickCount() == 2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void mouseUp(MouseEvent e, int x, int y, DrawingView view)
	{
		if (fDrawMode)
			return;
		handleMouseUp(e, x, y, view);
	}

	/**
	 * Finishes the connection at the figure under the mouse.
	 * 
	 * @param e
	 * @param x
	 * @param y
	 * @param view
	 */
	protected void handleMouseUp(MouseEvent e, int x, int y, DrawingView view)
	{
		// The preview is taken out of the view first; on success optimizeConnection adds it to the
		// drawing, and on any rejection it stays removed and only the start's connectors are
		// hidden.
		if (fConnection == null)
		{
			return;
		}
		view.remove(fConnection);

		getConnectionToolTip().setVisible(false);

		Figure figureUnderMouse = findTarget(e.getX(), e.getY(), view.drawing());
		if (figureUnderMouse != null)
		{
			fEndConnector = findConnector(e.getX(), e.getY(), figureUnderMouse);

			if (fEndConnector != null)
			{
				if (figureUnderMouse instanceof TextFigure)
				{
					fStart.connectorVisibility(false);
					return;
				}

				if (figureUnderMouse instanceof DeviceIfcFigure)
				{
					fStart.connectorVisibility(false);
					return;
				}

				// can NOT connect to a bus line (Bus line is not able to draw)
				if (figureUnderMouse instanceof FixedElbowConnectionBus)
				{
					fStart.connectorVisibility(false);
					return;
				}

				// Can NOT connect to a internal net line
				if (figureUnderMouse instanceof FixedElbowConnectionNet)
				{
					fStart.connectorVisibility(false);
					return;
				}

				// can NOT connect to a port which was already connected
				if (figureUnderMouse instanceof EthernetPortFigure)
				{
					// An occupied port rejects further lines unless it is a PC port, which accepts
					// several.
					if (((EthernetPortFigure) figureUnderMouse).isConnected()
							&& !((EthernetPortFigure) figureUnderMouse).isPCPort())
					{
						fStart.connectorVisibility(false);
						return;
					}
				}

				// can NOT connect a internal net which is connected by
				// two ports
				if (fStart instanceof EthernetPortFigure && fEnd instanceof EthernetPortFigure)
				{
					// Two ports may be joined only when one is a PC port; e.g. a device port
					// dragged onto the PC port passes, two device ports do not.
					if (!(((EthernetPortFigure) fStart).isPCPort() || (((EthernetPortFigure) fEnd).isPCPort())))
					{
						return;
					}
				}

				fConnection.connectStart(fStartConnector);
				fConnection.connectEnd(fEndConnector);

				ActionManager actionManager = ((Editor) view.editor()).getActionManager();

				InsertConnectionNetAction insertConnectionNetAction = (InsertConnectionNetAction) actionManager
						.getActionFactory().getAction(
								"DE.allevel.ad.net.action.InsertConnectionNetAction");

				insertConnectionNetAction.setConnectionFigure(fConnection);

				// change the color to the default color
				((FixedElbowConnectionBus) fConnection)
						.setFrameColor(FixedElbowConnectionBus.DEFAULT_COLOR);

				// optimize Line
				try
				{
					// After the line joins the drawing, both ends are marked connected, and each
					// non-PC port's device figure is added to the PC device's linked list.
					optimizeConnection((FixedElbowConnectionBus) fConnection, (NetworkDrawing) view
							.drawing());
					// connecting state of EthernetPortFigure has to be changed too.
					if (fStart instanceof EthernetPortFigure)
					{
						((EthernetPortFigure) fStart).setConnected(true);
						fStart.connectorVisibility(false);
						if (!((EthernetPortFigure) fStart).isPCPort())
						{
							((PCDevice) DeviceFigure.getPCDeviceFigure().getEthernetDevice())
									.addToLinkedDeviceList((DeviceFigure)((EthernetPortFigure) fStart).getConstraint().getContainer().getFigure());
						}
					}
					if (fEnd instanceof EthernetPortFigure)
					{
						((EthernetPortFigure) fEnd).setConnected(true);
						fEnd.connectorVisibility(false);
						if (!((EthernetPortFigure) fEnd).isPCPort())
						{
							((PCDevice) DeviceFigure.getPCDeviceFigure().getEthernetDevice())
									.addToLinkedDeviceList((DeviceFigure)((EthernetPortFigure) fEnd).getConstraint().getContainer().getFigure());
						}
					}
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				// Cleared before invoking the action so a later mouseUp returns early instead of
				// reprocessing the line; this also runs when the block above threw.
				fConnection = null;
				actionManager.invokeAction(insertConnectionNetAction);
			}
			else
			{
				fStart.connectorVisibility(false);
			}
		}
		else
		{
			fStart.connectorVisibility(false);
		}
	}

	/**
	 * Adds the connection to the drawing and updates its route.
	 * 
	 * @param connectionBus
	 * @param network
	 */
	private void optimizeConnection(FixedElbowConnectionBus connectionBus, NetworkDrawing network)
	{
		// The line is added to the drawing before its route is recomputed.
		network.add(connectionBus);

		connectionBus.updateConnection();
	}

	public void mouseDown(MouseEvent e, int x, int y, DrawingView view)
	{
		// In draw mode this click finishes the pending line and starts nothing new.
		if (fDrawMode)
		{
			handleMouseUp(e, x, y, view);
			fDrawMode = false;
			return;
		}
		if (!fDragMode)
		{
			fDrawMode = true;
		}
		if (handleDoubleClicked(e, view))
			return;

		int ex = e.getX();
		int ey = e.getY();
		fConnection = null;
		fStart = findConnectionStart(ex, ey, view.drawing());
		if (fStart != null)
		{
			if (fStart instanceof EthernetPortFigure)
			{
				// it's not possible to draw port which is connected already
				if (((EthernetPortFigure) fStart).isConnected())
				{
					// A connected port can start a new line only if it is a PC port.
					if (!((EthernetPortFigure) fStart).isPCPort())
					{
						return;
					}
				}
			}

				// no start connector means no PG port can be connected.
				fStartConnector = findConnector(ex, ey, fStart);
				// Without a connector at the click point no line is created and fConnection stays
				// null.
				if (fStartConnector != null)
				{
					fConnection = createConnection();
					Point p = new Point(ex, ey);
					if (fStart instanceof EthernetPortFigure)
					{
						if (!((EthernetPortFigure) fStart).isPCPort())
						{
							((FixedElbowConnectionBus) fConnection)
									.setEthernetPortFigure((EthernetPortFigure) fStart);
						}
					}
					// Start and end are placed on the same snap point, so the line begins with
					// zero length and grows as the mouse moves.
					p = fStart.getSnatchPoint(p);
					fConnection.startPoint(p.x, p.y);
					fConnection.endPoint(p.x, p.y);
					view.add(fConnection);
				}
		}
	}

	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view)
	{
		checkViewport(x, y, view);

		Point p = new Point(e.getX(), e.getY());
		if (fConnection != null)
		{
			trackConnectors(e, x, y, view);
			// The end snaps only for port-to-bus-line pairs or port pairs including a PC port;
			// otherwise it follows the raw mouse point. The non-PC port of a pair is recorded on
			// the line.
			if (fStart instanceof EthernetPortFigure && fEnd instanceof EthernetBusLineFigure
					|| fStart instanceof EthernetBusLineFigure && fEnd instanceof EthernetPortFigure)
			{

				if (fEnd instanceof EthernetPortFigure)
				{
					((FixedElbowConnectionBus) fConnection)
							.setEthernetPortFigure((EthernetPortFigure) fEnd);
				}
				p = fEnd.getSnatchPoint(p);
				getConnectionToolTip().setVisible(false);
			}
			else if (fStart instanceof EthernetPortFigure && fEnd instanceof EthernetPortFigure)
			{
				if (((EthernetPortFigure) fStart).isPCPort() || ((EthernetPortFigure) fEnd).isPCPort())
				{
					if (((EthernetPortFigure) fStart).isPCPort())
					{
						((FixedElbowConnectionBus) fConnection)
								.setEthernetPortFigure((EthernetPortFigure) fEnd);
					}
					else
					{
						((FixedElbowConnectionBus) fConnection)
								.setEthernetPortFigure((EthernetPortFigure) fStart);
					}
					p = fEnd.getSnatchPoint(p);
					getConnectionToolTip().setVisible(false);
				}
			}

			fConnection.endPoint(p.x, p.y);
		}
	}

	protected void trackConnectors(MouseEvent e, int x, int y, DrawingView view)
	{
		// Before a start exists, the cursor is tested as a start candidate; afterwards, as an end
		// target.
		Figure cursorFigure = null;
		if (fStart == null)
		{
			cursorFigure = findConnectionStart(e.getX(), e.getY(), view.drawing());
		}
		else
		{
			cursorFigure = findTarget(e.getX(), e.getY(), view.drawing());
		}
		// Connectors of the previous figure are hidden when the cursor moves to a different one.
		if (cursorFigure != fEnd)
		{
			if (fEnd != null)
			{
				fEnd.connectorVisibility(false);
			}
		}
		if (cursorFigure instanceof EthernetPortFigure)
		{
			((EthernetPortFigure) cursorFigure).setfLastConnectorPosition(cursorFigure.getSnatchPoint(e
					.getPoint()));
			// Ports show connectors only when they could accept a line: PC ports or unconnected
			// ones.
			if ((((EthernetPortFigure) cursorFigure).isPCPort())
					|| !(((EthernetPortFigure) cursorFigure).isConnected()))
			{
				cursorFigure.connectorVisibility(true);
			}
			else
			{
				cursorFigure.connectorVisibility(false);
			}
		}
		// Stored even when null, so leaving all figures clears the tracked end.
		fEnd = cursorFigure;
		view.checkDamage();
	}

	public void mouseMove(MouseEvent e, int x, int y, DrawingView view)
	{
		// In draw mode movement without a button acts as a drag, extending the pending line.
		if (fDrawMode)
		{
			mouseDrag(e, x, y, view);
			return;
		}
		trackConnectors(e, x, y, view);
	}

	public IconTextTooltip getConnectionToolTip()
	{
		if (fConnectionToolTip == null)
		{
			fConnectionToolTip = new IconTextTooltip();
		}

		return fConnectionToolTip;
	}

	/**
	 * Find connection figure of drawing at location x,y.
	 */
	protected ConnectionFigure findConnection(int x, int y, Drawing drawing)
	{
		// figuresReverse visits figures from the topmost down, so the first connection found
		// inside the point is the visible one.
		Enumeration k = drawing.figuresReverse();
		Figure figure;
		while (k.hasMoreElements())
		{
			figure = (Figure) k.nextElement();
			figure = figure.findFigureInside(x, y);
			if (figure != null && figure instanceof ConnectionFigure)
			{
				return (ConnectionFigure) figure;
			}
		}
		return null;
	}

	protected Connector findConnector(int x, int y, Figure f)
	{
		return f.connectorAt(x, y);
	}

	@Override
	public void activate(DrawingView view)
	{
		super.activate(view);
		view.clearSelection();
	}

	@Override
	public void deactivate(DrawingView view)
	{
		super.deactivate(view);
		// Hides connectors left visible by the last tracked figure.
		if (fEnd != null)
		{
			fEnd.connectorVisibility(false);
		}
	}
}
