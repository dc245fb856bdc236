/*
 * Runs the standard help-after-tracking behavior, then applies zoom scaling through
 * LogoHelpZoomScaleUtil to the same broker that was passed to the constructor.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.pdraw.app.LogoHelpZoomScaleUtil;

import java.awt.event.ActionEvent;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;

/**
 * 对需要缩放功能的帮助窗口适用，此窗口具有缩放功能，
 * 让"问号+鼠标单击"方式出来的窗口显示缩放比例
 */
public class LogoDisplayHelpAfterTracking  extends CSH.DisplayHelpAfterTracking
{
	/**
	 * Kept because the broker is needed again after super.actionPerformed, to scale its window.
	 */
	private DefaultHelpBroker defaultHelpBroker = null;
	  public LogoDisplayHelpAfterTracking(DefaultHelpBroker logoHelpBroker) {
	    super(logoHelpBroker);
	    defaultHelpBroker = logoHelpBroker;
	  }
	  
	  public void actionPerformed(ActionEvent ev) {
	    super.actionPerformed(ev);
	    //提供窗口缩放功能
	    LogoHelpZoomScaleUtil.zoomScale(defaultHelpBroker);
	  }
}
