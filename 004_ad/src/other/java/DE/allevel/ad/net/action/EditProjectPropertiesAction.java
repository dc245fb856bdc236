/*
 * Shows the project properties dialog for the network drawing of the NetworkProject singleton,
 * parented to the active application window. doIt wraps an EditProjectPropertiesPanel over that
 * drawing in a SplittedDlg with a fixed preferred size of 456 by 432 pixels, shows it and returns
 * true.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.EditProjectPropertiesPanel;
import DE.allevel.ad.net.LogoDrawingNet;
import DE.allevel.ad.net.NetworkProject;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.Action;

public class EditProjectPropertiesAction extends LogoAction {
	
	public EditProjectPropertiesAction(){
		putValue(Action.NAME, "EditProjectProperties");
		putValue( "textKey", "palette.project.root.properties" );
	}

	public boolean doIt() {
		Window window = Application.getInstance().getActiveApplicationSurface().getWindow();
		
		NetworkProject project =  NetworkProject.getInstance(); 
		LogoDrawingNet drawingNet = project.getNetEditor().drawing();
		
		EditProjectPropertiesPanel editProjPropsPanel = new EditProjectPropertiesPanel(drawingNet);
		SplittedDlg dlg = SplittedDlg.create( window, editProjPropsPanel,11 );
		dlg.setPreferredSize(new Dimension(456,432));
		dlg.show();
		return true;
	}

}
