/*
 * A fixed 26-pixel toggle button for one drawing tool: construction loads an icon and a cursor
 * image from the icon name, shows the icon with the name as tooltip, and gives the tool a custom
 * cursor. Clicks reach the listener through action, and select and reset set the toggle state.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.HJDError;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.util.Iconkit;

import DE.allevel.ad.logo.app.comp.RolloverToggleButton;
import DE.allevel.ad.logo.util.Global;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 * Button zur Auswahl eines Werkzeugs
 */
public class ToolJButton extends RolloverToggleButton {
	private String fName;
	private Tool fTool;
	protected ToolButtonListener fListener;

	public ToolJButton(
		ToolButtonListener listener,
		String iconName,
		String name,
		Tool tool) {
		// Construction fails with HJDError unless the Iconkit singleton exists.
		Iconkit kit = Iconkit.instance();

		if (kit == null) {
			throw new HJDError("Iconkit instance isn't set");
		}
		// For the icon name select, the files are select.gif and selectCursor.gif.
		Image iconImage = Global.getImage(iconName + ".gif");
		Image cursorImage = Global.getImage(iconName + "Cursor.gif");
		// Waiting here makes both images fully loaded before use, and any exception while waiting
		// is ignored.
		MediaTracker tracker = new MediaTracker(this);
		try {
			tracker.addImage(iconImage, 0);
			tracker.addImage(cursorImage, 1);
			tracker.waitForAll();
		}
		catch (Exception e) {
		}

		setIcon(new ImageIcon(iconImage));
		setToolTipText(name);
		fTool = tool;
		fName = name;
		fListener = listener;

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				action();
			}
		});
		if (cursorImage != null) {
			Cursor cursor = null;
			// The hotspot is one pixel in from the top-left corner of the image.
			cursor =
				Toolkit.getDefaultToolkit().createCustomCursor(
					cursorImage,
					new Point(1, 1),
					"ToolCursor");

			if (cursor != null) {
				fTool.setCursor(cursor);
			}
		}
	}

	protected void action() {
		fListener.userSelectedButton(this);
	}

	public Object attributeValue() {
		return tool();
	}

	/**
	 * Minimum, preferred and maximum sizes are all 26 by 26.
	 */
	public java.awt.Dimension getMaximumSize() {
		return new Dimension(26, 26);
	}

	public java.awt.Dimension getMinimumSize() {
		return new Dimension(26, 26);
	}

	public java.awt.Dimension getPreferredSize() {
		return new Dimension(26, 26);
	}

	public String name() {
		return fName;
	}

	public void reset() {
		setSelected(false);
	}

	public void select() {
		setSelected(true);
	}

	public Tool tool() {
		return fTool;
	}
}
