/*
 * Opens a selected non-LOGO device's web page over HTTPS in the system's default browser. On Mac
 * OS it uses reflection on com.apple.eio.FileManager, and elsewhere java.awt.Desktop; a localized
 * error dialog is shown when opening fails. doIt reads the device passed to setSelectedDevice, so
 * that call must come first.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.NonLogoDevice;

import java.awt.Desktop;
import java.lang.reflect.Method;
import java.net.URI;

public class OpenLogoWebBrowserAction extends LogoAction {

  private NonLogoDevice device = null;

  @Override
  public boolean doIt() {
    String url = "https://" + device.getIpAddress();
    OpenOSDefaultWebBrowser(url);
    return true;
  }

  public void setSelectedDevice(NonLogoDevice selDevice) {
    device = selDevice;
  }

  private void OpenOSDefaultWebBrowser(String url) {
    String osName = System.getProperty("os.name", "");
    // Any OS name that doesn't start with "Mac OS" takes the Desktop path.
    if (osName.startsWith("Mac OS")) {
      openMacDefaultWebBrowser(url);
    } else {

      openWindowsDefaultWebBrowser(url);
    }
  }

  private void openMacDefaultWebBrowser(String url) {
    try {
      // The class is looked up by reflection, and any failure, including a missing class, ends in
      // the error dialog.
      Class fileMgr = Class.forName("com.apple.eio.FileManager");
      Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[]{String.class});
      openURL.invoke(null, new Object[]{url});
    } catch (Exception exp) {
      exp.printStackTrace();
      String errorMessage = Language.getString("error.open.device.url", "Failed to open % in default web browser", url);
      new LogoError(Application.getInstance().getWindow(), errorMessage).display();
    }
  }

  private void openWindowsDefaultWebBrowser(String url) {
    if (!Desktop.isDesktopSupported()){
      //Desktop is not supported
      String errorMessage = Language.getString("error.open.device.url", "Failed to open % in default web browser", url);
      new LogoError(Application.getInstance().getWindow(), errorMessage).display();
      return;
    }

    try {
      URI uri = URI.create(url);
      Desktop dp = Desktop.getDesktop();
      // If the BROWSE action isn't supported, nothing is opened and no error is shown.
      if (dp.isSupported(Desktop.Action.BROWSE)) {
        dp.browse(uri);
      }
    } catch (Exception e) {
      e.printStackTrace();
      String errorMessage = Language.getString("error.open.device.url", "Failed to open % in default web browser", url);
      new LogoError(Application.getInstance().getWindow(), errorMessage).display();
    }
  }
}
