/*
 * Static helpers that build the window title from a localized name plus the version's application
 * extension, and load the scaled application icon.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Image;

/**
 * Application utility class.
 */
public class ApplicationUtil {

    public static String getName() {
        return Language.getString("app.name.long", "LOGO!Soft Comfort") + " "
                + Version.getCurrentVersion().getApplicationExtension();
    }

    public static Image getIconImage() {

        // The icon is loaded at the zoom type ZOOM_SCALE_IMAGE_DEFAULT100 rather than at the
        // current display scale.
        return ImageScaleUtil.getInstance().getScaleImage("ApplicationIcon.gif",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);
    }
}
