/*
 * Shows or hides the "Project" tab of the standard toolbar panel; the toggle starts selected.
 * actionPerformed first looks at the diagrams-tab toggle, so the project tab cannot be switched
 * off while the diagrams tab is hidden. In every other case the click goes on to the inherited
 * toggle handling.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationMenuManager;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Show/Hide view of project mode
 */
public class ShowProjectTabAction extends LogoToggleAction {

	private static final long serialVersionUID = 2277927754132405454L;
	public static final String PROJECT_MODE_NAME = "view.tabs.project";

	public ShowProjectTabAction() {
		putValue(Action.NAME, PROJECT_MODE_NAME);
		putValue("textKey", "view.tabs.project");
		setSelected(true);
	}

	public boolean doIt() {
		// The north "Standard" toolbar panel is cast to StandardToolBarPanel, and that cast must
		// hold for showTab and hideTab to be reachable.
		StandardToolBarPanel standardToolBarPanel = (StandardToolBarPanel) Application
				.getInstance().getActiveApplicationSurface().getWindowManager()
				.getToolbarPanel("Standard", "North");
		if (isSelected()){
			standardToolBarPanel.showTab("Project");
		}
		else{
			standardToolBarPanel.hideTab("Project");
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * DE.allevel.ad.logo.app.action.LogoToggleAction#actionPerformed(java.awt
	 * .event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent arg0) {
		// Both mode actions are fetched from the owner's action factory by fully qualified class
		// name; one of the two is of this class.
		ActionFactory actionFactory = ((ApplicationMenuManager) Application
				.getInstance().getMenuManager()).getActionOwner()
				.getActionFactory();
		List<LogoAction> modeActions = new ArrayList<LogoAction>();
		modeActions.add(actionFactory
				.getAction("DE.allevel.ad.pdraw.action.ShowDiagramsTabAction"));
		modeActions
				.add(actionFactory
						.getAction("DE.allevel.ad.pdraw.action.ShowProjectTabAction"));
		// the project tab stays visible if no other tab is shown
		boolean isHide = false;
		boolean antherTabSelected = false;
		// For the ShowProjectTabAction entry, isHide turns true when it is currently selected,
		// meaning this click would hide it. For the other entry, antherTabSelected records whether
		// the diagrams tab is shown.
		for (Object oneAction : modeActions) {
			LogoToggleAction action = (LogoToggleAction) oneAction;
			if (action instanceof ShowProjectTabAction) {
				if (action.isSelected())
					isHide = true;
			} else {
				antherTabSelected = action.isSelected();
			}
		}
		// Example: the project tab is shown and the diagrams tab is hidden. That gives isHide true
		// and antherTabSelected false, so the selection is forced back to true and the click is
		// swallowed. If the diagrams tab is shown, the superclass handles the click normally.
		if (isHide && !antherTabSelected) {
			setSelected(true);
			return;
		} else {
			super.actionPerformed(arg0);
		}
	}
}
