/*
 * Gives Swing components a colored line border, but only while Global.debugBorderLine is set;
 * otherwise both showBorder methods leave the component unchanged.
 */
package CH.ifa.draw.util;

import DE.allevel.ad.logo.util.Global;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class BorderUtil
{
	private static int index;
	private static Color[] colors=new Color[]{
		Color.red,
		Color.blue,
		Color.gray,
		Color.orange,
		Color.cyan,
		Color.green,
		Color.magenta,
		Color.pink,
		Color.yellow
		};

	public static void showBorder(JComponent component,Color color)
	{
		if (Global.debugBorderLine)
		{
			component.setBorder(BorderFactory.createLineBorder(color));
		}
	}

	public static void showBorder(JComponent component)
	{
		if (Global.debugBorderLine)
		{
			component.setBorder(BorderFactory.createLineBorder(getRandomColor()));
		}
	}

	private static Color getRandomColor()
	{
		// index is incremented before use and wraps to 0 after 8, so the calls cycle through all
		// nine colors, starting at blue (index 1).
		if (++index>8) index=0;
		return colors[index];
	}
}
