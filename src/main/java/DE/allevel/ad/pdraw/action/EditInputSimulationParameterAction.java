/*
 * Edits the simulation parameter of the block behind a simulation button. setSimulationButton must
 * be called first. doIt wraps the block's simulation parameter in a one-element list, builds a
 * ParameterTabbedPanel with the drawing model, and shows it in a dialog with OK, Cancel and Help
 * buttons.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.comp.ParameterTabbedPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.SimulationButton;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Vector;

import javax.swing.Action;

/**
 * Edits the simulation parameter of the block of a simulation button.
 */
public class EditInputSimulationParameterAction extends LogoAction {
    /**
     * Set through setSimulationButton; doIt dereferences it without a null check.
     */
    protected SimulationButton fSimulationButton;
    
	public EditInputSimulationParameterAction() 
	{
		// name is used if action appears in a menu
		putValue(Action.NAME, "simulation parameter");
		putValue("textKey", "popup.simulationButton.simulationParammeter");
	}

	/**
	 * Performs the action.
	 */
	public boolean doIt() 
    {
		SplittedDlg dlg;
        ParameterTabbedPanel editSimulationParameterPanel;
		LogoDrawing drawing = (LogoDrawing)getDrawingView().getModel();
        Vector parameters = new Vector();
        // Only the simulation parameter is passed, so the panel shows no other block parameters.
        parameters.add(fSimulationButton.getBlock().getSimulationParameter());

        editSimulationParameterPanel = null;
        editSimulationParameterPanel = new ParameterTabbedPanel(fSimulationButton.getBlock(), parameters, false, drawing);
        int mode = ControlPanel.OK_CANCEL_HELP;
        LogoComfort editor = (LogoComfort) getOwner();
        dlg = SplittedDlg.create(editor.getApplicationSurface().getWindow(),editSimulationParameterPanel,mode);
        dlg.show();
		return true;
	}
    
    public void setSimulationButton(SimulationButton simulationButton)
    {
        fSimulationButton = simulationButton;
    }
}
