/*
 * Dockable pane that pairs a ResizablePanel, placed at the given border position, with a center
 * panel chosen by id. It acts as an active panel controller. Selecting it highlights its title,
 * deselects the previously active panel, registers the pane with the window manager and switches
 * action contexts to its controller id. Size, state, visibility and title queries are delegated to
 * the ResizablePanel.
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

import javax.swing.JPanel;
import javax.swing.border.MatteBorder;


public class BorderPanelPane extends JPanel implements ActivePanelController {

	private BorderCenterPanel centerPanel;
	private String id;

	private String controllerID = null;

	private ResizablePanel resizablePanel = null;
	private Object resizablePanelPosition;

	private boolean isSelected = false;

	public BorderPanelPane(Object position, String id) {
		super();

		this.id = id;
		this.setLayout(new BorderLayout(0, 0));

		// Tool-tree ids map to the tool-palette controller id and info-window ids to the
		// info-window controller id; any other id leaves controllerID null.
		this.initControllerID(id);

		resizablePanel = new ResizablePanel(this, position, id);
		this.add(resizablePanel, position);
		resizablePanelPosition = position;

		// Only the two info-window ids get a network or diagram center panel and a top and left
		// matte line. Any other id gets a DefaultCenterPanel without a border.
		if ("Project.Infowindow".equals(id)) {
			centerPanel = new NetworkCenterPanel(id);
			this.add(centerPanel, BorderLayout.CENTER);
			this.setBorder(new MatteBorder(1, 1, 0, 0, Global.LINE_BORDER_COLOR_PALETTE));
		} else if ("Diagrams.Infowindow".equals(id)) {
			centerPanel = new DiagramCenterPanel(id);
			this.add(centerPanel, BorderLayout.CENTER);
			this.setBorder(new MatteBorder(1, 1, 0, 0, Global.LINE_BORDER_COLOR_PALETTE));
		} else {
			centerPanel = new DefaultCenterPanel(id);			
			this.add(centerPanel, BorderLayout.CENTER);
		}

	}

	private void initControllerID(String id) {

		if ("Diagrams.toolTreePanel".equals(id) || "Project.toolTreePanel".equals(id)) {
			controllerID = "active_panel_controller_id_tool_palette";
		} else if ("Diagrams.Infowindow".equals(id) || "Project.Infowindow".equals(id)) {
			controllerID = "active_panel_controller_id_info_window";
		}
	}

	public String getControlerID() {
		return controllerID;
	}

	public StandardViewContainerPanel getStandardViewContainer(String controlerId) {
		return centerPanel.getStandardViewContainer(controlerId);
	}

	public String getId() {
		return id;
	}

	public BorderPanel getBorderPanel() {
		return resizablePanel.getBorderPanel();
	}

	public Object getResizablePanelPosition() {
		return resizablePanelPosition;
	}

	public JPanel getDiagramViewPanel() {
		return centerPanel.getDiagramViewPanel();
	}

	/**
	 * Valid only when the pane was built with "Project.Infowindow"; for any other id the cast
	 * throws ClassCastException.
	 */
	public JPanel getNetViewPanel() {
		return ((NetworkCenterPanel) centerPanel).getNetViewPanel();
	}
	public boolean isResizablePanelMinimized() {
		return resizablePanel.isMinimized();
	}

	public void setResizablePanelVisible(
		boolean newBorderPanelVisible) {
		resizablePanel.setResizablePanelVisible(newBorderPanelVisible);
	}

	public void setResizablePanelMinimized(boolean newMinimized) {
		resizablePanel.setMinimized(newMinimized);
	}

	public void setSelected(boolean selected) {
		// Acts only on a change of state, so repeated setSelected(true) calls do not repeat the
		// deselection of others or the context switches.
		if (selected && selected != isSelected) {
			isSelected = selected;

			this.getTitlePanel().updateBackground(
				Global.BACKGROUND_COLOR_EDITPANE_TITLE_ACTIVE);

			// The previous active panel is told to deselect before this pane registers itself, so
			// that panel restores its normal title color. isSelected is already true at this
			// point.
			ActivePanelController activePanel = Application.getInstance().getWindowManager().getActivePanel();
			if (activePanel != null) {
				activePanel.setSelected(false);
			}

			Application.getInstance().getWindowManager().setActivePanel(this);

			if (NetworkProject.getInstance().getNetworkDrawingEditor() != null) {
				NetworkProject.getInstance().getNetworkDrawingEditor().getActionManager().getActionFactory().changeContext(
					this.getControlerID());
			}

			// The active view's editor switches context only when it is a LogoComfort whose
			// current tool is neither a SimulationTool nor an OnlineTestTool. While one of those
			// tools is active, that editor keeps its current context.
			View view = Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
			if (view != null
				&& view.getEditor() instanceof LogoComfort
				&& !(((LogoComfort) view.getEditor()).tool() instanceof SimulationTool)
				&& !(((LogoComfort) view.getEditor()).tool() instanceof OnlineTestTool)) {
				view.getEditor().getActionManager().getActionFactory().changeContext(
					this.getControlerID());
			}

			// Both trees are repainted after the context change.
			Util.activeBlockTreePanel();
			NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree().repaint();
			NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree().repaint();

		} else if (!selected && selected != isSelected) {
			isSelected = selected;
			this.getTitlePanel().updateBackground(
				Global.BACKGROUND_COLOR_EDITPANE_TITLE);
		}

	}

	public AbstractTitlePanel getTitlePanel() {
		return resizablePanel.getTitlePanel();
	}

	public boolean isSelected() {
		return isSelected;
	}

	public String geResizabelPanelState() {
		return resizablePanel.getState();
	}

	public void setResizabelPanelState(String newState) {
		resizablePanel.setState(newState);
	}

	@Override
	public void setControlerID(String id) {

	}

}
