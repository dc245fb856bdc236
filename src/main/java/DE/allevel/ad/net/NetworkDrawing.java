/*
 * Drawing for the network view that holds device figures and connection lines and keeps a
 * NetworkModel in step with them. Adding a device figure, or removing it through
 * removeFromDrawing, adds or removes its Ethernet device in the model, and these changes notify
 * observers with a FigureEvent. Changes to the modified flag are passed on to the drawings of
 * in-project Logo devices. Helper methods find figures by device, group connections by the
 * interface they start from, choose where the next device goes, and draw while skipping figures
 * outside the clip and, optionally, bus lines.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.FigureDrawInfo;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.net.event.FigureEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * It contains all the data for painting.
 */
public class NetworkDrawing extends AbstractLogoDrawing implements ModelFileListener {

    private static final long serialVersionUID = 5616535401638386831L;
    /**
     * Created in the constructor. It holds the device list and the drawing properties this drawing
     * listens to.
     */
    protected NetworkModel fNetModel = null;

    /**
     * When false, draw(Graphics, FigureDrawInfo) skips every FixedElbowConnectionBus figure.
     */
    private boolean isShowDeviceLine = true;

    /**
     * The model must exist before the PC device figure is added, because add registers device
     * figures in fNetModel.
     */
    public NetworkDrawing() {
        super();
        initNetworkModel();
        addPCDeviceFigure();

    }

    private void initNetworkModel() {
        fNetModel = new NetworkModel();
        fNetModel.getDrawingProperties().addPropertyChangeListener(this);
    }

    /**
     * The flag is passed to the device drawings only when it actually changes. Example:
     * setModified(true) on an already modified drawing leaves them alone, but still marks this
     * drawing as changed for observers.
     */
    @Override
    public void setModified(boolean modified) {

        if (modified != isModified()) {
            resolveAllDeviceDrawings(modified);
        }

        super.setModified(modified);
        super.setChanged();
    }

    private void resolveAllDeviceDrawings(boolean modified) {
        List<LogoDrawing> drawings = getAllDeviceDrawings();

        for (LogoDrawing d : drawings) {
            d.setModified(modified);
        }
    }

    /**
     * Only LogoDevices that already have a drawing are included; every other device is skipped.
     */
    private List<LogoDrawing> getAllDeviceDrawings() {
        List<EthernetDevice> devices = fNetModel.getInProjectDeviceList();
        List<LogoDrawing> drawings = new ArrayList<LogoDrawing>();

        for (EthernetDevice device : devices) {
            if (device instanceof LogoDevice && ((LogoDevice) device).isDrawingSet()) {
                drawings.add(((LogoDevice) device).getDrawing());
            }
        }

        return drawings;
    }

    /**
     * Adds a figure to this drawing. The figure's display box defines where the figure is
     * added.
     */
    public synchronized Figure add(Figure figure) {
        // Whatever super.add does to the flag, adding a bus line puts it back to its value before
        // the call. Example: an unmodified drawing stays unmodified after a bus line is added.
        boolean oldVal = fModified;
        Figure ret = super.add(figure);
        if (figure instanceof EthernetBusLineFigure) {
            setModified(oldVal);
        }

        // Device figures also register their Ethernet device in the network model.
        if (figure instanceof IEthernetDeviceFigure) {
            IEthernetDeviceFigure dfigure = (IEthernetDeviceFigure) figure;
            fNetModel.addEthernetDevice(dfigure.getEthernetDevice());
        }
        super.setChanged();
        super.notifyObservers(new FigureEvent(FigureEvent.FigureEventType.ADD, figure));

        return ret;
    }

    /**
     * Removes a figure from the Drawing. The figure's display box defines where the figure
     * was located.
     */
    public synchronized Figure remove(Figure figure) {
        Figure ret = super.remove(figure);

        super.notifyObservers(new FigureEvent(FigureEvent.FigureEventType.REMOVE, figure));

        return ret;
    }

    /**
     * Removes the figure's Ethernet device from the model as well, then notifies observers with a
     * REMOVE event.
     */
    public Figure removeFromDrawing(Figure figure) {
        Figure ret = super.removeFromDrawing(figure);

        if (figure instanceof IEthernetDeviceFigure) {
            IEthernetDeviceFigure dfigure = (IEthernetDeviceFigure) figure;
            fNetModel.removeEthernetDevice(dfigure.getEthernetDevice());

        }
        super.setChanged();
        super.notifyObservers(new FigureEvent(FigureEvent.FigureEventType.REMOVE, figure));

        return ret;
    }

    /**
     * Returns a new Vector on each call, holding the bus lines in figure enumeration order.
     */
    public Vector<FixedElbowConnectionBus> getBusConnectionLines() {
        Vector<FixedElbowConnectionBus> busConectionVector = new Vector<FixedElbowConnectionBus>(10);
        Figure f;
        for (FigureEnumeration fe = figures(); fe.hasMoreElements(); ) {
            f = fe.nextFigure();
            // the bus connection line
            if (f instanceof FixedElbowConnectionBus) {
                busConectionVector.add((FixedElbowConnectionBus) f);
            }
        }
        return busConectionVector;
    }

    /**
     * Each bus line leads to its device figure through the Ethernet port figure's constraint
     * container. The device is matched by identity, and null is returned if no line belongs to it.
     */
    public FixedElbowConnectionBus getBusConnectionLineByDevice(IEthernetDevice device) {
        Vector<FixedElbowConnectionBus> connections = getBusConnectionLines();
        for (FixedElbowConnectionBus connection : connections) {
            IEthernetDevice ethernetDevice = ((DeviceFigure) connection.getEthernetPortFigure()
                                                                       .getConstraint().getContainer().getFigure()).getEthernetDevice();
            if (ethernetDevice == device) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Matches with equals, whereas getNonProjectDeviceFigure matches by identity. Gives the first
     * match, or null.
     */
    public DeviceFigure getDeviceFigure(EthernetDevice device) {
        FigureEnumeration e = figures();
        Figure figure = null;
        while (e.hasMoreElements()) {
            figure = e.nextFigure();
            if (figure instanceof DeviceFigure) {
                if (((DeviceFigure) figure).getEthernetDevice().equals(device)) {
                    return (DeviceFigure) figure;
                }
            }
        }
        return null;
    }

    /*
     * Returns the NonProjectDeviceFigure whose Ethernet device is the given device.
     */
    public NonProjectDeviceFigure getNonProjectDeviceFigure(EthernetDevice device) {
        FigureEnumeration e = figures();
        Figure figure = null;
        while (e.hasMoreElements()) {
            figure = e.nextFigure();
            if (figure instanceof NonProjectDeviceFigure) {
                if (((NonProjectDeviceFigure) figure).getEthernetDevice() == device) {
                    return (NonProjectDeviceFigure) figure;
                }
            }
        }
        return null;
    }

    /**
     * Maps each starting DeviceIfcFigure to a Vector of its connections in enumeration order.
     * Connections that start elsewhere are left out. Example: two connections from the same
     * interface give one key with a Vector of two.
     */
    public Hashtable getNetConnectionsDict() {
        Hashtable netConnectionsDict = new Hashtable();

        FixedElbowConnectionNet currentConnection;

        FigureEnumeration enumeration = figures();

        while (enumeration.hasMoreElements()) {
            Figure f = enumeration.nextFigure();
            if (f instanceof FixedElbowConnection) {
                currentConnection = (FixedElbowConnectionNet) f;
                f = currentConnection.startFigure();
                if (f instanceof DeviceIfcFigure) {
                    if (!netConnectionsDict.containsKey(f)) {
                        netConnectionsDict.put(f, new Vector());
                    }
                    ((Vector) netConnectionsDict.get(f)).add(currentConnection);
                }
            }
        }

        return netConnectionsDict;
    }

    public NetworkModel getNetworkModel() {
        return fNetModel;
    }

    public DrawingProperties getDrawingProperties() {
        return getNetworkModel().getDrawingProperties();
    }

    /**
     * The PC device figure is added without marking the drawing as modified.
     */
    private void addPCDeviceFigure() {
        DeviceFigure pcDeviceFigure = DeviceFigure.getPCDeviceFigure();
        addWithoutModified(pcDeviceFigure);
    }

    /**
     * Removes f from the figure list and appends it at the end. A figure not yet in the list is
     * simply appended.
     */
    public synchronized void moveFigure2TopLayer(Figure f) {
        FigureEnumeration e = figures();
        Figure tmp = null;
        while (e.hasMoreElements()) {
            tmp = e.nextFigure();
            if (tmp == f) {
                getFigures().remove(tmp);
            }
        }
        getFigures().add(f);
    }

    public void modelFileChanged(Model model, File oldFile, File newFile) {
        // nothing to do
    }

    /**
     * Only ever sets the flag: a new saved status of true on an unmodified drawing calls
     * setModified(true), and false is ignored.
     */
    public void modelFileSavedStatusChanged(Model model, boolean oldStatus, boolean newStatus) {
        if (newStatus && !isModified()) {
            setModified(newStatus);
        }

    }

    /**
     * Draws the contained figures.
     */
    public void draw(Graphics g) {
        super.draw(g);
    }

    /**
     * Draws the contained figures.
     */
    public void draw(Graphics g, FigureDrawInfo fdi) {

        // A null clip draws every figure; otherwise figures whose display box misses the clip are
        // skipped.
        FigureEnumeration k = figures();

        Rectangle r = g.getClipBounds();

        while (k.hasMoreElements()) {
            Figure f = k.nextFigure();
            // Draw only the visible figures
            if (r != null && !r.intersects(f.displayBox())) {
                continue;
            }
            if ((f instanceof FixedElbowConnectionBus) && (!isShowDeviceLine)) {
                continue;
            }
            f.draw(g, fdi);
        }
    }

    public void setDeviceLineVisiable(boolean isShow) {
        isShowDeviceLine = isShow;
    }

    /**
     * Starts at the initial x and the vertical gap. If a top-row device exists, x moves to its x
     * plus DEVICE_FIGURE_WIDTH plus DEVICE_FIGURE_HORIZON_GAP and y stays the same. Example: a
     * rightmost device at x=100 gives x=100+DEVICE_FIGURE_WIDTH+DEVICE_FIGURE_HORIZON_GAP.
     */
    public Point getInsertingPoint() {
        Point insertingPoint = new Point(NetworkViewConstants.DEVICE_FIGURE_INITIAL_X_COORDINATE, NetworkViewConstants.DEVICE_FIGURE_INITIAL_VERTICAL_GAP);
        DeviceFigure topRightDeviceFigure = getTheTopRightDeviceFigure();
        if (topRightDeviceFigure != null) {
            insertingPoint.move(topRightDeviceFigure.displayBox().x
                                + NetworkViewConstants.DEVICE_FIGURE_WIDTH + NetworkViewConstants.DEVICE_FIGURE_HORIZON_GAP, (int) insertingPoint.getY());
        }
        return insertingPoint;
    }

    /**
     * Looks only at non-PC device figures whose y lies between DEVICE_FIGURE_INITIAL_VERTICAL_GAP
     * and 314 inclusive. The comparison is strict, so of two figures with equal x the first one
     * enumerated is kept; null if none qualify.
     */
    private DeviceFigure getTheTopRightDeviceFigure() {
        FigureEnumeration figs = figures();
        DeviceFigure topRightDeviceFigure = null;
        while (figs.hasMoreElements()) {
            Figure f = figs.nextFigure();
            if (f instanceof DeviceFigure
                && !(((DeviceFigure) f).getEthernetDevice() instanceof PCDevice)) {
                DeviceFigure deviceFigure = (DeviceFigure) f;
                if (deviceFigure.displayBox().y >= NetworkViewConstants.DEVICE_FIGURE_INITIAL_VERTICAL_GAP && deviceFigure.displayBox().y <= 314) {
                    if (topRightDeviceFigure != null) {
                        if (deviceFigure.displayBox().x > topRightDeviceFigure.displayBox().x) {
                            topRightDeviceFigure = deviceFigure;
                        }
                    } else {
                        topRightDeviceFigure = deviceFigure;
                    }
                }
            }
        }
        return topRightDeviceFigure;
    }
}
