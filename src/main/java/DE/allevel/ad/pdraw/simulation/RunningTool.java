package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.model.Interpreter;

/**
 * Interface for any kind of a tool beeing able to run online
 * or offline simulation.
 */
public interface RunningTool
{
	/**
	 * Returns the interpreter beeing controlled
	 * by the running tool.
	 * @return the interpreter beeing controlled
	 *         by the running tool
	 */
	Interpreter getInterpreter();

	/**
	 * Returns the action owner.
	 * @return the action owner
	 */
	ActionOwner getActionOwner();

	/**
	 * Returns the editor the tool runs in.
	 * @return the editor the tool runs in
	 */
	Editor getEditor();
}
