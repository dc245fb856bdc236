/*
 * Undoable action with a localized tooltip: doing it inserts a block and undoing it deletes the
 * block, through the inherited insertBlock and deleteBlock.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Language;

public class CreateTwoSidesProgramAction extends TwoSidesProgramAction {

	private static final long serialVersionUID = -6565323823893016635L;

	public CreateTwoSidesProgramAction() {
		super();
		this.putValue(javax.swing.Action.SHORT_DESCRIPTION, Language.getString("netView.action.configRemoteDevice", "Insert network block")); //$NON-NLS-1$
	}


	@Override
	public boolean processDoIt() {
		this.insertBlock();
		return true;
	}

	@Override
	public void processUndoIt() {
		this.deleteBlock();
	}
	
	

	
}
