/*
 * Draws a device that is not part of the project as an image hung beneath a device interface
 * figure. It places itself from that interface figure's display box rather than from its own
 * stored position. The image is picked at draw time from two things: the selection flag that
 * setChanged sets, and the first Ethernet connection in the device's network configuration.
 * Deletion is allowed only when the figure owning the interface holds a LogoDevice and the device
 * reports it is ready for removal. The device and interface figure are stored after the image
 * figure's own data, in a fixed order.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.NonProjectDeviceConstraint;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

public class NonProjectDeviceFigure extends ImageFigure
	implements DeviceConnectorOwner, IEthernetDeviceFigure{

	private static final long serialVersionUID = 1908744608567387178L;
	private static final Image DEFAULT_IMAGE = Global.getImage("Terminal.png");
	private static final Image DEFAULT_GRAY_IMAGE = Global.getImage("TerminalGray.png");
	private static final Image SELECTED_IMAGE = Global.getImage("TerminalSelected.png");
	private static final String DEFAULT_IMAGE_NAME = "/DE/allevel/ad/logo/images/Terminal.png";
	private static final Image DEFAULT_MODBUS_IMAGE = Global.getImage("Terminal-modbus.png");;
	private static final Image SELECTED_MODBUS_IMAGE = Global.getImage("TerminalSelected-modbus.png");
	private boolean isSelected = false;
	private NonProjectDevice fDevice;
	private DeviceIfcFigure ifcFigure;
    
	public NonProjectDeviceFigure(NonProjectDevice device, DeviceIfcFigure connectorFigure) {
		// The image figure starts with the default image at the position derived from the
		// connector figure; a null connector figure gives (0, 0).
		super(DEFAULT_IMAGE, DEFAULT_IMAGE_NAME, getPosition(connectorFigure));
		this.fDevice = device;
		this.ifcFigure = connectorFigure;		
	}

	public NonProjectDevice getEthernetDevice(){
		return this.fDevice;
	}
	
	public Point locate(){
		Point originPoint = this.getLocation();
		// Offsets the location 2 right and 1 up; for an interface box at (10, 20) with height 30,
		// getLocation gives (11, 49) and locate gives (13, 48).
		int x = originPoint.x + 2;
		int y = originPoint.y - 1;
		return new Point(x, y);
	}
	
	public DeviceIfcFigure getIfcFigure(){
		return this.ifcFigure;
	}
	
	public void setChanged(boolean isSelected){
		// Only the flag changes here and changed() requests a repaint; the image itself is swapped
		// in draw.
		this.isSelected = isSelected;
		changed();
	}
	
	public FigureConstraint createConstraint() {
		return new NonProjectDeviceConstraint(this);
	}
	
    /**
     * @see CH.ifa.draw.framework.Figure#handles()
     */   
    public Vector handles() {
	    // An empty vector offers no resize handles, so the figure cannot be resized by dragging.
	    return new Vector(0);
	}
    
    public boolean isCanBeDeletedByUser() {
		IEthernetDevice device = 
			((DeviceFigure)getIfcFigure().getConstraint().getContainer().getFigure()).getEthernetDevice();
		if (device instanceof LogoDevice) {
    		return getEthernetDevice().isReadyForRemove();
		} else {
			return false;
		}
    }
	
	public void draw(Graphics g) {
		Vector<EthernetConnection> eConnections = fDevice.getNetworkConfiguration().getEthernetConnections();
		// Only the first connection decides the image, and a null or empty list leaves the
		// previously set image in place; the selected branch has no gray variant.
		if (!this.isSelected) {
		    if (eConnections != null  && eConnections.size() > 0) {
		        if (eConnections.get(0).isNotCreateByUser()) {
		            this.setfImage(DEFAULT_GRAY_IMAGE);
		        } else if (eConnections.get(0).isModBusConnection()) {
		        	this.setfImage(DEFAULT_MODBUS_IMAGE);
		        } else {
		            this.setfImage(DEFAULT_IMAGE);
		        }
		    }
		} else {
			if (eConnections != null  && eConnections.size() > 0) {
		        if (eConnections.get(0).isModBusConnection()) {
		        	this.setfImage(SELECTED_MODBUS_IMAGE);
		        } else {
		        	this.setfImage(SELECTED_IMAGE);
		        }
			}
		}
		
		super.draw(g);
	}
	
	public void read(StorableInput dr) throws IOException{
		super.read(dr);
		// The device and interface figure must be read in the same order write stores them.
		fDevice = (NonProjectDevice)dr.readStorable();
		ifcFigure = (DeviceIfcFigure) dr.readStorable();
	}

	public void write(StorableOutput dw){
		super.write(dw);
		dw.writeStorable(fDevice);
		dw.writeStorable(ifcFigure);
	}

	private static Point getPosition(DeviceIfcFigure connectorFigure){
		if (connectorFigure!=null){
			Rectangle rectangle = connectorFigure.displayBox();
			// One pixel right of the box's left edge and one pixel above its bottom edge.
			return new Point(rectangle.x+1, rectangle.y+rectangle.height-1);
		}
		return new Point(0, 0);
	}
	
	public Point getLocation(){
		// Recomputed on each call, so the figure follows the interface figure when that one moves.
		return getPosition(ifcFigure);
	}
	
	public DeviceConnector getDeviceConnector() {
		// Uses the device's connector with index 1.
		return this.getEthernetDevice().getDeviceConnector(1);
	}

}
