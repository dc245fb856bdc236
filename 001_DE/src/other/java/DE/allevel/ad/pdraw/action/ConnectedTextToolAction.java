/*
 * Toggle action that, when selected, makes a LogoConnectedTextTool the owner's active tool, using
 * a new CommentTextFigure as the prototype for the figures it creates and a localized name as the
 * tool label. When the toggle is not selected, the inherited doIt runs instead.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.standard.LogoConnectedTextTool;

import javax.swing.Action;

/**
 * ToolSelection for a LogoConnectedTextTool that creates
 * CommentTextFigures
 * 
 * 
 */
public class ConnectedTextToolAction extends ToolSelectionAction{
	
	public ConnectedTextToolAction() {
		putValue(Action.NAME, ("connected text tool"));
		putValue("textKey","pdraw.app.createTools.connectTT");
		putValue(Action.SMALL_ICON,
					Global.getIcon("ConnectedTextTool.gif"));
	}

	/** 
	 * Activates the connected text tool if this action is selected
	 */
	public boolean doIt() {
		// On each selection a new tool and prototype figure are built. The owner must be a
		// LogoComfort or the cast fails.
		if (isSelected())
			((LogoComfort)getOwner())
				.setTool(
					new LogoConnectedTextTool(new CommentTextFigure()),
					Language.getString("pdraw.app.createTools.connectTT", "connected text tool"),
					this);
		else
			super.doIt();
		// Both branches report success, so this action never signals a failed run.
		return true;
	}
}
