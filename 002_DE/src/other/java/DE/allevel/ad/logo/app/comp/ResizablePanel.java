package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * This class realizes the functions of a resizable panel within a split pane
 * which lean against the BorderPanelPane object. It could be resized,
 * minimized, restored and closed.
 * 
 * @see BorderPanelPane
 */
public class ResizablePanel extends JPanel implements TitlePanelEventListener {

	private BorderPanelPane parentBorderPanelPane = null;

	private BorderPanel borderPanel = null; // component of this resizable panel

	private AbstractTitlePanel titlePanel = null; // component of this
													// resizable panel

	private JPanel contentPanel = null; // component of this resizable panel

	private boolean isMinimized = false; // is it minimized?

	private boolean isResizablePanelVisible = true; // is it visible (opened)?

	private Dimension borderPanelSizeBeforeMinimize; // size of border panel
														// before it gets
														// minimized

	private static final String STATE_MINIMIZED = "minimized";

	private static final String STATE_CLOSED = "closed";

	private static final String STATE_NORMAL = "normal";

	private PropertyChangeSupport stateChangeSupport = new PropertyChangeSupport(
			this);

	public ResizablePanel(BorderPanelPane parent, Object position, String id) {

		setLayout(new BorderLayout());

		parentBorderPanelPane = parent;
		SplitterPanel eastSplitter = null;
		SplitterPanel northSplitter = null;
		if (java.awt.BorderLayout.WEST.equals(position)) {
			eastSplitter = new SplitterPanel(java.awt.BorderLayout.EAST,
					parentBorderPanelPane);
			eastSplitter.setVisible(true);
			add(eastSplitter, java.awt.BorderLayout.EAST);
		} else if (java.awt.BorderLayout.SOUTH.equals(position)) {
			northSplitter = new SplitterPanel(java.awt.BorderLayout.NORTH,
					parentBorderPanelPane);
			northSplitter.setVisible(true);
			add(northSplitter, java.awt.BorderLayout.NORTH);
		} // end-if
		else if (java.awt.BorderLayout.NORTH.equals(position)) {
			SplitterPanel southSplitter = null;
			southSplitter = new SplitterPanel(java.awt.BorderLayout.SOUTH,
					parentBorderPanelPane);
			southSplitter.setVisible(true);
			add(southSplitter, java.awt.BorderLayout.SOUTH);
		} // end-if

		// eastSplitter is set only for a WEST panel. For other positions it stays null, and
		// PropertyChangeSupport ignores a null listener, so only a west panel's splitter receives
		// state events.
		addStatePropertyChangeListener(eastSplitter);

		borderPanel = new BorderPanel(id, parentBorderPanelPane);

		// Only the ids checked in initTitlePanel yield a title panel; the next line needs it to be
		// non-null.
		titlePanel = initTitlePanel(java.awt.BorderLayout.NORTH, id);
		titlePanel.addTitlePanelEventListener(this);

		contentPanel = new JPanel(new BorderLayout(4, 0));
		contentPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
				Global.LINE_BORDER_COLOR_PALETTE));
		contentPanel.setBackground(Global.BACKGROUND_COLOR_TOOLS);
		contentPanel.add(titlePanel, java.awt.BorderLayout.NORTH);
		contentPanel.add(borderPanel);
		add(contentPanel);
	}

	/**
	 * Creates the title panel matching the given panel id, or null if the id
	 * is unknown.
	 * 
	 * @param borderLayoutPos
	 *            layout position of the title panel
	 * @param id
	 *            id of the panel
	 * @return the created title panel
	 */
	private AbstractTitlePanel initTitlePanel(Object borderLayoutPos, String id) {
		AbstractTitlePanel titlePanel = null;
		if ("Diagrams.toolTreePanel".equals(id)
				|| "Project.toolTreePanel".equals(id)) {
			titlePanel = new ToolTreeTitlePanel(borderLayoutPos, id, Language
					.getString("toolbar.title.tools", "Tree"));
		} else if ("Diagrams.Infowindow".equals(id)
				|| "Project.Infowindow".equals(id)) {
			titlePanel = new InfoWindowTitlePanel(borderLayoutPos, id, Language
					.getString("dialog.messageWindow.title", "Info window"));
		} else if ("compareResult".equals(id)) {
			titlePanel = new ComparatorTitlePanel(borderLayoutPos, id, Language
					.getString("comparePanel.title", "Compare"));
		} // end-if

		return titlePanel;
	}

	public boolean isMinimized() {
		return isMinimized;
	}

	public void setMinimized(boolean newMinimized) {
		// Repeated requests for the same state are ignored, so no duplicate "state" events are
		// fired.
		if (isMinimized() == newMinimized) { // only proceed if really need to
												// change
			return;
		} // end-if

		if (newMinimized) {
			minimize();
		} // end-if
		else {
			unminimize();
		} // end-if
		// if state is changed correctly, then set the marker
		isMinimized = newMinimized;
	}

	private void minimize() {

		// save old parts
		borderPanelSizeBeforeMinimize = borderPanel.getPreferredSize();

		borderPanel.setSize(new Dimension(0, 0));
		// update minimize button so that it acts as restore button now
		String restoreButtonToolTip = UIManager
				.getString("InternalFrame.restoreButtonToolTip");
		titlePanel.getMinButton().setIcon(Global.getIcon("RightArrow.png"));
		titlePanel.getMinButton().setToolTipText(restoreButtonToolTip);

		// rearrange components
		contentPanel.remove(borderPanel);
		// The old value is null so PropertyChangeSupport always delivers the event, even if
		// "minimized" was already reported. "state" and "minimized" must match the constants in
		// ResizablePanelStateChangeListener.
		fireStatePropertyChange("state", null, STATE_MINIMIZED);
		// Adding the title panel again moves it from NORTH to CENTER, so it fills the space left
		// by the removed border panel.
		contentPanel.add(titlePanel, java.awt.BorderLayout.CENTER);
		titlePanel.relayoutChildComponents(java.awt.BorderLayout.EAST);
		borderPanel.invalidate();
		// The parent pane is validated, not just this panel, so splitters and neighbouring panels
		// take up the changed size.
		parentBorderPanelPane.validate();

	}

	private void unminimize() {
		// Without a saved size (never minimized through minimize) nothing is restored or re-laid
		// out.
		if (borderPanelSizeBeforeMinimize == null) { // sanity check
			return;
		} // end-if

		// rearrange components
		titlePanel.relayoutChildComponents(java.awt.BorderLayout.NORTH);
		// This moves the title panel back from CENTER to NORTH. The border panel then takes
		// CENTER, the BorderLayout default.
		contentPanel.add(titlePanel, java.awt.BorderLayout.NORTH);
		contentPanel.add(borderPanel);
		// "unminimized" has no constant here; it must match UNMINIMIZED_STATE in
		// ResizablePanelStateChangeListener.
		fireStatePropertyChange("state", null, "unminimized");

		// update UI states and information
		String iconButtonToolTip = UIManager
				.getString("InternalFrame.iconButtonToolTip");
		// set marker
		isMinimized = false;

		// update UI components
		borderPanel.setSize(borderPanelSizeBeforeMinimize);
		// update minimize button's icon
		titlePanel.getMinButton().setIcon(Global.getIcon("LeftArrow.png"));
		titlePanel.getMinButton().setToolTipText(iconButtonToolTip);
		borderPanel.invalidate();
		parentBorderPanelPane.validate();
	}

	public boolean isResizablePanelVisible() {
		return isResizablePanelVisible;
	}

	/**
	 * This method sets the resizable panel visible or invisible.
	 * 
	 * @param newVisible
	 *            new status of visibility
	 */
	public void setResizablePanelVisible(boolean newVisible) {
		if (isResizablePanelVisible == newVisible) { // do nothing, if the state
														// is not changed
			return;
		} // end-if

		// if changed, update state and visible status
		isResizablePanelVisible = newVisible;
		// getState reads the flag above, not Component.isVisible, so calling setVisible directly
		// does not change the reported state.
		setVisible(newVisible);
	}

	/**
	 * This method returns the state of title panel. ("normal", "closed" or
	 * "minimized")
	 * 
	 * @return state - title panel's state
	 */
	public String getState() {
		// Closed takes precedence, so a closed panel that is also minimized reports "closed".
		if (!isResizablePanelVisible()) {
			return STATE_CLOSED;
		} // end-if

		if (isMinimized()) {
			return STATE_MINIMIZED;
		} // end-if

		return STATE_NORMAL;
	}

	/**
	 * This method is to set the title panel into the specified state.
	 * 
	 * @param newState -
	 *            one of "normal", "closed" or "minimized"
	 */
	public void setState(String newState) {
		// "normal" and unknown values change nothing: this never unminimizes or reopens the panel.
		if (STATE_MINIMIZED.equals(newState)) {
			setMinimized(true);
		} // end-if
		else if (STATE_CLOSED.equals(newState)) {
			setResizablePanelVisible(false);
		} // end-if
		// do nothing if it is "normal" state
	}

	public BorderPanel getBorderPanel() {
		return borderPanel;
	}

	public AbstractTitlePanel getTitlePanel() {
		return titlePanel;
	}

	public synchronized void addStatePropertyChangeListener(
			PropertyChangeListener listener) {
		stateChangeSupport.addPropertyChangeListener(listener);
	}

	private void fireStatePropertyChange(String propName, Object oldValue,
			Object newValue) {
		stateChangeSupport.firePropertyChange(propName, oldValue, newValue);
	}

	public synchronized void removeStatePropertyChangeListener(
			PropertyChangeListener listener) {
		stateChangeSupport.removePropertyChangeListener(listener);
	}

	// ///////////////////////////////////////// start of
	// TitlePanelEventListener interface

	public void clickMinimizeButton() {
		// toggle the state (minimized to unminimized or vice versus)
		setMinimized(!isMinimized());
	}

	public void clickCloseButton() {
		// Closing goes through the border panel; this panel's visibility flag is not changed here.
		borderPanel.setOpened(false);
	}

	public void doubleClickTitleBar() {
		if (isMinimized()) {
			setMinimized(false);
		} // end-if
		else {
			setMinimized(true);
		} // end-if
	}

	// ///////////////////////////////////////// end of TitlePanelEventListener
	// interface
}
