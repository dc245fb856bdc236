/*
 * Shows the network project's properties dialog. doIt builds the properties panel for the
 * project's current network drawing and fixes its preferred size in raster units. It wraps the
 * panel in an OK, Cancel and Help SplittedDlg owned by the application window and shows it.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.EditProjectPropertiesPanel;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkProject;

import java.awt.Dimension;
import java.awt.Window;

/**
 * project properties dialog
 */
public class EditProjectPropertiesAction extends LogoAction
{
    public EditProjectPropertiesAction()
    {
        putValue("Name", "EditProjectProperties");//$NON-NLS-1$
        putValue(
                "textKey", "palette.project.root.properties");//$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public boolean doIt()
    {
        Window window = Application.getInstance().getApplicationSurface()
                .getWindow();
        NetworkDrawing drawingNet = NetworkProject.getInstance()
                .getNetworkDrawingEditor().drawing();
        EditProjectPropertiesPanel editProjPropsPanel = new EditProjectPropertiesPanel(
                drawingNet);
        // With RASTER_SIZE r, the panel asks for 19r pixels wide by 18r high, so the dialog scales
        // with the raster constant.
        editProjPropsPanel.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 19,
                RasterConstants.RASTER_SIZE * 18));
        SplittedDlg dlg = SplittedDlg.create(window, editProjPropsPanel, ControlPanel.OK_CANCEL_HELP);
        dlg.show();
        return true;
    }
}
