/*
 * Toggle action that puts the owner's OnlineTestTool into the editor when selected. When
 * deselected, it removes that tool's watch button figure and then defers to ToolSelectionAction.
 * In a demo version it is always disabled.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Vector;
import java.util.concurrent.CancellationException;

public class OnlineTestToolAction extends ToolSelectionAction {

	public OnlineTestToolAction() {
		putValue("Name", "onlineTest tool");
		putValue("textKey", "pdraw.app.createTools.onlineTest");
		putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon(
				"OnlineTest.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		disabledContextVector = new Vector<Object>();
	}

	/**
	 * Selecting fails early when checkDrawing rejects the drawing. If setTool throws
	 * CancellationException, the registered SelectionToolAction is selected and run so that the
	 * editor falls back to the selection tool.
	 */
	public boolean doIt() {
		if (isSelected()) {
			LogoComfort logoComfort = (LogoComfort) getOwner();
			if (!logoComfort.checkDrawing()) {
				return false;
			}

			try {
				logoComfort.setTool(getTool(), Language.getString(
						"pdraw.app.createTools.onlineTest", "online test"),
						this);
			}
			catch (CancellationException ce) {
				LogoComfort lcf = (LogoComfort) getOwner();
				LogoToggleAction selectionToolAction = (LogoToggleAction) lcf
						.getActionManager().getActionFactory().getAction(
								"SelectionToolAction");
				selectionToolAction.setSelected(true);
				selectionToolAction.doIt();
			}
		}
		else {
			// The watch button figure is removed from the drawing before the superclass handles
			// deselection.
			OnlineTestTool tool = (OnlineTestTool) getTool();
			getDrawingView().drawing().remove(tool.getWatchButtonFigure());
			super.doIt();
		}
		return true;
	}

	/**
	 * Both branches of doIt obtain the tool through this method.
	 */
	protected Tool getTool() {
		return OnlineTestTool.getInstance((LogoComfort) getOwner());
	}

	/**
	 * A demo version ignores newValue and always disables.
	 */
	public synchronized void setEnabled(boolean newValue) {
		if (Version.getCurrentVersion().isDemoVersion()) {
			super.setEnabled(false);
		}
		else {
			super.setEnabled(newValue);
		}
	}
}
