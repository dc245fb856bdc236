/*
 * Holds a network drawing whose wiring-diagram model is created on demand, starts with a PC device
 * figure, and sends a FigureEvent to its observers whenever a figure is added or removed. Device
 * figures, bus lines and interface connections are found by scanning the drawing's figures and
 * matching devices by reference. A change to the modified flag is copied to the drawing of every
 * view held by the "Project" MDI manager. The unzoomed view size comes from the page counts in the
 * wiring diagram's drawing properties.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.net.event.FigureEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class LogoDrawingNet extends LogoDrawing implements Observer{
	private static final long serialVersionUID = 5616535401638386831L;
	
	protected WiringDiagramNet fWiringDiagramNet = null;
	
	/**
	 * The wiring diagram is set up first, so its property listener is already registered when the
	 * PC device figure is added.
	 */
	public LogoDrawingNet() {
		super();
		initWiringDiagramNet();
		addPCDeviceFigure();
	}

	private void initWiringDiagramNet() {
		if(fWiringDiagramNet == null) {
			fWiringDiagramNet = new WiringDiagramNet();
			
			fWiringDiagramNet.getDrawingProperties().addPropertyChangeListener(this);
		}
	}
	
	public void setDeviceDiagram(DeviceDiagram dd) {
	}
	@Override
	public void setModified(boolean modified) {
		// Only a real change calls super and the views, so a view whose drawing is this one sees
		// no change on the second call and the loop stops. setChanged still runs every time.
		if(modified != isModified()) {
			super.setModified(modified);
			resolveAllViewsInProject(modified);
		}
		setChanged();
	}
	
	protected void resolveAllViewsInProject(boolean modified) {
		List views = getAllViewsInProject();
		// Every view must be a LogoDrawingView, or the cast fails.
		for(Object v : views) {
			((LogoDrawingView)v).drawing().setModified(modified);
		}
	}

	protected List getAllViewsInProject() {
		return (List)Application.getInstance().getMDIManager("Project").getViews();
	}
	
	@Override
	public synchronized Figure add(Figure figure) {
		// The flag is read before super.add. For a bus line figure it is then set back to this
		// value, so whatever super.add did to the flag is undone.
		boolean oldVal = this.fModified;
		Figure ret = super.add(figure);
		if(figure instanceof EthernetBusLineFigure)
			setModified(oldVal);
		this.notifyObservers(new FigureEvent(FigureEvent.FigureEventType.ADD, figure));
		return ret;
	}
	@Override
	public synchronized Figure remove(Figure figure) {
		Figure ret = super.remove(figure);
		this.notifyObservers(new FigureEvent(FigureEvent.FigureEventType.REMOVE, figure));
		return ret;
	}
	
	@Override
	public Figure removeFromDrawing(Figure figure) {
		Figure ret = super.removeFromDrawing(figure);
		this.notifyObservers(new FigureEvent(FigureEvent.FigureEventType.REMOVE, figure));
		return ret;
	}

	/**
	 * Bus lines come back in drawing order, and the Vector is empty if there are none.
	 */
	public Vector<FixedElbowConnectionBus> getBusConnectionLines() {
		Vector<FixedElbowConnectionBus> busConectionVector = new Vector<FixedElbowConnectionBus>(10);
		FigureEnumeration fe = this.figures();
		while(fe.hasMoreElements()) {
			Figure f = fe.nextFigure();
			if(f instanceof FixedElbowConnectionBus) {
				busConectionVector.add((FixedElbowConnectionBus)f);
			}
		}
		
		return busConectionVector;
	}
	
	public FixedElbowConnectionBus getBusConnectionLineByDevice(IEthernetDevice device) {

		Vector<FixedElbowConnectionBus> connections = getBusConnectionLines();
		for(FixedElbowConnectionBus connection : connections) {
			// The device is reached through the port figure's constraint container, which must be
			// a DeviceFigure. The first line whose device is this same object wins, and null means
			// no match.
			IEthernetDevice ethernetDevice = ((DeviceFigure)(connection.getEthernetPortFigure().getConstraint().getContainer().getFigure())).getEthernetDevice();
			if(ethernetDevice == device) {
				return connection;
			}	
		}
		return null;
	}
	
	
	public DeviceFigure getDeviceFigure(EthernetDevice device) {
		FigureEnumeration e = this.figures();
		Figure figure = null;
		while(e.hasMoreElements()) {
			figure = e.nextFigure();
			if(figure instanceof DeviceFigure) {
				// Devices match by reference, not equals, and the first match in drawing order is
				// returned.
				if(((DeviceFigure)figure).getEthernetDevice() == device)
					return (DeviceFigure)figure;
			}
		}
		return null;
	}
	
	public NonProjectDeviceFigure getNonProjectDeviceFigure(EthernetDevice device) {
		FigureEnumeration e = this.figures();
		Figure figure = null;
		while(e.hasMoreElements()) {
			figure = e.nextFigure();
			if(figure instanceof NonProjectDeviceFigure) {
				if(((NonProjectDeviceFigure)figure).getEthernetDevice() == device)
					return (NonProjectDeviceFigure)figure;
			}
		}
		return null;
	}
	
	public Hashtable getNetConnectionsDict() {
		// Each key is a DeviceIfcFigure that starts a connection, mapped to a Vector of every
		// connection starting there, in drawing order.
		Hashtable netConnectionsDict = new Hashtable();
		
		FigureEnumeration enumeration = figures();
		while(enumeration.hasMoreElements()) {
			Figure f = enumeration.nextFigure();
			if(f instanceof FixedElbowConnection) {
				// The cast to FixedElbowConnectionNet comes before the start-figure check.
				FixedElbowConnectionNet currentConnection = (FixedElbowConnectionNet)f;
				f = ((FixedElbowConnection)f).startFigure();
				if(f instanceof DeviceIfcFigure) {
					if(!netConnectionsDict.containsKey(f)) {
						netConnectionsDict.put(f, new Vector());
					}
					((Vector)netConnectionsDict.get(f)).add(currentConnection);
				}
			}
		}
		return netConnectionsDict;
	}
	
	public WiringDiagramNet getWiringDiagramNet() {
		if(fWiringDiagramNet == null)
			fWiringDiagramNet = new WiringDiagramNet();
		return fWiringDiagramNet;
	}
	
	
	@Override
	public Dimension getViewSize100() {
		DrawingProperties prop = getWiringDiagramNet().getDrawingProperties();
		int hPages = prop.getPagesHorizontal();
		int vPages = prop.getPagesVertical();
		
		// For example, a page width of 800 with 2 horizontal pages and a print zoom of 2 gives 800
		// * 2 / 2 = 800, with any fraction cut off by the int cast.
		return new Dimension((int)(this.getPageDimension().width * hPages /this.getPrintZoom()), (int)(this.getPageDimension().height * vPages / this.getPrintZoom()));
	}
	
	
	private void addPCDeviceFigure() {
	DeviceFigure pcDeviceFigure = DeviceFigure.getPCDeviceFigure();
	// Going through the overridden add means observers get an ADD event for this figure.
	this.add(pcDeviceFigure);
	}

	/**
	 * Every occurrence of f is taken out of the list and f is put back at the end, so it is drawn
	 * last, on top. f is appended even if it was not in the drawing.
	 */
	public synchronized void moveFigure2TopLayer(Figure f) {
		FigureEnumeration e = this.figures();
		while(e.hasMoreElements()) {
			Figure figure = e.nextFigure();
			if(figure == f) {
				getFigures().remove(figure);
			}
		}
	
		getFigures().add(f);

	}
	
	@Override
	public void update(Observable observable, Object data) {
		if(isModified()) {
		}
	}

	/**
	 * Only device figures whose device is an UnknownDevice are kept, in drawing order, and the
	 * list is empty if there are none.
	 */
	public List<DeviceFigure> getAllUnknownDevicesInCurrentView() {
		List<DeviceFigure> list = new  ArrayList<DeviceFigure>();
		FigureEnumeration e = this.figures();
		Figure figure = null;
		while(e.hasMoreElements()) {
			figure = e.nextFigure();
			if(figure instanceof DeviceFigure) {
				if(((DeviceFigure)figure).getEthernetDevice() instanceof UnknownDevice) 
					list.add((DeviceFigure)figure);
			}
		}
		return list;
		
	
	}
	

}
