/*
 * Opens the device diagram view given to setView, or brings it to front if the active MDI manager
 * already lists it, then marks the matching device figure in the network drawing as active.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.FocusUnTransferableAction;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import javax.swing.Action;

public class OpenNetDiagramAction extends LogoAction implements FocusUnTransferableAction {
	protected LogoDrawingView fView = null;
	
	public OpenNetDiagramAction() {
		putValue(Action.NAME, "OpenNetDiagram");
		putValue("textKey", "palette.project.device.diagram.open");
	}

	public boolean doIt() {
		// open the diagram view, or activate it if it is already open
		if( ! Application.getInstance().getActiveMDIManager().getViews().contains(fView) )
			Application.getInstance().addDocument(fView);
		else
			Application.getInstance().getActiveMDIManager().activateSelectedView(fView);
		// set the device figure status to active
		EthernetDevice device = NetworkProject.getInstance().getEthernetDevice(fView);
		// A view with no Ethernet device in the project leaves the figures unchanged.
		if (device != null)
		{
			DeviceFigure deviceFigure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),device);
			deviceFigure.setActivated(DeviceFigure.DeviceState.ACTIVE_STATE);
		}
        // The view is dropped after each run, so setView must precede every doIt.
        fView = null;
		return true;
	}
	
	/**
	 * set fView
	 * @param view
	 */
	public void setView(LogoDrawingView view) {
		this.fView = view;

	}
}
