/*
 * Builds the header strip of a dockable window, with a button panel on the east side. The center
 * holds a title area with a bold white label and an initially empty horizontal toolbar. The
 * constructor builds the strip through template hooks, which subclasses implement to create the
 * minimize, maximize and close buttons and to put them into the button panel. Because these hooks
 * run from the superclass constructor, they run before any subclass constructor body or field
 * initializer. After construction, updateBackground recolors every part at once, and mouse presses
 * are forwarded to the active-panel logic.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractTitlePanel extends JPanel implements MouseListener {
	public final static String TITLE_PANEL_NAME = "HeaderPanel";
	public final static int TITLE_PANEL_HEIGHT = 21;
	protected JPanel buttonPanel;
	protected JButton minButton;
	protected JButton maxButton;
	protected JButton closeButton;

	protected JPanel headerPanel;
	protected GradientBackgroundPanel titleAreaPanel;
	protected VerticalJLabel titleLabel;
	protected JComponent toolbarPanel;

	protected String id;

	/**
	 * Listeners registered from outside, which subclasses read through the protected getter.
	 * Vector.add does not check for duplicates, so a listener added twice is kept twice, and
	 * remove drops only one occurrence.
	 */
	private Vector<TitlePanelEventListener> titlePanelEventListeners = new Vector<TitlePanelEventListener>();

	public AbstractTitlePanel(Object titlePosition, String windowId, String title) {
		super();
		id = windowId;
		setLayout(new BorderLayout(0, 0));
		setBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE);

		// The button hooks run before initButtonPanel because addButtons4ButtonPanel places the
		// buttons those hooks created.
		initMinButton();
		initMaxButton();

		initCloseButton();

		initButtonPanel();
		this.add(buttonPanel, BorderLayout.EAST);
		this.initHeaderPanel(title);
		this.add(headerPanel, BorderLayout.CENTER);

		this.addMouseListener(this);

	}

	protected abstract void initMinButton();

	protected abstract void initMaxButton();

	protected abstract void initCloseButton();

	protected abstract void addButtons4ButtonPanel();

	protected abstract void relayoutChildComponents(Object titlePosition);

	private void initButtonPanel() {
		buttonPanel = new JPanel();
		buttonPanel.setName("button panel");
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 0, 2);
		buttonPanel.setLayout(flowLayout);

		addButtons4ButtonPanel();

		buttonPanel.setBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE);
	}

	private void initHeaderPanel(String title) {
		headerPanel = new JPanel(new BorderLayout());

		headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
		headerPanel.setName(TITLE_PANEL_NAME);
		headerPanel.setBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE);
		this.initTitleAreaPanel(title);
		headerPanel.add(titleAreaPanel, BorderLayout.CENTER);
		this.initToolbarPanel();
		headerPanel.add(toolbarPanel, BorderLayout.EAST);
	}

	private void initTitle(String title) {
		titleLabel = new VerticalJLabel();
		Font f = titleLabel.getFont();
		titleLabel.setIconTextGap(5);

		titleLabel.setFont(new Font(f.getName(), Font.BOLD, 12));
		titleLabel.setForeground(Color.WHITE);
		titleLabel.setText(title);
		titleLabel.setVertical(false);
	}

	private void initTitleAreaPanel(String title) {
		titleAreaPanel = new GradientBackgroundPanel(new FlowLayout(
				FlowLayout.LEFT, 0, 0));
		// This layout replaces the one passed to the constructor, so the title sits left-aligned
		// with a 5 pixel horizontal and 2 pixel vertical gap.
		titleAreaPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		titleAreaPanel.setOrientation(0);
		// Start and destination get the same color, and updateBackground keeps them equal, so both
		// ends of the gradient always match.
		titleAreaPanel.setStartColor(Global.BACKGROUND_COLOR_EDITPANE_TITLE);
		titleAreaPanel
				.setDestinationColor(Global.BACKGROUND_COLOR_EDITPANE_TITLE);

		this.initTitle(title);
		titleAreaPanel.add(titleLabel);
	}

	private void initToolbarPanel() {
		toolbarPanel = new JPanel();
		toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));
		toolbarPanel.setBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE);

	}

	/**
	 * Call this only after construction, since it dereferences every child panel. BorderPanelPane
	 * calls it to switch between the normal and the active title color.
	 */
	public void updateBackground(Color newColor) {
		this.setBackground(newColor);
		buttonPanel.setBackground(newColor);
		headerPanel.setBackground(newColor);

		titleAreaPanel.setStartColor(newColor);
		titleAreaPanel.setDestinationColor(newColor);

		toolbarPanel.setBackground(newColor);
	}

	@Override
	public java.awt.Dimension getMinimumSize() {
		return new java.awt.Dimension(0, 0);
	}

	public GradientBackgroundPanel getTitleAreaPanel() {
		return titleAreaPanel;
	}

	/**
	 * Forwards the press and its event to Util.activePanelController; releases, clicks and entries
	 * are ignored.
	 */
	public void mousePressed(java.awt.event.MouseEvent me) {
		Util.activePanelController(me);
	}

	public void mouseReleased(java.awt.event.MouseEvent me) {
	}

	public void mouseClicked(java.awt.event.MouseEvent me) {
	}

	public void mouseEntered(java.awt.event.MouseEvent me) {
	}

	/**
	 * Leaving the strip moves keyboard focus to the next component in the focus traversal order.
	 */
	public void mouseExited(java.awt.event.MouseEvent me) {
		transferFocus();
	}

	public JComponent getToolbarPanel() {
		return toolbarPanel;
	}

	/**
	 * Every earlier action listener is removed first, so newListener does not run alongside old
	 * handlers.
	 */
	public void updateBtnActionListener(JButton btn, ActionListener newListener) {
		removeAllBtnListener(btn);
		btn.addActionListener(newListener);
	}

	/**
	 * getActionListeners returns a new array on each call, so removing listeners while looping
	 * over it is allowed; an empty array skips the loop.
	 */
	private void removeAllBtnListener(JButton button) {
		if (button.getActionListeners() != null
				&& button.getActionListeners().length > 0) {
			for (ActionListener listener : button.getActionListeners()) {
				button.removeActionListener(listener);
			}
		}
	}

	
	public JButton getMinButton() {
		return minButton;
	}

	public JButton getMaxButton() {
		return maxButton;
	}
	
	protected Vector<TitlePanelEventListener> getTitlePanelEventListeners() {
		return titlePanelEventListeners;
	}
	

	/**
	 * Forces a layout pass on this panel before the superclass asks the BorderLayout for the
	 * preferred size.
	 */
	public Dimension getPreferredSize() {
		getLayout().layoutContainer(this);
		Dimension size = super.getPreferredSize();
		return size;
	}
	
	public void addTitlePanelEventListener(TitlePanelEventListener listener) {
		titlePanelEventListeners.add(listener);
	}
	
	public void removeTitlePanelEventListener(TitlePanelEventListener listener) {
		titlePanelEventListeners.remove(listener);
	}


}
