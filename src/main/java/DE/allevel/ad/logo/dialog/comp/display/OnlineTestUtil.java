/*
 * Finds the live message data for a display in online test mode. It starts from the editor of the
 * active top-level view and goes through its online test tool to that tool's interpreter, whose
 * message data center is the default. The TDE data center is used instead when the display sits
 * inside a message panel whose destination name equals the localized "TD" title.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.MessageWindow;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Container;

public class OnlineTestUtil {

	/**
	 * get the MessageDataCenter which contains the data shone in the logo
	 * display.
	 * 
	 * @return MessageDataCenter
	 */
	public static OnlineTestInterpreter.MessageDataCenter getMessageDataCenter(LogoDisplay fLogoDisplay) {
		// The active view's editor must be a LogoComfort whose tool is an OnlineTestTool; any
		// other editor or tool fails these casts.
		LogoComfort comfort = (LogoComfort) Application.getInstance()
				.getActiveMDIManager().getActiveTopLevelView().getEditor();
		OnlineTestTool tool = (OnlineTestTool) comfort.tool();
		OnlineTestInterpreter interpreter = tool.getInterpreter();
		OnlineTestInterpreter.MessageDataCenter messageDC = interpreter.getMessageDataCenter();
		MessageWindow.SingleMessagePanel messagePanel = getSingleMessagePanel(fLogoDisplay);
		// Compared with the same localized lookup as the panel's destination name, so the match
		// works in any language.
		String tdDisplayTitle = Language.getString("dialog.parameter.message.showDest1", "TD");
		// A null display yields no panel, so the default data center is kept.
		if (messagePanel != null && tdDisplayTitle.equals(messagePanel.getDestinationName())) {
			messageDC = interpreter.getTdeMessageDataCenter();
		}
		return messageDC;
	}

	/**
	 * get the SigleMessagePanel.
	 * 
	 * @return the enclosing SingleMessagePanel, or null if no display is given
	 */
	private static MessageWindow.SingleMessagePanel getSingleMessagePanel(LogoDisplay fLogoDisplay) {
		MessageWindow.SingleMessagePanel messagePanel = null;
		// A null display has no enclosing panel.
		if (fLogoDisplay == null) {
			return null;
		}
		Container parent = fLogoDisplay.getParent();
		// Climbs the parent chain to the first SingleMessagePanel; the display must be nested
		// inside one.
		while (!(parent instanceof MessageWindow.SingleMessagePanel)) {
			parent = parent.getParent();
		}
		messagePanel = (MessageWindow.SingleMessagePanel) parent;
		return messagePanel;
	}
}
