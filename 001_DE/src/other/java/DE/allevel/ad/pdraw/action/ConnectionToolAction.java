/*
 * Toggle action that, when selected, makes a BlockConnectionTool the owner's active tool, with a
 * new FixedElbowConnection as the prototype for the connections it draws and a localized tool
 * label. When the toggle is not selected, the inherited doIt runs instead.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.standard.BlockConnectionTool;

import javax.swing.Action;

/**
 * ToolSelection, re-/activates the creation mode for BlockConnections
 * 
 * 
 */
public class ConnectionToolAction extends ToolSelectionAction {

	public ConnectionToolAction() {
		putValue(Action.NAME, ("connection tool"));
		putValue("textKey","pdraw.app.createTools.blockConnec");
		putValue(Action.SMALL_ICON,
					Global.getIcon("ConnectionTool.gif"));
	}


        /**
         * re-/activates the creation mode for BlockConnections
         */
	public boolean doIt() {
		// A fresh tool and prototype connection are created on every activation, so no tool state
		// carries over between uses.
		if (isSelected())
			((LogoComfort)getOwner()).setTool(
					new BlockConnectionTool(new FixedElbowConnection()),
					Language.getString("pdraw.app.createTools.blockConnec", "connection tool"),
					this);
		else
			super.doIt();
		// Returns true in both branches.
		return true;
	}
}
