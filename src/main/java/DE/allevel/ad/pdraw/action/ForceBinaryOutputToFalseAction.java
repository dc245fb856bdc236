/*
 * Forces the selected binary output to false through the inherited setOutput, and stores the
 * simulation low colour as the action's foreground.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;

import javax.swing.Action;

public class ForceBinaryOutputToFalseAction
	extends ForceBinaryOutputDisableAction
{
	public ForceBinaryOutputToFalseAction()
	{
		putValue(Action.NAME,"force.binaryOutputToFalseAction");
		putValue("textKey","force.binaryOutputToFalseAction");
		super.putValue("foreground",Global.SIMULATION_COLOR_LOW);
	}

	public boolean doIt()
	{
		return setOutput(false);
	}
}
