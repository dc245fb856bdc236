package DE.allevel.ad.logo.util;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Creates a semitransparent, glasslike JPanel.
 * You should set the Background-Color of this panel.
 *
 */
public class SemitransparentPanel extends JPanel
{
	/**
	 * Creates an <code>SemitransparentPanel</code>.
	 * Standard constructor.
	 */
	public SemitransparentPanel()
	{
		// Not opaque, so Swing first paints what lies behind the panel, and the half-transparent
		// fill then covers it.
		setOpaque(false);
		fAlphaComposite =
			AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F);
	}

	protected AlphaComposite fAlphaComposite;
	
	/**
	 * Paints the <code>SemitransparentPanel</code>.
	 * @param graphics The <code>Graphics</code> context to paint with.
	 * @see java.awt.Component#paint
	 */
	protected void paintComponent(Graphics graphics)
	{
		// Without a Graphics2D nothing is painted.
		if (graphics instanceof Graphics2D)
		{
			Graphics2D g2d = (Graphics2D)graphics;
			g2d.setComposite(fAlphaComposite);
			Rectangle r = getBounds();
			g2d.setColor(getBackground());
			g2d.fillRect(0, 0, r.width, r.height);
		}
	}

	/**
	 * Sets the <code>transparency</code> for this SemitransparentPanel.
	 * @param transparency The transparency to set. 1F is solid, 0F is transparent.
	 */
	public void setTransparency(float transparency)
	{
		// Alpha must lie between 0 and 1, otherwise AlphaComposite.getInstance throws
		// IllegalArgumentException. The new value shows only at the next repaint.
		fAlphaComposite =
			AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency);
	}
}
