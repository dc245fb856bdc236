package DE.allevel.ad.net;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.util.Geom;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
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
 * The EthernetPortFigure displays a picture in the Network Drawing
 * which indicates where to connect the ethernet cable.
 *
 */

public class EthernetPortFigure extends ImageFigure {
	/**
	 * Device which the port belongs to
	 */
	protected IEthernetDevice fDevice = null;
	/**
	 * Connected or not
	 */
	private boolean isConnected = false;
	/**
	 * PC port or not
	 */
	private boolean isPCPort = false;
	/**
	 * The location of connector highlighted point
	 */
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
	
	public IEthernetDevice getDevice(){
		return fDevice;
	}
	
	public void setDevice(IEthernetDevice device){
		this.fDevice = device;
	}

	public EthernetPortFigure() {
	}
	public EthernetPortFigure(IEthernetDevice device, Image fImage, String name,Point fLocation)	{		
		super(fImage, name, fLocation);
		this.fDevice = device;
                // PC status comes from the device type here and in read().
                if(this.fDevice instanceof PCDevice){
                    isPCPort = true;
                }else{
                    isPCPort = false;
                }
	}

	/**
	 * Gets the connector for the given point.
	 */
	public Connector connectorAt(int x, int y) {
		// Every point yields a new BottomConnector; x and y are ignored.
		return new BottomConnector(this);
	}
	/**
	 * Creates a constraint based on the figure's figures and connectors.
	 */
	public FigureConstraint createConstraint() {
		return new ConnectorConstraint(this);
	}
	
	/**
	 * The cursor is ignored. A PC port snaps to bottom centre, others to top centre. For a display
	 * box (10,20,30,40): PC gives (25,60), others give (25,20).
	 */
	public Point getSnatchPoint(Point cursorPosition){
		Point snatchPoint;
		if (isPCPort) {
			snatchPoint = new Point(Geom.center(displayBox()).x, 
					displayBox().y + displayBox().height);
        } else {
        	snatchPoint = new Point(Geom.center(displayBox()).x, 
        			displayBox().y);
        }
		return snatchPoint;		
	}

	protected Stroke getStroke() {
		return new BasicStroke(2.0f);
	}
        /**
         * Set the visible of the connector figure
         *
         */
	public void connectorVisibility(boolean filag) {
        this.fConnectorVisibility = filag; 
        // changed() makes the view redraw with the other image.
        changed();
    }
        /**
         * Draw the Ethernet Port Figure
         *
         */	
	public void draw(Graphics g) {		
		// The scaled image is fetched again on every draw, so it follows the current zoom and
		// highlight.
		if(fConnectorVisibility){
			setfImage(ImageScaleUtil.getInstance().getScaleImage(
								"EthernetPort_MouseOver.png",
								ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
		}else{
			setfImage(ImageScaleUtil.getInstance().getScaleImage(
								"EthernetPort.png",
								ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
			
		}		
		
		
		super.draw(g);
	}
	
	/**
	 * Must read in the same order write() stores: superclass data first, then the device.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fDevice = (IEthernetDevice)dr.readStorable();
		isPCPort = fDevice instanceof PCDevice;
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fDevice);
	}
	
	
}
