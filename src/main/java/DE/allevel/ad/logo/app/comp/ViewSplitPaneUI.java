/*
 * Installs a Swing split-pane look that joins a top and a bottom view panel, lets either side
 * collapse until only its header panel shows, and adds arrow buttons to the divider for doing so.
 * Three shared fields record whether the divider is pinned at the top, pinned at the bottom or
 * free, and where to restore it. The divider arrows and the two public title-bar listeners call
 * splitUpToTop, splitDownToBottom or split, and each of these ends by swapping the title-bar
 * button icons. Finished drags, location changes and layout passes after a resize call
 * updateDividerStatus, which works out the state again from pixel positions. Both halves must be
 * StandardViewContainerPanel instances whose title panel holds a JPanel named "HeaderPanel", or
 * the casts and lookups throw.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;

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
 * Logic for NetworkView and DiagramEditor shown in split panel.
 *
 */
public class ViewSplitPaneUI extends BasicSplitPaneUI {

    /**
     * True while the bottom panel is shrunk to its header, which splitDownToBottom sets and split
     * or updateDividerStatus clears; at most one of the two flags is true at a time.
     */
    private boolean isDividerBottom = false;
    /**
     * True while the top panel is shrunk to its header; with both flags false the divider counts
     * as free, in the middle.
     */
    private boolean isDividerTop = false;
    /**
     * Location to restore to when leaving a collapsed state; -1 until first saved, and it is saved
     * only while neither flag is set, so collapsing twice in a row keeps the first free position.
     */
    private int lastDividerLocation = -1;

    // Here try to use instance of the Logo Image Zoom & Scale Tool to deal with the Button's icons
    private final String MIN_ICON = "Minimize.png";
    /**
     * Icon file names passed to ImageScaleUtil with window-title scaling each time an update runs;
     * the restore icon is also the marker that tells the update methods which buttons to switch
     * back.
     */
    private final String MAX_ICON = "Maximize.png";
    private final String RESTOR_ICON = "Restore.png";

    /**
     * Tool tips are looked up once per UI instance and stored in final fields, with the second
     * argument as the text used by Language.getString's fallback.
     */
    private final String MIN_BTN_TOOL_TIP = Language.getString("split.pane.toolbar.minimize", "Minimize");
    private final String MAX_BTN_TOOL_TIP = Language.getString("split.pane.toolbar.maximize", "Maximize");
    private final String RESTOR_BTN_TOOL_TIP = Language.getString("split.pane.toolbar.restore", "Restore");

    /**
     * Writes the divider colour into the look-and-feel defaults, which every component reading
     * that key shares; the divider constructor then reads it back through UIManager.
     */
    public ViewSplitPaneUI() {
        UIDefaults uidefs = UIManager.getLookAndFeelDefaults();
        uidefs.put("SplitPane.background", Global.BACKGROUND_COLOR_SPLIT_BAR);
    }

    /**
     * Swing's factory hook; each split pane gets its own instance, so the collapse flags are per
     * pane, and the component argument is not used.
     */
    public static ComponentUI createUI(JComponent c) {
        return new ViewSplitPaneUI();
    }

    /**
     * Makes BasicSplitPaneUI build the custom divider below instead of the stock one.
     */
    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        return new ViewSplitPaneDivider(this);
    }

    /**
     * Divider that lays out the one-touch arrows its own way and wires them to
     * LogoTouchActionHandler instead of the base expand/collapse behaviour.
     */
    private class ViewSplitPaneDivider extends BasicSplitPaneDivider {

        public ViewSplitPaneDivider(ViewSplitPaneUI ui) {
            super(ui);
            // The base constructor has already installed the stock DividerLayout; it is swapped
            // here, then the UI is bound again and orientation, cursor and background are reset so
            // they match this divider.
            this.setLayout(new SubDividerLayout());
            setBasicSplitPaneUI(ui);
            orientation = splitPane.getOrientation();
            // East-west resize cursor for a horizontal split, north-south for a vertical one.
            setCursor((orientation == JSplitPane.HORIZONTAL_SPLIT) ?
                    Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) :
                    Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
            setBackground(UIManager.getColor("SplitPane.background"));
        }

        /**
         * Builds the button that gets the VERTICAL_DOWN handler; it is sized exactly to the scaled
         * icon, has no border or focus painting, and uses the default cursor so hovering over it
         * shows no resize arrow.
         */
        protected JButton createRightOneTouchButton() {
            ImageIcon rightButton = ImageScaleUtil.getInstance().getScaleIcon("SpeedySpliterArrowDown.gif",
                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_SCALE);

            JButton b = new JButton(rightButton);
            b.setBorder(null);
            // This size is kept by the vertical-split layout branch, while the horizontal branch
            // overwrites it with blockSize-based bounds.
            b.setSize(new Dimension(rightButton.getIconWidth(), rightButton.getIconHeight()));
            b.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            b.setFocusPainted(false);
            b.setBorderPainted(false);
            b.setRequestFocusEnabled(false);
            return b;
        }

        /**
         * Same setup as the right button, for the button that gets the VERTICAL_UP handler.
         */
        protected JButton createLeftOneTouchButton() {
            ImageIcon leftButton = ImageScaleUtil.getInstance().getScaleIcon("SpeedySpliterArrowUp.gif",
                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_SCALE);

            JButton b = new JButton(leftButton);
            b.setSize(new Dimension(leftButton.getIconWidth(), leftButton.getIconHeight()));
            b.setBorder(null);
            b.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            b.setFocusPainted(false);
            b.setBorderPainted(false);
            b.setRequestFocusEnabled(false);
            return b;
        }

        /**
         * Positions both arrows inside the divider and does nothing until both buttons exist.
         */
        protected class SubDividerLayout
                extends DividerLayout {

            protected SubDividerLayout() {
            }

            public void layoutContainer(Container c) {
                if (leftButton != null && rightButton != null) {
                    if (splitPane.isOneTouchExpandable()) {
                        Insets insets = getInsets();
                        int extraX = 0;
                        int extraY = 0;
                        // Vertical split: the arrows sit side by side, the left one ending and the
                        // right one starting at the divider's horizontal centre; both use the left
                        // button's size.
                        if (orientation == JSplitPane.VERTICAL_SPLIT) {
                            extraX = (insets != null) ? insets.left : 0;
                            int blockSize = getHeight();
                            if (insets != null) {
                                blockSize -= (insets.top + insets.bottom);
                                // make sure oneTouchSize is not negative
                                blockSize = Math.max(blockSize, 0);
                            }
                            // Here c is this divider, so y comes to half the top and bottom
                            // insets; for example, height 10 with insets 2 and 2 gives blockSize 6
                            // and y = (10 - 6) / 2 = 2.
                            int y = (c.getSize().height - blockSize) / 2;
                            int width = (int) getSize().getWidth();
                            leftButton.setBounds(extraX + width / 2 - leftButton.getWidth(), y,
                                    leftButton.getWidth(), leftButton.getHeight());
                            rightButton.setBounds(extraX + width / 2, y,
                                    leftButton.getWidth(), leftButton.getHeight());
                        } else {
                            // JSplitPane.HORIZONTAL_SPLIT.
                            extraY = (insets != null) ? insets.top : 0;
                            // Horizontal split: the arrows are stacked, each blockSize wide and
                            // twice as tall, around the vertical centre.
                            int blockSize = getWidth();
                            if (insets != null) {
                                blockSize -= (insets.left + insets.right);
                                // make sure oneTouchSize is not negative
                                blockSize = Math.max(blockSize, 0);
                            }
                            // The height of the bounds (blocksize) should not excess with the Divide's height(6)
                            blockSize = Math.min(blockSize, 6);
                            // Example: width 8, insets 1 and 1 gives blockSize 6 and x = (8 - 6) /
                            // 2 = 1.
                            int x = (c.getSize().width - blockSize) / 2;
                            int height = (int) getSize().getHeight();
                            // Layout the buttons to fit the vertical orientation
                            leftButton.setBounds(x, extraY - 2 + height / 2 - blockSize, blockSize, blockSize * 2);
                            // The 12-pixel offset equals blockSize * 2 only when blockSize is 6,
                            // so the arrows touch only then; a smaller blockSize leaves a gap
                            // between them.
                            rightButton.setBounds(x, leftButton.getY() + 12, blockSize, blockSize * 2);
                        }
                    } else {
                        // Move the buttons out of sight so the divider keeps its complete area
                        leftButton.setBounds(-5, -5, 1, 1);
                        rightButton.setBounds(-5, -5, 1, 1);
                    }
                }
            }
        }

        /**
         * Creates and adds the arrows at most once, when both are still null, and attaches the up
         * and down handlers instead of the base ones.
         */
        protected void oneTouchExpandableChanged() {
            // The look and feel can turn the buttons off through this key; when it is absent the
            // default is true, and on an early return no revalidate happens.
            if (!DefaultLookup.getBoolean(splitPane, splitPaneUI,
                    "SplitPane.supportsOneTouchButtons", true)) {
                return;
            }
            if (splitPane.isOneTouchExpandable() && leftButton == null && rightButton == null) {
                leftButton = createLeftOneTouchButton();
                if (leftButton != null) {
                    leftButton.addActionListener(new LogoTouchActionHandler(LogoTouchActionHandler.VERTICAL_UP));
                }
                rightButton = createRightOneTouchButton();
                if (rightButton != null) {
                    rightButton.addActionListener(new LogoTouchActionHandler(LogoTouchActionHandler.VERTICAL_DOWN));
                }

                // Buttons are added only as a pair, matching the layout's check that both exist.
                if (leftButton != null && rightButton != null) {
                    add(leftButton);
                    add(rightButton);
                }
            }
            // Runs whether or not buttons were created, so changing the property always triggers a
            // new layout.
            revalidate();
        }

        /**
         * Invalidates the divider and then the whole split pane so the pane's layout runs again;
         * splitPane is null while the divider has no UI bound.
         */
        public void revalidate() {
            invalidate();
            if (splitPane != null) {
                splitPane.revalidate();
            }
        }
    }

    /**
     * After a drag ends, the state is worked out from where the divider landed, so dropping it
     * exactly at a header edge counts as collapsed.
     */
    protected void finishDraggingTo(int location) {
        super.finishDraggingTo(location);
        updateDividerStatus();
    }

    /**
     * Click handler for the divider arrows, bound to one direction when created.
     */
    private class LogoTouchActionHandler
            implements ActionListener {

        /**
         * VERTICAL_UP is given to the left/upper arrow and VERTICAL_DOWN to the right/lower one.
         */
        public static final int VERTICAL_UP = 1;
        public static final int VERTICAL_DOWN = 2;
        private int changeDirection;

        public LogoTouchActionHandler(int changeDirection) {
            this.changeDirection = changeDirection;
        }

        /**
         * Up from the middle collapses the top, up while the bottom is collapsed restores, and up
         * while the top is already collapsed does nothing; down mirrors this, so each arrow steps
         * the divider one state toward its side.
         */
        public void actionPerformed(ActionEvent e) {
            // Saves the free position before any move; for example, a divider at 300 followed by
            // up then down returns to 300 through split.
            if (isDividerBottom == false && isDividerTop == false) {
                lastDividerLocation = splitPane.getDividerLocation();
            }
            if (VERTICAL_UP == changeDirection) {
                if (isDividerBottom == false) {
                    if (isDividerTop == false) {
                        splitUpToTop(splitPane);
                    }
                } else {
                    split(splitPane, lastDividerLocation);
                }
            } else if (VERTICAL_DOWN == changeDirection) {
                if (isDividerTop == false) {
                    if (isDividerBottom == false) {
                        splitDownToBottom(splitPane);
                    }
                } else {
                    split(splitPane, lastDividerLocation);
                }

            }
        }
    }

    /**
     * Shrinks the top panel to its header by moving the divider up by the top panel's height minus
     * the header's height; for example, a 400-pixel top panel with a 24-pixel header and the
     * divider at y 400 gives location 400 - 376 = 24.
     */
    public void splitUpToTop(JSplitPane splitPane) {

        if (isDividerTop == false && isDividerBottom == false) {
            lastDividerLocation = splitPane.getDividerLocation();
        }
        // Get network View Panel.
        Component networkViewPanel = splitPane.getTopComponent();
        // Get networkViewPanel's title panel
        JPanel editorTitlePanel
                = getEditorTitlePanel((StandardViewContainerPanel) networkViewPanel);
        // The divider's current y is the base for the move, not the pane's stored divider
        // location.
        ViewSplitPaneDivider splitDivider = getSplitDivider(splitPane);
        // Get the height to move the divider
        int move = networkViewPanel.getHeight() - editorTitlePanel.getHeight(); // must sub the titlePanel of the TC
        // Get the number of pixels up the splitDivider should be move to
        int location = (splitDivider.getY() - move);
        // Moves the divider through the base drag path, then clears the drag marker with -1 so
        // later drags start fresh.
        dragDividerTo(location);
        setLastDragLocation(-1);
        // Set the divider location to specified number of pixels
        splitPane.setDividerLocation(location);

        // Set after setDividerLocation, whose override already runs updateDividerStatus, so these
        // values override whatever that geometry check decided.
        isDividerTop = true; // now divider at top
        isDividerBottom = false;
        updateButtonIconsTop();

    }

    /**
     * Mirror of splitUpToTop: moves the divider down by the bottom panel's height minus its
     * header; with the divider at y 400, a 300-pixel bottom panel and a 24-pixel header it goes to
     * 676.
     */
    private void splitDownToBottom(JSplitPane splitPane) {

        if (isDividerTop == false && isDividerBottom == false) {
            lastDividerLocation = splitPane.getDividerLocation();
        }
        // Get diagram Editor Panel.
        // Get diagram editor Panel title panel
        StandardViewContainerPanel diagramEditorPanel = ((StandardViewContainerPanel) splitPane.getBottomComponent());
        JPanel editorTitlePanel
                = getEditorTitlePanel(diagramEditorPanel);
        ViewSplitPaneDivider splitDivider = getSplitDivider(splitPane);
        // Get the height to move the divider
        int move = diagramEditorPanel.getHeight() - editorTitlePanel.getHeight(); // must sub the titlePanel of the TC
        // Get the number of pixels down the splitDivider should be move to
        int location = (splitDivider.getY() + move);
        // Same drag, clear and set order as splitUpToTop, with the flags again set afterwards.
        dragDividerTo(location);
        setLastDragLocation(-1);
        // Set the divider location to specified number of pixels
        splitPane.setDividerLocation(location);

        isDividerTop = false;
        isDividerBottom = true; // now divider is at the Bottom
        updateButtonIconsBottom();
    }

    /**
     * Finds the divider as the first child of the pane that is neither the top nor the bottom
     * component; this assumes the divider is the only other child, and returns null if there is
     * none.
     */
    private ViewSplitPaneDivider getSplitDivider(JSplitPane splitPane) {

        ViewSplitPaneDivider splitDivider = null;

        // Get network View Panel.
        Component networkViewPanel = splitPane.getTopComponent();
        // Get diagram Editor Panel.
        Component diagramEditorPanel = splitPane.getBottomComponent();

        //JSplitPane contains 3 components - networkView, diagramEditor and the divider
        Component[] children = splitPane.getComponents();
        // The same scan is repeated inline in updateDividerStatus and split.
        for (Component child : children) {
            if (!(child.equals(networkViewPanel) || child.equals(diagramEditorPanel))) {
                splitDivider = (ViewSplitPaneDivider) child;
                break;
            }
        }

        return splitDivider;
    }

    /**
     * Returns the first child of the container's title panel whose name is "HeaderPanel", or null
     * if none matches; every child must be a JPanel with a non-null name, or the cast or the
     * equals call throws.
     */
    private JPanel getEditorTitlePanel(StandardViewContainerPanel viewContainer) {

        JPanel titleNamePanel = null;

        // Get diagram editor panel's title panel
        JPanel titlePanel = viewContainer.getTitlePanel();
        // Get diagram editor panels TitlePanels
        Component[] titleChildern = titlePanel.getComponents();
        // Only the first match is used, and its height is the strip left visible when a side is
        // collapsed.
        for (Component titleChild : titleChildern) {
            if (((JPanel) titleChild).getName().equals("HeaderPanel")) {  // TitlePanel's HeaderPanel
                titleNamePanel = (JPanel) titleChild;
                break;
            }
        }

        return titleNamePanel;
    }

    /**
     * Installs the vertical layout manager below whatever the pane's orientation is, then loads
     * the current children into it and redoes layout and painting.
     */
    protected void resetLayoutManager() {
        layoutManager = new LogoSplitPaneLayoutManager();
        splitPane.setLayout(layoutManager);
        ((LogoSplitPaneLayoutManager) layoutManager).updateComponents();
        splitPane.revalidate();
        splitPane.repaint();
    }

    /**
     * Vertical layout that, after the base layout, keeps a collapsed side collapsed when the pane
     * is resized.
     */
    private class LogoSplitPaneLayoutManager
            extends BasicVerticalLayoutManager {

        public LogoSplitPaneLayoutManager() {
        }

        @Override
        public void layoutContainer(Container container) {

            // Sums the children's heights from the previous layout, including the divider; the sum
            // is 0 before the first layout, which skips both resize branches.
            int oldHeight = 0;
            Component[] children = container.getComponents();
            for (Component child : children) {
                oldHeight += child.getHeight();
            }

            // The base layout runs first, so the checks below compare the old total with the new
            // inner height.
            super.layoutContainer(container);

            Insets insets = splitPane.getInsets();
            int height = container.getHeight() - (insets.top + insets.bottom);
            // The pane grew, for example children 200 + 8 + 300 = 508 and an inner height of 600:
            // a bottom collapse is applied again so the bottom side still shows only its header.
            if (oldHeight != 0 && height > oldHeight) {
                if (isDividerBottom) {
                    splitDownToBottom(splitPane);
                }
                splitPane.validate();
            }
            // The pane shrank: a top collapse is applied again, otherwise the state is worked out
            // from the new geometry.
            if (oldHeight != 0 && oldHeight > height) {
                if (isDividerTop) {
                    splitUpToTop(splitPane);
                } else {
                    updateDividerStatus();
                }

                // After a shrink that leaves a side collapsed, the restore point becomes half the
                // pane height, since the old one may no longer fit.
                if (isDividerBottom || isDividerTop) {
                    lastDividerLocation = splitPane.getHeight() / 2;
                }
            }
        }

        /**
         * Only delegates to the base; resetLayoutManager calls it right after installing this
         * manager.
         */
        @Override
        public void updateComponents() {
            super.updateComponents();
        }
    }

    /**
     * Works out the state from exact pixel equality and updates the icons to match; a divider one
     * pixel off either collapsed spot counts as free.
     */
    public void updateDividerStatus() {

        Insets insets = splitPane.getInsets();
        int splitPaneHeight = splitPane.getHeight();
        int dividerLocation = splitPane.getDividerLocation();
        // Get network View Panel.
        StandardViewContainerPanel networkViewPanel = (StandardViewContainerPanel) splitPane.getTopComponent();
        JPanel networkViewTitlePanel = getEditorTitlePanel(networkViewPanel);// must sub the titlePanel of the TC

        // Get diagram Editor Panel.
        StandardViewContainerPanel diagramEditorPanel = (StandardViewContainerPanel) splitPane.getBottomComponent();
        JPanel diagramEditorTitlePanel = getEditorTitlePanel(diagramEditorPanel);

        ViewSplitPaneDivider splitDivider = null;
        //JSplitPane contains 3 components - networkView, diagramEditor and the divider
        Component[] children = splitPane.getComponents();
        for (Component child : children) {
            if (!(child.equals(networkViewPanel) || child.equals(diagramEditorPanel))) {
                splitDivider = (ViewSplitPaneDivider) child;
                break;
            }
        }

        // Top collapse: the location equals the top inset plus the top header height, for example
        // 0 + 24 = 24.
        if ((networkViewTitlePanel.getHeight() + insets.top) == dividerLocation) {

            isDividerTop = true;
            isDividerBottom = false;
            updateButtonIconsTop();

        } else if ((splitPaneHeight - insets.bottom - dividerLocation - splitDivider.getHeight()
                - diagramEditorTitlePanel.getHeight()) == 0) {

            // Bottom collapse: with height 708, no bottom inset, location 676, an 8-pixel divider
            // and a 24-pixel header, 708 - 0 - 676 - 8 - 24 = 0.
            isDividerBottom = true;
            isDividerTop = false;
            updateButtonIconsBottom();

        } else {

            isDividerTop = false;
            isDividerBottom = false;

            // Only a free divider updates the restore point, so drags between collapses are
            // remembered.
            lastDividerLocation = splitPane.getDividerLocation();

            updateButtonIconsMiddle();
        }

    }

    /**
     * Restores the divider to dividerLocation and clears both flags; the flags are read first to
     * decide whether that location would just leave the divider at the same edge.
     */
    private void split(JSplitPane splitPane, int dividerLocation) {

        int splitPaneHeight = splitPane.getHeight();
        // Get network View Panel.
        StandardViewContainerPanel networkViewPanel = (StandardViewContainerPanel) splitPane.getTopComponent();

        // Get diagram Editor Panel.
        StandardViewContainerPanel diagramEditorPanel = (StandardViewContainerPanel) splitPane.getBottomComponent();
        JPanel diagramEditorTitlePanel = getEditorTitlePanel(diagramEditorPanel);

        ViewSplitPaneDivider splitDivider = null;
        //JSplitPane contains 3 components - networkView, diagramEditor and the divider
        Component[] children = splitPane.getComponents();
        for (Component child : children) {
            if (!(child.equals(networkViewPanel) || child.equals(diagramEditorPanel))) {
                splitDivider = (ViewSplitPaneDivider) child;
                break;
            }
        }

        // fall back to the middle when the given location would leave the divider at the edge
        if ((isDividerBottom == true && (splitPaneHeight - dividerLocation - splitDivider.getHeight()
                - diagramEditorTitlePanel.getHeight()) == 0) || (isDividerTop
                && (splitPaneHeight - dividerLocation - splitDivider.getHeight() - diagramEditorPanel.getHeight()) == 0)) {
            // Fallback: half the pane height, for example 354 for a 708-pixel pane. Unlike
            // updateDividerStatus this bottom check ignores insets, and the top check uses the
            // bottom panel's full height rather than its header.
            dividerLocation = splitPane.getHeight() / 2;
        }

        // Same drag, clear and set sequence as the collapse methods, followed by the middle icon
        // state.
        dragDividerTo(dividerLocation);
        setLastDragLocation(-1);
        splitPane.setDividerLocation(dividerLocation);

        // Set after setDividerLocation for the same reason as in splitUpToTop.
        isDividerTop = false;
        isDividerBottom = false;
        updateButtonIconsMiddle();

    }

    /**
     * Top collapsed: the top panel's minimize button and the bottom panel's maximize button become
     * restore buttons; the other two revert only if they still show the restore icon.
     */
    private void updateButtonIconsTop() {

        // Get network View Panel.
        StandardViewContainerPanel networkViewPanel = (StandardViewContainerPanel) splitPane.getTopComponent();
        // Get diagram Editor Panel.
        StandardViewContainerPanel diagramEditorPanel = (StandardViewContainerPanel) splitPane.getBottomComponent();

        Icon restoreIcon = ImageScaleUtil.getInstance().getScaleIcon(RESTOR_ICON, ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE);

        //set overview split to normal state when it is at top state (change the icon & tip text)
        networkViewPanel.getTitlePanel().getMinButton().setIcon(restoreIcon);
        networkViewPanel.getTitlePanel().getMinButton().setToolTipText(RESTOR_BTN_TOOL_TIP);

        //Editor split is at min state (change the icon & tip text)
        diagramEditorPanel.getTitlePanel().getMaxButton().setIcon(restoreIcon);
        diagramEditorPanel.getTitlePanel().getMaxButton().setToolTipText(RESTOR_BTN_TOOL_TIP);

        Icon minIcon = ImageScaleUtil.getInstance().getScaleIcon(MIN_ICON, ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE);
        Icon maxIcon = ImageScaleUtil.getInstance().getScaleIcon(MAX_ICON, ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE);
        //overview split: Status handling (change the icon & tip text)
        if (networkViewPanel.getTitlePanel().getMaxButton().getIcon().equals(restoreIcon)) {
            // The equals check matches only if getScaleIcon returns icons that compare equal
            // across calls for the same name and scale type.
            networkViewPanel.getTitlePanel().getMaxButton().setIcon(maxIcon);
            networkViewPanel.getTitlePanel().getMaxButton().setToolTipText(MAX_BTN_TOOL_TIP);
        }
        //editor split: Status handling (change the icon & tip text)
        if (diagramEditorPanel.getTitlePanel().getMinButton().getIcon().equals(restoreIcon)) {
            diagramEditorPanel.getTitlePanel().getMinButton().setIcon(minIcon);
            diagramEditorPanel.getTitlePanel().getMinButton().setToolTipText(MIN_BTN_TOOL_TIP);
        }

    }

    /**
     * Bottom collapsed: the top panel's maximize button and the bottom panel's minimize button
     * become restore buttons, with the same conditional revert for the other pair.
     */
    private void updateButtonIconsBottom() {

        // Get network View Panel.
        StandardViewContainerPanel networkViewPanel = (StandardViewContainerPanel) splitPane.getTopComponent();
        // Get diagram Editor Panel.
        StandardViewContainerPanel diagramEditorPanel = (StandardViewContainerPanel) splitPane.getBottomComponent();

        Icon restoreIcon = ImageScaleUtil.getInstance().getScaleIcon(RESTOR_ICON, ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE);
        //overview split is at max state (change the icon & tip text)
        networkViewPanel.getTitlePanel().getMaxButton().setIcon(restoreIcon);
        networkViewPanel.getTitlePanel().getMaxButton().setToolTipText(RESTOR_BTN_TOOL_TIP);

        //editor split is at normal state (change the icon & tip text)
        diagramEditorPanel.getTitlePanel().getMinButton().setIcon(restoreIcon);
        diagramEditorPanel.getTitlePanel().getMinButton().setToolTipText(RESTOR_BTN_TOOL_TIP);

        Icon minIcon = ImageScaleUtil.getInstance().getScaleIcon(MIN_ICON, ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE);
        Icon maxIcon = ImageScaleUtil.getInstance().getScaleIcon(MAX_ICON, ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE);
        //overview split: Status handling (change the icon & tip text)
        if (networkViewPanel.getTitlePanel().getMinButton().getIcon().equals(restoreIcon)) {
            networkViewPanel.getTitlePanel().getMinButton().setIcon(minIcon);
            networkViewPanel.getTitlePanel().getMinButton().setToolTipText(MIN_BTN_TOOL_TIP);
        }
        //editor split: Status handling (change the icon & tip text)
        if (diagramEditorPanel.getTitlePanel().getMaxButton().getIcon().equals(restoreIcon)) {
            diagramEditorPanel.getTitlePanel().getMaxButton().setIcon(maxIcon);
            diagramEditorPanel.getTitlePanel().getMaxButton().setToolTipText(MAX_BTN_TOOL_TIP);
        }

    }

    /**
     * Free state: any of the four title buttons still showing the restore icon goes back to its
     * own minimize or maximize icon and tip.
     */
    private void updateButtonIconsMiddle() {

        // Get network View Panel.
        StandardViewContainerPanel networkViewPanel = (StandardViewContainerPanel) splitPane.getTopComponent();

        // Get diagram Editor Panel.
        StandardViewContainerPanel diagramEditorPanel = (StandardViewContainerPanel) splitPane.getBottomComponent();

        // All three icons are fetched on every call, so a scale change between calls can make the
        // equals checks fail.
        Icon restoreIcon = ImageScaleUtil.getInstance().getScaleIcon(RESTOR_ICON, ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE);
        Icon minIcon = ImageScaleUtil.getInstance().getScaleIcon(MIN_ICON, ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE);
        Icon maxIcon = ImageScaleUtil.getInstance().getScaleIcon(MAX_ICON, ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE);

        //overview split: Status handling (change the icon & tip text)
        if (networkViewPanel.getTitlePanel().getMinButton().getIcon().equals(restoreIcon)) {
            networkViewPanel.getTitlePanel().getMinButton().setIcon(minIcon);
            networkViewPanel.getTitlePanel().getMinButton().setToolTipText(MIN_BTN_TOOL_TIP);
        }

        if (networkViewPanel.getTitlePanel().getMaxButton().getIcon().equals(restoreIcon)) {
            networkViewPanel.getTitlePanel().getMaxButton().setIcon(maxIcon);
            networkViewPanel.getTitlePanel().getMaxButton().setToolTipText(MAX_BTN_TOOL_TIP);
        }

        //editor split: Status handling (change the icon & tip text)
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
     *
     * Moves the divider to the top, or restores it when it is already there.
     */
    public class MinimizeTopComponentActionListener
            implements ActionListener {

        public MinimizeTopComponentActionListener() {

        }

        /**
         * Unlike the divider arrow, this goes straight to a top collapse even from a bottom
         * collapse; in that case splitUpToTop leaves the saved restore point unchanged.
         */
        public void actionPerformed(ActionEvent e) {

            if (isDividerTop == false) {
                splitUpToTop(splitPane);
            } else {
                split(splitPane, lastDividerLocation);
            }
        }

    }

    /**
     *
     * Moves the divider to the bottom, or restores it when it is already there.
     */
    public class MaxmizeTopComponentActionListener
            implements ActionListener {

        public MaxmizeTopComponentActionListener() {

        }

        /**
         * Mirror of the minimize listener: collapses the bottom from any state except an existing
         * bottom collapse, which it restores.
         */
        public void actionPerformed(ActionEvent e) {

            if (isDividerBottom == false) {
                splitDownToBottom(splitPane);
            } else {
                split(splitPane, lastDividerLocation);
            }
        }
    }

    /**
     * Set splitPane divider location and update the tool tip text and icon of minimize/maximize button.
     *
     * @param jc the splitPane.
     * @param location the location of splitPane's divider.
     */
    @Override
    public void setDividerLocation(JSplitPane jc, int location) {

        // Every location change that reaches the UI, including the one made by each collapse and
        // restore, is followed by a new state check and icon update.
        super.setDividerLocation(jc, location);

        // Update the minimize/maximize button icon, tool tip text.
        updateDividerStatus();
    }
}
