/*
 * Repaints the basic tabbed pane with raster colours. installDefaults sets the tab and content
 * insets to match the painted frame. Each tab gets a full grey rectangle and a fill that depends
 * on whether it is selected. paintContentBorder replaces the whole content frame: it fills the
 * content area, then draws the frame with a gap in the top edge under the selected tab.
 */
package DE.allevel.ad.logo.app.comp.layout.raster.ui;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabs of the block and settings dialogs in the raster look: the selected tab has the background
 * of the raster panels and joins the content, the other tabs use the darker control background.
 * Tabs are framed by thin grey lines.
 */
public class BlockDialogTabbedPanelUI extends BasicTabbedPaneUI implements RasterConstants {

    private final Color lineColor = new Color(158, 158, 158);

    public static ComponentUI createUI(JComponent c) {
        return new BlockDialogTabbedPanelUI();
    }

    protected void installDefaults() {
        super.installDefaults();
        // Wider horizontal tab insets leave more room around the tab titles.
        tabInsets = new Insets(2, 10, 2, 10);
        // Zero pad insets keep the selected tab the same size as the others.
        selectedTabPadInsets = new Insets(0, 0, 0, 0);
        // One pixel on every side, matching the single-pixel frame drawn in paintContentBorder.
        contentBorderInsets = new Insets(1, 1, 1, 1);
    }

    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w,
            int h, boolean isSelected) {
        g.setColor(isSelected ? RASTER_COMPONENT_BACKGROUND : RASTER_CONTROL_BACKGROUND);
        g.fillRect(x, y, w, h);
    }

    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w,
            int h, boolean isSelected) {
        g.setColor(lineColor);
        // Width and height minus one keep the rectangle inside the tab bounds.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Empty, so no focus rectangle is drawn on the tabs.
     */
    protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
            Rectangle iconRect, Rectangle textRect, boolean isSelected) {
    }

    /**
     * The frame around the content; the top edge is left open below the selected tab.
     */
    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
        int width = tabPane.getWidth();
        int height = tabPane.getHeight();
        Insets insets = tabPane.getInsets();
        int x = insets.left;
        // The content starts below the tab area, whose height is computed from the number of tab
        // runs and the tallest tab.
        int y = insets.top + calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
        int w = width - insets.right - insets.left;
        int h = height - insets.bottom - y;
        // The background is filled first so the frame lines are drawn on top of it.
        g.setColor(RASTER_COMPONENT_BACKGROUND);
        g.fillRect(x, y, w, h);
        g.setColor(lineColor);
        g.drawLine(x, y, x, y + h - 1);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        // Without a selection, or with tabs not at the top, the top edge is drawn in full.
        if (selectedIndex < 0 || tabPlacement != TOP) {
            g.drawLine(x, y, x + w - 1, y);
        } else {
            // getTabBounds fills calcRect. A tab at x=30 with width 50 leaves the top edge open
            // from 31 to 78, joining that tab to the content.
            Rectangle selected = getTabBounds(selectedIndex, calcRect);
            g.drawLine(x, y, selected.x, y);
            g.drawLine(selected.x + selected.width - 1, y, x + w - 1, y);
        }
    }
}
