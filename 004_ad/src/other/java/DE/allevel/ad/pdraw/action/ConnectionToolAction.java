/*
 * Switches the owner, which must be a LogoComfort, to a block connection tool that draws
 * FixedElbowConnection lines, labelled with the localized tool name.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.standard.BlockConnectionTool;

import javax.swing.JTree;

/**
 * @see DE.allevel.ad.pdraw.standard.BlockConnectionTool
 * @see FixedElbowConnection
 */
public class ConnectionToolAction extends ToolSelectionAction {

	/**
	 * Constructor
	 */
	public ConnectionToolAction() {
		super();

		this.putValue(javax.swing.Action.NAME, "connection tool");
		this.putValue("textKey", "pdraw.app.createTools.blockConnec");
		this.putValue(javax.swing.Action.SMALL_ICON, Global.getIcon("ConnectionTool.gif"));
	}


	public boolean doIt() {

		((LogoComfort)getOwner()).setTool(new BlockConnectionTool(new FixedElbowConnection()),
										  Language.getString("pdraw.app.createTools.blockConnec", "connection tool"), this);

		// The active tree is repainted only if present; doIt returns true either way.
		JTree t = Application.getInstance().getActiveApplicationSurface().getWindowManager().getActiveTree();

		if (null != t) {
			t.repaint();
		}
		return true;
	}
}
