/*
 * Toggles message display during the online test. The selected state goes to a flag on
 * OnlineTestTool. When switching on, both message data centers of the interpreter refresh their
 * message sizes, and then the watched blocks are requested again.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Action;

/**
 * Toggle action that switches the display of messages during the online
 * test.
 */
public class EnableMsgOnlineAction extends LogoToggleAction
{
	private static final long serialVersionUID = 3393020290567393583L;

	public EnableMsgOnlineAction()
	{
		putValue(Action.NAME, "MessageOnlineTest");
		putValue("textKey", "onlineTestControl.messageText");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Show Message Grid.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));
	}

	public boolean doIt()
	{
		// The owner must be an OnlineTestControl, and its simulation manager's interpreter must be
		// an OnlineTestInterpreter, or the casts fail.
		SimulationManager sm = ((OnlineTestControl) getOwner()).getSimulationManager();
		OnlineTestTool.setMsgOnlineTestEnabled(isSelected());
		// Sizes are refreshed only when switching on, while the requested blocks below are set
		// from the tool's watched blocks in both cases.
		if (isSelected())
		{
			OnlineTestInterpreter.MessageDataCenter messageDC = ((OnlineTestInterpreter) sm.getInterpreter()).getMessageDataCenter();
			messageDC.updateMessageSize();
			
			OnlineTestInterpreter.MessageDataCenter tdeMessageDC = ((OnlineTestInterpreter) sm.getInterpreter()).getTdeMessageDataCenter();
			tdeMessageDC.updateMessageSize();
		}
			((OnlineTestInterpreter) sm.getInterpreter()).setRequestedBlocks(((OnlineTestTool) sm.fEditor.tool())
					.getWatchedBlocks());
		return true;
	}
}
