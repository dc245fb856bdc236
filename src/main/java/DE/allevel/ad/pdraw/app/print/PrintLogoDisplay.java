/*
 * A LogoDisplay for printed pages whose cell sizes come from a fixed layout 480 wide with cells 32
 * high, not from the screen. Each cell is rendered through a CellRendererPane after the renderer's
 * fonts are changed: fonts matching the current scaled sizes are replaced with the sizes from
 * FontScaleUtil's ...100 methods.
 */
package DE.allevel.ad.pdraw.app.print;

import DE.allevel.ad.logo.dialog.comp.display.DisplayCellRenderer;
import DE.allevel.ad.logo.dialog.comp.display.LogoDisplay;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;

public class PrintLogoDisplay extends LogoDisplay {

	private static final long serialVersionUID = 1L;

	private static final int LOGODISPLAY_WIDTH = 480;
	private static final int LOGODISPLAY_CELL_HEIGHT = 32;

	/**
	 * The scaled sizes are read once when the display is created, and setPrintFont recognises
	 * fonts only by an exact match with these values.
	 */
	private int logoDisPlayCellScaleMinFontSize = FontScaleUtil.getLogoDisplayCellMinScaleFontSize();
	private int logoDisPlayCellScaleFontSize = FontScaleUtil.getScaleFontSize();

	@Override
	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}

	@Override
	protected Dimension getEditCellDimension()
	{
		int cols = fModel.getDisplayDimension().width;
		if (cols == 12) {
			// Integer division. A 12-column display gets half the usual width per cell (480/24 =
			// 20, minus spacing), while 16 columns get 480/16 = 30, minus spacing.
			fCellDimension.width = LOGODISPLAY_WIDTH / (2 * cols) - fInterCellSpacing.width;
		} else {
			fCellDimension.width = LOGODISPLAY_WIDTH / cols - fInterCellSpacing.width;
		}
		fCellDimension.height =	LOGODISPLAY_CELL_HEIGHT - fInterCellSpacing.height;
		return fCellDimension;
	}

	private CellRendererPane getCellRendererPane() {
		// Created on first use and added as a child so that renderer components can be painted
		// within this display.
		if (fCellRendererPane == null) {
			// the CellRenderer will be inserted in the LogoDisplay
			fCellRendererPane = new CellRendererPane();
			add(fCellRendererPane);
		}
		return fCellRendererPane;
	}

	protected void paintRenderer(	Graphics g, Point currentCell, Rectangle cellBounds, boolean hasFocus, 	Object value,
																DisplayCellRenderer cellRender, Rectangle cellDisplayBounds) {
		Component cellRendererComponent = cellRender.getDisplayCellRendererComponent(	this, value, isCellSelected(currentCell), hasFocus,	cellBounds.y, cellBounds.x );
		if (cellRendererComponent instanceof JComponent) {
			setPrintFont((JComponent)cellRendererComponent);
		}
		getCellRendererPane().paintComponent(g, cellRendererComponent, this, 	cellDisplayBounds.x, cellDisplayBounds.y, cellDisplayBounds.width, cellDisplayBounds.height,	true);
	}

	private void setPrintFont(JComponent jComponent) {
		// Only leaf components have their font changed; containers pass the change down to their
		// JComponent children.
		if (jComponent.getComponents() != null && jComponent.getComponents().length > 0) {
			for (Component component : jComponent.getComponents()) {
				if (component instanceof JComponent) {
					setPrintFont((JComponent)component);
				}
			}
		} else {
			Font font = jComponent.getFont();
			// Both checks read the original font, so when the two scaled sizes are equal the
			// second replacement wins.
			if (font.getSize() == logoDisPlayCellScaleMinFontSize) {
				jComponent.setFont(FontScaleUtil.getScaleFont(font.getName(), font.getStyle(), FontScaleUtil.getLogodisplayCellMinFontSize100()));
			}

			if (font.getSize() == logoDisPlayCellScaleFontSize) {
				jComponent.setFont(FontScaleUtil.getScaleFont(font.getName(), font.getStyle(), FontScaleUtil.getFontSize100()));
			}


		}
	}
}
