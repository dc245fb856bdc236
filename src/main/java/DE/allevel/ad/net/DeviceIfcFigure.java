/*
 * Canvas figure for one connector port of a device: it holds a DeviceConnector, exposes a single
 * bottom connector for attaching links, and chooses its image from the connector's state on every
 * draw. Focus and drag flags arrive through setOnFocus and setDragged, and selection flags through
 * setSelected and changeSelectedIfcFigure. The occupied state is resolved through
 * EthernetConnectionUtil, which finds the connection attached to this figure. The connector is
 * stored after the superclass image data in read and write.
 */
package DE.allevel.ad.net;

import static DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEVICE_FIGURE;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.figures.constraints.ConnectorConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Stroke;
import java.io.IOException;

public class DeviceIfcFigure extends ImageFigure implements DeviceConnectorOwner, FocusDragFigure {

	private static final long serialVersionUID = -8402463145442966415L;

	/**
	 * Null after the no-argument constructor; draw dereferences it, so read or setConnector must
	 * supply a connector before the figure is painted.
	 */
	protected DeviceConnector fDeviceConnector = null;
	
	private boolean onFocus, dragged, isSelected,isActive;
	/**
	 * One connector per figure, created with the figure and returned by connectorAt for every
	 * position.
	 */
	private Connector connector = new BottomConnector(this);
	
	public Connector getConnector() {
		return connector;
	}

	@Override
	public Connector connectorAt(int x, int y) {
		return connector;
	}

	public DeviceIfcFigure() {
	}
	
	public DeviceIfcFigure(DeviceConnector dConnector) {
		fDeviceConnector = dConnector;
	}

	public DeviceIfcFigure(DeviceConnector dConnector, Image image, String fileName, Point origin) {
		super(image, fileName, origin);
		fDeviceConnector = dConnector;
	}

	/** draws the image in the given rectangle */
	@Override
	public void draw(Graphics g) {
		// The image is recomputed on each draw: this sets the base image, and the later checks
		// overwrite it, so the last matching branch wins.
		if(fDeviceConnector instanceof DynamicConnector){
			setfImage(ImageScaleUtil.getInstance().getScaleImage("DynamicServerPort.png",ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
		}else {
			setfImage(ImageScaleUtil.getInstance().getScaleImage("ConnectorFree.png",ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
		}
		
		if (fDeviceConnector.isConnectable()) { // state: connector free
			if(fDeviceConnector instanceof DynamicConnector){
				if(onFocus || dragged){
					setfImage(ImageScaleUtil.getInstance().getScaleImage("DynamicServerPort_MouseOver.png",ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
				}
			}else if(onFocus || dragged){
				setfImage(ImageScaleUtil.getInstance().getScaleImage("ConnectorFree_MouseOver.png",ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
			}	
			// Also applies to dynamic connectors, replacing their mouse-over image when focus and
			// drag coincide.
			if(dragged && onFocus){
				setfImage(ImageScaleUtil.getInstance().getScaleImage("ConnectorSelected.png",ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
			}
		} else {
			// state: connector Occupied
			EthernetConnection conn = EthernetConnectionUtil.getEthernetConnectionByConnector(this);
			// If no connection is found, the base image chosen above stays.
			if(null!=conn){
				if (isSelected) {
					// Selection states take precedence over the read-only and Modbus occupied
					// images.
					if(isActive){
						if(conn.isModBusConnection())
							setfImage(ImageScaleUtil.getInstance().getScaleImage("ConnectorSelected_Modbus.png",ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
						else
							setfImage(ImageScaleUtil.getInstance().getScaleImage("ConnectorSelected.png",ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
				}else setfImage(ImageScaleUtil.getInstance().getScaleImage("ConnectorSelected_Inactive.png",ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
				} else {
					setfImage(ImageScaleUtil.getInstance().getScaleImage("ConnectorOccupied.png",ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
					// A connection not created by the user shows the read-only image even when it
					// is a Modbus connection.
					if (conn.isNotCreateByUser()) {
						setfImage(ImageScaleUtil.getInstance().getScaleImage("ConnectorReadOnly.png",ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
					}else{
						if(conn.isModBusConnection()){
							setfImage(ImageScaleUtil.getInstance().getScaleImage("ConnectorOccupied_Modbus.png",ZOOM_SCALE_IMAGE_DEVICE_FIGURE));
						}
					}
				}
			}
		}
		super.draw(g);
	}

	/**
	 * Sets both flags in one step and calls changed() so the figure is redrawn with the matching
	 * selected image.
	 */
	public void changeSelectedIfcFigure(boolean isSelected, boolean isActive){
		this.isSelected = isSelected;
		this.isActive = isActive;
		changed();
	}
	
	@Override
	public DeviceConnector getDeviceConnector() {
		return fDeviceConnector;
	}

	@Override
	public FigureConstraint createConstraint() {
		return new ConnectorConstraint(this);
	}

	@Override
	public boolean isSelectable() {
		// The framework cannot select this figure; its selected look is driven only by the
		// isSelected flag.
		return false;
	}

	protected Stroke getStroke() {
		return new BasicStroke(2.0f);
	}
	
	
	@Override
	public void setDragged(boolean dragged) {
		// Unlike setSelected, this does not call changed(), so the new state appears on the next
		// draw.
		this.dragged = dragged;
	}

	@Override
	public void setOnFocus(boolean onFocus) {
		this.onFocus = onFocus;
	}
	
	public void setSelected(boolean isSelected){
		this.isSelected = isSelected;
		changed();
	}

	@Override
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		// Must mirror write: superclass image data first, then the connector.
		fDeviceConnector = (DeviceConnector) dr.readStorable();
	}

	@Override
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fDeviceConnector);
	}

	public void setConnector(DeviceConnector deviceConnector) {
		fDeviceConnector = deviceConnector;
	}
}
