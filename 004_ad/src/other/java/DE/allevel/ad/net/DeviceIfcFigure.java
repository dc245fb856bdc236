/*
 * Draws one interface port of a device as an icon whose image is chosen anew on every draw from
 * the port's state. The bound DeviceConnector decides the image family: dynamic ports get the
 * DynamicServerPort images, others the Connector images. A connectable port reacts to the focus
 * and drag flags, while an occupied one shows selected, read-only or occupied state from the
 * Ethernet connection found on it. Selection flags are pushed in by setSelected and
 * changeSelectedIfcFigure, focus and drag by setOnFocus and setDragged. The figure links to the
 * drawing through a single BottomConnector and persists its DeviceConnector after the image data.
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
 * Connection figure to mark a connector position.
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
	 * The one connector of this figure; connectorAt returns it whatever point is asked for.
	 */
	private Connector connector = new BottomConnector(this);

	public Connector getConnector() {
		return connector;
	}
	
	public Connector connectorAt(int x, int y) {
		return connector;
	}

	public DeviceIfcFigure() {
		super();
	}

	public DeviceIfcFigure(DeviceConnector dConnector) {
		super();
		fDeviceConnector = dConnector;
	}

	public DeviceIfcFigure(DeviceConnector dConnector, Image image,
			String fileName, Point origin) {
		super(image, fileName, origin);
		fDeviceConnector = dConnector;
	}

	/**
	 * Later setfImage calls override earlier ones, so the order of the checks sets the priority:
	 * for a connectable port that is both dragged and focused, the mouse-over image is replaced by
	 * ConnectorSelected.
	 */
	public void draw(Graphics g) {
		// 画图标
		if (fDeviceConnector instanceof DynamicConnector) {
			setfImage(Global.getImage("DynamicServerPort.png"));
		} else {
			setfImage(Global.getImage("ConnectorFree.png"));
		}

		// 画连接点图标
		if (fDeviceConnector.isConnectable()) {
			if (fDeviceConnector instanceof DynamicConnector) {
				if (onFocus || dragged) {
					setfImage(Global
							.getImage("DynamicServerPort_MouseOver.png"));
				}
			} else {
				if (onFocus || dragged) {
					setfImage(Global.getImage("ConnectorFree_MouseOver.png"));
				}
			}
            if(dragged && onFocus){
            	setfImage(Global.getImage("ConnectorSelected.png"));
		    }
		} else {
			EthernetConnection conn = EthernetConnectionUtil
					.getEthernetConnectionByConnector(this); // 查找该连接点上的连接
			// A port that is not connectable and has no connection found keeps the base image set
			// at the top.
			if (conn != null) {
				if (isSelected) {
					if (isActive) {
						// 活动的选中图片
						setfImage(Global.getImage("ConnectorSelected.png"));
					} else {
						// 非活动的选中图片
						setfImage(Global
								.getImage("ConnectorSelected_Inactive.png"));
					}
				} else {
					setfImage(Global.getImage("ConnectorOccupied.png"));
					// User-created connections keep the occupied image; connections not created by
					// the user switch to the read-only one.
					if (conn.isNotCreateByUser()) {
						setfImage(Global.getImage("ConnectorReadOnly.png"));
					}
				}
			}

		}
		super.draw(g);
	}

	/**
	 * Sets both flags and then calls changed(), so a single call moves the port between the
	 * active-selected, inactive-selected and unselected images.
	 */
	public void changeSelectedIfcFigure(boolean isSelected, boolean isActive) {
		this.isSelected = isSelected;
		this.isActive = isActive;
		changed();
	}

	public DeviceConnector getDeviceConnector() {
		return fDeviceConnector;
	}

	public FigureConstraint createConstraint() {
		return new ConnectorConstraint(this);
	}

	/**
	 * DeviceIfcFigure不可被用户选中
	 */
	public boolean isSelectable() {
		return false;
	}

	protected Stroke getStroke() {

		return new BasicStroke(2.0F);
	}

	/**
	 * @param dragged 设置是否拖动
	 */
	public void setDragged(boolean dragged) {
		// Unlike setSelected, this does not call changed(); draw reads the new value the next time
		// it runs.
		this.dragged = dragged;
	}

	/**
	 * @param onFocus 设置是否获得焦点
	 */
	public void setOnFocus(boolean onFocus) {

		this.onFocus = onFocus;
	}

	/**
	 * @param isSelected
	 *            根据是否被选中 设定是否被选中状态
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		changed();
	}

	/**
	 * Reads the superclass data first and then the connector, the same order that write uses; the
	 * two methods must keep matching orders.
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
