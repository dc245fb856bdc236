package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.model.device.NonProjectDevice;

import java.awt.Dimension;

/**
 * Connects a device connector to a real figure in the editor.
 * If this figure is deleted, also the device figure has to be deleted.
 *
 */
public class NonProjectDeviceConstraint extends FigureConstraint
{
	private static final long serialVersionUID = 8843437095302337358L;
	private DeviceConnector nonProjectDeviceConnector;

	public DeviceConnector getNonProjectDeviceConnector()
	{
		return nonProjectDeviceConnector;
	}

	public void setNonProjectDeviceConnector(DeviceConnector nonProjectDeviceConnector)
	{
		this.nonProjectDeviceConnector = nonProjectDeviceConnector;
	}

	public NonProjectDeviceConstraint(NonProjectDeviceFigure figure)
	{
		super(figure);
		NonProjectDevice device = figure.getEthernetDevice();
		// Uses the device's first connector; a device with no connectors throws here.
		nonProjectDeviceConnector = device.getDeviceConnectors()[0];
	}

	/**
	 * Inserts a non-project device constraint into a drawing, links it to the constraint of the
	 * interface figure and connects the device in the model.
	 */
	@Override
	public void doInsert(Drawing drawing) {
		super.doInsert(drawing);
		// Links first so that moves and deletes of the interface figure reach this constraint,
		// then connects the model, then adds the figure to the drawing.
		linkConstraints();
		connectInModel();
		drawing.add(figure);
	}

	/**
	 * Connects the device connector of the interface figure with the non-project device connector.
	 */
	private void connectInModel() {
		// Unlike linkConstraints(), this requires the interface figure to exist.
		DeviceConnector connector = ((NonProjectDeviceFigure)figure).getIfcFigure().getDeviceConnector();
		connector.connect( nonProjectDeviceConnector );
	}

	public void doMove(Dimension moveVector) {
		figure.moveBy(moveVector.width, moveVector.height);
	}

	/**
	 * Links the constraint of a non-project device with the constraint of the real figure (MiniBlockFigure/IfcFigure).
	 */
	public void linkConstraints() {
		Figure ifcFigure = ((NonProjectDeviceFigure)figure).getIfcFigure();
		if (ifcFigure != null) {
			// Only the interface constraint records this link, so it notifies this one but is not
			// notified back.
			ifcFigure.getConstraint().addLink(this);
		}
	}

	protected void addLink(FigureConstraint linkedObject)
	{
		super.addLink(linkedObject);
	}

	public void linkedObjectMoved(FigureConstraint neighbour, Dimension moveVector) {
		super.linkedObjectMoved(neighbour, moveVector);
		// The device figure follows the interface figure by the same vector.
		doMove(moveVector);
	}

	public void linkedObjectDeleted(FigureConstraint neighbour) {
		super.linkedObjectDeleted(neighbour);
		// Deleting the interface figure's constraint deletes the device figure too.
		delete();
	}

	public void doDelete() {
		super.doDelete();
		// There is no drawing if the figure was never placed; the model is disconnected either
		// way.
		if (getDrawing() != null) {
			getDrawing().remove(figure);
		}
		disconnectInModel();
	}

	/**
	 * Disconnects the device connector of the interface figure from the non-project device connector.
	 */
	public void disconnectInModel() {
		DeviceConnector connector = ((NonProjectDeviceFigure)figure).getIfcFigure().getDeviceConnector();
		connector.disconnect( nonProjectDeviceConnector );
	}

}
