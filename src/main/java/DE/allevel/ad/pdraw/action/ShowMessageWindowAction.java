package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.app.comp.BorderPanelListener;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 *This action brings a window with the messages of, for example, the simulator to the front. 
 */
public class ShowMessageWindowAction extends LogoToggleAction  implements BorderPanelListener {

	/** name of the action*/
	final public static String ACTION_NAME = "message window"; //$NON-NLS-1$
	private boolean windowOpened = false;

	/** Constructor
	 * Put the name, textKey and untick the toggle button
	 */
	public ShowMessageWindowAction() {
		super();
		putValue(Action.NAME, ACTION_NAME);
		putValue("textKey", "view.messageWindow");
		setSelected(false);
	}

    /**
     * calls the super method
     */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}

	/**
	 * Inherited from BorderPanelListener, nothing to do here
	 */
	public void borderPanelMoved(BorderPanel bp) {
	}
	/**
	 * Reset the tick in the action and in the toggle button
	 */
	public void borderPanelClosed(BorderPanel bp) {
		// Keeps the tick in step when the panel is closed elsewhere than through this action.
		setSelected(false);
	}
	/**
	 * Set the tick in the action and in the toggle button
	 */
	public void borderPanelOpened(BorderPanel bp) {
		setSelected(true);
	}
	/**
	 * The fm:Action api. 
	 * If the window open so close it and vice versa.
	 */
	public boolean doIt() {
		BorderPanel infoWindow = getInfoWindow();
		// toggle the window
		infoWindow.setOpened(!infoWindow.isOpened());
		setSelected(infoWindow.isOpened());
		return true;
	}
	/**
	 * Calling from a outside part. It open an show the border panel
	 */
	public void openMsgWindow(){
		BorderPanel infoWindow = getInfoWindow();
		infoWindow.setOpened(true);
		// Unlike doIt, this always opens the panel, even if it is already open.
		setSelected(true);
	}
	/**
	 * Gets the info window of the actual selected tab.
	 */
	private BorderPanel getInfoWindow(){
		WindowManager	windowManager = Application.getInstance().getWindowManager();
		// A null active tab would throw at getName below.
		Component activeTab = windowManager.getActiveTab();
		String tabName = activeTab.getName();
		String infoWindowId = "";
		// check for the diagrams tab
		if ("Diagrams".equals(tabName)) {
			infoWindowId = "Diagrams.Infowindow";			
		}
		// check for the project tab
		else if ("Project".equals(tabName)) {
			infoWindowId = "Project.Infowindow";	
		}
		return windowManager.getBorderPanel(infoWindowId);
	}
}
