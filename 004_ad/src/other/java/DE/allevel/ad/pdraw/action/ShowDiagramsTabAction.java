/*
 * Shows or hides the Diagrams tab of the Standard toolbar panel in the north area, following the
 * toggle's selected state. actionPerformed blocks deselection while the project tab toggle is not
 * selected, so the two tabs are never hidden together through this action.
 */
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
 * This action shows / hides the diagram tab
 */
public class ShowDiagramsTabAction extends LogoToggleAction
{

	/**
	 * For serialisation on disks.
	 */
	private static final long serialVersionUID = -8531955481792788338L;

	public ShowDiagramsTabAction()
	{
		super();
		putValue(Action.NAME, "view.tabs.diagrams");
		putValue("textKey", "view.tabs.diagrams");
		// Starts selected, matching a Diagrams tab that is visible from the start.
		setSelected(true);

	}

	public boolean doIt()
	{
		StandardToolBarPanel standardToolBarPanel = (StandardToolBarPanel) Application.getInstance()
				.getActiveApplicationSurface().getWindowManager().getToolbarPanel("Standard", "North");
		// The tab's visibility follows isSelected, whose value has already been set by the time
		// doIt runs.
		if (isSelected()) {
			standardToolBarPanel.showTab("Diagrams");
		} else { 
			standardToolBarPanel.hideTab("Diagrams");
		}

		return true;
	}

	/**
	 * Both toggle actions are fetched from the factory by class name. When this action is selected
	 * and the project action is not, the click only reasserts the selection. Example: Diagrams on
	 * and Project off, so the click is ignored; Diagrams on and Project on, so super toggles
	 * normally.
	 */
	public void actionPerformed(ActionEvent actionevent)
	{
		//never deselect last active mode
		ActionFactory actionFactory = ((ApplicationMenuManager)((ApplicationMenuManager)Application.getInstance()
				.getMenuManager())).getActionOwner().getActionFactory();
		List modeActions = new ArrayList();
		modeActions.add(actionFactory.getAction(ShowDiagramsTabAction.class.getName()));
		modeActions.add(actionFactory.getAction(ShowProjectTabAction.class.getName())); 

		boolean isHide = false; 		
		boolean antherTabSelected = false; 
		for (Iterator iterator = modeActions.iterator(); iterator.hasNext();) {
			LogoToggleAction action = (LogoToggleAction)iterator.next();
         	if (action instanceof ShowDiagramsTabAction) {
		        if( action.isSelected()) {					
					isHide = true;
		        }
	        } else {
	        	// Holds the project toggle's state, taken from the second list entry.
	        	antherTabSelected = action.isSelected();
	        }
		}	
		// Clicking while deselected always goes to super, because isHide is false then.
		if (isHide && !antherTabSelected) {
			setSelected(true);
		} else {
			super.actionPerformed(actionevent);
		}
	}

}
