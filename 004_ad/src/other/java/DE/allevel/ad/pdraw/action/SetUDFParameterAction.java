/*
 * Shows a dialog for editing the properties of the UDF drawing that is open, then refreshes
 * damaged view areas. If the UDF block's identifier changed, the new identifier is copied into the
 * EditUDF figure's text. While a simulation runs, the dialog is non-modal and registered with the
 * SimulationTool. Otherwise it is modal and sized to its preferred size.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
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

import javax.swing.Action;

/**
 * Shows a dialog to enter the UDF parameters.
 */
public class SetUDFParameterAction extends LogoAction 
{
  /**
   * Constructor for non-ui use.
   */
  public SetUDFParameterAction()
  {
  	super();
		putValue(Action.NAME, "edit udf properties");
    putValue("textKey", "edit.udfproperties");
		putValue(Action.SMALL_ICON, getPlaceholder());
		disabledContextVector = Collections.singletonList(OnlineTestTool.class);
	}

  public boolean doIt()
  {
  	LogoComfort logoComfort = (LogoComfort)getOwner();
  	// Assumes the owner's drawing is a LogoDrawingUDF with a WiringDiagramUDF; any other drawing
  	// makes the casts throw.
  	WiringDiagramUDF udfWD = (WiringDiagramUDF)((LogoDrawingUDF)logoComfort.drawing()).getWiringDiagram();
  	// Captured before the dialog opens so that a rename can be detected afterwards. It must not be
  	// null, because equals is called on it below.
  	String oldIdentifier = udfWD.getUDFBlock().getIdentifier();
  	
  	boolean simulationOn = logoComfort.tool() instanceof SimulationTool;
  	// Passed unchanged as the mode argument of SplittedDlg.create; ShowDrawingDimensionAction
  	// passes the same value.
  	int controlPanelMode = 11;
  	SplittedDlg dialog = SplittedDlg.create(logoComfort.getApplicationSurface().getWindow(), new EditUDFParameterPanel((LogoDrawingUDF)logoComfort.drawing()), controlPanelMode);
  	// With a modal dialog, show() returns only after the dialog closes, so the checks below see
  	// the edited values.
  	dialog.setModal(!simulationOn);  // use non-modal dialog if simulation running
		dialog.setTitle(Language.getString("dialog.parameter.editudf.dialogtitle", "Edit UDF properties"));
    if (simulationOn) {
      ((SimulationTool)logoComfort.tool()).addOpenDialog(dialog);
    } else {
      dialog.setConsiderPreferedSize(true);
    }
  	dialog.show();
		// check damage
		LogoDrawingView dv = (LogoDrawingView)logoComfort.view();
		// The view may be null, in which case the damage check is skipped.
		if (dv!=null) dv.checkDamage();
  	
  	// Adapt EditUDF figure if identifier has changed
  	if (!oldIdentifier.equals(udfWD.getUDFBlock().getIdentifier()) )
  	{
  		// Only the identifier text figure is updated here; the rest of the EditUDF figure is left
  		// as it is.
  		EditUDFFigure udfFigure = ((LogoDrawingUDF)logoComfort.drawing()).getEditUDFFigure();
  		udfFigure.getIdTextFigure().setText(udfWD.getUDFBlock().getIdentifier());
  	}
  	
  	return true;
  }

}
