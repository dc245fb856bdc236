/*
 * An installer panel that shows a read-only cancellation message and keeps the user from moving
 * forward. Its title and text come from installer variables that are read in setupUI. Because of
 * that, getTitle returns an empty string until setupUI has run.
 */
package DE.allevel.ad.logo.installation;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.SystemColor;
import java.awt.TextArea;

public class CancelInstallationWithMessage extends CustomCodePanel{
	/**
	 * Starts as an empty string and is replaced in setupUI by the variable's value, with no
	 * fallback if that value is null.
	 */
	private String fTitle = "";
	@Override
	public String getTitle() {
		return fTitle;
	}

	@Override
	public boolean okToContinue() {
		// Always refusing, together with the disabled Next button, means this panel can only end
		// the flow.
		return false;
	}

	@Override
	public boolean setupUI(CustomCodePanelProxy ccpp) {
		fTitle = ccpp.getValue("Update.cancel.title");
		String s1 = ccpp.getValue("Update.cancel.msg");
		if(s1 == null)
			s1 = "No qualified version for update found.";
		// The AWT constant 3 is SCROLLBARS_NONE, so the message shows without scrollbars.
		TextArea textarea = new TextArea(s1, 0, 0, 3);
	    textarea.setBackground(SystemColor.text);
	    textarea.setEditable(false);

	    add(textarea);
	    setNextButtonEnabled(false);
		return true;
	}
}
