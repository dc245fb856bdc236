/*
 * Toggle action that shows a non-modal clock-setting dialog while selected and hides it when
 * deselected, creating the dialog on first use. Closing the dialog window deselects the action, so
 * the toggle follows the dialog.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.DateInputPanel;
import DE.allevel.ad.logo.util.Global;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Action for setting the simulation clock.
 */
public class SetSimulationClockAction extends LogoToggleAction
{
	private SplittedDlg fSetClockDialog;


	
	/**
	 * Constructor.
	 */
	public SetSimulationClockAction()
	{
		putValue("Name", "SetSimulationClock");
		putValue("textKey", "simulationControl.setClock");
		putValue("SmallIcon", Global.getIcon("Set Time-Date.png"));
	}

	// Overriding LogoAction **********************************************************************

	/**
	 * @see LogoAction#doIt()
	 */
	public boolean doIt()
	{
		// show is called only when the dialog is not already visible, so selecting again does not
		// re-show an open dialog.
		if (isSelected()) {
			if (! getDialog().isVisible()) {
				getDialog().show();
			}
		} else {
			getDialog().setVisible(false);
		}
		return true;
	}


	/**
	 * Returns the set clock dialog for the simulation manager.
	 * @return the set clock dialog for the simulation manager
	 */
	private SplittedDlg getDialog()
	{
		// The first call builds the dialog around a DateInputPanel for the owner's interpreter, so
		// the owner must be a SimulationControl. Later calls instead re-run the panel's time
		// format check before returning the dialog.
		if (fSetClockDialog == null) {
			OfflineInterpreter interpreter = ((SimulationControl)getOwner()).getInterpreter();
			DateInputPanel dateInputPanel = new DateInputPanel(interpreter);

			fSetClockDialog = SplittedDlg.create(getOwner().getWindow(), dateInputPanel, 15 );
			fSetClockDialog.setModal(false);
			fSetClockDialog.addWindowListener(new WindowAdapter()
				{
					public void windowClosed (WindowEvent e)
					{
						setSelected(false);
					}
				});
		}
		else {
			DateInputPanel dateInputPanel = (DateInputPanel)fSetClockDialog.getDataInputPanel();
			dateInputPanel.checkTimeFormat();
		}
		return fSetClockDialog;
	}

}
