/*
 * Lays components out in columns from top to bottom, reusing FlowLayout only for its alignment and
 * gap settings. The size methods assume a single column: they sum the heights and take the widest
 * width. layoutContainer gives every visible component its preferred size and fills a column until
 * the next component would pass the usable height. Each finished column is then handed to
 * placeColumn, which shifts it by the alignment and sets the locations.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A FlowLayout that places the components from top to bottom and starts a new column when the
 * container's height is used up. The alignment places the components of a column at the top (0),
 * in the middle (1) or at the bottom (2).
 */
public class VerticalFlowLayout extends FlowLayout {

    /**
     * Stored in FlowLayout's alignment field and read back with getAlignment. The values equal
     * FlowLayout's LEFT, CENTER and RIGHT.
     */
    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;

    public VerticalFlowLayout() {
        // Default gaps are 5 pixels horizontally and vertically.
        this(TOP, 5, 5);
    }

    public VerticalFlowLayout(int align) {
        this(align, 5, 5);
    }

    public VerticalFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    /**
     * All visible components in one column, the widest one giving the width.
     */
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        // Holds the tree lock so the component list and sizes do not change during the
        // measurement.
        synchronized (target.getTreeLock()) {
            int width = 0;
            int height = 0;
            int visible = 0;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component m = target.getComponent(i);
                if (m.isVisible()) {
                    Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();
                    width = Math.max(width, d.width);
                    height += d.height;
                    visible++;
                }
            }
            // Gaps are counted only between visible components, so hidden ones take no space.
            if (visible > 1)
                height += (visible - 1) * getVgap();
            Insets insets = target.getInsets();
            // The outer gaps are added on both sides. For example, components 20 and 30 high with
            // a vgap of 5 give 20+30+5+10 = 65, plus the insets.
            return new Dimension(width + insets.left + insets.right + getHgap() * 2,
                    height + insets.top + insets.bottom + getVgap() * 2);
        }
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            // Usable column height, without the insets and the outer vertical gaps.
            int maxHeight = target.getHeight() - (insets.top + insets.bottom + getVgap() * 2);
            int x = insets.left + getHgap();
            // A y of 0 marks an empty column; it is set back to the first component's height
            // whenever a new column starts.
            int y = 0;
            int columnWidth = 0;
            int start = 0;
            int count = target.getComponentCount();
            for (int i = 0; i < count; i++) {
                Component m = target.getComponent(i);
                if (m.isVisible()) {
                    Dimension d = m.getPreferredSize();
                    // Each component gets its preferred size here; placeColumn later reads it back
                    // with getHeight.
                    m.setSize(d.width, d.height);
                    // The first component of a column is always placed, even when it is too tall.
                    if (y == 0 || y + getVgap() + d.height <= maxHeight) {
                        if (y > 0)
                            y += getVgap();
                        y += d.height;
                        columnWidth = Math.max(columnWidth, d.width);
                    } else {
                        // Closes the column made of start to i-1, passing the height left over.
                        // With maxHeight 100, a vgap of 5 and three components 40 high: y goes 40,
                        // then 85, and 130 > 100 starts a new column, leaving 15 free in the
                        // first.
                        placeColumn(target, x, insets.top + getVgap(), columnWidth, maxHeight - y, start, i);
                        x += getHgap() + columnWidth;
                        // The component that did not fit opens the next column.
                        y = d.height;
                        columnWidth = d.width;
                        start = i;
                    }
                }
            }
            // The last open column is always placed, even if no component in it is visible.
            placeColumn(target, x, insets.top + getVgap(), columnWidth, maxHeight - y, start, count);
        }
    }

    /**
     * Places the components start..end-1 of one column; free is the height left over in it.
     */
    private void placeColumn(Container target, int x, int y, int width, int free, int start, int end) {
        // MIDDLE moves the column down by half the free height and BOTTOM by all of it. A negative
        // free height, from a component taller than the column, is clamped to 0 so the column
        // starts at the top.
        if (getAlignment() == MIDDLE)
            y += Math.max(0, free) / 2;
        else if (getAlignment() == BOTTOM)
            y += Math.max(0, free);
        for (int i = start; i < end; i++) {
            Component m = target.getComponent(i);
            if (m.isVisible()) {
                m.setLocation(x, y);
                // Steps down by each component's height plus the gap; hidden components take no
                // room.
                y += m.getHeight() + getVgap();
            }
        }
    }
}
