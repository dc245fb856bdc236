/*
 * Builds, inserts and rebuilds the bus line that joins the PC device figure's Ethernet port to
 * another device figure's port. insertBusConnectionLine creates the line and adds it to the
 * drawing. It then marks the device's port as connected and records the figure in the PC device's
 * linked list. refreshBusConnectionLine deletes a device's current bus line and inserts a new one
 * on the Swing event thread.
 */
package DE.allevel.ad.net.util;

import CH.ifa.draw.framework.Drawing;

import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.EthernetPortFigure;
import DE.allevel.ad.net.FixedElbowConnectionBus;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.PCDevice;

import java.awt.Color;
import java.awt.Point;

import javax.swing.SwingUtilities;

public class BusConnectionLineUtil {
	/**
	 * create Bus Connection line
	 * 
	 * @param linkedDeviceFigure
	 * @return
	 */
	public static FixedElbowConnectionBus createFixedElbowConnectionLineBus(
			DeviceFigure linkedDeviceFigure) {
		FixedElbowConnectionBus connectionLine = null;
		connectionLine = new FixedElbowConnectionBus();
		DeviceFigure pcDeviceFigure = DeviceFigure.getPCDeviceFigure();
		EthernetPortFigure pcEthernetPort = pcDeviceFigure
				.getEthernetPortFigure();
		EthernetPortFigure deviceEthernetPort = linkedDeviceFigure
				.getEthernetPortFigure();
		// If either port is missing, an empty line with no ends is returned instead of null.
		if (pcEthernetPort == null || deviceEthernetPort == null) {
			return connectionLine;
		}

		connectionLine.setEthernetPortFigure(deviceEthernetPort);
		// The same snatch points pick the connectors and set the end points, so the line starts
		// and ends on the connectors it is attached to.
		Point start = pcEthernetPort.getSnatchPoint(null);
		Point end = deviceEthernetPort.getSnatchPoint(null);

		connectionLine.connectStart(pcEthernetPort.connectorAt(start.x,
				start.y));
		connectionLine
				.connectEnd(deviceEthernetPort.connectorAt(end.x, end.y));

		connectionLine.startPoint(start.x, start.y);
		connectionLine.endPoint(end.x, end.y);
		connectionLine.layoutConnection();

		return connectionLine;
	}

	/**
	 * insert Bus connection Line
	 * 
	 * @param drawing
	 * @param linkedDeviceFigure
	 */
	 public static FixedElbowConnectionBus
	  insertBusConnectionLine(Drawing drawing, DeviceFigure
	  linkedDeviceFigure) {
	  // Any exception during insertion is printed and null is returned, so callers must handle
	  // null as well as a missing port.
	  try { 
		  EthernetPortFigure epf =
			  linkedDeviceFigure.getEthernetPortFigure();
		  if(epf==null) {
			  return null;
		  } 
		  FixedElbowConnectionBus
			  connectionBus =
			  createFixedElbowConnectionLineBus(linkedDeviceFigure);
		  connectionBus.getConstraint().insert(drawing);
		  connectionBus.setFrameColor(new Color(32,209,92));
		  drawing.add(connectionBus); 
		  connectionBus.updateConnection();
		  epf.setConnected(true);
		  IEthernetDevice device =
		  linkedDeviceFigure.getEthernetDevice();
		  epf.setDevice(device); 
		  // The PC figure's device is cast to PCDevice; this cast sits inside the try, so a
		  // failure also ends in null.
		  PCDevice pcDevice = (PCDevice)DeviceFigure.getPCDeviceFigure
		                                   ().
		                                   getEthernetDevice();
		  pcDevice.addToLinkedDeviceList(linkedDeviceFigure);
		  return connectionBus;
	  } catch(Exception ex) {
		  ex.printStackTrace();
		  return null;
	  }
	  
	  }

	public static void refreshBusConnectionLine(
			final DeviceFigure deviceFigure) {

		// The delete and re-insert run later on the Swing event thread rather than in the caller's
		// thread.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				IEthernetDevice device = deviceFigure.getEthernetDevice();
				FixedElbowConnectionBus connectionLine = NetworkProject
						.getInstance().getNetworkDrawingEditor().drawing()
						.getBusConnectionLineByDevice(device);
				connectionLine.getConstraint().doDelete();

				Drawing drawing = NetworkProject.getInstance().getNetworkDrawingEditor()
						.drawing();
				insertBusConnectionLine(drawing, deviceFigure);
				// forceUpdate repaints the drawing after the new line has been added.
				drawing.forceUpdate();
			}
		});
	}

}
