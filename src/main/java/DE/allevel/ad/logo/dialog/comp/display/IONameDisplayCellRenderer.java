/*
 * Draws an I/O name as a row of character cells. Each character becomes its own element and is
 * painted through the nested sub-renderer. Wide characters take two cells.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.MessageGlobalInfo;

import java.awt.Component;
import java.awt.Graphics;

public class IONameDisplayCellRenderer extends NestedCellsDisplayCellRenderer {
	
	private static final long serialVersionUID = 1L;
	
	IONameDisplayElement fIONameStatus = null;
	
	public IONameDisplayCellRenderer() {
		// Passes a DefaultDisplayCellRenderer to the superclass to draw each character cell.
		super(new DefaultDisplayCellRenderer());
	}
	
	public Component getDisplayCellRendererComponent(LogoDisplay display, Object value, boolean selected, boolean hasFocus, int row, int column) {
		super.getDisplayCellRendererComponent(display, value, selected, hasFocus, row, column);
		
		if(value instanceof IONameDisplayElement) {
			fIONameStatus = (IONameDisplayElement) value;

			// The text comes from the element, replacing what the superclass set.
			fText = fIONameStatus.getStringValue();
		}
		return this;
	}
	
	protected boolean isBiWidthCharacter() {
		if(fIONameStatus != null) {
			// Stays false until an IONameDisplayElement has been rendered.
			return MessageGlobalInfo.isBiWidthCharSet(fIONameStatus.getCharSet());
		}
		return false;
	}
	
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		DisplayElement disp;
		String text = fText;
		Component subCellRendererComponent;
		int w, h;
		int x = 0, y;
		for(int c=0; c<text.length(); c++) {
			char ch = text.charAt(c);
			// non-ASCII characters take two cells in a bi-width charset
			if(isBiWidthCharacter() && ch > '\u007f')
				disp = new DefaultDisplayElement(Character.valueOf(ch), 2, 1);
			else
				disp = new DefaultDisplayElement(Character.valueOf(ch), 1, 1);
			subCellRendererComponent = fDisplayCellRenderer.getDisplayCellRendererComponent(fLogoDisplay, disp, fSelected, false, 0, c);
			y = 0; 
			// Width is the cell width times the element width. With 8-pixel cells and 2-pixel
			// spacing, a wide character is drawn 16 wide and the next one starts 20 further on.
			w = fLogoDisplay.getCellDimension().width * disp.getWidth(); 
			h = getHeight();
			fCellRendererPane.paintComponent(g, subCellRendererComponent, fLogoDisplay, x, y, w, h);
			// The step includes spacing once per cell covered, keeping characters aligned with the
			// display grid.
			x += (fLogoDisplay.getInterCellSpacing().width + fLogoDisplay.getCellDimension().width) * disp.getWidth();
		}
	}
}
