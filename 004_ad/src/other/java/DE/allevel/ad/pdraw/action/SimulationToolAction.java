/*
 * Switches the current drawing to the simulation tool and back. prepareAction refuses to start a
 * fourth simulation across the open views. doIt installs the tool through the owning LogoComfort.
 * getTool reuses its cached tool only while that tool belongs to the wiring diagram of the owner's
 * current drawing. When the "selected" property changes from true to false, each SpecialBlock of
 * the wiring diagram has its simulation stopped.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Application;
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
 * Call simulation tool
 */
public class SimulationToolAction extends ToolSelectionAction {

	/**
	 * The simulation tool of the current diagram
	 */
	protected SimulationTool fTool;

	/**
	 * Call simulation tool
	 */
	public SimulationToolAction() {
		putValue(Action.NAME, "simulation tool");
		putValue("textKey", "extra.simulation");
		putValue(Action.SMALL_ICON, Global.getIcon("Simulation.png"));
	}

	/**
	 * refuse to start a simulation when three diagrams are already simulated
	 */
	public boolean prepareAction() {
		// Views are counted only when the action is selected, that is when a simulation is being
		// started; switching off is never refused.
		int simulateCnt = 0;
		LogoDrawingView view;
		Tool currentTool;
		Iterator views = Application.getInstance().getMdiManager().getViews()
				.iterator();
		if (isSelected()) {
			while (views.hasNext()) {
				view = (LogoDrawingView) views.next();
				currentTool = view.editor().tool();
				// The class comparison is exact, so only views whose tool is exactly
				// SimulationTool are counted, not subclasses.
				if (currentTool.getClass() == SimulationTool.class) {
					simulateCnt++;
				}
			}
			
			// Example: three views already run the simulation tool, so simulateCnt is 3. The error
			// is displayed and false is returned.
			if (simulateCnt >= 3) {
				LogoError error = new LogoError(getOwner().getWindow(),
						"msg.tooManySimulation",
						"There are three circuit diagrams in the simulation. The others can not be simulated.",
						2, 0);
				error.display();
				return false;
			}
		}
		return true;
	}

	public void actionPerformed(ActionEvent ae) {
		super.actionPerformed(ae);
	}

	/**
	 * set tool to selected
	 */
	public boolean doIt() {
		// When selected, the action first requires checkDrawing to pass. It then installs the tool
		// with a localized name. getTool must run before fTool is used, because it may replace
		// fTool with a new instance for the current diagram.
		if (isSelected()) {
			final LogoComfort logoComfort = (LogoComfort) getOwner();
			if (!logoComfort.checkDrawing()) {
				return false;
			}
            logoComfort.setTool(getTool(), Language.getString("pdraw.app.createTools.simulation", "simulation tool"), this);
			fTool.postSet();
			fTool.setMsgOfflineTestEnabled(true);
		} else {
			// Deselecting hands over to ToolSelectionAction.doIt. The result is still reported as
			// true.
			super.doIt();
		}
		return true;
	}

	protected Tool getTool() {
		// A new tool is created when none is cached or when the cached one belongs to another
		// wiring diagram than the owner's current drawing.
		if (fTool == null
				|| fTool.getWiringDiagram() != ((LogoComfort) getOwner())
						.getView().drawing().getWiringDiagram()) {
			fTool = new SimulationTool((LogoComfort) getOwner());
		}
		// The network toolbar is initialised on every call, including when the cached tool is
		// reused.
		fTool.iniNetworkToolbar();
		return fTool;
	}

	public void postAction(boolean actionExecuted) {
		super.postAction(actionExecuted);
	}

	/**
	 * stop all simulation situations of specialblocks
	 */
	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue) {
		// The superclass fires first. Only the true to false transition of "selected" with Boolean
		// values stops simulations, and a null wiring diagram ends the method early.
		super.firePropertyChange(propertyName, oldValue, newValue);
		if (propertyName.equals("selected")) {
			if (oldValue instanceof Boolean && newValue instanceof Boolean) {
				if (((Boolean) oldValue).booleanValue()
						&& !((Boolean) newValue).booleanValue()) {
					WiringDiagram wiringDiagram = getWiringDiagram();
					if (wiringDiagram == null) {
						return;
					}
					Vector blocks = wiringDiagram.getBlocks();
					Iterator it = blocks.iterator();
					while (it.hasNext()) {
						Block block = (Block) it.next();
						// Blocks that are not SpecialBlock are skipped.
						if (block instanceof SpecialBlock) {
							((SpecialBlock) block).stopSimulation();
						}
					}
				}
			}
		}
	}
}
