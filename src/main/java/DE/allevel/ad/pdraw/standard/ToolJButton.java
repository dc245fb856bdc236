/*
 * Toggle button that represents a drawing tool. Its constructor loads a scaled icon and a matching
 * cursor image, waits for both, shows the icon with the name as tooltip, and installs the cursor
 * on the tool. A press is forwarded to the ToolButtonListener through action, while reset and
 * select only change the toggle state.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.HJDError;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.util.Iconkit;

import DE.allevel.ad.logo.app.comp.RolloverToggleButton;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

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
 * A JButton containing a tool
 */
public class ToolJButton extends RolloverToggleButton {

	private String fName;
	private Tool fTool;

	protected ToolButtonListener fListener;

	private static final int ICON_DIMENSION = 16;

	public ToolJButton(ToolButtonListener listener, String iconName, String name, Tool tool) {

		// get the iconkit instance
		Iconkit kit = Iconkit.instance();
		// An Iconkit instance must exist before any button is built, or construction fails with
		// HJDError.
		if (kit == null) {
			throw new HJDError("Iconkit instance isn't set");
		}

		// The cursor image name is the icon name with "Cursor" appended, and both images are
		// loaded as GIFs.
		Image iconImage = ImageScaleUtil.getInstance().getScaleImage(iconName + ".gif",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN);
		Image cursorImage = ImageScaleUtil.getInstance().getScaleImage(iconName + "Cursor.gif",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN);
		MediaTracker tracker = new MediaTracker(this);

		try {
			// wait for the images
			tracker.addImage(iconImage, 0);
			tracker.addImage(cursorImage, 1);
			// Blocks until both images are loaded; if waiting throws, the exception is ignored and
			// construction goes on.
			tracker.waitForAll();
		} catch (Exception e) {
			// ignore
		}

		// now, everything is loaded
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

		// build up cursor
		if (cursorImage != null) {
			Cursor cursor = null;
			// The cursor's hotspot is one pixel in from the image's top-left corner.
			cursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage,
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

	/**
	 * The tool itself is the value this button stands for.
	 */
	public Object attributeValue() {
		return tool();
	}

	/**
	 * Maximum, minimum and preferred sizes are all 26 by 26, the 16-pixel icon plus 10, so layouts
	 * keep the button at a fixed size.
	 */
	public Dimension getMaximumSize() {
		return new Dimension(ICON_DIMENSION + 10, ICON_DIMENSION + 10);
	}

	public Dimension getMinimumSize() {
		return new Dimension(ICON_DIMENSION + 10, ICON_DIMENSION + 10);
	}

	public Dimension getPreferredSize() {
		return new Dimension(ICON_DIMENSION + 10, ICON_DIMENSION + 10);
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
