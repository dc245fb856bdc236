/*
 * Pastes copied device figures and their connections into the network editor as one undoable step.
 * prepareAction clears earlier state and reads the clipboard selection into device and connection
 * lists. It then checks the 32-device project limit and works out a grid-aligned paste position.
 * doIt registers each device with the project, tree, name/IP registries and drawing. Next it
 * inserts the connections, lays the devices out in a row and selects them. undoIt deletes each
 * pasted device again. One progress window is shared by prepare and doIt.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.CopyDataType;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.DeviceNameUtil;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.LogoComfortNet;
import DE.allevel.ad.net.LogoDrawingNet;
import DE.allevel.ad.net.LogoDrawingViewNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.WiringDiagramNet;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.util.BusConnectionLineUtil;
import DE.allevel.ad.pdraw.standard.LogoGridConstrainer;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class PasteDeviceFigureAction extends UndoableAction {
	private static final long serialVersionUID = 8313016182771525077L;
	/**
	 * Filled by initFigures in selection order, which is also the left-to-right layout order.
	 * clone hands this list to the copy and empties this one.
	 */
	private Vector<DeviceFigure> fDeviceFigures = new Vector<DeviceFigure>();
	private Vector<FixedElbowConnectionNet> fConnections = new Vector<FixedElbowConnectionNet>();
	/**
	 * Top-left point for the first pasted device. It is null until prepareForDevice succeeds.
	 */
	private Point pastePosition;
	private ProgressIndicator progressFrame = null;

	public PasteDeviceFigureAction() {
		putValue(Action.SHORT_DESCRIPTION, Language.getString("edit.paste", "Paste")); //$NLS-edit.paste$
	}

	@Override
	public boolean doIt() {

		handlePasteDeviceFigure();

		// Once all insertion is done, the shared progress window is filled to 100 and closed.
		getProgressListner().setValue(100);
		getProgressListner().dispose();

		return true;
	}

	/**
	 * Returns the cached window. A new one with range 0 to 100 is created and shown when none
	 * exists or the previous one is no longer visible.
	 */
	private ProgressIndicator getProgressListner() {
		if (progressFrame == null || !progressFrame.isVisible()) {
			progressFrame = new ProgressIndicator(Application.getInstance().getActiveApplicationSurface().getWindow());
			progressFrame.setTitle(Language.getString("msg.title.preparePastingDevices", "Pasting Devices..."));
			progressFrame.setMinimum(0);
			progressFrame.setMaximum(100);
			progressFrame.setVisible(true);
		}
		return progressFrame;
	}

	private void handlePasteDeviceFigure() {
		// Devices go in before connections, and the layout move runs after both. The final block
		// selects only the pasted figures. It also scrolls to the first device, which needs a
		// non-empty fDeviceFigures; prepareForDevice ensures that.
		insertDeviceFigures();
		insertDeviceConnections();
		moveDeviceFiguresToPastePosition();

		// update busconnections
		((LogoComfortNet) getOwner()).view().drawing().updateConnections();

		((LogoComfortNet) getOwner()).view().clearSelection();
		((LogoComfortNet) getOwner()).view().addToSelectionAll(fDeviceFigures);
		((LogoComfortNet) getOwner()).view().addToSelectionAll(fConnections);
		((LogoComfortNet) getOwner()).view().scrollToFigure(fDeviceFigures.firstElement());
		((LogoComfortNet) getOwner()).view().drawing().forceUpdate();
	}

	private void insertDeviceConnections() {
		ActionManager actionManager = NetworkProject.getInstance().getNetEditor().getActionManager();

		// The same action instance is reused, with a new connection figure set before each
		// invokeAction. That gives one invocation per pasted connection.
		InsertConnectionNetAction insertConnectionNetAction = (InsertConnectionNetAction) actionManager.getActionFactory()
				.getAction(InsertConnectionNetAction.class.getName());
		for (FixedElbowConnectionNet fConnection : fConnections) {
			insertConnectionNetAction.setConnectionFigure(fConnection);
			actionManager.invokeAction(insertConnectionNetAction);
		}

	}

	private void insertDeviceFigures() {
		DrawingView view = ((LogoComfortNet) getOwner()).view();
		// Logo devices have their NiNq network config removed before the project check. A device
		// that isProjectDevice rejects is skipped without registration or a progress increment.
		// Each accepted device is added to the wiring diagram, the tree, the name and IP
		// registries and the drawing, and then announced with a DEVICE_ADD event.
		getProgressListner().setSubset(10, fDeviceFigures.size());
		for (DeviceFigure figure : fDeviceFigures) {
			IEthernetDevice device = figure.getEthernetDevice();
			if (device instanceof LogoDevice) {
				((LogoDevice) device).getDiagramLink().drawing().getWiringDiagram().removeNiNqNetworkConfig();
			}
			getProgressListner().setNote(device.getName());

			WiringDiagramNet project = NetworkProject.getInstance().getNetEditor().drawing().getWiringDiagramNet();
			if (!NetworkProject.getInstance().isProjectDevice(device)) {
				continue;
			}

			project.addEthernetDevice((EthernetDevice) device);

			// add device to project tree
			NetworkProject.getInstance().getNetworkProjectTreeTool().createNewDeviceNode((EthernetDevice) device);
			DeviceNameUtil.addDeviceName(device.getName());
			DeviceIpAddrUtil.addDeviceIpInfo(device.getNetworkConfiguration().getIPAddress(), device.getNetworkConfiguration().getGateWay());
			Drawing drawing = view.drawing();
			figure.getConstraint().insert(drawing);
			BusConnectionLineUtil.insertBusConnectionLine(drawing, figure);
			NetworkProject.getInstance().getNetEditor().drawing().add(figure);
			// Slave devices are excluded here, so only other Logo devices get the hardware shown
			// on their editor status line and their model marked modified.
			if (device instanceof LogoDevice && !(device instanceof SlaveDevice)) {
				((LogoComfortStatusLine) ((LogoDevice) device).getDiagramLink().editor().getStatusLine()).setHardware(((LogoDevice) device).getDiagramLink()
						.drawing().getWiringDiagram().getHardware());
				// here set the modify flag to true for logo device;
				((LogoDevice) device).getDiagramLink().getModel().setModified(true);
			}
			DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(device, NetworkEventType.DEVICE_ADD));
			getProgressListner().increment(1);
		}
		
	}

	private void moveDeviceFiguresToPastePosition() {
		// move all copied figures to PastePosition
		DrawingView view = ((LogoComfortNet) getOwner()).view();
		// Each figure is moved by the difference between the cursor and its display box corner, so
		// its top-left lands on the cursor. The cursor then steps 230 to the right. Example: from
		// (44,154), three devices land at x = 44, 274 and 504, all at y = 154.
		Point position = new Point(pastePosition);

		for (Figure figure : fDeviceFigures) {
			figure.getConstraint().move(new Dimension(position.x - figure.displayBox().x, position.y - figure.displayBox().y));
			((LogoDrawingViewNet) view).adjustPageProperty(figure);
			position.x += 230;
		}

	}

	@Override
	public boolean prepareRedo() {
		// Before a redo, each device's property listeners are reduced to its own figure.
		for (DeviceFigure figure : fDeviceFigures) {
			IEthernetDevice device = figure.getEthernetDevice();

			device.removeAllPropertyChangeListeners();
			device.addPropertyChangeListener(figure);
		}

		return super.prepareRedo();
	}

	@Override
	public boolean prepareAction() {
		// State is reset before anything can fail, so a rejected prepare leaves no figures or
		// position behind.
		pastePosition = null;
		fDeviceFigures.clear();
		fConnections.clear();
		if (!super.prepareAction())
			return false;

		Object object = Clipboard.getClipboard().getContents(CopyDataType.DEVICE_FIGURE);
		if (object != null) {
			return prepareForDevice((FigureSelection) object);
		}

		// Returns false when no device figures are on the clipboard.
		return false;
	}

	/**
	 * Undoes the name and IP reservations for every figure held. It is used when the device limit
	 * rejects the paste.
	 */
	private void clearDeviceFiguresToDelete() {
        if (fDeviceFigures != null) {
            for (DeviceFigure df : fDeviceFigures) {
                IEthernetDevice device = df.getEthernetDevice();
                DeviceNameUtil.removeDeviceName(device.getName());
                DeviceIpAddrUtil.removeDeviceIpInfo(device.getIpAddress());
            }
        }
    }

	private boolean prepareForDevice(FigureSelection figureSelection) {

		getProgressListner().setNote(Language.getString("msg.paste.loadDevice", "Loading devices to paste..."));

		DrawingView view = ((LogoComfortNet) getOwner()).view();

		initFigures(figureSelection);

		// A selection with no device figures closes the progress window and rejects the paste.
		if (fDeviceFigures.size() < 1) {
			getProgressListner().dispose();
			return false;
		}

		// The limit counts devices already in the project plus those being pasted. Example: 30
		// present and 3 pasted gives 33 > 32, so the warning reports 2 allowed, the reservations
		// are dropped and nothing is pasted.
		if (NetworkProject.getInstance().getWiringDiagramNet().getInProjectDeviceList().size() + fDeviceFigures.size() > 32) {
			getProgressListner().dispose();
			WiringDiagramNet project = NetworkProject.getInstance().getNetEditor().view().drawing().getWiringDiagramNet();
			int deviceNumber = project.getInProjectDeviceList().size();
			int numberOfFiles = 32 - deviceNumber;
			String message = Language
			        .getString("msg.paste.loadDevice.warning", "Only " + numberOfFiles + " devices are allowed to paste.", numberOfFiles);
			String title = Language.getString("msg.maxDeviceTitle", "Exceed Max Devices Number...");
			JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface().getWindow(), message, title, JOptionPane.WARNING_MESSAGE);
			clearDeviceFiguresToDelete();
			return false;
		}

		pastePosition = view.lastClick();
		if (view.getConstrainer() instanceof LogoGridConstrainer) {
			pastePosition = ((LogoGridConstrainer) view.getConstrainer()).constrainPoint(pastePosition);
		}

		int width = 230;
		int hight = 175;
		// Snaps the click to a 230 × 175 grid offset by (44,154), with x shifted by 70 before
		// rounding down. Example: a click at (300,400) gives x = (326/230)·230+44 = 274 and y =
		// (246/175)·175+154 = 329. Integer division truncates toward zero, so any y from 0 to 154
		// snaps to 154.
		pastePosition.x = ((pastePosition.x + 70 - 44) / width) * width + 44;
		pastePosition.y = ((pastePosition.y - 154) / hight) * hight + 154;
		// If the row is occupied, the paste moves to 230 right of the rightmost non-PC device in
		// that row, for example from a device at x = 274 to x = 504. If no such device is found,
		// the position stays as it is.
		if (!isSpaceAvailable()) {
			DeviceFigure figure = getRightestFigureInTargetRow();
			if (figure != null) {
				pastePosition.x = figure.displayBox().x + 160 + 70;
			}
		}

		getProgressListner().setValue(90);
		return true;
	}

	/**
	 * The test strip starts at pastePosition, is 230 wide per pasted device and 90 high. Only
	 * DeviceFigures are checked for overlap.
	 */
	private boolean isSpaceAvailable() {
		FigureEnumeration figs = NetworkProject.getInstance().getNetEditor().drawing().figures();
		int width = 230;
		Rectangle rect = new Rectangle(pastePosition.x, pastePosition.y, width * fDeviceFigures.size(), 90);
		while (figs.hasMoreElements()) {
			Figure f = figs.nextFigure();
			if (f instanceof DeviceFigure && ((DeviceFigure) f).displayBox().intersects(rect))
				return false;
		}

		return true;
	}

	/**
	 * A device is in the row when its box spans pastePosition.y vertically. On equal x, the device
	 * found first is kept. Returns null when no device qualifies.
	 */
	private DeviceFigure getRightestFigureInTargetRow() {
		FigureEnumeration figs = NetworkProject.getInstance().getNetEditor().drawing().figures();
		DeviceFigure rightFigure = null;
		while (figs.hasMoreElements()) {
			Figure f = figs.nextFigure();
			if (f instanceof DeviceFigure && !(((DeviceFigure) f).getEthernetDevice() instanceof PCDevice)) {
				DeviceFigure deviceFigure = (DeviceFigure) f;
				Rectangle rect = deviceFigure.displayBox();
				if (rect.y <= pastePosition.y && rect.y + rect.height >= pastePosition.y) {
					if (rightFigure != null) {
						rightFigure = rect.x > rightFigure.displayBox().x ? deviceFigure : rightFigure;
					} else {
						rightFigure = deviceFigure;
					}
				}
			}
		}
		return rightFigure;
	}

	private void initFigures(FigureSelection figureSelection) {

		// Only device figures and fixed-elbow connections are kept, and other figure types are
		// dropped. Each element still advances the progress by one.
		Vector selectedFigures = (Vector) figureSelection.getData("CH.ifa.draw.Figures", getProgressListner(), 80);

		getProgressListner().setNote("Preparing devices to paste...");
		getProgressListner().setSubset(10, selectedFigures.size());
		for (Object fig : selectedFigures) {

			if (fig instanceof DeviceFigure) {
				DeviceFigure deviceFigure = (DeviceFigure) fig;
				fDeviceFigures.add(deviceFigure);

			}

			else if (fig instanceof FixedElbowConnectionNet) {
				fConnections.add((FixedElbowConnectionNet) fig);
			}
			getProgressListner().increment(1);

		}
	}

	@Override
	public void undoIt() {
		deleteCopiedDeviceFigure();
	}

	/**
	 * For each pasted device, undo looks up the figure now in the net drawing and skips devices no
	 * longer present. It deletes through DeleteDeviceAction.doIt directly, not through the action
	 * manager.
	 */
	private void deleteCopiedDeviceFigure() {
		DeleteDeviceAction deleteAction = (DeleteDeviceAction) getOwner().getActionFactory().getAction(
				DeleteDeviceAction.class.getName());

		LogoDrawingNet drawing = NetworkProject.getInstance().getNetEditor().drawing();

		for (DeviceFigure figure : fDeviceFigures) {
			DeviceFigure figureInView = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, figure.getEthernetDevice());
			if (figureInView == null) {
				continue;
			}
			deleteAction.setConstraint(figureInView.getConstraint());
			deleteAction.doIt();
		}
	}

	/**
	 * The minimum x and minimum y are taken separately, so they may come from different figures.
	 * An empty list returns (Integer.MAX_VALUE, Integer.MAX_VALUE).
	 */
	public Point getTheTopLeftPoint(List<? extends Figure> figures) {
		Point ret = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);

		for (Figure fig : figures) {
			if (ret.x > fig.displayBox().x)
				ret.x = fig.displayBox().x;
			if (ret.y > fig.displayBox().y)
				ret.y = fig.displayBox().y;
		}
		return ret;
	}

	@Override
	public PasteDeviceFigureAction clone() {
		PasteDeviceFigureAction action = (PasteDeviceFigureAction) super.clone();

		// The copy takes over the pasted figures and connections, and this instance is left empty.
		// new Point(pastePosition) requires a prepare that succeeded.
		action.fDeviceFigures = new Vector<DeviceFigure>(fDeviceFigures);
        action.fConnections = new Vector<FixedElbowConnectionNet>(fConnections);
		action.pastePosition = new Point(pastePosition);

		fDeviceFigures.clear();
		fConnections.clear();

		return action;
	}

}
