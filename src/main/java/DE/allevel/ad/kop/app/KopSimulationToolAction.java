/*
 * Supplies the simulation tool for ladder editors: it creates a KopSimulationTool once and calls
 * iniNetworkToolbar on every getTool call.
 */
package DE.allevel.ad.kop.app;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.pdraw.action.SimulationToolAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

public class KopSimulationToolAction extends SimulationToolAction
{
	protected Tool getTool()
	{
		if(fTool == null)
			fTool = new KopSimulationTool((LogoComfort)getOwner());
		fTool.iniNetworkToolbar();
		return fTool;
	}
}
