package DE.allevel.ad.net;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.util.Geom;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.pdraw.figures.constraints.ConnectorConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Stroke;
import java.io.IOException;

/**
 * Image figure for one port of an Ethernet device; connections attach to it through a
 * BottomConnector and take their stroke from it.
 */
public class EthernetPortFigure extends ImageFigure {

	// the model
	protected IEthernetDevice fDevice = null;
	
	// keeps track of if the port is connected
	private boolean isConnected = false;
	
	// keeps track of if the port is a port of a PC
	// this matters for positioning
	private boolean isPCPort = false;
	
	// keeps track of the last position of the connector
	private Point fLastConnectorPosition;

	public boolean isPCPort() {
		return isPCPort;
	}

	public void setPCPort(boolean isPCPort) {
		this.isPCPort = isPCPort;
	}

	public Point getfLastConnectorPosition() {
		return fLastConnectorPosition;
	}

	public void setfLastConnectorPosition(Point fLastConnectorPosition) {
		this.fLastConnectorPosition = fLastConnectorPosition;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public IEthernetDevice getDevice() {
		return fDevice;
	}

	public void setDevice(IEthernetDevice fDevice) {
		this.fDevice = fDevice;
	}

	/*********** CONSTRUCTORS ***********/
	
	public EthernetPortFigure() {
		
	}
	
	/**
	 * isPCPort is derived from the device type here and in read; setDevice leaves it unchanged.
	 */
	public EthernetPortFigure(IEthernetDevice device, Image image, String fileName, Point origin) {
		super(image, fileName, origin);
		fDevice = device;
		
		// check if device is a pcdevice and set isPCPort accordingly
		if (fDevice instanceof PCDevice)
			isPCPort = true; // PC ports are on the bottom of their devices
		else
			isPCPort = false; // other ports are on top of their devices
	}
	
	@Override
	public Connector connectorAt(int x, int y) {
		// Coordinates are ignored: every call returns a new BottomConnector for this figure.
		return new BottomConnector(this);
	}
	
	@Override
	public FigureConstraint createConstraint() {
		return new ConnectorConstraint(this);
	}

	@Override
	public Point getSnatchPoint(Point cursorPosition) {
		// The cursor position plays no part; only isPCPort and the display box decide the point.
		Point snatchPoint;
		// PC ports snatch at their bottom center, other ports at their top center
		if (isPCPort)
			snatchPoint = new Point(Geom.center(displayBox()).x, displayBox().y + displayBox().height);
		else
			snatchPoint = new Point(Geom.center(displayBox()).x, displayBox().y);

		return snatchPoint;
	}
	protected Stroke getStroke() {
		return new BasicStroke(2);
	}
	
	@Override
	public void connectorVisibility(boolean isVisible) {
		// changed() triggers a repaint, and draw picks the image from this flag.
		fConnectorVisibility = isVisible;
		changed();
	}
	
	
	@Override
	public void draw(Graphics g) {
		
		// set mouseover image or normal image depending on the mouse status
		if (fConnectorVisibility)
			setfImage(Global.getImage("EthernetPort_MouseOver.png"));
		else
			setfImage(Global.getImage("EthernetPort.png"));
		
		// draw the image on the canvas
		super.draw(g);
	}
	
	/************** PERSISTENCY **************/
	
	@Override
	public void read(StorableInput dr) throws IOException {
		// Must read in the same order as write stores: superclass data first, then the device.
		super.read(dr);
		fDevice = (IEthernetDevice)dr.readStorable();
		isPCPort = fDevice instanceof PCDevice;
	}
	
	@Override
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fDevice);
	}
}
