/*
 * Sets up the AlignAction behaviour for horizontal alignment by supplying a name, a text key, a
 * toolbar icon and a tooltip.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Action;

/**
 * Align figures horizontally
 */
public class AlignHorizontalAction
    extends AlignAction {

    /**
     * creates an horizontal alignment action
     */
    public AlignHorizontalAction() {
        super();
        putValue(Action.NAME, "align horizontal");
        putValue("textKey", "format.align.horizontal");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("AlignTop.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        // The tooltip uses the same key as textKey, with the English text as fallback.
        putValue(Action.SHORT_DESCRIPTION,
            Language.getStringNoTilde("format.align.horizontal", "align horizontal"));
        // AlignAction tells its variants apart by this orientation code; the vertical action
        // passes 1.
        setOrientation(3);
    }
}
