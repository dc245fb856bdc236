/*
 * Paints a Swing tabbed pane of diagram tabs with fixed 28-pixel tabs, a gray strip behind the tab
 * area, flat colored bands in place of tab borders, and only a top content edge; with no tabs it
 * paints a background image and a centered watermark instead. Each tab background takes one of
 * four color sets, chosen by whether the tab is selected, whether the owning DnDTabbedPane reports
 * itself active, and whether checkIsCopyFile finds that the tab shows the same device (project
 * model) or the same model (otherwise) as the active top-level view. The pane must be a
 * DnDTabbedPane, since paint code casts tabPane to it, and any tab whose view is looked up must
 * nest JPanel, JScrollPane, JViewport, JPanel, LogoDrawingView in that order.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * 绘制画布选项卡, 复制的画布使用单独的颜色显示
 */
public class DiagramsTabbedPaneUI extends BasicTabbedPaneUI {
    /**
     * Used for the selected tab while the pane is active, even when that tab also matches as a
     * copy.
     */
    private ColorSet selectedColorSet;
    /**
     * Used for unselected tabs that do not match as copies.
     */
    private ColorSet defaultColorSet;
    /**
     * Used for the selected tab of an inactive pane when it does not match as a copy.
     */
    private ColorSet inactiveColorSet;
    /**
     * Used for tabs matched as copies, except the selected tab of an active pane.
     */
    private ColorSet copyfileColorSet;

    /**
     * Flag which indicates whether a line should be drawn at the top of each
     * tab when there are multiple rows of tabs.
     */
    private boolean contentTopBorderDrawn = true;

    /**
     * Color of the line drawn above each tab when tabs wrap into more than one run and
     * contentTopBorderDrawn is true.
     */
    private Color lineColor = new Color(158, 158, 158);
    private Color dividerColor = new Color(161, 161, 161);
    /**
     * Returned by getContentBorderInsets; installDefaults replaces this initial value with a
     * 1-pixel top inset.
     */
    private Insets contentInsets = new Insets(10, 10, 10, 10);
    private Color contentTopBorderColor = new Color(106, 106, 106);

    private Color tabAreaBG = new Color(175, 175, 175);

    /**
     * Swing calls this factory once per component, so each pane gets its own instance and color
     * sets.
     */
    public static ComponentUI createUI(JComponent c) {
        return new DiagramsTabbedPaneUI();
    }

    /**
     * Each color set uses equal start and end colors, so its gradients paint solid bands; the
     * selected and copy sets share the top color and differ only in the bottom band, white versus
     * light gray.
     */
    public DiagramsTabbedPaneUI() {
        selectedColorSet = new ColorSet();
        selectedColorSet.topGradColor1 = Global.BACKGROUND_COLOR_SELECTED_DEVICE;
        selectedColorSet.topGradColor2 = Global.BACKGROUND_COLOR_SELECTED_DEVICE;
        selectedColorSet.bottomGradColor1 = new Color(255, 255, 255);
        selectedColorSet.bottomGradColor2 = new Color(255, 255, 255);

        defaultColorSet = new ColorSet();
        defaultColorSet.topGradColor1 = new Color(226, 226, 226);
        defaultColorSet.topGradColor2 = new Color(226, 226, 226);
        defaultColorSet.bottomGradColor1 = new Color(226, 226, 226);
        defaultColorSet.bottomGradColor2 = new Color(226, 226, 226);

        inactiveColorSet = new ColorSet();
        inactiveColorSet.topGradColor1 = new Color(204, 204, 204);
        inactiveColorSet.topGradColor2 = new Color(204, 204, 204);
        inactiveColorSet.bottomGradColor1 = new Color(240, 240, 240);
        inactiveColorSet.bottomGradColor2 = new Color(240, 240, 240);

        copyfileColorSet = new ColorSet();
        copyfileColorSet.topGradColor1 = Global.BACKGROUND_COLOR_SELECTED_DEVICE;
        copyfileColorSet.topGradColor2 = Global.BACKGROUND_COLOR_SELECTED_DEVICE;
        copyfileColorSet.bottomGradColor1 = new Color(240, 240, 240);
        copyfileColorSet.bottomGradColor2 = new Color(240, 240, 240);

        // Matches the fixed 28 returned by calculateTabHeight and calculateMaxTabHeight.
        maxTabHeight = 28;
    }

    public void setContentTopBorderDrawn(boolean b) {
        contentTopBorderDrawn = b;
    }

    /**
     * Returns the run count from the last layout; the pane argument is not used.
     */
    public int getTabRunCount(JTabbedPane pane) {
        return runCount;
    }

    @Override
    protected void installDefaults() {
        // The overlap flag is false only while super reads the defaults; afterwards the key is
        // left TRUE in UIManager for every later reader.
        UIManager.put("TabbedPane.tabsOverlapBorder", Boolean.FALSE);
        super.installDefaults();

        UIManager.put("TabbedPane.tabsOverlapBorder", Boolean.TRUE);

        // These insets overwrite the ones super just installed; the 3-pixel top inset matches the
        // extra 3 pixels of the strip filled in paintTabArea.
        tabAreaInsets = new Insets(3, 0, 0, 0);
        tabInsets = new Insets(0, 0, 0, 1);
        contentInsets = new Insets(1, 0, 0, 0);
    }

    /**
     * Always returns false.
     *
     * @return boolean
     */
    protected boolean scrollableTabLayoutEnabled() {
        // With scrolling off, tabs wrap into several runs, which is when runCount exceeds 1 and
        // paintTabBackground adds its top line.
        return false;
    }

    protected Insets getContentBorderInsets(int tabPlacement) {
        return contentInsets;
    }

    /**
     * Tab height is fixed regardless of font size.
     */
    protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
        return 28;
    }

    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
        return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
    }

    protected int calculateMaxTabHeight(int tabPlacement) {
        return 28;
    }

    /**
     * The strip spans the larger of the pane width and (tab count + 2) times the first tab's
     * width, and its height is the first tab's height plus 3. For example, five 100-pixel tabs in
     * a 400-pixel pane give a 700-pixel strip.
     */
    protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
        if (rects.length > 0) {
            int tw = tabPane.getBounds().width;
            int tabWidth = (rects.length + 2) * rects[0].width;
            tw = tw > tabWidth ? tw : tabWidth;

            g.setColor(tabAreaBG);
            g.fillRect(0, 0, tw, rects[0].height + 3);
        }

        super.paintTabArea(g, tabPlacement, selectedIndex);
    }

    /**
     * Geometry comes from rects[tabIndex] rather than the x, y, w, h arguments, and the tab is
     * drawn as a 4-pixel top band over a 24-pixel bottom band plus a 1-pixel gray divider at its
     * right edge.
     */
    protected void paintTabBackground(Graphics g, int tabPlacement,
                                      int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle rect = rects[tabIndex];

        DnDTabbedPane dnDTabbedPane = (DnDTabbedPane) tabPane;
        boolean isCopyDiagram = checkIsCopyFile(dnDTabbedPane, tabIndex);

        ColorSet colorSet;
        // Selected and active uses the selected set; selected and inactive uses the copy set if
        // matched, else the inactive set; unselected uses the copy set if matched, else the
        // default set.
        if (isSelected) {
            if (dnDTabbedPane.isActiveStatus()) {
                colorSet = selectedColorSet;
            } else {
                colorSet = inactiveColorSet;
                if (isCopyDiagram) {
                    colorSet = copyfileColorSet;
                }
            }
        } else {
            colorSet = defaultColorSet;
            if (isCopyDiagram) {
                colorSet = copyfileColorSet;
            }
        }

        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        int width = rect.width;
        int xpos = rect.x;
        int ypos = rect.y;
        // Unselected tabs that are not copies start 4 pixels lower, so they look recessed beside
        // selected and copy tabs.
        if (isSelected || isCopyDiagram) {
        } else {
            ypos += 4;
        }

        int tabRun = runCount;
        // With wrapped rows, a line marks the top of each tab and pushes the bands down one pixel.
        if (contentTopBorderDrawn && tabRun > 1) {
            g2d.setColor(lineColor);
            g2d.drawLine(rect.x, ypos, rect.x + rect.width - 1,
                         ypos);
            ypos++;
        }

        // A gradient from gray to gray is a solid gray fill for the divider.
        g2d.setPaint(
                new GradientPaint(0, ypos,
                                  Color.gray,
                                  0, ypos + 29,
                                  Color.gray));
        // Both branches start the divider 4 pixels below rect.y, because unselected non-copy tabs
        // already had ypos shifted by 4.
        if (isSelected || isCopyDiagram) {
            g2d.fillRect(xpos + width - 1, ypos + 4, 1, 28);
        } else {
            g2d.fillRect(xpos + width - 1, ypos, 1, 28);
        }
        g2d.setPaint(
                new GradientPaint(xpos, ypos,
                                  colorSet.topGradColor1,
                                  xpos, ypos + 4,
                                  colorSet.topGradColor2));
        // The bands stop one pixel short of the tab width, leaving that column for the divider.
        g2d.fillRect(xpos, ypos, width - 1, 4);
        g2d.setPaint(
                new GradientPaint(0, ypos + 4,
                                  colorSet.bottomGradColor1,
                                  0, ypos + 24,
                                  colorSet.bottomGradColor2));
        // Top band plus bottom band total 28 pixels; for a recessed tab they run from rect.y+4 to
        // rect.y+32.
        g2d.fillRect(xpos, ypos + 4, width - 1, 24);
    }

    /**
     * With no active top-level view, no tab counts as a copy. The tab holding the active view
     * itself also matches, since it shares its own device or model.
     */
    private boolean checkIsCopyFile(DnDTabbedPane dnDTabbedPane, int tabIndex) {
        AbstractTabbedPaneMDIManager mdiMgr = (AbstractTabbedPaneMDIManager) Application.getInstance().getActiveMDIManager();
        View originalView = mdiMgr.getActiveTopLevelView();
        if (originalView == null)
            return false;
        // In project mode, tabs match when NetworkProject maps both views to devices with equal
        // IDs; a null device on either side means no match.
        if (Application.getInstance().isProjectModel()) {
            LogoDrawingView currentView = getViewByTabbedPane(dnDTabbedPane, tabIndex);
            EthernetDevice currentViewDeice = NetworkProject.getInstance().getEthernetDevice(currentView);
            EthernetDevice originalViewDeive = NetworkProject.getInstance().getEthernetDevice(originalView);
            if (null != currentViewDeice && null != originalViewDeive &&
                    currentViewDeice.getID().equals(originalViewDeive.getID())) {
                return true;
            }
        } else {
            // The title comparison runs first, so the view is dug out only for tabs titled like
            // the active view; models must then be the same instance.
            if (dnDTabbedPane.getTitleAt(tabIndex).equals(mdiMgr.getTabName(originalView))) {
                // 判断两个不同tab是否为同一个View的给model
                LogoDrawingView currentView = getViewByTabbedPane(dnDTabbedPane, tabIndex);
                if (currentView.getModel() == originalView.getModel()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 取得画布
     *
     * @return 画布
     * @param dnDTabbedPane 选项卡面板
     * @param index int 索引值
     */
    private LogoDrawingView getViewByTabbedPane(DnDTabbedPane dnDTabbedPane, int index) {
        // Each cast depends on the fixed nesting of tab components and throws ClassCastException
        // if that nesting differs; jp is reused for the inner panel.
        JPanel jp = (JPanel) dnDTabbedPane.getComponentAt(index);
        JScrollPane jsp = (JScrollPane) jp.getComponent(0);
        JViewport jvp = (JViewport) jsp.getComponent(0);
        jp = (JPanel) jvp.getComponent(0);
        return (LogoDrawingView) jp.getComponent(0);
    }

    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex,
                                  int x, int y, int w, int h, boolean isSelected) {
        Rectangle rect = getTabBounds(tabIndex, new Rectangle(x, y, w, h));
        g.setColor(dividerColor);
        int yPos = rect.y;
        if (isSelected)
            yPos++;
    }

    /**
     * Paints the top edge of the content border. Below the selected tab the
     * line is drawn in white when the pane is active, otherwise in the
     * inactive background color.
     */
    protected void paintContentBorderTopEdge(Graphics g, int tabPlacement,
                                             int selectedIndex, int x, int y, int w, int h) {
        // The edge is drawn in three segments: gray up to the selected tab, a highlight under it,
        // and gray after it. For a tab at x 100 with width 80, the highlight covers 100 to 178 and
        // gray resumes at 179.
        Rectangle selectedRect = selectedIndex < 0 ? null :
                                 getTabBounds(selectedIndex, new Rectangle(x, y, w, h));
        if (selectedRect == null) {
            g.setColor(contentTopBorderColor);
            g.drawLine(x, y, x + w, y);
            return;
        }

        // Draw line
        g.setColor(contentTopBorderColor);
        g.drawLine(x, y, selectedRect.x, y);

        if (((DnDTabbedPane) tabPane).isActiveStatus()) {
            g.setColor(Color.white);
        } else {
            g.setColor(Global.BACKGROUND_UNACTIVE);
        }
        g.drawLine(selectedRect.x, y, selectedRect.x + selectedRect.width - 2, y);

        g.setColor(contentTopBorderColor);
        g.drawLine(selectedRect.x + selectedRect.width - 1, y, x + w, y);
    }

    /**
     * The right, left and bottom edges are left empty, so only the top edge of the content border
     * is painted.
     */
    protected void paintContentBorderRightEdge(Graphics g, int tabPlacement,
                                               int selectedIndex, int x, int y, int w, int h) {
    }

    protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement,
                                              int selectedIndex, int x, int y, int w, int h) {
    }

    protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement,
                                                int selectedIndex, int x, int y, int w, int h) {
    }

    /**
     * Paint a focus indicator for this tabbed pane. The default is no
     * indicator to be painted.
     */
    protected void paintFocusIndicator(Graphics g,
                                       int tabPlacement, Rectangle[] rects, int tabIndex,
                                       Rectangle iconRect, Rectangle textRect, boolean isSelected) {
        // By default, no focus indicator is painted.
    }

    /**
     * Shift of the tab text Y position, 1 for every tab.
     *
     * @return shift value
     */
    protected int getTabLabelShiftY(int tabPlacement, int tabIndex, boolean isSelected) {
        // Every tab label moves down one pixel, whether or not it is selected.
        return 1;
    }

    /**
     * The top pair colors the 4-pixel band and the bottom pair the 24-pixel band in
     * paintTabBackground.
     */
    private class ColorSet {
        Color topGradColor1;
        Color topGradColor2;
        Color bottomGradColor1;
        Color bottomGradColor2;
    }

    /**
     * With no tabs, the background is drawn from its top-left corner; when the image is larger
     * than the pane, source and destination are both pane-sized, giving a 1:1 crop. The watermark
     * is centered, so an 800-pixel pane and a 200-pixel image give x = 400 - 100 = 300.
     */
    public void paint(Graphics g, JComponent c) {
        if (tabPane.getTabCount() == 0) {
            Image imageBackGround = ImageScaleUtil.getInstance().getScaleImage("DiagramBackground.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT150);
            Image image = ImageScaleUtil.getInstance().getScaleImage("Watermark.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
            int width = image.getWidth(tabPane);
            int height = image.getHeight(tabPane);
            int x = tabPane.getWidth() / 2 - width / 2;
            int y = tabPane.getHeight() / 2 - height / 2;
            g.drawImage(imageBackGround, 0, 0, 
            		Math.min(tabPane.getWidth(), imageBackGround.getWidth(tabPane)),
            		Math.min(tabPane.getHeight(), imageBackGround.getHeight(tabPane)),
            		0, 0, tabPane.getWidth(), tabPane.getHeight(), tabPane);
            g.drawImage(image, x, y, tabPane);
        } else {
            super.paint(g, c);
        }
    }
}
// end of class DiagramsTabbedPaneUI
