/*
 * Toggles the online test tool. Selecting the action checks the drawing and installs the
 * OnlineTestTool instance for the owner; if installing is cancelled, the selection tool action is
 * selected and run instead. Deselecting removes the tool's watch button figure from the drawing
 * before the superclass handling runs. In a demo version the action stays disabled whatever value
 * is set.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Vector;
import java.util.concurrent.CancellationException;

import javax.swing.AbstractAction;

public class OnlineTestToolAction extends ToolSelectionAction {

	public OnlineTestToolAction() {
		putValue(AbstractAction.NAME, "onlineTest tool");
		putValue("textKey", "pdraw.app.createTools.onlineTest");
		putValue(AbstractAction.SMALL_ICON, Global.getIcon("OnlineTest.png"));

		// Left empty, unlike the other actions, which list the simulation and online test tools.
		disabledContextVector = new Vector<>();
	}

	public boolean doIt() {
		if (isSelected()) {
			LogoComfort logoComfort = (LogoComfort) getOwner();
			if (!logoComfort.checkDrawing()) {
				// A failed drawing check leaves the current tool in place.
				return false;
			}
			try {
				logoComfort.setTool(getTool(), Language.getString("pdraw.app.createTools.onlineTest", "online test"), this);
			} catch (CancellationException ce) {
				//Leaving online test falls back to the selection tool.
				LogoComfort lcf = (LogoComfort) getOwner();
				LogoToggleAction selectionToolAction = (LogoToggleAction) lcf.getActionManager().
						getActionFactory().getAction("SelectionToolAction");
				selectionToolAction.setSelected(true);
				selectionToolAction.doIt();
			}
		} else {
			// Remove the watch button figure from drawing
			OnlineTestTool tool = (OnlineTestTool) getTool();
			// The watch button figure is removed before super.doIt, while getTool still returns
			// the online test tool for this owner.
			getDrawingView().drawing().remove(tool.getWatchButtonFigure());
			super.doIt();
		}
		return true;
	}

	protected Tool getTool() {
		return OnlineTestTool.getInstance((LogoComfort) getOwner());
	}

	@Override
	public synchronized void setEnabled(boolean newValue) {
		// A demo version ignores newValue and always passes false.
		if (Version.getCurrentVersion().isDemoVersion()) {
			super.setEnabled(false);
		} else {
			super.setEnabled(newValue);
		}

	}

}
