/*
 * A tree UI delegate that draws horizontal lines between rows. Each row is painted one pixel
 * shorter and a line is drawn along the free bottom pixel. Below the last row, more lines follow
 * at rowHeight spacing down to the tree's height, and a tree with no rows gets lines over the clip
 * area.
 */
package DE.allevel.ad.pdraw.standard;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

public class PaletteTreeLineUI extends BasicTreeUI {
    private Color lineColor;
    private int rowHeight = 0;
    /**
     * Uses the screen width so that the lines reach the right edge whatever the tree's width.
     */
    private int lineLength = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();

    public static ComponentUI createUI(JComponent x){
        // Factory Swing calls; it uses white lines and a spacing of 19 pixels.
        return new PaletteTreeLineUI(Color.WHITE,19);
    }

    public PaletteTreeLineUI(Color lineColor, int rowHeight){
        this.lineColor = lineColor;
        this.rowHeight = rowHeight;
    }

    public void paint(Graphics g, JComponent c){
        super.paint(g,c);
        if (tree.getRowCount() == 0){
            Color oldColor = g.getColor();
            g.setColor(lineColor);
            Rectangle clipBounds = g.getClipBounds();
            // With rowHeight 19, lines fall at y = 18, 37, 56 and so on, which is the last pixel
            // of each row slot.
            for (int y = rowHeight-1; y < clipBounds.height; y+=rowHeight){
                g.drawLine(0,y,lineLength,y);
            }
            g.setColor(oldColor);
        }
    }

    protected void paintRow(Graphics g, Rectangle clipBounds, Insets insets,
                            Rectangle bounds, TreePath path, int row,
                            boolean isExpanded, boolean hasBeenExpanded,boolean isLeaf) {
        // Shrinks the row by one pixel; a row at y = 0 with height 19 paints in pixels 0 to 17,
        // and the line goes at y = 18.
        bounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height-1);
        super.paintRow(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
        Color oldColor = g.getColor();
        g.setColor(lineColor);
        g.drawLine(0,bounds.y+bounds.height,lineLength,bounds.y+bounds.height);
        if (row == tree.getRowCount()-1){
            // Repeats lines at rowHeight spacing from the bottom of the last row down to the
            // tree's height.
            for (int y = bounds.y+bounds.height; y < tree.getHeight(); y+=rowHeight){
                g.drawLine(0,y,lineLength,y);
            }
        }
        g.setColor(oldColor);
    }

}
