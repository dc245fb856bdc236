/*
 * Toggle action that shows or hides a non-modal dialog for setting the simulation clock. The
 * dialog is built once, on first use, and closing it clears the toggle's selection.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.DateInputPanel;
import DE.allevel.ad.logo.util.Global;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Class to set the simulation-clock
 */

public class SetSimulationClockAction extends LogoToggleAction
{
	private SplittedDlg fSetClockDialog;

	public SetSimulationClockAction()
	{
		putValue("Name", "SetSimulationClock");
		putValue("textKey", "simulationControl.setClock");
		putValue("SmallIcon", Global.getIcon("Clock.gif"));
	}


	/**
	 * Follows the selection: selected shows the dialog if hidden, deselected hides it; always
	 * returns true.
	 */
	public boolean doIt()
	{
		if (isSelected())
		{
			if (!getDialog().isVisible())
			{
				getDialog().show();
			}
		}
		else
		{
			getDialog().setVisible(false);
		}
		return true;
	}


	private SplittedDlg getDialog()
	{
		if (fSetClockDialog == null)
		{
			// The owner must be a SimulationControl, or the cast fails.
			OfflineInterpreter interpreter = ((SimulationControl)getOwner()).getInterpreter();
			DateInputPanel dateInputPanel = new DateInputPanel(interpreter);
			fSetClockDialog = SplittedDlg.create(getOwner().getWindow(), dateInputPanel, 15);
			fSetClockDialog.setModal(false);
			// Clearing the selection on close keeps the toggle in step with the dialog.
			fSetClockDialog.addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent pEvent)
				{
					setSelected(false);
				}
			});
		}
		return fSetClockDialog;
	}
}
