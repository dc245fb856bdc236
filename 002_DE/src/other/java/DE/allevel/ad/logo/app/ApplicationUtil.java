package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;

import java.awt.Image;

public class ApplicationUtil {

  /**
   * Returns the application name.
   *
   * @return String
   */
  public static String getName() {
    // The fallback text is used when no translation exists. The version extension follows after a
    // single space.
    String s = Language.getString("app.name.long", "LOGO!Soft Comfort");
    s += " " + Version.getCurrentVersion().getApplicationExtension();
    return s;
  }

  /**
   * Returns the application icon image.
   *
   * @return Image
   */
  public static Image getIconImage() {
    return Global.getImage("ApplicationIcon.gif");
  }

}
