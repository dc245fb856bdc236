package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.pdraw.app.LogoComfort;

/**
 * Action for simulate in and out network.
 */
public class SimulateInOutNetworkAction extends LogoToggleAction
{
	private static final long serialVersionUID = 1L;

	public SimulateInOutNetworkAction()
	{
		putValue("Name", "SimulateInOutNetwork");
		putValue("textKey", "pdraw.app.createTools.addToNetwork");
		putValue("SmallIcon", Global.getIcon("Network_Simulation.png"));
	}

	/**
	 * @see LogoAction#doIt()
	 */
	public boolean doIt()
	{
		return doIt(Application.getInstance().getMdiManager().getActiveTopLevelView());
	}

	/**
	 * When selected, this view's simulation manager is registered under its diagram's IP address;
	 * when deselected, it is removed. The method returns false when the request is refused.
	 */
	public boolean doIt(View updatedView)
	{
		SimulationTool tool = (SimulationTool)((LogoComfort)updatedView.getEditor()).tool();
		WiringDiagram wd = tool.getWiringDiagram();
		String ip = wd.getNetworkInfo().getIPAddress();
		SimulationManager srcSimulationManager = tool.getSimulationManager();
		// This lookup happens before any change, so the deselect branch compares against the entry
		// as it was on entry.
		SimulationManager tarSimulationManager = NetworkSimulationManager.getInstance().getSimulationManager(ip);
		
		// An empty IP disables the action and clears its selection, and true is still returned.
		if(ip.equals(""))//Don't allow simulate in or out net without IP address 
		{
			setEnabled(false);
			setSelected(false);
			this.putValue("defaultText", "IP address is not configured"); 
			this.putValue("textKey", "pdraw.app.createTools.ipNotSet");
			return true;
		}

		if (isSelected())//join the network simulation
		{
			this.setEnabled(true);
			
			//duplicated IP address in network, show message
			if(checkDuplicatedIP(ip))
			{
				putValue("defaultText", "Click to simulate in network"); 
				putValue("textKey", "pdraw.app.createTools.addToNetwork");
				return false;
			}
			
			this.putValue("defaultText", "Click to simulate out of network"); 
			putValue("textKey", "pdraw.app.createTools.removeFromNetwork");

			// Use network address to control
			NetworkSimulationManager.getInstance().addSimulationManager(ip , srcSimulationManager);
		}
		else//left network simulate
		{
			this.setEnabled(true);
			putValue("defaultText", "Click to simulate in network"); 
			putValue("textKey", "pdraw.app.createTools.addToNetwork");
			// Only the manager that owns the IP entry may remove it. Deselecting one diagram
			// cannot unregister another diagram that uses the same IP.
			if(tarSimulationManager != srcSimulationManager)
			{
				if (Global.debug)
					System.out.println("Duplicated ip");
				return false;
			}
			NetworkSimulationManager.getInstance().removeSimulationManager(ip);
		}
		return true;
	}
	
	/**
	 * Check whether there is any duplicated IP address in Network Simulation
	 * @param ip The IP address to be checked
	 * @return true if duplicated ip exists
	 * 		   false otherwise
	 */
	private boolean checkDuplicatedIP(String ip)
	{
		SimulationManager simulationManager = NetworkSimulationManager.getInstance().getSimulationManager(ip);
		if (simulationManager != null){
			// The error message names the file of the diagram that already holds the IP.
			Object[] 	additionalInformation = {simulationManager.getEditor().getView().getModel().getFile().getName()};
			new LogoError(null, "pdraw.app.createTools.duplicateIP", 
				"The IP address conflicts with another simulated network diagram: ",
				additionalInformation, 2, 0).display();
			return true;
		}
		else
			return false;
	}
	
	/**
	 * When the selection is cleared, the simulation manager of this
	 * action's owner is removed from the network simulation, provided
	 * it is still the one registered for its IP address.
	 */
	public synchronized void setSelected(boolean newValue)
	{
		// The field is written directly, and the property change is fired only after any
		// unregistering is done.
		boolean oldValue = selected;
		selected = newValue;
		// Only a change from true to false unregisters. This covers every route to deselection,
		// including the empty IP path in doIt.
		if (oldValue && !newValue)
		{
			SimulationControl simulationControl = (SimulationControl)getOwner();
			SimulationManager srcSimulationManager = simulationControl.getSimulationManager();
			String ip = srcSimulationManager.getWiringDiagram().getNetworkInfo().getIPAddress();
			SimulationManager tarSimulationManager = NetworkSimulationManager.getInstance().getSimulationManager(ip);
			if(tarSimulationManager == srcSimulationManager)
			{
				NetworkSimulationManager.getInstance().removeSimulationManager(ip);
			}
		}
		firePropertyChange("selected", new Boolean(oldValue), new Boolean(newValue));

	}
	
}
