/*
 * Builds a window title bar with a button strip on the east and a header in the center, which
 * holds a gradient title area with a bold white label and a horizontal toolbar box. The
 * constructor fixes the build order. The subclass hooks create the min, max and close buttons
 * first, then initButtonPanel calls addButtons4ButtonPanel to place them. Every part starts with
 * the same title background, and updateBackground recolors all of them together. Pressing on the
 * bar forwards the event to Util.activePanelController, and leaving it moves focus on. Title panel
 * listeners sit in a Vector that subclasses read through getTitlePanelEventListeners.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractTitlePanel extends JPanel implements MouseListener {

	/**
	 * Component name given to headerPanel in initHeaderPanel.
	 */
	public static final String TITLE_PANEL_NAME = "HeaderPanel";

	public static final int TITLE_PANEL_HEIGHT = 21;

	protected JPanel buttonPanel;

	protected JButton minButton;

	protected JButton maxButton;

	protected JButton closeButton;

	protected JPanel headerPanel;

	protected GradientBackgroundPanel titleAreaPanel;

	protected VerticalJLabel titleLabel;

	protected JComponent toolbarPanel;

	protected String id;

	private Vector<TitlePanelEventListener> titlePanelEventListeners = new Vector<TitlePanelEventListener>();

	/**
	 * The abstract hooks run inside this super constructor, so subclass fields with declared
	 * initial values are not yet assigned when the hooks execute.
	 */
	public AbstractTitlePanel(Object titlePosition, String windowId, String title) {
		this.id = windowId;
		setLayout(new BorderLayout(0, 0));
		setBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE);
		initMinButton();
		initMaxButton();
		initCloseButton();
		// Must follow the three button hooks, because addButtons4ButtonPanel places buttons that
		// those hooks created.
		initButtonPanel();
		add(buttonPanel, BorderLayout.EAST);
		initHeaderPanel(title);
		add(headerPanel, BorderLayout.CENTER);
		// The bar listens to its own mouse events; only press and exit do anything.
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
		headerPanel.setName(AbstractTitlePanel.TITLE_PANEL_NAME);
		headerPanel.setBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE);
		initTitleAreaPanel(title);
		headerPanel.add(titleAreaPanel, BorderLayout.CENTER);
		initToolbarPanel();
		headerPanel.add(toolbarPanel, BorderLayout.EAST);
	}

	private void initTitle(String title) {
		titleLabel = new VerticalJLabel();
		titleLabel.setIconTextGap(5);
		Font font = FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil
				.getScaleFontSize());
		titleLabel.setFont(font);
		titleLabel.setForeground(Color.WHITE);
		titleLabel.setText(title);
		titleLabel.setVertical(false);
	}

	private void initTitleAreaPanel(String title) {
		titleAreaPanel = new GradientBackgroundPanel(new FlowLayout(
				FlowLayout.LEFT, 0, 0));
		// Replaces the layout passed to the constructor with one that has a 5 px horizontal gap
		// and a 2 px vertical gap.
		titleAreaPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		// horizontal gradient
		titleAreaPanel.setOrientation(0);
		// Both gradient ends get the same color here and in updateBackground.
		titleAreaPanel
				.setStartColor(Global.BACKGROUND_COLOR_EDITPANE_TITLE);
		titleAreaPanel
				.setDestinationColor(Global.BACKGROUND_COLOR_EDITPANE_TITLE);
		initTitle(title);
		titleAreaPanel.add(titleLabel);
	}

	private void initToolbarPanel() {
		toolbarPanel = new JPanel();
		toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));
		toolbarPanel
				.setBackground(Global.BACKGROUND_COLOR_EDITPANE_TITLE);
	}

	/**
	 * Recolors every part that the init methods gave the title background, including both gradient
	 * ends, so the bar stays one color.
	 */
	public void updateBackground(Color newColor) {
		setBackground(newColor);
		buttonPanel.setBackground(newColor);
		headerPanel.setBackground(newColor);
		titleAreaPanel.setStartColor(newColor);
		titleAreaPanel.setDestinationColor(newColor);
		toolbarPanel.setBackground(newColor);
	}

	/**
	 * A zero minimum lets an enclosing layout shrink the bar completely instead of reserving room
	 * for its buttons.
	 */
	public Dimension getMinimumSize() {
		return new Dimension(0, 0);
	}

	public GradientBackgroundPanel getTitleAreaPanel() {
		return titleAreaPanel;
	}

	public void mousePressed(MouseEvent me) {
		Util.activePanelController(me);
	}

	public void mouseReleased(MouseEvent me) {
	}

	public void mouseClicked(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
		this.transferFocus();
	}

	public JComponent getToolbarPanel() {
		return toolbarPanel;
	}

	/**
	 * Replaces rather than adds: every existing ActionListener on btn is removed first, so
	 * newListener ends up as the only one.
	 */
	public void updateBtnActionListener(JButton btn, ActionListener newListener) {
		removeAllBtnListener(btn);
		btn.addActionListener(newListener);
	}

	/**
	 * getActionListeners returns a new array, so removing listeners inside the loop does not
	 * disturb the iteration.
	 */
	private void removeAllBtnListener(JButton button) {
		if (button.getActionListeners() != null
				&& button.getActionListeners().length > 0) {
			ActionListener[] listenList = button.getActionListeners();
			for (ActionListener listener : listenList) {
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
		return this.titlePanelEventListeners;
	}

	@Override
	public Dimension getPreferredSize() {
		// Lays out the children at the current size before super computes the preferred size.
		getLayout().layoutContainer(this);
		return super.getPreferredSize();
	}

	public void addTitlePanelEventListener(
			TitlePanelEventListener titlePanelEventListener) {
		// The Vector keeps duplicates, so adding one listener twice stores two entries, and each
		// remove call drops only the first match.
		titlePanelEventListeners.add(titlePanelEventListener);
	}

	public void removeTitlePanelEventListener(
			TitlePanelEventListener titlePanelEventListener) {
		titlePanelEventListeners.remove(titlePanelEventListener);
	}
}
