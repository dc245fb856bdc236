/*
 * Paints a check box icon as a square of getControlSize() pixels: a one-pixel outline with a solid
 * fill, black on white when enabled and light grey when disabled. A check mark is drawn over it
 * when the model is selected. paintIcon always draws the box before calling drawCheck. Both
 * helpers put back the Graphics color they found, so the caller's color is unchanged.
 */
package DE.allevel.ad.logo.app.plaf;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.plaf.metal.MetalCheckBoxIcon;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Check box icon that paints a flat box with a custom check mark.
 */
public class LogoCheckBoxIcon extends MetalCheckBoxIcon
{
	private static final long serialVersionUID = 1L;
	private static final Color UNABLE_BOX_LINE_COLOR = new Color(183, 183, 183); 
	private static final Color UNABLE_BOX_FILL_COLOR = new Color(250, 250, 250); 

	@Override
	protected int getControlSize()
	{
		// Both the box and every check-mark coordinate are derived from this size, so changing it
		// rescales the whole icon.
		return RasterConstants.JCHECKBOX_BOX_SIZE;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		JCheckBox cb = (JCheckBox) c;
		ButtonModel model = cb.getModel();
		boolean drawCheck = model.isSelected();

		if (model.isEnabled())
		{
			if (cb.isBorderPaintedFlat())
			{
				drawBox(g, c, x, y);
			}
			if (model.isPressed() && model.isArmed())
			{
				if (cb.isBorderPaintedFlat())
				{
					drawBox(g, c, x, y);
				} else
				{
					drawBox(g, c, x, y);
				}
			} else
			{
				drawBox(g, c, x, y);
			}
			g.setColor(MetalLookAndFeel.getControlInfo());
		} else
		{
			// DISABLED
			drawBox(g, c, x, y);
		}

		// Paint check
		if (drawCheck)
		{
			// With a flat border the check is moved one pixel right.
			if (cb.isBorderPaintedFlat())
			{
				x += 1;
			}
			drawCheck(c, g, x, y);
		}
	}

	@Override
	protected void drawCheck(Component c, Graphics g, int x, int y)
	{
		int controlSize = getControlSize();
		Color oldColor = g.getColor();

		if (c.isEnabled())
		{
			g.setColor(Color.black);
		} else
		{
			g.setColor(UNABLE_BOX_LINE_COLOR);
		}

		// For a control size of 13, the stem is a 2 by 5 block at (x+3, y+5). The two stroke lines
		// run from (x+9, y+3) and (x+9, y+4) down to (x+5, y+7) and (x+5, y+8), giving a
		// two-pixel-thick stroke.
		g.fillRect(x + 3, y + 5, 2, controlSize - 8);
		g.drawLine(x + (controlSize - 4), y + 3, x + 5, y + (controlSize - 6));
		g.drawLine(x + (controlSize - 4), y + 4, x + 5, y + (controlSize - 5));

		g.setColor(oldColor);
	}

	private void drawBox(Graphics g, Component component, int x, int y)
	{
		int controlSize = getControlSize();
		Color oldColor = g.getColor();

		if (component.isEnabled())
		{
			g.setColor(Color.black);
		} else
		{
			g.setColor(UNABLE_BOX_LINE_COLOR);
		}
		// An outline of width size-1 covers exactly size pixels, and the fill below starts one
		// pixel inside it, so the fill never covers the outline.
		g.drawRect(x, y, controlSize - 1, controlSize - 1);

		if (component.isEnabled())
		{
			g.setColor(Color.white);
		} else
		{
			g.setColor(UNABLE_BOX_FILL_COLOR);
		}

		g.fillRect(x + 1, y + 1, controlSize - 2, controlSize - 2);
		g.setColor(oldColor);
	}
}
