/*
 * Scroll bar delegate that draws a flat thumb with grip lines and its own arrow buttons. createUI
 * sets the bar's preferred thickness from ZoomScaleUtil before it builds the delegate. paintThumb
 * fills the thumb, outlines it in the highlight color and adds grip lines when the thumb is large
 * enough. The inner LogoArrowButton paints a bordered square with a six-point arrow scaled to the
 * button and takes its size from the scroll bar's thickness.
 */
package DE.allevel.ad.logo.app.plaf;

import DE.allevel.ad.logo.util.ZoomScaleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class LogoBasicScrollBarUI extends BasicScrollBarUI {
	/**
	 * Color of the four short grip lines drawn across the middle of a large thumb.
	 */
	private Color thumbLineColor = new Color(195, 195, 195);

	public static ComponentUI createUI(JComponent c) {
		setJScrollBarSize(c);
		return new LogoBasicScrollBarUI();
	}
	
	/**
	 * Only the thickness is scaled. A horizontal bar gets the scaled height and keeps its current
	 * width, and a vertical bar gets the scaled width. A preferred size that is already set wins,
	 * and components that are not JScrollBar are left alone.
	 */
	private static void setJScrollBarSize(JComponent c){
		if (!(c instanceof JScrollBar)) 
		{
			return;
		}
		
		if(c.isPreferredSizeSet()){
			return;
		}
		
		switch(((JScrollBar)c).getOrientation()){
			case JScrollBar.HORIZONTAL:
				((JScrollBar)c).setPreferredSize(new Dimension(((JScrollBar)c).getWidth(), ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.LOGO_SCROLLBAR_WIDTH)));
				break;
				
			case JScrollBar.VERTICAL:
				((JScrollBar)c).setPreferredSize(new Dimension(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.LOGO_SCROLLBAR_WIDTH), ((JScrollBar)c).getHeight()));
				break;
		}
	}
	
	/**
	 * Track painting is left to the basic delegate.
	 */
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		super.paintTrack(g, c, trackBounds);
	}

	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		// An empty thumb or a disabled bar draws nothing, so a disabled bar shows only its track.
		if (thumbBounds.isEmpty() || !scrollbar.isEnabled())
		{
			return;
		}

		int w = thumbBounds.width;
		int h = thumbBounds.height;

		// Drawing from here on is relative to the thumb's top-left corner. The translate at the
		// end undoes this and must stay paired with it, because the Graphics is shared with the
		// rest of the bar's painting.
		g.translate(thumbBounds.x, thumbBounds.y);

		g.setColor(thumbColor);
		g.fillRect(0, 0, w - 1, h - 1);

		g.setColor(thumbHighlightColor);
		g.drawLine(1, 1, 1, h - 1);
		g.drawLine(2, 1, w - 3, 1);

		g.setColor(thumbHighlightColor);
		g.drawLine(2, h - 1, w - 2, h - 1);
		g.drawLine(w - 2, 1, w - 2, h - 2);

		// Grip lines appear only when the thumb is taller than 15 px, and horizontal thumbs must
		// also be wider than 15 px. Example: a vertical thumb of 14x40 has its middle at (7,20),
		// so the lines run from x=4 to x=10 at y=16, 18, 20 and 22.
		if (thumbBounds.height > 15) {
			int thumbHeightMid = thumbBounds.height / 2;
			int thumbWidthMid = thumbBounds.width / 2;

			g.setColor(thumbLineColor);
			int orientation = scrollbar.getOrientation();
			if (orientation == JScrollBar.VERTICAL) {
				// Vertical
				g.drawLine(thumbWidthMid - 3, thumbHeightMid - 4, thumbWidthMid
						+ 3, thumbHeightMid - 4);
				g.drawLine(thumbWidthMid - 3, thumbHeightMid - 2, thumbWidthMid
						+ 3, thumbHeightMid - 2);
				g.drawLine(thumbWidthMid - 3, thumbHeightMid + 0, thumbWidthMid
						+ 3, thumbHeightMid + 0);
				g.drawLine(thumbWidthMid - 3, thumbHeightMid + 2, thumbWidthMid
						+ 3, thumbHeightMid + 2);
			} else if (orientation == JScrollBar.HORIZONTAL
					&& thumbBounds.width > 15) {
				// Horizontal
				g.drawLine(thumbWidthMid - 4, thumbHeightMid - 3, thumbWidthMid
						- 4, thumbHeightMid + 3);
				g.drawLine(thumbWidthMid - 2, thumbHeightMid - 3, thumbWidthMid
						- 2, thumbHeightMid + 3);
				g.drawLine(thumbWidthMid + 0, thumbHeightMid - 3, thumbWidthMid
						+ 0, thumbHeightMid + 3);
				g.drawLine(thumbWidthMid + 2, thumbHeightMid - 3, thumbWidthMid
						+ 2, thumbHeightMid + 3);
			}
		}

		g.translate(-thumbBounds.x, -thumbBounds.y);
	}

	/**
	 * The thumb color is used as background, shadow and highlight, with black as dark shadow.
	 * paintTriangle therefore draws the arrow black when the bar is enabled and in the thumb color
	 * when it is disabled.
	 */
	protected JButton createDecreaseButton(int orientation) {
		return new LogoArrowButton(orientation, thumbColor,
				thumbColor, Color.black, thumbColor);
	}

	protected JButton createIncreaseButton(int orientation) {
		return new LogoArrowButton(orientation, thumbColor,
				thumbColor, Color.black, thumbColor);
	}

	/**
	 * Non-static so it can read the enclosing delegate's scrollbar when sizing itself.
	 */
	private class LogoArrowButton extends BasicArrowButton {
		private static final long serialVersionUID = 2967778692211380765L;

		private Color backgruond;

		private Color shadow;

		private Color darkShadow;

		private Color highlight;

		private final Color borderColor = new Color(155, 155, 155);

		public LogoArrowButton(int direction, Color background, Color shadow,
				Color darkShadow, Color highlight) {
			super(direction, background, shadow, darkShadow, highlight);
			backgruond = background;
			this.shadow = shadow;
			this.darkShadow = darkShadow;
			this.highlight = highlight;
		}

		/**
		 * Fills the background, draws a one-pixel gray outline, and paints the border only when it
		 * is not a UIResource. Buttons under 5 px in either dimension get no arrow. A pressed
		 * button shifts the arrow by one pixel and shifts it back afterwards.
		 */
		public void paint(Graphics g) {
			int w = getSize().width;
			int h = getSize().height;
			Color origColor = g.getColor();
			boolean isPressed = getModel().isPressed();
			boolean isEnabled = isEnabled();

			// paint arrow button background Enabled or disabled
			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);

			g.setColor(borderColor);
			g.drawRect(0, 0, w - 1, h - 1);

			g.setColor(origColor);

			if (getBorder() != null && !(getBorder() instanceof UIResource)) {
				paintBorder(g);
			}

			if (h < 5 || w < 5) {
				g.setColor(origColor);
				return;
			}

			if (isPressed) {
				g.translate(1, 1);
			}

			// Paint icon
			int size = Math.min((h - 4) / 3, (w - 4) / 3);
			size = Math.max(size, 2);

			g.setColor(Color.black);

			paintTriangle(g, w, h, direction, isEnabled);

			if (isPressed) {
				g.translate(-1, -1);
			}

			g.setColor(origColor);
		}

		/**
		 * Draws a fixed-shape arrow shifted to (x, y), in the dark shadow color when enabled and
		 * the shadow color when disabled. The graphics color and origin are restored on return.
		 */
		@Deprecated
		public void paintTriangle(Graphics g, int x, int y, int size,
				int direction, boolean isEnabled) {
			Color oldColor = g.getColor();

			int mid, j;

			j = 0;
			size = Math.max(size, 2);
			mid = (size / 2) - 1;

			g.translate(x, y);

			if (isEnabled) {
				g.setColor(darkShadow);
			} else {
				g.setColor(shadow);
			}

			switch (direction) {
			case NORTH:

				int[] nXPoints = { 0, -2, 3, 7, 6, 3 };
				int[] nYPoints = { 4, 3, -2, 2, 4, 1 };

				g.fillPolygon(nXPoints, nYPoints, 6);

				break;
			case SOUTH:

				int[] sXPoints = { -1, 2, 4, 6, 2, -2 };
				int[] sYPoints = { -1, 2, 0, 1, 5, 1 };

				g.fillPolygon(sXPoints, sYPoints, 6);

				break;
			case WEST:
				
				int[] wXPoints = { 4, 2, 4, 3, -1, 2 };
				int[] wYPoints = { 0, 2, 4, 6, 2, -1 };

				g.fillPolygon(wXPoints, wYPoints, 6);

				break;
			case EAST:

				int[] eXPoints = { 0, 1, 5, 1, -1, 2 };
				int[] eYPoints = { 0, -2, 2, 6, 5, 2 };

				g.fillPolygon(eXPoints, eYPoints, 6);

				break;
			}

			g.translate(-x, -y);
			g.setColor(oldColor);
		}

		/**
		 * Centers the arrow at half the width and height, rounded up, and scales it by rate, the
		 * larger of w/4-2 and h/4-2. Example with w=h=16: x=y=8 and rate=2. NORTH leaves y at 8
		 * and gives x points 5,3,8,13,11,8 with y points 9,9,4,9,9,6, an arrowhead with its tip at
		 * (8,4) and a notch at (8,6).
		 */
		public void paintTriangle(Graphics g, int w, int h, int direction,
				boolean isEnabled) {
			Color oldColor = g.getColor();

			int x = (int) Math.ceil(w / (float) 2);
			int y = (int) Math.ceil(h / (float) 2);
			int rate = Math.max(w / 4 - 2, h / 4 - 2);
			
			if (isEnabled) {
				g.setColor(darkShadow);
			} else {
				g.setColor(shadow);
			}

			// Each direction first moves the center point so that the arrow's extent sits roughly
			// balanced inside the button.
			switch (direction) {
			case NORTH:
				y += rate - 2;
				int[] nXPoints = { x - rate - 1, x - rate * 2 - 1, x,
						x + rate * 2 + 1, x + rate + 1, x };
				int[] nYPoints = { y + 1, y + 1, y - rate * 2, y + 1, y + 1,
						y - rate };

				g.fillPolygon(nXPoints, nYPoints, 6);
				break;
			case SOUTH:
				y -= rate;

				int[] sXPoints = { x - rate * 2, x - rate, x, x + rate,
						x + rate * 2, x };
				int[] sYPoints = { y, y, y + rate, y, y, y + rate * 2 };

				g.fillPolygon(sXPoints, sYPoints, 6);
				break;
			case WEST:
				x += rate - 1;
				int[] wXPoints = { x, x, x - rate * 2, x, x, x - rate };
				int[] wYPoints = { y - rate, y - rate * 2, y, y + rate * 2,
						y + rate, y };

				g.fillPolygon(wXPoints, wYPoints, 6);
				break;
			case EAST:
				x -= rate;
				int[] eXPoints = { x, x, x + rate * 2, x, x, x + rate };
				int[] eYPoints = { y - rate, y - rate * 2, y, y + rate * 2,
						y + rate, y };

				g.fillPolygon(eXPoints, eYPoints, 6);
				break;
			}
			
			g.setColor(oldColor);
		}

		/**
		 * Square button whose side is the bar's thickness minus one, never below 5, or 16 if the
		 * button has no scrollbar yet. Example: a vertical bar 17 px wide gives 16x16, and a bar
		 * whose width is still 0 gives 5x5.
		 */
		public Dimension getPreferredSize() {
			int size = 16;
			if (scrollbar != null) {
				switch (scrollbar.getOrientation()) {
				case javax.swing.JScrollBar.VERTICAL:
					size = scrollbar.getWidth();
					break;
				case javax.swing.JScrollBar.HORIZONTAL:
					size = scrollbar.getHeight();
					break;
				}
				size = Math.max(size - 1, 5);
			}
			return new Dimension(size, size);
		}
	}
}
