/*
 * Toggle action that copies its selected state into the online test tool's global message flag.
 * When the action is turned on, it also refreshes the interpreter's message size. In both states
 * it passes the tool's watched blocks to the interpreter. Its owner must be an OnlineTestControl
 * with an OnlineTestInterpreter.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Global;

/**
 * Toggle action that enables or disables the message online test.
 */
public class EnableMsgOnlineAction extends LogoToggleAction
{
	private static final long serialVersionUID = 3393020290567393583L;

	public EnableMsgOnlineAction()
	{
		putValue("Name", "MessageOnlineTest");
		putValue("textKey", "onlineTestControl.messageText");
		putValue("SmallIcon", Global.getIcon("Show Message Grid.png"));
	}

	public boolean doIt()
	{
		SimulationManager sm = ((OnlineTestControl)getOwner()).getSimulationManager();
		OnlineTestTool.setMsgOnlineTestEnabled( isSelected() );
		if (isSelected()) {
			OnlineTestInterpreter.MessageDataCenter messageDC =
				((OnlineTestInterpreter)sm.getInterpreter()).getMessageDataCenter();
			messageDC.updateMessageSize();
		}
	
		((OnlineTestInterpreter)sm.getInterpreter()).setRequestedBlocks(
						((OnlineTestTool)sm.fEditor.tool()).getWatchedBlocks()
					);
		
		return true;
	}
}
