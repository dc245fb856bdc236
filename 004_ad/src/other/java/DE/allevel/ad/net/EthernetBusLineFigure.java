/*
 * Draws an Ethernet bus as a filled green bar and shows a connection point where the cursor meets
 * it. The selection tool sets fLastConnectorPosition through getSnatchPoint, then turns the point
 * on with connectorVisibility. Each paint builds a connector at that position. read and write
 * store nothing, and the figure offers no handles.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.LineFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.util.Geom;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

/*
 * Draw Ethernet Bus Line
 */
public class EthernetBusLineFigure extends LineFigure implements
		ZoomableFigure {
	private static final long serialVersionUID = -8980319342121289412L;

	private DeviceConnector connector; // for connecting to the devices

	/**
	 * The field is transient, so it is null after deserialisation; draw uses it whenever the point
	 * is visible, so it must be set before connectorVisibility(true).
	 */
	private transient Point fLastConnectorPosition;

	private Vector<EthernetDevice> deviceList;
	
	public DeviceConnector getConnector() {
		return connector;
	}

	public void setConnector(DeviceConnector connector) {
		this.connector = connector;
	}

	public Point getfLastConnectorPosition() {
		return fLastConnectorPosition;
	}

	public void setfLastConnectorPosition(Point fLastConnectorPosition) {
		this.fLastConnectorPosition = fLastConnectorPosition;
	}

	public Vector<EthernetDevice> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(Vector<EthernetDevice> deviceList) {
		this.deviceList = deviceList;
	}

	/**
	 * The list is created on first use, and a device already in it by equals is not added again.
	 */
	public void addToDeviceList(EthernetDevice device) {
		if (deviceList == null) {
			deviceList = new Vector<EthernetDevice>();
		}
		if (!deviceList.contains(device)) {
			deviceList.add(device);
		}
	}
	
	/**
	 * The shared figure is created lazily; callers that hide the connection point through
	 * getInstance all act on this one object.
	 */
	private static transient EthernetBusLineFigure ethernetBusLineFigure;

	public static synchronized EthernetBusLineFigure getInstance() {
		if (ethernetBusLineFigure == null) {
			ethernetBusLineFigure = new EthernetBusLineFigure();
		}

		return ethernetBusLineFigure;
	}

	@Override
	public Connector connectorAt(int x, int y) {
		// Each call records the position and returns a new BusConnector at that point.
		fLastConnectorPosition = new Point(x, y);
		BusConnector sdc = new BusConnector(this, fLastConnectorPosition);
		return sdc;
	}

	/**
	 * Use for drawing the ethernet Line
	 * 
	 * @param g
	 *            : The graphics context for drawing
	 */
	@Override
	public void draw(Graphics g) {
		Rectangle r = displayBox();
		g.setColor(Color.GREEN);
		g.fillRect(r.x, r.y, r.width, r.height);

		if (fConnectorVisibility) {
			connectorAt(fLastConnectorPosition.x, fLastConnectorPosition.y)
					.draw(g);
		}
	}

	@Override
	public Point getSnatchPoint(Point cursorPosition) {
		// The cursor's x is kept and y moves to the bar's vertical centre, so for a box at y=100
		// with height 6, the point lands on y=103.
		return new Point(cursorPosition.x, Geom.center(displayBox()).y);
	}

	@Override
	public void connectorVisibility(boolean isVisible) {
		this.fConnectorVisibility = isVisible;
		// changed marks the figure for repainting so the point appears or disappears.
		this.changed();
	}

	public void zoomChanged(int newZoom) {
	}

	@Override
	public void read(StorableInput dr) throws IOException {
	}

	@Override
	public void write(StorableOutput dw) {
	}

	@Override
	public Vector handles() {
		// An empty handle list means the bar offers no handles to drag.
		Vector handles = new Vector(0);
		return handles;
	}
}
