/*
 * Draws one connector port of a device as an image. The image is chosen at paint time from the
 * connector's kind, whether it can still take a connection, the hover and drag flags, and the
 * selection state of any Ethernet connection attached to it. Mouse handling sets those flags
 * through the setters, and draw reads them on the next repaint. The DeviceConnector is the
 * persisted part, written after the inherited image data.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.figures.constraints.ConnectorConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Stroke;
import java.io.IOException;

/**
 * A figure that offers one DeviceConnector.
 */
public class DeviceIfcFigure extends ImageFigure implements
		DeviceConnectorOwner, FocusDragFigure {

	private static final long serialVersionUID = -8402463145442966415L;
	protected DeviceConnector fDeviceConnector = null;
	private boolean onFocus;
	private boolean dragged;
	private boolean isSelected;
	private boolean isActive;

	/**
	 * Created once per figure and returned for every hit point, so connections attach at the same
	 * place whatever coordinates connectorAt receives.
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

	public DeviceIfcFigure(DeviceConnector dConnector, Image image,
			String fileName, Point origin) {
		super(image, fileName, origin);
		fDeviceConnector = dConnector;
	}

	/**
	 * Each branch overwrites the image set before it, so later matches win. A connectable port
	 * that is both dragged and focused shows ConnectorSelected even when it is dynamic.
	 */
	@Override
	public void draw(Graphics g) {

		if (fDeviceConnector instanceof DynamicConnector) {
			setfImage(Global.getImage("DynamicServerPort.png"));
		} else {
			setfImage(Global.getImage("ConnectorFree.png"));
		}
		// a free connector keeps the default image unless hovered or dragged
		if (fDeviceConnector.isConnectable()) {
			if (fDeviceConnector instanceof DynamicConnector) {
				if (onFocus || dragged) {
					setfImage(Global.getImage("DynamicServerPort_MouseOver.png"));
				}
			} else {
				if (onFocus || dragged) {
					setfImage(Global.getImage("ConnectorFree_MouseOver.png"));
				}
			}

			if (dragged && onFocus) {
				setfImage(Global.getImage("ConnectorSelected.png"));
			}

		} else {
			// An unconnectable port with no connection found keeps the free or dynamic base image
			// set above.
			EthernetConnection conn = EthernetConnectionUtil
					.getEthernetConnectionByConnector(this);

			if (conn != null) {

				if (isSelected) {
					if (isActive) {
						if (conn.isModBusConnection()) {
							setfImage(Global.getImage("ConnectorSelected_Modbus.png"));
						} else {
							setfImage(Global.getImage("ConnectorSelected.png"));
						}

					} else {
						setfImage(Global
								.getImage("ConnectorSelected_Inactive.png"));
					}
				} else {
					setfImage(Global.getImage("ConnectorOccupied.png"));
					// For a connection not created by the user, the read-only image takes
					// precedence over the Modbus one.
					if (conn.isNotCreateByUser()) {
						setfImage(Global.getImage("ConnectorReadOnly.png"));
					} else if (conn.isModBusConnection()) {
						setfImage(Global
								.getImage("ConnectorOccupied_Modbus.png"));
					}
				}
			}

		}

		super.draw(g);
	}

	public void changeSelectedIfcFigure(boolean isSelected, boolean isActive) {
		this.isSelected = isSelected;
		this.isActive = isActive;
		changed();
	}

	public DeviceConnector getDeviceConnector() {
		return fDeviceConnector;
	}

	@Override
	public FigureConstraint createConstraint() {
		return new ConnectorConstraint(this);
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	protected Stroke getStroke() {
		return new BasicStroke(2.0f);
	}

	/**
	 * Unlike setSelected and changeSelectedIfcFigure, this setter and setOnFocus do not call
	 * changed(), so the image only updates on the next repaint.
	 */
	public void setDragged(boolean dragged) {
		this.dragged = dragged;
	}

	public void setOnFocus(boolean onFocus) {
		this.onFocus = onFocus;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		changed();
	}

	/**
	 * Reads fields in the same order that write stores them: inherited image data first, then the
	 * connector. The two methods must stay in step.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fDeviceConnector = (DeviceConnector) dr.readStorable();
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fDeviceConnector);
	}

	public void setConnector(DeviceConnector deviceConnector) {
		this.fDeviceConnector = deviceConnector;
	}
}
