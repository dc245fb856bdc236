/*
 * Sets up the AlignAction behaviour for vertical alignment with its own name, text key, icon and
 * tooltip.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Action;

/**
 * Align figures vertically
 */
public class AlignVerticalAction extends AlignAction {

	/**
	 * creates an vertical alignment action
	 */
	public AlignVerticalAction() {
		super();
		putValue(Action.NAME, "align vertical");
		putValue("textKey", "format.align.vertical");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("AlignRight.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		putValue(Action.SHORT_DESCRIPTION,
				Language.getStringNoTilde("format.align.vertical", "align vertical"));
		// This orientation code sets the variant apart from the horizontal action, which passes 3.
		setOrientation(1);
	}
}
