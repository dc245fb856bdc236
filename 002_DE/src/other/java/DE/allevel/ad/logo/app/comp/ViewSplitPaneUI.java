/*
 * Swing split-pane UI that lets the two stacked StandardViewContainerPanel views be collapsed down
 * to their "HeaderPanel" header. The pane has three states: top view collapsed, bottom view
 * collapsed, or a middle position that is remembered for restore. Requests come from the divider's
 * arrow buttons, the public minimize and maximize listeners, divider drags and resizes, and all of
 * them go through splitUpToTop, splitDownToBottom, split and updateDividerStatus. These share
 * isDividerTop, isDividerBottom and lastDividerLocation, and the min and max title buttons of both
 * views are re-iconed to match each new state.
 */
package DE.allevel.ad.logo.app.comp;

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

public class ViewSplitPaneUI extends BasicSplitPaneUI {

    /**
     * State flags for the collapsed top and collapsed bottom view. Every assignment sets both
     * together with at least one false, so they are never both true; both false means the middle
     * state.
     */
    private boolean isDividerBottom = false;
    private boolean isDividerTop = false;

    /**
     * Divider position to go back to on restore. It stays -1 until a middle position has been
     * captured.
     */
    private int lastDividerLocation = -1;

    /**
     * Resource names passed to Global.getIcon when the title buttons are switched between states.
     */
    private final String MIN_ICON = "Minimize.png";
    private final String MAX_ICON = "Maximize.png";
    private final String RESTOR_ICON = "Restore.png";

    /**
     * Tooltips resolved through Language when the instance is created, with the English text as
     * the fallback.
     */
    private final String MIN_BTN_TOOL_TIP = Language.getString("split.pane.toolbar.minimize", "Minimize");
    private final String MAX_BTN_TOOL_TIP = Language.getString("split.pane.toolbar.maximize", "Maximize");
    private final String RESTOR_BTN_TOOL_TIP = Language.getString("split.pane.toolbar.restore", "Restore");

    public ViewSplitPaneUI() {

        // Set the divider color in the look and feel defaults before the divider is created.
        UIDefaults uidefs = UIManager.getLookAndFeelDefaults();
        // This runs before createDefaultDivider, so the divider's constructor reads the colour
        // back through UIManager.getColor("SplitPane.background").
        uidefs.put("SplitPane.background", Global.BACKGROUND_COLOR_SPLIT_BAR);

    }

    /**
     * Swing's UI factory hook. Each pane gets its own instance because the collapse state is held
     * per instance.
     */
    public static ComponentUI createUI(JComponent c) {
        return new ViewSplitPaneUI();
    }

    public BasicSplitPaneDivider createDefaultDivider() {
        // Installs the divider with the custom arrow buttons and their layout in place of the
        // basic one.
        return new ViewSplitPaneDivider(this);
    }

    /**
     * Divider that carries an up and a down arrow button instead of the standard one-touch arrows,
     * and hands their clicks to LogoTouchActionHandler.
     */
    private class ViewSplitPaneDivider extends BasicSplitPaneDivider {

        /**
         * Fixed bounds for each arrow button in a vertical split. The layout reuses these numbers
         * as offsets to keep the two buttons apart.
         */
        private static final int BUTTON_WIDHT = 24;
        private static final int BUTTON_HEIGHT = 5;

        public ViewSplitPaneDivider(ViewSplitPaneUI ui) {

            super(ui);
            // The layout is replaced right after super(ui) so that any buttons created later are
            // placed by SubDividerLayout.
            setLayout(new SubDividerLayout());
            setBasicSplitPaneUI(ui);
            // Orientation is copied from the pane so that the cursor and layoutContainer agree on
            // which axis the divider moves along.
            this.orientation = splitPane.getOrientation();
            setCursor(this.orientation == JSplitPane.HORIZONTAL_SPLIT ? Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) : Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
            setBackground(UIManager.getColor("SplitPane.background"));

        }

        /* (non-Javadoc)
         * @see javax.swing.plaf.basic.BasicSplitPaneDivider#createRightOneTouchButton()
         */
        protected JButton createRightOneTouchButton() {

            ImageIcon rightButton = Global.getIcon("SpeedySpliterArrowDown.gif");
            JButton b = new JButton(rightButton);
            // Removing the border and focus painting leaves only the arrow image drawn in the thin
            // divider strip.
            b.setBorder(null);
            b.setMinimumSize(new Dimension(BUTTON_WIDHT, BUTTON_HEIGHT));
            b.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            b.setFocusPainted(false);
            b.setBorderPainted(false);
            b.setRequestFocusEnabled(false);
            return b;

        }

        /* (non-Javadoc)
         * @see javax.swing.plaf.basic.BasicSplitPaneDivider#createLeftOneTouchButton()
         */
        protected JButton createLeftOneTouchButton() {

            // Up arrow. oneTouchExpandableChanged wires this button to the direction that
            // collapses the top view.
            ImageIcon leftButton = Global.getIcon("SpeedySpliterArrowUp.gif");
            JButton b = new JButton(leftButton);
            b.setMinimumSize(new Dimension(BUTTON_WIDHT, BUTTON_HEIGHT));
            b.setBorder(null);
            b.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            b.setFocusPainted(false);
            b.setBorderPainted(false);
            b.setRequestFocusEnabled(false);
            return b;

        }

        /**
         * Lays out the up and down one-touch buttons of the divider.
         */
        protected class SubDividerLayout extends DividerLayout {

            protected SubDividerLayout() {
                super();
            }

            /* (non-Javadoc)
             * @see javax.swing.plaf.basic.BasicSplitPaneDivider.DividerLayout#layoutContainer(java.awt.Container)
             */
            public void layoutContainer(Container c) {

                // Nothing is placed until both buttons exist, because oneTouchExpandableChanged
                // adds them only as a pair.
                if (leftButton != null && rightButton != null) {

                    if (splitPane.isOneTouchExpandable()) {

                        Insets insets = getInsets();
                        int extraX = 0;
                        int extraY = 0;

                        if (orientation == JSplitPane.VERTICAL_SPLIT) {

                            // Vertical split: both buttons share one row, centred on the divider's
                            // width, one to the left of centre and one to the right.
                            extraX = (insets != null) ? insets.left : 0;
                            int blockSize = getHeight();

                            if (insets != null) {

                                blockSize -= (insets.top + insets.bottom);
                                blockSize = Math.max(blockSize, 0);

                            }

                            // Block size is the divider's inner height, clamped to zero or more
                            // and capped at the base class's ONE_TOUCH_SIZE. It fixes the row y
                            // and the gap between the buttons.
                            blockSize = Math.min(blockSize, ONE_TOUCH_SIZE);
                            int y = (c.getSize().height - blockSize) / 2;

                            int width = (int) ViewSplitPaneDivider.this.getSize().getWidth();
                            // Worked example with width 400, no insets and blockSize 6: the left
                            // button starts at -2+200-12=186 and ends at 210, and the right button
                            // starts at -2+12+200+6=216.
                            leftButton.setBounds(extraX - 2 + width / 2 - blockSize * 2,
                                    y, BUTTON_WIDHT, BUTTON_HEIGHT);
                            rightButton.setBounds(extraX - 2 + 12 + width / 2 + blockSize,
                                    y, BUTTON_WIDHT, BUTTON_HEIGHT);

                        } else {

                            // Horizontal split: the buttons are stacked in one column centred on
                            // the divider's width, each blockSize wide and twice as tall.
                            extraY = (insets != null) ? insets.top : 0;
                            int blockSize = getWidth();

                            if (insets != null) {

                                blockSize -= (insets.left + insets.right);
                                blockSize = Math.max(blockSize, 0);

                            }

                            blockSize = Math.min(blockSize, ONE_TOUCH_SIZE);
                            int x = (c.getSize().width - blockSize) / 2;

                            int height = (int) ViewSplitPaneDivider.this.getSize().getHeight();
                            leftButton.setBounds(x, extraY - 2 + height / 2 - blockSize,
                                    blockSize, blockSize * 2);
                            // The second button is placed a fixed 12 pixels below the first, not
                            // from blockSize.
                            rightButton.setBounds(x, leftButton.getY() + 12,
                                    blockSize, blockSize * 2);

                        }

                    } else {

                        // Make buttons not visible so they aren't painted
                        leftButton.setBounds(-5, -5, 1, 1);
                        // Parking both buttons at a 1x1 spot outside the divider hides them
                        // without removing them, so turning one-touch back on needs only a new
                        // layout.
                        rightButton.setBounds(-5, -5, 1, 1);

                    }

                }

            }

        }

        /* (non-Javadoc)
         * @see javax.swing.plaf.basic.BasicSplitPaneDivider#oneTouchExpandableChanged()
         */
        protected void oneTouchExpandableChanged() {

            // If the look and feel reports no support for one-touch buttons, none are created.
            // DefaultLookup reads the key from the pane's UI defaults and returns true when the
            // key is absent.
            if (!DefaultLookup.getBoolean(splitPane, splitPaneUI, "SplitPane.supportsOneTouchButtons", true)) {
                return;
            }

            // Buttons are built only on the first switch to expandable. Later toggles keep the
            // same pair and let layoutContainer show or hide them.
            if (this.splitPane.isOneTouchExpandable() && this.leftButton == null && this.rightButton == null) {

                this.leftButton = createLeftOneTouchButton();

                if (this.leftButton != null) {
                    // Codes 1 and 2 match LogoTouchActionHandler.VERTICAL_UP and VERTICAL_DOWN.
                    this.leftButton.addActionListener(new LogoTouchActionHandler(1));
                }

                this.rightButton = createRightOneTouchButton();

                if (this.rightButton != null) {
                    this.rightButton.addActionListener(new LogoTouchActionHandler(2));
                }

                // Both buttons are added, or neither is, which is what layoutContainer's null
                // check relies on.
                if (this.leftButton != null && this.rightButton != null) {

                    this.add(this.leftButton);
                    this.add(this.rightButton);

                }

            }

            this.revalidate();

        }

        /**
         * Invalidates the divider and then revalidates the whole pane, so a button change also
         * re-lays out the split pane. The null check covers calls made before a pane is attached.
         */
        public void revalidate() {

            this.invalidate();

            if (splitPane != null) {
                splitPane.revalidate();
            }

        }

    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.basic.BasicSplitPaneUI#finishDraggingTo(int)
     */
    protected void finishDraggingTo(int location) {

        // After a manual drag ends, the new position is classified so that the flags and
        // title-button icons follow the user's drag.
        super.finishDraggingTo(location);
        updateDividerStatus();

    }

    /**
     * Handles the divider arrow buttons. Pressing toward a side that is already collapsed does
     * nothing, and pressing away from it restores.
     */
    private class LogoTouchActionHandler implements ActionListener {

        public static final int VERTICAL_UP = 1;
        public static final int VERTICAL_DOWN = 2;

        private int changeDirection;

        public LogoTouchActionHandler(int changeDirection) {
            this.changeDirection = changeDirection;
        }

        public void actionPerformed(ActionEvent e) {

            // The position is saved only while in the middle state, so repeated presses never
            // overwrite the spot that restore returns to.
            if (!isDividerBottom && !isDividerTop) {
                lastDividerLocation = splitPane.getDividerLocation();
            }

            if (VERTICAL_UP == changeDirection) {

                // Up from the middle collapses the top view. Up while the bottom view is collapsed
                // restores lastDividerLocation.
                if (!isDividerBottom) {

                    if (!isDividerTop) {
                        splitUpToTop(splitPane);
                    }

                } else {
                    split(splitPane, lastDividerLocation);
                }

            } else if (VERTICAL_DOWN == changeDirection) {

                // Mirror of the up case: down collapses the bottom view, or restores if the top
                // view is collapsed.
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
     * Moves the divider up until only the top view's header stays visible, then marks the
     * top-collapsed state. The top component must be a StandardViewContainerPanel whose title
     * panel holds a "HeaderPanel".
     */
    public void splitUpToTop(JSplitPane splitPane) {

        if (!isDividerTop && !isDividerBottom) {
            lastDividerLocation = splitPane.getDividerLocation();
        }

        Component networkViewPanel = splitPane.getTopComponent();
        JPanel editorTitlePanel = getEditorTitlePanel((StandardViewContainerPanel) networkViewPanel);
        ViewSplitPaneDivider splitDivider = getSplitDivider(splitPane);

        // Worked example: top view 300 high with a 20-pixel header gives move 280, so a divider at
        // y 305 goes to 25.
        int move = networkViewPanel.getHeight() - editorTitlePanel.getHeight();
        int location = splitDivider.getY() - move;

       // The move runs through the basic UI's drag path and then clears the remembered drag
       // position, so later drags do not continue from this one.
       dragDividerTo(location);
       setLastDragLocation(-1);

       // This also reaches this class's setDividerLocation override and so updateDividerStatus.
       // The flags set just after this fix the state whatever that check decided.
       splitPane.setDividerLocation(location);

        isDividerTop = true;
        isDividerBottom = false;

        updateButtonIconsTop();

    }

    /**
     * Mirror of splitUpToTop. It moves the divider down by the bottom view's height minus its
     * header, leaving only the bottom header visible.
     */
    private void splitDownToBottom(JSplitPane splitPane) {

        if (!isDividerTop && !isDividerBottom) {
            lastDividerLocation = splitPane.getDividerLocation();
        }

        StandardViewContainerPanel diagramEditorPanel = (StandardViewContainerPanel) splitPane.getBottomComponent();
        JPanel editorTitlePanel = getEditorTitlePanel(diagramEditorPanel);
        ViewSplitPaneDivider splitDivider = getSplitDivider(splitPane);

        int move = diagramEditorPanel.getHeight() - editorTitlePanel.getHeight();
        // Worked example: bottom view 200 high with a 20-pixel header gives move 180, so a divider
        // at y 305 goes to 485.
        int location = splitDivider.getY() + move;

        dragDividerTo(location);
        setLastDragLocation(-1);

        splitPane.setDividerLocation(location);

        isDividerTop = false;
        isDividerBottom = true;
        updateButtonIconsBottom();

    }

    /**
     * Finds the divider as the first child of the pane that is neither the top nor the bottom
     * component. The cast assumes it is this UI's divider, and null is returned if no such child
     * exists.
     */
    private ViewSplitPaneDivider getSplitDivider(JSplitPane splitPane) {

        ViewSplitPaneDivider splitDivider = null;
        Component networkViewPanel = splitPane.getTopComponent();
        Component diagramEditorPanel = splitPane.getBottomComponent();

        Component[] children = splitPane.getComponents();

        for (Component child : children) {

            if (child.equals(networkViewPanel) || child.equals(diagramEditorPanel)) {
                continue;
            }

            splitDivider = (ViewSplitPaneDivider)child;
            break;

        }

        return splitDivider;

    }

    /**
     * Returns the child of the view's title panel named "HeaderPanel", or null if none has that
     * name. Each child is cast to JPanel before its name is read.
     */
    private JPanel getEditorTitlePanel(StandardViewContainerPanel viewContainer) {

        JPanel titleNamePanel = null;
        JPanel titlePanel = viewContainer.getTitlePanel();

        Component[] titleChildern = titlePanel.getComponents();

        for (Component titleChild : titleChildern) {

            if (((JPanel)titleChild).getName().equals("HeaderPanel")) {
                titleNamePanel = (JPanel)titleChild;
                break;
            }

        }

        return titleNamePanel;

    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.basic.BasicSplitPaneUI#resetLayoutManager()
     */
    protected void resetLayoutManager() {

        // The pane gets a vertical-only layout that keeps the collapsed states in place while it
        // is resized.
        this.layoutManager = new LogoSplitPaneLayoutManager();
        splitPane.setLayout(this.layoutManager);
        ((LogoSplitPaneLayoutManager)this.layoutManager).updateComponents();
        splitPane.revalidate();
        splitPane.repaint();

    }

    /**
     * Vertical layout manager that, after the normal layout, applies a collapsed state again or
     * re-classifies the divider when the pane's height changes.
     */
    private class LogoSplitPaneLayoutManager extends BasicVerticalLayoutManager {

        public LogoSplitPaneLayoutManager() {
            super();
        }

        /**
         * Keeps a minimized or maximized divider in place when the split pane is resized.
         */
        public void layoutContainer(Container container) {

            // Sum of the children's heights before the layout
            int oldHeight = 0;

            for (Component child : container.getComponents()) {
                oldHeight += child.getHeight();
            }

            // The basic layout runs first, so the height comparison below measures the result of
            // that layout.
            super.layoutContainer(container);

            // Offset by the insets.
            Insets insets = splitPane.getInsets();
            // Worked example: if the children summed to 500 before the layout and the pane is now
            // 610 with 5-pixel insets top and bottom, height is 600 and the pane counts as grown.
            int height = container.getHeight() - (insets.top + insets.bottom);

            // If the height increased,
            // check if divider was at the bottom and if so move it back
            if (oldHeight != 0 && height > oldHeight) {

                // When the pane grows, a collapsed bottom view is collapsed again so that the
                // added space goes to the top view and not back to the bottom view.
                if (isDividerBottom) {
                    splitDownToBottom(splitPane);
                }

                splitPane.validate();

            }

            // An oldHeight of 0 means nothing was laid out yet, as on the first pass, and both
            // branches are skipped.
            if (oldHeight != 0 && oldHeight > height) {

                // When the pane shrinks, a collapsed top view is applied again. Otherwise the new
                // position is classified afresh.
                if (isDividerTop) {
                    splitUpToTop(splitPane);
                } else {
                    updateDividerStatus();
                }

                if (isDividerBottom || isDividerTop) {
                    // While collapsed after shrinking, the restore target is reset to half the
                    // pane's height, because the old saved position may no longer fit.
                    lastDividerLocation = (splitPane.getHeight() / 2);
                }

            }

        }

        /**
         * Re-exposed so that resetLayoutManager can load the pane's current children into the
         * manager.
         */
        public void updateComponents() {
            super.updateComponents();
        }

    }

    /**
     * Works out the state from pixel positions alone and updates the flags and icons. It runs
     * after drags, after setDividerLocation and when the pane shrinks.
     */
    public void updateDividerStatus() {

        Insets insets = splitPane.getInsets();
        int splitPaneHeight = splitPane.getHeight();
        int dividerLocation = splitPane.getDividerLocation();

        StandardViewContainerPanel networkViewPanel = (StandardViewContainerPanel) splitPane.getTopComponent();
        JPanel networkViewTitlePanel = getEditorTitlePanel(networkViewPanel);

        StandardViewContainerPanel diagramEditorPanel = (StandardViewContainerPanel) splitPane.getBottomComponent();
        JPanel diagramEditorTitlePanel = getEditorTitlePanel(diagramEditorPanel);

        // Same divider search as getSplitDivider, done inline.
        ViewSplitPaneDivider splitDivider = null;

        Component[] children = splitPane.getComponents();

        for (Component child : children) {

            if (child.equals(networkViewPanel) || child.equals(diagramEditorPanel)) {
                continue;
            }

            splitDivider = (ViewSplitPaneDivider)child;
            break;

        }

        // The top view counts as minimized when the divider sits right under its header, at header
        // height plus top inset. The next test counts the bottom view as minimized when pane
        // height minus bottom inset, divider location, divider height and bottom header height is
        // exactly 0. Any
        // other position is the middle state, which is remembered for restore.
        if (networkViewTitlePanel.getHeight() + insets.top == dividerLocation) {

            isDividerTop = true;
            isDividerBottom = false;

            updateButtonIconsTop();

        } else if (splitPaneHeight - insets.bottom - dividerLocation - splitDivider.getHeight() - diagramEditorTitlePanel.getHeight() == 0) {

            isDividerBottom = true;
            isDividerTop = false;
            updateButtonIconsBottom();

        } else  {

            isDividerTop = false;
            isDividerBottom = false;
            // In the middle state the current position becomes the restore target, so a manual
            // drag also sets where restore returns to.
            lastDividerLocation = splitPane.getDividerLocation();
            updateButtonIconsMiddle();

        }

    }

    /**
     * Moves the divider to the given location and marks the middle state. If that location would
     * leave a view collapsed, it uses half the pane's height instead.
     */
    private void split(JSplitPane splitPane, int dividerLocation) {

        int splitPaneHeight = splitPane.getHeight();

        StandardViewContainerPanel networkViewPanel = (StandardViewContainerPanel) splitPane.getTopComponent();
        StandardViewContainerPanel diagramEditorPanel = (StandardViewContainerPanel) splitPane.getBottomComponent();
        JPanel diagramEditorTitlePanel = getEditorTitlePanel(diagramEditorPanel);
        ViewSplitPaneDivider splitDivider = null;

        Component[] children = splitPane.getComponents();

        for (Component child : children) {

            if (child.equals(networkViewPanel) || child.equals(diagramEditorPanel)) {
                continue;
            }

            splitDivider = (ViewSplitPaneDivider)child;
            break;

        }

        // Worked example: pane 600 high, divider 10, bottom header 20 and a requested location of
        // 570 while the bottom view is collapsed gives 600-570-10-20 = 0, so the divider goes to
        // 300 instead.
        if ((isDividerBottom && splitPaneHeight - dividerLocation - splitDivider.getHeight() - diagramEditorTitlePanel.getHeight() == 0)
                || (isDividerTop && splitPaneHeight - dividerLocation - splitDivider.getHeight() - diagramEditorPanel.getHeight() == 0)) {
            dividerLocation = (splitPane.getHeight() / 2);
        }

        // Same move, drag reset and flag sequence as in splitUpToTop.
        dragDividerTo(dividerLocation);
        setLastDragLocation(-1);

        splitPane.setDividerLocation(dividerLocation);

        isDividerTop = false;
        isDividerBottom = false;
        updateButtonIconsMiddle();

    }

    /**
     * Top-collapsed icons: the top view's min button and the bottom view's max button become
     * restore buttons. The other two go back to max and min only if they were showing restore.
     */
    private void updateButtonIconsTop() {

        StandardViewContainerPanel networkViewPanel = (StandardViewContainerPanel) splitPane.getTopComponent();
        StandardViewContainerPanel diagramEditorPanel = (StandardViewContainerPanel) splitPane.getBottomComponent();

        Icon restoreIcon = Global.getIcon(RESTOR_ICON);
        networkViewPanel.getTitlePanel().getMinButton().setIcon(restoreIcon);
        networkViewPanel.getTitlePanel().getMinButton().setToolTipText(RESTOR_BTN_TOOL_TIP);
        diagramEditorPanel.getTitlePanel().getMaxButton().setIcon(restoreIcon);
        diagramEditorPanel.getTitlePanel().getMaxButton().setToolTipText(RESTOR_BTN_TOOL_TIP);

        Icon minIcon = Global.getIcon(MIN_ICON);
        Icon maxIcon = Global.getIcon(MAX_ICON);

        // Icons are compared with equals, so the reset relies on Global.getIcon returning icons
        // that compare equal for the same resource.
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
     * Bottom-collapsed icons, the mirror of updateButtonIconsTop: the top view's max button and
     * the bottom view's min button become restore buttons.
     */
    private void updateButtonIconsBottom() {

        StandardViewContainerPanel networkViewPanel = (StandardViewContainerPanel) splitPane.getTopComponent();
        StandardViewContainerPanel diagramEditorPanel = (StandardViewContainerPanel) splitPane.getBottomComponent();

        Icon restoreIcon = Global.getIcon(RESTOR_ICON);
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
     * Middle state: any of the four title buttons that shows restore goes back to its min or max
     * icon and tooltip. The others are left as they are.
     */
    private void updateButtonIconsMiddle() {

        StandardViewContainerPanel networkViewPanel = (StandardViewContainerPanel) splitPane.getTopComponent();
        StandardViewContainerPanel diagramEditorPanel = (StandardViewContainerPanel) splitPane.getBottomComponent();

        Icon restoreIcon = Global.getIcon(RESTOR_ICON);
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
     * Public listener that toggles the top view between collapsed and restored.
     */
    public class MinimizeTopComponentActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            if (!isDividerTop) {
                splitUpToTop(splitPane);
            } else {
                split(splitPane, lastDividerLocation);
            }

        }
    }

    /**
     * Public listener that toggles the bottom view between collapsed and restored, which gives the
     * top view the space.
     */
    public class MaxmizeTopComponentActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            if (!isDividerBottom) {
                splitDownToBottom(splitPane);
            } else {
                split(splitPane, lastDividerLocation);
            }

        }
    }

    /**
     * Every divider move through the pane's API is classified right after the move, which keeps
     * the flags and icons in step with the divider.
     */
    public void setDividerLocation(JSplitPane jc, int location) {

        super.setDividerLocation(jc, location);
        updateDividerStatus();

    }

}
