/*
 * Toggle action that, when selected, makes a new CutConnectTool the owner's active tool under a
 * localized label. When the toggle is not selected, the inherited doIt runs instead.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.CutConnectTool;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * ToolSelection, re-/activates the CutConnectTool
 * 
 * 
 */
public class CutConnectToolAction extends ToolSelectionAction {
	public CutConnectToolAction() {
		putValue(Action.NAME, ("cut connect tool"));
		putValue("textKey","pdraw.app.createTools.cutConnect");
		putValue(Action.SMALL_ICON,
			Global.getIcon("CutConnectTool.gif"));
	}

	public void actionPerformed(ActionEvent ae) {
		super.actionPerformed(ae);
	}

	/**
	 * A new CutConnectTool is built on each selection, so no tool state carries over between
	 * activations.
	 */
	public boolean doIt() {
		if (isSelected()) {
			((LogoComfort)getOwner()).setTool(
				new CutConnectTool(),
				Language.getString("pdraw.app.createTools.cutConnect", "cut connect tool"),
				this);
		} else {
			super.doIt();
		}
		// Reports success whichever branch ran.
		return true;
	}
}
