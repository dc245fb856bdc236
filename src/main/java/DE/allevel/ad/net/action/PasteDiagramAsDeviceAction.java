/*
 * Turns a diagram view held on the clipboard into a new network device. prepareAction stores that
 * view. doIt copies its drawing into a freshly created editor view, strips the copy's network
 * links and registers the view as a project device. undoIt finds the device created for that view
 * and deletes its figure through DeleteDeviceAction.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.CopyDataType;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.Action;

public class PasteDiagramAsDeviceAction extends UndoableAction {
	private static final long serialVersionUID = 9213452029154023334L;
	/**
	 * oldView is the clipboard source and is only read. newView is created by doIt and is the key
	 * undoIt uses to find the pasted device.
	 */
	private LogoDrawingView oldView;
	private LogoDrawingView newView;

	public PasteDiagramAsDeviceAction() {
		putValue(Action.SHORT_DESCRIPTION, Language.getString("edit.paste", "Paste")); // $NLS-edit.paste$
	}

	@Override
	public boolean doIt() {

		newView = (LogoDrawingView) Application.getInstance().createView(new FupEditorInfo().getEditorClassName(), false);
		// Every later change in doIt is made to the drawing returned by Util.deepCopy, not to
		// oldView's drawing.
		LogoDrawing newDrawing = (LogoDrawing) Util.deepCopy((Serializable) oldView.drawing());

		LogoComfort logoComfort = newView.editor();
		logoComfort.setDrawing(newDrawing);
		((LogoComfortStatusLine) logoComfort.getStatusLine()).setHardware(newDrawing.getWiringDiagram().getHardware());
		newDrawing.constructConstraint();

		newDrawing.addModelFileListener((ModelFileListener) Application.getInstance().getActiveMDIManager());

		newView.setDrawing(newDrawing);
		// should remove the links from copied drawing
		newDrawing.getWiringDiagram().removeNiNqNetworkConfig();
		newDrawing.getWiringDiagram().getNetworkInfo().setEthernetConnections(new Vector());

		NetworkProject.getInstance().createNewDevice(newView, true);

		return true;
	}

	@Override
	public void undoIt() {

		// Relies on newView from an earlier doIt. The device figure is looked up in the network
		// drawing editor and deleted through its constraint.
		EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(newView);


		DeleteDeviceAction deleteAction = (DeleteDeviceAction) getOwner().getActionFactory().getAction("DE.allevel.ad.net.action.DeleteDeviceAction");

		NetworkDrawing drawing = NetworkProject.getInstance().getNetworkDrawingEditor().drawing();
		DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, device);


		deleteAction.setConstraint(figure.getConstraint());
		deleteAction.doIt();

	}

	public boolean prepareAction() {
		if (!super.prepareAction())
			return false;

		// Without diagram-net content on the clipboard, the paste is rejected and oldView is left
		// unchanged.
		Object object = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_NET);
		if (object != null) {
			oldView = (LogoDrawingView) object;
			return true;
		}

		return false;
	}

	@Override
	public PasteDiagramAsDeviceAction clone() {
		PasteDiagramAsDeviceAction action = (PasteDiagramAsDeviceAction) super.clone();
		// The copy takes over both views and this instance's references are cleared.
		action.oldView = oldView;
		action.newView = newView;

		oldView = null;
		newView = null;
		return action;
	}
}
