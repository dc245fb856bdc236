package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.comp.BorderPanelPane.StandardViewContainerPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import sun.swing.DefaultLookup;

/**
 * The Class ViewSplitPaneUI.
 */
@SuppressWarnings("serial")
public class ViewSplitPaneUI extends BasicSplitPaneUI {
	/**
	 * The is divider bottom. Flag to store if the divider at the bottom position
	 */
	private boolean isDividerBottom = false;

	/** The is divider top. */
	private boolean isDividerTop = false;

	/**
	 * The last divider location. Variable to store last divider location before
	 * dragging
	 */
	private int lastDividerLocation = -1;

	/** The min icon. */
	private final String MIN_ICON = "Minimize.png";

	/** The max icon. */
	private final String MAX_ICON = "Maximize.png";

	/** The restor icon. */
	private final String RESTOR_ICON = "Restore.png";

	/** The min btn tool tip. */
	private final String MIN_BTN_TOOL_TIP = Language.getString("split.pane.toolbar.minimize", "Minimize");

	/** The max btn tool tip. */
	private final String MAX_BTN_TOOL_TIP = Language.getString("split.pane.toolbar.maximize", "Maximize");

	/** The restor btn tool tip. */
	private final String RESTOR_BTN_TOOL_TIP = Language.getString("split.pane.toolbar.restore", "Restore");

	/**
	 * Constructs a <code>ViewSplitPaneUI</code> instance.
	 */
	public ViewSplitPaneUI() {
		// This writes into the shared look-and-feel defaults, so it affects every split pane that
		// reads SplitPane.background, not only this one.
		UIDefaults uidefs = UIManager.getLookAndFeelDefaults();
		uidefs.put("SplitPane.background", Global.BACKGROUND_COLOR_SPLIT_BAR);
	}

	/**
	 * Creates a <code>ViewSplitPaneUI</code> object for the specified
	 * component.
	 *
	 * @param x            the x
	 * @return the component ui
	 */
	public static ComponentUI createUI(JComponent x) {
		return new ViewSplitPaneUI();
	}

	/**
	 * Creates the default divider.
	 *
	 * @return the basic split pane divider
	 */

	public BasicSplitPaneDivider createDefaultDivider() {
		return new ViewSplitPaneDivider(this);
	}

	/**
	 * The Class ViewSplitPaneDivider.
	 */
	private class ViewSplitPaneDivider extends BasicSplitPaneDivider {

		/** The Constant BUTTON_WIDHT. */
		private static final int BUTTON_WIDHT = 6 * 4;

		/** The Constant BUTTON_HEIGHT. */
		private static final int BUTTON_HEIGHT = 5;

		/**
		 * Instantiates a new view split pane divider.
		 *
		 * @param ui            the ui
		 */
		public ViewSplitPaneDivider(ViewSplitPaneUI ui) {
			super(ui);

			setLayout(new SubDividerLayout());
			setBasicSplitPaneUI(ui);
			// Reads the orientation after setBasicSplitPaneUI has tied the divider to its split
			// pane.
			this.orientation = splitPane.getOrientation();
			setCursor(orientation == JSplitPane.HORIZONTAL_SPLIT ? Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)
					: Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			setBackground(UIManager.getColor("SplitPane.background"));
		}

		/**
		 * Creates the button to the right (or bottom) of the split pane.
		 * 
		 * @return the j button
		 */
		protected JButton createRightOneTouchButton() {
			ImageIcon rightButton = Global.getIcon("SpeedySpliterArrowDown.gif");
			JButton button = new JButton(rightButton);
			button.setBorder(null);
			button.setMinimumSize(new Dimension(BUTTON_WIDHT, BUTTON_HEIGHT));
			button.setCursor(Cursor.getDefaultCursor());
			button.setFocusPainted(false);
			button.setBorderPainted(false);
			button.setRequestFocusEnabled(false);
			return button;
		}

		/**
		 * Creates the button to the left (or top) of the split pane.
		 * 
		 * @return the j button
		 */
		protected JButton createLeftOneTouchButton() {
			ImageIcon leftButton = Global.getIcon("SpeedySpliterArrowUp.gif");
			JButton button = new JButton(leftButton);
			button.setMinimumSize(new Dimension(BUTTON_WIDHT, BUTTON_HEIGHT));
			button.setBorder(null);
			button.setCursor(Cursor.getDefaultCursor());
			button.setFocusPainted(false);
			button.setBorderPainted(false);
			button.setRequestFocusEnabled(false);
			return button;
		}

		/**
		 * The Class SubDividerLayout.
		 */
		protected class SubDividerLayout extends DividerLayout {

			/**
			 * Instantiates a new sub divider layout.
			 */
			protected SubDividerLayout() {
				super();
			}

			/*
			 * Lays out the two buttons within the divider.
			 */
			public void layoutContainer(Container c) {
				if (leftButton != null && rightButton != null) {

					if (splitPane.isOneTouchExpandable()) {

						Insets insets = getInsets();

						if (orientation == JSplitPane.VERTICAL_SPLIT) {

							int extraX = (insets != null) ? insets.left : 0;
							int blockSize = getHeight();

							if (insets != null) {
								blockSize -= (insets.top + insets.bottom);
								blockSize = Math.max(blockSize, 0);
							}

							// The block is capped at 6. Example: divider height 8, width 400, no
							// insets gives y 1, left x 186 and right x 216. With width 24, that
							// leaves a 6 pixel gap between the buttons.
							blockSize = Math.min(blockSize, 6);
							int y = (c.getSize().height - blockSize) / 2;

							int width = (int) getSize().getWidth();

							leftButton.setBounds(extraX - 2 + width / 2 - blockSize * 2, y, BUTTON_WIDHT, BUTTON_HEIGHT);

							rightButton.setBounds(extraX - 2 + (int) BUTTON_WIDHT / 2 + width / 2 + blockSize, y,
									BUTTON_WIDHT, BUTTON_HEIGHT);

						} else { // horizontal split

							int extraY = (insets != null) ? insets.top : 0;
							int blockSize = getWidth();

							if (insets != null) {
								blockSize -= (insets.left + insets.right);
								blockSize = Math.max(blockSize, 0);
							}

							blockSize = Math.min(blockSize, 6);
							int x = (c.getSize().width - blockSize) / 2;

							int height = (int) getSize().getHeight();

							// The horizontal buttons are blockSize wide and twice as tall. The
							// right button sits BUTTON_WIDHT / 2 = 12 pixels below the left one.
							leftButton.setBounds(x, extraY - 2 + height / 2 - blockSize, blockSize, blockSize * 2);

							rightButton.setBounds(x, leftButton.getY() + (int) BUTTON_WIDHT / 2, blockSize,
									blockSize * 2);

						}
					} else {
						// Buttons are never removed once created. Parking them at 1x1 outside the
						// visible area hides them when one-touch expansion is off.
						leftButton.setBounds(-5, -5, 1, 1);
						rightButton.setBounds(-5, -5, 1, 1);
					}
				}
			}
		}

		/*
		 * Creates the two one touch buttons.
		 */
		protected void oneTouchExpandableChanged() {
			// If the look and feel turns one-touch buttons off, nothing is created and the divider
			// is not revalidated.
			if (!DefaultLookup.getBoolean(splitPane, splitPaneUI, "SplitPane.supportsOneTouchButtons", true)) {
				return;
			}
			// Buttons are created once, and only when both are missing.
			if ((splitPane.isOneTouchExpandable()) && leftButton == null && rightButton == null) {

				leftButton = createLeftOneTouchButton();

				if (leftButton != null) {

					// The up-arrow button always drives VERTICAL_UP and the down-arrow button
					// VERTICAL_DOWN, whatever the orientation.
					leftButton.addActionListener(new LogoTouchActionHandler(LogoTouchActionHandler.VERTICAL_UP));
				}

				rightButton = createRightOneTouchButton();

				if (rightButton != null) {

					rightButton.addActionListener(new LogoTouchActionHandler(LogoTouchActionHandler.VERTICAL_DOWN));
				}

				if (leftButton != null && rightButton != null) {

					// Both buttons are added only as a pair, matching the check in
					// layoutContainer.
					add(leftButton);
					add(rightButton);

				}
			}
			revalidate();
		}

		@Override
		public void revalidate() {
			invalidate();
			// Revalidates the split pane too, so the new button layout reaches the whole pane. The
			// null check covers a divider not yet tied to a split pane.
			if (splitPane != null) {
				splitPane.revalidate();

			}

		}

	}

	/*
	 * Called when the dragging has finished.
	 */
	protected void finishDraggingTo(int location) {
		super.finishDraggingTo(location);
		// Reclassifies top, bottom or middle after a manual drag so the flags and title icons
		// follow it.
		updateDividerStatus();
	}

	/**
	 * The listener class which handles all button actions. It adjusts the
	 * dividerLocation property to move the divider either all the way up or all
	 * the way down.
	 */
	private class LogoTouchActionHandler implements ActionListener {

		/** The Constant VERTICAL_UP. */
		public static final int VERTICAL_UP = 1;

		/** The Constant VERTICAL_DOWN. */
		public static final int VERTICAL_DOWN = 2;

		/** The change direction. */
		private int changeDirection;

		/**
		 * Instantiates a new logo touch action handler.
		 *
		 * @param changeDirection            the change direction
		 */
		public LogoTouchActionHandler(int changeDirection) {
			this.changeDirection = changeDirection;
		}

		/*
		 * Determines what direction to move the divider and then adjusts the
		 * dividerLocation property accordingly.
		 */
		public void actionPerformed(ActionEvent e) {

			// The location is saved only while the divider is in the middle, so restoring returns
			// to the position before docking.
			if (!isDividerBottom && !isDividerTop) {
				lastDividerLocation = splitPane.getDividerLocation();
			}

			// Up from bottom-docked restores, and up when already top-docked does nothing. Down
			// mirrors this.
			if (VERTICAL_UP == changeDirection) {
				if (!isDividerBottom) {
					if (!isDividerTop) {
						splitUpToTop(splitPane);
					}
				} else {
					split(splitPane, lastDividerLocation);
				}
			} else if (VERTICAL_DOWN == changeDirection) {
				if (!isDividerTop) {
					if (!isDividerBottom) {
						splitDownToBottom(splitPane);
					}
				} else {
					split(splitPane, lastDividerLocation);
				}
			}
		}
	}

	/**
	 * Split divider to up.
	 *
	 * @param splitPane            the split pane
	 */
	public void splitUpToTop(JSplitPane splitPane) {
		if (!isDividerTop && !isDividerBottom) {
			lastDividerLocation = splitPane.getDividerLocation();
		}
		// Both split components must be StandardViewContainerPanel instances, or this cast throws
		// ClassCastException.
		StandardViewContainerPanel networkViewPanel = (BorderPanelPane.StandardViewContainerPanel) splitPane
				.getTopComponent();
		JPanel editorTitlePanel = getEditorTitlePanel(networkViewPanel);
		ViewSplitPaneDivider splitDivider = getSplitDivider(splitPane);

		// Moving up by the top panel's height minus its header height leaves only the header
		// visible. Example: panel 300, header 24, divider y 300 gives move 276 and location 24.
		int move = networkViewPanel.getHeight() - editorTitlePanel.getHeight();
		int location = splitDivider.getY() - move;
		dragDividerTo(location);
		setLastDragLocation(-1);
		// JSplitPane.setDividerLocation passes through the override of setDividerLocation below,
		// which runs updateDividerStatus. The flags are assigned after this call so that they
		// override whatever that status check concluded.
		splitPane.setDividerLocation(location);

		isDividerTop = true;
		isDividerBottom = false;
		updateButtonIconsTop();
	}

	/**
	 * Split divider to down.
	 *
	 * @param splitPane            the split pane
	 */
	private void splitDownToBottom(JSplitPane splitPane) {
		if (!isDividerTop && !isDividerBottom) {
			lastDividerLocation = splitPane.getDividerLocation();
		}
		StandardViewContainerPanel networkViewPanel = (BorderPanelPane.StandardViewContainerPanel) splitPane
				.getBottomComponent();
		JPanel editorTitlePanel = getEditorTitlePanel(networkViewPanel);
		ViewSplitPaneDivider splitDivider = getSplitDivider(splitPane);

		int move = networkViewPanel.getHeight() - editorTitlePanel.getHeight();

		// The divider moves down by the bottom panel's height minus its header height, so only the
		// bottom header stays visible.
		int location = splitDivider.getY() + move;
		dragDividerTo(location);
		setLastDragLocation(-1);
		// As in splitUpToTop, the flags set after this call override what updateDividerStatus
		// worked out during setDividerLocation.
		splitPane.setDividerLocation(location);

		isDividerTop = false;
		isDividerBottom = true;
		updateButtonIconsBottom();
	}

	/**
	 * Gets the split divider.
	 *
	 * @param splitPane            the split pane
	 * @return the split divider
	 */
	// get splitDivider
	private ViewSplitPaneDivider getSplitDivider(JSplitPane splitPane) {

		ViewSplitPaneDivider splitDivider = null;
		Component networkViewPanel = splitPane.getTopComponent();
		Component diagramEditorPanel = splitPane.getBottomComponent();
		Component[] children = splitPane.getComponents();
		for (Component child : children) {

			// The divider is taken to be the first child that is neither the top nor the bottom
			// component. Returns null when no other child exists.
			if (!(child.equals(networkViewPanel)) && !(child.equals(diagramEditorPanel))) {

				splitDivider = (ViewSplitPaneDivider) child;
				break;
			}

		}

		return splitDivider;
	}

	/**
	 * Gets the editor title panel.
	 *
	 * @param viewContainer            the view container
	 * @return the editor title panel
	 */
	// get editor title panel
	private JPanel getEditorTitlePanel(StandardViewContainerPanel viewContainer) {
		JPanel titleNamePanel = null;

		JPanel titlePanel = viewContainer.getTitlePanel();

		Component[] titleChildern = titlePanel.getComponents();

		for (Component titleChild : titleChildern) {

			// Every title child must be a JPanel with a non-null name. Returns null if no child is
			// named fPrivateHeaderPanel, and callers read its height without checking.
			if (((JPanel) titleChild).getName().equals("fPrivateHeaderPanel")) {
				titleNamePanel = (JPanel) titleChild;
				break;
			}
		}

		return titleNamePanel;
	}

	/*
	 * Installs a LogoSplitPaneLayoutManager on the split pane.
	 */
	protected void resetLayoutManager() {
		// Always installs a vertical layout manager, whatever the pane's orientation.
		// updateComponents then picks up the current children.
		layoutManager = new LogoSplitPaneLayoutManager();
		splitPane.setLayout(layoutManager);
		((LogoSplitPaneLayoutManager) layoutManager).updateComponents();
		splitPane.revalidate();
		splitPane.repaint();
	}

	/**
	 * The Class LogoSplitPaneLayoutManager.
	 */
	private class LogoSplitPaneLayoutManager extends BasicVerticalLayoutManager {

		/**
		 * Instantiates a new logo split pane layout manager.
		 */
		public LogoSplitPaneLayoutManager() {
			super();
		}

		/*
		 * Lays out the split pane and keeps a minimized or maximized divider in
		 * place when the split pane is resized.
		 */
		public void layoutContainer(Container container) {

			// The summed heights of all children (both panels plus the divider) stand for the
			// height before this layout pass. A sum of 0 means no earlier layout, so no docking is
			// reapplied.
			int oldHeight = 0;

			Component[] children = container.getComponents();
			for (Component child : children) {

				oldHeight += child.getHeight();
			}

			super.layoutContainer(container);

			Insets insets = splitPane.getInsets();
			int height = container.getHeight() - insets.top - insets.bottom;

			// When the pane grows, a bottom-docked divider is pushed down again so the bottom view
			// still shows only its header.
			if (oldHeight != 0 && height > oldHeight) {

				if (isDividerBottom) {

					splitDownToBottom(splitPane);
				}

				splitPane.validate();

			}

			// When the pane shrinks, a top-docked divider is re-docked, and any other position is
			// reclassified.
			if (oldHeight != 0 && oldHeight > height) {

				if (isDividerTop) {

					splitUpToTop(splitPane);
				} else {
					updateDividerStatus();
				}

				if (isDividerBottom || isDividerTop) {

					// While docked, the restore target is reset to half the new height, because
					// the saved location may no longer fit.
					lastDividerLocation = splitPane.getHeight() / 2;
				}
			}

		}

		/**
		 * Update components.
		 *
		 */
		public void updateComponents() {
			super.updateComponents();

		}
	}

	/**
	 * The method thats update divider status.
	 *
	 */
	public void updateDividerStatus() {

		Insets insets = splitPane.getInsets();
		int splitPaneHeight = splitPane.getHeight();
		int dividerLocation = splitPane.getDividerLocation();

		StandardViewContainerPanel networkViewPanel = (BorderPanelPane.StandardViewContainerPanel) splitPane
				.getTopComponent();
		JPanel networkViewTitlePanel = getEditorTitlePanel(networkViewPanel);

		StandardViewContainerPanel diagramEditorPanel = (BorderPanelPane.StandardViewContainerPanel) splitPane
				.getBottomComponent();
		JPanel diagramEditorTitlePanel = getEditorTitlePanel(diagramEditorPanel);

		ViewSplitPaneDivider splitDivider = null;
		Component[] children = splitPane.getComponents();
		for (Component child : children) {

			if (!(child.equals(networkViewPanel)) && !(child.equals(diagramEditorPanel))) {

				splitDivider = (ViewSplitPaneDivider) child;
				break;
			}

		}

		// Docked positions are found by exact pixel equality, so a location one pixel off counts
		// as middle. Top-docked means the location equals the top header height plus the top
		// inset.
		if (networkViewTitlePanel.getHeight() + insets.top == dividerLocation) {

			isDividerTop = true;
			isDividerBottom = false;
			updateButtonIconsTop();
		} else if (splitPaneHeight - insets.bottom - dividerLocation - splitDivider.getHeight() - diagramEditorTitlePanel.getHeight() == 0) {


			isDividerBottom = true;
			isDividerTop = false;
			updateButtonIconsBottom();

		} else {
			isDividerTop = false;
			isDividerBottom = false;
			// Only a middle position is stored as the restore target, so a restore never returns
			// to a docked spot.
			lastDividerLocation = splitPane.getDividerLocation();
			updateButtonIconsMiddle();
		}

	}

	/**
	 * The Method that split componets in the middle of panel.
	 *
	 * @param splitPane the split pane
	 * @param dividerLocation the divider location
	 */
	private void split(JSplitPane splitPane, int dividerLocation) {

		int splitPaneHeight = splitPane.getHeight();

		StandardViewContainerPanel networkViewPanel = (BorderPanelPane.StandardViewContainerPanel) splitPane
				.getTopComponent();
		StandardViewContainerPanel diagramEditorPanel = (BorderPanelPane.StandardViewContainerPanel) splitPane
				.getBottomComponent();
		JPanel diagramEditorTitlePanel = getEditorTitlePanel(diagramEditorPanel);

		ViewSplitPaneDivider splitDivider = null;
		Component[] children = splitPane.getComponents();
		for (Component child : children) {

			if (!(child.equals(networkViewPanel)) && !(child.equals(diagramEditorPanel))) {

				splitDivider = (ViewSplitPaneDivider) child;
				break;
			}

		}

		// If the saved location would put the divider back at a docked position, restore to half
		// the pane height instead.
		if ((isDividerBottom && splitPaneHeight - dividerLocation - splitDivider.getHeight()
				- diagramEditorTitlePanel.getHeight() == 0) || (isDividerTop && splitPaneHeight - dividerLocation
				- splitDivider.getHeight() - diagramEditorPanel.getHeight() == 0)) {

			dividerLocation = splitPane.getHeight() / 2;
		}

		dragDividerTo(dividerLocation);
		setLastDragLocation(-1);
		splitPane.setDividerLocation(dividerLocation);

		isDividerTop = false;
		isDividerBottom = false;
		updateButtonIconsMiddle();

	}

	/**
	 * The Method that update buttons icons in the top of the panel.
	 */
	private void updateButtonIconsTop() {

		StandardViewContainerPanel networkViewPanel = (BorderPanelPane.StandardViewContainerPanel) splitPane
				.getTopComponent();
		StandardViewContainerPanel diagramEditorPanel = (BorderPanelPane.StandardViewContainerPanel) splitPane
				.getBottomComponent();

		Icon restoreIcon = Global.getIcon(RESTOR_ICON);
		// Docked at the top, the top view's min button and the bottom view's max button become
		// restore buttons.
		networkViewPanel.getTitlePanel().getMinButton().setIcon(restoreIcon);
		networkViewPanel.getTitlePanel().getMinButton().setToolTipText(RESTOR_BTN_TOOL_TIP);

		diagramEditorPanel.getTitlePanel().getMaxButton().setIcon(restoreIcon);
		diagramEditorPanel.getTitlePanel().getMaxButton().setToolTipText(RESTOR_BTN_TOOL_TIP);

		Icon minIcon = Global.getIcon(MIN_ICON);
		Icon maxIcon = Global.getIcon(MAX_ICON);

		// The equals check against a fresh getIcon result matches only if getIcon returns an icon
		// equal to the one set earlier. Only buttons showing the restore icon are switched back.
		if (networkViewPanel.getTitlePanel().getMaxButton().getIcon().equals(restoreIcon)) {

			networkViewPanel.getTitlePanel().getMaxButton().setIcon(maxIcon);
			networkViewPanel.getTitlePanel().getMaxButton().setToolTipText(MAX_BTN_TOOL_TIP);

		}

		if (diagramEditorPanel.getTitlePanel().getMinButton().getIcon().equals(restoreIcon)) {

			diagramEditorPanel.getTitlePanel().getMinButton().setIcon(minIcon);
			diagramEditorPanel.getTitlePanel().getMinButton().setToolTipText(MIN_BTN_TOOL_TIP);

		}
	}

	/**
	 * The Method that update buttons icons in the bottom of the panel.
	 */
	private void updateButtonIconsBottom() {

		StandardViewContainerPanel networkViewPanel = (BorderPanelPane.StandardViewContainerPanel) splitPane
				.getTopComponent();
		StandardViewContainerPanel diagramEditorPanel = (BorderPanelPane.StandardViewContainerPanel) splitPane
				.getBottomComponent();

		Icon restoreIcon =Global.getIcon(RESTOR_ICON);
		// Docked at the bottom, the top view's max button and the bottom view's min button become
		// restore buttons.
		networkViewPanel.getTitlePanel().getMaxButton().setIcon(restoreIcon);
		networkViewPanel.getTitlePanel().getMaxButton().setToolTipText(RESTOR_BTN_TOOL_TIP);

		diagramEditorPanel.getTitlePanel().getMinButton().setIcon(restoreIcon);
		diagramEditorPanel.getTitlePanel().getMinButton().setToolTipText(RESTOR_BTN_TOOL_TIP);

		Icon minIcon = Global.getIcon(MIN_ICON);
		Icon maxIcon = Global.getIcon(MAX_ICON);

		if (networkViewPanel.getTitlePanel().getMinButton().getIcon().equals(restoreIcon)) {

			networkViewPanel.getTitlePanel().getMinButton().setIcon(minIcon);
			networkViewPanel.getTitlePanel().getMinButton().setToolTipText(MIN_BTN_TOOL_TIP);

		}

		if (diagramEditorPanel.getTitlePanel().getMaxButton().getIcon().equals(restoreIcon)) {

			diagramEditorPanel.getTitlePanel().getMaxButton().setIcon(maxIcon);
			diagramEditorPanel.getTitlePanel().getMaxButton().setToolTipText(MAX_BTN_TOOL_TIP);

		}
	}

	/**
	 * The Method that update buttons icons in the middle of the panel.
	 */
	private void updateButtonIconsMiddle() {

		StandardViewContainerPanel networkViewPanel = (BorderPanelPane.StandardViewContainerPanel) splitPane
				.getTopComponent();
		StandardViewContainerPanel diagramEditorPanel = (BorderPanelPane.StandardViewContainerPanel) splitPane
				.getBottomComponent();

		Icon restoreIcon =Global.getIcon(RESTOR_ICON);
		Icon minIcon = Global.getIcon(MIN_ICON);
		Icon maxIcon = Global.getIcon(MAX_ICON);

		if (networkViewPanel.getTitlePanel().getMinButton().getIcon().equals(restoreIcon)) {

			networkViewPanel.getTitlePanel().getMinButton().setIcon(minIcon);
			networkViewPanel.getTitlePanel().getMinButton().setToolTipText(MIN_BTN_TOOL_TIP);

		}

		if (networkViewPanel.getTitlePanel().getMaxButton().getIcon().equals(restoreIcon)) {

			networkViewPanel.getTitlePanel().getMaxButton().setIcon(maxIcon);
			networkViewPanel.getTitlePanel().getMaxButton().setToolTipText(MAX_BTN_TOOL_TIP);

		}

		if (diagramEditorPanel.getTitlePanel().getMinButton().getIcon().equals(restoreIcon)) {

			diagramEditorPanel.getTitlePanel().getMinButton().setIcon(minIcon);
			diagramEditorPanel.getTitlePanel().getMinButton().setToolTipText(MIN_BTN_TOOL_TIP);

		}

		if (diagramEditorPanel.getTitlePanel().getMaxButton().getIcon().equals(restoreIcon)) {

			diagramEditorPanel.getTitlePanel().getMaxButton().setIcon(maxIcon);
			diagramEditorPanel.getTitlePanel().getMaxButton().setToolTipText(MAX_BTN_TOOL_TIP);
		}

	}

	/**
	 * The Class MinimizeTopComponentActionListener.
	 */
	public class MinimizeTopComponentActionListener implements ActionListener {

		/**
		 * Minimizes the top component or restores the previous split.
		 *
		 * @param e the e
		 */
		public void actionPerformed(ActionEvent e) {

			// Toggles between docking at the top and restoring the saved split.
			if (!isDividerTop) {

				splitUpToTop(splitPane);

			} else {

				split(splitPane, lastDividerLocation);
			}

		}
	}

	/**
	 * The Class MaxmizeTopComponentActionListener.
	 */
	public class MaxmizeTopComponentActionListener implements ActionListener {

		/**
		 * Maximizes the top component or restores the previous split.
		 *
		 * @param e the e
		 */
		public void actionPerformed(ActionEvent e) {

			// Docking at the bottom maximizes the top view; pressing again while docked restores
			// the saved split.
			if (!isDividerBottom) {

				splitDownToBottom(splitPane);

			} else {

				split(splitPane, lastDividerLocation);
			}

		}
	}
	
	public void setDividerLocation(JSplitPane jc, int dividerLocation) {
		// Every divider location change through the UI refreshes the docking flags and title
		// icons.
		super.setDividerLocation(jc, dividerLocation);
		updateDividerStatus();

	}

}
