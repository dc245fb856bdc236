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

/**
 * Green bus bar that devices attach to at any point along its length. getInstance returns the
 * shared instance used for hover feedback.
 */
public class EthernetBusLineFigure extends LineFigure implements ZoomableFigure {

	/**
	 * Explicit serialVersionUID for serialization.
	 */
	private static final long serialVersionUID = -8980319342121289412L;
	/** The last position of the connector */
	private transient Point fLastConnectorPosition;
	/**
	 * Null until first set or added to.
	 */
	private Vector<EthernetDevice> deviceList;
	/** The EthernetBusLineFigure's connector */
	private DeviceConnector connector;
	
	/*
	 * The shared bus line instance returned by getInstance().
	 */
	private static transient EthernetBusLineFigure ethernetBusLineFigure;  
	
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
		this.deviceList=deviceList;
	}
	public void addToDeviceList(EthernetDevice device){
		if(deviceList==null)deviceList=new Vector<EthernetDevice>();
		// Duplicates, as judged by equals, are not added.
		if(!deviceList.contains(device))
			deviceList.add(device);
	}

	/*
	 * Returns the shared bus line figure, creating it on first use.
	 */
	public static synchronized EthernetBusLineFigure getInstance() {
		if (ethernetBusLineFigure == null)
			ethernetBusLineFigure = new EthernetBusLineFigure ();
		
		return ethernetBusLineFigure;
	}
	
    @Override
    public Connector connectorAt(int x, int y)
    {
		// Each call records the point and returns a new connector at it.
		fLastConnectorPosition = new Point(x,y);
    	
        return new BusConnector(this, fLastConnectorPosition);
    }
    
    @Override
    public void draw(Graphics g)
	{
    	Rectangle r = displayBox();
    	
    	g.setColor(Color.GREEN);
    	g.fillRect(r.x, r.y, r.width, r.height);
		
    	// fLastConnectorPosition must be set before the connector is made visible; it is transient
    	// and starts null.
    	if (fConnectorVisibility) {
    		connectorAt(fLastConnectorPosition.x, fLastConnectorPosition.y).draw(g);
    	}
	}    
    
    /**
     * Overridden method from ConnectedFigure. It defines the point where the connector
     * shall be fixed.
     * @return the connector snatch point of this figure
     */
    @Override
    public Point getSnatchPoint(Point cursorPosition)
    {
    	// Keeps the cursor x and snaps y to the bar's centre. A box at y 100, height 10 gives y
    	// 105.
    	return new Point(cursorPosition.x, Geom.center(displayBox()).y);
    }
    
	/**
	 * Sets the visibility of the connector and marks the figure as changed.
	 * @param visibility
	 */
	@Override
	public void connectorVisibility(boolean visibility)
	{
		fConnectorVisibility = visibility;
		// changed() makes the view repaint so the connector appears or disappears.
		changed();
	}
	
	@Override
	public void read(StorableInput dr) throws IOException
	{
	}
	
	@Override
	public void write(StorableOutput dw) 
	{
	}
    
    @Override
    public Vector handles()
    {
		// Empty, so the bar shows no handles.
		return new Vector(0);
    }
    
    @Override
    public void zoomChanged(int newZoom)
    {
    }
}
