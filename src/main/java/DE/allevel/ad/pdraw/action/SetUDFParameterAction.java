/*
 * Edits the properties of the UDF being designed in the current drawing. doIt shows an
 * EditUDFParameterPanel in a dialog and afterwards asks the view to check for damage. If the UDF
 * block's identifier changed, the ID text on the edit figure is updated. While the simulation tool
 * is active, the dialog is non-modal and registered with that tool; otherwise it is modal.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.EditUDFParameterPanel;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.util.Collections;

public class SetUDFParameterAction extends LogoAction
{
	public SetUDFParameterAction()
	{
		super();

		putValue("Name", "edit udf properties");
		putValue("textKey", "edit.udfproperties");
		putValue("SmallIcon", getPlaceholder());

		disabledContextVector = Collections.singletonList(OnlineTestTool.class);
	}

	public boolean doIt()
	{
		LogoComfort logoComfort = (LogoComfort) getOwner();
		// Assumes the owner's drawing is a UDF drawing whose wiring diagram is a WiringDiagramUDF;
		// anything else raises a ClassCastException.
		WiringDiagramUDF udfWD = (WiringDiagramUDF) ((LogoDrawingUDF) logoComfort.drawing()).getWiringDiagram();

		// The identifier is captured before the dialog so a rename can be detected afterwards.
		String oldIdentifier = udfWD.getUDFBlock().getIdentifier();

		boolean simulationOn = (logoComfort.tool() instanceof SimulationTool);

		SplittedDlg dialog =
			SplittedDlg.create(logoComfort.getApplicationSurface().getWindow(),
				new EditUDFParameterPanel((LogoDrawingUDF) logoComfort.drawing()), ControlPanel.OK_CANCEL_HELP);
		// The dialog is modal only when no simulation is running.
		dialog.setModal(!simulationOn);
		dialog.setTitle(Language.getString("dialog.parameter.editudf.dialogtitle", "Edit UDF properties"));
		// During simulation the simulation tool is told about the open dialog; otherwise the
		// dialog is sized from its preferred size.
		if (simulationOn)
			((SimulationTool) logoComfort.tool()).addOpenDialog(dialog);
		else
			dialog.setConsiderPreferedSize(true);

		dialog.show();
		LogoDrawingView dv = logoComfort.view();
		// The view can be null, so the damage check is guarded.
		if (dv != null)
			dv.checkDamage();

		// Only a changed identifier updates the edit figure's ID text; for example, an unchanged
		// name leaves the figure alone.
		if (!oldIdentifier.equals(udfWD.getUDFBlock().getIdentifier()))
		{
			EditUDFFigure udfFigure = ((LogoDrawingUDF) logoComfort.drawing()).getEditUDFFigure();
			udfFigure.getIdTextFigure().setText(udfWD.getUDFBlock().getIdentifier());
		}

		return true;
	}

}
