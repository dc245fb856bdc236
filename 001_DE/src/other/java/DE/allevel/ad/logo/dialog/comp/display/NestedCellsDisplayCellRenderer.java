/*
 * Paints a multi-cell display element one character at a time, each through the wrapped renderer.
 * The render call only records the element's text padded with spaces to its width, the selection
 * state, the display and the focus border. paintComponent later asks the wrapped renderer for a
 * component per character and stamps it into its own cell through a CellRendererPane.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.Util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 *	This Display Cell Renderer wraps another Display Cell Renderer so that each character
 *	is handled by the wrapped renderer.
 *
 */
 
public class NestedCellsDisplayCellRenderer extends JComponent implements DisplayCellRenderer
{
	protected DisplayCellRenderer		fDisplayCellRenderer;
	
	protected LogoDisplay				fLogoDisplay;
	protected CellRendererPane			fCellRendererPane;
	protected String					fText;
	protected boolean					fSelected;
	protected Border fNoFocusBorder =		new EmptyBorder (0, 0, 0, 0);
		
	public NestedCellsDisplayCellRenderer (DisplayCellRenderer displayCellRenderer)
	{
		super ();

		fDisplayCellRenderer = displayCellRenderer;

		fCellRendererPane = new CellRendererPane ();
	}
	
	public Component getDisplayCellRendererComponent (LogoDisplay display, Object value, boolean isSelected, boolean cellHasFocus, int cellx, int celly)
	{
		// value must be a DisplayElement; its text is padded to the element's width so every
		// covered cell gets painted.
		fText = Util.addTrailingSpaces (value.toString (), ((DisplayElement) value).getWidth ());
		fSelected = isSelected;
		fLogoDisplay = display;
		
		if (cellHasFocus) {
			setBorder (display.getFocusBorder ());
		} else {
			setBorder (fNoFocusBorder);
		}
		
		return this;
	}
	
	public DisplayCellRenderer getDisplayCellRenderer ()
	{
		return fDisplayCellRenderer;
	}
	
	public void setDisplayCellRenderer (DisplayCellRenderer cellRenderer)
	{
		fDisplayCellRenderer = cellRenderer;
	}
	
	protected void paintComponent (Graphics g)
	{
		super.paintComponent (g);

		String text = fText;
		for (int i = 0; i < text.length(); i++) {
			// Before each character, a DefaultDisplayCellRenderer gets the simulation colour as
			// its default background.
			if (fDisplayCellRenderer instanceof DefaultDisplayCellRenderer) {
				((DefaultDisplayCellRenderer) fDisplayCellRenderer).setDefaultBackground (fLogoDisplay.getSimulationColor ());
			}
			
			Component cell = fDisplayCellRenderer.getDisplayCellRendererComponent (fLogoDisplay,
				Character.toString (text.charAt (i)), fSelected, false /* never */, 0 /* irrelevant */, i /* cellx */);
				
			// Cells step by cell width plus inter-cell spacing: with width 8 and spacing 2,
			// character 3 starts at x 30, and each cell spans the full component height.
			int x = (fLogoDisplay.getInterCellSpacing ().width + fLogoDisplay.getCellDimension ().width) * i;
			int y = 0;
			int w = fLogoDisplay.getCellDimension ().width;
			int h = getHeight ();
			fCellRendererPane.paintComponent (g, cell, fLogoDisplay, x, y, w, h);
		}
	}
}
