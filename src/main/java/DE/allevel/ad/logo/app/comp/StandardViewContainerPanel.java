/*
 * Wraps a view under a StandardViewTitlePanel at the top of a border layout and takes part in the
 * window manager's single active panel. An optional action tool bar sits at the south of the title
 * panel and can be swapped or removed. setSelected acts only on a change of state: selecting
 * highlights the title, deselects the previous active panel, registers this one and moves the
 * action contexts to this panel's controller id. Deselecting restores the title color and, for the
 * network view container, clears the focused figure state.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class StandardViewContainerPanel extends JPanel implements ActivePanelController {

	private static final long serialVersionUID = 1L;

	// the view title panel
	protected AbstractTitlePanel fViewTitlePanel = null;
	// the action tool bar, maybe null
	protected RolloverButtonToolBar fActionToolBar = null;

	/**
	 * Holds the last applied state, so setSelected ignores repeated calls with the same value.
	 */
	protected boolean isSelected = false;
	private String fControllerID = null;

	public StandardViewContainerPanel(String windowId, String controllerID, String title, ImageIcon imageIcon) {
		fControllerID = controllerID;	   
		setLayout(new BorderLayout());
		fViewTitlePanel = new StandardViewTitlePanel(BorderLayout.NORTH, windowId, title);
		this.add(fViewTitlePanel, BorderLayout.NORTH);
	}

	public void setActionToolBar(RolloverButtonToolBar palette){
		if (fActionToolBar != null) {
			// Passing the tool bar already installed does nothing; any other one replaces it in
			// the title panel.
			if (palette == fActionToolBar)
				return;
			fViewTitlePanel.remove(fActionToolBar);
		}
		fActionToolBar = palette;
		fActionToolBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Global.LINE_BORDER_COLOR_PALETTE));
		fActionToolBar.setBorder(BorderFactory.createEmptyBorder(1, 1, 0, 0));
		fViewTitlePanel.add(fActionToolBar, BorderLayout.SOUTH);
	}

	public void removeActionToolBar(){
		if (fActionToolBar == null)
			return;
		fViewTitlePanel.remove(fActionToolBar);
		fActionToolBar = null;
	}

	public void setSelected(boolean selected) {
		// if it is selected, first time to change tool bar
		if (selected && selected != isSelected) {
			// change selected status
			isSelected = selected;
			fViewTitlePanel.updateBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE_ACTIVE);
			// deselect the previously active panel and make this one active
			ActivePanelController activePanel = Application.getInstance().getWindowManager().getActivePanel();
			if (activePanel != null) {
				// Deselecting the previously active panel before registering this one leaves the
				// window manager with one selected panel.
				activePanel.setSelected(false);
			}
			Application.getInstance().getWindowManager().setActivePanel(this);
			
			if (NetworkProject.getInstance().getNetworkDrawingEditor() != null) {
				// Figures of the network view show the focused selection state only when this
				// panel is the network view's container, identified by its controller id.
				if ("active_panel_controller_id_net_view".equals(fControllerID)) {
					NetworkProject.getInstance().getNetworkDrawingEditor().getView().changeSelectedFiguresStatusOnFocus(true);
				} 
				else {
					NetworkProject.getInstance().getNetworkDrawingEditor().getView().changeSelectedFiguresStatusOnFocus(false);
				}
				//for select object changed action
				NetworkProject.getInstance().getNetworkDrawingEditor().getActionManager().getActionFactory().changeContext(getControlerID());
			}
			View view = Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
			if (view != null  && view.getEditor() instanceof LogoComfort) {
				// The diagram editor's action context is left alone while a simulation or online
				// test tool is active.
				if (!(((LogoComfort)view.getEditor()).tool() instanceof SimulationTool || ((LogoComfort)view.getEditor()).tool() instanceof OnlineTestTool)) {
					view.getEditor().getActionManager().getActionFactory().changeContext(getControlerID());
				}
			}
			// activate block tree panel
			Util.activeBlockTreePanel();
			// repaint trees of diagram and project 
			NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree().repaint();
            NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree().repaint();
		} 
		// if it is unselected, first time to change tool bar
		else if (!selected && selected != isSelected) {
			//change selected status
			isSelected = selected;
			fViewTitlePanel.updateBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE);
			// Only the network view container clears the focused figure state on deselection.
			if ("active_panel_controller_id_net_view".equals(fControllerID)) {
				NetworkProject.getInstance().getNetworkDrawingEditor().getView().changeSelectedFiguresStatusOnFocus(false);
			}
		}
	}

	public String getControlerID() {
		return fControllerID;
	}

	/**
	 * A new id takes effect at the next setSelected, both for the action contexts and for the
	 * network-view checks.
	 */
	public void setControlerID(String id) {
		fControllerID = id;
	}

	public boolean isSelected() {
		return isSelected;
	}
	
	public AbstractTitlePanel getTitlePanel() {
		return fViewTitlePanel;
	}
	
}
