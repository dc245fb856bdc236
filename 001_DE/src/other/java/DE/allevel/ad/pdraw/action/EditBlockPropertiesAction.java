/*
 * Opens the parameter dialog for a block chosen from the current selection. prepareAction stores
 * the Block of the first selected BlockFigure in fBlock and returns whether it found one. doIt
 * needs that stored block: it remembers the block's number string and runs editBlockProperties. If
 * the number string has changed afterwards, it deletes the owner's undo buffer, then clears
 * fBlock. editBlockProperties builds a ParameterTabbedPanel. It shows the panel in a non-modal
 * dialog registered with the SimulationTool while that tool is active, and in a modal one
 * otherwise.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.ParameterTabbedPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Collections;
import java.util.Vector;

import javax.swing.Action;

public class EditBlockPropertiesAction extends LogoAction {
	protected Vector fParameters;
	protected Block fBlock;

	public EditBlockPropertiesAction() {
		// name is used if action appears in a menu
		putValue(Action.NAME, "editproperties");
		putValue("textKey", "edit.blockproperty");
		putValue(Action.SMALL_ICON, getPlaceholder());
		// The only context listed here is OnlineTestTool.
		this.disabledContextVector = Collections
				.singletonList(OnlineTestTool.class);
	}

	/**
	 * Shows the parameter properties for the selected block figure. Clears the
	 * undo buffer if the block number changed.
	 */
	public boolean doIt() {
		String old = fBlock.getNumberString();
		editBlockProperties(fBlock);
		// Compares the number strings before and after editing. For example, a change from "B1" to
		// "B2" discards all undo entries recorded so far.
		if (!old.equals(fBlock.getNumberString())) {
			try {
				// If a NullPointerException occurs on the way to the undo buffer, it is ignored,
				// so the action still returns true.
				getOwner().getActionManager().deleteUndoBuffer();
			} catch (NullPointerException e) {
			}
		}
		// Cleared so that each run needs a fresh prepareAction.
		fBlock = null;
		return true;
	}

	public boolean prepareAction() {
		fBlock = null;
		DrawingView view = ((LogoComfort) getOwner()).view();
		BlockFigure blockFigure = null;
		Vector selectedFigures = view.selection();
		// The loop stops at the first BlockFigure; later ones and figures of other types are
		// ignored.
		for (int i = 0; i < selectedFigures.size(); i++) {
			if (selectedFigures.elementAt(i) instanceof BlockFigure) {
				blockFigure = (BlockFigure) selectedFigures.elementAt(i);
				break;
			}
		}
		if (blockFigure != null) {
			fBlock = blockFigure.getBlock();
		}
		// Returns false when no BlockFigure is selected, which leaves fBlock null.
		return fBlock != null;
	}

	/**
	 * Shows the parameter properties for the block.
	 */
	public void editBlockProperties(Block pBlock) {
		LogoComfort editor = (LogoComfort) getOwner();
		boolean simulationOn = editor.tool() instanceof SimulationTool;
		CommentManager commentManager = ((LogoDrawing) getDrawingView()
				.drawing()).getCommentManager();
		SplittedDlg dlg;
		ParameterTabbedPanel propertiesPanel = new ParameterTabbedPanel(pBlock,
				commentManager, simulationOn, (LogoDrawing) getDrawingView()
						.getModel());

		int mode = simulationOn ? 15 : 11;

		dlg = SplittedDlg.create(editor.getApplicationSurface().getWindow(),
				propertiesPanel, mode);
		// The dialog is modal only outside simulation. During simulation it is handed to the
		// SimulationTool through addOpenDialog instead of using its preferred size.
		dlg.setModal(!simulationOn);

		if (simulationOn) {
			((SimulationTool) editor.tool()).addOpenDialog(dlg);
		} else {
			dlg.setConsiderPreferedSize(true);
		}

		dlg.show();

		LogoDrawingView dv = (LogoDrawingView) editor.view();
		// checkDamage runs only when the editor still has a view after the dialog returns.
		if (dv != null) {
			dv.checkDamage();
		}
	}

}
