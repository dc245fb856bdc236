package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.WiringDiagramNet;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;

import java.awt.Dimension;

/**
 * Constraint für NonProjectDeviceFigur
 */
public class NonProjectDeviceConstraint extends FigureConstraint {
	
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 8843437095302337358L;

	/**
	 * Connector des NonProject Geräts;
	 */
	private DeviceConnector nonProjectDeviceConnector;

	/**
	 * Funktion, um den Connector des NonProject Gerätes zu holen
	 * @return der Connector des NonProjektDevices
	 */
	public DeviceConnector getNonProjectDeviceConnector() {
		return nonProjectDeviceConnector;
	}

	/**
	 * Funktion, um den Connector für das NonProject Gerät zu setzen
	 * @param nonProjectDeviceConnector der Connector des NonProjectDevices
	 */
	public void setNonProjectDeviceConnector(DeviceConnector nonProjectDeviceConnector) {
		this.nonProjectDeviceConnector = nonProjectDeviceConnector;
	}

	/**
	 * Constructor of NonProjectDeviceConstraint
	 * @param figure NonProjektFigur
	 */
	public NonProjectDeviceConstraint(NonProjectDeviceFigure figure) {
		super(figure);
		NonProjectDevice device = figure.getEthernetDevice();
		// The device must offer at least one connector. Only the first one is used.
		this.nonProjectDeviceConnector = device.getDeviceConnectors()[0];
	}

	/**
	 * Einfügen des NonProject Geräts in Drawing und Modell
	 */
	public void doInsert(Drawing drawing) {
		super.doInsert(drawing);
		// Linking and the model connection come before the figure is added to the drawing.
		linkConstraints();
		connectInModel();
		drawing.add(this.figure);
	}


	/**
	 * Verbinden der Figuren der NonProject Geräte
	 */
	private void connectInModel(){
        DeviceConnector connector = ((NonProjectDeviceFigure)figure).getIfcFigure().getDeviceConnector();
        // Only the interface side's linked list gets this connector. disconnectInModel removes it
        // again.
        connector.getLinkedConnectorsVar().add(nonProjectDeviceConnector);
	}
	
	/**
	 * Funktion, um den Geräte zu bewegen
	 */
	public void doMove(Dimension moveVector) {
		figure.moveBy(moveVector.width, moveVector.height);
	}

	/**
	 * Link von Workstation und NonProject Gerät
	 */
	public void linkConstraints(){
        Figure ifcFigure = ((NonProjectDeviceFigure)figure).getIfcFigure();
        if(ifcFigure != null) {
			// The link is one-way. The interface constraint notifies this device of moves and
			// deletes, but this constraint holds no link back.
			ifcFigure.getConstraint().addLink(this);
        }
	}

	/**
	 * Link zu Nachbarn
	 */
	protected void addLink(FigureConstraint linkedObject) {
        super.addLink(linkedObject);
    }

	/**
	 * Bewegen des NonProject Geräts
	 */
	public void linkedObjectMoved(FigureConstraint neighbour,Dimension moveVector){
		super.linkedObjectMoved(neighbour, moveVector);
		// The device follows its neighbour by the same vector.
		doMove(moveVector);
	}

    public void linkedObjectDeleted(FigureConstraint neighbour){
        super.linkedObjectDeleted(neighbour);
    	// Deleting the linked interface deletes the device as well. The deleted flag stops repeat
    	// calls.
    	this.delete();
        

    }

	public void doDelete(){
		super.doDelete();
		// The figure is removed only when a drawing can be resolved. The model removal and
		// disconnection run either way.
		if(getDrawing() != null)
			getDrawing().remove(this.figure);
		removeDeivceInModel();
		disconnectInModel();
	}

	private void removeDeivceInModel() {
		IEthernetDevice device = ((NonProjectDeviceFigure) figure).getEthernetDevice();
		// The device is removed from the network editor's current diagram, not from fDrawing.
		WiringDiagramNet wiringDiagramNet = NetworkProject.getInstance().getNetEditor().drawing().getWiringDiagramNet();
		wiringDiagramNet.removeEthernetDevice((NonProjectDevice) device);
	}

	/**
	 * Löschen des Links
	 */
	public void disconnectInModel() {
        DeviceConnector connector = ((NonProjectDeviceFigure)figure).getIfcFigure().getDeviceConnector();
        connector.getLinkedConnectorsVar().remove(nonProjectDeviceConnector);
		
	}


}
