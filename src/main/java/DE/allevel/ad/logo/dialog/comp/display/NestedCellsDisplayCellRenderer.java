/*
 * Renders a display element as a row of single-character cells. getDisplayCellRendererComponent
 * stores the padded text, the selected flag and the display, and sets a focus border.
 * paintComponent later reads that stored state and paints each character through the nested
 * renderer, so the two calls must happen in that order.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.Util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class NestedCellsDisplayCellRenderer extends JComponent implements
		DisplayCellRenderer {
	protected DisplayCellRenderer fDisplayCellRenderer;
	protected LogoDisplay fLogoDisplay;
	protected CellRendererPane fCellRendererPane;
	protected String fText; // passed between getxxxRendererComponent() and
	// paintComponent() calls
	protected boolean fSelected; // passed between getRendererComponent() and
	// paintComponent() calls
	protected Border fNoFocusBorder = new EmptyBorder(0, 0, 0, 0);

	public NestedCellsDisplayCellRenderer(DisplayCellRenderer cellRenderer) {
		fDisplayCellRenderer = cellRenderer;
		fCellRendererPane = new CellRendererPane();
	}

	public java.awt.Component getDisplayCellRendererComponent(LogoDisplay display, java.lang.Object value, boolean selected, boolean hasFocus, int row, int column) {
		// The value must be a DisplayElement. Its text is passed to Util.addLeadingSpaces with the
		// element's width.
		fText = Util.addLeadingSpaces(value.toString(), ((DisplayElement)value).getWidth());
		fSelected = selected;
		fLogoDisplay = display;
		if (hasFocus)
		   setBorder(display.getFocusBorder());
		else setBorder(fNoFocusBorder);
		
	    return this;
	}

	public DisplayCellRenderer getDisplayCellRenderer() {
		return fDisplayCellRenderer;
	}

	public void setDisplayCellRenderer(DisplayCellRenderer displayCellRenderer) {
		fDisplayCellRenderer = displayCellRenderer;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Component subCellRendererComponent;
		int x, y, w, h;

		// paint our children
		String text = fText;
		for (int c = 0; c < text.length(); c++) {
		
			// The nested default renderer's background is reset to the display's simulation color
			// before each character.
			if (fDisplayCellRenderer instanceof DefaultDisplayCellRenderer)
				((DefaultDisplayCellRenderer) fDisplayCellRenderer)
						.setDefaultBackground(fLogoDisplay.getSimulationColor());
			
			// Sub-cells are always rendered unfocused, at row 0 and column c.
			subCellRendererComponent = fDisplayCellRenderer
					.getDisplayCellRendererComponent(fLogoDisplay, Character
							.toString(text.charAt(c)),
							fSelected, false, 0, c);

			// Example: cell width 10 and spacing 2 put character 3 at x = 36. Every character uses
			// the full component height.
			x = (fLogoDisplay.getInterCellSpacing().width + fLogoDisplay
					.getCellDimension().width)
					* c;
			y = 0;
			w = fLogoDisplay.getCellDimension().width;
			h = getHeight();

			// The pane paints the sub-component at the given bounds, using the display as its
			// parent container.
			fCellRendererPane.paintComponent(g, subCellRendererComponent,
					fLogoDisplay, x, y, w, h);
		}
	}
}
