/*
 * Draws the raster table's grid during the viewport's own paint, and only within the visible area.
 * paint finds the table and the row limit through the viewport's child and parent, and
 * paintRasterGrid draws with the table's grid color and line flags.
 */
package DE.allevel.ad.logo.app.comp.layout.raster.ui;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.dialog.comp.IndexedJTablePanel;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicViewportUI;
import javax.swing.table.TableColumnModel;

/**
 * ViewportUI that paints the raster grid of the table shown in the viewport.
 */
public class RasterViewportUI extends BasicViewportUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new RasterViewportUI();
    }

    /**
     * @see javax.swing.plaf.basic.BasicViewportUI#paint(Graphics, JComponent)
     */
    @Override
    public void paint(Graphics g, JComponent c)
    {
        JViewport panel = (JViewport) c;
        // The viewport must sit in an IndexedJTablePanel and show a RasterJTable as its first
        // child, or these casts throw ClassCastException.
        IndexedJTablePanel indexedJTablePanel = (IndexedJTablePanel) panel.getParent();
        RasterJTable table = (RasterJTable) panel.getComponent(0);
        Rectangle clip = panel.getVisibleRect();

        int rMin = 0;
        int rMax = indexedJTablePanel.getfMaxTableLine();
        // A limit of -1 means no fixed line count, so the grid covers every row of the table; rMax
        // is an inclusive last row index.
        if (rMax == -1)
        {
            rMax = table.getRowCount() - 1;
        }
        int cMin = 0;
        int cMax = table.getColumnCount();

        paintRasterGrid(g, rMin, rMax, cMin, cMax, table, clip);
    }

    /**
     * Paint a table raster grid. In contrary to the original implementation this implementation skips
     * painting of grid lines for columns and rows that are not in the visible area.
     */
    private void paintRasterGrid(Graphics g, int rMin, int rMax, int cMin, int cMax, JTable table, Rectangle rectangle)
    {
        g.setColor(table.getGridColor());

        /*
         * Horizontal raster lines
         */
        if (table.getShowHorizontalLines())
        {
            final int tableWidth = rectangle.width;
            // y adds up the row heights, giving each row's bottom edge. Rows that end above the
            // visible top are skipped, and the loop stops once a bottom edge passes the visible
            // bottom.
            int y = 0;
            for (int row = rMin; row <= rMax; row++)
            {
                y += table.getRowHeight(row);
                if (y >= rectangle.y)
                {
                    if (y > rectangle.y + rectangle.height)
                    {
                        break;
                    }
                    g.drawLine(0, y - 1, rectangle.x + tableWidth - 1, y - 1);
                }
            }
        }
        /*
         * Vertical raster lines
         */
        if (table.getShowVerticalLines())
        {
            final TableColumnModel cm = table.getColumnModel();
            // The length of the vertical lines assumes one row height for all rows: with height 20
            // and rMax 9 the lines run from y 0 to 199.
            final int tableHeight = table.getRowHeight() * (rMax + 1);
            int x = 0;

            if (table.getComponentOrientation().isLeftToRight())
            {
                // Left to right, x is the running right edge of each column, so widths 50 and 80
                // give lines at x 49 and 129.
                for (int column = cMin; column < cMax; column++)
                {
                    int w = cm.getColumn(column).getWidth();
                    x += w;
                    if (x >= rectangle.x)
                    {
                        if (x > rectangle.x + rectangle.width)
                        {
                            break;
                        }
                        g.drawLine(x - 1, 0, x - 1, tableHeight - 1);
                    }
                }
            }
            else
            {
                // Right to left, x starts at the table's right edge and moves left by each column
                // width; the loop ends once a column's left edge passes the visible left edge.
                x = table.getWidth() + table.getX();
                for (int column = cMax - 1; column >= cMin; column--)
                {
                    int w = cm.getColumn(column).getWidth();
                    x -= w;
                    if (x < rectangle.x)
                    {
                        break;
                    }
                    if (x <= rectangle.x + rectangle.width)
                    {
                        g.drawLine(x - 1, 0, x - 1, tableHeight - 1);
                    }
                }
            }
        }
    }
}
