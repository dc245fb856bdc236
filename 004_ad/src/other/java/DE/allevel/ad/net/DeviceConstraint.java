/*
 * Undoable constraint around one figure. Delete removes the figure from the drawing and, for a
 * device figure, its device from the wiring diagram. Insert adds the figure back, and move shifts
 * it by the given vector.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.pdraw.figures.constraints.MultiHeadConstraint;

import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class DeviceConstraint extends MultiHeadConstraint {

	private static final long serialVersionUID = -3915004737848194530L;

	public DeviceConstraint() {
		super();
	}

	public DeviceConstraint(Figure figure) {
		super(figure);
	}

	@Override
	public void doDelete() {
		super.doDelete();
		getDrawing().remove(this.figure);
		if (figure instanceof DeviceFigure) {
            IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
            WiringDiagramNet wiringDiagramNet = NetworkProject.getInstance()
                    .getNetEditor().drawing().getWiringDiagramNet();
            wiringDiagramNet.removeEthernetDevice(device);
		}
	}

	@Override
	public void doInsert(Drawing drawing) {
        super.doInsert(drawing);
		drawing.add(this.figure);
	}

	@Override
	public void doMove(Dimension moveVector) {
		// Only the wrapped figure moves; the superclass move is not called.
		this.figure.moveBy(moveVector.width, moveVector.height);
	}

	@Override
	public void getFigures(Vector figures) {
		figures.add(getFigure());
	}

	@Override
	public void undoDelete() {
        // Undo acts only after a delete and then re-inserts through insert.
        if (!deleted) {
            return;
        }
        super.undoDelete();
        insert(getDrawing());
	}

	/*
	 * custom serialization
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// write default serializable fields
		oos.defaultWriteObject();

	}
}
