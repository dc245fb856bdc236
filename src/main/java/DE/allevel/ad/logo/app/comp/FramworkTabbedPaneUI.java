/*
 * Replaces the basic tab painting with flat colour fills and single grey lines. installDefaults
 * shrinks the insets to match what is drawn. Each tab gets only a right-hand separator, and the
 * content border is reduced to its top edge, with a gap under the selected tab so that tab merges
 * into the content. Focus rectangles and the other content edges are suppressed by empty
 * overrides.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Flat tabs of the framework's tool panel ("Diagrams" and "Project"): the selected tab is white and
 * joins the white content, the other tabs are grey, and only a thin line separates the tabs.
 */
public class FramworkTabbedPaneUI extends BasicTabbedPaneUI {

    /**
     * The selected tab's colour matches the white content, so that tab and the content read as one
     * surface.
     */
    private final Color selectedTabColor = Color.WHITE;
    private final Color tabColor = new Color(226, 226, 226);
    private final Color lineColor = new Color(158, 158, 158);

    /**
     * Each tabbed pane gets its own delegate instance.
     */
    public static ComponentUI createUI(JComponent c) {
        return new FramworkTabbedPaneUI();
    }

    protected void installDefaults() {
        super.installDefaults();
        // The content border insets leave just one pixel at the top, the only content edge that is
        // painted.
        tabAreaInsets = new Insets(2, 0, 0, 0);
        tabInsets = new Insets(2, 8, 2, 8);
        // Zero pad insets keep the selected tab the same size as the others instead of enlarging
        // it.
        selectedTabPadInsets = new Insets(0, 0, 0, 0);
        contentBorderInsets = new Insets(1, 0, 0, 0);
    }

    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w,
            int h, boolean isSelected) {
        g.setColor(isSelected ? selectedTabColor : tabColor);
        g.fillRect(x, y, w, h);
    }

    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w,
            int h, boolean isSelected) {
        g.setColor(lineColor);
        // Only the right edge of each tab is drawn, so neighbouring tabs are divided by a single
        // vertical line.
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
    }

    /**
     * Empty, so no focus rectangle is drawn on the tabs.
     */
    protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
            Rectangle iconRect, Rectangle textRect, boolean isSelected) {
    }

    /**
     * Only the top edge is drawn, and it is left open below the selected tab.
     */
    protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x,
            int y, int w, int h) {
        g.setColor(lineColor);
        // With no tab selected, the top edge runs the full width.
        if (selectedIndex < 0) {
            g.drawLine(x, y, x + w - 1, y);
            return;
        }
        // getTabBounds fills the shared calcRect. With a tab at x=40 and width 60, the lines cover
        // x up to 40 and from 99 on, leaving 41 to 98 open.
        Rectangle selected = getTabBounds(selectedIndex, calcRect);
        g.drawLine(x, y, selected.x, y);
        g.drawLine(selected.x + selected.width - 1, y, x + w - 1, y);
    }

    /**
     * Empty: the content has no left, right or bottom frame.
     */
    protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement, int selectedIndex, int x,
            int y, int w, int h) {
    }

    protected void paintContentBorderRightEdge(Graphics g, int tabPlacement, int selectedIndex, int x,
            int y, int w, int h) {
    }

    protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement, int selectedIndex, int x,
            int y, int w, int h) {
    }
}
