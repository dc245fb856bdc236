/*
 * Hosts a BorderPanel under a title bar inside a BorderPanelPane, and tracks the panel's state as
 * normal, minimized or closed. The constructor adds a resize splitter on one edge, chosen by the
 * position, and builds the title panel from the id. It then registers itself as the title panel's
 * listener. Minimize clicks and title double clicks toggle setMinimized, which removes or re-adds
 * the border panel in the content panel and fires "state" property changes to listeners such as
 * the east splitter.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * 可以改变大小的panel,事件:可放大,缩小,关闭
 */
public class ResizablePanel extends JPanel implements TitlePanelEventListener {

    /**
     * Owner pane, passed to the splitters and the border panel, and revalidated after each
     * minimize or restore so the surrounding layout picks up the change.
     */
    private BorderPanelPane parentBorderPanelPane = null;

    private BorderPanel borderPanel = null;
    private AbstractTitlePanel titlePanel = null;
    private JPanel contentPanel = null;

    /**
     * Set by setMinimized after the layout swap is done, and also cleared inside unminimize.
     */
    private boolean isMinimized = false;
    private boolean isResizablePanelVisible = true;
    /**
     * Preferred size of the border panel, saved by minimize; while it is null, unminimize returns
     * without doing anything.
     */
    private Dimension borderPanelSizeBeforeMinimize;

    /**
     * These strings are returned by getState and matched by setState.
     */
    private static final String STATE_MINIMIZED = "minimized";
    private static final String STATE_CLOSED = "closed";
    private static final String STATE_NORMAL = "normal";

    /**
     * Sends the "state" events fired by minimize and unminimize to the registered listeners.
     */
    private PropertyChangeSupport stateChangeSupport = new PropertyChangeSupport(this);

    /**
     * 所有可调整大小的panel的构造函数,只有位于主窗体边界("West", "South", "North")的panel
     * 才会带有用于调整大小的splitter.
     */
    public ResizablePanel(BorderPanelPane parent, Object position, String id) {
        this.setLayout(new BorderLayout());
        this.parentBorderPanelPane = parent;

        // 在主窗(parent)边界上初始化时，panel中要有splitter，
        // 并把这些splitter加入到本panel中，以调整大小
        SplitterPanel eastSplitter = null;
        SplitterPanel northSplitter = null;
        // Only "West", "South" and "North" get a splitter, placed on the east, north and south
        // edge respectively; any other position gets none, and eastSplitter stays null unless the
        // position is "West".
        if ("West".equals(position)) {// west
            eastSplitter = new SplitterPanel("East", parentBorderPanelPane);
            eastSplitter.setVisible(true);
            this.add(eastSplitter, "East");
        } else if ("South".equals(position)) {// bottom
            northSplitter = new SplitterPanel("North", parentBorderPanelPane);
            northSplitter.setVisible(true);
            this.add(northSplitter, "North");
        } else if ("North".equals(position)) {// top
            SplitterPanel southSplitter = null;
            southSplitter = new SplitterPanel("South", parentBorderPanelPane);
            southSplitter.setVisible(true);
            this.add(southSplitter, "South");
        }
        // 东侧splitter监听本panel的状态变化(最小化/恢复)
        this.addStatePropertyChangeListener(eastSplitter);

        // init border panel and title panel and content panel
        borderPanel = new BorderPanel(id, parentBorderPanelPane);

        titlePanel = this.initTitlePanel("North", id);

        titlePanel.addTitlePanelEventListener(this);

        // 窗口标题栏和borderPanel，用contentPanel连接起来
        contentPanel = new JPanel(new BorderLayout(4, 0));
        // The insets are 1, 0, 0, 0 for top, left, bottom, right, so only a one-pixel line is
        // drawn along the top edge.
        contentPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Global.LINE_BORDER_COLOR_PALETTE));
        contentPanel.setBackground(Global.BACKGROUND_COLOR_TOOLS);

        contentPanel.add(titlePanel, "North");
        // With no constraint, BorderLayout puts the border panel in CENTER, below the title in
        // NORTH.
        contentPanel.add(borderPanel);

        this.add(contentPanel);
    }

    private AbstractTitlePanel initTitlePanel(Object position, String id) {
        AbstractTitlePanel titlePanel = null;

        // Only these five ids produce a title panel; for any other id the method returns null.
        if ("Diagrams.toolTreePanel".equals(id) || "Project.toolTreePanel".equals(id)) {
            titlePanel = new ToolTreeTitlePanel(position, id, Language.getString("toolbar.title.tools", "Tree"));
        } else if ("Diagrams.Infowindow".equals(id) || "Project.Infowindow".equals(id)) {
            titlePanel = new InfoWindowTitlePanel(position, id, Language
                    .getString("dialog.messageWindow.title", "Info window"));
        } else if ("compareResult".equals(id)) {
            titlePanel = new ComparatorTitlePanel(position, id, Language.getString("comparePanel.title", "Compare"));
        }

        return titlePanel;
    }

    /**
     * This method returns the flag which determines if this panel is minimized.
     *
     * @return the flag which determines if this panel is minimized.
     */
    public boolean isMinimized() {
        return isMinimized;
    }

    /**
     * This method sets the flag which determines if this panel is minimized.
     *
     * @param newMinimized the flag to be set.
     */
    public void setMinimized(boolean newMinimized) {
        // The early return keeps the icons, tooltips and state events from being applied twice for
        // an unchanged value.
        if (this.isMinimized() == newMinimized) {
            return;
        } else {
            if (newMinimized) {
                minimize();
            } else {
                unminimize();
            }
            // This is reached even when unminimize returned early because no size was saved, so
            // the flag still becomes false.
            this.isMinimized = newMinimized;
        }
    }

    private void minimize() {
        // 最小化: 移除borderPanel，只显示标题栏
        this.borderPanelSizeBeforeMinimize = this.borderPanel.getPreferredSize();
        this.borderPanel.setSize(new Dimension(0, 0));

        String restoreButtonToolTip = UIManager.getString("InternalFrame.restoreButtonToolTip");

        titlePanel.getMinButton().setIcon(
                ImageScaleUtil.getInstance().getScaleIcon("RightArrow.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE));

        titlePanel.getMinButton().setToolTipText(restoreButtonToolTip);
        this.contentPanel.remove(this.borderPanel);
        // The event fires after the border panel is removed and before the title is moved to
        // CENTER, so listeners see the body already gone.
        this.fireStatePropertyChange("state", null, STATE_MINIMIZED);
        this.contentPanel.add(titlePanel, BorderLayout.CENTER);
        titlePanel.relayoutChildComponents("East");
        this.borderPanel.invalidate();
        // The border panel is invalidated and then the parent pane is validated, so the whole pane
        // lays out again with the smaller panel.
        parentBorderPanelPane.validate();
    }

    private void unminimize() {
        if (borderPanelSizeBeforeMinimize == null) {
            return;
        }

        // 恢复: 标题栏回到顶部并重新加入borderPanel
        AbstractTitlePanel titlePanel = this.titlePanel;
        // The steps reverse minimize: the title goes back to NORTH and the border panel to CENTER.
        // The event value "unminimized" is not one of the state constants; getState reports
        // "normal" afterwards.
        titlePanel.relayoutChildComponents("North");

        this.contentPanel.add(titlePanel, BorderLayout.NORTH);
        this.contentPanel.add(borderPanel);
        this.fireStatePropertyChange("state", null, "unminimized");
        String iconButtonToolTip = UIManager.getString("InternalFrame.iconButtonToolTip");
        isMinimized = false;
        borderPanel.setSize(borderPanelSizeBeforeMinimize);

        titlePanel.getMinButton().setIcon(
                ImageScaleUtil.getInstance().getScaleIcon("LeftArrow.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE));
        titlePanel.getMinButton().setToolTipText(iconButtonToolTip);

        borderPanel.invalidate();
        parentBorderPanelPane.validate();
    }

    /**
     * This method returns the flag which determines if this panel is visible.
     *
     * @return the flag which determines if this panel is visible.
     */
    public boolean isResizablePanelVisible() {
        return isResizablePanelVisible;
    }

    /**
     * This method sets the flag which determines if this panel is visible.
     *
     * @param newVisible the flag to be set.
     */
    public void setResizablePanelVisible(boolean newVisible) {
        // Skips setVisible when the flag already matches; the flag and the Swing visibility change
        // together only through this method.
        if (isResizablePanelVisible == newVisible) {
            return;
        } else {
            isResizablePanelVisible = newVisible;
            this.setVisible(newVisible);
        }
    }

    /**
     * @return the current state: closed, minimized or normal.
     */
    public String getState() {
        // A closed panel reports "closed" even if it is also minimized, because visibility is
        // checked first.
        if (!isResizablePanelVisible()) {
            return STATE_CLOSED;
        } else {
            if (this.isMinimized()) {
                return STATE_MINIMIZED;
            } else {
                return STATE_NORMAL;
            }
        }
    }

    /**
     * Only "minimized" and "closed" have an effect; "normal" or any other string leaves the panel
     * as it is.
     */
    public void setState(String newState) {
        if (STATE_MINIMIZED.equals(newState)) {
            setMinimized(true);
        } else if (STATE_CLOSED.equals(newState)) {
            this.setResizablePanelVisible(false);
        }
    }

    /**
     * @return border panel.
     */
    public BorderPanel getBorderPanel() {
        return borderPanel;
    }

    /**
     * @return title panel.
     */
    public AbstractTitlePanel getTitlePanel() {
        return titlePanel;
    }

    /**
     * PropertyChangeSupport ignores a null listener, which covers the constructor's call when the
     * position is not "West" and eastSplitter is null.
     */
    public synchronized void addStatePropertyChangeListener(PropertyChangeListener listener) {
        stateChangeSupport.addPropertyChangeListener(listener);
    }

    private void fireStatePropertyChange(String propName, Object oldValue, Object newValue) {
        // Callers pass null as the old value, so PropertyChangeSupport never drops the event as
        // unchanged, and every call fires.
        stateChangeSupport.firePropertyChange(propName, oldValue, newValue);
    }

    public synchronized void removeStatePropertyChangeListener(PropertyChangeListener listener) {
        stateChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * 点击"min button"的反应
     */
    public void clickMinimizeButton() {
        setMinimized(!isMinimized());
    }

    /**
     * 点击"close button"的反应
     */
    public void clickCloseButton() {
        // Closing goes through the border panel; this panel's visibility flag and getState are not
        // changed here.
        borderPanel.setOpened(false);
    }

    /**
     * double click title bar实现收缩
     */
    public void doubleClickTitleBar() {
        // Works like clickMinimizeButton: it flips the current minimized state.
        if (isMinimized()) {
            setMinimized(false);
        } else {
            setMinimized(true);
        }
    }
}
