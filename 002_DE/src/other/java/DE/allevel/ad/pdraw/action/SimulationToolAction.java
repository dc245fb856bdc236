package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionUtil;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

/**
It allows only three tabs of a program to be simulated.
When the action is selected, it replaces what ever tool is currently active
with a simulation tool.
*/
public class SimulationToolAction extends ToolSelectionAction {
	protected SimulationTool fTool;
	
	/**
	 * Constructor.
	 */
	public SimulationToolAction() {
		super();
        putValue(Action.NAME, "simulation tool");
		putValue("textKey", "extra.simulation");
		putValue(Action.SMALL_ICON, Global.getIcon("Simulation.png"));

	}

	/**
	 * Refuses to start another simulation when three diagrams are
	 * already being simulated.
	 */
	public boolean prepareAction() {
		Iterator views = Application.getInstance().getActiveMDIManager().getViews().iterator();
		// The limit applies only when switching simulation on; deselecting is never blocked.
		if (isSelected()) {// at most three simulations at a time
			int simulateCnt = 0;
			while (views.hasNext()) {
				// Exact class comparison, so views running a subclass of SimulationTool are not
				// counted.
				if (((LogoDrawingView)views.next()).editor().tool().getClass() == SimulationTool.class)
					simulateCnt++;
			}
			// Three running simulations already fill the limit, so a fourth is refused before the
			// tool is switched.
			if (simulateCnt >= 3) {
				LogoError error = new LogoError(getOwner().getWindow(), "msg.tooManySimulation",
				"There are three circuit diagrams in the simulation. The others can not be simulated.",
				2, 0);
				error.display();
				return false;
			}
		}
		return true;
	}
	   
	public void actionPerformed(ActionEvent arg1) {
		super.actionPerformed(arg1);
	}
	
	public boolean doIt() {
		LogoComfort logoComfort;
		if (isSelected() == true) {
			logoComfort = (LogoComfort)getOwner();
			// A failed drawing check aborts before the tool is switched.
			if (logoComfort.checkDrawing() == false)
				return false;
			logoComfort.setTool(getTool(), Language.getString("pdraw.app.createTools.simulation","simulation tool"),
								this);
			// postSet and the offline message flag are applied only after setTool has installed
			// the tool.
			fTool.postSet();
			fTool.setMsgOfflineTestEnabled(true);
		}
		else {
			// Deselecting falls back to the ToolSelectionAction behaviour.
			super.doIt();
		}
		return true;
	}
   
	/** Creates the additional diagram tool. */
	protected Tool getTool() { 
		// The tool is reused only while it still belongs to the current view's wiring diagram;
		// another diagram gets a new tool.
		if (fTool == null || fTool.getWiringDiagram() != ((LogoComfort) getOwner()).getView().drawing().getWiringDiagram()) {
			fTool = new SimulationTool((LogoComfort)getOwner());
		}
		// Runs on every call, so a reused tool also gets its network toolbar set up again.
		fTool.iniNetworkToolbar();		  
		return fTool;
	}
   
	/** Delegates to the super method. */
	public void postAction(boolean actionExecuted) {
		super.postAction(actionExecuted);
   }

	/**
	 * When the action gets deselected, the simulation of all special
	 * blocks of the circuit is stopped.
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		super.firePropertyChange(propertyName, oldValue, newValue);
		// Acts only on a true-to-false change of "selected", after listeners have been notified by
		// super.
		if (propertyName.equals("selected") && (oldValue instanceof Boolean)
			&& (newValue instanceof Boolean) && (((Boolean)oldValue).booleanValue())
			&& (((Boolean)newValue).booleanValue() == false)) {
			WiringDiagram wiringDiagram = ActionUtil.getWiringDiagram(this);
			// Without a wiring diagram there are no special blocks to stop.
			if (wiringDiagram == null)
				return;
			Vector blocks = wiringDiagram.getBlocks();
			Iterator itr = blocks.iterator();
			while (itr.hasNext()) {
				Block block = (Block)itr.next();
				if (block instanceof SpecialBlock)
					((SpecialBlock)block).stopSimulation();
			}
		}
	}
}
