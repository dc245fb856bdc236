package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationMenuManager;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

/**
When the action is selected, the available projects are displayed.
*/
public class ShowProjectTabAction extends LogoToggleAction {

	private static final long serialVersionUID = 2277927754132405454L;
	/**
	 * Used both as the action name and as the text key.
	 */
	public static final String PROJECT_MODE_NAME = "view.tabs.project";
	
	/**
	 * Constructor.
	 */
	public ShowProjectTabAction()
	{
		super();
		putValue(Action.NAME, PROJECT_MODE_NAME);
		putValue("textKey", PROJECT_MODE_NAME);
		
		setSelected(true);
	}
	
	public boolean doIt() {
		StandardToolBarPanel standardToolBarPanel
						= (StandardToolBarPanel) Application.getInstance().
									 		  getWindowManager().getToolbarPanel("Standard");

		// if the action is selected show the project tab, else hide the tab
		if (isSelected())	{		        	
			// "Project" must match the tab name that ShowMessageWindowAction checks to find the
			// info window.
			standardToolBarPanel.showTab("Project");	
		}
		else	{
			standardToolBarPanel.hideTab("Project");	
		}
		
		return true;
	}
	
	/**
	 * Keeps the project mode tab visible when the user tries to hide it
	 * while the diagram mode tab is not visible.
	 */
	public void actionPerformed(ActionEvent event){
		// Ensure that one task mode is selected
		ActionFactory	actionFactory = ((ApplicationMenuManager)Application.getInstance().getMenuManager()).
					      				getActionOwner().getActionFactory();
		// Both mode actions are fetched from the factory by class name, so the loop sees the
		// registered instances.
		List modeActions = new ArrayList();
		modeActions.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.ShowDiagramsTabAction"));		
		modeActions.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.ShowProjectTabAction"));
		
		// this tab is about to be hidden
		boolean isHide = false; 
		// the other tab is visible
		boolean antherTabSelected = false;
		
		// check the selection for the current action
		for (Iterator itr = modeActions.iterator(); itr.hasNext();){
			LogoToggleAction action = (LogoToggleAction)itr.next();
			if (action instanceof ShowProjectTabAction){
				// The selection still holds the state before this click, so selected means the
				// click would hide the tab.
				if (action.isSelected()){
					isHide = true; // project mode site hide
				}
			}
			else{
				// Only the other mode action reaches this branch, so the flag ends up as its
				// selection.
				antherTabSelected = action.isSelected();  // diagram mode site visible
			}
		}
		// project mode tab is to hide and diagram mode tab is not visible
		if (isHide && !antherTabSelected) {
			// Keeps the tick and skips super.actionPerformed, so doIt does not run and at least
			// one mode tab stays visible.
			setSelected(true);
		}
		else{
			super.actionPerformed(event);
		}
	}	
}
