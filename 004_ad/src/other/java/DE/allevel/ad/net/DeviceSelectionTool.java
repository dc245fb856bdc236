/*
 * Routes mouse and key events on the network drawing view to the right behaviour. Double clicks
 * open a device's diagram or a configuration action, and clicks on a device's setting image open
 * its settings. Any other press picks one tracker that receives the rest of the gesture: mouseDown
 * chooses fInteractor and freezes the view, mouseDrag forwards to it, and mouseUp unfreezes,
 * forwards and clears it, so the press–release order must hold. Every mouse event is also passed
 * first to ifcFigureTracker, and mouse moves show or hide connection points on bus lines and
 * Ethernet ports.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Handle;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.DragTracker;
import CH.ifa.draw.standard.HandleTracker;
import CH.ifa.draw.standard.SelectAreaTracker;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.action.ConfigEthernetConnectionAction;
import DE.allevel.ad.net.action.ConfigNonProjectConnectionAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.pdraw.standard.LogoAbstractTool;
import DE.allevel.ad.pdraw.standard.MouseInteractor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

// use for mouse click and handle, bus selection
public class DeviceSelectionTool extends LogoAbstractTool implements
		MouseInteractor {

	/**
	 * This is the last Ethernet port whose connection point was shown, kept so that point can be
	 * hidden once the cursor leaves or the button is released.
	 */
	private EthernetPortFigure ethernetPort = null;

	/**
	 * This is the tracker for the gesture in progress; it is set in mouseDown and reset to null in
	 * mouseUp, and while it is set, a further mouseDown picks no new tracker.
	 */
	private Tool fInteractor = null;
	private FocusDragFigureTracker ifcFigureTracker = new FocusDragFigureTracker();
	/**
	 * The connection and bus tools are built once with prototype connection figures and reused for
	 * every connecting gesture.
	 */
	private DeviceConnectionTool fConnectionInteractor = new DeviceConnectionTool(
			new FixedElbowConnectionNet());
	private BusConnectionTool fBusConnectionInteractor = new BusConnectionTool(
			new FixedElbowConnectionBus());

	@Override
	public boolean handleDoubleClicked(MouseEvent e, DrawingView view) {
		boolean retValue = false;

		// Returning true makes mouseDown stop, so a double click never starts a tracker; the first
		// click of the pair has already taken the normal press path.
		if (e.getClickCount() >= 2) {
			// The selection is cleared even when nothing is hit, so a double click on empty space
			// leaves the view with nothing selected.
			view.clearSelection();
			Figure figure = getValidFigure(e.getX(), e.getY(), view);
			if (figure != null) {
				view.addToSelection(figure);
			}

			// PC and unknown devices are excluded, so a double click on them only selects them and
			// returns false.
			if (figure instanceof DeviceFigure
					&& !(((DeviceFigure) figure).getEthernetDevice() instanceof PCDevice)
					&& !(((DeviceFigure) figure).getEthernetDevice() instanceof UnknownDevice)) {
				((DeviceFigure) figure)
						.setSelected(DeviceFigure.DeviceState.SELECTED_STATE);
				((DeviceFigure) figure).openDeviceDiagramView();
				retValue = true;
			} else if (figure instanceof FixedElbowConnectionNet) {
				invokeConfigureEthernetConnectionAction(view, figure);
				retValue = true;
			} else if (figure instanceof EthernetBusLineFigure) {
				invokeShowLinkedDevicesInfoAction(view, figure);
				retValue = true;
			} else if (figure instanceof NonProjectDeviceFigure) {
				invokeConfigNonProjectConnectionAction(view, figure);
				retValue = true;
			}
		}

		return retValue;
	}

	/**
	 * getValidFigure gives the figure hit at the point, while findFigureInside gives the innermost
	 * one; a hit counts only when the innermost figure is the setting image inside a device
	 * figure.
	 */
	private boolean checkForLogoSetting(MouseEvent e, DrawingView view) {
		Figure figure = getValidFigure(e.getX(), e.getY(), view);
		Figure insideFigure = view.drawing()
				.findFigureInside(e.getX(), e.getY());
		if (figure instanceof DeviceFigure
				&& insideFigure instanceof LogoSettingImageFigure) {
			IEthernetDevice device = ((DeviceFigure) figure)
					.getEthernetDevice();
			if (device instanceof PCDevice) {
				invokePCSettingAction(view);
			} else {
				invokeEditDevicePropertiesAction(view, figure);
			}
			return true;
		}

		return false;
	}

	private void invokePCSettingAction(DrawingView view) {
		ActionManager actionManager = ((Editor) view.editor())
				.getActionManager();
		LogoAction action = actionManager.getActionFactory().getAction(
				"DE.allevel.ad.net.action.PCSettingAction");
		actionManager.invokeAction(action);
	}

	/**
	 * Unlike the PC path, this path selects the device figure before invoking the action, since
	 * the action is given no figure argument.
	 */
	private void invokeEditDevicePropertiesAction(DrawingView view,
			Figure figure) {
		view.clearSelection();
		view.addToSelection(figure);
		ActionManager actionManager = ((Editor) view.editor())
				.getActionManager();
		LogoAction action = actionManager.getActionFactory().getAction(
				"DE.allevel.ad.net.action.EditDevicePropertiesAction");
		actionManager.invokeAction(action);
	}

	private void invokeConfigureEthernetConnectionAction(DrawingView view,
			Figure figure) {
		// The action is looked up by its class name and given the view through setfView before it
		// is invoked; the figure argument is not passed on.
		ConfigEthernetConnectionAction action = (ConfigEthernetConnectionAction) Application
				.getInstance()
				.getActionFactory()
				.getAction(
						"DE.allevel.ad.net.action.ConfigEthernetConnectionAction");
		action.setfView(view);
		Application.getInstance().getActionManager().invokeAction(action);
	}
	
	private void invokeConfigNonProjectConnectionAction(DrawingView view, Figure figure){
		ConfigNonProjectConnectionAction action = (ConfigNonProjectConnectionAction) Application
				.getInstance().getActionFactory().getAction(
						"DE.allevel.ad.net.action.ConfigNonProjectConnectionAction");
		action.setfView(view);
		Application.getInstance().getActionManager().invokeAction(action);
	}
	
	private void invokeShowLinkedDevicesInfoAction(DrawingView view, Figure figure){
		// cancel selection
		view.clearSelection();	
		LogoAction action = Application.getInstance().getActionFactory().getAction("DE.allevel.ad.net.action.ShowLinkedDevicesInfoAction");
		Application.getInstance().getActionManager().invokeAction(action);
	}

	@Override
	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		ifcFigureTracker.mouseDown(e, x, y, view);

		if (handleDoubleClicked(e, view)) {
			return;
		}
		if (checkForLogoSetting(e, view)) {
			return;
		}

		if (fInteractor != null) {
			return;
		}

		// The view is frozen here and unfrozen in mouseUp, so every press that gets past the early
		// returns relies on a matching release.
		view.freezeView();

		// Handles are tested before figures, so a handle lying over a device wins over dragging
		// the device.
		Handle handle = view.findHandle(e.getX(), e.getY());
		if (handle != null) {
			fInteractor = new HandleTracker(handle);
		} else {
			Figure figure = getValidFigure(e.getX(), e.getY(), view);
			Figure insideFigure = view.drawing().findFigureInside(e.getX(),
					e.getY());

			// A press on a port inside a hit figure, or on a bus line, starts a bus connection;
			// this test comes before the drag case, so such a press never drags the device.
			if ((figure != null)
					&& ((insideFigure instanceof EthernetPortFigure) || (figure instanceof EthernetBusLineFigure))) {
				fInteractor = fBusConnectionInteractor;
			} else {
				// A press on a device interface figure starts a device connection instead of a
				// drag.
				if (figure != null && !(figure instanceof EthernetBusLineFigure)
						&& figure.isSelectable()
						&& !(insideFigure instanceof DeviceIfcFigure)) {
					fInteractor = new DeviceDragTracker(figure);
				} else if (insideFigure instanceof DeviceIfcFigure) {
					fInteractor = fConnectionInteractor;
				} else {
					// Holding Ctrl keeps the current selection so the area selection can add to
					// it, and the project tree is set back to its first row.
					if (!e.isControlDown()) {
						view.clearSelection();
					}
					NetworkProject
							.getInstance()
							.getNetworkProjectTreeTool()
							.getNetworkProjectTree().setSelectionRow(0);
					fInteractor = new SelectAreaTracker();
				}
			}
		}

		if (fInteractor != null) {
			fInteractor.mouseDown(e, x, y, view);
		}
	}

	@Override
	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
		ifcFigureTracker.mouseDrag(e, x, y, view);

		// 显示连接点
		Figure insideFigure = view.drawing()
				.findFigureInside(e.getX(), e.getY());
		// While dragging over a port, its connection point snaps onto the port and is shown only
		// if the port is not already connected.
		if ((insideFigure != null)
				&& (insideFigure instanceof EthernetPortFigure)) {
			ethernetPort = (EthernetPortFigure) insideFigure;
			ethernetPort.setfLastConnectorPosition(ethernetPort
					.getSnatchPoint(e.getPoint()));
			if (!ethernetPort.isConnected()) {
				ethernetPort.connectorVisibility(true);
			}
		}

		checkViewport(x, y, view);

		// Right-button drags still scroll the view through checkViewport, but they never reach the
		// tracker.
		if (SwingUtilities.isRightMouseButton(e)) {
			return;
		}

		if (fInteractor != null) {
			fInteractor.mouseDrag(e, e.getX(), e.getY(), view);
		}
	}

	@Override
	public void mouseMove(MouseEvent evt, int x, int y, DrawingView view) {
		ifcFigureTracker.mouseMove(evt, x, y, view);

		// 总线高亮
		Figure figure = view.drawing().findFigureInside(x, y);

		// The bus line under the cursor shows its connection point at the snapped position;
		// otherwise, the shared instance from getInstance is told to hide its point.
		if ((figure != null) && (figure instanceof EthernetBusLineFigure)) {
			((EthernetBusLineFigure) figure)
					.setfLastConnectorPosition(((EthernetBusLineFigure) figure)
							.getSnatchPoint(evt.getPoint()));
			((EthernetBusLineFigure) figure).connectorVisibility(true);
		} else {
			EthernetBusLineFigure.getInstance().connectorVisibility(false);
		}

		if ((figure != null) && (figure instanceof EthernetPortFigure)) {
			ethernetPort = (EthernetPortFigure) figure;
			ethernetPort.setfLastConnectorPosition(ethernetPort
					.getSnatchPoint(evt.getPoint()));
			ethernetPort.connectorVisibility(true);
		} else if (ethernetPort != null) {
			ethernetPort.connectorVisibility(false);
		}

		// The connection tool gets every move, even when no gesture is active.
		if (fConnectionInteractor != null)
			fConnectionInteractor.mouseMove(evt, x, y, view);
	}

	@Override
	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
		ifcFigureTracker.mouseUp(e, x, y, view);

		// Connection points are hidden before the tracker finishes, so none stays visible after
		// release.
		EthernetBusLineFigure.getInstance().connectorVisibility(false);
		if (ethernetPort != null) {
			ethernetPort.connectorVisibility(false);
		}
		view.unfreezeView();
		if (fInteractor != null) {
			fInteractor.mouseUp(e, x, y, view);
		}
		// The tracker is cleared after every release, even when none was set, so the next
		// mouseDown chooses afresh.
		fInteractor = null;

		handleRightMouse(e, view);
	}

	@Override
	public void keyDown(KeyEvent evt, int key, DrawingView view) {
		Tool interactor = fInteractor;
		int code = evt.getKeyCode();

		// Move Selected Figure using Arrow Key
		if ((interactor == null && code == (KeyEvent.VK_DOWN)) || code == (KeyEvent.VK_UP)
				|| code == (KeyEvent.VK_RIGHT) || code == (KeyEvent.VK_LEFT)) {
			if (!view.selection().isEmpty()) {
				Figure anchorFigure = (Figure) view.selection().get(0);
				interactor = new DragTracker(anchorFigure);
			}
		}
		// Other keys go only to an active tracker and are dropped when none is set.
		if (interactor != null) {
			interactor.keyDown(evt, key, view);
		}
	}
}
