package DE.allevel.ad.logo.app.comp.layout.raster.ui;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicListUI;

/**
 * an User Interface Class that can be used to design a list
 *
 */
public class RasterListUI extends BasicListUI implements RasterConstants {

	/**	the maximum number of rows.	 */
	private int max;

	/** the height of the row. */
	private int height;

	
	/**
	 * constructs an UserInterface-Object for List-JComponent
	 *
	 * @param fMaxTableLine  the maximum number of row
	 * @param height the row height
	 */
	public RasterListUI(int fMaxTableLine, int height) {

		super();
		this.max = fMaxTableLine;
		this.height = height;
	}

	/**paints the List-JComponent with lines
	 * @param g -
	 * @param c -
	 *
	 */
	@Override
	public void paint(Graphics g, JComponent c) {

		// The lines are drawn after the default painting so they lie on top of the list cells.
		super.paint(g, c);

		Rectangle rect = g.getClipBounds();

		int h = rect.height;
		int w = rect.width;

		g.setColor(Color.WHITE);
		// Stops at whichever limit comes first: clip height or max + 1 rows. For example, max 3,
		// height 19 and clip height 100 give 4 passes.
		for (int i = 0; i * 19 < h && i < (this.max + 1); i++) {
			// Draws a vertical separator at x = 23 for each row; with height 19, row 0 spans y 0
			// to 19.
			g.drawLine(23, i * this.height, 23, (i * this.height) + this.height);
			// Draws a row's bottom line on its last pixel row; with height 19, row 0 gets its line
			// at y = 18.
			g.drawLine(0, (i * this.height) + this.height - 1, 24, (i * this.height) + this.height - 1);
		}
	}
}
