/*
 * Shows or hides a non-modal dialog for setting the simulation clock, following the toggle's
 * selected state. The dialog is built once, on first use, around a DateInputPanel for the owner's
 * offline interpreter. Closing it deselects the toggle so the two stay in step.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.DateInputPanel;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;

public class SetSimulationClockAction extends LogoToggleAction
{
	private SplittedDlg fSetClockDialog;

	public SetSimulationClockAction()
	{
		putValue(Action.NAME, "SetSimulationClock");
		putValue("textKey", "simulationControl.setClock");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Set Time-Date.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));
	}

	public boolean doIt()
	{
		if (isSelected())
		{
			// getDialog is called up to twice here. Every call after the dialog exists re-runs
			// checkTimeFormat, so opening an existing dialog checks the format twice.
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
			// The owner must be a SimulationControl, and its window becomes the dialog's parent.
			OfflineInterpreter interpreter = ((SimulationControl) getOwner()).getInterpreter();
			DateInputPanel dateInputPanel = new DateInputPanel(interpreter);
			fSetClockDialog = SplittedDlg.create(getOwner().getWindow(), dateInputPanel, ControlPanel.APPLY_OK_CANCEL_HELP);
			fSetClockDialog.setModal(false);
			// When the dialog is closed the toggle is deselected, so the toolbar state matches
			// what is on screen.
			fSetClockDialog.addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					setSelected(false);
				}
			});
		}
		else
		{
			// On later calls the panel's time format is checked again before the existing dialog
			// is returned.
			DateInputPanel dateInputPanel = (DateInputPanel) fSetClockDialog.getDataInputPanel();
			dateInputPanel.checkTimeFormat();
		}
		return fSetClockDialog;
	}
}
