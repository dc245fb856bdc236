/*
 * Windows-style scroll bar delegate that gives the bar a zoom-scaled thickness, paints a flat
 * thumb with grip lines, and replaces the arrow buttons with flat framed buttons that draw a
 * chevron arrow. createUI sets the preferred size before it builds the delegate. The inner button
 * class reads the enclosing delegate's scrollbar field to make itself square. Its colours come
 * from thumbColor, which is read when the buttons are created.
 */
package DE.allevel.ad.logo.app.plaf;

import DE.allevel.ad.logo.util.ZoomScaleUtil;

import com.sun.java.swing.plaf.windows.WindowsScrollBarUI;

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

/**
 * Logo Application UI for JScrollBar.
 * 
 */
@SuppressWarnings("restriction")
public class LogoWindowsScrollBarUI extends WindowsScrollBarUI
{
	/**
	 * Colour of the grip lines drawn in the middle of the thumb.
	 */
	private Color thumbLineColor = new Color(195, 195, 195);

	public static ComponentUI createUI(JComponent c)
	{
		setJScrollBarSize(c);
		return new LogoWindowsScrollBarUI();
	}

	private static void setJScrollBarSize(JComponent c)
	{
		// Non-scroll-bar components and bars whose preferred size was already set are left
		// unchanged. Otherwise only the thickness is set from the zoom scale, and the length is
		// copied from the bar's current size.
		if (!(c instanceof JScrollBar)) {
			return;
		}
		if (c.isPreferredSizeSet()) {
			return;
		}
		switch (((JScrollBar)c).getOrientation()) {
			case JScrollBar.HORIZONTAL:
				((JScrollBar)c).setPreferredSize(new Dimension(((JScrollBar)c).getWidth(), ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.LOGO_SCROLLBAR_WIDTH)));
				break;
			case JScrollBar.VERTICAL:
				((JScrollBar)c).setPreferredSize(new Dimension(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.LOGO_SCROLLBAR_WIDTH), ((JScrollBar)c).getHeight()));
				break;
		}

	}

	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds)
	{
		super.paintTrack(g, c, trackBounds);
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds)
	{
		// An empty thumb or a disabled bar paints no thumb at all.
		if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
			return;
		}
		int w = thumbBounds.width;
		int h = thumbBounds.height;
		// Later coordinates are relative to the thumb's corner; the matching translate at the end
		// must stay, or later painting would be offset.
		g.translate(thumbBounds.x, thumbBounds.y);

		g.setColor(thumbColor);
		g.fillRect(0, 0, w - 1, h - 1);

		g.setColor(thumbHighlightColor);
		g.drawLine(1, 1, 1, h - 1);
		g.drawLine(2, 1, w - 3, 1);

		g.setColor(thumbHighlightColor);
		g.drawLine(2, h - 1, w - 2, h - 1);
		g.drawLine(w - 2, 1, w - 2, h - 2);

		// Grip lines are drawn only when the thumb is taller than 15 pixels, and on horizontal
		// bars only when it is also wider than 15. For a vertical thumb of 17 by 40, the centre is
		// (8, 20) and four lines run from x 5 to 11 at y 16, 18, 20 and 22.
		if (thumbBounds.height > 15) {
			int thumbHeightMid = thumbBounds.height / 2;
			int thumbWidthMid = thumbBounds.width / 2;
			g.setColor(thumbLineColor);
			int orientation = scrollbar.getOrientation();
			if (orientation == JScrollBar.VERTICAL) {
				g.drawLine(thumbWidthMid - 3, thumbHeightMid - 4, thumbWidthMid + 3, thumbHeightMid - 4);
				g.drawLine(thumbWidthMid - 3, thumbHeightMid - 2, thumbWidthMid + 3, thumbHeightMid - 2);
				g.drawLine(thumbWidthMid - 3, thumbHeightMid + 0, thumbWidthMid + 3, thumbHeightMid + 0);
				g.drawLine(thumbWidthMid - 3, thumbHeightMid + 2, thumbWidthMid + 3, thumbHeightMid + 2);
			} else if (orientation == JScrollBar.HORIZONTAL && thumbBounds.width > 15) {
				g.drawLine(thumbWidthMid - 4, thumbHeightMid - 3, thumbWidthMid - 4, thumbHeightMid + 3);
				g.drawLine(thumbWidthMid - 2, thumbHeightMid - 3, thumbWidthMid - 2, thumbHeightMid + 3);
				g.drawLine(thumbWidthMid + 0, thumbHeightMid - 3, thumbWidthMid + 0, thumbHeightMid + 3);
				g.drawLine(thumbWidthMid + 2, thumbHeightMid - 3, thumbWidthMid + 2, thumbHeightMid + 3);
			}
		}

		g.translate(-thumbBounds.x, -thumbBounds.y);
	}

	@Override
	protected JButton createDecreaseButton(int orientation)
	{
		// thumbColor is passed as background, shadow and highlight, and black as dark shadow,
		// which becomes the enabled arrow colour.
		return new LogoArrowButton(orientation, thumbColor, thumbColor, Color.black, thumbColor);
	}

	@Override
	protected JButton createIncreaseButton(int orientation)
	{
		return new LogoArrowButton(orientation, thumbColor, thumbColor, Color.black, thumbColor);
	}

	private class LogoArrowButton extends BasicArrowButton
	{

		private static final long serialVersionUID = 2967778692211380765L;

		/**
		 * Copies of the constructor colours; paintTriangle reads darkShadow and shadow to choose
		 * the arrow colour.
		 */
		private Color backgruond;
		private Color shadow;
		private Color darkShadow;
		private Color highlight;
		private final Color borderColor = new Color(155, 155, 155);

		public LogoArrowButton(int direction, Color background, Color shadow, Color darkShadow, Color highlight)
		{
			super(direction, background, shadow, darkShadow, highlight);
			backgruond = background;
			this.shadow = shadow;
			this.darkShadow = darkShadow;
			this.highlight = highlight;
		}

		@Override
		public void paint(Graphics g)
		{
			int w = getSize().width;
			int h = getSize().height;
			Color origColor = g.getColor();
			boolean isPressed = getModel().isPressed();
			boolean isEnabled = isEnabled();

			g.setColor(getBackground());
			// The button is filled with its background and framed with borderColor. A border is
			// painted over that only when it is a custom one, not a UIResource.
			g.fillRect(0, 0, w, h);

			g.setColor(borderColor);
			g.drawRect(0, 0, w - 1, h - 1);
			g.setColor(origColor);

			if (getBorder() != null && !(getBorder() instanceof UIResource)) {
				paintBorder(g);
			}

			// Buttons smaller than 5 pixels in either direction get no arrow.
			if (h < 5 || w < 5) {
				g.setColor(origColor);
				return;
			}

			// A pressed button moves its arrow one pixel down and right, and the translate is
			// undone after painting.
			if (isPressed) {
				g.translate(1, 1);
			}

			int size = Math.min((h - 4) / 3, (w - 4) / 3);
			size = Math.max(size, 2);
			g.setColor(Color.black);
			paintTriangle(g, w, h, direction, isEnabled);

			if (isPressed) {
				g.translate(-1, -1);
			}
			g.setColor(origColor);
		}

		@Override
		@Deprecated
		public void paintTriangle(Graphics g, int x, int y, int size, int direction, boolean isEnabled)
		{
			// Draws a fixed six-point polygon at hard-coded offsets from (x, y), using darkShadow
			// when enabled and shadow otherwise.
			Color oldColor = g.getColor();
			int j = 0;
			size = Math.max(size, 2);
			int mid = (size / 2) - 1;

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

		public void paintTriangle(Graphics g, int w, int h, int direction, boolean isEnabled)
		{
			Color oldColor = g.getColor();
			// The centre is rounded up. rate is taken from the larger side, and each outer tip
			// lies 2*rate from the centre with the inner notch at rate, so the arrow is a chevron.
			// For a 17 by 17 north button, the centre is (9, 9) and rate is 2. The points are then
			// (6,10), (4,10), (9,5), (14,10), (12,10) and (9,7).
			int x = (int)Math.ceil(w / 2f);
			int y = (int)Math.ceil(h / 2f);
			int rate = Math.max((w / 4 - 2), (h / 4 - 2));
			if (isEnabled) {
				g.setColor(darkShadow);
			} else {
				g.setColor(shadow);
			}
			switch (direction) {
				case NORTH:
					y = y + rate - 2;
					int[] nXPoints = new int[] { x - rate - 1, x - rate * 2 - 1, x, x + rate * 2 + 1, x + rate + 1, x };
					int[] nYPoints = new int[] { y + 1, y + 1, y - rate * 2, y + 1, y + 1, y - rate };
					g.fillPolygon(nXPoints, nYPoints, 6);
					break;
				
				case SOUTH:
					y -= rate;
					int[] sXPoints = new int[] { x - rate * 2, x - rate, x, x + rate, x + rate * 2, x };
					int[] sYPoints = new int[] { y, y, y + rate, y, y, y + rate * 2 };
					g.fillPolygon(sXPoints, sYPoints, 6);
					break;
				case WEST:
					x = x + rate - 1;
					int[] wXPoints = new int[] { x, x, x - rate * 2, x, x, x - rate };
					int[] wYPoints = new int[] { y - rate, y - rate * 2, y, y + rate * 2, y + rate, y };
					g.fillPolygon(wXPoints, wYPoints, 6);
					break;
				case EAST:
					x -= rate;
					int[] eXPoints = new int[] { x, x, x + rate * 2, x, x, x + rate };
					int[] eYPoints = new int[] { y - rate, y - rate * 2, y, y + rate * 2, y + rate, y };
					g.fillPolygon(eXPoints, eYPoints, 6);
					break;
			}
			g.setColor(oldColor);
		}

		@Override
		public Dimension getPreferredSize()
		{
			// Without a scrollbar the button is 16 by 16. Otherwise it matches the bar's thickness
			// less one, and is never below 5; a vertical bar 17 wide gives a 16 by 16 button.
			int size = 16;
			if (scrollbar != null) {
				switch (scrollbar.getOrientation()) {
					case JScrollBar.HORIZONTAL:
						size = scrollbar.getHeight();
						break;
					case JScrollBar.VERTICAL:
						size = scrollbar.getWidth();
						break;
				}
				size = Math.max(size - 1, 5);
			}
			return new Dimension(size, size);
		}
	}

}
