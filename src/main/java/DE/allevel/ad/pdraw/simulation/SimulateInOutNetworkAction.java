/*
 * Adds the simulation manager of a diagram to the network simulation or takes it out, keyed by the
 * diagram's IP address in NetworkSimulationManager. The plain doIt works on the active view, and
 * the overload works on any given view. The overridden setSelected also unregisters the owner's
 * manager whenever the toggle goes from on to off, so deselecting from code removes the
 * registration too.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Adds the simulation manager of the current diagram to the network
 * simulation or removes it from there, keyed by the diagram's IP address.
 */
public class SimulateInOutNetworkAction extends LogoToggleAction
{

	private static final long serialVersionUID = 1L;

	public SimulateInOutNetworkAction()
	{
		putValue(Action.NAME, "SimulateInOutNetwork");
		putValue("textKey", "pdraw.app.createTools.addToNetwork");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Network_Simulation.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	@Override
	public boolean doIt()
	{
		View currentView = (Application.getInstance().getActiveMDIManager().getActiveTopLevelView());
		return doIt(currentView);
	}

	public boolean doIt(View updatedView)
	{
		// The view's editor must be a LogoComfort whose tool is a SimulationTool. The target
		// manager is whatever is registered under the IP right now: possibly null, possibly
		// another diagram's manager.
		SimulationTool tool = (SimulationTool) ((LogoComfort) (updatedView.getEditor())).tool();
		WiringDiagram wd = tool.getWiringDiagram();
		String ip = wd.getNetworkInfo().getIPAddress();
		SimulationManager srcSimulationManager = tool.getSimulationManager();
		SimulationManager tarSimulationManager = NetworkSimulationManager.getInstance().getSimulationManager(ip);
		// Without an IP address the toggle is disabled and deselected, and its text says the
		// address is not set. This case still returns true.
		if (ip.equals(""))
		{
			this.setEnabled(false);
			this.setSelected(false);
			this.putValue("defaultText", "IP address is not configured");
			this.putValue("textKey", "pdraw.app.createTools.ipNotSet");
			return true;
		}
		// When turning on, an address already held by any registered manager shows a warning and
		// returns false. Otherwise this manager is registered and the text switches to the remove
		// wording.
		if (isSelected())
		{
			this.setEnabled(true);
			if (checkDuplicatedIP(ip))
			{
				this.putValue("defaultText", "Click to simulate in network");
				this.putValue("textKey", "pdraw.app.createTools.addToNetwork");
				return false;
			}
			else
			{
				this.putValue("defaultText", "Click to simulate out of network");
				this.putValue("textKey", "pdraw.app.createTools.removeFromNetwork");
				NetworkSimulationManager.getInstance().addSimulationManager(ip, srcSimulationManager);
			}
		}
		else
		{
			this.setEnabled(true);
			this.putValue("defaultText", "Click to simulate in network");
			this.putValue("textKey", "pdraw.app.createTools.addToNetwork");
			// When turning off, the entry is removed only if the manager registered under this IP
			// is this diagram's own. If the slot is empty or held by another diagram, false is
			// returned and nothing is removed; for example, diagram B sharing diagram A's address
			// cannot remove A.
			if (tarSimulationManager != srcSimulationManager)
			{
				if (Global.debug)
					System.out.println("Duplicated ip");
				return false;
			}
			else
			{
				NetworkSimulationManager.getInstance().removeSimulationManager(ip);
			}
		}
		return true;
	}

	/**
	 * Shows an error and returns true if another diagram is already simulated
	 * in the network with the given IP address.
	 */
	private boolean checkDuplicatedIP(String ip)
	{
		// The warning names the file of the diagram already registered, read through that
		// manager's editor, view and model.
		SimulationManager simulationManager = NetworkSimulationManager.getInstance().getSimulationManager(ip);
		if (simulationManager != null)
		{
			Object[] additionalInformation =
			{
				simulationManager.getEditor().getView().getModel().getFile().getName()
			};
			new LogoError(null, "pdraw.app.createTools.duplicateIP", "The IP address conflicts with another simulated network diagram: ", additionalInformation,
					JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return true;
		}
		else
			return false;
	}

	/**
	 * Simulate or un-simulate in network for current view, if it will be
	 * un-simulated, remove itself from NetworkSimulationManager's list, if it
	 * will be simulated, then just set the action to be simulated in network.
	 * 
	 * @see DE.allevel.ad.logo.app.action.AbstractToggleAction#setSelected(boolean)
	 */
	public synchronized void setSelected(boolean newValue)
	{
		// selected is the inherited field, written directly before the change is fired.
		boolean oldValue = selected;
		selected = newValue;
		// Only an on-to-off change unregisters, and only when the manager under the IP is the
		// owner's own. The owner, which must be a SimulationControl, decides which manager is
		// meant, not a view passed to doIt.
		if (oldValue && !newValue)
		{
			SimulationControl simulationControl = (SimulationControl) getOwner();
			SimulationManager srcSimulationManager = simulationControl.getSimulationManager();
			String IP = srcSimulationManager.getWiringDiagram().getNetworkInfo().getIPAddress();
			SimulationManager tarSimulationManager = NetworkSimulationManager.getInstance().getSimulationManager(IP);
			if (tarSimulationManager == srcSimulationManager)
				NetworkSimulationManager.getInstance().removeSimulationManager(IP);
		}
		// The property change is fired after any removal, so listeners see the registry already
		// updated.
		firePropertyChange("selected", new Boolean(oldValue), new Boolean(newValue));
	}

}
