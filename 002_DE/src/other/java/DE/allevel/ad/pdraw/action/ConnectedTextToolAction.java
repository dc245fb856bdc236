/*
 * Makes a connected-text tool that draws CommentTextFigure objects the owner's current tool,
 * labelled through the language table.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.standard.LogoConnectedTextTool;

import javax.swing.Action;
import javax.swing.JTree;

public class ConnectedTextToolAction extends ToolSelectionAction {

	/**
	 * Constructor
	 */
	public ConnectedTextToolAction() {
		super();
		putValue(Action.NAME, "connected text tool");
		putValue("textKey", "pdraw.app.createTools.connectTT");
		putValue(Action.SMALL_ICON, Global.getIcon("ConnectedTextTool.png"));
	}

	public boolean doIt() {
		((LogoComfort) getOwner()).setTool(new LogoConnectedTextTool(new CommentTextFigure()),
				Language.getString("pdraw.app.createTools.connectTT", "connected text tool"), this);
		// The active tree, if one exists, is repainted after the tool switch; when none is active
		// the step is skipped, and doIt returns true either way.
		JTree lastSelectedTree = Application.getInstance().getWindowManager().getActiveTree();
		if (null != lastSelectedTree) {
			lastSelectedTree.repaint();
		}
		return true;
	}
}
