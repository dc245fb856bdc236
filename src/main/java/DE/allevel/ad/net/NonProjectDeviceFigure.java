/*
 * Draws a non-project device as a terminal image attached near the bottom-left corner of a device
 * interface figure. The figure keeps no position of its own: its location is recomputed from the
 * interface figure on each call, so it moves with that figure. The image is chosen on every draw
 * from the selection flag and the first Ethernet connection of the device. The device and the
 * interface figure are written after the image-figure data and read back in that same order.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.security.SecurityConnectionUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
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

public class NonProjectDeviceFigure extends ImageFigure implements DeviceConnectorOwner, IEthernetDeviceFigure {
	private static final long serialVersionUID=1908744608567387178L;
		
	/**
	 * These images are scaled once at class load and shared by all instances, and draw switches
	 * between them.
	 */
	private static final Image DEFAULT_IMAGE = ImageScaleUtil.getInstance( ).getScaleImage( "Terminal.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE );
	private static final Image DEFAULT_GRAY_IMAGE = ImageScaleUtil.getInstance( ).getScaleImage( "TerminalGray.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE );
	private static final Image SELECTED_IMAGE = ImageScaleUtil.getInstance( ).getScaleImage( "TerminalSelected.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE );
	private static final String DEFAULT_IMAGE_NAME = ImageScaleUtil.getInstance( ).getImagePath( )+"Terminal.png";
	
	private static final Image DEFAULT_MODBUS_IMAGE = ImageScaleUtil.getInstance( ).getScaleImage( "Terminal-modbus.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE );
	private static final Image SELECTED_MODBUS_IMAGE = ImageScaleUtil.getInstance( ).getScaleImage( "TerminalSelected-modbus.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE );
	
	private boolean isSelected = false;
	
	private NonProjectDevice fDevice;
	
	private DeviceIfcFigure ifcFigure;
	
	
	public NonProjectDeviceFigure(NonProjectDevice device, DeviceIfcFigure connectorFigure){
        // getPosition is static so it can compute the start point inside the super call, before
        // fDevice and ifcFigure are set.
        super( DEFAULT_IMAGE, DEFAULT_IMAGE_NAME, getPosition( connectorFigure ) );
        fDevice = device;
        ifcFigure = connectorFigure;
    }

	@Override
	public NonProjectDevice getEthernetDevice(){
        return fDevice;
    }
	
	public Point locate( ){
		Point originPoint = getLocation( );
		// Offsets the location 2 right and 1 up, so a location of (101, 79) returns (103, 78).
		int x = originPoint.x + 2;
		int y = originPoint.y - 1;
		return new Point( x, y );
	}
	
	public DeviceIfcFigure getIfcFigure( ){
		return ifcFigure;
	}
	
	/**
	 * Sets the selection state and marks the figure as changed.
	 */
	public void setChanged( boolean isSelected ) {
		this.isSelected = isSelected;
		// Marks the figure changed so the next draw picks the selected or the plain image.
		changed();
	}
	
	@Override
	public FigureConstraint createConstraint( ) {
		return new NonProjectDeviceConstraint( this );
	}
	
	@Override
    public Vector handles( ){
        // An empty vector gives the figure no handles.
        return new Vector( 0 );
    }
	
	public boolean isCanBeDeletedByUser(){
		// The owning figure is reached through the interface figure's constraint container and
		// cast to DeviceFigure. Only a non-project device attached to a LogoDevice can be deleted,
		// and only when that device reports it is ready for removal.
		IEthernetDevice device = ((DeviceFigure)getIfcFigure().getConstraint().getContainer().getFigure()).getEthernetDevice();
	    if(device instanceof LogoDevice){
	    	return getEthernetDevice().isReadyForRemove();
	    }else{
	    	return false;
	    }
    }
	
	@Override
	public void draw( Graphics g ) {
		Vector<EthernetConnection> eConnections = this.fDevice.getNetworkConfiguration().getEthernetConnections();
		// Only the first connection decides the image, and setfImage keeps that choice, so with no
		// connections the figure shows whatever image it last had.
		if (!isSelected) {
			if(eConnections != null && eConnections.size() > 0){
				// When the security check fails, the gray image overrides every other choice, and
				// the early return skips the checks below.
				if (!SecurityConnectionUtil.isEnabelByDevice(ifcFigure, eConnections.get(0).isS7Connection())) {
					setfImage(DEFAULT_GRAY_IMAGE);
					super.draw(g);
					return;
				}
				
				if(eConnections.get(0).isNotCreateByUser()) 
					setfImage(DEFAULT_GRAY_IMAGE);
				else {
					if(eConnections.get(0).isModBusConnection())
						setfImage(DEFAULT_MODBUS_IMAGE);
					else
						setfImage(DEFAULT_IMAGE);
				}
			}
		} else {
			// A selected figure never shows the gray image.
			if(eConnections != null && eConnections.size() > 0){
				if(eConnections.get(0).isModBusConnection())
					setfImage(SELECTED_MODBUS_IMAGE);
				else
					setfImage(SELECTED_IMAGE);
			}
		}	
		super.draw( g );
	}
	
	@Override
	public void read(StorableInput dr) throws IOException { 
        super.read(dr);
        // The read order must mirror write: superclass data first, then the device, then the
        // interface figure.
        fDevice = (NonProjectDevice) dr.readStorable();
        
        ifcFigure = (DeviceIfcFigure) dr.readStorable();
    }

	@Override
    public void write(StorableOutput dw) {
        super.write( dw );
        dw.writeStorable(fDevice);
        dw.writeStorable(ifcFigure);
    }
    
    private static Point getPosition( DeviceIfcFigure connectorFigure ) {
        if(connectorFigure!=null){
        	Rectangle rectangle = connectorFigure.displayBox( );
        	// Uses the bottom-left corner inset by one pixel, so a box at (100, 50) sized 20 by 30
        	// gives (101, 79).
        	return new Point( rectangle.x +1, rectangle.y + rectangle.height - 1 );
        }else{
        	// Without an interface figure the position falls back to the origin.
        	return new Point( 0, 0 );
        }      
    }
    
    public Point getLocation( ){
        return getPosition( ifcFigure );
    }

	@Override
	public DeviceConnector getDeviceConnector( ) {
		// Connector index 1 of the device serves as this figure's connector.
		return getEthernetDevice( ).getDeviceConnector( 1 );
	}
}
