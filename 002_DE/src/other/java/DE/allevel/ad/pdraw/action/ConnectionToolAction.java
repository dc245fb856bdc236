/*
 * Makes a BlockConnectionTool, which uses a FixedElbowConnection as its prototype, the owner's
 * current tool, labelled through the language table.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.standard.BlockConnectionTool;

import javax.swing.Action;
import javax.swing.JTree;

public class ConnectionToolAction extends ToolSelectionAction {

	/**
	 * Constructor
	 */
	public ConnectionToolAction() {
		super();

		putValue(Action.NAME, "connection tool");
		putValue("textKey", "pdraw.app.createTools.blockConnec");
		putValue(Action.SMALL_ICON, Global.getIcon("ConnectionTool.gif"));
	}

	public boolean doIt() {
		((LogoComfort) getOwner()).setTool(new BlockConnectionTool(new FixedElbowConnection()),
				Language.getString("pdraw.app.createTools.blockConnec", "connection tool"), this);
		// The active tree, if one exists, is repainted after the tool switch; when none is active
		// the step is skipped, and doIt returns true either way.
		JTree lastSelectedTree = Application.getInstance().getWindowManager().getActiveTree();
		if (null != lastSelectedTree) {
			lastSelectedTree.repaint();
		}
		return true;
	}
}
